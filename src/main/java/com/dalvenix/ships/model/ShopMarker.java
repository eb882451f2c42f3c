/*
 * Data holder for the shop's map entry. Only location and marker can be changed after
 * construction; the other fields have getters only.
 */
package com.dalvenix.ships.model;

import com.google.android.gms.maps.model.Marker;

/**
 * The shop on the map, as /api/locations/shippers sends it, with the marker drawn for it.
 */
public class ShopMarker {
	private String userName;
	private String fullName;
	private String email;
	private String phoneNumber;
	private boolean vip;
	private boolean hasOrders;
	private GeoLocation location;
	/**
	 * transient keeps the map marker out of Java serialization and out of JSON mappers that skip
	 * transient fields. It is set only through setMarker.
	 */
	private transient Marker marker;

	public String getUserName() {
		return userName;
	}

	public String getFullName() {
		return fullName;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public boolean isVip() {
		return vip;
	}

	public boolean isHasOrders() {
		return hasOrders;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public void setLocation(GeoLocation location) {
		this.location = location;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
