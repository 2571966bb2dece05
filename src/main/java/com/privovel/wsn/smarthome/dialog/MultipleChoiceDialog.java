/*
 * Shows a titled list in which the user can tick any number of rows, then hands the ticked items
 * to a listener. The isSelected map is keyed by row position and is shared by two parts. The row
 * click handler flips an entry and redraws the list, and the adapter's convert reads the map to
 * set each row's radio button. The confirm button turns the map's true entries into items, passes
 * them to sure and dismisses; cancel calls cancel and dismisses. The listener also fills each
 * row's own views through convertListItem.
 */
package com.privovel.wsn.smarthome.dialog;

import android.annotation.SuppressLint;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通用多选对话框
 * 
 */
@SuppressLint("UseSparseArrays")
public class MultipleChoiceDialog<T> extends Dialog {
	private int itemLayoutId = R.layout.singlelist;
	private Context context;
	private String title;
	private MultipleChoiceAdapter adapter;
	private TextView titleView;
	private MultipleChoiceListener<T> multipleChoiceListener;
	/**
	 * Maps row position to ticked state; a position missing from the map counts as unticked, so a
	 * caller can pass a map to preset some ticks.
	 */
	private HashMap<Integer, Boolean> isSelected;
	private List<T> datas;

	public MultipleChoiceDialog(Context context, String title, HashMap<Integer, Boolean> isSelected, List<T> datas,
			MultipleChoiceListener<T> multipleChoiceListener) {
		super(context);
		this.context = context;
		this.title = title;
		this.datas = datas;
		this.isSelected = isSelected;
		this.multipleChoiceListener = multipleChoiceListener;
		// A null map is replaced by an empty one, so every later containsKey, get and put can run
		// without a null check.
		if (this.isSelected == null) {
			this.isSelected = new HashMap<>();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.model_look);
		titleView = (TextView) findViewById(R.id.tv_dev_name);
		titleView.setText(title);
		adapter = new MultipleChoiceAdapter(context, datas, itemLayoutId);
		ListView listview = (ListView) findViewById(R.id.list);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first tap on a row stores true and later taps toggle it, so three taps on
				// row 2 give true, false, true.
				if (isSelected.containsKey(position)) {
					isSelected.put(position, !isSelected.get(position));
				} else {
					isSelected.put(position, true);
				}
				adapter.refresh();
			}
		});
		Button btSure = (Button) findViewById(R.id.button_sure);
		Button btCancle = (Button) findViewById(R.id.button_cancle);
		btSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (multipleChoiceListener != null) {
					List<T> results = new ArrayList<T>();
					Iterator<Map.Entry<Integer, Boolean>> iter = isSelected.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, Boolean> entry = iter.next();
						int key = entry.getKey();
						boolean value = entry.getValue();
						if (value) {
							// Keys at or beyond the row count are skipped, so a preset entry past
							// the end of the list adds nothing. Items come out in the HashMap's
							// iteration order rather than sorted by row.
							if (key < adapter.getCount())
								results.add(adapter.getItem(key));
						}
					}
					multipleChoiceListener.sure(results);
				}
				dismiss();
			}
		});
		btCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (multipleChoiceListener != null) {
					multipleChoiceListener.cancel();
				}
				dismiss();
			}
		});
	}

	private class MultipleChoiceAdapter extends CommonAdapter<T> {

		public MultipleChoiceAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public void convert(CommonViewHolder viewHolder, T item, int position) {
			RadioButton rb = (RadioButton) viewHolder.getView(R.id.rb_light);
			// Each bind sets the button explicitly, so a row that is absent from the map always
			// shows unchecked.
			if (isSelected.containsKey(position)) {
				rb.setChecked(isSelected.get(position));
			} else {
				rb.setChecked(false);
			}
			// The radio button is set before the listener runs, so the listener can still override
			// it for a row.
			if (multipleChoiceListener != null) {
				multipleChoiceListener.convertListItem(viewHolder, item, position);
			}
		}
	}

	/**
	 * 父布局监听
	 *
	 */
	public interface MultipleChoiceListener<T> {
		void sure(List<T> results);

		void convertListItem(CommonViewHolder viewHolder, T item, int position);

		void cancel();
	}
}
