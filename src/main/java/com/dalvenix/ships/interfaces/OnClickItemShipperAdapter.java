/*
 * Click callback that hands one ShopBilling item to its handler.
 */
package com.dalvenix.ships.interfaces;

import com.dalvenix.ships.model.shop.ShopBilling;

public interface OnClickItemShipperAdapter {

	public void onClickItem(ShopBilling s);
}
