// Stand-in for Play services' ConnectionResult: only the parameter type of onConnectionFailed (the
// stand-in client never fails to connect).
package com.google.android.gms.common;

public class ConnectionResult {
}
