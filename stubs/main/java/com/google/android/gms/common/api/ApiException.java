// Stand-in for Play services' base library (its AAR needs the Play services app to run).
package com.google.android.gms.common.api;

/**
 * A failed Play services call, with its status code.
 */
public class ApiException extends Exception {

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
    }
}
