/*
 * Holds one immutable set of activity settings and carries it across Android Parcel boundaries.
 * The settings are a core PSPDFConfiguration, activity class, title, extras, layout, feature
 * switches, search options, start page and theme objects. The package-private constructor takes
 * every value, rejecting null only for configuration, hudViewMode and listedAnnotationTypes, and
 * each getter returns its stored field. writeToParcel emits all fields as tagged values in one
 * fixed sequence, and CREATOR rebuilds an instance by reading that sequence back through the
 * private Parcel constructor. equals and hashCode work on any PSPDFActivityConfiguration through
 * its getters, so instances can be matched as keys in sets and maps.
 */
package com.pspdfkit.configuration.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.search.SearchConfiguration;
import com.pspdfkit.configuration.theming.ActionBarIconsThemeConfiguration;
import com.pspdfkit.configuration.theming.InlineSearchTheme;
import com.pspdfkit.configuration.theming.ModularSearchTheme;
import com.pspdfkit.configuration.theming.OutlineViewTheme;
import com.pspdfkit.configuration.theming.ThumbnailBarConfiguration;
import com.pspdfkit.configuration.theming.ThumbnailGridConfiguration;

import java.util.EnumSet;

/**
 * Immutable, parcelable implementation of {@link PSPDFActivityConfiguration}.
 */
final class ParcelableActivityConfiguration extends PSPDFActivityConfiguration {
    /**
     * Parcel entry point; delegates to the private constructor, which reads fields in exactly the
     * order writeToParcel writes them.
     */
    public static final Parcelable.Creator<ParcelableActivityConfiguration> CREATOR = new Parcelable.Creator<ParcelableActivityConfiguration>() {
        // Called when a parcel is read back through CREATOR. A null read where a primitive is
        // expected fails when it is unboxed, and a null configuration, hudViewMode or annotation
        // type set is rejected by the main constructor; both surface here as NullPointerException.
        @Override // android.os.Parcelable.Creator
        public final ParcelableActivityConfiguration createFromParcel(Parcel in) {
            return new ParcelableActivityConfiguration(in);
        }

        // Returns an array of the requested length whose slots are all null; nothing is read from
        // a parcel here.
        @Override // android.os.Parcelable.Creator
        public final ParcelableActivityConfiguration[] newArray(int size) {
            return new ParcelableActivityConfiguration[size];
        }
    };
    /**
     * Passed to every readValue so custom Parcelable and Serializable field types can be resolved
     * when unparcelling; the platform default loader may not see app classes.
     */
    private static final ClassLoader classLoader = ParcelableActivityConfiguration.class.getClassLoader();

