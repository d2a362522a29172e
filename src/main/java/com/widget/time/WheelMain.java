/*
 * Binds the DatePicker and TimePicker of an inflated timepicker layout. initDateTimePicker sets
 * both pickers, and getTime reads them back as one string. hasTime is fixed at construction and
 * decides both whether the time picker is visible and whether getTime appends a time.
 */
package com.widget.time;

import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.mibevo.vidyosample.R;

/** timepicker 布局里的日期和时间选择器 */
public class WheelMain {
	public int screenheight;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private boolean hasTime;

	public WheelMain(View view, boolean hasTime) {
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		this.hasTime = hasTime;
	}

	/** 只选日期 */
	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month 从 0 开始 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		datePicker.updateDate(year, month, day);
		// The 24-hour view keeps the hours set and read here in 0–23, matching the HH in getTime.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setVisibility(hasTime ? View.VISIBLE : View.GONE);
	}

	/** "yyyy-MM-dd HH:mm"，只选日期时为 "yyyy-MM-dd" */
	public String getTime() {
		// getMonth is 0-based, so 1 is added; month 0, day 5 prints as "-01-05".
		String date = String.format("%d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1,
				datePicker.getDayOfMonth());
		if (!hasTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
	}
}
