/*
 * Builds the editing screen for a custom text stamp: a preview image, a single-line text field, a
 * color picker inserted into the inflated container, date and time switches and a done button. The
 * working StampItem and the StampAnnotation used for drawing are shared state. Text edits, color
 * picks and switch toggles rebuild the StampItem through updateStamp and redraw the preview from
 * the annotation. setCustomStamp has to run first: the text and switch paths do nothing until
 * customStamp is set, and the color path needs both fields. The done button passes a copy of the
 * current stamp to the listener.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.StampAnnotation;
import com.pspdfkit.annotations.utils.StampType;
import com.pspdfkit.ui.FloatingHintEditText;
import com.pspdfkit.ui.dialog.stamps.StampItem;

import java.util.Calendar;

@SuppressLint("ViewConstructor")
public final class StampCreatorView extends RelativeLayout {

    /**
     * Listener that is getting called on a new stamp creation.
     */
    public interface OnStampChangedListener {
        /**
         * Receives a copy of the edited stamp each time the done button is pressed while a stamp
         * is loaded.
         */
        void onStampChanged(@NonNull StampItem stampItem);
    }

    @NonNull
    private ImageView previewImage;
    @NonNull
    private LinearLayout container;
    @NonNull
    private FloatingActionButton doneButton;
    @NonNull
    private ColorPickerView colorPicker;
    @NonNull
    public FloatingHintEditText textEditor;
    @NonNull
    private Switch timeSwitch;
    @NonNull
    private Switch dateSwitch;
    @ColorInt
    private int backgroundColor;
    /**
     * Working stamp; each updateStamp call replaces it with a fresh StampItem rather than changing
     * it.
     */
    @Nullable
    private StampItem customStamp;
    /**
     * Annotation drawn in the preview; updateStamp also takes the stamp color from it and copies
     * that color into each new StampItem.
     */
    @Nullable
    private StampAnnotation stampAnnotation;
    @Nullable
    private final OnStampChangedListener listener;

    public StampCreatorView(@NonNull Context context, @Nullable OnStampChangedListener listener) {
        super(context);
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        backgroundColor = Color.WHITE;
        setBackgroundColor(backgroundColor);

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_stamp_creator_layout, this, true);

        previewImage = (ImageView) findViewById(R.id.pspdf__custom_stamp_creator_dialog_image);
        // customStamp has not been assigned yet during construction, so this check and the similar
        // ones below are skipped; setCustomStamp fills in the preview, text and color later.
        if (customStamp != null) {
            StampDrawable stamp = createStampDrawable(customStamp.getSubject(), customStamp.getSubtext(), false);
            previewImage.setImageDrawable(stamp);
        }

        textEditor = (FloatingHintEditText) findViewById(R.id.pspdf__custom_stamp_creator_dialog_text);

        if (customStamp != null) {
            textEditor.setText(customStamp.getSubject());
        }

        textEditor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Any editor action, not only the IME done action, hides the keyboard and drops
                // focus; returning true consumes the event.
                KeyboardUtils.hideKeyboard(textEditor);
                textEditor.clearFocus();
                return true;
            }
        });

        textEditor.setPSPDFEditTextListener(new FloatingHintEditText.TextEditListener() {
            @Override
            public void resetIconColor() {
                // Empty.
            }

            @Override
            public void onAfterTextChanged(@NonNull final Editable text) {
                // Trims the typed text and keeps the existing subtext, so the date line survives a
                // title edit.
                if (customStamp != null) {
                    String title = text.toString().trim();
                    updateStamp(title, customStamp.getSubtext());
                }
            }

            @Override
            public void onKeyAction(final int keyCode, @NonNull final KeyEvent event) {
                // Empty.
            }
        });

        // Set editor hint.
        textEditor.setHint(getContext().getString(R.string.pspdf__stamp_text));
        textEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textEditor.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textEditor.setSingleLine();
        textEditor.setFocusable(true);
        textEditor.setFocusableInTouchMode(true);

        // Setup stamp color picker.
        colorPicker = new ColorPickerView(getContext(), AnnotationUtils.extendedColorPalette, false);
        colorPicker.setId(R.id.pspdf__custom_stamp_creator_dialog_color_picker);
        if (customStamp != null && customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(customStamp.getTextColor());
        }
        colorPicker.setShowSelectionIndicator(true);

        colorPicker.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
            @Override
            public void onColorPicked(@NonNull final ColorPickerView colorPickerView, @ColorInt final int color) {
                // Needs setCustomStamp to have run, since it writes the color into stampAnnotation
                // and reads customStamp; updateStamp then picks the new color up from the
                // annotation.
                stampAnnotation.setColor(color);

                String title = textEditor.getText().toString().trim();
                updateStamp(title, customStamp.getSubtext());
            }
        });

        LinearLayout.LayoutParams lp;
        lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int margin = ViewUtils.dpToPx(getContext(), 16);
        lp.setMargins(margin, margin, margin, margin);
        colorPicker.setLayoutParams(lp);
        container = (LinearLayout) findViewById(R.id.pspdf__custom_stamp_creator_dialog_linear_container);
        container.setFocusableInTouchMode(true);
        // Index 1 places the picker after the first child that the layout already put in the
        // container.
        container.addView(colorPicker, 1);

        dateSwitch = (Switch) findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_date_switch);
        // Both switches start on, so a loaded stamp shows the combined date and time until the
        // user turns one off.
        dateSwitch.setChecked(true);
        dateSwitch.setText(R.string.pspdf__date_switch);
        dateSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        dateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                // Any toggle recomputes the subtext from the current pair of switch states.
                refreshDate();
            }
        });
        int color = ContextCompat.getColor(getContext(), R.color.pspdf__color_dark);
        setSwitchTextColor(dateSwitch, color);

        timeSwitch = (Switch) findViewById(R.id.pspdf__custom_stamp_creator_dialog_color_time_switch);
        timeSwitch.setChecked(true);
        timeSwitch.setText(R.string.pspdf__time_switch);
        timeSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
                refreshDate();
            }
        });
        setSwitchTextColor(timeSwitch, color);

        // Done Button. Confirm and exit.
        doneButton = (FloatingActionButton) findViewById(R.id.pspdf__custom_stamp_creator_dialog_floating_button);
        Drawable doneIcon = ViewUtils.getTintedDrawable(getContext(), R.drawable.pspdf__ic_done, Color.WHITE);
        int colorPrimary = ViewUtils.getThemeColor(getContext(), R.attr.colorPrimary);
        doneButton.setBackgroundTintList(ColorStateList.valueOf(colorPrimary));
        doneButton.setImageDrawable(doneIcon);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is reported until a stamp has been set.
                if (listener != null && customStamp != null) {
                    listener.onStampChanged(StampItem.copy(customStamp));
                }
            }
        });

        refreshDate();
    }

    /**
     * Replaces the subtext with the string from getDate, or with null when both switches are off,
     * keeps the current subject and then redraws the preview.
     */
    private void refreshDate() {
        if (customStamp != null) {
            String date = getDate();
            updateStamp(customStamp.getSubject(), date);

            StampDrawable stamp = createStampDrawable(customStamp.getSubject(), customStamp.getSubtext(), false);
            previewImage.setImageDrawable(stamp);
        }
    }

    /**
     * Uses one color for the enabled state and for the empty state set, which matches every other
     * state, so the label color does not change when the switch is disabled. The Switch arrives as
     * color and the color value as i.
     */
    private static void setSwitchTextColor(Switch color, int i) {

        final int[][] states = new int[][]{
            new int[]{android.R.attr.state_enabled}, // enabled
            EMPTY_STATE_SET, // any other state
        };

        final int[] colors = new int[]{
            i,
            i,
        };

        ColorStateList colorList = new ColorStateList(states, colors);
        color.setTextColor(colorList);
    }

    /**
     * General custom stamp update method. Accepts new subject line and subtext.
     */
    private void updateStamp(@NonNull String subject, @Nullable String subtext) {
        // Width and height carry over from the previous stamp and the color comes from the
        // annotation, so a title or date change keeps the stamp's size and color; both customStamp
        // and stampAnnotation must be non-null here.
        customStamp = StampItem.createLocalized(StampType.CUSTOM, subject, subtext, customStamp.getWidth(),
                customStamp.getHeight(), stampAnnotation.getColor());

        StampDrawable stamp = createStampDrawable(subject, subtext, false);
        previewImage.setImageDrawable(stamp);
    }

    /**
     * Tries to regenerate the custom stamp image using the updated information.
     */
    private StampDrawable createStampDrawable(@NonNull String subject, @Nullable String subtext, boolean newAnnotation) {
        // The annotation is reused across redraws, so a picked color persists. Passing true, as
        // setCustomStamp does, builds a fresh annotation from the current customStamp, which must
        // then be non-null.
        if (stampAnnotation == null || newAnnotation)
            stampAnnotation = customStamp.createAnnotation(0);

        stampAnnotation.setTitle2(subject);
        stampAnnotation.setSubject2(subtext);

        StampDrawable stamp = new StampDrawable(getContext(), stampAnnotation);

        RectF boundingBox = stampAnnotation.getBoundingBox();
        // Sorting makes width and height non-negative whatever corner order the box holds; the
        // sizes are treated as dp and converted to pixels for the drawable's intrinsic size.
        boundingBox.sort();
        stamp.setIntrinsicSize((int)ViewUtils.dpToPx(getContext(), boundingBox.width()),
                (int)ViewUtils.dpToPx(getContext(), boundingBox.height()));
        return stamp;
    }

    /**
     * Generically set the custom stamp.
     */
    public void setCustomStamp(@NonNull StampItem customStamp) {
        this.customStamp = customStamp;
        if (this.customStamp.getTextColor() != null) {
            colorPicker.setSelectedColor(this.customStamp.getTextColor());
        }
        // Passing true forces a new annotation from the incoming stamp, so nothing from the
        // previously edited annotation carries over.
        StampDrawable stamp = createStampDrawable(this.customStamp.getSubject(),
                this.customStamp.getSubtext(), true);
        previewImage.setImageDrawable(stamp);

        // Refresh the date.
        refreshDate();

        // Set text.
        textEditor.setText(this.customStamp.getSubject().trim());
        // setChecked fires the change listener only when the state actually changes, so a switch
        // that was off triggers another refreshDate here.
        dateSwitch.setChecked(true);
        timeSwitch.setChecked(true);
    }

    /**
     * Returns the generated stamp.
     */
    public StampItem getCustomStamp() {
        return this.customStamp;
    }

    /**
     * Returns the selected date depending on the selection of the switches.
     */
    @Nullable private String getDate() {
        // Both on gives the combined date-time string from DateUtils, date only gives the locale's
        // date format and time only the locale's time format; both off returns null, so the stamp
        // gets no subtext.
        if (dateSwitch.isChecked() || timeSwitch.isChecked()) {
            if (dateSwitch.isChecked() && !timeSwitch.isChecked())
                return DateFormat.getDateFormat(getContext()).format(Calendar.getInstance().getTime());
            else if ( !dateSwitch.isChecked() && timeSwitch.isChecked())
                return DateFormat.getTimeFormat(getContext()).format(Calendar.getInstance().getTime());
            else
                return DateUtils.getCurrentDateTimeString(getContext());

        } else {
            return null;
        }
    }

    /**
     * Returns the on/off state of the date switch.
     */
    public boolean getDateSwitchState() {
        // Falls back to true, the switches' initial state, when no switch is present.
        if (dateSwitch != null)
            return dateSwitch.isChecked();
        else
            return true;
    }

    /**
     * Returns the on/off state of the time switch.
     */
    public boolean getTimeSwitchState() {
        if (timeSwitch != null)
            return timeSwitch.isChecked();
        else
            return true;
    }

    /**
     * Sets the state of the date switch.
     */
    public void setDateSwitchState(boolean state) {
        // A real change of state fires the change listener and so refreshDate.
        if (dateSwitch != null)
            dateSwitch.setChecked(state);
    }

    /**
     * Sets the state of the time switch.
     */
    public void setTimeSwitchState(boolean state) {
        if (timeSwitch != null)
            timeSwitch.setChecked(state);
    }
}
