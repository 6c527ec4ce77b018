package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.SparseArrayCompat;
import android.util.Pair;

import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.exceptions.PdfFormatException;
import com.pspdfkit.framework.AssetResolver;
import com.pspdfkit.framework.AnnotationProvider;
import com.pspdfkit.framework.BufferTable;
import com.pspdfkit.framework.CollectionUtils;
import com.pspdfkit.framework.DataProviderAdapter;
import com.pspdfkit.framework.FrameworkRegistry;
import com.pspdfkit.framework.IntegerValue;
import com.pspdfkit.framework.SignatureContentView;
import com.pspdfkit.framework.jni.Converters;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotationManager;
import com.pspdfkit.framework.jni.NativeAnnotationType;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeResourceManager;
import com.pspdfkit.utils.Optional;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import rx.Completable;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;

/**
 * Provides methods for finding / adding / removing / or editing annotations of a loaded document.
 */
public final class AnnotationManager {
    /**
     * All possible annotation types.
     */
    public static final EnumSet<AnnotationType> ALL_TYPES = EnumSet.allOf(AnnotationType.class);
    /**
     * All editable annotation types.
     */
    public static final EnumSet<AnnotationType> EDITABLE_TYPES;

    static {
        // Starts from every type and removes the types that cannot be edited.
        EDITABLE_TYPES = EnumSet.allOf(AnnotationType.class);

        EDITABLE_TYPES.remove(AnnotationType.LINK);
        EDITABLE_TYPES.remove(AnnotationType.POPUP);
        EDITABLE_TYPES.remove(AnnotationType.WATERMARK);
        EDITABLE_TYPES.remove(AnnotationType.TRAPNET);
        EDITABLE_TYPES.remove(AnnotationType.TYPE3D);
        EDITABLE_TYPES.remove(AnnotationType.REDACT);

        // LINK was already removed above; removing it again has no effect.
        EDITABLE_TYPES.remove(AnnotationType.LINK);
    }

    private static final CollectionUtils.IndexedFunction<AbstractAnnotation> OBJECT_ID_COMPARATOR =
            new CollectionUtils.IndexedFunction<AbstractAnnotation>() {
                @Override
                public final int apply(@NonNull AbstractAnnotation annotation, int objectId) {
                    // Subtraction can overflow for IDs of opposite sign far apart, for example
                    // Integer.MIN_VALUE against 1, so the search depends on object IDs staying in
                    // a range where the difference fits in an int.
                    return annotation.getObjectId() - objectId;
                }
            };

    private static final Comparator<AbstractAnnotation> OBJECT_ID_ORDER = new Comparator<AbstractAnnotation>() {
        private int compareObjectIds(AbstractAnnotation lhs, AbstractAnnotation rhs) {
            // Uses the same subtraction, so sort order and search order match only while that
            // difference does not overflow.
            return lhs.getObjectId() - rhs.getObjectId();
        }

        @Override
        public final int compare(AbstractAnnotation lhs, AbstractAnnotation rhs) {
            return compareObjectIds(lhs, rhs);
        }
    };

    // The native annotation manager of the document.
    @NonNull private final NativeAnnotationManager nativeManager;
    // The native resource manager of the document.
    @NonNull private final NativeResourceManager resourceManager;
    // This is the document that will be paired with this annotation manager.
    @NonNull private final AnnotationProvider document;
    // Keep the global state of whether the document is modified or not.
    private boolean hasChanges = false;

    // Keep all this document's annotations mapped by page indexes.
    @VisibleForTesting SparseArrayCompat<List<AbstractAnnotation>> annotationsByPage = new SparseArrayCompat<>();

