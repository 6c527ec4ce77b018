/*
 * An immutable settings object for the document viewer that stores twenty-three values, returns
 * them through the getters it inherits, and can be copied across process boundaries as a
 * Parcelable. The package-private constructor sets every field and rejects null for the four
 * required values. writeToParcel writes the fields in a fixed order, and the private Parcel
 * constructor reads them back in that same order and passes them to the main constructor, so its
 * null checks also apply to unparceled copies. equals, hashCode and toString all cover the full
 * set of fields, which means any new field has to be added in six places: field, constructor,
 * getter, equals, hashCode and both parcel methods.
 */
package com.pspdfkit.configuration;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.pspdfkit.configuration.page.ScrollDirection;
import com.pspdfkit.configuration.page.ScrollMode;
import com.pspdfkit.configuration.theming.DocumentSearchTheme;
import com.pspdfkit.configuration.theming.PasswordViewTheme;

final class PSPDFConfigurationImpl extends PSPDFConfiguration {

    /**
     * Android finds this public static field by the name CREATOR when it rebuilds an instance from
     * a Parcel. Both of its methods only delegate, to the private Parcel constructor or to a plain
     * array allocation.
     */
    public static final Parcelable.Creator<PSPDFConfigurationImpl> CREATOR = new Parcelable.Creator<PSPDFConfigurationImpl>() {
        @Override
        public final PSPDFConfigurationImpl[] newArray(int size) {
            return new PSPDFConfigurationImpl[size];
        }

        @Override
        public final PSPDFConfigurationImpl createFromParcel(Parcel parcel) {
            return new PSPDFConfigurationImpl(parcel);
        }
    };
    /**
     * Every readValue call in the Parcel constructor receives this loader, so that the library's
     * own enum and configuration types resolve through the class's own loader.
     */
    private static final ClassLoader classLoader = PSPDFConfigurationImpl.class.getClassLoader();
    private final String licenseKey;
    private final ScrollDirection scrollDirection;
    private final ScrollMode scrollMode;
    private final com.pspdfkit.configuration.page.PageFit fitMode;
    private final boolean scrollbarsEnabled;
    private final int backgroundColor;
    /**
     * This field is boxed because it may be null. It is the only nullable field apart from the
     * four configuration and theme objects; equals, hashCode and the parcel code all handle that
     * null explicitly.
     */
    private final Integer loadingProgressDrawable;
    private final int memoryCacheSize;
    private final int diskCacheSize;
    private final boolean invertColors;
    private final boolean toGrayscale;
    /**
     * The two zoom floats are compared in equals through their raw bit patterns, not with ==. That
     * keeps equals consistent with hashCode.
     */
    private final float startZoomScale;
    private final float maxZoomScale;
    private final boolean zoomOutBounce;
    private final boolean textSelectionEnabled;
    private final boolean textSharingEnabled;
    private final com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration annotationEditingConfiguration;
    private final com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration annotationRenderConfiguration;
    private final PasswordViewTheme passwordViewThemeConfiguration;
    private final DocumentSearchTheme documentThemeConfiguration;
    private final boolean autosaveEnabled;
    private final int pagePadding;
    private final boolean videoPlaybackEnabled;

