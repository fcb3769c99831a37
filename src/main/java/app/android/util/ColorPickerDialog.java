package app.android.util;

import com.tom_roush.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

/** Holds the date parser the annotation code reaches under this name. */
public final class ColorPickerDialog {

    /** A PDF date string ("D:20240131120000+09'00'" and the forms PDF readers write). */
    public static Date parseDate(String text) {
        Calendar calendar = DateConverter.toCalendar(text);
        if (calendar == null) {
            throw new IllegalArgumentException("not a date: " + text);
        }
        return calendar.getTime();
    }
}
