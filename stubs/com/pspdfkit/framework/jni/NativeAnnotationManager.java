// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.framework.DataProviderAdapter;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionNamed;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The annotations of a document as FlatBuffers tables. The stand-in lists the link annotations of
 * a page, with their GoTo, URI or named action (PDFBox draws the other annotations a page has when
 * it renders the page), and refuses to create any.
 */
public final class NativeAnnotationManager {

    @NonNull private final NativeDocument document;

    private NativeAnnotationManager(@NonNull NativeDocument document) {
        this.document = document;
    }

    @NonNull
    public static NativeAnnotationManager create(@NonNull NativeDocument document, @NonNull DataProviderAdapter schema) {
        return new NativeAnnotationManager(document);
    }

    /**
     * The link annotations of the page: a FlatBuffer whose root table's field 0 is a vector of
     * 16-byte structs {long id, short type}; the id is the annotation's index on the page.
     */
    @NonNull
    public byte[] getAnnotations(int pageIndex) {
        final List<Integer> links = new ArrayList<>();
        synchronized (document.pdf) {
            final List<PDAnnotation> annotations = annotationsOf(pageIndex);
            for (int i = 0; i < annotations.size(); i++) {
                if (annotations.get(i) instanceof PDAnnotationLink) {
                    links.add(i);
                }
            }
        }
        final FlatBufferBuilder builder = new FlatBufferBuilder(64);
        builder.startVector(16, links.size(), 8);
        for (int i = links.size() - 1; i >= 0; i--) {
            builder.prep(8, 16);
            builder.pad(6);
            builder.putShort((short) NativeAnnotationType.LINK.ordinal());
            builder.putLong(links.get(i));
        }
        final int vector = builder.endVector();
        builder.startTable(1);
        builder.addOffset(0, vector, 0);
        builder.finish(builder.endTable());
        return builder.sizedByteArray();
    }

    /**
     * The annotation table of a link: field 0 type, 1 page index, 3 id, 4 bounding box (PDF
     * coordinates: left, bottom, right, top), 8 action table; empty when the annotation is no
     * link. The action table holds field 0 the target page index, or 1 the URI, or 2 the name of
     * a named action.
     */
    @NonNull
    public byte[] getProperties(@NonNull NativeAnnotation annotation) {
        synchronized (document.pdf) {
            final List<PDAnnotation> annotations = annotationsOf(annotation.getPageIndex());
            final long id = annotation.getAnnotationID();
            if (id < 0 || id >= annotations.size() || !(annotations.get((int) id) instanceof PDAnnotationLink)) {
                return new byte[0];
            }
            final PDAnnotationLink link = (PDAnnotationLink) annotations.get((int) id);
            final FlatBufferBuilder builder = new FlatBufferBuilder(128);
            final int action = writeAction(builder, link);
            final PDRectangle rect = link.getRectangle();
            builder.startTable(9);
            builder.addShort(0, (short) NativeAnnotationType.LINK.ordinal(), -1);
            builder.addInt(1, annotation.getPageIndex(), -1);
            builder.addLong(3, id, -1L);
            if (rect != null) {
                builder.prep(4, 16);
                builder.putFloat(rect.getUpperRightY());
                builder.putFloat(rect.getUpperRightX());
                builder.putFloat(rect.getLowerLeftY());
                builder.putFloat(rect.getLowerLeftX());
                builder.addStruct(4, builder.offset(), 0);
            }
            if (action != 0) builder.addOffset(8, action, 0);
            builder.finish(builder.endTable());
            return builder.sizedByteArray();
        }
    }

    @NonNull
    private List<PDAnnotation> annotationsOf(int pageIndex) {
        try {
            return document.pdf.getPage(pageIndex).getAnnotations();
        } catch (IOException e) {
            // Unreadable annotations leave the page without links.
            return new ArrayList<>();
        }
    }

    /** Writes the link's action table and returns its offset, or 0 for a link without one we read. */
    private int writeAction(@NonNull FlatBufferBuilder builder, @NonNull PDAnnotationLink link) {
        final PDAction action = link.getAction();
        if (action instanceof PDActionURI && ((PDActionURI) action).getURI() != null) {
            final int uri = builder.createString(((PDActionURI) action).getURI());
            builder.startTable(3);
            builder.addOffset(1, uri, 0);
            return builder.endTable();
        }
        if (action instanceof PDActionNamed && ((PDActionNamed) action).getN() != null) {
            final int name = builder.createString(((PDActionNamed) action).getN());
            builder.startTable(3);
            builder.addOffset(2, name, 0);
            return builder.endTable();
        }
        int pageIndex = -1;
        try {
            PDDestination destination = action instanceof PDActionGoTo ? ((PDActionGoTo) action).getDestination() : link.getDestination();
            if (destination instanceof PDNamedDestination) {
                destination = document.pdf.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) destination);
            }
            if (destination instanceof PDPageDestination) {
                pageIndex = ((PDPageDestination) destination).retrievePageNumber();
            }
        } catch (IOException ignored) {
            // An unreadable destination leaves the link without a page.
        }
        if (pageIndex < 0) {
            return 0;
        }
        builder.startTable(3);
        builder.addInt(0, pageIndex, Integer.MIN_VALUE);
        return builder.endTable();
    }

    @NonNull
    public NativeAnnotation createAnnotation(int pageIndex, @NonNull NativeAnnotationType type) {
        throw new UnsupportedOperationException("The stand-in PDF engine does not create annotations.");
    }

    public void removeAnnotation(@NonNull NativeAnnotation annotation) {
    }

    @Nullable
    public RectF updateProperties(@NonNull NativeAnnotation annotation, @NonNull byte[] properties) {
        return null;
    }

    public void synchronizeToBackend() {
    }

    public void draw(@NonNull NativeAnnotation annotation, @NonNull Bitmap bitmap, int width, int height, int bitmapWidth, int bitmapHeight) {
    }
}
