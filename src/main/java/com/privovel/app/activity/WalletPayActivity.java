/*
 * Shows a wallet payment page in the inherited web view and turns the page's result callback into
 * an activity result code. onCreate registers the walletPayResult JavaScript bridge and reads the
 * order bean from the intent. If the bean is present, it builds a signed query string and loads
 * it. The page calls onPayResult, which maps success to 14, fail to 13 and anything else,
 * including null, to 12, then finishes. getFinishResult hands the same code to the base class, and
 * that code stays -1 until the page reports.
 */
package com.privovel.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.privovel.app.Constant;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.gitomalipay.payutils.PrivovelPayCostant;
import com.privovel.gitompay.bean.PayParameterBean;
import com.privovel.gitompay.util.PayParameterCore;

import java.util.HashMap;
import java.util.Map;

public class WalletPayActivity extends WebViewActivity {

  private int resultCode = -1;

  private PayParameterBean payParameterBean;

  protected class WalletPayResult {
    @JavascriptInterface
    public void onPayResult(String result, String msg) {
      if (result == null) {
        resultCode = 12;
        setResult(resultCode);
        finish();
      }
      else {
        if (result.equals("success")) {
          resultCode = 14;
          setResult(resultCode);
          finish();
        }
        else if (result.equals("fail")) {
          resultCode = 13;
          setResult(resultCode);
          finish();
        }
        else if (result.equals("cancel")) {
          resultCode = 12;
          setResult(resultCode);
          finish();
        }
        else {
          resultCode = 12;
          setResult(resultCode);
          finish();
        }
      }
    }
  }

  @Override
  protected int getFinishResult() {
    return resultCode;
  }

  @SuppressLint("DefaultLocale")
  private String initUrlParameters(String url) throws Exception {
    StringBuffer urlBuffer = new StringBuffer(url);

    Map<String, String> paramMap = new HashMap<String, String>();
    paramMap.put("saleusernumber", payParameterBean.getSaleUsernumber());
    paramMap.put("buyusernumber", payParameterBean.getBuyUsernumber());
    paramMap.put("orderno", payParameterBean.getOutTradeNo());
    paramMap.put("price", payParameterBean.getTotalFee());
    paramMap.put("proname", payParameterBean.getSubject());
    paramMap.put("fromplat", payParameterBean.getFromPlatform());
    paramMap.put("call_back_url", "");
    paramMap.put("notify_url", "http://pay.shop.example/wallet_pay/back_notify_url");

    // 除去数组中的空值和签名参数
    Map<String, String> sendParaMap = PayParameterCore.paraFilter(paramMap);
    // 生成待签名字符串
    String prestr = PayParameterCore.createLinkString(sendParaMap);
    String md5Src = prestr + "&key=" + payParameterBean.getSaleUsernumber()
        + PrivovelPayCostant.WALLET_PAY_PARTNER;
    // 签名结果加入请求提交参数中
    String sign = PayParameterCore.md5(md5Src).toUpperCase();
    prestr = prestr + "&sign=" + sign;
    urlBuffer.append(prestr);

    return urlBuffer.toString();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any page loads, so the payment page can call it.
    getCurrentWebView().addJavascriptInterface(new WalletPayResult(), "walletPayResult");
    payParameterBean = (PayParameterBean) getIntent().getSerializableExtra("payUtilParameter");
    // Without the order bean there is nothing to sign, so the activity shows a message and closes.
    if (payParameterBean == null) {
      Toast.makeText(getApplicationContext(), "钱包参数获取失败!", Toast.LENGTH_SHORT).show();
      finish();
    }
    else {
      pay();
    }
  }

  private void pay() {
    String url = Constant.address("http://ad.shop.example/Trade/UserMoney/Index?", "/ad");
    // Debug builds use a separate host instead of the one from Constant.address.
    if (Constant.isDEBUG()) {
      url = "http://ad.dev.shop.example/Trade/UserMoney/Index?";
    }
    String y_url = "";
    try {
      y_url = initUrlParameters(url);
    }
    catch (Exception e) {
      Toast.makeText(getApplicationContext(), "星云钱包支付链接拼接错误", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }
    if (y_url == null || y_url.isEmpty()) {
      Toast.makeText(getApplicationContext(), "星云钱包支付链接为空，无法支付，若多次出现请联系客服!",
          Toast.LENGTH_SHORT).show();
      finish();
    }
    else {
      loadUrl(y_url);
    }
  }
}
