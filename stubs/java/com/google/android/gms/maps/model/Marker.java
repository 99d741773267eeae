// Stand-in for Google Maps' Marker: what GoogleMap.addMarker returns (the app never uses it).
package com.google.android.gms.maps.model;

public class Marker {
}
