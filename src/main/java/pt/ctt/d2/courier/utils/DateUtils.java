package pt.ctt.d2.courier.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Utility class for handling dates */
public final class DateUtils {

    /** The global UTC timezone */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /** Formats a UTC time in milliseconds to `yyyy-MM-dd'T'HH:mm:ss'Z'` */
    public static String formatMillis(long timeInMillis) {
        return formatDate(new Date(timeInMillis));
    }

    /** Formats a Date object to `yyyy-MM-dd'T'HH:mm:ss'Z'` */
    public static String formatDate(Date date) {
        return formatDateInZone(date, UTC);
    }

    public static String formatDateInZone(Date date, TimeZone zone) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps ASCII digits. formatMillis(0) gives "1970-01-01T00:00:00Z".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        formatter.setTimeZone(zone);
        return formatter.format(date);
    }

}
