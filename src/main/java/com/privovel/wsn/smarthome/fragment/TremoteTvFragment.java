/*
 * Shows a TV infrared remote screen whose buttons each send one execute command for a fixed
 * numeric key id through the app's MinaHelper, with a pop-up pad for number keys 18 to 29. The
 * device and the key group arrive as fragment arguments. onActivityCreated stores them, initView
 * binds the buttons, and checkKeyEnable enables only buttons whose key has a learned code (codeId
 * > 0). refreshRemoteKey and handleRemoteListKey, overrides of the base class, reload the group
 * with the same id from the helper and re-run checkKeyEnable. currentKeyGroupItem is the shared
 * state read by findCommand, checkKeyEnable and initTVNumber.
 */
package com.privovel.wsn.smarthome.fragment;

import android.app.AlertDialog;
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

/**
 * Implements View.OnClickListener so that one onClick, dispatched by view id, handles both the
 * main key buttons and the buttons inside the number-pad dialog.
 */
public class TremoteTvFragment extends BaseInfraredRemoteFragment implements View.OnClickListener {

    private View rootView;
    /**
     * The only main button that is never disabled, so the number pad can always be opened even
     * when no number key has a code.
     */
    private Button remoteTVNumControl;
    private Button remoteTvCut;
    private Button remoteTvSwitch;
    private Button remoteTvBack;
    private Button remoteTvAdd;
    private Button remoteTvIncress;
    private Button remoteTvUp;
    private Button remoteTvDown;
    private Button remoteTvTop;
    private Button remoteTvBottom;
    private Button remoteTvLeft;
    private Button remoteTvRight;
    private Button remoteTvCenter;
    private Button remoteTvVolume;
    private Button remoteTvMenu;
    private Button remoteTvAv;
    private Button remoteTvQuit;
    private Button remoteHomePage;
    private Toastor toastor;
    private SmartHomeNotifier smartHomeNotifier;
    /**
     * Group whose rcKeyObjMap drives both button enabling and command building. checkKeyEnable and
     * refreshRemoteKey replace it, and it can be null after refreshRemoteKey(null).
     */
    private RCKeyGroupItem currentKeyGroupItem;
    private DeviceObj deviceObj;
    /**
     * Captured when the fragment object is built. onClick sends through it, while findCommand and
     * handleRemoteListKey fetch the helper again from SmartHomeApp.
     */
    MinaHelper HELPER = SmartHomeApp.getIntanceHelper();

