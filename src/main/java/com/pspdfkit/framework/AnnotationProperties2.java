/*
 * Reads and stores the style that new annotations of each type get. Each property lives in the
 * shared preferences held by AnnotationPreferences, under a key built from the property name and
 * the type's enum name. When nothing is stored for a key, the getters fall back to fixed defaults,
 * or to the per-type colour from AnnotationUtils. Only colour and icon name can be written here.
 * The creator name comes from AnnotationPreferences, given the configuration's default name, and
 * applyDefaults writes it into an annotation's title.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The look that new annotations of each type get: the values last picked for the type, kept in
 * the shared preferences of {@link AnnotationPreferences}, or the defaults.
 */
public final class AnnotationProperties2 {

    /**
     * These defaults apply only while nothing is stored for the type.
     */
    private static final float DEFAULT_THICKNESS = 5;
    private static final float DEFAULT_TEXT_SIZE = 18;
    private static final String DEFAULT_ICON_NAME = "Note";

    @NonNull public final AnnotationEditingConfiguration configuration;
    @NonNull private final Context context;
    @NonNull private final AnnotationPreferences annotationPreferences;

    public AnnotationProperties2(@NonNull Context context, @NonNull AnnotationEditingConfiguration configuration) {
        // Holding the application context keeps this object from retaining an activity.
        this.context = context.getApplicationContext();
        this.configuration = configuration;
        this.annotationPreferences = AnnotationPreferences.getInstance(context);
    }

    @NonNull
    private SharedPreferences preferences() {
        return annotationPreferences.preferences;
    }

    @NonNull
    private static String key(@NonNull String property, @NonNull AnnotationType type) {
        // Keys differ by type, so each annotation type keeps its own values; property "color"
        // gives "annotation_color_" followed by the type's enum name.
        return "annotation_" + property + "_" + type.name();
    }

    @ColorInt
    public int getColor(@NonNull AnnotationType type) {
        return preferences().getInt(key("color", type), AnnotationUtils.getDefaultColor(context, type));
    }

    /** The same as {@link #getColor(AnnotationType)}. */
    @ColorInt
    public int getDefaultColor(@NonNull AnnotationType type) {
        return getColor(type);
    }

    public void setColor(@NonNull AnnotationType type, @ColorInt int color) {
        // apply writes in the background, but later reads through the same preferences see the new
        // value at once.
        preferences().edit().putInt(key("color", type), color).apply();
    }

    public float getThickness(@NonNull AnnotationType type) {
        return preferences().getFloat(key("thickness", type), DEFAULT_THICKNESS);
    }

    public float getTextSize(@NonNull AnnotationType type) {
        return preferences().getFloat(key("text_size", type), DEFAULT_TEXT_SIZE);
    }

    @NonNull
    public BorderStyle getBorderStyle(@NonNull AnnotationType type) {
        // The stored string must name a BorderStyle constant; valueOf throws
        // IllegalArgumentException on any other value.
        return BorderStyle.valueOf(preferences().getString(key("border_style", type), BorderStyle.SOLID.name()));
    }

    /** Dash and gap lengths, or null for a solid line. */
    @Nullable
    public List<Integer> getDashPattern(@NonNull AnnotationType type) {
        String pattern = preferences().getString(key("dash_pattern", type), null);
        // A null or empty stored value means a solid line.
        if (TextUtils.isEmpty(pattern)) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        // The value is a comma-separated list, so "3,2" gives [3, 2]; spaces or non-numeric pieces
        // make parseInt throw NumberFormatException.
        for (String length : pattern.split(",")) {
            result.add(Integer.parseInt(length));
        }
        return result;
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds(@NonNull AnnotationType type) {
        // Start and end are stored under separate keys, and each defaults to NONE on its own.
        return new Pair<>(LineEndType.valueOf(preferences().getString(key("line_start", type), LineEndType.NONE.name())),
                LineEndType.valueOf(preferences().getString(key("line_end", type), LineEndType.NONE.name())));
    }

    @NonNull
    public String getIconName(@NonNull AnnotationType type) {
        return preferences().getString(key("icon", type), DEFAULT_ICON_NAME);
    }

    public void setIconName(@NonNull AnnotationType type, @NonNull String iconName) {
        preferences().edit().putString(key("icon", type), iconName).apply();
    }

    /** The name new annotations are signed with, or null when the user has not given one yet. */
    @Nullable
    public String getAnnotationCreator() {
        // The configuration's default creator name is passed to AnnotationPreferences, which
        // chooses what to return.
        return annotationPreferences.getAnnotationCreatorName(configuration.getDefaultCreatorName());
    }

    /** Signs the annotation with the creator name. */
    public void applyDefaults(@NonNull AbstractAnnotation annotation) {
        String creator = getAnnotationCreator();
        // With no creator, the annotation's title is left unchanged.
        if (creator != null) {
            annotation.setTitle(creator);
        }
    }

    /** The same as {@link #applyDefaults(AbstractAnnotation)}. */
    public void applyDefaultProperties(@NonNull AbstractAnnotation annotation) {
        applyDefaults(annotation);
    }
}
