/*
 * Pages the login screen's entries. Every entry except the last becomes a saved-account page, and
 * the last becomes the page for typing an account and password. Each page gets its entry and the
 * handler, and carries its position as its view tag.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.privovel.app.fragment.framelayout.LoginAddFrameLayout;
import com.privovel.app.fragment.framelayout.LoginUserFrameLayout;

import java.util.List;
import java.util.Map;

/**
 * 登录页：每个已保存账号一页，最后一页为输入账号密码登录；每页以其位置为 tag
 */
public class LoginuiUserListAdapter extends PagerAdapter {
	private Context context;
	private List<Map<String, Object>> data;
	private Handler handler;

	public LoginuiUserListAdapter(Context context, List<Map<String, Object>> data, Handler handler) {
		this.context = context;
		this.data = data;
		this.handler = handler;
	}

	/**
	 * Replaces the list but does not refresh; notifyDataSetChanged must follow.
	 */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Null data counts as no pages.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view;
		// The last entry becomes the add-account page whatever it holds, so the list must end with
		// that entry.
		if (position == data.size() - 1) {
			LoginAddFrameLayout add = new LoginAddFrameLayout(context);
			add.setData(data.get(position), handler);
			view = add;
		} else {
			LoginUserFrameLayout user = new LoginUserFrameLayout(context);
			user.setData(data.get(position), handler);
			view = user;
		}
		view.setTag(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so the pages
		// match the current list, for example after an account is removed.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
