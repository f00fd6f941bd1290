/*
 * Stand-in for ConnectionResult of Google Play services (com.google.android.gms.common), which a
 * Robolectric phone lacks:
 * the status codes of its availability check.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}
