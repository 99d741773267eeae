// Stand-in for Play services' Api: the token of an API that GoogleApiClient.Builder.addApi takes.
package com.google.android.gms.common.api;

public class Api {
}
