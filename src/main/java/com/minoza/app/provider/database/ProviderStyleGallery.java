/*
 * Exposes the StyleGallery table to BaseProvider. Each row records an image_url of a given type
 * for a style_id and an evox_id, with modified last.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderStyleGallery extends BaseProvider {
	/**
	 * Apart from the case of the first letter this matches the table name, so styleGallery and
	 * StyleGallery are still distinct strings.
	 */
	public static final String DATA_TYPE = "styleGallery";
	public static final String DATABASE_TABLE = "StyleGallery";

	public static final String KEY_ROWID = "rowid";
	public static final String KEY_STYLE_ID = "style_id";
	public static final String KEY_EVOX_ID = "evox_id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_MODIFIED = "modified";

	public static final String[] ALL_FIELDS = {
		KEY_ROWID, KEY_STYLE_ID, KEY_EVOX_ID, KEY_TYPE, KEY_IMAGE_URL, 
		KEY_MODIFIED
	};

	public ProviderStyleGallery(ContentProvider parent, MainDbDirect mainDb) {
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
