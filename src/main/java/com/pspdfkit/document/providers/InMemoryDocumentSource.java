package com.pspdfkit.document.providers;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.pspdfkit.framework.ColorHelper;
import com.pspdfkit.framework.PdfLog;

/**
 * A simple {@link DocumentDataSource} implementation,
 * which wraps around a PDF document stored in memory as a byte[].
 * It's your responsibility that the array can be read while the PDF is being rendered.
 */
public class InMemoryDocumentSource implements Parcelable, DocumentDataSource {

  @NonNull private byte[] data;
  @NonNull private byte[] buffer = new byte[8192];

  /**
   * This map keeps <code>pdfId -> pdfData</code> references, to support passing the data via Parcel.
   */
  private static ArrayMap<String, byte[]> parcelCache = new ArrayMap<>();
  @Nullable private String cachedId = null;

  /**
   * Creates a new source with given in-memory PDF byte array.
   *
   * @param pdfData The PDF data. Must not be null.
   */
  public InMemoryDocumentSource(@NonNull byte[] pdfData) {
    if (pdfData == null) {
      throw new IllegalArgumentException("PDF data must not be null!");
    }
    this.data = pdfData;
  }

  @NonNull @Override
  public byte[] readBytes(long count, long position) {
    // Grow the buffer if the request is larger than it
    if (count > buffer.length) {
      // The buffer only ever grows, so after one large read every later read reuses that larger
      // array.
      buffer = new byte[(int)count];
    }

    // Positions and counts are cast to int, so only arrays under 2 GiB are addressable; a range
    // past the end of the data throws.
    System.arraycopy(data, (int)position, buffer, 0, (int)count);
    // The same array is returned on every call and is overwritten by the next read, and it may
    // hold more than count bytes.
    return buffer;
  }

  @Override
  public long getSize() {
    return data.length;
  }

  @NonNull @Override
  public String getDocumentId() {
    // Memoize the computed id.
    if (cachedId == null) {
      // The id is derived from the full data once; release() does not clear it.
      cachedId = ColorHelper.toDocumentId(data);
    }
    return cachedId;
  }

  @Nullable @Override
  public String getFilePath() {
    return null;
  }

  @Override
  public void release() {
    // Drop the reference to the document data.
    data = new byte[0];
  }

  protected InMemoryDocumentSource(Parcel in) {
    // Only the id travels in the Parcel; the bytes are looked up in the static cache filled by
    // writeToParcel.
    final String pdfId = in.readString();
    if (parcelCache.containsKey(pdfId)) {
      data = parcelCache.get(pdfId);
      // Each cache entry is consumed by one restore, so a second unparcel of the same id falls
      // back to empty data.
      parcelCache.remove(pdfId);
    } else {
      PdfLog.log(7, "PSPDFKit", "Could not restore PDF activity - memory PDF data is not valid after process death.");
      // A new process has an empty static cache, so data written before process death cannot be
      // recovered.
      data = new byte[0];
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    final String documentId = getDocumentId();
    // A duplicate id replaces the earlier entry.
    parcelCache.put(documentId, data);
    dest.writeString(documentId);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<InMemoryDocumentSource> CREATOR = new Creator<InMemoryDocumentSource>() {
    @Override
    public InMemoryDocumentSource createFromParcel(Parcel in) {
      return new InMemoryDocumentSource(in);
    }

    @Override
    public InMemoryDocumentSource[] newArray(int size) {
      return new InMemoryDocumentSource[size];
    }
  };
}
