/*
 * Plain holder for a city id and name and a district id and name. The JSON form is filled by
 * bindJSONData.
 */
package com.dalvenix.ships.model;

import com.dalvenix.ships.utils.ParserUtility;

import org.json.JSONObject;

/**
 * A city and district pair, by id and name.
 */
public class ShipDistrict {
	protected int cityId;
	protected String cityName;
	protected int districtId;
	protected String districtName;

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public int getDistrictId() {
		return districtId;
	}

	public void setDistrictId(int districtId) {
		this.districtId = districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	/**
	 * All four fields are overwritten from the keys cityId, cityName, districtId and districtName.
	 * Absent keys yield whatever ParserUtility's getters return for them.
	 */
	public void bindJSONData(JSONObject jsonObj) {
		cityId = ParserUtility.getIntValue(jsonObj, "cityId");
		cityName = ParserUtility.getStringValue(jsonObj, "cityName");
		districtId = ParserUtility.getIntValue(jsonObj, "districtId");
		districtName = ParserUtility.getStringValue(jsonObj, "districtName");
	}
}
