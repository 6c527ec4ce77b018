/*
 * Each filter decides whether a Box item belongs to a media group by passing its extension, taken
 * from BoxPreviewUtils, to the matching MimeTypeHelper check. ImageOrVideo accepts any extension
 * that is an image, video or web image.
 */
package com.box.androidsdk.preview.ext;

import com.box.androidsdk.content.models.BoxItem;

import java.io.Serializable;

public class Filters {

    public static class Default implements BoxItemFilter, Serializable {

        @Override
        public boolean shouldAccept(BoxItem item) {
            // Returns false for every item, so this filter accepts nothing.
            return false;
        }
    }

    public static class Video implements BoxItemFilter, Serializable {
        /**
         * A fixed serialVersionUID keeps stored instances of this filter readable after the class
         * is recompiled. Default declares none, so Java derives one from its structure.
         */
        private static final long serialVersionUID = 9470662012L;

        @Override
        public boolean shouldAccept(BoxItem item) {
            return (MimeTypeHelper.isVideoExtension(BoxPreviewUtils.getExtension(item)));
        }
    }

    public static class Image implements BoxItemFilter, Serializable {
        private static final long serialVersionUID = 9470662011L;

        @Override
        public boolean shouldAccept(BoxItem item) {
            return (MimeTypeHelper.isImageExtension(BoxPreviewUtils.getExtension(item)));
        }
    }

    public static class Audio implements BoxItemFilter, Serializable {
        private static final long serialVersionUID = 9470662010L;

        @Override
        public boolean shouldAccept(BoxItem item) {
            return (MimeTypeHelper.isAudioExtension(BoxPreviewUtils.getExtension(item)));
        }
    }

    public static class Code implements BoxItemFilter, Serializable {
        private static final long serialVersionUID = 9470662009L;

        @Override
        public boolean shouldAccept(BoxItem item) {
            return (MimeTypeHelper.isCodeExtension(BoxPreviewUtils.getExtension(item)));
        }
    }

    public static class ImageOrVideo implements BoxItemFilter, Serializable {
        private static final long serialVersionUID = 9470662013L;

        @Override
        public boolean shouldAccept(BoxItem item) {
            // The extension is computed once and reused for all three checks, which stop at the
            // first match.
            String ext = BoxPreviewUtils.getExtension(item);
            return (MimeTypeHelper.isImageExtension(ext) ||
                    (MimeTypeHelper.isVideoExtension(ext) || (MimeTypeHelper.isWebImageExtension(ext))));
        }
    }

    public static class Dicom implements BoxItemFilter, Serializable {
        private static final long serialVersionUID = 9470662002L;

        @Override
        public boolean shouldAccept(final BoxItem item) {
            return (MimeTypeHelper.isDicomExtension(BoxPreviewUtils.getExtension(item)));

        }
    }
}
