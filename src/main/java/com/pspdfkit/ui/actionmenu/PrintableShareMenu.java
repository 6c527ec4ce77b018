/*
 * Extends ShareMenu with print and open entries that are rebuilt as fixed items on every show.
 * Clicks on them reach the printable listener only after registered ActionMenuListeners and
 * ShareMenu decline them. The constructor must run while the menu is attached, because enabling
 * sharing sets a share target.
 */
package com.pspdfkit.ui.actionmenu;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.printing.PrintLauncher;
import com.pspdfkit.document.sharing.ShareTarget;

public class PrintableShareMenu extends ShareMenu {

    /**
     * Listener for printable share menu events.
     */
    public interface PrintableShareMenuListener extends ShareMenu.ShareMenuListener {
        /**
         * Called when the printing action is picked.
         */
        void onPrintRequested();

        /**
         * Called when the open action is picked.
         *
         * @param target Always ShareTarget.VIEW
         */
        void onBeforeShow(@NonNull ShareTarget target);
    }

    @IdRes private static final int OPEN_ID = R.id.pspdf__menu_option_open;
    @IdRes private static final int PRINT_ID = R.id.pspdf__menu_option_print;

    @NonNull private final PdfDocument document;
    @Nullable private PrintableShareMenuListener printableListener;
    private boolean shareEnabled;
    private boolean printEnabled;

    public PrintableShareMenu(@NonNull FragmentActivity activity, @NonNull PdfDocument document, @Nullable PrintableShareMenuListener listener) {
        super(activity, listener);
        this.document = document;
        this.printableListener = listener; // Also kept here to receive print and open events.
        setShareEnabled(true);
        setPrintEnabled(true);
    }

    public void setShareEnabled(boolean enabled) {
        // The target is reset only when the flag changes. Because the flag starts false, the
        // constructor's call sets SEND, which builds a send intent and the share title. Passing
        // false clears the intents, and setShareTarget throws IllegalStateException when the menu
        // is detached.
        if (shareEnabled != enabled) {
            setShareTarget(enabled ? ShareTarget.SEND : null);
        }
        this.shareEnabled = enabled;
    }

    public void setPrintEnabled(boolean enabled) {
        this.printEnabled = enabled;
    }

    @Override
    public boolean show() {
        if (getActivity() == null) {
            return false;
        }

        // Removes the print and open items from the previous show so they are not duplicated,
        // while standard app items stay.
        retainFixedItems();

        if (printEnabled) {
            final ActionMenuItem printItem = new FixedMenuItem(
                    getActivity(),
                    PRINT_ID,
                    R.drawable.pspdf__ic_print_large,
                    R.string.pspdf__print);
            // The print entry is still listed but disabled when the document lacks print
            // permission.
            printItem.setEnabled(PrintLauncher.hasPrintPermission(document));
            addItem(printItem);
        }

        if (shareEnabled) {
            addItem(new FixedMenuItem(
                    getActivity(),
                    OPEN_ID,
                    R.drawable.pspdf__ic_open_in,
                    R.string.pspdf__open));
        }

        // ShareMenu.show loads the apps for the intents and then runs ActionMenu.show. If only one
        // item exists in total, it is clicked directly and no dialog opens.
        return super.show();
    }

    @Override
    protected boolean onItemClicked(@NonNull ActionMenuItem menuItem) {
        if (super.onItemClicked(menuItem)) {
            // Delegate menu item clicks to the parent class first.
            return true;
        }

        if (printableListener == null) {
            return false;
        }

        // Handle menu clicks that aren't handled by the super class.
        if (menuItem.getId() == R.id.pspdf__menu_option_print) {
            // The match is by id, so any item carrying this id triggers printing. The menu is
            // dismissed before the listener runs.
            dismiss();
            printableListener.onPrintRequested();
            return true;
        }

        if (menuItem.getId() == R.id.pspdf__menu_option_open) {
            dismiss();
            // Reports the VIEW target to the listener instead of opening the document itself.
            printableListener.onBeforeShow(ShareTarget.VIEW);
            return true;
        }

        return false;
    }
}
