/*
 * Hosts the stamp picker in a dialog fragment and keeps its state across recreation.
 * onCreateDialog reads the page index, touch point, switch states, custom stamp, stamp list and
 * whether the creator was open from the saved bundle. setupDialog then builds a StampPickerView2
 * and pushes that state into it, onStart sizes the window, and onSaveInstanceState reads the state
 * back from the live picker. Selections are forwarded to an OnStampSelectedListener held in a
 * plain field; it is not saved, so show or attachListener must set it again after recreation.
 */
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
import android.view.ViewGroup;
import android.view.WindowManager;

import com.box.androidsdk.preview.R;
import com.pspdfkit.ui.dialog.stamps.StampItem;

import java.util.ArrayList;
import java.util.List;

public final class StampPickerDialog extends AppCompatDialogFragment {

    /** Listener that is getting called on a selected stamp. */
    public interface OnStampSelectedListener {
        /**
         * @param stampItem The stamp that was selected.
         */
        void onStampSelected(@NonNull StampItem stampItem, boolean clearStamps);
    }

    private static final String STATE_PAGE_INDEX = "STATE_PAGE_INDEX";
    private static final String STATE_TOUCH_POINT = "STATE_TOUCH_POINT";
    private static final String STATE_DATE_SWITCH = "STATE_DATE_SWITCH";
    private static final String STATE_TIME_SWITCH = "STATE_TIME_SWITCH";
    private static final String STATE_CUSTOM_STAMP = "STATE_CUSTOM_STAMP";

    private static final String STATE_STAMPS_LIST = "STATE_STAMPS_LIST";
    private static final String STATE_STAMP_CREATOR_OPEN = "STATE_STAMP_CREATOR_OPEN";
    private static final String FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG";

    /**
     * Stays -1 until a page is set; -1 is also the fallback when the bundle lacks the key.
     */
    public int pageIndex = -1;
    @Nullable public PointF touchPoint;
    @Nullable public List<StampItem> stamps;
    /**
     * Null means the picker's own switch defaults are kept; only a restore sets it.
     */
    @Nullable private Boolean dateSwitchState;
    @Nullable private Boolean timeSwitchState;
    @Nullable public StampItem customStamp;
    @Nullable public StampPickerView2 stampPicker;
    private boolean stampCreatorOpen = false;

    @Nullable private OnStampSelectedListener listener;

    public StampPickerDialog() {
        // Empty constructor for fragments.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            pageIndex = savedInstanceState.getInt(STATE_PAGE_INDEX, -1);
            touchPoint = savedInstanceState.getParcelable(STATE_TOUCH_POINT);
            customStamp = savedInstanceState.getParcelable(STATE_CUSTOM_STAMP);
            // getBoolean yields false for a missing key, so after any restore both switch states
            // are non-null and are applied in setupDialog, even if onSaveInstanceState wrote no
            // switch values.
            dateSwitchState = savedInstanceState.getBoolean(STATE_DATE_SWITCH);
            timeSwitchState = savedInstanceState.getBoolean(STATE_TIME_SWITCH);
            stamps = savedInstanceState.getParcelableArrayList(STATE_STAMPS_LIST);
            stampCreatorOpen = savedInstanceState.getBoolean(STATE_STAMP_CREATOR_OPEN);
        }

        // The style has to be set before super.onCreateDialog, which builds the dialog with the
        // fragment's theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel_Dim);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);

        // stampCreatorOpen, as restored from the bundle, tells the picker whether to start in the
        // custom stamp editor.
        stampPicker = new StampPickerView2(getContext(), stampCreatorOpen, new StampPickerView2.StampPickerListener() {
            @Override
            public void onStampSelected(@NonNull final StampItem stamp, final boolean clearStamps) {
                if (listener != null) {
                    listener.onStampSelected(stamp, clearStamps);
                }
            }

            @Override
            public void onBackPressed() {
                // Back steps out of the custom stamp editor to the list when the editor is
                // showing, and dismisses the dialog otherwise.
                if (stampPicker != null) {
                    if (stampPicker.isCustomStampEditorShown()) {
                        // Go back from the custom stamp editor to the stamp list.
                        StampPickerView2 picker = stampPicker;
                        // Does nothing if the list is already current. Otherwise the list is
                        // brought to the front, both views slide left and the dialog title goes
                        // back to the stamp title.
                        if (picker.currentView != picker.stampListView) {
                            picker.currentView = picker.stampListView;
                            picker.stampListView.bringToFront();
                            picker.animateOutView(picker.customStampEditor, StampPickerView2.SlideDirection.LEFT);
                            picker.animateInView(picker.stampListView, StampPickerView2.SlideDirection.LEFT);
                            if (picker.dialog != null) {
                                picker.dialog.setTitle(R.string.pspdf__annotation_type_stamp);
                            }
                        }
                    } else {
                        StampPickerDialog.this.dismiss();
                    }
                }
            }
        });

