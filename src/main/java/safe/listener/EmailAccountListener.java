package safe.listener;

import android.content.Context;

import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.accounts.EmailAccount;
import com.samsung.android.knox.accounts.EmailAccountPolicy;

import app.model.EmailSyncSchedule;
import app.model.EmailUtils;

/**
 * Applies IMAP/POP3 accounts to the device through the Knox EmailAccountPolicy. Knox refuses
 * every call with a SecurityException when SAFE is not enabled; the handler maps it.
 */
public class EmailAccountListener
{
    private final EmailAccountPolicy policy;

    public EmailAccountListener(Context aContext)
    {
        policy = EnterpriseDeviceManager.getInstance(aContext).getEmailAccountPolicy();
    }

    /**
     * Parameters follow the caller's order: address, account name, incoming user, server, port and
     * password, protocol, outgoing server, port, user and password, incoming and outgoing security,
     * user notifications.
     *
     * @return -1 if the device rejected the account, 0 if the result comes later by broadcast, or
     *         the new account id.
     */
    public long createAccount(String aEmail, String aAccountName, String aIncomingUser, String aIncomingServer, int aIncomingPort, String aIncomingPassword, EmailUtils aProtocol, String aOutgoingServer, int aOutgoingPort, String aOutgoingUser, String aOutgoingPassword, EmailSyncSchedule aIncomingSecurity, EmailSyncSchedule aOutgoingSecurity, boolean aNotify)
    {
        EmailAccount account = new EmailAccount();
        account.emailAddress = aEmail;
        account.displayName = aAccountName;
        account.incomingServerLogin = aIncomingUser;
        account.incomingServerAddress = aIncomingServer;
        account.incomingServerPort = aIncomingPort;
        account.incomingServerPassword = aIncomingPassword;
        account.incomingProtocol = aProtocol != null ? aProtocol.getProtocolString() : null;
        account.outgoingServerAddress = aOutgoingServer;
        account.outgoingServerPort = aOutgoingPort;
        account.outgoingServerLogin = aOutgoingUser;
        account.outgoingServerPassword = aOutgoingPassword;
        account.incomingSecurity = aIncomingSecurity != null ? aIncomingSecurity.getCode() : null;
        account.outgoingSecurity = aOutgoingSecurity != null ? aOutgoingSecurity.getCode() : null;
        account.notify = aNotify;
        return policy.createAccount(account);
    }

    /**
     * Removes an account that was requested but has no device account id yet.
     */
    public boolean addAccount(String aEmail, EmailUtils aProtocol, String aIncomingServer)
    {
        return policy.removePendingAccount(aEmail, aProtocol != null ? aProtocol.getProtocolString() : null, aIncomingServer);
    }

    public boolean removeAccount(Long aAccountId)
    {
        return policy.deleteAccount(aAccountId);
    }

    public boolean finalizeAccount(long aAccountId, String aAccountName, boolean aDefault, String aUserDisplayName)
    {
        EmailAccount account = policy.getAccountDetails(aAccountId);
        if (account == null)
            return false;
        account.displayName = aAccountName;
        account.senderName = aUserDisplayName;
        if (policy.setAccountName(aAccountName, aAccountId) < 0 || policy.setSenderName(aUserDisplayName, aAccountId) < 0)
            return false;
        return !aDefault || policy.setAsDefaultAccount(aAccountId);
    }
}
