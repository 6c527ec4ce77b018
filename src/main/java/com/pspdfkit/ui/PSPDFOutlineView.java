/*
 * Builds a full-area panel that lists the document's bookmarks inside a ViewPager whose only page
 * is the outline list, with a tab strip bound to that pager. The panel is empty until setDocument
 * is called. That call wraps the list page, or a centred message when there are no bookmarks, in a
 * new OutlinePagerAdapter and hands the pager to the tab view. A tap on an entry whose action is
 * GOTO posts a ShowPageEvent on the fragment's event bus and then hides the panel. Entries with
 * any other action do nothing.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.box.androidsdk.preview.R;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.annotations.actions.GotoAction;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.theming.OutlineViewTheme;
import com.pspdfkit.document.Bookmark;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.DocumentEvents;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.OutlineAdapter;
import com.pspdfkit.framework.views.utils.OutlinePagerTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the document's outline over the document: its entries, indented by level, with the
 * numbers of their pages. A tap on an entry that leads to a page shows that page and closes the
 * view.
 */
public class PSPDFOutlineView extends ViewModes.ModeFrameLayout {

    /**
     * The pages of the outline view, one tab each.
     */
    public static final class OutlinePagerAdapter extends PagerAdapter {

        /**
         * These three lists run in parallel, so index i of each describes the same page. That is
         * why addPage appends to all three together, and why getCount reads the size of pages
         * alone.
         */
        @NonNull private final List<View> pages = new ArrayList<>();
        @NonNull private final List<String> titles = new ArrayList<>();
        @NonNull private final List<Integer> tabIds = new ArrayList<>();

        void addPage(@NonNull View page, @NonNull String title, @IdRes int tabId) {
            pages.add(page);
            titles.add(title);
            tabIds.add(tabId);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /** The id of the tab button of the page. */
        @IdRes
        public int getTabButtonId(int position) {
            return tabIds.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Pages are built up front and kept by the adapter, and this only attaches the stored
            // view. A page that destroyItem removed and that is shown again is therefore the same
            // view instance, with its state.
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough to match the two.
            return view == object;
        }
    }

    /**
     * Read once in the constructor from the context; it supplies the background colour, the text
     * colour and the list selector.
     */
    @NonNull private final OutlineViewTheme theme;
    @NonNull private final OutlinePagerTabView tabs;
    @NonNull private final ViewPager pager;

    public PSPDFOutlineView(@NonNull Context context) {
        this(context, null);
    }

    public PSPDFOutlineView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates the layout into this view. The two findViewById calls below depend on this
        // having run first.
        inflate(context, R.layout.pspdf__outline_view, this);
        tabs = (OutlinePagerTabView) findViewById(R.id.pspdf__outline_pager_tabs);
        pager = (ViewPager) findViewById(R.id.pspdf__outline_pager);
        theme = new OutlineViewTheme.Builder(context).build();
        setBackgroundColor(theme.getBackgroundColor());
        // Touches on the view stay with it rather than reaching the document under it.
        setClickable(true);
    }

    @Override
    public void setDocument(@NonNull PdfDocument document, @NonNull PSPDFConfiguration configuration, @NonNull final EventBus eventBus) {
        // Each call builds a new adapter that replaces the pager's previous contents, so calling
        // setDocument again rebuilds the outline.
        OutlinePagerAdapter adapter = new OutlinePagerAdapter();
        adapter.addPage(createOutlinePage(document.getBookmarks(), eventBus), getResources().getString(R.string.pspdf__outline),
                R.id.pspdf__outline_tab_outline);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }

    @NonNull
    private View createOutlinePage(@NonNull List<Bookmark> outline, @NonNull final EventBus eventBus) {
        // When there are no bookmarks, a centred message fills the page instead of an empty list.
        // It has no click handling.
        if (outline.isEmpty()) {
            TextView empty = new TextView(getContext());
            empty.setGravity(Gravity.CENTER);
            empty.setText(R.string.pspdf__no_outline);
            empty.setTextColor(theme.getDefaultTextColor());
            return empty;
        }
        final OutlineAdapter adapter = new OutlineAdapter(getContext(), outline);
        adapter.defaultTextColor = theme.getDefaultTextColor();
        ListView list = new ListView(getContext());
        // With a fixed id the list can be found by id, and the platform can save and restore its
        // state.
        list.setId(R.id.pspdf__outline_list_view);
        // A selector of 0 means the theme gives none, and the list then keeps its default
        // selector.
        if (theme.getListItemSelector() != 0) {
            list.setSelector(theme.getListItemSelector());
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is mapped to an outline element through the adapter. An entry
                // without an action, or with an action that is not GOTO, does nothing and leaves
                // the panel open.
                AnnotationAction action = adapter.getOutlineElement(position).getAction();
                if (action != null && action.getType() == ActionType.GOTO) {
                    // The GOTO check above is what makes this cast hold. The page index goes to
                    // every subscriber of ShowPageEvent on the bus, including PdfFragment, and
                    // hide() then closes the panel.
                    eventBus.post(new DocumentEvents.ShowPageEvent(((GotoAction) action).getPageIndex()));
                    hide();
                }
            }
        });
        return list;
    }
}
