/*
 * Holds one pending message row as a ContentValues map keyed by column name. Status is stored as
 * its code and read back through MessageState.fromCode, and the end time is kept as epoch
 * milliseconds and rebuilt as a UTC Calendar. Both constructors give the record its own map, which
 * getValues exposes live.
 */
package app.data;

import android.content.ContentValues;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.MessageState;

public class PendingMessage
{
    private final ContentValues values;

    public ContentValues getValues()
    {
        return values;
    }

    public Long getId()
    {
        return values.getAsLong("_id");
    }

    public Calendar getEndTime()
    {
        Calendar res = null;
        // A missing key or stored null leaves res null; otherwise the milliseconds become a UTC
        // Calendar, e.g. 60000 is one minute past the epoch.
        Long value = values.getAsLong("end_time");
        if (value != null)
        {
            res = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            res.setTimeInMillis(value);
        }
        return res;
    }

    public Long getMessageId()
    {
        return values.getAsLong("message_id");
    }

    public MessageState getStatus()
    {
        // Only a missing key gives UNKNOWN; a key holding null, as setStatus(UNKNOWN) writes it,
        // passes a null string to fromCode.
        return values.containsKey("status") ? MessageState.fromCode(values.getAsString("status")) : MessageState.UNKNOWN;
    }

    public String getUuid()
    {
        return values.getAsString("uuid");
    }

    public void setCurrentStatusReported(boolean currentStatusReported)
    {
        // Stored as a Boolean object rather than a 0 or 1 integer.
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

    public void setEndTime(Calendar endTime)
    {
        if (endTime == null)
        {
            values.putNull("end_time");
        }
        else
        {
            values.put("end_time", endTime.getTimeInMillis());
        }
    }

    public void setMessage(String message)
    {
        // put with a null String stores null, the same as putNull.
        values.put("message", message);
    }

    public void setMessageId(Long messageId)
    {
        if (messageId == null)
        {
            values.putNull("message_id");
        }
        else
        {
            values.put("message_id", messageId);
        }
    }

    public void setStatus(MessageState status)
    {
        if (status == MessageState.UNKNOWN)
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

    public PendingMessage()
    {
        values = new ContentValues();
    }

    public PendingMessage(ContentValues values)
    {
        // Copies the caller's entries, so later setters leave the passed ContentValues unchanged.
        this.values = new ContentValues(values);
    }
}
