/*
 * Search panel that slides down from the top of the screen, takes a query, and lists matching
 * results, with the panel capped at 480dp wide on large screens. Queries typed into the input
 * field go to the base class's search, which reports back through onSearchStarted,
 * addSearchResults and onSearchCompleted; these swap in a fresh adapter, append and sort results,
 * and then show a result-count footer. show and hide animate translationY between zero and minus
 * the view height, and share the displayed and animating flags so that late animation callbacks
 * can tell whether the panel was toggled again. Only the theme configuration survives
 * instance-state saving.
 */
package com.pspdfkit.ui.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.theming.ModularSearchTheme;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.framework.SearchResultsAdapter;
import com.pspdfkit.framework.TextWatcherAdapter;
import com.pspdfkit.framework.ViewUtils;
import com.pspdfkit.ui.ViewModes;

import java.util.Collections;
import java.util.List;

public final class PSPDFSearchViewModular extends BaseSearchView implements ViewModes.ModeView {
    /**
     * Drawn along the panel's left edge by onDraw, so it only appears when the panel is narrower
     * than the screen.
     */
    private static final GradientDrawable rightEdgeShadow = ViewUtils.createShadowDrawable(GradientDrawable.Orientation.RIGHT_LEFT);
    private static final GradientDrawable bottomEdgeShadow = ViewUtils.createShadowDrawable(GradientDrawable.Orientation.BOTTOM_TOP);

    /**
     * Width cap in dp: initViews converts it to pixels with the screen density. At density 2 it is
     * 960px.
     */
    private static final int MAX_WIDTH_DP = 480;

    @VisibleForTesting
    ListView resultList;
    private View rootView;
    private TextView footerView;
    private ProgressBar progressBar;
    private ModularSearchTheme themeConfig;
    private SearchResultsAdapter.SearchColors itemStyle;
    private SearchResultsAdapter resultAdapter;
    /**
     * True while a show or hide slide is running, from its start until it ends or is cancelled;
     * isIdle reports the inverse.
     */
    private boolean animating = false;

    public PSPDFSearchViewModular(@NonNull Context context) {
        this(context, null);
    }

    public PSPDFSearchViewModular(@NonNull Context context, AttributeSet attrs) {
        // Passes the modular-search style attribute as the default, so the theme's style for this
        // view applies when the layout gives none.
        super(context, attrs, R.attr.pspdf__modularSearchStyle);
    }

