/*
 * Plays one audio asset through a single Android MediaPlayer, keeping a PlayerState, the last
 * position, source, looping flag and volume so they outlive the player itself. playStream opens
 * the asset and prepares asynchronously, then onPrepared seeks to the saved position, applies the
 * volume and starts. Pause, resume, volume and stop calls are posted to the activity's UI thread,
 * but the release methods run on the caller's thread.
 */
package com.tordeno.dev.glwg;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	enum PlayerState {
		MPS_IDLE, MPS_PREPARED, MPS_STARTED, MPS_PAUSED, MPS_STOPPED, MPS_ENDED, MPS_ERROR
	};
	
	private MediaPlayer player;
	private PlayerState state;
	private MainActivity activity;
	/**
	 * Position in milliseconds from getCurrentPosition; it is reset to 0 when the source changes,
	 * the stream ends or it is stopped.
	 */
	private int position;
	private String source;
	private boolean looping;
	private float volume;
	
	public SoundManager(MainActivity activity) {
		this.activity = activity;
		this.position = 0;
		this.source = "";
		this.volume = 1.0f;
	}
	
	/**
	 * Releasing while playing saves the position and marks PAUSED; an already paused stream keeps
	 * both, and anything else becomes ENDED at 0.
	 */
	public final void releasePlayer() {
		if(player != null) {
        	if(isStreamPlaying()) {
        		position = player.getCurrentPosition();
        		state = PlayerState.MPS_PAUSED;
        	} else if(state != PlayerState.MPS_PAUSED) {
        		position = 0;
        		state = PlayerState.MPS_ENDED;
        	}
    	    player.reset();
    	    player.release();
    	    player = null;
        }
	}
	
	public final void releaseMediaPlayer() {
    	if(player != null) {
    		if(isStreamPlaying()) {
    			position = player.getCurrentPosition();
    			state = PlayerState.MPS_PAUSED;
    		} else if(state != PlayerState.MPS_PAUSED) {
    			position = 0;
        		state = PlayerState.MPS_ENDED;
    		}
    	    player.reset();
    	    player.release();
    	    player = null;
    	}
    }
	
	/**
	 * The source is unchanged, so playStream keeps the saved position and onPrepared resumes from
	 * it.
	 */
	public final void replayPausedStream() {
		if(state == PlayerState.MPS_PAUSED) {
			playStream(source, looping);
		}
    }
	
	public boolean isStreamPlaying() {
		// The state is checked first, so an errored player counts as not playing without being
		// queried.
		return player != null && state != PlayerState.MPS_ERROR && player.isPlaying();
	}
	
	public boolean onError(MediaPlayer player, int what, int extra) {
		state = PlayerState.MPS_ERROR;
	    return false;
	}
	
	public void onPrepared(MediaPlayer player) {
		player.seekTo(position);
		player.setVolume(volume, volume);
    	player.start();
    	state = PlayerState.MPS_STARTED;
    }
	
	public void pauseStream() {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if(player != null && player.isPlaying()) {
					player.pause();
					position = player.getCurrentPosition();
					state = PlayerState.MPS_PAUSED;
				}
			}
		});
    }
	
	public void playStream(final String source, final boolean looping) {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if(player == null) {
		    		player = new MediaPlayer();
		    		player.setOnPreparedListener(SoundManager.this);
		    		player.setOnErrorListener(SoundManager.this);
		    		state = PlayerState.MPS_IDLE;
		    	}
				// A reused player that is not IDLE must be reset before it takes a new data
				// source.
				if(state != PlayerState.MPS_IDLE) player.reset();
				try {
					AssetFileDescriptor fileDescriptor = activity.getAssets().openFd(source);
					// The same path, ignoring case, keeps the saved position, so replaying resumes
					// rather than restarts.
					if(!SoundManager.this.source.equalsIgnoreCase(source)) {
						SoundManager.this.source = source;
						SoundManager.this.looping = looping;
						SoundManager.this.position = 0;
					}
					player.setDataSource(
					    fileDescriptor.getFileDescriptor(), 
					    fileDescriptor.getStartOffset(),
					    fileDescriptor.getLength()
					);
					fileDescriptor.close();
					player.setLooping(looping);
					player.setVolume(volume, volume);
					player.prepareAsync();
					// This is set before preparation finishes; onPrepared later moves the state to
					// STARTED.
					state = PlayerState.MPS_PREPARED;
				} catch(Exception e) {
					state = PlayerState.MPS_ERROR;
				} 
		    }
		});
    }
	
	public void resumeStream() {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				// Only PAUSED resumes; ENDED or STOPPED streams need playStream.
				if(player != null && state == PlayerState.MPS_PAUSED) {
					state = PlayerState.MPS_STARTED;
					player.setVolume(volume, volume);
					player.start();
				}
			}
		});
    }
	
	public void setStreamVolume(final float volume) {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				SoundManager.this.volume = volume;
				// The volume is always stored, but it reaches the player only while playing.
				// Otherwise the next prepare or resume applies it.
				if(player != null && player.isPlaying()) {
					player.setVolume(volume, volume);
				}
			}
		});
    }
	
	public void stopStream() {
		activity.runOnUiThread(new Runnable() {
			public final void run() {
				if(player != null) {
					if(player.isPlaying()) {
						player.stop();
					}
				    player.reset();
				    player.release();
					player = null;
				}
				// The state is cleared even without a player, so replayPausedStream does nothing
				// afterwards.
				state = PlayerState.MPS_STOPPED;
				position = 0;
			}
		});
    }
	
}
