/*
 * A Netroid request listener that can show a cancellable loading dialog while a request runs and
 * turns request errors into long toasts. When the user cancels the dialog, it cancels every queued
 * request under its tag. onPreExecute builds and shows the dialog only when showDialog is set, and
 * onFinish dismisses it. The listener registers itself as the dialog's cancel listener, so
 * cancelling the dialog leads to onCancel. The toast helper is built on first use from the same
 * context, and onSuccess is left empty for subclasses.
 */
package com.duowan.mobile.netroid.listener;

import android.content.Context;
import android.content.DialogInterface;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NoConnectionError;
import com.duowan.mobile.netroid.RequestQueue;
import com.duowan.mobile.netroid.TimeoutError;
import com.privovel.wsn.smarthome.dialog.LoadingDialog;
import com.zxfe.smarthome.common.Toastor;

/**
 * 通用自定义请求（可选择性带弹出等待对话框功能）
 */
public class CustomListener<T> extends Listener<T> implements DialogInterface.OnCancelListener {
    /**
     * Created on first need by initProgressDialog and reused after that; protected so subclasses
     * can reach the same dialog.
     */
    protected LoadingDialog requestDialog;
    private boolean showDialog = false;
    private Context context;
    private RequestQueue requestQueue;
    /**
     * Passed to RequestQueue.cancelAll when the dialog is cancelled, so it has to match the tag
     * set on the requests this listener serves.
     */
    private String requestTag;
    private Toastor toastor;

    /**
     * @param showDialog   是否显示对话框
     */
    public CustomListener(Context context, RequestQueue requestQueue, String requestTag, boolean showDialog) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.requestTag = requestTag;
        this.showDialog = showDialog;
    }


    /**
     * 显示提示框
     */
    public void showRequestDialog() {
        if (showDialog) {
            // Any exception from building or showing the dialog is printed and swallowed, so a
            // dialog failure does not stop onPreExecute from returning normally.
            try {
                initProgressDialog();
                if (requestDialog != null && !requestDialog.isShowing()) {
                    requestDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化进度条信息
     */
    public LoadingDialog initProgressDialog() {
        // Without a context this returns null; once built, later calls return the same dialog
        // instead of making another.
        if (requestDialog == null && context != null) {
            requestDialog = new LoadingDialog(context, "正在处理中...");
            requestDialog.setOnCancelListener(this);
        }
        return requestDialog;
    }

    @Override
    public void onPreExecute() {
        showRequestDialog();
    }

    @Override
    public void onSuccess(T response) {

    }

    @Override
    public void onError(NetroidError error) {
        // Connection and timeout errors get fixed messages. Any other error shows its own message,
        // with a generic text used when that message is null or empty.
        if (error instanceof NoConnectionError) {
            getToastor().showSingletonLongToast("当前通信失败，请检查网络是否正常！");

        } else if (error instanceof TimeoutError) {
            getToastor().showSingletonLongToast("抱歉，网络连接超时哦！");

        } else {
            String msg = error.getMessage();
            if (msg == null || msg.isEmpty()) {
                msg = "抱歉，请求失败哎，重试下吧！";
            }

            getToastor().showSingletonLongToast(msg);
        }
    }

    @Override
    public void onFinish() {
        // Dismisses only when showDialog was set and the dialog exists, matching the case in which
        // showRequestDialog could have shown it.
        if (showDialog && requestDialog != null) {
            requestDialog.dismiss();
        }
    }

    /**
     * 当对话框被取消时取消网络请求
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (requestQueue != null) {
            requestQueue.cancelAll(requestTag);
        }
    }


    /**
     * 获取弹出框方式
     */
    public Toastor getToastor() {
        if (toastor == null) {
            toastor = new Toastor(context);
        }

        return toastor;
    }


}
