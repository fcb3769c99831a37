package app.android.util;

/**
 * Text helpers for the number and percent field formatters.
 */
public final class NumberFormatUtils {

    private NumberFormatUtils() {
    }

    /**
     * Cuts or zero-pads the decimals of a plain number text to decimalPlaces ("3.14159", 2 gives
     * "3.14"; "3", 2 gives "3.00"); 0 or fewer places drop the decimal point.
     */
    public static String padOrTruncateDecimals(int decimalPlaces, String value) {
        int point = value.indexOf('.');
        String whole = point < 0 ? value : value.substring(0, point);
        String decimals = point < 0 ? "" : value.substring(point + 1);
        if (decimalPlaces <= 0) {
            return whole;
        }
        StringBuilder builder = new StringBuilder(whole).append('.');
        for (int i = 0; i < decimalPlaces; i++) {
            builder.append(i < decimals.length() ? decimals.charAt(i) : '0');
        }
        return builder.toString();
    }

    /** Puts ',' between every three digits of the whole part ("-1234567.5" gives "-1,234,567.5"). */
    public static String addThousandsSeparators(String value) {
        int start = value.startsWith("-") ? 1 : 0;
        int point = value.indexOf('.');
        int end = point < 0 ? value.length() : point;
        StringBuilder builder = new StringBuilder(value.substring(0, start));
        for (int i = start; i < end; i++) {
            if (i > start && (end - i) % 3 == 0) {
                builder.append(',');
            }
            builder.append(value.charAt(i));
        }
        return builder.append(value.substring(end)).toString();
    }
}
