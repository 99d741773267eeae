/*
 * Describes the used-model table for the provider base through its data type name, its table name
 * and five column names. Its overrides hand type, table and id column to BaseProvider.
 */
package com.minoza.app.provider.database;

import android.content.ContentProvider;

public class ProviderUsedModel extends BaseProvider {

    public static final String DATABASE_TABLE = "UsedModel";
    public static final String DATA_TYPE = "usedModel";

    /**
     * The id column here is rowid rather than model_id, so getIdColumnName returns this name.
     */
    public static final String KEY_ROWID = "rowid";
    public static final String KEY_MODEL_ID = "model_id";
    public static final String KEY_DIVISION_ID = "division_id";
    public static final String KEY_YEAR = "year";
    public static final String KEY_NAME = "name";


    public static final String[] ALL_FIELDS = {
        KEY_ROWID,
        KEY_MODEL_ID,
        KEY_DIVISION_ID,
        KEY_YEAR,
        KEY_NAME
        };


    public ProviderUsedModel( ContentProvider contentProvider, MainDbDirect mainDb ) {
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
        return KEY_ROWID;
    }
}
