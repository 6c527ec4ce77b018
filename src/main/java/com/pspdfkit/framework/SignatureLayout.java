/*
 * Shows a signature picker: a title bar above either a list of saved signatures (with an empty
 * message) or a drawing view for a new ink signature, plus floating add and delete buttons. The
 * picker type sets the starting screen, setItems supplies the list, and user actions reach the
 * caller through SignatureLayoutListener. addMode and myMode decide which screen is visible and
 * what back does, while the adapter's selection decides which button shows. setUpViews builds
 * every child and runs again on state restore, so any field it reads must be restored before it is
 * called.
 */
package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.framework.SignaturePickerDialog.SignaturePickerType;

import java.util.ArrayList;
import java.util.List;

import rx.Completable;
import rx.functions.Action0;

/**
 * SignatureLayout has 2 modes:
 * <p>
 * - the viewing mode shows saved signatures, allowing the user to pick a signature, or create a new one.
 * - creating mode lets the user create an ink signature.
 */
@SuppressLint("ViewConstructor")
public final class SignatureLayout extends RelativeLayout implements SignatureView.OnSignatureAcceptedListener, SignatureListAdapter.SignatureAdapterListener {

    /**
     * Picker type fixed at construction; setUpViews reads it on every rebuild to choose the
     * starting screen and reset myMode.
     */
    @NonNull
    private final SignaturePickerType mode;
    /**
     * Set once setItems has run or state has been restored, so only the first setItems call can
     * force add mode for an empty list.
     */
    private boolean itemsSet = false;

    @ColorInt
    private int backgroundColor;
    /**
     * When true, a back press while drawing returns to the list; when false, handleBackPress
     * reports the press to the listener instead. setUpViews resets it from mode, and setItems
     * clears it when the first list is empty.
     */
    private boolean myMode = true;
    private boolean fullscreen = false;
    private DialogTitleView titleBar;
    SignatureView signatureView;
    private View emptyStateView;
    /**
     * Created with the layout and kept across setUpViews rebuilds, so signatures and selection
     * survive them.
     */
    final SignatureListAdapter adapter = new SignatureListAdapter();
    private FloatingActionButton addFab;
    private FloatingActionButton deleteFab;
    /**
     * True while the drawing view is shown in place of the list; updateFabVisibility keeps the add
     * button hidden while it is set, and setUpViews carries it across rebuilds.
     */
    private boolean addMode = false;
    /**
     * One instance serves the back button and both floating buttons, telling them apart by which
     * view was clicked.
     */
    private ButtonClickListener clickHandler = new ButtonClickListener();

    /**
     * Optional; every callback checks for null before using it.
     */
    @Nullable
    SignatureLayoutListener listener;

    /**
     * Views are built immediately, so the layout works before setItems supplies any signatures.
     */
    public SignatureLayout(@NonNull Context context, @NonNull SignaturePickerType mode) {
        super(context);
        this.mode = mode;
        setUpViews(context);
    }

    public final void setListener(@NonNull SignatureLayoutListener listener) {
        this.listener = listener;
    }

    public final void setItems(@NonNull List<InkSignature> signatures) {
        adapter.setSignatures(signatures);
        // Only the very first list counts: if it is empty, the user goes straight to drawing
        // without animation, and myMode is cleared so that back then goes to the listener rather
        // than to an empty list. For example, setItems(empty) followed by setItems(two items)
        // stays in add mode.
        if (!itemsSet && signatures.isEmpty()) {
            myMode = false;
            showAddSignatureMode(false);
        }
        itemsSet = true;
    }

