/*
 * Holds one used-car listing, filled from a short-keyed JSON object, from a database cursor row,
 * or left empty by the no-argument constructor. getContentValues writes the same column names the
 * cursor constructor reads, apart from "_id", and neither of them stores the coordinates. The
 * image methods turn the comma-separated mImagesURLs string into a list through getImagesArray.
 * They then load bitmaps through a static map that holds one ImageCache per application Context,
 * created on first use. Image failures are swallowed: getBitmap and getIcon return null, and
 * getAllImagesBitmap returns whatever it loaded before the failure.
 */
package com.minoza.app.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.minoza.app.net.ImageCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Node;

public class ModelUsedCar extends BaseModel
{
	/**
	 * These short keys must match the server's JSON exactly; the JSON constructor reads every one
	 * of them except JSON_LOCATION through getters that throw when the key is missing.
	 */
	public static final String JSON_CARFAX_REP = "cf";
	public static final String JSON_LOCATION = "lo";
	public static final String JSON_YEAR = "yr";
	public static final String JSON_MAKE = "ma";
	public static final String JSON_MODEL = "mo";
	public static final String JSON_TRIM = "tr";
	public static final String JSON_STOCK_NUMBER = "sn";
	public static final String JSON_ENGINE = "eng";
	public static final String JSON_MILES = "mi";
	public static final String JSON_VIN = "vi";
	public static final String JSON_COL_EXT = "col_ext";
	public static final String JSON_COL_INT = "col_int";
	public static final String JSON_TRANS = "trans";
	public static final String JSON_IMAGES_URLS = "iu";
	public static final String JSON_DESCRIPTION = "desc";
    public static final String JSON_PRICE = "ip";
    public static final String JSON_STYLE_ID = "si";

	/**
	 * Year and the image list are kept as strings exactly as received; mImagesURLs holds a
	 * comma-separated list that getImagesArray splits on demand.
	 */
	String mCarFaxReportURL;
	String mYear;
	String mMake;
	String mModel;
	String mTrim;
	String mStockNumber;
	String mEngine;
	String mVin;
	String mColorExt;
	String mColorInt;
	String mTrans;
	String mImagesURLs;
	String mCarDescription;
	
    /**
     * One ImageCache per application Context, created the first time an image is requested. The
     * map is static, so it is keyed by the application Context rather than a screen's.
     */
    private static HashMap<Context,ImageCache> caches = new HashMap<Context,ImageCache>();

    /**
     * Only the JSON constructor sets these, and only when the location array has exactly two
     * entries; otherwise they stay 0.0.
     */
    double mLat;
    double mLon;
    
    int         mMiles;
    float       mPrice;
    long		mStyleID;

    public String getCarDescription() {
		return mCarDescription;
	}

	public void setCarDescription(String mCarDescription) {
		this.mCarDescription = mCarDescription;
	}

	public String getColorExt() {
		return mColorExt;
	}

	public void setColorExt(String mColorExt) {
		this.mColorExt = mColorExt;
	}

	public String getColorInt() {
		return mColorInt;
	}

	public void setColorInt(String mColorInt) {
		this.mColorInt = mColorInt;
	}

	public String getEngine() {
		return mEngine;
	}

	public void setEngine(String mEngine) {
		this.mEngine = mEngine;
	}

	public String getImagesURLs() {
		return mImagesURLs;
	}

	public void setImagesURLs(String mImagesURLs) {
		this.mImagesURLs = mImagesURLs;
	}

	public String getMake() {
		return mMake;
	}

	public void setMake(String mMake) {
		this.mMake = mMake;
	}

	public String getModel() {
		return mModel;
	}

	public void setModel(String mModel) {
		this.mModel = mModel;
	}

	public String getStockNumber() {
		return mStockNumber;
	}

	public void setStockNumber(String mStockNumber) {
		this.mStockNumber = mStockNumber;
	}

	public String getTrans() {
		return mTrans;
	}

	public void setTrans(String mTrans) {
		this.mTrans = mTrans;
	}

	public String getTrim() {
		return mTrim;
	}

	public void setTrim(String mTrim) {
		this.mTrim = mTrim;
	}

	public String getVin() {
		return mVin;
	}

	public void setVin(String mVin) {
		this.mVin = mVin;
	}

	public String getYear() {
		return mYear;
	}

	public void setYear(String mYear) {
		this.mYear = mYear;
	}

