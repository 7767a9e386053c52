/*
 * Holds one certificate's fields in a ContentValues map under fixed string keys, read and written
 * through typed getters and setters. A record starts empty or as a copy of a given map, and
 * getValues exposes the live map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CertificateRecord {
    /**
     * Every accessor reads or writes this one map; a getter for an absent key returns null.
     */
    private final ContentValues values;

    public CertificateRecord() {
        values = new ContentValues();
    }

    public @Nullable
    Long getId() {
        return values.getAsLong("_id");
    }

    public @NonNull
    String getFileGuid() {
        return values.getAsString("file_guid");
    }

    public @Nullable
    String getAlias() {
        return values.getAsString("alias");
    }

    public @NonNull
    String getThumbprint() {
        return values.getAsString("thumbprint");
    }

    public boolean hasPrivateKey() {
        return values.getAsBoolean("has_private_key");
    }

    public void setId(@Nullable Long id) {
        if (id == null) {
            values.putNull("_id");
        } else {
            values.put("_id", id);
        }
    }

    public void setFileGuid(@NonNull String fileGuid) {
        values.put("file_guid", fileGuid);
    }

    public void setAlias(@Nullable String alias) {
        if (alias == null) {
            values.putNull("alias");
        } else {
            values.put("alias", alias);
        }
    }

    public void setHasPrivateKey(boolean hasPrivateKey) {
        values.put("has_private_key", hasPrivateKey);
    }

    public void setThumbprint(@Nullable String thumbprint) {
        if (thumbprint == null) {
            values.putNull("thumbprint");
        } else {
            values.put("thumbprint", thumbprint);
        }
    }

    /**
     * Returns the backing map itself, so edits made through it change what the getters return.
     */
    public ContentValues getValues() {
        return values;
    }

    /**
     * Copies the map, so later edits to the caller's map do not reach this record.
     */
    public CertificateRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
