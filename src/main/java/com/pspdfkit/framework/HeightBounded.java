/*
 * Exposes three int heights: a minimum, a suggested and a maximum.
 */
package com.pspdfkit.framework;

public interface HeightBounded {

    int getMinimumHeight();

    int getSuggestedHeight();

    int getMaximumHeight();
}
