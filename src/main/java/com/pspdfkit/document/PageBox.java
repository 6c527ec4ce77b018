package com.pspdfkit.document;

/**
 * Page box types of a PDF page.
 */
public enum  PageBox {

    /**
     * The full area of the page's physical medium.
     */
    MEDIA_BOX,

    /**
     * The area of the page that is visible to the user.
     */
    CROP_BOX;

    private PageBox() {
    }


}
