// Stand-in for the native PDF engine: hands on to Apache PDFBox.
package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.document.DocumentPermission;
import com.pspdfkit.framework.DataProviderAdapter;
import com.pspdfkit.utils.Size;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDPageLabels;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

/**
 * An open PDF document. All PDFBox work on one document is serialized on {@link #pdf}.
 */
public final class NativeDocument {

    @NonNull final PDDocument pdf;
    @NonNull private final NativePage[] pages;
    @Nullable private String[] pageLabels;

    private NativeDocument(@NonNull PDDocument pdf) {
        this.pdf = pdf;
        this.pages = new NativePage[pdf.getNumberOfPages()];
    }

    /** Opens the PDF file at the given path; a wrong password throws an {@link IOException}. */
    @NonNull
    public static NativeDocument open(@NonNull File file, @Nullable String password) throws IOException {
        return new NativeDocument(Loader.loadPDF(file, password == null ? "" : password));
    }

    /** Opens the PDF served by a data provider (its file when it has one, otherwise its bytes). */
    @NonNull
    public static NativeDocument open(@NonNull DataProviderAdapter source, @Nullable String password) throws IOException {
        if (source.getFilePath() != null) {
            return open(new File(source.getFilePath()), password);
        }
        final long size = source.getSize();
        if (size < 0) {
            throw new IOException("The data provider does not tell its size.");
        }
        final byte[] data = new byte[(int) size];
        for (int position = 0; position < data.length; ) {
            final int count = Math.min(8192, data.length - position);
            System.arraycopy(source.read(count, position), 0, data, position, count);
            position += count;
        }
        return new NativeDocument(Loader.loadPDF(data, password == null ? "" : password));
    }

    public int getPageCount() {
        return pages.length;
    }

    @NonNull
    public synchronized NativePage getPage(int pageIndex) {
        if (pages[pageIndex] == null) {
            pages[pageIndex] = new NativePage(this, pageIndex);
        }
        return pages[pageIndex];
    }

    /** Size of the page as shown: the crop box, turned by the page rotation. */
    @NonNull
    public Size getPageSize(int pageIndex) {
        synchronized (pdf) {
            final PDPage page = pdf.getPage(pageIndex);
            final PDRectangle box = page.getCropBox();
            return page.getRotation() % 180 == 0
                    ? new Size(box.getWidth(), box.getHeight())
                    : new Size(box.getHeight(), box.getWidth());
        }
    }

    @NonNull
    public NativePDFVersion getCurrentPdfVersion() {
        final int version = Math.round(pdf.getVersion() * 10);
        return new NativePDFVersion((byte) (version / 10), (byte) (version % 10));
    }

    /** The page's label, or with {@code useFallback} its number when the document has no label for it. */
    @Nullable
    public String getPageLabel(int pageIndex, boolean useFallback) {
        final String[] labels = getPageLabels();
        final String label = labels != null && pageIndex < labels.length ? labels[pageIndex] : null;
        return label == null && useFallback ? String.valueOf(pageIndex + 1) : label;
    }

    @Nullable
    public Integer getPageIndexForPageLabel(@NonNull String label, boolean partialMatch) {
        for (int i = 0; i < pages.length; i++) {
            final String pageLabel = getPageLabel(i, true);
            if (pageLabel.equals(label) || partialMatch && pageLabel.startsWith(label)) {
                return i;
            }
        }
        return null;
    }

    @Nullable
    private String[] getPageLabels() {
        synchronized (pdf) {
            if (pageLabels == null) {
                try {
                    final PDPageLabels labels = pdf.getDocumentCatalog().getPageLabels();
                    pageLabels = labels != null ? labels.getLabelsByPageIndices() : new String[0];
                } catch (IOException e) {
                    pageLabels = new String[0];
                }
            }
            return pageLabels;
        }
    }

    /** The document information dictionary as strings (dates stay in the PDF date format). */
    @NonNull
    public HashMap<String, String> getMetadata() {
        final HashMap<String, String> metadata = new HashMap<>();
        synchronized (pdf) {
            final COSDictionary info = pdf.getDocumentInformation().getCOSObject();
            for (COSName key : info.keySet()) {
                final COSBase value = info.getDictionaryObject(key);
                if (value instanceof COSString) {
                    metadata.put(key.getName(), ((COSString) value).getString());
                } else if (value instanceof COSName) {
                    metadata.put(key.getName(), ((COSName) value).getName());
                }
            }
        }
        return metadata;
    }

    @NonNull
    public EnumSet<DocumentPermission> getPermissions() {
        final AccessPermission access = pdf.getCurrentAccessPermission();
        final EnumSet<DocumentPermission> permissions = EnumSet.noneOf(DocumentPermission.class);
        if (access.canPrint()) permissions.add(DocumentPermission.PRINTING);
        if (access.canModify()) permissions.add(DocumentPermission.MODIFICATION);
        if (access.canExtractContent()) permissions.add(DocumentPermission.EXTRACT);
        if (access.canModifyAnnotations()) permissions.add(DocumentPermission.ANNOTATIONS_AND_FORMS);
        if (access.canFillInForm()) permissions.add(DocumentPermission.FILL_FORMS);
        if (access.canExtractForAccessibility()) permissions.add(DocumentPermission.EXTRACT_ACCESSIBILITY);
        if (access.canAssembleDocument()) permissions.add(DocumentPermission.ASSEMBLE);
        if (access.canPrintFaithful()) permissions.add(DocumentPermission.PRINT_HIGH_QUALITY);
        return permissions;
    }

