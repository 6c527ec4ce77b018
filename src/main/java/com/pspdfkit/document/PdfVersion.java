package com.pspdfkit.document;

/**
 * Enum corresponding to the different PDF versions.
 */

public enum PdfVersion {
    PDF_1_0(0),
    PDF_1_1(1),
    PDF_1_2(2),
    PDF_1_3(3),
    PDF_1_4(4),
    PDF_1_5(5),
    PDF_1_6(6),
    PDF_1_7(7);

    final int majorVersion;
    final int minorVersion;

    /**
     * Each constant passes its minor version, so PDF_1_4 gives 1.4.
     */
    private PdfVersion(int minorVersion) {
        // All current versions use the major version 1.
        this.majorVersion = 1;
        this.minorVersion = minorVersion;
    }

    /**
     * Returns the major version of this PDF version.
     */
    public final int getMajorVersion() {
        return majorVersion;
    }

    /**
     * Returns the minor version of this PDF version.
     */
    public final int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Returns the encryption key length that corresponds to this PDF version.
     */
    public final int getEncryptionKeyLength() {
        // 1.0 gives 0, 1.1 to 1.3 give 40, and 1.4 and later give 128.
        switch (minorVersion) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
                return 40;
            case 4:
            default:
                return 128;
        }
    }
}
