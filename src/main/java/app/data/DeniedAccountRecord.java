/*
 * Holds one denied account entry, a deployment guid plus an account type text, in a ContentValues
 * map with typed getters and setters; a record starts empty or as a copy of a given map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DeniedAccountRecord {
    private final ContentValues values;

    public DeniedAccountRecord() {
        values = new ContentValues();
    }

    public @Nullable
    Long getId() {
        return values.getAsLong("_id");
    }

    @NonNull
    public String getDeploymentGuid() {
        return values.getAsString("deployment_guid");
    }

    public @Nullable
    String getDeniedAccountType() {
        return values.getAsString("denied_account_type");
    }

    public void setDeniedAccountType(@Nullable String deniedAccountType) {
        if (deniedAccountType == null) {
            values.putNull("denied_account_type");
        } else {
            values.put("denied_account_type", deniedAccountType);
        }
    }

    /**
     * A null id becomes an explicit null entry, keeping the key present.
     */
    public void setId(@Nullable Long id) {
        if (id == null) {
            values.putNull("_id");
        } else {
            values.put("_id", id);
        }
    }

    public void setDeploymentGuid(@NonNull String deploymentGuid) {
        values.put("deployment_guid", deploymentGuid);
    }

    /**
     * Returns the live backing map, so edits made through it alter this record.
     */
    public ContentValues getValues() {
        return values;
    }

    public DeniedAccountRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
