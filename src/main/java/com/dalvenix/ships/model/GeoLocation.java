package com.dalvenix.ships.model;

/**
 * A position as the server and the geocoder send it: "lat" and "lng".
 */
public class GeoLocation {
	public double lat;
	public double lng;

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}
}
