/*
 * Shows a password entry row with an optional icon and hands non-empty text to a PasswordListener
 * when the user presses done or enter, or taps the icon while the field is focused. A `focused`
 * flag tracks the field's focus. toggleFocus flips that flag, moves the real focus, can show or
 * hide the keyboard, and fades the icon. Making the view visible forces the keyboard open in pan
 * mode. lockHandle keeps a soft input mode, which is written back when the view is hidden or
 * detached. Colors and the icon come from a PasswordViewTheme, which is built with defaults when
 * none is set, reapplied on every set or restore, and carried in saved instance state.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.theming.PasswordViewTheme;
import com.pspdfkit.framework.KeyboardUtils;

/**
 * This view contains a text field and allows the user to enter passwords.
 */
public class PSPDFPasswordView extends LinearLayoutCompat implements FloatingHintEditText.TextEditListener {

    /**
     * Receives the submitted text. The view calls it only with a non-empty password.
     */
    public interface PasswordListener {
        void onPasswordEntered(String password);
    }

    /**
     * Show error animation and tint the icon with the error color.
     */
    public void showError() {
        // The icon keeps the error tint until resetIconColor sets it back to primaryColor.
        passwordField.showError();
        startAnimation(getErrorAnimation());
        iconView.setColorFilter(errorColor);
    }

    /**
     * Get password entered in the field.
     *
     * @return the entered password
     */
    public String getPassword() {
        // Reads the live field contents, so the result is an empty string when nothing has been
        // typed.
        return passwordField.getText().toString();
    }

