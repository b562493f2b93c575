/*
 * Connects the Android activity lifecycle and system services to a native library loaded in
 * onCreate. onCreate builds a GL view inside a frame layout and points the static CurrentActivity
 * and CurrentRaz0rActivity at this instance. Each lifecycle callback is forwarded first to
 * registered worker objects, in the order addNativeWorker added them, and then to the matching
 * native function. Public helpers cover screen metrics, network state, save data, dialogs, files,
 * audio handles, alarms and notifications. Work queued with RunOnGLThread waits until
 * RunAllGLRunnables drains it, and Debug logs nothing until OnNativeInit(true) has read the native
 * debug setting.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class RazorNativeActivity extends Activity implements SensorEventListener
{
    // Init Static Vars
    static private String ThePackageName					= null;
    /**
     * Set from the value NativeCreate returns in onCreate.
     */
    static private boolean IsDebugBuild						= false;
    /**
     * Stays false until OnNativeInit(true) asks native, so every Debug call made before that,
     * including all of those in onCreate, logs nothing.
     */
    static private boolean ShowDebugOutput					= false;
    /**
     * Copied once in onCreate from the overridable UseMediatedAds hook.
     */
    static public boolean MediatedAds						= false;
    /**
     * Both statics are set to this in onCreate, and onDestroy does not clear them, so they keep
     * pointing at the most recently created instance.
     */
    static public RazorNativeActivity CurrentRaz0rActivity	= null;
    static public Activity CurrentActivity					= null;
    /**
     * Static; CreateFrameLayout creates it on the UI thread, and DestroyFrameLayout or onDestroy
     * sets it back to null.
     */
    public static FrameLayout framelayout					= null;
    /**
     * Becomes true only when OnNativeInit receives true; nothing in this class sets it back to
     * false.
     */
    static public boolean NativeSideInitialised				= false;
    
    // Preferences
    private static final String PREFS_HAS_BROUGHT_NO_ADS	= "PREFS_HAS_BROUGHT_NO_ADS";	
    
    /**
     * The three values GooglePlus_GetServiceState can return.
     */
    public static final int SERVICESTATE_AVAILABLE			= 1;
    public static final int SERVICESTATE_UPDATE_REQUIRED	= 2;
    public static final int SERVICESTATE_NOT_AVAILABLE		= 3;

    /**
     * onActivityResult sends results with this request code to GalleryImagePicker. Any other
     * startActivityForResult call that used 1002 would be routed there too.
     */
    public static final int REQUEST_PHOTO_PICKER = 1002;
    
    // Save data
    private static final String SAVEDATA_HAS_BROUGHT_IAP			= "SAVEDATA_HAS_BROUGHT_IAP";

	// Member Vars
	List<RazorNativeWorkerInterface> razorNativeWorkerList	= null;

    /**
     * The view is also its own renderer, because onCreate passes glview to setRenderer.
     */
    private Raz0rView glview								= null;
    private GamePrefs thePreferences						= null;
    /**
     * Read from Settings.Secure.ANDROID_ID in onCreate, so GetDeviceID returns null before that.
     */
    private String DeviceID									= null;
    private Dialog loadingScreen 							= null;
	/**
	 * Queue filled by RunOnGLThread. RunAllGLRunnables replaces the list instead of clearing it,
	 * so runnables can queue more work while the old list is running.
	 */
	private java.util.ArrayList<Runnable> GLRunnables 		= new java.util.ArrayList<Runnable>();
	/**
	 * Guards every read and swap of GLRunnables across threads.
	 */
	private final Object RunnablesLock = new Object();
    /**
     * The parent that glview had after CreateFrameLayout added it, which is the frame layout.
     * DestroyFrameLayout removes glview from it.
     */
    private ViewGroup glViewParent = null;
    /**
     * Starts gallery picks and receives their REQUEST_PHOTO_PICKER results.
     */
    private ImagePicker GalleryImagePicker = new ImagePicker(); 

    // Gyro
    private SensorManager mSensorManager	= null;
    /**
     * Rotation vector sensor, or null if the device has none or the lookup threw. onResume and
     * onPause skip listener registration when it is null.
     */
    private Sensor mSensor					= null;
    /**
     * GyroX, GyroY and GyroZ hold the latest event values and stay 0 until the first event
     * arrives.
     */
    private float GyroX						= 0;
    private float GyroY						= 0;
    private float GyroZ						= 0;
    /**
     * Set true by the first sensor event and never reset, so readers can tell "no data yet" apart
     * from real zero values.
     */
    private boolean GyroGood				= false;
    
    // ext res
    private AssetManager assetManager = null;
    
    // Service Objects - All of them
    private IAP_RazorNativeWorkerInterface Worker_IAP = null;
    /**
     * ensureSingleWorkerByName writes these fields by reflection, looking them up by name, so
     * renaming a field requires changing the matching string in addNativeWorker.
     */
    private Adverts_RazorNativeWorkerInterface Worker_Adverts = null;
    private Facebook_RazorNativeWorkerInterface Worker_Facebook = null;

	// Network stuff
	private long NextServicePoll = 0;
	/**
	 * Cache for GetNetworkState: 0 unknown, 1 connected, 2 not connected.
	 */
	private int LastNetworkState = 0;

	//---------------------------------------------------------------------
	
	// Native functions
    public static final native boolean NativeCreate			(Object activity, Object assetmanager);
    public static final native boolean NativeInit			(int reason, int caller, Object assetmanager);
    /**
     * All of these native methods bind when System.loadLibrary("app") runs in onCreate. Calling
     * any of them before that throws UnsatisfiedLinkError.
     */
    public static final native void NativeReloadGL			(int width, int height);
    public static final native void NativeOnStart			(Object activity);
	public static final native void NativeOnRestart			(Object activity);
    public static final native void NativeOnResume			(Object activity);
    public static final native void NativeOnPause			(Object activity);
    public static final native void NativeOnStop			(Object activity);
    public static final native void NativeDestroy			(Object activity);
    public static final native void NativeSurfaceChanged	(int w, int h);
    public static final native boolean NativeTick			(Object activity);
    public static final native void NativeTouchEvent		(int Event, float x, float y, int TouchedDownCount, boolean HasFocus);
    /**
     * Called only from OnNativeInit, after native reports a successful initialisation.
     */
    public static final native boolean GetAppWantsToShowDebugOutput ();
    public static final native void onTordenoEditTextResult (String TextEntered);
    /**
     * Receives every activity result, before the image picker and the workers see it.
     */
    public static native void GooglePlus_Native_OnActivityResult (Object activity, int requestCode, int resultCode, Object data);
    /**
     * Receives the handle given to PopupYesNoDialog or PopupOkDialog: true for yes or OK, false
     * for cancel.
     */
    public static final native void HandleDialogBoxResult (int handle, boolean result);
    /**
     * Called from onKeyUp for menu, home and back key releases.
     */
    public static final native void HardwareBackButtonPressed ();
    public static final native void PickImageFromGalleryResult (boolean bValid, String FullFilePath);
    
    /**
     * runOnUiThread runs the runnable immediately when the caller is already on the UI thread.
     * Because onCreate calls this on the UI thread, framelayout is set before setContentView and
     * ShowBootImage use it.
     */
    void CreateFrameLayout() 
    {
		// Captured as final so the anonymous runnable can build the layout with this context.
		final Context ctx = this;
    	
    	this.runOnUiThread(new Runnable() {
    		@Override
			public void run() {
        		framelayout = new FrameLayout(ctx);
        		framelayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        		framelayout.addView(glview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        		
        		// After addView this is framelayout itself. It is recorded so DestroyFrameLayout
        		// can detach glview.
        		glViewParent = (ViewGroup) glview.getParent();
        	}
        });
    }

    /**
     * Runs asynchronously on the UI thread. It detaches glview and then removes the frame layout
     * from its own parent.
     */
    void DestroyFrameLayout() 
    {
    	this.runOnUiThread(new Runnable() {
    		@Override
			public void run() {
    			// The null check turns a second call into a no-op, because the first call sets
    			// framelayout to null.
    			if ( framelayout != null )
    			{
    				Debug( "************************ REMOVING VIEW  ************************" );
            		glViewParent.removeView(glview);
            		((ViewGroup) framelayout.getParent()).removeView(framelayout);
            		framelayout = null;
    			}
        	}
        });
    }
    /**
     * Looks up the declared field named Name by reflection. If NewWorker's class can be assigned
     * to that field's type, it aborts when a worker of the same kind is already in the list;
     * otherwise it stores NewWorker in the field. A worker that does not match the field is left
     * alone. A misspelled Name throws NoSuchFieldException, which is logged and turned into
     * AssertionError.
     */
    private void ensureSingleWorkerByName( RazorNativeWorkerInterface NewWorker, String Name )
    {
    	try
    	{
    		Field field = RazorNativeActivity.class.getDeclaredField(Name);
    	    Class type = field.getType();
    	    // Example: a worker implementing IAP_RazorNativeWorkerInterface matches the field
    	    // Worker_IAP, because that is the field's declared type.
    	    if ( type.isAssignableFrom( NewWorker.getClass() ) )
		    {
	    	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	    {
		    		if ( type.isAssignableFrom( W.getClass() ) )
		    		{
		    			Log.e("raz0r", "Error: Class implementing " + type.getSimpleName() + " already created. \n   Old Class: " + W.getClass().getSimpleName() + "\n   New Class: " + NewWorker.getClass().getSimpleName() );
		    			// AssertionError is an Error, not an Exception, so the outer catch below
		    			// does not catch it and it propagates to the caller of addNativeWorker.
		    			throw new AssertionError( "Abort" );
		    		}
	    	    }
	    	    
	    	    try
	    	    {
	    	    	// If the write fails it is only logged. The worker is still added to the list
	    	    	// afterwards, but the typed field stays unchanged.
	    	    	field.set(this, NewWorker);
	    	    }
	    	    catch (Exception e)
	    	    {
	    	    	Log.e("raz0r", e.toString());
	    	    }
	    	    
	    	    Log.i("raz0r", "Registered a single RazorNativeWorker class instance of type " + type.getSimpleName() );
		    }
    	}
    	catch (Exception e)
    	{
    		Log.e("raz0r", "Error: " + e.toString() );
    		throw new AssertionError( "Abort" );
    	}
    }
    
	/**
	 * Compares direct superclasses. If NewWorker and Module share one, it aborts when any
	 * registered worker has that same superclass, and otherwise returns Module. If they do not
	 * share one, it returns NewWorker unchanged.
	 */
	private <T extends RazorNativeWorkerInterface> T ensureSingleWorker( RazorNativeWorkerInterface Module, RazorNativeWorkerInterface NewWorker )
	{
		if ( NewWorker.getClass().getSuperclass().equals(Module.getClass().getSuperclass()) )
		{			
		    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
		    {
		    	if ( NewWorker.getClass().getSuperclass().equals(W.getClass().getSuperclass()) )
		    	{
		    		Log.e("raz0r", "Error: Class implementing " + NewWorker.getClass().getSimpleName() + " already created. \n   Old Class: " + W.getClass().getSimpleName() + " (Superclass: " + W.getClass().getSuperclass() + ")" + "\n   New Class: " + Module.getClass().getSimpleName() + " (Superclass: " + Module.getClass().getSuperclass() + ")" );
		    		throw new AssertionError( "Abort" );
		    	}
		    }
	
		    Log.i("raz0r", "Registered a single RazorNativeWorker class instance of type " + Module.getClass().getSimpleName() + " (Superclass: " + Module.getClass().getSuperclass() + ")" );
		    // The cast to T is unchecked, so a wrong T only fails with ClassCastException where
		    // the caller uses the result.
		    return (T) Module;
		}
		else
		{
			return (T) NewWorker;
		}
	}
	
	/**
	 * These return Object, so callers must cast to the worker interface they need. Each is null
	 * until a matching worker is added.
	 */
	public Object getWorker_IAP()			{ return Worker_IAP; }
	public Object getWorker_Adverts()		{ return Worker_Adverts; }
	public Object getWorker_Facebook()		{ return Worker_Facebook; }
			
	/**
	 * Checks the worker against all three kinds. A worker that matches none of them is added
	 * without any duplicate check. List order decides callback order and which worker is asked
	 * first about back presses and intents.
	 */
	public void addNativeWorker( RazorNativeWorkerInterface NewWorker )
	{
		// Ensure there is a single worker of each kind
		ensureSingleWorkerByName( NewWorker, "Worker_IAP" );
		ensureSingleWorkerByName( NewWorker, "Worker_Adverts" );
    	ensureSingleWorkerByName( NewWorker, "Worker_Facebook" );
		
		// Add it.
		Debug( "addNativeWorker(): " + NewWorker.getClass().getSimpleName() );
		// razorNativeWorkerList exists only between onCreate and callWorkerOnDestroy, so this call
		// works only in that window.
		razorNativeWorkerList.add( NewWorker );
	}

	/**
	 * Only workers added before this call receive onCreate, so every addNativeWorker call must
	 * come first.
	 */
	public void finaliseNativeWorkers( Bundle savedInstanceState )
	{
		Debug( "finaliseNativeWorkers()" ); 
		callWorkerOnCreate( savedInstanceState );
	}

	/**
	 * Each callWorker helper visits workers in registration order and expects the list created in
	 * onCreate to exist.
	 */
	private void callWorkerOnCreate( Bundle savedInstanceState )
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onCreate( this, savedInstanceState );
	}
	private void callWorkerOnStart()
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onStart( this );
	}
	private void callWorkerOnRestart()
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onRestart( this );
	}
	private void callWorkerOnResume()
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onResume( this );
	}
	private void callWorkerOnPause()
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onPause( this );
	}
	private void callWorkerOnStop()
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onStop( this );
	}
	
	/**
	 * Clears the list and sets it to null, so any later callWorker loop would throw
	 * NullPointerException. This is why onDestroy calls it near the end.
	 */
	private void callWorkerOnDestroy()
	{
		for (RazorNativeWorkerInterface W : razorNativeWorkerList)
		{
			Debug("callWorkerOnDestroy(): " + W.getClass().getSimpleName());
			W.onDestroy(this);
		}
			
		razorNativeWorkerList.clear();
		razorNativeWorkerList = null;
	}
	
	private void callWorkerOnActivityResult( int requestCode, int resultCode, Intent data )
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onActivityResult( this, requestCode, resultCode, data );
	}

	/**
	 * Stops at the first worker that returns true. Workers registered after it are not asked.
	 */
	private boolean callWorkerOnBackPressed()
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    {
	    	if ( W.onBackPressed( this ) )
	    	{
	    		return true;
	    	}
	    }
	    return false;
	}

	private void callWorkerOnSaveInstanceState( Bundle savedInstanceState )
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    	W.onSaveInstanceState( this, savedInstanceState );
	}

	/**
	 * Short-circuits in the same way as the back handler. handleIntent discards the returned flag.
	 */
	private boolean callWorkerOnNewIntent( Intent data )
	{
	    for ( RazorNativeWorkerInterface W : razorNativeWorkerList )
	    {
	    	if ( W.onNewIntent( this, data ) )
	    	{
	    		return true;
	    	}
	    }
	    return false;		
	}
	
	//---------------------------------------------------------------------
	// Activity Callbacks start here ------------------------------------------------------------------------
	//---------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {    	
        super.onCreate(savedInstanceState);
		Debug( "************************ Java onCreate called ************************" ); 

		// Create the items we're going to rely on.
		razorNativeWorkerList = new ArrayList<RazorNativeWorkerInterface>();
		
		// From here on the static accessors see this instance, including NeedsEUWarning via
		// DoEUPolicyCheck and IsAppInstalled.
		CurrentActivity = this;
		CurrentRaz0rActivity = this;
				
		MediatedAds = UseMediatedAds();
		
		// Create our view for rendering
		glview = new Raz0rView( this );
		
		// Tell it we're using gl 2
        glview.setEGLContextClientVersion(2);

		// Now add the renderer
		glview.setRenderer(glview);

		// Make sure the GL context is preserved on pause
		glview.setPreserveEGLContextOnPause(true);

		// Create a framelayout and add the glview
		CreateFrameLayout();
		
		// The boot view is added to the frame layout after glview, so it is drawn on top of glview
		// until RemoveBootImage detaches it.
		if ( WantsBootScreen() )
			ShowBootImage();

		// Set the content of the Activity
		setContentView( framelayout );
        // Keeps the display on while this window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//---------------------------------------------------------------------
		
    	// Save package name
    	ThePackageName = getPackageName();
        DeviceID = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    	// Created here, which is why the SaveData helpers check for null: calls made before
    	// onCreate get defaults or do nothing.
    	thePreferences = new GamePrefs( this );    	
    	
        // Volume keys control the music stream
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // Do we have a rotation vector sensor?
        try
        {
	        // A failure here leaves mSensor null, which turns off all sensor registration later.
	        mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        catch (Exception e)
        {
        	Debug( "Doing sensor failed" );
        }
        
        if ( mSensor == null )
        {
        	Debug( "No mSensor!!!!!!!!!!!!!" );
        }
        
    	// Must run before NativeCreate, because the native methods only link once the library is
    	// loaded.
    	System.loadLibrary( "app" );
    	
    	assetManager = getAssets();
    	// NativeCreate receives the activity and the asset manager, and its return value becomes
    	// the debug-build flag.
    	IsDebugBuild = NativeCreate( this, assetManager );
        if ( GetIsDebugBuild() )
        {
        	Debug( "Running debug build" );
        }
    }
    
    // Called from native once its initialisation has finished
    public static void OnNativeInit( boolean bInitialised )
    {
    	// On false nothing changes, so debug output stays off and NativeSideInitialised stays
    	// false.
    	if ( bInitialised )
    	{
    		// And do these now
            ShowDebugOutput = GetAppWantsToShowDebugOutput();

    		NativeSideInitialised = true;
    	}
    }
    
    //---------------------------------------------------------------------

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	/**
	 * Copies the first three components of each rotation vector event. For this sensor type these
	 * are rotation-vector components, not angular rates.
	 */
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		GyroX = event.values[0];
		GyroY = event.values[1];
		GyroZ = event.values[2];		
		GyroGood = true;
	}

	
	/**
	 * Returns false until the first sensor event, so a caller can ignore the zero initial values.
	 */
	public boolean Gyro_GetGood()
	{
		return GyroGood;
	}
	
	public float Gyro_GetX()
	{
		return GyroX;
	}

	public float Gyro_GetY()
	{
		return GyroY;
	}

	public float Gyro_GetZ()
	{
		return GyroZ;
	}
	
	//---------------------------------------------------------------------

	public float GetScreenPhysicalScreenSize()
	{
		// Gives the diagonal in inches, from pixels divided by dpi on each axis. Example:
		// 1080x1920 at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) ≈ 4.59. Any
		// exception returns 7.
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
	
			int dwidth = GetScreenWidth(); 
			int dheight = GetScreenHeight();
	
			// int divided by float is a float division, so no inches are lost to truncation.
			double x = Math.pow(dwidth/dm.xdpi,2);
			double y = Math.pow(dheight/dm.ydpi,2);
	
			return (float) Math.sqrt(x+y);
		}
		catch( Exception e)
		{
			// Just in case
			return 7;
		}
	}
	
	public int GetAPILevel()
	{
		return android.os.Build.VERSION.SDK_INT;
	}
	
	//---------------------------------------------------------------------
	
	@Override public void onWindowFocusChanged( boolean HasFocus )
	{
		if ( HasFocus )
		{
			if ( glview != null ) 
				if ( glview.getVisibility() == View.GONE )
				{
				}
		}
		
		super.onWindowFocusChanged(HasFocus);
	}
	
    /**
     * Order: framework pause, GL view pause, stop sensor events, workers, then native.
     */
    @Override 
    protected void onPause() 
    {
		Debug( "Java onPause" ); 

		super.onPause();
		
        if ( glview != null ) 
        	glview.onPause();
  		
        // Uses the same condition as registration in onResume, so a listener is only unregistered
        // when one could have been registered.
        if ((mSensorManager != null) && (mSensor != null)) 
            mSensorManager.unregisterListener(this);
        
		callWorkerOnPause();

        NativeOnPause( this );
    }

    @Override 
    protected void onRestart() 
    {
		Debug( "Java onRestart" ); 
		
		super.onRestart();
		
		callWorkerOnRestart();
		
        NativeOnRestart( this );
    }

    @Override 
    protected void onResume() 
    {
		Debug( "Java onResume" ); 

		super.onResume();
		
        if ((mSensorManager != null) && (mSensor != null)) 
        {
            // SENSOR_DELAY_GAME sets the event rate. The listener is registered again on every
            // resume because onPause removes it.
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }

        if ( glview != null ) 
        	glview.onResume();
  		
		callWorkerOnResume();
		
		// Handle initial intent
		handleIntent(getIntent());
		
        // Runs after handleIntent, which forwards getIntent() to workers on every resume. The same
        // intent is therefore delivered again on each resume until onNewIntent replaces it.
        NativeOnResume( this );
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // Replaces the stored intent so that handleIntent in the following onResume sees the new
        // one.
        setIntent(intent);
    }

    /**
     * Workers hear about start before native does. onStop below uses the same order.
     */
    @Override 
    protected void onStart() 
    {
		Debug( "Java onStart" );
		
		super.onStart();

        // Call worker pattern classes
		callWorkerOnStart();
		
        // Call native
        NativeOnStart( this );
    }

    @Override 
    protected void onStop() 
    {
		Debug( "Java onStop" ); 
		
		super.onStop();
				
        // Call worker pattern classes
		callWorkerOnStop();

        // Call native
        NativeOnStop( this );
    }

	/**
	 * Expects glview and the frame layout to still be attached as onCreate left them, since each
	 * getParent() result is cast and used directly. Workers are torn down before NativeDestroy.
	 */
	@Override
	public void onDestroy()
	{
		Debug( "Java onDestroy" ); 
				
		super.onDestroy();
		
        if ( glview != null )
        {
        	((ViewGroup) glview.getParent()).removeView(glview);
        	glview = null;
        }

        RemoveBootImage();

        if ( framelayout != null )
        {
        	((ViewGroup) framelayout.getParent()).removeView(framelayout);
        	framelayout = null;
        }
				
        // Call worker pattern classes
		callWorkerOnDestroy();
		
		// Runs last, after the worker list has been cleared and set to null.
		NativeDestroy( this );
	}

	/**
	 * Native receives every result first. Only REQUEST_PHOTO_PICKER goes to the picker, and every
	 * worker then also receives every result, including picker results.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Debug( "Java onActivityResult(" + requestCode + "," + resultCode + ")" ); 
		
		super.onActivityResult(requestCode, resultCode, data);
		GooglePlus_Native_OnActivityResult(this, requestCode, resultCode, data);
		
		switch( requestCode )
		{
			case REQUEST_PHOTO_PICKER:
				GalleryImagePicker.onActivityResult(this, resultCode, data);
				break;
		}
		
		callWorkerOnActivityResult( requestCode, resultCode, data );
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    	
		callWorkerOnSaveInstanceState( outState );    	
    }
    
    /**
     * When no worker claims the press, the default Activity back handling runs.
     */
    @Override public void onBackPressed() 
    {
		Debug( "Java onBackPressed" );
        
		boolean bHandledByWorker = callWorkerOnBackPressed();   
        
        if ( !bHandledByWorker )
        {
        	super.onBackPressed();
        }
    }
    
	/**
	 * Lists a bundle's entries as text and recurses into nested bundles with two more spaces of
	 * indent. A null bundle returns null, and a negative indentLevel throws
	 * NegativeArraySizeException from the char array.
	 */
	public static List<String> bundleToStringList(Bundle bundle, int indentLevel)
	{
	    if(bundle == null) {
	        return null;
	    }

	    List<String> resultList = new ArrayList<String>();
	    // Builds indentLevel spaces by turning NUL chars into spaces. Example: 2 gives "
	    // Bundle{", entries at four spaces, and a nested bundle opening at four spaces.
	    String indent = new String(new char[indentLevel]).replace("\0", " ");

	    resultList.add(indent + "Bundle{");

	    for (String key : bundle.keySet())
	    {
	        Object value = bundle.get(key);
	        resultList.add(indent + "  " + key + " => " + value + ";");

	        // A nested bundle appears twice: once through its toString on the line above, and once
	        // expanded here.
	        if (value instanceof Bundle)
	            resultList.addAll(bundleToStringList((Bundle) value, indentLevel + 2));
	    }

	    resultList.add(indent + "}");

	    return resultList;
	}

	/**
	 * Logs the extras only when debug output is on, then offers the intent to workers. getExtras()
	 * is null when there are no extras.
	 */
	private void handleIntent(Intent intent)
	{
		Debug( "handleIntent()" ); 
		
		Bundle extras = intent.getExtras();

		if ( extras != null )
		{	
			for (String str : bundleToStringList( extras, 2))
			{
				Debug( str );
			}
		}
				
		callWorkerOnNewIntent( intent );
	}	  

    /**
     * Releases of menu, home and back keys all go to native as a back press and are consumed.
     * Other keys get default handling.
     */
    @Override
    public boolean onKeyUp( int keyCode, KeyEvent event ) 
    {
		if (keyCode == KeyEvent.KEYCODE_MENU || 
			keyCode == KeyEvent.KEYCODE_HOME || 
			keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		HardwareBackButtonPressed();
    		return true;
    	}
    	
    	return super.onKeyUp( keyCode, event );    	
    }
    
    //---------------------------------------------------------------------

    public static String GetThePackageName()
    {
    	return ThePackageName;
    }
    
    // Self
    public static boolean GetIsDebugBuild()
    {
    	return IsDebugBuild;
    }
    
    public static boolean GetShowDebugOutput()
    {
    	return ShowDebugOutput;
    }
    
    /**
     * Maps the Play Services check: SUCCESS gives 1. A user-recoverable error that is specifically
     * an update requirement gives 2. Every other code, including other recoverable ones, and any
     * exception gives 3.
     */
    public int GooglePlus_GetServiceState()
    {    	
        try
        {
        	int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        	if( errorCode == ConnectionResult.SUCCESS )
        	{
        		return SERVICESTATE_AVAILABLE;
        	}
        	else if( GooglePlayServicesUtil.isUserRecoverableError(errorCode) )
        	{
        		if( errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED )
        		{
                    Debug( "GooglePlus service NEEDS UPDATE." );
                    return SERVICESTATE_UPDATE_REQUIRED;
        		}
        	}
        } catch (Exception e) {}
        
        Debug( "GooglePlus service UNAVAILABLE." );
        return SERVICESTATE_NOT_AVAILABLE;
    }
    
    /**
     * Builder bound to this activity. Callers must create and show the dialog on the UI thread, as
     * the popup methods do.
     */
    public AlertDialog.Builder GetDialogBuilder( String title, String text )
    {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(text);

		return alertDialogBuilder;
    }
    
    /**
     * Init copies the arguments into the runnable's own fields before runOnUiThread. The OK button
     * only dismisses the dialog.
     */
    public void ShowPopup_Information( String Title, String Message )
    {
    	runOnUiThread( new Runnable()
    	{
        	// These fields shadow the method parameters. run reads these fields, not the
        	// parameters.
        	String Title, Message;
        	
        	public Runnable Init( String In_Title, String In_Message )
        	{
        		Title = In_Title;
        		Message = In_Message;
        		
        		return this;
        	}
        	
        	@Override
    		public void run()
			{
    			AlertDialog alertDialog = new AlertDialog.Builder(RazorNativeActivity.this).create();

    			// Setting Dialog Title
    			alertDialog.setTitle(Title);

    			// Setting Dialog Message
    			alertDialog.setMessage(Message);

    			// Setting OK Button
    			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which)
    				{
    				}
    			});

    			// Showing Alert Message
    			alertDialog.show();
			}
    	}.Init(Title,Message) );
    }
    
    public void ShowInsufficientGLSupport()
    {
    	runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
                // The dialog is not cancelable and has no buttons, so back and outside touches
                // cannot dismiss it. ShowNoNEON below behaves the same way.
                AlertDialog.Builder alertDialogBuilder = GetDialogBuilder( "Sorry", "Your device has insufficient Open GL hardware to run this game." );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show(); 
    		}
    	});
     }
    
    public void ShowNoNEON()
    {
    	runOnUiThread(new Runnable() 
    	{
    		@Override
    		public void run() 
    		{
                AlertDialog.Builder alertDialogBuilder = GetDialogBuilder( "Sorry", "Your device does not have the CPU features to run this game." );
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show(); 
    		}
    	});
     }
    
	public String getStringResourceByName(String aString, String aDefaultString) 
	{
		try 
		{
	        String packageName = getPackageName();
	        // getIdentifier returns 0 when no string resource has that name. Example: a missing
	        // name returns aDefaultString.
	        int resId = getResources().getIdentifier(aString, "string", packageName);
	        if ( resId != 0 )
	        {
        		return getString(resId);
	        }
		}
		catch ( Exception e )
		{
			Debug( "getStringResourceByName failed: "  + e.getMessage() );
		}
	    return aDefaultString;
	}

	public int GetScreenWidth()
	{
		// getSize is tried first. NoSuchMethodError on platforms that lack it falls back to
		// getWidth, and any other failure returns 0.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		try
		{
			Point g = new Point();
			display.getSize(g);
			return g.x;
		}
		catch( NoSuchMethodError e )
		{
			return display.getWidth();
		}
		catch( Exception e )
		{
			Debug( "GetScreenWidth failed " + e.toString() ); 
			return 0;
		}
	}

	public int GetScreenHeight()
	{
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		// Stays 0 if both ways of reading the size fail.
		int h = 0;
		
		try
		{
			Point g = new Point();
			display.getSize(g);
			h = g.y;
		}
		catch( NoSuchMethodError e )
		{
			h = display.getHeight();
		}
		catch( Exception e )
		{
			Debug( "GetScreenWidth failed " + e.toString() ); 
		}

		// All we can do here....
		if ( "Kindle Fire".equals( android.os.Build.MODEL ) )
		{
			// A fixed 20 pixel reduction applied only when Build.MODEL equals the exact string
			// tested above. Example: 600 becomes 580.
			h -= 20;
		}
		
		return h;
	}

	/**
	 * Returns 0 on any failure. GetScreenYDPI below has the same fallbacks.
	 */
	public float GetScreenXDPI()
	{
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			return dm.xdpi;
		}
		catch( NoSuchMethodError e )
		{
			return 0;
		}
		catch( Exception e )
		{
			Debug( "GetScreenXDPI failed " + e.toString() ); 
		}	
		
		return 0;
	}
	
	public float GetScreenYDPI()
	{
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		
		try
		{
			DisplayMetrics dm = new DisplayMetrics();
			display.getMetrics(dm);
			return dm.ydpi;
		}
		catch( NoSuchMethodError e )
		{
			return 0;
		}
		catch( Exception e )
		{
			Debug( "GetScreenYDPI failed " + e.toString() ); 
		}
		
		return 0;
	}
		
	public String GetLanguageCode()
	{
		// Two- or three-letter ISO language code of the default locale, for example "en".
		return Locale.getDefault().getLanguage();
	}

	// Returns 1 when connected, 2 when not connected, 0 when unknown
	public int GetNetworkState()
	{
		try
		{
	    	long timeNow = SystemClock.uptimeMillis();
	    	// NextServicePoll holds the time the next poll is due. A
	    	// call at uptime 5000 ms polls and sets it to 15000, and calls before then return the
	    	// cached state.
	    	if ( NextServicePoll < timeNow )
	    	{
	    		// Update every 10 seconds
	    		NextServicePoll = timeNow + 10000;
		    	
				// NextServicePoll was already advanced, so if this query throws, 0 is returned
				// now. Later calls inside the 10 s window then return the previous cached state,
				// which is 0 before any successful poll.
				ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
				// No active network gives null and counts as not connected.
				if (networkInfo == null) 
				{
					LastNetworkState = 2;
				}
				else if (networkInfo.isConnected())
				{
					LastNetworkState = 1; 
				}
				else
				{
					LastNetworkState = 2;
				}
	    	}
		}
		catch( Exception e )
		{
		    return 0;
		}

		return LastNetworkState;
	}
	
	/**
	 * The catch covers the case where no app handles the URI. The failure is only visible in debug
	 * output.
	 */
	public void OpenURL(String url) 
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));		
		try
		{
			startActivity(i);		
		}
		catch( Exception e )
		{
			Debug( "OpenURL(" + url + ") failed: "  + e.getMessage() );
		}
	}
	
	/**
	 * The result returns through onActivityResult with RequestCode, which also passes it to native
	 * and every worker. Example: RequestCode 1002 would be routed to the gallery picker.
	 */
	public void OpenURL(String url, int RequestCode ) 
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));		
		try
		{
			startActivityForResult(i, RequestCode);		
		}
		catch( Exception e )
		{
			Debug( "OpenURL(" + url + "," + RequestCode + ") failed: "  + e.getMessage() );
		}
	}
	
	
	public void ToastMessage( String Message, boolean AlsoUseLongTime )
	{
		runOnUiThread(new Runnable()
		{			
			String theMessage;
			boolean LongToast;
			
			// Copies the arguments into the runnable's fields, which shadow the method parameters,
			// and returns the runnable for runOnUiThread.
			Runnable Init( String Message, boolean AlsoUseLongTime )
			{
				theMessage = Message;
				LongToast = AlsoUseLongTime;
				
				return this;
			}
			
			@Override
			public void run()
			{
				// Uses the application context, so the toast is not tied to this activity's
				// window.
				Toast toast = Toast.makeText( getApplicationContext(), theMessage, (LongToast)? Toast.LENGTH_LONG : Toast.LENGTH_SHORT );
				toast.show();
			}
		}.Init(Message,AlsoUseLongTime) );
	}
	
	public void SendEmail(String subject, String bodytext, String address)
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// This MIME type restricts the chooser to apps that accept email messages.
		i.setType("message/rfc822");
		
		// Add the address.
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{address});

		// Add the subject.
		i.putExtra(Intent.EXTRA_SUBJECT, subject);

		// Add the message.
		i.putExtra(Intent.EXTRA_TEXT, bodytext);
		try
		{
		    // Request code 0, so the chooser's result reaches onActivityResult and is forwarded to
		    // native and every worker.
		    startActivityForResult(Intent.createChooser(i, "Send mail..."), 0);
		}
		catch( Exception e )
		{
			Debug( "Failed to send email: "  + e.getMessage() );
		}
	}
	
	/**
	 * The adverts worker is told about the new size before native. Worker_Adverts is null unless
	 * an adverts worker was registered.
	 */
	public void onSurfaceChanged(final int width, final int height) 
	{
		if ( Worker_Adverts != null )
		{
			Worker_Adverts.onSurfaceChanged( width, height );
		}
		
		// Now post the OpenGL stuff
		NativeSurfaceChanged(width, height);
	}
	
	public Object Mp3Playback_Allocate(String resourceID)
	{			
		// Returns the playback object as a plain Object. The Mp3Playback_* methods below accept
		// only Mp3Playback handles and return false or 0 for anything else, including null.
		return Mp3Playback.Allocate( resourceID );
	}
	
	public boolean Mp3Playback_Play(Object handle, boolean bLooped)
	{	
		if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
		{	
			return ((Mp3Playback) handle).Play( bLooped );
		}

		return false;
    }
    
	public boolean Mp3Playback_Stop(Object handle) 
	{	
		if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
		{	
			return ((Mp3Playback) handle).Stop();
		}
		return false;
	}
	
	public boolean Mp3Playback_Resume(Object handle) 
	{	
		if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
		{	
			return ((Mp3Playback) handle).Resume();
		}
		return false;
	}
	
	public boolean Mp3Playback_Pause(Object handle) 
	{	
		if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
		{	
			return ((Mp3Playback) handle).Pause();
		}
		return false;
	}

	public boolean Mp3Playback_SetVolume(Object handle, float Left, float Right) 
	{	
		if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
		{	
			return ((Mp3Playback) handle).SetVolume( Left, Right );
		}
		return false;
		
	}
	
    public boolean Mp3Playback_GetIsPlaying(Object handle) 
    {   
        if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
        {   
            return ((Mp3Playback) handle).GetIsPlaying();
        }
        return false;
    }

    public float Mp3Playback_GetPlaybackTime(Object handle) 
    {   
        if ( ( handle != null ) && ( handle instanceof Mp3Playback ) )
        {   
            return ((Mp3Playback) handle).GetPlaybackTime();
        }
        return 0.0f;
    }

	public String Package_GetVersionName()
	{
		try 
		{
		    // Any failure returns "unknown" instead of throwing.
		    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		    return pinfo.versionName;
		} 
		catch (Exception ex) 
		{
			return "unknown";
		}
	}
	
	public boolean Package_CheckPermission(final String permName)
	{
		// checkCallingOrSelfPermission also counts this process's own permissions, so it reports
		// whether the app itself holds permName.
		return checkCallingOrSelfPermission( permName ) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Returns null when there is no meta-data bundle, when the key is missing, when the value is
	 * not a String (Bundle.getString), or on any exception. In debug it also logs every key.
	 */
	public String Package_GetMetaData( String Key )
	{
		String Res = null;
		
		try 
		{
		    ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		    Bundle b = ai.metaData;
		    
		    if ( b != null )
		    {
		    	Res = b.getString( Key );
		    	
		    	for (String k : b.keySet())
		    	{
		    		Debug( "    [" + k + "=" + b.get(k) + "]");		    		
		    	}		    		    		    	
		    }
		    else
		    {
		    	Log.w("raz0r", "metaData is null. Unable to get meta data for " + Key );
		    }
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
		    Log.e("raz0r","Exception in Package_GetMetaData() : Failed to load meta-data, NameNotFound: " + e.getMessage());
		} 
		catch (Exception e) 
		{
		    Log.e("raz0r","Exception in Package_GetMetaData() : e = " + e);
		}  
		
		return Res;
	}
	
	public boolean Package_IsActivityDeclared( String ActivityName )
	{
		// A boxed Boolean that is unboxed on return. It starts false, so a lookup failure reads as
		// "not declared".
		Boolean Res = false;
		PackageInfo info = null;
		
		try
		{
			info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			
			if ( info.activities != null )
			{
				for ( int i = 0; i < info.activities.length; i++ )
				{
					// ActivityInfo.name holds fully qualified class names, so callers must pass
					// one, for example "com.tordeno.dev.raz0r.TextEnter".
					if ( ActivityName.equals( info.activities[i].name ) )
					{
						Res = true;
						break;
					}
				}
			}
		}
		catch (Exception e) 
		{
		    Log.e("raz0r"," Exception in Package_GetMetaData() : e = " + e);
		}  

		if ( !Res )
		{
			Debug( "Didn't find activity: " + ActivityName );
		}
		return Res;
	}
	

	
	
	//---------------------------------------------------------------------
	// Static functions
	//---------------------------------------------------------------------
	
	static public void Debug( String Message )
	{
		// Logs only after OnNativeInit(true) has set ShowDebugOutput.
		DebugID( "raz0r", Message  );		
	}
	
	static public void DebugID( String ID, String Message )
	{	
		// do most of this in try-catch as it's debug 			
		try
		{			
			if ( GetShowDebugOutput() )
			{
				Log.d(ID, Message );
			}
		}
		catch( Exception e )
		{
		}
	}
	
	public static void DumpIntent( String What, Intent data )
	{
		// data must not be null. Only the extras are logged, and an intent without extras logs
		// nothing.
		Bundle extras = data.getExtras();
		if ( extras != null )
		{	
	    	Debug( "Dumping Intent start: " + What );

			for (String k : extras.keySet())
			{
				Debug( "    [" + k + "=" + extras.get(k) + "]");
			}

			Debug( "Dumping Intent end" );
		}
	}
	
	public String GetDeviceID() 
	{
		return DeviceID;
	}

	//---------------------------------------------------------------------

	protected void SetAlarm( android.content.Context context, Intent intent, long timeMilliSeconds )
	{
		// RTC_WAKEUP treats timeMilliSeconds as wall-clock epoch milliseconds and wakes the
		// device. Request code 0 means setting an alarm again with an equal intent replaces the
		// earlier one.
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.set( AlarmManager.RTC_WAKEUP, 
				timeMilliSeconds ,
				PendingIntent.getBroadcast( context, 
						0,
						intent, 
						0 ) );
	}
	
	protected void SetAlarm(android.content.Context context, Class<?> cls, String action, long timeMilliSeconds) 
	{
		// The action is prefixed with the package name. Example: action "DAILY" becomes
		// "<package>.DAILY".
		String alarmAction = getApplicationContext().getPackageName() + "." +action;
		Intent alarmIntent = new Intent(context, cls);
		alarmIntent.setAction(alarmAction);

		SetAlarm( context, alarmIntent, timeMilliSeconds );
	}
	
	protected void CancelAlarm(android.content.Context context, Class<?> cls)
	{
		// Builds a request-code-0 broadcast PendingIntent for cls and cancels any alarm registered
		// with an equal one. Equality follows Intent.filterEquals.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( context, 
				0,
				new Intent(context, cls), 
				0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel( pendingIntent );
	}
	
	public static void ShowNotification(Context context, Class<?> cls, int id, String titleText, String bodyText, int icon)
	{
		Context appContext = context.getApplicationContext();
		Intent resultIntent = new Intent( appContext, cls );

		// The request code is the current time truncated to int, so each notification gets its own
		// PendingIntent. Posting with an existing id replaces that notification.
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    appContext,
		    (int) System.currentTimeMillis(),
		    resultIntent,
		    0
		);
		
		Notification.Builder NewNote = new Notification.Builder(appContext);
		

	    NewNote.setSmallIcon( icon ).setContentTitle(titleText).setContentText(bodyText);
	    // Auto-cancel removes the notification when tapped. The tap then opens cls.
	    NewNote.setAutoCancel(true).setContentIntent(resultPendingIntent);

	    NotificationManager mNotifyMgr = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    // Post the notification under the given id
	    mNotifyMgr.notify(id, NewNote.build());     
	}
	
	
	//---------------------------------------------------------------------

	//---------------------------------------------------------------------
	public void RunOnGLThread( Runnable theRunnable )
	{
		// Only queues the runnable. Nothing runs until RunAllGLRunnables is called.
		synchronized(RunnablesLock)
		{
			GLRunnables.add( theRunnable );
		}
	}
	
	/**
	 * Swaps the list under the lock and runs outside it, so runnables can call RunOnGLThread
	 * without deadlock. Work queued during the run waits for the next call. A runnable taking 1500
	 * ms logs a 1.5 second warning.
	 */
	public void RunAllGLRunnables()
	{
		// Get a copy of the runnables, so that they can adjust the GLRunnable list themselves
		java.util.ArrayList<Runnable> TempRunnables = null;
		synchronized(RunnablesLock)
		{
			// When the queue is empty, nothing is swapped or allocated.
			if ( GLRunnables.size() > 0 )
			{
				TempRunnables = GLRunnables;
				GLRunnables = new java.util.ArrayList<Runnable>();
			}
		}

		if ( TempRunnables != null )
		{
			for ( Runnable r : TempRunnables )
			{
				long timeStart = System.currentTimeMillis();

				r.run();
				
				long timeTaken = System.currentTimeMillis() - timeStart;
				if ( timeTaken > 1000 )
				{
					Debug( "************** Warning, a runable on the GL thread took " + (timeTaken / 1000.0f) + " seconds **************" );
				}
			}
		}
	}
	//---------------------------------------------------------------------
	// Save data callbacks
	// 
	// Getter
	public GamePrefs GetPrefs()
	{
		// Null before onCreate. GetHasPurchasedAnything and DoEUPolicyCheck use it without
		// checking.
		return thePreferences;
	}
	
	// Setter
	public void SaveData_WriteInt( String Key, int theValue )
	{
		// The SaveData writers do nothing when prefs are not yet created. The readers return the
		// caller's default instead.
		if ( thePreferences != null )
		{
			thePreferences.Write( Key, theValue );
		}
	}
	
	public void SaveData_WriteFloat( String Key, float theValue )
	{
		if ( thePreferences != null )
		{
			thePreferences.Write( Key, theValue );
		}
	}
	
	public void SaveData_WriteString( String Key, String theValue )
	{		
		if ( thePreferences != null )
		{
			thePreferences.Write( Key, theValue );
			// Every string write is echoed to the debug log, value included.
			Debug( "Writting : " + Key + " with " + theValue );
			
		}
	}
	
	public void SaveData_WriteBool( String Key, boolean theValue )
	{
		if ( thePreferences != null )
		{
			thePreferences.Write( Key, theValue );
		}
	}
	
	// Getters
	public int SaveData_ReadInt( String Key, int DefaultValue )
	{
		if ( thePreferences != null )
		{
			return thePreferences.ReadInt( Key, DefaultValue );
		}
		else
		{
			return DefaultValue;
		}
	}
	
	public float SaveData_ReadFloat( String Key, float DefaultValue )
	{
		if ( thePreferences != null )
		{
			return thePreferences.ReadFloat( Key, DefaultValue );
		}
		else
		{
			return DefaultValue;
		}
	}
	
	public String SaveData_ReadString( String Key )
	{
		if ( thePreferences != null )
		{
			// Unlike the other readers there is no caller default: a missing key or missing prefs
			// both give "".
			return thePreferences.ReadString( Key, "" );
		}
		else
		{
			return "";
		}
	}
	
	public boolean SaveData_ReadBool( String Key, boolean DefaultValue )
	{
		if ( thePreferences != null )
		{
			return thePreferences.ReadBool( Key, DefaultValue );
		}
		else
		{
			return DefaultValue;
		}
	}
	
	//---------------------------------------------------------------------
	// RZFile callbacks
	//---------------------------------------------------------------------
	
	static public boolean DoesFileExist(String filePath) 
	{  
		try
		{
			// A null path makes the File constructor throw NullPointerException, which is caught
			// here and reported as false.
			File file = new File( filePath ); 
			
			// See if it exists already
			return file.exists();
		}
		catch( Exception e )
		{ 
			return false; 
		}
	}
	public String RZFile_GetExternalCacheDir()
	{
        try
        {
        	File CacheDir = getExternalCacheDir();
        	if ( CacheDir != null )
        	{
        		// getAbsolutePath has no trailing slash, but the guessed fallback path below ends
        		// with "/". Callers that join paths must handle both forms.
        		return CacheDir.getAbsolutePath(); 
        	}
        }
        catch (Exception e)
        {
        }
        // Otherwise guess
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/cache/";
	}
	
	public String RZFile_GetExternalFilesDir()
	{
		File FilesDir = getExternalFilesDir(null);
		if ( FilesDir == null )
		{
			// Shared storage is unavailable: guess, as RZFile_GetExternalCacheDir does
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + getPackageName() + "/files/";
		}
		// Same trailing-slash difference as the cache variant: the fallback ends in "/files/",
		// this path does not.
		return FilesDir.getAbsolutePath();
	}
	
	public String RZFile_GetFilesDir()
	{
		return getFilesDir().getAbsolutePath();
	}
	
	public String RZFile_GetCacheDir()
	{
		return getCacheDir().getAbsolutePath();
	}
	
	public String RZFile_GetAPKPath()
	{
		return getPackageResourcePath();
	}
	
	public String RZFile_GetSDCardWADPath()
	{
		// Tries "<package>.zip" and then "<package>.lzma" in the external storage root. The first
		// one found wins, and "" is returned if neither exists.
		String PossibleWadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + ".zip";
		
		Debug( "Searching for wad file " + PossibleWadPath );
		if ( DoesFileExist( PossibleWadPath ) )
		{
			Debug( "...Found! Using " + PossibleWadPath );
			return PossibleWadPath;
		}
		else
		{
			PossibleWadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName() + ".lzma";
			Debug( "Searching for wad file " + PossibleWadPath );
			if ( DoesFileExist( PossibleWadPath ) )		
			{
				Debug( "...Found! Using " + PossibleWadPath );				
				return PossibleWadPath;
			}
		}

		return "";
	}
	 
	//---------------------------------------------------------------------
	// Dialog callbacks
	//---------------------------------------------------------------------
	
	protected void PopupYesNoDialog(final String title, final String message, final int handle)
	{
		// Yes reports true and cancel reports false for the handle. If the dialog is dismissed
		// with back or an outside touch, neither listener runs and no result is sent.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GetDialogBuilder( title, message).setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							HandleDialogBoxResult( handle, true );
						}
					})
					.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {    
							HandleDialogBoxResult( handle, false );
						}
					})
					.show(); 
				}
		});
	}


	protected void PopupOkDialog(final String title, final String message, final int handle)
	{
		// Init copies the final parameters into same-named fields that shadow them, and run reads
		// those fields.
		runOnUiThread(new Runnable() {
			private String title;
			private String message;
			int handle;
			
			public Runnable Init( String title, String message, int handle )
			{
				this.title = title;
				this.message = message;
				this.handle = handle;
				
				return this;
			}
				
			@Override
			public void run() {
				AlertDialog.Builder builder = GetDialogBuilder( title, message);
				builder.setIcon(android.R.drawable.ic_dialog_info);
				builder.setPositiveButton( "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only OK reports a result. Cancelling the dialog sends nothing for the
						// handle.
						HandleDialogBoxResult( handle, true );						
					}
				});
				builder.show();
			}
		}.Init(title,message,handle) );
	}

	
	/**
	 * Two-letter codes compared case-insensitively with ISO country codes from the telephony
	 * service.
	 */
	private enum EUCountry {AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB, GF, PF, TF, EL, UK, ME, IS, AL, RS, TR, MK;
	/**
	 * Linear scan over values(). A null item never equals a name, so it returns false.
	 */
	public static boolean contains(String item)
	{
	    for(EUCountry C : values())
	    {
	    	if ( C.name().equalsIgnoreCase(item) )
			{
				return true;
			}
	    }
	    
	    return false;
	}}
	
	/**
	 * Three checks run in order, and any match returns true at once. A failed or inconclusive
	 * check sets the flag, which also makes the result true, so false comes back only when every
	 * step ran cleanly and found nothing.
	 */
	static public boolean NeedsEUWarning(Activity context) 
	{
		// Step 1. Check the SIM country
		boolean WeCouldNotGetAnAnswer = false;
    	try 
    	{
    		TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
			String simCountry = tm.getSimCountryIso();
			// An empty code, for example from a device with no SIM, is skipped without marking the
			// check as failed.
			if (simCountry != null && simCountry.length() == 2)
			{
			    simCountry = simCountry.toUpperCase();
			    if ( EUCountry.contains( simCountry ) )
			    {
			    	Debug( "is EU User (sim)" );
			    	return true;
			    }
			}
    	}
    	catch( Exception e )
    	{
    		WeCouldNotGetAnAnswer = true;
    	}

    	// Step 2. Check the network country (not on CDMA or phone-less devices)
    	try 
    	{
    		TelephonyManager tm = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
    		if ( ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA ) && ( tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ) )
    		{
				String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2)
				{
				    networkCountry = networkCountry.toUpperCase();
				    if ( EUCountry.contains( networkCountry ) )
				    {
				    	Debug( "is EU User (network)" );
				    	return true;
				    }
				}
    		}
    	}
    	catch( Exception e )
    	{
    		WeCouldNotGetAnAnswer = true;
    	}

    	// Step 3. Check the time zone
    	try 
    	{	    	
			String timezoneString = TimeZone.getDefault().getID().toLowerCase();
    		// IDs shorter than 10 characters count as inconclusive. Example: "UTC" (3 chars) sets
    		// the flag and the method returns true. "Europe/Paris" lowercases to contain "euro"
    		// and returns true. "America/New_York" falls through to false.
    		if ( timezoneString.length() >= 10 )
    		{
    			if ( timezoneString.contains("euro") )
    			{
    				Debug( "is EU User (time)" );
    				return true;
    			}
    		}
    		else
		    {
		    	WeCouldNotGetAnAnswer = true;
		    }
    	}
    	catch( Exception e )
    	{
    		WeCouldNotGetAnAnswer = true;
    	}
    	
    	if ( WeCouldNotGetAnAnswer )
    	{
    		Debug( "is EU User (err)" );
    		return true;
    	}
    	
    	// Otherwise, couldn't find any EU country code.
    	return false;
	}

	/**
	 * Shows the notice at most once per install, and only for users flagged by NeedsEUWarning.
	 * When it is not shown, nothing is sent for dialogHandle.
	 */
	public void DoEUPolicyCheck(int dialogHandle) 
	{
		if ( NeedsEUWarning(CurrentActivity) )
		{
			// Check its the first time
			if ( thePreferences.ReadBool( "EUPREFS", false ) == false )
			{			
				PopupOkDialog("Google EU Policy Notice", "This app uses non-identifiable (anonymous) game data to improve targetted ads and analytics.", dialogHandle);
				// The flag is written as soon as the dialog is queued, not when OK is tapped.
				thePreferences.Write("EUPREFS",true);
			}		
		}
	}
	public void LaunchTextBoxPopup( String StartText, String Title, String Hint, int IsPassword, int IsEmail, int IsNumber, int MaxLength)
	{								
		Intent intent = new Intent(this, TextEnter.class);
		intent.putExtra( TextEnter.EXTRA_START_TEXT, StartText);
		intent.putExtra( TextEnter.EXTRA_TITLE, Title);
		intent.putExtra( TextEnter.EXTRA_HINT, Hint);
		// The int flags become booleans, so any non-zero value enables the option.
		intent.putExtra( TextEnter.EXTRA_IS_PASSWORD, IsPassword != 0 );
		intent.putExtra( TextEnter.EXTRA_IS_EMAIL, IsEmail != 0 );
		intent.putExtra( TextEnter.EXTRA_IS_NUMBER, IsNumber != 0);
		intent.putExtra( TextEnter.EXTRA_MAX_LENGTH, MaxLength);
		
		// The three resource ids come from overridable hooks that return 0 by default.
		intent.putExtra( TextEnter.EXTRA_RES_BACKGROUND, GetTextBoxRes_Background());
		intent.putExtra( TextEnter.EXTRA_RES_GAME_LOGO, GetTextBoxRes_GameLogo());
		intent.putExtra( TextEnter.EXTRA_RES_TORDENO_LOGO, GetTextBoxRes_TordenoLogo());

        // Started with startActivity, not for a result, so nothing comes back through
        // onActivityResult.
        startActivity( intent );
	}
	
	
	//---------------------------------------------------------------------
	// Boot Image Stuff
	//---------------------------------------------------------------------
	
	static private View BootImageView = null;
	
	private void ShowBootImage()
	{	
	    // A layout resource takes precedence. Otherwise the "logo" drawable is used, and with
	    // neither there is no boot view.
	    int bootResource = GetBootLayoutResource();
		if ( bootResource != 0 )
		{
			LayoutInflater inflater = LayoutInflater.from(this);
		    BootImageView = inflater.inflate( bootResource , null);
		}
		else
		{
		    // Grab the image resource if there is one
		    int bootImage = GetBootImageResource();
		    // getIdentifier gives 0 for a missing resource, so no image view is created.
		    if ( bootImage > 0 )
		    {
		        // Resolve any helper colour value
		        int backgroundColour = GetBootImageBackgroundColour();

				// Now show the image
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		        params.gravity = Gravity.CENTER;
					
				ImageView imageView = new ImageView(this);
				BootImageView = imageView;
					
				imageView.setLayoutParams(params);
				imageView.setImageResource(bootImage);
					
				// 0 means "no background", which also means a fully transparent colour cannot be
				// requested this way.
				if ( backgroundColour != 0 )
					imageView.setBackgroundColor( backgroundColour );
		    }			
		}
		
		if ( BootImageView != null )
			framelayout.addView( BootImageView );
	}
	
	/**
	 * Static, so native-facing code can call it without an instance. It is a no-op once
	 * BootImageView is null, and otherwise expects the view to still have a parent.
	 */
	public static void RemoveBootImage()
	{
		// Remove image
		if ( BootImageView != null )
		{
			ViewGroup parent = (ViewGroup) BootImageView.getParent();
			parent.removeView( BootImageView );
			BootImageView = null;
		}
	}

	// Resource id of the "logo" drawable used as boot image, 0 if there is none
	protected int GetBootImageResource()
	{	
		return getResources().getIdentifier("logo", "drawable", getPackageName()); 
	}
		
	// Layout shown as boot screen; when 0 the boot image is used instead
	protected int GetBootLayoutResource()
	{
		return 0;
	}		
	
	// Should return 0 unless overriden, if it is overriden it needs to be a valid color in the form of A-R-G-B
	protected int GetBootImageBackgroundColour()
	{
		return 0;
	}

	// If this returns true, the boot screen is shown on create
	protected boolean WantsBootScreen()
	{
		return true;
	}
		
	//---------------------------------------------------------------------
	// Ads callbacks
	//---------------------------------------------------------------------
	
	protected boolean UseMediatedAds()
	{
		// Read once in onCreate into the static MediatedAds flag.
		return false;
	}
	
	//---------------------------------------------------------------------
	// Text box callbacks 
	//---------------------------------------------------------------------
	protected int GetTextBoxRes_Background()
	{
		// These hook values are passed as text-box extras by LaunchTextBoxPopup. 0 is the default.
		return 0;
	}
	
	protected int GetTextBoxRes_GameLogo()
	{
		return 0;
	}
	
	protected int GetTextBoxRes_TordenoLogo()
	{
		return 0;
	}
	
	//---------------------------------------------------------------------
	// IAP callbacks
	//---------------------------------------------------------------------
	
	protected boolean UsesGooglePlayServices()
	{
		return true;
	}
	
	
	//--------------------
	public boolean IsAppInstalled(String pkg) {
	    // Uses the package manager of the static CurrentActivity. A package that cannot be found
	    // throws NameNotFoundException, which means not installed.
	    boolean installed =false;
	    PackageManager pm = CurrentActivity.getPackageManager();
	    try {
	       pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
	       installed =true;
	       } catch (PackageManager.NameNotFoundException e) {
	        installed =false;
	    }
	   return installed ;
	   }
	
	public boolean GetHasPurchasedAnything()
	{
		// GetPrefs() is null before onCreate, so this and SetHasPurchasedAnything expect onCreate
		// to have run.
		return GetPrefs().ReadBool( PREFS_HAS_BROUGHT_NO_ADS, false);
	}
	
	public void SetHasPurchasedAnything()
	{
		GetPrefs().Write( PREFS_HAS_BROUGHT_NO_ADS, true);
	}
	
	//--------------------	
	// callbacks for image picker
	public boolean PickImageFromGallery(String temporaryOutput)
	{
		// The pick result returns through onActivityResult with REQUEST_PHOTO_PICKER, which hands
		// it back to GalleryImagePicker.
		return GalleryImagePicker.PickImageFromGallery(this,temporaryOutput);
		
	}
	//--------------------
}
