package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.box.androidsdk.preview.R;

import rx.Completable;

/**
 * A view used to display the digital signature drawing canvas as well as a color chooser and
 * a FAB.
 */
@SuppressLint("ViewConstructor")
public final class SignatureView extends RelativeLayout implements OnClickListener, SignatureCanvasView.OnSignatureDrawnListener, SignatureColorView.OnColorSelectedListener {

    /**
     * Receives the drawn signature when the accept button is tapped.
     */
    public static interface OnSignatureAcceptedListener {
        void onSignatureAccepted(@NonNull InkSignature signature);
    }

    /** Style properties of the accept button. */
    final class AcceptButtonStyle {

        /**
         * Resolved with no AttributeSet, so only the theme's default style attribute and default
         * style apply.
         */
        private final int[] styleable = R.styleable.pspdf__SignatureLayout;
        private final int defStyleAttr = R.attr.pspdf__signatureLayoutStyle;
        private final int defStyleRes = R.style.pspdf__SignatureLayout;

        final @DrawableRes int iconRes;
        final @ColorInt int iconColor;
        final @ColorInt int iconBackgroundColor;

        public AcceptButtonStyle(@NonNull final Context context) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(null, styleable, defStyleAttr, defStyleRes);
            iconRes = a.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIcon, R.drawable.pspdf__ic_done);
            iconColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
            iconBackgroundColor = a.getColor(R.styleable.pspdf__SignatureLayout_pspdf__acceptSignatureIconBackgroundColor, ContextCompat.getColor(context, R.color.pspdf__color_teal));
            // The TypedArray must be recycled once all values are read.
            a.recycle();
        }

    }

    /** FAB used to accept the signature drawn in the {@link SignatureCanvasView}. */
    private FloatingActionButton acceptButton;
    /** Canvas the signature is drawn on. */
    SignatureCanvasView canvasView;
    /** {@link SignatureColorView} used to change the color of the signature. */
    private SignatureColorView controllerView;
    /** Used to notify this view if the user has accepted the signature. */
    private @Nullable OnSignatureAcceptedListener listener;

    public SignatureView(final Context context, @Nullable OnSignatureAcceptedListener listener) {
        super(context);
        this.listener = listener;

        // This view is the canvas's draw listener, which is how the accept button gets shown and
        // hidden.
        canvasView = new SignatureCanvasView(context, this);
        canvasView.setId(R.id.pspdf__signature_canvas_view);
        canvasView.setBackgroundResource(R.drawable.pspdf__dashed_border);
        addView(canvasView);

        // Setup the controller view.
        final LayoutParams controllerParams = new
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        controllerView = new SignatureColorView(context, this);
        controllerView.setId(R.id.pspdf__signature_controller_view);
        addView(controllerView, controllerParams);

        final AcceptButtonStyle style = new AcceptButtonStyle(context);
        // 56dp matches the normal FAB size set below, and 8dp is the gap to the right and bottom
        // edges.
        final int acceptButtonPx = ViewUtils.dpToPx(context, 56);
        final int acceptMarginPx = ViewUtils.dpToPx(context, 8);
        // Create the layout params for the accept button.
        final LayoutParams fap = new LayoutParams(acceptButtonPx, acceptButtonPx);
        fap.alignWithParent = true;
        fap.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        fap.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Add some margins to the accept button.
        fap.rightMargin = acceptMarginPx;
        fap.bottomMargin = acceptMarginPx;

        // Setup the accept button.
        acceptButton = new FloatingActionButton(context);
        acceptButton.setLayoutParams(fap);
        acceptButton.setId(R.id.pspdf__signature_fab_accept_edited_signature);
        acceptButton.setCompatElevation(ViewUtils.dpToPx(context, 4));
        acceptButton.setUseCompatPadding(true);
        acceptButton.setBackgroundTintList(ColorStateList.valueOf(style.iconBackgroundColor));
        acceptButton.setImageResource(style.iconRes);
        acceptButton.setColorFilter(style.iconColor);
        acceptButton.setSize(FloatingActionButton.SIZE_NORMAL);
        acceptButton.setClickable(true);
        acceptButton.setOnClickListener(this);
        // Start invisible and grow into view when make visible.
        acceptButton.setVisibility(GONE);
        acceptButton.setScaleX(0f);
        acceptButton.setScaleY(0f);
        addView(acceptButton);
    }

    /**
     * Repositions the canvas and controller after RelativeLayout's own layout pass, overriding
     * where that pass placed them.
     */
    @Override protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final int padding = getContext().getResources().getDimensionPixelSize(R.dimen.pspdf__signature_layout_padding);
        final int width = getWidth();
        final int height = getHeight();

        // Calculate the size of our canvas based on the available size.
        final int signatureHeight = height - (2 * padding);
        final int signatureWidth = width - (2 * padding);
        int signatureChartWidth;
        int signatureChartHeight;
        // Keeps the canvas height at 0.66 of its width. For a 600x500 area this gives 600x396. For
        // 600x300 the height limits it to 300, and the width becomes (int)(300 / 0.66) = 454.
        if ((float) signatureHeight >= 0.66f * signatureWidth) {
            // We have to make sure to keep the aspect ratio, so calculate if we should calculate
            // the height from the width or width from height.
            signatureChartWidth = signatureWidth;
            signatureChartHeight = (int) (0.66f * signatureWidth);
        } else {
            signatureChartHeight = signatureHeight;
            signatureChartWidth = (int) (signatureChartHeight / 0.66f);
        }

        // Centers the canvas in the full view, not in the padded area.
        final int xPadding = (width - signatureChartWidth) / 2;
        final int yPadding = (height - signatureChartHeight) / 2;
        canvasView.layout(xPadding, yPadding, xPadding + signatureChartWidth, yPadding + signatureChartHeight);

        // Controller view is always at the same position, regardless of signature.
        final int controllerHeight = controllerView.getMeasuredHeight();
        // Pinned to the bottom inside the padding and stretched across the width. It can overlap
        // the centered canvas.
        controllerView.layout(
                padding,
                height - padding - controllerHeight,
                width - padding,
                height - padding);
    }

    @Override public final void onClick(View v) {
        if (v == acceptButton) {
            final InkSignature inkSignature = canvasView.getCurrentlyDrawnSignature();
            // Nothing happens if no listener is set or nothing has been drawn yet.
            if (listener != null && inkSignature != null) {
                listener.onSignatureAccepted(inkSignature);
            }
        }
    }

    /**
     * Only the ink color is saved, so drawn lines are not restored.
     */
    @Override protected final Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SignatureSavedState ss = new SignatureSavedState(superState);
        ss.inkColor = canvasView.getInkColor();
        return ss;
    }

    @Override protected final void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState above. Any other Parcelable type throws
        // ClassCastException.
        final SignatureSavedState ss = (SignatureSavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Restore the ink color we saved.
        canvasView.setInkColor(ss.inkColor);
        // Both views are updated so that the controller highlights the restored ink color.
        controllerView.setCurrentlySelectedColor(ss.inkColor);
    }

    // Animate accept button to become visible.
    @Override public final void showAcceptButton() {
        // The animation runs only once subscribed, and lasts 200 ms.
        Completable.create(new ViewVisibilityAnimator(acceptButton,
                ViewVisibilityAnimator.AnimationType.SHOW, 200L)).subscribe();
    }

    // Animate accept button to disappear.
    @Override public final void hideAcceptButton() {
        Completable.create(new ViewVisibilityAnimator(acceptButton,
                ViewVisibilityAnimator.AnimationType.HIDE, 200L)).subscribe();
    }

    /** Quickly show the accept button without animating. */
    @Override public final void showAcceptButtonImmediately() {
        acceptButton.setVisibility(VISIBLE);
        acceptButton.setScaleX(1.0f);
        acceptButton.setScaleY(1.0f);
    }

    // Update the ink color if the controller view notifies us about a change.
    @Override public void onColorSelected(@ColorInt int newColor) {
        canvasView.setInkColor(newColor);
    }

    /**
     * Specialized parcel that is used to store the current draw color so we can restore it when
     * the view state is restored.
     */
    static final class SignatureSavedState extends BaseSavedState {

        private int inkColor;

        public SignatureSavedState(Parcelable superState) {
            super(superState);
        }

        public SignatureSavedState(Parcel partial) {
            super(partial);
            // Must be read in the same order writeToParcel writes: the super state first, then
            // inkColor.
            inkColor = partial.readInt();
        }

        @Override public final void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(inkColor);
        }

        public static final Parcelable.Creator<SignatureSavedState> CREATOR =
                new Parcelable.Creator<SignatureSavedState>() {
                    @Override public final SignatureSavedState createFromParcel(Parcel in) {
                        return new SignatureSavedState(in);
                    }

                    @Override public final SignatureSavedState[] newArray(int size) {
                        return new SignatureSavedState[size];
                    }
                };
    }

}