    private void setUpViews(@NonNull Context context) {
        // Clearing first lets onRestoreInstanceState call this method again to rebuild every child
        // from the restored fields without duplicating views.
        removeAllViews();
        final SignatureLayoutStyle style = new SignatureLayoutStyle(context);

        // Start in add mode if already adding or when picking a customer signature.
        boolean addMode = this.addMode || (mode == SignaturePickerType.CUSTOMER_SIGNATURE);
        // Only MY_SIGNATURE allows returning from drawing to the list; onRestoreInstanceState
        // overwrites this afterwards with the saved value.
        myMode = (mode == SignaturePickerType.MY_SIGNATURE);
        backgroundColor = style.backgroundColor;
        setBackgroundColor(backgroundColor);

        // The adapter reports selection and acceptance events back to this layout through the
        // interface methods below.
        adapter.listener = SignatureLayout.this;

        // Title bar.
        titleBar = new DialogTitleView(context, new SignatureTitleBar(context));
        titleBar.setId(R.id.pspdf__signature_layout_title_view);
        // The title follows the local starting mode, not the field, which may still be false at
        // this point.
        titleBar.setTitle(addMode ? R.string.pspdf__add_signature : R.string.pspdf__signatures);
        titleBar.setBackButtonOnClickListener(clickHandler);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Main content.
        LayoutParams paramsBelowTitleBar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Shared by the list container and the drawing view, which fill the same space under the
        // title bar and are switched by visibility.
        paramsBelowTitleBar.addRule(BELOW, titleBar.getId());

        // Container holding the signature list and the empty message.
        emptyStateView = LayoutInflater.from(getContext()).inflate(R.layout.pspdf__recycler_view_with_empty_message, this, false);
        emptyStateView.setLayoutParams(paramsBelowTitleBar);
        // The list container and the drawing view always start with opposite visibility.
        emptyStateView.setVisibility(addMode ? View.GONE : View.VISIBLE);
        addView(emptyStateView);

        final TextView emptyText = (TextView) emptyStateView.findViewById(R.id.pspdf__empty_text);
        // Initial state only; afterwards the data observer below keeps the empty text and the list
        // in step with the adapter's item count.
        emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        emptyText.setText(R.string.pspdf__no_signatures);

        // Signature list.
        final RecyclerView recyclerView = (RecyclerView) emptyStateView.findViewById(R.id.pspdf__recycler_view);
        recyclerView.setId(R.id.pspdf__signature_items_list);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        recyclerView.setVisibility(adapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);

        // Reacts to full refreshes and to removals, so deleting the last signature swaps the list
        // for the empty message.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });

        // Passing this layout registers it for onSignatureAccepted when a drawing is accepted.
        signatureView = new SignatureView(context, this);
        signatureView.setId(R.id.pspdf__signature_layout_add_new_signature);
        signatureView.setLayoutParams(paramsBelowTitleBar);
        signatureView.setVisibility(addMode ? View.VISIBLE : View.GONE);
        addView(signatureView);

        // Taking focus lets back key events reach dispatchKeyEvent below.
        setFocusableInTouchMode(true);
        requestFocus();

        // Both buttons reuse these 56dp bottom-right params and so sit on top of each other;
        // updateFabVisibility shows at most one of them.
        int fabSize = ViewUtils.dpToPx(context, 56);
        final LayoutParams fabLayoutParams = new LayoutParams(fabSize, fabSize);
        fabLayoutParams.alignWithParent = true;
        fabLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        fabLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        fabLayoutParams.rightMargin = ViewUtils.dpToPx(context, 16);
        fabLayoutParams.bottomMargin = ViewUtils.dpToPx(context, 16);

        // Create the 'Add new signature' button.
        addFab = new FloatingActionButton(context);
        addFab.setId(R.id.pspdf__signature_fab_add_new_signature);
        addFab.setCompatElevation(ViewUtils.dpToPx(context, 4));
        addFab.setUseCompatPadding(true);
        addFab.setSize(FloatingActionButton.SIZE_NORMAL);
        addFab.setBackgroundTintList(ColorStateList.valueOf(style.addIconBackgroundColor));
        addFab.setImageResource(style.addIcon);
        addFab.setColorFilter(style.addIconColor);
        addFab.setClickable(true);
        addFab.setOnClickListener(clickHandler);
        addView(addFab, fabLayoutParams);

        // Create the 'Delete selected signatures' button.
        deleteFab = new FloatingActionButton(context);
        deleteFab.setId(R.id.pspdf__signature_fab_delete_selected_signatures);
        deleteFab.setUseCompatPadding(true);
        deleteFab.setCompatElevation(ViewUtils.dpToPx(context, 4));
        deleteFab.setBackgroundTintList(ColorStateList.valueOf(style.deleteIconBackgroundColor));
        deleteFab.setImageResource(style.deleteIcon);
        deleteFab.setColorFilter(style.deleteIconColor);
        deleteFab.setClickable(true);
        deleteFab.setOnClickListener(clickHandler);
        addView(deleteFab, fabLayoutParams);

        // Copies the locally computed starting mode into the field, so a CUSTOMER_SIGNATURE layout
        // counts as drawing before the buttons are updated.
        if (addMode) {
            this.addMode = true;
        }

        updateFabVisibility();
    }

