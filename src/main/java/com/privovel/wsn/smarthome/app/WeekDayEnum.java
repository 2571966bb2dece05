/*
 * Weekdays numbered from 1 for Monday to 7 for Sunday, each with a Chinese label.
 */
package com.privovel.wsn.smarthome.app;

/**
 * 星期（场景的每周计划）
 */
public enum WeekDayEnum {
	MONDAY(1, "周一")
	, TUESDAY(2, "周二")
	, WEDNESDAY(3, "周三")
	, THURSDAY(4, "周四")
	, FRIDAY(5, "周五")
	, SATURDAY(6, "周六")
	, SUNDAY(7, "周日");

	private int weekDay;
	private String description;

	WeekDayEnum(int weekDay, String description) {
		this.weekDay = weekDay;
		this.description = description;
	}

	/**
	 * Returns null for any value outside 1 to 7. Calendar.DAY_OF_WEEK uses 1 for Sunday, while
	 * here 1 is Monday, so Calendar values must be mapped before lookup.
	 */
	public static WeekDayEnum forWeekDayId(int weekDay) {
		for (WeekDayEnum item : values()) {
			if (item.weekDay == weekDay) {
				return item;
			}
		}
		return null;
	}

	public int getWeekDay() {
		return weekDay;
	}

	public String getDescription() {
		return description;
	}
}
