/*
 * Formats records for the log file as one timestamped line each and writes a device summary header
 * at the start of every file the handler opens. Device and agent details are gathered once in the
 * constructor; getHead appends the current UTC time and fills a fixed template in list order.
 */
package logging;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import safe.application.KnoxActivator;

import app.model.DeviceUtils;
import app.model.ServiceLocator;

final class LogFormatter extends SimpleFormatter {
    //---------------------------- INSTANCE FIELDS --------------------//
    private final List infoLines;

    //---------------------------- CONSTRUCTORS -----------------------//

    public LogFormatter(Context context) {
        // Checked up front because buildDeviceInfo reads through the context.
        if(context == null)
            throw new IllegalArgumentException("Context can't be null");

        infoLines = buildDeviceInfo(context);
    }

    //-------------------------- INSTANCE METHODS ---------------------//

    private List buildDeviceInfo(Context context)
    {
        List infoLines = new ArrayList();

        infoLines.add(DeviceUtils.getVersionName(context));
        // Fills the template's %d placeholder, so it must be an integer type or String.format
        // throws; every other placeholder is %s.
        infoLines.add(DeviceUtils.getVersionCode(context));
        String imeis = DeviceUtils.getAllImeis(context);
        // Empty values are replaced with fixed placeholders so every header line has text.
        infoLines.add(TextUtils.isEmpty(imeis) ? "000000000000000" : imeis);
        String wifiMac = DeviceUtils.getWifiMacAddress(context);
        infoLines.add(TextUtils.isEmpty(wifiMac) ? "-" : wifiMac);
        String serial = DeviceUtils.getSerialNumber(context);
        infoLines.add(TextUtils.isEmpty(serial) ? "-" : serial);
        String serialWithKnox = "-";
        // Any exception leaves "-", so building the header never fails on this lookup.
        try {
            serialWithKnox = KnoxActivator.getDeviceApi().getSerialNumber();
        } catch (Exception ex) {}
        infoLines.add(serialWithKnox);
        String androidId = DeviceUtils.getAndroidId(context);
        infoLines.add(TextUtils.isEmpty(androidId) ? "-" : androidId);
        infoLines.add(Build.MODEL);
        infoLines.add(Build.VERSION.RELEASE);
        String instanceGuid = ServiceLocator.getAgentSettings().getServerGuid();
        infoLines.add(TextUtils.isEmpty(instanceGuid) ? "Not set" : instanceGuid);
        String clientGuid = ServiceLocator.getAgentSettings().getClientGuid();
        infoLines.add(TextUtils.isEmpty(clientGuid) ? "Not set" : clientGuid);
        infoLines.add(DeviceUtils.getManagementType(context).getDisplayName());
        infoLines.add(DeviceUtils.getSystemUpdatePolicyDescription(context));
        // The four parts of splitDuration are read as days, hours, minutes and seconds, in that
        // order.
        int[] uptime = DeviceUtils.splitDuration(SystemClock.uptimeMillis());
        infoLines.add(String.format(Locale.US, "%d days, %d hours, %d minutes and %d seconds", uptime[0], uptime[1], uptime[2], uptime[3]));

        return infoLines;
    }

    @Override
    public String format(LogRecord record) {
        // Each record begins with CRLF instead of ending with one; the source class holds the "tag
        // line" text set in FileLogger.log.
        return String.format("\r\n%s  %s %s : %s",
            DateFormat.format("yyyy-MM-dd kk:mm:ss", record.getMillis()),
                record.getLevel().getName(),
                record.getSourceClassName(),
                record.getMessage());
    }

    @Override
    public String getHead(Handler h) {
        // Formatting a UTC calendar makes this header time UTC whatever the device zone.
        Calendar current = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // Copied so the appended time does not grow infoLines each time a new file is opened.
        List headerArgs = new ArrayList(infoLines);
        headerArgs.add(DateFormat.format("yyyy-MM-dd kk:mm:ss", current));

        return String.format(Locale.US,
                "\n******\nAcme Device client v.%s (build %d)\n\nIMEI                    : %s\nWiFi MAC                : %s\nSerial number           : %s\nSerial number (KNOX)    : %s\nAndroid ID              : %s\nModel                   : %s\nFirmware                : Android %s\nInstance GUID           : %s\nClient GUID             : %s\nManagement type         : %s\nSystem update policy    : %s\nDevice uptime           : %s\nCurrent UTC time        : %s\n******\n\n",
                headerArgs.toArray());
    }
}
