package com.dalvenix.ships;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Holds the current activity and application context, and the inflater that dialogs built outside
 * an activity use.
 */
public class GlobalInfo {
	private static GlobalInfo instance;
	public static LayoutInflater globalInflater;
	private Context activityContext;
	private Context appContext;

	public static GlobalInfo getInstance() {
		if (instance == null) {
			instance = new GlobalInfo();
		}
		return instance;
	}

	public static void setLayoutInflater(LayoutInflater inflater) {
		globalInflater = inflater;
	}

	public void setActivityContext(Context context) {
		activityContext = context;
	}

	public void setAppContext(Context context) {
		appContext = context;
	}
}
