/*
 * Holds the action bar icon theme as an immutable value passed through an Android Parcel: two
 * color ints and nine drawable resource ids. ActionBarIconsThemeConfiguration.Builder.build()
 * creates it. writeToParcel writes the eleven values in declaration order, and CREATOR reads them
 * back in that order into the constructor, whose parameters follow the same order. equals and
 * hashCode cover all eleven fields, so a copy rebuilt from a parcel equals the instance that was
 * written.
 */
package com.pspdfkit.configuration.theming;

import android.os.Parcel;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

/**
 * Final and package-private, so outside code obtains instances through the Builder or through
 * CREATOR.
 */
final class ActionBarIconsThemeConfigurationImpl extends ActionBarIconsThemeConfiguration {
	/**
	 * The first two fields are color ints; the other nine are drawable resource ids.
	 */
	private final int iconsColor;
	private final int iconsColorActivated;
	private final int outlineIcon;
	private final int searchIcon;
	private final int thumbnailGridIcon;
	private final int editAnnotationsIcon;
	private final int shareIcon;
	private final int printIcon;
	private final int outlineIconActivated;
	private final int searchIconActivated;
	private final int thumbnailGridIconActivated;

	/**
	 * All eleven parameters are plain ints, so the compiler cannot catch swapped arguments. The
	 * Builder and CREATOR must pass them in exactly this order, because passing searchIcon before
	 * outlineIcon would silently exchange the two icons.
	 */
	ActionBarIconsThemeConfigurationImpl(int iconsColor, int iconsColorActivated, int outlineIcon, int searchIcon,
			int thumbnailGridIcon, int editAnnotationsIcon, int shareIcon, int printIcon, int outlineIconActivated,
			int searchIconActivated, int thumbnailGridIconActivated) {
		this.iconsColor = iconsColor;
		this.iconsColorActivated = iconsColorActivated;
		this.outlineIcon = outlineIcon;
		this.searchIcon = searchIcon;
		this.thumbnailGridIcon = thumbnailGridIcon;
		this.editAnnotationsIcon = editAnnotationsIcon;
		this.shareIcon = shareIcon;
		this.printIcon = printIcon;
		this.outlineIconActivated = outlineIconActivated;
		this.searchIconActivated = searchIconActivated;
		this.thumbnailGridIconActivated = thumbnailGridIconActivated;
	}

	@Override
	@ColorInt
	public int getIconsColor() {
		return iconsColor;
	}

	@Override
	@ColorInt
	public int getIconsColorActivated() {
		return iconsColorActivated;
	}

	@Override
	@DrawableRes
	public int getOutlineIcon() {
		return outlineIcon;
	}

	@Override
	@DrawableRes
	public int getSearchIcon() {
		return searchIcon;
	}

	@Override
	@DrawableRes
	public int getThumbnailGridIcon() {
		return thumbnailGridIcon;
	}

	@Override
	@DrawableRes
	public int getEditAnnotationsIcon() {
		return editAnnotationsIcon;
	}

	@Override
	@DrawableRes
	public int getShareIcon() {
		return shareIcon;
	}

	@Override
	@DrawableRes
	public int getPrintIcon() {
		return printIcon;
	}

	@Override
	@DrawableRes
	public int getOutlineIconActivated() {
		return outlineIconActivated;
	}

	@Override
	@DrawableRes
	public int getSearchIconActivated() {
		return searchIconActivated;
	}

	@Override
	@DrawableRes
	public int getThumbnailGridIconActivated() {
		return thumbnailGridIconActivated;
	}