    /**
     * Latest number-pad dialog. Each showTvNumberDialog call replaces it, and the dialog cases in
     * onClick dismiss whichever dialog it refers to.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // Currently in a layout without a container, so no reason to create our view.
            return null;
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_remote_tv_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Serializable serializableDeviceExtra = null;
        Serializable serializablercKeyGroupItemExtra = null;
        // Without arguments both locals stay null. deviceObj then ends up null, initView runs with
        // a null group so every key stays disabled, and onResume closes the activity.
        if (getArguments() != null) {
            serializableDeviceExtra = getArguments().getSerializable("deviceObj");
            serializablercKeyGroupItemExtra = getArguments().getSerializable("rcKeyGroupItem");
            // A missing extra shows a toast and closes the host activity. The return keeps
            // initView from running on a half-set fragment.
            if (null == serializableDeviceExtra) {
                getToastor().showSingletonLongToast("\u9065\u63a7\u6a21\u677f\u53c2\u6570\u9519\u8bef");
                getActivity().finish();
                return;
            }
            if (null == serializablercKeyGroupItemExtra) {
                getToastor().showSingletonLongToast("\u9065\u63a7\u6a21\u677f\u53c2\u6570\u9519\u8bef");
                getActivity().finish();
                return;
            }
        }
        // The casts assume the extras hold a DeviceObj and an RCKeyGroupItem; any other
        // Serializable type here throws ClassCastException.
        deviceObj = (DeviceObj) serializableDeviceExtra;
        currentKeyGroupItem = (RCKeyGroupItem) serializablercKeyGroupItemExtra;
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches the no-arguments case, where onActivityCreated never checked for a null device.
        if (deviceObj == null) {
            getToastor().showSingletonLongToast("\u9065\u63a7\u53c2\u6570\u9519\u8bef");
            getActivity().finish();
            return;
        }
    }

    /**
     * Looks up every button in rootView, so it must run after onCreateView has inflated it. Every
     * key button starts disabled and shares this fragment as its click listener; checkKeyEnable
     * then decides which ones become usable.
     */
    private void initView() {
        remoteTVNumControl = (Button) rootView.findViewById(R.id.remote_tv_num);
        remoteTVNumControl.setOnClickListener(this);

        remoteTvCut = (Button) rootView.findViewById(R.id.remote_tv_cut);
        remoteTvSwitch = (Button) rootView.findViewById(R.id.remote_tv_switch);
        remoteTvBack = (Button) rootView.findViewById(R.id.remote_tv_back);
        remoteTvAdd = (Button) rootView.findViewById(R.id.remote_tv_add);
        remoteTvIncress = (Button) rootView.findViewById(R.id.remote_tv_incress);
        remoteTvDown = (Button) rootView.findViewById(R.id.remote_tv_down);
        remoteTvUp = (Button) rootView.findViewById(R.id.remote_tv_up);
        remoteTvTop = (Button) rootView.findViewById(R.id.remote_tv_top);
        remoteTvBottom = (Button) rootView.findViewById(R.id.remote_tv_bottom);
        remoteTvLeft = (Button) rootView.findViewById(R.id.remote_tv_left);
        remoteTvRight = (Button) rootView.findViewById(R.id.remote_tv_right);
        remoteTvCenter = (Button) rootView.findViewById(R.id.remote_tv_center);
        remoteTvVolume = (Button) rootView.findViewById(R.id.remote_tv_volume);
        remoteTvMenu = (Button) rootView.findViewById(R.id.remote_tv_menu);
        remoteTvAv = (Button) rootView.findViewById(R.id.remote_tv_av);
        remoteTvQuit = (Button) rootView.findViewById(R.id.remote_tv_quit);
        remoteHomePage = (Button) rootView.findViewById(R.id.remote_tv_homepage);

        remoteTvCut.setEnabled(false);
        remoteTvSwitch.setEnabled(false);
        remoteTvBack.setEnabled(false);
        remoteTvAdd.setEnabled(false);
        remoteTvIncress.setEnabled(false);
        remoteTvUp.setEnabled(false);
        remoteTvDown.setEnabled(false);
        remoteTvTop.setEnabled(false);
        remoteTvBottom.setEnabled(false);
        remoteTvLeft.setEnabled(false);
        remoteTvRight.setEnabled(false);
        remoteTvCenter.setEnabled(false);
        remoteTvVolume.setEnabled(false);
        remoteTvMenu.setEnabled(false);
        remoteTvAv.setEnabled(false);
        remoteTvQuit.setEnabled(false);
        remoteHomePage.setEnabled(false);

        remoteTvCut.setOnClickListener(this);
        remoteTvSwitch.setOnClickListener(this);
        remoteTvBack.setOnClickListener(this);
        remoteTvAdd.setOnClickListener(this);
        remoteTvIncress.setOnClickListener(this);
        remoteTvUp.setOnClickListener(this);
        remoteTvDown.setOnClickListener(this);
        remoteTvTop.setOnClickListener(this);
        remoteTvBottom.setOnClickListener(this);
        remoteTvLeft.setOnClickListener(this);
        remoteTvRight.setOnClickListener(this);
        remoteTvCenter.setOnClickListener(this);
        remoteTvVolume.setOnClickListener(this);
        remoteTvMenu.setOnClickListener(this);
        remoteTvAv.setOnClickListener(this);
        remoteTvQuit.setOnClickListener(this);
        remoteHomePage.setOnClickListener(this);

        // Uses the group from the arguments; with a null group every key button stays disabled.
        checkKeyEnable(currentKeyGroupItem);

    }

