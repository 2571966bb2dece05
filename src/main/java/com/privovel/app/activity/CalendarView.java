/*
 * Lets the user pick an ordered series of dates, and optionally times, from JSON passed in the
 * initData extra, then hands them back to a web page. Each entry in the Data array becomes a
 * ViewPager page with its own title, intro, date text and time text. A single calendar widget is
 * moved into whichever page is selected, and a tapped day is written into that page only after an
 * ordering check against earlier pages. The done action checks every page, stores returnDate and
 * returnTime arrays in the original JSON and returns it as the activity result, which the static
 * returnDate turns into a JavaScript callback call.
 */
package com.privovel.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.interfaces.IWebView;
import com.privovel.app.page.PagerSlidingTabStrip;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DateUtil;
import com.privovel.app.view.dialog.DialogView;
import com.syrerix.MFCalendarView;
import com.syrerix.onMFCalendarViewListener;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class CalendarView extends FragmentActivity{
	/**
	 * Single calendar widget taken from the layout in initView; onPageSelected moves it into the
	 * current page, so only one page shows it at a time.
	 */
	MFCalendarView mf;
	String initData;
	/**
	 * Used by the date picker dialog; gives zero-padded yyyy-MM-dd text that ptr and the DateUtil
	 * parsing accept.
	 */
	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
	int h_title = 40;
	int height = 260;
	/**
	 * Becomes true as soon as any Data entry has a non-empty initTime and never turns back; from
	 * then on every page also needs a time before Return succeeds, and picking a day opens the
	 * time picker.
	 */
	boolean hmHasTime=false;
	/**
	 * Page containers in Data order; these are the same objects as in viewPagerViews, and index i
	 * here is page i and title i in titleList.
	 */
	List<LinearLayout> list = new ArrayList<LinearLayout>() ;
	
	int pad = 3;
	JSONObject initJSONObj;
	/**
	 * Used with find(), so a text only has to contain a digits-dash-digits-dash-digits run;
	 * placeholder texts such as 未选择 fail it and mark a page as unset.
	 */
	Pattern ptr = Pattern.compile("\\d+\\-\\d+\\-\\d+");
	Pattern ptrTime = Pattern.compile("\\d+:\\d+");
	/**
	 * Dotted JavaScript identifier, for example app.onDates, which a callback name must match
	 * before it is spliced into a javascript: URL.
	 */
	private static final Pattern CALLBACK_NAME = Pattern.compile("[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*");
	
	private List<String> titleList;
	private ViewPager businessViewager;
	private ArrayList<View> viewPagerViews;
	/**
	 * Index of the page the calendar currently writes into; checkChange sets it, and it bounds the
	 * ordering checks in checkDate and checkTime.
	 */
	private int nowIndex=0;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	private BusinessInfoPageAdeapter fragmentPagerAdapter;
	
	
	@SuppressWarnings("deprecation")
	@Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        setContentView(R.layout.activity_calendar_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // Top bar spec with a left cancel button and a right done button, whose params name finish
        // and Return.
        String jsonParam  = "CUSTOMTOPBAR{buttons:[{id:'returnBtn',img:'glyphicons_224_chevron_left',title:'取消',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true},{id:'1',img:'glyphicons_152_check',action:'openFun',title:'完成',param:'Return',type:'normal',algin:'right',enable:true}]}";
        CustomMenuUtil.initCustomMenuBar(this,null, jsonParam);
        
        initData = this.getIntent().getStringExtra("initData");
        // The parsed object is kept so Return can add its results to it and pass every original
        // key, including callback, back out.
        initJSONObj = JSONObject.parseObject(initData);
        
        // Without a non-empty Data array there is nothing to pick, so the activity closes without
        // setting a result.
        if(!initJSONObj.containsKey("Data")){
        	this.finish();
        }else{
        	JSONArray jsonArray = initJSONObj.getJSONArray("Data");
        	if(jsonArray.size()==0){
        		this.finish();
        	}else{
        		businessViewager =  (ViewPager) this.findViewById(R.id.pager);
        		pagerSlidingTabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
        		viewPagerViews = new ArrayList<View>();
        		titleList = new ArrayList<String>();
        		titleList.clear();
        		
        		// initView has to run before the adapter is built, because it fills titleList,
        		// viewPagerViews and list and finds mf.
        		initView(jsonArray);
        		fragmentPagerAdapter = new BusinessInfoPageAdeapter(titleList);
        		businessViewager.setAdapter(fragmentPagerAdapter);
        		businessViewager.setCurrentItem(0);
        		pagerSlidingTabStrip.setViewPager(businessViewager);
        		initTabsValue();
        		
        		checkChange(0);
        		ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener(){

    				@Override
    				public void onPageScrollStateChanged(int arg0) {
    				}

    				@Override
    				public void onPageScrolled(int arg0, float arg1, int arg2) {

    				}

    				@Override
    				public void onPageSelected(int position) {
    					// move the shared calendar view into the selected page
			        	LinearLayout findViewById = (LinearLayout) list.get(position).findViewById(R.id.mcCainter);
			        	LinearLayout parent = (LinearLayout)mf.getParent();
			        	// mf has to be detached first, because a view that already has a parent
			        	// cannot be added to another.
			        	parent.removeView(mf);
			        	
			        	findViewById.addView(mf);
    					checkChange(position);
    				}};
        		pagerSlidingTabStrip.setOnPageChangeListener(listener);
        		// Called by hand so that mf is moved into page 0 and shows that page's date before
        		// any swipe happens.
        		listener.onPageSelected(0);
        		
        		mf.setOnCalendarViewListener(new onMFCalendarViewListener(){
    				@Override
    				public void onDateChanged(String gotoDateString) {
    					// Each day tapped on the calendar is offered to the current page, which
    					// takes it only if the pages stay in order.
    					setPageChooseDate(gotoDateString);
    				}

    				@Override
    				public void onDisplayedMonthChanged(int month, int year,String title) {
    				}

    				@Override
    				public void onTitleClick(Date gotoDate) {
    					// Tapping the month title opens a date picker dialog, so the user can jump
    					// the calendar to a distant date.
    					final Dialog commonDialog = new Dialog(CalendarView.this, R.style.dialog);
    			        LayoutInflater inflater = commonDialog.getLayoutInflater();
    			        View view = inflater.inflate(R.layout.dialog_time_choose, null);
    			        commonDialog.setContentView(view);
    			        DatePicker datePicker1 = (DatePicker)view.findViewById(R.id.datePicker1); 
    			        final Button confirmBtn = (Button)view.findViewById(R.id.confirmBtn);

    			        Calendar calendar = Calendar.getInstance();
    			        calendar.setTime(gotoDate);
    			        // The first tag is built from the calendar fields without zero padding, so
    			        // month index 2 and day 5 give -3-5; once the picker is moved, the tag is
    			        // replaced by the padded format text.
    			        confirmBtn.setTag(calendar.get(Calendar.YEAR)+"-"+(calendar.get(Calendar.MONTH)+1)+"-"+calendar.get(Calendar.DAY_OF_MONTH));
    			        datePicker1.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),new DatePicker.OnDateChangedListener(){

    						@Override
    						public void onDateChanged(DatePicker arg0, int arg1,int arg2, int arg3) {
    							Calendar calendar = Calendar.getInstance();
    					        calendar.set(arg1, arg2, arg3); 
    					        confirmBtn.setTag(format.format(calendar.getTime()));
    						}});
    			        
    			        confirmBtn.setOnClickListener(new View.OnClickListener(){
    						@Override
    						public void onClick(View arg0) {
    							// The tag always holds the last picked date, so confirming without
    							// moving the picker keeps the starting date.
    							mf.setDate((String) confirmBtn.getTag());
    							mf.refreshCalendar();
    							commonDialog.dismiss();
    						}});   
    			        
    			        commonDialog.setCanceledOnTouchOutside(false);
    			        commonDialog.setCancelable(true);
    			        commonDialog.show();
    				}});
            

        	}
        }
	}

    private void checkChange(int nowState) {// 状态发生改变
    	// Loads the page's date into the calendar: a text that contains a date is shown, and
    	// anything else sends today.
    	if(nowState<=list.size()){
    		nowIndex=nowState;
    		String setDate = getPageChooseDate(nowIndex);
    		if(ptr.matcher(setDate).find()){
    			mf.setDate(setDate);
    		}else{
    			mf.setDate("today");
    		}
    		mf.refreshCalendar();
    	}
    }
    
    /**
     * Checks whether newDate can go on the current page: each earlier page must already hold a
     * date, and the dates of pages 0 through nowIndex, with newDate last, must not decrease. For
     * nowIndex 2 the array has three slots, two read from pages 0 and 1 and the last from newDate.
     * A bad earlier page toasts that page's title; a descending pair toasts both titles, resets
     * the current page's date to 未选择 and hides its time.
     */
    private boolean checkDate(String newDate){
    	Long[] dates = new Long[nowIndex+1];
    	for(int i=0;i<nowIndex;i++){
			LinearLayout view = list.get(i);
			TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
			String date = findViewById.getText().toString();
			boolean recordOK=true;
			if(!ptr.matcher(date).find()){
				recordOK=false;
			}
			if(!recordOK){
				DialogView.toastShow(this.getApplicationContext(), getTitle(i)+"错误,请重新选择");
				return false;
			}else{
				dates[i] = DateUtil.stringtoDate(date,"yyyy-MM-dd").getTime();
			}
		}
    	dates[nowIndex] = DateUtil.stringtoDate(newDate,"yyyy-MM-dd").getTime();
		// The dates.length bound keeps the last slot from being compared past the end of the
		// array.
		for(int i=0;i<=nowIndex;i++){
			if(dates.length>i+1){
				if(dates[i+1]!=null && dates[i]>dates[i+1]){
					DialogView.toastShow(this.getApplicationContext(),titleList.get(i)+" 大于 "+titleList.get(i+1)+",请重新选择");
					LinearLayout view = list.get(nowIndex);
					TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
					findViewById.setText("未选择");
					view.findViewById(R.id.tvTime).setVisibility(View.GONE);
					return false;
				}
			}
		}
		return true;
    }
    /**
     * Same ordering check as checkDate, but down to the minute: each earlier page needs both a
     * date and a time, and the current page's date text is joined with newTime before comparing.
     * The time picker calls it before it writes a chosen time.
     */
    public boolean checkTime(String newTime){
    	Long[] dates = new Long[nowIndex+1];
    	for(int i=0;i<nowIndex;i++){
			LinearLayout view = list.get(i);
			TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
			String date = findViewById.getText().toString();
			
			findViewById = (TextView) view.findViewById(R.id.tvTime);
			String time = findViewById.getText().toString();

			boolean recordOK=true;
			if(!ptr.matcher(date).find() || !ptrTime.matcher(time).find()){
				recordOK=false;
			}
			if(!recordOK){
				DialogView.toastShow(this.getApplicationContext(), getTitle(i)+"错误,请重新选择");
				return false;
			}else{
				date +=" "+time;
				dates[i] = DateUtil.stringtoDate(date,"yyyy-MM-dd HH:mm").getTime();
			}
		}
    	TextView findViewById = (TextView) list.get(nowIndex).findViewById(R.id.tvDate);
    	dates[nowIndex] = DateUtil.stringtoDate(findViewById.getText()+" "+newTime,"yyyy-MM-dd HH:mm").getTime();
		
    	for(int i=0;i<=nowIndex;i++){
			if(dates.length>i+1){
				if(dates[i+1]!=null && dates[i]>dates[i+1]){
					DialogView.toastShow(this.getApplicationContext(),titleList.get(i)+" 大于 "+titleList.get(i+1)+",请重新选择");
					LinearLayout view = list.get(nowIndex);
					findViewById = (TextView) view.findViewById(R.id.tvDate);
					findViewById.setText("未选择");
					view.findViewById(R.id.tvTime).setVisibility(View.GONE);
					return false;
				}
			}
		}
		return true;
    }
	/**
	 * 头标题，返回当前选择的日期
	 * @param index 当前下标
	 */
	public String getPageChooseDate(int index){
		TextView findViewById = (TextView) list.get(index).findViewById(R.id.tvDate);
		String text = (String) findViewById.getText();
		return text;
	}
	/**
	 * 头标题，返回当前选择的时间
	 * @param index 当前下标
	 */
	public String getPageChooseTime(int index){
		TextView findViewById = (TextView) list.get(index).findViewById(R.id.tvTime);
		String text = (String) findViewById.getText();
		return text;
	}
	
	/**
	 * 头标题，设置当前选择的日期
	 */
	public void setPageChooseDate(String date){
		// Only a day that passes the order check is written; when pages carry times, the page's
		// time view is clicked to open the time picker at once, and this also works while that
		// view is hidden.
		if(checkDate(date))
		{
			LinearLayout view = list.get(nowIndex);
			TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
			findViewById.setText(date);
			if(hmHasTime){
				TextView findViewById2 = (TextView) view.findViewById(R.id.tvTime);
				findViewById2.performClick();
			}else{
				if(nowIndex<list.size()-1){
				}
			}
		}
	}

	/**
	 * 标题
	 * @param index
	 */
	public String getTitle(int index){
		return titleList.get(index);
	}
	
	/**
	 * Handler for the done action: every page needs a date, plus a time when hmHasTime is set, and
	 * the pages must be in non-decreasing order. On success the date and time strings go into the
	 * saved init JSON as returnDate and returnTime, and the whole JSON string is returned under
	 * the returnDate extra with RESULT_OK. On any failure a toast is shown and the activity stays
	 * open.
	 */
	public void Return() {
    	int size = list.size();
    	Long[] dates = new Long[size];
		String[] dataStrArr = new String[size];
		String[] timeStrArr = new String[size];
		
    	for(int i=0;i<dates.length;i++){
			LinearLayout view = list.get(i);
			TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
			String date = findViewById.getText().toString();
			boolean recordOK=true;
			boolean recordTime=true;
			String time ="";
			if(hmHasTime){
				findViewById = (TextView) view.findViewById(R.id.tvTime);
				time = findViewById.getText().toString();
				recordTime = ptrTime.matcher(time).find();
			}
			if(!ptr.matcher(date).find() || !recordTime){
				recordOK=false;
			}
			if(!recordOK){
				DialogView.toastShow(this.getApplicationContext(), getTitle(i)+"错误,请重新选择");
				return;
			}else{
				dataStrArr[i] = date;
				if(hmHasTime){
					timeStrArr[i] = time;
					date +=" "+time;
				}
				// Date-only pages are parsed by day, so with hmHasTime off the comparison is by
				// whole days and timeStrArr stays all null.
				if(date.indexOf(":")>-1){
					dates[i] = DateUtil.stringtoDate(date,"yyyy-MM-dd HH:mm").getTime();
				}else{
					dates[i] = DateUtil.stringtoDate(date,"yyyy-MM-dd").getTime();
				}
			}
		}
		for(int i=0;i<dates.length;i++){
			if(dates.length>i+1){
				if(dates[i+1]!=null && dates[i]>dates[i+1]){
					DialogView.toastShow(this.getApplicationContext(),titleList.get(i)+" 大于 "+titleList.get(i+1)+",请重新选择");
					// Here the later page of the out-of-order pair is reset, while checkDate
					// resets the current page.
					LinearLayout view = list.get(i+1);
					TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
					findViewById.setText("未选择");
					view.findViewById(R.id.tvTime).setVisibility(View.GONE);
					return;
				}
			}
		}
		initJSONObj.put("returnDate", dataStrArr);
		initJSONObj.put("returnTime", timeStrArr);
		Intent it = new Intent();
		it.putExtra("returnDate", initJSONObj.toJSONString());
		setResult(Activity.RESULT_OK, it);
    	finish();
    }

	/**
	 * 将选择的日期和时间传给页面的回调函数
	 */
	public static void returnDate(int resultCode,Intent next,IWebView obj){
		// Meant to receive this activity's result; only RESULT_OK is handled, and any other code
		// does nothing.
		switch(resultCode){
		case Activity.RESULT_OK:
			JSONObject js = JSONObject.parseObject(next.getStringExtra("returnDate"));
			// The callback name comes from the caller's initData, which Return passes through
			// unchanged.
			String callback=js.getString("callback");
			JSONArray dates = js.getJSONArray("returnDate");
			JSONArray times = js.getJSONArray("returnTime");
			
			// A missing name, or one that is not a dotted identifier, drops the result instead of
			// building script from it.
			if(callback==null || !CALLBACK_NAME.matcher(callback).matches()){
				break;
			}
			try {
				// Runs callback(datesArray, timesArray) in the current web view, and any exception
				// while doing so is swallowed.
				obj.getCurrentWebView().loadUrl("javascript:"+callback+"("+dates.toJSONString()+","+times.toJSONString()+")");
			} catch (Exception e) {}
			break;
		}
	}
	
    /**
     * Pager adapter that serves the prebuilt page containers from viewPagerViews and uses each
     * view itself as its page key.
     */
    public class BusinessInfoPageAdeapter extends PagerAdapter
	{
    	
        private List<String> titleList = new ArrayList<String>();
        public BusinessInfoPageAdeapter(List<String> titleList) {
			this.titleList=titleList;
		}
        /**
         * Positions beyond the page list are only logged, never removed.
         */
        public void destroyItem(View container, int position, Object object)//删除页卡  
        {     
        	try {
				if(position>viewPagerViews.size()-1){
					System.err.println("数据异常");
				}else{
					((ViewPager) container).removeView(viewPagerViews.get(position));//删除页卡  
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }   
        @Override  
        public int getCount()//页卡数  
        {   
            // Returns 0 while the page list does not exist yet.
            return (viewPagerViews != null) ? viewPagerViews.size() : 0;   
        }     
        public CharSequence getPageTitle(int position)
		{
	        return titleList.get(position);
		}
		public List<String> getTitleList() {
			return titleList;
		}
		public void setTitleList(List<String> titleList) {
			this.titleList = titleList;
		}
        
		public Object instantiateItem(View container, int position)//这个方法用来实例化页卡   
        {   
			((ViewPager) container).addView(viewPagerViews.get(position), 0);//添加页卡   
            return viewPagerViews.get(position);   
        }     
        @Override  
        public boolean isViewFromObject(View view, Object object)//这个方法用来判断是否由对象生成界面   
        {   
            // Identity works because instantiateItem returns the view itself as the key.
            return (view == object);   
        }     
    }

	/**
	 * Styles the tab strip, where the later white background call replaces the earlier blue one;
	 * heights are given in dp and converted to pixels for this screen.
	 */
	private void initTabsValue(){
        pagerSlidingTabStrip.setIndicatorColor(Color.parseColor("#1dbb4a"));
        pagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
        pagerSlidingTabStrip.setBackgroundColor(Color.parseColor("#4876FF"));
        DisplayMetrics dm = getResources().getDisplayMetrics();
        pagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
        pagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, dm));
        pagerSlidingTabStrip.setSelectedTextColor(Color.parseColor("#1dbb4a"));
        pagerSlidingTabStrip.setTextColor(Color.parseColor("#4D4D4D"));
        pagerSlidingTabStrip.setBackgroundColor(Color.WHITE);
        pagerSlidingTabStrip.setShouldExpand(true);
	}
	
	/**
	 * Builds one page per Data entry in order, adding its title to titleList and its container to
	 * both viewPagerViews and list, so their indexes line up. Each entry is read for title, intro
	 * and initDate, and initTime is optional.
	 */
	private void initView(JSONArray jsonArray){
		mf = (MFCalendarView)findViewById(R.id.mFCalendarView);
		for(int i=0;i<jsonArray.size();i++){
			JSONObject j = (JSONObject) jsonArray.get(i);
			String intro =j.getString("intro");
			String title =j.getString("title");
			titleList.add(title);
			String date = j.getString("initDate").trim();
			String time = "";
			if(j.containsKey("initTime")){
				time = j.getString("initTime").trim();
			}
			LinearLayout pb = new LinearLayout(getApplicationContext());
			View view = LayoutInflater.from(this).inflate(R.layout.layout_calendar_content, null);
			
			TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			
			TextView tvIntro = (TextView) view.findViewById(R.id.tvIntro);

			if(!hmHasTime){
				// Sticky: once any entry has a time, hmHasTime stays true for all pages.
				hmHasTime = !time.equals("");
			}
			if(time.equals("")){
				tvTime.setVisibility(View.GONE);
			}else{
				tvTime.setText(time);
			}
			tvTime.setOnClickListener(new timeOnClick());
			// An empty initDate shows a placeholder that fails ptr, so the page counts as unset.
			if("".equals(date)){
				date = "未选择日期";
			}
			tvDate.setText(date);
			// The time stays hidden while the page has no valid date, even if initTime was given.
			if(!ptr.matcher(tvDate.getText().toString()).find()){
				tvTime.setVisibility(View.GONE);
			}
			
			tvIntro.setText(intro);
			Button nextBtn = (Button)view.findViewById(R.id.nextBtn);
			// Only the last page's button says 完成 and submits through Return; the others navigate.
			if(jsonArray.size()-1==i){
				nextBtn.setText("完成");
			}
			nextBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The other buttons first jump to the lowest-index page that lacks a valid
					// date, or a valid time when times are in use; only when every page is
					// complete do they move to the page after the current one.
					if(((Button)v).getText()!="完成"){
						// jump to the first incomplete page, otherwise to the next one
						int size = list.size();
						boolean recordOK ;
						for(int i=0;i<size;i++){
							recordOK = true;
							LinearLayout view = list.get(i);
							TextView findViewById = (TextView) view.findViewById(R.id.tvDate);
							String date = findViewById.getText().toString();
							
							if(hmHasTime){
								findViewById = (TextView) view.findViewById(R.id.tvTime);
								String time = findViewById.getText().toString();
								if(!ptrTime.matcher(time).find()){
									recordOK = false;
								}
							}
							if(!ptr.matcher(date).find() || !recordOK){
								businessViewager.setCurrentItem(i);
								return;
							}
						}
						businessViewager.setCurrentItem(nowIndex+1);	
					}else{
						Return();
					}
				}});
			
			pb.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT));
			
			viewPagerViews.add(pb);
			list.add(pb);
		}
	}
	
	/**
	 * Click handler for every page's time text: it opens a 24-hour time picker at the text's
	 * current time, or at 8:00 when the text does not parse, and writes back a time only after it
	 * passes the order check.
	 */
	class timeOnClick implements View.OnClickListener{
		@Override
		public void onClick(final View v) {
			String str = ((TextView)v).getText().toString();
			final Calendar startCalendar = Calendar.getInstance();
			Date startDate = null;
			try {
				startDate = DateUtil.stringtoDate(str,"HH:mm");
			} catch (Exception e) {
				
			}
			if(startDate==null){
				startDate = DateUtil.stringtoDate("8:00","HH:mm");
			}
			startCalendar.setTime(startDate);
			TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener(){
	            @Override
	            public void onTimeSet(TimePickerDialog timePickerDialog, RadialPickerLayout radialPickerLayout, int hour, int minute)
	            {
	            	// Zero-pads to HH:mm, so hour 7 and minute 5 give 07:05, which matches ptrTime
	            	// and parses in checkTime and Return.
	            	String dateStr = (hour>9?hour:"0"+hour)+":"+(minute>9?minute:"0"+minute);
	            	if(checkTime(dateStr))
	            	{
		            	// The view is made visible because performClick from setPageChooseDate can
		            	// open the picker for a hidden time view.
		            	v.setVisibility(View.VISIBLE);
		            	((TextView)v).setText(dateStr);
		                if(nowIndex<list.size()-1){
		                }
	            	}
	            }
	        }, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true, false);
	        tpd.setCloseOnSingleTapMinute(false);
	        tpd.show(getSupportFragmentManager(), "timepicker");
			
		}
	}
	
	
}
