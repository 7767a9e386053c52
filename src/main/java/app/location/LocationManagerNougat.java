package app.location;

import android.content.Context;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;

import app.model.ServiceLocator;
import device.power.PreferenceChangeListener;
import logging.FileLogger;

import com.welririo.client.engine.scheduledjobs.NMEACleanUpJob;

public class LocationManagerNougat extends BaseLocationManager {

    /**
     * Static so every instance adds and removes the same listener object; a per-instance listener
     * could not be removed through another instance.
     */
    private static OnNmeaMessageListener nmeaListener;
    
    /**
     * Create a new instance.
     *
     * @param aContext the application context
     */
    public LocationManagerNougat(Context aContext) {
        super(aContext);
        
        if (nmeaListener == null) {
            // Created once by the first instance; the lambda keeps that instance, so all messages
            // are stored through its context.
            nmeaListener = (aMessage, aTimestamp) -> onNmeaReceived(aMessage, aTimestamp);
        }
    }
    
    /**
     * Store the received NMEA message.
     *
     * @param aNmea message
     * @param aTimestamp timestamp
     */
    private void onNmeaReceived(String aNmea, long aTimestamp) {
        FileLogger.verbose("LocationManagerNougat", "onNmeaReceived(), aTimestamp=" + aTimestamp + ", aNmea=" + aNmea);
        storeNmea(aTimestamp, aNmea);
    }

    /**
     * Add or remove NMEA message handler.
     *
     * @param aEnabled if true adds the NMEA message handler, otherwise removes it
     */
    @Override
    protected void toggleNmeaListener(boolean aEnabled) {
        FileLogger.debug("LocationManagerNougat", "doToggleNmeaListener(), aEnabled=" + aEnabled);
        // Adds only when both the argument and the stored setting allow it; true with the setting
        // off changes nothing.
        if (aEnabled && ServiceLocator.getAgentSettings().isCollectSatelliteData()) {
            // Messages are delivered on the main looper.
            locationManager.addNmeaListener(nmeaListener, new Handler(Looper.getMainLooper()));
            // Cancelled before scheduling so only one clean-up job stays queued.
            PreferenceChangeListener.cancelJobByTag("NMEACleanUpJob");
            NMEACleanUpJob.schedule();
        } else if (!aEnabled) {
            locationManager.removeNmeaListener(nmeaListener);
            PreferenceChangeListener.cancelJobByTag("NMEACleanUpJob");
        }
    }
}
