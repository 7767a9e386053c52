/*
 * Keeps Exchange accounts created through an ExchangeAccountListener in step with SyncSettings
 * rows in the policy database. saveNewAccount3 asks the listener to create the account and stores
 * the requested settings as a row. When the listener already returned an account id, it calls
 * finalizeAccount, which writes that id into the row and pushes the stored sync options back
 * through the listener. The delete methods remove the account through the listener and then remove
 * its row, while getAccounts reads accounts only from the listener. Every database use opens a
 * fresh PolicyDatabase and closes it in a finally block, and a SecurityException becomes a
 * SAFE_NOT_ENABLED ServiceException.
 */
package safe.application;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.knox.accounts.Account;

import java.util.ArrayList;
import java.util.List;

import app.data.SyncSettings;
import app.database.DatabaseFactory;
import app.database.PolicyDatabase;
import app.model.AgeThreshold;
import app.model.CheckInInterval;
import app.model.HistoryRetention;
import app.model.SyncMode;
import logging.FileLogger;
import safe.listener.ExchangeAccountListener;

class ExchangeAccountHandler implements ExchangeAccountService
{
    private static final String TAG = "SAFEExchangeAccountHandler";

    /**
     * Required: the constructor rejects null, so the methods call it without checking.
     */
    private final ExchangeAccountListener listener;
    /**
     * Not checked for null; it is first used when a PolicyDatabase is opened.
     */
    private final Context context;

    public ExchangeAccountHandler(Context aContext, ExchangeAccountListener aListener)
    {
        if (aListener == null)
            throw new IllegalArgumentException("Parameters can't be null");
        listener = aListener;
        context = aContext;
    }

