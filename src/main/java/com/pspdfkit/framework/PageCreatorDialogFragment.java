package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.processor.PageTemplate;
import com.pspdfkit.framework.jni.NativeNewPageConfiguration;
import com.pspdfkit.framework.views.utils.CircleImageView;
import com.pspdfkit.utils.Size;

/**
 * Dialog which shows the page creation dialog.
 */
public final class PageCreatorDialogFragment extends DialogFragment {

    /** FRAGMENT_TAG to be used when displaying the dialog. */
    private static final String FRAGMENT_TAG = "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.FRAGMENT_TAG";
    /** Extra used to transmit the document page width when creating this dialog. */
    private static final String DOCUMENT_PAGE_WIDTH_EXTRA =
            "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.DOCUMENT_PAGE_WIDTH_EXTRA";
    /** Extra used to transmit the document page height when creating this dialog. */
    private static final String DOCUMENT_PAGE_HEIGHT_EXTRA =
            "com.pspdfkit.framework.views.document.editor.PageCreatorDialogFragment.DOCUMENT_PAGE_HEIGHT_EXTRA";

    /** Object containing orientation, size, color and pattern settings for the page we're configuring. */
    PageBackgroundSettings pageConfig;
    /** Color used to tint the dialog buttons. */
    @ColorInt
    private int accentColor;
    /** Color used to tint the header. */
    @ColorInt
    private int primaryColor;
    /** The adapter used to fill out the ViewPager for pattern selection. */
    private PageTypeAdapter pagerAdapter;
    /** Adapter used for the background color preview panel. */
    private ColorAdapter colorAdapter;
    /** Label containing the selected orientation of the page. */
    TextView orientationLabel;
    /** Label containing the selected size of the page. */
    TextView sizeLabel;
    /** View pager used for page pattern selection. */
    ViewPager pageTypesPager;
    /** Whether we should show the fullscreen or dialog based page creation fragment. */
    private boolean isFullScreen;
    /** Page configured listener for this page creator dialog fragment. */
    PageConfiguredListener pageConfiguredListener;

    /** Callback for when the user has configured a page. */
    public interface PageConfiguredListener {
        /** Called when the page has been configured. */
        void onPageConfigured(NativeNewPageConfiguration configuration);
    }

