/*
 * Callback with a single doAfter method that takes no arguments and returns nothing.
 */
package com.dalvenix.ships.interfaces;

public interface ShowHideListener {

	public void doAfter();
}
