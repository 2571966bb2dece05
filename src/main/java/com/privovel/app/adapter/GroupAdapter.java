/*
 * Shows groups with their name, description, member count and head image, reusing rows through
 * ViewHolder. The description falls back to a fixed placeholder text, the count is read from
 * GroupDb on every bind, and the head image is looked up as a drawable resource by name.
 */
package com.privovel.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.model.GroupModle;
import com.privovel.app.model.help.GroupDb;
import com.privovel.app.util.StringUtil;

import java.util.List;

/**
 * 群组列表适配器
 * 
 */
public class GroupAdapter extends BaseAdapter {
	private Context mContext;
	private List<GroupModle> mData;
	private LayoutInflater mInflater;

	public GroupAdapter(Context context, List<GroupModle> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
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
		TextView tvGroupName;
		TextView tvGroupDes;
		TextView tvNum;
		ImageView imgHead;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adp_groupadapter, null);

			holder = new ViewHolder();

			holder.tvGroupName = (TextView) convertView
					.findViewById(R.id.tvGroupName);

			holder.tvGroupDes = (TextView) convertView
					.findViewById(R.id.tvGroupDes);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupModle gb = mData.get(position);
		holder.tvGroupName.setText(gb.getGroup_name());
		// The placeholder "未填写群组描述" is shown whenever StringUtil.isEmpty reports the description
		// as empty.
		holder.tvGroupDes.setText(StringUtil.isEmpty(gb.getGroup_des()) ? "未填写群组描述" : gb.getGroup_des());
		// GroupDb is queried synchronously each time the row is bound, and the result is shown in
		// parentheses, e.g. "(12)".
		holder.tvNum.setText("("+GroupDb.getInstance().getMemberCountByGroupid(gb.getGroup_id())+")");
		// group_head is treated as a drawable resource name in the app's package, and a null head
		// uses head_default_yixin. getIdentifier returns 0 when no drawable by that name exists.
		int drawId = mContext.getResources().getIdentifier(gb.getGroup_head() == null ? "head_default_yixin" :gb.getGroup_head(), "drawable", PrivovelApp.getPackName());
		holder.imgHead.setImageResource(drawId);
		return convertView;
	}
}
