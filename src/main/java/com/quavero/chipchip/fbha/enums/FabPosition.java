package com.quavero.chipchip.fbha.enums;

/**
 * List of FabPosition available for use with quick action button
 */
public enum FabPosition {
    /**
     * Placements offered for the quick action button.
     */
    BOTTOM_END, CENTER_VERTICAL_END, CENTER_VERTICAL_START
}
