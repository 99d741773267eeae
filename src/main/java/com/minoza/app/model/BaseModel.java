package com.minoza.app.model;

import android.os.Bundle;

/**
 * Base for stored rows. An id of 0 marks an object not yet inserted; any other value is its row
 * id.
 */
abstract public class BaseModel {

    long mId = 0;
    
    public long getId() {
        return mId;
    } // public long getId() {
    
    public void setId(long lValue) {
        mId = lValue;
    } // public void setId(long lValue) {
    
    /**
     * Commit code picks insert or update from this, so setting the id to 0 makes the next commit
     * insert a new row.
     */
    public boolean isNew() {
        return mId == 0;
    } // public boolean isNew() {

    abstract public void save(Bundle state);
} // abstract public class BaseModel {
