/*
 * Keeps found cameras as maps under the keys camera_mac, camera_name and cameraid, and shows the
 * name and ID on each row. ClearAll, AddCamera and getItemContent synchronize on the adapter
 * instance. getCount, getItem and getView read the list without that lock. AddCamera refuses a
 * second entry with an ID already present.
 */
package com.velribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovel.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cameras found by the LAN search, one row each (name and ID).
 */
public class SearchListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Each map holds the three keys written by AddCamera; the MAC is stored but no row shows it.
	 */
	private List<Map<String, Object>> cameras = new ArrayList<Map<String, Object>>();

	public SearchListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void ClearAll() {
		synchronized (this) {
			cameras.clear();
		}
	}

	/**
	 * @return false when the camera is already in the list
	 */
	public boolean AddCamera(String mac, String name, String did) {
		synchronized (this) {
			for (Map<String, Object> camera : cameras) {
				// Only the ID decides a duplicate; the same ID under another MAC or name is still
				// refused.
				if (did.equals(camera.get("cameraid"))) {
					return false;
				}
			}
			Map<String, Object> camera = new HashMap<String, Object>();
			camera.put("camera_mac", mac);
			camera.put("camera_name", name);
			camera.put("cameraid", did);
			cameras.add(camera);
			return true;
		}
	}

	public Map<String, Object> getItemContent(int position) {
		synchronized (this) {
			// A position past the end returns null instead of throwing.
			return position < cameras.size() ? cameras.get(position) : null;
		}
	}

	@Override
	public int getCount() {
		return cameras.size();
	}

	@Override
	public Object getItem(int position) {
		return cameras.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ipcam_search_item, parent, false);
		}
		// The keys read here must be the ones AddCamera writes.
		Map<String, Object> camera = cameras.get(position);
		((TextView) convertView.findViewById(R.id.ipcam_search_name)).setText((String) camera.get("camera_name"));
		((TextView) convertView.findViewById(R.id.ipcam_search_did)).setText((String) camera.get("cameraid"));
		return convertView;
	}
}
