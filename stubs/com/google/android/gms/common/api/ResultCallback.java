/*
 * Plain stand-in for Google Play services' result callback, which is not served here.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
