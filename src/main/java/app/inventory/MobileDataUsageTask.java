/*
 * Reports daily network traffic totals for the last 99 days on devices whose management mode is
 * not NORMAL. Starting from midnight UTC today, it steps back one day at a time and runs two
 * NetworkStatsManager summary queries per day. Each query sums received and transmitted bytes over
 * all its buckets and adds one usage record to the inventory.
 */
package app.inventory;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.TimeZone;

import app.model.ManagementMode;
import app.model.DeviceUtils;
import device.management.Inventory;
import logging.FileLogger;

final class MobileDataUsageTask implements InventoryTask {

    private final Context context;

    MobileDataUsageTask(Context context) {
        this.context = context;
    }

    @Override
    public void collect(Inventory inventory) {
        NetworkStatsManager nsm = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
        ManagementMode type = DeviceUtils.getManagementType(context);
        // Unmanaged devices are skipped, although the system services above are fetched either
        // way.
        if (type != ManagementMode.NORMAL) {
            FileLogger.debug("MobileDataUsageTask", "Starting mobile data usage inventory collection...");
            try {
                // Clearing the time fields pins the calendar to 00:00 UTC of the current day, so
                // every window starts on a UTC day boundary.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);

                // i runs from 1 to 99, and the 24-hour step comes before the first query, so
                // today's partial day is never queried. The first window is yesterday 00:00 to
                // today 00:00 (86,400,000 ms later), and the last window starts 99 days back.
                for (int i = 1; i < 100; i++) {
                    //Query network stats day by day
                    calendar.add(Calendar.HOUR, -24);
                    NetworkStats networkStats  = nsm.querySummary(0, tm.getSubscriberId(), calendar.getTimeInMillis(), calendar.getTimeInMillis() + 86400000);
                    long Rx = 0;
                    long RxR = 0;
                    long Tx = 0;
                    long TxR = 0;

                    if (networkStats != null) {
                        while (networkStats.hasNextBucket()) {
                            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                            networkStats.getNextBucket(bucket);
                            Rx += bucket.getRxBytes();
                            Tx += bucket.getTxBytes();
                            // Roaming buckets are counted twice: once in the overall totals and
                            // again in the roaming totals.
                            if (bucket.getRoaming() == NetworkStats.Bucket.ROAMING_YES) {
                                RxR += bucket.getRxBytes();
                                TxR += bucket.getTxBytes();
                            }
                        }
                        networkStats.close();
                        inventory.addNetworkUsage(1, calendar.getTimeInMillis(), calendar.getTimeInMillis() + 86400000, Rx, RxR, Tx, TxR);
                    }

                    // Only Rx and Tx are reset for the second query. That query passes an empty
                    // subscriber ID and records zero for both roaming values.
                    Rx = 0;
                    Tx = 0;
                    networkStats  = nsm.querySummary(1, "", calendar.getTimeInMillis(), calendar.getTimeInMillis() + 86400000);
                    if (networkStats != null) {
                        while (networkStats.hasNextBucket()) {
                            NetworkStats.Bucket bucket = new NetworkStats.Bucket();
                            networkStats.getNextBucket(bucket);
                            Rx += bucket.getRxBytes();
                            Tx += bucket.getTxBytes();
                        }
                        networkStats.close();
                        inventory.addNetworkUsage(2, calendar.getTimeInMillis(), calendar.getTimeInMillis() + 86400000, Rx, 0, Tx, 0);
                    }
                }
            } catch (RemoteException | SecurityException e) {
                // A RemoteException or SecurityException ends the whole loop, but the days already
                // added stay in the inventory.
                FileLogger.error("MobileDataUsageTask", e.getMessage());
            } catch (NullPointerException e) {
                FileLogger.warn("MobileDataUsageTask", "NullPointerException from NetworkStatsService.java");
            }
        }
    }
}
