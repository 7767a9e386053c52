package safe.application;

import android.content.Context;
import android.text.TextUtils;

import app.data.MailAccount;
import app.database.DatabaseFactory;
import app.database.EmailPolicyRepository;
import app.model.EmailSyncSchedule;
import app.model.EmailUtils;
import logging.FileLogger;
import safe.listener.EmailAccountListener;

/**
 * Keeps email account rows in the EmailPolicyRepository in step with the accounts the listener
 * creates and removes on the device. Every SecurityException is logged and rethrown as
 * SAFE_NOT_ENABLED.
 */
class EmailAccountHandler implements EmailAccountService
{
    private static final String TAG = "SAFEEmailAccountHandler";

    private final EmailAccountListener listener;
    private final Context context;

    public EmailAccountHandler(Context aContext, EmailAccountListener aListener)
    {
        // Only the listener is checked. The context is handed to DatabaseFactory, which opens a
        // new repository on each call.
        if (aListener == null)
            throw new IllegalArgumentException("Parameters can't be null");
        listener = aListener;
        context = aContext;
    }

    /**
     * An unknown GUID is not an error and returns true. False means either the device side or the
     * row delete failed.
     */
    @Override
    public boolean deleteAccount(String aGuid) throws ServiceException
    {
        boolean result = true;
        EmailPolicyRepository database = DatabaseFactory.createEmailPolicyDatabase(context);
        try {
            MailAccount mailAccount = database.loadEmailAccountByGuid(aGuid);
            if (mailAccount != null)
            {
                boolean deleted = true;
                if (mailAccount.getAccountId() == null)
                    listener.addAccount(mailAccount.getEmail(), mailAccount.getIncomingProtocol(), mailAccount.getIncomingServer());
                else
                    deleted = listener.removeAccount(mailAccount.getAccountId());
                // The row is deleted only after the device side reports success, so a failed
                // removal leaves the row in place.
                if (!deleted || !database.deleteEmailAccount(mailAccount.getId()))
                    result = false;
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Deleting Email account");
        }
        finally {
            database.close();
        }
        return result;
    }

    /**
     * Delete all Email accounts associated with the application.
     * <p>
     * @return {@code true} if the actions were performed successfully.
     * @throws ServiceException {@link ServiceException.ErrorCode#SAFE_NOT_ENABLED}
     */
    @Override
    public boolean deleteAllAccounts() throws ServiceException
    {
        boolean result = true;
        EmailPolicyRepository database = DatabaseFactory.createEmailPolicyDatabase(context);
        try {
            MailAccount mailAccount;
            // The loop ends when findNextAccount returns null or a row delete fails, so each pass
            // relies on deleteById removing the row it just fetched. An empty repository returns true
            // without calling the listener.
            while ((mailAccount = database.loadFirstEmailAccount()) != null) {
                if (mailAccount.getAccountId() == null)
                    listener.addAccount(mailAccount.getEmail(), mailAccount.getIncomingProtocol(), mailAccount.getIncomingServer());
                else
                    result = listener.removeAccount(mailAccount.getAccountId()) && result;
                if (!database.deleteEmailAccount(mailAccount.getId())) {
                    result = false;
                    break;
                }
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Deleting Email accounts");
        }
        finally {
            database.close();
        }
        return result;
    }

    /**
     * Finalize the email settings.
     *
     * @param aAccountId The new Email account id.
     *
     * @return {@code true} if the settings were successfully finalized.
     * @throws ServiceException if the device doesn't have SAFE enabled.
     */
    @Override
    public boolean finalizeAccount(long aAccountId, String aEmail, String aIncomingServer, String aIncomingProtocol) throws ServiceException
    {
        FileLogger.debug(TAG, "finalizeAccountSettings, aAccountId=" + aAccountId);
        boolean result = true;
        EmailPolicyRepository database = DatabaseFactory.createEmailPolicyDatabase(context);
        try {
            // The protocol text is converted first because rows are matched on email, incoming
            // server and protocol together.
            EmailUtils protocol = EmailUtils.protocolFromString(aIncomingProtocol);
            MailAccount mailAccount = database.loadEmailAccount(aEmail, aIncomingServer, protocol);
            // With no matching row this returns false and makes no listener call. A match has the
            // device id saved before the listener is told, so the id stays stored even if the
            // listener then throws.
            if (mailAccount != null) {
                mailAccount.setAccountId(aAccountId);
                database.saveEmailAccount(mailAccount);
                listener.finalizeAccount(aAccountId, mailAccount.getAccountName(), mailAccount.isDefaultAccount(), mailAccount.getUserDisplayName());
            }
            else
                result = false;
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Finalizing Email account settings");
        }
        finally {
            database.close();
        }
        return result;
    }

    /**
     * Set an Email account to SAFE.
     *
     * @param aEmail Identity email address.
     * @param aEmailLabel A label to be used as account name.
     * @param aIncomingUser Username used to connect with the mailbox server.
     * @param aIncomingServer Mailbox server name or IP address.
     * @param aIncomingPort Mailbox port number.
     * @param aDomain Account domain.
     * @param aProtocol Email protocol.
     * @param aPassword Mailbox password.
     * @param aDaysToSync Number of days of mail to synchronize.
     * @param aOutgoingServer SMTP server name or IP address.
     * @param aOutgoingUser Username used to connect with the SMTP server.
     * @param aPeakSyncSchedule Peak sync schedule.
     * @param aOffPeakSyncSchedule Off-peak sync schedule.
     * @param aUseSsl {@code true} if using SSL or TLS;
     * @param aUserDisplayName User display name.
     *
     * @return {@code true} if the account was successfully added.
     * @throws ServiceException if the device doesn't have SAFE enabled or one of the parameters is invalid.
     */
    @Override
    public boolean saveNewAccount(
        String aEmail,
        String aEmailLabel,
        String aIncomingUser,
        String aIncomingServer,
        int aIncomingPort,
        String aDomain,
        EmailUtils aProtocol,
        String aPassword,
        int aDaysToSync,
        String aOutgoingServer,
        String aOutgoingUser,
        EmailSyncSchedule aPeakSyncSchedule,
        EmailSyncSchedule aOffPeakSyncSchedule,
        boolean aUseSsl,
        boolean aDefaultAccount,
        String aUserDisplayName,
        String aGuid) throws ServiceException
    {
        FileLogger.verbose(TAG, "saveNewAccount()" + ", aEmail=" + aEmail + ", aIncomingUser=" + aIncomingUser + ", aIncomingServer=" + aIncomingServer);
        // This check runs before the try, so these failures are not logged and nothing reaches the
        // listener or the database.
        if (TextUtils.isEmpty(aEmail) || TextUtils.isEmpty(aIncomingUser) || TextUtils.isEmpty(aIncomingServer))
            throw new ServiceException(ServiceException.ErrorCode.INVALID_PARAMETERS, "Saving Email account");
        boolean result;
        try {
            long messageId = listener.createAccount(aEmail, aEmailLabel, aIncomingUser, aIncomingServer, aIncomingPort, aDomain, aProtocol, aPassword, aDaysToSync, aOutgoingServer, aOutgoingUser, aPeakSyncSchedule, aOffPeakSyncSchedule, aUseSsl);
            // -1 from createAccount means failure. Any other value means the device accepted the
            // account, and the row is stored.
            result = messageId != -1;
            if (result) {
                MailAccount mailAccount = new MailAccount();
                mailAccount.setEmail(aEmail);
                mailAccount.setAccountName(aEmailLabel);
                mailAccount.setIncomingServer(aIncomingServer);
                mailAccount.setIncomingProtocol(aProtocol);
                mailAccount.setDefaultAccount(aDefaultAccount);
                mailAccount.setUserDisplayName(aUserDisplayName);
                mailAccount.setGuid(aGuid);
                EmailPolicyRepository database = DatabaseFactory.createEmailPolicyDatabase(context);
                try {
                    database.saveEmailAccount(mailAccount);
                }
                finally {
                    database.close();
                }

                // A zero id leaves the row without a device account id and skips finalization. A
                // later finalizeAccount call with the same email, server and protocol can attach
                // it. A nonzero id finalizes at once, and that result is returned.
                if (messageId != 0)
                    result = finalizeAccount(messageId, aEmail, aIncomingServer, aProtocol.getProtocolString());
            }
        }
        catch (SecurityException ex) {
            FileLogger.warnThrowable(TAG, ex);
            throw new ServiceException(ServiceException.ErrorCode.SAFE_NOT_ENABLED, "Saving Email account");
        }
        return result;
    }
}
