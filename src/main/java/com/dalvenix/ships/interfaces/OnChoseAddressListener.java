/*
 * Callback that receives a start and an end ShipPlace together in one call.
 */
package com.dalvenix.ships.interfaces;

import com.dalvenix.ships.model.ShipPlace;

public interface OnChoseAddressListener {

	public void onComlete(ShipPlace shipPlaceStart, ShipPlace shipPlaceEnd);
}