    /**
     * Creates an instance of {@link AnnotationManager} for the given document, creating the
     * {@link NativeAnnotationManager} and {@link NativeResourceManager} of its native document.
     *
     * @param annotationProvider A document that will be bound to this annotation manager.
     */
    public AnnotationManager(@NonNull AnnotationProvider annotationProvider) {
        // Initialize the native objects.
        document = annotationProvider;
        // The native annotation manager is created from a schema asset read at construction; the
        // resource manager belongs to the same native document.
        NativeDocument d = document.nativeDocument;
        AssetDataProvider dp = new AssetDataProvider(AssetResolver.resolveAssetPath("annotations.bfbs"));
        // Read the provided schema and initialize the native manager using its definitions.
        nativeManager = NativeAnnotationManager.create(d, new DataProviderAdapter(dp));
        resourceManager = NativeResourceManager.create(d);
    }

    /**
     * Returns a copy of all annotations of this document that reside on the provided page.
     *
     * @param pageIndex A zero-based index of the page to return the annotations of.
     * @return A copy of the list of annotations on the specified page.
     * @throws IllegalArgumentException if the page index is out of range.
     */
    @NonNull
    public final List<AbstractAnnotation> getAnnotations(@IntRange(from = 0) int pageIndex) {
        // Checked before locking, so a bad index throws without touching the cache.
        if (pageIndex < 0 || pageIndex >= document.getPageCount()) {
            throw new IllegalArgumentException("Invalid page number passed: " + pageIndex);
        }

        // Thread-safe getting of an underlying list of annotations.
        synchronized (this) {
            List<AbstractAnnotation> annotations = getCachedAnnotations(pageIndex);
            if (annotations != null) {
                // Callers receive a copy; changes to the returned list never reach the cache.
                // addAnnotation and removeAnnotation put the edited copy back explicitly.
                return new ArrayList<>(annotations);
            }

            // This won't ever be null.
            List<Pair<NativeAnnotation, NativeAnnotationType>> nativeList = parseAnnotations(nativeManager.getAnnotations(pageIndex), pageIndex);
            annotations = new ArrayList<>(nativeList.size());

            for (Pair<NativeAnnotation, NativeAnnotationType> pair : nativeList) {
                final NativeAnnotation annotation = pair.first;
                // Build the Java annotation from its native properties.
                final AbstractAnnotation requested = parseAnnotation(annotation, pair.second);

                if (requested != null) {
                    // Attaching here gives each parsed annotation its native ID, which the sort
                    // below and findAnnotation depend on.
                    requested.attachToPage(document, (int) pair.first.getAnnotationID());
                    annotations.add(requested);
                }
            }

            // We always sort here, so we can always binary search on them.
            Collections.sort(annotations, new Comparator<AbstractAnnotation>() {
                // Duplicates the ordering of OBJECT_ID_ORDER, which addAnnotation uses for
                // re-sorting; both must stay the same or binary search will fail.
                public int compareObjectIds(AbstractAnnotation lhs, AbstractAnnotation rhs) {
                    return lhs.getObjectId() - rhs.getObjectId();
                }

                @Override
                public int compare(AbstractAnnotation lhs, AbstractAnnotation rhs) {
                    return compareObjectIds(lhs, rhs);
                }
            });

            // Cache the result so we can reuse it for other calls.
            annotationsByPage.put(pageIndex, annotations);

            // Return the parsed annotations.
            return new ArrayList<>(annotations);
        }
    }

