package com.pspdfkit.document.providers;

import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Implemented by sources whose document location can be given as a Uri.
 */
public interface DocumentUriProvider {
  /**
   * Access method to the document Uri.
   *
   * @return Uri representing the location of the document.
   */
  @NonNull Uri getUri();
}
