/*
 * Sends the first request param as deviceId to a fixed deregister URL; setRequsetParams must
 * supply it first, because the list is read without a check.
 */
package com.dalvenix.ships.model.request;

import com.dalvenix.ships.api.http.RequestParams;

public class DeleteDeviceSubcription extends BasePostRequestParams {

	@Override
	public String genUrl() {
		return "http://api.ships.example/api/subscriptions/deregister";
	}

	@Override
	public RequestParams genRequestParams() {
		RequestParams params = new RequestParams();
		params.put("deviceId", requestParams.get(0));
		return params;
	}
}
