/*
 * Parses the payUtilParameter JSON into a PayParameterBean and shows the pay dialog, skipping
 * straight to payment when the order's preset card type is offered. Results from the dialog's pay
 * channels, the UnionPay plugin, and the wap or wallet pages all end in back. back returns a
 * result code with the original parameter string and finishes. Closing the dialog any other way
 * counts as a cancel.
 */
package com.privovel.app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.view.dialog.PayDialog;
import com.privovel.gitomalipay.alipay.AlipayBean;
import com.privovel.gitomalipay.alipay.AlipayConfig;
import com.privovel.gitomalipay.uppay.UppayBean;
import com.privovel.gitompay.PayResultOperation;
import com.privovel.gitompay.bean.PayParameterBean;
import com.unionpay.UPPayAssistEx;

/**
 * 网页 PAY 指令打开的支付页：弹出支付方式对话框，结果以 resultCode 返回
 * （14 成功，15 确认中，13 失败，12 取消），data 带回原 payUtilParameter
 */
public class PayActivity extends BasicFinalActivity implements PayResultOperation, PayDialog.PrivovelPayInfo {
	/**
	 * Shared by the wap and wallet pages; their result code is returned as is.
	 */
	private static final int REQUEST_WEB_PAY = 16;

	private String payUtilParameter;
	private PayParameterBean payParameterBean;
	private PayDialog payDialog;
	/**
	 * Set before any dismiss that is not a user cancel, so the dismiss listener does not report 12
	 * over the real result.
	 */
	private boolean waitWebPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payUtilParameter = getIntent().getExtras().getString("payUtilParameter");
		try {
			payParameterBean = JSON.parseObject(payUtilParameter, PayParameterBean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (payParameterBean == null) {
			// Unparsable JSON leaves the bean null and returns 13 at once, before any dialog
			// exists.
			back(13);
			return;
		}
		payDialog = new PayDialog(this, payParameterBean);
		payDialog.initPayInfo(this, this);
		payDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// isFinishing is still false while back dismisses the dialog, because finish comes
				// afterwards, so waitWebPay is what keeps that dismiss from being taken as a
				// cancel.
				if (!waitWebPay && !isFinishing()) {
					back(12);
				}
			}
		});
		payDialog.show();
		// 预设的支付方式可直接支付时不再让用户选择
		if (payDialog.isFindMatchCard(payParameterBean.getCardType())) {
			payDialog.simulationPay(payParameterBean.getCardType());
		}
	}

	private void back(int resultCode) {
		Intent data = new Intent();
		// Always hands back the raw string the page was opened with, whatever the code.
		data.putExtra("payUtilParameter", payUtilParameter);
		setResult(resultCode, data);
		if (payDialog != null && payDialog.isShowing()) {
			waitWebPay = true;
			payDialog.dismiss();
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_WEB_PAY) {
			// The wap or wallet page's own result code becomes this page's result; e.g. a 14 from
			// it is passed on as 14.
			back(resultCode);
		} else if (requestCode == UPPayAssistEx.REQUEST_CODE && data != null) {
			// 银联插件的结果：success、fail、cancel
			String payResult = data.getStringExtra("pay_result");
			// Any value other than success or fail, including a missing extra, is treated as a
			// cancel.
			if ("success".equalsIgnoreCase(payResult)) {
				success(payResult);
			} else if ("fail".equalsIgnoreCase(payResult)) {
				fail("银联支付失败");
			} else {
				cancel("银联支付未完成");
			}
		}
	}

	@Override
	public void success(String message) {
		back(14);
	}

	@Override
	public void waitSurePay(String message) {
		back(15);
	}

	@Override
	public void fail(String message) {
		DialogView.toastShow(getApplicationContext(), "支付失败：" + message);
		back(13);
	}

	@Override
	public void cancel(String message) {
		DialogView.toastShow(getApplicationContext(), "支付已取消：" + message);
		back(12);
	}

	@Override
	public void wapPay() {
		waitWebPay = true;
		payDialog.dismiss();
		Intent it = new Intent(this, WapPayActivity.class);
		it.putExtra("payUtilParameter", payUtilParameter);
		startActivityForResult(it, REQUEST_WEB_PAY);
	}

	@Override
	public void walletPay() {
		waitWebPay = true;
		payDialog.dismiss();
		Intent it = new Intent(this, WalletPayActivity.class);
		// Unlike wapPay, the wallet page receives the parsed bean rather than the JSON string.
		it.putExtra("payUtilParameter", payParameterBean);
		startActivityForResult(it, REQUEST_WEB_PAY);
	}

	@Override
	public void CODPay(PayParameterBean payParameterBean) {
		// 当面付款：订单已提交，付款待确认
		back(15);
	}

	@Override
	public AlipayConfig initAlipayConfig() {
		AlipayConfig config = new AlipayConfig();
		config.setPARTNER("YOUR_ALIPAY_PARTNER");
		config.setDEFAULT_SELLER("YOUR_ALIPAY_SELLER");
		return config;
	}

	@Override
	public AlipayBean initAlipayBean() {
		AlipayBean bean = new AlipayBean();
		bean.setOutTradeNo(payParameterBean.getOutTradeNo());
		bean.setSubject(payParameterBean.getSubject());
		bean.setBody(payParameterBean.getBody());
		bean.setTotal_fee(payParameterBean.getTotalFee());
		bean.setNotifyUrl(payParameterBean.getNotifyUrl());
		// The before-notify URL is filled from the same notify URL as above.
		bean.setBeforeNotifyUrl(payParameterBean.getNotifyUrl());
		bean.setFromPlatform(payParameterBean.getFromPlatform());
		bean.setUsername(payParameterBean.getBuyUsernumber());
		return bean;
	}

	@Override
	public UppayBean initUPPayBean() {
		UppayBean bean = new UppayBean();
		bean.setOutTradeNo(payParameterBean.getOutTradeNo());
		bean.setSubject(payParameterBean.getSubject());
		bean.setBody(payParameterBean.getBody());
		bean.setTotal_fee(payParameterBean.getTotalFee());
		bean.setNotifyUrl(payParameterBean.getNotifyUrl());
		bean.setFromPlatform(payParameterBean.getFromPlatform());
		bean.setUsername(payParameterBean.getBuyUsernumber());
		return bean;
	}
}
