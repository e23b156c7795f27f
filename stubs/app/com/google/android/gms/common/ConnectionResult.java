// Stand-in for Google Play services' ConnectionResult (a push service that needs Google's
// servers): only the member the app reads.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
