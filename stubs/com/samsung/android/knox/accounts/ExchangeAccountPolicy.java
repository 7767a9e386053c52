/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.accounts.ExchangeAccountPolicy
 * (the Knox SDK is not publicly served). It keeps the Exchange accounts it is given, each under a
 * new id. Every call first passes EnterpriseDeviceManager.enforceLicense(), which refuses it while
 * no Knox licence is activated (always, in this stand-in).
 */
package com.samsung.android.knox.accounts;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ExchangeAccountPolicy {

    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private long nextId = 1;

    /**
     * @return the id of the new account, or -1 when an account for the same address, user and
     *         server already exists
     */
    public synchronized long createAccount(Account account) {
        EnterpriseDeviceManager.enforceLicense();
        for (Account existing : accounts.values()) {
            if (same(existing, account.emailAddress, account.userName, account.domain, account.serverAddress))
                return -1;
        }
        account.id = nextId++;
        accounts.put(account.id, account);
        return account.id;
    }

    public synchronized Account getAccountDetails(long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        return accounts.get(accountId);
    }

    public synchronized boolean updateAccount(Account account) {
        EnterpriseDeviceManager.enforceLicense();
        if (!accounts.containsKey(account.id))
            return false;
        accounts.put(account.id, account);
        return true;
    }

    public synchronized boolean setAsDefaultAccount(long accountId) {
        EnterpriseDeviceManager.enforceLicense();
        if (!accounts.containsKey(accountId))
            return false;
        for (Account account : accounts.values())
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
    public synchronized boolean removePendingAccount(String emailAddress, String userName, String domain, String serverAddress) {
        EnterpriseDeviceManager.enforceLicense();
        for (Iterator<Account> it = accounts.values().iterator(); it.hasNext();) {
            if (same(it.next(), emailAddress, userName, domain, serverAddress)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public synchronized List<Account> getAllEASAccounts() {
        EnterpriseDeviceManager.enforceLicense();
        return new ArrayList<>(accounts.values());
    }

    private static boolean same(Account account, String emailAddress, String userName, String domain, String serverAddress) {
        return eq(account.emailAddress, emailAddress) && eq(account.userName, userName)
                && eq(account.domain, domain) && eq(account.serverAddress, serverAddress);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
