/*
 * Collects a fragment manager, a maximum and a result handler through chainable setters. show then
 * builds a fresh NumberPickerDialogFragment from them and adds it under a fixed tag.
 */
package com.codetroopers.betterpickers.numberpicker;

import android.app.FragmentManager;

/**
 * Sets up and shows a {@link NumberPickerDialogFragment} that picks a number from 1 to the
 * maximum.
 */
public class NumberPickerBuilder {
    private static final String FRAG_TAG_NUMBER_PICKER = "numberPickerDialogFragment";
    private FragmentManager mManager;
    /**
     * With the default of 1, the dialog offers only the number 1.
     */
    private int mMaxNumber = 1;
    private NumberPickerDialogFragment.NumberPickerDialogHandler mHandler;

    public NumberPickerBuilder setFragmentManager(FragmentManager manager) {
        mManager = manager;
        return this;
    }

    public NumberPickerBuilder setMaxNumber(int maxNumber) {
        mMaxNumber = maxNumber;
        return this;
    }

    public NumberPickerBuilder setNumberPickerDialogHandler(NumberPickerDialogFragment.NumberPickerDialogHandler handler) {
        mHandler = handler;
        return this;
    }

    /**
     * Each call makes a new fragment, so setters called after show do not reach a dialog already
     * on screen.
     */
    protected NumberPickerDialogFragment getFragment() {
        NumberPickerDialogFragment fragment = new NumberPickerDialogFragment();
        fragment.setMaxNumber(mMaxNumber);
        fragment.setNumberPickerDialogHandler(mHandler);
        return fragment;
    }

    public void show() {
        getFragment().show(mManager, FRAG_TAG_NUMBER_PICKER);
    }
}
