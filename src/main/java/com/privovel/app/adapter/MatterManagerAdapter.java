/*
 * Shows saved materials with an image, a title and an edit button, and reports actions to a
 * handler instead of acting on them. Edit posts the item's artid, and a long press posts the
 * position for deletion. The highlighted row is tracked by position in nowSelectId, which the
 * caller sets before refreshing the list.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.model.MatterBean;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

/**
 * 素材列表：图片、标题和编辑按钮；长按发删除请求（what=111，arg1=位置），编辑发 ACTION_TURN_MATTER（obj=artid）；
 * 选中项（nowSelectId，-1为未选）高亮
 */
public class MatterManagerAdapter extends BaseAdapter {
	/** MatterManagerActivity 的删除素材消息 */
	private static final int DELETE_MATTER = 111;

	private final Context context;
	private final List<MatterBean> list;
	private final Handler handler;
	/**
	 * Position of the highlighted row, not an id; -1 matches no row.
	 */
	private int nowSelectId = -1;

	public MatterManagerAdapter(Context context, List<MatterBean> list, Handler handler) {
		this.context = context;
		this.list = list;
		this.handler = handler;
	}

	public int getNowSelectId() {
		return nowSelectId;
	}

	/**
	 * Only stores the value; the list needs notifyDataSetChanged to redraw the highlight.
	 */
	public void setNowSelectId(int nowSelectId) {
		this.nowSelectId = nowSelectId;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.i6_item_matter, null);
		}
		// Final so that the click listener sends this row's artid.
		final MatterBean mb = list.get(position);
		ImageDisplayUtil.getAvatar(context, convertView.findViewById(R.id.matter_img), mb.getPhoto());
		((TextView) convertView.findViewById(R.id.matter_title)).setText(mb.getTitle());
		// The background is reset on every bind, so a recycled row doesn't keep another row's
		// highlight.
		convertView.setBackgroundColor(position == nowSelectId ? Color.rgb(0xC8, 0xE6, 0xC9) : Color.TRANSPARENT);
		convertView.findViewById(R.id.matter_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(MatterManagerActivity.ACTION_TURN_MATTER);
				msg.obj = mb.getArtid();
				msg.sendToTarget();
			}
		});
		((AdapterView<?>) parent).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> av, View view, int pos, long id) {
				// The long-press listener sits on the list itself and receives list positions;
				// positions past the end of the item list are ignored and the press is not
				// consumed.
				if (pos >= list.size()) {
					return false;
				}
				Message msg = handler.obtainMessage(DELETE_MATTER);
				msg.arg1 = pos;
				msg.sendToTarget();
				// Returning true consumes the press, so no item click follows it.
				return true;
			}
		});
		return convertView;
	}
}
