// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Receives the hits (page indices per document uid) and the previews of a library search. */
public abstract class NativeDocumentLibraryQueryResultHandler {

    public abstract void successHandler(@NonNull NativeDocumentLibraryQuery query, @NonNull HashMap<String, HashSet<Long>> result);

    public abstract void previewHandler(@NonNull NativeDocumentLibraryQuery query, @NonNull ArrayList<NativeDocumentLibraryPreviewResult> result);
}
