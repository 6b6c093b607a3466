/*
 * Adds nothing to TimePicker: no radial drawing or touch handling.
 */
package com.doomonafireball.betterpickers.radialtimepicker;

import android.content.Context;
import android.widget.TimePicker;

/**
 * Replacement for the picker library's clock face: the platform's time picker view, which
 * RadialTimePickerDialog shows and hands to its listener.
 */
public class RadialPickerLayout extends TimePicker {

	public RadialPickerLayout(Context context) {
		super(context);
	}
}
