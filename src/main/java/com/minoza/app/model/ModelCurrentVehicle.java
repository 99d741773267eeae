package com.minoza.app.model;

import android.os.Bundle;

import com.minoza.app.database.MainDbInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Not a stored row. It is kept as a JSON string through toJson and decode, or rebuilt from a
 * Bundle.
 */
public class ModelCurrentVehicle {
    
    public static final String JSON_DIVISION_ID = "division_id";
    public static final String JSON_MODEL_ID = "model_id";
    public static final String JSON_STYLE_ID = "style_id";
    public static final String JSON_YEAR = "year";
    public static final String JSON_DIVISION = "division";
    public static final String JSON_MODEL = "model";
    public static final String JSON_STYLE = "style";
    public static final String JSON_TRADE_IN = "tradeIn";
    public static final String JSON_VIN = "vin";
    public static final String JSON_MILES = "miles";
    public static final String JSON_CONDITION = "condition";
    public static final String JSON_OWNERSHIP = "ownership";

    long mDivisionId;
    long mModelId;
    long mStyleId;
    String mYear;
    String mDivision;
    String mModel;
    String mStyle;
    boolean mUseTradeIn;
    String mVin;
    int mMiles;
    int mCondition;
    int mOwnership;

    /**
     * Codes stored in mCondition; ownership codes below go in mOwnership.
     */
    public static final int CONDITION_EXCELLENT = 0;
    public static final int CONDITION_GOOD = 1;
    public static final int CONDITION_FAIR = 2;
    	
    public static final int OWNERSHIP_OWN = 0;
    public static final int OWNERSHIP_LOAN = 1;
    public static final int OWNERSHIP_LEASE = 2;
        
	  public long getStyleId() {
	        return mStyleId;
	    } // public long getStyleId() {
	    
    public String getYear() {
        return mYear;
    } // public String getYear() {

    public String getDivision() {
        return mDivision;
    } // public String getDivision() {

    public String getModel() {
        return mModel;
    } // public String getModel() {

    public String getStyle() {
        return mStyle;
    } // public String getStyle() {

    public boolean getUseTradeIn() {
        return mUseTradeIn;
    } // public boolean getUseTradeIn() {

    public void setUseTradeIn(boolean bValue) {
        mUseTradeIn = bValue;
    } // public void setUseTradeIn(boolean bValue) {

    public String getVin() {
        return mVin;
    } // public String getVin() {

    public void setVin(String strValue) {
        mVin = strValue;
    } // public void setVin(String strValue) {

    public int getMiles() {
        return mMiles;
    } // public int getMiles() {

    public void setMiles(int iValue) {
        mMiles = iValue;
    } // public void setMiles(int iValue) {

    public int getCondition() {
        return mCondition;
    } // public int getCondition() {

    public void setCondition(int iValue) {
        mCondition = iValue;
    } // public void setCondition(int iValue) {

    public int getOwnership() {
        return mOwnership;
    } // public int getOwnership() {

    public void setOwnership(int iValue) {
        mOwnership = iValue;
    } // public void setOwnership(int iValue) {

    /**
     * Restores the ids and year from the bundle; missing keys give 0 or null. Display names are
     * looked up in the tables and stay null when no row is found.
     */
    public ModelCurrentVehicle(Bundle state, MainDbInterface db) {
        mDivisionId = state.getLong("divisionId");
        mModelId = state.getLong("modelId");
        mStyleId = state.getLong("styleId");
        mYear = state.getString("year");
        
        ModelChromeDivision division = db.mTblChromeDivision.get(mDivisionId);
        if (division != null) {
            mDivision = division.getName();
        } // if (division != null) {
        ModelChromeModel model = db.mTblChromeModel.get(mModelId);
        if (model != null) {
            mModel = model.getName();
        } // if (model != null) {
        ModelStyle style = db.mTblStyle.get(mStyleId);
        if (style != null) {
            mStyle = style.getName();
        } // if (style != null) {
        
    } // public ModelCurrentVehicle(Bundle state, MainDbInterface db) {

    /**
     * A missing string key (toJson leaves out null strings) reads as null. Any other missing or
     * mistyped key stops parsing at that field. Fields read earlier keep their values, the rest
     * keep defaults, and no exception escapes.
     */
    public ModelCurrentVehicle(JSONObject jso) {
        try {
            mDivisionId = jso.getLong(JSON_DIVISION_ID);
            mModelId = jso.getLong(JSON_MODEL_ID);
            mStyleId = jso.getLong(JSON_STYLE_ID);
            mYear = jso.optString(JSON_YEAR, null);
            mDivision = jso.optString(JSON_DIVISION, null);
            mModel = jso.optString(JSON_MODEL, null);
            mStyle = jso.optString(JSON_STYLE, null);
            mUseTradeIn = jso.getBoolean(JSON_TRADE_IN);
            mVin = jso.optString(JSON_VIN, null);
            mMiles = jso.getInt(JSON_MILES);
            mCondition = jso.getInt(JSON_CONDITION);
            mOwnership = jso.getInt(JSON_OWNERSHIP);
        } catch (Exception ex) {
        
        } // try {
    } // public ModelCurrentVehicle(JSONObject jso) {
    
    /**
     * Returns null for null, empty or unparsable text. A non-null result may still be only partly
     * filled.
     */
    static public ModelCurrentVehicle decode(String data) {
        if (data == null) {
            return null;
        } // if (data == null) {
        if (data.length() == 0) {
            return null;
        } // if (data.length() == 0) {
        ModelCurrentVehicle retVal = null;
        try {
            JSONObject jso = new JSONObject(data);
            retVal = new ModelCurrentVehicle(jso);
        } catch (Exception ex) {
            
        } // try {
        return retVal;
    } // static public ModelCurrentVehicle decode(String data) {

    /**
     * Builds the short-keyed trade-in object. Under org.json, putting a null vin leaves the "vi"
     * key out.
     */
    public JSONObject getTradeInJson() {
        JSONObject retVal = new JSONObject();
        try {
            retVal.put("ac", mUseTradeIn);
            retVal.put("si", mStyleId);
            retVal.put("co", mCondition);
            retVal.put("ow", mOwnership);
            retVal.put("vi", mVin);
            retVal.put("mi", mMiles);

        } catch (JSONException e) {
            e.printStackTrace();
        } // try {

        return retVal;
    } // public JSONObject getTradeInJson() {

    /**
     * Writes the same keys the JSON constructor reads, so decode(toJson()) restores every field.
     * Null strings are left out and read back as defaults.
     */
    public String toJson() {
        JSONObject jso = new JSONObject();
        try {
            jso.put(JSON_DIVISION_ID, mDivisionId);
            jso.put(JSON_MODEL_ID, mModelId);
            jso.put(JSON_STYLE_ID, mStyleId);
            jso.put(JSON_YEAR, mYear);
            jso.put(JSON_DIVISION, mDivision);
            jso.put(JSON_MODEL, mModel);
            jso.put(JSON_STYLE, mStyle);
            jso.put(JSON_TRADE_IN, mUseTradeIn);
            jso.put(JSON_VIN, mVin);
            jso.put(JSON_MILES, mMiles);
            jso.put(JSON_CONDITION, mCondition);
            jso.put(JSON_OWNERSHIP, mOwnership);
        } catch (Exception ex) {
            
        } // try {
        return jso.toString();
    } // public String toJson() {

} // public class ModelCurrentVehicle {
