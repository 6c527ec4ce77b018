package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.AnnotationProperties;
import com.pspdfkit.framework.AnnotationProvider;
import com.pspdfkit.framework.AnnotationRenderer2;
import com.pspdfkit.framework.AnnotationSerializer;
import com.pspdfkit.framework.BufferTable;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeResourceManager;
import com.pspdfkit.utils.Size;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * <h1>A representation of PDF's annotation object</h1>
 * <p>
 * Base class that defines common properties and methods for all kinds of annotations.
 * <p>
 */
public abstract class AbstractAnnotation {
    /**
     * Constant indicating property in this annotation has no value assigned.
     */
    public static final int UNSET_VALUE = Integer.MIN_VALUE;
    /**
     * Constant indicating that this annotation is currently not attached to any page.
     */
    public static final int UNSET_INDEX = Integer.MIN_VALUE;
    /**
     * A default size to use for if client code wants to respect the default size.
     */
    protected static final Size DEFAULT_SIZE = new Size(32f, 32f);

    /**
     * Set only by attachToPage and cleared by detachFromPage; a non-null page is half of what
     * isAttached checks, the other half being an object ID other than UNSET_VALUE.
     */
    @Nullable private AnnotationProvider page = null;
    @NonNull protected final AnnotationProperties properties;

    /**
     * Creates an annotation for the given page.
     */
    protected AbstractAnnotation(int pageIndex) {
        // Property slot 1 holds the page index and slot 0 the object ID; the slot numbers used
        // throughout this class must stay aligned with the keys AnnotationProperties and
        // AnnotationSerializer use.
        this.properties = new AnnotationProperties();

        // Set the page index of this annotation.
        this.properties.setObject(1, pageIndex);
    }

    /**
     * Creates an annotation from the given property table.
     */
    protected AbstractAnnotation(@NonNull BufferTable table) {
        this.properties = new AnnotationProperties();

        // Values read from the table are recorded as changes; clearing right after leaves the new
        // annotation with no pending changes, so hasUnsavedChanges reports only edits made after
        // loading.
        AnnotationSerializer.populateAnnotation(table, this.properties);
        this.properties.clear();
    }

    /**
     * Returns this annotation's {@link AnnotationType}.
     *
     * @return Annotation's type.
     */
    @NonNull
    public abstract AnnotationType getType();

    /**
     * Returns this annotation's bounding box in page space.
     *
     * @return This annotation's bounding box.
     */
    @NonNull
    public RectF getBoundingBox() {
        return readBoundingBox(null);
    }

    /**
     * Returns this annotation's bounding box in page space, storing it in the given <code>outRect</code>
     * parameter.
     *
     * @param outRect A {@link RectF} that you pass in to receive the bounding box. If passed in value is <code>null</code>, a new
     *                {@link RectF} instance will be allocated and returned.
     * @return This annotation's bounding box, stored in the given <code>outRect</code> parameter.
     */
    @NonNull
    public RectF readBoundingBox(@Nullable RectF outRect) {
        // Slot 9 holds the bounding box. When it is unset the returned rect is left as passed in,
        // or all zeros if a new one was allocated, so callers cannot tell an empty box from a
        // missing one.
        RectF cached = properties.getValue(9, RectF.class);
        if (outRect == null) {
            outRect = new RectF();
        }

        if (cached != null) {
            // Copies the values so the caller never holds the stored RectF and cannot change it by
            // mutating the result.
            outRect.set(cached);
        }

        return outRect;
    }

    /**
     * Sets this annotation's bounding box.
     *
     * @param boundingBox A {@link RectF} in PDF coordinate space.
     */
    public void setBoundingBox(@NonNull RectF boundingBox) {
        // The rect is copied before storing, so later changes to the caller's instance do not
        // alter this annotation.
        properties.setRect(new RectF(boundingBox));
    }

    /**
     * Returns this annotation's content.
     *
     * @return The contents of this annotation.
     */
    @Nullable
    public String getContents() {
        return properties.getString(2);
    }

    /**
     * Set the contents of this annotation.
     *
     * @param contents The contents of this annotation.
     * @see #getContents()
     */
    public void setContents(@Nullable String contents) {
        properties.setObject(2, contents);
    }

    /**
     * Returns this annotation's title.
     *
     * @return Title of this annotation.
     */
    @Nullable
    public String getTitle() {
        return properties.getString(3);
    }

    /**
     * Set the title of this annotation.
     *
     * @param title The title of this annotation.
     * @see #getTitle()
     */
    public void setTitle(@Nullable String title) {
        properties.setObject(3, title);
    }

    /**
     * Returns this annotation's subject.
     *
     * @return Subject of this annotation.
     */
    @Nullable
    public String getSubject() {
        return properties.getString(5);
    }

