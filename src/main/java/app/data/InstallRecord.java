/*
 * Holds one install entry in a ContentValues map and converts between typed values and stored
 * forms: enums as integers from their numeric codes, timestamps as epoch milliseconds, the timer
 * UUID as its string, version codes as one comma-separated string and the shortcut flag as 1 or 0.
 * Most getters turn an absent key into null or an UNKNOWN value; getPackageUrl also depends on the
 * stored installation method. A record starts empty or as a copy of a given map, and getValues
 * exposes the live map.
 */
package app.data;

import android.content.ContentValues;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import app.model.ActionState;
import app.model.DeploymentType;
import app.model.InstallSource;

public class InstallRecord {
    private final ContentValues values;

    public InstallRecord() {
        values = new ContentValues();
    }

    public @Nullable
    Long getId() {
        return values.getAsLong("_id");
    }

    public @Nullable
    String getChecksum() {
        return values.getAsString("checksum");
    }

    public @Nullable
    Long getDeploymentId() {
        return values.getAsLong("deployment_id");
    }

    public @Nullable
    DeploymentType getDeploymentType() {
        // Only an absent key gives UNKNOWN; a key nulled by setDeploymentType(UNKNOWN) reaches
        // fromCode as the text "null".
        if (values.containsKey("deployment_type")) {
            return DeploymentType.fromCode(
                    String.valueOf(values.getAsInteger("deployment_type"))
            );
        }

        return DeploymentType.UNKNOWN;
    }

