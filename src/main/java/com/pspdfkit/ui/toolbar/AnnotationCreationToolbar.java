/*
 * Builds and runs a draggable toolbar that lets the user pick an annotation-creation tool. On
 * construction it reads icon colors and drawables from the theme and restores the last docking
 * anchor from shared preferences. It then builds a top-level menu: a color picker, a free-text
 * item and three group items (markup, drawing, insert) whose icon and title follow the last tool
 * used in that group. A controller must be attached before clicks or mode syncing do anything;
 * once attached, the toolbar listens for mode and settings changes. Clicks become AnnotationTool
 * values sent to enterCreationMode, and each mode change re-runs updateItemVisibility to hide
 * disabled types and sync selection.
 */
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.AttributeSet;
import android.view.View;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;
import com.pspdfkit.framework.AnnotationConfigChecker;
import com.pspdfkit.framework.AnnotationPreferences;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.framework.ColorIconDrawable;
import com.pspdfkit.framework.DeviceUtils;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.controller.base.SpecialModeController;
import com.pspdfkit.ui.special_mode.manager.AnnotationListenerRegistry;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import rx.functions.Action0;

/**
 * Special-purpose {@link DraggableToolbar} showing tools that allow annotation creation.
 */
public class AnnotationCreationToolbar extends DraggableToolbar implements AnnotationListenerRegistry.CreationModeChangeListener, AnnotationListenerRegistry.CreationModeSettingsChangeListener {

    /**
     * Styleable attribute set and the theme attribute naming the icon style; initialize resolves
     * the two together through obtainStyledAttributes, so icons can be restyled from the theme
     * alone.
     */
    private static final int[] iconAttributes = R.styleable.pspdf__AnnotationCreationToolbarIcons;
    private static final int iconsStyleAttr = R.attr.pspdf__annotationCreationToolbarIconsStyle;

    /**
     * Default annotation state.
     */
    private static final AnnotationTool defaultMarkupMode = AnnotationTool.HIGHLIGHT;
    /**
     * Fallbacks passed to the preference getters when no last tool is stored for a group. They
     * decide which icon and title a group item shows on first use and which tool a tap on the
     * group enters.
     */
    private static final AnnotationTool defaultDrawingMode = AnnotationTool.INK;
    private static final AnnotationTool defaultMultimediaMode = AnnotationTool.NOTE;

    /**
     * Assigned in initialize and shared by the whole class. It supplies the last tool per group
     * and exposes the raw SharedPreferences where the anchor ordinal is kept under
     * "last_annotation_creation_toolbar_position".
     */
    private AnnotationPreferences preferences;

    // Icons cache.
    private
    @ColorInt
    int iconColor;
    /**
     * Handed to every item as its activated color and used as the fill of the picker icon until
     * updatePickerVisibility swaps in the controller's picker color.
     */
    private
    @ColorInt
    int activatedIconColor;

    /**
     * Drawable ids for every leaf tool are resolved once from the theme, with built-in drawables
     * as fallbacks. They are reused both when the items are built and when group icons are swapped
     * in updateItemVisibility.
     */
    private
    @DrawableRes
    int highlightIconRes;
    private
    @DrawableRes
    int squigglyIconRes;
    private
    @DrawableRes
    int strikeoutIconRes;
    private
    @DrawableRes
    int underlineIconRes;
    private
    @DrawableRes
    int noteIconRes;
    private
    @DrawableRes
    int inkIconRes;
    private
    @DrawableRes
    int freeTextIconRes;
    private
    @DrawableRes
    int imageIconRes;
    private
    @DrawableRes
    int stampIconRes;
    private
    @DrawableRes
    int cameraIconRes;
    private
    @DrawableRes
    int signatureIconRes;
    private
    @DrawableRes
    int lineIconRes;

    /**
     * Current controller.
     */
    @VisibleForTesting @Nullable AnnotationCreationController specialModeController;

