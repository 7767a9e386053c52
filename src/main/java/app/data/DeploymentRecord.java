/*
 * Holds one deployment row as a ContentValues map keyed by column name, with typed accessors that
 * convert between Java types and the stored forms. Enum fields are stored as their codes and times
 * as epoch milliseconds, which are read back as UTC Calendars. Most setters write an explicit null
 * under the key when given null or UNKNOWN, so the key exists afterwards. Either constructor gives
 * the record its own map, and getValues exposes that same live map, so edits to it and calls to
 * the setters change the same data.
 */
package app.data;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.DeploymentType;
import app.model.PolicyType;
import app.model.ProcessStatus;

public class DeploymentRecord
{
    /**
     * Backing map read and written by every accessor; the reference never changes, only its
     * entries.
     */
    private final ContentValues values;

    public ContentValues getValues()
    {
        return values;
    }

    public Long getId()
    {
        return values.getAsLong("_id");
    }

    public Long getDeploymentId()
    {
        return values.getAsLong("deployment_id");
    }

    public DeploymentType getDeploymentType()
    {
        // Only a missing key gives UNKNOWN directly; a key holding null, as
        // setDeploymentType(UNKNOWN) leaves it, passes a null string to fromCode.
        return values.containsKey("deployment_type") ? DeploymentType.fromCode(values.getAsString("deployment_type")) : DeploymentType.UNKNOWN;
    }

    public Calendar getEndTime()
    {
        Calendar res = null;
        // getAsLong returns null for a missing key or a stored null, and only then does the method
        // return null.
        Long value = values.getAsLong("endtime");
        if (value != null)
        {
            // The zone affects only how calendar fields are read; the instant is the stored count,
            // so 60000 gives one minute past the epoch.
            res = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            res.setTimeInMillis(value);
        }
        return res;
    }

    public Integer getErrorCode()
    {
        return values.getAsInteger("error_code");
    }

    public String getErrorDescription()
    {
        return values.getAsString("error_description");
    }

    public String getGuid()
    {
        return values.getAsString("guid");
    }

    public String getIdentifier()
    {
        return values.getAsString("identifier");
    }

    public String getPolicyDataNode()
    {
        return values.getAsString("policy_data_node");
    }

    public PolicyType getType()
    {
        // The column holds an integer but fromCode takes text, so the number becomes its decimal
        // string; a missing value becomes the text "null" through String.valueOf.
        return PolicyType.fromCode(String.valueOf(values.getAsInteger("type")));
    }

    public Calendar getTimestamp()
    {
        Calendar res = null;
        Long value = values.getAsLong("timestamp");
        if (value != null)
        {
            res = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            res.setTimeInMillis(value);
        }
        return res;
    }

    public ProcessStatus getStatus()
    {
        return values.containsKey("status") ? ProcessStatus.fromCode(values.getAsString("status")) : ProcessStatus.UNKNOWN;
    }

    public String getUuid()
    {
        return values.getAsString("uuid");
    }

    public void setCurrentStatusReported(boolean currentStatusReported)
    {
        // Stored as a Boolean object rather than the 0 or 1 integer that the 0/1 flag columns in
        // these records use.
        values.put("current_status_reported", currentStatusReported);
    }

    public void setId(Long id)
    {
        if (id == null)
        {
            values.putNull("_id");
        }
        else
        {
            values.put("_id", id);
        }
    }

    public void setDeploymentId(Long deploymentId)
    {
        if (deploymentId == null)
        {
            values.putNull("deployment_id");
        }
        else
        {
            values.put("deployment_id", deploymentId);
        }
    }

    public void setDeploymentType(DeploymentType deploymentType)
    {
        // UNKNOWN is written as a null column rather than as a code.
        if (deploymentType == DeploymentType.UNKNOWN)
        {
            values.putNull("deployment_type");
        }
        else
        {
            // The code string is stored as is, unlike FileDownload, which parses the same kind of
            // code into an integer.
            values.put("deployment_type", deploymentType.getCode());
        }
    }

    public void setEndTime(Calendar endTime)
    {
        if (endTime == null)
        {
            values.putNull("endtime");
        }
        else
        {
            // Only the instant is kept and the Calendar's zone is dropped, which is why getEndTime
            // rebuilds it in UTC.
            values.put("endtime", endTime.getTimeInMillis());
        }
    }

    public void setErrorCode(Integer errorCode)
    {
        // put with a null Integer stores null just as putNull does, so this setter needs no null
        // branch.
        values.put("error_code", errorCode);
    }

    @Override
    public String toString()
    {
        // Goes through the getters, so the type and status print as enum values rather than raw
        // codes.
        return "{ _ID: " + getId()
                + ", DeploymentType: " + getDeploymentType()
                + ", DeploymentID: " + getDeploymentId()
                + ", GUID: " + getGuid()
                + ", Identifier: " + getIdentifier()
                + ", Status: " + getStatus()
                + " }";
    }

    public void setErrorDescription(String errorDescription)
    {
        values.put("error_description", errorDescription);
    }

    public void setGuid(String guid)
    {
        if (guid == null)
        {
            values.putNull("guid");
        }
        else
        {
            values.put("guid", guid);
        }
    }

    public void setIdentifier(String identifier)
    {
        if (identifier == null)
        {
            values.putNull("identifier");
        }
        else
        {
            values.put("identifier", identifier);
        }
    }

    public void setPolicyDataNode(String policyDataNode)
    {
        values.put("policy_data_node", policyDataNode);
    }

    public void setType(PolicyType type)
    {
        if (type == null)
        {
            values.putNull("type");
        }
        else
        {
            // Parsed so the column holds a number that getType turns back into text; a code that
            // is not a decimal integer throws NumberFormatException here.
            values.put("type", Integer.parseInt(type.getCode()));
        }
    }

    public void setTimestamp(Calendar timestamp)
    {
        if (timestamp == null)
        {
            values.putNull("timestamp");
        }
        else
        {
            // Stored as milliseconds, the same form getTimestamp reads back into a UTC Calendar.
            values.put("timestamp", timestamp.getTimeInMillis());
        }
    }

    public void setStatus(ProcessStatus status)
    {
        if (status == ProcessStatus.UNKNOWN)
        {
            values.putNull("status");
        }
        else
        {
            values.put("status", status.getCode());
        }
    }

    public void setUuid(String uuid)
    {
        if (uuid == null)
        {
            values.putNull("uuid");
        }
        else
        {
            values.put("uuid", uuid);
        }
    }

    public DeploymentRecord()
    {
        values = new ContentValues();
    }

    /**
     * Copies the caller's entries into a new map, so later setters do not change the ContentValues
     * that was passed in.
     */
    public DeploymentRecord(ContentValues values)
    {
        this.values = new ContentValues(values);
    }
}
