// Stand-in for Play services' tasks library (its AAR needs the Play services app): see Task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
