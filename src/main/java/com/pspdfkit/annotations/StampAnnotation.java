package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.providers.InMemoryDocumentSource;
import com.pspdfkit.framework.BufferTable;
import com.pspdfkit.framework.DataProviderAdapter;
import com.pspdfkit.framework.PdfLog;
import com.pspdfkit.framework.jni.NativeImageResourceInformation;
import com.pspdfkit.framework.jni.NativeResult;
import com.pspdfkit.utils.Size;

import java.io.ByteArrayOutputStream;

/**
 * The stamp annotation is an annotation that displays text or graphics intended to look as if they were
 * stamped on the page with a rubber stamp.
 * <p>
 * Use {@link StampType} to set some predefined texts for different of stamps.
 */
public class StampAnnotation extends AbstractAnnotation {

    /**
     * Possible values for a stamp annotation which are predefined by the PDF specification.
     */
    public enum StampType {
        /**
         * Stamp label.
         */
        APPROVED("Approved"),
        /**
         * Stamp label.
         */
        EXPERIMENTAL("Experimental"),
        /**
         * Stamp label.
         */
        NOT_APPROVED("NotApproved"),
        /**
         * Stamp label.
         */
        AS_IS("AsIs"),
        /**
         * Stamp label.
         */
        EXPIRED("Expired"),
        /**
         * Stamp label.
         */
        NOT_FOR_PUBLIC_RELEASE("NotForPublicRelease"),
        /**
         * Stamp label.
         */
        CONFIDENTIAL("Confidential"),
        /**
         * Stamp label.
         */
        FINAL("Final"),
        /**
         * Stamp label.
         */
        SOLD("Sold"),
        /**
         * Stamp label.
         */
        DEPARTMENTAL("Departmental"),
        /**
         * Stamp label.
         */
        FOR_COMMENT("ForComment"),
        /**
         * Stamp label.
         */
        TOP_SECRET("TopSecret"),
        /**
         * Stamp label.
         */
        DRAFT("Draft"),
        /**
         * Stamp label.
         */
        FOR_PUBLIC_RELEASE("ForPublicRelease");

        /**
         * The label is the exact text that fromLabel matches against.
         */
        private final String label;

        StampType(@NonNull String label) {
            this.label = label;
        }

        /**
         * Returns the label of the stamp type.
         *
         * @return the label of this stamp type.
         */
        public final String getLabel() {
            return label;
        }

        /**
         * Returns the enum that has the specified label, or {@code null} if such a type does not exist.
         *
         * @param label The label to check.
         * @return The enum that represents the label.
         */
        @Nullable
        public static StampType fromLabel(@NonNull String label) {
            // The match is exact and case-sensitive, and an unknown label gives null.
            for (StampType type : values()) {
                if (type.getLabel().equals(label)) {
                    return type;
                }
            }
            return null;
        }
    }


    /**
     * True while a bitmap or image data is held here but not yet turned into a native image
     * resource.
     */
    private boolean pendingImage = false;

    /**
     * When the annotation is not attached yet, we can just hold the data here for now.
     * When the annotation gets attached to the native document, we will convert it into a proper PDF-stamp.
     */
    @Nullable
    private byte[] imageData;

    /**
     * When the annotation is not attached yet, we can just hold the data here for now.
     * When the annotation gets attached to the native document, we will convert it into a proper PDF-stamp.
     */
    @Nullable
    private Bitmap bitmap;

    /**
     * The current image resource identifier.
     * Only available when it has been attached to a native document.
     */
    @Nullable
    private String imageResourceId;

