/*
 * Formats today's date as a short, default-locale string, so the output changes with the locale;
 * building a new DateFormat on each call means no formatter is shared between threads.
 */
package app.model;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {
    public static final DateFormatter INSTANCE = new DateFormatter();

    private DateFormatter() {
    }

    public final String getCurrentDate() {
        String format = DateFormat
                                 .getDateInstance(DateFormat.SHORT, Locale.getDefault())
                                 .format(new Date());
        return format;
    }
}