	/**
	 * The eleven reads mirror the eleven writes in writeToParcel one for one. Adding, removing or
	 * reordering a field means changing both methods together, or every later value shifts into
	 * the wrong field.
	 */
	public static final Creator<ActionBarIconsThemeConfigurationImpl> CREATOR = new Creator<ActionBarIconsThemeConfigurationImpl>() {
		@Override
		public ActionBarIconsThemeConfigurationImpl createFromParcel(Parcel source) {
			int iconsColor = (Integer) source.readValue(classLoader);
			int iconsColorActivated = (Integer) source.readValue(classLoader);
			int outlineIcon = (Integer) source.readValue(classLoader);
			int searchIcon = (Integer) source.readValue(classLoader);
			int thumbnailGridIcon = (Integer) source.readValue(classLoader);
			int editAnnotationsIcon = (Integer) source.readValue(classLoader);
			int shareIcon = (Integer) source.readValue(classLoader);
			int printIcon = (Integer) source.readValue(classLoader);
			int outlineIconActivated = (Integer) source.readValue(classLoader);
			int searchIconActivated = (Integer) source.readValue(classLoader);
			int thumbnailGridIconActivated = (Integer) source.readValue(classLoader);
			return new ActionBarIconsThemeConfigurationImpl(iconsColor, iconsColorActivated, outlineIcon, searchIcon, thumbnailGridIcon,
					editAnnotationsIcon, shareIcon, printIcon, outlineIconActivated, searchIconActivated, thumbnailGridIconActivated);
		}

		@Override
		public ActionBarIconsThemeConfigurationImpl[] newArray(int size) {
			return new ActionBarIconsThemeConfigurationImpl[size];
		}
	};

	/**
	 * Used only when createFromParcel runs, so it is already set even though it is declared after
	 * CREATOR.
	 */
	private static final ClassLoader classLoader = ActionBarIconsThemeConfigurationImpl.class.getClassLoader();

	@Override
	public String toString() {
		return "ActionBarIconsThemeConfiguration{iconsColor=" + iconsColor
				+ ", iconsColorActivated=" + iconsColorActivated
				+ ", outlineIcon=" + outlineIcon
				+ ", searchIcon=" + searchIcon
				+ ", thumbnailGridIcon=" + thumbnailGridIcon
				+ ", editAnnotationsIcon=" + editAnnotationsIcon
				+ ", shareIcon=" + shareIcon
				+ ", printIcon=" + printIcon
				+ ", outlineIconActivated=" + outlineIconActivated
				+ ", searchIconActivated=" + searchIconActivated
				+ ", thumbnailGridIconActivated=" + thumbnailGridIconActivated + "}";
	}

	/**
	 * Compares against any ActionBarIconsThemeConfiguration through its getters, so another
	 * implementation with the same colors and icons is equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof ActionBarIconsThemeConfiguration) {
			ActionBarIconsThemeConfiguration that = (ActionBarIconsThemeConfiguration) o;
			return iconsColor == that.getIconsColor()
					&& iconsColorActivated == that.getIconsColorActivated()
					&& outlineIcon == that.getOutlineIcon()
					&& searchIcon == that.getSearchIcon()
					&& thumbnailGridIcon == that.getThumbnailGridIcon()
					&& editAnnotationsIcon == that.getEditAnnotationsIcon()
					&& shareIcon == that.getShareIcon()
					&& printIcon == that.getPrintIcon()
					&& outlineIconActivated == that.getOutlineIconActivated()
					&& searchIconActivated == that.getSearchIconActivated()
					&& thumbnailGridIconActivated == that.getThumbnailGridIconActivated();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Folds the eleven fields in declaration order, multiplying by 1000003 and XORing in the
		// next field with wrapping int overflow. Equal instances therefore always produce equal
		// hashes.
		return ((((((((((1000003 ^ iconsColor) * 1000003 ^ iconsColorActivated) * 1000003 ^ outlineIcon) * 1000003
				^ searchIcon) * 1000003 ^ thumbnailGridIcon) * 1000003 ^ editAnnotationsIcon) * 1000003 ^ shareIcon)
				* 1000003 ^ printIcon) * 1000003 ^ outlineIconActivated) * 1000003 ^ searchIconActivated) * 1000003
				^ thumbnailGridIconActivated;
	}

	/**
	 * writeValue boxes each int into an Integer and writes a type tag before it. That tag is what
	 * lets readValue in CREATOR return an Integer for the cast.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(getIconsColor());
		dest.writeValue(getIconsColorActivated());
		dest.writeValue(getOutlineIcon());
		dest.writeValue(getSearchIcon());
		dest.writeValue(getThumbnailGridIcon());
		dest.writeValue(getEditAnnotationsIcon());
		dest.writeValue(getShareIcon());
		dest.writeValue(getPrintIcon());
		dest.writeValue(getOutlineIconActivated());
		dest.writeValue(getSearchIconActivated());
		dest.writeValue(getThumbnailGridIconActivated());
	}

	/**
	 * Returns 0 because only boxed ints are written and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