    /**
     * Set the subject of this annotation.
     *
     * @param subject The subject of this annotation.
     * @see #getSubject()
     */
    public void setSubject(@Nullable String subject) {
        properties.setObject(5, subject);
    }

    /**
     * Returns this annotation's creator.
     *
     * @return Creator of this annotation.
     */
    @Nullable
    public String getCreator() {
        return properties.getString(4);
    }

    /**
     * Returns this annotation's creation date.
     *
     * @return Annotation's creation date.
     */
    @Nullable
    public Date getCreationDate() {
        return properties.getDate(7);
    }

    /**
     * Set the creation date of this annotation.
     *
     * @param creationDate A date to set to this annotation.
     */
    public void setCreationDate(@Nullable Date creationDate) {
        properties.setObject(7, creationDate);
    }

    /**
     * Returns this annotation's modification date.
     *
     * @return Annotation's modification date.
     */
    @Nullable
    public Date getModificationDate() {
        return properties.getDate(8);
    }

    /**
     * Set the modification date of this annotation.
     *
     * @param modificationDate A date to set to this annotation.
     */
    public void setModificationDate(@Nullable Date modificationDate) {
        properties.setObject(8, modificationDate);
    }

    /**
     * Returns this annotation's identifier.
     *
     * @return Identifier of this annotation.
     */
    @Nullable
    public String getIdentifier() {
        return properties.getString(6);
    }

    /**
     * Sets the identifier of this annotation.
     *
     * @param identifier An identifier to set to this annotation.
     */
    public void setIdentifier(@Nullable String identifier) {
        properties.setObject(6, identifier);
    }

    /**
     * Returns this annotation's color, or transparent if none is set.
     *
     * @return Annotation's color.
     */
    @ColorInt
    public int getColor() {
        return properties.getIntOrDefault(10, Color.TRANSPARENT);
    }

    /**
     * Sets the color of this annotation.
     *
     * @param color A color to set to this annotation.
     */
    public void setColor(@ColorInt int color) {
        properties.setObject(10, color);
    }

    /**
     * Returns this annotation's fill color, or transparent if none is set.
     *
     * @return Color used to fill this annotation.
     */
    @ColorInt
    public int getFillColor() {
        return properties.getIntOrDefault(11, Color.TRANSPARENT);
    }

    /**
     * Sets the fill color of this annotation.
     *
     * @param fillColor A color to set to fill this annotation.
     */
    public void setFillColor(@ColorInt int fillColor) {
        properties.setObject(11, fillColor);
    }

    /**
     * Returns this annotation's opacity, from <code>0.0F</code> to <code>1.0F</code> inclusive.
     *
     * @return Opacity.
     */
    @FloatRange(from = 0.0, to = 1.0)
    public float getOpacity() {
        // Unlike the color getters there is no explicit default here; what an unset opacity
        // returns depends on AnnotationProperties.getFloat.
        return properties.getFloat(12);
    }

    /**
     * Returns this annotation's outline color, or transparent if none is set.
     *
     * @return Annotation's outline color.
     */
    @ColorInt
    public int getOutlineColor() {
        return properties.getIntOrDefault(13, Color.TRANSPARENT);
    }

    /**
     * Sets the outline color of this annotation.
     *
     * @param outlineColor An outline color to set to this annotation.
     */
    public void setOutlineColor(@ColorInt int outlineColor) {
        properties.setObject(13, outlineColor);
    }

    /**
     * Get this annotation's border style.
     *
     * @return Annotation's border style, {@link BorderStyle#NONE} if none is set.
     */
    @NonNull
    public BorderStyle getBlendMode() {
        // Slot 14 holds a BorderStyle even though the accessors are named for a blend mode;
        // getBlendMode and setBlendMode read and write this same slot.
        return properties.getOrDefault(14, BorderStyle.class, BorderStyle.NONE);
    }

    /**
     * Sets the thickness of the annotation border.
     *
     * @param borderWidth The width in points.
     */
    public void setBorderWidth(@FloatRange(from = 0) float borderWidth) {
        // Border width uses slot 101, outside the low range used by the other properties.
        properties.setObject(101, borderWidth);
    }

    /**
     * Returns this annotation's border's width.
     *
     * @return Annotation's border's width.
     */
    public float getBorderWidth() {
        return properties.getFloat(101);
    }


    /**
     * Change the way annotation borders are drawn.
     *
     * @param blendMode A new {@link BorderStyle} that will be used for drawing annotation's border on a page.
     */
    public void setBlendMode(@NonNull BorderStyle blendMode) {
        properties.setObject(14, blendMode);
    }