    public @Nullable
    Long getDownloadId() {
        return values.getAsLong("download_id");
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
    String getInstallReferrer() {
        return values.getAsString("install_referrer");
    }

    /**
     * Returns the stored install timer UUID, or null if none is stored.
     */
    public @Nullable
    UUID getInstallTimerUuid() {
        String uuidString = values.getAsString("install_timer_uuid_new");
        if (uuidString == null) {
            return null;
        }
        // UUID.fromString throws IllegalArgumentException when the stored text is not a valid UUID
        // string.
        return UUID.fromString(uuidString);
    }

    @Nullable
    public InstallSource getInstallationMethod() {
        // The same absent-versus-null rule as getDeploymentType applies: a null entry reaches
        // fromCode as "null".
        if (values.containsKey("installation_method")) {
            return InstallSource.fromCode(
                    String.valueOf(values.getAsInteger("installation_method"))
            );
        }

        return InstallSource.UNKNOWN;
    }

    public @Nullable
    Calendar getTimestamp() {
        Calendar result = null;
        Long timestamp = values.getAsLong("timestamp");
        if (timestamp != null) {
            // The milliseconds carry no zone, so the result is in UTC whatever zone the Calendar
            // given to setTimestamp had.
            result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            result.setTimeInMillis(timestamp);
        }
        return result;
    }

    public @Nullable
    String getPackageName() {
        return values.getAsString("package_name");
    }

    public @Nullable
    String getPackageUrl() {
        String value = null;
        // The URL is returned only for APK or CLIENT_UPDATE installs; for any other method,
        // including UNKNOWN, a stored URL is hidden and null comes back.
        InstallSource installationMethod = getInstallationMethod();
        if (installationMethod == InstallSource.APK || installationMethod == InstallSource.CLIENT_UPDATE) {
            value = values.getAsString("package_url");
        }
        return value;
    }

    public @Nullable
    ActionState getStatus() {
        if (values.containsKey("status")) {
            return ActionState.fromValue(values.getAsInteger("status"));
        }

        return ActionState.UNKNOWN;
    }

    public @Nullable
    String getUuid() {
        return values.getAsString("uuid");
    }

    /**
     * Returns a raw List of Integer values parsed from the stored text; null or empty text yields
     * an empty list.
     */
    public List getVersionCodes() {
        List result = new ArrayList();
        String commaDelimitedVersionCodes = values.getAsString("version_codes");
        if (!TextUtils.isEmpty(commaDelimitedVersionCodes)) {
            // setVersionCodes leaves a trailing comma, as in "12,15,", and String.split drops
            // trailing empty strings, giving ["12", "15"] and the list [12, 15]. A non-numeric
            // piece makes Integer.parseInt throw NumberFormatException.
            String[] sinpleStringArray = commaDelimitedVersionCodes.split(",");
            for (String simple : sinpleStringArray) {
                result.add(Integer.parseInt(simple));
            }
        }
        return result;
    }

    public boolean isHasShortcut() {
        if (values.containsKey("has_shortcut")) {
            // Only a stored 1 counts as true; 0, any other number, a null entry or an absent key
            // give false.
            return Integer.valueOf(1).equals(values.getAsInteger("has_shortcut"));

        }

        return false;
    }

    public boolean isAllowedOverMetered() {
        if (values.containsKey("allowed_over_metered")) {
            // Only an explicit false or 0 means not allowed. A null value, like a missing key,
            // counts as allowed.
            return !Boolean.FALSE.equals(values.getAsBoolean("allowed_over_metered"));
        }
        // A missing value counts as allowed.
        return true;
    }

    public void setAllowedOverMetered(boolean allowed) {
        values.put("allowed_over_metered", allowed);
    }

    public void setChecksum(@Nullable String checksum) {
        values.put("checksum", checksum);
    }

    public void setCurrentStatusReported(boolean value) {
        values.put("current_status_reported", value);
    }

    public void setErrorCode(@Nullable Integer errorCode) {
        values.put("error_code", errorCode);
    }

    public void setErrorDescription(@Nullable String errorDescription) {
        values.put("error_description", errorDescription);
    }

    public void setHasShortcut(boolean hasShortcut) {
        // Stored as 1 or 0 rather than a Boolean, matching the integer check in isHasShortcut.
        values.put("has_shortcut", hasShortcut ? 1 : 0);
    }

    public void setInstallReferrer(@Nullable String installReferrer) {
        if (installReferrer == null) {
            values.putNull("install_referrer");
        } else {
            values.put("install_referrer", installReferrer);
        }

    }

    /**
     * Stored in the UUID's string form, which getInstallTimerUuid parses back with
     * UUID.fromString.
     */
    public void setInstallTimerUuid(@Nullable UUID installTimerUuid) {
        if (installTimerUuid == null) {
            values.putNull("install_timer_uuid_new");
        } else {
            values.put("install_timer_uuid_new", installTimerUuid.toString());
        }
    }

    public void setInstallationMethod(@Nullable InstallSource installationMethod) {
        // Only UNKNOWN becomes a null entry; other methods store their numeric code text as an
        // int, so code "2" is stored as 2 and read back as "2".
        if (installationMethod == InstallSource.UNKNOWN) {
            values.putNull("installation_method");
        } else {
            values.put(
                    "installation_method",
                    Integer.parseInt(installationMethod.getCode())
            );
        }
    }

    public void setId(@Nullable Long id) {
        if (id == null) {
            values.putNull("_id");
        } else {
            values.put("_id", id);
        }
    }

    /**
     * Putting a null Long stores a null entry, so the key is present and getDeploymentId returns
     * null.
     */
    public void setDeploymentId(@Nullable Long deploymentId) {
        values.put("deployment_id", deploymentId);
    }

    public void setDeploymentType(@Nullable DeploymentType deploymentType) {
        if (deploymentType == DeploymentType.UNKNOWN) {
            values.putNull("deployment_type");
        } else {
            values.put(
                    "deployment_type",
                    Integer.parseInt(deploymentType.getCode())
            );
        }
    }

    public void setDownloadId(@Nullable Long downloadId) {
        values.put("download_id", downloadId);
    }

    public void setTimestamp(@Nullable Calendar calendar) {
        if (calendar == null) {
            values.putNull("timestamp");
        } else {
            Long timestamp = calendar.getTimeInMillis();
            values.put("timestamp", timestamp);
        }
    }

    public void setPackageName(@Nullable String packageName) {
        if (packageName == null) {
            values.putNull("package_name");
        } else {
            values.put("package_name", packageName);
        }
    }

    public void setPackageUrl(@Nullable String packageUrl) {
        if (packageUrl == null) {
            values.putNull("package_url");
        } else {
            values.put("package_url", packageUrl);
        }
    }

    /**
     * UNKNOWN is kept as a null entry; getStatus then finds the key present and passes null to
     * ActionState.fromValue.
     */
    public void setStatus(@NonNull ActionState status) {
        if (status == ActionState.UNKNOWN) {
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
     * An empty list and null both clear to a null entry. Each non-null element is written with its
     * toString and a trailing comma, so [12, null, 15] becomes "12,15,".
     */
    public void setVersionCodes(@Nullable List versionCodes) {
        if (versionCodes == null || versionCodes.isEmpty()) {
            values.putNull("version_codes");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            for (Object versionCode : versionCodes) {
                if (versionCode != null) {
                    stringBuilder.append(versionCode);
                    stringBuilder.append(",");
                }
            }
            // If every element was null, the builder stays empty and nothing is written, so any
            // earlier stored value is kept.
            if (!TextUtils.isEmpty(stringBuilder)) {
                values.put("version_codes", String.valueOf(stringBuilder));
            }
        }
    }

    /**
     * Returns the live backing map, not a copy.
     */
    public ContentValues getValues() {
        return values;
    }

    /**
     * Copies the given map so the caller's later edits do not reach this record.
     */
    public InstallRecord(ContentValues values) {
        this.values = new ContentValues(values);
    }
}
