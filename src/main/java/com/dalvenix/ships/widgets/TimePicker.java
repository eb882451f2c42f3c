/*
 * Runs two dialogs in sequence on one calendar. The date dialog writes the chosen day and then
 * opens the time dialog. The time dialog sets the hour and minute, marks the value as set, shows
 * it as this view's text and notifies the listener.
 */
package com.dalvenix.ships.widgets;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.TextView;

import com.dalvenix.ships.interfaces.OnTimeSettedListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Shows the delivery time picked with showDatePicker: a date, then a time. getTime gives it as
 * "HH:mm dd/MM/yyyy", or "" before a time is picked.
 */
public class TimePicker extends TextView {
	/**
	 * Starts at the current time, which the dialogs offer as their first value; later picks start
	 * from the last chosen value.
	 */
	private final Calendar calendar = Calendar.getInstance();
	private boolean setted;
	private OnTimeSettedListener listener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeSettedListener(OnTimeSettedListener listener) {
		this.listener = listener;
	}

	public void showDatePicker() {
		new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// Only the date changes here; if the time dialog is then cancelled, the date stays
				// changed but setted and the shown text stay as before.
				calendar.set(year, month, day);
				showTimePicker();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void showTimePicker() {
		new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				calendar.set(Calendar.MINUTE, minute);
				setted = true;
				setText(getTime());
				if (listener != null) {
					listener.onTimeSetted();
				}
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
	}

	public String getTime() {
		return setted ? new SimpleDateFormat("HH:mm dd/MM/yyyy", Locale.US).format(calendar.getTime()) : "";
	}
}
