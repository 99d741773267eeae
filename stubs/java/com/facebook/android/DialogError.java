// Stand-in for the legacy Facebook SDK's DialogError: only a parameter type of
// Facebook.DialogListener (the stand-in never reports one).
package com.facebook.android;

public class DialogError extends Throwable {
}