    /**
     * package private constructor
     */
    PSPDFConfigurationImpl(String licenseKey, ScrollDirection scrollDirection, ScrollMode scrollMode, com.pspdfkit.configuration.page.PageFit fitMode, boolean scrollbarsEnabled, int backgroundColor, Integer loadingProgressDrawable, int memoryCacheSize, int diskCacheSize, boolean invertColors, boolean toGrayscale, float startZoomScale, float maxZoomScale, boolean zoomOutBounce, boolean textSelectionEnabled, boolean textSharingEnabled, com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration annotationEditingConfiguration, com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration annotationRenderConfiguration, PasswordViewTheme passwordViewThemeConfiguration, DocumentSearchTheme documentThemeConfiguration, boolean autosaveEnabled, int pagePadding, boolean videoPlaybackEnabled) {
        // Each of the four required values is checked before it is assigned. A null throws
        // NullPointerException with a message naming the value, so an unparceled copy with a
        // missing string or enum fails here rather than later.
        if (licenseKey == null) {
            throw new NullPointerException("Null getLicenseKey");
        }
        this.licenseKey = licenseKey;
        if (scrollDirection == null) {
            throw new NullPointerException("Null getScrollDirection");
        }
        this.scrollDirection = scrollDirection;
        if (scrollMode == null) {
            throw new NullPointerException("Null getScrollMode");
        }
        this.scrollMode = scrollMode;
        if (fitMode == null) {
            throw new NullPointerException("Null getFitMode");
        }
        this.fitMode = fitMode;
        // Everything from here on is stored without validation. Primitives cannot be null, and the
        // boxed drawable and the four configuration objects may legitimately be null.
        this.scrollbarsEnabled = scrollbarsEnabled;
        this.backgroundColor = backgroundColor;
        this.loadingProgressDrawable = loadingProgressDrawable;
        this.memoryCacheSize = memoryCacheSize;
        this.diskCacheSize = diskCacheSize;
        this.invertColors = invertColors;
        this.toGrayscale = toGrayscale;
        this.startZoomScale = startZoomScale;
        this.maxZoomScale = maxZoomScale;
        this.zoomOutBounce = zoomOutBounce;
        this.textSelectionEnabled = textSelectionEnabled;
        this.textSharingEnabled = textSharingEnabled;
        this.annotationEditingConfiguration = annotationEditingConfiguration;
        this.annotationRenderConfiguration = annotationRenderConfiguration;
        this.passwordViewThemeConfiguration = passwordViewThemeConfiguration;
        this.documentThemeConfiguration = documentThemeConfiguration;
        this.autosaveEnabled = autosaveEnabled;
        this.pagePadding = pagePadding;
        this.videoPlaybackEnabled = videoPlaybackEnabled;
    }

    /**
     * Each getter returns exactly one field, unchanged, and the getter names do not follow the
     * field names. This getter reads licenseKey, and isPageAnimationEnabled reads
     * scrollbarsEnabled, for example. equals pairs each field with the getter shown here that
     * returns it, so any change to a getter's field has to be mirrored there.
     */
    @Override
    public final String getDocumentId() {
        return licenseKey;
    }

    @Override
    public final ScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    @Override
    public final ScrollMode getPageLayout() {
        return scrollMode;
    }

    @Override
    public final com.pspdfkit.configuration.page.PageFit getPageFit() {
        return fitMode;
    }

    @Override
    public final boolean isPageAnimationEnabled() {
        return scrollbarsEnabled;
    }

    @Override
    @ColorInt
    public final int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * This value may be null, and when it is, null is returned as-is with no default applied.
     */
    @Override
    @Nullable
    @DrawableRes
    public final Integer getPlaceholderRes() {
        return loadingProgressDrawable;
    }

    @Override
    public final int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    @Override
    public final int getPreloadCount() {
        return diskCacheSize;
    }

    @Override
    public final boolean isImmersive() {
        return invertColors;
    }

    @Override
    public final boolean isKeepScreenOn() {
        return toGrayscale;
    }

    @Override
    public final float getMinZoom() {
        return startZoomScale;
    }

    @Override
    public final float getMaxZoom() {
        return maxZoomScale;
    }

    @Override
    public final boolean isFormsEnabled() {
        return zoomOutBounce;
    }

    @Override
    public final boolean isSearchEnabled() {
        return textSelectionEnabled;
    }

    @Override
    public final boolean isPrintingEnabled() {
        return textSharingEnabled;
    }

    @Override
    @Nullable
    public final com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration getAnnotationConfiguration() {
        return annotationEditingConfiguration;
    }

    @Override
    @Nullable
    public final com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration getRenderingConfiguration() {
        return annotationRenderConfiguration;
    }

    @Override
    @Nullable
    public final PasswordViewTheme getThemeConfiguration() {
        return passwordViewThemeConfiguration;
    }

    @Override
    @Nullable
    public final DocumentSearchTheme getThemeMode() {
        return documentThemeConfiguration;
    }

    @Override
    public final boolean isScrollingEnabled() {
        return autosaveEnabled;
    }

    @Override
    public final int getPageSpacing() {
        return pagePadding;
    }

    @Override
    public final boolean isVideoPlaybackEnabled() {
        return videoPlaybackEnabled;
    }

