/*
 * Supplies BaseProvider with the Dealer table's data type, table name and id column, and publishes
 * its seventeen column names as constants. Besides rowid, each row carries two dealer identifiers,
 * address and contact fields, a make, a barcode, lat and lon, and a modified column.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderDealer extends BaseProvider {
	public static final String DATA_TYPE = "dealer";
	public static final String DATABASE_TABLE = "Dealer";

	public static final String KEY_ROWID = "rowid";
	/**
	 * There are two id columns, dealer_id and dealer_db_id, alongside rowid; getIdColumnName
	 * reports rowid, not either of these.
	 */
	public static final String KEY_DEALER_ID = "dealer_id";
	public static final String KEY_DEALER_DB_ID = "dealer_db_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_STREET = "street";
	public static final String KEY_HOURS = "hours";
	public static final String KEY_CITY = "city";
	public static final String KEY_STATE = "state";
	public static final String KEY_ZIP = "zip";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_PHONE = "phone";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_MAKE = "make";
	public static final String KEY_BARCODE = "barcode";
	public static final String KEY_LAT = "lat";
	public static final String KEY_LON = "lon";
	public static final String KEY_MODIFIED = "modified";

	/**
	 * Holds all seventeen KEY_ names in declaration order.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_DEALER_ID, KEY_DEALER_DB_ID, KEY_NAME, KEY_STREET, 
		KEY_HOURS, KEY_CITY, KEY_STATE, KEY_ZIP, KEY_COUNTRY, KEY_PHONE, 
		KEY_EMAIL, KEY_MAKE, KEY_BARCODE, KEY_LAT, KEY_LON, KEY_MODIFIED
	};

	public ProviderDealer(ContentProvider parent, MainDbDirect mainDb) {
		super(parent, mainDb);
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
		return KEY_ROWID;
	}
}
