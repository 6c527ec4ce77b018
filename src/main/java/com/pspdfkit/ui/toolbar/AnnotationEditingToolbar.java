/*
 * Shows a draggable toolbar with color-picker, edit, share and delete actions for the annotation
 * held by an AnnotationEditingController. Construction reads icon colors and drawables from the
 * theme style and builds the four menu items. attachController, reached through bindController,
 * stores the controller and registers the toolbar as an annotation-updated and editing-mode-change
 * listener; unbindController removes both registrations. Item visibility is recomputed from the
 * annotation type, document permissions and view configuration, and clicks are sent by item id to
 * the controller. Annotation updates refresh only the picker icon, while leaving editing mode
 * recomputes every item's visibility.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.sharing.ShareHelper;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.ColorIconDrawable;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.base.SpecialModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * A mode toolbar for annotation editing.
 */
public class AnnotationEditingToolbar extends DraggableToolbar implements AnnotationListenerRegistry.EditingModeChangeListener, AnnotationListenerRegistry.AnnotationUpdatedListener {
    /**
     * The styleable and default style attribute are passed to obtainStyledAttributes in init with
     * a null AttributeSet, so values come from the theme's style or the fallbacks given there.
     */
    private static final int[] ICONS_ATTRS = R.styleable.pspdf__AnnotationEditingToolbarIcons;
    private static final int DEFAULT_STYLE_ATTR = R.attr.pspdf__annotationEditingToolbarIconsStyle;

    /**
     * Normal icon tint, white when the theme sets none; it is also the outline color of every
     * picker ColorIconDrawable.
     */
    @ColorInt
    private int iconColor;

    /**
     * Tint for activated items, white by default; it is also the picker icon's first fill color
     * until updatePickerIcon swaps in the annotation's color.
     */
    @ColorInt
    private int activatedIconColor;

    /**
     * The drawable ids here and below fall back to the built-in edit, delete and share icons when
     * the theme style leaves them unset.
     */
    @DrawableRes
    private int editIconRes;

    @DrawableRes
    private int deleteIconRes;

    @DrawableRes
    private int shareIconRes;

    /**
     * Drives visibility and click handling; it is null before attachController and after
     * unbindController, and each method that reads it returns early or returns false while it is
     * null.
     */
    @Nullable
    @VisibleForTesting
    /* package */ AnnotationEditingController mEditingController;

    public AnnotationEditingToolbar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AnnotationEditingToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AnnotationEditingToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * All three constructors share this, and the colors and icon ids must be read before
     * createMenuItems because the items take those values when they are built.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setId(R.id.pspdf__annotation_editing_toolbar);

