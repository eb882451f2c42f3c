/*
 * Click callback with a single onClick method that takes no arguments and returns nothing.
 */
package com.dalvenix.ships.interfaces;

public interface OnClickButtonListener {

	public void onClick();
}
