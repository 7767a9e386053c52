/*
 * Reads an Exchange account policy: server, credentials, domain, sync window, peak and off-peak
 * schedules, roaming and per-data-type sync flags. Absent numbers get a fallback chosen per getter
 * rather than by one rule, so each getter's default matters to callers. validate requires Email,
 * UserName and Server, reported in that order.
 */
package app.policy;

import android.text.TextUtils;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.AgeThreshold;
import app.model.CheckInInterval;
import app.model.HistoryRetention;
import app.model.MessageType;
import app.model.SyncMode;

public class ExchangeAccountPolicy extends PolicyData {
    ExchangeAccountPolicy(MessageNode data) {
        super(data);
    }


    public String getAccountName() {
        return data.getSubValue("AccountName");
    }


    public AgeThreshold getDaysToSync() {
        Integer days = data.getInteger("DaysToSync");
        // An absent DaysToSync gives UNKNOWN, unlike the calendar window below.
        return days == null
                ? AgeThreshold.UNKNOWN
                : AgeThreshold.fromDays(days);
    }


    public HistoryRetention getDaysToSyncCalendar() {
        Integer days = data.getInteger("DaysToSyncCalendar");
        // An absent DaysToSyncCalendar falls back to TWO_WEEKS rather than UNKNOWN.
        return days == null
                ? HistoryRetention.TWO_WEEKS
                : HistoryRetention.fromDays(days);
    }


    public String getDomain() {
        return data.getSubValue("Domain");
    }


    public String getEmail() {
        return data.getSubValue("Email");
    }


    public CheckInInterval getOffPeakSchedule() {
        // The raw text, possibly null, goes straight to fromCode, with no null fallback like the
        // one in getDaysToSync.
        return CheckInInterval.fromCode(data.getSubValue("OffPeakSchedule"));
    }


    public String getPassword() {
        String pwd = data.getSubValue("Password");
        // Empty and absent passwords both become null.
        return TextUtils.isEmpty(pwd)
                ? null
                : pwd;
    }


    public int getPeakDays() {
        Integer days = data.getInteger("PeakDays");
        // An absent PeakDays yields 0, and PeakEnd and PeakStart follow the same rule. So 0 cannot
        // tell an unset value from a real zero.
        return days == null ? 0 : days.intValue();
    }


    public int getPeakEnd() {
        Integer end = data.getInteger("PeakEnd");
        return end == null ? 0 : end.intValue();
    }


    public CheckInInterval getPeakSchedule() {
        return CheckInInterval.fromCode(data.getSubValue("PeakSchedule"));
    }


    public int getPeakStart() {
        Integer start = data.getInteger("PeakStart");
        return start == null ? 0 : start.intValue();
    }


    public SyncMode getRoamingSetting() {
        return SyncMode.fromCode(data.getSubValue("RoamingSetting"));
    }


    public String getServer() {
        return data.getSubValue("Server");
    }


    public boolean isSyncCalendar() {
        return data.getBoolean("SyncCalendar");
    }


    public boolean isSyncContacts() {
        return data.getBoolean("SyncContacts");
    }


    public boolean isSyncNotes() {
        return data.getBoolean("SyncNotes");
    }


    public boolean isSyncTasks() {
        return data.getBoolean("SyncTasks");
    }


    public boolean isUseSsl() {
        return data.getBoolean("UseSSL");
    }


    public String getUserName() {
        return data.getSubValue("UserName");
    }


    public boolean isDefaultAccount() {
        return data.getBoolean("DefaultAccount");
    }

    @Override
    public void validate() throws MissingItemException {
        // Domain and Password are optional; only these three fields block deployment.
        if (TextUtils.isEmpty(getEmail())) {
            throw new MissingItemException("Email", MessageType.POLICY_DEPLOYMENT);
        }

        if (TextUtils.isEmpty(getUserName())) {
            throw new MissingItemException("UserName", MessageType.POLICY_DEPLOYMENT);
        }

        if (TextUtils.isEmpty(getServer())) {
            throw new MissingItemException("Server", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
