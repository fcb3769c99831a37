package app.android.util;

import com.tom_roush.pdfbox.util.DateConverter;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/** Dates as PDF files write them ("D:YYYYMMDDHHmmSSOHH'mm'"). */
public final class DateUtils {
    /** The date a PDF date string stands for; ParseException when it stands for none. */
    public static Date parse(String text) throws ParseException {
        final Calendar calendar = DateConverter.toCalendar(text);
        if (calendar == null) throw new ParseException("not a date: " + text, 0);
        return calendar.getTime();
    }
}
