/*
 * Backs a single-choice list of payment types. The constructor preselects the row whose card type
 * matches the order's, and getView draws each row's icon and title, checking the radio only at
 * selectedindex. isContainsCardType and getPayTypeBean look up entries in the same list the
 * adapter shows.
 */
package com.alipay.gitomalipay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.gitompay.bean.PayParameterBean;
import com.privovel.gitompay.bean.PayTypeBean;

import java.util.List;

/**
 * 支付方式选择列表：单选，默认选中订单预设的支付方式
 */
public class PaySelectAdapter extends BaseAdapter {
	private List<PayTypeBean> mData;
	private LayoutInflater mInflater;
	/** 当前选中项 */
	public int selectedindex = 0;

	public PaySelectAdapter(Activity context, PayParameterBean payParameterBean, List<PayTypeBean> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
		String cardType = payParameterBean.getCardType();
		// Scans the whole list without stopping, so if two entries have the matching card type the
		// later index wins. With no match, or a null order card type, selectedindex stays 0.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getCardType().equals(cardType)) {
				selectedindex = i;
			}
		}
	}

	public boolean isContainsCardType(String cardType) {
		for (PayTypeBean p : mData) {
			if (p.getCardType().equals(cardType)) {
				return true;
			}
		}
		return false;
	}

	public PayTypeBean getPayTypeBean(int position) {
		return mData.get(position);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.i6_item_pay_select, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.pay_select_img);
			holder.title = (TextView) convertView.findViewById(R.id.pay_select_title);
			holder.radio = (RadioButton) convertView.findViewById(R.id.pay_select_radio);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayTypeBean item = mData.get(position);
		holder.img.setImageResource(item.getImageID());
		holder.title.setText(item.getTitle());
		// Set on every bind, not only for new rows, because a recycled row keeps the checked state
		// of the entry it showed before.
		holder.radio.setChecked(position == selectedindex);
		return convertView;
	}

	static class ViewHolder {
		ImageView img;
		TextView title;
		RadioButton radio;
	}
}
