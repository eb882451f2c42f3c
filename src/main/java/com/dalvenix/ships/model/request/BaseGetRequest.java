/*
 * Subclasses give the request's URL in genUrl; setParams replaces params with the given strings,
 * in order.
 */
package com.dalvenix.ships.model.request;

import java.util.ArrayList;

public abstract class BaseGetRequest {
	public abstract String genUrl();

	protected ArrayList<String> params;

	public void setParams(String... ss) {
		params = new ArrayList<String>();
		for (String s : ss) {
			params.add(s);
		}
	}
}
