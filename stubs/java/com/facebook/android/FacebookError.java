// Stand-in for the legacy Facebook SDK's FacebookError: only a parameter type of
// Facebook.DialogListener (the stand-in never reports one).
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
