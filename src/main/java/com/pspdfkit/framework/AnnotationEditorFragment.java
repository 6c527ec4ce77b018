package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.configuration.PSPDFConfiguration;

import rx.functions.Action1;

public abstract class AnnotationEditorFragment extends DialogFragment {
    /** A reference of the current state. This is necessary to safely restore the state. */
    public AnnotationReference annotationState;

    /**
     * Interface definition called when an annotation editor is dismissed.
     */
    public interface DismissListener {
        /**
         * Called when the editor was dismissed.
         *
         * @param fragment The annotation editor dialog.
         * @param changed true, if the annotation was changed during editing.
         */
        void onEditorDismissed(AnnotationEditorFragment fragment, boolean changed);
    }

    /** Our dismiss listener. Called after the dialog was shut down. */
    public DismissListener dismissListener;

    /** true if the annotation editor changed something of the annotation. */
    boolean annotationChanged = false;

    /** Provider used to load the edited annotation. */
    public AnnotationProvider annotationProvider;
    /**
     * These fields are public and nullable. Nothing in this class reads them.
     */
    @Nullable public PSPDFConfiguration configuration;
    @Nullable public AnnotationDefaultsManager annotationDefaults;
    @Nullable public AnnotationProperties2 textDefaults;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // The state is restored under the key "annotation" and written under the same key in
            // onSaveInstanceState. Restoring also needs the provider, so whichever of this and
            // setAnnotationProvider comes last triggers the load.
            annotationState = savedInstanceState.getParcelable("annotation");
            restoreAnnotation();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("annotation", annotationState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Show full screen dialog when device can't handle 600 DP. If the device is bigger,
        // we will change the size in onStart.
        if (DeviceUtils.isTablet(getActivity(), 600)) {
            // The 600 dp check must match the one in onStart, which sets the fixed size for the
            // framed style.
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.pspdf__Dialog_Light);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel);
        }

        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Dismiss the dialog when back is pressed.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, so it only dismisses this dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            // The listener is called after the framework dismissal with the current changed flag,
            // which defaults to false.
            dismissListener.onEditorDismissed(this, annotationChanged);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final Dialog dialog = getDialog();
        if (dialog != null) {
            // Use a fixed size on large screens, full screen otherwise.
            int width, height;
            if (DeviceUtils.isTablet(getActivity(), 600)) {
                width = getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_width);
                height = getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_height);
            } else {
                width = WindowManager.LayoutParams.MATCH_PARENT;
                height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            // Sizes set here override the window size of the dialog style chosen in
            // onCreateDialog.
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Set the annotation which this editor will edit.
     *
     * @param annotation The annotation which should be edited.
     */
    public final void setAnnotation(@NonNull AbstractAnnotation annotation) {
        // Return, if the annotation is already set.
        if (annotationState != null
                && annotation.getObjectId() == annotationState.objectNumber
                && annotation.getPageIndex() == annotationState.pageIndex) {
            return;
        }

        // Take care of state management and pass the annotation to callback.
        annotationState = new AnnotationReference(annotation);
        onAnnotationChanged(annotation);
    }

    /** Sets the annotation provider and restores the annotation if possible. */
    public final void setAnnotationProvider(@NonNull AnnotationProvider provider) {
        this.annotationProvider = provider;
        restoreAnnotation();
    }

    /** Called when the edited annotation is changed. */
    protected void onAnnotationChanged(@NonNull AbstractAnnotation annotation) { }

    /** Restore the annotation state, if both the state and the provider are available. */
    private void restoreAnnotation() {
        if (annotationState == null || annotationProvider == null) {
            return;
        }

        // Loads asynchronously through the provider. Failures are only logged, and the editor
        // stays without an annotation.
        annotationState.loadAnnotation(annotationProvider).subscribe(new RestoreAnnotationCallback(this), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                PdfLog.log(2, "AnnotationEditorFragment", throwable, "Could not restore annotation from instance state.", new Object[0]);
            }
        });
    }
}
