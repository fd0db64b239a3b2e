/*
 * Extends the calendar date picker with a button that opens a radial time picker, so the dialog
 * yields a date plus an hour and minute, defaulting to 21:30. The time picker is created in
 * onCreate and the button is wired in onCreateView. show stores the fragment manager that the
 * button needs. Picked times flow back through onTimeSet into setTime, which updates the fields
 * and the button label.
 */
package com.quavero.chipchip.fbha;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.radialtimepicker.RadialTimePickerDialogFragment;
import com.google.firebase.crash.FirebaseCrash;

public class MyCalendarDatePickerDialogFragment extends
		CalendarDatePickerDialogFragment implements RadialTimePickerDialogFragment.OnTimeSetListener {

	private int hourOfDay = 21;
	private int minute = 30;
	private RadialTimePickerDialogFragment mTimePicker;
	private Button mSetTimeButton;
	private static final String FRAG_TAG_TIME_PICKER = "timePickerDialogFragment";
	private FragmentManager mFragmentManager;
	private View.OnClickListener showTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Until show has been called there is no manager, so a click does nothing.
			if (mFragmentManager != null) {
				mTimePicker.setStartTime(hourOfDay, minute);
				mTimePicker.show(mFragmentManager, FRAG_TAG_TIME_PICKER);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mTimePicker = new RadialTimePickerDialogFragment()
				.setOnTimeSetListener(this);
		mTimePicker.setThemeCustom(R.style.MyCustomBetterPickersRadialTimePickerDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mSetTimeButton = (Button) view.findViewById(R.id.set_time_button);
		mSetTimeButton.setVisibility(View.VISIBLE);
		mSetTimeButton.setOnClickListener(showTimeListener);
		// Writes the stored time onto the newly created button, because setTime skips the label
		// while the button is still null.
		setTime(hourOfDay, minute);
		return view;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		mFragmentManager = manager;
		try {
			// Showing is skipped when the fragment is already added, and any exception thrown
			// while showing is reported instead of rethrown.
			if (!isAdded()){
				super.show(manager, tag);
			}
			
		} catch (Exception e) {
			FirebaseCrash.report(e);
		}
	}

	@Override
	public void onTimeSet(RadialTimePickerDialogFragment dialog,
			int hourOfDay, int minute) {
		setTime(hourOfDay, minute);
	}

	private void setTime(int hourOfDay, int minute) {
		this.hourOfDay = hourOfDay;
		this.minute = minute;
		if (mSetTimeButton != null) {
			mSetTimeButton
					.setText(getString(R.string.my_radial_time_picker_result_value,
							hourOfDay, minute));
		}
	}

	public int getHourOfDay() {
		return hourOfDay;
	}

	public int getMinute() {
		return minute;
	}
}