    /** Show the page creator dialog for the given document page size. */
    public static void showPageCreator(@NonNull final FragmentManager fragmentManager, @NonNull PageConfiguredListener pageConfiguredListener, int documentPageWidth, int documentPageHeight) {
        // Create the new page dialog.
        PageCreatorDialogFragment pageCreatorDialog = (PageCreatorDialogFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        // A dialog already registered under the tag is reused, so the size arguments are only set
        // when a new instance is made and an existing dialog keeps its original page size.
        if (pageCreatorDialog == null) {
            pageCreatorDialog = new PageCreatorDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putInt(DOCUMENT_PAGE_WIDTH_EXTRA, documentPageWidth);
            arguments.putInt(DOCUMENT_PAGE_HEIGHT_EXTRA, documentPageHeight);
            pageCreatorDialog.setArguments(arguments);
        }
        // The listener is a plain field, not part of the arguments, so it is assigned on every
        // call, including when an existing dialog is reused.
        pageCreatorDialog.pageConfiguredListener = pageConfiguredListener;

        // If the dialog is not already added, then add it now.
        if (!pageCreatorDialog.isAdded()) {
            pageCreatorDialog.show(fragmentManager, FRAGMENT_TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature has to be requested before the window gets its content, which happens
        // after this method returns.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(null);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Missing extras fall back to the A4 size, so the page config always has a size.
        int pageWidth = arguments.getInt(DOCUMENT_PAGE_WIDTH_EXTRA, (int) PageBackgroundSettings.PageSize.A4.getSize().width);
        int pageHeight = arguments.getInt(DOCUMENT_PAGE_HEIGHT_EXTRA, (int) PageBackgroundSettings.PageSize.A4.getSize().height);
        pageConfig = new PageBackgroundSettings(new Size(pageWidth, pageHeight));
        // Small screens show the full screen version of the dialog UI.
        isFullScreen = !DeviceUtils.isTablet(getContext(), 360);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The window layout is applied here because the dialog window exists and is shown by
        // onStart.
        if (dialog != null) {
            if (isFullScreen) {
                // Set the full screen layout parameters.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Get the maximum allowed width in pixels and compare with the dimension resources
                // and pick the smaller one of the two.
                final int maximumDialogWidth = (int) getResources().getDimension((R.dimen.pspdf__page_creator_dialog_width));
                // The dialog takes the smaller of the configured width and the screen width, so it
                // never exceeds the display. For example, a 400 px screen with a 560 px dimension
                // gives 400 px.
                int width = getResources().getDisplayMetrics().widthPixels;
                width = maximumDialogWidth > width ? width : maximumDialogWidth;
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.white);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pspdf__page_creator_dialog, container);
        primaryColor = ViewUtils.getThemeColor(getContext(), R.attr.colorPrimary);
        accentColor = ViewUtils.getThemeColor(getContext(), R.attr.colorAccent);
        // Change the header color.
        view.findViewById(R.id.pspdf__page_creator_header).setBackgroundColor(primaryColor);

        // Create a page type adapter for the page types pager.
        pagerAdapter = new PageTypeAdapter(getContext());

        // Setup the page pattern selection view.
        pageTypesPager = (ViewPager) view.findViewById(R.id.pspdf__page_creator_page_types_pager);
        // A negative margin pulls the neighbouring pattern pages into view beside the current one,
        // so they can be scaled and faded as previews.
        pageTypesPager.setPageMargin(-ViewUtils.dpToPx(getContext(), 150));
        // Keeping two pages on each side alive means the neighbours already exist when the scroll
        // transforms run.
        pageTypesPager.setOffscreenPageLimit(2);
        pageTypesPager.setAdapter(pagerAdapter);
        pageTypesPager.addOnPageChangeListener(new PageChangeListener(pageTypesPager));

        // Create the Recycler items.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Create a color adapter for the color picker.
        colorAdapter = new ColorAdapter(getContext());

        // Setup the RecyclerView for the color picker.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.pspdf__page_creator_color_recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(colorAdapter);

        // Get the done/add button and cancel/back button depending on the layout shown.
        View addButton = isFullScreen ? view.findViewById(R.id.pspdf__page_creator_done_btn) : view.findViewById(R.id.pspdf__page_creator_add_btn);
        View cancelButton = isFullScreen ? view.findViewById(R.id.pspdf__page_creator_back_btn) : view.findViewById(R.id.pspdf__page_creator_cancel_btn);

        addButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        // In the dialog layout, tint the buttons and indent the title.
        if (isFullScreen) {
            // In full screen the buttons come from the header, so the footer is hidden.
            view.findViewById(R.id.pspdf__page_creator_footer).setVisibility(View.GONE);
        } else {
            ((TextView) addButton).setTextColor(accentColor);
            ((TextView) cancelButton).setTextColor(accentColor);
            View title = view.findViewById(R.id.pspdf__page_creator_title);
            title.setPadding(ViewUtils.dpToPx(getContext(), 24), 0, 0, 0);
        }

        // Change the text labels for our orientation/size selection.
        orientationLabel = (TextView) view.findViewById(R.id.pspdf__page_creator_orientation_label);
        sizeLabel = (TextView) view.findViewById(R.id.pspdf__page_creator_size_label);

        // Configure the "add" button.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (pageConfiguredListener != null) {
                    // Orient the selected page size according to the selected orientation.
                    Size pageSize = pageConfig.pageSize.getSize();
                    // The stored page size is reduced to its long and short sides, so the result
                    // does not depend on the size's own orientation. For example, 800x600 becomes
                    // 600x800 in portrait (FIRST_INDEX) and 800x600 in landscape.
                    float longerSide = Math.max(pageSize.width, pageSize.height);
                    float shorterSide = Math.min(pageSize.width, pageSize.height);
                    Size orientedSize = pageConfig.orientation == PageBackgroundSettings.PageIndices.FIRST_INDEX
                            ? new Size(shorterSide, longerSide) : new Size(longerSide, shorterSide);
                    // Rotation is fixed at 0 because orientation is already applied to the width
                    // and height.
                    pageConfiguredListener.onPageConfigured(PageTemplate.forBackground(orientedSize, pageConfig.pattern.template)
                            .setBackgroundColor(pageConfig.color.colorValue).setRotation(0).build().toNativeConfiguration());
                }
                // The dialog is dismissed even when no listener is set, so nothing is reported in
                // that case.
                dismiss();
            }
        });

