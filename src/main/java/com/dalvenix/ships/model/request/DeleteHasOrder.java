/*
 * Uses the same URL and latitude-longitude payload as the broadcast request, built on the delete
 * base class.
 */
package com.dalvenix.ships.model.request;

import com.dalvenix.ships.api.http.RequestParams;

public class DeleteHasOrder extends BaseDeleteRequestParams {

	@Override
	public String genUrl() {
		return "http://api.ships.example/api/locations/broadcast";
	}

	@Override
	public RequestParams genRequestParams() {
		RequestParams params = new RequestParams();
		// Unset or empty params give empty RequestParams; otherwise at least two entries are
		// needed.
		if (requestParams != null && !requestParams.isEmpty()) {
			params.put("latitude", requestParams.get(0));
			params.put("longitude", requestParams.get(1));
		}
		return params;
	}
}
