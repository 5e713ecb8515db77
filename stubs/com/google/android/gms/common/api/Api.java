/*
 * Plain stand-in for Google Play services' API token, which is not served here: names an API a
 * client is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
}