    /**
     * Delete an Exchange account associated with the application.
     *
     * @param aGuid Exchange account GUID.
     *
     * @return {@code true} if the actions were performed successfully.
     * @throws ServiceException {@link ServiceException.ErrorCode#SAFE_NOT_ENABLED}
     */
    @Override
    public boolean deleteAccount(String aGuid) throws ServiceException
    {
        boolean result = true;
        // A new database handle is opened on each call, and the finally block closes it even when
        // a SecurityException is rethrown.
        PolicyDatabase database = DatabaseFactory.createPolicyDatabase(context);
        try {
            SyncSettings syncSettings = database.findByGuid(aGuid);
            // An unknown GUID leaves result true, so deleting an account that is not stored counts
            // as success.
            if (syncSettings != null) {
                boolean deleted = true;
                // A row without an account id has not received one from finalizeAccount. For such
                // a row the listener's addAccount is called, its outcome is not checked, and
                // deleted stays true.
                if (syncSettings.getAccountId() == null)
                    listener.addAccount(syncSettings.getEmail(), syncSettings.getDomain(), syncSettings.getUser(), syncSettings.getServer());
                else
                    deleted = listener.removeAccount(syncSettings.getAccountId());
                // Because || stops at !deleted, the row is deleted only when the listener removal
                // succeeded; a failed removal keeps the row and returns false.
                if (!deleted || !database.deleteById(syncSettings.getId()))
                    result = false;
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Deleting Exchange account");
        }
        finally {
            database.close();
        }
        return result;
    }

    /**
     * Delete all Exchange accounts associated with the application.
     *
     * @return {@code true} if the actions were performed successfully.
     * @throws ServiceException {@link ServiceException.ErrorCode#SAFE_NOT_ENABLED}
     */
    @Override
    public boolean deleteAllAccounts() throws ServiceException
    {
        boolean success = true;
        PolicyDatabase database = DatabaseFactory.createPolicyDatabase(context);
        try {
            SyncSettings syncSettings;
            // Each pass takes the row that loadAll returns and stops on null, so progress depends
            // on deleteById removing that row before the next pass.
            while ((syncSettings = database.loadAll()) != null) {
                if (syncSettings.getAccountId() == null)
                    listener.addAccount(syncSettings.getEmail(), syncSettings.getDomain(), syncSettings.getUser(), syncSettings.getServer());
                else
                    success = listener.removeAccount(syncSettings.getAccountId()) && success;
                // The call is placed before && success so that every listener removal and row
                // delete still runs after an earlier failure. success ends false if any one of
                // them failed.
                success = database.deleteById(syncSettings.getId()) && success;
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Deleting Exchange accounts");
        }
        finally {
            database.close();
        }
        return success;
    }
    /**
     * Finalize the Exchange settings.
     *
     * @param aAccountId The new Exchange account id.
     *
     * @return {@code true} if the settings were successfully finalized.
     * @throws ServiceException if the device doesn't have SAFE enabled.
     */
    @Override
    public boolean finalizeAccount(long aAccountId, String aAccountName) throws ServiceException
    {
        boolean result;
        PolicyDatabase database = DatabaseFactory.createPolicyDatabase(context);
        try {
            // The row is matched by account name. If nothing matches, the method returns false
            // without calling the listener.
            SyncSettings syncSettings = database.findByName(aAccountName);
            if (syncSettings != null) {
                // The listener calls below return nothing that is checked, so result stays true
                // once a row was found.
                result = true;
                // The id is saved before any listener call, so the row keeps it even if a later
                // listener call throws.
                syncSettings.setAccountId(aAccountId);
                database.save(syncSettings);
                listener.finalizeAccount(aAccountId, syncSettings.getAccountName(), syncSettings.isDefaultAccount());
                boolean syncNotes = syncSettings.isSyncNotes();
                boolean syncContacts = syncSettings.isSyncContacts();
                boolean syncTasks = syncSettings.isSyncTasks();
                boolean syncCalendar = syncSettings.isSyncCalendar();
                AgeThreshold daysToSync = syncSettings.getDaysToSync();
                CheckInInterval peakSchedule = syncSettings.getPeakSchedule();
                CheckInInterval offPeakSchedule = syncSettings.getOffPeakSchedule();
                int peakStart = syncSettings.getPeakStart();
                int peakEnd = syncSettings.getPeakEnd();
                int peakDays = syncSettings.getPeakDays();
                SyncMode roamingSetting = syncSettings.getRoamingSetting();
                // apply the stored sync settings to the new account
                listener.updateAccount(aAccountId, syncNotes, syncContacts, syncTasks, syncCalendar, daysToSync, peakSchedule, offPeakSchedule, peakStart, peakEnd, peakDays, roamingSetting);
                boolean useSsl = syncSettings.isUseSsl();
                listener.updateUseSsl(aAccountId, useSsl);
            }
            else
                result = false;
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Finalizing Exchange account settings");
        }
        finally {
            database.close();
        }
        return result;
    }

    /**
     * Set an Exchange account to SAFE.
     *
     * @return {@code true} if the account was successfully added.
     * @throws ServiceException if the device doesn't have SAFE enabled or one of the parameters is invalid.
     */
    @Override
    public boolean saveNewAccount3(
        String aEmail,
        String aUser,
        String aDomain,
        String aUrl,
        String aLabel,
        AgeThreshold aDaysToSync,
        boolean aUseSsl,
        boolean aDefaultAccount,
        boolean aSyncCalendar,
        boolean aSyncContacts,
        boolean aSyncTasks,
        boolean aSyncNotes,
        CheckInInterval aPeakSchedule,
        CheckInInterval aOffPeakSchedule,
        int aPeakDays,
        int aPeakStart,
        int aPeakEnd,
        SyncMode aRoamingSync,
        String aPassword,
        HistoryRetention aHistoryRetention,
        String aGuid) throws ServiceException
    {
        FileLogger.verbose(TAG, "saveNewAccount()" + ", aEmail=" + aEmail + ", aUser=" + aUser + ", aDomain=" + aDomain + ", aServer=" + aUrl);
        // An empty or null email, user or server URL is rejected before the listener is called;
        // domain, label and password are not checked.
        if (TextUtils.isEmpty(aEmail) || TextUtils.isEmpty(aUser) || TextUtils.isEmpty(aUrl))
            throw new ServiceException(ServiceException.ErrorCode.INVALID_PARAMETERS, "Saving Exchange account");
        boolean result;
        try {
            // The returned id has three outcomes. -1 means creation failed and nothing is stored,
            // 0 means the account was created but has no id yet, and any other value is the new
            // account id.
            long messageId = listener.createAccount(aEmail, aUser, aDomain, aUrl, aLabel, aDaysToSync, aUseSsl, aDefaultAccount, aSyncCalendar, aSyncContacts, aSyncTasks, aSyncNotes, aPeakSchedule, aOffPeakSchedule, aPeakDays, aPeakStart, aPeakEnd, aRoamingSync, aPassword, aHistoryRetention);
            result = messageId != -1;
            if (result) {
                // aHistoryRetention goes to the listener, but no field for it is set on the stored
                // row.
                SyncSettings syncSettings = new SyncSettings();
                syncSettings.setServer(aUrl);
                syncSettings.setDomain(aDomain);
                syncSettings.setEmail(aEmail);
                syncSettings.setUser(aUser);
                syncSettings.setAccountName(aLabel);
                syncSettings.setDaysToSync(aDaysToSync);
                syncSettings.setUseSsl(aUseSsl);
                syncSettings.setDefaultAccount(aDefaultAccount);
                syncSettings.setSyncCalendar(aSyncCalendar);
                syncSettings.setSyncContacts(aSyncContacts);
                syncSettings.setSyncTasks(aSyncTasks);
                syncSettings.setSyncNotes(aSyncNotes);
                syncSettings.setPeakStart(aPeakStart);
                syncSettings.setPeakEnd(aPeakEnd);
                syncSettings.setPeakSchedule(aPeakSchedule);
                syncSettings.setOffPeakSchedule(aOffPeakSchedule);
                syncSettings.setPeakDays(aPeakDays);
                syncSettings.setRoamingSetting(aRoamingSync);
                syncSettings.setPassword(aPassword);
                syncSettings.setGuid(aGuid);
                // Opened only after the listener reports success, so a failed creation leaves no
                // row behind.
                PolicyDatabase database = DatabaseFactory.createPolicyDatabase(context);
                try {
                    database.save(syncSettings);
                }
                finally {
                    database.close();
                }

                // With id 0 the row stays without an account id, and a later delete of that row
                // takes the addAccount branch. With an id of 42, for example, the row is finalized
                // here and that result becomes the method's result.
                if (messageId != 0)
                    result = finalizeAccount(messageId, aEmail);
            }
        }
        catch (SecurityException ex) {
            // finalizeAccount converts its own SecurityException, so the ServiceException it
            // throws passes through this catch unchanged.
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Saving Exchange account");
        }
        return result;
    }

    /**
     * Get a list of Exchange accounts associated with the application.
     *
     * @return List of {@code SyncSettings} populated with account settings.
     * @throws ServiceException if the device doesn't have SAFE enabled.
     */
    @Override
    public List getAccounts() throws ServiceException
    {
        // Starts empty, so a listener that returns no accounts yields an empty list.
        List<SyncSettings> storedAccounts = new ArrayList<>();
        try {
            // Accounts come only from the listener; the policy database is not read here.
            List<Account> safeAccounts = listener.loadAccounts();
            for (Account safeAccount : safeAccounts) {
                // Only the fields set below are copied. Server, user, domain, password, account
                // id, days to sync and SSL are not set.
                SyncSettings syncSettings = new SyncSettings();
                syncSettings.setEmail(safeAccount.emailAddress);
                syncSettings.setAccountName(safeAccount.displayName);
                syncSettings.setDefaultAccount(safeAccount.isDefault);
                syncSettings.setSyncCalendar(safeAccount.syncCalendar);
                syncSettings.setSyncContacts(safeAccount.syncContacts);
                syncSettings.setSyncTasks(safeAccount.syncTasks);
                syncSettings.setSyncNotes(safeAccount.syncNotes);
                syncSettings.setPeakStart(safeAccount.peakStartMinute);
                syncSettings.setPeakEnd(safeAccount.peakEndMinute);
                // The Knox account holds the schedules as minute counts, which are converted to
                // CheckInInterval values here; the roaming schedule int is converted to a SyncMode
                // below.
                syncSettings.setPeakSchedule(CheckInInterval.fromMinutes(safeAccount.peakSyncSchedule));
                syncSettings.setOffPeakSchedule(CheckInInterval.fromMinutes(safeAccount.offPeakSyncSchedule));
                syncSettings.setPeakDays(safeAccount.peakDays);
                syncSettings.setRoamingSetting(SyncMode.fromInt(safeAccount.roamingSyncSchedule));
                storedAccounts.add(syncSettings);
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Loading Exchange accounts");
        }
        return storedAccounts;
    }
}
