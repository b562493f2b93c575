package com.tordeno.dev.raz0r;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL view of RazorNativeActivity, and its own renderer: each GL callback and each touch is
 * handed to the native side.
 */
public class Raz0rView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private RazorNativeActivity activity = null;
	private boolean surfaceCreatedBefore = false;

	public Raz0rView( RazorNativeActivity activity )
	{
		super( activity );
		this.activity = activity;
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config )
	{
		// A second creation means the GL context was lost, so native reloads what it had on the GPU
		if ( !surfaceCreatedBefore )
		{
			surfaceCreatedBefore = true;
			RazorNativeActivity.NativeInit( 0, 0, activity.getAssets() );
		}
		else
		{
			RazorNativeActivity.NativeReloadGL( getWidth(), getHeight() );
		}
	}

	@Override
	public void onSurfaceChanged( GL10 gl, int width, int height )
	{
		activity.onSurfaceChanged( width, height );
	}

	@Override
	public void onDrawFrame( GL10 gl )
	{
		activity.RunAllGLRunnables();
		RazorNativeActivity.NativeTick( activity );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		RazorNativeActivity.NativeTouchEvent( event.getAction(), event.getX(), event.getY(), event.getPointerCount(), hasFocus() );
		return true;
	}
}
