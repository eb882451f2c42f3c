/*
 * Place model that extends ShipDistrict with a name, an address, a coordinate and a chosen flag,
 * and can be passed as an Android Parcelable. The coordinate is kept both as a LatLng and as
 * separate lat and lng doubles. The parcel carries only the doubles, and the LatLng is rebuilt
 * lazily on the first read. Factory methods build bare city or district entries, and
 * getPlaceAddress falls back to composed text when no address was set.
 */
package com.dalvenix.ships.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class ShipPlace extends ShipDistrict implements Parcelable {

	private String placeName;
	private String placeAddress;
	private LatLng placeCoordinate;
	private double lat;
	private double lng;
	private boolean isChose;

	public ShipPlace() {

	}

	/**
	 * Sets only the city id and name; placeAddress stays null, so getPlaceAddress returns the
	 * composed fallback.
	 */
	public static ShipPlace newCityInstance(int cityId, String cityName) {
		ShipPlace o = new ShipPlace();
		o.setCityId(cityId);
		o.setCityName(cityName);
		return o;
	}

	public static ShipPlace newDistrictInstance(int districtId,
			String districtName) {
		ShipPlace o = new ShipPlace();
		o.setDistrictId(districtId);
		o.setDistrictName(districtName);
		return o;
	}

	/**
	 * The coordinate must not be null, because its latitude and longitude are copied out at once.
	 */
	public ShipPlace(String placeName, String placeAddress,
			LatLng placeCoordinate) {
		this.placeName = placeName;
		this.placeAddress = placeAddress;
		this.placeCoordinate = placeCoordinate;
		this.lat = placeCoordinate.latitude;
		this.lng = placeCoordinate.longitude;
	}

	/**
	 * Copies the name, address and coordinate but none of the ShipDistrict fields or the chosen
	 * flag. If p has no address, its composed fallback is stored here as a fixed address.
	 */
	public ShipPlace(ShipPlace p) {
		this.placeName = p.getPlaceName();
		this.placeAddress = p.getPlaceAddress();
		this.placeCoordinate = p.getPlaceCoordinate();
		this.lat = p.getPlaceCoordinate().latitude;
		this.lng = p.getPlaceCoordinate().longitude;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getPlaceAddress() {
		// With no address set, the name "Dock" in district "North" of city "Port City" gives
		// "Dock, North, Port City".
		return placeAddress != null ? placeAddress : placeName + ", "
				+ districtName + ", " + cityName;
	}

	public void setPlaceAddress(String placeAddress) {
		this.placeAddress = placeAddress;
	}

	public LatLng getPlaceCoordinate() {
		// Rebuilds the LatLng from lat and lng after parcel reading, then caches it; setLat or
		// setLng calls made later do not change the cached value.
		if (placeCoordinate == null) {
			placeCoordinate = new LatLng(lat, lng);
		}
		return placeCoordinate;
	}

	public void setPlaceCoordinate(LatLng placeCoordinate) {
		this.placeCoordinate = placeCoordinate;
		this.lat = placeCoordinate.latitude;
		this.lng = placeCoordinate.longitude;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public boolean isChose() {
		return isChose;
	}

	public void setChose(boolean isChose) {
		this.isChose = isChose;
	}

	/**
	 * Android finds this static CREATOR field when it recreates a ShipPlace from a parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public ShipPlace createFromParcel(Parcel in) {
			return new ShipPlace(in);
		}

		public ShipPlace[] newArray(int size) {
			return new ShipPlace[size];
		}
	};

	/**
	 * Reads must follow writeToParcel's exact order: name, address, city id and name, district id
	 * and name, lat, lng.
	 */
	public ShipPlace(Parcel in) {
		setPlaceName(in.readString());
		setPlaceAddress(in.readString());
		setCityId(in.readInt());
		setCityName(in.readString());
		setDistrictId(in.readInt());
		setDistrictName(in.readString());
		setLat(in.readDouble());
		setLng(in.readDouble());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getPlaceName());
		// Writes the getter's result, so a null address is sent as the composed fallback and comes
		// back as a fixed address.
		dest.writeString(getPlaceAddress());
		dest.writeInt(getCityId());
		dest.writeString(getCityName());
		dest.writeInt(getDistrictId());
		dest.writeString(getDistrictName());
		dest.writeDouble(getLat());
		dest.writeDouble(getLng());
	}

}
