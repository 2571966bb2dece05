/*
 * Fills one page of a grid of panel buttons, always with eight cells, from a list chosen by the
 * type of the hosting activity. Cell i of page p shows list entry p*8+i, and cells past the end of
 * the list stay blank. Clicks go to the activity, which must implement IPanelListener, and carry
 * the cell's position on the page.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.ChatActivity;
import com.privovel.app.help.PanelHelp;
import com.privovel.app.interfaces.IPanelListener;
import com.privovel.app.model.PanelItem;

import java.util.List;

public class PanelAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	private List<PanelItem> listPanels;

	private IPanelListener listener;
	
	private int currentPage = 0;

	private int panelWidth ;
	
	private Context mContext;
	
	public PanelAdapter(Context baseContex, int mCurrentPage, Activity act, int width) {
		inflater = LayoutInflater.from(baseContex);
		this.currentPage = mCurrentPage;
		mContext = baseContex;
		// A ChatActivity gets one panel list; any other activity gets the client list.
		if(act instanceof ChatActivity)
			listPanels = PanelHelp.getPanelMap();
		else
			listPanels = PanelHelp.getPanelMapOfClient();
		// Throws ClassCastException if the activity does not implement IPanelListener.
		listener = (IPanelListener)act;
		
		// Four cells per row share the width minus 135, e.g. a width of 1080 gives (1080-135)/4 =
		// 236 for each square cell.
		panelWidth = (width - 135)/4;
	}

	@Override
	public int getCount() {
		// Fixed at eight so every page has the same grid; getItem and getView handle the empty
		// slots.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for blank slots past the end of the list.
		if((currentPage * 8 + position) < listPanels.size())
			return listPanels.get(currentPage * 8 + position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.panel_item, null, false);
			viewHolder.imgPanel = (ImageView) convertView.findViewById(R.id.imgPanel);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.layContainer = (LinearLayout) convertView.findViewById(R.id.layContainer);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(panelWidth, panelWidth);
			lp.gravity = Gravity.CENTER;
			viewHolder.layContainer.setLayoutParams(lp);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Index into the full list, e.g. page 1, position 3 reads entry 11.
		int count = currentPage * 8 + position;
		if(count < listPanels.size()) {
			viewHolder.imgPanel.setVisibility(View.VISIBLE);
			viewHolder.imgPanel.setImageDrawable(listPanels.get(count).getIcon());
			viewHolder.tvName.setText(listPanels.get(count).getName());
			viewHolder.layContainer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.app_panel_shade));
		} else {
			viewHolder.imgPanel.setVisibility(View.INVISIBLE);
			viewHolder.tvName.setText("");
			viewHolder.layContainer.setBackgroundDrawable(null);
		}
		// The listener receives the position within the page (0 to 7), not the list index computed
		// above. Blank cells get the listener too.
		final int index = position;
		viewHolder.layContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.panelClickedIndex(index);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		ImageView imgPanel;

		TextView tvName;

		LinearLayout layContainer;

	}

}