    @Override
    public IBinder getWindowToken() {
        // passwordField stays null until onFinishInflate looks it up, so this reports no token
        // before then.
        if (passwordField == null) {
            return null;
        }
        return passwordField.getWindowToken();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // Stores what setSoftInputMode returns when no handle is held yet, which releaseLock
            // later passes back to setSoftInputMode to restore the mode. Showing the view forces
            // the keyboard open and pans the window instead of resizing it.
            final Integer previousMode = KeyboardUtils.setSoftInputMode(getContext(),
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // The value stored on attach wins when it is already held. Repeated VISIBLE calls
            // therefore keep the first saved mode, so releaseLock restores that mode rather than
            // the pan mode set here.
            if (lockHandle == null) {
                lockHandle = previousMode;
            }
            passwordField.requestFocus();
            // SHOW_FORCED is used here, while setKeyboardVisible uses SHOW_IMPLICIT.
            inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_FORCED);
        } else if (visibility == GONE || visibility == INVISIBLE) {
            releaseLock();
        }
    }

    @Override
    public void onKeyAction(int keyCode, KeyEvent event) {
        // Back only gives up focus. Passing false leaves the keyboard alone, and the icon still
        // fades back in.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && focused) {
            toggleFocus(false);
        }
    }

    @Override
    public void onAfterTextChanged(Editable s) {
        // Nothing is needed here.
    }

    @Override
    public void resetIconColor() {
        // Called through the TextEditListener callback to undo the error tint that showError
        // applies.
        iconView.setColorFilter(primaryColor);
    }

    /**
     * Sets the password listener that will listen when the user submits a password.
     *
     * @param passwordListener The password listener that will listen for the password submission.
     */
    public void setPasswordListener(PasswordListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    public PSPDFPasswordView(Context context) {
        super(context);
        initView(context);
    }

    public PSPDFPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PSPDFPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    // Icon shown next to the password field.
    private ImageView iconView;

    private FloatingHintPasswordEditText passwordField;

    // Animation for error notification.
    private Animation errorAnimation;

    // Whether the text field is focused or not.
    private boolean focused;

    // Handles keyboard for the password field.
    private InputMethodManager inputMethodManager;

    // Listener for the submitted passwords.
    private PasswordListener passwordListener;

    /**
     * Stays null until applyThemeConfiguration builds a default theme. After that it is what
     * onSaveInstanceState stores.
     */
    private PasswordViewTheme themeConfiguration;

    // Theme colors.
    @ColorInt
    private int primaryColor;
    @ColorInt
    private int errorColor;

    // Soft input mode to restore when the view is hidden or detached.
    private Integer lockHandle = null;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Remember the current soft input mode so it can be restored later.
        if (lockHandle == null) {
            // Skipped when a mode is still held, so the first recorded mode is never overwritten.
            lockHandle = KeyboardUtils.getSoftInputMode(getContext());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Puts the stored soft input mode back even if the view was never hidden first.
        releaseLock();
    }

    private void releaseLock() {
        // The null check makes repeated hide and detach calls harmless. Only the first call writes
        // a mode back, and clearing the handle lets the next attach or show record a fresh one.
        if (lockHandle != null) {
            KeyboardUtils.setSoftInputMode(getContext(), lockHandle);
            lockHandle = null;
        }
    }

    @NonNull
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.themeConfiguration = themeConfiguration;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The restored theme is applied to the colors and icon right away.
        themeConfiguration = savedState.themeConfiguration;
        applyThemeConfiguration();
    }

    private void initView(Context context) {
        // Orientation is read once at construction: horizontal in landscape, vertical otherwise.
        // It is not updated later.
        setOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? HORIZONTAL : VERTICAL);
        setFocusableInTouchMode(true);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout with this view as its root. The icon and field it contains are
        // looked up in onFinishInflate.
        layoutInflater.inflate(R.layout.pspdf__password_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        iconView = findViewById(R.id.pspdf__fragment_password_icon);
        iconView.setOnClickListener(iconClickListener);

        passwordField = findViewById(R.id.pspdf__fragment_password);
        passwordField.setOnFocusChangeListener(focusChangeListener);
        // Registers this view for the field's key, text and icon-reset callbacks.
        passwordField.setPSPDFEditTextListener(this);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, @Nullable KeyEvent event) {
                // Catches both the IME done action and a hardware enter key, because event is null
                // for plain IME actions.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (!TextUtils.isEmpty(getPassword())) {
                        notifyPasswordEntered();
                    } else {
                        // With an empty field, handleToggle falls through to toggleFocus and shows
                        // the keyboard again. For example, pressing done on "" while focused drops
                        // the focus, since `focused` is true.
                        handleToggle(true);
                    }
                    // Returning true consumes the action, so the IME does not also handle done or
                    // enter itself.
                    return true;
                } else {
                    return false;
                }
            }
        });

        applyThemeConfiguration();
    }

    private Animation getErrorAnimation() {
        if (errorAnimation == null) {
            // The shake animation is loaded on first use and reused for every later error.
            errorAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pspdf__shake_view);
        }
        return errorAnimation;
    }

    private void applyThemeConfiguration() {
        if (themeConfiguration == null) {
            // Falls back to a theme built only from the context when none was given or restored.
            // That theme is what gets saved afterwards.
            themeConfiguration = new PasswordViewTheme.Builder(getContext()).build();
        }
        primaryColor = themeConfiguration.getTextColor();
        final int hintColor = themeConfiguration.getHintColor();
        errorColor = themeConfiguration.getErrorColor();
        final int floatingHintColor = themeConfiguration.getFloatingHintColor();
        int iconId = themeConfiguration.getIcon();

        // An icon id of -1 hides the icon. Because animateIcon checks visibility, a hidden icon
        // also skips the focus fade.
        if (iconId != -1) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(iconId);
            if (themeConfiguration.isIconTintingEnabled()) {
                iconView.setColorFilter(primaryColor);
            } else {
                iconView.clearColorFilter();
            }
        } else {
            iconView.setVisibility(View.GONE);
        }

        passwordField.setPrimaryColor(primaryColor);
        passwordField.setTextColor(primaryColor);
        passwordField.setHintColor(hintColor);
        passwordField.setErrorColor(errorColor);
        passwordField.setFloatingHintColor(floatingHintColor);
    }

    public void setThemeConfiguration(@NonNull PasswordViewTheme themeConfiguration) {
        this.themeConfiguration = themeConfiguration;
        applyThemeConfiguration();
    }

    private void notifyPasswordEntered() {
        final String password = getPassword();
        // Checked again because this is also reached from handleToggle. An empty field never
        // reaches the listener.
        if (passwordListener != null && !TextUtils.isEmpty(password)) {
            passwordListener.onPasswordEntered(getPassword());
        }
    }

    private void animateIcon(boolean focused) {
        if (iconView.getVisibility() == View.VISIBLE) {
            // Prepare the animation.
            AlphaAnimation alphaAnimation =
                    focused ? new AlphaAnimation(1.0f, 0.25f) : new AlphaAnimation(0.25f, 1.0f);
            alphaAnimation.setDuration(300);
            // Keeps the final alpha after the 300 ms run. Without this the icon would snap back to
            // full opacity.
            alphaAnimation.setFillAfter(true);

            // Start the animation.
            iconView.startAnimation(alphaAnimation);
        }
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean widgetFocused) {
            // Acts only when the real focus and the flag disagree. toggleFocus sets `focused`
            // before it calls requestFocus or clearFocus, so the callbacks those calls trigger see
            // a match and do not toggle again.
            if (widgetFocused != focused) {
                toggleFocus(true);
            }
        }
    };

    private OnClickListener iconClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            onIconClicked();
        }
    };

    private void onIconClicked() {
        handleToggle(true);
    }

    private void handleToggle(boolean showKeyboard) {
        // Tapping the icon while the field is focused with text submits the password. In every
        // other case it toggles focus, so a tap on an empty focused field drops the focus.
        if (focused && !TextUtils.isEmpty(getPassword())) {
            // If the field was already focused, submit the entered password.
            notifyPasswordEntered();
        } else {
            // Or just toggle the focus.
            toggleFocus(showKeyboard);
        }
    }

    private void toggleFocus(boolean showKeyboard) {
        if (focused) {
            // Relinquish focus from the field.
            focused = false;
            passwordField.clearFocus();
        } else {
            // Focus the password field.
            focused = true;
            passwordField.requestFocus();
        }
        if (showKeyboard) {
            // Without a keyboard request, only focus and the icon change. The back-key path relies
            // on this.
            setKeyboardVisible(focused);
        }
        animateIcon(focused);
    }

    private void setKeyboardVisible(boolean visible) {
        if (visible) {
            inputMethodManager.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hides the keyboard using the field's window token. This uses the field directly, not
            // this view's overridden getWindowToken.
            inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
        }
    }

    /**
     * Adds the current theme to the superclass's view state so that it survives recreation.
     */
    static class SavedState extends BaseSavedState {
        PasswordViewTheme themeConfiguration;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(@NonNull Parcel in) {
            super(in);
            // The theme's own class loader lets readParcelable resolve the PasswordViewTheme class
            // while the parcel is unpacked.
            ClassLoader loader = PasswordViewTheme.class.getClassLoader();
            themeConfiguration = in.readParcelable(loader);
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Must be written after the superclass data, in the same order the Parcel constructor
            // reads it back.
            out.writeParcelable(themeConfiguration, 0);
        }

        /**
         * The framework uses this creator to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @NonNull
            @Override
            public SavedState createFromParcel(@NonNull Parcel in) {
                return new SavedState(in);
            }

            @NonNull
            @Override
            public SavedState[] newArray(int i) {
                return new SavedState[i];
            }
        };
    }
}
