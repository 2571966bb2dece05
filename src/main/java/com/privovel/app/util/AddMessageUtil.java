/*
 * Turns ADD_MESSAGE and EDIT_MESSAGE command strings into launches of AddMessageActivity2 with
 * request code 1740. Each method strips its prefix, parses the rest as JSON and opens the screen
 * only when a callback key is present, passing its options on as intent extras. Any JSONException,
 * such as a missing resultCode or a short limit array, is logged with the command and nothing is
 * started.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.privovel.app.activity.AddMessageActivity2;
import com.privovel.app.interfaces.IBaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddMessageUtil {
	//ADD_MESSAGE
	public static void addMessage(String action,Activity activity)
	{
		try {
			JSONObject json=new JSONObject(action.replaceFirst("ADD_MESSAGE", ""));
			if(json.has("callback"))
			{
				Intent it = new Intent(activity, AddMessageActivity2.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				it.putExtra("title", (json.has("title")?json.getString("title"):""));
				it.putExtra("callback", json.getString("callback"));
				// resultCode is required alongside callback; getString throws when it is absent,
				// so the screen is not opened.
				it.putExtra("resultCode", json.getString("resultCode"));
				if(json.has("maxsize"))
				{
					// getString also returns numbers as text, so both "5" and 5 give 5.
					int max=Integer.parseInt(json.getString("maxsize"));
					it.putExtra("maxsize", max);
				}
				if(json.has("width"))
				{
					int max=Integer.parseInt(json.getString("width"));
					it.putExtra("width", max);
				}
				if(json.has("height"))
				{
					int max=Integer.parseInt(json.getString("height"));
					it.putExtra("height", max);
				}
				if(json.has("imagesLimit"))
				{
					// Each limit array is read as [min, max]: index 0 goes to the min extra and
					// index 1 to the max extra.
					JSONArray imagesLimit = json.getJSONArray("imagesLimit");
					it.putExtra("image_count_min", imagesLimit.getInt(0));
					it.putExtra("image_count_max", imagesLimit.getInt(1));
					
				}
				if(json.has("limitText"))
				{
					JSONArray limitTextStr = json.getJSONArray("limitText");
					it.putExtra("text_length_min", limitTextStr.getInt(0));
					it.putExtra("text_length_max", limitTextStr.getInt(1));
				}
				if(json.has("limitImageSize"))
				{
					JSONArray limitImageSize = json.getJSONArray("limitImageSize");
					it.putExtra("image_crop_w", limitImageSize.getInt(0));
					it.putExtra("image_crop_h", limitImageSize.getInt(1));
				}
				// Adding shows the add button unless hideAddBtn says otherwise; editing hides it
				// by default.
				if(json.has("hideAddBtn")){
					it.putExtra("hideAddBtn", json.getBoolean("hideAddBtn"));
				}else{
					it.putExtra("hideAddBtn", false);
				}
				activity.startActivityForResult(it,1740);
			}
		} catch (JSONException e) {
			LogerUtil.post(e, "解析失败:"+action);
		}
	}
	
//	EDIT_MESSAGE
	public static void editMessage(String action,IBaseActivity activity)
	{
		try {
			JSONObject json=new JSONObject(action.replaceFirst("EDIT_MESSAGE", ""));
			if(json.has("callback"))
			{
				// The IBaseActivity is cast to Context for the intent, so it must also be a
				// Context.
				Intent it = new Intent((Context) activity, AddMessageActivity2.class);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				// A missing or blank title falls back to the default title; otherwise the trimmed
				// title is used.
				it.putExtra("title", (json.has("title")?(json.getString("title").trim().length()==0?"添加评论":json.getString("title").trim()):"添加评论"));
				it.putExtra("callback", json.getString("callback"));
				it.putExtra("resultCode", json.getString("resultCode"));
				// The existing text to edit is passed only when given.
				if(json.has("textArea"))
					it.putExtra("textArea", json.getString("textArea"));
				if(json.has("hideAddBtn"))
					it.putExtra("hideAddBtn", json.getBoolean("hideAddBtn"));
				else
					it.putExtra("hideAddBtn", true);
				if(json.has("limitText"))
				{
					JSONArray limitTextStr = json.getJSONArray("limitText");
					it.putExtra("text_length_min", limitTextStr.getInt(0));
					it.putExtra("text_length_max", limitTextStr.getInt(1));
				}
				activity.startActivityForResult(it,1740);
			}
		} catch (JSONException e) {
			LogerUtil.post(e, "解析失败:"+action);
		}
	}

}
