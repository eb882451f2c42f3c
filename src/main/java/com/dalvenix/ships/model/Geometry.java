/*
 * Wraps one GeoLocation, which can be reached both as a public field and through the getter and
 * setter.
 */
package com.dalvenix.ships.model;

public class Geometry {

	public GeoLocation location;

	public GeoLocation getLocation() {
		return location;
	}

	public void setLocation(GeoLocation location) {
		this.location = location;
	}

}
