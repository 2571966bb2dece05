/*
 * Turns update-check results, keyed by msg.what 0 to 4, into optional toasts and calls to empty
 * hooks that subclasses override. showToast only suppresses the toasts; the hooks always run, and
 * any other what value is ignored.
 */
package com.privovel.app.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.view.dialog.DialogView;

import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 检测版本更新 Handler
 * 
 */
public abstract class CheckUpdateHandler extends Handler {
	Context context;
	boolean showToast = true;
	public CheckUpdateHandler(Context context,boolean showToast) {
		this.context = context;
		this.showToast=showToast;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// 下载文件成功时
		case 0:
			// After a download, the tool menu list is refreshed first. Then successDownLoad runs,
			// which by default calls AppUpdateUtil.checkVer with this handler.
			AppUpdateUtil.checkToolMenuList();
			successDownLoad();
			break;
		// 下载文件异常
		case 1:
			// obj must be a Throwable. Its class is compared exactly, so subclasses of the two
			// network exceptions fall through to getMessage, which may be null.
			Throwable t = (Throwable) msg.obj;
			String errinfo = "";
			if (t.getClass().equals(ConnectTimeoutException.class)) {
				errinfo = "连接超时,请点击确定按钮重试";
			} else if (t.getClass().equals(UnknownHostException.class)) {
				errinfo = "找不到服务器,请确认网络是否正常连接,请点击确定按钮重试";
			} else {
				errinfo = t.getMessage();
			}
			if (showToast) {
				DialogView.toastShow(context, errinfo);
			}
			faileDownload(errinfo);

			break;
		case 2:
			if (showToast) {
				DialogView.toastShow(context, "正在获取新版信息");
			}
			startDownLoad();
			break;
		case 3:
			if (showToast) {
				DialogView.toastShow(context, "已经是最新版本");
			}
			appVersioncheckOK();
			break;
		// Cases 3 and 4 both end in appVersioncheckOK; only the toast text differs.
		case 4:
			if (showToast) {
				DialogView.toastShow(context, "当前有新版本可更新，下拉通知栏查看详情");
			}
			appVersioncheckOK();
			break;
		}
	}

	public void startDownLoad() {

	}

	public void successDownLoad() {
		AppUpdateUtil.checkVer(context, this);
	}
	
	public void appVersioncheckOK() {
		
	}

	public void faileDownload(String errinfo) {
		
	}
}
