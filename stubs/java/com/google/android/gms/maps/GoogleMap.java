// Stand-in for Google Maps' GoogleMap: draws nothing; keeps the camera position it is moved to and
// the markers it is given (public fields, so tests can read them).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public LatLng cameraTarget;
	public float cameraZoom;
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions options) {
		markers.add(options);
		return new Marker();
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.mTarget;
		cameraZoom = update.mZoom;
	}
}
