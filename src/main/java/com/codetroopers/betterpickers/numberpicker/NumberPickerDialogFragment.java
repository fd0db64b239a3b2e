/*
 * Shows the platform NumberPicker in a dialog with the range 1 to mMaxNumber; done passes the
 * value to the handler and closes. The builder sets the maximum and the handler before the dialog
 * is shown. An optional create-view listener gets the inflated view last, so it can adjust it.
 */
package com.codetroopers.betterpickers.numberpicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.quavero.chipchip.fbha.R;

/**
 * A number picker dialog on the platform's NumberPicker. Its layout also holds R.id.from_which,
 * hidden until a NumberPickerCreateViewListener shows it. The done button reports the number.
 */
public class NumberPickerDialogFragment extends DialogFragment {
    private NumberPickerCreateViewListener mCreateViewListener;
    private NumberPickerDialogHandler mHandler;
    private int mMaxNumber;

    public interface NumberPickerDialogHandler {
        void onDialogNumberSet(int number);
    }

    public void setOnCreateViewListener(NumberPickerCreateViewListener listener) {
        mCreateViewListener = listener;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created.
     */
    void setMaxNumber(int maxNumber) {
        mMaxNumber = maxNumber;
    }

    void setNumberPickerDialogHandler(NumberPickerDialogHandler handler) {
        mHandler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.number_picker_dialog, container, false);
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // With mMaxNumber 5, the picker offers 1 to 5.
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(mMaxNumber);
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHandler != null) {
                    mHandler.onDialogNumberSet(numberPicker.getValue());
                }
                dismiss();
            }
        });
        // Called after the picker and the done button are set up, so the listener sees the
        // finished view.
        if (mCreateViewListener != null) {
            mCreateViewListener.onCreateViewUpdate(view);
        }
        return view;
    }
}
