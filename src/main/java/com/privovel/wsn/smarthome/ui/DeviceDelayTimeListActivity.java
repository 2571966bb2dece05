/*
 * Lists the home's delay-time devices with each one's current delay and lets the user pick a new
 * value from a number picker. A chosen value is checked against the user's permissions and then
 * sent as a home command through the shared MinaHelper; the row's value is not changed locally at
 * that point. The screen redraws from the helper's device list on resume, on every command message
 * and on every delay-time reply. Both listeners are registered in onCreate and removed in
 * onDestroy, so messages reach this screen only while it exists.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.dialog.NumberPickerDialog;
import com.privovel.wsn.smarthome.enums.UserRoleOpEnum;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.helper.UserPowerHelper;
import com.privovel.wsn.smarthome.listener.ICmdListener;
import com.privovel.wsn.smarthome.listener.IDelayTimeListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseDelayTimeCommand;
import com.privovel.wsn.smarthome.obj.BaseDeviceEdit;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.StateObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DeviceDelayTimeListActivity extends HomeBaseActivity implements View.OnClickListener, ICmdListener,IDelayTimeListener{
  private ListView listView;
  private ListAdapter listAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_delay_time);
    listView = (ListView) findViewById(R.id.list);
    // The adapter starts with no data; onResume, which runs after onCreate, fills it through
    // refreshView.
    listAdapter = new ListAdapter(this, null, R.layout.device_delay_time_item);
    listView.setEmptyView(findViewById(R.id.empty_list_view));
    listView.setAdapter(listAdapter);
    findViewById(R.id.title_back).setOnClickListener(this);
    // Both registrations are undone in onDestroy; the two calls must stay paired so MessageHelper
    // does not keep calling a finished screen.
    MessageHelper.addDelayTimeListener(this);
    MessageHelper.addListener(DeviceDelayTimeListActivity.this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    refreshView();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    MessageHelper.removeListener(DeviceDelayTimeListActivity.this);
    MessageHelper.removeDelayTimeListener(DeviceDelayTimeListActivity.this);
  }

  private void refreshView() {
    // The list is read from the helper on every refresh, so a delay written into the helper's
    // DeviceObj by delayTimeReceived appears on the next redraw.
    List<DeviceObj> listData = SmartHomeApp.getIntanceHelper().getDevicesForDelayTime();
    listAdapter.setDatas(listData);
    listAdapter.refresh();
  }
  
  /**
   * Builds the row label: 5 gives "延时时间：5s", while 0 gives "延时时间：0s" plus the note that the lock
   * is not locked automatically; negative values also get that note.
   */
  private String getdelayTimeDescription(int value) {
    StringBuffer sb = new StringBuffer();
    sb.append("延时时间：");
    sb.append(value);
    sb.append("s");
    if(value <= 0){
      sb.append("（不自动上锁）");
    }
    return sb.toString();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.title_back:
      finish();
      break;
    }
  }

  private class ListAdapter extends CommonAdapter<DeviceObj> {

    public ListAdapter(Context context, List<DeviceObj> datas, int itemLayoutId) {
      super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder viewHolder, final DeviceObj item, final int position) {
      viewHolder.setText(R.id.tv_device_name, item.getDeviceName());

      viewHolder.setText(R.id.tv_device_delay_time, getdelayTimeDescription(item.getDelayTime()));
      final Button setTimeBtn = (Button) viewHolder.getView(R.id.bt_set_time);
      setTimeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // This list of 1 and 2 is passed as the last argument of the picker dialog, together
          // with 0, 60 and the device's current delay.
          List<Integer> spaceNumber = new ArrayList<Integer>();
          spaceNumber.add(1);
          spaceNumber.add(2);


          NumberPickerDialog numberPickerDialog = new NumberPickerDialog(DeviceDelayTimeListActivity.this,new NumberPickerDialog.NumberPickerListener() {
            @Override
            public void changed(int value) {
              // Permissions are checked when a value is picked, not when the dialog opens; a
              // non-empty message means the operation is refused, so it is shown as a toast and
              // nothing is sent.
              String errorMessage = UserPowerHelper.getAllowOperatorMessage(UserRoleOpEnum.DOOR_AUTO_CLOSE_SET);
              if (!StringUtils.isEmpty(errorMessage)) {
                getToastor().showSingletonLongToast(errorMessage);
                return;
              }
              MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
              // 发送数据
              BaseDeviceEdit map = new BaseDeviceEdit();
              map.setEditDevice(OpDeviceEnum.OP_DEVICE_SET_DELAY_TIME.name());
              map.setDeviceId(item.getDeviceId());
              map.setUsername(HELPER.getUsername());
              map.setDelayTime(value);
              map.setHomeCreator(HELPER.getCreator());
              map.setHomeId(HELPER.getHomeId());
              map.setSysDevice(MobileUtil.getSysDeviceInfo(DeviceDelayTimeListActivity.this));
              HELPER.sendHomeCmd(map);
            }
          },0,60,item.getDelayTime(),spaceNumber);
          numberPickerDialog.show();
          WindowManager wm=DeviceDelayTimeListActivity.this.getWindowManager();
          Display d = wm.getDefaultDisplay();  //为获取屏幕宽、高
          WindowManager.LayoutParams p = numberPickerDialog.getWindow().getAttributes();  //获取对话框当前的参数值
          // Widens the dialog window to the full display width after it is shown.
          p.width=d.getWidth();    //宽度为屏幕宽度
          numberPickerDialog.getWindow().setAttributes(p);
        }
      });
    }
  }

  @Override
  public void delayTimeReceived(BaseDelayTimeCommand command) {
    // Commands with no device are ignored; the helper's cached device is looked up by id and
    // updated, and the list is redrawn even when that device is not cached.
    if(null!=command&&null!=command.getDeviceObj()){
      DeviceObj commandDeviceObj=command.getDeviceObj();
      DeviceObj deviceObj= SmartHomeApp.getIntanceHelper().getDevice(commandDeviceObj.getDeviceId());
      if(null!=deviceObj){
        deviceObj.setDelayTime(command.getDelayTime());
      }
      refreshView();
    }
  }

  /**
   * 请求命令接收处理
   */
  @Override
  public void cmdReceived(String cmd, StateObj stateObj) {
    // Any command redraws the list, whatever cmd and stateObj hold.
    refreshView();
  }
}
