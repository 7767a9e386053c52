package app.data;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.DeviceCommand;
import app.model.EuiccWipeFlag;
import app.model.TaskStatus;

/**
 * Wraps one row as ContentValues keyed by column name. Getters read columns straight from the map,
 * and a missing column reads as null, except for flags and status.
 */
public class DeviceSecurityRecord {

    private final ContentValues values;

    public DeviceSecurityRecord() {
        this.values = new ContentValues();
    }

    /**
     * Return the values.
     */
    public ContentValues getValues() {
        // Returns the backing map itself, not a copy, so changes made through it show up in this
        // record's getters.
        return values;
    }

    /**
     * Return the id.
     */
    public Long getId() {
        return this.values.getAsLong("_id");
    }

    /**
     * Return the end time.
     */
    public Calendar getEndTime() {
        Long end_time = this.values.getAsLong("end_time");
        Calendar rc = null;
        if (end_time != null) {
            // Times are stored as epoch milliseconds and read back as a UTC Calendar, so the time
            // zone of the Calendar given to the setter is not kept.
            rc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            rc.setTimeInMillis(end_time);
        }
        return rc;
    }

    /**
     * Return the error code.
     */
    public Integer getErrorCode() {
        return this.values.getAsInteger("error_code");
    }

    /**
     * Return the error description.
     */
    public String getErrorDescription() {
        return this.values.getAsString("error_description");
    }

    /**
     * Return the flags bitmap.
     */
    public Integer getFlags() {
        // A missing or null flags column reads as EuiccWipeFlag.NONE's value, so this getter never
        // returns null.
        Integer rc = this.values.getAsInteger("flags");
        return rc == null
                ? EuiccWipeFlag.NONE.getValue()
                : rc;
    }

    /**
     * Return the new passcode.
     */
    public String getNewPasscode() {
        return this.values.getAsString("new_passcode");
    }

    /**
     * Return the security action id.
     */
    public Long getSecurityActionId() {
        return this.values.getAsLong("security_action_id");
    }

    /**
     * Return the device command.
     */
    public DeviceCommand getType() {
        // The column holds an integer but DeviceCommand is looked up by string, so the integer is
        // turned back into text. A missing column passes the text "null" to fromValue.
        return DeviceCommand.fromCode(String.valueOf(this.values.getAsInteger("type")));
    }

    /**
     * Return the start time.
     */
    public Calendar getStartTime() {
        Long start_time = this.values.getAsLong("start_time");
        Calendar rc = null;
        if (start_time != null) {
            rc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            rc.setTimeInMillis(start_time);
        }
        return rc;
    }

    /**
     * Return the status.
     */
    public TaskStatus getStatus() {
        // After setStatus(UNKNOWN) the key exists with a null value, so fromValue receives null
        // here rather than this branch returning UNKNOWN.
        return values.containsKey("status")
               ? TaskStatus.fromCode(this.values.getAsString("status"))
               : TaskStatus.UNKNOWN;
    }

    /**
     * Return the uuid.
     */
    public String getUuid() {
        return this.values.getAsString("uuid");
    }

    /**
     * Sets whether the current status of this device security record has been reported.
     * @param aIsReported whether or not the current status is reported.
     */
    public void setCurrentStatusReported(boolean aIsReported) {
        values.put("current_status_reported", aIsReported);
    }

    /**
     * @param aValue Device security record's row id.
     */
    public void setId(Long aValue) {
        if (aValue == null) {
            values.putNull("_id");
        }
        else {
            values.put("_id", aValue);
        }
    }

    /**
     * @param aValue End time.
     */
    public void setEndTime(Calendar aValue) {
        if (aValue == null) {
            values.putNull("end_time");
        }
        else {
            values.put("end_time", aValue.getTimeInMillis());
        }
    }

    /**
     * @param aValue Code for the error that occurred while processing the command related to this
     * record.
     */
    public void setErrorCode(Integer aValue) {
        // A null aValue stores a null column value, the same as putNull.
        values.put("error_code", aValue);
    }

    /**
     * @param aValue Description of the error that occurred while processing the command related to
     * this record.
     */
    public void setErrorDescription(String aValue) {
        values.put("error_description", aValue);
    }

    /**
     * @param aValue Bitmap flags.
     */
    public void setFlags(Integer aValue) {
        values.put("flags", aValue);
    }

    /**
     * @param aValue New passcode.
     */
    public void setNewPasscode(String aValue) {
        values.put("new_passcode", aValue);
    }

    /**
     * @param aValue Security action's row id.
     */
    public void setSecurityActionId(Long aValue) {
        if (aValue == null) {
            values.putNull("security_action_id");
        }
        else {
            values.put("security_action_id", aValue);
        }
    }

    /**
     * @param aValue Device security command type.
     */
    public void setType(DeviceCommand aValue) {
        if (aValue == null) {
            values.putNull("type");
        }
        else {
            // The command value is a numeric string stored as an integer. A non-numeric value
            // makes parseInt throw NumberFormatException.
            values.put("type", Integer.parseInt(aValue.getCode()));
        }
    }

    /**
     * @param aValue Start time.
     */
    public void setStartTime(Calendar aValue) {
        if (aValue == null) {
            values.putNull("start_time");
        }
        else {
            values.put("start_time", aValue.getTimeInMillis());
        }
    }

    /**
     * @param aValue Status of this device security record.
     */
    public void setStatus(TaskStatus aValue) {
        // UNKNOWN is stored as SQL null rather than as its own value.
        if (aValue == TaskStatus.UNKNOWN) {
            values.putNull("status");
        }
        else {
            values.put("status", aValue.getCode());
        }
    }

    /**
     * @param aValue UUID.
     */
    public void setUuid(String aValue) {
        if (aValue == null) {
            values.putNull("uuid");
        }
        else {
            values.put("uuid", aValue);
        }
    }

    public DeviceSecurityRecord(ContentValues aValues) {
        // Copies aValues, so later changes to the caller's map do not reach this record.
        this.values = new ContentValues(aValues);
    }
}
