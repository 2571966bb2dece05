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

import java.util.List;

/**
 * 联系人多选：头像、名字和勾选框（勾选状态取自 ContactBaseBean.isChecked）；字母索引条（ContactIndexBar）按拼音首字母定位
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
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactBaseBean cb = list.get(position);
		ImageDisplayUtil.getAvatar(context, holder.imgHead, cb.getUserHeadImageUrl());
		holder.tvName.setText(cb.getUserName());
		holder.cbSelect.setChecked(cb.isChecked());
		return convertView;
	}

	/** 首字母（非字母为 '#'）为 section 的第一行，没有时 -1 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			char c = Character.toUpperCase(list.get(i).getPinyin().charAt(0));
			if (c == section || (section == '#' && (c < 'A' || c > 'Z'))) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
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
