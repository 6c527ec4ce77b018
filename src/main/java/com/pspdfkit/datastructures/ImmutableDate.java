/*
 * Wraps a point in time as a java.util.Date whose overridden setters throw instead of changing it.
 * The constructor copies the source date's milliseconds, so later changes to the source do not
 * reach this object; callers that need another value must make their own copy.
 */
package com.pspdfkit.datastructures;

import java.util.Date;

public final class ImmutableDate extends Date {

    /**
     * Only the epoch milliseconds are taken; a null date throws NullPointerException.
     */
    public ImmutableDate(Date date) {
        super(date.getTime());
    }

    @Override
    public final void setDate(int date) {
        // IllegalAccessError is an Error, not an Exception, so catch blocks for Exception will not
        // stop it.
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }

    @Override
    public final void setHours(int hours) {
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }

    @Override
    public final void setMinutes(int minutes) {
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }

    @Override
    public final void setMonth(int month) {
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }

    @Override
    public final void setSeconds(int seconds) {
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }

    /**
     * setTime can replace the whole instant in one call, so it is blocked like the field setters.
     */
    @Override
    public final void setTime(long milliseconds) {
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }

    @Override
    public final void setYear(int year) {
        throw new IllegalAccessError(
                "This Date is immutable, create a copy before changing it.");
    }
}
