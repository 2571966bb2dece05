/*
 * Asks a payment server for a UnionPay transaction number on a background thread and passes the
 * outcome back through a Handler. On the receiving thread it either starts the UnionPay control
 * with that number, shows an error toast, or asks the PayDialog to show a switch-payment tip.
 * pay() must run first, because it creates and shows the loading dialog that handleMessage
 * dismisses. Error paths call UPPayCallback.closePayDialog when a callback was given.
 */
package com.privovel.app.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.privovel.app.Constant;
import com.privovel.gitomalipay.uppay.UppayBean;
import com.privovel.gitompay.bean.PayBeforeResultBean;
import com.privovel.gitompay.bean.PaySwitchTipBean;
import com.privovel.gitompay.util.PayBeforeAPI;
import com.privovel.gitompay.widget.LoadingDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * 调用银联支付
 *
 */
@SuppressLint("HandlerLeak")
public class PrivovelUPPay implements Runnable {

	private LoadingDialog mLoadingDialog = null;
	// 银联控件环境模式
	private String mMode = "00";

	private static final int TN_GETSUCCESS = 3;
	private static final int TN_GETFAIL = 4;
	private static final int PAY_PARAMETERS_FAIL = 90;

	/**
	 * Bound to the thread that constructs this object, so messages sent from run() are handled
	 * there. Each message first closes the loading dialog opened by pay().
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			// msg.obj holds the transaction number taken from the server result; mMode is passed
			// unchanged to the UnionPay control.
			case TN_GETSUCCESS: // 获取tn后, 开启银联控件支付
				String tn = (String) msg.obj;
				UPPayAssistEx
						.startPayByJAR(activity, PayActivity.class, null, null, tn, mMode);
				break;
			case TN_GETFAIL: // 获取tn失败, 弹出异常信息框
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				if (callback != null) {
					callback.closePayDialog();
				}
				break;
			case PAY_PARAMETERS_FAIL: // 传入参数为空, 弹出异常信息框
				Toast.makeText(activity, "银联参数获取失败!", Toast.LENGTH_SHORT)
						.show();
				if (callback != null) {
					callback.closePayDialog();
				}
				break;
			// Code 10 is sent by run() when the server succeeds but sets the switch tip.
			case 10:// 支付切换
				if (msg.obj != null) {
					PaySwitchTipBean paySwitchTipBean = (PaySwitchTipBean) msg.obj;
					dialog.showPayTip(paySwitchTipBean);
				} else {
					if (callback != null) {
						callback.closePayDialog();
					}
				}
				break;
			default:
				break;
			}
		};
	};
	private Activity activity;
	private UPPayCallback callback;
	PayDialog dialog;
	private UppayBean uppayBean;

	public PrivovelUPPay(Activity context, PayDialog dialog, UppayBean uppayBean,
			UPPayCallback callback) {
		activity = context;
		this.dialog = dialog;
		this.uppayBean = uppayBean;
		this.callback = callback;
	}

	public void pay() {
		// The dialog has to exist before the thread starts, since handleMessage calls isShowing on
		// it.
		mLoadingDialog = new LoadingDialog(activity, "正在请求中，请稍等...");
		mLoadingDialog.show();
		new Thread(this).start();
	}

	public interface UPPayCallback {
		void closePayDialog();
	}

	@Override
	public void run() {
		// Stays null when getInfo throws, and that case is then reported as a parameter failure.
		PayBeforeResultBean result = null;
		try {
			// A missing bean is reported through the handler instead of failing on the worker
			// thread.
			if (uppayBean == null) {
				Message msg = mHandler.obtainMessage();
				msg.what = PAY_PARAMETERS_FAIL;
				mHandler.sendMessage(msg);
				return;
			}
			// The code "6" passed here is also used as the card type of the switch tip built
			// below.
			result = PayBeforeAPI
					.getInfo(
							activity,
							Constant.address("https://pay.shop.example/upmp_pay/purchase_url", "/payshop"),
							uppayBean.getOutTradeNo(),
							"6",
							uppayBean.getNotifyUrl(),
							uppayBean.getSubject(),
							"YOUR_UPPAY_MERCHANT_ID",
							null,
							uppayBean.getBody(),
							uppayBean.getTotal_fee(),
							uppayBean.getFromPlatform(),
							uppayBean.getUsername(),
							dialog.isSwitchPay());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// 请求失败时没有结果
		if (result == null) {
			Message msg = mHandler.obtainMessage();
			msg.what = PAY_PARAMETERS_FAIL;
			mHandler.sendMessage(msg);
			return;
		}
		// Success with a switch tip sends code 10, success without one sends the transaction
		// number, and failure sends the server message.
		if(result.isSuccess()){
			if (result.isSwitchTip()) {// 使其他支付方式
				Message msg = new Message();
				msg.what = 10;
				PaySwitchTipBean paySwitchTipBean=new PaySwitchTipBean();
				paySwitchTipBean.setCardType("6");
				paySwitchTipBean.setMessage(result.getMsg());
				msg.obj = paySwitchTipBean;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.obj = result.getTn();
				msg.what = TN_GETSUCCESS;
				mHandler.sendMessage(msg);
			}
		}else{
			Message msg = mHandler.obtainMessage();
			msg.obj = result.getMsg();
			msg.what = TN_GETFAIL;
			mHandler.sendMessage(msg);
		}
	}

}
