/*
 * Turns command strings sent from web pages into native actions. Most public methods strip a
 * leading tag such as GETUSER or OPENTEL with replaceFirst and parse the remaining JSON with
 * fastjson. They then either start an activity, often for a result under a fixed request code, or
 * answer by running a javascript: URL that calls the page's named callback. Phone numbers go
 * through openTel, which builds a context menu whose item ids are handled by the nested MyHandler.
 * Sharing goes through share, which MyHandler also reuses by building its own WEB_SHARE command.
 * No state is kept between calls.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.CalendarView;
import com.privovel.app.activity.DialogPlayRecord;
import com.privovel.app.activity.ShareActivity;
import com.privovel.app.activity.TimePickActivity;
import com.privovel.app.activity.UploadImageActivity;
import com.privovel.app.activity.VoiceUploadActivity;
import com.privovel.app.activity.WriteDrawActivity;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.activity.matter.MaterialAddActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.model.User;
import com.privovel.app.upload.mulimage.SelectPicActivity;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.DialogView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

// 封装了JS,APP之间交互相关操作
public class JSBridgeUtil {
    /**
     * The text after CALENDARVIEW_CHOOSE is handed to CalendarView unparsed as initData, and the
     * answer comes back to the calling activity's onActivityResult under request code 233.
     */
    public static void calendarViewChoose(final IBaseActivity activity,String str) {
        Intent it = new Intent(activity.getActivity(), CalendarView.class);
        it.putExtra("initData", str.replaceFirst("CALENDARVIEW_CHOOSE", ""));
        activity.getActivity().startActivityForResult(it, 233);
    }

    /**
     * The raw JSON is passed whole as initData, and artid, type and title are also copied out as
     * separate extras. Text that is not JSON fails while parsing, before the activity is started.
     */
    public static void createArt(String str, final IBaseActivity activity) {
        Intent it = new Intent(activity.getActivity(), MaterialAddActivity.class);
        String s = str.replaceFirst("CREATE_ART", "");
        it.putExtra("initData", s);
        JSONObject js = JSONObject.parseObject(s);
        it.putExtra("artid", js.getString("artid"));
        it.putExtra("type", js.getString("type"));
        it.putExtra("title", js.getString("title"));
        activity.getActivity().startActivityForResult(it, 303);
    }

    /**
     * With a null webview nothing is parsed and nothing happens.
     */
    public static void getCurrentUser(WebView webview,String str){
        //GETUSER{callback:'showUser'}
        if(webview!=null){
            String callback = JSONObject.parseObject(str.replaceFirst("GETUSER", "")).getString("callback");
            // Guests get an object literal whose name is guest. Other users get getInfo() pasted
            // verbatim as the callback argument, so that text must already be valid JavaScript.
            if(AccountUtil.isGuest()){
                webview.loadUrl("javascript:" + callback + "({name:'guest'});");
            }else{
                webview.loadUrl("javascript:" + callback + "(" +AccountUtil.getUser().getInfo()+ ");");
            }
        }
    }

    public static void loadContact(String str, Activity activity) {
        // A missing id key yields null, which is passed on as the extra unchanged.
        String id =JSONObject.parseObject(str.replaceFirst("LOAD_CONTACT", "")).getString("id");
        Intent i = new Intent(activity, ContactInfoActivity.class);
        i.putExtra("id", id);
        activity.startActivity(i);
    }

    /**
     * These menu item ids are registered with MyContextMenu in openTel and matched against
     * msg.what in MyHandler.handleMessage, so they only need to differ from one another.
     */
    static final int PhonePosition = 14231;//拨出电话

    static final int MessagePosition = 14232;//信息

    static final int SystemPhonePosition = 14233;//默认的系统拨电话位置

    static final int SharePosition = 14234;//分享

    static final int AddToPhonePosition = 1433;//添加联系人

    /**
     * Everything after POP_MENU is handed to DialogView.popMenu without parsing.
     */
    public static void popMenu(String str, Activity activity){
        DialogView.popMenu(activity,str.replaceFirst("POP_MENU", ""));
    }

    //弹出电话号码菜单
    public static void openTel(Context context, JSONObject js) {
        String val = js.getString("val");
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        // Every non-digit character is removed, so a val of tel:123-45 becomes 12345; the
        // three-argument overload relies on this to drop the tel: prefix it adds.
        val = p.matcher(val).replaceAll("").trim();
        String userName = js.getString("un");
        // A missing un becomes an empty name, so the add-contact action never receives null.
        if(userName ==null) {
            userName ="";
        }
        // The handler holds the cleaned number and name for this one menu and acts on whichever
        // item id it is sent.
        MyHandler hanlder = new MyHandler(context, val,userName);
        MyContextMenu myMenu = new MyContextMenu(context, hanlder);
        myMenu.addMenu("拨打电话", SystemPhonePosition);
        myMenu.addMenu("发短信", MessagePosition);
        myMenu.addMenu("分享号码", SharePosition);
        myMenu.addMenu("添加到手机联系人", AddToPhonePosition);
        myMenu.setTitle("号码: "+val);
        myMenu.Show();
    }

    /**
     * Entry point for OPENTEL commands coming from pages.
     */
    public static void openTel(Context context, String str){
        JSONObject js = JSONObject.parseObject(str.replaceFirst("OPENTEL", ""));
        openTel(context,js);
    }

    /**
     * Entry point for native callers that already hold a name and number.
     */
    public static void openTel(Context context, String un,String tel){
        JSONObject js = new JSONObject();
        js.put("val", "tel:"+tel);
        js.put("un",un);
        openTel(context,js);
    }
    /**
     * Unlike loadContact, str here is the contact id itself, not a tagged command.
     */
    public static void openUser(Activity act, String str) {
        Intent it = new Intent(act, ContactInfoActivity.class);
        it.putExtra("id",str);
        act.startActivity(it);
    }

    public static void openWebView(IBaseActivity activity, String str,String webviewid) {
        JSONObject json = JSONObject.parseObject(str.replaceFirst("HWEB_OPEN", ""));
        // A request without a url key is ignored entirely.
        if(json.containsKey("url")){
            String id = "";
            if(json.containsKey("id")){
                id = json.getString("id");
            }
            // When the requested id equals the id of the webview that sent the command, the URL
            // replaces the current page instead of opening a new activity. Any failure to get or
            // load that webview is swallowed.
            if(webviewid!=null && webviewid.equals(id)){
                try{
                    activity.getCurrentWebView().loadUrl(json.getString("url"));
                }catch(Exception e){}
            }else {
                String s = json.getString("url");
                // The cast requires the IBaseActivity implementation to also be a Context.
                Intent i = new Intent((Context) activity,WebViewActivity.class);
                i.putExtra("url", s);
                i.putExtra("id", id);
                if(json.containsKey("swipeclose")){
                    i.putExtra("swipeclose",json.getBoolean("swipeclose"));
                }
                activity.startActivity(i);
                // getBooleanValue treats a missing autoClose as false, so the sending screen stays
                // open unless the page asks otherwise.
                if(json.getBooleanValue("autoClose")){
                    activity.finish();
                }
            }
        }
    }

    /**
     * 使用其他程序打开url
     * @param str
     */
    public static Intent openWithSysWebBrower(String str) throws Exception {
        // Both WEB_OPEN and APP_INSTALL tags are accepted; stripping each in turn leaves the JSON
        // either way.
        str = str.replaceFirst("WEB_OPEN", "").replaceFirst("APP_INSTALL", "");
        JSONObject json = JSONObject.parseObject(str);
        Intent intent = null;
        String url = null;
        if(json.containsKey("url")){
            url = json.getString("url");
            if(json.containsKey("sso")){
                boolean sso = json.getBoolean("sso");
                User user = AccountUtil.getUser();
                // Only a signed-in user with a stored password has the URL rewritten through
                // AccountUtil.getRemoteLoginURL; guests and users without a password keep the
                // plain URL.
                if(sso && !user.isGuest() && user.getPassWord()!=null){
                    url = AccountUtil.getRemoteLoginURL(url, user);
                }
            }
        }
        if(url!=null){
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" +url;
            }
            Uri uri = Uri.parse(url);
            try{
                intent = new Intent(Intent.ACTION_VIEW).setData(uri);
            }catch (Exception e){
                try{
                    // The fallback aims the view intent at the stock browser component and starts
                    // it in a new task.
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }catch (Exception e1){
                    LogerUtil.post(e1, "打开外部浏览器失败");
                }
            }
        }
        // Without a url key no intent is built, so callers receive an exception instead of null.
        if(intent==null){
            throw new Exception("空 intent");
        }
        return intent;
    }


    public static void openWriteDrawActivity(String str, Activity activity) {
         JSONObject json = JSONObject.parseObject(str.replaceFirst("OPEN_WRITE_DRAW", ""));
          // Without a callback nothing opens; the callback name travels to WriteDrawActivity and
          // the result returns under request code 1104.
          if(json.containsKey("callback")) {
              Intent it = new Intent(activity, WriteDrawActivity.class);
              it.putExtra("callback", json.getString("callback"));
              activity.startActivityForResult(it, 1104);
          }
    }

    /**
     * Accepts the command and does nothing.
     */
    public static void showMenu(String str, IBaseActivity activity) {
    }

    public static void removeHiddenWebView(IBaseActivity activity, boolean enforce) {
        // With enforce set, the activity closes outright. Otherwise the current webview's history
        // is walked back first, and the activity finishes only when there is no history or the
        // webview cannot be obtained.
        if (enforce) {
            activity.finish();
        } else {
            WebView_CustomView webView2 = null;
            try {
                webView2 = activity.getCurrentWebView();
            } catch (Exception e) {
            }
            if (webView2 != null) {
                if (webView2.canGoBack()) {
                    webView2.goBack();
                } else {
                    activity.finish();
                }
            } else {
                activity.finish();
            }
        }
    }

    public static void share(String str,Context context){
        str = str.replaceFirst("WEB_SHARE", "");
        JSONObject json = JSONObject.parseObject(str);
        String title = json.getString("title");
        String content = json.getString("content");
        // url is stored with a leading space so it can be appended straight after the other text.
        String url = json.containsKey("url")?(" "+json.getString("url")):"";
        String img = json.containsKey("img")?json.getString("img"):null;

        // Both title and content are required; if either is missing, the request is dropped
        // silently.
        if(title!=null && content != null){
            // Without an image the system chooser is used; with one, ShareActivity receives all
            // four values.
            if(img == null){
                shareBySystemApi(title, content, url, context);
            }else{
                startShareActivity(title, content, img, url, context);
            }
        }
    }

    public static void shareBySystemApi(String title,String content,String url,Context context){
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");//分享文本
        intent.putExtra(Intent.EXTRA_SUBJECT, "来自吧乐吧的分享:");
        // The subject is fixed, and the body is title, content and url joined by spaces. NEW_TASK
        // lets a non-activity context start the chooser.
        intent.putExtra(Intent.EXTRA_TEXT, title+" "+content+" "+url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }

    private static void startShareActivity(String title,String content,String img,String url,Context context){
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("img", img);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startImageChooseActivity(String str, final Activity activity) {
        // 如UPLOAD_IMAGES{callback:'callbackHello',
        // title:'hello',resultCode:'myresult',width:'100',height:'100',maxsize:'500'}
        // 上传图片和文件
        JSONObject json = JSONObject.parseObject(str
                .replaceFirst("UPLOAD_IMAGES", ""));
        // Commands without a callback are ignored.
        if (json.containsKey("callback")) {
            Intent i = new Intent();
            i.setClass(activity, UploadImageActivity.class);
            Bundle parmas = new Bundle();
            String t = "请选择要上传的文件";
            if (json.containsKey("title")) {
                // A title that is only whitespace falls back to the default prompt.
                t = json.getString("title").trim();
                if (t.length() == 0)
                    t = "请选择要上传的文件";
            }
            parmas.putString("title", t);
            parmas.putString("callback", json.getString("callback"));
            // resultCode is copied even when the key is absent, as null.
            parmas.putString("resultCode", json.getString("resultCode"));
            if (json.containsKey("width"))
                parmas.putString("width", json.getString("width"));
            if (json.containsKey("height"))
                parmas.putString("height", json.getString("height"));
            if(json.containsKey("crop_width"))
                parmas.putInt("crop_width",Integer.parseInt(json.getString("crop_width")));
            if(json.containsKey("crop_height"))
                parmas.putInt("crop_height",Integer.parseInt(json.getString("crop_height")));
            if(json.containsKey("xid"))
                parmas.putString("xid", json.getString("xid"));
            // maxsize defaults to "500" when the page gives none.
            if (json.containsKey("maxsize"))
                parmas.putString("maxsize", json.getString("maxsize"));
            else
                parmas.putString("maxsize", "500");
            // Only the presence of camaraOnly counts: any value, even false, stores true.
            if(json.containsKey("camaraOnly"))
                parmas.putBoolean("camaraOnly", true);
            i.putExtras(parmas);
            activity.startActivityForResult(i, 1735);
        }
    }

    public static void startMulImageChooseActivity(String str, final Activity activity) {
        // 如UPLOAD_MULT_IMAGES{callback:'callbackHello',
        // title:'hello',resultCode:'myresult',width:'100',height:'100',maxsize:'500'}
        // 上传多张图片
        JSONObject json = JSONObject.parseObject(str
                .replaceFirst("UPLOAD_MULT_IMAGES", ""));
        if (json.containsKey("callback")) {
            Intent i = new Intent(activity, SelectPicActivity.class);
            Bundle parmas = new Bundle();
            String t = "请选择要上传的图片";
            if (json.containsKey("title")) {
                t = json.getString("title").trim();
                if (t.length() == 0)
                    t = "请选择要上传的图片";
            }
            // clearCahceChoose is set to true on every call from this path.
            parmas.putBoolean("clearCahceChoose", true);
            parmas.putString("title", t);
            parmas.putString("callback", json.getString("callback"));
            parmas.putString("resultCode", json.getString("resultCode"));
            if (json.containsKey("width"))
                parmas.putString("width", json.getString("width"));
            if (json.containsKey("height"))
                parmas.putString("height", json.getString("height"));
            if (json.containsKey("maxsize"))
                parmas.putString("maxsize", json.getString("maxsize"));
            else
                parmas.putString("maxsize", "500");
            if (json.containsKey("imagesLimit")){
                // imagesLimit is read as [min, max] and needs at least two numbers; for example,
                // [1, 9] gives limitMin 1 and limitMax 9.
                JSONArray jsonArray=json.getJSONArray("imagesLimit");
                parmas.putInt("limitMin",jsonArray.getIntValue(0));
                parmas.putInt("limitMax",jsonArray.getIntValue(1));
            }
            i.putExtras(parmas);
            activity.startActivityForResult(i, 1125);
        }
    }

    /**
     * The string is forwarded as-is with no tag stripping, and the result returns under request
     * code 223456.
     */
    public static void startPlayVoice(String json, Activity activity){
        Intent it = new Intent(activity, DialogPlayRecord.class);
        it.putExtra("strJson", json);
        activity.startActivityForResult(it, 223456);
    }

    /**
     * 时间选择
     * @param activity
     * @param str
     */
    public static void timeChoose(final IBaseActivity activity,String str){
        String s = str.replaceFirst("TIME_CHOOSE", "");
        // One formatter both builds the default date and formats every change, so the reported
        // text keeps the yyyy-MM-dd shape.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        final JSONObject j = JSONObject.parseObject(s);
        final Dialog commonDialog = new Dialog(activity.getActivity(), R.style.dialog);
        View view = commonDialog.getLayoutInflater().inflate(
                R.layout.dialog_time_choose, null);
        commonDialog.setContentView(view);

        final DatePicker datePicker1 = (DatePicker) view
                .findViewById(R.id.datePicker1);
        final Button confirmBtn = (Button) view.findViewById(R.id.confirmBtn);
        //设置本日为选中
        String initdate = j.getString("initDate");
        Calendar calendar = Calendar.getInstance();
        // initDate is used only when it is three dash-separated digit groups; otherwise today's
        // date is formatted and used.
        if(initdate==null || !initdate.matches("\\d+\\-\\d+\\-\\d+")){
            initdate = format.format(calendar.getTime());
        }
        String[] initDate = initdate.split("-");
        // The tag holds the date the confirm button will report. Until the user changes the date,
        // it is the initial text exactly as given, so an unpadded month such as 7 stays unpadded.
        confirmBtn.setTag(initDate[0]+"-"+initDate[1]+"-"+initDate[2]);
        // DatePicker months start at zero, so month 3 in the text becomes index 2 here. The
        // listener gets the zero-based month back, and Calendar plus the formatter turn it into
        // two-digit text again.
        datePicker1.init(Integer.parseInt(initDate[0]), Integer.parseInt(initDate[1])-1, Integer.parseInt(initDate[2]), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, monthOfYear, dayOfMonth);
                confirmBtn.setTag(format.format(calendar.getTime()));
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker1.clearFocus();
                try {
                    // The page callback receives the date as a single-quoted string argument. If
                    // the webview cannot be obtained, the error is swallowed and the dialog still
                    // closes.
                    activity.getCurrentWebView().loadClearUrl("javascript:"+j.getString("callback")+"('"+confirmBtn.getTag()+"')");
                }catch (Exception e){
                }
                commonDialog.dismiss();
            }
        });
        // Touching outside does not dismiss the dialog, but back does, and then the callback is
        // never called.
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancelable(true);
        commonDialog.show();
    }

    public static void timePick(final IBaseActivity activity, String str){
        Intent it = new Intent(activity.getActivity(), TimePickActivity.class);
        // The tag must match TIME_Picker with exactly this casing; the remaining text goes to
        // TimePickActivity unparsed, with the result under request code 1644.
        it.putExtra("initTime", str.replaceFirst("TIME_Picker", ""));
        activity.getActivity().startActivityForResult(it, 1644);
    }

    public static void startVoiceActivity(String str, final Activity activity) {
        JSONObject json = JSONObject.parseObject(str.replaceFirst("VOICE_UPLOAD", ""));
        Intent it = new Intent(activity, VoiceUploadActivity.class);
        // callback is copied even when absent, and title only when present; the result returns
        // under request code 1335.
        it.putExtra("callback", json.getString("callback"));
        if(json.containsKey("title")) {
            it.putExtra("title", json.getString("title"));
        }
        activity.startActivityForResult(it, 1335);
    }

    /**
     * A new instance is made for each openTel call, so the number and name belong to that one
     * menu.
     */
    public static class MyHandler extends Handler{
        Context context;
        String strMobile;
        String strUserName;
        public MyHandler(Context context,String strMobile,String strUserName){
            this.context = context;
            this.strMobile = strMobile;
            this.strUserName = strUserName;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SharePosition:
                    try {
                        // Share is reused by building a WEB_SHARE command. Because the command
                        // includes img, it always goes to ShareActivity, and the number is
                        // URL-encoded for the link's query.
                        String strShare = "WEB_SHARE{" +
                                "title:'电话分享'," +
                                "content:'"+strMobile+"'," +
                                "url:'"+ Constant.server_gd +"txtView.html?txt="+ URLEncoder.encode(strMobile,"utf-8")+"'," +
                                "img:'http://static.example/images/logo.png'" +
                                "}";
                        JSBridgeUtil.share(strShare,this.context);
                    } catch (UnsupportedEncodingException e) {
                     }
                    break;
                case PhonePosition:
                    // ACTION_CALL places the call directly instead of showing the dialer.
                    Uri uri = Uri.parse("tel:"+strMobile);
                    Intent intentPhone = new Intent(Intent.ACTION_CALL, uri);
                    intentPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intentPhone);
                    break;
                case MessagePosition:
                    Uri smsToUri = Uri.parse("smsto:"+strMobile);
                    Intent intentMessage = new Intent(Intent.ACTION_SENDTO, smsToUri);
                    intentMessage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intentMessage);
                    break;
                case SystemPhonePosition:
                    // tel: is added only once, and the field itself is updated, so choosing this
                    // item again does not add a second prefix.
                    if(!this.strMobile.startsWith("tel:")){
                        this.strMobile ="tel:"+this.strMobile;
                    }
                    Intent intentSystemPhone = new Intent(Intent.ACTION_DIAL);
                    intentSystemPhone.setData(Uri.parse(this.strMobile));
                    intentSystemPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intentSystemPhone);
                    break;
                case AddToPhonePosition:
                    // Opens the contacts insert screen prefilled with the name and the number from
                    // openTel.
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.dir/person");
                    intent.setType("vnd.android.cursor.dir/contact");
                    intent.setType("vnd.android.cursor.dir/raw_contact");
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME,strUserName);
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE_TYPE,2);
                    intent.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, strMobile);
                    this.context.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

}
