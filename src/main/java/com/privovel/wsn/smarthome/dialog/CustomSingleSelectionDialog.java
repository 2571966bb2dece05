/*
 * Shows a titled list in a dialog and hands the tapped item to a caller-supplied
 * SelectItemOnclick. onCreate builds a SingleSelectionAdapter over the given list, and the adapter
 * delegates row filling to convertListItem. A tap passes the position, and the item at that
 * position in datas, to onItemOnclick and then dismisses the dialog.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;

import java.util.List;

public class CustomSingleSelectionDialog<T> extends Dialog
{
	private Context context;

	private TextView titleView;

	private ListView listView;

	private List<T> datas;

	private String title;

	private SingleSelectionAdapter adapter;

	private int itemLayoutId;

	private SelectItemOnclick<T> itemOnclick;

	public CustomSingleSelectionDialog(Context context, List<T> datas, String title, int itemLayoutId,
			SelectItemOnclick<T> itemOnclick)
	{
		super(context, R.style.dialog);
		this.context = context;
		this.datas = datas;
		this.title = title;
		this.itemLayoutId = itemLayoutId;
		this.itemOnclick = itemOnclick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_uuid);
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		listView = (ListView) findViewById(R.id.list_uuid);
		adapter = new SingleSelectionAdapter(context, datas, itemLayoutId);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row position indexes datas directly; the adapter was built over this same
				// list.
				itemOnclick.onItemOnclick(position, datas.get(position));
				dismiss();
			}
		});

		try
		{
			// In landscape, the window attributes are read and written back unchanged. Any
			// exception here is printed and the dialog still opens.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			{
				WindowManager.LayoutParams params = getWindow().getAttributes();
				getWindow().setAttributes(params);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	class SingleSelectionAdapter extends CommonAdapter<T>
	{

		public SingleSelectionAdapter(Context context, List<T> mDatas, int itemLayoutId)
		{
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder viewHolder, T item, int position)
		{
			// Without a listener, rows keep whatever the inflated layout shows.
			if (itemOnclick != null)
			{
				itemOnclick.convertListItem(viewHolder, item, position);
			}
		}

	}

	/**
	 * onItemOnclick receives the selection before the dialog closes; convertListItem fills one
	 * row's views for its item.
	 */
	public interface SelectItemOnclick<T>
	{
		void onItemOnclick(int position, T data);

		void convertListItem(CommonViewHolder viewHolder, T item, int position);
	}

}
