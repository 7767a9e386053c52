/*
 * Reads an email account policy from the node on every call. It covers incoming and outgoing
 * server, port, user name, password and security, plus display name and two flags. Enum getters
 * map an absent element straight to UNKNOWN, and password getters turn an empty value into null.
 * validate requires only the email address, incoming user name and incoming server. They are
 * checked in that order, so the first gap found is the one reported.
 */
package app.policy;

import android.text.TextUtils;

import app.message.MessageNode;
import app.message.MissingItemException;
import app.model.EmailSyncSchedule;
import app.model.EmailUtils;
import app.model.MessageType;

public class EmailAccountPolicy extends PolicyData {
    EmailAccountPolicy(MessageNode data) {
        super(data);
    }

    public String getAccountName() {
        return data.getSubValue("AccountName");
    }

    public String getEmailAddress() {
        return data.getSubValue("EmailAddress");
    }

    public EmailSyncSchedule getIncomingSecurity() {
        // A null value skips fromCode and gives UNKNOWN; a present but unrecognized code is left
        // to EmailSyncSchedule.fromCode.
        String schedule = data.getSubValue("IncomingSecurity");
        return schedule == null
                ? EmailSyncSchedule.UNKNOWN
                : EmailSyncSchedule.fromCode(schedule);
    }

    public String getIncomingPassword() {
        String pwd = data.getSubValue("IncomingPassword");
        // Absent and empty passwords both come back as null, so callers need only one null check.
        return TextUtils.isEmpty(pwd)
                ? null
                : pwd;
    }

    public EmailUtils getIncomingProtocol() {
        // An absent protocol returns UNKNOWN without calling fromValue.
        Integer protocol = data.getInteger("IncomingProtocol");

        return protocol == null
                ? EmailUtils.UNKNOWN
                : EmailUtils.fromValue(protocol);
    }

    public String getIncomingServer() {
        return data.getSubValue("IncomingServer");
    }

    /**
     * Ports stay boxed and the getInteger result is returned unchanged, so callers must allow for
     * null.
     */
    public Integer getIncomingPort() {
        return data.getInteger("IncomingPort");
    }

    public String getIncomingUserName() {
        return data.getSubValue("IncomingUserName");
    }

    public boolean isUserNotificationsEnabled() {
        return data.getBoolean("UserNotificationsEnabled");
    }

    public EmailSyncSchedule getOutgoingSecurity() {
        String schedule = data.getSubValue("OutgoingSecurity");
        return schedule == null
                ? EmailSyncSchedule.UNKNOWN
                : EmailSyncSchedule.fromCode(schedule);
    }

    public String getOutgoingPassword() {
        String pwd = data.getSubValue("OutgoingPassword");
        return TextUtils.isEmpty(pwd)
                ? null
                : pwd;
    }

    public String getOutgoingServer() {
        return data.getSubValue("OutgoingServer");
    }

    public Integer getOutgoingPort() {
        return data.getInteger("OutgoingPort");
    }

    public String getOutgoingUserName() {
        return data.getSubValue("OutgoingUserName");
    }

    public String getUserDisplayName() {
        return data.getSubValue("UserDisplayName");
    }

    public boolean isDefaultAccount() {
        return data.getBoolean("DefaultAccount");
    }

    @Override
    public void validate() throws MissingItemException {
        // Outgoing settings are never validated, so an account with incoming details alone passes.
        if (TextUtils.isEmpty(getEmailAddress())) {
            throw new MissingItemException("EmailAddress", MessageType.POLICY_DEPLOYMENT);
        }

        if (TextUtils.isEmpty(getIncomingUserName())) {
            throw new MissingItemException("IncomingUserName", MessageType.POLICY_DEPLOYMENT);
        }

        if (TextUtils.isEmpty(getIncomingServer())) {
            throw new MissingItemException("IncomingServer", MessageType.POLICY_DEPLOYMENT);
        }
    }
}
