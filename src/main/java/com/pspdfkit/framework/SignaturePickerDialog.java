package com.pspdfkit.framework;

import android.app.Dialog;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.WindowManager;

import com.box.androidsdk.preview.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog used to pick a previously created signature.
 */
public final class SignaturePickerDialog extends AppCompatDialogFragment implements SignatureLayout.SignatureLayoutListener {

    /**
     * Listener for signature selection events.
     */
    public interface SignaturePickerListener {

        /**
         * Called when a signature was picked in the my-signature picker.
         */
        void onSignatureAdded(@NonNull InkSignature newSignature);

        /**
         * Called when signatures are chosen.
         *
         * @param signature List of signatures that were chosen.
         */
        void onSignaturesChosen(@NonNull List<InkSignature> signature);

        /**
         * Called when user has selected a signature.
         */
        void onSignatureChosen(@NonNull InkSignature signature);
    }

    /**
     * MY_SIGNATURE picks report onSignatureAdded; CUSTOMER_SIGNATURE picks report
     * onSignatureChosen.
     */
    public enum SignaturePickerType {
        MY_SIGNATURE,
        CUSTOMER_SIGNATURE
    }

    /**
     * Argument key and fragment tag.
     */
    private static final String ARG_SIGNATURE_PICKER_TYPE = "ARG_SIGNATURE_PICKER_TYPE";
    /**
     * A fixed tag lets show and updateListener find the same instance after the fragment is
     * recreated.
     */
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.signatures.SignaturePickerDialog.FRAGMENT_TAG";

    /**
     * Saved instance state keys.
     */
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    /**
     * These keys carry the page, the touch point and the signature list across recreation; the
     * picker type reuses the argument key.
     */
    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_SIGNATURES = "STATE_SIGNATURES";

    /** Page index of this signature. */
    public int pageIndex = -1;

    /** Touch point of this signature. */
    @Nullable
    public PointF touchPoint;

    /** Used to store and set previously added signatures if reloading the view on device rotate. */
    @Nullable
    public List<InkSignature> signatures;

    /** View to display inside the dialog. */
    @Nullable
    public SignatureLayout pickerView;

    /** Type of signature picker view. */
    private SignaturePickerType pickerType;

    /**
     * Listener to be notified about signature selection events.
     */
    @Nullable
    private SignaturePickerListener listener;

    @NonNull
    public static SignaturePickerDialog show(@NonNull FragmentManager fragmentManager, @NonNull SignaturePickerListener listener, @NonNull SignaturePickerType pickerType) {
        // An existing dialog is reused, so a second call replaces its arguments and listener
        // instead of stacking a new dialog.
        SignaturePickerDialog dialog = findExisting(fragmentManager);
        if (dialog == null) {
            dialog = new SignaturePickerDialog();
        }

        // Provide arguments. A reused dialog keeps its bundle, which is updated in place because
        // setArguments throws on an active fragment.
        Bundle arguments = dialog.getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            dialog.setArguments(arguments);
        }
        arguments.putSerializable(ARG_SIGNATURE_PICKER_TYPE, pickerType);
        dialog.pickerType = pickerType;

        // Update listener.
        dialog.listener = listener;

