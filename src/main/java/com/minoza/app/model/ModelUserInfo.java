/*
 * Holds a user's profile, including the password, and converts it to and from a JSONObject that
 * uses short keys. The JSON constructor reads each key in its own try block, so one absent or bad
 * value does not stop the others. decode parses a string into that constructor, and toJsonObject
 * writes the same keys back. The no-argument constructor sets every string to "" except the user
 * id.
 */
package com.minoza.app.model;

import org.json.JSONObject;

public class ModelUserInfo {
	
	/**
	 * These keys are shared by the JSON constructor and toJsonObject; a round trip depends on both
	 * using the same set.
	 */
	public static final String JSON_ID = "_id";
	public static final String JSON_EMAIL = "em";
	public static final String JSON_FIRST_NAME = "fn";
	public static final String JSON_LAST_NAME = "ln";
	public static final String JSON_ADDRESS_1 = "a1";
	public static final String JSON_ADDRESS_2 = "a2";
	public static final String JSON_CITY = "ci";
	public static final String JSON_STATE = "st";
	public static final String JSON_ZIP = "zc";
	public static final String JSON_PHONE = "pn";
	public static final String JSON_PASSWORD = "password";
	
	String mEmail;
	String mUserId;
	String mFirstName;
	String mLastName;
	String mAddress1;
	String mAddress2;
	String mCity;
	String mState;
	String mZip;
	String mPhone;
	String mPassword;
	
	

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getFirstName() {
		return mFirstName;
	}

	public void setFirstName(String mFirstName) {
		this.mFirstName = mFirstName;
	}

	public String getLastName() {
		return mLastName;
	}

	public void setLastName(String mLastName) {
		this.mLastName = mLastName;
	}

	public String getAddress1() {
		return mAddress1;
	}

	public void setAddress1(String mAddress1) {
		this.mAddress1 = mAddress1;
	}

	public String getAddress2() {
		return mAddress2;
	}

	public void setAddress2(String mAddress2) {
		this.mAddress2 = mAddress2;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	public String getState() {
		return mState;
	}

	public void setState(String mState) {
		this.mState = mState;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String mZip) {
		this.mZip = mZip;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String mPhone) {
		this.mPhone = mPhone;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}

	
	
	/**
	 * mUserId is not set here and stays null.
	 */
	public ModelUserInfo() {
		mEmail = "";
		mFirstName = "";
		mLastName = "";
		mAddress1 = "";
		mAddress2 = "";
		mCity = "";
		mState = "";
		mZip = "";
		mPhone = "";
		mPassword = "";
	}

	/**
	 * Unlike the no-argument constructor, this one assigns no "" defaults: a key that is absent or
	 * JSON null leaves its field null. isNull is true in both of those cases, and any exception
	 * from a getter is swallowed for that key alone.
	 */
	public ModelUserInfo(JSONObject dataObj) {
		try {
			if (!dataObj.isNull(JSON_ID) ) {
        		mUserId = dataObj.getString(JSON_ID);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_EMAIL) ) {
        		mEmail = dataObj.getString(JSON_EMAIL);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_FIRST_NAME) ) {
        		mFirstName = dataObj.getString(JSON_FIRST_NAME);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_LAST_NAME) ) {
        		mLastName = dataObj.getString(JSON_LAST_NAME);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_ADDRESS_1) ) {
        		mAddress1 = dataObj.getString(JSON_ADDRESS_1);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_ADDRESS_2) ) {
        		mAddress2 = dataObj.getString(JSON_ADDRESS_2);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_CITY) ) {
        		mCity = dataObj.getString(JSON_CITY);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_STATE) ) {
        		mState = dataObj.getString(JSON_STATE);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_ZIP) ) {
        		mZip = dataObj.getString(JSON_ZIP);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_PHONE) ) {
        		mPhone = dataObj.getString(JSON_PHONE);
        	}
		} catch (Exception e) {
		}
		
		try {
			if (!dataObj.isNull(JSON_PASSWORD) ) {
        		mPassword = dataObj.getString(JSON_PASSWORD);
        	}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Returns null for a null or empty string, and for any text that is not a valid JSON object,
	 * since the parse exception is swallowed.
	 */
	public static ModelUserInfo decode(String jsonString){
		ModelUserInfo out = null;
		
		if ( jsonString != null && jsonString.length() != 0 ) {
			try {
				JSONObject dataObj = new JSONObject(jsonString);
				out = new ModelUserInfo(dataObj);
				
			} catch(Exception ex) {
			}
		}
		
		return out;
	}
	
	/**
	 * JSONObject.put with a null value removes the key rather than storing it. For example, an
	 * object built with the no-argument constructor has no "_id" in its output.
	 */
	public JSONObject toJsonObject() {
		JSONObject out = new JSONObject();
		
		try {
			// Each put sits in its own try block, so a failure on one key does not keep the others
			// out of the result.
			out.put(JSON_ID,mUserId);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_EMAIL,mEmail);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_FIRST_NAME,mFirstName);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_LAST_NAME,mLastName);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_ADDRESS_1,mAddress1);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_ADDRESS_2,mAddress2);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_CITY,mCity);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_STATE,mState);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_ZIP,mZip);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_PHONE,mPhone);
		} catch (Exception e) {
		}
		
		try {
			out.put(JSON_PASSWORD,mPassword);
		} catch (Exception e) {
		}
		
		return out;
	}
	

}
