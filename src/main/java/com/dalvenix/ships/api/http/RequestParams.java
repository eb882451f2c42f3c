package com.dalvenix.ships.api.http;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Name and value pairs sent as a form.
 */
public class RequestParams {
	private final ArrayList<NameValuePair> pairs = new ArrayList<>();

	public void put(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value));
	}

	public ArrayList<NameValuePair> getPairs() {
		return pairs;
	}

	/** The pairs as application/x-www-form-urlencoded text. */
	public String toFormString() {
		return URLEncodedUtils.format(pairs, "UTF-8");
	}
}
