/*
 * Builds the shippers URL and adds a latitude and longitude query only when params holds exactly
 * two values.
 */
package com.dalvenix.ships.model.request;

public class GetVipShipperRequest extends BaseGetRequest {

	@Override
	public String genUrl() {
		String url = "http://api.ships.example/api/locations/shippers";
		if (params != null && params.size() == 2) {
			url += "?latitude=" + params.get(0) + "&longitude="
					+ params.get(1);
		}
		return url;
	}
}
