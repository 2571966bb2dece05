/*
 * Stores the current camera's id, name and password, plus a list of cameras, in a private
 * SharedPreferences file whose name the caller chooses. Single values are stored as plain strings.
 * The list is kept as one JSON array string under CAMERA_LIST and is always read and written whole
 * through fastjson. Every setter commits synchronously through the single Editor created in the
 * constructor.
 */
package com.velribex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.velribex.bean.CameraDevice;

import java.util.ArrayList;
import java.util.List;

public class SharePreferenceUtil {

    public static final String CAMERA_ID_KEY = "camera_id";
    public static final String CAMERA_NAME_KEY = "camera_name";
    public static final String CAMERA_PASSWORD_KEY = "camera_psw";

    public static final String CAMERA_LIST ="CAMERA_LIST";

    private SharedPreferences sp;
    /**
     * One Editor is shared by all setters, so each commit writes every change still pending on it.
     */
    private SharedPreferences.Editor editor;


    public SharePreferenceUtil(Context context, String file_name) {
        sp = context.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }


    public String getCameraId() {
        // Returns an empty string when no value has been stored, as do the other two getters.
        return sp.getString(CAMERA_ID_KEY, "");
    }

    public void setCameraId(String cameraID) {
        editor.putString(CAMERA_ID_KEY, cameraID);
        editor.commit();
    }


    public String getCameraName() {
        return sp.getString(CAMERA_NAME_KEY, "");
    }

    public void setCameraName(String cameraName) {
        editor.putString(CAMERA_NAME_KEY, cameraName);
        editor.commit();
    }


    public String getCameraPsw() {
        return sp.getString(CAMERA_PASSWORD_KEY, "");
    }

    public void setCameraPsw(String cameraPsw) {
        editor.putString(CAMERA_PASSWORD_KEY, cameraPsw);
        editor.commit();
    }


    /**
     * Returns an empty, modifiable list when nothing is stored or when parsing fails, and parse
     * errors are only printed.
     */
    public List<CameraDevice> getCameraList() {
        List<CameraDevice> result = new ArrayList<CameraDevice>();
        String cams = sp.getString(CAMERA_LIST, "");
        if (cams != null && !"".equals(cams.trim())) {
            try {
                result = JSON.parseArray(cams,CameraDevice.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public void setCameraList(List<CameraDevice> cameraList) {
        try {
            // Replaces the whole stored list with this one. Entries are not merged.
            String result = JSON.toJSONString(cameraList);
            editor.putString(CAMERA_LIST, result);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Appends a camera only if no stored entry has the same id, by reading the list, adding the
     * entry and rewriting the whole list. For example, with an empty cameraId and two stored
     * cameras, the first loop pass sets exist and nothing is added. With an empty cameraId and no
     * stored cameras, the loop never runs, so a camera with an empty id is added.
     */
    public void setCameraList(String cameraId, String cameraName, String cameraUser, String cameraPwd) {

        boolean exist = false;
        List<CameraDevice> list = getCameraList();
        for (CameraDevice device : list) {
            if(TextUtils.isEmpty(cameraId) || cameraId.equals(device.getCameraId())) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            CameraDevice newDevice = new CameraDevice();
            newDevice.setCameraId(cameraId);
            newDevice.setCameraName(cameraName);
            newDevice.setCameraUser(cameraUser);
            newDevice.setCameraPwd(cameraPwd);
            // Every newly added camera starts with option 1.
            newDevice.setCameraOption(1);

            list.add(newDevice);
            
            if (!list.isEmpty()) {
                setCameraList(list);
            }
        }
    }
}
