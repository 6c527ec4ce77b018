/*
 * Holds search settings as an immutable value that can travel through an Android Parcel: a
 * character count, a snippet length, a current-page flag and an optional result limit.
 * writeToParcel writes the four values in field order, and CREATOR reads them back in that order.
 * equals and hashCode use all four, treating a null limit as a value of its own.
 */
package com.pspdfkit.configuration.search;

import android.os.Parcel;
import android.support.annotation.Nullable;

final class SearchConfigurationImpl extends SearchConfiguration {
	private final int startSearchChars;
	private final int snippetLength;
	private final boolean startSearchOnCurrentPage;
	/**
	 * May be null. It is kept as an Integer so that null survives the parcel round trip and takes
	 * part in equals and hashCode.
	 */
	private final Integer maxSearchResults;

	SearchConfigurationImpl(int startSearchChars, int snippetLength, boolean startSearchOnCurrentPage, Integer maxSearchResults) {
		this.startSearchChars = startSearchChars;
		this.snippetLength = snippetLength;
		this.startSearchOnCurrentPage = startSearchOnCurrentPage;
		this.maxSearchResults = maxSearchResults;
	}

	@Override
	public int getStartSearchChars() {
		return startSearchChars;
	}

	@Override
	public int getSnippetLength() {
		return snippetLength;
	}

	@Override
	public boolean getStartSearchOnCurrentPage() {
		return startSearchOnCurrentPage;
	}

	@Override
	@Nullable
	public Integer getMaxSearchResults() {
		return maxSearchResults;
	}

	/**
	 * The first three reads are cast and unboxed, while the limit stays boxed. A null written by
	 * writeValue therefore comes back as null instead of failing on unboxing. The reads must
	 * follow the write order.
	 */
	public static final Creator<SearchConfigurationImpl> CREATOR = new Creator<SearchConfigurationImpl>() {
		@Override
		public SearchConfigurationImpl createFromParcel(Parcel source) {
			int startSearchChars = (Integer) source.readValue(classLoader);
			int snippetLength = (Integer) source.readValue(classLoader);
			boolean startSearchOnCurrentPage = (Boolean) source.readValue(classLoader);
			Integer maxSearchResults = (Integer) source.readValue(classLoader);
			return new SearchConfigurationImpl(startSearchChars, snippetLength, startSearchOnCurrentPage, maxSearchResults);
		}

		@Override
		public SearchConfigurationImpl[] newArray(int size) {
			return new SearchConfigurationImpl[size];
		}
	};

	private static final ClassLoader classLoader = SearchConfigurationImpl.class.getClassLoader();

	@Override
	public String toString() {
		return "SearchConfiguration{startSearchChars=" + startSearchChars + ", snippetLength=" + snippetLength
				+ ", startSearchOnCurrentPage=" + startSearchOnCurrentPage + ", maxSearchResults=" + maxSearchResults + "}";
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof SearchConfiguration) {
			SearchConfiguration that = (SearchConfiguration) o;
			// The limit is compared null-safely: null equals only null, so a limit of 5 against a
			// null limit gives false, while two null limits match.
			return startSearchChars == that.getStartSearchChars()
					&& snippetLength == that.getSnippetLength()
					&& startSearchOnCurrentPage == that.getStartSearchOnCurrentPage()
					&& (maxSearchResults == null ? that.getMaxSearchResults() == null : maxSearchResults.equals(that.getMaxSearchResults()));
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The flag contributes 1231 for true and 1237 for false, the same values Boolean.hashCode
		// uses. A null limit contributes 0, and each step multiplies by 1000003 before the XOR.
		return (((1000003 ^ startSearchChars) * 1000003 ^ snippetLength) * 1000003 ^ (startSearchOnCurrentPage ? 1231 : 1237))
				* 1000003 ^ (maxSearchResults == null ? 0 : maxSearchResults.hashCode());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(getStartSearchChars());
		dest.writeValue(getSnippetLength());
		dest.writeValue(getStartSearchOnCurrentPage());
		dest.writeValue(getMaxSearchResults());
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
