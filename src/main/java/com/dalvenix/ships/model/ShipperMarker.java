package com.dalvenix.ships.model;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * A shipper on the map, as /api/locations/shippers sends it, with the marker drawn for it.
 * orders holds the ids of the orders the shipper is carrying.
 */
public class ShipperMarker {
	private String userName;
	private String fullName;
	private String email;
	private String phoneNumber;
	private String remark;
	private boolean vip;
	private int level;
	private ArrayList<Integer> orders;
	private GeoLocation location;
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

	public String getRemark() {
		return remark;
	}

	public boolean isVip() {
		return vip;
	}

	public int getLevel() {
		return level;
	}

	public ArrayList<Integer> getOrders() {
		return orders;
	}

	public GeoLocation getLocation() {
		return location;
	}

	public Marker getMarker() {
		return marker;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}
}
