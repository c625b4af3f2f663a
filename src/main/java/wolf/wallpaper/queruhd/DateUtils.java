package wolf.wallpaper.queruhd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates in the RFC 822 form that RSS pubDate uses, and how long ago a date was.
 */
public final class DateUtils {
    private static final String RFC_822 = "EEE, dd MMM yyyy HH:mm:ss Z";

    private DateUtils() {
    }

    public static String currentDateString() {
        // Locale.US keeps day and month names in English whatever the device locale, as RFC 822
        // needs.
        return new SimpleDateFormat(RFC_822, Locale.US).format(new Date());
    }

    /**
     * Returns null for text that is not an RFC 822 date.
     */
    public static Date parse(String text) {
        try {
            // A new formatter for each call, since SimpleDateFormat is not thread-safe.
            // Surrounding spaces are trimmed first.
            return new SimpleDateFormat(RFC_822, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * "5 minutes ago"-style text for then, seen from now.
     */
    public static String formatElapsed(Date then, Date now) {
        // Minutes are the finest unit shown.
        return android.text.format.DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
