/*
 * Stand-in for Google Maps' Marker: one icon on a map, removed with remove().
 */
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {
	private final MarkerOptions options;
	/** The icon's view on the map; the map that owns the marker sets and clears it. */
	public ImageView view;
	private final Runnable onRemove;

	public Marker(MarkerOptions options, Runnable onRemove) {
		this.options = options;
		this.onRemove = onRemove;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public float getAlpha() {
		return options.alpha;
	}

	public void remove() {
		onRemove.run();
	}
}
