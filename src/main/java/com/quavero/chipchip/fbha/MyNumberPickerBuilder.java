/*
 * Extends the number picker builder so each dialog it creates shows a from_which switch. The
 * switch's state is kept in isFromBegin, which the caller reads back.
 */
package com.quavero.chipchip.fbha;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.codetroopers.betterpickers.numberpicker.NumberPickerBuilder;
import com.codetroopers.betterpickers.numberpicker.NumberPickerCreateViewListener;
import com.codetroopers.betterpickers.numberpicker.NumberPickerDialogFragment;

public class MyNumberPickerBuilder extends NumberPickerBuilder implements NumberPickerCreateViewListener {
	private boolean isFromBegin = true;

	public boolean isFromBegin() {
		return isFromBegin;
	}

	@Override
	protected NumberPickerDialogFragment getFragment() {
		NumberPickerDialogFragment fragment = super.getFragment();
		// Registering the builder here makes the fragment call onCreateViewUpdate with its created
		// view.
		fragment.setOnCreateViewListener(this);
		return fragment;
	}

	@Override
	public void onCreateViewUpdate(View view) {
		SwitchCompat switchButton = (SwitchCompat) view.findViewById(R.id.from_which);
		// Layouts without the switch are left alone. The flag starts true and persists across
		// every dialog built by this builder.
		if (switchButton != null){
			switchButton.setVisibility(View.VISIBLE);
			switchButton.setChecked(isFromBegin);
			switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isFromBegin = isChecked;
				}
			});
		}
	}

}
