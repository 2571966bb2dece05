/*
 * Binds a list of ClientServiceInfoBean entries into rows of item_client_service, reusing recycled
 * rows through the ViewHolder kept in each view's tag. Each row shows a lock label, id, nickname,
 * shop name and avatar. Its background and unread marker are picked by comparing the row's tab id
 * with nowTabId, which callers change through setNowTabId. Tapping the right-hand area posts a
 * message carrying the row position to the handler given to the constructor.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.ClientServiceInfoBean;
import com.privovel.app.util.ImageDisplayUtil;

import java.util.List;

/**
 * 客服客户列表适配器
 * 
 */
public class ClientServiceAdapter extends BaseAdapter {
	private Context mContext;
	private List<ClientServiceInfoBean> mData;
	private LayoutInflater mInflater;
	/**
	 * Receives row-click messages; it must be non-null, since every click calls obtainMessage on
	 * it.
	 */
	private Handler handler;
	/**
	 * Tab id of the currently selected client. It starts empty, so until it is set only a row
	 * whose tab id equals the empty string is drawn as selected.
	 */
	private String nowTabId = "";

	public ClientServiceAdapter(Context context, List<ClientServiceInfoBean> data,
			Handler handler) {
		mContext = context;

		mData = data;
		mInflater = LayoutInflater.from(context);
		this.handler = handler;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		TextView tvClientId;
		TextView tvClientName;
		TextView tvShopName;
		ImageView imgHead;
		LinearLayout layItem;
		TextView tvLock;
		LinearLayout layRight;
		ImageView imgUnread;
	}
	
	public String getNowTabId() {
		return nowTabId;
	}

	/**
	 * Setting this does not redraw rows by itself; the new selection appears on the next getView
	 * calls, for example after notifyDataSetChanged.
	 */
	public void setNowTabId(String nowTabId) {
		this.nowTabId = nowTabId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_client_service, null);

			holder = new ViewHolder();

			holder.tvClientId = (TextView) convertView
					.findViewById(R.id.tvClientId);

			holder.tvClientName = (TextView) convertView
					.findViewById(R.id.tvClientName);
			holder.tvShopName = (TextView) convertView
					.findViewById(R.id.tvShopName);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.imgUnread = (ImageView) convertView.findViewById(R.id.imgUnread);
			holder.layItem = (LinearLayout) convertView.findViewById(R.id.layItem);
			holder.tvLock = (TextView) convertView.findViewById(R.id.tvLock);
			holder.tvLock = (TextView) convertView.findViewById(R.id.tvLock);
			holder.layRight = (LinearLayout) convertView
					.findViewById(R.id.layRight);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position is stored on the avatar view so the Onclick built below can read it. It
		// must be set before the listener is created, or a recycled row would report its previous
		// position.
		holder.imgHead.setTag(position);
		ClientServiceInfoBean user = mData.get(position);
		// Any lock value other than the exact "未锁定" text shows the label, with that value as its
		// text; a null value here throws.
		if (user.getLocked().equals("未锁定")) {
			holder.tvLock.setVisibility(View.GONE);
		} else {
			holder.tvLock.setVisibility(View.VISIBLE);
			holder.tvLock.setText(user.getLocked());
		}
		

		holder.tvClientId.setText("(" + user.getName() + ")");
		holder.tvClientName.setText(user.getNickname());
		holder.tvShopName.setText(user.getShopName());
		ImageDisplayUtil.getAvatar(mContext, holder.imgHead,
				user.getUser_photo());// 设置头像
		holder.tvClientName
				.setTextColor(mContext.getResources().getColor(R.color.normal_text_color));

		// There are three cases: the selected tab gets the chat-selected background and no unread
		// marker; another tab with a new message gets the normal background plus the marker; every
		// other row gets the normal background without the marker.
		if (nowTabId.equals(user.getTabId())) {
			holder.imgUnread.setVisibility(View.GONE);
			holder.layItem
					.setBackgroundDrawable(convertView
							.getResources()
							.getDrawable(R.drawable.item_selected_with_chat));
			holder.layRight.setBackgroundDrawable(convertView
					.getResources().getDrawable(
							R.drawable.item_selected_with_chat));
		} else {
			if (user.isNewMsg() && !nowTabId.equals(user.getTabId())) {
				holder.layItem
						.setBackgroundDrawable(convertView
								.getResources()
								.getDrawable(R.drawable.item_selected));

				holder.layRight.setBackgroundDrawable(convertView
						.getResources().getDrawable(
								R.drawable.item_selected));
				holder.imgUnread.setVisibility(View.VISIBLE);
			} else {
				holder.imgUnread.setVisibility(View.GONE);
				holder.layItem
						.setBackgroundDrawable(convertView
								.getResources()
								.getDrawable(R.drawable.item_selected));

				holder.layRight.setBackgroundDrawable(convertView
						.getResources().getDrawable(
								R.drawable.item_selected));
			}
		}
		// A new listener is set on every bind, replacing the one left from the row's previous
		// position.
		holder.layRight.setOnClickListener(new Onclick(holder));

		return convertView;
	}

	// 好友点击事件
	private class Onclick implements View.OnClickListener {
		int index;

		/**
		 * Captures the position once, at bind time, from the avatar tag that getView has just set.
		 */
		private Onclick(ViewHolder holder) {
			this.index = (Integer) holder.imgHead.getTag();
		}

		@Override
		public void onClick(View v) {
			// arg1 carries the row position, and sendToTarget delivers the message to the
			// adapter's handler.
			Message msg = handler.obtainMessage(421114);
			msg.arg1 = index;
			msg.sendToTarget();
		}
	}
}
