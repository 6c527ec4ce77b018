/*
 * Describes one new page for the document processor. A Builder, obtained from one of the three
 * factory methods, collects the size, margins, rotation, background color and an optional content
 * or drawable item, and build() copies them into a PageTemplate. toNativeConfiguration() then
 * turns the template into a native page configuration. It picks a copy of an external document
 * page if a source document was given, a tiled pattern page if the background supplied an asset,
 * and otherwise an empty page.
 */
package com.pspdfkit.document.processor;

import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.providers.AssetDataProvider;
import com.pspdfkit.framework.AssetResolver;
import com.pspdfkit.framework.DataProviderAdapter;
import com.pspdfkit.framework.jni.NativeDataDescriptor;
import com.pspdfkit.framework.jni.NativeItemZPosition;
import com.pspdfkit.framework.jni.NativeNewPageConfiguration;
import com.pspdfkit.utils.EdgeInsets;
import com.pspdfkit.utils.Size;

import java.io.IOException;

/**
 * PageTemplate configures various aspects of a new page, such as the page size, rotation or margins.
 */
public final class PageTemplate {

    /**
     * Page size used for ISO 216 A0 format.
     */
    public static final Size A0 = new Size(2384.f, 3370.f);

    /**
     * Page size used for ISO 216 A4 format.
     */
    public static final Size A4 = new Size(595.f, 842.f);

    /**
     * Page size used for ISO 216 A5 format.
     */
    public static final Size A5 = new Size(420.f, 595.f);

    /**
     * Page size used for Legal format.
     */
    public static final Size Legal = new Size(612.f, 1008.f);

    /**
     * Page size used for Letter format.
     */
    public static final Size Letter = new Size(612.f, 792.f);

    /**
     * Page size used for ISO 216 B4 format.
     */
    public static final Size B4 = new Size(709.f, 1001.f);

    /**
     * Page size used for ISO 216 B5 format.
     */
    public static final Size B5 = new Size(499.f, 709.f);

    @NonNull
    private Size size;

    @NonNull
    private EdgeInsets margins;

    /**
     * Negative quarter turns are allowed; setRotation accepts any value whose absolute value is 0,
     * 90, 180 or 270.
     */
    @IntRange(from = -270, to = 270)
    private int rotation;

    /**
     * A value of 0 is passed to native code as "no color", so an unset color and fully transparent
     * black both mean no background color.
     */
    @ColorInt
    private int backgroundColor;

    @Nullable
    private PdfDocument document;

    /**
     * Used only when document is non-null; the background builder sets it to 0.
     */
    @IntRange( from = 0 )
    private int pageIndex;

    /**
     * Non-null only when the background had an asset path; it selects the tiled pattern branch.
     */
    @Nullable
    private final NativeDataDescriptor dataDescriptor;

    @Nullable
    private final PageContent content;

    @Nullable
    private final PageDrawable drawable;

    /**
     * Goes through the background constructor with BLANK, so the result is a tiled page only if
     * BLANK carries an asset path.
     */
    public static PageTemplate.Builder forEmptyPage(@NonNull Size pageSize) {
        return new PageTemplate.Builder(pageSize, PageBackground.BLANK);
    }

    /**
     * The page size is read from the document at pageIndex when the builder is created; the index
     * is not checked here.
     */
    public static PageTemplate.Builder forDocumentPage(@NonNull PdfDocument document, int pageIndex) {
        return new PageTemplate.Builder(document, pageIndex);
    }

    public static PageTemplate.Builder forBackground(@NonNull Size pageSize, @NonNull PageBackground background) {
        return new PageTemplate.Builder(pageSize, background);
    }

    PageTemplate(@NonNull Size size, @NonNull EdgeInsets margins, int rotation, int backgroundColor, @Nullable PdfDocument document, int pageIndex, @Nullable NativeDataDescriptor dataDescriptor, @Nullable PageContent content, @Nullable PageDrawable drawable) {
        this.size = size;
        this.margins = margins;
        this.rotation = rotation;
        this.backgroundColor = backgroundColor;
        this.document = document;
        this.pageIndex = pageIndex;
        this.dataDescriptor = dataDescriptor;
        this.drawable = drawable;
        this.content = content;
    }

