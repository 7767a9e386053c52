/*
 * Holds one permission entry, a package name, a permission name and a grant value, in a
 * ContentValues map with typed getters and setters; a record starts empty or as a copy of a given
 * map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.PermissionGrant;

public class PermissionRecord {
    private final ContentValues values;

    public PermissionRecord() {
        values = new ContentValues();
    }

    public @Nullable
    Long getId() {
        return values.getAsLong("_id");
    }

    public @NonNull
    String getPackageName() {
        return values.getAsString("package_name");
    }

    public @NonNull
    String getPermissionName() {
        return values.getAsString("permission_name");
    }

    public @NonNull
    PermissionGrant getPermissionValue() {
        // There is no presence check here: an absent or null entry passes a null Integer straight
        // to PermissionGrant.fromCode.
        return PermissionGrant.fromCode(values.getAsInteger("permission_value"));
    }

    public void setId(@Nullable Long id) {
        if (id == null) {
            values.putNull("_id");
        } else {
            values.put("_id", id);
        }
    }

    public void setPackageName(@NonNull String packageName) {
        if (packageName == null) {
            values.putNull("package_name");
        } else {
            values.put("package_name", packageName);
        }
    }

    public void setPermissionValue(@NonNull PermissionGrant permissionValue) {
        // Stores the grant's code as is, which getPermissionValue hands back to fromCode.
        values.put("permission_value", permissionValue.getCode());
    }

    public void setPermissionName(@NonNull String permissionName) {
        // A null name, though marked non-null, becomes a null entry.
        if (permissionName == null) {
            values.putNull("permission_name");
        } else {
            values.put("permission_name", permissionName);
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public ContentValues getValues() {
        return values;
    }

    public PermissionRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
