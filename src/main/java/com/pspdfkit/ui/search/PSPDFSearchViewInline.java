/*
 * Shows a single-line search view whose results sit in one sorted list, with the index of the
 * shown result (-1 for none). Typing searches on every change once the query is long enough. As
 * pages report hits, they are merged and sorted again, and the first result is picked as soon as
 * any exist. The previous and next buttons move through the list and wrap around at both ends. The
 * counter reads "current of total", stays blank while a search runs without hits, and shows a
 * no-results message once nothing was found.
 */
package com.pspdfkit.ui.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.configuration.theming.InlineSearchTheme;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.framework.TextWatcherAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A search view in a single line, made to sit in the action bar: the search field, which result
 * is shown of how many, and buttons to the previous and the next result. The first result found is
 * picked at once.
 */
public class PSPDFSearchViewInline extends BaseSearchView {

    private ProgressBar progressBar;
    private TextView resultCounter;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private ImageButton backButton;
    private InlineSearchTheme themeConfig;
    private List<SearchResult> results;
    private int currentResult;

    public PSPDFSearchViewInline(@NonNull Context context) {
        this(context, null);
    }

    public PSPDFSearchViewInline(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, R.attr.pspdf__inlineSearchStyle);
    }

    @Override
    protected void initViews() {
        // These are set here rather than in their declarations, because this method runs from the
        // superclass constructor, before field initialisers would run.
        results = new ArrayList<>();
        currentResult = -1;
        View root = inflate(getContext(), R.layout.pspdf__search_view_inline, this);
        searchInput = root.findViewById(R.id.pspdf__search_edit_text_inline);
        progressBar = root.findViewById(R.id.pspdf__search_progress_inline);
        resultCounter = root.findViewById(R.id.pspdf__search_tv_current_result);
        previousButton = root.findViewById(R.id.pspdf__search_btn_prev);
        nextButton = root.findViewById(R.id.pspdf__search_btn_next);
        backButton = root.findViewById(R.id.pspdf__search_btn_back);

        searchInput.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change cancels the running search and clears the results. Queries below
                // the minimum length stay cleared.
                resetSearch();
                if (s.length() >= getStartSearchChars()) {
                    performSearch(s.toString());
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only hides the keyboard, since searching already happens while
                // typing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    return true;
                }
                return false;
            }
        });
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showResult wraps the position, so stepping back from the first result lands on
                // the last.
                showResult(currentResult - 1);
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showResult(currentResult + 1);
            }
        });
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Sets the initial counter text and disables navigation while the list is empty.
        updateNavigation();
    }

    @Override
    protected void applyTheme() {
        // Builds the default theme only when none is set, so a theme given through
        // setThemeConfiguration is kept.
        if (themeConfig == null) {
            themeConfig = new InlineSearchTheme.Builder(getContext()).build();
        }
        searchInput.setTextColor(themeConfig.getTextColor());
        searchInput.setHintTextColor(themeConfig.getHintTextColor());
        resultCounter.setTextColor(themeConfig.getNavigationTextColor());
        previousButton.setImageResource(themeConfig.getPrevIconDrawable());
        previousButton.setColorFilter(themeConfig.getPrevIconColorTint(), PorterDuff.Mode.SRC_IN);
        nextButton.setImageResource(themeConfig.getNextIconDrawable());
        nextButton.setColorFilter(themeConfig.getNextIconColorTint(), PorterDuff.Mode.SRC_IN);
        backButton.setColorFilter(themeConfig.getBackIconColorTint(), PorterDuff.Mode.SRC_IN);
    }

    public void setThemeConfiguration(@NonNull InlineSearchTheme themeConfig) {
        this.themeConfig = themeConfig;
        applyTheme();
    }

    @Override
    public void onSearchStarted(@NonNull String queryText) {
        results.clear();
        currentResult = -1;
        progressBar.setVisibility(VISIBLE);
        updateNavigation();
    }

    @Override
    public void addSearchResults(@NonNull List<SearchResult> searchResults) {
        results.addAll(searchResults);
        // The whole list is sorted again by SearchResult's own ordering each time a page's results
        // are added.
        Collections.sort(results);
        // Only the first arrival picks a result. Later pages just refresh the counter and buttons.
        if (currentResult < 0 && !results.isEmpty()) {
            showResult(0);
        } else {
            updateNavigation();
        }
    }

    @Override
    public void onSearchCompleted() {
        progressBar.setVisibility(GONE);
        resultCounter.setVisibility(VISIBLE);
        updateNavigation();
    }

    @Override
    public void onSearchError(@NonNull Throwable exception) {
        progressBar.setVisibility(GONE);
    }

    @Override
    public void hideStatus() {
        progressBar.setVisibility(GONE);
        // INVISIBLE keeps the counter's place in the layout, so the row does not shift when it
        // reappears.
        resultCounter.setVisibility(INVISIBLE);
    }

    @Override
    protected void clearResults() {
        results.clear();
        currentResult = -1;
        updateNavigation();
    }

    /**
     * Picks the result at the position; past the last result it starts over at the first, and
     * the other way round.
     */
    private void showResult(int position) {
        if (results.isEmpty()) {
            return;
        }
        // Adding the size before the modulo wraps both ends. With 5 results, -1 becomes 4 and 5
        // becomes 0.
        currentResult = (position + results.size()) % results.size();
        selectResult(results.get(currentResult));
        resultCounter.setVisibility(VISIBLE);
        updateNavigation();
    }

    private void updateNavigation() {
        if (results.isEmpty()) {
            // With no results, the counter stays blank while the progress bar shows a running
            // search, and shows the no-results message otherwise.
            resultCounter.setText(progressBar.getVisibility() == VISIBLE ? "" : getResources().getString(R.string.pspdf__search_no_results));
        } else {
            resultCounter.setText(getResources().getString(R.string.pspdf__search_result_of, currentResult + 1, results.size()));
        }
        // Navigation is enabled only when there are at least two results to move between.
        previousButton.setEnabled(results.size() > 1);
        nextButton.setEnabled(results.size() > 1);
    }

    @Override
    public void show() {
        // Showing twice does nothing. The keyboard opens only when the field is empty.
        if (displayed) {
            return;
        }
        displayed = true;
        setVisibility(VISIBLE);
        visibilityListener.onShow(this);
        if (searchInput.getText().length() == 0) {
            showKeyboard();
        }
    }

    @Override
    public void hide() {
        // Hiding twice does nothing. The keyboard is closed before the view is hidden.
        if (!displayed) {
            return;
        }
        displayed = false;
        hideKeyboard();
        setVisibility(GONE);
        visibilityListener.onHide(this);
    }
}
