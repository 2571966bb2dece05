/*
 * Four-button remote for a roll gate: each button sends the code stored for key ids 1 to 4 (top,
 * bottom, left, right) through the shared MinaHelper. The device and key group arrive as the
 * "deviceObj" and "rcKeyGroupItem" arguments in onActivityCreated. initView then enables only the
 * buttons whose key has a code id above zero. onClick turns a key id into a BaseRCCommand via
 * findCommand, sends it and vibrates. refreshRemoteKey and handleRemoteListKey fetch the current
 * group again from the helper and rerun the enable check.
 */
package com.privovel.wsn.smarthome.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.privovel.app.R;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.obj.BaseRCCommand;
import com.privovel.wsn.smarthome.obj.DeviceObj;
import com.privovel.wsn.smarthome.obj.RCKeyGroupItem;
import com.privovel.wsn.smarthome.obj.RCKeyObj;
import com.privovel.wsn.smarthome.util.MobileUtil;
import com.privovel.wsn.smarthome.util.SmartHomeNotifier;
import com.zxfe.smarthome.common.Toastor;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class RollGateFragment extends BaseInfraredRemoteFragment implements View.OnClickListener {
    private Button buttonTop;//上按钮
    private Button buttonBottom;//下按钮
    private Button buttonLeft;//左按钮
    private Button buttonRight;//右按钮
    private RCKeyGroupItem currentKeyGroupItem;
    private DeviceObj deviceObj;
    private View rootView;
    private Toastor toastor;
    private SmartHomeNotifier smartHomeNotifier;
    /**
     * Read when the fragment is constructed, so it holds whatever helper instance exists at that
     * moment.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment shows no view and rootView stays null.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.roll_gate_fragment, container, false);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Serializable deviceExtra = null;
        Serializable rcKeyGroupItemExtra = null;
        // With no arguments both extras stay null and setup continues: checkKeyEnable(null) leaves
        // every button disabled, and onResume then finishes the activity because deviceObj is
        // null.
        if (getArguments() != null) {
            deviceExtra = getArguments().getSerializable("deviceObj");
            rcKeyGroupItemExtra = getArguments().getSerializable("rcKeyGroupItem");
            // If arguments exist but either extra is missing, the host activity is finished before
            // any view setup.
            if (deviceExtra == null) {
                getToastor().showSingletonLongToast("无线控制器遥控模板参数错误");
                getActivity().finish();
                return;
            } else {
                if (rcKeyGroupItemExtra == null) {
                    getToastor().showSingletonLongToast("无线控制器遥控模板参数错误");
                    getActivity().finish();
                    return;
                }
            }
        }
        deviceObj = (DeviceObj) deviceExtra;
        currentKeyGroupItem = (RCKeyGroupItem) rcKeyGroupItemExtra;
        initView();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Catches the no-arguments path, where onActivityCreated leaves deviceObj null.
        if (deviceObj == null) {
            getToastor().showSingletonLongToast("无线控制器遥控参数错误");
            getActivity().finish();
            return;
        }

    }

    private void initView() {
        buttonTop = (Button) rootView.findViewById(R.id.Button_top);
        buttonBottom = (Button) rootView.findViewById(R.id.Button_bottom);
        buttonLeft = (Button) rootView.findViewById(R.id.Button_left);
        buttonRight = (Button) rootView.findViewById(R.id.Button_right);


        // Buttons start disabled so a key without a code cannot be pressed; checkKeyEnable
        // re-enables the ones that have one.
        buttonTop.setEnabled(false);
        buttonBottom.setEnabled(false);
        buttonLeft.setEnabled(false);
        buttonRight.setEnabled(false);

        buttonTop.setOnClickListener(this);
        buttonBottom.setOnClickListener(this);
        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);

        checkKeyEnable(currentKeyGroupItem);
    }

    /**
     * 查找表里面对应的码，组装遥控命令
     */
    public BaseRCCommand findCommand(int keyId) {
        // Builds an OP_RC_CODE_EXEC command stamped with the helper's home, user and creator plus
        // this device and group. The key list is looked up under the id as a string: keyId 3 reads
        // the list under "3", and the first entry with keyId 3 and codeId above zero is added. If
        // none matches, the command goes out with an empty key set.
        BaseRCCommand baseRCCommand = new BaseRCCommand();
        Set<RCKeyObj> rcKeys = new HashSet<RCKeyObj>();
        baseRCCommand.setRcCode("OP_RC_CODE_EXEC");
        baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());
        baseRCCommand.setDeviceId(deviceObj.getDeviceId());
        //Get All Keys
        LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
        if (rcKeyObjMap.containsKey(String.valueOf(keyId))) {
            List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(String.valueOf(keyId));
            for (RCKeyObj tempKeyObj : rcKeyObjs) {
                if (keyId == tempKeyObj.getKeyId() && tempKeyObj.getCodeId() > 0) {
                    // only the first matching key with a learned code is sent
                    rcKeys.add(tempKeyObj);
                    break;
                }
            }
        }
        baseRCCommand.setGroupId(currentKeyGroupItem.getGroupId());
        baseRCCommand.setRcKeys(rcKeys);
        baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));
        return baseRCCommand;
    }

    /**
     * 检查按键是否有值,提升用的更手机体验
     *
     * @param keyGroupItem 按键
     */
    protected void checkKeyEnable(RCKeyGroupItem keyGroupItem) {
        // The group is stored even when null, and then all four buttons stay disabled.
        this.currentKeyGroupItem = keyGroupItem;
        buttonTop.setEnabled(false);
        buttonBottom.setEnabled(false);
        buttonLeft.setEnabled(false);
        buttonRight.setEnabled(false);
        if (currentKeyGroupItem != null) {
            LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = keyGroupItem.getRcKeyObjMap();
            Set<String> rcKeySet = rcKeyObjMap.keySet();
            // Every list in the map is scanned, not only the one under each id, so a key object
            // with id 1 in any list sets the top button; if several match, the last one in
            // LinkedHashMap insertion order decides.
            for (String rcKey : rcKeySet) {
                List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
                for (RCKeyObj keyObj : rcKeyObjs) {
                    // Ids 1 to 4 map to top, bottom, left and right, the same mapping onClick
                    // uses; any other id is ignored.
                    if (1 == keyObj.getKeyId()) {
                        buttonTop.setEnabled(keyObj.getCodeId() > 0);
                    } else if (2 == keyObj.getKeyId()) {
                        buttonBottom.setEnabled(keyObj.getCodeId() > 0);
                    } else if (3 == keyObj.getKeyId()) {
                        buttonLeft.setEnabled(keyObj.getCodeId() > 0);
                    } else if (4 == keyObj.getKeyId()) {
                        buttonRight.setEnabled(keyObj.getCodeId() > 0);
                    }
                }
            }
        }


    }

    public Toastor getToastor() {
        // Created once on first use and bound to the activity current at that time.
        if (toastor == null) {
            toastor = new Toastor(getActivity());
        }
        return toastor;
    }

    @Override
    public void onClick(View view) {
        BaseRCCommand cmd;
        switch (view.getId()) {
            // Each case builds the command for its key id, sends it and vibrates; a button can
            // only reach here while checkKeyEnable has it enabled.
            case R.id.Button_top:
                cmd = findCommand(1);
                HELPER.sendHomeCmd(cmd);
                getSmartHomeNotifier().viberate();
                break;
            case R.id.Button_bottom:
                cmd = findCommand(2);
                HELPER.sendHomeCmd(cmd);
                getSmartHomeNotifier().viberate();
                break;
            case R.id.Button_left:
                cmd = findCommand(3);
                HELPER.sendHomeCmd(cmd);
                getSmartHomeNotifier().viberate();
                break;
            case R.id.Button_right:
                cmd = findCommand(4);
                HELPER.sendHomeCmd(cmd);
                getSmartHomeNotifier().viberate();
                break;
            default:
                break;

        }
    }

    public SmartHomeNotifier getSmartHomeNotifier() {
        // Created and initialised with the activity on first use, then reused for later
        // vibrations.
        if (smartHomeNotifier == null) {
            smartHomeNotifier = new SmartHomeNotifier();
            smartHomeNotifier.init(getActivity());
        }
        return smartHomeNotifier;
    }

    public void handleRemoteListKey() {
        // The group is matched by id; if none in the fetched list matches, the buttons keep their
        // current state.
        List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
        for (RCKeyGroupItem groupItem : rcKeyGroupItems) {
            if (groupItem.getGroupId() == currentKeyGroupItem.getGroupId()) {
                // Passing the fetched group replaces currentKeyGroupItem and recomputes which
                // buttons are enabled.
                checkKeyEnable(groupItem);//group Item Changed
                break;
            }
        }
    }

    public void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem){
        // A null group is stored but skips the refresh, so the buttons keep the states they had.
        currentKeyGroupItem = rcKeyGroupItem;
        if (currentKeyGroupItem != null)
            handleRemoteListKey();
    }

    public RCKeyGroupItem getRCKeyGroupItem() {
        return currentKeyGroupItem;
    }


}
