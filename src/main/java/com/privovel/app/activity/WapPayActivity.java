/*
 * Opens a payment page in the inherited web view, built from an order passed as a JSON extra, and
 * converts the page's pageReturn callback into an activity result. onCreate registers the bridge,
 * parses the order with fastjson and appends its fields to payUrl as a query string. If parsing or
 * building fails, payUrl keeps its base value and is still loaded. The callback maps 1 to 14, 0 to
 * 13 and every other value to 12, then finishes.
 */
package com.privovel.app.activity;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.privovel.app.Constant;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.model.User;
import com.privovel.app.util.AccountUtil;
import com.privovel.gitompay.bean.PayParameterBean;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WapPayActivity extends WebViewActivity {

  /**
   * initUrlParameters replaces this with the full URL. It stays the base address if that step
   * fails.
   */
  private String payUrl = Constant.address("http://pay.shop.example//wangyin/pay/sign", "/payshop");

  protected class PageReturn {
    /**
     * pay_result 0表示支付失败 1表示支付成功 2表示交易已创建未支付
     */
    @JavascriptInterface
    public void pageReturn(int pay_result) {
      switch (pay_result) {
        case 0:// 支付失败
          backFailResult();
          break;
        case 1:// 支付成功
          backSuceessResult();
          break;
        case 2:// 创建交易
          backCancelResult();
          break;
        default:
          backCancelResult();
          break;
      }
    }
  }

  private void backSuceessResult() {
    setResult(14);
    finish();
  }

  private void backFailResult() {
    setResult(13);
    finish();
  }

  private void backCancelResult() {
    setResult(12);
    finish();
  }

  /**
   * 根据订单参数拼接支付链接
   * @param orderBean
   */
  private void initUrlParameters(PayParameterBean orderBean) {
    // Subject, body and platform are URL-encoded as UTF-8, while trade number, notify URL and
    // total fee are appended as they are. A null subject or body throws a NullPointerException,
    // which onCreate catches rather than this method, leaving payUrl unchanged.
    StringBuffer urlBuffer = new StringBuffer(payUrl);
    try {
      //如果为空则设置默认值
      String fromPlatform = orderBean.getFromPlatform();
      if (fromPlatform == null || fromPlatform.trim()
                                              .isEmpty()) {
        // Writes the default back into the caller's bean, so the platform encoded below is never
        // blank.
        orderBean.setFromPlatform("default");
      }

      urlBuffer.append("?outTradeNo=")
               .append(orderBean.getOutTradeNo());
      urlBuffer.append("&tradeCardType=")
               .append("5");
      urlBuffer.append("&notifyUrl=")
               .append(orderBean.getNotifyUrl());
      urlBuffer.append("&subject=")
               .append(URLEncoder.encode(orderBean.getSubject(), "utf-8"));

      urlBuffer.append("&sellerId=")
               .append("YOUR_SELLER_ID");
      urlBuffer.append("&bodyDetail=")
               .append(URLEncoder.encode(orderBean.getBody(), "utf-8"));
      urlBuffer.append("&totalFee=")
               .append(orderBean.getTotalFee());
      urlBuffer.append("&fromPlatform=")
               .append(URLEncoder.encode(orderBean.getFromPlatform(), "utf-8"));

      User user = AccountUtil.getUser();
      // Sends an empty username when no user is logged in.
      urlBuffer.append("&username=")
               .append(user != null ? user.getNumber() : "");

      this.payUrl = urlBuffer.toString();

    }
    catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
  }

  private String payUtilParameter;

  /**
   * Empty override, so this page builds no bottom bar.
   */
  @Override
  public void createBottomBar() {

  }

  @Override
  public void finish() {
    defaultFinish();
  }

  @Override
  protected void createTopBar(String title) {}

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getCurrentWebView().addJavascriptInterface(new PageReturn(), "pageReturn");
    // Requires the intent to carry extras, since getExtras() is read outside the try. A missing or
    // malformed string ends in an exception caught below.
    payUtilParameter = getIntent().getExtras()
                                  .getString("payUtilParameter");
    try {
      PayParameterBean orderBean = JSON.parseObject(payUtilParameter, PayParameterBean.class);
      initUrlParameters(orderBean);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    loadUrl(payUrl);
  }

}
