package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.base.SpecialModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.List;

/**
 * Controls the creation of annotations: the type created and the look of new annotations.
 * {@link #refresh()} leaves the creation mode.
 */
public interface AnnotationCreationController extends SpecialModeController {

    /**
     * The fragment showing the document this controller creates annotations in.
     */
    @NonNull
    PdfFragment getView();

    /** The tool of the active creation mode, or null when none is active. */
    @Nullable
    AnnotationTool getCreationMode();

    /**
     * The tool, not just its type, picks the mode: IMAGE, CAMERA and STAMP all create STAMP
     * annotations.
     */
    void enterCreationMode(@NonNull AnnotationTool tool);

    /** The tool of the active creation mode, {@link AnnotationTool#NONE} when none is active. */
    @NonNull
    AnnotationTool getCurrentTool();

    /** Whether the inspector can show the look of what the current tool creates. */
    boolean isColorPickerEnabled();

    /** Shows or hides the inspector with the look of what the current tool creates. */
    void showColorPicker();

    /** The colour shown on the toolbar's picker item: the colour of new annotations. */
    @ColorInt
    int getPickerColor();

    /** Attaches the part that works on the page for the active tool. */
    void setModeController(@NonNull ModeController modeController);

    /**
     * Counterpart of setModeController.
     */
    void releaseModeController();

    /** The inspector that shows the look of the annotations the tool creates; null lets it go. */
    void setInspector(@Nullable SpecialModeHandler inspector);

    AnnotationEditingConfiguration getConfiguration();

    /**
     * Registry of the listeners told about annotation creation.
     */
    @NonNull
    AnnotationListenerRegistry getSpecialModeManager();

    /**
     * A type may belong to several tools (see AnnotationTool), so it does not name the tool in
     * use.
     */
    AnnotationType getAnnotationType();

    /**
     * Takes a type, not a tool; a type shared by tools cannot say which of them is meant.
     */
    void enterCreationModeForType(AnnotationType annotationType);

    boolean isCreationActive();

    void finishCreation();

    @ColorInt
    int getColor();

    /**
     * The setters change the look of annotations created from now on.
     */
    void setColor(@ColorInt int color);

    @ColorInt
    int getFillColor();

    void setFillColor(@ColorInt int color);

    int getLineWidth();

    void setLineWidth(int width);

    BorderStyle getBorderStyle();

    void setBorderStyle(@NonNull BorderStyle style);

    List<Integer> getDashPattern();

    /**
     * Lengths of the dashes and gaps of a dashed border.
     */
    void setDashPattern(List<Integer> dashPattern);

    Pair<LineEndType, LineEndType> getLineEnds();

    /**
     * Start and end are set together; getLineEnds returns them as a pair in the same order.
     */
    void setLineEnds(LineEndType start, LineEndType end);
}