	public String getCarFaxReportURL() {
		return mCarFaxReportURL;
	}

    public void setCarFaxReportURL(String carFaxReportURL) {
        this.mCarFaxReportURL = carFaxReportURL;
    }

    public long getStyleID() {
        return mStyleID;
    }

    public void setStyleID(long styleID) {
        this.mStyleID = styleID;
    }

    public int getMiles() {
        return mMiles;
    }

    public void setMiles(int miles) {
        this.mMiles = miles;
    }

    public float getPrice() {
        return mPrice;
    }

    public void setPrice(float price) {
        this.mPrice = price;
    }

    public double getLat()
    {
        return mLat;
    }

    public double getLon()
    {
        return mLon;
    }

	/**
	 * Fields are read in the order below, and the first missing or mistyped key throws
	 * JSONException, which is printed and swallowed. Fields read before the failure keep their
	 * values and those after it keep defaults. For example, if "cf" is absent, the coordinates,
	 * miles, price and style id all stay 0.
	 */
	public ModelUsedCar(JSONObject usedCar)
	{
		this();

        try {
            mCarDescription = usedCar.getString(JSON_DESCRIPTION);
            mColorExt = usedCar.getString(JSON_COL_EXT);
            mColorInt = usedCar.getString(JSON_COL_INT);
            mEngine = usedCar.getString(JSON_ENGINE);
            mImagesURLs = usedCar.getString(JSON_IMAGES_URLS);
            mMake = usedCar.getString(JSON_MAKE);
            mModel = usedCar.getString(JSON_MODEL);
            mStockNumber = usedCar.getString(JSON_STOCK_NUMBER);
            mTrans = usedCar.getString(JSON_TRANS);
            mTrim = usedCar.getString(JSON_TRIM);
            mVin = usedCar.getString(JSON_VIN);
            mYear = usedCar.getString(JSON_YEAR);
            mCarFaxReportURL = usedCar.getString(JSON_CARFAX_REP);

            // location is sent as [lon, lat]
            JSONArray usedCarLocation = usedCar.getJSONArray(JSON_LOCATION);
            // A location array of any other length leaves the coordinates at 0.0 but does not stop
            // the reads that follow.
            if ( usedCarLocation != null && usedCarLocation.length() == 2 ) {
                mLat = usedCarLocation.getDouble(1);
                mLon = usedCarLocation.getDouble(0);
            }

            mMiles = usedCar.getInt(JSON_MILES);
            // The price is parsed as a double and narrowed to float to match the mPrice field.
            mPrice = (float)usedCar.getDouble(JSON_PRICE);
            mStyleID = usedCar.getLong(JSON_STYLE_ID);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
	}

    public ModelUsedCar()
    {
        super();
    }

    /**
     * The cursor must already be positioned on a row; getColumnIndexOrThrow throws
     * IllegalArgumentException for any missing column. The column names mirror getContentValues,
     * plus "_id" for the inherited mId.
     */
    public ModelUsedCar(Cursor cur)
    {
        this();

        this.mId = cur.getLong(cur.getColumnIndexOrThrow("_id"));
        mCarDescription = cur.getString(cur.getColumnIndexOrThrow("car_description"));
        mColorExt = cur.getString(cur.getColumnIndexOrThrow("color_ext"));
        mColorInt = cur.getString(cur.getColumnIndexOrThrow("color_int"));
        mEngine = cur.getString(cur.getColumnIndexOrThrow("engine"));
        mImagesURLs = cur.getString(cur.getColumnIndexOrThrow("images_urls"));
        mMake = cur.getString(cur.getColumnIndexOrThrow("make"));
        mModel = cur.getString(cur.getColumnIndexOrThrow("model"));
        mStockNumber = cur.getString(cur.getColumnIndexOrThrow("stock_number"));
        mStyleID = cur.getLong(cur.getColumnIndexOrThrow("style_id"));
        mTrans = cur.getString(cur.getColumnIndexOrThrow("trans"));
        mTrim = cur.getString(cur.getColumnIndexOrThrow("trim"));
        mVin = cur.getString(cur.getColumnIndexOrThrow("vin"));
        mYear = cur.getString(cur.getColumnIndexOrThrow("year"));
        mCarFaxReportURL = cur.getString(cur.getColumnIndexOrThrow("carfax_report"));
        mMiles = cur.getInt(cur.getColumnIndexOrThrow("miles"));
        mPrice = cur.getFloat(cur.getColumnIndexOrThrow("price"));
    }

	public ModelUsedCar(Node usedCarNode)
	{
	}

    /**
     * The keys match what ModelUsedCar(Cursor) reads, so a row written from these values can be
     * read back. "_id" and the coordinates are not included.
     */
    public ContentValues getContentValues()
    {
        ContentValues values = new ContentValues();
        values.put("car_description", mCarDescription);
        values.put("color_ext", mColorExt);
        values.put("color_int", mColorInt);
        values.put("engine", mEngine);
        values.put("images_urls", mImagesURLs);
        values.put("make", mMake);
        values.put("model", mModel);
        values.put("stock_number", mStockNumber);
        values.put("style_id", mStyleID);
        values.put("trans", mTrans);
        values.put("trim", mTrim);
        values.put("vin", mVin);
        values.put("year", mYear);
        values.put("carfax_report", mCarFaxReportURL);
        values.put("miles", mMiles);
        values.put("price", mPrice);
        return values;
    }

    @Override
    public void save(Bundle bundle)
    {
    }

    /**
     * Returns the first URL after getImagesArray has applied its drop rule, or null when the
     * listing has no URL list.
     */
    public String getFirstIconURL()
    {
        ArrayList<String> imagesArray = getImagesArray();
        // For "u0,u1,u2" the list is [u1, u2], so this returns u1; for a single "u0" it returns
        // u0.
        String imageURL = imagesArray != null ? imagesArray.get(0) : null;
        return imageURL;
    }

    /**
     * The bitmap is wrapped with the context's Resources so the drawable uses that display's
     * density; the result is null whenever getBitmap fails.
     */
    public Drawable getIcon(Context context)
    {
        Drawable retVal = null;

        Bitmap bitmap = getBitmap(context);
        if ( bitmap != null ) {
            retVal = new BitmapDrawable( context.getResources(), bitmap);
        }

        return retVal;
    }

    /**
     * URLs are loaded in list order, and any exception ends the loop silently, so the vector can
     * be shorter than the URL list. When mImagesURLs is null, size() throws NullPointerException,
     * which is caught, and the vector comes back empty.
     */
    public Vector<Bitmap> getAllImagesBitmap(Context context)
    {
        final Vector<Bitmap> retVal = new Vector<Bitmap>();

        final ArrayList<String> imagesArray = getImagesArray();
        // Keying the static map by the application Context means every screen shares one cache
        // entry, and the map does not hold on to a short-lived screen Context.
        context = context.getApplicationContext();

        try {
            for (int imageIndex = 0; imageIndex < imagesArray.size(); imageIndex++) {
                if ( !caches.containsKey(context) ) {
                    caches.put(context, new ImageCache(context));
                }
                ImageCache cache = caches.get(context);
                Bitmap bitmap = cache.getImageAsBitmap(imagesArray.get(imageIndex), true);
                retVal.add(bitmap);
            }
        } catch (Exception e) {
        }

        return retVal;
    }

    /**
     * Loads only the first URL after the drop rule. A null URL list or any loading error is caught
     * and yields null.
     */
    public Bitmap getBitmap(Context context)
    {
        Bitmap retVal = null;

        try {
            // The Context is normalised before the map lookup, for the same reason as in
            // getAllImagesBitmap.
            context = context.getApplicationContext();
            if ( !caches.containsKey(context) ) {
                caches.put(context, new ImageCache(context));
            }
            ImageCache cache = caches.get(context);
            ArrayList<String> imagesArray = getImagesArray();
            String imageURL = imagesArray.get(0);
            retVal = cache.getImageAsBitmap(imageURL,true);
        } catch (Exception e) {
        }
        return retVal;
    }

    // Splits the comma-separated URL list; the first entry is dropped when more than one is present
    private ArrayList<String> getImagesArray()
    {
        ArrayList<String> imagesArray = null;

        if ( mImagesURLs != null ) {
            // String.split drops trailing empty strings but keeps inner ones. An empty mImagesURLs
            // therefore yields [""], so the list is never empty when mImagesURLs is non-null.
            String[] urls = mImagesURLs.split(",");
            // The list is copied because Arrays.asList returns a fixed-size list, and remove(0) on
            // it would throw UnsupportedOperationException.
            imagesArray = new ArrayList<String>(Arrays.asList(urls));
            if ( imagesArray.size() > 1 ) {
                imagesArray.remove(0);
            }
        }

        return imagesArray;
    }
}
