/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.accounts.EmailAccountPolicy (the
 * Knox SDK is not publicly served). It keeps the IMAP/POP3 accounts it is given, each under a new
 * id. Every call first passes EnterpriseDeviceManager.enforceLicense(), which refuses it while no
 * Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox.accounts;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class EmailAccountPolicy {

    private final Map<Long, EmailAccount> accounts = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * @return the id of the new account, or -1 when an account for the same address, protocol and
     *         incoming server already exists
     */
    public synchronized long createAccount(EmailAccount account) {
        EnterpriseDeviceManager.enforceLicense();
        for (EmailAccount existing : accounts.values()) {
            if (same(existing, account.emailAddress, account.incomingProtocol, account.incomingServerAddress))
                return -1;
        }
        account.id = nextId++;
        accounts.put(account.id, account);
        return account.id;
    }

    public synchronized EmailAccount getAccountDetails(long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        return accounts.get(accountId);
    }

    /**
     * @return the account's id, or -1 when there is no such account
     */
    public synchronized long setAccountName(String accountName, long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        EmailAccount account = accounts.get(accountId);
        if (account == null)
            return -1;
        account.displayName = accountName;
        return accountId;
    }

    /**
     * @return the account's id, or -1 when there is no such account
     */
    public synchronized long setSenderName(String senderName, long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        EmailAccount account = accounts.get(accountId);
        if (account == null)
            return -1;
        account.senderName = senderName;
        return accountId;
    }

    public synchronized boolean setAsDefaultAccount(long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        if (!accounts.containsKey(accountId))
            return false;
        for (EmailAccount account : accounts.values())
            account.isDefault = account.id == accountId;
        return true;
    }

    public synchronized boolean deleteAccount(long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        return accounts.remove(accountId) != null;
    }

    /**
     * Removes an account that was requested but never given an id to its admin.
     */
    public synchronized boolean removePendingAccount(String emailAddress, String protocol, String incomingServerAddress) {
        EnterpriseDeviceManager.enforceLicense();
        for (Iterator<EmailAccount> it = accounts.values().iterator(); it.hasNext();) {
            if (same(it.next(), emailAddress, protocol, incomingServerAddress)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static boolean same(EmailAccount account, String emailAddress, String protocol, String incomingServerAddress) {
        return eq(account.emailAddress, emailAddress) && eq(account.incomingProtocol, protocol)
                && eq(account.incomingServerAddress, incomingServerAddress);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
