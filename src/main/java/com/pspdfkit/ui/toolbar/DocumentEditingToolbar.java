/*
 * Builds and drives a toolbar for page editing. At construction it reads icon colours and
 * drawables from the theme and creates a fixed set of items. Their arrangement depends on screen
 * width. Once bindController attaches an AnnotationModeController, the toolbar registers as its
 * mode-enter listener and forwards item clicks to it. After each bind, each mode entry and each
 * handled click, updateItemStates enables or hides items from the controller's selected pages, its
 * undo and redo availability, its saving state and its export setting. Until a controller is
 * bound, clicks the superclass does not handle are ignored.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;

import com.box.androidsdk.preview.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationModeController;
import com.pspdfkit.ui.special_mode.controller.base.SpecialModeController;
import com.pspdfkit.ui.special_mode.manager.ModeChangeListenerRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * The document editing toolbar is displayed when the user is in document editing mode.
 */
public class DocumentEditingToolbar extends DraggableToolbar implements ModeChangeListenerRegistry.ModeEnterListener {
    /**
     * Styleable attributes for stylable document editing toolbar items.
     */
    private static final int[] styleAttrs = R.styleable.pspdf__DocumentEditingToolbarIcons;

    /**
     * The default style attribute used when reading the icon attributes from the theme.
     */
    private static final int defaultStyleAttr = R.attr.pspdf__documentEditingToolbarIconsStyle;

    /**
     * Null while no controller is bound. Every click action and every state update checks it
     * first, so an unbound toolbar only shows its items.
     */
    @VisibleForTesting
    @Nullable
    AnnotationModeController controller;

    /**
     * Read once in initialize with white as the fallback. It is passed to every item created in
     * createMenuItems and to the back button.
     */
    @ColorInt
    private int iconColor;

    /**
     * Colour handed to each item for its activated state. It falls back to white like iconColor.
     */
    @ColorInt
    private int activatedIconColor;

    /**
     * Drawable resource ids for the items, taken from the theme style or from the built-in
     * defaults. They must be filled before createMenuItems runs, because it reads them.
     */
    @DrawableRes
    private int doneIcon;

    @DrawableRes
    private int moreIcon;

    @DrawableRes
    private int duplicateIcon;

    @DrawableRes
    private int exportIcon;

    @DrawableRes
    private int removeIcon;

    @DrawableRes
    private int rotateIcon;

    @DrawableRes
    private int redoIcon;

    @DrawableRes
    private int undoIcon;