    @Override
    @SuppressLint("RtlHardcoded")
    protected final void initViews() {
        rootView = inflate(getContext(), R.layout.pspdf__search_view_modular, this);
        searchInput = rootView.findViewById(R.id.pspdf__search_edit_text_modular);
        resultList = rootView.findViewById(R.id.pspdf__search_resultlist);
        progressBar = rootView.findViewById(R.id.pspdf__search_progress_modular);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with the list as parent but not attached, so the list's layout params apply; it
        // is added as a footer below.
        footerView = (TextView) inflater.inflate(R.layout.pspdf__search_footer, resultList, false);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only after the first layout pass,
                // once the height is known.
                ViewUtils.removeOnGlobalLayoutListener(getViewTreeObserver(), this);
                // Places the panel exactly its own height above its resting position, so it starts
                // off screen until show slides it to zero.
                setTranslationY(-getHeight());
            }
        });
        final ResultListener resultListener = new ResultListener();
        resultList.setOnItemClickListener(resultListener);
        resultList.setOnScrollListener(resultListener);
        ViewUtils.addFooterView(resultList, footerView);

        // On API 21 and above the view skips onDraw, so the edge shadows are drawn only on older
        // versions.
        setWillNotDraw(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

        // Only on screens wider than 480dp is the content pinned to the end side at the capped
        // width. Example: a 1200px screen at density 2 exceeds 960px, so the child gets 960px and
        // sits 240px from the left.
        if (getResources().getDisplayMetrics().widthPixels > (MAX_WIDTH_DP * getResources().getDisplayMetrics().density)) {
            final View view = getChildAt(0);
            final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (MAX_WIDTH_DP * getResources().getDisplayMetrics().density), LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.END;
            view.setLayoutParams(lp);
        }
    }

    @Override
    protected final void applyTheme() {
        final View separator = rootView.findViewById(R.id.pspdf__separator);

        if (themeConfig == null) {
            // Without a configuration, a default theme is built from the context.
            themeConfig = new ModularSearchTheme.Builder(getContext()).build();
        }

        itemStyle = new SearchResultsAdapter.SearchColors();
        itemStyle.highlightBackgroundColor = themeConfig.getHighlightBackgroundColor();
        itemStyle.highlightTextColor = themeConfig.getHighlightTextColor();
        itemStyle.itemBackgroundColor = themeConfig.getListItemBackgroundColor();
        itemStyle.pageTextColor = themeConfig.getListItemTitleColor();
        itemStyle.snippetTextColor = themeConfig.getListItemSubtitleColor();

        getChildAt(0).setBackgroundColor(themeConfig.getBackgroundColor());
        separator.setBackgroundColor(themeConfig.getSeparatorColor());
        searchInput.setBackgroundColor(themeConfig.getInputFieldBackgroundColor());
        searchInput.setTextColor(themeConfig.getInputFieldTextColor());
        searchInput.setHintTextColor(themeConfig.getInputFieldHintColor());
        searchInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reset the search whenever the query changes, and search again once the query is long enough.
                resetSearch();
                // Example with a threshold of 2: typing "a" only resets, and typing "ab" starts a
                // search.
                if (s.length() >= PSPDFSearchViewModular.this.getStartSearchChars()) {
                    PSPDFSearchViewModular.this.performSearch(s.toString());
                }
            }
        });
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard();
                }
                // Returning false leaves Enter and every other key to the field's normal handling.
                return false;
            }
        });

        // A selector value of 0 means none is configured, and the list keeps its default.
        if (themeConfig.getListItemSelector() != 0) {
            resultList.setSelector(themeConfig.getListItemSelector());
        }

        footerView.setBackgroundColor(themeConfig.getListItemBackgroundColor());
        footerView.setTextColor(themeConfig.getListItemTitleColor());
    }

    @Override
    protected final boolean fitSystemWindows(@NonNull Rect systemPadding) {
        // Top and right insets pad the whole panel, while the bottom inset pads only the list, so
        // its last rows can scroll clear of the system bar.
        setPadding(0, systemPadding.top, systemPadding.right, 0);
        resultList.setPadding(0, 0, 0, systemPadding.bottom);
        // Returning false leaves the insets unconsumed.
        return false;
    }

    /**
     * Configuration parameters.
     */
    public final void setThemeConfiguration(ModularSearchTheme themeConfig) {
        // Applies at once by re-running applyTheme on the already inflated views.
        this.themeConfig = themeConfig;
        applyTheme();
    }

    @Override
    public final void onSearchStarted(@NonNull String queryText) {
        // Each new query gets a new adapter, so the previous query's results are dropped from the
        // list.
        resultAdapter = new SearchResultsAdapter(this, itemStyle, R.layout.pspdf__search_item);
        resultList.setAdapter(resultAdapter);

        assert footerView != null;
        assert progressBar != null;

        footerView.setVisibility(INVISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    @Override
    public final void addSearchResults(@NonNull List<SearchResult> searchResults) {
        // Depends on onSearchStarted having created the adapter. Each batch is appended and the
        // whole list is sorted again, so order follows SearchResult's natural ordering whatever
        // order the batches arrive in.
        resultAdapter.results.addAll(searchResults);
        Collections.sort(resultAdapter.results);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onSearchCompleted() {
        final String completeString = getResources().getString(R.string.pspdf__search_complete);
        // The adapter count is passed both to pick the plural form and as the format argument.
        final String resultCountString = getResources().getQuantityString(R.plurals.pspdf__search_results_found, resultAdapter.getCount(), resultAdapter.getCount());
        SpannableString spannableString = new SpannableString(completeString + "\n" + resultCountString);
        StyleSpan b = new StyleSpan(Typeface.BOLD);
        // Only the first line, the completion text, is bold; the count line after the newline
        // keeps normal weight.
        spannableString.setSpan(b, 0, completeString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        footerView.setText(spannableString);

        footerView.setVisibility(VISIBLE);
        progressBar.setVisibility(INVISIBLE);
    }

    @Override
    public final void onSearchError(@NonNull Throwable exception) {
        // Empty stub
    }

    @Override
    public final void hideStatus() {
        progressBar.setVisibility(INVISIBLE);
        footerView.setVisibility(INVISIBLE);
    }

    @Override
    protected final void clearResults() {
        // With no adapter, show treats the list as empty and may search again.
        resultList.setAdapter(null);
    }

    @Override
    public final void show() {
        // Guarded by displayed, so repeated calls do not re-notify the listener or restart the
        // slide.
        if (displayed) {
            return;
        }
        displayed = true;

        visibilityListener.onShow(this);
        setVisibility(VISIBLE);

        animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // We could have been hidden before the animation finished.
                if (!displayed) {
                    return;
                }
                // Clears this listener from the view's animator so it does not fire for later
                // animations.
                animate().setListener(null);
                // An empty field gets the keyboard. A query that is long enough but shows no
                // results is searched again now that the panel is in place.
                if (searchInput.getText().length() == 0) {
                    showKeyboard();
                } else if ((resultList.getAdapter() == null || resultList.getAdapter().isEmpty()) &&
                        searchInput.getText().length() >= PSPDFSearchViewModular.this.getStartSearchChars()) {
                    // In case we have a text query, we search when the animation is finished.
                    resetSearch();
                    PSPDFSearchViewModular.this.performSearch(searchInput.getText().toString());
                }
                FrameworkRegistry.getAnalyticsDispatcher().event("start_search").putString("search_type", "SEARCH_MODULAR").send();
            }
        });
    }

    @Override
    public final void hide() {
        // Mirrors show: displayed flips at once, so callbacks from an earlier show animation see
        // the panel as hidden.
        if (!displayed) {
            return;
        }
        displayed = false;

        visibilityListener.onHide(this);
        hideKeyboard();

        // Slides up by the current measured height, which includes the extra shadow spacing added
        // in onMeasure.
        animate().translationY(-getHeight()).setInterpolator(new AccelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // A show during the slide leaves displayed true, and then the panel must stay
                // visible.
                if (displayed) {
                    return;
                }
                setVisibility(INVISIBLE);
                FrameworkRegistry.getAnalyticsDispatcher().event("exit_search").send();
            }
        });
    }

    @Override
    public final boolean onTouchEvent(@NonNull MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A tap that lifts left of the content, in the area beside the capped-width panel,
            // closes it.
            if (event.getX() < getChildAt(0).getLeft()) {
                hide();
            }
        }
        // Consumes every touch so nothing reaches views underneath the panel.
        return true;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Adds 100dp below the content for the shadow. At density 2 the measured height grows by
        // 200px.
        final int shadowSpacing = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + shadowSpacing);
    }

    @Override
    protected final void onDraw(@NonNull Canvas canvas) {
        final int shad = (int) (5 * getResources().getDisplayMetrics().density);

        final int l = getChildAt(0).getLeft();
        // A left edge at 0 or less means the content fills the width, so no shadows are drawn.
        if (l <= 0) {
            return;
        }
        final int r = getChildAt(0).getRight();
        final int b = getChildAt(0).getBottom();

        // A 5dp strip just left of the content spans the full canvas height plus the shadow size;
        // the bottom strip runs under the content from that same left offset.
        rightEdgeShadow.setBounds(l - shad, 0, l, canvas.getHeight() + shad);
        bottomEdgeShadow.setBounds(l - shad, b, r, b + shad);

        rightEdgeShadow.draw(canvas);
        bottomEdgeShadow.draw(canvas);
    }

    @Override
    @NonNull
    protected final Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        // The theme configuration is the only state this view adds to its parent's saved state.
        savedState.themeConfig = themeConfig;
        return savedState;
    }

    @Override
    protected final void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The restored theme is only stored here and takes effect the next time applyTheme runs.
        themeConfig = savedState.themeConfig;
    }

    static class SavedState extends BaseSavedState {
        ModularSearchTheme themeConfig;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(@NonNull Parcel in) {
            super(in);
            // Reads the theme back in the same order writeToParcel writes it, after the parent
            // state.
            themeConfig = in.readParcelable(ModularSearchTheme.class.getClassLoader());
        }

        @Override
        public void writeToParcel(@NonNull Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeParcelable(themeConfig, 0);
        }

        /**
         * Used by Android to rebuild the saved state from a parcel when the view is restored.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            @NonNull
            public SavedState createFromParcel(@NonNull Parcel in) {
                return new SavedState(in);
            }

            @Override
            @NonNull
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    class ResultListener implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicks that come while no adapter is set, such as after clearResults, are ignored.
            if (resultList.getAdapter() == null) {
                return;
            }
            // The item at the clicked position is cast to SearchResult and passed to selectResult.
            final SearchResult selectedItem = (SearchResult) resultList.getAdapter().getItem(position);
            PSPDFSearchViewModular.this.selectResult(selectedItem);

            // The clicked list position is sent as a string under the sort key, together with the
            // result's page index.
            FrameworkRegistry.getAnalyticsDispatcher().event("select_search_result").putInt("page_index", selectedItem.pageIndex).putString("sort", String.valueOf(position)).send();

            // Picking a result also closes the panel.
            PSPDFSearchViewModular.this.hide();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // When the list view is scrolled, we just hide the soft keyboard.
            if (scrollState != SCROLL_STATE_IDLE) {
                PSPDFSearchViewModular.this.hideKeyboard();
            }
        }
    }

    @VisibleForTesting
    private boolean isIdle() {
        // Idle means no show or hide slide is in progress.
        return !animating;
    }
}
