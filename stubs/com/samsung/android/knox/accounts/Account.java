/*
 * Stand-in for the Samsung Knox SDK class com.samsung.android.knox.accounts.Account (the Knox SDK is
 * not publicly served): the settings of one Exchange ActiveSync account on the device.
 */
package com.samsung.android.knox.accounts;

public class Account {

    public long id;
    public String emailAddress;
    public String displayName;
    public String userName;
    public String domain;
    public String serverAddress;
    public String password;
    public boolean useSSL;
    public boolean isDefault;
    public boolean syncCalendar;
    public boolean syncContacts;
    public boolean syncTasks;
    public boolean syncNotes;
    public int syncLookback;
    public int calendarSyncLookback;
    public int peakStartMinute;
    public int peakEndMinute;
    public int peakSyncSchedule;
    public int offPeakSyncSchedule;
    public int peakDays;
    public int roamingSyncSchedule;
}
