/*
 * Binds order-detail items to rows that have up to three text cells, an optional title, optional
 * icons and a background. Rows use a layout given by the caller or a default one. A text cell
 * shows only when its text is non-null. Rows with a non-zero id become clickable, and the caller's
 * listener receives the row layout tagged with that id.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.model.OrderDetailInnerAdapterItem;
import com.privovel.app.util.ButtonIcoUtil;

import java.util.List;

public class OrderDetailInnerAdapter extends BaseAdapter {

	List<OrderDetailInnerAdapterItem> listItem;
	Activity act;
	/**
	 * The layout inflated for each row. The three-argument constructor uses item_text. The
	 * four-argument constructor lets the caller choose, but the chosen layout still needs the
	 * three text views and linearLayout, which are used without null checks.
	 */
	int res;
	View.OnClickListener onClickListener;

	public OrderDetailInnerAdapter(List<OrderDetailInnerAdapterItem> listItem,
			Activity act, View.OnClickListener onClickListener) {
		this.listItem = listItem;
		this.act = act;
		this.onClickListener = onClickListener;
		res = R.layout.item_text;
	}

	public OrderDetailInnerAdapter(List<OrderDetailInnerAdapterItem> listItem,
			Activity act, View.OnClickListener onClickListener, int res) {
		this.listItem = listItem;
		this.act = act;
		this.onClickListener = onClickListener;
		this.res = res;
	}

	@Override
	public int getCount() {
		return listItem.size();
	}

	@Override
	public OrderDetailInnerAdapterItem getItem(int position) {
		return listItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Holder h;
		if (view == null) {
			h = new Holder();
			view = act.getLayoutInflater().inflate(res, null);
			h.t1 = (TextView) view.findViewById(R.id.textView1);
			h.t2 = (TextView) view.findViewById(R.id.textView2);
			h.t3 = (TextView) view.findViewById(R.id.textView3);
			h.title = (TextView) view.findViewById(R.id.title);
			h.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout);
			view.setTag(h);
		} else {
			h = (Holder) view.getTag();
		}
		CharSequence t1, t2, t3;
		String i1, i2, i3;
		OrderDetailInnerAdapterItem i = getItem(position);
		// The title view may be absent from the layout, so it is touched only when found.
		if (h.title != null) {
			if (i.getTitle() != null) {
				h.title.setText(i.getTitle());
				h.title.setVisibility(View.VISIBLE);
			} else {
				h.title.setVisibility(View.GONE);
			}
		}
		t1 = i.getT1();
		if (t1 != null) {
			i1 = i.getI1();
			if (i1 != null) {
				ButtonIcoUtil.displayImg(1, h.t1, i1,
						act.getApplicationContext());
			} else {
				// Clearing the drawables matters for recycled rows, which would otherwise keep the
				// previous item's icon.
				h.t1.setCompoundDrawables(null,null,null,null);
			}
			h.t1.setVisibility(View.VISIBLE);
			h.t1.setText(t1);
		} else {
			h.t1.setVisibility(View.GONE);
			h.t1.setText("");
		}
		t2 = i.getT2();
		if (t2 != null) {
			i2 = i.getI2();
			if (i2 != null) {
				ButtonIcoUtil.displayImg(1, h.t2, i2,
						act.getApplicationContext());
			}else{
				h.t2.setCompoundDrawables(null,null,null,null);
			}
			h.t2.setVisibility(View.VISIBLE);
			h.t2.setText(t2);
		} else {
			// Unlike t1 and t3, a missing t2 becomes INVISIBLE and keeps its space in the row.
			h.t2.setVisibility(View.INVISIBLE);
			h.t2.setText("");
		}
		t3 = i.getT3();
		if (t3 != null) {
			i3 = i.getI3();
			if (i3 != null) {
				ButtonIcoUtil.displayImg(1, h.t3, i3,
						act.getApplicationContext());
			}else{
				h.t3.setCompoundDrawables(null,null,null,null);
			}
			h.t3.setVisibility(View.VISIBLE);
			h.t3.setText(t3);
		} else {
			h.t3.setVisibility(View.GONE);
			h.t3.setText("");
		}
		int backgroupColor = i.getBackgroupColor();
		// Zero means no color was set, so the default item_selected background is used.
		if(backgroupColor!=0){
			h.linearLayout.setBackgroundColor(backgroupColor);
		}else{
			h.linearLayout.setBackgroundResource(R.drawable.item_selected);
		}
		int id = i.getId();
		if(id!=0){
			h.linearLayout.setTag(id);
			h.linearLayout.setOnClickListener(onClickListener);
		}else{
			// Id 0 means the row is not clickable. The tag is reset and the listener removed, so a
			// recycled row loses the previous row's click.
			h.linearLayout.setTag(0);
			h.linearLayout.setOnClickListener(null);
		}
		return view;
	}

	class Holder {
		TextView t1;
		TextView t2;
		TextView t3;
		TextView title;
		LinearLayout linearLayout;
	}
}
