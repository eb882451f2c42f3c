/*
 * Stand-in for Google Maps' MapFragment (play-services-maps is not served by any registry and
 * needs Google's map service): a framework fragment whose view is the stand-in GoogleMap's view.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return map.createView(inflater.getContext());
	}
}
