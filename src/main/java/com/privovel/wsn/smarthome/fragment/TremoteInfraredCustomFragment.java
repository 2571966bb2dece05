/*
 * Shows every key of a custom infrared key group in a grid and sends an execute command when a
 * tapped key has a learned code. onActivityCreated reads the device and group from the arguments.
 * initview then fills the grid through RCKeysAdapter and wires the taps and the edit link. sendcmd
 * allows one send per 200 ms before findCommand builds the command. refreshRemoteKey and
 * handleRemoteListKey reload the group from the helper by group id, and checkKeyEnable swaps the
 * adapter's data and redraws the grid.
 */
package com.privovel.wsn.smarthome.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.ui.TremoteKeysEditActivity;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.SmartHomeNotifier;
import com.zxfe.smarthome.common.Toastor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TremoteInfraredCustomFragment extends BaseInfraredRemoteFragment {
    /**
     * Helper fetched once in the constructor and used by sendcmd to send, while findCommand reads
     * the home fields through a fresh getIntanceHelper call.
     */
    MinaHelper HELPER;

    private View rootView;
    private Toastor toastor;
    private DeviceObj deviceObj;
    /**
     * Adapter created in initview; checkKeyEnable replaces its data, so initview must have run
     * first.
     */
    private RCKeysAdapter listAdapter;
    private SmartHomeNotifier smartHomeNotifier;
    private RCKeyGroupItem currentKeyGroupItem;
    /**
     * Time in ms of the last command actually sent; starting at 0 lets the first tap through.
     */
    private long lastTime = 0;
    private GridView rcKeysGridView;

    public TremoteInfraredCustomFragment() {
        super();
        HELPER = SmartHomeApp.getIntanceHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(
                R.layout.remote_infrared_custom_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Serializable serializableDeviceExtra = null;
        Serializable serializablercKeyGroupItemExtra = null;
        // With no arguments, both values stay null and the guard below returns before initview.
        if (getArguments() != null) {
            serializableDeviceExtra = getArguments().getSerializable("deviceObj");
            serializablercKeyGroupItemExtra = getArguments().getSerializable("rcKeyGroupItem");
            if (serializableDeviceExtra == null) {
                getToastor().showSingletonLongToast("遥控模板参数错误");
                getActivity().finish();
                return;
            }
            if (serializablercKeyGroupItemExtra == null) {
                getToastor().showSingletonLongToast("遥控模板参数错误");
                getActivity().finish();
                return;
            }
        }
        deviceObj = (DeviceObj) serializableDeviceExtra;
        currentKeyGroupItem = (RCKeyGroupItem) serializablercKeyGroupItemExtra;
        // Reached either with both values set or with no arguments at all. In the second case
        // initview is skipped and onResume closes the activity.
        if (deviceObj == null) {
            return;
        }
        initview();
    }

    @Override
    public void onResume() {
        super.onResume();

        // check params
        if (deviceObj == null) {
            getToastor().showSingletonLongToast("遥控参数错误");
            getActivity().finish();
            return;
        }
    }

    private void initview() {
        rcKeysGridView = (GridView) rootView.findViewById(R.id.gridview_template_keys);
        // cover
        TextView tv = (TextView) rootView.findViewById(R.id.empty_list_view);
        // The grid shows this text view in place of items when the group has no keys.
        rcKeysGridView.setEmptyView(tv);

        // The grid lists every key object of the group, learned or not.
        listAdapter = new RCKeysAdapter(getActivity(), currentKeyGroupItem.getAllRCKeyObj(), R.layout.tremote_keys_edit_item);
        rcKeysGridView.setAdapter(listAdapter);

        rcKeysGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Keys with a codeId of 0 or below have not been learned, so tapping them only
                // shows a toast.
                RCKeysAdapter adapter = (RCKeysAdapter) rcKeysGridView.getAdapter();
                RCKeyObj item = adapter.getItem(position);
                if (item.getCodeId() > 0) {
                    sendcmd(item);
                } else {
                    getToastor().showSingletonLongToast("按键还未学习，无法执行");
                }

            }
        });

        MinaHelper intance = SmartHomeApp.getIntanceHelper();
        int visibility = View.VISIBLE;
        // The edit link is shown only when the logged-in username equals the home creator.
        // Everyone else gets GONE, which also removes the space the link would take.
        if (intance.getUsername().equals(intance.getCreator())) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.GONE;
        }

        TextView tvKeysEdit = (TextView) rootView.findViewById(R.id.tv_rc_keys_edit);
        tvKeysEdit.setVisibility(visibility);
        tvKeysEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the key edit screen and passes the current group under the extra name
                // "KeyGroupItem".
                Intent templateBackupIntent = new Intent();
                templateBackupIntent.setClass(getActivity(), TremoteKeysEditActivity.class);
                templateBackupIntent.putExtra("KeyGroupItem", currentKeyGroupItem);
                startActivity(templateBackupIntent);
            }
        });
    }

    /**
     * Wraps the given key alone in an execute command for this device and group. No learned-code
     * check happens here; the grid's click handler makes that check before calling sendcmd.
     */
    public BaseRCCommand findCommand(RCKeyObj item) {
        BaseRCCommand command = new BaseRCCommand();
        Set<RCKeyObj> rcKeys = new HashSet<>();
        rcKeys.add(item);
        command.setRcCode("OP_RC_CODE_EXEC");
        command.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        command.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        command.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        command.setDeviceId(deviceObj.getDeviceId());
        command.setGroupId(currentKeyGroupItem.getGroupId());
        command.setRcKeys(rcKeys);
        command.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
        return command;
    }

    /**
     * Stores the group and, when it is non-null, replaces the adapter's list with all its keys and
     * redraws the grid. A null group is stored, but the grid keeps its old keys.
     */
    protected void checkKeyEnable(RCKeyGroupItem keyGroupItem) {
        currentKeyGroupItem = keyGroupItem;
        if (currentKeyGroupItem != null) {
            listAdapter.setDatas(currentKeyGroupItem.getAllRCKeyObj());
            listAdapter.refresh();
        }
    }

    /**
     * Created on first use from the current activity and reused for every later toast.
     */
    public Toastor getToastor() {
        if (toastor == null) {
            toastor = new Toastor(getActivity());
        }
        return toastor;
    }

    /**
     * Same 200 ms limit as in the fan panel. A tap 150 ms after the last send only shows a toast
     * and leaves lastTime unchanged; a tap 250 ms after is sent and triggers a vibration.
     */
    private void sendcmd(RCKeyObj item) {
        long currentTime = System.currentTimeMillis();
        // 200ms
        long priod = currentTime - lastTime;
        if (priod < 200) {
            String toast = "短时间内操作过快，慢点吧！";
            getToastor().showSingletonLongToast(toast);
        } else {
            lastTime = currentTime;
            HELPER.sendHomeCmd(findCommand(item));
            //震动提示
            getSmartHomeNotifier().viberate();
        }
    }

    public SmartHomeNotifier getSmartHomeNotifier() {
        if (smartHomeNotifier == null) {
            smartHomeNotifier = new SmartHomeNotifier();
            smartHomeNotifier.init(getActivity());
        }
        return smartHomeNotifier;
    }

    @Override
    public void handleRemoteListKey() {
        // Reloads the device's groups from the helper and passes the one with the matching group
        // id to checkKeyEnable; with no match the grid is left as it is.
        List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
        Iterator<RCKeyGroupItem> iterator = rcKeyGroupItems.iterator();
        while (iterator.hasNext()) {
            RCKeyGroupItem item = iterator.next();
            if (item.getGroupId() == currentKeyGroupItem.getGroupId()) {
                checkKeyEnable(item);
                break;
            }
        }
    }

    @Override
    public void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem) {
        // The new group is stored first so that handleRemoteListKey matches on its group id; a
        // null group skips the reload.
        currentKeyGroupItem = rcKeyGroupItem;
        if (currentKeyGroupItem != null) {
            handleRemoteListKey();
        }
    }

    @Override
    public RCKeyGroupItem getRCKeyGroupItem() {
        return currentKeyGroupItem;
    }

    /**
     * Grid adapter that shows each key's name and enables the text only for keys with a codeId
     * above zero, so unlearned keys appear disabled.
     */
    private class RCKeysAdapter extends CommonAdapter<RCKeyObj> {

        public RCKeysAdapter(Context context, List<RCKeyObj> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder viewHolder, RCKeyObj item,
                            int position) {
            TextView keyView = (TextView) viewHolder.getView(R.id.text_item);
            keyView.setText(item.getKeyName());
            if (item.getCodeId() > 0) {
                keyView.setEnabled(true);
            } else {
                keyView.setEnabled(false);
            }
        }
    }
}