    /**
     * Creates a new stamp annotation from the specified image data.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param bbRect    The rectangle on the page where the image should appear.
     * @param imageData A byte-array of image data.
     */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect, @NonNull byte[] imageData) {
        super(pageIndex);
        properties.setRect(bbRect);

        this.imageData = imageData;
        pendingImage = true;
    }

    /**
     * Creates a new stamp annotation from the specified bitmap.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param bbRect    The rectangle on the page where the bitmap should appear.
     * @param bitmap    The bitmap to display.
     */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect, @NonNull Bitmap bitmap) {
        super(pageIndex);
        properties.setRect(bbRect);

        this.bitmap = bitmap;
        pendingImage = true;
    }

    /**
     * Creates a new stamp annotation from the specified {@link StampType} predefined by PDF.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param bbRect    The rectangle on the page where the stamp annotation should appear.
     * @param stampType The stamp type {@link StampType}.
     */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect, @NonNull StampType stampType) {
        super(pageIndex);
        properties.setRect(bbRect);
        // The label is stored under key 4. No image is pending for a label stamp.
        properties.setObject(4, stampType.getLabel());
    }

    /**
     * Creates a new custom stamp annotation with the specified stamp label.
     *
     * @param pageIndex The page the annotation should be placed on.
     * @param bbRect    The rectangle on the page where the stamp annotation should appear.
     * @param stampLabel The stamp label to be displayed.
     */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF bbRect, @NonNull String stampLabel) {
        super(pageIndex);
        properties.setRect(bbRect);
        properties.setObject(4, stampLabel);
    }

    /**
     * bitmapHash becomes imageResourceId. It may be null, and then getBitmap returns null unless a
     * bitmap is set later.
     */
    public StampAnnotation(@NonNull BufferTable pTable, @Nullable String bitmapHash) {
        super(pTable);

        this.imageResourceId = bitmapHash;
    }

    /**
     * Sets the subject of this stamp annotation.
     *
     * @param subject The subject for this stamp annotation.
     */
    public void setSubject2(@Nullable String subject) {
        // There is no push here, so the change reaches an attached annotation only at the next
        // push.
        properties.setObject(6001, subject);
    }

    /**
     * Returns the subject of this stamp annotation.
     */
    @Nullable
    public String getSubject2() {
        return properties.getString(6001);
    }

    /**
     * Sets the title of this stamp annotation.
     *
     * @param title The title for this stamp annotation.
     */
    public void setTitle2(@Nullable String title) {
        properties.setObject(6000, title);
    }

    /**
     * Returns the title of this stamp annotation.
     */
    @Nullable
    public String getTitle2() {
        return properties.getString(6000);
    }

    /**
     * Returns {@link StampType} of this stamp annotation. Returns {@code null} if this annotation doesn't have one set.
     */
    @Nullable
    public StampType getStampType() {
        // The type is worked out from getCreator. A null value, or one that matches no label,
        // gives null.
        String stampIcon = getCreator();
        if (stampIcon == null) {
            return null;
        } else {
            return StampType.fromLabel(stampIcon);
        }
    }

    /**
     * Returns the current bitmap for this annotation or {@code null} if it couldn't be loaded.
     * <p><b>Warning:</b> If the setImageResource fails for some reason, the
     * previous bitmap is used (or none, if this is a newly created annotation).</p>
     */
    @Nullable
    public Bitmap getBitmap() {
        // This is synchronized with pushProperties, because both read and clear bitmap and
        // imageResourceId.
        synchronized (this) {
            // A bitmap that has not been pushed yet takes priority over the native resource.
            if (bitmap != null) {
                return bitmap;
            }

            if (imageResourceId == null) {
                return null;
            }

            final NativeImageResourceInformation info = getNativeResourceManager().getImageInformation(imageResourceId);
            if (info == null) {
                return null;
            }

            final Size size = info.getOriginalSize();
            if (size == null) {
                return null;
            }

            // Retrieves the bitmap.
            final Bitmap newBitmap = Bitmap.createBitmap((int) Math.ceil(size.width), (int) Math.ceil(size.height), Bitmap.Config.ARGB_8888);
            final NativeResult result = getNativeResourceManager().getImageResource(imageResourceId, newBitmap);
            // When there is an error, the method returns null and only logs it; nothing is thrown.
            if (result.getHasError()) {
                PdfLog.log(7, "PSPDFKit.Annotations", "Couldn't retrieve stamp annotation bitmap: %s",
                        result.getErrorString());
                return null;
            }
            return newBitmap;
        }
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }

    @Override
    public void transformBounds(@NonNull final RectF r1, @NonNull final RectF r2) {
    }

    @Override
    protected final void pushProperties() {
        // The base properties are pushed before the image, so the bounding box read below is
        // already current.
        super.pushProperties();
        synchronized (this) {
            // Returns early when the annotation is not attached or when no image is pending. In
            // that case the image stays held until a later push.
            if (!isAttached() || !pendingImage || (bitmap == null && imageData == null) || (bitmap == null && imageData == null)) {
                return;
            }

            byte[] data = imageData;
            if (data == null) {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // A bitmap is encoded as JPEG at quality 99 before it is handed to native code.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 99, stream);
                data = stream.toByteArray();
            }

            final DataProviderAdapter provider = new DataProviderAdapter(new InMemoryDocumentSource(data));

            // The image is placed in a box of the bounding box's size.
            final RectF r = getBoundingBox();
            // Sorting makes the width and height non-negative even when the stored box is
            // inverted.
            r.sort();
            // Top is set to the height and bottom to 0. For a box 100 wide and 50 high this gives
            // (0, 50, 100, 0).
            RectF dstBox = new RectF(0f, r.height(), r.width(), 0f);
            if (imageResourceId == null) {
                // Create the image resource.
                imageResourceId = getNativeResourceManager().createImageResource(
                        createNativeAnnotation(),
                        dstBox,
                        new Matrix(),
                        provider);

                // The pending image is cleared right after creation, with no error check at this
                // point.
                pendingImage = false;
                bitmap = null;
                imageData = null;
            } else {
                // Update the image resource.
                final NativeResult result = getNativeResourceManager().setImageResource(imageResourceId,
                        dstBox,
                        new Matrix(),
                        provider);

                // On failure the pending image is kept, so the next push tries again.
                if (result.getHasError()) {
                    PdfLog.log(7, "PSPDFKit.Annotations", "Couldn't set stamp annotation bitmap: %s",
                            result.getErrorString());
                } else {
                    pendingImage = false;
                    bitmap = null;
                    imageData = null;
                }
            }
        }
    }
}
