package com.pspdfkit.framework;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.annotations.AbstractAnnotation;
import com.pspdfkit.utils.Optional;

import rx.Observable;
import rx.functions.Action1;

/**
 * A class containing enough information to reference an annotation even after a config
 * change (thus, it's parcelable).
 */
public final class AnnotationReference implements Parcelable {

    /**
     * An object number (ID) of the annotation.
     */
    public int objectNumber;

    /**
     * An index of the page (0-based) on which this annotation is located.
     */
    public int pageIndex;

    /**
     * The annotation. This can be null if the annotation has not been loaded from the
     * parcel (and thus has no internal reference to it).
     */
    private AbstractAnnotation annotation;

    /**
     * Creates a reference for a source annotation.
     *
     * @param annotation The source annotation.
     */
    public AnnotationReference(AbstractAnnotation annotation) {
        // Keeps the live annotation so loadAnnotation can emit it without a lookup.
        this.annotation = annotation;
        this.objectNumber = annotation.getObjectId();
        this.pageIndex = annotation.getPageIndex();
    }

    /**
     * Loads an annotation identified by this reference from the given document list.
     *
     * @return An observable emitting the annotation wrapped in an {@link Optional}.
     */
    public final Observable<Optional<AbstractAnnotation>> loadAnnotation(AnnotationProvider documentList) {
        // A cached annotation is emitted at once. Only a reference restored from a parcel has none
        // and has to query the provider.
        if (annotation != null) {
            return Observable.just(Optional.of(annotation));
        }
        return documentList.annotationManager.findAnnotationAsync(pageIndex, objectNumber)
                .doOnNext(new Action1<Optional<AbstractAnnotation>>() {
            @Override
            public final void call(Optional<AbstractAnnotation> opt) {
                // Caches the loaded annotation so later loads are served from memory.
                if (opt.isPresent()) annotation = opt.get();
            }
        });
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Only the object number and page index are written. The annotation itself is rebuilt
        // after unparcelling through loadAnnotation.
        dest.writeInt(this.objectNumber);
        dest.writeInt(this.pageIndex);
    }

    protected AnnotationReference(Parcel in) {
        // Must read fields in the same order writeToParcel writes them.
        this.objectNumber = in.readInt();
        this.pageIndex = in.readInt();
    }

    public static final Creator<AnnotationReference> CREATOR = new Creator<AnnotationReference>() {
        @Override
        public final AnnotationReference createFromParcel(Parcel source) {
            return new AnnotationReference(source);
        }

        @Override
        public final AnnotationReference[] newArray(int size) {
            return new AnnotationReference[size];
        }
    };
}
