/*
 * Shows a titled list in which tapping a row marks it as the single choice; the confirm button
 * reports that position and item. The chosen index is shared by two parts. The click handler sets
 * it and redraws the list, and the adapter's convert checks the radio button of the matching row.
 * Cancel only dismisses, and the listener also fills each row's own views.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;

import java.util.List;

/**
 * 通用单选对话框
 * 
 */
public class SingleDialog<T> extends Dialog {
	private int itemLayoutId = R.layout.singlelist;
	private Context context;
	private String title;
	private DevicvesAdapter adapter;
	private TextView titleView;
	/**
	 * Index of the chosen row. The value from the constructor shows as checked at first, and a
	 * value outside the list leaves no row checked.
	 */
	private int chooesitem;
	private SingleChoiceListener<T> handleSelectitem;
	private List<T> datas;

	public SingleDialog(Context context, String title,int chooesitem, List<T> datas, SingleChoiceListener<T> handleSelectitem) {
		super(context);
		this.context = context;
		this.title = title;
		this.datas = datas;
		this.chooesitem = chooesitem;
		this.handleSelectitem = handleSelectitem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.model_look);
		titleView = (TextView) findViewById(R.id.tv_dev_name);
		titleView.setText(title);
		adapter = new DevicvesAdapter(context, datas, itemLayoutId);
		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				  chooesitem=position;
				  adapter.refresh();
			}
		});
		Button btSure = (Button) findViewById(R.id.button_sure);
		Button btCancle = (Button) findViewById(R.id.button_cancle);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is called only for an index inside the list, so confirming with an
				// initial -1 or an out-of-range value just dismisses.
				if(handleSelectitem!=null&&chooesitem>=0&&chooesitem<datas.size()){
					handleSelectitem.getchooesitem(chooesitem, datas.get(chooesitem));
				}
				dismiss();
			}
		});
		btCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}


	private class DevicvesAdapter extends CommonAdapter<T> {
		public DevicvesAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		} 
		@Override
		public void refresh() {
			notifyDataSetChanged();
		}
		@Override
		public void convert(CommonViewHolder viewHolder, T item, int position) {
			RadioButton rb = (RadioButton) viewHolder.getView(R.id.rb_light);
			// Only the row equal to chooesitem is checked, and every other row is unchecked on
			// each bind, so the old choice clears after refresh.
			if(position==chooesitem){
				rb.setChecked(true);
			}else{
				rb.setChecked(false);
			}
			if(handleSelectitem!=null){
				handleSelectitem.convertListItem(viewHolder, item, position);
			}
		}
		
	}
	
	/**
	 * 父布局监听
	 *
	 */
	public interface SingleChoiceListener<T> {
		void getchooesitem(int position, T item);
		
		void convertListItem(CommonViewHolder viewHolder, T item, int position);
	}
	
}
