/*
 * Screen that adds a network camera to the user's smart-home account or edits one passed in as the
 * device extra. In add mode the user can run a three-second LAN search: BridgeService reports each
 * camera to callBackSearchResultData, updateThread then stops the search and refreshes the list,
 * and tapping a result fills the form. The camera image opens a QR scanner whose result fills the
 * ID field. In modify mode the ID is fixed and the image copies it to the clipboard instead.
 * Saving validates the form, posts it to the server, and on success either restarts the main
 * screen or broadcasts a refresh and returns the edited camera.
 */
package com.velribex.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.duowan.mobile.netroid.listener.CustomListener;
import com.duowan.mobile.netroid.request.request.CustomStringRequest;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.zxing.CaptureActivity;
import com.privovel.wsn.smarthome.dialog.PromptMessageDialog;
import com.privovel.wsn.smarthome.net.http.SmartHomeConstant;
import com.privovel.wsn.smarthome.ui.HttpBaseActivity;
import com.privovel.wsn.smarthome.util.StringUtils;
import com.velribex.adapter.SearchListAdapter;
import com.velribex.bean.BaseBean;
import com.velribex.bean.WsnCameraBean;
import com.velribex.service.BridgeService;
import com.velribex.util.KeyboardUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import vstc2.nativecaller.NativeCaller;

@SuppressLint("HandlerLeak")
public class AddOrModifyCameraActivity extends HttpBaseActivity implements BridgeService.AddCameraInterface, View.OnClickListener {
    protected static final String REQUESTS_ADD_TAG = "RequestAdd";
    /**
     * Result code sent back to the caller in modify mode, with the updated camera in the intent's
     * device extra.
     */
    protected static final int RESULT_MODIFY_CAMERA = 601;
    /**
     * Camera being edited; null means the screen is in add mode.
     */
    protected WsnCameraBean device;
    /**
     * Milliseconds the LAN search runs before updateThread stops it.
     */
    private final int SEARCH_TIME = 3000;
    private TextView titleView;
    private Button searchCamera;
    private Button cancelCamera;
    private ListView searchList;
    private SearchListAdapter searcAdapter = null;
    private Button addCamera;
    private Button modifyCamera;
    private String userNumber;

