// Stand-in for Play services' FusedLocationProviderApi: the last location is the newest last known
// location of the device's gps, network and passive providers (android.location.LocationManager).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	FusedLocationProviderApi() {
	}

	public Location getLastLocation(GoogleApiClient client) {
		LocationManager lm = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER,
				LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }) {
			Location loc = lm.getLastKnownLocation(provider);
			if (loc != null && (last == null || loc.getTime() > last.getTime()))
				last = loc;
		}
		return last;
	}
}