    /**
     * Returns a copy of all annotations of this document that reside on the provided page.
     *
     * @param pageIndex A zero-based index of the page to return the annotations of.
     * @return An observable emitting a copy of the list of annotations on the specified page.
     */
    @NonNull
    public final Observable<List<AbstractAnnotation>> getAnnotationsAsync(@IntRange(from = 0) final int pageIndex) {
        return Observable.defer(new Func0<Observable<List<AbstractAnnotation>>>() {
                    @Override
                    public Observable<List<AbstractAnnotation>> call() {
                        // defer runs the load, and its page check, on the scheduler at
                        // subscription time; an invalid page becomes an error signal rather than a
                        // throw at call time.
                        return Observable.just(getAnnotations(pageIndex));
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Find an annotation by the {@link AbstractAnnotation#getObjectId()} field.
     *
     * @param atPageIndex A zero-based index of the page the requested annotation resides on.
     * @param byObjectId  An object ID that will be used to resolve the returned annotation.
     * @return A valid annotation object if an annotation is found, an empty {@link Optional} if not.
     */
    @NonNull
    public final Optional<AbstractAnnotation> findAnnotation(@IntRange(from = 0) int atPageIndex, final int byObjectId) {
        synchronized (this) {
            // getAnnotations returns an ArrayList copy, which is RandomAccess, so the binary
            // search branch is the one normally taken.
            final List<AbstractAnnotation> annotations = getAnnotations(atPageIndex);
            int index;

            if (annotations.isEmpty()) {
                index = -1;
            } else if (!(annotations instanceof RandomAccess)) {
                // Sequential search for lists without fast random access.
                ListIterator<AbstractAnnotation> iterator = annotations.listIterator();
                // Value kept if the loop ends without a match: every element is smaller, so the
                // insertion point is at the end.
                index = -annotations.size() - 1;
                while (iterator.hasNext()) {
                    int comparison = OBJECT_ID_COMPARATOR.apply(iterator.next(), byObjectId);
                    if (comparison == 0) {
                        index = iterator.previousIndex();
                        break;
                    }
                    // The list is sorted ascending, so the first larger ID means the target is not
                    // present.
                    if (comparison > 0) {
                        index = -iterator.previousIndex() - 1;
                        break;
                    }
                }
            } else {
                // Binary search, annotations are kept sorted by object ID.
                int low = 0;
                int high = annotations.size() - 1;
                int middle = annotations.size();
                int comparison = 1;
                while (low <= high) {
                    // The unsigned shift halves the sum without going negative when low + high
                    // exceeds Integer.MAX_VALUE.
                    middle = (low + high) >>> 1;
                    comparison = OBJECT_ID_COMPARATOR.apply(annotations.get(middle), byObjectId);
                    if (comparison < 0) {
                        low = middle + 1;
                    } else if (comparison == 0) {
                        break;
                    } else {
                        high = middle - 1;
                    }
                }
                // Only the sign matters to the caller: any negative value means not found. For
                // example, an empty search range leaves comparison at 1 and middle at size, giving
                // -size - 1.
                index = comparison == 0 ? middle : -middle - (comparison > 0 ? 1 : 2);
            }

            if (index < 0) {
                return Optional.empty();
            }

            return Optional.of(annotations.get(index));
        }
    }

    /**
     * Find an annotation by the {@link AbstractAnnotation#getObjectId()} field.
     *
     * @param atPageIndex A zero-based index of the page the requested annotation resides on.
     * @param byObjectId  An object ID that will be used to resolve the returned annotation.
     * @return An observable emitting the annotation if found, an empty {@link Optional} if not.
     */
    @NonNull
    public final Observable<Optional<AbstractAnnotation>> findAnnotationAsync(@IntRange(from = 0) final int atPageIndex, final int byObjectId) {
        return Observable.defer(new Func0<Observable<Optional<AbstractAnnotation>>>() {
                    @Override
                    public Observable<Optional<AbstractAnnotation>> call() {
                        return Observable.just(findAnnotation(atPageIndex, byObjectId));
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Returns all annotations of this document which match one of the given {@link AnnotationType}s.
     * <p>
     * Calling this method loads the annotations of every page of this document.
     *
     * @param wantedTypes The types of the annotations to emit.
     * @return An instance of {@link Observable} which emits the matching annotations.
     */
    @NonNull
    public final Observable<AbstractAnnotation> getAnnotationsByType(@NonNull final EnumSet<AnnotationType> wantedTypes) {
        // The @NonNull annotation does not stop callers passing null, so it is checked explicitly.
        if (wantedTypes == null) {
            throw new IllegalArgumentException("Desired types must be passed into this method!");
        }

        // Each page is loaded and cached through getAnnotations, so one subscription fills the
        // cache for the whole document. flatMap may interleave pages, so emission order is not
        // guaranteed to follow page order.
        return Observable
                .range(0, document.getPageCount())
                .flatMap(new Func1<Integer, Observable<AbstractAnnotation>>() {
                    public Observable<AbstractAnnotation> loadPage(Integer pageIndex) {
                        return Observable.from(getAnnotations(pageIndex));
                    }

                    @Override
                    public Observable<AbstractAnnotation> call(Integer pageIndex) {
                        return loadPage(pageIndex);
                    }
                })
                .filter(new Func1<AbstractAnnotation, Boolean>() {
                    public Boolean matchesType(AbstractAnnotation annotation) {
                        return wantedTypes.contains(annotation.getType());
                    }

                    @Override
                    public Boolean call(AbstractAnnotation abstractAnnotation) {
                        return matchesType(abstractAnnotation);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Add a supported annotation object to the page given by its page index.
     *
     * @param annotation A valid annotation object to add.
     */
    public final void addAnnotation(@NonNull AbstractAnnotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        // Throws PdfFormatException, not a security exception, when settings forbid editing.
        if (!FrameworkRegistry.getSettings().allowsAnnotationEditing()) {
            throw new PdfFormatException("Your license does not allow annotation editing.");
        }

        // Synchronize all annotation manipulation via the manager.
        synchronized (this) {
            // The page's annotations are copied under the lock, and the copy is edited and written
            // back below.
            List<AbstractAnnotation> annotations = getAnnotations(annotation.getPageIndex());
            // The native annotation is created first, because its ID is needed to attach the Java
            // object.
            final NativeAnnotation nativeAnnotation = nativeManager.createAnnotation(annotation.getPageIndex(), Converters.annotationTypeToNativeAnnotationType(annotation.getType()));
            annotation.attachToPage(document, (int) nativeAnnotation.getAnnotationID());
            // Pulls back the defaults set by the native side; any values the caller set before
            // adding are pushed by attachToPage first.
            annotation.loadProperties();

            // We always re-sort here, making sure that the annotation is inserted to the collection in the correct place.
            annotations.add(annotation);
            // Re-sorting after adding keeps the cached list ordered for findAnnotation's binary
            // search.
            Collections.sort(annotations, AnnotationManager.OBJECT_ID_ORDER);
            annotationsByPage.put(annotation.getPageIndex(), annotations);

            // Mark the manager as having changes.
            hasChanges = true;
            Object[] va = new Object[]{annotation.getType(), annotation.getObjectId(), annotation.getPageIndex()};
        }
    }

    /**
     * Add a supported annotation object.
     *
     * @param annotation A valid annotation object to add.
     */
    @NonNull
    public final Completable addAnnotationAsync(@NonNull final AbstractAnnotation annotation) {
        return Completable.fromAction(new Action0() {
                    @Override
                    public void call() {
                        addAnnotation(annotation);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Remove a supported annotation object from its page.
     *
     * @param annotation A valid annotation object to remove.
     */
    public final void removeAnnotation(@NonNull AbstractAnnotation annotation) {
        if (annotation == null) {
            throw new IllegalArgumentException("Annotation must not be null!");
        }

        if (!FrameworkRegistry.getSettings().allowsAnnotationEditing()) {
            throw new PdfFormatException("Your license does not allow annotation editing.");
        }
        // Page index and object ID are read before detaching, because detachFromPage resets the
        // object ID.
        final int pageIndex = annotation.getPageIndex();
        final int objectId = annotation.getObjectId();

        // We don't own this anymore.
        annotation.detachFromPage();
        final NativeAnnotation nativeAnnotation = new NativeAnnotation(objectId, pageIndex);
        // Removed on the native side before the cache is updated, under no lock; the native
        // manager is expected to handle its own thread safety.
        nativeManager.removeAnnotation(nativeAnnotation);

        // We *always* use the annotation list to remove elements on the page.
        synchronized (this) {
            List<AbstractAnnotation> annotations = getAnnotations(pageIndex);
            // Removal uses equals, which compares properties, so an equal but different annotation
            // instance on the page may be the one removed.
            annotations.remove(annotation);
            annotationsByPage.put(pageIndex, annotations);

            // Mark the manager as having changes.
            hasChanges = true;
            Object[] va = new Object[]{annotation.getType(), objectId, pageIndex};
        }
    }

    /**
     * Remove a supported annotation object from its page.
     *
     * @param annotation A valid annotation object to remove.
     */
    @NonNull
    public final Completable removeAnnotationAsync(@NonNull final AbstractAnnotation annotation) {
        return Completable.fromAction(new Action0() {
                    @Override
                    public void call() {
                        removeAnnotation(annotation);
                    }
                })
                .subscribeOn(document.getScheduler(5));
    }

    /**
     * Update annotation's properties.
     * <p>
     * Forwards the update to the native {@link NativeAnnotationManager}.
     *
     * @param annotation An annotation object ready for synchronization.
     * @param properties Serialized properties of the annotation.
     * @return Updated bounding box.
     */
    @Nullable
    public final RectF updateProperties(@NonNull NativeAnnotation annotation, byte[] properties) {
        return nativeManager.updateProperties(annotation, properties);
    }

    @NonNull
    public final NativeAnnotationManager getNativeManager() {
        return nativeManager;
    }

    /**
     * Returns the {@link NativeResourceManager} of this annotation manager.
     *
     * @return Instance of {@link NativeResourceManager} created for the document.
     */
    @NonNull
    public final NativeResourceManager getNativeResourceManager() {
        return resourceManager;
    }

    /**
     * Parses the native list of annotation IDs and types of a page.
     *
     * @param buffer A flat buffer holding the annotation entries.
     * @param page   The page these annotations are parsed for.
     * @return A list of native annotations paired with their types.
     */
    private static List<Pair<NativeAnnotation, NativeAnnotationType>> parseAnnotations(byte[] buffer, int page) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        IntegerValue result = new IntegerValue();
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The root table offset is stored at the start of the buffer.
        result.bufferPosition = byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position();
        result.byteBuffer = byteBuffer;

        List<Pair<NativeAnnotation, NativeAnnotationType>> parsed = new ArrayList<>(result.length());

        for (int i = 0; i < result.length(); i++) {
            SignatureContentView view = new SignatureContentView();
            // Looks up field 4 of the root table; zero means the vector is absent.
            int vectorOffset = result.fieldOffset(4);
            if (vectorOffset != 0) {
                // Each entry is a 16 byte struct holding the annotation ID and its type.
                view.bufferPosition = result.vectorStart(vectorOffset) + i * 16;
                view.byteBuffer = result.byteBuffer;
            } else {
                view = null;
            }
            // If the vector is absent, view is null here and a NullPointerException is thrown; the
            // loop only runs when length is positive.
            long id = view.byteBuffer.getLong(view.bufferPosition + 0);
            // The stored short is used as an ordinal of NativeAnnotationType, so its values must
            // stay in declaration order; an unknown value throws ArrayIndexOutOfBoundsException.
            NativeAnnotationType type = NativeAnnotationType.values()[view.byteBuffer.getShort(view.bufferPosition + 8)];
            parsed.add(new Pair<>(new NativeAnnotation(id, page), type));
        }

        return parsed;
    }

    /**
     * Builds a single annotation from the properties of the native annotation.
     *
     * @param fromAnnotation   The native annotation.
     * @param ofAnnotationType The native type of the annotation.
     * @return The annotation, or <code>null</code> if there is no native annotation or it has no properties.
     */
    @Nullable
    private AbstractAnnotation parseAnnotation(@Nullable NativeAnnotation fromAnnotation, @NonNull NativeAnnotationType ofAnnotationType) {
        if (fromAnnotation == null) {
            return null;
        }
        byte[] bytes = nativeManager.getProperties(fromAnnotation);
        // We couldn't locate this annotation.
        if (bytes.length == 0) {
            return null;
        }
        // Wrap the byte buffer in a {@link BufferTable} instance.
        BufferTable table = BufferTable.wrap(ByteBuffer.wrap(bytes));

        switch (Converters.nativeAnnotationTypeToAnnotationType(ofAnnotationType)) {
            // Text Markup
            case HIGHLIGHT:
                return new HighlightAnnotation(table);
            case STRIKEOUT:
                return new StrikeOutAnnotation(table);
            case UNDERLINE:
                return new UnderlineAnnotation(table);
            case SQUIGGLY:
                return new SquigglyAnnotation(table);
            // Drawings.
            case STAMP:
                // Stamps also take their resource from the resource manager, looked up by the
                // native annotation.
                return new StampAnnotation(table, resourceManager.findResource(fromAnnotation));
            case CIRCLE:
                return new CircleAnnotation(table);
            case LINE:
                return new LineAnnotation(table);
            case INK:
                return new InkAnnotation(table);
            case SQUARE:
                return new SquareAnnotation(table);
            // FreeText.
            case FREETEXT:
                return new FreeTextAnnotation(table);
            // Notes, Links.
            case NOTE:
                return new NoteAnnotation(table);
            case LINK:
                return new LinkAnnotation(table);
        }

        // Any other type is read as a generic annotation.
        return new FbsAnnotation(table);
    }

    /**
     * Returns the cached annotations of a given page.
     *
     * @param ofPage A zero-based page index of the annotations you want to retrieve.
     * @return The cached list of annotations, or <code>null</code> if the page hasn't been loaded yet.
     */
    @Nullable
    private List<AbstractAnnotation> getCachedAnnotations(@IntRange(from = 0) int ofPage) {
        synchronized (this) {
            return annotationsByPage.get(ofPage);
        }
    }

    /**
     * Pushes the changes of all loaded annotations and synchronizes the native annotation manager to the backend.
     */
    public final void synchronize() {
        synchronized (this) {
            // Only pages already loaded into the cache are visited; pages never loaded are left to
            // the native side as is.
            for (int i = 0; i < annotationsByPage.size(); i++) {
                List<AbstractAnnotation> annotations = annotationsByPage.valueAt(i);
                for (AbstractAnnotation annotation : annotations) {
                    if (annotation.hasUnsavedChanges()) {
                        annotation.refresh();
                    }
                }
            }

            // Runs after every pending change is applied, so the backend gets the current
            // Java-side state.
            nativeManager.synchronizeToBackend();
        }
    }

    /**
     * Discards any pending changes of the loaded annotations.
     */
    public final void discardAllChanges() {
        synchronized (this) {
            // The manager-level flag is cleared, but native adds and removes already made are not
            // undone, and the cache still reflects them.
            hasChanges = false;

            // Go over our known annotations.
            for (int i = 0; i < annotationsByPage.size(); i++) {
                List<AbstractAnnotation> annotations = annotationsByPage.valueAt(i);
                for (AbstractAnnotation annotation : annotations) {
                    annotation.discardChanges();
                }
            }
        }
    }

    /**
     * Checks if there are any changes in this manager or its loaded annotations.
     *
     * @return <code>true</code> if annotations were added or removed, or any loaded annotation has unsaved changes.
     */
    public final boolean hasPendingChanges() {
        synchronized (this) {
            // If the state indicates that we're having changes in this manager.
            if (hasChanges) {
                return true;
            }

            // Go over the annotations that we have.
            for (int i = 0; i < annotationsByPage.size(); i++) {
                List<AbstractAnnotation> annotations = annotationsByPage.valueAt(i);
                for (AbstractAnnotation annotation : annotations) {
                    if (annotation.hasUnsavedChanges()) {
                        return true;
                    }
                }
            }

            // Everything is synced at this point.
            return false;
        }
    }

    /**
     * Draws the given annotation into the bitmap using the native annotation manager.
     */
    public final void drawAnnotation(NativeAnnotation nativeAnnotation, Bitmap bitmap, int width, int height, int bitmapWidth, int bitmapHeight) {
        nativeManager.draw(nativeAnnotation, bitmap, width, height, bitmapWidth, bitmapHeight);
    }
}
