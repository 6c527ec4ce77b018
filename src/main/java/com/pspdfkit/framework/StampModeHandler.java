/*
 * Places stamp annotations where the user taps a page. handleTap checks the stamp tool is still
 * active, converts the tap to page coordinates and opens a picker filled with the stamp items from
 * the annotation defaults. The picker calls back onStampSelected: a custom choice switches the
 * picker to its stamp editor with a placeholder item, while any other stamp becomes a
 * StampAnnotation sized to the item, clipped to the page and handed to beginEditing. attach
 * reconnects a picker left open for the same page so a later selection still has its tap position.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.StampAnnotationDefaultsProvider;
import com.pspdfkit.annotations.utils.StampType;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.dialog.stamps.StampItem;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.utils.Size;

import java.util.Collections;
import java.util.List;

/**
 * Handles adding stamps in the document when the user taps on a page.
 */
public final class StampModeHandler extends TapAnnotationHandler implements StampPickerDialog.OnStampSelectedListener{
    // Current annotation defaults.
    @NonNull private final AnnotationDefaultsManager annotationDefaults;

    // Tap position, converted to page coordinates.
    @Nullable private PointF stampPosition;

    // Stamp picker dialog shown after tapping on the page.
    @Nullable private StampPickerDialog stampDialog;

    public StampModeHandler(@NonNull AnnotationCreationModeController controller) {
        super(controller);
        // Defaults are fetched from the view once here and read each time the picker opens.
        annotationDefaults = controller.getView().getAnnotationDefaults();
    }

    @Override
    public void attach(@NonNull ModeContainerView container, @NonNull EventBus eventBus) {
        super.attach(container, eventBus);
        final FragmentManager fragmentManager = this.modeController.getView().getFragmentManager();
        StampPickerDialog existingDialog = StampPickerDialog.findByTag(fragmentManager);
        // Only a picker opened for this page is reused; its touch point restores stampPosition.
        if (existingDialog != null && existingDialog.pageIndex == pageIndex) {
            stampDialog = StampPickerDialog.attachListener(modeController.getView().getFragmentManager(), this);
            // attachListener may return null, in which case no position is restored.
            if (stampDialog != null) {
                stampPosition = stampDialog.touchPoint;
            }
        }
    }

    @NonNull
    @Override
    public AnnotationGroup getAnnotationGroup() {
        return AnnotationGroup.STAMP_ANNOTATIONS;
    }

    @NonNull
    @Override
    public AnnotationTool getSpecialModeController() {
        return AnnotationTool.STAMP;
    }

    @Override
    public void handleTap(float x, float y) {
        // Ignore taps if the stamp tool is no longer active.
        if (this.modeController.getCreationMode() != AnnotationTool.STAMP)
            return;

        // Convert the tap location
        stampPosition = new PointF(x, y);
        // The inverse of the PDF-to-view transform maps the view coordinates into page
        // coordinates.
        MatrixUtils.inverseTransformPoint(stampPosition, pageLayout.getPdfToViewTransformation(null));

        // Show the dialog
        stampDialog = StampPickerDialog.show(modeController.getView().getFragmentManager(), this);
        // Page and touch point are kept on the dialog so attach can recover them later.
        stampDialog.pageIndex = pageIndex;
        stampDialog.touchPoint = stampPosition;
        StampPickerDialog dialog = stampDialog;
        StampAnnotationDefaultsProvider stampDefaults = annotationDefaults.getDefault(AnnotationType.STAMP, StampAnnotationDefaultsProvider.class);
        // Without a stamp defaults provider the picker gets an empty list.
        List<StampItem> items = stampDefaults == null ? Collections.<StampItem>emptyList() : stampDefaults.getStampItems();
        // The list is stored on the dialog and, if its picker view already exists, also pushed
        // into it.
        dialog.stamps = items;
        if (dialog.stampPicker != null) {
            dialog.stampPicker.setItems(items);
        }
    }

    /**
     * Any change of loading state, to true or false, dismisses an open picker.
     */
    @Override public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        if (this.stampDialog != null) {
            this.stampDialog.dismiss();
        }
    }

    @Override
    public void onStampSelected(@NonNull StampItem stamp, boolean isCustom) {
        if (isCustom) {
            // Create placeholder for custom stamp
            StampItem customStampPlaceholder = StampItem.createLocalized(StampType.CUSTOM, "", stamp.getSubtext(), stamp.getWidth(), stamp.getHeight(), 0xFF141B4F);

            StampPickerDialog dialog = this.stampDialog;
            dialog.customStamp = customStampPlaceholder;
            if (dialog.stampPicker != null) {
                dialog.stampPicker.setCustomStampAnnotation(customStampPlaceholder);
            }

            // Show custom stamp creator
            StampPickerView2 stampPickerView = this.stampDialog.stampPicker;
            // The editor is switched in only when it is not already showing, so a repeated custom
            // selection does not animate again; the stamp list slides out and the editor slides
            // in, both to the right.
            if (stampPickerView.currentView != stampPickerView.customStampEditor) {
                stampPickerView.currentView = stampPickerView.customStampEditor;
                stampPickerView.customStampEditor.bringToFront();
                stampPickerView.animateOutView(stampPickerView.stampListView, StampPickerView2.SlideDirection.RIGHT);
                stampPickerView.animateInView(stampPickerView.customStampEditor, StampPickerView2.SlideDirection.RIGHT);
                if (stampPickerView.dialog != null) {
                    stampPickerView.dialog.setTitle(R.string.pspdf__create_stamp);
                }

                // Show keyboard
                final StampCreatorView customEditor = stampPickerView.customStampEditor;
                // Focus comes first, then the keyboard, so the stamp text can be typed at once.
                customEditor.textEditor.requestFocus();
                KeyboardUtils.showKeyboard(customEditor.textEditor, null);
            }
        } else if (stampPosition != null){
            final PointF startPoint = stampPosition;
            final StampItem stampItem = stamp;
            final Size pageSize = document.getPageSize(pageIndex);

            // Calculate rect.
            float width = MathUtils.clamp(stampItem.getWidth(), 32f, pageSize.width);
            float height = MathUtils.clamp(stampItem.getHeight(), 32f, pageSize.height);
            final RectF boundingBox = RectUtils.createRect(startPoint.x, startPoint.y, width, height);
            RectUtils.clipTo(boundingBox, new RectF(0, pageSize.height, pageSize.width, 0));

            // Create annotation.
            StampAnnotation annotation = stampItem.createAnnotation(pageIndex);

            annotation.setBoundingBox(boundingBox);

            // Apply annotation defaults.
            modeController.applyAnnotationDefaults(annotation);

            // Begin editing the new stamp.
            beginEditing(annotation);
        }
    }
}
