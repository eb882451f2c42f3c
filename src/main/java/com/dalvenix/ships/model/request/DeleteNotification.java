/*
 * Appends the first request param to the notifications URL and sends no body params.
 */
package com.dalvenix.ships.model.request;

import com.dalvenix.ships.api.http.RequestParams;

public class DeleteNotification extends BaseDeleteRequestParams {

	@Override
	public String genUrl() {
		// For example, the param "42" gives ".../api/notifications/42".
		return "http://api.ships.example/api/notifications/" + requestParams.get(0);
	}

	@Override
	public RequestParams genRequestParams() {
		RequestParams params = new RequestParams();
		return params;
	}
}