    public static class Builder {

        @Nullable
        private final PdfDocument document;

        private final int pageIndex;

        @Nullable
        private final NativeDataDescriptor dataDescriptor;

        @NonNull
        private final Size size;

        @NonNull
        private EdgeInsets margins = new EdgeInsets();

        private int rotation = 0;

        @ColorInt
        private int backgroundColor;

        @Nullable
        private PageContent content;

        @Nullable
        private PageDrawable drawable;

        /**
         * Leaves dataDescriptor null; because document is set, toNativeConfiguration copies the
         * external page.
         */
        Builder(@NonNull PdfDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
            this.dataDescriptor = null;
            size = document.getPageSize(pageIndex);
        }

        Builder(@NonNull Size size, @NonNull PageBackground background) {
            this.size = size;
            document = null;

            // The asset path is resolved and wrapped in a provider adapter inside a native data
            // descriptor; a null path leaves the descriptor null, which later yields an empty
            // page.
            AssetDataProvider provider = null;
            String assetPath = background.assetPath;
            if (assetPath != null) {
                provider = new AssetDataProvider(AssetResolver.resolveAssetPath(assetPath));
            }
            dataDescriptor = provider != null ? new NativeDataDescriptor( null, new DataProviderAdapter(provider), null, null ) : null;
            pageIndex = 0;
        }

        public Builder setMargins( @NonNull RectF margins ) {
            // RectF fields are reordered into the EdgeInsets argument order: top, left, bottom,
            // right.
            this.margins = new EdgeInsets( margins.top, margins.left, margins.bottom, margins.right );
            return this;
        }

        public PageTemplate.Builder setRotation(int rotation) {
            // Example: -90 has absolute value 90 and is accepted, while 45 throws.
            if(Math.abs(rotation) != 0 && Math.abs(rotation) != 90 && Math.abs(rotation) != 180 && Math.abs(rotation) != 270) {
                throw new IllegalArgumentException("Rotation value may only be 0, 90, 180 or 270.");
            }

            this.rotation = rotation;
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setContent(@NonNull PageContent content) {
            this.content = content;
            return this;
        }

        public Builder setDrawable( @NonNull PageDrawable drawable ) {
            this.drawable = drawable;
            return this;
        }

        public PageTemplate build() {
            return new PageTemplate(size, margins, rotation, backgroundColor, document, pageIndex, dataDescriptor, content, drawable);
        }
    }

    public final NativeNewPageConfiguration toNativeConfiguration() {
        NativeNewPageConfiguration pageConfiguration;
        // The checks run in priority order: a source document wins over a background asset, and
        // the empty page is the fallback.
        if (document != null) {
            pageConfiguration = NativeNewPageConfiguration.createExternalDocumentPage(document.getDocument().nativeDocument, pageIndex, rotation, margins);
        } else if (dataDescriptor != null) {
            // Maps a color of 0 to null, so a builder that never called setBackgroundColor
            // produces no background color.
            pageConfiguration = NativeNewPageConfiguration.createTiledPatternPage(size, rotation, backgroundColor == 0 ? null : backgroundColor, margins, dataDescriptor);
        } else {
           pageConfiguration = NativeNewPageConfiguration.createEmptyPage(size, rotation, backgroundColor == 0 ? null : backgroundColor, margins);
        }

        // Runs only when JVM assertions are enabled; it checks that the WatermarkLayer and
        // NativeItemZPosition enums have the same number of constants.
        assert WatermarkLayer.values().length == NativeItemZPosition.values().length;
        assert WatermarkPosition.values().length == WatermarkPosition.values().length;

        // Only one item is attached: content takes precedence, and drawable is used only when no
        // content was set.
        if (content != null) {
            try {
                pageConfiguration.setItem(content.toNativeItem());
            } catch (IOException e) {
                // The checked IOException is rethrown unchecked, keeping only its message and not
                // the original cause.
                throw new ProcessorException(e.getMessage());
            }
        } else if (drawable != null) {
            pageConfiguration.setItem(drawable.toNativeItem());
        }

        return pageConfiguration;
    }
}
