/*
 * Checks how the document editing toolbar drives a recording controller: which items are enabled,
 * which controller calls a click makes, and how the more group opens its submenu. showToolbar puts
 * the toolbar in a ToolbarCoordinatorLayout inside a fresh activity and lays it out at a fixed
 * size. Each test then binds an Editor. The Editor keeps the selected pages, the names of the
 * calls made in order, and the enter listeners the toolbar registers. Tests fire an enter listener
 * after changing the Editor's state.
 */
package com.pspdfkit.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.box.androidsdk.preview.R;
import com.pspdfkit.ui.special_mode.controller.AnnotationModeController;
import com.pspdfkit.ui.special_mode.manager.ModeChangeListenerRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DocumentEditingToolbarTest {

    /** Records what the toolbar asks of the document editor. */
    private static final class Editor implements AnnotationModeController, ModeChangeListenerRegistry {
        /**
         * Returned as-is by getSelectedPages; tests add to it directly, and removeSelectedPages
         * empties it.
         */
        final Set<Integer> selected = new HashSet<>();
        /**
         * Call names in the order they arrive, so tests assert by index which call came first.
         */
        final List<String> calls = new ArrayList<>();
        final List<ModeEnterListener> enterListeners = new ArrayList<>();

        @NonNull @Override public ModeChangeListenerRegistry getListenerRegistry() { return this; }
        @NonNull @Override public Set<Integer> getSelectedPages() { return selected; }
        @Override public void removeSelectedPages() { calls.add("remove"); selected.clear(); }
        @Override public void rotateSelectedPages() { calls.add("rotate"); }
        @Override public void duplicateSelectedPages() { calls.add("duplicate"); }
        @Override public void exportSelectedPages() { calls.add("export"); }
        @Override public boolean isExportEnabled() { return true; }
        /**
         * canUndo becomes true only after a remove has been recorded.
         */
        @Override public boolean canUndo() { return calls.contains("remove"); }
        @Override public boolean canRedo() { return false; }
        @Override public void undo() { calls.add("undo"); }
        @Override public void redo() { calls.add("redo"); }
        @Override public void saveDocument(@NonNull View anchorView) { calls.add("save"); }
        @Override public boolean isSaving() { return false; }
        @Override public void refresh() { calls.add("refresh"); }
        /**
         * Lifecycle listeners are dropped; only enter listeners are kept, since the tests call
         * them to notify the toolbar.
         */
        @Override public void registerModeLifecycleListener(@NonNull ModeLifecycleListener listener) { }
        @Override public void unregisterModeLifecycleListener(@NonNull ModeLifecycleListener listener) { }
        @Override public void registerModeEnterListener(@NonNull ModeEnterListener listener) { enterListeners.add(listener); }
        @Override public void unregisterModeEnterListener(@NonNull ModeEnterListener listener) { enterListeners.remove(listener); }
    }

    private DocumentEditingToolbar showToolbar() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToolbarCoordinatorLayout layout = new ToolbarCoordinatorLayout(activity);
        DocumentEditingToolbar toolbar = new DocumentEditingToolbar(activity);
        layout.addView(toolbar);
        activity.setContentView(layout);
        // Measures and lays out at exactly 960 by 1410 pixels without a real window.
        // idleMainLooper then runs whatever that layout posted.
        layout.measure(View.MeasureSpec.makeMeasureSpec(320 * 3, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470 * 3, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 320 * 3, 470 * 3);
        ShadowLooper.idleMainLooper();
        return toolbar;
    }

    @Test
    public void pageActionsFollowTheSelectionAndReachTheEditor() {
        DocumentEditingToolbar toolbar = showToolbar();
        Editor editor = new Editor();
        toolbar.bindController(editor);
        // Binding registers exactly one enter listener, which unbindController must remove again.
        assertEquals(1, editor.enterListeners.size());

        AnnotationToolbarItem remove = toolbar.findItem(R.id.pspdf__document_editing_toolbar_item_remove_pages);
        AnnotationToolbarItem done = toolbar.findItem(R.id.pspdf__document_editing_toolbar_item_done);
        assertNotNull(remove);
        // With nothing selected and nothing to undo, both remove and done start disabled.
        assertFalse(remove.isEnabled());
        assertFalse(done.isEnabled());

        editor.selected.add(1);
        // Remove becomes enabled only after the toolbar's enter listener is called on the changed
        // selection.
        editor.enterListeners.get(0).onEnter(editor);
        assertTrue(remove.isEnabled());

        remove.performClick();
        assertEquals("remove", editor.calls.get(0));
        // Nothing is selected any more, and there is now something to save.
        assertFalse(remove.isEnabled());
        assertTrue(done.isEnabled());

        // The back button must lead to a refresh, which is recorded second, after the remove.
        toolbar.backButton.performClick();
        assertEquals("refresh", editor.calls.get(1));

        toolbar.unbindController();
        assertTrue(editor.enterListeners.isEmpty());
    }

    @Test
    public void theMoreGroupOpensAndClosesItsSubmenu() {
        // On a 320dp wide screen undo, redo and export sit in the "more" group.
        DocumentEditingToolbar toolbar = showToolbar();
        Editor editor = new Editor();
        toolbar.bindController(editor);
        AnnotationToolbarItem more = toolbar.findItem(R.id.pspdf__document_editing_toolbar_item_more);
        assertNotNull(more);
        // The more item holds three sub-items, and its submenu starts hidden.
        assertEquals(3, more.getSubItems().size());
        assertEquals(View.GONE, toolbar.submenuView.getVisibility());

        more.performClick();
        assertEquals(View.VISIBLE, toolbar.submenuView.getVisibility());
        assertEquals(3, toolbar.submenuView.getMenuItems().size());

        // Undo is found by id while it sits in the submenu, and its click is the first call the
        // editor records.
        toolbar.findItem(R.id.pspdf__document_editing_toolbar_item_undo).performClick();
        assertEquals("undo", editor.calls.get(0));

        // A second click on more closes the submenu once the looper has run, and leaves no menu
        // item selected.
        more.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, toolbar.submenuView.getVisibility());
        assertNull(toolbar.getCurrentlySelectedMenuItem());
    }
}