        // If the cancel button is shown, make it dismiss the dialog.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dismiss();
            }
        });

        // Configure the Orientation button.
        final View orientationBtn = view.findViewById(R.id.pspdf__page_creator_orientation_btn);
        orientationBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), orientationBtn);
                popup.getMenuInflater().inflate(R.menu.pspdf__menu_page_creator_orientation, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        orientationLabel.setText(item.getTitle());

                        // Menu items other than the two orientations leave the orientation
                        // unchanged, but the label is still updated.
                        if (item.getItemId() == R.id.pspdf__menu_orientation_portrait) {
                            pageConfig.orientation = PageBackgroundSettings.PageIndices.FIRST_INDEX;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_landscape) {
                            pageConfig.orientation = PageBackgroundSettings.PageIndices.SECOND_INDEX;
                        }

                        return true;
                    }
                });
                popup.show();
            }
        });

        // Configure the Size button.
        final View sizeBtn = view.findViewById(R.id.pspdf__page_creator_size_btn);
        sizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PopupMenu popup = new PopupMenu(getContext(), sizeBtn);
                popup.getMenuInflater().inflate(R.menu.pspdf__menu_page_creator_size, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override public boolean onMenuItemClick(MenuItem item) {
                        sizeLabel.setText(item.getTitle());

                        // Unknown item ids keep the previous page size while the label changes.
                        if (item.getItemId() == R.id.pspdf__menu_orientation_use_document_size) {
                            pageConfig.pageSize = PageBackgroundSettings.PageSize.USE_DOCUMENT_SIZE;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_a4) {
                            pageConfig.pageSize = PageBackgroundSettings.PageSize.A4;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_a5) {
                            pageConfig.pageSize = PageBackgroundSettings.PageSize.A5;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_us_letter) {
                            pageConfig.pageSize = PageBackgroundSettings.PageSize.US_LETTER;
                        } else if (item.getItemId() == R.id.pspdf__menu_orientation_size_us_legal) {
                            pageConfig.pageSize = PageBackgroundSettings.PageSize.US_LEGAL;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        return view;
    }

    /**
     * Background preview view holder for free color picker.
     * Color picker is bound to the PageBackgroundSettings class.
     */
    final class ColorViewHolder extends RecyclerView.ViewHolder {
        final CircleImageView colorView;
        final ImageView checkmarkView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            colorView = (CircleImageView) itemView.findViewById(R.id.pspdf__page_creator_color_item);
            checkmarkView = (ImageView) itemView.findViewById(R.id.pspdf__page_creator_color_checkmark);

            colorView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Select the clicked color.
                    pageConfig.setColor(getAdapterPosition());

                    // Update the color selection
                    final int position = getAdapterPosition();
                    // Every item is rebound so that only the selected color shows its checkmark.
                    colorAdapter.notifyDataSetChanged();
                    pageConfig.setColor(position);

                    // Update the new color
                    for (int i = 0; i < pagerAdapter.getCount(); i++) {
                        View pageTypeRoot = pageTypesPager.findViewWithTag(i);
                        if (pageTypeRoot != null) {
                            pageTypeRoot.setBackgroundColor(pageConfig.color.colorValue);
                        }
                    }
                }
            });
        }
    }

    /**
     * Background preview adapter for free color picker.
     * Used for showing a horizontal list of the available colors.
     */
    final class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
        private final Context context;

        public ColorAdapter(Context context) {
            this.context = context;
        }

        @Override public int getItemCount() {
            // Positions map directly onto PageBackgroundSettings.colorAt.
            return PageBackgroundSettings.colorCount();
        }

        @Override public void onBindViewHolder(ColorViewHolder colorViewHolder, int position) {
            // Set the stroke color of the color view.
            colorViewHolder.colorView.setBorderColor(ContextCompat.getColor(getContext(), R.color.pspdf__page_creator_color_gray_light));
            colorViewHolder.colorView.setBorderWidthDp(2);
            colorViewHolder.colorView.setBackgroundColor(PageBackgroundSettings.colorAt(position).colorValue);

            // Check if the currently selected color is set and displays its checkmark.
            boolean isCurrentColorSelection = (PageBackgroundSettings.colorAt(position) == pageConfig.color);
            colorViewHolder.checkmarkView.setVisibility(isCurrentColorSelection ? View.VISIBLE : View.GONE);
        }

        @Override public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated without a parent, so the root layout params come from the
            // RecyclerView.
            View view = LayoutInflater.from(context).inflate(R.layout.pspdf__page_creator_page_color_view, null);
            return new ColorViewHolder(view);
        }
    }

    /**
     * PageChangeListener for the background configuration.
     * Scales and fades the pattern pages while scrolling and stores the selected pattern.
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Reference to the view which the ViewPager manages.
         */
        private final ViewPager viewPager;

        public PageChangeListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The factor is the child's offset from the current scroll position in page widths. At
            // 0 the page is centred, and at plus or minus 1 it is one full page away.
            int scrollLeftX = viewPager.getScrollX();
            int childCount = viewPager.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewPager.getChildAt(i);
                ViewPager.LayoutParams lp = (ViewPager.LayoutParams) child.getLayoutParams();

                // Decor views such as tab strips are not pattern pages and are left untransformed.
                if (lp.isDecor) {
                    continue;
                }

                final float nextTransformationFactor = (float) (child.getLeft() - scrollLeftX) / child.getWidth();
                // Skip children without a usable width.
                if (Float.isNaN(nextTransformationFactor)) {
                    continue;
                }

                final View realChildView;
                realChildView = child;

                final float currentViewAlpha;
                final float scaleXParameter;
                final float scaleYParameter;

                // The scaling will not go below 0.55. Scale the view accordingly.
                final float minViewScale = 0.55f;

                final int pageWidth = realChildView.getWidth();
                final int pageHeight = realChildView.getHeight();

                // Check range limit
                // Page view is only visible between -1.0f and 1.0f.
                final boolean isInCurrentRange = nextTransformationFactor > -1.0f && nextTransformationFactor <= 1.0f;
                if (isInCurrentRange) {
                    // The scale drops linearly with distance and is clamped at 0.55. For example,
                    // a factor of 0.3 gives 0.7, and a factor of 0.5 is clamped to 0.55.
                    float scaleFactor = Math.max(minViewScale, 1 - Math.abs(nextTransformationFactor));
                    final float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
                    final float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;

                    // Scaling leaves empty space around the child, and the translation pulls the
                    // page back towards the centre by the horizontal gap, minus half the vertical
                    // gap.
                    if (nextTransformationFactor < 0) {
                        realChildView.setTranslationX(horizontalMargin - verticalMargin / 2);
                    } else {
                        realChildView.setTranslationX(-horizontalMargin + verticalMargin / 2);
                    }

                    // Scale the page down
                    scaleXParameter = scaleFactor;
                    scaleYParameter = scaleFactor;

                    realChildView.setScaleX(scaleXParameter);
                    realChildView.setScaleY(scaleYParameter);

                    // Map the scale range onto an alpha between 0.75 and 1.
                    float alphaScalingRate = 0.45f;
                    // A 0.45 scale range (0.55 to 1) maps onto 0.25 of alpha. For example, a scale
                    // of 0.7 gives 0.75 + 0.15 / 0.45 * 0.25, about 0.83, and a scale of 1 gives
                    // 1.
                    currentViewAlpha = 0.75f + (scaleFactor - minViewScale) / alphaScalingRate * 0.25f;
                    realChildView.setAlpha(currentViewAlpha);
                } else {
                    // Pages more than one page away are hidden entirely.
                    currentViewAlpha = 0.0f;
                    realChildView.setAlpha(currentViewAlpha);
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            // The pager position indexes the PagePattern enum directly, so the adapter order from
            // patternAt must match the enum declaration order.
            pageConfig.pattern = PageBackgroundSettings.PagePattern.values()[position];
        }

        @Override
        public void onPageScrollStateChanged(int state) { }
    }

    /** Adapter for the page pattern selection. */
    final class PageTypeAdapter extends PagerAdapter {

        private final LayoutInflater inflater;

        public PageTypeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup pageTypeRootView = (ViewGroup) inflater.inflate(R.layout.pspdf__page_creator_page_pattern_item, container, false);

            PageBackgroundSettings.PagePattern pagePattern = PageBackgroundSettings.patternAt(position);

            // Set the resource image of the document pattern type.
            CircleImageView pageTypeImage = (CircleImageView) pageTypeRootView.findViewById(R.id.pspdf__page_creator_page_type_image);
            pageTypeImage.setBorderColor(ContextCompat.getColor(getContext(), R.color.pspdf__page_creator_color_gray_light));
            pageTypeImage.setBackgroundColor(pageConfig.color.colorValue);

            // The tag lets the click handler and the color update find this image by its pager
            // position.
            pageTypeImage.setTag(position);
            pageTypeImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Check that we are not currently on the selected pattern.
                    int pageId = (Integer) v.getTag();
                    // The tag is compared with the pattern's ordinal, which relies on the same
                    // order between positions and enum values.
                    if (pageId != pageConfig.pattern.ordinal()) {
                        pageTypesPager.setCurrentItem(pageId, true);
                    }
                }
            });

            TextView pageTypeTitle = (TextView) pageTypeRootView.findViewById(R.id.pspdf__page_creator_page_type_label);
            pageTypeTitle.setText(pagePattern.title);

            // A drawableRes of -1 means the pattern has no image, and only the colored circle is
            // shown.
            if (PageBackgroundSettings.patternAt(position).drawableRes != -1) {
                Drawable drawable = AppCompatDrawableManager.get().getDrawable(getContext(), PageBackgroundSettings.patternAt(position).drawableRes);
                pageTypeImage.setImageDrawable(drawable);
            }

            // The pager owns the added view until destroyItem removes it again.
            container.addView(pageTypeRootView);

            return pageTypeRootView;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return PageBackgroundSettings.patternCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The item object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(PageBackgroundSettings.patternAt(position).title);
        }
    }
}
