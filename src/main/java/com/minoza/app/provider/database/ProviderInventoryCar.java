/*
 * Describes the InventoryCar table to BaseProvider through three overrides that return constants.
 * A row ties a vin, year, make, model and trim to a dealer_id and a style_id. It records the price
 * columns msrp, invoice, am_price, internet_price, retail_price and aa_price, plus stock_type and
 * modified.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderInventoryCar extends BaseProvider {
	public static final String DATA_TYPE = "inventoryCar";
	public static final String DATABASE_TABLE = "InventoryCar";

	public static final String KEY_ROWID = "rowid";
	/**
	 * dealer_id and style_id are plain columns; the row key reported to BaseProvider is still
	 * rowid.
	 */
	public static final String KEY_DEALER_ID = "dealer_id";
	public static final String KEY_VIN = "vin";
	public static final String KEY_YEAR = "year";
	public static final String KEY_MAKE = "make";
	public static final String KEY_MODEL = "model";
	public static final String KEY_TRIM = "trim";
	public static final String KEY_MSRP = "msrp";
	public static final String KEY_INVOICE = "invoice";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_MODIFIED = "modified";
	public static final String KEY_STOCK_TYPE = "stock_type";
	public static final String KEY_AM_PRICE = "am_price";
	public static final String KEY_INTERNET_PRICE = "internet_price";
	public static final String KEY_RETAIL_PRICE = "retail_price";
	public static final String KEY_AA_PRICE = "aa_price";

	/**
	 * Sixteen names in declaration order. Modified comes before stock_type and the later price
	 * columns, whereas every other provider here that has a modified column lists it last.
	 */
	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_DEALER_ID, KEY_VIN, KEY_YEAR, KEY_MAKE, KEY_MODEL, 
		KEY_TRIM, KEY_MSRP, KEY_INVOICE, KEY_STYLE_ID, KEY_MODIFIED, 
		KEY_STOCK_TYPE, KEY_AM_PRICE, KEY_INTERNET_PRICE, KEY_RETAIL_PRICE,
		KEY_AA_PRICE
	};

	public ProviderInventoryCar(ContentProvider parent, MainDbDirect mainDb) {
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
