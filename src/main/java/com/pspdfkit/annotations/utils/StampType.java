package com.pspdfkit.annotations.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The stamps the stamp picker offers, named as a stamp annotation's creator names them.
 */
public enum StampType {
    APPROVED("Approved"),
    NOT_APPROVED("NotApproved"),
    COMPLETED("Completed"),
    FINAL("Final"),
    VOID("Void"),
    REJECTED("Rejected"),
    INITIAL_HERE("InitialHere"),
    SIGN_HERE("SignHere"),
    WITNESS("Witness"),
    /** A stamp with text of the user's own. */
    CUSTOM("Custom");

    /**
     * This field differs from Enum.name(). For example, getName gives "NotApproved" while name()
     * gives "NOT_APPROVED".
     */
    @NonNull private final String name;

    StampType(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /** Status stamps are drawn in bold; custom text is not. */
    public boolean isBold() {
        return this != CUSTOM;
    }

    /** The type of the name, ignoring case; null when no type has it. */
    @Nullable
    public static StampType fromString(@Nullable String name) {
        for (StampType type : values()) {
            // A null argument never matches, so null input returns null. Case is ignored, so
            // "notapproved" gives NOT_APPROVED.
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
