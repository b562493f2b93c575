// Stand-in for Play services' base library (its AAR needs the Play services app to run).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Tells whether the Play services app is installed, and new enough for this library.
 */
public class GooglePlayServicesUtil {

    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            if (info.versionCode < GOOGLE_PLAY_SERVICES_VERSION_CODE) {
                return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
            }
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    // Installing or updating the Play services app mends these
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
    }
}
