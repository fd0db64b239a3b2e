package com.quavero.chipchip.fbha.enums;

/**
 * Loading direction type
 */
public enum LoadingDirection {
    /**
     * UP prepends older messages, DOWN appends newer ones, CENTER replaces the list.
     */
    DOWN, CENTER, UP
}