    public DocumentEditingToolbar(final Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public DocumentEditingToolbar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public DocumentEditingToolbar(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    /**
     * The order matters here. Every colour and icon field is read before
     * setMenuItems(createMenuItems()), because item creation reads those fields.
     */
    private void initialize(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        setId(R.id.pspdf__document_editing_toolbar);
        // Values are resolved from the theme through defaultStyleAttr, with no default style
        // resource.
        final TypedArray a = context.getTheme().obtainStyledAttributes(null, styleAttrs, defaultStyleAttr, 0);

        iconColor = a.getColor(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
        activatedIconColor = a.getColor(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));
        undoIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__undoIcon, R.drawable.pspdf__ic_undo);
        redoIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__redoIcon, R.drawable.pspdf__ic_redo);
        rotateIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__rotatePagesIcon, R.drawable.pspdf__ic_rotate_page);
        removeIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__removePagesIcon, R.drawable.pspdf__ic_delete);
        exportIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__exportPagesIcon, R.drawable.pspdf__ic_export_pages);
        duplicateIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__duplicatePagesIcon, R.drawable.pspdf__ic_duplicate_page);
        moreIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__moreIcon, R.drawable.pspdf__ic_more_horizontal);
        doneIcon = a.getResourceId(R.styleable.pspdf__DocumentEditingToolbarIcons_pspdf__doneIcon, R.drawable.pspdf__ic_done);

        // The TypedArray is released once all values are copied into fields, and it must not be
        // read after this.
        a.recycle();

        // Apply the icon color and icon to the back button.
        backButton.setIconColor(iconColor);
        // The back button always gets the fixed arrow drawable, with no theme lookup, but it takes
        // the themed icon colour.
        backButton.setIcon(AppCompatDrawableManager.get().getDrawable(context, R.drawable.pspdf__ic_arrow_back));

        // Create and set the default menu items.
        setMenuItems(createMenuItems());
    }

    /**
     * Builds the base list rotate, duplicate, remove, done, all at the END position. On a screen
     * at least 384dp wide it inserts undo at 0, redo at 1 and export at 3, giving undo, redo,
     * rotate, export, duplicate, remove, done. Narrower screens get rotate, duplicate, remove,
     * more, done, where more holds undo, redo and export as a submenu.
     */
    private List<AnnotationToolbarItem> createMenuItems() {
        final Context context = getContext();
        final List<AnnotationToolbarItem> menuItems = new ArrayList<>();
        final AppCompatDrawableManager resources = AppCompatDrawableManager.get();

        menuItems.add(AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_rotate_pages, resources.getDrawable(context, rotateIcon), context.getString(R.string.pspdf__rotate_pages), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));
        menuItems.add(AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_duplicate_pages, resources.getDrawable(context, duplicateIcon), context.getString(R.string.pspdf__duplicate_pages), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));
        menuItems.add(AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_remove_pages, resources.getDrawable(context, removeIcon), context.getString(R.string.pspdf__delete_pages), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));
        menuItems.add(AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_done, resources.getDrawable(context, doneIcon), context.getString(R.string.pspdf__save), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false));

        final AnnotationToolbarItem undo = AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_undo, AppCompatDrawableManager.get().getDrawable(context, undoIcon), context.getString(R.string.pspdf__undo), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false);
        final AnnotationToolbarItem redo = AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_redo, AppCompatDrawableManager.get().getDrawable(context, redoIcon), context.getString(R.string.pspdf__redo), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false);
        final AnnotationToolbarItem export = AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_export_pages, AppCompatDrawableManager.get().getDrawable(context, exportIcon), context.getString(R.string.pspdf__export_pages), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false);
        // The 384dp width check decides whether all items fit inline or three of them go into the
        // overflow submenu.
        if (context.getResources().getConfiguration().screenWidthDp >= 384) {
            menuItems.add(0, undo);
            menuItems.add(1, redo);
            menuItems.add(3, export);
        } else {
            final List<AnnotationToolbarItem> submenu = new ArrayList<>();
            submenu.add(undo);
            submenu.add(redo);
            submenu.add(export);
            // Inserting at size() - 1 places the more item just before done, so done stays last.
            menuItems.add(menuItems.size() - 1, AnnotationToolbarItem.create(context, R.id.pspdf__document_editing_toolbar_item_more, AppCompatDrawableManager.get().getDrawable(context, moreIcon), context.getString(R.string.pspdf__more_options), iconColor, activatedIconColor, AnnotationToolbarItem.ItemPosition.END, false, submenu));
        }

        return menuItems;
    }

    /**
     * Binds an {@link AnnotationModeController} to this toolbar instance.
     * If a controller was bound previously it will be unbound.
     *
     * @param controller The controller to bind.
     */
    public void bindController(@NonNull final AnnotationModeController controller) {
        // Always call, as it is permissible to rebind a controller.
        unbindController();

        // The field is assigned before registering, so that an onEnter callback finds the new
        // controller.
        this.controller = controller;
        this.controller.getListenerRegistry().registerModeEnterListener(this);

        // Syncs item states with the new controller straight away instead of waiting for a
        // mode-enter event.
        updateItemStates();
    }

    /**
     * Unbinds a currently bound {@link AnnotationModeController} from this toolbar instance.
     *
     * It is permissible to call this method with no controller actually bound.
     */
    @Override
    public void unbindController() {
        // Unregistering before clearing the field stops the old controller from triggering updates
        // on this toolbar.
        if (controller != null) {
            controller.getListenerRegistry().unregisterModeEnterListener(this);
            controller = null;
        }
    }

    private void updateItemStates() {
        if (controller == null) {
            return;
        }

        // One flag drives the four page actions. An empty selection disables duplicate, rotate,
        // export and remove together.
        final boolean pagesSelected = !controller.getSelectedPages().isEmpty();
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_duplicate_pages, pagesSelected);
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_rotate_pages, pagesSelected);
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_export_pages, pagesSelected);
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_remove_pages, pagesSelected);

        // Export is only shown on API level 19 and above, and only when the controller allows it.
        setMenuItemVisibility(R.id.pspdf__document_editing_toolbar_item_export_pages, Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && controller.isExportEnabled() ? View.VISIBLE : View.GONE);

        // Done, which saves, is enabled only when there is something to undo and no save is in
        // progress. Redo alone does not enable it.
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_undo, controller.canUndo());
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_redo, controller.canRedo());
        setMenuItemEnabled(R.id.pspdf__document_editing_toolbar_item_done, controller.canUndo() && !controller.isSaving());
    }

    /**
     * Ignores the argument and refreshes from the bound controller.
     */
    @Override
    public void onEnter(@NonNull final AnnotationModeController modeController) {
        updateItemStates();
    }

    @Override
    public void onClick(final View v) {
        // Clicks from views that are not toolbar items are ignored.
        if (!(v instanceof AnnotationToolbarItem)) {
            return;
        }

        final AnnotationToolbarItem item = (AnnotationToolbarItem) v;
        // The superclass gets the first chance at the click. If it reports the click handled, the
        // controller is not called and item states are not refreshed.
        if (super.handleItemClick(item)) {
            return;
        }

        if (controller != null) {
            final int id = item.getId();

            // Handle each menu item click.
            if (item == backButton) {
                // The back button asks the controller to refresh instead of leaving the mode
                // directly.
                controller.refresh();
            } else if (id == R.id.pspdf__document_editing_toolbar_item_remove_pages) {
                controller.removeSelectedPages();
            } else if (id == R.id.pspdf__document_editing_toolbar_item_undo) {
                controller.undo();
            } else if (id == R.id.pspdf__document_editing_toolbar_item_redo) {
                controller.redo();
            } else if (id == R.id.pspdf__document_editing_toolbar_item_export_pages) {
                controller.exportSelectedPages();
            } else if (id == R.id.pspdf__document_editing_toolbar_item_done) {
                // The clicked item is passed along with the save request.
                controller.saveDocument(item);
            } else if (id == R.id.pspdf__document_editing_toolbar_item_rotate_pages) {
                controller.rotateSelectedPages();
            } else if (id == R.id.pspdf__document_editing_toolbar_item_duplicate_pages) {
                controller.duplicateSelectedPages();
            }

            // Item states are refreshed after any click that reaches here, even when the id
            // matches none of the branches. This keeps undo, redo and done in step with the action
            // just taken.
            updateItemStates();
        }
    }

    @Override
    public void bindController(@NonNull final SpecialModeController controller) {
        // The generic bind casts to AnnotationModeController, so any other SpecialModeController
        // throws a ClassCastException.
        bindController((AnnotationModeController) controller);
    }
}
