/*
 * Shows a dialog with a single-line field prefilled with a given name. OK stores the typed name in
 * the annotation preferences and then passes it to the listener, while Cancel only tells the
 * listener. The listener is held in a field, while the starting name travels through the fragment
 * arguments.
 */
package com.pspdfkit.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.AnnotationPreferences;

/**
 * Asks for the name that new annotations are signed with, and keeps it for the next ones.
 */
public class AnnotationCreatorDialog extends DialogFragment {

    /**
     * Hears whether a name was given.
     */
    public interface OnAnnotationCreatorSetListener {
        void onAnnotationCreatorSet(String text);

        void onAbort();
    }

    /**
     * Tag under which the fragment manager files the dialog.
     */
    private static final String FRAGMENT_TAG = "PSPDFKit.AnnotationCreatorDialog";
    private static final String ARG_NAME = "PSPDFKit.AnnotationCreatorName";
    private static final String PREF_ANNOT_CREATOR_NAME = "PREF_ANNOT_CREATOR_NAME";

    @Nullable private OnAnnotationCreatorSetListener listener;

    /**
     * Shows the dialog, with the name to start from.
     */
    public static void show(@NonNull FragmentManager fragmentManager, @Nullable String name,
                            @Nullable OnAnnotationCreatorSetListener listener) {
        AnnotationCreatorDialog dialog = new AnnotationCreatorDialog();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        dialog.setArguments(args);
        // The listener may be null; both buttons check for it before calling.
        dialog.listener = listener;
        dialog.show(fragmentManager, FRAGMENT_TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText nameField = new EditText(getContext());
        nameField.setSingleLine();
        // Missing arguments or a null name leave the field empty.
        nameField.setText(getArguments() != null ? getArguments().getString(ARG_NAME) : null);
        // Dismissing with back or a touch outside calls neither callback, as no cancel listener is
        // set.
        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.pspdf__annotation_creator)
                .setView(nameField)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString();
                        // Any text, even an empty one, is saved with apply, which writes the
                        // preference in the background, before the listener hears the name.
                        AnnotationPreferences.getInstance(getContext()).preferences.edit()
                                .putString(PREF_ANNOT_CREATOR_NAME, name).apply();
                        if (listener != null) {
                            listener.onAnnotationCreatorSet(name);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel leaves the stored name unchanged.
                        if (listener != null) {
                            listener.onAbort();
                        }
                    }
                })
                .create();
    }
}
