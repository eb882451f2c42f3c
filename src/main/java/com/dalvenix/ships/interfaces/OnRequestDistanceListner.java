/*
 * Callback that delivers one double value through onFinish.
 */
package com.dalvenix.ships.interfaces;

public interface OnRequestDistanceListner {

	public void onFinish(double m);
}
