package safe.application;

import app.model.EmailSyncSchedule;
import app.model.EmailUtils;

/**
 * IMAP/POP3 email accounts through SAFE.
 */
public interface EmailAccountService
{
    boolean deleteAccount(String aGuid) throws ServiceException;

    boolean deleteAllAccounts() throws ServiceException;

    boolean finalizeAccount(long aAccountId, String aEmail, String aIncomingServer, String aIncomingProtocol) throws ServiceException;

    boolean saveNewAccount(String aEmail, String aEmailLabel, String aIncomingUser, String aIncomingServer, int aIncomingPort, String aDomain, EmailUtils aProtocol, String aPassword, int aDaysToSync, String aOutgoingServer, String aOutgoingUser, EmailSyncSchedule aPeakSyncSchedule, EmailSyncSchedule aOffPeakSyncSchedule, boolean aUseSsl, boolean aDefaultAccount, String aUserDisplayName, String aGuid) throws ServiceException;
}
