/*
 * Wraps one ContentValues row for a shortcut, keyed by the columns "_id", "guid", "shortcut_id",
 * "title" and "type". Getters read those keys back, and setters write them.
 */
package app.data;

import android.content.ContentValues;

import app.model.ShortcutType;

public class ShortcutRecord {
    /**
     * getValues hands out this live instance, so any edit made through it also changes the record.
     */
    private final ContentValues values;

    public ShortcutRecord() {
        this.values = new ContentValues();
    }

    public ContentValues getValues() {
        return values;
    }

    public Long getId() {
        return values.getAsLong("_id");
    }

    public String getGuid() {
        return values.getAsString("guid");
    }

    public String getShortcutId() {
        return values.getAsString("shortcut_id");
    }

    /** @return the shortcut title */
    public String getTitle() {
        return values.getAsString("title");
    }

    /**
     * A null id is written as an explicit null entry, so the "_id" key is present rather than
     * absent; guid, shortcut id and title follow the same rule.
     */
    public void setId(Long aValue) {
        if (aValue == null) {
            values.putNull("_id");
        }
        else {
            values.put("_id", aValue);
        }
    }

    public void setGuid(String aValue) {
        if (aValue == null) {
            values.putNull("guid");
        }
        else {
            values.put("guid", aValue);
        }
    }

    /**
     * @param aValue the shortcut id
     */
    public void setShortcutId(String aValue) {
        if (aValue == null) {
            values.putNull("shortcut_id");
        }
        else {
            values.put("shortcut_id", aValue);
        }
    }

    /**
     * @param aValue the shortcut type
     */
    public void setType(ShortcutType aValue) {
        // UNKNOWN is stored as a null column. Any other type is parsed from getValue() into an
        // int, so a non-numeric value throws NumberFormatException.
        if (aValue == ShortcutType.UNKNOWN) {
            values.putNull("type");
        }
        else {
            values.put("type", Integer.parseInt(aValue.getValue()));
        }
    }

    /**
     * @param aValue the shortcut title
     */
    public void setTitle(String aValue) {
        if (aValue == null) {
            values.putNull("title");
        }
        else {
            values.put("title", aValue);
        }
    }

    @Override
    public String toString() {
        // Missing keys print as "null". The type column has no getter, so it never appears here.
        return "{ _ID: " + getId()
               + ", GUID: " + getGuid()
               + ", ShortcutIdentifier: " + getShortcutId()
               + ", Title: " + getTitle()
               + " }";
    }

    /**
     * Copies the given values into a new ContentValues, so later puts on the source map do not
     * reach this record.
     */
    public ShortcutRecord(ContentValues aValues) {
        this.values = new ContentValues(aValues);
    }
}
