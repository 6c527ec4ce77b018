// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import com.pspdfkit.datastructures.Range;

import java.util.ArrayList;
import java.util.EnumSet;

/** Unicode text services the engine asks the Java side for. */
public abstract class NativeUnicodeService {

    @NonNull
    public abstract ArrayList<Range> regexSearch(@NonNull String text, @NonNull String regularExpression,
                                                 @NonNull EnumSet<NativeCompareOptionsFlags> options);

    @NonNull
    public abstract ArrayList<String> splitIntoCodepoints(@NonNull String text);

    @NonNull
    public abstract String uppercaseString(@NonNull String string);

    @NonNull
    public abstract String lowercaseString(@NonNull String string);
}
