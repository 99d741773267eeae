/*
 * Describes the used-car table for the shared provider base by fixing its data type name, its
 * table name and its column names. Three overrides hand the type, the table and the id column to
 * BaseProvider. The constructor only forwards its arguments, and the class keeps no state of its
 * own.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderUsedCar extends BaseProvider {

    /**
     * Returned by getDataType; it differs from DATABASE_TABLE only in the case of its first
     * letter.
     */
    public static final String DATA_TYPE = "usedCar";
    public static final String DATABASE_TABLE = "UsedCar";


    /**
     * getIdColumnName reports this column to the base class, and it is also the first entry of
     * ALL_FIELDS.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_CAR_DESCRIPTION = "car_description";
    public static final String KEY_COLOR_EXT = "color_ext";
    public static final String KEY_COLOR_INT = "color_int";
    public static final String KEY_ENGINE = "engine";
    public static final String KEY_IMAGES_URLS = "images_urls";
    public static final String KEY_MAKE = "make";
    public static final String KEY_MODEL = "model";
    public static final String KEY_STOCK_NUMBER = "stock_number";
    public static final String KEY_STYLE_ID = "style_id";
    public static final String KEY_TRANS = "trans";
    public static final String KEY_TRIM = "trim";
    public static final String KEY_VIN = "vin";
    public static final String KEY_YEAR = "year";
    public static final String KEY_CARFAX_REPORT = "carfax_report";
    public static final String KEY_MILES = "miles";
    public static final String KEY_PRICE = "price";
    public static final String KEY_LAT = "lat";
    public static final String KEY_LON = "lon";

    /**
     * Column names in declaration order, starting with the id column.
     */
    public static final String[] ALL_FIELDS = {
            KEY_ID,
            KEY_CAR_DESCRIPTION,
            KEY_COLOR_EXT,
            KEY_COLOR_INT,
            KEY_ENGINE,
            KEY_IMAGES_URLS,
            KEY_MAKE,
            KEY_MODEL,
            KEY_STOCK_NUMBER,
            KEY_STYLE_ID,
            KEY_TRANS,
            KEY_TRIM,
            KEY_VIN,
            KEY_YEAR,
            KEY_CARFAX_REPORT,
            KEY_MILES,
            KEY_PRICE
    };

    /**
     * Passes the content provider and the database handle unchanged to BaseProvider.
     */
    public ProviderUsedCar( ContentProvider contentProvider, MainDbDirect mainDb ) {
        super( contentProvider, mainDb );
	}

    @Override
    public String getDataType() {
        return DATA_TYPE;
    }

    @Override
    public String getTableName() {
        return DATABASE_TABLE;
    }

    @Override
    public String getIdColumnName() {
        return KEY_ID;
    }


}
