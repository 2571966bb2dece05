/*
 * Maps each named time unit to its java.util.Calendar field constant, kept in the package-visible
 * id; HOUR uses the 12-hour Calendar.HOUR field, not HOUR_OF_DAY.
 */
package com.privovel.print.util;

import java.util.Calendar;

/**
 * 日期对象
 * 
 */

public enum CalendarField {

	DAY(Calendar.DAY_OF_MONTH),

	HOUR(Calendar.HOUR),

	MILLISECOND(Calendar.MILLISECOND),

	MINUTE(Calendar.MINUTE),

	MONTH(Calendar.MONTH),

	SECOND(Calendar.SECOND),

	WEEK(Calendar.WEEK_OF_YEAR),

	YEAR(Calendar.YEAR);

	final int id;

	CalendarField(int argField) {
		id = argField;
	}

}
