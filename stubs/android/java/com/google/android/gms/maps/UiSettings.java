/*
 * Stand-in for Google Maps' UiSettings: the stand-in map draws no zoom controls, so the flag is
 * only kept.
 */
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControlsEnabled;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
