/*
 * Response callback with two overloads: one takes a numeric code plus content text, the other a
 * single message.
 */
package com.dalvenix.ships.interfaces;

public interface ResponseListener {

	void processResponse(int responseCode, String content);

	void processResponse(String message);
}
