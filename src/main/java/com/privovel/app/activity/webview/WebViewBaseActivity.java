/*
 * Base for activities that host a WebView_CustomView and pass results from other screens back into
 * the page's JavaScript. Static helpers configure each web view: they install a handler that
 * forwards a page-start message to webPagestart, then apply the shared WebSettings.
 * onActivityResult sends each request code to a branch that reads the returned Intent or a value
 * stored in LocalStorageDBHelp. It then builds a "javascript:callback(...)" URL and loads it into
 * getCurrentWebView(). Most string arguments pass through jsString, while some JSON payloads are
 * spliced in raw.
 */
package com.privovel.app.activity.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.SubBasicActivity;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.handler.BaseHandler;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.interfaces.ISwipeActivity;
import com.privovel.app.interfaces.IWebView;
import com.privovel.app.listener.MyGestureDetector;
import com.privovel.app.model.UploadResult;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class WebViewBaseActivity extends SubBasicActivity implements IBaseActivity, ISwipeActivity, IWebView {
    static String LOADCUSTOMURL = "LOADCUSTOMURL";
    TextView activiTitle;

    ServiceConnection emptyServiceConnect;
    private GestureDetector gestureDetector;// 注册手势管理器
    private OnTouchListener gestureListener;// 触摸响应
    protected int totalHeight;
    protected int totalWidth;
    String currentUserName = null;

    @Override
    public abstract WebView_CustomView getCurrentWebView();

    ProgressDialog mProgressDialog;
    /**
     * Each pattern is case-insensitive and allows an optional "dev" after "3g" in the host. Two
     * match a numeric id as a subdomain and two match it as the first path segment. Of each pair,
     * one matches the bare root with optional trailing slashes and the other matches index.htm,
     * with an optional takeout/ folder before it.
     */
    static List<Pattern> shopUrlPattern = new ArrayList<Pattern>();
    static {
        Pattern hostPathOneSegment = Pattern.compile("3g(dev)*.mobileshop.example/(\\d+)/(takeout/)*index.htm", Pattern.CASE_INSENSITIVE);
        Pattern subdomainIndexPage = Pattern.compile("(\\d+).3g(dev)*.mobileshop.example/(takeout/)*index.htm", Pattern.CASE_INSENSITIVE);
        Pattern subdomainRootPath = Pattern.compile("(\\d+).3g(dev)*.mobileshop.example/*$", Pattern.CASE_INSENSITIVE);
        Pattern hostPathOneSegmentRoot = Pattern.compile("3g(dev)*.mobileshop.example/(\\d+)/*$", Pattern.CASE_INSENSITIVE);

        shopUrlPattern.add(subdomainRootPath);
        shopUrlPattern.add(hostPathOneSegmentRoot);
        shopUrlPattern.add(subdomainIndexPage);
        shopUrlPattern.add(hostPathOneSegment);
    }

    /**
     * Builds a call of the form callback(lng, lat, {lng, lat, city}), so the page gets the
     * coordinates both as positional arguments and as one object. For json
     * {"callback":"onLoc","lng":"120.1","lat":"30.2","city":"X"} it loads
     * javascript:onLoc("120.1","30.2",{lng:"120.1",lat:"30.2",city:"X"}); and the callback name
     * itself is not escaped. Any exception from the web view is swallowed, so a missing or closed
     * view simply gets no callback.
     */
    public static void resultForSelectLocation(String json, IWebView activity) {
        JSONObject j = JSONObject.parseObject(json);
        StringBuffer buf = new StringBuffer();
        buf.append("javascript:");
        String lng = j.getString("lng");
        String lat = j.getString("lat");
        buf.append(j.getString("callback")).append("(").append(jsString(lng)).append(",").append(jsString(lat)).
                append(",{lng:").append(jsString(lng)).append(",lat:").append(jsString(lat)).append(",city:").append(jsString(j.getString("city"))).append("});");
        try {
            activity.getCurrentWebView().loadUrl(buf.toString());
        }catch (Exception e){

        }
    }

    private static String jsString(String value) {
        return JSON.toJSONString(String.valueOf(value)).replace("%", "\\u0025");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void webviewDefaultSetting(WebView_CustomView webv, Context context) {
        WebSettings webSettings = webv.getSettings();
        // SDK levels above 10 keep pinch zoom but hide the on-screen zoom buttons;
        // setDisplayZoomControls is only called on those levels.
        if (PrivovelApp.getInstance().getAndroidSDKVersion() > 10) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
        } else {
            webSettings.setBuiltInZoomControls(false);
        }
        webSettings.setAppCacheEnabled(true);
        // 1024*1024*8 = 8,388,608 bytes of application cache.
        webSettings.setAppCacheMaxSize(1024*1024*8);
        // Debug builds always fetch from the network so page changes show up at once; release
        // builds use the normal cache rules.
        if (Constant.isDEBUG()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else{
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setRenderPriority(RenderPriority.HIGH);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web SQL databases and geolocation permissions are stored under the app's external
        // storage folders that FilePathUtils resolves.
        webSettings.setDatabasePath(FilePathUtils.getExternalAppPath(null, "databases"));
        webSettings.setSupportZoom(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(FilePathUtils.getExternalAppPath(null, "geolocation"));
        webv.setFocusable(true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void webviewSetting(WebView_CustomView webv, Context context) {

        // The message handler is only installed when the context is one of these activities,
        // because it casts the handler's activity to IWebView; every other context only gets the
        // default settings.
        if (context instanceof WebViewBaseActivity) {
            webv.setHandler(new BaseHandler(context) {

                @Override
                public void handleMessage(Message msg) {
                    // The activity may be gone by the time a message arrives, so a null reference
                    // means the message is dropped.
                    IWebView ui = (IWebView)_activity.get();
                    if(ui != null){
                        switch(msg.what){
                            // Message code 1403191752 is the only one handled; it tells the
                            // activity that a page has started loading.
                            case 1403191752:
                                ui.webPagestart();
                                break;
                        }
                    }
                }

            });
        }
        webviewDefaultSetting(webv, context);
    }

    public void changeUser() {
        // Opens the account panel with request code 1729 and no extra argument.
        AccountUtil.openAccountPanel(this,null, 1729);
    }

    /**
     * 空的服务连接
     */
    public ServiceConnection createEmptyServiceConnect() {
        // Created lazily and cached, so every caller gets the same instance. onResume uses that
        // instance to unbind, and the unbind only matches a binding made with the same object.
        if (emptyServiceConnect == null) {
            emptyServiceConnect = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                }
                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
        }
        return emptyServiceConnect;
    }

    public void createSwipe() {
        WebView_CustomView webView = getCurrentWebView();
        // Replaces any touch listener already set on the web view, so swipe gestures now go
        // through getGestureListener.
        webView.setOnTouchListener(getGestureListener()); // 滑动控制
    }

    @Override
    public void finish() {
        // Hides any loading dialog before closing and ignores failures from it, so finishing
        // always proceeds.
        try {
            DialogView.loadingHide();
        } catch (Exception e) {

        }
        super.finish();
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    protected OnTouchListener getGestureListener() {
        // The detector and listener are built once on first call and reused after that. The
        // listener reports an event as consumed only when the gesture detector handles it.
        if (gestureListener == null) {
            gestureDetector = new GestureDetector(this, new MyGestureDetector(this));
            gestureListener = new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            };
        }
        return gestureListener;
    }
    @Override
    public void loadUrl(String url) {
    }

    /**
     * Positive button opens the system settings screen; negative button tries to reload the
     * current page.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which){
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    reloadCurrentWebView();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code below matches a screen started elsewhere. Most branches only act on
        // RESULT_OK, and each pulls a callback name out of the result and calls it in the page.
        switch (requestCode) {
            case 1001:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String scanResult = bundle.getString("result");
                    // matches() needs the whole scanned text to end in /qrui/ followed by digits.
                    // For "host/qrui/42" the id after the last slash is "42", and it is passed to
                    // ContactInfoActivity.
                    Pattern pt = Pattern.compile("\\S+?/qrui/([0-9]+)");
                    if (pt.matcher(scanResult).matches()) {
                        Intent i = new Intent(getActivity(), ContactInfoActivity.class);
                        i.putExtra("id", scanResult.substring(scanResult.lastIndexOf("/") + 1, scanResult.length()));
                        startActivity(i);
                    }
                }
                break;
            case 563:
                if (resultCode == Activity.RESULT_OK) {
                    String stringExtra = data.getStringExtra("val");
                    String callback = data.getStringExtra("callback");
                    // The "val" extra is inserted as-is, so it must already be a valid JavaScript
                    // expression such as a number, quoted string or JSON.
                    getCurrentWebView().loadUrl("javascript:" + callback + "(" + stringExtra + ")");
                }
                break;
            case 16:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data.getExtras();
                    JSONObject jsonObject = JSONObject.parseObject(extras.getString("json"));
                    String cb = jsonObject.getString("callback");
                    String folderId = jsonObject.getString("folderId");
                    String collectId = jsonObject.getString("collectId");
                    String userNumbers = data.getStringExtra("userNumbers");
                    String callJs = "";
                    // A collectId in the original request adds a third argument. Without it the
                    // callback gets only userNumbers and folderId.
                    if (collectId != null) {
                        callJs = "javascript:" + cb + "(" + jsString(userNumbers) + "," + jsString(folderId) + "," + jsString(collectId) + ");";
                    } else {
                        callJs = "javascript:" + cb + "(" + jsString(userNumbers) + "," + jsString(folderId) + ");";
                    }
                    getCurrentWebView().loadUrl(callJs);
                }
                break;
            case 141:
                switch (resultCode) {
                    // Result 1734 means an account was chosen. A guest account or any other result
                    // closes this screen; a real user has their number recorded and the page
                    // reloaded.
                    case 1734:
                        if (AccountUtil.isGuest()) {
                            finish();
                        } else {
                            currentUserName = AccountUtil.getUser().getNumber();
                            reloadCurrentWebView();
                        }
                        break;
                    default:
                        finish();
                        break;
                }
                break;

            case 1730:
                switch (resultCode) {
                    case 1734:
                        currentUserName = AccountUtil.getUser().getNumber();
                        reloadCurrentWebView();
                        break;
                    default:
                        if (!(this instanceof WebViewBaseActivity)) {
                            finish();
                        }
                        break;
                }
                break;
            case 1104:
                if (resultCode == Activity.RESULT_OK) {
                    String resultFromWriteDraw = data.getStringExtra("result");
                    String callbackFromWriteDraw = data.getStringExtra("callback");
                    getCurrentWebView().loadUrl("javascript:" + callbackFromWriteDraw + "(" + jsString(resultFromWriteDraw) + ");");
                }
                break;
            case 17729:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String json = bundle.getString("json");
                    resultForSelectLocation(json, this);
                }
                break;
            case 1735:
                if (resultCode == Activity.RESULT_OK){
                    // The upload result is read from shared storage and removed at once, so a
                    // later result with this code cannot deliver the same data again.
                    String gItem = LocalStorageDBHelp.getInstance().getGItem("UploadImagesActivity_RESULT");
                    LocalStorageDBHelp.getInstance().removeGItem("UploadImagesActivity_RESULT");
                    if (gItem != null) {
                        JSONObject parse = null;
                        try{
                            // Text that does not parse leaves parse null, and then nothing
                            // happens.
                            parse = JSONObject.parseObject(gItem);
                        }catch (Exception e){}
                        if (null == parse){

                        }else{
                            String result_temp = parse.getString("result");
                            String result = result_temp;
                            String callback = parse.getString("callback");
                            String code = parse.getString("resultCode");
                            // The "result" field is itself JSON text. It is parsed here to check
                            // the status and is then passed raw as the second callback argument.
                            JSONObject ob = JSONObject.parseObject(result_temp);
                            if (ob.containsKey("result") && ob.getString("result").equals("success")) {
                                //只有成功情况，才对js有结果回调
                                String js = "javascript:"  + callback +  "(" +  jsString(code) + ","+result+ ");";
                                getCurrentWebView().loadUrl(js);
                            }else {
                                //失败时提示原因
                                DialogView.toastShow(this,ob.getString("cause"));
                            }
                        }
                    }
                }
                break;
            case 1125:
                // This branch does not check resultCode; it only needs a stored value to be
                // present. Each stored upload is reduced to its url, so the callback gets
                // (resultCode, ["url1","url2",...]).
                String result = LocalStorageDBHelp.getInstance().getMultImagesVal();
                if (result != null) {
                    JSONObject js = JSONObject.parseObject(result);
                    if (js.containsKey("urls")) {
                        List<UploadResult> list = JSON.parseArray(js.getString("urls"), UploadResult.class);
                        JSONArray listResult = new JSONArray();
                        for (UploadResult ur : list) {
                            listResult.add(ur.getUrl());
                        }
                        getCurrentWebView().loadUrl("javascript:" + js.getString("callback") + "(" + jsString(js.getString("resultCode")) + "," + listResult.toJSONString() + ")");
                    }
                }
                break;
            case 1025:
                // Only the custom result 1024 reloads the page; any other result leaves it as it
                // is.
                if(resultCode == 1024){
                    getCurrentWebView().reload();
                }
                break;

            case 15:
                // 支付结果回调
                Log.i("=============WebViewBaseActivity===============", "requestCode = " + requestCode);
                Log.i("=============WebViewBaseActivity===============", "resultCode = " + resultCode);
                Log.i("=============WebViewBaseActivity===============", "data = " + data);
                // The payment branch runs whenever data is present, even for a non-OK result. It
                // needs the "payUtilParameter" extra and a callback name inside it.
                if (data!=null){
                    Bundle payUtilExtras = data.getExtras();
                    String payUtilParameterStr = payUtilExtras.getString("payUtilParameter");
                    JSONObject payUtilParameter = JSONObject.parseObject(payUtilParameterStr);
                    String callbackFunction = payUtilParameter.getString("callback");
                    Log.i("=============WebViewBaseActivity===============", "callbackFunction = " + callbackFunction);
                    if (callbackFunction!=null) {
                        // Payment codes are mapped to status strings: 14 is success, 15 is
                        // waitSurePay, 13 is fail and 12 is cancel. Any other code also reports
                        // fail, as a call like callback({"status":"cancel"}).
                        switch (resultCode) {
                            case 14:
                                JSONObject success_name = new JSONObject();
                                success_name.put("status", "success");
                                getCurrentWebView().loadUrl("javascript:" + callbackFunction + "(" + success_name.toString() + ")");
                                break;
                            case 15:
                                JSONObject wait_name = new JSONObject();
                                wait_name.put("status", "waitSurePay");
                                getCurrentWebView().loadUrl("javascript:" + callbackFunction + "(" + wait_name.toString() + ")");
                                break;
                            case 13:
                                JSONObject fail_name = new JSONObject();
                                fail_name.put("status", "fail");
                                getCurrentWebView().loadUrl("javascript:" + callbackFunction + "(" + fail_name.toString() + ")");
                                break;
                            case 12:
                                JSONObject cancel_name = new JSONObject();
                                cancel_name.put("status", "cancel");
                                getCurrentWebView().loadUrl("javascript:" + callbackFunction + "(" + cancel_name.toString() + ")");
                                break;
                            default:
                                // 其他情况
                                JSONObject default_name = new JSONObject();
                                default_name.put("status", "fail");
                                getCurrentWebView().loadUrl("javascript:" + callbackFunction + "(" + default_name.toString() + ")");
                                break;
                        }
                    }
                }
                break;
            case 303:
                if (resultCode == Activity.RESULT_OK) {
                    String initData = data.getStringExtra("initData");
                    String itemData = data.getStringExtra("itemData");
                    String htmlData = data.getStringExtra("htmlData");
                    // The callback name comes from the initData JSON. itemData is inserted raw as
                    // JSON, while htmlData is escaped as a string.
                    JSONObject js = JSONObject.parseObject(initData);
                    getCurrentWebView().loadUrl("javascript:" + js.getString("callback") + "(" + itemData + "," + jsString(htmlData) + ")");
                }
                break;
            case 1740:
                if (resultCode == Activity.RESULT_OK) {
                    String resultJson = data.getStringExtra("json");
                    String callback = data.getStringExtra("callback");
                    String resultCode2 = data.getStringExtra("resultCode");
                    // resultJson is inserted raw, so it must be valid JSON or a valid expression.
                    // Only resultCode2 is quoted through jsString.
                    String jsStr = "javascript:"  + callback +  "(" +  jsString(resultCode2) + ","+resultJson+ ");";
                    getCurrentWebView().loadUrl(jsStr);
                }
                break;
            default:
                break;
        }
    }

    public void onClickback(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
//获取屏幕信息
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Screen size in pixels is saved once at creation for subclasses; it is taken with the
        // portrait lock that is requested two lines later.
        totalHeight = dm.heightPixels;
        totalWidth = dm.widthPixels;
        getIntent().getStringExtra("url");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back always closes the activity and reports the key as handled, so the web view's own
        // history is never walked back.
        if (event.getKeyCode() == event.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keycode, event);
    }


    @Override
    protected void onResume() {
        try {
            // Unbinding is attempted on each resume, and the exception from a connection that is
            // no longer bound is ignored.
            if (emptyServiceConnect != null) {
                unbindService(emptyServiceConnect);
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void reloadCurrentWebView() {
        String url = getCurrentWebView().getUrl();
        // The reload only runs when AppUpdateUtil.checkModule accepts the current URL; errors
        // while reloading are swallowed.
        if (AppUpdateUtil.checkModule(url, this)) {
            try {
                getCurrentWebView().reloadURL();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void setDashCloseState(boolean enableClose) {
    }

    @Override
    public void swipe2Left() {
        // Tells the page a left swipe happened; the page must define leftSwipeFromApp, otherwise
        // the call does nothing visible.
        getCurrentWebView().loadUrl("javascript:leftSwipeFromApp()");
    }

    @Override
    public void swipe2Right() {
        // Same as swipe2Left but calls the page's rightSwipeFromApp.
        getCurrentWebView().loadUrl("javascript:rightSwipeFromApp()");
    }

    /**
     * Progress, finish, retry and page-start events do nothing here; subclasses can override them
     * to react to web view events.
     */
    @Override
    public void updateProgress(int newProgress) {
    }

    @Override
    public void webPageFinished() {
    }

    @Override
    public void webPageShowRetryPanel() {
    }
    @Override
    public void webPagestart() {
    }

}
