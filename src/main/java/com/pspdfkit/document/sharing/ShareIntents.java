package com.pspdfkit.document.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FrameworkRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Contains utility methods to share a document using a standard Intent.
 */
public class ShareIntents {

    /**
     * Used as the MIME type for both SEND and VIEW file intents, so only handlers that accept PDF
     * are resolved.
     */
    public static final String PDF_MIME_TYPE = "application/pdf";

    /**
     * Create a new Intent with action set for sharing text.
     *
     * You can use the method {@link Intent#createChooser(Intent, CharSequence)} in order
     * to let the user select the application for sharing.
     *
     * @param text Text you want to share.
     * @return Intent, which is set to share the given text.
     */
    public static Intent createTextIntent(@NonNull final String text) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Creates a chooser for the first intent of the list and adds the remaining intents as initial intents.
     * The first intent is removed from the given list.
     *
     * @param intents The intents to choose from.
     * @param title   The title of the chooser.
     * @return The chooser intent or {@code null} if {@code intents} is empty.
     */
    public static Intent createChooserIntent(@NonNull final List<Intent> intents, @Nullable final CharSequence title) {
        if (intents.isEmpty()) {
            return null;
        }

        // The first intent is removed from the caller's list and becomes the chooser's main
        // target, so the list is changed after this call.
        Intent chooserIntent = Intent.createChooser(intents.remove(0), title);
        if (!intents.isEmpty()) {
            // The remaining intents are added as extra chooser entries; with a single intent this
            // extra is left out.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        }
        return chooserIntent;
    }

    /**
     * Create Intents for sharing the given document uri.
     *
     * <strong>Note:</strong> The given uri must be a {@link DocumentSharingProvider} URI.
     *
     * @param context  The context to be used
     * @param uri      The {@link DocumentSharingProvider} URI to the document.
     * @param target   Only {@link ShareTarget#VIEW} and {@link ShareTarget#SEND} are supported.
     * @return A list of Intents that point to external applications. The list is empty when no
     * application could be found.
     */
    @NonNull
    public static List<Intent> getShareIntents(
            @NonNull final Context context,
            @NonNull final Uri uri,
            @NonNull final ShareTarget target) {
        // Returns an empty list only when createFileIntent gives null; a URI with another
        // authority throws instead.
        Intent referenceEmailIntent = createFileIntent(context, uri, target);
        if (referenceEmailIntent == null) {
            return Collections.emptyList();
        }

        return getIntentsForOtherApps(context, referenceEmailIntent);
    }

    /**
     * Create Intents for sharing the given document uri as a reactive Observable.
     *
     * <strong>Note:</strong> The given uri must be a {@link DocumentSharingProvider} URI.
     *
     * @param context  The context to be used
     * @param uri      The {@link DocumentSharingProvider} URI to the document.
     * @param target   Only {@link ShareTarget#VIEW} and {@link ShareTarget#SEND} are supported.
     * @return A list of Intents that point to external applications. The list is empty when no
     * application could be found.
     */
    @NonNull
    public static Observable<List<Intent>> observeShareIntents(
            @NonNull final Context context,
            @NonNull final Uri uri,
            @NonNull final ShareTarget target) {
        // Deferred so that the package manager query runs at subscription time, on the computation
        // scheduler, not when the Observable is built.
        Observable<List<Intent>> observable = Observable.defer(new Func0<Observable<List<Intent>>>() {
            @Override
            public Observable<List<Intent>> call() {
                return Observable.just(getShareIntents(context, uri, target));
            }
        });
        FrameworkRegistry.getThreading();
        return observable.subscribeOn(Schedulers.computation());
    }

    /**
     * Take a list of intents and extract the {@link ShareActivity} from them.
     *
     * @param context The context to be used.
     * @param intents The intents to extract the data from.
     * @return A list of share targets. Can be empty if no target is found or {@code intents}
     * is empty.
     */
    @NonNull
    public static List<ShareActivity> getShareTargets(
            @NonNull final Context context,
            @NonNull final List<Intent> intents) {
        List<ShareActivity> targets = new ArrayList<>();

        for (Intent intent : intents) {
            targets.addAll(getShareTargetsForIntent(context, intent));
        }
        return targets;
    }

    /**
     * Take a list of intents and extract the {@link ShareActivity} from them.
     *
     * @param context The context to be used.
     * @param intents The intents to extract the data from.
     * @return A list of share targets. Can be empty if no target is found or {@code intents}
     * is empty.
     */
    @NonNull
    public static Observable<List<ShareActivity>> observeShareTargets(
            @NonNull final Context context,
            @NonNull final List<Intent> intents) {
        // Deferred for the same reason as observeShareIntents: the queries run on subscription,
        // off the calling thread.
        Observable<List<ShareActivity>> observable = Observable.defer(new Func0<Observable<List<ShareActivity>>>() {
            @Override
            public Observable<List<ShareActivity>> call() {
                return Observable.just(getShareTargets(context, intents));
            }
        });
        FrameworkRegistry.getThreading();
        return observable.subscribeOn(Schedulers.computation());
    }

    /**
     * Create an intent for the given target and file Uri.
     *
     * @param context The context to be used.
     * @param uri     The {@link DocumentSharingProvider} Uri of the file.
     * @param target  The target to get an {@link Intent} for.
     * @return An Intent. {@code null} if it is not possible to create an intent because of
     * wrong parameter (see {@link #createFileIntent(Context, Uri, ShareTarget)}).
     */
    @Nullable
    public static Intent createIntentForTarget(
            @NonNull final Context context,
            @NonNull final Uri uri,
            @NonNull final ShareActivity target) {
        // The intent type comes from the target's action, and the package pins it to that one app.
        Intent intent = createFileIntent(context, uri, target.getAction());

        if (intent != null) {
            intent.setPackage(target.getPackageName());
        }
        return intent;
    }

    /**
     * Create an intent for the given Uri and target.
     *
     * @param context The {@link Context} used.
     * @param uri     The {@link DocumentSharingProvider} Uri of the file.
     * @param target  The target type to get an intent for.
     * @return An Intent or {@code null} if {@code target} is not a valid value
     * ({@link ShareTarget}).
     */
    @Nullable
    public static Intent createFileIntent(
            @NonNull final Context context,
            @NonNull final Uri uri,
            @NonNull final ShareTarget target) {
        // Only URIs from DocumentSharingProvider are accepted; any other authority is rejected
        // with IllegalArgumentException before an intent is built.
        if (!uri.getAuthority().equals(DocumentSharingProvider.getDocumentProviderAuthority(context))) {
            throw new IllegalArgumentException("Sharing uri must have authority " + DocumentSharingProvider.getDocumentProviderAuthority(context));
        }

        switch (target) {
            case SEND: {
                // SEND passes the document as EXTRA_STREAM. The read grant lets the receiving app
                // open the content URI.
                return new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_STREAM, uri)
                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setType(PDF_MIME_TYPE);
            }
            case VIEW: {
                // VIEW puts the URI in the intent data together with the PDF type, which is where
                // viewers look for it.
                return new Intent()
                        .setAction(Intent.ACTION_VIEW)
                        .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(uri, PDF_MIME_TYPE);
            }
            // Reached only for target values other than SEND and VIEW.
            default:
                return null;
        }
    }

