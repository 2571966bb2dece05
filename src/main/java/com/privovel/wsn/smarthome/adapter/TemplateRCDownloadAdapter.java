/*
 * Shows a remote-control key list with sticky headers, giving each key's name and whether its code
 * has been downloaded. Keys with a positive code id show the downloaded text in the door_lock_on
 * colour and a checked radio button. Every other key shows the not-downloaded text in
 * door_lock_off with the button cleared. When templateId is 4, the headers group rows by key id.
 * With any other value all rows share header id -1 and the download-details title from
 * getKeyGroupName. The key list can be read and replaced through the getter and setter.
 */
package com.privovel.wsn.smarthome.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.stickylistheaders.StickyListHeadersAdapter;

import java.util.List;

public class TemplateRCDownloadAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private LayoutInflater layoutInflater;
	private List<RCKeyObj> rcKeyObjs;
	private Activity context;
	/**
	 * Checked only against 4, in both getHeaderView and getHeaderId. The two checks must stay
	 * identical so that titles line up with the grouping ids.
	 */
	private int templateId;

	public TemplateRCDownloadAdapter(Activity context,int templateId,
			List<RCKeyObj> rcKeyObjs) {
		this.context = context;
		this.templateId=templateId;
		this.layoutInflater = LayoutInflater.from(context);
		this.rcKeyObjs = rcKeyObjs;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows instead of failing.
		return rcKeyObjs != null ? rcKeyObjs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return rcKeyObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The three child views are looked up only when a row is first inflated. Recycled rows
		// fetch them from the holder kept in the view tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.template_rc_download_item, parent, false);
			holder.keyName = (TextView) convertView
					.findViewById(R.id.tremote_key_name);
			holder.keyStatus = (TextView) convertView
					.findViewById(R.id.tremote_key_status);
			holder.keySelected=(RadioButton)convertView.findViewById(R.id.tremote_key_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RCKeyObj rcKeyObj = rcKeyObjs.get(position);
		holder.keyName.setText(rcKeyObj.getKeyName());

		String statusContent = "";
		// The radio button mirrors the download state instead of a user selection. Setting it in
		// both branches stops a recycled row from keeping the previous key's check mark, and
		// colour and text are reset for the same reason.
		if (rcKeyObj.getCodeId() > 0) {
			statusContent = "下载状态：已下载";
			holder.keyStatus.setTextColor(context.getResources().getColor(
					R.color.door_lock_on));
			holder.keyStatus.setText(statusContent);
			holder.keySelected.setChecked(true);
		} else {
			statusContent = "下载状态：未下载";
			holder.keyStatus.setTextColor(context.getResources().getColor(
					R.color.door_lock_off));
			holder.keyStatus.setText(statusContent);
			holder.keySelected.setChecked(false);
		}

		return convertView;
	}

	class ViewHolder {
		TextView keyName;
		TextView keyStatus;
		RadioButton keySelected;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.tremote_keys_test_group, parent, false);
			holder.headName = (TextView) convertView
					.findViewById(R.id.tremote_head_name);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		// template 4 groups keys by key id; others show a single header
		if(templateId==4){
			holder.headName.setText(getKeyGroupName(rcKeyObjs.get(position)
					.getKeyId()));
		}else{
			// The -1 here matches the id getHeaderId returns outside template 4, so the single
			// header gets the download-details title.
			holder.headName.setText(getKeyGroupName(-1));
		}
		return convertView;
	}

	class HeaderViewHolder {
		TextView headName;
	}

	@Override
	public long getHeaderId(int position) {
		// For example, with templateId 4 and a key whose id is 5, the header id is 5 and the title
		// comes from case 5. Rows with equal ids are grouped under one header.
		if(templateId==4){
			return rcKeyObjs.get(position).getKeyId();
		}else{
			return -1;
		}
		
	}

	public List<RCKeyObj> getRcKeyObjs() {
		return rcKeyObjs;
	}

	public void setRcKeyObjs(List<RCKeyObj> rcKeyObjs) {
		// Only swaps the reference; the view is not refreshed by this method.
		this.rcKeyObjs = rcKeyObjs;
	}

	/**
	 * Same labels as the other key adapters for ids 1 to 12. The -1 case gives this screen's own
	 * title, and any other id gets the unknown-key label.
	 */
	private String getKeyGroupName(int keyGroupId) {
		String keyGroupName = "";
		switch (keyGroupId) {
		case 1:
			keyGroupName = "开/关";
			break;
		case 2:
			keyGroupName = "温度";
			break;
		case 3:
			keyGroupName = "风速";
			break;
		case 4:
			keyGroupName = "功能选择/模式";
			break;
		case 5:
			keyGroupName = "定时";
			break;
		case 6:
			keyGroupName = "摆风/停摆";
			break;
		case 7:
			keyGroupName = "风向";
			break;
		case 8:
			keyGroupName = "睡眠";
			break;
		case 9:
			keyGroupName = "强劲";
			break;
		case 10:
			keyGroupName = "清洁";
			break;
		case 11:
			keyGroupName = "数显";
			break;
		case 12:
			keyGroupName = "经济";
			break;
		case -1:
			keyGroupName = "按键下载详情";
			break;
		default:
			keyGroupName = "未知键";
			break;
		}
		return keyGroupName;
	}
}
