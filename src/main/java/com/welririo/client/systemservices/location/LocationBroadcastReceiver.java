/*
 * Handles location and battery-low broadcasts only while location tracking is enabled in the agent
 * settings, and ignores them all otherwise. A battery-low action asks the location tracker to
 * check the battery. The two track-location actions, matched ignoring case, pass the attached
 * location and its provider to the tracker.
 */
package com.welririo.client.systemservices.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.welririo.client.engine.scheduledjobs.LocationReportJob;

import app.model.LocationProvider;
import app.model.ServiceLocator;

import logging.FileLogger;

public class LocationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "LocationBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        FileLogger.debug(TAG, "onReceive(), action=" + intent.getAction());

        if (ServiceLocator.getAgentSettings().isLocationTrackingEnabled()) {
            String action = intent.getAction();
            if(Intent.ACTION_BATTERY_LOW.equalsIgnoreCase(action)){
            	ServiceLocator.getLocationTracker().checkBattery();
            }
            else{
	            if ("com.welririo.client.systemservices.location.TRACK_LOCATION".equalsIgnoreCase(action) || "com.welririo.client.systemservices.location.TRACK_LOCATION_SINGLE".equalsIgnoreCase(action)) {
	                Location location = (Location) intent.getExtras().get(LocationManager.KEY_LOCATION_CHANGED);
	                // The provider arrives in the "type" extra as an int, defaults to the UNKNOWN
	                // value and is converted back with LocationProvider.fromValue.
	                int locationProvider = intent.getIntExtra("type", LocationProvider.UNKNOWN.getValue());
	                if (location == null) {
	                	// An intent without a location is only logged; nothing is saved or
	                	// scheduled.
	                	FileLogger.debug(TAG, "onReceive(), received action \"" + action + "\", but the intent contains no location extra");
	                }
	                else if(ServiceLocator.getLocationTracker().saveLocation(location, LocationProvider.fromValue(locationProvider))){
                		// A report is scheduled only when saveLocation returned true for this
                		// location.
                		LocationReportJob.scheduleReport();
	                }
	            }
            }
        }
    }
}
