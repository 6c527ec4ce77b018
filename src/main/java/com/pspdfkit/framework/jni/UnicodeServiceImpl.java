package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

import java.text.BreakIterator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementation of the native Unicode service on top of the Java text APIs.
 */
public class UnicodeServiceImpl extends NativeUnicodeService {

    /**
     * Removes all diacritical marks from the string and replaces them with the plain chars.
     *
     * @param origin The origin string.
     * @return A modified string, with all diacritical marks stripped.
     */
    @NonNull
    public static String removeDiacriticalMarks(@NonNull String origin) {
        // This is not able to expand characters that are usually expanded, like œ -> oe.
        return Normalizer.normalize(origin, Normalizer.Form.NFD)
                         .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    @NonNull
    @Override
    public ArrayList<Range> regexSearch(@NonNull String text,
                                        @NonNull String regularExpression,
                                        @NonNull EnumSet<NativeCompareOptionsFlags> options) {

        int compareFlags = 0;

        if (options.contains(NativeCompareOptionsFlags.CASE_INSENSITIVE)) {
            compareFlags |= Pattern.CASE_INSENSITIVE;
        }

        if (options.contains(NativeCompareOptionsFlags.DIACRITIC_INSENSITIVE)) {
            // NFD splits accented letters into base plus combining mark, so stripping can shorten
            // the string.
            String testExpression = removeDiacriticalMarks(regularExpression);
            String testText = removeDiacriticalMarks(text);

            // Only use the stripped strings if the text keeps its length, so the ranges stay valid.
            if (testText.length() == text.length() && testExpression.length() == testExpression.length()) {
                // Ranges are computed on the stripped text, so swapping it in is only valid while
                // its length matches the original.
                text = testText;
                regularExpression = testExpression;
            }
        }

        // Only CASE_INSENSITIVE is mapped to a Pattern flag; diacritic handling is done by
        // rewriting the strings above.
        final Pattern pattern = Pattern.compile(regularExpression, compareFlags);
        final Matcher matcher = pattern.matcher(text);

        ArrayList<Range> results = new ArrayList<>();
        while (matcher.find()) {
            // Range takes start and length, not start and end; a match at 4 ending at 9 becomes
            // (4, 5).
            results.add(new Range(matcher.start(), matcher.end()-matcher.start()));
        }
        return results;
    }

    @NonNull
    @Override
    public ArrayList<String> splitIntoCodepoints(@NonNull String text) {
        BreakIterator iterator = BreakIterator.getCharacterInstance();
        iterator.setText(text);

        int start = iterator.first();
        ArrayList<String> slices = new ArrayList<>();

        // Each slice runs from one character boundary to the next, so an empty string yields an
        // empty list.
        for (int end = iterator.next(); end != BreakIterator.DONE; start = end, end = iterator.next()) {
            slices.add(text.substring(start, end));
        }

        return slices;
    }

    @NonNull
    @Override
    public String uppercaseString(@NonNull String string) {
        // Case mapping follows the device locale, so results can differ between locales.
        return string.toUpperCase(Locale.getDefault());
    }

    @NonNull
    @Override
    public String lowercaseString(@NonNull String string) {
        return string.toLowerCase(Locale.getDefault());
    }

}
