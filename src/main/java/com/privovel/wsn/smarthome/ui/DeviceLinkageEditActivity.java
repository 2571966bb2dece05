/*
 * Edits the software linkage of one device, received as the "deviceObj" intent extra: one list of
 * other devices to act on when it opens and one for when it closes, each entry holding an on/off
 * value. The saved linkage is loaded from the server when the screen opens and fills both lists.
 * The selection dialogs replace a list's contents, and tapping a row's icon flips its value. Save
 * sends both lists as JSON, and delete removes the linkage and closes the screen. All three
 * requests append the same signature to the URL, send username, homeId and deviceId as parameters,
 * and handle failures the same way.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.ListViewForScrollView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.bean.BaseBean;
import com.privovel.wsn.smarthome.bean.DeviceLinkageBean;
import com.privovel.wsn.smarthome.dialog.MultipleChoiceDialog;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.SceneDevice;
import com.privovel.wsn.smarthome.util.StringUtil;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceLinkageEditActivity extends HttpBaseActivity implements View.OnClickListener {
  private static final String REQUESTS_SAVE_DEVICELINKAGE_TAG = "requestsSaveDeviceLinkage";
  private static final String REQUESTS_DELETE_DEVICELINKAGE_TAG = "requestsDeleteDeviceLinkage";
  private static final String REQUESTS_LOAD_DEVICELINKAGE_TAG = "requestsLoadDeviceLinkage";
  /**
   * The shared helper is fetched once, when the activity object is built; it supplies the
   * username, home id and candidate devices.
   */
  MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
  private DeviceObj deviceObj;
  private ListViewForScrollView openListView;
  private ListViewForScrollView closeListView;
  private LinkageListAdapter openListAdapter;
  private LinkageListAdapter closeListAdapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_device_linkage_edit);
    Serializable serializableExtra = getIntent().getSerializableExtra("deviceObj");
    // With no extra the screen closes; the else branch is needed because finish() does not stop
    // onCreate, and initView and the load would otherwise use a null deviceObj.
    if (null == serializableExtra) {
      finish();
    } else {
      deviceObj = (DeviceObj) serializableExtra;
      initView();
      loadDeviceLinkage();
    }
  }


  private void initView() {
    TextView tv_set = (TextView) findViewById(R.id.title_set);
    tv_set.setText("【" + deviceObj.getDeviceName() + "】" + "软件联动");
    openListView = (ListViewForScrollView) findViewById(R.id.linkage_open_list);
    // Both adapters start empty and are filled by the load response or by a selection dialog.
    openListAdapter = new LinkageListAdapter(this, null, R.layout.item_list_linkage);
    openListView.setAdapter(openListAdapter);

    closeListView = (ListViewForScrollView) findViewById(R.id.linkage_close_list);
    closeListAdapter = new LinkageListAdapter(this, null, R.layout.item_list_linkage);
    closeListView.setAdapter(closeListAdapter);
    findViewById(R.id.title_back).setOnClickListener(this);
    findViewById(R.id.iv_open_linkage_select).setOnClickListener(this);
    findViewById(R.id.iv_close_linkage_select).setOnClickListener(this);
    findViewById(R.id.bt_save_linkage).setOnClickListener(this);
    findViewById(R.id.bt_delete_linkage).setOnClickListener(this);
  }


  private void linkageSelectDialog(boolean openLinkage) {
    // Candidates are the scene devices minus the device being edited; the removal relies on
    // DeviceObj equality.
    List<DeviceObj> listData = HELPER.getDevicesForScene();
    if (listData.contains(deviceObj)) {
      listData.remove(deviceObj);
    }
    if (!listData.isEmpty()) {
      // Maps a candidate's index to true so that the dialog shows it as already selected.
      HashMap<Integer, Boolean> selectHashMap = new HashMap<Integer, Boolean>();
      String dialogTitle;
      List<DeviceObj> myListData;
      if (openLinkage) {
        dialogTitle = "联动开设备选择";
        myListData = openListAdapter.getDatas();
      } else {
        dialogTitle = "联动关设备选择";
        myListData = closeListAdapter.getDatas();
      }
      if (null != myListData && !myListData.isEmpty()) {
        // For each device already in the chosen list that is also a candidate, its index is marked
        // and its opValue copied onto the candidate. For example, with candidates [A, B, C] and an
        // open list of [C], the map becomes {2: true} and C keeps its on/off value. The loop
        // variable hides the deviceObj field.
        for (final DeviceObj deviceObj : myListData) {
          if (listData.contains(deviceObj)) {
            int indexOf = listData.indexOf(deviceObj);
            selectHashMap.put(indexOf, true);
            listData.get(indexOf).setOpValue(deviceObj.getOpValue());
          }
        }
      }
      showMulSelectDialog(dialogTitle, listData, selectHashMap, openLinkage);
    } else {
      // With no other devices there is nothing to pick, so a toast is shown and no dialog opens.
      getToastor().showSingletonLongToast("当前设备为空，无法编辑");
    }
  }


  private void showMulSelectDialog(String title, final List<DeviceObj> myListData,
      HashMap<Integer, Boolean> selectHashMap, final boolean openLinkage) {
    MultipleChoiceDialog<DeviceObj> multipleChoiceDialog =
        new MultipleChoiceDialog<DeviceObj>(DeviceLinkageEditActivity.this, title, selectHashMap,
            myListData, new MultipleChoiceDialog.MultipleChoiceListener<DeviceObj>() {

              @Override
              public void convertListItem(CommonViewHolder holder, DeviceObj deviceObj, int position) {
                holder.setText(R.id.tv_device_name, deviceObj.getDeviceName());
              }

              @Override
              public void cancel() {

              }

              @Override
              public void sure(List<DeviceObj> result) {
                // Confirming replaces the whole list with the dialog's result; cancel leaves the
                // list as it was.
                if (openLinkage) {
                  openListAdapter.setDatas(result);
                  openListAdapter.refresh();
                } else {
                  closeListAdapter.setDatas(result);
                  closeListAdapter.refresh();
                }
              }
            });
    multipleChoiceDialog.show();
  }


  /**
   * 获取设备联动数据
   */
  private void loadDeviceLinkage() {
    String url = SmartHomeConstant.getDeviceLinkageItemUrl();
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(url);
    urlBuilder.append("?");
    // The signature is built from no parameters and the current user's SH sign key, and is placed
    // in the query string; the other values travel in the request map.
    urlBuilder.append(SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH()));
    url = urlBuilder.toString();
    Map<String, String> map = new HashMap<String, String>();
    map.put("username", HELPER.getUsername());
    map.put("homeId", String.valueOf(HELPER.getHomeId()));
    map.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
    CustomStringRequest jsObjRequest =
        new CustomStringRequest(1, url, map, new CustomListener<String>(this,
            requestQueue, REQUESTS_LOAD_DEVICELINKAGE_TAG, true) {

          @Override
          public void onSuccess(String response) {
            // The response is parsed with fastjson. A null result gives a toast; a false result
            // shows the cause, or else the note, or else a fixed fallback message.
            DeviceLinkageBean resultbean = JSON.parseObject(response, DeviceLinkageBean.class);
            if (null == resultbean) {
              getToastor().showSingletonLongToast("数据为空");
            } else {
              if (resultbean.getResult()) {
                // The server's open and close lists fully replace whatever the adapters held.
                openListAdapter.setDatas(resultbean.getOpenDevices());
                openListAdapter.refresh();
                closeListAdapter.setDatas(resultbean.getCloseDevices());
                closeListAdapter.refresh();
              } else {
                String message = resultbean.getCause();
                if (StringUtils.isEmpty(message)) {
                  message = resultbean.getNote();
                }
                if (StringUtils.isEmpty(message)) {
                  message = "请求数据处理失败";
                }
                getToastor().showSingletonLongToast(message);
              }
            }
          }
        });
    jsObjRequest.setTag(REQUESTS_LOAD_DEVICELINKAGE_TAG);
    requestQueue.add(jsObjRequest);
  }

  private void saveDeviceLinkage() {
    String url = SmartHomeConstant.getDeviceLinkageItemSaveUrl();
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(url);
    urlBuilder.append("?");
    urlBuilder.append(SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH()));
    url = urlBuilder.toString();
    Map<String, String> map = new HashMap<String, String>();
    map.put("username", HELPER.getUsername());
    map.put("homeId", String.valueOf(HELPER.getHomeId()));
    map.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
    // Both lists are sent as JSON arrays built by getJsonString, including any on/off values
    // toggled or reset on screen.
    map.put("openValue", getJsonString(openListAdapter.getDatas()));
    map.put("closeValue", getJsonString(closeListAdapter.getDatas()));
    CustomStringRequest jsObjRequest =
        new CustomStringRequest(1, url, map, new CustomListener<String>(this,
            requestQueue, REQUESTS_SAVE_DEVICELINKAGE_TAG, true) {

          @Override
          public void onSuccess(String response) {
            BaseBean resultbean = JSON.parseObject(response, BaseBean.class);
            if (null == resultbean) {
              getToastor().showSingletonLongToast("数据为空");
            } else {
              if (resultbean.getResult()) {
                getToastor().showSingletonLongToast("联动保存成功");
              } else {
                String message = resultbean.getCause();
                if (StringUtils.isEmpty(message)) {
                  message = resultbean.getNote();
                }
                if (StringUtils.isEmpty(message)) {
                  message = "请求数据处理失败";
                }
                getToastor().showSingletonLongToast(message);
              }
            }
          }
        });

    jsObjRequest.setTag(REQUESTS_SAVE_DEVICELINKAGE_TAG);
    requestQueue.add(jsObjRequest);
  }

  private void deleteDeviceLinkage() {
    String url = SmartHomeConstant.getDeviceLinkageItemDeleteUrl();
    StringBuilder urlBuilder = new StringBuilder();
    urlBuilder.append(url);
    urlBuilder.append("?");
    urlBuilder.append(SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH()));
    url = urlBuilder.toString();
    Map<String, String> map = new HashMap<String, String>();
    map.put("username", HELPER.getUsername());
    map.put("homeId", String.valueOf(HELPER.getHomeId()));
    map.put("deviceId", String.valueOf(deviceObj.getDeviceId()));
    CustomStringRequest jsObjRequest =
        new CustomStringRequest(1, url, map, new CustomListener<String>(this,
            requestQueue, REQUESTS_DELETE_DEVICELINKAGE_TAG, true) {

          @Override
          public void onSuccess(String response) {
            BaseBean resultbean = JSON.parseObject(response, BaseBean.class);
            if (null == resultbean) {
              getToastor().showSingletonLongToast("数据为空");
            } else {
              if (resultbean.getResult()) {
                getToastor().showSingletonLongToast("联动删除成功");
                // Only a successful delete closes the screen; a failure leaves it open with the
                // message shown.
                DeviceLinkageEditActivity.this.finish();
              } else {
                String message = resultbean.getCause();
                if (StringUtils.isEmpty(message)) {
                  message = resultbean.getNote();
                }
                if (StringUtils.isEmpty(message)) {
                  message = "请求数据处理失败";
                }
                getToastor().showSingletonLongToast(message);
              }
            }
          }
        });
    jsObjRequest.setTag(REQUESTS_DELETE_DEVICELINKAGE_TAG);
    requestQueue.add(jsObjRequest);
  }


  /**
   * Copies only deviceId, opCode and opValue from each device into a SceneDevice, so names and
   * other fields are not sent; an empty list becomes an empty JSON array.
   */
  private String getJsonString(List<DeviceObj> listDatas) {
    List<SceneDevice> datas = new ArrayList<SceneDevice>();
    SceneDevice tempObj;
    for (DeviceObj obj : listDatas) {
      tempObj = new SceneDevice();
      tempObj.setDeviceId(obj.getDeviceId());
      tempObj.setOpCode(obj.getOpCode());
      tempObj.setOpValue(obj.getOpValue());
      datas.add(tempObj);
    }
    return JSON.toJSONString(datas);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_back:
        finish();
        break;
      case R.id.iv_open_linkage_select:
        linkageSelectDialog(true);
        break;
      case R.id.iv_close_linkage_select:
        linkageSelectDialog(false);
        break;
      case R.id.bt_save_linkage:
        saveDeviceLinkage();
        break;
      case R.id.bt_delete_linkage:
        deleteDeviceLinkage();
        break;
    }
  }


  private class LinkageListAdapter extends CommonAdapter<DeviceObj> {

    public LinkageListAdapter(Context context, List<DeviceObj> datas, int itemLayoutId) {
      super(context, datas, itemLayoutId);
    }

    @Override
    public void convert(CommonViewHolder viewHolder, final DeviceObj item, final int position) {
      viewHolder.setText(R.id.tv_device_name, item.getDeviceName());

      final ImageView ivstate = (ImageView) viewHolder.getView(R.id.iv_device_status);
      // The stored opValue string is turned into bytes by StringUtil. Exactly {0x01} counts as on
      // and exactly {0x00} as off.
      byte[] value = StringUtil.string2byte(item.getOpValue());
      // 设备类型 112 且方向不大于 0 时开关显示相反
      if (Arrays.equals(value, new byte[]{0x01})) {
        // For instance, a type 112 device with direction 0 and value 01 shows the off icon.
        if (item.getDeviceType() == 112 && item.getDirection() <= 0) {
          ivstate.setBackgroundResource(R.drawable.device_off);
        } else {
          ivstate.setBackgroundResource(R.drawable.device_on);
        }
      } else if (Arrays.equals(value, new byte[]{0x00})) {
        if (item.getDeviceType() == 112 && item.getDirection() <= 0) {
          ivstate.setBackgroundResource(R.drawable.device_on);
        } else {
          ivstate.setBackgroundResource(R.drawable.device_off);
        }
      } else {
        // Any other value is rewritten to "00" on the item itself, so an unreadable value is saved
        // as off.
        item.setOpValue("00");
        ivstate.setBackgroundResource(R.drawable.device_off);
      }

      // 按钮点击事件
      ivstate.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Tapping flips the value: on becomes off, and anything else becomes on. refresh() then
          // redraws the row with the new icon.
          if (Arrays.equals(StringUtil.string2byte(item.getOpValue()), new byte[]{0x01})) {
            item.setOpValue(StringUtil.byteArray2String(new byte[]{0x00}));
          } else {
            item.setOpValue(StringUtil.byteArray2String(new byte[]{0x01}));
          }
          refresh();
        }



      });


    }
  }

}
