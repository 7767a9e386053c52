/*
 * Holds one deployment status entry in a ContentValues map and converts between typed values and
 * stored forms: enum types and statuses as integers, timestamps as epoch milliseconds, and UNKNOWN
 * enum values as null entries. Getters turn an absent key back into the UNKNOWN value or null. A
 * record starts empty or as a copy of a given map, and getValues exposes the live map.
 */
package app.data;

import android.content.ContentValues;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.DeploymentStatus;
import app.model.DeploymentType;

public class DeploymentStatusRecord {
    private final ContentValues values;

    public DeploymentStatusRecord() {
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
    DeploymentType getDeploymentType() {
        // Only an absent key yields UNKNOWN; a key set to null by setDeploymentType(UNKNOWN) is
        // still present, so fromCode receives the text "null".
        if (values.containsKey("deployment_type")) {
            return DeploymentType.fromCode(
                    String.valueOf(
                            values.getAsInteger("deployment_type")
                    )
            );
        }

        return DeploymentType.UNKNOWN;
    }

    public @Nullable
    Integer getErrorCode() {
        return values.getAsInteger("error_code");
    }

    public @Nullable
    String getErrorDescription() {
        return values.getAsString("error_description");
    }

    public @Nullable
    Calendar getTimestamp() {
        Calendar result = null;
        Long timestamp = values.getAsLong("timestamp");
        if (timestamp != null) {
            // The stored milliseconds carry no zone, so the result is always given in UTC,
            // whatever zone the Calendar passed to setTimestamp used.
            result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            result.setTimeInMillis(timestamp);
        }
        return result;
    }

    public @NonNull
    DeploymentStatus getStatus() {
        // A key that is present but null, as setStatus(UNKNOWN) leaves it, passes a null Integer
        // to fromValue.
        if (values.containsKey("status")) {
            return DeploymentStatus.fromValue(values.getAsInteger("status"));
        }

        return DeploymentStatus.UNKNOWN;
    }

    public @Nullable
    String getUuid() {
        return values.getAsString("uuid");
    }

    public void setCurrentStatusReported(boolean value) {
        values.put("current_status_reported", value);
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

    public void setDeploymentType(@NonNull DeploymentType deploymentType) {
        // UNKNOWN is kept as null; other codes are numeric text stored as an int, so a code "7" is
        // stored as 7 and read back as "7".
        if (deploymentType == DeploymentType.UNKNOWN) {
            values.putNull("deployment_type");
        } else {
            values.put(
                    "deployment_type",
                    Integer.parseInt(deploymentType.getCode())
            );
        }
    }


    public void setErrorCode(@Nullable Integer errorCode) {
        // A null errorCode becomes a null entry, so the key is present and getErrorCode returns
        // null.
        values.put("error_code", errorCode);
    }

    public void setErrorDescription(@Nullable String errorDescription) {
        values.put("error_description", errorDescription);
    }

    /**
     * Writes the key "guid", which getDeploymentGuid does not read; that getter uses
     * "deployment_guid".
     */
    public void setGuid(@Nullable String guid) {
        if (guid == null) {
            values.putNull("guid");
        } else {
            values.put("guid", guid);
        }
    }

    public void setTimestamp(@Nullable Calendar calendar) {
        if (calendar == null) {
            values.putNull("timestamp");
        } else {
            Long timestamp = calendar.getTimeInMillis();
            values.put("timestamp", timestamp);
        }
    }

    public void setStatus(@NonNull DeploymentStatus status) {
        if (status == DeploymentStatus.UNKNOWN) {
            values.putNull("status");
        } else {
            values.put("status", status.getValue());
        }
    }

    public void setUuid(@Nullable String uuid) {
        if (uuid == null) {
            values.putNull("uuid");
        } else {
            values.put("uuid", uuid);
        }
    }

    /**
     * Returns the live backing map, not a copy.
     */
    public ContentValues getValues() {
        return values;
    }

    public DeploymentStatusRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
