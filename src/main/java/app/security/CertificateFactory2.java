package app.security;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;

import app.model.ServiceLocator;
import logging.FileLogger;
import settings.AgentSettings;

/**
 * Constructs the alarm sound manager.
 */
public abstract class CertificateFactory2 {

    public static CertificateManager create(Context aContext) {
        return new AlarmSoundManager(aContext);
    }

    /**
     * The ring and notification volumes in use before the alarm are kept in the settings, so
     * they can be restored even by another process instance.
     */
    private static class AlarmSoundManager implements CertificateManager {
        // The alarm keeps playing after the dialog that started it is gone, until clear().
        private static Ringtone ringtone;

        private final Context context;

        AlarmSoundManager(Context aContext) {
            context = aContext;
        }

        private AudioManager getAudioManager() {
            return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        @Override
        public void onAlarmNotification() {
            AudioManager audioManager = getAudioManager();
            AgentSettings settings = ServiceLocator.getAgentSettings();
            // Only the volumes from before the first alarm are saved; a second alarm must not
            // save the raised ones.
            if (!settings.hasRingStreamVolume()) {
                settings.edit()
                        .setRingStreamVolume(audioManager.getStreamVolume(AudioManager.STREAM_RING))
                        .setNotificationStreamVolume(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION))
                        .commit();
            }
            FileLogger.debug("AlarmSoundManager", "onAlarmNotification(), raising ring and notification volumes");
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_RING, audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
                audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
            } catch (SecurityException e) {
                // Changing volumes is refused in Do Not Disturb mode without policy access
                FileLogger.warnWithThrowable("AlarmSoundManager", e, "Failed to raise volumes");
            }
        }

        @Override
        public void playAlarm() {
            synchronized (AlarmSoundManager.class) {
                if (ringtone != null && ringtone.isPlaying()) {
                    return;
                }
                ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                if (ringtone == null) {
                    FileLogger.warn("AlarmSoundManager", "playAlarm(), no alarm sound available");
                    return;
                }
                ringtone.setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
                FileLogger.debug("AlarmSoundManager", "playAlarm()");
                ringtone.play();
            }
        }

        @Override
        public void clear() {
            synchronized (AlarmSoundManager.class) {
                if (ringtone != null) {
                    ringtone.stop();
                    ringtone = null;
                }
            }
            AgentSettings settings = ServiceLocator.getAgentSettings();
            if (settings.hasRingStreamVolume()) {
                FileLogger.debug("AlarmSoundManager", "clear(), restoring ring and notification volumes");
                AudioManager audioManager = getAudioManager();
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_RING, settings.getRingStreamVolume(), 0);
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, settings.getNotificationStreamVolume(), 0);
                } catch (SecurityException e) {
                    FileLogger.warnWithThrowable("AlarmSoundManager", e, "Failed to restore volumes");
                }
                settings.edit().setRingStreamVolume(null).setNotificationStreamVolume(null).commit();
            }
        }
    }
}