        // Icon attributes are read from the theme style only, not from the XML attributes.
        TypedArray attributes = context.getTheme().obtainStyledAttributes(null, ICONS_ATTRS, DEFAULT_STYLE_ATTR, 0);
        iconColor = attributes.getColor(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
        activatedIconColor = attributes.getColor(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));
        editIconRes = attributes.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon, R.drawable.pspdf__ic_edit);
        deleteIconRes = attributes.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);
        shareIconRes = attributes.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        // The TypedArray is recycled only after every value has been copied into a field.
        attributes.recycle();

        // The back button and the menu view use the same normal icon color as the items.
        backButton.setIconColor(iconColor);
        menuView.setIconColor(iconColor);

        setMenuItems(createMenuItems());
    }

    /**
     * Builds the picker, edit, share and delete items, all at END; their ids are what onClick and
     * updateMenuVisibility match on.
     */
    private List<AnnotationToolbarItem> createMenuItems() {
        final Context context = getContext();
        final AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();

        final List<AnnotationToolbarItem> items = new ArrayList<>(4);

        AnnotationToolbarItem pickerItem = AnnotationToolbarItem.create(context, R.id.pspdf__annotation_editing_toolbar_item_picker, new ColorIconDrawable(context, iconColor, activatedIconColor), context.getString(R.string.pspdf__edit_menu_color), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false);
        // With tinting off, the toolbar tint cannot paint over the color fill that shows the
        // annotation's color.
        pickerItem.setTintingEnabled(false);
        items.add(pickerItem);

        items.add(AnnotationToolbarItem.create(context, R.id.pspdf__annotation_editing_toolbar_item_edit, drawableManager.getDrawable(context, editIconRes), context.getString(R.string.pspdf__edit), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));
        items.add(AnnotationToolbarItem.create(context, R.id.pspdf__annotation_editing_toolbar_item_share, drawableManager.getDrawable(context, shareIconRes), context.getString(R.string.pspdf__share), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));
        items.add(AnnotationToolbarItem.create(context, R.id.pspdf__annotation_editing_toolbar_item_delete, drawableManager.getDrawable(context, deleteIconRes), context.getString(R.string.pspdf__delete), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));

        return items;
    }

    /**
     * Registers for annotation updates and editing-mode changes on the controller's annotation
     * manager. unbindController must be called to remove these registrations.
     */
    public void attachController(@NonNull AnnotationEditingController editingController) {
        // The field is set before updateMenuVisibility, which returns at once while it is null.
        this.mEditingController = editingController;
        editingController.getSpecialModeManager().registerAnnotationUpdatedListener(this);
        editingController.getSpecialModeManager().registerAnnotationEditingModeChangeListener(this);
        updateMenuVisibility();
    }

    @Override
    public void unbindController() {
        // With the null check, a second call, or a call made before any attach, does nothing.
        if (mEditingController != null) {
            mEditingController.getSpecialModeManager().unregisterAnnotationUpdatedListener(this);
            mEditingController.getSpecialModeManager().unregisterAnnotationEditingModeChangeListener(this);
            mEditingController = null;
        }
    }

    /**
     * For a NOTE annotation the picker is hidden, edit is shown, and share is shown if printing is
     * enabled; for an ink annotation the picker is shown and edit and share are hidden.
     * updatePickerIcon runs last, so its shouldDisplayPicker result decides the picker's final
     * visibility.
     */
    private void updateMenuVisibility() {
        if (mEditingController == null) {
            return;
        }

        AbstractAnnotation annotation = mEditingController.getAnnotation();
        if (annotation == null) {
            return;
        }

        setMenuItemVisibility(R.id.pspdf__annotation_editing_toolbar_item_picker, annotation.getType() != AnnotationType.NOTE ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_editing_toolbar_item_share, canEditAnnotationType() ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_editing_toolbar_item_edit, annotation.getType() == AnnotationType.NOTE ? View.VISIBLE : View.GONE);
        setMenuItemEnabled(R.id.pspdf__text_selection_toolbar_item_share, canExtractText());

        updatePickerIcon();
    }

    @Override
    public void onClick(View view) {
        if (!(view instanceof AnnotationToolbarItem)) {
            return;
        }

        if (super.handleItemClick((AnnotationToolbarItem) view)) {
            // Already handled by superclass.
            return;
        }

        if (mEditingController != null) {
            if (view == backButton) {
                // The back button only asks the controller to refresh.
                mEditingController.refresh();
            } else if (view.getId() == R.id.pspdf__annotation_editing_toolbar_item_edit || view.getId() == R.id.pspdf__annotation_editing_toolbar_item_picker) {
                // Picker and edit share one path, so for annotations other than notes the picker
                // opens the controller's editor.
                editAnnotation();
            } else if (view.getId() == R.id.pspdf__annotation_editing_toolbar_item_share) {
                shareAnnotation();
            } else if (view.getId() == R.id.pspdf__annotation_editing_toolbar_item_delete) {
                mEditingController.deleteAnnotation();
                // Refresh follows the delete so the controller reflects the removal.
                mEditingController.refresh();
            }
        }
    }

    /**
     * Returns without change when there is no controller, annotation or picker item.
     */
    private void updatePickerIcon() {
        if (mEditingController == null || mEditingController.getAnnotation() == null) {
            return;
        }

        AnnotationToolbarItem pickerItem = findItem(R.id.pspdf__annotation_editing_toolbar_item_picker);
        if (pickerItem == null) {
            return;
        }

        if (mEditingController.shouldDisplayPicker()) {
            int annotationColor = AnnotationUtils.getColor(mEditingController.getAnnotation());
            // A new drawable is made on each update, filled with the annotation's current color
            // and outlined with iconColor.
            pickerItem.setIcon(new ColorIconDrawable(getContext(), iconColor, annotationColor));
            pickerItem.setVisibility(View.VISIBLE);
        } else {
            pickerItem.setVisibility(View.GONE);
        }
    }

    private void shareAnnotation() {
        if (mEditingController == null) {
            return;
        }

        AbstractAnnotation annotation = mEditingController.getAnnotation();
        if (annotation == null) {
            return;
        }
        // Sharing needs both checks: EXTRACT permission with non-empty contents, and printing
        // enabled with a NOTE or FREETEXT type; the shared text is the annotation's contents.
        if (canExtractText() && canEditAnnotationType()) {
            ShareHelper.shareText(getContext(), annotation.getContents());
        }
    }

    /**
     * True only with a controller, printing enabled in the view configuration, and a NOTE or
     * FREETEXT annotation.
     */
    private boolean canEditAnnotationType() {
        if (mEditingController == null) {
            return false;
        }
        if (!mEditingController.getView().getConfiguration().isPrintingEnabled()) {
            return false;
        }
        if (mEditingController.getAnnotation() == null) {
            return false;
        }
        return mEditingController.getAnnotation().getType() == AnnotationType.NOTE || mEditingController.getAnnotation().getType() == AnnotationType.FREETEXT;
    }

    // When the document doesn't allow extraction, text can't be extracted from annotations.
    private boolean canExtractText() {
        if (mEditingController == null) {
            return false;
        }
        if (mEditingController.getView().getDocument() == null) {
            return false;
        }
        // Documents whose permissions lack EXTRACT give false before the annotation is looked at.
        if (!mEditingController.getView().getDocument().getPermissions().contains(DocumentPermission.EXTRACT)) {
            return false;
        }
        if (mEditingController.getAnnotation() == null) {
            return false;
        }
        // TextUtils.isEmpty counts both null and "" as empty, so annotations with no contents are
        // not shared.
        if (TextUtils.isEmpty(mEditingController.getAnnotation().getContents())) {
            return false;
        }
        return true;
    }

    private void editAnnotation() {
        if (mEditingController == null) {
            return;
        }

        // Note annotations are opened through an annotation selection event, all others through the controller's editor.
        AbstractAnnotation annotation = mEditingController.getAnnotation();
        if (annotation == null) {
            return;
        }

        if (annotation.getType() == AnnotationType.NOTE) {
            // The type check just above is what makes this cast hold.
            NoteAnnotation noteAnnotation = (NoteAnnotation) annotation;
            mEditingController.getView().getEventBus().post(new DocumentEvents.AnnotationSelectionEvent(noteAnnotation, false));
        } else {
            mEditingController.showEditor();
        }
    }

    @Override
    public void onAnnotationUpdated(@NonNull AbstractAnnotation annotation) {
        // The annotation changed, so the picker icon may need to show a new color.
        updatePickerIcon();
    }

    @Override
    public void onEditingModeEnter(@NonNull AnnotationEditingController controller) {

    }

    @Override
    public void onEditingModeExit(@NonNull AnnotationEditingController controller) {
        // The stored controller is replaced with the one passed in before visibility is recomputed
        // for its annotation.
        this.mEditingController = controller;
        updateMenuVisibility();
    }

    @Override
    public void onEditingModeChange(@NonNull AnnotationEditingController controller) {

    }

    @Override
    public void bindController(@NonNull SpecialModeController controller) {
        // The cast throws ClassCastException for any controller that is not an
        // AnnotationEditingController.
        attachController((AnnotationEditingController) controller);
    }
}