    /**
     * Creates intents for all other applications compatible with the given {@code shareIntent}.
     *
     * @param context     the context to be used.
     * @param shareIntent the intent that will be used for sharing.
     * @return list of intents which have a package set to each of the other applications
     * compatible with the given {@code shareIntent}
     */
    private static List<Intent> getIntentsForOtherApps(
            @NonNull final Context context,
            @NonNull final Intent shareIntent) {
        // Holds one copy of shareIntent per resolved activity. A package with several matching
        // activities gets several intents.
        List<Intent> result = new ArrayList<>();

        // Query all activities that can handle the intent.
        List<ResolveInfo> shareActivities = context.getApplicationContext().getPackageManager()
                .queryIntentActivities(shareIntent, 0);

        String currentPackageName = context.getPackageName();
        for (ResolveInfo ri : shareActivities) {
            String packageName = ri.activityInfo.packageName;

            // Skip own application.
            if (currentPackageName.equals(packageName)) {
                // The app's own activities are left out, so the user is never offered a share back
                // into this app.
                continue;
            }

            // Copied so every result keeps the same action, extras, data and flags while getting
            // its own package.
            Intent newShareIntent = new Intent(shareIntent);

            // Set the package name to directly send the Intent to the application skipping the chooser.
            newShareIntent.setPackage(packageName);

            result.add(newShareIntent);
        }
        return result;
    }

