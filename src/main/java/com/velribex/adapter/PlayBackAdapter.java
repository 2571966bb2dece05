/*
 * Feeds an expandable list whose groups are day keys from groupList and whose children are that
 * day's PlayBackBean lists from childMap. setChildMap also rebuilds the public flat arrayList in
 * group order, so setGroupList has to be called first for the flat list to match the groups. Group
 * rows show the day as yyyy-MM-dd with its child count. Child rows show a time cut from the
 * recording path and the size in whole kilobytes.
 */
package com.velribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.privovel.app.R;
import com.velribex.bean.PlayBackBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SD-card recordings grouped by day. File names start with yyyyMMddHHmmss; a group is a day,
 * its children the recordings of that day.
 */
public class PlayBackAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	/**
	 * Both collections start empty, so every count is 0 before the setters run.
	 */
	private List<String> groupList = new ArrayList<String>();
	private Map<String, ArrayList<PlayBackBean>> childMap = new HashMap<String, ArrayList<PlayBackBean>>();
	/** every recording shown, in group order */
	public ArrayList<PlayBackBean> arrayList = new ArrayList<PlayBackBean>();

	public PlayBackAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * This does not rebuild arrayList; only a later setChildMap brings the flat list in line with
	 * the new groups.
	 */
	public void setGroupList(List<String> groupList) {
		this.groupList = groupList;
	}

	public void setChildMap(Map<String, ArrayList<PlayBackBean>> childMap) {
		this.childMap = childMap;
		arrayList = new ArrayList<PlayBackBean>();
		// Days missing from the map are skipped, and map entries for days not in groupList are
		// left out of the flat list.
		for (String group : groupList) {
			if (childMap.get(group) != null) {
				arrayList.addAll(childMap.get(group));
			}
		}
	}

	/**
	 * This is the size of the flat list built by the last setChildMap, which can differ from the
	 * sum of the children if groupList was replaced afterwards.
	 */
	public int getallcount() {
		return arrayList.size();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<PlayBackBean> children = childMap.get(groupList.get(groupPosition));
		// A day with no entry counts as zero children, so the list never asks for its children.
		return children == null ? 0 : children.size();
	}

	/** The recordings of one day. */
	@Override
	public Object getGroup(int groupPosition) {
		return childMap.get(groupList.get(groupPosition));
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// This assumes the day has an entry; the list only calls it for positions within
		// getChildrenCount, which is 0 for missing days.
		return childMap.get(groupList.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child IDs repeat across groups; with hasStableIds false the list does not rely on them
		// being unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ipcam_playback_group, parent, false);
		}
		// The day key needs at least 8 characters or substring throws. A key yyyyMMdd with three
		// children shows as yyyy-MM-dd (3).
		String day = groupList.get(groupPosition);
		((TextView) convertView.findViewById(R.id.ipcam_playback_day)).setText(day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8) + " (" + getChildrenCount(groupPosition) + ")");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ipcam_playback_child, parent, false);
		}
		PlayBackBean bean = (PlayBackBean) getChild(groupPosition, childPosition);
		String path = bean.getPath();
		// Characters 8 to 13 of the path become HH:mm:ss, and a path under 14 characters is shown
		// whole. The size line below uses integer division, so 1536 bytes shows as 1KB and 1023 as
		// 0KB.
		String time = path.length() >= 14 ? path.substring(8, 10) + ":" + path.substring(10, 12) + ":" + path.substring(12, 14) : path;
		((TextView) convertView.findViewById(R.id.ipcam_playback_time)).setText(time);
		((TextView) convertView.findViewById(R.id.ipcam_playback_size)).setText(bean.getSize() / 1024 + "KB");
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every recording row can be selected.
		return true;
	}
}
