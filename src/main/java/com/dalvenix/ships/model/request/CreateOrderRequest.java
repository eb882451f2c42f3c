/*
 * Sends the first request param as deviceId to a fixed orders URL.
 */
package com.dalvenix.ships.model.request;

import com.dalvenix.ships.api.http.RequestParams;

public class CreateOrderRequest extends BasePostRequestParams {

	@Override
	public String genUrl() {
		return "http://api.ships.example/api/shop/orders";
	}

	@Override
	public RequestParams genRequestParams() {
		RequestParams params = new RequestParams();
		// setRequsetParams must have been called with at least one value, because the list is read
		// without a check.
		params.put("deviceId", requestParams.get(0));
		return params;
	}
}
