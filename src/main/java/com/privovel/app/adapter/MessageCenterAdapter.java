/*
 * Binds a list of message-center items to ListView rows, one row per list entry, and reuses
 * inflated rows through a ViewHolder kept as the view's tag. For each row, getView sets the
 * avatar, title, secondary text, an unread marker and a post time shown relative to now. The list
 * is held by reference, so callers change it and then notify the adapter to redraw.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.api.McItem_server;
import com.privovel.app.util.DateUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.view.giftext.GifText;

import java.util.List;

public class MessageCenterAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<McItem_server> mData;

	public MessageCenterAdapter(Context c, List<McItem_server> list) {
		super();
		mContext = c;
		mData = list;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		McItem_server item = mData.get(position);
		// A recycled view whose tag equals "head" is re-inflated instead of reused, because that
		// tag is not a ViewHolder and the cast in the else branch would fail. This check also
		// expects every recycled view to carry a non-null tag.
		if (convertView == null
				|| (convertView != null && convertView.getTag().equals("head"))) {
			convertView = mInflater.inflate(R.layout.item_message_center, null);
			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvMessage = (GifText) convertView
					.findViewById(R.id.tvMessage);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			holder.imgUnread = (ImageView) convertView
					.findViewById(R.id.imgUnread);
			holder.layItem = (LinearLayout) convertView
					.findViewById(R.id.layItem);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();			
		}
		ImageDisplayUtil.getAvatar(convertView.getContext(), holder.imgHead,item.getImg());
		holder.tvTitle.setText(item.getTitle());
		holder.tvMessage.setText(item.getSecTitle());
		// The unread marker shows only while the item is unread, and GONE frees its space in the
		// row.
		holder.imgUnread.setVisibility(item.isReaded() ? View.GONE : View.VISIBLE);
		// DateUtil turns the post time into text relative to the current moment.
		holder.tvTime.setText(DateUtil.toStringDateFromNow(item.getPost_time()));
		return convertView;
	}

	public class ViewHolder {
		ImageView imgHead;

		TextView tvTitle;

		GifText tvMessage;

		TextView tvNum;
		
		ImageView imgUnread;

		TextView tvTime;
		
		LinearLayout layItem;
	}

}
