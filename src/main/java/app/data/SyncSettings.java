/*
 * Holds one sync account's settings as a ContentValues map keyed by column name, with typed
 * accessors over it. Flags are stored as 1 or 0, schedules and the roaming mode as numbers taken
 * from their enums, and the sync window as a count of days. Getters turn stored numbers back into
 * enums, giving UNKNOWN when the column is absent. Both constructors give the record its own map,
 * and getValues returns that live map for database calls.
 */
package app.data;

import android.content.ContentValues;

import app.model.AgeThreshold;
import app.model.CheckInInterval;
import app.model.SyncMode;

public class SyncSettings
{
    /**
     * Backing map for every accessor; the reference is fixed, the entries change.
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

    public Long getAccountId()
    {
        return values.getAsLong("account_id");
    }

    public String getAccountName()
    {
        return values.getAsString("account_name");
    }

    public String getEmail()
    {
        return values.getAsString("email");
    }

    public String getServer()
    {
        return values.getAsString("server");
    }

    public boolean isUseSsl()
    {
        // Only an exact stored 1 is true; 0, null, a missing key or any other number gives false.
        return Integer.valueOf(1).equals(values.getAsInteger("use_ssl"));
    }

    public String getUser()
    {
        return values.getAsString("user");
    }

    public boolean isSyncContacts()
    {
        // The same 1-only rule applies to each sync flag, matching the 1 or 0 their setters write.
        return Integer.valueOf(1).equals(values.getAsInteger("sync_contacts"));
    }

    public boolean isSyncCalendar()
    {
        return Integer.valueOf(1).equals(values.getAsInteger("sync_calendar"));
    }

    public boolean isSyncTasks()
    {
        return Integer.valueOf(1).equals(values.getAsInteger("sync_tasks"));
    }

    public boolean isSyncNotes()
    {
        return Integer.valueOf(1).equals(values.getAsInteger("sync_notes"));
    }

    public SyncMode getRoamingSetting()
    {
        // The setter stores getIntValue, and the getter reads it back as decimal text for
        // fromCode; only a missing key gives UNKNOWN, while a stored null passes null to fromCode.
        return values.containsKey("roaming_setting") ? SyncMode.fromCode(values.getAsString("roaming_setting")) : SyncMode.UNKNOWN;
    }

    public CheckInInterval getPeakSchedule()
    {
        // The setter stores a minute count from getMinutes, and the getter reads it back as
        // decimal text for fromCode.
        return values.containsKey("peak_schedule") ? CheckInInterval.fromCode(values.getAsString("peak_schedule")) : CheckInInterval.UNKNOWN;
    }

    public CheckInInterval getOffPeakSchedule()
    {
        return values.containsKey("off_peak_schedule") ? CheckInInterval.fromCode(values.getAsString("off_peak_schedule")) : CheckInInterval.UNKNOWN;
    }

    public Integer getPeakDays()
    {
        // Returned as stored, with no conversion; null when the key is missing or null.
        return values.getAsInteger("peak_days");
    }

    public Integer getPeakStart()
    {
        return values.getAsInteger("peak_start");
    }

    public Integer getPeakEnd()
    {
        return values.getAsInteger("peak_end");
    }

    public AgeThreshold getDaysToSync()
    {
        // Checks the value, not the key, so a stored null, as setDaysToSync(UNKNOWN) writes, also
        // gives UNKNOWN without calling fromDays.
        return values.getAsInteger("days_to_sync") != null ? AgeThreshold.fromDays(values.getAsInteger("days_to_sync")) : AgeThreshold.UNKNOWN;
    }

    public String getDomain()
    {
        return values.getAsString("domain");
    }

    public boolean isDefaultAccount()
    {
        return Integer.valueOf(1).equals(values.getAsInteger("default_account"));
    }

    public void setAccountId(Long accountId)
    {
        if (accountId == null)
        {
            values.putNull("account_id");
        }
        else
        {
            values.put("account_id", accountId);
        }
    }

    public void setAccountName(String accountName)
    {
        if (accountName == null)
        {
            values.putNull("account_name");
        }
        else
        {
            values.put("account_name", accountName);
        }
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

    public void setDaysToSync(AgeThreshold daysToSync)
    {
        if (daysToSync == AgeThreshold.UNKNOWN)
        {
            values.putNull("days_to_sync");
        }
        else
        {
            // Stores the day count, which getDaysToSync maps back with fromDays.
            values.put("days_to_sync", daysToSync.getDays());
        }
    }

    public void setDefaultAccount(boolean defaultAccount)
    {
        values.put("default_account", defaultAccount ? 1 : 0);
    }

    public void setDomain(String domain)
    {
        if (domain == null)
        {
            values.putNull("domain");
        }
        else
        {
            values.put("domain", domain);
        }
    }

    public void setEmail(String email)
    {
        if (email == null)
        {
            values.putNull("email");
        }
        else
        {
            values.put("email", email);
        }
    }

    public void setGuid(String guid)
    {
        if (guid == null)
        {
            // Written only; this class has no getter for the guid, so it is read back only through
            // getValues.
            values.putNull("guid");
        }
        else
        {
            values.put("guid", guid);
        }
    }

    public void setOffPeakSchedule(CheckInInterval offPeakSchedule)
    {
        if (offPeakSchedule == CheckInInterval.UNKNOWN)
        {
            values.putNull("off_peak_schedule");
        }
        else
        {
            // Stores the minutes, which getOffPeakSchedule reads back as text for fromCode.
            values.put("off_peak_schedule", offPeakSchedule.getMinutes());
        }
    }

    public void setPassword(String password)
    {
        if (password == null)
        {
            values.putNull("password");
        }
        else
        {
            // Written only; this class has no getter for the password, so it is read back only
            // through getValues.
            values.put("password", password);
        }
    }

    public void setPeakDays(Integer peakDays)
    {
        if (peakDays == null)
        {
            values.putNull("peak_days");
        }
        else
        {
            values.put("peak_days", peakDays);
        }
    }

    public void setPeakEnd(Integer peakEnd)
    {
        if (peakEnd == null)
        {
            values.putNull("peak_end");
        }
        else
        {
            values.put("peak_end", peakEnd);
        }
    }

    public void setPeakSchedule(CheckInInterval peakSchedule)
    {
        if (peakSchedule == CheckInInterval.UNKNOWN)
        {
            values.putNull("peak_schedule");
        }
        else
        {
            values.put("peak_schedule", peakSchedule.getMinutes());
        }
    }

    public void setPeakStart(Integer peakStart)
    {
        if (peakStart == null)
        {
            values.putNull("peak_start");
        }
        else
        {
            values.put("peak_start", peakStart);
        }
    }

    public void setRoamingSetting(SyncMode roamingSetting)
    {
        if (roamingSetting == SyncMode.UNKNOWN)
        {
            values.putNull("roaming_setting");
        }
        else
        {
            // UNKNOWN is stored as null above, so only known modes reach getIntValue.
            values.put("roaming_setting", roamingSetting.getIntValue());
        }
    }

    public void setServer(String server)
    {
        if (server == null)
        {
            values.putNull("server");
        }
        else
        {
            values.put("server", server);
        }
    }

    public void setSyncCalendar(boolean syncCalendar)
    {
        // Written as 1 or 0 so the matching is-getter, which accepts only 1, reads it back.
        values.put("sync_calendar", syncCalendar ? 1 : 0);
    }

    public void setSyncContacts(boolean syncContacts)
    {
        values.put("sync_contacts", syncContacts ? 1 : 0);
    }

    public void setSyncNotes(boolean syncNotes)
    {
        values.put("sync_notes", syncNotes ? 1 : 0);
    }

    public void setSyncTasks(boolean syncTasks)
    {
        values.put("sync_tasks", syncTasks ? 1 : 0);
    }

    public void setUseSsl(boolean useSsl)
    {
        values.put("use_ssl", useSsl ? 1 : 0);
    }

    public void setUser(String user)
    {
        if (user == null)
        {
            values.putNull("user");
        }
        else
        {
            values.put("user", user);
        }
    }

    public SyncSettings()
    {
        values = new ContentValues();
    }

    public SyncSettings(ContentValues values)
    {
        // Copies the caller's entries into a new map, so later setters do not change the
        // ContentValues passed in.
        this.values = new ContentValues(values);
    }
}