    /**
     * Sets the flags of this annotation.
     *
     * @param flags A list of flags.
     */
    public void setFlags(@Nullable List<Integer> flags) {
        properties.setObject(15, flags);
    }

    /**
     * Get annotation's flags.
     * @return List of Annotation Flags.
     */
    @Nullable
    public List<Integer> getFlags() {
        // Unchecked cast: whatever list is stored in slot 15 is returned as List<Integer> without
        // checking its elements.
        return properties.getValue(15, List.class);
    }

    /**
     * Returns this annotation's page index.
     *
     * @return Index of the page this annotation is attached or {@link AbstractAnnotation#UNSET_INDEX}.
     */
    public int getPageIndex() {
        // A page index always exists for annotations built with a page index, but one read from a
        // table can lack it and then reports UNSET_INDEX.
        return properties.getIntOrDefault(1, UNSET_INDEX);
    }

    /**
     * Returns the id of this annotation's object.
     * <p>
     * Returns <code>UNSET_VALUE</code> if this annotation is not attached to a page.
     *
     * @return ID of the annotation's object.
     */
    public int getObjectId() {
        // UNSET_VALUE and UNSET_INDEX are both Integer.MIN_VALUE, so this sentinel must never be a
        // real object ID.
        return properties.getIntOrDefault(0, UNSET_VALUE);
    }

    /**
     * Returns whether this annotation can be edited or not.
     *
     * @return <code>true</code> unless an annotation is made non-editable by extending implementation.
     */
    public boolean isEditable() {
        return true;
    }

    /**
     * Returns a default {@link Size} of this annotation.
     *
     * @return Default {@link Size} of this annotation.
     */
    @NonNull
    public Size getDefaultSize() {
        return AbstractAnnotation.DEFAULT_SIZE;
    }

    /**
     * Render this annotation's appearance to a given bitmap, blocking until rendering is done.
     *
     * @param toBitmap An already allocated target bitmap to render this annotation into.
     * @throws java.lang.IllegalStateException when called on an annotation that isn't attached to a document page.
     */
    public void renderToBitmap(@NonNull Bitmap toBitmap) {
        // Both attachment conditions are needed because the renderer addresses the native
        // annotation by object ID and page index.
        if (!isAttached()) {
            throw new IllegalStateException("Can't render annotations that aren't attached to a document page!");
        }

        // Only reached when isAttached returned true, which requires page to be non-null.
        assert page != null;

        // Pending Java-side property changes are pushed first, so the native renderer draws the
        // current state rather than the last synced one.
        final NativeAnnotation nativeAnnotation = createNativeAnnotation();
        this.properties.applyChanges(page.annotationManager, nativeAnnotation);
        // Blocks the calling thread until the observable emits exactly one value; single() throws
        // if the renderer emits none or more than one.
        AnnotationRenderer2.renderAnnotation(page, nativeAnnotation, page.annotationManager, toBitmap)
                .toBlocking()
                .single();
        // We don't care about the result, this is just waiting for the rendering to complete.
    }

    /**
     * Render this annotation's appearance to a given bitmap.
     *
     * @param toBitmap An already allocated target bitmap to render this annotation into.
     * @return An observable emitting the rendered bitmap.
     * @throws java.lang.IllegalStateException when called on an annotation that isn't attached to a document page.
     */
    public Observable<Bitmap> renderToBitmapAsync(@NonNull Bitmap toBitmap) {
        if (!isAttached()) {
            throw new IllegalStateException("Can't render annotations that aren't attached to a document page!");
        }

        assert page != null;

        // Push pending properties to the native annotation so we can render properly.
        final NativeAnnotation nativeAnnotation = createNativeAnnotation();
        this.properties.applyChanges(page.annotationManager, nativeAnnotation);

        // Unlike renderToBitmap, the properties are pushed immediately, while rendering runs only
        // when the returned observable is subscribed.
        return AnnotationRenderer2.renderAnnotation(page, nativeAnnotation, page.annotationManager, toBitmap);
    }


    /**
     * Attaches this annotation to a given document and assigns it the given object ID.
     * <p>
     * You can only attach an annotation to one page at a time.
     *
     * @param toPage A {@link AnnotationProvider} instance this annotation gets attached to.
     * @param atIndex The object ID assigned to this annotation.
     */
    protected final void attachToPage(@NonNull AnnotationProvider toPage, int atIndex) {
        // An annotation may belong to only one page at a time; detachFromPage must run before
        // attaching again.
        if (page != null) {
            throw new IllegalStateException("This annotation is already attached to page " + getPageIndex());
        }

        int ourObjectId = properties.getIntOrDefault(0, UNSET_VALUE);
        // The ID is written only when it differs, so re-attaching with the same ID does not record
        // a needless property change.
        if (ourObjectId != atIndex) {
            properties.setObject(0, atIndex);
        }

        // Page must be set before pushProperties, because that call does nothing while the
        // annotation is not attached.
        page = toPage;
        pushProperties();
    }

