package com.privovel.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.For_WebViewActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.gitompay.bean.PayTypeBean;
import com.privovel.start.AppHost;
import com.privovel.stub.server.HttpBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A shop page's PAY command (the JS bridge "myjs") opens the pay screen with the order; each way to pay goes to
 * its server or page. The billing stand-ins answer unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {
	private final AppHost host = new AppHost();
	private WebViewActivity page;
	private Dialog payDialog;

	private static String order(String no, String fee) {
		return "{outTradeNo:'" + no + "',subject:'宫保鸡丁',body:'宫保鸡丁 x1',totalFee:'" + fee
				+ "',notifyUrl:'http://shop.example/notify',showCOD:true,fromPlatform:'shop',buyUsernumber:'10001',"
				+ "saleUsernumber:'20001'}";
	}

	/** The page calls PAY on the bridge; the pay screen's dialog opens; the user picks a way to pay and taps pay. */
	private Activity pay(String order, String way) throws Exception {
		For_WebViewActivity js = (For_WebViewActivity) shadowOf(page.getCurrentWebView()).getJavascriptInterface("myjs");
		js.runOnAndroidJavaScript("PAY" + order);
		Activity payScreen = host.settle();
		assertTrue(payScreen instanceof PayActivity);
		Dialog d = ShadowDialog.getLatestDialog();
		payDialog = d;
		ListView ways = (ListView) d.findViewById(R.id.pay_item);
		for (int i = 0; i < ways.getAdapter().getCount(); i++) {
			if (way.equals(((PayTypeBean) ways.getAdapter().getItem(i)).getTitle())) {
				ways.performItemClick(null, i, i);
			}
		}
		d.findViewById(R.id.btn_pay).performClick();
		host.settle();
		return payScreen;
	}

	@Test
	public void payAnOrderEachWay() throws Exception {
		HttpBackend.start();
		HttpBackend.reset();
		HttpBackend.register("13800000111", "secret");
		HttpBackend.postMessage("13800000111", "我的订单", "openBrower", "http://127.0.0.1:8090/gd/shop/order.html");
		Activity main = host.logIn("13800000111", "secret");
		((ListView) main.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		page = (WebViewActivity) host.settle();

		// Alipay: the order is registered with the pay server, Alipay answers unpaid, the app says so.
		Activity payScreen = pay(order("NO1001", "28.00"), "支付宝支付");
		Dialog d = payDialog;
		assertEquals("宫保鸡丁 x1", ((TextView) d.findViewById(R.id.body)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.money)).getText().toString().endsWith("28.00"));
		List<JSONObject> sent = HttpBackend.payOrders();
		assertEquals("/pay/pay_before_url", sent.get(0).getString("path"));
		assertEquals("NO1001", sent.get(0).getString("outTradeNo"));
		assertEquals("1", sent.get(0).getString("tradeCardType"));
		assertEquals("28.00", sent.get(0).getString("totalFee"));
		assertEquals(13, shadowOf(payScreen).getResultCode());
		assertEquals("支付失败：支付未完成", AppHost.toastText());
		assertEquals(page, host.top());

		// Cash on delivery goes through, to be confirmed.
		assertEquals(15, shadowOf(pay(order("NO1002", "12.50"), "当面付款")).getResultCode());

		// The wallet opens its page with the order; the page answers unpaid.
		pay(order("NO1003", "9.90"), "钱包支付");
		assertEquals("8", HttpBackend.payOrders().get(1).getString("tradeCardType"));
		Activity wallet = host.top();
		assertTrue(wallet instanceof WalletPayActivity);
		String url = shadowOf(((WalletPayActivity) wallet).getCurrentWebView()).getLastLoadedUrl();
		assertTrue(url.startsWith("http://127.0.0.1:8090/ad/Trade/UserMoney/Index?"));
		assertTrue(url.contains("orderno=NO1003") && url.contains("price=9.90") && url.contains("saleusernumber=20001"));

		// The bank page opens with the order.
		wallet.finish();
		host.settle();
		pay(order("NO1004", "66.00"), "网银支付");
		Activity bank = host.top();
		assertTrue(bank instanceof WapPayActivity);
		url = shadowOf(((WapPayActivity) bank).getCurrentWebView()).getLastLoadedUrl();
		assertTrue(url.startsWith("http://127.0.0.1:8090/payshop//wangyin/pay/sign?outTradeNo=NO1004"));
		assertTrue(url.contains("totalFee=66.00"));
		bank.finish();
		host.settle();

		// UnionPay: the pay server gives the order's tn, the UnionPay plugin answers unpaid, the app says so.
		payScreen = pay(order("NO1006", "18.00"), "银联支付");
		JSONObject tn = HttpBackend.payOrders().get(HttpBackend.payOrders().size() - 1);
		assertEquals("/payshop/upmp_pay/purchase_url", tn.getString("path"));
		assertEquals("NO1006", tn.getString("outTradeNo"));
		assertEquals(12, shadowOf(payScreen).getResultCode());
		assertEquals("支付已取消：银联支付未完成", AppHost.toastText());

		// WeChat Pay: the prepay request reaches the pay server; WeChat is not installed, so nothing is paid.
		pay(order("NO1005", "5.00"), "微信支付");
		JSONObject prepay = HttpBackend.payOrders().get(HttpBackend.payOrders().size() - 1);
		assertEquals("/payshop/winxin_pay/prepay_request_url", prepay.getString("path"));
		assertEquals("NO1005", prepay.getString("outTradeNo"));
		assertEquals("抱歉，您手机还未安装微信软件，无法使用微信功能", ShadowToast.getTextOfLatestToast());
	}
}
