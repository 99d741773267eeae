/*
 * Wraps the app's default SharedPreferences with typed getters and setters, keyed by the string
 * constants declared here. Every setter opens its own editor and commits it synchronously. Each
 * setDefault method writes only when its key is absent, which lets setDefaults seed first-run
 * values without overwriting stored ones. User info and the current vehicle are kept as JSON
 * strings, with an empty string standing for null. The getters return false, 0 or "" for a missing
 * key.
 */
package com.minoza.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.model.ModelUserInfo;

public class AppPreferences {

	SharedPreferences mPrefs;

	public static final String NEAR_ME = "nearMe";
	public static final String LOGIN_CONFIRMED = "loginConfirmed1";
	public static final String LOGIN_FACEBOOK = "loginFacebook";
	public static final String LOGIN_EMAIL = "loginEmail";
	public static final String LOGIN_PASSWORD = "loginPassword";
	public static final String LOGIN_LAST_NAME = "lastName";
	public static final String LOGIN_FIRST_NAME = "firstName";
	public static final String SHOW_SIGNUP = "showSignup";
	public static final String CURRENT_VEHICLE = "currentVehicle";
	public static final String USER_INFO = "userInfo";
	public static final String ZIP = "zip";
	public static final String SORTING_FIELD = "sortingField";
	public static final String SORTING_ORDER = "sortingOrder";
	public static final String MIN_YEAR = "minYear";
	public static final String MAX_YEAR = "maxYear";
	public static final String RADIUS_SEARCH = "radiusSearch";
	public static final String LAST_SEARCHED_MAKE_ID = "lastSearchedMake";
	public static final String LAST_SEARCHED_MODEL = "lastSearchedModel";
	public static final String MAX_PRICE = "lastSearchePrice";
	public static final String RECENTLY_SEARCHED_FILTERS = "recentlySearchedFilters";
	
	public static final String LAST_FULL_SYNC = "lastFullSync";
	
	Context mCtx;
	
	public AppPreferences(Context ctx)
	{
		this(ctx, false);
	}
	
	public AppPreferences(Context ctx, boolean setDefaults)
	{
		mCtx = ctx; 
		// Goes through the application context, so every instance reads and writes the same
		// default preferences file whichever Context created it.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		
		if (setDefaults)
			setDefaults();
	}
	
	/**
	 * Synchronized, so two callers seeding defaults at once run one after the other. The plain
	 * setters are not synchronized.
	 */
	public synchronized void setDefaults()
	{
		setDefaultBoolean(LOGIN_CONFIRMED, false);
		setDefaultBoolean(LOGIN_FACEBOOK, false);
		setDefaultString(LOGIN_EMAIL, "");
		setDefaultString(LOGIN_PASSWORD, "");
		setDefaultString(USER_INFO, "");
		setDefaultString(CURRENT_VEHICLE, "");
		setDefaultBoolean(SHOW_SIGNUP, true);
		
		// This key holds a long and must be read with getLong. SharedPreferences throws
		// ClassCastException when a key is read as a different type than it was stored.
		setDefaultLong(LAST_SEARCHED_MAKE_ID, 0);
		setDefaultString(LAST_SEARCHED_MODEL, "");
		setDefaultString(MAX_PRICE, "");
		setDefaultString(ZIP, "");
		setDefaultInt(MIN_YEAR, 0);
		setDefaultInt(MAX_YEAR, 0);
		setDefaultBoolean(NEAR_ME, true);
		setDefaultString(RADIUS_SEARCH, "");
		setDefaultString(RECENTLY_SEARCHED_FILTERS, "");
		
		// Sorting starts on "price" with order "L" until another value is stored.
		setDefaultString(SORTING_FIELD, "price");
		setDefaultString(SORTING_ORDER, "L");
	}
	
	public ModelUserInfo getUserInfo()
	{
		String v = getString(USER_INFO);
		// A missing key reaches decode as "", the same value setUserInfo stores for null.
		return ModelUserInfo.decode(v);
	}
	
	public void setUserInfo(ModelUserInfo value)
	{
		// Null is stored as an empty string, not as a removed key, so contains() stays true and
		// setDefaults will not reseed it.
		if (value == null)
			setString(USER_INFO, "");
		else
			setString(USER_INFO, value.toJsonObject().toString());
	}
	
	public ModelCurrentVehicle getCurrentVehicle()
	{
		String v = getString(CURRENT_VEHICLE);
		return ModelCurrentVehicle.decode(v);
	}
	
	public void setCurrentVehicle(ModelCurrentVehicle value)
	{
		if (value == null)
			setString(CURRENT_VEHICLE, "");
		else
			setString(CURRENT_VEHICLE, value.toJson());
	}

	public void setDefaultBoolean(String key, boolean value)
	{
		// Existing values of any type are left alone; only a missing key gets the default.
		if (!mPrefs.contains(key))
			setBoolean(key, value);
	}
	
	public void setDefaultFloat(String key, float value)
	{
		if (!mPrefs.contains(key))
			setFloat(key, value);
	}
	
	public void setDefaultInt(String key, int value)
	{
		if (!mPrefs.contains(key))
			setInt(key, value);
	}
	
	public void setDefaultLong(String key, long value)
	{
		if (!mPrefs.contains(key))
			setLong(key, value);
	}
	
	public void setDefaultString(String key, String value)
	{
		if (!mPrefs.contains(key))
			setString(key, value);
	}
	
	public void setBoolean(String key, boolean value)
	{
		Editor ed = mPrefs.edit();
		ed.putBoolean(key, value);
		// commit() blocks until the write finishes. Setting several keys in a row causes one disk
		// write per key.
		ed.commit();
	}
	
	public void setFloat(String key, float value)
	{
		Editor ed = mPrefs.edit();
		ed.putFloat(key, value);
		ed.commit();
	}
	
	public void setInt(String key, int value)
	{
		Editor ed = mPrefs.edit();
		ed.putInt(key, value);
		ed.commit();
	}
	
	public void setLong(String key, long value)
	{
		Editor ed = mPrefs.edit();
		ed.putLong(key, value);
		ed.commit();
	}
	
	public void setString(String key, String value)
	{
		Editor ed = mPrefs.edit();
		ed.putString(key, value);
		ed.commit();
	}
	
	public boolean getBoolean(String key)
	{
		// A missing key reads as false. Keys whose default should be true, such as NEAR_ME and
		// SHOW_SIGNUP, depend on setDefaults having run.
		return mPrefs.getBoolean(key, false);
	}
	
	public float getFloat(String key)
	{
		return mPrefs.getFloat(key, 0);
	}
	
	public int getInt(String key)
	{
		return mPrefs.getInt(key, 0);
	}

	public long getLong(String key)
	{
		return mPrefs.getLong(key, 0);
	}
	
	public String getString(String key)
	{
		return mPrefs.getString(key, "");
	}
	
	
}
