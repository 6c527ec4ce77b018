/*
 * Keeps one process-wide wrapper around the private "PSPDFKit" shared preferences store and reads
 * remembered annotation settings from it. The last-used markup, drawing and multimedia tools are
 * each stored as an AnnotationTool ordinal under their own key. They are mapped back to the enum
 * with a range check that falls back to the caller's default. The creator name is read as a plain
 * string.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class AnnotationPreferences {

    /**
     * Public, so callers can reach the same store that the getters read.
     */
    @NonNull
    public final SharedPreferences preferences;

    /** Singleton instance */
    private static AnnotationPreferences instance;

    /** Private constructor for singleton instance */
    @VisibleForTesting
    private AnnotationPreferences(@NonNull SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @NonNull
    public static synchronized AnnotationPreferences getInstance(@NonNull Context context) {
        // Synchronized lazy creation means concurrent first calls build only one instance. The
        // context is used only on that first call, and later contexts are ignored.
        if (instance == null) {
            SharedPreferences prefs = context.getSharedPreferences("PSPDFKit", Context.MODE_PRIVATE);
            instance = new AnnotationPreferences(prefs);
        }
        return instance;
    }

    public final AnnotationTool getLastMarkupMode(@NonNull AnnotationTool defaultMode) {
        // The default's ordinal is passed as the fallback, so a missing key yields defaultMode. A
        // stored value below zero or at or past AnnotationTool.values().length also returns
        // defaultMode instead of throwing.
        final int lastMode = preferences.getInt("last_annotation_creation_mode_markup", defaultMode.ordinal());
        if (lastMode >= 0 && lastMode < AnnotationTool.values().length) {
            return AnnotationTool.values()[lastMode];
        }
        return defaultMode;
    }

    public final AnnotationTool getLastDrawingMode(@NonNull AnnotationTool defaultMode) {
        // Same ordinal scheme under a separate key, so the drawing group remembers its tool
        // independently of the others.
        final int lastMode = preferences.getInt("last_annotation_creation_mode_drawing", defaultMode.ordinal());
        if (lastMode >= 0 && lastMode < AnnotationTool.values().length) {
            return AnnotationTool.values()[lastMode];
        }
        return defaultMode;
    }

    @NonNull
    public final AnnotationTool getLastMultimediaMode(@NonNull AnnotationTool defaultMode) {
        final int lastMode = preferences.getInt("last_annotation_creation_mode_multimedia", defaultMode.ordinal());
        if (lastMode >= 0 && lastMode < AnnotationTool.values().length) {
            return AnnotationTool.values()[lastMode];
        }
        return defaultMode;
    }

    @Nullable
    public final String getAnnotationCreatorName(@Nullable String defaultName) {
        // Returns defaultName when the key is absent, so the result can be null.
        return preferences.getString("PREF_ANNOT_CREATOR_NAME", defaultName);
    }
}
