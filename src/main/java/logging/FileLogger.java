/*
 * Static logging facade that sends every message to logcat and, once initialized and at or above
 * the configured level, also to a rotating file through a java.util.logging Logger. init must run
 * first: it builds the formatter, reads the severity from agent settings, creates the logger and
 * attaches a FileHandler under the app's external files directory. A broadcast receiver
 * re-attaches the handler when media is mounted or storage permission is granted, because the path
 * may be unavailable at start. All public level methods funnel into log, which filters for the
 * file and maps the level to a logcat priority.
 */
package logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.welririo.client.application.ARMApplication;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import app.model.DeviceUtils;
import app.model.ServiceLocator;

import logging.LogLevels.LogLevel;

public abstract class FileLogger {
    /**
     * Built in init, or lazily in attachFileHandler, and reused by every FileHandler attached
     * later, so its header device info is gathered once.
     */
    private static LogFormatter formatter;
    /**
     * Checked before registering so a single receiver serves both storage filters.
     */
    private static BroadcastReceiver receiver;
    /**
     * Null until init; log checks it, so messages sent before init reach only logcat.
     */
    private static Logger logger;
    /**
     * Shared scratch array for the source-name format, guarded by synchronizing on itself in log.
     */
    private static final Object[] sourceArgs = new Object[2];
    /**
     * Minimum level for file output; DEBUG until loadLevel replaces it from settings.
     */
    private static LogLevel level = LogLevels.DEBUG;

    //------------------------- STATIC PUBLIC METHODS -----------------------//

    static void reinit(Context context) throws IOException {
        // Called from ReinitReceiver; swaps the file handler without rebuilding the logger or
        // reloading the level.
        attachFileHandler(context);
    }

    public static void debug(String tag, String msg) {
        log(LogLevels.DEBUG, msg, tag, true);
    }

    public static void debugThrowable(String tag, Throwable ex)
    {
        log(LogLevels.DEBUG, stackTraceToString(ex), tag, true);
    }

    public static void debugWithThrowable(String tag, Throwable ex, String msg)
    {
        // The message and the stack trace become two separate records at the same level.
        log(LogLevels.DEBUG, msg, tag, true);
        log(LogLevels.DEBUG, stackTraceToString(ex), tag, true);
    }

    public static void error(String tag, String msg) {
        log(LogLevels.ERROR, msg, tag, true);
    }

    public static void errorThrowable(String tag, Throwable ex) {
        log(LogLevels.ERROR, stackTraceToString(ex), tag, true);
    }

    public static void errorWithThrowable(String tag, Throwable ex, String msg) {
        log(LogLevels.ERROR, msg, tag, true);
        log(LogLevels.ERROR, stackTraceToString(ex), tag, true);
    }

    public static String getLogFilePath()
    {
        File dir = ARMApplication.getApplication().getExternalFilesDir(null);

        if (dir == null) {
            // Sent to logcat only, since no file can be written here.
            log(LogLevels.VERBOSE, "Cannot access log directory", "ARMLog", false);
            // An empty path tells callers that storage is unavailable.
            return "";
        }

        return new File(dir, "welririo.log").getAbsolutePath();
    }

    private static String stackTraceToString(Throwable ex)
    {
        // A null throwable yields an empty string, which is still logged as an empty record.
        String stackTrace = "";

        if (ex != null)
        {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            stackTrace = sw.toString();
        }

        return stackTrace;
    }

    public static void info(String tag, String msg) {
        log(LogLevels.INFO, msg, tag, true);
    }

    public static void infoWithThrowable(String tag, Throwable ex, String msg) {
        log(LogLevels.INFO, msg, tag, true);
        log(LogLevels.INFO, stackTraceToString(ex), tag, true);
    }

    public static void infoFormat(String tag,
                                  String msgFormat,
                                  Object... args) {
        // With no args msgFormat is logged as is, without being applied as a format.
        if (args.length > 0) {
            // Formatting happens before the level check in log, so its cost is paid even when the
            // record is filtered out.
            log(LogLevels.INFO,
                String.format(msgFormat, args),
                tag,
                true);
        } else {
            log(LogLevels.INFO, msgFormat, tag, true);
        }
    }

    /**
     * Synchronized so concurrent callers cannot create two loggers or register the receiver twice;
     * a second call only warns.
     */
    public static synchronized void init(Context context) throws IOException {
        Log.v("ARMLog", "init()");
        if (logger == null) {
            formatter = new LogFormatter(context);

            // Must precede setLevel below, which uses the level it loads.
            loadLevel();

            // Logger.getLogger returns the same named instance on each call, so handlers attached
            // here stay on it.
            Logger newLogger = Logger.getLogger("welririo.logger");
            newLogger.setLevel(level);
            logger = newLogger;

            if(receiver == null) {
                receiver = new ReinitReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
                // ACTION_MEDIA_MOUNTED broadcasts carry a file: data URI, so without this scheme
                // the filter would not match them.
                filter.addDataScheme("file");
                DeviceUtils.registerReceiverCompat(context, receiver, filter);

                // The permission action carries no data, so it needs its own filter without a
                // scheme.
                IntentFilter permissionFilter = new IntentFilter();
                permissionFilter.addAction(
                    "com.welririo.client.EXTERNAL_STORAGE_PERMISSIONS_GRANTED_ACTION");
                DeviceUtils.registerReceiverCompat(context, receiver, permissionFilter);

            }

            // Runs after logger is assigned, because attachFileHandler reads its handlers.
            attachFileHandler(context);
        }
        else {
            Log.w("ARMLog", "Logger already initialized");
        }
    }

