/*
 * Wraps one SharedPreferences file, named by GlobalValue.SHIPS_SHOP_PREFERENCES, behind a
 * process-wide instance. The typed put and get methods reopen that file on every call. Writes go
 * through an editor committed synchronously, and reads fall back to a fixed default per type. The
 * named helpers bind those typed methods to the key constants declared here. getInstance must run
 * before any accessor, because every accessor uses the Context it stored. clear and logoutUser
 * each wipe every key in the file.
 */
package com.dalvenix.ships.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * The constant values below are the entry names actually stored on disk, so changing one leaves
 * data already saved under the old name unreachable.
 */
public class ShipSSharePreference {
	/**
	 * Created lazily by getInstance and reused afterwards; nothing resets it.
	 */
	private static ShipSSharePreference instance;
	/**
	 * Assigned only when the instance is first created; every read and write resolves the
	 * preference file through it.
	 */
	private Context context;

	public final static String IS_FIRST_DISPLAYED_WARNING = "IS_FIRST_DISPLAY_WARNING";// check if the first time warning
	public final static String SETTING_TIME_RELOAD_INFO_TRS = "SETTING_TIME_RELOAD_INFO_TRS";
	public final static String SETTING_PASSWORD_DEVICE = "SETTING_PASSWORD_DEVICE";
	public final static String SETTING_MAP_TYPE = "SETTING_MAP_TYPE";
	public final static String SHIPS_TO_PLACE = "SHIPS_TO_PLACE";
	public final static String SHIPS_FROM_PLACE = "SHIPS_FROM_PLACE";
	public final static String SHIPS_PHONE_NUMBER_FROM = "SHIPS_PHONE_NUMBER_FROM";
	public final static String SHIPS_LAST_LAT = "SHIPS_LAST_LAT";
	public final static String SHIPS_LAST_LNG = "SHIPS_LAST_LNG";
	public final static String SHIPS_USER_ID = "SHIPS_USER_ID";
	public final static String SHIPS_USERNAME = "SHIPS_USERNAME";
	public final static String SHIPS_EXPIRED_AT = "SHIPS_EXPIRED_AT";
	public final static String SHIPS_EXPIRED_IN = "SHIPS_EXPIRED_IN";
	public final static String SHIPS_ACCOUNT_TYPE = "SHIPS_ACCOUNT_TYPE";
	public final static String SHIPS_LOGIN_STATUS = "SHIPS_LOGIN_STATUS";
	public final static String SHIPS_ACCESS_TOKEN = "SHIPS_ACCESS_TOKEN";
	public final static String SHIPS_REFRESH_TOKEN = "SHIPS_REFRESH_TOKEN";
	public final static String SHIPS_TYPE_TOKEN = "SHIPS_TYPE_TOKEN";
	public final static String VEHICLE_ID = "VEHICLE_ID";
	public final static String VEHICLE_REG = "VEHICLE_REG";
	public final static String DEFAULT_VEHICLE = "DEFAULT_VEHICLE";
	public final static String SO_USER_NAME = "SO_USER_NAME";
	public final static String SO_GROUP_ROOT = "SO_GROUP_ROOT";
	public final static String SO_ROLE_ID = "SO_ROLE_ID";
	public final static String SO_REMEMBER_STATE = "SO_REMEMBER_STATE";
	public final static String TOTAL_BAD_ACCESSORY = "TOTAL_BAD_ACCESSORY";
	public final static String DEFAULT_DEVICE_TYPE= "DEFAULT_DEVICE_TYPE";
	/**
	 * Private, so this entry is reachable only through putDooRegistrationId and
	 * getDooRegistrationId, and the stored key is this string's value rather than the field name.
	 */
	private final static String REGISTRATION_ID = "DOO_REGISTRATION_ID";
	