    /**
     * Builds the execute command for one key id. The key lists are looked up by the id as a
     * string, so key 16 is found under "16". At most one RCKeyObj is sent: the first entry in that
     * list whose own key id equals keyId and that has a learned code (codeId > 0). If the id is
     * not a map key or nothing in its list
     * matches, the command still goes out with an empty key set. deviceObj and currentKeyGroupItem
     * must be non-null here.
     */
    public BaseRCCommand findCommand(int keyId) {
        BaseRCCommand baseRCCommand = new BaseRCCommand();

        Set<RCKeyObj> rcKeys = new HashSet<RCKeyObj>();
        // Every command uses the same execute code. The home id, user name and creator come from
        // the app-wide helper.
        baseRCCommand.setRcCode("OP_RC_CODE_EXEC");
        baseRCCommand.setHomeId(SmartHomeApp.getIntanceHelper().getHomeId());
        baseRCCommand.setUsername(SmartHomeApp.getIntanceHelper().getUsername());
        baseRCCommand.setHomeCreator(SmartHomeApp.getIntanceHelper().getCreator());

        baseRCCommand.setDeviceId(deviceObj.getDeviceId());
        LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
        // Only the list stored under this key's own id string is searched; lists under other map
        // keys are not looked at.
        if (rcKeyObjMap.containsKey(String.valueOf(keyId))) {
            List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(String.valueOf(keyId));
            for (RCKeyObj rcKeyObj : rcKeyObjs) {
                // Example: for keyId 4, a list under "4" holding [key 4 codeId 0, key 4 codeId 9]
                // skips the first entry and adds the second.
                if (keyId == rcKeyObj.getKeyId() && rcKeyObj.getCodeId() > 0) {
                    rcKeys.add(rcKeyObj);
                    break;
                }
            }
        }
        baseRCCommand.setGroupId(currentKeyGroupItem.getGroupId());
        baseRCCommand.setRcKeys(rcKeys);

        // Attaches the phone's device info, read through the hosting activity.
        baseRCCommand.setSysDevice(MobileUtil.getSysDeviceInfo(getActivity()));

        return baseRCCommand;
    }

