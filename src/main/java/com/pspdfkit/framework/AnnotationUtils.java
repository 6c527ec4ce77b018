/*
 * Maps PDF annotation types and tools to drawable icons, string resources, default colors and
 * display names, and holds fixed color palettes and the note icon table. The getters and setters
 * for line width, color and font size branch on the annotation type and cast to the concrete
 * subclass, returning -1 or false when a property does not apply. removeAnnotationAsync builds a
 * Completable that refreshes the annotation's page on the computation scheduler and delivers
 * completion on the main thread. removeAnnotationAndNotify subscribes to it and calls the listener
 * from there, and removeAnnotation reaches it through a fragment's loaded document. The note icon
 * map is built once in the static initializer and is read-only afterwards.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import rx.Completable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * A collection of utilities for working with annotations.
 */
public final class AnnotationUtils {
    /**
     * Ten opaque colors; Color.rgb packs each channel triple into an ARGB int with alpha 255.
     */
    public static final int[] noteColorPalette = new int[]{
            Color.rgb(244, 67, 54),
            Color.rgb(139, 195, 74),
            Color.rgb(33, 150, 243),
            Color.rgb(252, 237, 140),
            Color.rgb(233, 30, 99),
            Color.rgb(255, 255, 255),
            Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66),
            Color.rgb(0, 0, 0)
    };

    /**
     * Nine entries: the pure white of the note palette is dropped and the third slot uses a
     * different blue, (30, 90, 255).
     */
    public static final int[] compactColorPalette = new int[]{
            Color.rgb(244, 67, 54),
            Color.rgb(139, 195, 74),
            Color.rgb(30, 90, 255),
            Color.rgb(252, 237, 140),
            Color.rgb(233, 30, 99),
            Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66),
            Color.rgb(0, 0, 0)
    };

    /**
     * Same ten slots as the note palette, except that white becomes (250, 250, 250) and black
     * becomes (33, 33, 33), so both ends are slightly softened.
     */
    public static final int[] lightColorPalette = new int[]{
            Color.rgb(244, 67, 54),
            Color.rgb(139, 195, 74),
            Color.rgb(33, 150, 243),
            Color.rgb(252, 237, 140),
            Color.rgb(233, 30, 99),
            Color.rgb(250, 250, 250),
            Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66),
            Color.rgb(33, 33, 33)
    };

    /**
     * Fifteen entries mixing literal packed ints with Color.rgb values; indices five to nine
     * repeat the first five note colors, and the last four repeat the note palette's last four.
     */
    public static final int[] extendedColorPalette = new int[]{
            -8781810,
            -13281254,
            -15459505,
            -13491091,
            -3563453,
            Color.rgb(244, 67, 54),
            Color.rgb(139, 195, 74),
            Color.rgb(33, 150, 243),
            Color.rgb(252, 237, 140),
            Color.rgb(233, 30, 99),
            -11010038,
            Color.rgb(224, 224, 224),
            Color.rgb(158, 158, 158),
            Color.rgb(66, 66, 66),
            Color.rgb(0, 0, 0)
    };

    /**
     * Ordered list of standard note icons of matching length to {@link #noteIconResources}.
     */
    public static final String[] noteIconNames = {
            "Comment",
            "RightPointer",
            "RightArrow",
            "Check",
            "Circle",
            "Cross",
            "Insert",
            "NewParagraph",
            "Note",
            "Paragraph",
            "Help",
            "Star"
    };

    /**
     * Icon name to drawable ID, filled once in the static block below and wrapped read-only, so
     * any put after class initialization throws UnsupportedOperationException.
     */
    private static final Map<String, Integer> noteIconResources;

    static {
        // Entries are declared as name and drawable pairs; the names match noteIconNames one for
        // one and in the same order.
        final CollectionUtils.Pair2[] noteIconResourcesList = new CollectionUtils.Pair2[]{
                CollectionUtils.Pair2.of("Comment", R.drawable.pspdf__note_icon_comment),
                CollectionUtils.Pair2.of("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                CollectionUtils.Pair2.of("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
                CollectionUtils.Pair2.of("Check", R.drawable.pspdf__note_icon_check),
                CollectionUtils.Pair2.of("Circle", R.drawable.pspdf__note_icon_circle),
                CollectionUtils.Pair2.of("Cross", R.drawable.pspdf__note_icon_cross),
                CollectionUtils.Pair2.of("Insert", R.drawable.pspdf__note_icon_insert),
                CollectionUtils.Pair2.of("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                CollectionUtils.Pair2.of("Note", R.drawable.pspdf__note_icon_note),
                CollectionUtils.Pair2.of("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                CollectionUtils.Pair2.of("Help", R.drawable.pspdf__note_icon_help),
                CollectionUtils.Pair2.of("Star", R.drawable.pspdf__note_icon_star)
        };
        // Presized to the pair count; a name repeated in the list would keep only its last
        // drawable.
        final Map<String, Integer> map = new HashMap<>(noteIconResourcesList.length);
        for (CollectionUtils.Pair2<String, Integer> pair : noteIconResourcesList) {
            map.put(pair.first, pair.second);
        }
        // Wrapping hides the writable HashMap, so the lookup table cannot change after class
        // initialization.
        noteIconResources = Collections.unmodifiableMap(map);
    }

    /**
     * Get the drawable resource of an annotation icon by its name.
     */
    public static int getNoteIconResource(@NonNull String iconName) {
        // HashMap.get returns null for a name that is not in the table, including a null name.
        final Integer iconResource = noteIconResources.get(iconName);
        // Unknown names fall back to the Note drawable, e.g. "Key" yields pspdf__note_icon_note;
        // because "Note" is in the table, the fallback lookup is not null when unboxed.
        return iconResource != null ? iconResource : noteIconResources.get("Note");
    }

    /**
     * Get the drawable resource ID of the icon representing this annotation type or null, if no icon is associated with
     * the passed annotation.
     */
    @Nullable
    public static Integer getAnnotationIcon(AbstractAnnotation annotation) {
        // Each type maps to a fixed drawable, except NOTE, which picks its drawable from the icon
        // name through getNoteIconResource; SCREEN and RICHMEDIA share one icon.
        switch (annotation.getType()) {
            case HIGHLIGHT:
                return R.drawable.pspdf__ic_highlight;
            case UNDERLINE:
                return R.drawable.pspdf__ic_underline;
            case STRIKEOUT:
                return R.drawable.pspdf__ic_strikeout;
            case SQUIGGLY:
                return R.drawable.pspdf__ic_squiggly;
            case FREETEXT:
                return R.drawable.pspdf__ic_freetext;
            case INK:
                return R.drawable.pspdf__ic_stylus;
            case NOTE:
                return getNoteIconResource(((NoteAnnotation)annotation).getIconName());
            case SQUARE:
                return R.drawable.pspdf__ic_square;
            case CIRCLE:
                return R.drawable.pspdf__ic_circle;
            case STAMP:
                return R.drawable.pspdf__ic_stamp;
            case CARET:
                return R.drawable.pspdf__ic_caret;
            case SOUND:
                return R.drawable.pspdf__ic_sound;
            case LINK:
                return R.drawable.pspdf__ic_link;
            case LINE:
                return R.drawable.pspdf__ic_line;
            case WIDGET:
                return R.drawable.pspdf__ic_widget;
            case POLYGON:
                return R.drawable.pspdf__ic_polygon;
            case POLYLINE:
                return R.drawable.pspdf__ic_polyline;
            case FILE:
                return R.drawable.pspdf__ic_file;
            case SCREEN:
            case RICHMEDIA:
                return R.drawable.pspdf__ic_richmedia;
            // Any type not listed above gets null, so callers must check the result before using
            // it as a resource ID.
            default:
                return null;
        }
    }

    /**
     * Get the title of a type.
     */
    @StringRes
    public static int getAnnotationTypeTitle(@NonNull AnnotationType type) {
        // Only eight types have a specific title; LINE and STAMP use the annotation-type strings,
        // while the other six use the edit-menu strings.
        switch (type) {
            case HIGHLIGHT:
                return R.string.pspdf__edit_menu_highlight;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            case FREETEXT:
                return R.string.pspdf__edit_menu_freetext;
            case INK:
                return R.string.pspdf__edit_menu_ink;
            case LINE:
                return R.string.pspdf__annotation_type_line;
            case STAMP:
                return R.string.pspdf__annotation_type_stamp;
            // Every other type, including NOTE, falls back to the generic annotations string.
            default:
                return R.string.pspdf__annotations;
        }
    }

    /**
     * Get the default color of an annotation.
     */
    @ColorInt
    public static int getDefaultColor(@NonNull Context context, @NonNull AnnotationType type) {
        // Each color is resolved from the context's resources on every call rather than cached.
        switch (type) {
            case HIGHLIGHT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
            case UNDERLINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_underline);
            case STRIKEOUT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout);
            case SQUIGGLY:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle);
            case FREETEXT:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_freetext);
            // INK and LINE share the ink default.
            case INK:
            case LINE:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_ink);
            // Types without their own default, such as NOTE or SQUARE, get the highlight color.
            default:
                return ContextCompat.getColor(context, R.color.pspdf__color_default_highlight);
        }
    }

    /**
     * Get a name for the given annotation.
     */
    @NonNull
    public static String getAnnotationName(@NonNull Context context, AbstractAnnotation annotation) {
        // NOTE and FREETEXT prefer the annotation's title and LINK prefers its contents; the other
        // listed types return a fixed localized type name.
        switch (annotation.getType()) {
            case NOTE:
                // Only null triggers the fallback; an empty title is returned as it is.
                return annotation.getTitle() != null
                        ? annotation.getTitle()
                        : context.getString(R.string.pspdf__annotation_type_note);
            case HIGHLIGHT:
                return context.getString(R.string.pspdf__annotation_type_highlight);
            case UNDERLINE:
                return context.getString(R.string.pspdf__annotation_type_underline);
            case STRIKEOUT:
                return context.getString(R.string.pspdf__annotation_type_strikeout);
            case SQUIGGLY:
                return context.getString(R.string.pspdf__annotation_type_squiggly);
            case FREETEXT:
                return annotation.getTitle() != null
                        ? annotation.getTitle()
                        : context.getString(R.string.pspdf__annotation_type_freetext);
            case INK:
                return context.getString(R.string.pspdf__annotation_type_ink);
            case LINK:
                return annotation.getContents() != null
                        ? annotation.getContents()
                        : context.getString(R.string.pspdf__annotation_type_link);
            case CIRCLE:
                return context.getString(R.string.pspdf__annotation_type_circle);
            case LINE:
                return context.getString(R.string.pspdf__annotation_type_line);
            case STAMP:
                return context.getString(R.string.pspdf__annotation_type_stamp);
            case SQUARE:
                return context.getString(R.string.pspdf__annotation_type_square);
            case SOUND:
                return context.getString(R.string.pspdf__annotation_type_sound);
            case RICHMEDIA:
                return context.getString(R.string.pspdf__annotation_type_rich_media);
            case SCREEN:
                return context.getString(R.string.pspdf__annotation_type_screen);
            case POLYGON:
                return context.getString(R.string.pspdf__annotation_type_polygon);
            case POLYLINE:
                return context.getString(R.string.pspdf__annotation_type_polyline);
            // Unlisted types, such as CARET, WIDGET or FILE, show their contents, or an empty
            // string when the contents are null, so the result is never null.
            default:
                return annotation.getContents() != null ? annotation.getContents() : "";
        }
    }

    /**
     * Get the title of the passed document if it is set, otherwise the string for an unnamed document.
     */
    public static String getDocumentTitle(@NonNull Context context, @NonNull PdfDocument document) {
        // A null display title falls back to the localized unnamed-document string.
        final String docPath = document.getDisplayTitle();
        return docPath != null ? docPath : context.getString(R.string.pspdf__activity_title_unnamed_document);
    }

    /**
     * Runs {@link #removeAnnotationAsync} for the annotation and notifies the
     * {@link SpecialModeAnnotationListener} once it completes.
     */
    public static void removeAnnotationAndNotify(@NonNull AnnotationProvider annotationProvider,
                                                 @NonNull final SpecialModeAnnotationListener listener,
                                                 @NonNull final AbstractAnnotation annotation) {
        // Subscribing starts the work, and the callback runs when the Completable completes;
        // removeAnnotationAsync delivers that completion on the main thread, so the listener is
        // called there.
        removeAnnotationAsync(annotationProvider, annotation).subscribe(new Action0() {
            @Override
            public void call() {
                listener.onAnnotationAdded(annotation);
            }
        });
    }

    /**
     * Same as {@link #removeAnnotationAndNotify} for the document loaded in the {@link PdfFragment}.
     * Does nothing if no {@link PdfDocument} is loaded.
     */
    public static void removeAnnotation(@NonNull PdfFragment fragment,
                                        @NonNull final SpecialModeAnnotationListener listener,
                                        @NonNull final AbstractAnnotation annotation) {
        // Checked first because the document is dereferenced below; without this check, a fragment
        // that has not loaded a document yet would throw NullPointerException.
        if (fragment.getDocument() == null) {
            // Document is not ready, this method requires a ready PdfFragment and document.
            return;
        }
        // The result of the loaded document's getDocument serves as the AnnotationProvider for the
        // page refresh.
        removeAnnotationAndNotify(fragment.getDocument().getDocument(), listener, annotation);
    }

    /**
     * Returns a {@link Completable} that updates the page of the annotation and completes on the main thread.
     * Note annotations complete immediately.
     */
    @NonNull
    public static Completable removeAnnotationAsync(@NonNull AnnotationProvider annotationProvider,
                                                    @NonNull final AbstractAnnotation annotation) {
        // NOTE annotations skip the page refresh and get a Completable that completes on the main
        // thread right away.
        if (annotation.getType() == AnnotationType.NOTE) {
            return Completable.complete().observeOn(AndroidSchedulers.mainThread());
        }
        // Built from the registry's manager for the annotation's page index; the page update is
        // carried out when the returned Completable is subscribed.
        final Completable completable = FrameworkRegistry.getManager()
                .updatePage(annotationProvider, annotation.getPageIndex());
        FrameworkRegistry.getCache();
        // subscribeOn moves the subscription, and with it the page update, to the computation
        // pool; observeOn hands completion back to the main thread for UI callers.
        return completable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * @return true if the tool is one of the text markup tools.
     */
    public static boolean isTextMarkupMode(@NonNull AnnotationTool type) {
        // Exactly the four text markup tools count; every other tool, including NONE, returns
        // false.
        return type == AnnotationTool.HIGHLIGHT || type == AnnotationTool.UNDERLINE
                || type == AnnotationTool.SQUIGGLY || type == AnnotationTool.STRIKEOUT;
    }

    /**
     * @return true if the current mode is one of the drawing modes.
     */
    public static boolean isDrawingMode(@NonNull AnnotationTool tool) {
        // INK, SIGNATURE and LINE are the drawing tools; any other tool leaves the flag false.
        boolean isDrawingMode = false;
        if (tool == AnnotationTool.INK) {
            isDrawingMode = true;
        } else if (tool == AnnotationTool.SIGNATURE) {
            isDrawingMode = true;
        } else if (tool == AnnotationTool.LINE) {
            isDrawingMode = true;
        }
        return isDrawingMode;
    }

    /**
     * @return True if the provided tool is within the insert tool set.
     */
    public static boolean isInsertMode(@NonNull AnnotationTool tool) {
        // STAMP, IMAGE, CAMERA and NOTE form the insert set.
        return tool == AnnotationTool.STAMP || tool == AnnotationTool.IMAGE || tool == AnnotationTool.CAMERA || tool == AnnotationTool.NOTE;
    }

    /**
     * @return the matching {@link AnnotationTool} for a given {@link AnnotationType}.
     */
    @NonNull
    public static AnnotationTool getSpecialModeFor(@Nullable AnnotationType pageEditorAnnotationType) {
        // A null type means there is no editor type, so NONE is returned without scanning.
        if (pageEditorAnnotationType == null) {
            return AnnotationTool.NONE;
        }
        // Linear scan in AnnotationTool declaration order; the first tool whose toAnnotationType
        // equals the given type wins, so if two tools map to one type, the earlier-declared one is
        // returned.
        for (AnnotationTool type : AnnotationTool.values()) {
            if (type.toAnnotationType() == pageEditorAnnotationType) {
                return type;
            }
        }
        // Reached when no tool maps to the type.
        return AnnotationTool.NONE;
    }

    /**
     * @return line width of an annotation or -1 if the annotation does not have a line width
     */
    public static int getLineWidth(@NonNull AbstractAnnotation annotation) {
        // The float width is truncated by the int cast, e.g. 2.9 becomes 2 and 0.5 becomes 0.
        if (annotation.getType() == AnnotationType.INK) {
            return (int)((InkAnnotation) annotation).getLineWidth();
        }
        if (annotation.getType() == AnnotationType.LINE) {
            return (int)((LineAnnotation) annotation).getLineWidth();
        }
        // -1 marks types that have no line width; it is never a real width.
        return -1;
    }

    /**
     * Sets line width of an annotation.
     */
    public static boolean setLineWidth(@NonNull AbstractAnnotation annotation, int lineWidth) {
        // Only INK and LINE accept the width and return true; other types are left unchanged and
        // return false, which lets callers tell whether the value was applied.
        if (annotation.getType() == AnnotationType.INK) {
            ((InkAnnotation) annotation).setLineWidth(lineWidth);
            return true;
        }
        if (annotation.getType() == AnnotationType.LINE) {
            ((LineAnnotation) annotation).setLineWidth(lineWidth);
            return true;
        }
        return false;
    }

    /**
     * Get the color of an annotation.
     */
    @ColorInt
    public static int getColor(@NonNull AbstractAnnotation annotation) {
        // For free text, the text color stands in for the annotation color, mirroring setColor
        // below.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            return ((FreeTextAnnotation) annotation).getTextColor();
        }
        return annotation.getColor();
    }

    /**
     * Set the color of an annotation.
     */
    public static boolean setColor(@NonNull AbstractAnnotation annotation, @ColorInt int color) {
        // The return is true for every type: free text gets a text color, and every other type
        // gets the annotation color.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            ((FreeTextAnnotation) annotation).setTextColor(color);
            return true;
        }
        annotation.setColor(color);
        return true;
    }

    /**
     * Set the font size of an annotation.
     */
    public static boolean setFontSize(@NonNull AbstractAnnotation annotation, int fontSize) {
        // Only FREETEXT has a font size; other types are left untouched and return false.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            ((FreeTextAnnotation) annotation).setTextSize(fontSize);
            return true;
        }
        return false;
    }

    /**
     * Get the font size of an annotation.
     */
    public static int getFontSize(@NonNull AbstractAnnotation annotation) {
        // The text size is truncated, e.g. 12.7 becomes 12; the -1 below marks types with no font
        // size.
        if (annotation.getType() == AnnotationType.FREETEXT) {
            return (int)((FreeTextAnnotation) annotation).getTextSize();
        }
        return -1;
    }


    /**
     * @return true if the annotation is a stamp without a creator.
     */
    public static boolean isStampWithoutContent(@NonNull AbstractAnnotation annotation) {
        // True only for a STAMP whose creator is null; a stamp with any non-null creator returns
        // false.
        if (annotation.getType() == AnnotationType.STAMP && annotation.getCreator() == null) {
            return true;
        }
        return false;
    }
}
