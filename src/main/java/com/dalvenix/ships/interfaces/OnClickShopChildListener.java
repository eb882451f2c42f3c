/*
 * Click callback for a child entry that passes both a ShopBilling and a ShipperModel to the
 * handler.
 */
package com.dalvenix.ships.interfaces;

import com.dalvenix.ships.model.shipper.ShipperModel;
import com.dalvenix.ships.model.shop.ShopBilling;

public interface OnClickShopChildListener {

	public void onClickShopChild(ShopBilling ss, ShipperModel s);
}