    private static void loadLevel() {
        int value = ServiceLocator.getAgentSettings().getLogSeverity();

        // Unknown setting values map to VERBOSE through fromValue.
        level = LogLevels.fromValue(value);

        Log.d("ARMLog", "Settings loaded, level=" + level.getName());
    }

    static private void log(LogLevel lvl, String msg, String tag, boolean logToFile) {
        if (logger == null) {
            Log.w("ARMLog", "File logger NOT ready");
        }
        else if(logToFile && level.getPriority() <= lvl.getPriority())
        {
            // File output happens only when the current level's priority is at or below the
            // record's: with level DEBUG (3), a VERBOSE call (2) skips the file but still reaches
            // logcat below. A null message becomes a fixed placeholder.
            LogRecord record = new LogRecord(lvl, msg == null ? "message NULL" : msg);
            StackTraceElement[] trace = Thread.currentThread().getStackTrace();

            // index 4 is the code that called the public logging method
            synchronized (sourceArgs) {
                sourceArgs[0] = tag;
                sourceArgs[1] = trace[4].getLineNumber();
                record.setSourceClassName(String.format("%s %s", sourceArgs));
            }
            record.setSourceMethodName("");

            logger.log(record);
        }

        int logCatPriority;
        // Switches on the logcat priority the level carries; the five LogLevels constants fall in
        // cases 2 to 6.
        switch(lvl.getPriority())
        {
            case 2:
                logCatPriority = Log.VERBOSE;
                break;

            case 3:
                logCatPriority = Log.DEBUG;
                break;

            case 4:
                logCatPriority = Log.INFO;
                break;

            case 5:
                logCatPriority = Log.WARN;
                break;

            case 6:
                logCatPriority = Log.ERROR;
                break;

            case 7:
                logCatPriority = Log.ASSERT;
                break;

            default:
                logCatPriority = Log.DEBUG;
                break;
        }
        // Runs on every call, including before init and for records kept out of the file.
        Log.println(logCatPriority, tag, msg== null ? "message NULL" : msg);
    }

    public static void updateLevel() {
        int value = ServiceLocator.getAgentSettings().getLogSeverity();
        // An unchanged setting does nothing, and before init nothing changes either.
        if (logger != null && value != level.intValue()) {
            level = LogLevels.fromValue(value);
            logger.setLevel(level);
            log(LogLevels.DEBUG, "Settings updated, level=" + level.getName(), "ARMLog", false);
        }
    }

    /**
     * Requires logger to be set by init. Being static synchronized, it shares init's lock, so a
     * storage broadcast cannot swap handlers mid-init.
     */
    private synchronized static void attachFileHandler(Context context) throws IOException {
        Log.v("ARMLog", "reinitFileHandler()");

        // closing the previous handlers
        Handler[] handlers = logger.getHandlers();
        for (Handler handler : handlers) {
            try {
                // Closing before removal releases the old handler's files before a new handler
                // opens the same path.
                handler.close();
            } catch (SecurityException e) {
                Log.e("ARMLog", "Cannot close file handler!", e);
            }
            logger.removeHandler(handler);
        }

        // creating new handler if storage is available
        String myLogPath = getLogFilePath();

        // An empty path means no storage; no file handler is attached until a later reinit
        // succeeds.
        if (!TextUtils.isEmpty(myLogPath)) {

            // The pattern has no %g and count is 2, so the handler writes welririo.log.0 and
            // welririo.log.1. Each is capped near 1,000,000 bytes and appended to across restarts.
            // LogUploader reads these names.
            Handler handler = new FileHandler(myLogPath, 1000000, 2, true);

            // init normally sets formatter first; this covers reaching here with none.
            if (formatter == null) {
                formatter = new LogFormatter(context);
            }

            handler.setFormatter(formatter);
            logger.addHandler(handler);
        } else {
            Log.w("ARMLog", "File storage NOT available");
        }
    }

    public static void verbose(String tag, String msg) {
        log(LogLevels.VERBOSE, msg, tag, true);
    }

    public static void verboseFormat(String tag,
                                     String msgFormat,
                                     Object... args)
    {
        if (args.length > 0)
        {
            log(LogLevels.VERBOSE,
                    String.format(msgFormat, args),
                    tag,
                    true);
        }
        else
        {
            log(LogLevels.VERBOSE, msgFormat, tag, true);
        }
    }

    public static void warn(String tag, String msg) {
        log(LogLevels.WARN, msg, tag, true);
    }

    public static void warnThrowable(String tag, Throwable ex)
    {
        log(LogLevels.WARN, stackTraceToString(ex), tag, true);
    }

    public static void warnWithThrowable(String tag, Throwable ex, String msg) {
        log(LogLevels.WARN, msg, tag, true);
        log(LogLevels.WARN, stackTraceToString(ex), tag, true);
    }

    //---------------------------- NESTED TYPES -----------------------//

    private final static class ReinitReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both registered actions lead to the same reinit; if it throws, the old handlers are
            // already removed and the logger is left without a file handler.
            if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())
                || "com.welririo.client.EXTERNAL_STORAGE_PERMISSIONS_GRANTED_ACTION".equals(intent.getAction())) {
                Log.d("ARMLog", "Media mounted or storage permissions granted, performing reinit");
                try {
                    reinit(context);
                } catch (IOException e) {
                    Log.e("ARMLog", "Error performing reinit", e);
                }
            } else {
                Log.w("ARMLog", "Unexpected action: " + intent.getAction());
            }
        }
    }
}
