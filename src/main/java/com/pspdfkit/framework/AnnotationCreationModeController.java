/*
 * Holds the state of annotation creation mode: the active creator handlers, all sharing one
 * AnnotationGroup, and the current style values. addCreator loads style defaults for the chosen
 * tool from AnnotationProperties2, saves the tool choice to AnnotationPreferences and reports that
 * the mode was entered or changed. removeCreator reports the exit once no creator is left. The
 * style setters report onCreationModeStyleChanged only for a real change, and never while defaults
 * are being loaded. A ModeController attached later answers whether creation is in progress and
 * finishes it.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.ModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationCreationModeController extends BaseModeController implements AnnotationCreationController {

    @NonNull protected final SpecialModeAnnotationListener listener;
    @NonNull private final PdfFragment view;
    @NonNull private final AnnotationProperties2 annotationProperties;
    @NonNull private final AnnotationEditingConfiguration configuration;
    @NonNull private final AnnotationPreferences preferences;

    public AnnotationCreationModeController(@NonNull SpecialModeAnnotationListener listener,
                                            @NonNull PdfFragment view,
                                            @NonNull AnnotationProperties2 annotationProperties) {
        super(view.getContext(), view);
        this.listener = listener;
        this.view = view;
        this.annotationProperties = annotationProperties;
        this.configuration = annotationProperties.configuration;

        // The capacity of 5 is only the initial size; the list grows beyond it as needed.
        creators = new ArrayList<>(5);
        preferences = AnnotationPreferences.getInstance(context);
    }

    /**
     * Adds the specified creator. If a creator of the same type is already active, the creator
     * is only added and no state change is reported.
     *
     * @param controller the annotation controller that is used to handle the creation state
     */
    public final void addCreator(@NonNull SpecialModeHandler controller) {
        final boolean isCreatorChanged;
        // There are three cases. An empty list starts the mode and reports it as entered. A
        // creator of the same group just joins, without reloading defaults or notifying. A creator
        // of another group replaces all existing creators and reports a change.
        if (creators.size() == 0) {
            isCreatorChanged = false;
            currentCreatorType = controller.getAnnotationGroup();
            creators.add(controller);
        } else if (controller.getAnnotationGroup().equals(currentCreatorType)) {
            creators.add(controller);
            return;
        } else {
            isCreatorChanged = true;
            creators.clear();
            currentCreatorType = controller.getAnnotationGroup();
            creators.add(controller);
        }

        // While updating is true, the style setters skip their own callbacks. Loading the defaults
        // therefore yields one entered or changed notification instead of several style changes.
        updating = true;
        // Immediately update our color/border/fill caches with the new tool.
        final AnnotationTool selectedTool = controller.getSpecialModeController();
        final AnnotationType selectedAnnotationType = selectedTool.toAnnotationType();

        // Update the last selected tool.
        preferences.preferences.edit().putInt("last_annotation_creation_mode", selectedTool.ordinal()).apply();

        // Update the last selected tool for tool types.
        if(AnnotationUtils.isTextMarkupMode(selectedTool)) {
            // Besides the general key, the ordinal is also stored under the key of its tool
            // category, so each category remembers its own last tool. A tool matching none of the
            // three checks is stored only under the general key. Because the saved values are enum
            // ordinals, reordering AnnotationTool changes what they mean.
            preferences.preferences.edit().putInt("last_annotation_creation_mode_markup", selectedTool.ordinal()).apply();
        } else if(AnnotationUtils.isInsertMode(selectedTool)) {
            preferences.preferences.edit().putInt("last_annotation_creation_mode_multimedia", selectedTool.ordinal()).apply();
        } else if(AnnotationUtils.isDrawingMode(selectedTool)) {
            preferences.preferences.edit().putInt("last_annotation_creation_mode_drawing", selectedTool.ordinal()).apply();
        }

        setColor(annotationProperties.getColor(selectedAnnotationType));
        // Free text uses its text size as the line width. The float is truncated, so 12.7 becomes
        // 12.
        setLineWidth((int)(selectedAnnotationType == AnnotationType.FREETEXT ? annotationProperties.getTextSize(selectedAnnotationType) : annotationProperties.getThickness(selectedAnnotationType)));
        setDashPattern(annotationProperties.getDashPattern(selectedAnnotationType));
        setBorderStyle(annotationProperties.getBorderStyle(selectedAnnotationType));

        final Pair<LineEndType, LineEndType> defaultLineEndSetting = annotationProperties.getLineEnds(selectedAnnotationType);
        setLineEnds(defaultLineEndSetting.first,defaultLineEndSetting.second);

        // The listener is called while updating is still true, so any style setter it calls will
        // not report onCreationModeStyleChanged.
        if (isCreatorChanged) {
            listener.onCreationModeChanged(this);
        } else {
            listener.onCreationModeEntered(this);
        }
        updating = false;
    }

    /**
     * Removes the specified annotation creator. Exits the creation mode once no creator is left.
     */
    public final void removeCreator(@NonNull SpecialModeHandler controller) {
        // Exit is reported whenever the list is empty after the removal. This includes the case
        // where the handler was not registered and the list was already empty.
        creators.remove(controller);
        if (creators.size() == 0) {
            currentCreatorType = null;
            listener.onCreationModeExited(this);
        }
    }

    /**
     * Finishes the specified annotation creator.
     */
    public final void endCreator(@NonNull SpecialModeHandler controller) {
        removeCreator(controller);
    }

    /** Applies the defaults to the specified annotation. */
    public final void applyAnnotationDefaults(@NonNull AbstractAnnotation annotation) {
        // Uses the same AnnotationProperties2 that addCreator loads its style defaults from.
        annotationProperties.applyDefaults(annotation);
    }

    // region Internal State, Callbacks and Editing
    //region Creator
    private boolean updating;

    @NonNull public final List<SpecialModeHandler> creators;
    @Nullable private AnnotationGroup currentCreatorType;

    @Override
    @Nullable
    public final AnnotationTool getCreationMode() {
        // Null when no creator is registered; otherwise the tool of the first creator in the
        // current group.
        if (creators.size() == 0) {
            return null;
        }
        return creators.get(0).getSpecialModeController();
    }
    //endregion

    //region Creation Mode Helper Listener
    @Override
    @Nullable
    public final AnnotationType getAnnotationType() {
        return getCreationMode() != null ? getCreationMode().toAnnotationType() : null;
    }

    @Override
    @NonNull
    public final AnnotationListenerRegistry getSpecialModeManager() {
        return listener;
    }

    @NonNull
    public final SpecialModeAnnotationListener getListener() {
        return listener;
    }

    @Override
    public final void enterCreationMode(AnnotationTool tool) {
        modeHost.enterAnnotationCreationMode(tool);
    }

    @Override
    @NonNull
    public final AnnotationTool getCurrentTool() {
        // Maps the null from getCreationMode to AnnotationTool.NONE, so callers never receive
        // null.
        final AnnotationTool tool = getCreationMode();
        return tool != null ? tool : AnnotationTool.NONE;
    }

    @Override
    public final void refresh() {
        // Refreshing leaves the mode through the base class instead of reloading the state.
        exitMode();
    }

    @Override
    public final boolean isColorPickerEnabled() {
        // Requires an inspector set through setInspector that also reports itself as available.
        return inspector != null && inspector.isAvailable();
    }

    @Override
    public final void showColorPicker() {
        if (isColorPickerEnabled()) {
            inspector.toggleInspector(true);
        }
    }

    @Override
    @ColorInt
    public final int getPickerColor() {
        return getColor();
    }

    @Override
    public final void enterCreationModeForType(AnnotationType annotationType) {
        modeHost.enterAnnotationCreationMode(AnnotationUtils.getSpecialModeFor(annotationType));
    }

    @Override
    @NonNull
    public final AnnotationEditingConfiguration getConfiguration() {
        return configuration;
    }

    @NonNull
    public final Context getContext() {
        return context;
    }
    //endregion

    //region Default creation mode state.
    final class CreationState {
        /**
         * These defaults apply until the first creator loads real values: transparent colors,
         * width 10, solid border, no dash pattern and no line ends. addCreator never loads a fill
         * color, so fillColor keeps whatever was last set.
         */
        @ColorInt int color = Color.TRANSPARENT;
        @ColorInt int fillColor = Color.TRANSPARENT;
        @IntRange(from = 1) int lineWidth = 10;
        @NonNull BorderStyle borderStyle = BorderStyle.SOLID;
        @Nullable List<Integer> dashPattern = null;
        @NonNull Pair<LineEndType, LineEndType> lineEnds = new Pair<>(LineEndType.NONE, LineEndType.NONE);

        private CreationState() {}
    }

    @NonNull private final CreationState creationState = new CreationState();

    /** Get the current color. */
    @Override
    @ColorInt
    public final int getColor() {
        return creationState.color;
    }

    /** Set the current color. */
    @Override
    public final void setColor(@ColorInt int color) {
        // Each setter below follows this pattern. It stores and notifies only when the value
        // differs, and stays silent while addCreator is loading defaults.
        if (creationState.color != color) {
            creationState.color = color;
            if (!updating) {
                listener.onCreationModeStyleChanged(this);
            }
        }
    }

    /** Get the current fill color. */
    @Override
    @ColorInt
    public final int getFillColor() {
        return creationState.fillColor;
    }

    /** Set the current fill color. */
    @Override
    public final void setFillColor(@ColorInt int color) {
        if (creationState.fillColor != color) {
            creationState.fillColor = color;
            if (!updating) {
                listener.onCreationModeStyleChanged(this);
            }
        }
    }

    /** Get the current line width. */
    @Override
    @IntRange(from = 1)
    public final int getLineWidth() {
        return creationState.lineWidth;
    }

    /** Set the current line width. */
    @Override
    public final void setLineWidth(@IntRange(from = 1) int width) {
        if (creationState.lineWidth != width) {
            creationState.lineWidth = width;
            if (!updating) {
                listener.onCreationModeStyleChanged(this);
            }
        }
    }

    @Override
    @NonNull
    public final BorderStyle getBorderStyle() {
        return creationState.borderStyle;
    }

    @Override
    public final void setBorderStyle(@NonNull BorderStyle style) {
        if (creationState.borderStyle != style) {
            creationState.borderStyle = style;
            if (!updating) {
                listener.onCreationModeStyleChanged(this);
            }
        }
    }

    @Override
    @Nullable
    public final List<Integer> getDashPattern() {
        return creationState.dashPattern;
    }

    @Override
    public final void setDashPattern(@Nullable List<Integer> pattern) {
        // Compares references. A new list with equal contents still counts as a change and fires
        // the callback, while changing the stored list in place does not.
        if (creationState.dashPattern != pattern) {
            creationState.dashPattern = pattern;
            if (!updating) {
                listener.onCreationModeStyleChanged(this);
            }
        }
    }

    @Override
    @NonNull
    public final Pair<LineEndType, LineEndType> getLineEnds() {
        return creationState.lineEnds;
    }

    @Override
    public final void setLineEnds(@NonNull LineEndType startType, @NonNull LineEndType endType) {
        if (creationState.lineEnds.first != startType || creationState.lineEnds.second != endType) {
            // A new Pair is stored because Pair's fields are final. The LineEndType values are
            // compared by identity.
            creationState.lineEnds = new Pair<>(startType, endType);
            if (!updating) {
                listener.onCreationModeStyleChanged(this);
            }
        }
    }
    //endregion

    //region Creation Helper.
    @Nullable private ModeController modeController;

    /**
     * Whether the creation state was queried before a mode controller was attached. A state update
     * will be issued as soon as a new mode controller is attached.
     */
    private boolean pendingUpdate;

    @Override
    public final boolean isCreationActive() {
        // With no creator there is no creation, whether or not a mode controller is attached.
        if (getCreationMode() == null) {
            return false;
        }
        // A query made before a controller is attached answers false. It also sets pendingUpdate,
        // so the next setModeController call notifies the listener.
        if (modeController == null) {
            pendingUpdate = true;
            return false;
        }
        return modeController.isInProgress();
    }

    @Override
    public final void finishCreation() {
        // With no controller attached there is nothing to finish, so the call is ignored.
        if (modeController == null) {
            return;
        }
        modeController.finish(true);
    }
    //endregion

    @Override
    public final void setModeController(@NonNull ModeController handler) {
        // Replacing an earlier mode controller requires a state update.
        if (modeController != null) {
            pendingUpdate = true;
        }

        // The listener is notified when this controller replaces an earlier one, or when the state
        // was queried earlier without a controller. A first attach with no earlier query stays
        // silent.
        modeController = handler;

        // Notify the listener about the pending state update.
        if (pendingUpdate) {
            listener.onCreationModeChanged(this);
        }
    }

    @Override
    public final void releaseModeController() {
        modeController = null;
    }

    @Nullable private com.pspdfkit.ui.special_mode.controller.SpecialModeHandler inspector;

    @Override
    public final void setInspector(@Nullable com.pspdfkit.ui.special_mode.controller.SpecialModeHandler inspector) {
        this.inspector = inspector;
    }
    //endregion

    @Override
    public final @NonNull PdfFragment getView() {
        return view;
    }
}