    /**
     * Created along with the activity, so its messages and posted runnables run on the main
     * thread, where the adapter and toasts can be touched. Message 1 means the search window has
     * ended: the list is redrawn, and a toast reports when nothing was found.
     */
    Handler updateListHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                searcAdapter.notifyDataSetChanged();
                if (searcAdapter.getCount() <= 0)
                    showToast(R.string.add_search_no);
            }
        }
    };

    /**
     * Posted by startSearch SEARCH_TIME ms after the search begins; it stops the native search,
     * hides the loading dialog, then sends message 1 so the list shows what the callbacks
     * collected.
     */
    Runnable updateThread = new Runnable() {
        public void run() {
            NativeCaller.StopSearch();
            DialogView.loadingHide();
            Message msg = updateListHandler.obtainMessage();
            msg.what = 1;
            updateListHandler.sendMessage(msg);
        }
    };
    private EditText didEdit = null;
    private ImageView cameraCapture = null;
    private EditText nameEdit = null;
    private EditText userEdit = null;
    private EditText pwdEdit = null;
    private Bitmap camebitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_or_modify_camera);
        // init must run before the rest of onCreate, which uses the views it looks up.
        init();
        Intent intent = getIntent();
        userNumber = intent.getStringExtra("userNumber");
        if (StringUtils.isEmpty(userNumber)) {
            userNumber = AccountUtil.getUser().getNumber();
        }
        // A device extra switches the screen to modify mode: the add and modify button rows swap
        // visibility and the title changes.
        Serializable se = intent.getSerializableExtra("device");
        if (se != null) {
            device = (WsnCameraBean) se;
            findViewById(R.id.add_linear).setVisibility(View.GONE);
            findViewById(R.id.mofify_linear).setVisibility(View.VISIBLE);
            titleView.setText("修改摄像机");
        } else {
            findViewById(R.id.add_linear).setVisibility(View.VISIBLE);
            findViewById(R.id.mofify_linear).setVisibility(View.GONE);
            titleView.setText("添加摄像机");
        }
        if (device != null) {
            // In modify mode the ID cannot be edited, the search list is hidden and the camera
            // image becomes a copy button.
            didEdit.setEnabled(false);
            didEdit.setText(device.getCameraId());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) didEdit.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            didEdit.setLayoutParams(layoutParams);
            nameEdit.setText(device.getCameraName());
            userEdit.setText(device.getAccount());
            pwdEdit.setText(device.getPassword());
            searchList.setVisibility(View.GONE);
            camebitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.copy);
            cameraCapture.setImageBitmap(camebitmap);
            // The native query runs on its own thread rather than the UI thread.
            new Thread() {
                public void run() {
                    NativeCaller.PPPPGetSystemParams(device.getCameraId(), 35);
                }
            }.start();
        } else {
            didEdit.setEnabled(true);
            didEdit.setText("");
            nameEdit.setText("");
            userEdit.setText("");
            pwdEdit.setText("");
            searchList.setVisibility(View.VISIBLE);

        }
        cameraCapture.setOnClickListener(this);
        // Closes the keyboard 80 ms later, through the list view's queue, after onCreate has
        // returned.
        searchList.postDelayed(new Runnable() {
            public void run() {
                closeKeyboard();
            }
        }, 80);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked; a scan returning RESULT_SMARTHOME puts its non-empty
        // UUID extra into the ID field, and any other result leaves the field unchanged.
        if (resultCode == CaptureActivity.RESULT_SMARTHOME) {
            String uuid = data.getExtras().getString("UUID");
            if (!StringUtils.isEmpty(uuid)) {
                didEdit.setText(uuid);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void init() {
        // Registers this activity to receive search results from BridgeService; onDestroy
        // unregisters it.
        BridgeService.setAddCameraInterface(this);
        titleView = (TextView) findViewById(R.id.title_text);
        didEdit = (EditText) findViewById(R.id.editDID);
        cameraCapture = (ImageView) findViewById(R.id.camera_capture);
        nameEdit = (EditText) findViewById(R.id.editName);
        userEdit = (EditText) findViewById(R.id.editUser);
        pwdEdit = (EditText) findViewById(R.id.editPwd);
        searchCamera = (Button) findViewById(R.id.btn_searchCamera);
        cancelCamera = (Button) findViewById(R.id.btn_cancel_mofify_camera);
        addCamera = (Button) findViewById(R.id.btn_add_sure_Camera);
        modifyCamera = (Button) findViewById(R.id.btn_sure_modify_camera);
        Button returnBt = (Button) findViewById(R.id.return_bt);
        searchCamera.setOnClickListener(this);
        addCamera.setOnClickListener(this);
        cancelCamera.setOnClickListener(this);
        modifyCamera.setOnClickListener(this);
        returnBt.setOnClickListener(this);
        searchList = (ListView) findViewById(R.id.search_list);
        searcAdapter = new SearchListAdapter(getContext());
        searchList.setAdapter(searcAdapter);
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Tapping a search result fills the form: the name IPCAM is replaced by a local
                // label, the user becomes admin and the password stays blank, so verification
                // still asks for a password before saving.
                Map<String, Object> mapItem = searcAdapter.getItemContent(arg2);
                if (mapItem != null) {
                    String strName = (String) mapItem.get("camera_name");
                    String strDID = (String) mapItem.get("cameraid");
                    String strUser = "admin";
                    String strPwd = "";
                    didEdit.setText(strDID);
                    if ("IPCAM".equals(strName))
                        nameEdit.setText("摄像头");
                    else
                        nameEdit.setText(strName);
                    userEdit.setText(strUser);
                    pwdEdit.setText(strPwd);
                }
            }
        });

    }

    private void searchCamera() {
        startSearch();
    }

    /**
     * Empties the previous results, shows a loading dialog, starts the native search on its own
     * thread and schedules updateThread to end it after SEARCH_TIME ms. Results arrive in between
     * through callBackSearchResultData.
     */
    private void startSearch() {
        searcAdapter.ClearAll();
        DialogView.loadingShow(this,
                getString(R.string.searching_tip));
        new Thread(new SearchThread()).start();
        updateListHandler.postDelayed(updateThread, SEARCH_TIME);
    }

    public void showToast(int resID) {
        Toast.makeText(getContext(), getContext().getResources().getString(resID), Toast.LENGTH_LONG).show();
    }

    public void showToast(String content) {
        Toast.makeText(getContext(), content, Toast.LENGTH_LONG).show();
    }

    /**
     * Checks the fields in screen order and toasts only the first empty one; trimming makes
     * whitespace-only input count as empty, while getParams_2 sends the text untrimmed.
     */
    private boolean verification() {
        boolean flag = false;
        if (didEdit.getText().toString().trim().length() == 0) {
            showToast("设备ID不能为空");
        } else if (nameEdit.getText().toString().trim().length() == 0) {
            showToast("设备名不能为空");
        } else if (userEdit.getText().toString().trim().length() == 0) {
            showToast("用户名不能为空");
        } else if (pwdEdit.getText().toString().trim().length() == 0) {
            showToast("密码不能为空");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void callBackSearchResultData(int cameraType, String strMac, String strName, String strDeviceID, String strIpAddr, int port) {
        if (!searcAdapter.AddCamera(strMac, strName, strDeviceID)) {
        }
    }

    private void closeKeyboard() {
        KeyboardUtil.closeKeyboard(getContext(), nameEdit);
        KeyboardUtil.closeKeyboard(getContext(), userEdit);
        KeyboardUtil.closeKeyboard(getContext(), pwdEdit);
        KeyboardUtil.closeKeyboard(getContext(), didEdit);
    }

    /**
     * Both the add and the modify button end up here; one request saves either case, with
     * getParams_2 supplying the form values. The URL carries a signature built from the user's
     * smart-home sign key, and the tag groups the request on the shared queue.
     */
    private void addOrModifyCamera() {
        closeKeyboard();
        if (verification()) {
            String url = SmartHomeConstant.getHomeBaseHttp() + "/wsncamera/addOrUpdateCamera.json?"
                    + SignKeyHelp.createSign(null, AccountUtil.getUser().getSignKeySH());
            // method 1 = POST
            CustomStringRequest loginRequest = new CustomStringRequest(1, url, getParams_2(),
                    new CustomListener<String>(AddOrModifyCameraActivity.this, requestQueue, REQUESTS_ADD_TAG, true) {
                        @Override
                        public void onSuccess(String response) {
                            requestSuccessHandle(response);
                        }
                    });
            loginRequest.addHeader("Accept-Encoding", "gzip, deflate");
            loginRequest.setTag(REQUESTS_ADD_TAG);
            requestQueue.add(loginRequest);
        }
    }

    /**
     * Parses the reply into BaseBean; a failed reply that parses shows its error, and a null parse
     * result shows nothing.
     */
    private void requestSuccessHandle(String response) {
        BaseBean baseBean = JSON.parseObject(response, BaseBean.class);
        if (baseBean != null && baseBean.isSuccess()) {
            String role = LocalStorageDBHelp.getInstance().getItem("JOIN_SMARTHOME_STATE");
            String roleCamera = LocalStorageDBHelp.getInstance().getItem("JOIN_camera_STATE");
            // Only when both stored join flags are exactly "false" does it store a refresh marker
            // and start TableMainActivity before closing; missing or other values take the else
            // branch.
            if (!StringUtils.isEmpty(role)
                    && !StringUtils.isEmpty(roleCamera)
                    && role.equals("false")
                    && roleCamera.equals("false")) {
                getToastor().showSingletonLongToast("创建智能摄像头成功，应用程序正重启中,请稍等");
                LocalStorageDBHelp.getInstance().setItem("joinCompanyState", "refresh");
                Intent intent = new Intent(this, TableMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                // Broadcasts a refresh to receivers of refresh_receiver; in modify mode the same
                // intent, now also carrying the edited device, becomes the activity result.
                Intent intent = new Intent("refresh_receiver");
                intent.putExtra("refresh", true);
                sendBroadcast(intent);
                if (device != null) {
                    device.setCameraName(nameEdit.getText().toString());
                    device.setAccount(userEdit.getText().toString());
                    device.setPassword(pwdEdit.getText().toString());
                    intent.putExtra("device", device);
                    setResult(RESULT_MODIFY_CAMERA, intent);
                }
                finish();
            }
        } else if (baseBean != null)
            showToast(baseBean.getError());
    }

    /**
     * Server form for the save request: username comes from the intent or the logged-in user, the
     * Wi-Fi fields are sent empty and version is fixed at 2.
     */
    private Map<String, String> getParams_2() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", userNumber);
        params.put("cameraId", didEdit.getText().toString());
        params.put("cameraName", nameEdit.getText().toString());
        params.put("account", userEdit.getText().toString());
        params.put("password", pwdEdit.getText().toString());
        params.put("wifiSsid", "");
        params.put("wifiPassword", "");
        params.put("version", "2");
        return params;
    }

    public Context getContext() {
        return this;
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_searchCamera) {
            closeKeyboard();
            searchCamera();

        } else if (id == R.id.btn_cancel_mofify_camera) {
            finish();

        } else if (id == R.id.btn_add_sure_Camera) {
            addOrModifyCamera();

        } else if (id == R.id.btn_sure_modify_camera) {
            addOrModifyCamera();

        } else if (id == R.id.return_bt) {
            finish();

        } else if (id == R.id.camera_capture) {
            // In modify mode the image offers to copy the camera ID; in add mode it opens the
            // scanner with request code 100, and the answer comes back through onActivityResult.
            if (device != null) {
                PromptMessageDialog dialog = new PromptMessageDialog.Builder(this).setTitle("复制剪贴板")
                        .setMessage("设备ID是否复制到剪贴板？").setPositiveButton("取消", null)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // If any item already on the clipboard equals the ID, only the
                                // toast is shown; otherwise the ID replaces the clip as plain
                                // text.
                                if (cmb.hasPrimaryClip()) {
                                    String strEdit = didEdit.getText().toString();
                                    ClipData data = cmb.getPrimaryClip();
                                    for (int i = 0; i < data.getItemCount(); i++) {
                                        CharSequence text = data.getItemAt(i).getText();
                                        if (text != null && strEdit.equals(text.toString())) {
                                            getToastor().showSingletonLongToast("已复制到剪贴板");
                                            return;
                                        }
                                    }
                                }
                                ClipData textuud = ClipData.newPlainText("uud", didEdit.getText().toString());
                                cmb.setPrimaryClip(textuud);
                                getToastor().showSingletonLongToast("已复制到剪贴板");
                            }
                        }).create();
                dialog.show();
            } else {
                Intent intent = new Intent(this, CaptureActivity.class);
                intent.putExtra("smarthome", true);
                startActivityForResult(intent, 100);
                getToastor().showSingletonLongToast("二维码扫描！");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cuts off everything that could still reach this activity: BridgeService callbacks, the
        // pending updateThread and its message 1, and a running native search. It then frees the
        // bitmap loaded in modify mode.
        BridgeService.setAddCameraInterface(null);
        updateListHandler.removeCallbacks(updateThread);
        updateListHandler.removeMessages(1);
        NativeCaller.StopSearch();
        if (camebitmap != null && !camebitmap.isRecycled()) {
            camebitmap.recycle();
            camebitmap = null;
        }
        super.onDestroy();
    }

    /**
     * Starts the native search off the UI thread; stopping is left to updateThread or onDestroy.
     */
    private class SearchThread implements Runnable {
        @Override
        public void run() {
            Log.d("tag", "startSearch");
            NativeCaller.StartSearch();
        }
    }
}
