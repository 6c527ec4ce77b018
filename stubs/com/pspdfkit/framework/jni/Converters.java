// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.AnnotationAction;
import com.pspdfkit.annotations.actions.GotoAction;
import com.pspdfkit.annotations.actions.NamedAction;
import com.pspdfkit.annotations.actions.UriAction;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.document.PageBox;
import com.pspdfkit.document.PdfVersion;
import com.pspdfkit.framework.MetadataTable;
import com.pspdfkit.framework.PdfValue;

import java.util.EnumSet;

/** Conversions between the Java types and the engine's. */
public final class Converters {

    private Converters() {
    }

    /** The matching version; versions after 1.7 give 1.7. */
    @NonNull
    public static PdfVersion nativePdfVersionToPdfVersion(@NonNull NativePDFVersion version) {
        for (PdfVersion pdfVersion : PdfVersion.values()) {
            if (pdfVersion.getMajorVersion() == version.getMajorVersion() && pdfVersion.getMinorVersion() == version.getMinorVersion()) {
                return pdfVersion;
            }
        }
        return PdfVersion.PDF_1_7;
    }

    @NonNull
    public static NativePageBox pdfBoxToNativeBox(@NonNull PageBox box) {
        return NativePageBox.valueOf(box.name());
    }

    /** The type stored in a FlatBuffers annotation table (the ordinal of {@link NativeAnnotationType}). */
    @NonNull
    public static AnnotationType FBSAnnotationTypeToAnnotationType(short type) {
        return nativeAnnotationTypeToAnnotationType(NativeAnnotationType.values()[type]);
    }

    @NonNull
    public static NativeAnnotationType annotationTypeToNativeAnnotationType(@NonNull AnnotationType type) {
        return NativeAnnotationType.valueOf(type.name());
    }

    @NonNull
    public static AnnotationType nativeAnnotationTypeToAnnotationType(@NonNull NativeAnnotationType type) {
        return AnnotationType.valueOf(type.name());
    }

    /**
     * The action of an action table, or of the action table an outline element's metadata table
     * refers to (its field 3). An action table's field 0 is the target page index, field 1 a URI,
     * field 2 the name of a named action (as PDF names it); a table without any gives no action,
     * nor does a named action the viewer does not carry out.
     */
    @Nullable
    public static AnnotationAction nativeActionToAction(@Nullable PdfValue table) {
        final PdfValue action = table instanceof MetadataTable ? ((MetadataTable) table).copyTo(new PdfValue()) : table;
        if (action == null) {
            return null;
        }
        final int uri = action.fieldOffset(6);
        if (uri != 0) {
            return new UriAction(action.readString(action.bufferPosition + uri));
        }
        final int name = action.fieldOffset(8);
        if (name != 0) {
            final String namedAction = action.readString(action.bufferPosition + name);
            for (NamedAction.NamedActionType type : NamedAction.NamedActionType.values()) {
                if (type.name().equalsIgnoreCase(namedAction) || (type == NamedAction.NamedActionType.PREVIOUSPAGE && "PrevPage".equals(namedAction))) {
                    return new NamedAction(type, null);
                }
            }
            return null;
        }
        final int offset = action.fieldOffset(4);
        final int pageIndex = offset != 0 ? action.byteBuffer.getInt(action.bufferPosition + offset) : -1;
        return pageIndex >= 0 ? new GotoAction(pageIndex) : null;
    }

    @NonNull
    public static EnumSet<NativeDocumentPermissions> permissionsToNativePermissions(@NonNull EnumSet<DocumentPermission> permissions) {
        final EnumSet<NativeDocumentPermissions> nativePermissions = EnumSet.noneOf(NativeDocumentPermissions.class);
        for (DocumentPermission permission : permissions) {
            nativePermissions.add(NativeDocumentPermissions.valueOf(permission.name()));
        }
        return nativePermissions;
    }
}
