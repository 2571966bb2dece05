/*
 * Lists a remote's keys under sticky headers grouped by key id. Each row shows the key's learn
 * state, a selection radio button and two buttons, delete and test. Both buttons act only on keys
 * with a positive code id. They fetch the key's command from the owning activity through
 * findCommand, mark it as a single test and send it through the activity's helper. Delete first
 * sets the rc code to the delete code. Both buttons share one throttle, isTimeLimitInter, whose
 * lastTime is common to every row. The selected row is held in currentPosition, which callers set
 * and which getView turns into the radio button's checked state.
 */
package com.privovel.wsn.smarthome.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.stickylistheaders.StickyListHeadersAdapter;
import com.privovel.wsn.smarthome.ui.TremoteKeysTestActivity;

import java.util.List;

public class TremoteKeysTestBaseAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private LayoutInflater layoutInflater;
	private List<RCKeyObj> rcKeyObjs;
	private TremoteKeysTestActivity context;
	/**
	 * -1 means no row is selected. Callers set it through setCurrentPosition, and getView reads it
	 * so that only the matching row's radio button is checked.
	 */
	private int currentPosition = -1;
	/**
	 * Time of the last click that passed the throttle. It is shared by the delete and test buttons
	 * of all rows, so a click on one row can block a click on another.
	 */
	private long lastTime = 0;

	public TremoteKeysTestBaseAdapter(TremoteKeysTestActivity context,
			List<RCKeyObj> rcKeyObjs) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.rcKeyObjs = rcKeyObjs;
	}

	@Override
	public int getCount() {
		return rcKeyObjs.size();
	}

	@Override
	public Object getItem(int position) {
		return rcKeyObjs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.tremote_keys_test_item,
					parent, false);
			holder.keyName = (TextView) convertView
					.findViewById(R.id.tremote_key_name);
			holder.keyStatus = (TextView) convertView
					.findViewById(R.id.tremote_key_status);
			holder.keySelected = (RadioButton) convertView
					.findViewById(R.id.tremote_key_selected);
			holder.keyDelete = (Button) convertView
					.findViewById(R.id.tremote_key_delete);
			holder.keyTest = (Button) convertView
					.findViewById(R.id.tremote_key_test);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Declared final so the click listeners can capture it. New listeners are attached on
		// every getView call, so a recycled row always acts on the key it currently shows.
		final RCKeyObj rcKeyObj = rcKeyObjs.get(position);
		holder.keyName.setText(rcKeyObj.getKeyName());

		String statusContent = "";
		if (rcKeyObj.getCodeId() > 0) {
			statusContent = "学习状态：已学习";
			holder.keyStatus.setTextColor(context.getResources().getColor(
					R.color.door_lock_on));
			holder.keyStatus.setText(statusContent);
		} else {
			statusContent = "学习状态：未学习";
			holder.keyStatus.setTextColor(context.getResources().getColor(
					R.color.door_lock_off));
			holder.keyStatus.setText(statusContent);
		}

		holder.keyDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Learn state is checked before the throttle, so clicking an unlearned key only
				// shows a toast and leaves lastTime unchanged.
				if (rcKeyObj.getCodeId() > 0) {	
					if(isTimeLimitInter()){
						return;
					}
					//按键已经学习了，需要发送删除命令
					BaseRCCommand bottomCommand = context
							.findCommand(rcKeyObj);
					// The delete code overwrites the command's rc code before sending. The test
					// button below sends the command without changing its rc code.
					bottomCommand
							.setRcCode("OP_RC_CODE_DELETE");
					bottomCommand.setSingleTest(true);
					context.getHELPER().sendHomeCmd(
								bottomCommand);
				}else{
					context.getToastor().showSingletonToast("按键为空，无法删除");
				}
				
			}
		});

		holder.keyTest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rcKeyObj.getCodeId() > 0) {	
					if(isTimeLimitInter()){
						return;
					}
					//按键已经学习了，需要发送发送命令
					BaseRCCommand bottomCommand = context
							.findCommand(rcKeyObj);
					bottomCommand.setSingleTest(true);
					context.getHELPER().sendHomeCmd(
								bottomCommand);
				}else{
					context.getToastor().showSingletonToast("按键还未学习，无法测试");
				}
			}
		});

		// Set in both branches because a recycled row keeps the checked state of the row it showed
		// before.
		if (currentPosition == position) {
			holder.keySelected.setChecked(true);
		} else {
			holder.keySelected.setChecked(false);
		}

		return convertView;
	}
	
	// rejects clicks that follow the last accepted one within 200 ms
	private boolean isTimeLimitInter() {
		long currentTime = System.currentTimeMillis();
		// Example: with lastTime 1000, a click at 1150 gives 150, which is under 200, so it is
		// dropped and lastTime stays 1000. A click at 1200 gives 200, so it is accepted and
		// lastTime becomes 1200.
		if ((currentTime - lastTime) < 200) {
			context.getToastor().showSingletonLongToast("短时间内操作过快，慢点吧！");
			return true;
		} else {
			lastTime = currentTime;
			return false;
		}
	}

	class ViewHolder {
		TextView keyName;
		TextView keyStatus;
		RadioButton keySelected;
		Button keyDelete;
		Button keyTest;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.tremote_keys_test_group, parent, false);
			holder.headName = (TextView) convertView
					.findViewById(R.id.tremote_head_name);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}

		holder.headName.setText(getKeyGroupName(rcKeyObjs.get(position)
				.getKeyId()));
		return convertView;
	}

	class HeaderViewHolder {
		TextView headName;
	}

	@Override
	public long getHeaderId(int position) {
		// Unlike the template adapters, this always groups by key id, with no template check.
		return rcKeyObjs.get(position).getKeyId();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public RCKeyObj getCurrentItem() {
		// Returns null when nothing is selected or when the stored position is past the end, for
		// example after setRcKeyObjs supplied a shorter list.
		if (currentPosition == -1 || currentPosition > rcKeyObjs.size() - 1)
			return null;

		return rcKeyObjs.get(currentPosition);
	}

	public List<RCKeyObj> getRcKeyObjs() {
		return rcKeyObjs;
	}

	public void setRcKeyObjs(List<RCKeyObj> rcKeyObjs) {
		this.rcKeyObjs = rcKeyObjs;
	}

	/**
	 * There is no -1 case here, so any id outside 1 to 12 gets the unknown-key label.
	 */
	private String getKeyGroupName(int keyGroupId) {
		String keyGroupName = "";
		switch (keyGroupId) {
		case 1:
			keyGroupName = "开/关";
			break;
		case 2:
			keyGroupName = "温度";
			break;
		case 3:
			keyGroupName = "风速";
			break;
		case 4:
			keyGroupName = "功能选择/模式";
			break;
		case 5:
			keyGroupName = "定时";
			break;
		case 6:
			keyGroupName = "摆风/停摆";
			break;
		case 7:
			keyGroupName = "风向";
			break;
		case 8:
			keyGroupName = "睡眠";
			break;
		case 9:
			keyGroupName = "强劲";
			break;
		case 10:
			keyGroupName = "清洁";
			break;
		case 11:
			keyGroupName = "数显";
			break;
		case 12:
			keyGroupName = "经济";
			break;			
		default:
			keyGroupName = "未知键";
			break;
		}
		return keyGroupName;
	}
}
