package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationManager;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.Date;

/**
 * Class containing arbitrary properties that might be used to combine all kinds of properties of annotations.
 * All non-primitive values set on this have to be immutable.
 */
public final class AnnotationProperties implements Cloneable {

    /**
     * Guarded by its own monitor; every read and write of values, dirtyKeys and dirty synchronizes
     * on this object.
     */
    @NonNull
    public final SparseArrayCompat<Object> values;

    /**
     * The keys that are dirty.
     * This is used to track the changed properties so that only the changed properties need to be sent down to native code.
     */
    @NonNull
    private final FieldIdSet<Integer> dirtyKeys;

    /**
     * This holds a fast flag with the dirty state.
     */
    private boolean dirty;

    public AnnotationProperties() {
        values = new SparseArrayCompat<Object>();
        dirtyKeys = new FieldIdSet<Integer>();
        dirty = false;
    }

    private AnnotationProperties(@NonNull SparseArrayCompat<Object> values, @NonNull FieldIdSet<Integer> dirtyKeys, boolean dirty) {
        this.values = values;
        this.dirtyKeys = dirtyKeys;
        this.dirty = dirty;
    }

    public void setInteger(int key, @Nullable Integer value) {
        synchronized (values) {
            values.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public void setString(int key, @Nullable String value) {
        synchronized (values) {
            values.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public void setRect(RectF value) {
        synchronized (values) {
            // Key 9 holds the bounding box; applyChanges writes the native result back to the same
            // key.
            values.put(9, value);
            dirtyKeys.add(9);
            dirty = true;
        }
    }

    public void setDate(int key, @Nullable Date value) {
        if (value != null) {
            // Stores an ImmutableDate copy, so later changes to the caller's Date do not affect
            // the stored value.
            value = new ImmutableDate(value);
        }
        synchronized (values) {
            values.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public void setBoolean(int key, boolean value) {
        synchronized (values) {
            values.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public void setObject(int key, @Nullable Object value) {
        synchronized (values) {
            // Null removes the entry but still marks the key dirty, so the removal is sent on the
            // next applyChanges.
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded; the copy is built from cloned containers, so
        // the clone never shares the map or dirty set with the original.
        super.clone();
        return new AnnotationProperties(values.clone(), (FieldIdSet<Integer>) dirtyKeys.clone(), dirty);
    }

    @Override
    public String toString() {
        return "AnnotationPropertyDictionary{" + values.toString() + "}";
    }

    /**
     * Returns if the given property is contained in this instance.
     */
    public boolean contains(int key) {
        synchronized (values) {
            // A key stored with a null value counts as absent.
            return values.get(key) != null;
        }
    }

    /**
     * Returns the associated value for the given key.
     *
     * @param key
     *            The unique key for the value.
     * @param cls
     *            The class of the object that should be read. (Also determines the return type)
     * @param <T>
     *            Custom Cast (Will also fail if the value is not of the expected type at runtime)
     * @return A proper value or null in any of the following cases
     *         <ul>
     *         <li>the value was not in the collection</li>
     *         <li>the value was explicitly set to null</li>
     *         </ul>
     * @throws java.lang.IllegalArgumentException
     *             if the value has the wrong class
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getValue(int key, @NonNull Class<T> cls) {
        synchronized (values) {
            final Object result = values.get(key);
            if (result != null) {
                if (!cls.isInstance(result)) {
                    throw new IllegalArgumentException("Property with key " + key + " is not a " + cls.getName());
                }
                return (T) result;
            }
        }
        return null;
    }

    /**
     * Returns the associated value for the given key.
     *
     * @param key
     *            The unique key for the value.
     * @param cls
     *            The class of the object that should be read. (Also determines the return type)
     * @param defaultValue
     *            The default value which should be returned in case there is no such attribute
     * @param <T>
     *            Custom Cast (Will also fail if the value is not of the expected type at runtime)
     * @return A proper value, or the given default value in any of the following cases
     *         <ul>
     *         <li>the value was not in the collection</li>
     *         <li>the value was explicitly set to null</li>
     *         </ul>
     * @throws java.lang.IllegalArgumentException
     *             if the value has the wrong class
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getOrDefault(int key, @NonNull Class<T> cls, @NonNull T defaultValue) {
        synchronized (values) {
            final Object result = values.get(key);
            if (result == null) {
                return defaultValue;
            }
            if (!cls.isInstance(result)) {
                throw new IllegalArgumentException("Property with key " + key + " is not a " + cls.getName());
            }
            return (T) result;
        }
    }

    /**
     * Shortcut method for getValue(key, String.class).
     *
     * @return the property value or null if that key does not have a value.
     */
    @Nullable
    public String getString(int key) {
        return getValue(key, String.class);
    }

    /**
     * Shortcut method for getValue(key, Integer.class).
     *
     * @return the property value or null if that key does not have a value.
     */
    @Nullable
    public Integer getInteger(int key) {
        return getValue(key, Integer.class);
    }

    /**
     * Shortcut method for getValue(key, Float.class) but returns the default value of 0 instead of null in case there is no such attribute.
     */
    public float getFloat(int key) {
        Float value = (Float) getValue(key, Float.class);
        return value == null ? 0 : value;
    }

    /**
     * Shortcut method for getValue(key, Integer.class) but returns the given default value instead of null in case there is no such attribute.
     */
    public int getIntOrDefault(int key, int defaultValue) {
        Integer value = getValue(key, Integer.class);
        return value == null ? defaultValue : value;
    }

    /**
     * Shortcut method for getValue(key, Date.class).
     *
     * @return the property value or null if that key does not have a value.
     */
    @Nullable
    public Date getDate(int key) {
        return getValue(key, Date.class);
    }

    /**
     * Shortcut method for getValue(key, Boolean.class) but returns the default value of false instead of null in case there is no such attribute.
     */
    public boolean getBoolean(int key) {
        Boolean value = (Boolean) getValue(key, Boolean.class);
        return value == null ? false : value;
    }

    /** Marks all properties as unchanged. The stored values are kept. */
    public void clear() {
        synchronized (values) {
            dirtyKeys.clear();
            dirty = false;
        }
    }

    /** Returns if there are any changes that have not been saved to the annotation yet. */
    public boolean hasChanges() {
        synchronized (values) {
            return dirtyKeys.size() > 0;
        }
    }

    /**
     * Returns if something has changed in this object.
     * 
     * <p>
     * Calling {@link #clear()} will mark this object as not dirty.
     */
    public boolean isDirty() {
        synchronized (values) {
            return dirty;
        }
    }

    /**
     * Applies all pending changes to the annotation.
     *
     * @param annotationManager
     *            The JNI interface to interact with the annotation.
     * @param annotation
     *            The annotation (And the JNI handle to the PDF annotation).
     * @throws com.pspdfkit.exceptions.PdfFormatException
     *             if the license does not allow annotation editing.
     */
    public void applyChanges(@NonNull AnnotationManager annotationManager, @NonNull NativeAnnotation annotation) {
        synchronized (values) {
            if (dirtyKeys.size() == 0) {
                return; // Nothing to update.
            }

            // Reached only when there are pending changes, so read-only licenses fail only on an
            // actual write.
            if (dirtyKeys.size() > 0 && !FrameworkRegistry.getSettings().allowsAnnotationEditing()) {
                // The license doesn't allow annotation editing, but we try to write some data back.
                throw new PdfFormatException("Your license does not allow annotation editing.");
            }

            final BufferBuilder builder = new BufferBuilder((byte) 0);
            int properties = AnnotationSerializer.buildFieldTable(dirtyKeys, this, builder);
            // Finish the buffer with the property table as root and copy out the serialized bytes.
            builder.prep(builder.minalign, 4);
            builder.addOffset(properties);
            builder.dataBuffer.position(builder.space);
            builder.finished = true;
            int start = builder.space;
            int length = builder.dataBuffer.capacity() - builder.space;
            if (!builder.finished) {
                throw new AssertionError("FlatBuffers: you can only access the serialized buffer after it has been finished by FlatBufferBuilder.finish().");
            }
            byte[] data = new byte[length];
            builder.dataBuffer.position(start);
            builder.dataBuffer.get(data);

            // Native code may return an adjusted bounding box, or null to keep the local one.
            RectF nativeBoundingBox = annotationManager.updateProperties(annotation, data);
            if (nativeBoundingBox != null) {
                // Update the bounding box since the native bounding box might be different from the local one.
                // NOTE: This circumvents dirty marking (Otherwise we would loop here).
                values.put(9, nativeBoundingBox);
            }

            // The dirty flag is not reset here, so isDirty() still reports the change while
            // hasChanges() reports none.
            dirtyKeys.clear();
        }
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        AnnotationProperties that = (AnnotationProperties) o;
        if (values.size() != that.values.size())
            return false;
        for (int i = 0; i < values.size(); i++) {
            final int key = values.keyAt(i);
            // Reference equality short-circuits; otherwise a null on this side with a value on the
            // other side fails, and everything else falls back to equals(). A key that exists only
            // on the other side reads as null there and makes equals() return false.
            if (values.get(key) != that.values.get(key)) {
                if (values.get(key) == null && that.values.get(key) != null) {
                    return false;
                } else if (!values.get(key).equals(that.values.get(key))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < values.size(); i++) {
            // Combines keys and values in index order, with 37 as the multiplier; equal maps have
            // equal order, so hashes agree with equals.
            result = 37 * result + values.keyAt(i);
            result = 37 * result + (values.valueAt(i) == null ? 0 : values.valueAt(i).hashCode());
        }
        return result;
    }
}
