/*
 * Keeps typed values in one SharedPreferences file named after the app's package, in private mode,
 * so data written by one activity can be read by a later one. Each write commits at once. Each
 * read returns the caller's default when the key is absent.
 */
package com.tordeno.dev.raz0r;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game's save data, kept in the app's shared preferences so it outlives the activity.
 */
public class GamePrefs
{
	private SharedPreferences prefs = null;

	public GamePrefs( Context context )
	{
		prefs = context.getSharedPreferences( context.getPackageName(), Context.MODE_PRIVATE );
	}

	public void Write( String key, int value )
	{
		// commit() writes to disk before it returns, so a value written just before the activity
		// is destroyed is there for the next one.
		prefs.edit().putInt( key, value ).commit();
	}

	public void Write( String key, float value )
	{
		prefs.edit().putFloat( key, value ).commit();
	}

	public void Write( String key, String value )
	{
		prefs.edit().putString( key, value ).commit();
	}

	public void Write( String key, boolean value )
	{
		prefs.edit().putBoolean( key, value ).commit();
	}

	public int ReadInt( String key, int defaultValue )
	{
		return prefs.getInt( key, defaultValue );
	}

	public float ReadFloat( String key, float defaultValue )
	{
		return prefs.getFloat( key, defaultValue );
	}

	public String ReadString( String key, String defaultValue )
	{
		return prefs.getString( key, defaultValue );
	}

	public boolean ReadBool( String key, boolean defaultValue )
	{
		return prefs.getBoolean( key, defaultValue );
	}
}