        // Only show the dialog if it isn't already added.
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, FRAGMENT_TAG);
        }

        return dialog;
    }

    @Nullable
    public static SignaturePickerDialog updateListener(@NonNull FragmentManager fragmentManager, @NonNull SignaturePickerListener listener) {
        SignaturePickerDialog dialog = findExisting(fragmentManager);
        if (dialog != null) {
            // The listener is not saved in the bundle, so after recreation the host has to attach
            // it again through this call, or events are dropped.
            dialog.listener = listener;
        }
        return dialog;
    }

    @Nullable
    public static SignaturePickerDialog findExisting(@NonNull FragmentManager fragmentManager) {
        return (SignaturePickerDialog) fragmentManager.findFragmentByTag(FRAGMENT_TAG);

    }

    @Override
    public final @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved state wins over the arguments; the arguments are only read on a first creation.
        if (savedInstanceState != null) {
            this.pickerType = (SignaturePickerType) savedInstanceState.getSerializable(ARG_SIGNATURE_PICKER_TYPE);
            this.touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            this.pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX);
            // The saved list is kept only until setupDialog hands it to the new layout.
            this.signatures = savedInstanceState.getParcelableArrayList(STATE_SIGNATURES);
        } else {
            this.pickerType = (SignaturePickerType) getArguments().getSerializable(ARG_SIGNATURE_PICKER_TYPE);
        }

        // The style must be set before super.onCreateDialog, because that call builds the dialog
        // with it.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_Dim);
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCancelable(true);

        return dialog;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }
        outState.putInt(STATE_PAGE_INDEX, pageIndex);
        outState.putSerializable(ARG_SIGNATURE_PICKER_TYPE, pickerType);
        // The list the picker view shows is saved once the view exists, else the list parked for
        // it. The cast assumes the parked list is an ArrayList; null is written as is when nothing
        // was stored.
        outState.putParcelableArrayList(STATE_SIGNATURES, pickerView != null
                ? (ArrayList<InkSignature>) pickerView.adapter.signatures : (ArrayList<InkSignature>) signatures);
    }

    @Override
    public final void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        pickerView = new SignatureLayout(getContext(), pickerType);
        pickerView.setListener(this);

        pickerView.setId(R.id.pspdf__signature_layout);
        dialog.setContentView(pickerView);

        // Dialog is being recreated, restore previously added signatures.
        if (signatures != null) {
            pickerView.setItems(signatures);
            // Clearing the field keeps a later setupDialog from restoring the same items twice.
            signatures = null;
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // safety check
        final Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        // Preferred dialog size.
        final int realPropertiesWidth = ViewUtils.dpToPx(getContext(), 480);
        final int realPropertiesHeight = ViewUtils.dpToPx(getContext(), 560);

        // If the screen is narrower than that, the dialog fills the whole screen.
        final int displayWidth = getResources().getDisplayMetrics().widthPixels;
        final int displayHeight = getResources().getDisplayMetrics().heightPixels;

        // Narrower than 480dp means full screen in both directions; shorter than 560dp alone keeps
        // the width but wraps the height.
        final boolean tooSmall = displayWidth < realPropertiesWidth;
        final boolean shortScreen = displayHeight < realPropertiesHeight;

        // Apply size calculations.
        dialog.getWindow().setLayout(tooSmall ? WindowManager.LayoutParams.MATCH_PARENT : realPropertiesWidth,
                tooSmall ? WindowManager.LayoutParams.MATCH_PARENT
                        : shortScreen ? WindowManager.LayoutParams.WRAP_CONTENT : realPropertiesHeight);
        dialog.getWindow().setGravity(Gravity.CENTER);

        // A translucent status bar lets the full-screen panel extend under it; the flag exists
        // only from KitKat on.
        if (tooSmall && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Notify view about potential window changes.
        if (pickerView != null) {
            pickerView.setFullscreen(tooSmall);

            // The listener is cleared in onStop, so set it again.
            pickerView.setListener(this);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        if (pickerView != null) {
            // Cleared while stopped so the layout cannot trigger dismiss or listener calls on a
            // fragment that is not started.
            pickerView.listener = null;
        }
    }

    @Override
    public final void onSignatureSelected(@NonNull final InkSignature signature) {
        // The customer picker routes through onSignatureDeselected, so both paths dismiss the
        // dialog after notifying.
        if (pickerType == SignaturePickerType.MY_SIGNATURE) {
            if (listener != null) {
                listener.onSignatureAdded(signature);
            }

            dismiss();
        } else {
            onSignatureDeselected(signature);
        }
    }

    @Override
    public final void onSignaturesDeleted(@NonNull List<InkSignature> selectedSignatures) {
        if (listener != null) {
            listener.onSignaturesChosen(selectedSignatures);
        }
    }

    @Override
    public final void onSignatureDeselected(@NonNull InkSignature signature) {
        // Return the chosen signature and close the dialog.
        if (listener != null) {
            listener.onSignatureChosen(signature);
        }

        dismiss();
    }

    @Override
    public final void onAddSignatureRequested() {
        // The dialog only closes here; creating a new signature is left to whoever handles the
        // dismissal.
        dismiss();
    }
}
