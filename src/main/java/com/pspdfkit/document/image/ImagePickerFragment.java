package com.pspdfkit.document.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pspdfkit.document.sharing.DocumentSharingProvider;
import com.pspdfkit.framework.FragmentHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This fragment is used to launch an activity for image selection from the gallery or by taking a
 * photo using a Camera app. The Uri of the selected image is delivered to the
 * {@link ImagePickerListener}.
 */
public class ImagePickerFragment extends Fragment {

    /**
     * Request codes tell which kind of request a result belongs to; they must differ from each
     * other.
     */
    private static final int REQUEST_IMAGE_PICK_FROM_GALLERY = 100;
    private static final int REQUEST_IMAGE_CAPTURE = 101;

    private static final String STATE_REQUEST_CODE = "STATE_REQUEST_CODE";
    private static final String STATE_IMAGE_URI = "STATE_IMAGE_URI";

    /**
     * <p>Delete the temporary JPEG file for the specified URI.</p>
     *
     * @param context The context under which the file was created.
     * @param uri     The file URI which should be deleted.
     * @return True on success, false otherwise.
     */
    public static boolean deleteTemporaryImage(@NonNull final Context context, @NonNull final Uri uri) {
        return DocumentSharingProvider.deleteTemporaryFile(context, uri);
    }

    /**
     * Interface defining events that might occur when a image picker is active.
     */
    public interface ImagePickerListener {
        /**
         * Invoked when the image picker returns an image uri.
         *
         * @param imageUri URI pointing to the selected image.
         */
        void onImageSelected(@NonNull final Uri imageUri);

        /**
         * Invoked when the image picker encounter an error.
         *
         * @param resultCode The resultCode received from androids activity result callback.
         * @param data       The data received from androids activity result callback.
         */
        void onError(int resultCode, @Nullable final Intent data);

        /**
         * Invoked when the image picker is cancelled.
         */
        void onCancelled();
    }

    @Nullable
    private Intent pendingIntent;
    private int pendingRequestCode;
    @Nullable
    private PendingResult pendingResult;

    /**
     * -1 means no request is pending; any value of zero or more marks an active request.
     */
    private int requestCode = -1;

    @Nullable
    private ImagePickerListener listener;
    @Nullable
    private Uri imageUri;

    @Override
    public void onCreate(@Nullable final Bundle state) {
        super.onCreate(state);
        if (state != null) {
            // Restoring requestCode and imageUri lets a result arriving after process death still
            // match and find the capture file.
            requestCode = state.getInt(STATE_REQUEST_CODE, -1);
            imageUri = state.getParcelable(STATE_IMAGE_URI);
        }
        // Start an intent that was requested before the fragment was added.
        if (pendingIntent != null) {
            // The intent waits here because startActivityForResult needs the fragment to be
            // attached.
            startActivityForResult(pendingIntent, pendingRequestCode);
            pendingIntent = null;
        }
    }

    /**
     * <p>Set the listener for image picker events.</p>
     *
     * @param listener The new listener for receiving events.
     */
    @UiThread
    public void setListener(@NonNull final ImagePickerListener listener) {
        this.listener = listener;

        // A result that arrived before any listener was set is replayed once, then dropped.
        if (pendingResult != null) {
            // Deliver result of the image selection that happened while no listener was attached.
            handleResult(pendingResult.requestCode, pendingResult.resultCode, pendingResult.data);
            pendingResult = null;
        }
    }

    /**
     * <p>This method launches the intent for picking an existing picture as image.</p>
     *
     * @param context         The context for querying the intent provider.
     * @param fragmentManager To launch the fragment
     * @param fragmentTag     The tag under which the fragment should be added to fragment manager.
     * @return True, if the intent was started, false otherwise.
     */
    @UiThread
    public boolean pickImage(@NonNull final Context context, @NonNull final FragmentManager fragmentManager, @NonNull final String fragmentTag) {
        Intent pickImageIntent = new Intent();
        pickImageIntent.setType("image/*");
        pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
        // Without an app to handle the pick intent, null is passed on and startIntent returns
        // false.
        Intent chooserIntent = pickImageIntent.resolveActivity(context.getPackageManager()) != null
                ? Intent.createChooser(pickImageIntent, "")
                : null;
        return startIntent(fragmentManager, fragmentTag, chooserIntent, REQUEST_IMAGE_PICK_FROM_GALLERY);
    }

