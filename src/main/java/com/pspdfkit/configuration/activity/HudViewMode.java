/*
 * Declares four constant values of a mode type, without fields or behavior.
 */
package com.pspdfkit.configuration.activity;

public enum HudViewMode {
    HUD_VIEW_MODE_AUTOMATIC,
    HUD_VIEW_MODE_AUTOMATIC_BORDER_PAGES,
    HUD_VIEW_MODE_VISIBLE,
    HUD_VIEW_MODE_HIDDEN
}