	/**
	 * Returns the shared instance, creating it on the first call only. Later calls ignore their
	 * context argument, so a different Context passed on a second call is never used.
	 */
	public static ShipSSharePreference getInstance(Context context) {
		if (instance == null) {
			instance = new ShipSSharePreference();
			instance.context = context;
		}
		return instance;
	}

	public void putLongValue(String key, long value) {
		// commit writes synchronously before returning, so a get issued right after this put sees
		// the new value.
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getLongValue(String key) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		// A missing key yields 0, which cannot be told apart from a stored 0.
		return pref.getLong(key, 0);
	}

	public void putIntValue(String key, int value) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getIntValue(String key) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		// A missing key yields -1, which lets getMapType detect absence; a stored -1 reads the
		// same as no value.
		return pref.getInt(key, -1);
	}

	public void putStringValue(String key, String value) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getStringValue(String key) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		// A missing key yields an empty string, not null.
		return pref.getString(key, "");
	}

	public String getStringValue(String key, String defaultValue) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		// With a null default the caller can tell a missing entry apart from a stored empty
		// string.
		return pref.getString(key, defaultValue);
	}

	public void putBooleanValue(String key, Boolean value) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// The Boolean parameter is unboxed here, so passing null throws a NullPointerException.
		editor.putBoolean(key, value);
		editor.commit();
	}

	public boolean getBooleanValue(String key) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		// A missing key reads as false.
		return pref.getBoolean(key, false);
	}

	public void putFloatValue(String key, float value) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}

	public float getFloatValue(String key) {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		// A missing key reads as 0f.
		return pref.getFloat(key, 0);
	}

	public void clear() {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Removes every entry in the file, including login status, tokens, ids and settings, not
		// only the values of one key.
		editor.clear();
		editor.commit();
	}

	public void putLoginStatus(boolean status) {
		putBooleanValue(SHIPS_LOGIN_STATUS, status);
	}

	public boolean getLoginStatus() {
		// Reads false until putLoginStatus has stored a value.
		return getBooleanValue(SHIPS_LOGIN_STATUS);
	}

	public void putIsFirstDisplayedWarning(boolean status) {
		putBooleanValue(IS_FIRST_DISPLAYED_WARNING, status);
	}

	public boolean getIsFirstDisplayedWarning() {
		// Reads false until a value has been stored.
		return getBooleanValue(IS_FIRST_DISPLAYED_WARNING);
	}

	public void putRequestToken(String requestTOken) {
		putStringValue(ShipSSharePreference.SHIPS_ACCESS_TOKEN, requestTOken);
	}

	public String getRequestToken() {
		// Passes null as the default, so this returns null rather than "" when no token is stored.
		return getStringValue(ShipSSharePreference.SHIPS_ACCESS_TOKEN, null);
	}

	public String getAccessToken() {
		// Reads the same SHIPS_ACCESS_TOKEN entry that putRequestToken writes, also returning null
		// when it is absent.
		return getStringValue(ShipSSharePreference.SHIPS_ACCESS_TOKEN, null);
	}

	public void putUserId(int userId) {
		putIntValue(ShipSSharePreference.SHIPS_USER_ID, userId);
	}

	public int getUserId() {
		// Returns -1 when no user id has been stored.
		return getIntValue(ShipSSharePreference.SHIPS_USER_ID);
	}
	public void putDefaultDeviceType(int deviceType) {
		putIntValue(ShipSSharePreference.DEFAULT_DEVICE_TYPE, deviceType);
	}

	public int getDefaultDeviceType() {
		// Returns -1 until a device type has been stored.
		return getIntValue(ShipSSharePreference.DEFAULT_DEVICE_TYPE);
	}
	public void putAccessoryTotal(int total) {
		putIntValue(ShipSSharePreference.TOTAL_BAD_ACCESSORY, total);
	}

	public int getAccessoryTotal() {
		// Returns -1 until a total has been stored.
		return getIntValue(ShipSSharePreference.TOTAL_BAD_ACCESSORY);
	}
	public void putUserName(String userName) {
		putStringValue(ShipSSharePreference.SO_USER_NAME, userName);
	}

	public String getUserName() {
		// Returns "" rather than null when no name has been stored.
		return getStringValue(ShipSSharePreference.SO_USER_NAME);
	}

	public void putVehicleId(int verhicleId) {
		putIntValue(ShipSSharePreference.VEHICLE_ID, verhicleId);
	}

	public int getVehicleId() {
		// Returns -1 when no vehicle id has been stored.
		return getIntValue(ShipSSharePreference.VEHICLE_ID);
	}
	
	public void putGroupRoot(int groupRoot) {
		putIntValue(ShipSSharePreference.SO_GROUP_ROOT, groupRoot);
	}

	public int getGroupRoot() {
		// Returns -1 when no value has been stored.
		return getIntValue(ShipSSharePreference.SO_GROUP_ROOT);
	}
	
	public void putRoleId(int roleId) {
		putIntValue(ShipSSharePreference.SO_ROLE_ID, roleId);
	}

	public int getRoleId() {
		// Returns -1 when no role id has been stored.
		return getIntValue(ShipSSharePreference.SO_ROLE_ID);
	}

	public void putVehicleReg(String verhicleReg) {
		// VEHICLE_REG and DEFAULT_VEHICLE are separate entries, so writing one leaves the other
		// unchanged.
		putStringValue(VEHICLE_REG, verhicleReg);
	}

	public String getVehicleReg() {
		return getStringValue(ShipSSharePreference.VEHICLE_REG);
	}

	public void putDefaultVehicleReg(String verhicleReg) {
		putStringValue(DEFAULT_VEHICLE, verhicleReg);
	}

	public String getDefaultVehicleReg() {
		// Returns "" when no default has been stored.
		return getStringValue(ShipSSharePreference.DEFAULT_VEHICLE);
	}
	
	public void putRememberState(boolean state) {
		putBooleanValue(SO_REMEMBER_STATE, state);
	}

	public boolean getRememberState() {
		// Reads false until a state has been stored.
		return getBooleanValue(SO_REMEMBER_STATE);
	}
	
	public void putDooRegistrationId(String registrationId) {
		putStringValue(ShipSSharePreference.REGISTRATION_ID, registrationId);
	}

	public String getDooRegistrationId() {
		// Returns "" when no registration id has been stored.
		return getStringValue(ShipSSharePreference.REGISTRATION_ID);
	}
	
	public void putTimeReloadInfoTrs(int timeReload) {
		putIntValue(ShipSSharePreference.SETTING_TIME_RELOAD_INFO_TRS, timeReload);
	}

	public int getTimeReloadInfoTrs() {
		// Returns -1 until a value has been stored.
		return getIntValue(ShipSSharePreference.SETTING_TIME_RELOAD_INFO_TRS);
	}
	
	public void putPasswordDevice(String pass) {
		putStringValue(ShipSSharePreference.SETTING_PASSWORD_DEVICE, pass);
	}

	public String getPasswordDevice() {
		// Returns "" when nothing has been stored.
		return getStringValue(ShipSSharePreference.SETTING_PASSWORD_DEVICE);
	}
	

	public void putMapType(int type) {
		putIntValue(SETTING_MAP_TYPE, type);
	}

	public int getMapType() {
		// getIntValue returns -1 for a missing key. On a fresh install it gives -1, and the check
		// below turns that into 0. A stored -5 also becomes 0, while a stored 2 is returned
		// unchanged.
		int mapType = getIntValue(SETTING_MAP_TYPE);
		// no stored map type yet
		if (mapType < 0) {
			mapType = 0;
		}
		return mapType;
	}
	

	/**
	 * Has the same effect as clear: every entry in the file is removed, so remember state,
	 * settings and the registration id are lost along with the login data.
	 */
	public void logoutUser() {
		SharedPreferences pref = context.getSharedPreferences(GlobalValue.SHIPS_SHOP_PREFERENCES, context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();		
	}
	

}
