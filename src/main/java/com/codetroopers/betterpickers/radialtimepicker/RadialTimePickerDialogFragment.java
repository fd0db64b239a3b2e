/*
 * Shows the platform TimePicker in 24-hour form in a dialog, preset to the time from setStartTime;
 * done passes the shown hour and minute to the listener and closes. The chainable setters must run
 * before the fragment is created, because onCreate reads the theme and onCreateView reads the
 * start time.
 */
package com.codetroopers.betterpickers.radialtimepicker;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.quavero.chipchip.fbha.R;

/**
 * A 24-hour time picker dialog on the platform's TimePicker, starting at the given time; the done
 * button reports the chosen time.
 */
public class RadialTimePickerDialogFragment extends DialogFragment {
    private OnTimeSetListener mCallback;
    /**
     * Hour and minute default to 0, so an unset start time shows 00:00.
     */
    private int mHourOfDay;
    private int mMinute;
    /**
     * A value of 0 means no custom theme, and the dialog keeps its default style.
     */
    private int mStyleResId;

    public interface OnTimeSetListener {
        void onTimeSet(RadialTimePickerDialogFragment dialog, int hourOfDay, int minute);
    }

    public RadialTimePickerDialogFragment setOnTimeSetListener(OnTimeSetListener callback) {
        mCallback = callback;
        return this;
    }

    public RadialTimePickerDialogFragment setStartTime(int hourOfDay, int minute) {
        mHourOfDay = hourOfDay;
        mMinute = minute;
        return this;
    }

    public RadialTimePickerDialogFragment setThemeCustom(int styleResId) {
        mStyleResId = styleResId;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mStyleResId != 0) {
            // setStyle only takes effect before the dialog is created, which is why it runs here
            // in onCreate.
            setStyle(STYLE_NORMAL, mStyleResId);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.radial_time_picker_dialog, container, false);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        // In 24-hour view the hour runs from 0 to 23, matching the hourOfDay the listener
        // receives.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mHourOfDay);
        timePicker.setCurrentMinute(mMinute);
        view.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onTimeSet(RadialTimePickerDialogFragment.this,
                            timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                }
                dismiss();
            }
        });
        return view;
    }
}