    /**
     * Given an Intent, find all {@link ShareActivity} targets.
     *
     * @param context The context to be used.
     * @param intent  The intent to extract the data from.
     * @return A list of Targets.
     */
    private static List<ShareActivity> getShareTargetsForIntent(
            @NonNull final Context context,
            @NonNull final Intent intent) {
        // Only activities with both a label and an icon are returned, because each ShareActivity
        // needs both for display.
        List<ShareActivity> result = new ArrayList<>();

        final PackageManager pm = context.getApplicationContext().getPackageManager();

        // Query all activities that can handle the intent.
        List<ResolveInfo> shareActivities = pm.queryIntentActivities(intent, 0);

        String currentPackageName = context.getPackageName();
        for (ResolveInfo ri : shareActivities) {
            String packageName = ri.activityInfo.packageName;

            // Skip own application.
            if (currentPackageName.equals(packageName)) {
                continue;
            }

            final CharSequence label = ri.loadLabel(pm);
            if (label == null) {
                continue;
            }

            final Drawable icon = ri.loadIcon(pm);
            if (icon == null) {
                continue;
            }


            // Any action other than ACTION_VIEW is recorded as SEND, so createIntentForTarget
            // later rebuilds the matching kind of intent.
            result.add(new ShareActivity(
                    packageName,
                    label.toString(),
                    icon,
                    Intent.ACTION_VIEW.equals(intent.getAction()) ? ShareTarget.VIEW : ShareTarget.SEND));
        }

        return result;
    }

    /**
     * Returns a list of all email-compatible shared intents which can be used if email sharing is needed.
     *
     * @param context     The context to be used.
     * @param shareIntent The share intent to use.
     * @return list of all compatible intents.
     */
    public static List<Intent> getEmailCompatibleIntents(@NonNull final Context context,
                                                         @NonNull final Intent shareIntent) {

        // First find all supported intents, this will include non-email intents too.
        List<Intent> sharedIntents = ShareIntents.getIntentsForOtherApps(context, shareIntent);

        // Now find all the email clients.
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        // A mailto SENDTO query returns only email clients. It is used as a filter because the
        // share query also matches non-email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        List<ResolveInfo> emailClients = packageManager.queryIntentActivities(emailIntent, 0);

        // Now we need to intersect the email clients and the shared intents.
        List<Intent> emailCompatibleIntents = new ArrayList<>();

        // Keeps the order of sharedIntents and keeps only the ones whose package also handles
        // mailto.
        for (Intent i : sharedIntents) {
            if (containsPackage(emailClients, i.getPackage())) {
                emailCompatibleIntents.add(i);
            }
        }

        return emailCompatibleIntents;
    }

    /**
     * Compares package names only; a null package never matches.
     */
    private static boolean containsPackage(final List<ResolveInfo> emailClients, final String packageName) {
        for (ResolveInfo resolveInfo : emailClients) {
            if (resolveInfo.activityInfo.packageName.equals(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the Android settings for the given {@code activity}.
     *
     * @param context  the context to be used.
     * @param activity the  activity whose settings we want to open.
     */
    public static void openAppSettings(@NonNull final Context context,
                                       @NonNull final ShareActivity activity) {
        // The settings screen is chosen by a package: URI built from the target's package name.
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:"
                + activity.getPackageName())));
    }
}
