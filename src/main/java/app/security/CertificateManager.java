package app.security;

/**
 * Makes the alarm heard: raises the sound volumes while an alarm notification is shown, plays
 * the alarm sound and, when the alarm is over, puts everything back.
 */
public interface CertificateManager {
    void onAlarmNotification();
    void playAlarm();
    void clear();
}
