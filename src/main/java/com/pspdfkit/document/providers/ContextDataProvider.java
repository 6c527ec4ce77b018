/*
 * Gives document data sources an application context that is fetched from the framework registry
 * on first use and then reused.
 */
package com.pspdfkit.document.providers;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FrameworkRegistry;

/**
 * Base class for classes that need to access the application context.
 */
public abstract class ContextDataProvider implements DocumentDataSource {

  private Context context;

  @NonNull @Keep
  protected Context getContext() {
    if (context == null) {
      context = FrameworkRegistry.getContext();

      // A null result here means initialization has not run; throwing keeps the @NonNull promise,
      // and the next call retries.
      if (context == null) {
        throw new IllegalStateException("PSPDFKit has not been initialized yet!");
      }
    }

    return context;
  }

}
