/*
 * Copies the latitude and longitude strings carried as extras of a received broadcast into the
 * app's shared-preference store, overwriting the previously saved pair.
 */
package com.dalvenix.ships;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvenix.ships.store.ShipSSharePreference;

public class LocationReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra makes getStringExtra return null, and that null is passed on to
		// putStringValue unchanged.
		ShipSSharePreference.getInstance(context).putStringValue(ShipSSharePreference.SHIPS_LAST_LAT, intent.getStringExtra("SHIPS_LAST_LAT"));
		ShipSSharePreference.getInstance(context).putStringValue(ShipSSharePreference.SHIPS_LAST_LNG, intent.getStringExtra("SHIPS_LAST_LNG"));
	}
}