    @Nullable
    @Override
    protected final Parcelable onSaveInstanceState() {
        // Saves both mode flags and the adapter's current signature and selection list objects as
        // they are.
        Parcelable superState = super.onSaveInstanceState();
        SignatureLayoutState ss = new SignatureLayoutState(superState);
        ss.addMode = this.addMode;
        ss.myMode = this.myMode;
        ss.signatures = adapter.signatures;
        ss.selectedSignatures = adapter.selectedSignatures;
        return ss;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above.
        SignatureLayoutState ss = (SignatureLayoutState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.addMode = ss.addMode;
        // Marks items as set so a later setItems call cannot force add mode over the restored
        // screen.
        this.itemsSet = true;

        // Adapter data is restored before setUpViews, so the initial visibility of the list and
        // the empty text comes from the restored signatures.
        adapter.setSignatures(ss.signatures);
        adapter.selectedSignatures = ss.selectedSignatures;
        adapter.notifyDataSetChanged();
        setUpViews(getContext());
        // Must come after setUpViews, which resets myMode from mode; the saved value takes
        // priority. For example, a MY_SIGNATURE layout that opened with no signatures saved false
        // and keeps sending back presses to the listener.
        this.myMode = ss.myMode;
    }

    /**
     * Hides both buttons at scale 0, then shows at most one at full scale: add when not drawing
     * and nothing is selected, delete whenever a selection exists. The scale values matter because
     * ViewVisibilityAnimator skips a view already at its target scale.
     */
    private void updateFabVisibility() {
        addFab.setVisibility(View.GONE);
        deleteFab.setVisibility(View.GONE);
        addFab.setScaleX(0f);
        addFab.setScaleY(0f);
        deleteFab.setScaleX(0f);
        deleteFab.setScaleY(0f);

        if (!addMode && adapter.selectedSignatures.isEmpty()) {
            addFab.setVisibility(View.VISIBLE);
            addFab.setScaleX(1f);
            addFab.setScaleY(1f);
        } else if (!adapter.selectedSignatures.isEmpty()) {
            deleteFab.setVisibility(View.VISIBLE);
            deleteFab.setScaleX(1f);
            deleteFab.setScaleY(1f);
        }
    }

    @Override
    public final void onSignatureAccepted(@NonNull InkSignature signature) {
        if (listener != null) {
            listener.onSignatureSelected(signature);
        }
    }

    @Override
    public final void onSignatureDeselected(@NonNull InkSignature signature) {
        if (listener != null) {
            listener.onSignatureDeselected(signature);
        }
    }

    @Override
    public final void onSelectionStarted() {
        // A size of 1 means this selection started a new one, so the add button is hidden first
        // and the delete button is shown after it; further selections leave the buttons alone.
        if (adapter.selectedSignatures.size() == 1) {
            hideWithAnimation(addFab)
                    .andThen(showWithAnimation(deleteFab))
                    .subscribe();
        }
    }

    @Override
    public final void onSelectionCleared() {
        // Switches back to the add button only when the selection is completely empty.
        if (adapter.selectedSignatures.isEmpty()) {
            switchToDeleteMode();
        }
    }

    /**
     * Handles a back press.
     */
    public final void handleBackPress() {
        // Leaving the drawing view returns to the list only for myMode layouts; in every other
        // case, including customer signatures, the press is reported as onAddSignatureRequested.
        if (addMode && myMode) {
            // Held in a final local so the completion action can reach the drawing view.
            final SignatureLayout layout = SignatureLayout.this;
            addMode = false;
            titleBar.setTitle(R.string.pspdf__signatures);
            // mergeWith runs the slide, the fade and the add button's scale-in together, and the
            // strokes are cleared only after all three finish, so the drawing stays visible while
            // it slides out. Each FadeAnimation receives half the layout width.
            Completable.create(new FadeAnimation(signatureView,
                    FadeAnimation.Transition.SLIDE_OUT, getWidth() / 2))
                    .mergeWith(Completable.create(new FadeAnimation(emptyStateView,
                            FadeAnimation.Transition.FADE_OUT, getWidth() / 2)))
                    .mergeWith(showWithAnimation(addFab))
                    .subscribe(new Action0() {
                        @Override
                        public void call() {
                            layout.signatureView.canvasView.clear();
                        }
                    });
        } else if (listener != null) {
            listener.onAddSignatureRequested();
        }
    }

    public final void setFullscreen(boolean isFullscreen) {
        // Stored for fitSystemWindows, which applies the top system inset to the title bar only
        // while fullscreen.
        fullscreen = isFullscreen;
        titleBar.setFullscreen(isFullscreen, false);

        if (!isFullscreen) {
            // Drops any inset applied while fullscreen.
            titleBar.setTopInset(0);
        }

        final float miniRadius = ViewUtils.dpToPx(getContext(), 2);
        final float regularRadius = ViewUtils.dpToPx(getContext(), 4);

        if (isFullscreen) {
            titleBar.setRoundedCornersRadius(0);
            // Fullscreen uses a plain color with square corners, replacing any rounded drawable
            // set earlier.
            setBackgroundColor(backgroundColor);
        } else {
            titleBar.setRoundedCornersRadius(miniRadius);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            // GradientDrawable takes x/y radius pairs for top-left, top-right, bottom-right and
            // bottom-left, so the top corners get 4dp and the bottom corners get 2dp.
            gradientDrawable.setCornerRadii(new float[]{regularRadius, regularRadius, regularRadius, regularRadius,
                    miniRadius, miniRadius, miniRadius, miniRadius});
            gradientDrawable.setColor(backgroundColor);
            ViewUtils.setBackground(SignatureLayout.this, gradientDrawable);
        }
    }

    @Override
    protected final boolean fitSystemWindows(Rect insets) {
        if (fullscreen) {
            titleBar.setTopInset(insets.top);
        }
        return super.fitSystemWindows(insets);
    }

    @Override
    public final boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Both down and up events of the back key are consumed and never reach super; acting only
        // on ACTION_DOWN runs handleBackPress once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                handleBackPress();
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the delete button and then shows the add button, one after the other; used when the
     * selection empties or after its signatures were deleted.
     */
    private void switchToDeleteMode() {
        hideWithAnimation(deleteFab)
                .andThen(showWithAnimation(addFab))
                .subscribe();
    }

    /**
     * Enters drawing mode. The animated path runs three animations in parallel and relies on
     * hideWithAnimation to remove the add button, while the instant path sets visibilities
     * directly and recomputes both buttons.
     */
    private void showAddSignatureMode(boolean animated) {
        addMode = true;
        titleBar.setTitle(R.string.pspdf__add_signature);
        if (animated) {
            Completable.create(new FadeAnimation(emptyStateView,
                    FadeAnimation.Transition.SLIDE_IN, getWidth() / 2))
                    .mergeWith(Completable.create(new FadeAnimation(signatureView,
                            FadeAnimation.Transition.FADE_IN, getWidth() / 2)))
                    .mergeWith(hideWithAnimation(addFab))
                    .subscribe();
        } else {
            emptyStateView.setVisibility(View.GONE);
            signatureView.setVisibility(View.VISIBLE);
            updateFabVisibility();
        }
    }

    @NonNull
    private static Completable hideWithAnimation(@NonNull View hideView) {
        return Completable.create(new ViewVisibilityAnimator(hideView,
                ViewVisibilityAnimator.AnimationType.HIDE,
                100L));
    }

    @NonNull
    private static Completable showWithAnimation(@NonNull View showView) {
        return Completable.create(new ViewVisibilityAnimator(showView,
                ViewVisibilityAnimator.AnimationType.SHOW,
                100L));
    }

    /**
     * Reads the title bar colors from the layout's theme style, falling back to library colors
     * when the theme sets none.
     */
    final class SignatureTitleBar extends DialogTitleStyleImpl
    {
        public SignatureTitleBar(@NonNull final Context context) {
            super(context);

            final TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null,
                    R.styleable.pspdf__SignatureLayout,
                    R.attr.pspdf__signatureLayoutStyle,
                    R.style.pspdf__SignatureLayout);

            backgroundColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__titleBackground,
                    ContextCompat.getColor(context, R.color.pspdf__color));
            textColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__titleTextColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            iconColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__titleIconsColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            // TypedArray instances must be recycled once their values have been read.
            themeAttributes.recycle();
        }
    }

    /**
     * Reads the layout background and both buttons' icons and colors from the theme on each
     * setUpViews call, using library defaults for unset attributes.
     */
    final class SignatureLayoutStyle {
        private final int[] styleAttrs = R.styleable.pspdf__SignatureLayout;
        private final int defStyleAttr = R.attr.pspdf__signatureLayoutStyle;
        private final int defStyleRes = R.style.pspdf__SignatureLayout;

        @ColorInt final int backgroundColor;

        @DrawableRes final int addIcon;

        @ColorInt final int addIconColor;

        @ColorInt final int addIconBackgroundColor;

        @DrawableRes final int deleteIcon;

        @ColorInt final int deleteIconColor;

        @ColorInt final int deleteIconBackgroundColor;

        public SignatureLayoutStyle(@NonNull Context context) {
            final TypedArray themeAttributes = context.getTheme().obtainStyledAttributes(null,
                    styleAttrs, defStyleAttr, defStyleRes);

            backgroundColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__backgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));

            addIcon = themeAttributes.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIcon,
                    R.drawable.pspdf__ic_add);
            addIconColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            addIconBackgroundColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__addSignatureIconBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color));

            deleteIcon = themeAttributes.getResourceId(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIcon,
                    R.drawable.pspdf__ic_delete);
            deleteIconColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_white));
            deleteIconBackgroundColor = themeAttributes.getColor(R.styleable.pspdf__SignatureLayout_pspdf__deleteSelectedSignaturesIconBackgroundColor,
                    ContextCompat.getColor(context, R.color.pspdf__color_red_light));

            themeAttributes.recycle();
        }
    }

    final class ButtonClickListener implements OnClickListener {
        @Override
        public final void onClick(View view) {
            // Buttons are told apart by identity. Delete acts only with a listener and a non-empty
            // selection, and the listener receives a copy, so clearing the adapter's selection
            // right afterwards leaves that list intact.
            if (view == titleBar.getBackButton()) {
                handleBackPress();
            } else if (view == addFab) {
                showAddSignatureMode(true);
            } else if (view == deleteFab && listener != null && !adapter.selectedSignatures.isEmpty()) {
                listener.onSignaturesDeleted(new ArrayList<>(adapter.selectedSignatures));
                adapter.clearSelection();
                switchToDeleteMode();
            }
        }
    }

    /**
     * Callback class for listening to changes in the SignatureLayout.
     */
    public interface SignatureLayoutListener {
        void onSignatureSelected(@NonNull InkSignature signature);

        void onSignatureDeselected(@NonNull InkSignature signature);

        void onSignaturesDeleted(@NonNull List<InkSignature> signatures);

        void onAddSignatureRequested();
    }

    /**
     * Saved state of this layout.
     */
    static final class SignatureLayoutState extends BaseSavedState {
        boolean addMode;

        boolean myMode;

        List<InkSignature> signatures;

        List<InkSignature> selectedSignatures;

        public SignatureLayoutState(Parcelable superState) {
            super(superState);
        }

        public SignatureLayoutState(Parcel source) {
            super(source);
            // A byte of 1 means true; any other value reads as false.
            addMode = source.readByte() == 1;
            myMode = source.readByte() == 1;

            final int signaturesSize = source.readInt();
            // Presized with the count that was written before the items.
            signatures = new ArrayList<>(signaturesSize);
            for (int i = 0; i < signaturesSize; i++) {
                signatures.add(((InkSignature) source.readParcelable(InkSignature.class.getClassLoader())));
            }

            final int selectedSignaturesSize = source.readInt();
            selectedSignatures = new ArrayList<>(selectedSignaturesSize);
            for (int i = 0; i < selectedSignaturesSize; i++) {
                selectedSignatures.add(((InkSignature) source.readParcelable(InkSignature.class.getClassLoader())));
            }
        }

        @Override
        public final void writeToParcel(Parcel destination, int flags) {
            super.writeToParcel(destination, flags);
            destination.writeByte((byte) (addMode ? 1 : 0));
            destination.writeByte((byte) (myMode ? 1 : 0));

            final int signaturesSize = signatures.size();
            destination.writeInt(signaturesSize);
            for (InkSignature inkSignature : signatures) {
                destination.writeParcelable(inkSignature, 0);
            }

            final int selectedSignaturesSize = selectedSignatures.size();
            destination.writeInt(selectedSignaturesSize);
            for (InkSignature inkSignature : selectedSignatures) {
                destination.writeParcelable(inkSignature, 0);
            }
        }

        /**
         * Required by Parcelable; the framework uses it to rebuild the state through the Parcel
         * constructor.
         */
        public static final Creator<SignatureLayoutState> CREATOR = new Creator<SignatureLayoutState>() {
            @Override
            public SignatureLayoutState[] newArray(int size) {
                return new SignatureLayoutState[size];
            }

            @Override
            public SignatureLayoutState createFromParcel(Parcel source) {
                return new SignatureLayoutState(source);
            }
        };
    }
}
