/*
 * Holds four link-annotation colors as an immutable value that can travel through an Android
 * Parcel. The constructor stores the colors. writeToParcel writes them as boxed values in a fixed
 * order, and CREATOR reads them back in that same order to rebuild an equal instance. equals and
 * hashCode both cover all four colors, so two instances built from the same colors compare equal
 * and hash alike.
 */
package com.pspdfkit.configuration.rendering;

import android.os.Parcel;
import android.support.annotation.ColorInt;

final class AnnotationRenderConfigurationImpl extends AnnotationRenderConfiguration {
	private final int linkAnnotationBackgroundColor;
	private final int linkAnnotationBorderColor;
	private final int linkAnnotationHighlightBackgroundColor;
	private final int linkAnnotationHighlightBorderColor;

	AnnotationRenderConfigurationImpl(int linkAnnotationBackgroundColor, int linkAnnotationBorderColor,
			int linkAnnotationHighlightBackgroundColor, int linkAnnotationHighlightBorderColor) {
		this.linkAnnotationBackgroundColor = linkAnnotationBackgroundColor;
		this.linkAnnotationBorderColor = linkAnnotationBorderColor;
		this.linkAnnotationHighlightBackgroundColor = linkAnnotationHighlightBackgroundColor;
		this.linkAnnotationHighlightBorderColor = linkAnnotationHighlightBorderColor;
	}

	@Override
	@ColorInt
	public int getLinkAnnotationBackgroundColor() {
		return linkAnnotationBackgroundColor;
	}

	@Override
	@ColorInt
	public int getLinkAnnotationBorderColor() {
		return linkAnnotationBorderColor;
	}

	@Override
	@ColorInt
	public int getLinkAnnotationHighlightBackgroundColor() {
		return linkAnnotationHighlightBackgroundColor;
	}

	@Override
	@ColorInt
	public int getLinkAnnotationHighlightBorderColor() {
		return linkAnnotationHighlightBorderColor;
	}

	/**
	 * Rebuilds an instance from a parcel written by writeToParcel. Each readValue result is cast
	 * to Integer and unboxed, so the four reads must stay in the order of the four writes. For
	 * example, swapping the first two writes would turn the border color into the background
	 * color.
	 */
	public static final Creator<AnnotationRenderConfigurationImpl> CREATOR = new Creator<AnnotationRenderConfigurationImpl>() {
		@Override
		public AnnotationRenderConfigurationImpl createFromParcel(Parcel source) {
			int linkAnnotationBackgroundColor = (Integer) source.readValue(classLoader);
			int linkAnnotationBorderColor = (Integer) source.readValue(classLoader);
			int linkAnnotationHighlightBackgroundColor = (Integer) source.readValue(classLoader);
			int linkAnnotationHighlightBorderColor = (Integer) source.readValue(classLoader);
			return new AnnotationRenderConfigurationImpl(linkAnnotationBackgroundColor, linkAnnotationBorderColor,
					linkAnnotationHighlightBackgroundColor, linkAnnotationHighlightBorderColor);
		}

		@Override
		public AnnotationRenderConfigurationImpl[] newArray(int size) {
			return new AnnotationRenderConfigurationImpl[size];
		}
	};

	/**
	 * Read only inside createFromParcel and not while CREATOR is constructed, so declaring it
	 * after CREATOR still leaves it set by the time it is used.
	 */
	private static final ClassLoader classLoader = AnnotationRenderConfigurationImpl.class.getClassLoader();

	@Override
	public String toString() {
		return "AnnotationRenderConfiguration{linkAnnotationBackgroundColor=" + linkAnnotationBackgroundColor
				+ ", linkAnnotationBorderColor=" + linkAnnotationBorderColor
				+ ", linkAnnotationHighlightBackgroundColor=" + linkAnnotationHighlightBackgroundColor
				+ ", linkAnnotationHighlightBorderColor=" + linkAnnotationHighlightBorderColor + "}";
	}

	/**
	 * Accepts any AnnotationRenderConfiguration and compares through its getters, so a different
	 * implementation holding the same four colors counts as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof AnnotationRenderConfiguration) {
			AnnotationRenderConfiguration that = (AnnotationRenderConfiguration) o;
			return linkAnnotationBackgroundColor == that.getLinkAnnotationBackgroundColor()
					&& linkAnnotationBorderColor == that.getLinkAnnotationBorderColor()
					&& linkAnnotationHighlightBackgroundColor == that.getLinkAnnotationHighlightBackgroundColor()
					&& linkAnnotationHighlightBorderColor == that.getLinkAnnotationHighlightBorderColor();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Multiplies the running value by 1000003 and XORs in the next color at each step, letting
		// int overflow wrap. Because field position matters, the same colors placed in different
		// fields usually hash differently.
		return (((1000003 ^ linkAnnotationBackgroundColor) * 1000003 ^ linkAnnotationBorderColor) * 1000003
				^ linkAnnotationHighlightBackgroundColor) * 1000003 ^ linkAnnotationHighlightBorderColor;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(getLinkAnnotationBackgroundColor());
		dest.writeValue(getLinkAnnotationBorderColor());
		dest.writeValue(getLinkAnnotationHighlightBackgroundColor());
		dest.writeValue(getLinkAnnotationHighlightBorderColor());
	}

	/**
	 * Returns 0 because the parcel carries only boxed ints and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