    /**
     * The labels in this string are taken from the field names, not from the getter names, and
     * every field is included.
     */
    @Override
    public final String toString() {
        return "PSPDFConfiguration{getLicenseKey=" + licenseKey + ", getScrollDirection=" + scrollDirection + ", getScrollMode=" + scrollMode + ", getFitMode=" + fitMode + ", isScrollbarsEnabled=" + scrollbarsEnabled + ", getBackgroundColor=" + backgroundColor + ", getLoadingProgressDrawable=" + loadingProgressDrawable + ", getMemoryCacheSize=" + memoryCacheSize + ", getDiskCacheSize=" + diskCacheSize + ", isInvertColors=" + invertColors + ", isToGrayscale=" + toGrayscale + ", getStartZoomScale=" + startZoomScale + ", getMaxZoomScale=" + maxZoomScale + ", shouldZoomOutBounce=" + zoomOutBounce + ", isTextSelectionEnabled=" + textSelectionEnabled + ", isTextSharingEnabled=" + textSharingEnabled + ", getAnnotationEditingConfiguration=" + annotationEditingConfiguration + ", getAnnotationRenderConfiguration=" + annotationRenderConfiguration + ", getPasswordViewThemeConfiguration=" + passwordViewThemeConfiguration + ", getDocumentThemeConfiguration=" + documentThemeConfiguration + ", isAutosaveEnabled=" + autosaveEnabled + ", getPagePadding=" + pagePadding + ", isVideoPlaybackEnabled=" + videoPlaybackEnabled + "}";
    }

