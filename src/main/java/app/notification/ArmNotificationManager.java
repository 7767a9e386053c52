/*
 * Builds and posts the app's Android notifications through the system NotificationManager fetched
 * in the constructor. initNotificationChannels registers four channel ids on API 26 and later,
 * each built by createChannel. showNotification and the two foreground builders then post to those
 * ids by plain string, so the ids here and the ones callers pass must match. When the channel is
 * channel_alarm, showNotification adds an alarm sound on older releases, an insistent flag, a
 * scheduled timeout and a call to the certificate manager. cancelNotification removes a
 * notification by the same integer id used to post it.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dcmglobal.client.testing.R;
import com.welririo.client.engine.scheduledjobs.NotificationTimeoutJob;
import com.welririo.client.ui.MainActivity;

import app.model.ServiceLocator;

import logging.FileLogger;

class ArmNotificationManager implements NotificationSender {
    private final Context context;
    private final NotificationManager notificationManager;

    public ArmNotificationManager(Context aContext)
    {
        this.context = aContext;
        notificationManager = (NotificationManager)aContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds a channel but does not register it. It is only reached from inside the API 26 check
     * in initNotificationChannels, since NotificationChannel does not exist on earlier releases.
     * Every channel gets the same visible name from notification_channel_name and is told apart
     * only by aDescription. Private lock-screen visibility hides the content on a secure lock
     * screen.
     */
    private NotificationChannel createChannel(String aId, String aDescription, int aImportance)
    {
        FileLogger.verbose("ARMNotificationManager", "createChannel(), aId=" + aId + ", aDescription=" + aDescription + ", aImportance=" + aImportance);

        NotificationChannel result = new NotificationChannel(aId, context.getString(R.string.notification_channel_name), aImportance);
        result.setDescription(aDescription);
        result.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        // Only channels above IMPORTANCE_MIN blink the light; of the four registered,
        // channel_foreground (MIN) is the one left without it.
        if (aImportance > NotificationManager.IMPORTANCE_MIN)
        {
            result.enableLights(true);
            result.setLightColor(Color.BLUE);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see app.notification.NotificationSender#cancelNotification(int)
     */
    @Override
    public void cancelNotification(int aNotificationId) {
        // Cancelling an id that is not currently shown does nothing.
        notificationManager.cancel(aNotificationId);
    }

    /* (non-Javadoc)
     * @see app.notification.NotificationSender#createForegroundNotification()
     */
    @Override
    public Notification createForegroundNotification() {
        final Intent notificationIntent = new Intent();
        // Uses an empty Intent with request code 0, whereas createDefaultForegroundNotification
        // targets MainActivity with request code 600, so the two produce distinct PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE );

        Notification notification =
                new NotificationCompat.Builder(context, "channel_foreground")
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setContentText(context.getString(R.string.notification_body_foreground_service))
                        .setSmallIcon(R.drawable.notification_icon)
                        .build();

        return notification;
    }

    /* (non-Javadoc)
     * @see app.notification.NotificationSender#initNotificationChannels()
     */
    @Override
    public void initNotificationChannels() {
        FileLogger.verbose("ARMNotificationManager", "initNotificationChannels()");
        // Channels exist only from API 26. On older releases nothing is registered, and the
        // per-notification lights and alarm sound set in showNotification apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel alarmChannel = createChannel("channel_alarm",
                    context.getString(R.string.notification_channel_description_alarm),
                    NotificationManager.IMPORTANCE_MAX);

            // the alarm channel plays the default alarm sound on the alarm stream
            AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
            audioAttributes.setUsage(AudioAttributes.USAGE_ALARM);
            audioAttributes.setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED);
            audioAttributes.setLegacyStreamType(AudioManager.STREAM_ALARM);
            audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);

            alarmChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), audioAttributes.build());
            alarmChannel.setBypassDnd(true);

            // Registering an id that already exists does not change its sound, importance or
            // bypass setting, so edits to these settings only take effect where the channel is
            // created fresh.
            notificationManager.createNotificationChannel(alarmChannel);

            notificationManager.createNotificationChannel(createChannel("channel_normal_priority",
                    context.getString(R.string.notification_channel_description_normal_priority),
                    NotificationManager.IMPORTANCE_DEFAULT));

            notificationManager.createNotificationChannel(createChannel("channel_high_priority",
                    context.getString(R.string.notification_channel_description_high_priority),
                    NotificationManager.IMPORTANCE_HIGH));

            NotificationChannel serviceChannel = createChannel("channel_foreground",
                    context.getString(R.string.notification_channel_description_foreground),
                    NotificationManager.IMPORTANCE_MIN);
            notificationManager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public Notification createDefaultForegroundNotification()
    {
            // Same look and behaviour as createForegroundNotification, but tapping opens
            // MainActivity.
            return new NotificationCompat.Builder(this.context, "channel_foreground")
                    .setContentIntent(PendingIntent.getActivity
                            (
                                    this.context,
                                    600,
                                    new Intent(this.context, MainActivity.class),
                                    PendingIntent.FLAG_IMMUTABLE
                            )
                    )
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setContentText(this.context.getString(R.string.notification_body_foreground_service))
                    .setSmallIcon(R.drawable.notification_icon)
                    .build();
    }

    /* (non-Javadoc)
     * @see app.notification.NotificationSender#showNotification(int, java.lang.String, android.content.Intent, boolean, java.lang.String)
     */
    @Override
    public void showNotification(int aNotificationId, String aNotificationText, Intent aActivity, boolean aAutoCancel,
                                 String aChannel) {
        FileLogger.verbose("ARMNotificationManager", "notify(), aNotificationId=" + aNotificationId + ", aNotificationText=\"" + aNotificationText + "\", aAutoCancel=" + aAutoCancel);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setContentIntent(PendingIntent.getActivity(context, aNotificationId, aActivity, PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_IMMUTABLE))
                        .setContentTitle(context.getString(R.string.notification_title))
                        .setContentText(aNotificationText)
                        .setTicker(context.getString(R.string.notification_announcement))
                        .setSmallIcon(R.drawable.notification_icon)
                        .setLights(Color.BLUE, 1500, 1500)
                        .setOngoing(true)
                        .setAutoCancel(aAutoCancel)
                        .setChannelId(aChannel);

        // The match is case-insensitive, and a null channel simply skips this branch because
        // equalsIgnoreCase returns false for null.
        if ("channel_alarm".equalsIgnoreCase(aChannel))
        {
            ServiceLocator.getCertificateManager().onAlarmNotification();
            // Up to API 25 the sound must sit on the notification itself; from API 26 the
            // channel_alarm channel supplies it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1)
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), AudioManager.STREAM_ALARM);
        }
        Notification notification = builder.build();
        if ("channel_alarm".equalsIgnoreCase(aChannel))
        {
            // The insistent flag is ORed into the built Notification and makes the sound repeat
            // until the notification is cancelled or the notification shade is opened.
            notification.flags |= Notification.FLAG_INSISTENT;
            NotificationTimeoutJob.scheduleTimeout(aNotificationId);
        }
        // Posting with an id that is already shown replaces that notification rather than adding a
        // second one.
        notificationManager.notify(aNotificationId, notification);
    }

}