        // Set the on/off state of the switches.
        if (dateSwitchState != null) {
            stampPicker.setDateSwitchState(dateSwitchState);
        }

        if (timeSwitchState != null) {
            stampPicker.setTimeSwitchState(timeSwitchState);
        }

        if (stamps != null) {
            stampPicker.setItems(stamps);
        }

        if (customStamp != null) {
            stampPicker.setCustomStampAnnotation(customStamp);
        }

        dialog.setContentView(stampPicker);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        // Returns early when there is no window yet, leaving the default size.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }

        // Caps the dialog at 480 by 560 dp. A screen narrower than the width cap gets a
        // full-screen dialog; otherwise only the height falls back to full screen when the screen
        // is shorter than its cap. Example: at 3 px per dp the caps are 1440 by 1680 px, so a 1080
        // px wide screen gets full screen.
        int maxW = ViewUtils.dpToPx(getContext(), 480);
        int maxH = ViewUtils.dpToPx(getContext(), 560);
        int screenW = getResources().getDisplayMetrics().widthPixels;
        int screenH = getResources().getDisplayMetrics().heightPixels;
        boolean smallerThanMax = screenW < maxW;
        boolean heightSmallerThanMax = screenH < maxH;
        dialog.getWindow().setLayout(smallerThanMax ? ViewGroup.LayoutParams.MATCH_PARENT : maxW,
                smallerThanMax ? ViewGroup.LayoutParams.MATCH_PARENT :
                        heightSmallerThanMax ? ViewGroup.LayoutParams.MATCH_PARENT : maxH);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Only the full-screen case draws under a translucent status bar, and the flag needs API
        // 19 or later.
        if (smallerThanMax && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (stampPicker != null) {
            // Tells the picker whether it is full screen, using the same width test.
            stampPicker.setFullscreen(smallerThanMax);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGE_INDEX, pageIndex);

        if (touchPoint != null) {
            outState.putParcelable(STATE_TOUCH_POINT, touchPoint);
        }

        // A live picker holds the current state, since the user may have changed switches, items
        // or the custom stamp; without one, the fields restored earlier are written back so the
        // state survives a second recreation.
        if (stampPicker != null) {
            outState.putBoolean(STATE_DATE_SWITCH, stampPicker.getDateSwitchState());
            outState.putBoolean(STATE_TIME_SWITCH, stampPicker.getTimeSwitchState());
            outState.putBoolean(STATE_STAMP_CREATOR_OPEN, stampPicker.isCustomStampEditorShown());
            outState.putParcelable(STATE_CUSTOM_STAMP, stampPicker.getCustomStampAnnotation());
            // Copied into an ArrayList because the bundle method takes that type.
            outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stampPicker.getItems()));
        } else {
            if (customStamp != null) {
                outState.putParcelable(STATE_CUSTOM_STAMP, customStamp);
            }

            if (stamps != null) {
                outState.putParcelableArrayList(STATE_STAMPS_LIST, new ArrayList<>(stamps));
            }
        }
    }

    /**
     * Shows the stamp picker dialog or attaches a listener to an existing one.
     *
     * @return The newly created or existing {@link com.pspdfkit.framework.StampPickerDialog}.
     */
    @NonNull
    public static StampPickerDialog show(@NonNull FragmentManager fm, @NonNull OnStampSelectedListener listener) {
        // Reuses a fragment already registered under the tag, so repeated calls do not stack
        // dialogs.
        StampPickerDialog fragment = findByTag(fm);
        if (fragment == null) {
            fragment = new StampPickerDialog();
            fragment.setArguments(new Bundle());
        }

        fragment.listener = listener;

        // show is skipped when the fragment is already added, so calling this again only replaces
        // the listener.
        if (!fragment.isAdded()) {
            fragment.show(fm, FRAGMENT_TAG);
        }

        return fragment;
    }

    /**
     * Tries to find a stamp picker dialog. If one is found, the listener is attached to the dialog before returning it.
     *
     * @return The dialog or {@code null}.
     */
    @Nullable
    public static StampPickerDialog attachListener(@NonNull FragmentManager fm, @NonNull OnStampSelectedListener listener) {
        StampPickerDialog fragment = findByTag(fm);
        if (fragment != null) {
            fragment.listener = listener;
        }

        return fragment;
    }

    @Nullable
    public static StampPickerDialog findByTag(@NonNull FragmentManager fm) {
        // Looks the fragment up by FRAGMENT_TAG, the same tag that show registers it under.
        return (StampPickerDialog) fm.findFragmentByTag(FRAGMENT_TAG);
    }
}
