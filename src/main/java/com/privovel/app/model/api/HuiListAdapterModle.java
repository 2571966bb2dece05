/*
 * Carries one list entry with site, promotion and start and end date strings, and init() derives a
 * bracketed label in lastDate from those dates and the current clock. Dates are read and written
 * with one shared pattern, yyyy/MM/dd HH:mm. init() must run after the dates are set, and it also
 * marks entries that have ended or not yet started with typeId -1 and a status name.
 */
package com.privovel.app.model.api;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HuiListAdapterModle {

	String lastDate;
	
	String img;
	String name;
	String description;
	
	int site_Id;
	String site_name;
	String sitelogo;
	String promname;
	
	String startdate;
	String enddate;
	
	String user_no;
	
	int typeId;
	String typename;
	
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINESE);
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getLastDate() {
		return lastDate;
	}
	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPromname() {
		return promname;
	}
	public void setPromname(String promname) {
		this.promname = promname;
	}
	public int getSite_Id() {
		return site_Id;
	}
	public void setSite_Id(int site_Id) {
		this.site_Id = site_Id;
	}
	public String getSite_name() {
		return site_name;
	}
	public void setSite_name(String site_name) {
		this.site_name = site_name;
	}
	public String getSitelogo() {
		return sitelogo;
	}
	public void setSitelogo(String sitelogo) {
		this.sitelogo = sitelogo;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public int getTypeId() {
		return typeId;
	}
	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}
	public String getTypename() {
		return typename;
	}
	public void setTypename(String typename) {
		this.typename = typename;
	}
	public String getUser_no() {
		return user_no;
	}
	public void setUser_no(String user_no) {
		this.user_no = user_no;
	}

	/**
	 * Checks run in the order end date, start date, same-day end, then days left, and a later
	 * check can overwrite an earlier label. The last two only run while lastDate is null, so a
	 * lastDate set before init() keeps them from running.
	 */
	public void init(){
		
		long rightNow = System.currentTimeMillis();
		long t = 0;
		
		// Any Exception is caught here, as in the start-date block below. If the end date
		// cannot be parsed, t stays 0.
		try {
			Date dt2 = sdf.parse(getEnddate());
			t = dt2.getTime();
			if(rightNow>t){
				setTypename("已结束");
				setTypeId(-1);
				lastDate = "[截止"+sdf.format(dt2)+"]";
			}
		} catch (Exception e) {
		}
		
		try {
			Date dt2 = sdf.parse(getStartdate());
			long startTime = dt2.getTime();
			// A start still in the future overwrites any label the end-date block set.
			if(rightNow<startTime){
				setTypename("未开始");
				setTypeId(-1);
				
				lastDate = "[预告"+sdf.format(dt2)+"]";
			}
		} catch (Exception e) {
		}
		
		if(lastDate==null){
			Calendar cl = Calendar.getInstance();
			try {
				// Comparing the date halves of the formatted strings, split at the space, tells
				// whether the end falls on today's calendar day; end[1] is the HH:mm part.
				String[] today = sdf.format(cl.getTime()).split(" ");
				
				String endDate = getEnddate();				
				String[] end = sdf.format(sdf.parse(endDate)).split(" ");
				
				if(today[0].equals(end[0])){
					lastDate = "[截止今天"+end[1]+"]";
				}
			} catch (Exception e) {
			}
			
			if(lastDate==null){
				// Both times are cut to whole days counted from the epoch before subtracting; e.g.
				// t in day 102 and rightNow in day 100 give s = 2. If the end date failed to
				// parse, t is still 0, so s comes out negative.
				t = t / (24*60*60*1000);
				rightNow = rightNow / (24*60*60*1000);
				
				long s = t - rightNow;
				// Zero or negative counts, including the t = 0 case, are shown as 1 day.
				if(s<=0){
					s=1;
				}
				lastDate = "[剩余 " + s+" 天]";
			}
		}
	}
}
