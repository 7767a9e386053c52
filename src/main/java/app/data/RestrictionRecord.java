/*
 * Holds one user restriction entry, a deployment guid, a restriction type and a setting value, in
 * a ContentValues map. Both enums are stored as the integer form of their numeric codes, and
 * getters turn an absent key into UNKNOWN. A record starts empty or as a copy of a given map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.SettingValue;
import app.model.UserRestriction;

public class RestrictionRecord {
    private final ContentValues values;

    public RestrictionRecord() {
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
    UserRestriction getRestrictionType() {
        // A null entry left by setRestrictionType(UNKNOWN) is still a present key, so fromCode
        // receives the text "null" instead of UNKNOWN being returned.
        if (values.containsKey("restriction_type")) {
            return UserRestriction.fromCode(
                    String.valueOf(values.getAsInteger("restriction_type"))
            );
        }

        return UserRestriction.UNKNOWN;
    }

    public @Nullable
    SettingValue getRestrictionValue() {
        if (values.containsKey("restriction_value")) {
            return SettingValue.fromCode(String.valueOf(values.getAsInteger("restriction_value")));
        }

        return SettingValue.UNKNOWN;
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

    /**
     * Code text such as "4" is stored as 4 and read back as "4"; a code "04" would read back as
     * "4".
     */
    public void setRestrictionType(@NonNull UserRestriction restrictionType) {
        if (restrictionType == UserRestriction.UNKNOWN) {
            values.putNull("restriction_type");
        } else {
            values.put(
                    "restriction_type",
                    Integer.parseInt(restrictionType.getCode())
            );
        }
    }

    public void setRestrictionValue(@Nullable SettingValue restrictionValue) {
        // Only null becomes a null entry; UNKNOWN is converted through its code like any other
        // value.
        if (restrictionValue == null) {
            values.putNull("restriction_value");
        } else {
            values.put(
                    "restriction_value",
                    Integer.parseInt(restrictionValue.getCode())
            );
        }
    }

    public ContentValues getValues() {
        return values;
    }

    public RestrictionRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
