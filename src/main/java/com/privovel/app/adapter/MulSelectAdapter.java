/*
 * Shows contacts with an avatar, a name and a checkbox that mirrors each ContactBaseBean's checked
 * flag, caching row views in a ViewHolder. It also maps an index-bar letter to the first contact
 * whose pinyin starts with that letter. The jump lands at the start of a whole letter group only
 * when the list is sorted by pinyin.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.pinyin.PingYinUtil;

import java.util.List;

/**
 * 联系人多选：头像、名字和勾选框（勾选状态取自 ContactBaseBean.isChecked）；按拼音首字母索引（ContactIndexBar）
 */
public class MulSelectAdapter extends BaseAdapter implements SectionIndexer {
	private final Context context;
	private final List<ContactBaseBean> list;

	public MulSelectAdapter(Context context, List<ContactBaseBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.i6_item_contact, null);
			holder = new ViewHolder();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.contact_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.contact_name);
			holder.cbSelect = (CheckBox) convertView.findViewById(R.id.contact_check);
			// The holder rides on the row's tag, so recycled rows skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBaseBean cb = list.get(position);
		ImageDisplayUtil.getAvatar(context, holder.imgHead, cb.getUserHeadImageUrl());
		holder.tvName.setText(cb.getUserName());
		// The checkbox only displays the flag; to change a selection, change the bean and refresh.
		holder.cbSelect.setChecked(cb.isChecked());
		return convertView;
	}

	/** 索引字母对应的第一个联系人；'#' 为首字母不是字母的第一个，'↑' 为顶部 */
	@Override
	public int getPositionForSection(int section) {
		// Linear scan; '↑' skips the loop and returns 0, the top.
		for (int i = 0; section != '↑' && i < list.size(); i++) {
			// Compares the upper-cased first pinyin letter, so "zhang" matches section 'Z'.
			char first = list.get(i).getPinyin().substring(0, 1).toUpperCase().charAt(0);
			// For '#', this returns the first contact whose initial fails isABC.
			if (section == '#' ? !PingYinUtil.isABC(first) : first == section) {
				return i;
			}
		}
		// A letter with no contacts also returns 0, jumping to the top.
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Only the section-to-position direction is implemented; the other SectionIndexer methods
		// return fixed values.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	public static class ViewHolder {
		public ImageView imgHead;
		public TextView tvName;
		public CheckBox cbSelect;
	}
}
