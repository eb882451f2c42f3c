/*
 * Callback with a single method, after, that takes no arguments and returns nothing.
 */
package com.dalvenix.ships.interfaces;

public interface DialogListener {

	public void after();
}
