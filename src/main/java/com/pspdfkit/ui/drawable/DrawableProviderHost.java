package com.pspdfkit.ui.drawable;

import android.support.annotation.NonNull;

/**
 * An interface for registering and unregistering {@link com.pspdfkit.ui.drawable.DrawableProvider DrawableProviders}.
 */
public interface DrawableProviderHost {

  /**
   * Registers a {@link com.pspdfkit.ui.drawable.DrawableProvider}.
   *
   * @param provider The provider to register.
   * @see #unregisterDrawableProvider(com.pspdfkit.ui.drawable.DrawableProvider)
   */
  void registerDrawableProvider(@NonNull DrawableProvider provider);

  /**
   * Unregisters the previously registered {@link com.pspdfkit.ui.drawable.DrawableProvider}.
   *
   * @param provider The provider to unregister.
   * @see #registerDrawableProvider(com.pspdfkit.ui.drawable.DrawableProvider)
   */
  void unregisterDrawableProvider(@NonNull DrawableProvider provider);
}
