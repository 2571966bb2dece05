/*
 * Builds the emoticon picker popup and inserts or deletes emoticon codes in an EditText.
 * enablePopUpView puts five seven-column grid pages in a swiping pager. faceClick turns a tap on
 * page p, slot n into the index p*20+n, and slot 20 acts as backspace. Two lazily filled,
 * insertion-ordered maps link codes to drawable ids: the index picks the drawable from the static
 * map's values and the inserted text from getKeys, which lists the smile map's keys. One shared
 * instance is kept in fh.
 */
package com.privovel.app.help;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.adapter.FaceAdapter;
import com.privovel.app.adapter.FacePageAdeapter;
import com.privovel.app.interfaces.IFaceListener;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.FaceBitmapCache;
import com.privovel.app.view.CirclePageIndicator;
import com.privovel.app.view.JazzyViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FaceHelp {

	private Map<String, Integer> mFaceMapSmile = new LinkedHashMap<String, Integer>();

	private Map<String, Integer> mFaceMapStatic = new LinkedHashMap<String, Integer>();
	
	List<String> keys;
	
	/**
	 * Created on the first getInstance call; getInstance is synchronized, so concurrent first
	 * calls build only one.
	 */
	public static FaceHelp fh;
	
	/**
	 * Transition styles for the pager; enablePopUpView uses index 3, CubeOut.
	 */
	public JazzyViewPager.TransitionEffect mEffects[] = {JazzyViewPager.TransitionEffect.Standard, JazzyViewPager.TransitionEffect.Tablet, JazzyViewPager.TransitionEffect.CubeIn, JazzyViewPager.TransitionEffect.CubeOut, JazzyViewPager.TransitionEffect.FlipVertical, JazzyViewPager.TransitionEffect.FlipHorizontal, JazzyViewPager.TransitionEffect.Stack,
			JazzyViewPager.TransitionEffect.ZoomIn, JazzyViewPager.TransitionEffect.ZoomOut, JazzyViewPager.TransitionEffect.RotateUp, JazzyViewPager.TransitionEffect.RotateDown, JazzyViewPager.TransitionEffect.Accordion};
	
	public static synchronized FaceHelp getInstance() {
		if (fh == null) {
			fh = new FaceHelp();
		}
		return fh;
	}
	
	/**
	 * Returns null if the activity reference is gone. The activity must implement IFaceListener,
	 * because page changes are cast to it and passed to keyCurrentPage. The popup is full width,
	 * non-focusable and as tall as height, and the caller shows it.
	 */
	public PopupWindow enablePopUpView(Activity faceAct,int height) {
		WeakReference<Activity> faceActivity=new WeakReference<Activity>(faceAct);
		faceAct=faceActivity.get();
		if (faceAct==null) {
			return null;
		}
		View popView = LayoutInflater.from(faceAct).inflate(R.layout.pop_face_view, null);
		JazzyViewPager mJazzy = (JazzyViewPager) popView.findViewById(R.id.face_pager);
		List<View> guids = new ArrayList<View>();
		for(int i=0;i<5;i++){
			guids.add(getGridView(faceAct,i));
		}
		FacePageAdeapter mAdapter = new FacePageAdeapter(guids, mJazzy);
		mJazzy.setAdapter(mAdapter);
		mJazzy.setCurrentItem(0);
		mJazzy.setTransitionEffect(mEffects[3]);
		// ViewPager treats a limit below 1 as 1, so neighbouring pages stay loaded.
		mJazzy.setOffscreenPageLimit(0);
		CirclePageIndicator indicator = (CirclePageIndicator) popView.findViewById(R.id.indicator);
		indicator.setViewPager(mJazzy);
		mAdapter.notifyDataSetChanged();
		// Final copy so the anonymous listener can reach the activity.
		final Activity a=faceAct;
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int Index) {
				((IFaceListener)a).keyCurrentPage(Index);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	    PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, height, false);

	    return	 popWindow;
	}
	
	public void faceClick(int position, int currentPage, EditText msgEt,Activity activity) {			
		// Slot 20, the last cell of a page, deletes backward instead of inserting.
		if (position == 20) {
			int index = msgEt.getSelectionStart();
			String originMessage = msgEt.getText().toString(); // 获取输入框内容
			if (index > 0) {
				// endChar is everything from one character before the cursor to the end, so it
				// equals "]" only when that bracket is the last character. Then a whole code is
				// removed from the last '[' to the cursor: with "hi[smiley_3/]" and the cursor at
				// 13, characters 2 to 13 go and "hi" is left. Otherwise one character is removed,
				// and a cursor at 0 deletes nothing.
				String endChar = originMessage.substring(index - 1);
				if ("]".equals(endChar)) {
					int insertIndex = originMessage.lastIndexOf("[");
					if (insertIndex < 0) {
						// With no '[' in the text, only the bracket itself is removed.
						insertIndex = index - 1;
					}
					msgEt.getText().delete(insertIndex, index);
				} else {
					msgEt.getText().delete(index - 1, index);
				}

			}
		} else {
			// Each page holds 20 emoticons, so page 2 slot 5 gives index 45. Five pages offer 100
			// slots but the map has 90 entries, so indexes above 89 fail this check and do
			// nothing.
			int total = currentPage * 20 + position;
			if (total<=getFaceMapStatic().size()-1) {				
				Resources res=activity.getResources();
				int width = DensityUtil.dip2px(res, res.getInteger(R.integer.chat_face_share_draw_size));
				// Indexing values() works because a LinkedHashMap keeps insertion order, so array
				// position matches the index.
				Bitmap bitmap = FaceBitmapCache.getInstance().getBitmap((Integer)(getFaceMapStatic().values().toArray()[total]), activity, width, width);
				if (bitmap != null) {
					ImageSpan imageSpan = new ImageSpan(activity, bitmap);
					String str = getKeys().get(total);
					SpannableString spannableString = new SpannableString(str);
					// The image spans the code from '[' through ']' inclusive, so the text keeps
					// the code while the picture is shown.
					spannableString.setSpan(imageSpan, str.indexOf('['), str.indexOf(']') + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					int index = msgEt.getSelectionStart(); // 获取光标所在位置 

					Editable edit = msgEt.getEditableText(); // 获取EditText的文字 

					// A negative selection or a cursor at the end appends; otherwise the code goes
					// in at the cursor.
					if (index < 0 || index >= edit.length()) {
						edit.append(spannableString);
					} else { 

						edit.insert(index, spannableString); // 光标所在位置插入文字 
					} 
				} else {
					// With no bitmap, the plain code text is inserted at the cursor and the cursor
					// moves just past it.
					String originMessage = msgEt.getText().toString(); // 获取输入框内容
					int index = msgEt.getSelectionStart();
					StringBuilder sb = new StringBuilder(originMessage);
					sb.insert(index, getKeys().get(total));
					msgEt.setText(sb.toString());
					msgEt.setSelection(index + getKeys().get(total).length());	
				}
			}
		}

	}
	
	/**
	 * Builds the face grid for one page.
	 */
	private View getGridView(Activity activity,final int i) {
		// Each page is a transparent seven-column grid whose FaceAdapter is given the page number.
		GridView gv = new GridView(activity);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));// 屏蔽GridView默认点击效果
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setVerticalSpacing(DensityUtil.dip2px(activity.getResources(), 20));
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		gv.setPadding(0, DensityUtil.dip2px(activity.getResources(), 12), 0, 0);
		gv.setLayoutParams(params);
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(activity, i));
		return gv;
	}
	
	public Map<String, Integer> getFaceMapSmile() {
		// Filled only once; later calls return the same map.
		if (!mFaceMapSmile.isEmpty()) {
			return mFaceMapSmile;			
		}
		String[] faceDes=new String[]{"smiley_0","smiley_1","smiley_2","smiley_3","smiley_4","smiley_5","smiley_6","smiley_7","smiley_8","smiley_9","smiley_10","smiley_11",
				"smiley_12","smiley_13","smiley_14","smiley_15",
				"smiley_16","smiley_17","smiley_18","smiley_19","smiley_20","smiley_21","smiley_22","smiley_23","smiley_24","smiley_25","smiley_26","smiley_27",
				"smiley_28","smiley_29","smiley_30","smiley_31",
				"smiley_32","smiley_33","smiley_34","smiley_35","smiley_36","smiley_37","smiley_38","smiley_39","smiley_40","smiley_41","smiley_42","smiley_43",
				"smiley_44","smiley_45","smiley_46","smiley_47",
				"smiley_48","smiley_49","smiley_50","smiley_51","smiley_52","smiley_53","smiley_54","smiley_55","smiley_56","smiley_57","smiley_58","smiley_59",
				"smiley_60","smiley_61","smiley_62","smiley_63",
				"smiley_64","smiley_65","smiley_66","smiley_67","smiley_68","smiley_69","smiley_70","smiley_71","smiley_72","smiley_73","smiley_74","smiley_75",
				"smiley_76","smiley_77","smiley_78","smiley_79",
				"smiley_80","smiley_81","smiley_82","smiley_83","smiley_84","smiley_85","smiley_86","smiley_87","smiley_88","smiley_89"};
		for (int i = 0; i < faceDes.length; i++) {
			// Keys take the form "[smiley_n/]"; getIdentifier returns 0 when no drawable has that
			// name.
			mFaceMapSmile.put("[" + faceDes[i] + "/]", PrivovelApp.getInstance().getResources().getIdentifier(faceDes[i], "drawable", PrivovelApp.getInstance().getPackageName()));
		}
		return mFaceMapSmile;	
	}
	
	public Map<String, Integer> getFaceMapStatic() {
		if (!mFaceMapStatic.isEmpty()) {
			return mFaceMapStatic;			
		}
		String[] faceDes=new String[]{"static_0","static_1","static_2","static_3","static_4","static_5","static_6","static_7","static_8","static_9","static_10","static_11",
				"static_12","static_13","static_14","smiley_15",
				"static_16","static_17","static_18","static_19","static_20","static_21","static_22","static_23","static_24","static_25","static_26","static_27",
				"static_28","static_29","static_30","static_31",
				"static_32","static_33","static_34","static_35","smiley_36","smiley_37","static_38","static_39","static_40","static_41","static_42","static_43",
				"static_44","static_45","static_46","static_47",
				"static_48","static_49","static_50","static_51","static_52","static_53","static_54","static_55","smiley_56","static_57","static_58","static_59",
				"static_60","smiley_61","smiley_62","smiley_63",
				"smiley_64","static_65","smiley_66","static_67","static_68","smiley_69","smiley_70","static_71","static_72","static_73","static_74","smiley_75",
				"smiley_76","smiley_77","static_78","static_79",
				"static_80","static_81","static_82","static_83","static_84","static_85","static_86","static_87","static_88","smiley_89"};
		for (int i = 0; i < faceDes.length; i++) {
			// Keys use the loop index, "[static_i/]", but the drawable comes from the array entry,
			// so some keys map to smiley drawables, for example "[static_15/]" to smiley_15.
			mFaceMapStatic.put("[static_" + i + "/]", PrivovelApp.getInstance().getResources().getIdentifier(faceDes[i], "drawable", PrivovelApp.getInstance().getPackageName()));
		}
		return mFaceMapStatic;	
	}
	
	/**
	 * Built once from the smile map's keys in insertion order, so position i holds "[smiley_i/]".
	 */
	private List<String> getKeys(){  
        if(keys==null){  
            Set<String> keySet=getFaceMapSmile().keySet();
            keys = new ArrayList<String>();  
            keys.addAll(keySet);  
        }   
         return keys;  
    }  


}
