/*
 * Defines the five levels FileLogger uses, each pairing a java.util.logging value from 0 to 4 with
 * an Android logcat priority. fromValue looks a level up by value, as read from the stored log
 * severity setting.
 */
package logging;

import android.util.Log;
import android.util.SparseArray;

import java.util.logging.Level;

public abstract class LogLevels {

    /**
     * Values 0 to 4 order the levels for Logger filtering; the third argument is the logcat
     * priority that FileLogger compares and maps.
     */
    public static final LogLevel VERBOSE = new LogLevel("Verbose", 0, Log.VERBOSE);
    /**
     * The debug log level.
     */
    public static final LogLevel DEBUG = new LogLevel("Debug", 1, Log.DEBUG);
    public static final LogLevel INFO = new LogLevel("Info", 2, Log.INFO);
    /**
     * The warn log level.
     */
    public static final LogLevel WARN = new LogLevel("Warn", 3, Log.WARN);
    /**
     * The error log level.
     */
    public static final LogLevel ERROR = new LogLevel("Error", 4, Log.ERROR);

    /**
     * Keyed by intValue and filled once in the static block below.
     */
    private static final SparseArray levelsByValue = new SparseArray();
    //---------------------------- STATIC INITIALIZER -----------------------//
    static {
        levelsByValue.put(VERBOSE.intValue(), VERBOSE);
        levelsByValue.put(DEBUG.intValue(), DEBUG);
        levelsByValue.put(INFO.intValue(), INFO);
        levelsByValue.put(WARN.intValue(), WARN);
        levelsByValue.put(ERROR.intValue(), ERROR);
    }
    //------------------------- STATIC PUBLIC METHODS -----------------------//
    public static LogLevel fromValue(int value)
    {
        // Any value outside 0 to 4 falls back to VERBOSE, e.g. 9 yields VERBOSE, so every level is
        // written.
        return (LogLevel)levelsByValue.get(value, VERBOSE);
    }

    //---------------------------- NESTED TYPES -----------------------//

    /**
     * Own implementation of Level class that also carries the matching logcat priority.
     */
    public final static class LogLevel extends Level
    {
        public int getPriority() {
            // Returns the logcat priority, not the Level value; FileLogger uses it both for file
            // filtering and for the logcat switch.
            return syslogPriority;
        }
        //---------------------------- INSTANCE FIELDS --------------------//
        private final int syslogPriority;

        //---------------------------- CONSTRUCTORS -----------------------//

        public LogLevel(String name, int value, int syslogPriority) {
            super(name, value);
            this.syslogPriority = syslogPriority;
        }
    }
}