    /**
     * Never null, because the constructor throws before storing a null, so equals and hashCode
     * call methods on it without a check.
     */
    private final PSPDFConfiguration configuration;
    /**
     * May be null; equals treats two nulls as a match and hashCode mixes a null in as 0.
     */
    private final String activityClass;
    private final String activityTitle;
    private final boolean annotationListEnabled;
    private final boolean bookmarkEditingEnabled;
    private final boolean bookmarkListEnabled;
    private final ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration;
    private final InlineSearchTheme inlineSearchThemeConfiguration;
    private final ModularSearchTheme modularSearchThemeConfiguration;
    private final OutlineViewTheme outlineThemeConfiguration;
    private final ThumbnailBarConfiguration thumbnailBarThemeConfiguration;
    private final ThumbnailGridConfiguration thumbnailGridThemeConfiguration;
    private final Bundle activityExtras;
    /**
     * Layout resource id, stored and parcelled as given with no check that it names a real
     * resource.
     */
    private final int layout;
    private final boolean immersiveMode;
    private final boolean showPageNumberOverlay;
    private final boolean showPageLabels;
    private final boolean thumbnailBarEnabled;
    private final boolean thumbnailGridEnabled;
    private final boolean documentEditorEnabled;
    private final boolean searchEnabled;
    /**
     * Plain int stored without a range check; whatever value is passed in is parcelled, compared
     * and hashed unchanged.
     */
    private final int searchType;
    private final boolean printingEnabled;
    /**
     * Never null, enforced in the constructor, so equals and hashCode call its methods directly.
     */
    private final HudViewMode hudViewMode;
    /**
     * Compared and hashed by content, so two configurations listing the same annotation types are
     * equal whatever order the types were added in.
     */
    private final EnumSet<AnnotationType> listedAnnotationTypes;
    private final boolean outlineEnabled;
    private final boolean shareEnabled;
    /**
     * Stored without validation; it is written to the parcel as a boxed Integer and unboxed again
     * on read.
     */
    private final int page;
    /**
     * Nullable; when present, its own equals and hashCode decide how this part compares and
     * hashes.
     */
    private final SearchConfiguration searchConfiguration;

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @NonNull
    public final PSPDFConfiguration getConfiguration() {
        return this.configuration;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final Bundle getActivityExtras() {
        // Returns the stored Bundle itself, not a copy, so changes a caller makes to it show up in
        // this instance and in what writeToParcel writes later.
        return this.activityExtras;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final String getActivityClass() {
        return this.activityClass;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final String getActivityTitle() {
        return this.activityTitle;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @LayoutRes
    public final int getLayoutResource() {
        return this.layout;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isImmersiveMode() {
        return this.immersiveMode;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isShowPageNumberOverlay() {
        return this.showPageNumberOverlay;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isShowPageLabels() {
        return this.showPageLabels;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isThumbnailBarEnabled() {
        return this.thumbnailBarEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isThumbnailGridEnabled() {
        return this.thumbnailGridEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isDocumentEditorEnabled() {
        return this.documentEditorEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isSearchEnabled() {
        return this.searchEnabled;
    }

    /**
     * Returns the raw int exactly as it was passed to the constructor, with no mapping or range
     * check.
     */
    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final int getSearchType() {
        return this.searchType;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isPrintingEnabled() {
        return this.printingEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @NonNull
    public final HudViewMode getHudViewMode() {
        return this.hudViewMode;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isAnnotationListEnabled() {
        return this.annotationListEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final EnumSet<AnnotationType> getListedAnnotationTypes() {
        // Returns the stored EnumSet itself, not a copy. Adding or removing types through the
        // returned set changes this instance, including the results of equals and hashCode, so a
        // copy held as a map key can stop being found.
        return this.listedAnnotationTypes;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isOutlineEnabled() {
        return this.outlineEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isBookmarkListEnabled() {
        return this.bookmarkListEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isBookmarkEditingEnabled() {
        return this.bookmarkEditingEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    public final boolean isShareEnabled() {
        return this.shareEnabled;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @IntRange(from = 0)
    public final int getPage() {
        // Returns the stored value unchanged; a negative page passed to the constructor comes back
        // here as is.
        return this.page;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final SearchConfiguration getSearchConfiguration() {
        // Null when no search configuration was supplied; equals then matches only another
        // configuration whose getter also returns null.
        return this.searchConfiguration;
    }

    /**
     * This theme getter and the five after it return the stored reference, which may be null. Null
     * is a valid value for all six, and each round-trips through the parcel as null.
     */
    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final ActionBarIconsThemeConfiguration getActionBarIconsThemeConfiguration() {
        return this.actionBarIconsThemeConfiguration;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final InlineSearchTheme getInlineSearchThemeConfiguration() {
        return this.inlineSearchThemeConfiguration;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final ModularSearchTheme getModularSearchThemeConfiguration() {
        return this.modularSearchThemeConfiguration;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final OutlineViewTheme getOutlineThemeConfiguration() {
        return this.outlineThemeConfiguration;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final ThumbnailBarConfiguration getThumbnailBarThemeConfiguration() {
        return this.thumbnailBarThemeConfiguration;
    }

    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration
    @Nullable
    public final ThumbnailGridConfiguration getThumbnailGridThemeConfiguration() {
        return this.thumbnailGridThemeConfiguration;
    }

    /**
     * Builds a single line by string concatenation. Null fields print as the word null, and nested
     * objects, the Bundle and the EnumSet appear through their own toString output.
     */
    public final String toString() {
        // Labels use the accessor names of the public interface rather than field names, so logged
        // output matches the API a caller sees.
        return "PSPDFActivityConfiguration{getConfiguration=" + this.configuration + ", getActivityClass=" + this.activityClass + ", getActivityExtras=" + this.activityExtras + ", getActivityTitle=" + this.activityTitle + ", getLayout=" + this.layout + ", isImmersiveMode=" + this.immersiveMode + ", isShowPageNumberOverlay=" + this.showPageNumberOverlay + ", isShowPageLabels=" + this.showPageLabels + ", isThumbnailBarEnabled=" + this.thumbnailBarEnabled + ", isThumbnailGridEnabled=" + this.thumbnailGridEnabled + ", isDocumentEditorEnabled=" + this.documentEditorEnabled + ", isSearchEnabled=" + this.searchEnabled + ", getSearchType=" + this.searchType + ", isPrintingEnabled=" + this.printingEnabled + ", getHudViewMode=" + this.hudViewMode + ", isAnnotationListEnabled=" + this.annotationListEnabled + ", getListedAnnotationTypes=" + this.listedAnnotationTypes + ", isOutlineEnabled=" + this.outlineEnabled + ", isBookmarkListEnabled=" + this.bookmarkListEnabled + ", isBookmarkEditingEnabled=" + this.bookmarkEditingEnabled + ", isShareEnabled=" + this.shareEnabled + ", page=" + this.page + ", getSearchConfiguration=" + this.searchConfiguration + ", getActionBarIconsThemeConfiguration=" + this.actionBarIconsThemeConfiguration + ", getInlineSearchThemeConfiguration=" + this.inlineSearchThemeConfiguration + ", getModularSearchThemeConfiguration=" + this.modularSearchThemeConfiguration + ", getOutlineThemeConfiguration=" + this.outlineThemeConfiguration + ", getThumbnailBarThemeConfiguration=" + this.thumbnailBarThemeConfiguration + ", getThumbnailGridThemeConfiguration=" + this.thumbnailGridThemeConfiguration + "}";
    }

    /**
     * Compares against any PSPDFActivityConfiguration through its getters, not only this class, so
     * another implementation with equal values is equal. Nullable fields count as equal when both
     * sides are null; configuration, hudViewMode and listedAnnotationTypes are dereferenced
     * directly because the constructor rejects null for them.
     */
    public final boolean equals(Object o) {
        // The same instance returns true at once, before any getter on the other object is called.
        if (o == this) {
            return true;
        }
        // The check is against the abstract type, so a different subclass whose getters return
        // equal values is also accepted. Null fails instanceof and reaches the final return false.
        if (o instanceof PSPDFActivityConfiguration) {
            // From here, every value on the other side is read through its public getters, never
            // through fields.
            PSPDFActivityConfiguration other = (PSPDFActivityConfiguration) o;
            // Checks every field in the order hashCode mixes them; a field added here must also be
            // added to hashCode, toString and both parcel methods.
            if (this.configuration.equals(other.getConfiguration()) && (this.activityClass != null ? this.activityClass.equals(other.getActivityClass()) : other.getActivityClass() == null) && (this.activityExtras != null ? this.activityExtras.equals(other.getActivityExtras()) : other.getActivityExtras() == null) && (this.activityTitle != null ? this.activityTitle.equals(other.getActivityTitle()) : other.getActivityTitle() == null) && this.layout == other.getLayoutResource() && this.immersiveMode == other.isImmersiveMode() && this.showPageNumberOverlay == other.isShowPageNumberOverlay() && this.showPageLabels == other.isShowPageLabels() && this.thumbnailBarEnabled == other.isThumbnailBarEnabled() && this.thumbnailGridEnabled == other.isThumbnailGridEnabled() && this.documentEditorEnabled == other.isDocumentEditorEnabled() && this.searchEnabled == other.isSearchEnabled() && this.searchType == other.getSearchType() && this.printingEnabled == other.isPrintingEnabled() && this.hudViewMode.equals(other.getHudViewMode()) && this.annotationListEnabled == other.isAnnotationListEnabled() && this.listedAnnotationTypes.equals(other.getListedAnnotationTypes()) && this.outlineEnabled == other.isOutlineEnabled() && this.bookmarkListEnabled == other.isBookmarkListEnabled() && this.bookmarkEditingEnabled == other.isBookmarkEditingEnabled() && this.shareEnabled == other.isShareEnabled() && this.page == other.getPage()) {
                // The seven nullable object fields are checked one per nested level. A field that
                // is null on this side matches only a null from the other getter; otherwise that
                // field's own equals decides.
                SearchConfiguration searchConfiguration = this.searchConfiguration;
                // For example, if this searchConfiguration is null and the other getter returns a
                // non-null object, the condition is false and control drops to the return false
                // after the nesting.
                if (searchConfiguration == null ? other.getSearchConfiguration() == null : searchConfiguration.equals(other.getSearchConfiguration())) {
                    ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration = this.actionBarIconsThemeConfiguration;
                    // The same null-or-equals pattern repeats for each theme field below, always
                    // in the order the fields are written to the parcel.
                    if (actionBarIconsThemeConfiguration == null ? other.getActionBarIconsThemeConfiguration() == null : actionBarIconsThemeConfiguration.equals(other.getActionBarIconsThemeConfiguration())) {
                        InlineSearchTheme inlineSearchThemeConfiguration = this.inlineSearchThemeConfiguration;
                        if (inlineSearchThemeConfiguration == null ? other.getInlineSearchThemeConfiguration() == null : inlineSearchThemeConfiguration.equals(other.getInlineSearchThemeConfiguration())) {
                            ModularSearchTheme modularSearchThemeConfiguration = this.modularSearchThemeConfiguration;
                            if (modularSearchThemeConfiguration == null ? other.getModularSearchThemeConfiguration() == null : modularSearchThemeConfiguration.equals(other.getModularSearchThemeConfiguration())) {
                                OutlineViewTheme outlineThemeConfiguration = this.outlineThemeConfiguration;
                                if (outlineThemeConfiguration == null ? other.getOutlineThemeConfiguration() == null : outlineThemeConfiguration.equals(other.getOutlineThemeConfiguration())) {
                                    ThumbnailBarConfiguration thumbnailBarThemeConfiguration = this.thumbnailBarThemeConfiguration;
                                    if (thumbnailBarThemeConfiguration == null ? other.getThumbnailBarThemeConfiguration() == null : thumbnailBarThemeConfiguration.equals(other.getThumbnailBarThemeConfiguration())) {
                                        ThumbnailGridConfiguration thumbnailGridThemeConfiguration = this.thumbnailGridThemeConfiguration;
                                        // Last nullable field; true is returned only after every
                                        // earlier comparison passed, and any mismatch falls
                                        // through to false.
                                        if (thumbnailGridThemeConfiguration == null) {
                                            // Both sides null counts as a match for this last
                                            // field, so true is returned.
                                            if (other.getThumbnailGridThemeConfiguration() == null) {
                                                return true;
                                            }
                                        } else if (thumbnailGridThemeConfiguration.equals(other.getThumbnailGridThemeConfiguration())) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when any primitive or required-field check above fails, or when one of the
            // nested nullable comparisons does not match.
            return false;
        }
        // Reached for null and for any object that is not a PSPDFActivityConfiguration.
        return false;
    }

    /**
     * Mixes fields in declaration order with the multiplier 1000003, XOR-ing each value in. Null
     * objects contribute 0, and booleans contribute 1231 for true and 1237 for false, the same
     * values Boolean.hashCode uses. Overflow wraps silently, which is fine for a hash. Equal
     * objects under equals always give equal hashes because both methods cover the same fields.
     */
    public final int hashCode() {
        // Starts from 1000003 XOR the configuration hash, multiplies, then XORs in activityClass.
        // For example, with a configuration hash of 0 and a null activityClass, this gives 1000003
        // * 1000003 XOR 0, which wraps in int arithmetic to -721379959.
        int hashCode = ((1000003 ^ this.configuration.hashCode()) * 1000003) ^ (this.activityClass == null ? 0 : this.activityClass.hashCode());
        // Same step as every later field: multiply the running value by 1000003, then XOR in the
        // next field's hash, using 0 for null extras.
        int hashCode2 = hashCode * 1000003 ^ (this.activityExtras == null ? 0 : this.activityExtras.hashCode());
        // For example, with layout 0 and immersiveMode true, the running value h becomes (h *
        // 1000003 ^ 0) and then that * 1000003 ^ 1231.
        int hashCode3 = (((((((((((((((((((hashCode2 * 1000003 ^ (this.activityTitle == null ? 0 : this.activityTitle.hashCode()))
                * 1000003 ^ this.layout)
                * 1000003 ^ (!this.immersiveMode ? 1237 : 1231))
                * 1000003 ^ (!this.showPageNumberOverlay ? 1237 : 1231))
                * 1000003 ^ (!this.showPageLabels ? 1237 : 1231))
                * 1000003 ^ (!this.thumbnailBarEnabled ? 1237 : 1231))
                * 1000003 ^ (!this.thumbnailGridEnabled ? 1237 : 1231))
                * 1000003 ^ (!this.documentEditorEnabled ? 1237 : 1231))
                * 1000003 ^ (!this.searchEnabled ? 1237 : 1231))
                * 1000003 ^ this.searchType)
                * 1000003 ^ (!this.printingEnabled ? 1237 : 1231))
                * 1000003 ^ this.hudViewMode.hashCode())
                * 1000003 ^ (!this.annotationListEnabled ? 1237 : 1231))
                * 1000003 ^ this.listedAnnotationTypes.hashCode())
                * 1000003 ^ (!this.outlineEnabled ? 1237 : 1231))
                * 1000003 ^ (!this.bookmarkListEnabled ? 1237 : 1231))
                * 1000003 ^ (!this.bookmarkEditingEnabled ? 1237 : 1231))
                * 1000003 ^ (this.shareEnabled ? 1231 : 1237))
                * 1000003 ^ this.page) * 1000003;
        // hashCode3 already includes the multiply that follows page. Each remaining step therefore
        // XORs in a nullable field first and multiplies afterwards, which continues the same
        // multiply-then-XOR chain.
        SearchConfiguration searchConfiguration = this.searchConfiguration;
        int hashCode4 = (hashCode3 ^ (searchConfiguration == null ? 0 : searchConfiguration.hashCode())) * 1000003;
        ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration = this.actionBarIconsThemeConfiguration;
        int hashCode5 = (hashCode4 ^ (actionBarIconsThemeConfiguration == null ? 0 : actionBarIconsThemeConfiguration.hashCode())) * 1000003;
        InlineSearchTheme inlineSearchThemeConfiguration = this.inlineSearchThemeConfiguration;
        int hashCode6 = (hashCode5 ^ (inlineSearchThemeConfiguration == null ? 0 : inlineSearchThemeConfiguration.hashCode())) * 1000003;
        ModularSearchTheme modularSearchThemeConfiguration = this.modularSearchThemeConfiguration;
        int hashCode7 = (hashCode6 ^ (modularSearchThemeConfiguration == null ? 0 : modularSearchThemeConfiguration.hashCode())) * 1000003;
        OutlineViewTheme outlineThemeConfiguration = this.outlineThemeConfiguration;
        int hashCode8 = (hashCode7 ^ (outlineThemeConfiguration == null ? 0 : outlineThemeConfiguration.hashCode())) * 1000003;
        ThumbnailBarConfiguration thumbnailBarThemeConfiguration = this.thumbnailBarThemeConfiguration;
        int hashCode9 = (hashCode8 ^ (thumbnailBarThemeConfiguration == null ? 0 : thumbnailBarThemeConfiguration.hashCode())) * 1000003;
        ThumbnailGridConfiguration thumbnailGridThemeConfiguration = this.thumbnailGridThemeConfiguration;
        // No trailing multiply here; this is the final field.
        return hashCode9 ^ (thumbnailGridThemeConfiguration != null ? thumbnailGridThemeConfiguration.hashCode() : 0);
    }

    // Reads the values in the same order as writeToParcel writes them.
    private ParcelableActivityConfiguration(Parcel in) {
        // Argument order must match writeToParcel exactly; reordering either side shifts every
        // later value into the wrong slot and makes the casts throw ClassCastException.
        this((PSPDFConfiguration) in.readValue(classLoader), (String) in.readValue(classLoader), (Bundle) in.readValue(classLoader), (String) in.readValue(classLoader), ((Integer) in.readValue(classLoader)).intValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Integer) in.readValue(classLoader)).intValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), (HudViewMode) in.readValue(classLoader), ((Boolean) in.readValue(classLoader)).booleanValue(), (EnumSet) in.readValue(classLoader), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Boolean) in.readValue(classLoader)).booleanValue(), ((Integer) in.readValue(classLoader)).intValue(), (SearchConfiguration) in.readValue(classLoader), (ActionBarIconsThemeConfiguration) in.readValue(classLoader), (InlineSearchTheme) in.readValue(classLoader), (ModularSearchTheme) in.readValue(classLoader), (OutlineViewTheme) in.readValue(classLoader), (ThumbnailBarConfiguration) in.readValue(classLoader), (ThumbnailGridConfiguration) in.readValue(classLoader));
    }

    /**
     * Package-private overload; the byte argument is ignored and only selects this signature.
     */
    ParcelableActivityConfiguration(Parcel in, byte b) {
        // Forwards directly to the private Parcel constructor, so code elsewhere in the package
        // can rebuild an instance from a parcel without going through CREATOR.
        this(in);
    }

    /**
     * Parameters follow the exact order in which writeToParcel writes the fields and the parcel
     * constructor reads them. The Bundle and EnumSet are stored as passed, without copying, so
     * later changes the caller makes to them show up in this instance.
     */
    ParcelableActivityConfiguration(@NonNull PSPDFConfiguration configuration, @Nullable String activityClass, @Nullable Bundle activityExtras, @Nullable String activityTitle, @LayoutRes int layout, boolean immersiveMode, boolean showPageNumberOverlay, boolean showPageLabels, boolean thumbnailBarEnabled, boolean thumbnailGridEnabled, boolean documentEditorEnabled, boolean searchEnabled, int searchType, boolean printingEnabled, @NonNull HudViewMode hudViewMode, boolean annotationListEnabled, @NonNull EnumSet<AnnotationType> listedAnnotationTypes, boolean outlineEnabled, boolean bookmarkListEnabled, boolean bookmarkEditingEnabled, boolean shareEnabled, @IntRange(from = 0) int page, @Nullable SearchConfiguration searchConfiguration, ActionBarIconsThemeConfiguration actionBarIconsThemeConfiguration, InlineSearchTheme inlineSearchThemeConfiguration, ModularSearchTheme modularSearchThemeConfiguration, OutlineViewTheme outlineThemeConfiguration, ThumbnailBarConfiguration thumbnailBarThemeConfiguration, ThumbnailGridConfiguration thumbnailGridThemeConfiguration) {
        // Checked first, so a null configuration fails before any field is assigned.
        if (configuration == null) {
            // The message names the getter so the failure points at the public property.
            throw new NullPointerException("Null getConfiguration");
        }
        this.configuration = configuration;
        this.activityClass = activityClass;
        this.activityExtras = activityExtras;
        this.activityTitle = activityTitle;
        this.layout = layout;
        this.immersiveMode = immersiveMode;
        this.showPageNumberOverlay = showPageNumberOverlay;
        this.showPageLabels = showPageLabels;
        this.thumbnailBarEnabled = thumbnailBarEnabled;
        this.thumbnailGridEnabled = thumbnailGridEnabled;
        this.documentEditorEnabled = documentEditorEnabled;
        this.searchEnabled = searchEnabled;
        this.searchType = searchType;
        this.printingEnabled = printingEnabled;
        // This check runs after earlier fields are assigned, but the throw aborts construction, so
        // no partially built instance escapes.
        if (hudViewMode == null) {
            throw new NullPointerException("Null getHudViewMode");
        }
        this.hudViewMode = hudViewMode;
        this.annotationListEnabled = annotationListEnabled;
        // Only null is rejected here; an empty EnumSet passes, is stored, and later round-trips
        // through the parcel as an empty set.
        if (listedAnnotationTypes == null) {
            throw new NullPointerException("Null getListedAnnotationTypes");
        }
        this.listedAnnotationTypes = listedAnnotationTypes;
        this.outlineEnabled = outlineEnabled;
        this.bookmarkListEnabled = bookmarkListEnabled;
        this.bookmarkEditingEnabled = bookmarkEditingEnabled;
        this.shareEnabled = shareEnabled;
        // No range check is done here; the @IntRange(from = 0) annotation only documents that page
        // is non-negative.
        this.page = page;
        // The remaining reference fields are stored without null checks. Null is a valid value for
        // each of them and is preserved by both equals and the parcel.
        this.searchConfiguration = searchConfiguration;
        this.actionBarIconsThemeConfiguration = actionBarIconsThemeConfiguration;
        this.inlineSearchThemeConfiguration = inlineSearchThemeConfiguration;
        this.modularSearchThemeConfiguration = modularSearchThemeConfiguration;
        this.outlineThemeConfiguration = outlineThemeConfiguration;
        this.thumbnailBarThemeConfiguration = thumbnailBarThemeConfiguration;
        this.thumbnailGridThemeConfiguration = thumbnailGridThemeConfiguration;
    }

    /**
     * The flags argument is not used; every field is written unconditionally, in the same fixed
     * order on every call.
     */
    @Override // com.pspdfkit.configuration.activity.PSPDFActivityConfiguration, android.os.Parcelable
    public final void writeToParcel(Parcel out, int flags) {
        // Each value is written with writeValue, which records a type tag before the data. That
        // costs space, but it lets nullable fields round-trip and lets the reader recover enums,
        // EnumSet, Bundle and Parcelable types.
        out.writeValue(this.configuration);
        // A null activity class, extras or title is written as a null tag and comes back as null
        // when the constructor reads it.
        out.writeValue(this.activityClass);
        out.writeValue(this.activityExtras);
        out.writeValue(this.activityTitle);
        // Primitives are boxed so they go through the same tagged path the reader expects;
        // readValue then returns Integer or Boolean for the constructor to unbox.
        out.writeValue(Integer.valueOf(this.layout));
        out.writeValue(Boolean.valueOf(this.immersiveMode));
        out.writeValue(Boolean.valueOf(this.showPageNumberOverlay));
        out.writeValue(Boolean.valueOf(this.showPageLabels));
        out.writeValue(Boolean.valueOf(this.thumbnailBarEnabled));
        out.writeValue(Boolean.valueOf(this.thumbnailGridEnabled));
        out.writeValue(Boolean.valueOf(this.documentEditorEnabled));
        out.writeValue(Boolean.valueOf(this.searchEnabled));
        out.writeValue(Integer.valueOf(this.searchType));
        out.writeValue(Boolean.valueOf(this.printingEnabled));
        // The enum and the EnumSet rely on being Serializable under writeValue; they are read back
        // with casts in the parcel constructor.
        out.writeValue(this.hudViewMode);
        out.writeValue(Boolean.valueOf(this.annotationListEnabled));
        // Written as a single value, so the whole set is restored in one read and cast back to
        // EnumSet by the parcel constructor.
        out.writeValue(this.listedAnnotationTypes);
        out.writeValue(Boolean.valueOf(this.outlineEnabled));
        out.writeValue(Boolean.valueOf(this.bookmarkListEnabled));
        out.writeValue(Boolean.valueOf(this.bookmarkEditingEnabled));
        out.writeValue(Boolean.valueOf(this.shareEnabled));
        // Last primitive in the sequence; a negative page is written as is, because nothing
        // rejects it earlier.
        out.writeValue(Integer.valueOf(this.page));
        // The seven nullable objects that follow match the constructor's last seven parameters one
        // for one, in the same order.
        out.writeValue(this.searchConfiguration);
        out.writeValue(this.actionBarIconsThemeConfiguration);
        out.writeValue(this.inlineSearchThemeConfiguration);
        out.writeValue(this.modularSearchThemeConfiguration);
        out.writeValue(this.outlineThemeConfiguration);
        out.writeValue(this.thumbnailBarThemeConfiguration);
        // Last value written. Any field added after it must also be read last in the parcel
        // constructor, or every read after the insertion point shifts.
        out.writeValue(this.thumbnailGridThemeConfiguration);
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        // Returns 0 because no field carries a file descriptor that the parcel needs to flag.
        return 0;
    }
}
