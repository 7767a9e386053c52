package safe.application;

import java.util.List;

import app.model.AgeThreshold;
import app.model.CheckInInterval;
import app.model.HistoryRetention;
import app.model.SyncMode;

/**
 * Exchange ActiveSync accounts through SAFE.
 */
public interface ExchangeAccountService
{
    boolean deleteAccount(String aGuid) throws ServiceException;

    boolean deleteAllAccounts() throws ServiceException;

    boolean finalizeAccount(long aAccountId, String aAccountName) throws ServiceException;

    boolean saveNewAccount3(String aEmail, String aUser, String aDomain, String aUrl, String aLabel, AgeThreshold aDaysToSync, boolean aUseSsl, boolean aDefaultAccount, boolean aSyncCalendar, boolean aSyncContacts, boolean aSyncTasks, boolean aSyncNotes, CheckInInterval aPeakSchedule, CheckInInterval aOffPeakSchedule, int aPeakDays, int aPeakStart, int aPeakEnd, SyncMode aRoamingSync, String aPassword, HistoryRetention aHistoryRetention, String aGuid) throws ServiceException;

    List getAccounts() throws ServiceException;
}
