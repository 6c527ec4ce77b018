// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

/** PDF date strings ({@code D:YYYYMMDDHHmmSSOHH'mm'}) to and from dates. */
public final class NativeDateUtilities {

    private NativeDateUtilities() {
    }

    /** The date, or null when the string is no PDF date. */
    @Nullable
    public static Date stringToPdfDate(@NonNull String string) {
        final Calendar calendar = DateConverter.toCalendar(string);
        return calendar == null ? null : calendar.getTime();
    }

    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }
}
