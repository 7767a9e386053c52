/*
 * Holds one package restriction entry, a package name and a list mode, in a ContentValues map. The
 * mode is stored as the integer form of its numeric code, and UNKNOWN as a null entry; a
 * deployment guid can be set as well. A record starts empty or as a copy of a given map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.PackageListMode;

public class PackageRestrictionRecord {
    private final ContentValues values;

    public PackageRestrictionRecord() {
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
    PackageListMode getRestrictionType() {
        // Only an absent key yields UNKNOWN; a null entry left by setRestrictionType(UNKNOWN)
        // reaches fromCode as the text "null".
        if (values.containsKey("restriction_type")) {
            return PackageListMode.fromCode(
                    String.valueOf(values.getAsInteger("restriction_type"))
            );
        }

        return PackageListMode.UNKNOWN;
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

    public void setPackageName(@NonNull String packageName) {
        // Despite the non-null marking, a null name is stored as a null entry rather than
        // rejected.
        if (packageName == null) {
            values.putNull("package_name");
        } else {
            values.put("package_name", packageName);
        }
    }

    public void setRestrictionType(@NonNull PackageListMode restrictionType) {
        if (restrictionType == PackageListMode.UNKNOWN) {
            values.putNull("restriction_type");
        } else {
            values.put(
                    "restriction_type",
                    Integer.parseInt(restrictionType.getCode())
            );
        }
    }

    /**
     * Returns the live map, not a copy.
     */
    public ContentValues getValues() {
        return values;
    }

    public PackageRestrictionRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