    /**
     * Each constructor calls the matching superclass constructor and then initialize, so id,
     * preferences, icons, layout params and menu are set up the same way however the view is
     * created.
     */
    public AnnotationCreationToolbar(Context context) {
        super(context);
        initialize(context);
    }

    public AnnotationCreationToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public AnnotationCreationToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        // A fixed view id lets other code look the toolbar up by id instead of holding a reference
        // to it.
        setId(R.id.pspdf__annotation_creation_toolbar);
        preferences = AnnotationPreferences.getInstance(context);

        // The attribute set is null and the default style resource is 0, so the values come only
        // from the style the theme names through iconsStyleAttr. Attributes written on the view in
        // XML are not read here.
        final TypedArray a = context.getTheme().obtainStyledAttributes(null, iconAttributes, iconsStyleAttr, 0);

        // Both the normal and the activated icon colors fall back to white when the theme style
        // leaves them unset.
        iconColor = a.getColor(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
        activatedIconColor = a.getColor(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));

        highlightIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__highlightIcon, R.drawable.pspdf__ic_highlight);
        squigglyIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__squigglyIcon, R.drawable.pspdf__ic_squiggly);
        strikeoutIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__strikeoutIcon, R.drawable.pspdf__ic_strikeout);
        underlineIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__underlineIcon, R.drawable.pspdf__ic_underline);
        noteIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__noteIcon, R.drawable.pspdf__ic_note);
        inkIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__inkIcon, R.drawable.pspdf__ic_stylus);
        freeTextIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__freeTextIcon, R.drawable.pspdf__ic_freetext);
        imageIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__imageIcon, R.drawable.pspdf__ic_image);
        stampIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__stampIcon, R.drawable.pspdf__ic_stamp);
        cameraIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__cameraIcon, R.drawable.pspdf__ic_camera);
        signatureIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__signatureIcon, R.drawable.pspdf__ic_signature);
        lineIconRes = a.getResourceId(R.styleable.pspdf__AnnotationCreationToolbarIcons_pspdf__lineIcon, R.drawable.pspdf__ic_line);

        // The TypedArray must be recycled once read; every value has already been copied into
        // fields by this point.
        a.recycle();

        menuView.setIconColor(iconColor);
        // Submenu icons keep the same RGB but use alpha 186 of 255, about 73% opacity. For
        // example, white 0xFFFFFFFF becomes 0xBAFFFFFF, which makes nested tools look dimmer than
        // top-level ones.
        submenuView.setIconColor(Color.argb(186, Color.red(iconColor), Color.green(iconColor), Color.blue(iconColor)));
        setDraggable(true);

        // Devices for which DeviceUtils.isTablet(context, 600) is true dock the toolbar on the
        // left by default; all others dock it at the top.
        final ToolbarCoordinatorLayout.LayoutParams.Anchor defaultPosition = DeviceUtils.isTablet(context, 600) ?
                ToolbarCoordinatorLayout.LayoutParams.Anchor.LEFT : ToolbarCoordinatorLayout.LayoutParams.Anchor.TOP;

        // The stored value is an anchor ordinal written by layoutChangeListener. When the key is
        // absent, the default anchor's ordinal is returned, so a first run uses defaultPosition.
        final int lastPosition = preferences.preferences.getInt("last_annotation_creation_toolbar_position", defaultPosition.ordinal());
        final ToolbarCoordinatorLayout.LayoutParams.Anchor anchor = lastPosition >= 0 && lastPosition < AnnotationType.values().length ?
                ToolbarCoordinatorLayout.LayoutParams.Anchor.values()[lastPosition] : defaultPosition;

        // Every anchor is allowed, so the user can drag the toolbar to any edge, and the edge it
        // lands on is what gets saved.
        setLayoutParams(new ToolbarCoordinatorLayout.LayoutParams(anchor, EnumSet.allOf(ToolbarCoordinatorLayout.LayoutParams.Anchor.class)));

        // The menu is built last because createMenuItems reads the colors, icon ids and
        // preferences set above.
        setMenuItems(createMenuItems());
    }

    /**
     * Attaches a controller to the toolbar and updates the UI accordingly.
     *
     * @param controller The controller to attach to.
     */
    public void attachController(@NonNull final AnnotationCreationController controller) {
        // Remove an old controller.
        unbindController();

        // Unbinding first means the toolbar listens to at most one manager at a time. Attaching
        // the same controller again just unregisters and re-registers both listeners.
        specialModeController = controller;
        specialModeController.getSpecialModeManager().registerAnnotationCreationModeSettingsChangeListener(this);
        specialModeController.getSpecialModeManager().registerAnnotationCreationModeChangeListener(this);
        // Syncs the items right away, because the registered listeners fire only on later changes.
        updateItemVisibility();
    }

    @Override
    public void unbindController() {
        // Does nothing when no controller is attached, so repeated calls have no effect. Clearing
        // the field also makes onClick and both update methods return early afterwards.
        if (specialModeController != null) {
            specialModeController.getSpecialModeManager().unregisterAnnotationCreationModeSettingsChangeListener(this);
            specialModeController.getSpecialModeManager().unregisterAnnotationCreationModeChangeListener(this);
            specialModeController = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while the view is in a window and is removed in
        // onDetachedFromWindow, so anchor saving stops after detach.
        addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnLayoutChangeListener(layoutChangeListener);
        if (specialModeController != null) {
            // The controller stays bound when the toolbar is detached, but it is asked to refresh,
            // the same call the back button triggers in onClick.
            specialModeController.refresh();
        }
    }

    /**
     * Builds three submenu lists of leaf items and the five top-level items. The group items also
     * receive their submenu list as a final argument. Each item carries a fixed id that onClick,
     * getItemIdForMode and setMenuItemVisibility use to find it.
     */
    private List<AnnotationToolbarItem> createMenuItems() {
        final Context context = getContext();
        final AppCompatDrawableManager drawableManager = AppCompatDrawableManager.get();

        // Sets the top-level icon color again, so menuView matches iconColor whenever the menu is
        // rebuilt here.
        menuView.setIconColor(iconColor);

        AnnotationToolbarItem highlightItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_highlight,
                drawableManager.getDrawable(context, highlightIconRes),
                context.getString(R.string.pspdf__edit_menu_highlight),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);

        AnnotationToolbarItem squigglyItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_squiggly,
                drawableManager.getDrawable(context, squigglyIconRes),
                context.getString(R.string.pspdf__edit_menu_squiggly),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);

        AnnotationToolbarItem strikeoutItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_strikeout,
                drawableManager.getDrawable(context, strikeoutIconRes),
                context.getString(R.string.pspdf__edit_menu_strikeout),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);

        AnnotationToolbarItem underlineItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_underline,
                drawableManager.getDrawable(context, underlineIconRes),
                context.getString(R.string.pspdf__edit_menu_underline),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);

        // Submenu order is highlight, squiggly, strikeout, underline; the list passes to
        // markupItem below.
        List<AnnotationToolbarItem> markupItems = new ArrayList<>(5);
        markupItems.add(highlightItem);
        markupItems.add(squigglyItem);
        markupItems.add(strikeoutItem);
        markupItems.add(underlineItem);

        // Drawing
        AnnotationToolbarItem inkItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_ink,
                drawableManager.getDrawable(context, inkIconRes),
                context.getString(R.string.pspdf__edit_menu_ink),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);
        AnnotationToolbarItem signatureItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_signature,
                drawableManager.getDrawable(context, signatureIconRes),
                context.getString(R.string.pspdf__signature),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);
        AnnotationToolbarItem lineItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_line,
                drawableManager.getDrawable(context, lineIconRes),
                context.getString(R.string.pspdf__annotation_type_line),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);

        // The drawing submenu holds ink, signature and line in that order. ArrayList grows as
        // needed beyond its initial capacity.
        List<AnnotationToolbarItem> drawingItems = new ArrayList<>(2);
        drawingItems.add(inkItem);
        drawingItems.add(signatureItem);
        drawingItems.add(lineItem);

        // Insert mode.
        AnnotationToolbarItem imageItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_image,
                drawableManager.getDrawable(context, imageIconRes),
                context.getString(R.string.pspdf__gallery_item_img_desc),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true);

        AnnotationToolbarItem cameraItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_camera,
                drawableManager.getDrawable(context, cameraIconRes),
                context.getString(R.string.pspdf__annotation_type_camera),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true);

        AnnotationToolbarItem stampItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_stamp,
                drawableManager.getDrawable(context, stampIconRes),
                context.getString(R.string.pspdf__annotation_type_stamp),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true);

        AnnotationToolbarItem noteItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_note,
                drawableManager.getDrawable(context, noteIconRes),
                context.getString(R.string.pspdf__edit_menu_note),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true);

        // The insert submenu holds image, camera, stamp and note in that order.
        List<AnnotationToolbarItem> multimediaItems = new ArrayList<>(5);
        multimediaItems.add(imageItem);
        multimediaItems.add(cameraItem);
        multimediaItems.add(stampItem);
        multimediaItems.add(noteItem);

        // Markup items.
        AnnotationToolbarItem markupItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_markup,
                drawableManager.getDrawable(getContext(), getLastEditedMarkupIcon()),
                context.getString(getLastEditedMarkupTitle()),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true,
                markupItems);

        AnnotationToolbarItem freeTextItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_freetext,
                drawableManager.getDrawable(context, freeTextIconRes),
                context.getString(R.string.pspdf__edit_menu_freetext),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true);

        // Same scheme for drawing: a stored LINE shows the line icon and title, and anything other
        // than SIGNATURE or LINE shows ink.
        AnnotationToolbarItem drawingItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_drawing,
                drawableManager.getDrawable(getContext(), getLastEditedDrawingIcon()),
                context.getString(getLastEditedDrawingTitle()),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true,
                drawingItems);

        AnnotationToolbarItem multimediaItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_multimedia,
                drawableManager.getDrawable(getContext(), getLastEditedMultimediaIcon()),
                context.getString(getLastEditedMultimediaTitle()),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                true,
                multimediaItems);

        // The picker icon is drawn by ColorIconDrawable from two colors instead of a theme
        // drawable. updatePickerVisibility replaces it with one built from the controller's
        // current picker color.
        AnnotationToolbarItem pickerItem = AnnotationToolbarItem.create(context,
                R.id.pspdf__annotation_creation_toolbar_item_picker,
                new ColorIconDrawable(context, iconColor, activatedIconColor),
                context.getString(R.string.pspdf__edit_menu_color),
                iconColor,
                activatedIconColor,
                AnnotationToolbarItem.ItemPosition.END,
                false);

        // Disable tinting for picker icon.
        pickerItem.setTintingEnabled(false);
        // Hide by default and will show it only if the color picker is available.
        pickerItem.setVisibility(View.INVISIBLE);

        // Top-level order is picker, markup, free text, drawing, insert. onClick treats any item
        // not in this list as a submenu item.
        List<AnnotationToolbarItem> items = new ArrayList<>(5);
        items.add(pickerItem);
        items.add(markupItem);
        items.add(freeTextItem);
        items.add(drawingItem);
        items.add(multimediaItem);
        return items;
    }

    /**
     * Maps the stored last markup tool to its icon. Any value not listed, including HIGHLIGHT and
     * the default, maps to highlight. getLastEditedMarkupTitle uses the same cases, so icon and
     * title stay paired.
     */
    @DrawableRes
    private int getLastEditedMarkupIcon() {
        switch (preferences.getLastMarkupMode(defaultMarkupMode)) {
            case STRIKEOUT:
                return strikeoutIconRes;
            case UNDERLINE:
                return underlineIconRes;
            case SQUIGGLY:
                return squigglyIconRes;
            default:
                return highlightIconRes;
        }
    }

    /**
     * Mirrors getLastEditedMarkupIcon case by case with string ids; a change to one switch needs
     * the same change in the other.
     */
    @StringRes
    private int getLastEditedMarkupTitle() {
        switch (preferences.getLastMarkupMode(defaultMarkupMode)) {
            case STRIKEOUT:
                return R.string.pspdf__edit_menu_strikeout;
            case UNDERLINE:
                return R.string.pspdf__edit_menu_underline;
            case SQUIGGLY:
                return R.string.pspdf__edit_menu_squiggly;
            default:
                return R.string.pspdf__edit_menu_highlight;
        }
    }

    /**
     * SIGNATURE and LINE get their own icons; any other stored drawing tool, including INK, shows
     * the ink icon.
     */
    @DrawableRes
    private int getLastEditedDrawingIcon() {
        switch (preferences.getLastDrawingMode(defaultDrawingMode)) {
            case SIGNATURE:
                return signatureIconRes;
            case LINE:
                return lineIconRes;
            default:
                return inkIconRes;
        }
    }

    /**
     * Mirrors getLastEditedDrawingIcon; anything other than SIGNATURE or LINE gives the ink title.
     */
    @StringRes
    private int getLastEditedDrawingTitle() {
        switch (preferences.getLastDrawingMode(defaultDrawingMode)) {
            case SIGNATURE:
                return R.string.pspdf__signature;
            case LINE:
                return R.string.pspdf__annotation_type_line;
            default:
                return R.string.pspdf__edit_menu_ink;
        }
    }

    /**
     * STAMP, IMAGE and CAMERA each get their own icon; any other stored insert tool, including
     * NOTE, shows the note icon.
     */
    @NonNull
    private int getLastEditedMultimediaIcon() {
        switch (preferences.getLastMultimediaMode(defaultMultimediaMode)) {
            case STAMP:
                return stampIconRes;
            case IMAGE:
                return imageIconRes;
            case CAMERA:
                return cameraIconRes;
            default:
                return noteIconRes;
        }
    }

    /**
     * IMAGE and CAMERA have different icons but share one title, so the group text is the same for
     * both. Any tool not listed gets the note type title.
     */
    @StringRes
    private int getLastEditedMultimediaTitle() {
        switch (preferences.getLastMultimediaMode(defaultMultimediaMode)) {
            case STAMP:
                return R.string.pspdf__annotation_type_stamp;
            case IMAGE:
            case CAMERA:
                return R.string.pspdf__gallery_item_img_desc;
            default:
                return R.string.pspdf__annotation_type_note;
        }
    }

    /**
     * Runs on every layout pass while attached and saves the current anchor's ordinal, so a drag
     * that re-docks the toolbar is restored on the next construction. apply() writes in the
     * background, and the type check skips layout params of other kinds.
     */
    private final View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (preferences != null && getLayoutParams() instanceof ToolbarCoordinatorLayout.LayoutParams) {
                preferences.preferences.edit().putInt("last_annotation_creation_toolbar_position", ((ToolbarCoordinatorLayout.LayoutParams) getLayoutParams()).anchor.ordinal()).apply();
            }
        }
    };

    /**
     * Checks run in a fixed order: non-item views are ignored, the base toolbar gets first chance,
     * then the picker, then the back button, then tool selection. The picker and back branches
     * need a controller; without one, those clicks fall through to the null check and are dropped.
     */
    @Override
    public void onClick(View view) {
        if (!(view instanceof AnnotationToolbarItem)) {
            // Ignore click if it's not a toolbar item
            return;
        }

        final AnnotationToolbarItem toolbarItem = (AnnotationToolbarItem) view;
        if (super.handleItemClick(toolbarItem)) {
            // Click handled by the base toolbar.
            return;
        }

        // Color picker.
        if (view.getId() == R.id.pspdf__annotation_creation_toolbar_item_picker && specialModeController != null) {
            specialModeController.showColorPicker();
            return;
        }

        // Handle back action.
        if (toolbarItem == backButton && specialModeController != null) {
            specialModeController.refresh();
            return;
        }

        if (specialModeController == null) {
            return;
        }

        // Leaf item ids map straight to their tool. The three group ids map to the last tool
        // stored for that group, for example the markup group to the last markup mode or
        // HIGHLIGHT, and unknown ids stay NONE.
        AnnotationTool tool = AnnotationTool.NONE;
        final int itemId = toolbarItem.getId();
        if (itemId == R.id.pspdf__annotation_creation_toolbar_item_highlight) {
            tool = AnnotationTool.HIGHLIGHT;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_squiggly) {
            tool = AnnotationTool.SQUIGGLY;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_strikeout) {
            tool = AnnotationTool.STRIKEOUT;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_underline) {
            tool = AnnotationTool.UNDERLINE;

        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_note) {
            tool = AnnotationTool.NOTE;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_image) {
            tool = AnnotationTool.IMAGE;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_camera) {
            tool = AnnotationTool.CAMERA;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_stamp) {
            tool = AnnotationTool.STAMP;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_freetext) {
            tool = AnnotationTool.FREETEXT;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_ink) {
            tool = AnnotationTool.INK;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_signature) {
            tool = AnnotationTool.SIGNATURE;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_line) {
            tool = AnnotationTool.LINE;
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_drawing) {
            tool = preferences.getLastDrawingMode(defaultDrawingMode);
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_markup) {
            tool = preferences.getLastMarkupMode(defaultMarkupMode);
        } else if (itemId == R.id.pspdf__annotation_creation_toolbar_item_multimedia) {
            tool = preferences.getLastMultimediaMode(defaultMultimediaMode);
        }

        // Top-level membership is what separates a group or free-text tap from a tap on a leaf
        // inside a submenu.
        final List<AnnotationToolbarItem> topLevelItems = getMenuItems();
        final boolean isSubmenuItem = !topLevelItems.contains(toolbarItem);

        // When nothing is active and the click maps to no tool, the controller is not called at
        // all.
        if (specialModeController.getCurrentTool() == AnnotationTool.NONE && tool == AnnotationTool.NONE) {
            // Just return from weird state.
        } else {
            // Tapping a top-level item whose tool is already active toggles it off by entering
            // NONE; a submenu item always enters its own tool. For example, with INK active and
            // INK stored as the last drawing mode, tapping the drawing group sends NONE, while
            // tapping ink in the submenu sends INK again.
            if (tool == specialModeController.getCurrentTool() && !isSubmenuItem) {
                tool = AnnotationTool.NONE;
            }
            specialModeController.enterCreationMode(tool);
        }
    }

    @Override
    public void bindController(@NonNull SpecialModeController controller) {
        // The cast throws ClassCastException if the controller is not an
        // AnnotationCreationController.
        attachController((AnnotationCreationController)controller);
    }

    @Override
    public void onCreationModeEnter(@NonNull AnnotationCreationController controller) {
        // Sync annotation states. We do it in onCreationModeChange()
    }

    @Override
    public void onCreationModeChange(@NonNull AnnotationCreationController controller) {
        // State changed, sync annotation states.
        updateItemVisibility();
    }

    @Override
    public void onCreationModeExit(@NonNull AnnotationCreationController controller) {
    }

    /**
     * Runs in four steps: it sets visibility for every leaf and group from the configuration, then
     * updates the picker. It then either clears the selection when no tool is active, or refreshes
     * the group icons and selects the item for the current tool. It returns at once when no
     * controller is attached.
     */
    private void updateItemVisibility() {
        if (specialModeController == null) {
            return;
        }

        // Each type's state comes from the framework-wide checker applied to this controller's
        // editing configuration; disabled types are GONE, so they take no space.
        final AnnotationConfigChecker annotationConfigChecker = FrameworkRegistry.getSettings();
        final AnnotationEditingConfiguration annotationConfiguration = specialModeController.getConfiguration();

        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_freetext, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.FREETEXT) ? View.VISIBLE : View.GONE);

        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_ink, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.INK) ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_note, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.NOTE) ? View.VISIBLE : View.GONE);

        // Markup items.
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_highlight, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.HIGHLIGHT) ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_squiggly, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.SQUIGGLY) ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_underline, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.UNDERLINE) ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_strikeout, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.STRIKEOUT) ? View.VISIBLE : View.GONE);

        // Image, camera and stamp are all tied to the STAMP type, so turning STAMP off hides all
        // three.
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_image, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.STAMP) ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_camera, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.STAMP) ? View.VISIBLE : View.GONE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_stamp, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.STAMP) ? View.VISIBLE : View.GONE);

        // Signature needs INK enabled plus either signature saving or the customer signature
        // feature; INK alone is not enough.
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_signature, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.INK) &&
                (annotationConfiguration.isSignatureSavingEnabled() || annotationConfiguration.isCustomerSignatureFeatureEnabled()) ? View.VISIBLE : View.GONE);

        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_line, annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.LINE) ? View.VISIBLE : View.GONE);

        // A group item is visible when at least one of its children's types is enabled. For
        // example, only UNDERLINE enabled still shows the markup group.
        final boolean hasMarkupAnnotationEnabled = annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.HIGHLIGHT) ||
                annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.SQUIGGLY) ||
                annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.UNDERLINE) ||
                annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.STRIKEOUT);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_markup, hasMarkupAnnotationEnabled ? View.VISIBLE : View.GONE);

        // The drawing group checks INK and LINE only; signature depends on INK, so it adds no
        // separate case.
        final boolean hasDrawingAnnotation = annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.INK) ||
                annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.LINE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_drawing, hasDrawingAnnotation ? View.VISIBLE : View.GONE);

        // The insert group shows when STAMP or NOTE is enabled, matching the types that gate its
        // four children.
        final boolean hasMultimediaAnnotation = annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.STAMP) ||
                annotationConfigChecker.isAnnotationTypeEnabled(annotationConfiguration, AnnotationType.NOTE);
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_multimedia, hasMultimediaAnnotation ? View.VISIBLE : View.GONE);

        // Update picker visibility and item selection state.
        updatePickerVisibility();
        // A null tool stops after the visibility and picker updates, leaving both the selection
        // and the group icons as they were.
        final AnnotationTool currentTool = specialModeController.getCurrentTool();
        if (currentTool == null) {
            return;
        }

        // With no active tool, the current selection is animated out and deselected; the group
        // icons are not refreshed in this case.
        if (currentTool == AnnotationTool.NONE) {
            final AnnotationToolbarItem selectedItem = getCurrentlySelectedMenuItem();
            if (selectedItem != null) {
                createDeselectAnimation(selectedItem).subscribe();
                deselectItem(selectedItem);
            }
            // Deselect main group items if they are active.
            return;
        }

        // Update item icons.
        AnnotationToolbarItem markupItem = findItem(R.id.pspdf__annotation_creation_toolbar_item_markup);
        // Group icons are reloaded from preferences on each mode change, so a group shows the tool
        // last stored for it; titles are not updated here.
        if (markupItem != null) {
            markupItem.setIcon(AppCompatDrawableManager.get().getDrawable(getContext(), getLastEditedMarkupIcon()));
        }

        AnnotationToolbarItem drawingItem = findItem(R.id.pspdf__annotation_creation_toolbar_item_drawing);
        if (drawingItem != null) {
            drawingItem.setIcon(AppCompatDrawableManager.get().getDrawable(getContext(), getLastEditedDrawingIcon()));
        }

        AnnotationToolbarItem multimediaItem = findItem(R.id.pspdf__annotation_creation_toolbar_item_multimedia);
        if (multimediaItem != null) {
            multimediaItem.setIcon(AppCompatDrawableManager.get().getDrawable(getContext(), getLastEditedMultimediaIcon()));
        }

        // Select the item of the current tool.
        final AnnotationToolbarItem item = findItem(getItemIdForMode(currentTool));
        // Acts only when the current tool's own item is not already selected. Markup, insert and
        // drawing tools select their group item instead of the leaf; for example, an active
        // SQUIGGLY selects the markup group.
        if (item != null && !item.isSelected()) {
            if (AnnotationUtils.isTextMarkupMode(currentTool)) {
                if (markupItem != null && !markupItem.isSelected()) {
                    selectItem(markupItem);
                }
            } else if (AnnotationUtils.isInsertMode(currentTool)) {
                if (multimediaItem != null && !multimediaItem.isSelected()) {
                    selectItem(multimediaItem);
                }
            } else if (AnnotationUtils.isDrawingMode(currentTool)) {
                if (drawingItem != null && !drawingItem.isSelected()) {
                    selectItem(drawingItem);
                }
            } else {
                // Top bar item.
                final AnnotationToolbarItem selectedItem = getCurrentlySelectedMenuItem();
                if (selectedItem != null) {
                    // Selection waits until the deselect animation completes, so two items never
                    // look selected together; subscribe() is what starts the animation.
                    createDeselectAnimation(selectedItem).doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            selectItem(item);
                        }
                    }).subscribe();
                } else {
                    selectItem(item);
                }
            }
        }
    }

    @Override
    public void onCreationModeSettingsChange(@NonNull AnnotationCreationController controller) {
        // A settings change can only affect the picker, so just the picker item is refreshed, not
        // the whole menu.
        updatePickerVisibility();
    }

    /**
     * Does nothing without a controller. The icon is rebuilt only when the picker is enabled, and
     * a disabled picker is INVISIBLE rather than GONE, so it keeps its slot and the other items do
     * not shift.
     */
    private void updatePickerVisibility() {
        if (specialModeController == null) {
            return;
        }

        final boolean isPickerVisible = specialModeController.isColorPickerEnabled();
        final AnnotationToolbarItem pickerItem = findItem(R.id.pspdf__annotation_creation_toolbar_item_picker);
        if (pickerItem != null && isPickerVisible) {
            pickerItem.setIcon(new ColorIconDrawable(getContext(), iconColor, specialModeController.getPickerColor()));
        }
        setMenuItemVisibility(R.id.pspdf__annotation_creation_toolbar_item_picker, isPickerVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Maps a tool to the id of its leaf item. STRIKEOUT and every tool not listed fall to the
     * strikeout id; updateItemVisibility returns before calling this with NONE.
     */
    @IdRes
    private int getItemIdForMode(@NonNull final AnnotationTool annotationMode) {
        switch (annotationMode) {
            case UNDERLINE:
                return R.id.pspdf__annotation_creation_toolbar_item_underline;
            case SQUIGGLY:
                return R.id.pspdf__annotation_creation_toolbar_item_squiggly;
            case HIGHLIGHT:
                return R.id.pspdf__annotation_creation_toolbar_item_highlight;
            case SIGNATURE:
                return R.id.pspdf__annotation_creation_toolbar_item_signature;
            case LINE:
                return R.id.pspdf__annotation_creation_toolbar_item_line;
            case INK:
                return R.id.pspdf__annotation_creation_toolbar_item_ink;
            case STAMP:
                return R.id.pspdf__annotation_creation_toolbar_item_stamp;
            case IMAGE:
                return R.id.pspdf__annotation_creation_toolbar_item_image;
            case CAMERA:
                return R.id.pspdf__annotation_creation_toolbar_item_camera;
            case NOTE:
                return R.id.pspdf__annotation_creation_toolbar_item_note;
            case FREETEXT:
                return R.id.pspdf__annotation_creation_toolbar_item_freetext;
            case STRIKEOUT:
            default:
                return R.id.pspdf__annotation_creation_toolbar_item_strikeout;
        }
    }
}
