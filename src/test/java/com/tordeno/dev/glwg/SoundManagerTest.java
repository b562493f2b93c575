/*
 * Drives SoundManager's music stream on Robolectric media players, keeping each player it creates
 * in players and advancing the main looper's clock so playback time passes. The first test traces
 * play, pause, resume, volume, release, replay and a change of path. The second checks that a
 * missing asset or a player error reads as not playing.
 */
package com.tordeno.dev.glwg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private SoundManager sound;

    // Robolectric's players play a minute of sound for any source
    @Before
    public void setUp() {
        // Each player reports a 60000 ms duration, so positions of a few seconds stay well inside
        // the track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Players are listed in creation order: index 0 is the first stream's player and index 1
        // the one made by the replay after release.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        sound = new SoundManager(Robolectric.buildActivity(MainActivity.class).create().get());
    }

    /**
     * Advancing the main looper's clock also moves a playing player's position: 2 s playing, 5 s
     * paused, then 1 s playing gives 3000 ms.
     */
    private static void play(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    @Test
    public void streamsPlayPauseResumeReplayAndStop() {

        sound.playStream("silence.wav", true);
        play(Duration.ofSeconds(2));
        assertTrue(sound.isStreamPlaying());
        assertTrue(players.get(0).isLooping());
        sound.pauseStream();
        play(Duration.ofSeconds(5));
        assertEquals(2000, players.get(0).getCurrentPosition());
        sound.resumeStream();
        play(Duration.ofSeconds(1));
        assertEquals(3000, players.get(0).getCurrentPosition());
        sound.setStreamVolume(0.5f);
        assertEquals(0.5f, shadowOf(players.get(0)).getLeftVolume(), 0);

        // Released while playing, the stream goes on from where it was, at the volume it had
        sound.releasePlayer();
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        sound.replayPausedStream();
        play(Duration.ZERO);
        assertEquals(3000, players.get(1).getCurrentPosition());
        assertEquals(0.5f, shadowOf(players.get(1)).getLeftVolume(), 0);
        sound.playStream("silence.wav", true);
        play(Duration.ZERO);
        // Playing the same path again keeps the current player and its 3000 ms position rather
        // than starting over.
        assertEquals(3000, players.get(1).getCurrentPosition());

        // Another path (here one of the framework's assets) starts at the beginning
        sound.playStream("images/android-logo-mask.png", true);
        play(Duration.ZERO);
        assertEquals(0, players.get(1).getCurrentPosition());
        assertTrue(sound.isStreamPlaying());

        sound.stopStream();
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        assertFalse(sound.isStreamPlaying());
    }

    @Test
    public void aMissingAssetOrAPlayerErrorIsNotPlaying() {

        sound.playStream("missing.wav", false);
        assertFalse(sound.isStreamPlaying());
        sound.playStream("silence.wav", false);
        play(Duration.ZERO);
        assertTrue(sound.isStreamPlaying());
        // As on a device, a player in its error state must not be asked whether it plays
        shadowOf(players.get(0)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The error listener puts the player in its error state. From then on isStreamPlaying must
        // answer false without querying the player, or the ASSERT behaviour fails the test.
        shadowOf(players.get(0)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(sound.isStreamPlaying());
    }
}