    /**
     * Resets all seventeen main key buttons to disabled. It then walks every list of the group's
     * map in LinkedHashMap insertion order and enables a button when an RCKeyObj with that
     * button's key id has codeId > 0. Key ids map to buttons as in onClick: 1 switch, 2 up,
     * through 17 home page. A null group leaves every button disabled. Number keys 18 to 29 are
     * not handled here; initTVNumber sets them when the pad opens.
     */
    protected void checkKeyEnable(RCKeyGroupItem keyGroupItem) {
        // Stored first, even when null, so later findCommand calls build commands from this group.
        currentKeyGroupItem = keyGroupItem;
        remoteTvCut.setEnabled(false);
        remoteTvSwitch.setEnabled(false);
        remoteTvBack.setEnabled(false);
        remoteTvAdd.setEnabled(false);
        remoteTvIncress.setEnabled(false);
        remoteTvUp.setEnabled(false);
        remoteTvDown.setEnabled(false);
        remoteTvTop.setEnabled(false);
        remoteTvBottom.setEnabled(false);
        remoteTvLeft.setEnabled(false);
        remoteTvRight.setEnabled(false);
        remoteTvCenter.setEnabled(false);
        remoteTvVolume.setEnabled(false);
        remoteTvMenu.setEnabled(false);
        remoteTvAv.setEnabled(false);
        remoteTvQuit.setEnabled(false);
        remoteHomePage.setEnabled(false);

        if (currentKeyGroupItem != null) {
            LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = keyGroupItem.getRcKeyObjMap();
            Set<String> rcKeySet = rcKeyObjMap.keySet();
            for (String rcKey : rcKeySet) {
                List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
                // The first key with a learned code enables its button and ends the scan of this list
                for (RCKeyObj o : rcKeyObjs) {
                    // An entry with codeId 0 or less disables its button but keeps the scan going,
                    // so a later entry for the same key in that list can still enable it. Lists
                    // are visited one after another, so the last matching entry seen decides: list
                    // A = [key 2 code 5] followed by list B = [key 2 code 0] leaves Up disabled.
                    if (1 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvSwitch.setEnabled(true);
                            // Example: in a list [key 2 code 5, key 3 code 4], Up is enabled and
                            // the key 3 entry is never reached, so Down is enabled only if another
                            // list enables it.
                            break;
                        } else {
                            remoteTvSwitch.setEnabled(false);
                        }
                    } else if (2 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvUp.setEnabled(true);
                            break;
                        } else {
                            remoteTvUp.setEnabled(false);
                        }
                    } else if (3 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvDown.setEnabled(true);
                            break;
                        } else {
                            remoteTvDown.setEnabled(false);
                        }
                    } else if (4 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvAdd.setEnabled(true);
                            break;
                        } else {
                            remoteTvAdd.setEnabled(false);
                        }
                    } else if (5 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvIncress.setEnabled(true);
                            break;
                        } else {
                            remoteTvIncress.setEnabled(false);
                        }
                    } else if (6 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvTop.setEnabled(true);
                            break;
                        } else {
                            remoteTvTop.setEnabled(false);
                        }
                    } else if (7 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvBottom.setEnabled(true);
                            break;
                        } else {
                            remoteTvBottom.setEnabled(false);
                        }
                    } else if (8 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvLeft.setEnabled(true);
                            break;
                        } else {
                            remoteTvLeft.setEnabled(false);
                        }
                    } else if (9 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvRight.setEnabled(true);
                            break;
                        } else {
                            remoteTvRight.setEnabled(false);
                        }
                    } else if (10 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvCenter.setEnabled(true);
                            break;
                        } else {
                            remoteTvCenter.setEnabled(false);
                        }
                    } else if (11 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvMenu.setEnabled(true);
                            break;
                        } else {
                            remoteTvMenu.setEnabled(false);
                        }
                    } else if (12 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvBack.setEnabled(true);
                            break;
                        } else {
                            remoteTvBack.setEnabled(false);
                        }
                    } else if (13 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvQuit.setEnabled(true);
                            break;
                        } else {
                            remoteTvQuit.setEnabled(false);
                        }
                    } else if (14 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvVolume.setEnabled(true);
                            break;
                        } else {
                            remoteTvVolume.setEnabled(false);
                        }
                    } else if (15 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvAv.setEnabled(true);
                            break;
                        } else {
                            remoteTvAv.setEnabled(false);
                        }
                    } else if (16 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteTvCut.setEnabled(true);
                            break;
                        } else {
                            remoteTvCut.setEnabled(false);
                        }
                    } else if (17 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            remoteHomePage.setEnabled(true);
                            break;
                        } else {
                            remoteHomePage.setEnabled(false);
                        }
                    }

                }
            }
        }
    }

    /**
     * Created on first use, bound to the activity current at that moment, and reused afterwards.
     */
    public Toastor getToastor() {
        if (toastor == null) {
            toastor = new Toastor(getActivity());
        }
        return toastor;
    }

    @Override
    public void onClick(View v) {
        // Main keys send the command for their fixed key id and then vibrate. Number-pad keys send
        // their command and close the dialog without vibrating.
        switch (v.getId()) {
            case R.id.remote_tv_cut:
                HELPER.sendHomeCmd(findCommand(16));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_switch:
                HELPER.sendHomeCmd(findCommand(1));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_back:
                HELPER.sendHomeCmd(findCommand(12));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_add:
                HELPER.sendHomeCmd(findCommand(4));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_incress:
                HELPER.sendHomeCmd(findCommand(5));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_up:
                HELPER.sendHomeCmd(findCommand(2));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_down:
                HELPER.sendHomeCmd(findCommand(3));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_top:
                HELPER.sendHomeCmd(findCommand(6));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_bottom:
                HELPER.sendHomeCmd(findCommand(7));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_left:
                HELPER.sendHomeCmd(findCommand(8));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_center:
                HELPER.sendHomeCmd(findCommand(10));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_right:
                HELPER.sendHomeCmd(findCommand(9));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_volume:
                HELPER.sendHomeCmd(findCommand(14));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_menu:
                HELPER.sendHomeCmd(findCommand(11));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_quit:
                HELPER.sendHomeCmd(findCommand(13));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_av:
                HELPER.sendHomeCmd(findCommand(15));
                getSmartHomeNotifier().viberate();
                break;
            case R.id.remote_tv_homepage:
                HELPER.sendHomeCmd(findCommand(17));
                getSmartHomeNotifier().viberate();
                break;
            // Opens the number pad instead of sending a command.
            case R.id.remote_tv_num:
                showTvNumberDialog();
                break;
            // Sure and cancel both only close the pad; each pad key has already sent its command
            // as soon as it was pressed.
            case R.id.button_cancle:
                dialog.dismiss();
                break;
            case R.id.button_sure:
                dialog.dismiss();
                break;
            // Pad buttons map to key ids 18 to 26 for items 1 to 9, 27 for item 0, and 28 and 29
            // for items 10 and 11.
            case R.id.btn_item_1:
                HELPER.sendHomeCmd(findCommand(18));
                dialog.dismiss();
                break;
            case R.id.btn_item_2:
                HELPER.sendHomeCmd(findCommand(19));
                dialog.dismiss();
                break;
            case R.id.btn_item_3:
                HELPER.sendHomeCmd(findCommand(20));
                dialog.dismiss();
                break;
            case R.id.btn_item_4:
                HELPER.sendHomeCmd(findCommand(21));
                dialog.dismiss();
                break;
            case R.id.btn_item_5:
                HELPER.sendHomeCmd(findCommand(22));
                dialog.dismiss();
                break;
            case R.id.btn_item_6:
                HELPER.sendHomeCmd(findCommand(23));
                dialog.dismiss();
                break;
            case R.id.btn_item_7:
                HELPER.sendHomeCmd(findCommand(24));
                dialog.dismiss();
                break;
            case R.id.btn_item_8:
                HELPER.sendHomeCmd(findCommand(25));
                dialog.dismiss();
                break;
            case R.id.btn_item_9:
                HELPER.sendHomeCmd(findCommand(26));
                dialog.dismiss();
                break;
            case R.id.btn_item_0:
                HELPER.sendHomeCmd(findCommand(27));
                dialog.dismiss();
                break;
            case R.id.btn_item_10:
                HELPER.sendHomeCmd(findCommand(28));
                dialog.dismiss();
                break;
            case R.id.btn_item_11:
                HELPER.sendHomeCmd(findCommand(29));
                dialog.dismiss();
                break;

        }
    }


    /**
     * Builds a fresh dialog on each call and stores it in dialog before wiring the buttons, so the
     * onClick cases that dismiss act on this instance. The pad keys' enabled states reflect
     * currentKeyGroupItem only at the moment the dialog opens; checkKeyEnable does not touch them
     * later.
     */
    public void showTvNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialog = builder.create();
        View contentView = View.inflate(getActivity(), R.layout.tvnum_dialog, null);
        Button remote_tv_sure = (Button) contentView.findViewById(R.id.button_sure);
        Button remote_tv_cancle = (Button) contentView.findViewById(R.id.button_cancle);
        remote_tv_sure.setOnClickListener(this);
        remote_tv_cancle.setOnClickListener(this);
        this.initTVNumber(contentView);
        // Sets the inflated pad as the dialog body with no spacing around it.
        dialog.setView(contentView, 0, 0, 0, 0);
        dialog.show();
    }

    /**
     * Runs the same scan as checkKeyEnable, but for key ids 18 to 29 and the twelve pad buttons,
     * with the same rules for break and for later entries. Every pad button starts disabled, and a
     * null group leaves them all disabled.
     */
    private void initTVNumber(View contentView) {
        Button numberKey1 = (Button) contentView.findViewById(R.id.btn_item_1);
        Button numberKey2 = (Button) contentView.findViewById(R.id.btn_item_2);
        Button numberKey3 = (Button) contentView.findViewById(R.id.btn_item_3);
        Button numberKey4 = (Button) contentView.findViewById(R.id.btn_item_4);
        Button numberKey5 = (Button) contentView.findViewById(R.id.btn_item_5);
        Button numberKey6 = (Button) contentView.findViewById(R.id.btn_item_6);
        Button numberKey7 = (Button) contentView.findViewById(R.id.btn_item_7);
        Button numberKey8 = (Button) contentView.findViewById(R.id.btn_item_8);
        Button numberKey9 = (Button) contentView.findViewById(R.id.btn_item_9);
        Button numberKey0 = (Button) contentView.findViewById(R.id.btn_item_0);
        Button numberKey10 = (Button) contentView.findViewById(R.id.btn_item_10);
        Button numberKey11 = (Button) contentView.findViewById(R.id.btn_item_11);

        numberKey1.setEnabled(false);
        numberKey2.setEnabled(false);
        numberKey3.setEnabled(false);
        numberKey4.setEnabled(false);
        numberKey5.setEnabled(false);
        numberKey6.setEnabled(false);
        numberKey7.setEnabled(false);
        numberKey8.setEnabled(false);
        numberKey9.setEnabled(false);
        numberKey0.setEnabled(false);
        numberKey10.setEnabled(false);
        numberKey11.setEnabled(false);

        numberKey1.setOnClickListener(this);
        numberKey2.setOnClickListener(this);
        numberKey3.setOnClickListener(this);
        numberKey4.setOnClickListener(this);
        numberKey5.setOnClickListener(this);
        numberKey6.setOnClickListener(this);
        numberKey7.setOnClickListener(this);
        numberKey8.setOnClickListener(this);
        numberKey9.setOnClickListener(this);
        numberKey0.setOnClickListener(this);
        numberKey10.setOnClickListener(this);
        numberKey11.setOnClickListener(this);

        if (currentKeyGroupItem != null) {
            LinkedHashMap<String, List<RCKeyObj>> rcKeyObjMap = currentKeyGroupItem.getRcKeyObjMap();
            Set<String> rcKeySet = rcKeyObjMap.keySet();
            for (String rcKey : rcKeySet) {
                List<RCKeyObj> rcKeyObjs = rcKeyObjMap.get(rcKey);
                for (RCKeyObj o : rcKeyObjs) {
                    if (18 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey1.setEnabled(true);
                            break;
                        } else {
                            numberKey1.setEnabled(false);
                        }
                    } else if (19 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey2.setEnabled(true);
                            break;
                        } else {
                            numberKey2.setEnabled(false);
                        }
                    } else if (20 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey3.setEnabled(true);
                            break;
                        } else {
                            numberKey3.setEnabled(false);
                        }
                    } else if (21 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey4.setEnabled(true);
                            break;
                        } else {
                            numberKey4.setEnabled(false);
                        }
                    } else if (22 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey5.setEnabled(true);
                            break;
                        } else {
                            numberKey5.setEnabled(false);
                        }
                    } else if (23 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey6.setEnabled(true);
                            break;
                        } else {
                            numberKey6.setEnabled(false);
                        }
                    } else if (24 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey7.setEnabled(true);
                            break;
                        } else {
                            numberKey7.setEnabled(false);
                        }
                    } else if (25 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey8.setEnabled(true);
                            break;
                        } else {
                            numberKey8.setEnabled(false);
                        }
                    } else if (26 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey9.setEnabled(true);
                            break;
                        } else {
                            numberKey9.setEnabled(false);
                        }
                    } else if (27 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey0.setEnabled(true);
                            break;
                        } else {
                            numberKey0.setEnabled(false);
                        }
                    } else if (28 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey10.setEnabled(true);
                            break;
                        } else {
                            numberKey10.setEnabled(false);
                        }
                    } else if (29 == o.getKeyId()) {
                        if (o.getCodeId() > 0) {
                            numberKey11.setEnabled(true);
                            break;
                        } else {
                            numberKey11.setEnabled(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Created and initialised with the activity on first use, then reused for every vibration.
     */
    public SmartHomeNotifier getSmartHomeNotifier() {
        if (null == smartHomeNotifier) {
            smartHomeNotifier = new SmartHomeNotifier();
            smartHomeNotifier.init(getActivity());
        }
        return smartHomeNotifier;
    }

    /**
     * Requires deviceObj and currentKeyGroupItem to be set. Fetches the device's groups from the
     * helper and passes the first one whose group id equals the current one to checkKeyEnable,
     * which also makes it the current item. If no group matches, the buttons and the current item
     * stay as they were.
     */
    @Override
    public void handleRemoteListKey() {
        List<RCKeyGroupItem> rcKeyGroupItems = SmartHomeApp.getIntanceHelper().getRCKeyGroupItems(deviceObj.getDeviceId());
        for (RCKeyGroupItem rcKeyGroupItem : rcKeyGroupItems) {
            if (rcKeyGroupItem.getGroupId() == currentKeyGroupItem.getGroupId()) {
                checkKeyEnable(rcKeyGroupItem);
                break;
            }
        }
    }

    @Override
    public void refreshRemoteKey(RCKeyGroupItem rcKeyGroupItem) {
        // The new item is stored even when it is null. In that case every main button is
        // disabled.
        currentKeyGroupItem = rcKeyGroupItem;
        // A non-null item is not used directly: handleRemoteListKey swaps in the helper's group
        // that has the same id.
        if (null != currentKeyGroupItem) {
            handleRemoteListKey();
        } else {
            checkKeyEnable(null);
        }

    }

    /**
     * Returns the group in use, which reflects the latest checkKeyEnable or refreshRemoteKey call.
     */
    @Override
    public RCKeyGroupItem getRCKeyGroupItem() {
        return currentKeyGroupItem;
    }
}
