/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.accounts.EmailAccount (the Knox
 * SDK is not publicly served): the settings of one IMAP/POP3 account on the device.
 */
package com.samsung.android.knox.accounts;

public class EmailAccount {

    public long id;
    public String emailAddress;
    public String displayName;
    public String senderName;
    public String incomingProtocol;
    public String incomingServerAddress;
    public int incomingServerPort;
    public String incomingServerLogin;
    public String incomingServerPassword;
    public String incomingSecurity;
    public String outgoingServerAddress;
    public int outgoingServerPort;
    public String outgoingServerLogin;
    public String outgoingServerPassword;
    public String outgoingSecurity;
    public boolean notify;
    public boolean isDefault;
}
