/*
 * Holds one policy entry, a deployment guid and a permission prompt mode, in a ContentValues map;
 * the mode is stored as its code. A record starts empty or as a copy of a given map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.PermissionPromptMode;

public class PolicyRecord {
    private final ContentValues values;

    public PolicyRecord() {
        values = new ContentValues();
    }

    public @Nullable
    Long getId() {
        return values.getAsLong("_id");
    }

    public @NonNull
    String getDeploymentGuid() {
        return values.getAsString("deployment_guid");
    }

    public @NonNull
    PermissionPromptMode getPolicyValue() {
        // Only an absent key gives UNKNOWN; a null entry from setPolicyValue(null) passes a null
        // Integer to fromCode.
        if (values.containsKey("policy_value")) {
            return PermissionPromptMode.fromCode(values.getAsInteger("policy_value"));
        }

        return PermissionPromptMode.UNKNOWN;
    }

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

    public void setPolicyValue(@NonNull PermissionPromptMode policyValue) {
        // Unlike the other enum setters, this one stores UNKNOWN by its code; only null becomes a
        // null entry.
        if (policyValue == null) {
            values.putNull("policy_value");
        } else {
            values.put("policy_value", policyValue.getCode());
        }
    }

    public ContentValues getValues() {
        return values;
    }

    public PolicyRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
