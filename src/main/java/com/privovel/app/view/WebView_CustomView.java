package com.privovel.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.privovel.app.Constant;
import com.privovel.app.handler.BaseHandler;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.FilePathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class WebView_CustomView extends WebView {

    private String currentUrl;
    private Context context;
    private  BaseHandler webviewStatusHandler;
    /**
     * Sent as Message.what by sendLoadEnd; WEBVIEW_LOAD_START is sent by loadUrl and sendStart.
     */
    public final static int WEBVIEW_LOAD_FINISH=1403191751;
    public final static int WEBVIEW_LOAD_START=1403191752;
    public final static int WEBVIEW_LOAD_SHOP=324222;
    /**
     * May be null, because the two-argument constructor passes null, so every use checks it first.
     */
    SwipeRefreshLayout mPullToRefreshLayout;
    /**
     * Error page URL; loadErrorHTML sets it to the bundled loadError.html asset the first time if
     * nothing was set.
     */
    String pathLoaderrorhtml;
    @SuppressWarnings("deprecation")
    public WebView_CustomView(Context context,SwipeRefreshLayout mPullToRefreshLayout) {
        super(context);
        this.context = context;
        this.setNullLayerType();
        this.mPullToRefreshLayout=mPullToRefreshLayout;
        AddProgressBar();
    }

    /**
     * Constructor used for inflation from XML; it has no refresh layout, so no spinner is shown.
     */
    public WebView_CustomView(Context context, AttributeSet attrs) {
        this(context, attrs, (SwipeRefreshLayout) null);
    }

    @SuppressWarnings("deprecation")
    public WebView_CustomView(Context context, AttributeSet attrs,
                              SwipeRefreshLayout mPullToRefreshLayout) {
        super(context, attrs);
        this.context = context;
        this.setNullLayerType();
        this.mPullToRefreshLayout=mPullToRefreshLayout;
        AddProgressBar();
    }

    @SuppressWarnings("deprecation")
    public WebView_CustomView(Context context, AttributeSet attrs,
                              int defStyle, SwipeRefreshLayout mPullToRefreshLayout) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setNullLayerType();
        this.mPullToRefreshLayout=mPullToRefreshLayout;
        AddProgressBar();
    }


    /**
     * Posting defers setRefreshing until the layout's queued work runs, instead of calling it
     * during construction.
     */
    private void AddProgressBar() {
        if(mPullToRefreshLayout!=null){
            mPullToRefreshLayout.post(new Runnable() {

                @Override
                public void run() {
                    mPullToRefreshLayout.setRefreshing(true);
                }
            });
        }
    }

    @TargetApi(11)
    private void setNullLayerType() {
    }

    public void setHandler(BaseHandler handler) {
        webviewStatusHandler = handler;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setCurrentUrl(String homeurl) {
        this.currentUrl = homeurl;
    }

    private void createMyFile(String url) {
        String my_js_path =url.split("WebContent")[0];
        my_js_path=my_js_path+"/WebContent/";
        my_js_path=my_js_path.replaceFirst("file://","");
        File file = new File(my_js_path);
        if(!file.exists()){
            file.mkdirs();
        }
        file = new File(my_js_path+"my.js");
        if(!file.exists()){
            try{
                file.createNewFile();
            }catch(Exception e){

            }
        }
        FileOutputStream os=null;
        try {
            os = new FileOutputStream(file);
            String txt="var currentUser="+AccountUtil.getUser().getInfo();
            os.write(new String(txt).getBytes("UTF-8"));
        } catch (FileNotFoundException  e) {
            e.printStackTrace();
        }  catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally{
            if(os!=null){
                try {
                    os.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing until some URL has been recorded by loadUrl or setCurrentUrl.
     */
    public void loadHome(){
        if (getCurrentUrl() != null){
            loadUrl(getCurrentUrl());
        }
    }

    /**
     * Calls super directly, so it skips the cache mapping, the cache-busting parameter and the
     * start message in the loadUrl override. A null url is logged as "null" and ignored.
     */
    public void loadClearUrl(String url)
    {
        Log.d("loadUrl",String.valueOf(url));
        if(url!=null)
            super.loadUrl(url);
    }

    public void setLoadFaileFilePath(String url)
    {
        pathLoaderrorhtml=url;
    }

    /**
     * Stops the current load and shows the error page. It always sends the finish message
     * afterwards, even if loading the page threw, so the handler still sees the load end.
     */
    public void loadErrorHTML() {
        try{
            stopLoading();
            if(pathLoaderrorhtml==null)
                setLoadFaileFilePath("file:///android_asset/loadError.html");
            loadClearUrl(pathLoaderrorhtml);
        }catch (Exception loadException1){

        }
        sendLoadEnd();
    }

    /**
     * The URL that loadUrl last passed to loadClearUrl, including the random parameter for file
     * URLs.
     */
    public String baseurl;
    @Override
    public void loadUrl(String url) {
        String url2=FilePathUtils.getWebViewLocationCachePath(url);

        // Excluding javascript URLs keeps script calls from replacing the page URL that reloadURL
        // replays.
        if(url2!=null&&!url2.startsWith("javascript")){

            if (webviewStatusHandler != null){
                Message msg = new Message();
                msg.what = WEBVIEW_LOAD_START;
                webviewStatusHandler.sendMessage(msg);
            }
            if(url2!=null){
                // currentUrl keeps the mapped URL without the random parameter, and reloadURL
                // reuses it. baseurl keeps the form that was actually loaded.
                baseurl=url2;
                this.setCurrentUrl(baseurl);
                // A new random value on each call makes every load of a local file a different
                // URL.
                if(baseurl.startsWith("file:///")){
                    if(baseurl.indexOf("?")==-1){
                        baseurl=baseurl+"?_="+Math.random();
                    }else{
                        baseurl=baseurl+"&_="+Math.random();
                    }
                }
            }
            loadClearUrl(baseurl);
        }else{
            loadClearUrl(url2);
        }
    }

    /**
     * WebView loads run asynchronously, so the account is cleared right after the logout page load
     * starts, not after it finishes.
     */
    public void quitCasAndAccount() {
        loadUrl(Constant.PATH_ACC_LOGOUT);
        AccountUtil.clearAccount();
    }

    /***
     * 重新载入web页面
     */
    public void reloadURL() {
        // A failure to stop is ignored so the reload still goes ahead.
        try {
            stopLoading();
        } catch (Exception e) {
        }
        loadUrl(getCurrentUrl());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Requests a redraw on every measure pass before the normal measuring.
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * msg.obj holds the WebView's current URL, or stays null when getUrl returns null; the
     * placeholder string is used only for the log.
     */
    public void sendLoadEnd() {
        if (webviewStatusHandler != null){
            Message msg = new Message();
            msg.what = WEBVIEW_LOAD_FINISH;
            String loadurl=this.getUrl();
            if(loadurl!=null)
                msg.obj = loadurl;
            if(loadurl==null)
                loadurl="空网址";
            Log.d("loadUrl",loadurl);
            webviewStatusHandler.sendMessage(msg);
        }
    }

    /**
     * Unlike the start message from loadUrl, this one carries the current URL in msg.obj.
     */
    public void sendStart() {
        if (webviewStatusHandler != null){
            Message msg = new Message();
            msg.what = WEBVIEW_LOAD_START;
            String loadurl=this.getUrl();
            if(loadurl!=null)
                msg.obj = loadurl;
            if(loadurl==null)
                loadurl="空网址";
            Log.d("loadUrl",loadurl);
            webviewStatusHandler.sendMessage(msg);
        }
    }


    /**
     * Only exactly 100 hides the spinner; 99, for example, leaves it running.
     */
    public void updateProgress(int newProgress) {
        if(newProgress==100){
            if(mPullToRefreshLayout!=null){
                if(mPullToRefreshLayout.isRefreshing()){
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    /**
     * Any scroll, however small, hides the spinner, even if the page has not reached 100.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        if(mPullToRefreshLayout!=null){
            if(mPullToRefreshLayout.isRefreshing()){
                mPullToRefreshLayout.setRefreshing(false);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * When the view is attached, back, home and menu keys go to the parent view and its result is
     * returned, so WebView's own handling of these keys is skipped. All other keys use the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU)
                && getParent() != null) {
            return ((View) this.getParent()).onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
