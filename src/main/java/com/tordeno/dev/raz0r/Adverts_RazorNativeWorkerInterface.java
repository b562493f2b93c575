package com.tordeno.dev.raz0r;

/**
 * The kind of the adverts worker; an activity holds one at most. It learns the surface size
 * before the native side does.
 */
public interface Adverts_RazorNativeWorkerInterface extends RazorNativeWorkerInterface
{
	public void onSurfaceChanged( int width, int height );
}
