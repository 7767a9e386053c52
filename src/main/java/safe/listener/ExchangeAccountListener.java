package safe.listener;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.Account;
import com.samsung.android.knox.accounts.ExchangeAccountPolicy;

import java.util.List;

import app.model.AgeThreshold;
import app.model.CheckInInterval;
import app.model.HistoryRetention;
import app.model.SyncMode;

/**
 * Applies Exchange accounts to the device through the Knox ExchangeAccountPolicy. Knox refuses
 * every call with a SecurityException when SAFE is not enabled; the handler maps it.
 */
public class ExchangeAccountListener
{
    private final ExchangeAccountPolicy policy;

    public ExchangeAccountListener(Context aContext)
    {
        policy = EnterpriseDeviceManager.getInstance(aContext).getExchangeAccountPolicy();
    }

    /**
     * @return -1 if the device rejected the account, 0 if the result comes later by broadcast, or
     *         the new account id.
     */
    public long createAccount(String aEmail, String aUser, String aDomain, String aServer, String aLabel, AgeThreshold aDaysToSync, boolean aUseSsl, boolean aDefault, boolean aSyncCalendar, boolean aSyncContacts, boolean aSyncTasks, boolean aSyncNotes, CheckInInterval aPeakSchedule, CheckInInterval aOffPeakSchedule, int aPeakDays, int aPeakStart, int aPeakEnd, SyncMode aRoamingSync, String aPassword, HistoryRetention aHistoryRetention)
    {
        Account account = new Account();
        account.emailAddress = aEmail;
        account.userName = aUser;
        account.domain = aDomain;
        account.serverAddress = aServer;
        account.displayName = aLabel;
        account.password = aPassword;
        account.useSSL = aUseSsl;
        account.isDefault = aDefault;
        applySyncSettings(account, aSyncNotes, aSyncContacts, aSyncTasks, aSyncCalendar, aDaysToSync, aPeakSchedule, aOffPeakSchedule, aPeakStart, aPeakEnd, aPeakDays, aRoamingSync);
        if (aHistoryRetention != null)
            account.calendarSyncLookback = aHistoryRetention.getDays();
        return policy.createAccount(account);
    }

    /**
     * Removes an account that was requested but has no device account id yet.
     */
    public boolean addAccount(String aEmail, String aDomain, String aUser, String aServer)
    {
        return policy.removePendingAccount(aEmail, aUser, aDomain, aServer);
    }

    public boolean removeAccount(Long aAccountId)
    {
        return policy.deleteAccount(aAccountId);
    }

    public boolean finalizeAccount(long aAccountId, String aAccountName, boolean aDefault)
    {
        Account account = policy.getAccountDetails(aAccountId);
        if (account == null)
            return false;
        account.displayName = aAccountName;
        boolean result = policy.updateAccount(account);
        if (aDefault)
            result = policy.setAsDefaultAccount(aAccountId) && result;
        return result;
    }

    public boolean updateAccount(long aAccountId, boolean aSyncNotes, boolean aSyncContacts, boolean aSyncTasks, boolean aSyncCalendar, AgeThreshold aDaysToSync, CheckInInterval aPeakSchedule, CheckInInterval aOffPeakSchedule, int aPeakStart, int aPeakEnd, int aPeakDays, SyncMode aRoamingSync)
    {
        Account account = policy.getAccountDetails(aAccountId);
        if (account == null)
            return false;
        applySyncSettings(account, aSyncNotes, aSyncContacts, aSyncTasks, aSyncCalendar, aDaysToSync, aPeakSchedule, aOffPeakSchedule, aPeakStart, aPeakEnd, aPeakDays, aRoamingSync);
        return policy.updateAccount(account);
    }

    public boolean updateUseSsl(long aAccountId, boolean aUseSsl)
    {
        Account account = policy.getAccountDetails(aAccountId);
        if (account == null)
            return false;
        account.useSSL = aUseSsl;
        return policy.updateAccount(account);
    }

    public List<Account> loadAccounts()
    {
        return policy.getAllEASAccounts();
    }

    private static void applySyncSettings(Account account, boolean aSyncNotes, boolean aSyncContacts, boolean aSyncTasks, boolean aSyncCalendar, AgeThreshold aDaysToSync, CheckInInterval aPeakSchedule, CheckInInterval aOffPeakSchedule, int aPeakStart, int aPeakEnd, int aPeakDays, SyncMode aRoamingSync)
    {
        account.syncNotes = aSyncNotes;
        account.syncContacts = aSyncContacts;
        account.syncTasks = aSyncTasks;
        account.syncCalendar = aSyncCalendar;
        if (aDaysToSync != null)
            account.syncLookback = aDaysToSync.getDays();
        if (aPeakSchedule != null)
            account.peakSyncSchedule = aPeakSchedule.getMinutes();
        if (aOffPeakSchedule != null)
            account.offPeakSyncSchedule = aOffPeakSchedule.getMinutes();
        account.peakStartMinute = aPeakStart;
        account.peakEndMinute = aPeakEnd;
        account.peakDays = aPeakDays;
        if (aRoamingSync != null)
            account.roamingSyncSchedule = aRoamingSync.getIntValue();
    }
}
