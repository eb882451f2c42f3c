/*
 * Group click callback taking an integer and a flag saying whether loading is needed.
 */
package com.dalvenix.ships.interfaces;

public interface OnClickShopGroupListener {

	void onClickGroup(int n, boolean isNeedLoad);
}
