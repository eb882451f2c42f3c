/*
 * Holds app-wide static values: the preferences file name that the store code opens, a shared
 * mutable list field, and a name string.
 */
package com.dalvenix.ships.store;

import android.util.Pair;

import com.dalvenix.ships.model.ShipPlace;

import java.util.ArrayList;

public final class GlobalValue {
	public static final String SHIPS_SHOP_PREFERENCES = "SHIPS_SHOP_PREFERENCES";
	public static ArrayList<Pair<ShipPlace, ArrayList<ShipPlace>>> listProcinces;

	public static String APP_NAME = "Safe One";
}