    @Override
    public final boolean equals(Object o) {
        // The identity check is a shortcut; the comparison below would give the same answer more
        // slowly.
        if (o == this) {
            return true;
        } else if (o instanceof PSPDFConfiguration) {
            PSPDFConfiguration that = (PSPDFConfiguration) o;
            // Strings and enums use equals, primitives use ==, floats compare bit patterns, and
            // nullable objects count as equal only when both are null or equals holds. The four
            // required fields cannot be null on this side, so calling equals on them directly is
            // safe.
            return (this.licenseKey.equals(that.getDocumentId())) && (this.scrollDirection.equals(that.getScrollDirection())) && (this.scrollMode.equals(that.getPageLayout())) && (this.fitMode.equals(that.getPageFit())) && (this.scrollbarsEnabled == that.isPageAnimationEnabled()) && (this.backgroundColor == that.getBackgroundColor()) && ((this.loadingProgressDrawable == null) ? (that.getPlaceholderRes() == null) : (this.loadingProgressDrawable.equals(that.getPlaceholderRes()))) && (this.memoryCacheSize == that.getMemoryCacheSize()) && (this.diskCacheSize == that.getPreloadCount()) && (this.invertColors == that.isImmersive()) && (this.toGrayscale == that.isKeepScreenOn()) && (Float.floatToIntBits(this.startZoomScale) == Float.floatToIntBits(that.getMinZoom())) && (Float.floatToIntBits(this.maxZoomScale) == Float.floatToIntBits(that.getMaxZoom())) && (this.zoomOutBounce == that.isFormsEnabled()) && (this.textSelectionEnabled == that.isSearchEnabled()) && (this.textSharingEnabled == that.isPrintingEnabled()) && ((this.annotationEditingConfiguration == null) ? (that.getAnnotationConfiguration() == null) : (this.annotationEditingConfiguration.equals(that.getAnnotationConfiguration()))) && ((this.annotationRenderConfiguration == null) ? (that.getRenderingConfiguration() == null) : (this.annotationRenderConfiguration.equals(that.getRenderingConfiguration()))) && ((this.passwordViewThemeConfiguration == null) ? (that.getThemeConfiguration() == null) : (this.passwordViewThemeConfiguration.equals(that.getThemeConfiguration()))) && ((this.documentThemeConfiguration == null) ? (that.getThemeMode() == null) : (this.documentThemeConfiguration.equals(that.getThemeMode()))) && (this.autosaveEnabled == that.isScrollingEnabled()) && (this.pagePadding == that.getPageSpacing()) && (this.videoPlaybackEnabled == that.isVideoPlaybackEnabled());
        }
        // This is reached when o is null or is not a PSPDFConfiguration.
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash is built by multiplying by 1000003 and then XOR-ing in the next field, once per
        // field and in field order. Integer overflow simply wraps, which is expected here.
        int h = 1;
        // h starts at 1, so after this first multiplication it is 1000003 before the license key's
        // hash is mixed in. Each later field is spread across the bits in the same way.
        h *= 1000003;
        h ^= this.licenseKey.hashCode();
        h *= 1000003;
        h ^= this.scrollDirection.hashCode();
        h *= 1000003;
        h ^= this.scrollMode.hashCode();
        h *= 1000003;
        h ^= this.fitMode.hashCode();
        h *= 1000003;
        // Booleans contribute 1231 for true and 1237 for false, which are the same values
        // Boolean.hashCode uses.
        h ^= this.scrollbarsEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.backgroundColor;
        h *= 1000003;
        // A null reference contributes 0, matching equals, where two nulls count as equal.
        h ^= (this.loadingProgressDrawable == null) ? 0 : this.loadingProgressDrawable.hashCode();
        h *= 1000003;
        h ^= this.memoryCacheSize;
        h *= 1000003;
        h ^= this.diskCacheSize;
        h *= 1000003;
        h ^= this.invertColors ? 1231 : 1237;
        h *= 1000003;
        h ^= this.toGrayscale ? 1231 : 1237;
        h *= 1000003;
        // Hashing the float bits agrees with the bitwise float comparison in equals. For example,
        // NaN hashes the same as NaN, and 0.0f and -0.0f hash differently.
        h ^= Float.floatToIntBits(this.startZoomScale);
        h *= 1000003;
        h ^= Float.floatToIntBits(this.maxZoomScale);
        h *= 1000003;
        h ^= this.zoomOutBounce ? 1231 : 1237;
        h *= 1000003;
        h ^= this.textSelectionEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.textSharingEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= (this.annotationEditingConfiguration == null) ? 0 : this.annotationEditingConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.annotationRenderConfiguration == null) ? 0 : this.annotationRenderConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.passwordViewThemeConfiguration == null) ? 0 : this.passwordViewThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= (this.documentThemeConfiguration == null) ? 0 : this.documentThemeConfiguration.hashCode();
        h *= 1000003;
        h ^= this.autosaveEnabled ? 1231 : 1237;
        h *= 1000003;
        h ^= this.pagePadding;
        h *= 1000003;
        h ^= this.videoPlaybackEnabled ? 1231 : 1237;
        // The result depends on every field that equals compares, so objects that are equal always
        // produce the same hash.
        return h;
    }

    /**
     * The Parcel is consumed strictly in the order writeToParcel produced it, so changing or
     * reordering one side without the other would hand values to the wrong constructor parameter.
     */
    private PSPDFConfigurationImpl(Parcel parcel) {
        // The boxed Boolean, Integer and Float values are unboxed into primitive parameters when
        // passed on. A null in any of those positions would throw during unboxing, but
        // writeToParcel never writes null for primitives.
        this(
                (String) parcel.readValue(classLoader),
                (ScrollDirection) parcel.readValue(classLoader),
                (ScrollMode) parcel.readValue(classLoader),
                (com.pspdfkit.configuration.page.PageFit) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (Integer) parcel.readValue(classLoader),
                (Integer) parcel.readValue(classLoader),
                (Integer) parcel.readValue(classLoader),
                (Integer) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (Float) parcel.readValue(classLoader),
                (Float) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration) parcel.readValue(classLoader),
                (com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration) parcel.readValue(classLoader),
                (PasswordViewTheme) parcel.readValue(classLoader),
                (DocumentSearchTheme) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader),
                (Integer) parcel.readValue(classLoader),
                (Boolean) parcel.readValue(classLoader)
        );
    }

    /**
     * Returning 0 declares that the Parcel holds no file descriptors.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * flags is not used. Each value goes through writeValue, which writes a type tag in front of
     * the value so that readValue can restore it without knowing the type in advance.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The write order here is the contract that the Parcel constructor's read order depends
        // on.
        parcel.writeValue(licenseKey);
        parcel.writeValue(scrollDirection);
        parcel.writeValue(scrollMode);
        parcel.writeValue(fitMode);
        parcel.writeValue(scrollbarsEnabled);
        parcel.writeValue(backgroundColor);
        // A null drawable is written as a tagged null, and readValue restores it as null.
        parcel.writeValue(loadingProgressDrawable);
        parcel.writeValue(memoryCacheSize);
        parcel.writeValue(diskCacheSize);
        parcel.writeValue(invertColors);
        parcel.writeValue(toGrayscale);
        parcel.writeValue(startZoomScale);
        parcel.writeValue(maxZoomScale);
        parcel.writeValue(zoomOutBounce);
        parcel.writeValue(textSelectionEnabled);
        parcel.writeValue(textSharingEnabled);
        parcel.writeValue(annotationEditingConfiguration);
        parcel.writeValue(annotationRenderConfiguration);
        parcel.writeValue(passwordViewThemeConfiguration);
        parcel.writeValue(documentThemeConfiguration);
        parcel.writeValue(autosaveEnabled);
        parcel.writeValue(pagePadding);
        parcel.writeValue(videoPlaybackEnabled);
    }
}
