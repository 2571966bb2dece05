/*
 * Requests a WeChat prepay order on a background thread and routes the outcome through a Handler,
 * following the same message pattern as the UnionPay class. When the prepay succeeds, sendPayReq
 * builds a PayReq from the returned WXPrepayResultBean and sends it through IWXAPI. Before
 * sending, it checks that WeChat is installed and that the installed version supports the API.
 * Call pay() first: it shows the loading dialog that every handled message dismisses, then starts
 * run() on a new thread. Error paths close the pay dialog through WXPayCallback when one is set.
 */
package com.privovel.app.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.privovel.app.Constant;
import com.privovel.gitompay.bean.PayBeforeResultBean;
import com.privovel.gitompay.bean.PayParameterBean;
import com.privovel.gitompay.bean.PaySwitchTipBean;
import com.privovel.gitompay.bean.WXPrepayResultBean;
import com.privovel.gitompay.util.PayBeforeAPI;
import com.privovel.gitompay.widget.LoadingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 调用微信支付
 *
 */
@SuppressLint("HandlerLeak")
public class PrivovelWXPay implements Runnable {

	/**
	 * These codes, together with the literal 10 used for switching, must stay distinct, because
	 * handleMessage dispatches on msg.what alone.
	 */
	private static final int PREPAY_GETSUCCESS = 1;// 预付款提交成功
	private static final int PREPAY_GETFAIL = -1;// 预付款提交失败
	private static final int PAY_PARAMETERS_FAIL = 0;// 参数错误

	private WXPayCallback callback;

	private Activity activity;
	private PayParameterBean parameterBean;
	private LoadingDialog mLoadingDialog = null;
	/**
	 * 更新Ui
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			switch (msg.what) {
			case PREPAY_GETSUCCESS:
				// Unlike the UnionPay flow, the whole result is passed along, because sendPayReq
				// needs several prepay fields and not a single string.
				PayBeforeResultBean result=(PayBeforeResultBean)msg.obj;
				sendPayReq(result.getWxPrepayResultBean());
				break;
			case PREPAY_GETFAIL: // 预付款提交失败, 交易停止 弹出异常信息框
				Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
				if (callback != null) {
					callback.closePayDialog();
				}
				break;
			case PAY_PARAMETERS_FAIL: // 提交参数为空, 交易停止 弹出异常信息框
				Toast.makeText(activity, "微支付参数获取失败!", Toast.LENGTH_SHORT)
						.show();
				if (callback != null) {
					callback.closePayDialog();
				}
				break;
			case 10://支付切换
				if (msg.obj != null) {
					PaySwitchTipBean paySwitchTipBean = (PaySwitchTipBean) msg.obj;
					dialog.showPayTip(paySwitchTipBean);
				} else {
					if (callback != null) {
						callback.closePayDialog();
					}
				}
				break;
			}

		};
	};
	PayDialog dialog;

	public PrivovelWXPay(Activity context,PayDialog dialog, PayParameterBean parameterBean,
			WXPayCallback callback) {
		activity = context;
		this.dialog=dialog;
		this.parameterBean = parameterBean;
		this.callback = callback;
	}

	public void pay() {
		// The dialog has to exist before the thread starts, since handleMessage calls isShowing on
		// it.
		mLoadingDialog =new LoadingDialog(activity, "正在请求中，请稍等...");
		mLoadingDialog.show();
		new Thread(this).start();
	}

	public interface WXPayCallback {
		public void closePayDialog();
	}

	@Override
	public void run() {
		PayBeforeResultBean result = null;
		try {
			// A null bean is reported through the handler with code 0 and ends the thread without
			// any request.
			if (parameterBean == null) {
				Message msg = mHandler.obtainMessage();
				msg.what = PAY_PARAMETERS_FAIL;
				mHandler.sendMessage(msg);
				return;
			}
			// The code "4" passed here is also used as the card type of the switch tip below.
			// dialog.isSwitchPay() is read on the worker thread.
			result = PayBeforeAPI.getInfo(activity,
					Constant.address("https://pay.shop.example/winxin_pay/prepay_request_url", "/payshop"),
					parameterBean.getOutTradeNo(),
					"4",
					parameterBean.getNotifyUrl(),
					parameterBean.getSubject(),
					"YOUR_WX_PARTNER_ID",
					null,
					parameterBean.getBody(),
					parameterBean.getTotalFee(),
					parameterBean.getFromPlatform(),
					parameterBean.getBuyUsernumber(),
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
		// Success with a switch tip sends code 10, success without one sends the result, and
		// failure sends the server message for the toast.
		if(result.isSuccess()){
			if (result.isSwitchTip()) {// 使其他支付方式
				Message msg = new Message();
				msg.what = 10;
				PaySwitchTipBean paySwitchTipBean=new PaySwitchTipBean();
				paySwitchTipBean.setCardType("4");
				paySwitchTipBean.setMessage(result.getMsg());
				msg.obj = paySwitchTipBean;
				mHandler.sendMessage(msg);
			} else {
				Message msg = mHandler.obtainMessage();
				msg.obj=result;
				msg.what = PREPAY_GETSUCCESS;
				mHandler.sendMessage(msg);
			}
		}else{
			Message msg = mHandler.obtainMessage();
			msg.obj=result.getMsg();
			msg.what = PREPAY_GETFAIL;
			mHandler.sendMessage(msg);
		}
	}
		
	/**
	 * 调用微信支付
	 * @param result
	 */
	private void sendPayReq(WXPrepayResultBean result) {
		
		// The same server-supplied app id is used both to create the API and to register it.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, result.getAppid());
		api.registerApp(result.getAppid());
		// The installed check runs before the API support check; either failure shows its own
		// toast, closes the pay dialog and sends nothing.
		if (!api.isWXAppInstalled()) {
			Toast.makeText(activity, "抱歉，您手机还未安装微信软件，无法使用微信功能",
					Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.closePayDialog();
			}
			return;
		} else if (!api.isWXAppSupportAPI()) {
			Toast.makeText(activity, "抱歉，当前微信版本不支持支付功能",
					Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.closePayDialog();
			}
			return;
		} else {
			// Every PayReq field is copied unchanged from the prepay result; packageValue comes
			// from getW_package.
			PayReq req = new PayReq();
			req.appId = result.getAppid();
			req.partnerId = result.getPartnerid();
			req.prepayId = result.getPrepayid();
			req.nonceStr = result.getNoncestr();
			req.timeStamp = result.getTimestamp();
			req.packageValue = result.getW_package();
			req.sign = result.getSign();
			api.sendReq(req);
		}
	}

}
