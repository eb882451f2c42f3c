/*
 * Base class for request descriptions; each subclass turns positional string lists, filled by the
 * two varargs setters, into a URL and RequestParams.
 */
package com.dalvenix.ships.model.request;

import com.dalvenix.ships.api.http.RequestParams;

import java.util.ArrayList;

public abstract class BaseDeleteRequestParams {
	public abstract RequestParams genRequestParams();

	public abstract String genUrl();

	protected ArrayList<String> urlParams;
	protected ArrayList<String> requestParams;

	/**
	 * Each call replaces the list instead of appending to it; a call with no arguments leaves an
	 * empty list.
	 */
	public void setUrlParams(String... ss) {
		urlParams = new ArrayList<String>();
		for (String s : ss) {
			urlParams.add(s);
		}
	}

	public void setRequsetParams(String... requestParams) {
		this.requestParams = new ArrayList<String>();
		for (String s : requestParams) {
			this.requestParams.add(s);
		}
	}
}
