/*
 * Names six ways a set of messages can be selected, including search.
 */
package com.quavero.chipchip.fbha.enums;

/**
 * Selection mode type
 */
public enum SelectionMode {
    BY_DATE, BY_FIRST_TIMESTAMP, BY_TIMESTAMP, BY_NUMBER_BEGIN, SEARCH, BY_NUMBER_END
}
