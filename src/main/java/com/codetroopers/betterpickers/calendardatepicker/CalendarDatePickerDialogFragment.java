/*
 * Shows the platform DatePicker in a dialog. When done is tapped, it hands the picked year, month
 * and day to the listener given through the chainable setOnDateSetListener, then closes.
 */
package com.codetroopers.betterpickers.calendardatepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.quavero.chipchip.fbha.R;

/**
 * A date picker dialog on the platform's DatePicker. Its layout also holds R.id.set_time_button,
 * hidden here, for subclasses that pick a time too. The done button reports the date.
 */
public class CalendarDatePickerDialogFragment extends DialogFragment {
    /**
     * Null until setOnDateSetListener is called; in that case done only closes the dialog.
     */
    private OnDateSetListener mCallBack;

    public interface OnDateSetListener {
        void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth);
    }

    public CalendarDatePickerDialogFragment setOnDateSetListener(OnDateSetListener listener) {
        mCallBack = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calendar_date_picker_dialog, container, false);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    // The date is read when done is tapped; getMonth counts from 0, so January
                    // arrives as monthOfYear 0.
                    mCallBack.onDateSet(CalendarDatePickerDialogFragment.this, datePicker.getYear(),
                            datePicker.getMonth(), datePicker.getDayOfMonth());
                }
                // Runs whether or not a listener is set, so done always closes the dialog.
                dismiss();
            }
        });
        return view;
    }
}
