/*
 * Callbacks a calendar view reports to: day selection, displayed-month changes and title clicks.
 */
package com.syrerix;

import java.util.Date;

public interface onMFCalendarViewListener {
	public void onDateChanged( String day_dd_MM_yyyy );
	public void onDisplayedMonthChanged( int month, int year, String month_MMMM_yyyy );
	public void onTitleClick ( Date current_month );

}
