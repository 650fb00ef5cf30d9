/*
 * Callbacks for the schedule picker; OnSelectSchedule receives the chosen date key and hour key.
 */
package com.rallelia.app.artisan.ui.schedule.picker;

import java.util.HashMap;

public interface SchedulePickerListener {
	public void getSchedule(HashMap<String, Object> schedule);
	public void OnSelectSchedule(String date, String time);
}
