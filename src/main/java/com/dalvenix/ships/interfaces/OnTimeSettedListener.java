/*
 * Callback with a single onTimeSetted method that takes no arguments and returns nothing.
 */
package com.dalvenix.ships.interfaces;

public interface OnTimeSettedListener {
	public void onTimeSetted();
}
