/*
 * Shows a titled list whose rows are filled, and whose taps are handled, by a HandleSelectitem. A
 * tap reports the position, and the item from the current datas, to getOnclickItem and then
 * dismisses the dialog. The overridden dismiss calls onDialogDismiss after closing, so that
 * callback follows a selection as well as any other call to dismiss. resetDatas swaps the shown
 * list while the dialog is open.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;

import java.util.List;

public class ListDialog<T> extends Dialog
{
	private String title;

	private Context context;

	private ListView listView;

	private List<T> datas;

	private HandleSelectitem<T> handleSelectitem;

	private ListAdapter adapter;

	private int itemLayoutId;

	private TextView titleView;

	public ListDialog(Context context, String title, List<T> datas, int itemLayoutId,
			HandleSelectitem<T> handleSelectitem)
	{
		super(context, R.style.dialog);
		this.context = context;
		this.title = title;
		this.datas = datas;
		this.itemLayoutId = itemLayoutId;
		this.handleSelectitem = handleSelectitem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list_uuid);
		listView = (ListView) findViewById(R.id.list_uuid);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		adapter = new ListAdapter(context, datas, itemLayoutId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getOnclickItem runs first; dismiss then triggers onDialogDismiss.
				handleSelectitem.getOnclickItem(position, datas.get(position));
				dismiss();
			}
		});
	}

	private class ListAdapter extends CommonAdapter<T>
	{
		public ListAdapter(Context context, List<T> datas, int itemLayoutId)
		{
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, T item, int position)
		{
			if (handleSelectitem != null)
			{
				handleSelectitem.convertListItem(viewHolder, item, position);
			}
		}
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
		// handleSelectitem is dereferenced here, so closing the dialog needs a non-null handler.
		handleSelectitem.onDialogDismiss();
	}

	/**
	 * Call only after onCreate, where the adapter is created. Clicks then index the list given
	 * here.
	 */
	public void resetDatas(List<T> datas)
	{
		this.datas = datas;
		adapter.setDatas(datas);
		adapter.refresh();
	}

	/**
	 * convertListItem binds one row, getOnclickItem receives the tapped item, and onDialogDismiss
	 * follows every dismiss made through this class.
	 */
	public interface HandleSelectitem<T>
	{
		void getOnclickItem(int position, T data);

		void convertListItem(CommonViewHolder viewHolder, T item, int position);

		void onDialogDismiss();
	}

}
