package com.pspdfkit.document;

import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * This abstract class is used to provide access to a PDF document metadata.
 */
public abstract class  DocumentMetadata implements Parcelable {
    /**
     * Keys of the metadata map as they appear in the PDF info dictionary.
     */
    public static final String TITLE = "Title";
    public static final String AUTHOR = "Author";
    public static final String SUBJECT = "Subject";
    public static final String KEYWORDS = "Keywords";
    public static final String CREATOR_APP = "Creator";
    public static final String PRODUCER = "Producer";
    public static final String CREATION_DATE = "CreationDate";
    public static final String MOD_DATE = "ModDate";

    /**
     * Converts PDF formatted date time string, e.g.: <code>D:200705240759-07\'00\'</code> into Java Calendar object.
     * @param dateTime a PDF formatted date time string.
     * @return The date in Java Calendar object or null if the date time string was null or could not be parsed.
     */
    @Nullable
    public static Calendar parsePdfDate(@NonNull String dateTime) {
        if (dateTime == null) {
            return null;
        }
        Date date = com.pspdfkit.framework.jni.NativeDateUtilities.stringToPdfDate(dateTime);
        if (date == null) {
            return null;
        }
        // Calendar.getInstance uses the default time zone and locale.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Formats java Calendar object into PDF date format, e.g.: <code>D:200705240759-07\'00\'</code>.
     * @param calendar a Calendar object.
     * @return a PDF formatted date time string.
     */
    @Nullable
    public static String formatPdfDate(@Nullable Calendar calendar) {
        // Null in gives null out.
        if (calendar == null) {
            return null;
        }
        return com.pspdfkit.framework.jni.NativeDateUtilities.pdfDateToString(calendar.getTime());
    }

    /**
     * Returns the raw metadata map.
     * @return Map with all metadata strings.
     */
    @NonNull
    public abstract HashMap<String, String> getMetadata();

    /**
     * Returns the document title metadata entry.
     * <p>The document’s title.
     */
    @Nullable
    public String getTitle() {
        return getMetadata().get(TITLE);
    }

    /**
     * Returns the document author metadata entry.
     * <p>The name of the person who created the document.
     */
    @Nullable
    public String getAuthor() {
        return getMetadata().get(AUTHOR);
    }

    /**
     * Returns the document subject metadata entry.
     * <p>The subject of the document.
     */
    @Nullable
    public String getSubject() {
        return getMetadata().get(SUBJECT);
    }

    /**
     * Returns the document keywords metadata entry.
     */
    @Nullable
    public String getKeywords() {
        return getMetadata().get(KEYWORDS);
    }

    /**
     * Returns the document creator metadata entry.
     */
    @Nullable
    public String getCreator() {
        return getMetadata().get(CREATOR_APP);
    }

    /**
     * Returns the document producer metadata entry.
     */
    @Nullable
    public String getProducer() {
        return getMetadata().get(PRODUCER);
    }

    /**
     * Returns the document creation date in its raw pdf docDate format: <code>D:200705240759-07\'00\'</code>.
     * @return PDF formatted date time string.
     */
    @Nullable
    public String getCreationDate() {
        return getMetadata().get(CREATION_DATE);
    }

    /**
     * Returns the document change date in its raw pdf docDate format: <code>D:200705240759-07\'00\'</code>.
     * @return PDF formatted date time string.
     */
    @Nullable
    public String getModDate() {
        return getMetadata().get(MOD_DATE);
    }

    /**
     * Returns a new metadata instance with the given values. An empty HashMap can be passed to create a new DocumentMetadata instance.
     * @return A new {@link DocumentMetadata} instance.
     */
    @NonNull
    public static DocumentMetadata of(@NonNull HashMap<String, String> values) {
        // A null map becomes an empty one; any other map is held as given, not copied.
        if (values == null) {
            values = new HashMap<>();
        }
        return new MapDocumentMetadata(values);
    }
}