    /**
     * Detaches this annotation from a page and resets its object ID.
     */
    protected final void detachFromPage() {
        // Clearing page and resetting the ID together makes isAttached false by both of its
        // conditions.
        page = null;

        // A detached annotation has no object ID.
        properties.setObject(0, UNSET_VALUE);
    }

    /**
     * Pushes the properties of this annotation to the backend.
     */
    public void refresh() {
        pushProperties();
    }

    /**
     * True for tracked changes not yet applied or for a dirty state reported by
     * AnnotationProperties; either one makes AnnotationManager.synchronize refresh this
     * annotation.
     */
    public boolean hasUnsavedChanges() {
        return properties.hasChanges() || properties.isDirty();
    }

    /**
     * Discards the tracked changes of this annotation's properties.
     */
    public void discardChanges() {
        properties.clear();
    }



    /**
     * Sets the bounding box relative to the given rectangle.
     *
     * @param from A rectangle declaring the current annotation bounding box.
     * @param to   A rectangle defining the new position of the annotation.
     */
    public abstract void transformBounds(@NonNull RectF from, @NonNull RectF to);



    /**
     * Reloads the properties of this annotation from the native annotation.
     *
     * @throws java.lang.IllegalStateException when this annotation is not attached.
     */
    public void loadProperties() {
        // Rereads every property from the native side into this annotation's own property table,
        // overwriting local values.
        AnnotationProperties reuseProperties;
        final AbstractAnnotation thisAnnotation = this;
        final AnnotationProperties changes = properties;

        if (!thisAnnotation.isAttached()) {
            throw new IllegalStateException("Can't access NativeAnnotationManager when annotation is not attached!");
        }

        // The annotation manager that belongs to the document this annotation is attached to.
        final NativeAnnotationManager nam = thisAnnotation.page.annotationManager.getNativeManager();
        final NativeAnnotation nativeAnnotation = createNativeAnnotation();

        reuseProperties = changes;

        // Locks on the property values so another thread cannot read or change them while they are
        // being repopulated.
        synchronized (reuseProperties.values) {
            // Initialize the buffer table to fetch the result.
            byte[] buffer = nam.getProperties(nativeAnnotation);
            // An empty array from the native manager is wrapped as well; it is not rejected here
            // as it is in AnnotationManager.parseAnnotation.
            BufferTable table = BufferTable.wrap(ByteBuffer.wrap(buffer));

            // Populate the properties from the native buffer.
            AnnotationSerializer.populateAnnotation(table, reuseProperties);
        }
    }

    /**
     * Pushes the properties to the backend.
     * <p>
     * If this annotation is not attached, this operation will do <b>nothing</b>.
     */
    protected void pushProperties() {
        // Detached annotations keep their changes locally until attachToPage pushes them.
        if (isAttached()) {
            properties.applyChanges(page.annotationManager, createNativeAnnotation());
        }
    }


    /**
     * Creates a native annotation instance with the object ID and page index of this annotation.
     * @return A native annotation object for this Java annotation.
     */
    @NonNull
    protected final NativeAnnotation createNativeAnnotation() {
        // The native handle is a fresh value built from the two IDs, so it is valid only while
        // those IDs are unchanged.
        return new NativeAnnotation(getObjectId(), getPageIndex());
    }



    /**
     * Returns the {@link NativeResourceManager} instance of the document this annotation is attached to.
     *
     * @return Annotation's associated {@link NativeResourceManager} instance.
     * @throws java.lang.IllegalStateException when this annotation is not attached.
     */
    @NonNull
    protected final NativeResourceManager getNativeResourceManager() {
        if (!isAttached()) {
            throw new IllegalStateException("Can't access NativeResourceManager when annotation is not attached!");
        }

        return page.annotationManager.getNativeResourceManager();
    }

    /**
     * Returns whether this annotation is attached to a document and has an object ID.
     *
     * @return Whether this annotation is attached.
     */
    public boolean isAttached() {
        // Both conditions are needed: an annotation attached with UNSET_VALUE as its ID still
        // counts as detached.
        return page != null && getObjectId() != AbstractAnnotation.UNSET_VALUE;
    }

    @Override
    public String toString() {
        return "Annotation[" + getType() + "]{" + properties.toString() + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AbstractAnnotation that = (AbstractAnnotation) o;
        // Equality and hash depend only on the class and the property values, not on page
        // attachment, so two detached copies with equal properties are equal. Changing a property
        // changes the hash, so annotations used as map keys must not be edited.
        return properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
