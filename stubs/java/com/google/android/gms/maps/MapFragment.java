// Stand-in for Google Maps' MapFragment: a fragment that shows a plain grey view in place of map
// tiles and hands out one GoogleMap that records what the screen puts on it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(getActivity());
		view.setBackgroundColor(0xFFDDDDDD);
		return view;
	}

	public GoogleMap getMap() {
		return mMap;
	}
}