    /**
     * <p>This method launches the intent for capturing a new picture.</p>
     *
     * @param context         The context for querying the intent provider.
     * @param fragmentManager To launch the fragment
     * @param fragmentTag     The tag under which the fragment should be added to fragment manager.
     * @return True, if the intent was started, false otherwise.
     */
    @UiThread
    public boolean captureImage(@NonNull final Context context, @NonNull final FragmentManager fragmentManager, @NonNull final String fragmentTag) {
        // Runs before creating the temporary file that the camera app writes into.
        DocumentSharingProvider.checkProviderConfiguration(context);

        Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (captureImageIntent.resolveActivity(context.getPackageManager()) != null) {
            // Locale.US keeps the timestamp digits ASCII whatever the device locale.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
            // The temporary file is created before the camera starts; on cancel or error it is
            // deleted again.
            imageUri = DocumentSharingProvider.createTemporaryFile(context, "JPEG_" + timeStamp + "_", ".jpg");
            if (imageUri != null) {
                captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            } else {
                // Without a file to write into, the capture is not started.
                captureImageIntent = null;
            }
        } else {
            captureImageIntent = null;
        }
        return startIntent(fragmentManager, fragmentTag, captureImageIntent, REQUEST_IMAGE_CAPTURE);
    }

    private boolean startIntent(@NonNull final FragmentManager fragmentManager, @NonNull final String fragmentTag, @Nullable final Intent intent, final int requestCode) {
        if (intent == null) {
            return false;
        }

        // Recorded before starting so onActivityResult can reject results for other requests.
        this.requestCode = requestCode;
        if (isAdded()) {
            startActivityForResult(intent, requestCode);
        } else {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            // Adding the fragment leads to onCreate, which starts the pending intent.
            FragmentHelper.addFragment(fragmentManager, this, fragmentTag);
        }
        return true;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with another code, or arriving when no request is pending, are ignored.
        if (this.requestCode != requestCode) {
            return;
        }
        handleResult(requestCode, resultCode, data);
    }

    private void handleResult(final int requestCode, final int resultCode, final Intent data) {
        if (listener == null) {
            // Postpone listener callback until a listener is set. See setListener().
            pendingResult = new PendingResult(requestCode, resultCode, data);
            // The request is marked done although the result stays pending; the fragment stays
            // attached until setListener delivers it.
            this.requestCode = -1;
            return;
        }

        if (requestCode == REQUEST_IMAGE_PICK_FROM_GALLERY) {
            // A RESULT_OK without data URI falls to the error branch, as does any other result
            // code.
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                final Uri imageUri = data.getData();
                listener.onImageSelected(imageUri);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancelled();
            } else {
                listener.onError(resultCode, data);
            }
        } else if (requestCode == REQUEST_IMAGE_CAPTURE) {
            // On success the URI is cleared without deleting the file; the listener now owns it
            // and may delete it with deleteTemporaryImage.
            if (resultCode == Activity.RESULT_OK && this.imageUri != null) {
                listener.onImageSelected(imageUri);
                this.imageUri = null;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                listener.onCancelled();
                cleanUpImageUri();
            } else {
                listener.onError(resultCode, data);
                cleanUpImageUri();
            }
        }
        // Every delivered result removes the fragment, so each request gets a single outcome.
        detach();
    }

    private void cleanUpImageUri() {
        if (imageUri != null) {
            deleteTemporaryImage(getContext(), imageUri);
        }
    }

    /**
     * Removes this fragment from the activity.
     */
    public void detach() {
        this.requestCode = -1;
        FragmentHelper.removeFragment(getFragmentManager(), this);
    }

    /**
     * Check if request is active.
     *
     * @return True, if the request is pending, false otherwise.
     */
    public boolean isRequestPending() {
        // Zero or more counts as pending, matching the -1 used for no request.
        return requestCode >= 0;
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_REQUEST_CODE, this.requestCode);
        outState.putParcelable(STATE_IMAGE_URI, this.imageUri);
    }

    /**
     * Holds an activity result until a listener is attached.
     */
    static class PendingResult {
        final int requestCode;
        final int resultCode;
        @Nullable
        final Intent data;

        PendingResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }
}
