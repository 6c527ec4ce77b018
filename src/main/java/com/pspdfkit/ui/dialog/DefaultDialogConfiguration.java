/*
 * Holds the five values that prefill a dialog (title, button label, current page, page count,
 * document name) in an immutable object. The constructor rejects null strings but does not
 * range-check the two page numbers. Equality and hashing are both based on all five values. The
 * object crosses process or state boundaries as a Parcel: writeToParcel writes the values in a
 * fixed order, and the private Parcel constructor reads them back in that same order through the
 * main constructor, so the null checks run again on restore.
 */
package com.pspdfkit.ui.dialog;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

final class DefaultDialogConfiguration extends DialogConfiguration {

    private final String dialogTitle;

    private final String positiveButtonText;

    private final int currentPage;

    private final int documentPages;

    private final String initialDocumentName;

    /**
     * Each string is checked before it is assigned, so a null fails fast with a message naming the
     * field. Negative page values are accepted as given.
     */
    DefaultDialogConfiguration(String dialogTitle, String positiveButtonText, int currentPage, int documentPages, String initialDocumentName) {
        if (dialogTitle == null) {
            throw new NullPointerException("Null dialogTitle");
        }
        this.dialogTitle = dialogTitle;
        if (positiveButtonText == null) {
            throw new NullPointerException("Null positiveButtonText");
        }
        this.positiveButtonText = positiveButtonText;
        this.currentPage = currentPage;
        this.documentPages = documentPages;
        if (initialDocumentName == null) {
            throw new NullPointerException("Null initialDocumentName");
        }
        this.initialDocumentName = initialDocumentName;
    }

    @Override
    @NonNull
    public final String getDialogTitle() {
        return dialogTitle;
    }

    @Override
    @NonNull
    public final String getPositiveButtonText() {
        return positiveButtonText;
    }

    @Override
    @IntRange(from = 0)
    public final int getCurrentPage() {
        return currentPage;
    }

    @Override
    @IntRange(from = 0)
    public final int getDocumentPages() {
        return documentPages;
    }

    @Override
    @NonNull
    public final String getInitialDocumentName() {
        return initialDocumentName;
    }

    @Override
    public final String toString() {
        return "DocumentSharingDialogConfiguration{"
                + "dialogTitle=" + dialogTitle
                + ", positiveButtonText=" + positiveButtonText
                + ", currentPage=" + currentPage
                + ", documentPages=" + documentPages
                + ", initialDocumentName=" + initialDocumentName
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Values are read through the getters of any DialogConfiguration, so another subclass
        // holding the same five values compares equal.
        if (o instanceof DialogConfiguration) {
            DialogConfiguration that = (DialogConfiguration) o;
            return (this.dialogTitle.equals(that.getDialogTitle()))
                    && (this.positiveButtonText.equals(that.getPositiveButtonText()))
                    && (this.currentPage == that.getCurrentPage())
                    && (this.documentPages == that.getDocumentPages())
                    && (this.initialDocumentName.equals(that.getInitialDocumentName()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts at 1000003, then for each field in turn XORs the field's hash and multiplies by
        // 1000003. Int overflow wraps silently, which is fine for hashing.
        int h = 1000003;
        h ^= dialogTitle.hashCode();
        h *= 1000003;
        h ^= positiveButtonText.hashCode();
        h *= 1000003;
        h ^= currentPage;
        h *= 1000003;
        h ^= documentPages;
        h *= 1000003;
        h ^= initialDocumentName.hashCode();
        return h;
    }

    /**
     * Parcelable creator for this dialog configuration.
     */
    public static final Parcelable.Creator<DefaultDialogConfiguration> CREATOR = new Parcelable.Creator<DefaultDialogConfiguration>() {
        @Override
        public DefaultDialogConfiguration[] newArray(int size) {
            return new DefaultDialogConfiguration[size];
        }

        @Override
        public DefaultDialogConfiguration createFromParcel(Parcel source) {
            return new DefaultDialogConfiguration(source);
        }
    };

    /**
     * Passed to every readValue call so the reader resolves classes with this class's loader.
     */
    private static final ClassLoader classLoader = DefaultDialogConfiguration.class.getClassLoader();

    /**
     * Reads title, button text, current page, page count, then name. Reordering these reads or the
     * writes in writeToParcel shifts every value into the wrong field. A missing Integer would
     * fail on unboxing.
     */
    private DefaultDialogConfiguration(final Parcel source) {
        this((String)source.readValue(classLoader),
             (String)source.readValue(classLoader),
             (int)(Integer)source.readValue(classLoader),
             (int)(Integer)source.readValue(classLoader),
             (String)source.readValue(classLoader));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.dialogTitle);
        dest.writeValue(this.positiveButtonText);
        // writeValue boxes the int as an Integer, matching the Integer cast used when reading.
        dest.writeValue(this.currentPage);
        dest.writeValue(this.documentPages);
        dest.writeValue(this.initialDocumentName);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }
}