    /**
     * The outline as a FlatBuffer whose root is an outline element table (read by
     * {@code ItemVectorTable}): field 2 title (string), field 3 children (vector of element tables),
     * field 7 metadata table; the metadata's field 3 is the action table, whose field 0 is the
     * target page index (int, -1 when the item has no page).
     */
    @NonNull
    public byte[] getOutline() {
        final FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        synchronized (pdf) {
            builder.finish(writeOutlineElement(builder, pdf.getDocumentCatalog().getDocumentOutline(), null));
        }
        return builder.sizedByteArray();
    }

    private int writeOutlineElement(@NonNull FlatBufferBuilder builder, @Nullable PDOutlineNode node, @Nullable PDOutlineItem item) {
        final List<Integer> children = new ArrayList<>();
        if (node != null) {
            for (PDOutlineItem child : node.children()) {
                children.add(writeOutlineElement(builder, child, child));
            }
        }
        final int[] childOffsets = new int[children.size()];
        for (int i = 0; i < childOffsets.length; i++) {
            childOffsets[i] = children.get(i);
        }
        final int childVector = builder.createVectorOfTables(childOffsets);
        int title = 0;
        int metadata = 0;
        if (item != null) {
            title = builder.createString(item.getTitle() == null ? "" : item.getTitle());
            int pageIndex = -1;
            try {
                final PDPage page = item.findDestinationPage(pdf);
                pageIndex = page != null ? pdf.getPages().indexOf(page) : -1;
            } catch (IOException ignored) {
                // An unreadable destination leaves the item without a page.
            }
            builder.startTable(1);
            builder.addInt(0, pageIndex, Integer.MIN_VALUE);
            final int action = builder.endTable();
            builder.startTable(4);
            builder.addOffset(3, action, 0);
            metadata = builder.endTable();
        }
        builder.startTable(8);
        if (title != 0) builder.addOffset(2, title, 0);
        builder.addOffset(3, childVector, 0);
        if (metadata != 0) builder.addOffset(7, metadata, 0);
        return builder.endTable();
    }

    /** The first part of the file identifier in hex, or null when the file has none. */
    @Nullable
    public String getUid() {
        synchronized (pdf) {
            final COSArray id = pdf.getDocument().getDocumentID();
            return id != null && id.size() > 0 && id.getObject(0) instanceof COSString
                    ? ((COSString) id.getObject(0)).toHexString() : null;
        }
    }

    /** Rectangles (PDF coordinates) of {@code length} characters of the page text from {@code start}. */
    @NonNull
    public NativeTextRange getTextRange(int pageIndex, int start, int length) {
        return getPage(pageIndex).getTextParser().range(start, start + length);
    }

    /** Index of the character nearest to the point (PDF coordinates), or -1 when the page has no text. */
    public int getCharIndexAt(int pageIndex, float x, float y) {
        return getPage(pageIndex).getTextParser().charIndexAt(x, y);
    }

    public void saveTo(@NonNull String path) throws IOException {
        synchronized (pdf) {
            pdf.save(new File(path));
        }
    }

    /** Saves with new passwords, permissions and version, or as it is when {@code security} is null. */
    public void saveTo(@NonNull String path, @Nullable NativeDocumentSecurityOptions security) throws IOException {
        if (security == null) {
            saveTo(path);
            return;
        }
        synchronized (pdf) {
            final AccessPermission access = new AccessPermission();
            access.setCanPrint(security.permissions.contains(NativeDocumentPermissions.PRINTING));
            access.setCanModify(security.permissions.contains(NativeDocumentPermissions.MODIFICATION));
            access.setCanExtractContent(security.permissions.contains(NativeDocumentPermissions.EXTRACT));
            access.setCanModifyAnnotations(security.permissions.contains(NativeDocumentPermissions.ANNOTATIONS_AND_FORMS));
            access.setCanFillInForm(security.permissions.contains(NativeDocumentPermissions.FILL_FORMS));
            access.setCanExtractForAccessibility(security.permissions.contains(NativeDocumentPermissions.EXTRACT_ACCESSIBILITY));
            access.setCanAssembleDocument(security.permissions.contains(NativeDocumentPermissions.ASSEMBLE));
            access.setCanPrintFaithful(security.permissions.contains(NativeDocumentPermissions.PRINT_HIGH_QUALITY));
            final StandardProtectionPolicy policy = new StandardProtectionPolicy(
                    security.ownerPassword == null ? "" : security.ownerPassword,
                    security.userPassword == null ? "" : security.userPassword, access);
            policy.setEncryptionKeyLength(security.keyLength);
            pdf.setVersion(security.pdfVersion.getMajorVersion() + security.pdfVersion.getMinorVersion() / 10f);
            pdf.protect(policy);
            pdf.save(new File(path));
        }
    }

    public void close() throws IOException {
        synchronized (pdf) {
            pdf.close();
        }
    }
}
