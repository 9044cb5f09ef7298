// Stands in for Play services' ConnectionResult. Connecting never fails here, so it is only the
// parameter type of OnConnectionFailedListener.
package com.google.android.gms.common;

public class ConnectionResult {
}
