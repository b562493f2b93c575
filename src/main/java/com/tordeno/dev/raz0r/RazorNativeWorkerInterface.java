package com.tordeno.dev.raz0r;

import android.content.Intent;
import android.os.Bundle;

/**
 * A worker added through RazorNativeActivity.addNativeWorker. It is handed every lifecycle step,
 * activity result and saved state of the activity, before the native side is told.
 */
public interface RazorNativeWorkerInterface
{
	public void onCreate( RazorNativeActivity parent, Bundle savedInstanceState );
	public void onStart( RazorNativeActivity parent );
	public void onRestart( RazorNativeActivity parent );
	public void onResume( RazorNativeActivity parent );
	public void onPause( RazorNativeActivity parent );
	public void onStop( RazorNativeActivity parent );
	public void onDestroy( RazorNativeActivity parent );
	public void onActivityResult( RazorNativeActivity parent, int requestCode, int resultCode, Intent data );
	public void onSaveInstanceState( RazorNativeActivity parent, Bundle outState );

	// Returning true consumes the back press, and the default handling is skipped
	public boolean onBackPressed( RazorNativeActivity parent );

	// Returning true keeps the intent from the workers after this one
	public boolean onNewIntent( RazorNativeActivity parent, Intent data );
}
