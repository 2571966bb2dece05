/*
 * Shows every key of one remote-key group for one device and lets the user learn, test, delete and
 * save key codes through commands sent with the helper's sendHomeCmd. Replies arrive through three
 * listener callbacks that onCreate registers and onDestroy removes; each callback turns its
 * payload into a Handler message, and handleMessage updates the study button, the list and the
 * toasts. Learning is a round trip: the study button sends a study command, opcode 403 marks the
 * button as studying, and a returned check command is saved onto the key row the user selected.
 * Each matching save or delete reply triggers a full key-list request, and the answer to that
 * request refreshes the adapter. The study button's selected flag is the only record of an open
 * study session, and the adapter's current position is the only record of which key receives a
 * learned code.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.IRCKeyListener;
import com.privovel.wsn.smarthome.listener.IRCKeysOpHardwareResultListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseListRCKey;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.BaseRCKeysOpHardwareResult;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.util.MobileUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class TremoteSingleKeyStudyActivity extends HomeBaseActivity
		implements View.OnClickListener, IRCKeyListener, IOpCodeMessageListener,IRCKeysOpHardwareResultListener {
	/**
	 * Handler "what" codes. Each listener callback posts one of these and handleMessage switches
	 * on it, so the codes only need to be distinct from one another.
	 */
	public static final int OPCODE_RECV = 821954;

	public static final int RECV_LIST_KEY = 1408251446;
	public static final int RECV_RC_TEST = 1408301051;
	public static final int RECV_RC_SAVE = 1408301052;
	public static final int RECV_RC_DELETE = 1408301053;
	public static final int RC_KEY_OP_HARDWARE_RESULT = 1408251449;

	/**
	 * Read once when the activity instance is built. The field is used for sending study, save and
	 * finish commands, while other methods call SmartHomeApp.getIntanceHelper() again for each
	 * command.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	private TremoteListAdapter testBaseAdapter;
	private ListView listView;
	private Button buttonStudy;

	/**
	 * Both the "KeyGroupItem" and "deviceObj" extras are required, and the screen closes if either
	 * one is absent. The listeners are registered only after initView succeeds, so no reply can
	 * reach a half-built screen.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tremote_singlekey_study_activity);
		Intent intent = getIntent();
		Serializable s = intent.getSerializableExtra("KeyGroupItem");
		if (s == null) {
			getToastor().showSingletonLongToast("遥控模板参数错误");
			finish();
		} else {
			currentKeyGroupItem = (RCKeyGroupItem) s;
			if (currentKeyGroupItem != null){
				Serializable s1 = intent.getSerializableExtra("deviceObj");
				if(s1==null){
					getToastor().showSingletonLongToast("遥控模板参数错误");
					finish();
				}else{
					deviceObj = (DeviceObj)s1;
					if(deviceObj==null){this.finish();return;}
					initView();
					MessageHelper.addRCKeyListener(this);
					MessageHelper.addMsgListener(this);
					MessageHelper.addRCKeysOpHardwareResultListener(this);
				}
			} else
				finish();
		}
	}
	
	/**
	 * Asks for every key group of this device. The BaseListRCKey reply returns through
	 * handleRCMsg, which stores it in the helper cache and posts RECV_LIST_KEY so the list is
	 * rebuilt from that cache.
	 */
	private void refreshRequestCmd() {
		BaseListRCKey baseListRCKey = new BaseListRCKey();
		baseListRCKey.setDeviceId(deviceObj.getDeviceId());
		baseListRCKey.setListRCKey("ALL");
		baseListRCKey.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		baseListRCKey.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		baseListRCKey.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		baseListRCKey.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
		HELPER.sendHomeCmd(baseListRCKey);
	}

	/**
	 * Any path that closes the screen sends OP_RC_CODE_NORMAL for the device before the activity
	 * ends, including the title back button.
	 */
	@Override
	public void finish() {
		// the device is unknown when the activity is closed because of missing extras
		if (deviceObj != null) {
			BaseRCCommand cmd = new BaseRCCommand();
			cmd.setDeviceId(deviceObj.getDeviceId());
			cmd.setRcCode(OpDeviceEnum.OP_RC_CODE_NORMAL.name());
			cmd.setHomeId(HELPER.getHomeId());
			cmd.setUsername(HELPER.getUsername());
			cmd.setHomeCreator(HELPER.getCreator());
			cmd.setSysDevice(MobileUtil.getSysDeviceInfo(PrivovelApp.getInstance()));
			HELPER.sendHomeCmd(cmd);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		MessageHelper.removeRCKeyListener(this);
		MessageHelper.removeMsgListener(this);
		MessageHelper.removeRCKeysOpHardwareResultListener(this);
		super.onDestroy();
	}

	/**
	 * Flattens the group's LinkedHashMap into one list that follows the map's key order, so
	 * adapter positions count across all sub-lists. For example, sub-lists of 2 and 3 keys give
	 * positions 0 to 4.
	 */
	private void initView() {
		Button exit = (Button) findViewById(R.id.title_back);
		exit.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_set);
		title.setText("【" + currentKeyGroupItem.getGroupName() + "】按键学习");
		LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
		List<RCKeyObj> values = new ArrayList<RCKeyObj>();
		Set<String> keySet = rcKeyObjMap.keySet();
		for (String key : keySet) {
			values.addAll(rcKeyObjMap.get(key));
		}
		listView = (ListView) findViewById(R.id.list);
		testBaseAdapter = new TremoteListAdapter(this, values, R.layout.tremote_keys_test_item);
		listView.setAdapter(testBaseAdapter);
		// Tapping the selected row again clears the selection to -1, so RECV_RC_TEST later reports
		// that no key is chosen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (testBaseAdapter.getCurrentPosition() == position) {
					testBaseAdapter.setCurrentPosition(-1);
				} else {
					testBaseAdapter.setCurrentPosition(position);
				}
				testBaseAdapter.notifyDataSetChanged();
			}
		});
		buttonStudy = (Button) findViewById(R.id.bt_study);
		buttonStudy.setSelected(false);
		// The study button is shown only when the logged-in username equals the home creator. For
		// anyone else the button is GONE and no study can start.
		int i = View.VISIBLE;
		MinaHelper helper = SmartHomeApp.getIntanceHelper();
		if(!helper.getUsername().equals(helper.getCreator())){
			i = View.GONE;
		}
		buttonStudy.setVisibility(i);
		buttonStudy.setOnClickListener(this);
	}

	/**
	 * Builds an OP_RC_CODE_EXEC command for a single key of the current group. The test button
	 * sends it unchanged, while the delete button overwrites rcCode after the call.
	 */
	public BaseRCCommand findCommand(RCKeyObj item) {
		BaseRCCommand cmd_top = new BaseRCCommand();
		Set<RCKeyObj> rcKeyObjList = new HashSet<RCKeyObj>();
		cmd_top.setRcCode("OP_RC_CODE_EXEC");
		cmd_top.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
		cmd_top.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
		cmd_top.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
		cmd_top.setDeviceId(deviceObj.getDeviceId());
		rcKeyObjList.add(item);
		cmd_top.setGroupId(currentKeyGroupItem.getGroupId());
		cmd_top.setRcKeys(rcKeyObjList);
		cmd_top.setSysDevice(MobileUtil.getSysDeviceInfo(TremoteSingleKeyStudyActivity.this));
		return cmd_top;
	}

	private RCKeyGroupItem currentKeyGroupItem;
	private DeviceObj deviceObj;
	/**
	 * Time of the last accepted delete or test tap. It is shared by both buttons on every row.
	 */
	private long lastTime = 0l;

	/**
	 * Rejects a tap that comes less than 200 ms after the last accepted one. For example, with
	 * lastTime 1000, a tap at 1150 gives tt 150 and is rejected with lastTime left unchanged,
	 * while a tap at 1250 gives 250 and is accepted with lastTime set to 1250.
	 */
	private boolean isTimeLimitInter() {
		long currentTime = System.currentTimeMillis();
		long tt = currentTime - lastTime;
		if (tt < 200) {
			getToastor().showSingletonLongToast("短时间内操作过快，慢点吧！");
			return true;
		} else {
			lastTime = currentTime;
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// The button toggles. When it is not selected, the click sends a study request, and the
		// button becomes selected only later, when opcode 403 arrives. When it is selected, the
		// click sends a test command and resets the button right away.
		case R.id.bt_study:
			if(this.currentKeyGroupItem == null){//判断当前模板选项是否为空
				getToastor().showSingletonLongToast("您还未创建模板哦！");//先提示
			}else if(this.currentKeyGroupItem.getAllRCKeyObj().isEmpty()){
				getToastor().showSingletonLongToast("当前模板按键数为空，无法学习");
			}else{
				BaseRCCommand cmd = new BaseRCCommand();
				cmd.setDeviceId(deviceObj.getDeviceId());
				if(!buttonStudy.isSelected()){
					cmd.setRcCode(OpDeviceEnum.OP_RC_CODE_STUDY.name());
				}else{
					cmd.setRcCode(OpDeviceEnum.OP_RC_CODE_TEST.name());
					buttonStudy.setSelected(false);
					buttonStudy.setBackgroundResource(R.drawable.t_start);
				}
				HELPER.sendHomeCmd(cmd);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * The callbacks below only post to the Handler, so all view work happens in handleMessage.
	 */
	@Override
	public void rcKeysOpHardwareResultReceived(BaseRCKeysOpHardwareResult rcKeysOpHardwareResult) {
		handler.obtainMessage(RC_KEY_OP_HARDWARE_RESULT, rcKeysOpHardwareResult).sendToTarget();
	}
	
	public MinaHelper getHELPER() {
		return HELPER;
	}

	@Override
	public void opCodeMessageReceived(Object message) {
		if (message instanceof BaseOpResult) {
			Message msg = new Message();
			msg.what = OPCODE_RECV;
			msg.obj = message;
			handler.sendMessage(msg);
		}
	}

	/**
	 * The no-argument Handler is bound to the looper of the thread that constructs the activity,
	 * which is where handleMessage updates views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case OPCODE_RECV:
				BaseOpResult baseOpResult = (BaseOpResult) msg.obj;
				int opCode = baseOpResult.getOpCode();
				// Only opcode 403 changes the UI here, by putting the button into its studying
				// state. Other opcodes are ignored.
				if (403 == opCode) {
					buttonStudy.setSelected(true);
					buttonStudy.setBackgroundResource(R.drawable.remote_stop_selector);
					getToastor().showSingletonLongToast("已进入学习状态");
				}
				break;
			// Looks up the refreshed groups in the helper cache and replaces the adapter data with
			// the group whose id matches the current one, flattened in the same order as in
			// initView. If no group matches, the old data stays.
			case RECV_LIST_KEY:
				List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp
						.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
				for (RCKeyGroupItem item : rcKeyGroupItems) {
					if (item.getGroupId() == currentKeyGroupItem.getGroupId()) {
						currentKeyGroupItem = item;
						LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
						List<RCKeyObj> values = new ArrayList<RCKeyObj>();
						Set<String> keySet = rcKeyObjMap.keySet();
						for (String key : keySet) {
							values.addAll(rcKeyObjMap.get(key));
						}
						testBaseAdapter.setDatas(values);
						testBaseAdapter.refresh();
						break;
					}
				}
				break;
			// A check reply carries the learned code. The study session ends here, and the code is
			// saved onto the selected row when one is chosen.
			case RECV_RC_TEST:
				BaseRCCommand test_msg = (BaseRCCommand) msg.obj;
				buttonStudy.setSelected(false);
				buttonStudy.setBackgroundResource(R.drawable.remote_start_selector);
				RCKeyObj rcKeyObj = testBaseAdapter.getCurrentItem();
				if(rcKeyObj == null){
					getToastor().showSingletonLongToast("还未选择按键，无法保存");
				}else
					saveRCKeyCMD(test_msg, rcKeyObj);//保存遥控器方法
				break;
			case RC_KEY_OP_HARDWARE_RESULT:
				buttonStudy.setSelected(false);
				buttonStudy.setBackgroundResource(R.drawable.t_start);
				break;
			case RECV_RC_SAVE:
				BaseRCCommand testMsg = (BaseRCCommand) msg.obj;
				boolean result = testMsg.getResult();
				if(result){
					getToastor().showSingletonLongToast("保存按键成功");
				}
				else
					showSimpleMyDialog("保存失败", "按键保存失败，请重试！");
				break;
			case RECV_RC_DELETE:
				buttonStudy.setSelected(false);
				buttonStudy.setBackgroundResource(R.drawable.t_start);
				BaseRCCommand deleteMsg = (BaseRCCommand)msg.obj;
				if(deleteMsg.getResult()){
					getToastor().showSingletonLongToast("删除按键编码成功");
				}
				else
					showSimpleMyDialog("删除编码失败", "按键删除失败，请重试！");
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Binds each key row and keeps the single selected position. The value -1 means no row is
	 * selected.
	 */
	private class TremoteListAdapter extends CommonAdapter<RCKeyObj> {
		private int currentPosition = -1;

		public TremoteListAdapter(Context context, List<RCKeyObj> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		/**
		 * A codeId above 0 marks a key as learned. The same test gates both the delete button and
		 * the test button, and each of them then passes through the 200 ms throttle.
		 */
		@Override
		public void convert(CommonViewHolder holder, final RCKeyObj rcKeyObj, int position) {
			holder.setText(R.id.tremote_key_name, rcKeyObj.getKeyName());
			TextView status = (TextView) holder.getView(R.id.tremote_key_status);
			String text;
			if (rcKeyObj.getCodeId() > 0) {
				text = "学习状态：已学习";
				status.setTextColor(context.getResources().getColor((R.color.door_lock_on)));
				status.setText(text);
			} else {
				text = "学习状态：未学习";
				status.setTextColor(context.getResources().getColor((R.color.door_lock_off)));
				status.setText(text);
			}
			Button tremoteKeyDelete = (Button) holder.getView(R.id.tremote_key_delete);
			tremoteKeyDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rcKeyObj.getCodeId() <= 0) {
						getToastor().showSingletonToast("按键为空，无法删除");
					} else {
						if (isTimeLimitInter()) {
							return;
						}
						BaseRCCommand cmd = findCommand(rcKeyObj);
						cmd.setRcCode("OP_RC_CODE_DELETE");
						cmd.setSingleTest(true);
						getHELPER().sendHomeCmd(cmd);
					}
				}
			});
			Button tremoteKeyTest = (Button) holder.getView(R.id.tremote_key_test);
			tremoteKeyTest.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rcKeyObj.getCodeId() <= 0) {
						getToastor().showSingletonToast("按键还未学习，无法测试");
					}else{
						if (isTimeLimitInter()) {
							return;
						}
						BaseRCCommand cmd = findCommand(rcKeyObj);
						cmd.setSingleTest(true);
						getHELPER().sendHomeCmd(cmd);
					}
				}
			});
			// Both branches set the radio button, so a recycled row view never keeps a stale check
			// mark.
			RadioButton tremoteKeySelected = (RadioButton) holder.getView(R.id.tremote_key_selected);
			if (currentPosition == position) {
				tremoteKeySelected.setChecked(true);
			} else {
				tremoteKeySelected.setChecked(false);
			}
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		public void setCurrentPosition(int currentPosition) {
			this.currentPosition = currentPosition;
		}

		/**
		 * Returns null when nothing is selected or when the position now lies past the end of the
		 * data. For example, with 3 items, position 3 returns null, which can happen after a
		 * refresh shrinks the list.
		 */
		public RCKeyObj getCurrentItem() {
			if (currentPosition == -1 || currentPosition > getDatas().size() - 1) {
				return null;
			} else {
				return getDatas().get(currentPosition);
			}
		}
	}

	/**
	 * Replies for other device ids are dropped. A save reply posts its result before requesting
	 * the list, and a delete reply requests the list before posting its result; both end in a
	 * RECV_LIST_KEY refresh.
	 */
	@Override
	public void handleRCMsg(Object message) {
		if (message instanceof BaseListRCKey) {
			BaseListRCKey baseListRCKey = (BaseListRCKey) message;
			if (deviceObj.getDeviceId() == baseListRCKey.getDeviceId()) {
				List<RCKeyGroupItem> rcKeyGroupItems = baseListRCKey.getRcKeyGroupItems();
				SmartHomeApp.getIntanceHelper().addRCKeyGroupItem(baseListRCKey.getDeviceId(), rcKeyGroupItems);
				Message msg = new Message();
				msg.what = RECV_LIST_KEY;
				handler.sendMessage(msg);
			}
		} else if (message instanceof BaseRCCommand) {
			BaseRCCommand test_msg = (BaseRCCommand) message;
			if (deviceObj.getDeviceId() == test_msg.getDeviceId()) {
				String rcCode = test_msg.getRcCode();
				if ("OP_RC_CODE_CHECK".equals(rcCode)) {
					handler.obtainMessage(RECV_RC_TEST, test_msg).sendToTarget();
				} else if ("OP_RC_KEY_SAVE".equals(rcCode)) {
					handler.obtainMessage(RECV_RC_SAVE, test_msg).sendToTarget();
					refreshRequestCmd();
				} else if ("OP_RC_CODE_DELETE".equals(rcCode)) {
					refreshRequestCmd();
					handler.obtainMessage(RECV_RC_DELETE, test_msg).sendToTarget();
				}
			}
		}
	}

	/**
	 * Expects exactly one key in the check reply. The name, keyId and rcId are copied from the
	 * selected row onto that key, so the learned code is stored under the chosen key.
	 */
	private void saveRCKeyCMD(BaseRCCommand test_msg, RCKeyObj item) {
	
		if(currentKeyGroupItem == null){
			getToastor().showSingletonLongToast("当前模板数据为空，无法操作按键!");
			return;
		}else{
			Set<RCKeyObj> rcKeyObjs = test_msg.getRcKeys();
			int size = rcKeyObjs.size();
			if (size == 0) {
				getToastor().showSingletonLongToast("按键数据为空，无法保存");
				return;
			} else if (size > 1) {
				getToastor().showSingletonLongToast("服务端学习返回多个按键，请重新学习");
				return;
			} else {
				RCKeyObj itemObj = rcKeyObjs.iterator().next();
				itemObj.setKeyName(item.getKeyName());
				itemObj.setKeyId(item.getKeyId());
				itemObj.setRcId(item.getRcId());
				System.out.println("CodeId = " + itemObj.getCodeId());
				int itemcodeId = itemObj.getCodeId();//保存需要保存的码值itemcoedId
				int deviceId = deviceObj.getDeviceId();
				// device types 81 and 64 hold at most 40 and 255 key codes
				if(deviceObj.getDeviceType() == 81 && itemcodeId >= 40){
					boolean hasMoreRemoteKey = SmartHomeApp.getIntanceHelper().hasMoreRemoteKey(deviceId, 40);
					if(!hasMoreRemoteKey){
						getToastor().showSingletonLongToast("无线控制器遥控按键码值最多为40个，当前已学满，若要继续学习，请删除其它不必要的按键。");
						return;
					}
				}else if (deviceObj.getDeviceType() == 64 && itemcodeId >=255) {
					boolean hasMoreRemoteKey = SmartHomeApp.getIntanceHelper().hasMoreRemoteKey(deviceId, 255);
					if(!hasMoreRemoteKey){
						getToastor().showSingletonLongToast("遥控按键按键码值最多为255个，当前已学满，若要继续学习，请删除其它不必要的按键。");
						return;
					}
				}
				// A codeId of 0 or below is rejected. Any positive codeId is checked against every
				// key of the device: if another key in this group or a key in another group
				// already holds the same code, the user gets a toast, but the save still goes
				// ahead.
				if (itemcodeId > 0) {
					List<RCKeyObj> values = SmartHomeApp.getIntanceHelper().getAllRCKeyObjForDeviceId(deviceId);
					
					for (RCKeyObj rcKeyObj : values) {
						int codeId = rcKeyObj.getCodeId();
						if (codeId == 0 || codeId != itemcodeId) {
							continue;
						} else {
							int groupId = rcKeyObj.getGroupId();
							if (currentKeyGroupItem.getGroupId() == groupId) {
								if (rcKeyObj.getKeyId() != item.getKeyId()) {
									String keyName2 = rcKeyObj.getKeyName();
									getToastor().showSingletonLongToast("该码【" + keyName2 + "键】已经学习过了");
								}
							} else {
								String keyName2 = rcKeyObj.getKeyName();
								String groupName = rcKeyObj.getGroupName();
								getToastor().showSingletonLongToast("该码【" + keyName2 + "键】在模板【" + groupName + "】中已经学习过了");
							}
						}
					}

					// Reuses the check reply as the save request by rewriting its rcCode and
					// adding the template and group ids. The server's OP_RC_KEY_SAVE answer then
					// comes back through handleRCMsg.
					test_msg.setRcCode("OP_RC_KEY_SAVE");
					test_msg.setDeviceId(deviceId);
					test_msg.setTemplateId(currentKeyGroupItem.getTempId());
					test_msg.setGroupId(currentKeyGroupItem.getGroupId());
					HELPER.sendHomeCmd(test_msg);
				} else {
					getToastor().showSingletonLongToast("无效的codeId,请重新学习");
				}
			}
		}
		
	}


}
