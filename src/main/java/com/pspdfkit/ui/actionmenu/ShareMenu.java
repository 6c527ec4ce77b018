package com.pspdfkit.ui.actionmenu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.box.androidsdk.preview.R;
import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.document.sharing.ShareActivity;
import com.pspdfkit.document.sharing.ShareIntents;
import com.pspdfkit.document.sharing.ShareTarget;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.SimpleCompletableSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * An action menu used for sharing.
 * When setting a share target intents from a PDF file will get generated and a list of installed apps will be displayed.
 *
 * @see #setShareTarget(ShareTarget)
 */
public class ShareMenu extends ActionMenu {
    /**
     * Separate from ActionMenuListener and held directly by the menu, not in the listener list.
     */
    public interface ShareMenuListener {
        /**
         * Called when a share target is selected.
         */
        void onShareTargetSelected(@NonNull ShareActivity activity);
    }

    @Nullable private ShareMenuListener listener;
    @Nullable private ShareTarget shareTarget;
    @NonNull private List<Intent> intents = Collections.emptyList();

    public ShareMenu(@NonNull FragmentActivity activity, @Nullable ShareMenuListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Sets a ShareTarget determining what applications should show up when displaying the action menu.
     *
     * @see ShareTarget
     */
    public void setShareTarget(@Nullable ShareTarget shareTarget) {
        if (getActivity() == null) {
            throw new IllegalStateException("Can't set share action when sharing menu is detached from activity!");
        }
        this.shareTarget = shareTarget;

        // Generate intents.
        if (shareTarget != null) {
            setIntents(Collections.singletonList(createShareIntent(getActivity(), shareTarget)));
        } else {
            setIntents(Collections.<Intent>emptyList());
        }
        setTitle(getActionTitle(getActivity(), shareTarget));
    }

    @Nullable
    public ShareTarget getShareTarget() {
        return shareTarget;
    }

    /**
     * Sets a list of intents to use for creating the action items.
     *
     * @param intents List of intents that are merged into one.
     *
     * @see #setShareTarget(ShareTarget)
     */
    @NonNull
    public ActionMenu setIntents(@Nullable List<Intent> intents) {
        // While a dialog is up, the app list reloads with a null callback so no second show
        // happens.
        this.intents = new ArrayList<>(CollectionUtils.emptyIfNull(intents));

        if (getDialog() != null) {
            // If we are displayed we need to reload the intent information.
            showAfterLoading(null); // Don't launch another menu.
        }
        return this;
    }

    @Override
    public boolean show() {
        return showAfterLoading(new Func0<Boolean>() {
            @Override
            public Boolean call() {
                return ShareMenu.super.show();
            }
        });
    }

    /**
     * Loads apps for the current intents, replaces STANDARD items with them, then runs callback.
     * With intents the loading is asynchronous, so true is returned before the callback's result
     * is known.
     */
    private boolean showAfterLoading(@Nullable final Func0<Boolean> callback) {
        // Retrieve the activities for the provided intents.
        if (getActivity() == null) {
            return false;
        }

        if (!intents.isEmpty()) {
            loadSharingTargets(getActivity(), intents).subscribe(new SimpleCompletableSubscriber<List<ShareActivity>>() {
                @Override
                public void onNext(List<ShareActivity> targets) {
                    // Remove current standard items and display new ones.
                    retainStandardItems();

                    // Set menu items to display the corresponding applications.
                    addItems(createMenuItems(targets));

                    // Call the delegate method.
                    if (callback != null) {
                        callback.call();
                    }
                }
            });
        } else {
            // No targets to display. Show the dialog.
            retainStandardItems();
            if (callback != null) {
                return callback.call();
            }
        }
        return true;
    }

    @Override
    protected boolean onItemClicked(@NonNull ActionMenuItem menuItem) {
        if (super.onItemClicked(menuItem)) {
            // Delegate menu item clicks to the parent class first.
            return true;
        }

        if (listener == null) {
            return false;
        }

        // Handle menu clicks that aren't handled by the super class.
        if (menuItem instanceof ShareMenuItem) {
            dismiss();
            ShareMenuItem shareMenuItem = (ShareMenuItem) menuItem;
            listener.onShareTargetSelected(shareMenuItem.getTarget());
            return true;
        }

        return false;
    }

    @Override
    protected boolean onItemLongClicked(@NonNull ActionMenuItem menuItem) {
        if (super.onItemLongClicked(menuItem)) {
            return true;
        }

        // Long-clicking an app item opens that app's settings without dismissing the menu.
        if (menuItem instanceof ShareMenuItem && getActivity() != null) {
            ShareMenuItem shareMenuItem = (ShareMenuItem) menuItem;
            ShareIntents.openAppSettings(getActivity(), shareMenuItem.getTarget());
            return true;
        }
        return false;
    }

    @Override
    protected void onNoItemsFound() {
        if (getActivity() == null) {
            return;
        }
        Toast.makeText(getActivity(), R.string.pspdf__no_applications_found, Toast.LENGTH_SHORT).show();
    }

    @NonNull
    private static String getActionTitle(@NonNull Context context, @Nullable ShareTarget target) {
        if (target == ShareTarget.VIEW) {
            return context.getString(R.string.pspdf__open);
        } else {
            return context.getString(R.string.pspdf__share);
        }
    }

    @Nullable
    private static Intent createShareIntent(@NonNull Context context, @Nullable ShareTarget target) {
        if (target != null) {
            // Points at the sharing provider's authority; the fixed path name gives the shared
            // file its name.
            Uri uri = new Uri.Builder()
                    .scheme("content")
                    .authority(DocumentSharingProvider.getDocumentProviderAuthority(context))
                    .appendPath("custom.pdf")
                    .build();
            return ShareIntents.createFileIntent(context, uri, target);
        }
        return null;
    }

    @NonNull
    private static Observable<List<ShareActivity>> loadSharingTargets(@NonNull Context context, @NonNull List<Intent> intents) {
        // Sorted by title before delivery to the main thread, where items are built.
        return ShareIntents.observeShareTargets(context, intents)
                .map(new Func1<List<ShareActivity>, List<ShareActivity>>() {
                    @Override
                    public List<ShareActivity> call(List<ShareActivity> activities) {
                        // Sort activity entries by title.
                        Collections.sort(activities, new Comparator<ShareActivity>() {
                            @Override
                            public int compare(ShareActivity activity, ShareActivity shareActivity) {
                                return activity.getLabel().compareTo(shareActivity.getLabel());
                            }
                        });
                        return activities;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @NonNull
    private static List<ActionMenuItem> createMenuItems(@Nullable List<ShareActivity> activities) {
        List<ActionMenuItem> menuItems = new ArrayList<>(activities != null ? activities.size() : 0);
        if (activities != null) {
            for (ShareActivity activity : activities) {
                menuItems.add(new ShareMenuItem(activity, activity.getIcon(), activity.getLabel()));
            }
        }
        return menuItems;
    }
}
