package com.tordeno.dev.raz0r;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * One music stream from the assets, behind the Mp3Playback_* calls of RazorNativeActivity. Each
 * call answers whether the player took it.
 */
public class Mp3Playback
{
	private MediaPlayer player = null;

	private Mp3Playback( MediaPlayer player )
	{
		this.player = player;
	}

	// Null when the asset can't be opened or played
	public static Mp3Playback Allocate( String resourceID )
	{
		try
		{
			AssetFileDescriptor fileDescriptor = RazorNativeActivity.CurrentRaz0rActivity.getAssets().openFd( resourceID );
			MediaPlayer player = new MediaPlayer();
			player.setDataSource( fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength() );
			fileDescriptor.close();
			player.prepare();
			return new Mp3Playback( player );
		}
		catch ( Exception e )
		{
			RazorNativeActivity.Debug( "Mp3Playback.Allocate(" + resourceID + ") failed: " + e.getMessage() );
			return null;
		}
	}

	public boolean Play( boolean looped )
	{
		try
		{
			// Stopped and prepared again, the player can start from whichever state it was in
			player.stop();
			player.prepare();
			player.seekTo( 0 );
			player.setLooping( looped );
			player.start();
			return true;
		}
		catch ( Exception e )
		{
			return false;
		}
	}

	public boolean Stop()
	{
		try
		{
			player.stop();
			return true;
		}
		catch ( IllegalStateException e )
		{
			return false;
		}
	}

	public boolean Pause()
	{
		try
		{
			player.pause();
			return true;
		}
		catch ( IllegalStateException e )
		{
			return false;
		}
	}

	public boolean Resume()
	{
		try
		{
			player.start();
			return true;
		}
		catch ( IllegalStateException e )
		{
			return false;
		}
	}

	public boolean SetVolume( float left, float right )
	{
		try
		{
			player.setVolume( left, right );
			return true;
		}
		catch ( IllegalStateException e )
		{
			return false;
		}
	}

	public boolean GetIsPlaying()
	{
		return player.isPlaying();
	}

	// In seconds
	public float GetPlaybackTime()
	{
		return player.getCurrentPosition() / 1000.0f;
	}
}
