/*
 * Shows a list of payment methods with the order text and amount, then routes the chosen card type
 * to a payment path. Types "1", "5" and "8" first post a pre-save request to the server through
 * payBeforeSave. Its reply either raises a switch tip or posts a message to mHandler, which starts
 * Alipay or calls the PayResultOperation. Types "6" and "4" go straight to the PrivovelUPPay and
 * PrivovelWXPay helpers, and "2" hands the parameters to operation.CODPay. initPayInfo must be
 * called before any of these run, and onCreate must have built the adapter before closePayDialog
 * or isFindMatchCard is used.
 */
package com.privovel.app.view.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.gitomalipay.adapter.PaySelectAdapter;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.gitomalipay.alipay.AlipayBean;
import com.privovel.gitomalipay.alipay.AlipayConfig;
import com.privovel.gitomalipay.alipay.PrivovelAlipay;
import com.privovel.gitomalipay.uppay.UppayBean;
import com.privovel.gitompay.PayResultCallback;
import com.privovel.gitompay.PayResultOperation;
import com.privovel.gitompay.bean.PayBeforeResultBean;
import com.privovel.gitompay.bean.PayParameterBean;
import com.privovel.gitompay.bean.PaySwitchTipBean;
import com.privovel.gitompay.bean.PayTypeBean;
import com.privovel.gitompay.enums.TradeCardType;
import com.privovel.gitompay.widget.LoadingDialog;
import com.privovel.wsn.smarthome.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The lint suppression covers mHandler, an anonymous Handler subclass that keeps a reference to
 * this dialog.
 */
@SuppressLint("HandlerLeak")
public class PayDialog extends Dialog {

	/**
	 * Kept as the owning Activity; toasts use its application context, and it is passed on to the
	 * payment helpers.
	 */
	private Activity context;
	private ListView listView; // 支付方式列表
	private PaySelectAdapter adapter; // 支付方式适配器
	private TextView body, money;
	private Button btn_pay; // 支付按钮
	private LoadingDialog progressDialog; // 等待对话框
	/**
	 * Read by getData, onCreate and payBeforeSave for types "5" and "8", and passed whole to the
	 * WeChat helper and to CODPay.
	 */
	public PayParameterBean payParameterBean;//支付方式控制基本参数模型对象
	/**
	 * Both fields stay null until initPayInfo is called.
	 */
	private  PrivovelPayInfo info;//支付方式参数模型对象
	private  PayResultOperation operation;//支付结果处理回调接口

	/**
	 * Message codes handled by mHandler; PAY_TIP below uses 10 so it cannot clash with these
	 * three.
	 */
	protected static final int Alipay_SEND_SUCCESS = 0;
	protected static final int WYpay_SEND_SUCCESS = 1;
	protected static final int WALLETPAY_SEND_SUCCESS = 2;
	 
	/**
	 * 转化切换提示
	 */
	public static final int PAY_TIP = 10;

	public PayDialog(Activity context, PayParameterBean payParameterBean) {

		super(context, R.style.theme_dialog_alert);
		this.context = context;
		// A touch outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
		this.payParameterBean = payParameterBean;
	}

	/**
	 * Dismisses only when the preset card type is one the adapter lists; any other preset leaves
	 * the dialog open.
	 */
	public void closePayDialog() {
		String cardtype = payParameterBean.getCardType();
		if (isFindMatchCard(cardtype)) {
			dismiss();
		}

	}

	/**
	 * Builds one row per TradeCardType key, in the key set's iteration order, skipping keys named
	 * in payFilter; the image id comes from the type's sort order. For example, keys {1, 4, 5}
	 * with filter ["4"] give rows for 1 and 5.
	 */
	public List<PayTypeBean> getData() {
		List<String> payFilter = payParameterBean.getPayFilter();
		// Treating a null or empty filter as no filter keeps contains from ever being called on
		// null.
		boolean isFilte = (payFilter == null||payFilter.isEmpty())?false:true;
		List<PayTypeBean> list = new ArrayList<PayTypeBean>();
		Map<String, TradeCardType> tradeCardType = TradeCardType.getValues();
		Set<String> typeSet = tradeCardType.keySet();
		for(String typeKey:typeSet){
			if(isFilte&&payFilter.contains(typeKey)){
				continue;
			}
			TradeCardType tradeType = tradeCardType
					.get(typeKey);
			PayTypeBean tpb = new PayTypeBean();
			tpb.setCardType(typeKey);
			tpb.setTitle(TradeCardType.forName(typeKey).getDescription());
			tpb.setImageID(TradeCardType.forName(typeKey).getSortOrder());
			list.add(tpb);
		}
		// The cash-on-delivery row is added after filtering, so payFilter cannot remove it.
		if(payParameterBean.isShowCOD()){//显示当面付款
			 PayTypeBean p = new PayTypeBean();
			 p.setCardType("2");
			 p.setTitle("当面付款");
			 p.setImageID(R.drawable.hd_icon);
			  list.add(p);
		}
	
		return list;
	}

	/**
	 * 隐藏等待对话框
	 */
	public void hideProgressDialog() {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Must run before types "1" or "6" are paid, and before any path that reaches operation.
	 */
	public void initPayInfo(PrivovelPayInfo info,PayResultOperation operation) {
		this.info = info;
		this.operation = operation;
	}
	public boolean isFindMatchCard(String cardtype){
		// adapter is created in onCreate, so this needs the dialog to have been created first.
		return adapter.isContainsCardType(cardtype);
	}
	/**
	 * Sent to the server as switchPay "1" or "0"; the switch tip sets it true on confirm and false
	 * on cancel.
	 */
	private boolean isSwitchPay = false;
	
	public boolean isSwitchPay() {
		return isSwitchPay;
	}

	public void setSwitchPay(boolean isSwitchPay) {
		this.isSwitchPay = isSwitchPay;
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		body = (TextView) findViewById(R.id.body);
		money = (TextView) findViewById(R.id.money);
		btn_pay = (Button) findViewById(R.id.btn_pay);

		btn_pay.setOnClickListener(new PayOnClickListener());

		body.setText(payParameterBean.getBody());
		// append adds the fee after any text the layout already gives this view.
		money.append(payParameterBean.getTotalFee());

		listView = (ListView) findViewById(R.id.pay_item);
		adapter = new PaySelectAdapter(context,payParameterBean, getData());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap only records the index; the pay button reads it later through the
				// adapter.
				adapter.selectedindex = position;
				adapter.notifyDataSetChanged();
			}
		});
		// The pat_root_layout section is hidden when the preset type is listed by the adapter or
		// is "2", and shown otherwise, including when it is null.
		String cardtype = payParameterBean.getCardType();
		if(isFindMatchCard(cardtype)){
			findViewById(R.id.pat_root_layout).setVisibility(View.GONE);
		}else{
			if(cardtype!=null&&cardtype.equals("2")){
				findViewById(R.id.pat_root_layout).setVisibility(View.GONE);
			}else { 
					findViewById(R.id.pat_root_layout).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 预处理状态
	 * 
	 * @param cardtype
	 */
	public void payBeforeSave(final String cardtype) {
		FinalHttp fh = new FinalHttp();
		// One retry on a failed request.
		fh.configRequestExecutionRetryCount(1);

		AjaxParams params = new AjaxParams();
		// Each branch overwrites this, and an empty result falls back to "default" below; an
		// unknown type keeps "default" and sends no order fields.
		String fromPlatform = "default";
		if (cardtype.equals("5")) {
			params.put("outTradeNo", payParameterBean.getOutTradeNo());
			params.put("tradeCardType", "5");
			params.put("notifyUrl", payParameterBean.getNotifyUrl());
			params.put("subject", payParameterBean.getSubject());
			params.put("sellerId", "SELLER_ID");
			params.put("sellerEmail", "");
			params.put("bodyDetail", payParameterBean.getBody());
			params.put("totalFee", payParameterBean.getTotalFee());
			fromPlatform = payParameterBean.getFromPlatform();
			
			params.put("username", payParameterBean.getBuyUsernumber());
		} else if (cardtype.equals("1")) {
			   // Type "1" reads its order from the PrivovelPayInfo, so initPayInfo must have been
			   // called first.
			   AlipayBean bean = info.initAlipayBean();
			params.put("outTradeNo", bean.getOutTradeNo());
			params.put("tradeCardType", "1");
			params.put("notifyUrl", bean.getBeforeNotifyUrl());
			params.put("subject", bean.getSubject());
			params.put("sellerId", info.initAlipayConfig().getDEFAULT_SELLER());
			params.put("sellerEmail", info.initAlipayConfig().getDEFAULT_SELLER());  
			params.put("bodyDetail", bean.getBody());
			params.put("totalFee", bean.getTotal_fee());
			fromPlatform =  bean.getFromPlatform();
			params.put("username", bean.getUsername());
		} else if (cardtype.equals("8")) {
			params.put("outTradeNo", payParameterBean.getOutTradeNo());
			params.put("tradeCardType", "8");
			params.put("notifyUrl", payParameterBean.getNotifyUrl());
			params.put("subject", payParameterBean.getSubject());
			params.put("sellerId", payParameterBean.getSaleUsernumber());// 商家账号
			params.put("sellerEmail", "");
			params.put("bodyDetail", payParameterBean.getBody());
			params.put("totalFee", payParameterBean.getTotalFee());
			fromPlatform = payParameterBean.getFromPlatform();
			params.put("username", payParameterBean.getBuyUsernumber());
		}

		// For example, an empty platform from the bean becomes "default".
		fromPlatform = (StringUtils.isEmpty(fromPlatform) ? "default"
				: fromPlatform);
		params.put("fromPlatform", fromPlatform);// 来源平台标识
		params.put("switchPay", isSwitchPay() ? "1" : "0");//切换支付
		String url = Constant.address("https://pay.example/pay_before_url", "/pay");
		// onStart shows the loading dialog; both outcomes hide it, and failure or a rejected order
		// closes the dialog.
		fh.post(url, params, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				hideProgressDialog();
				Toast.makeText(context.getApplicationContext(), "请求失败了,请检查网络",
						Toast.LENGTH_SHORT).show();
				closePayDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(String response) {
				hideProgressDialog();
				PayBeforeResultBean pbrb = JSON.parseObject(response,
						PayBeforeResultBean.class);
				if (pbrb.isSuccess()) {

					// The tip message carries the card type so that confirming the tip can replay
					// the same payment.
					if (pbrb.isSwitchTip()) {
						Message msg = new Message();
						msg.what = PAY_TIP;
						PaySwitchTipBean pstb = new PaySwitchTipBean();
						pstb.setCardType(cardtype);
						pstb.setMessage(pbrb.getMsg());
						msg.obj = pstb;
						mHandler.sendMessage(msg);
					} else {
						// Types other than these three post nothing, so the dialog just stays
						// open.
						if (cardtype.equals("5")) {
							Message msg = new Message();
							msg.what = WYpay_SEND_SUCCESS;
							mHandler.sendMessage(msg);
						} else if (cardtype.equals("1")) {
							Message msg = new Message();
							msg.what = Alipay_SEND_SUCCESS;
							// The Alipay bean is fetched again from info at this point rather than
							// reused from the request.
							msg.obj = info.initAlipayBean();
							mHandler.sendMessage(msg);
						} else if (cardtype.equals("8")) { // 内部钱包
							Message msg = new Message();
							msg.what = WALLETPAY_SEND_SUCCESS;
							mHandler.sendMessage(msg);
						}
					}

				} else {
					Toast.makeText(context.getApplicationContext(), pbrb.getMsg(),
							Toast.LENGTH_SHORT).show();
					closePayDialog();
				}
			}
		});
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the dialog, so these
	 * cases run there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Alipay_SEND_SUCCESS:
				if (msg.obj != null) {
					AlipayBean  bean = (AlipayBean) msg.obj;
					// The pre-save request used the bean's before-notify URL; Alipay itself gets
					// the bean's notify URL.
					payByAlipay(info.initAlipayConfig(),bean.getOutTradeNo(), bean.getSubject(), bean.getBody(), bean.getTotal_fee(), bean.getNotifyUrl());
				}
				break;
			case WYpay_SEND_SUCCESS:
				// Types "5" and "8" leave the actual payment to the PayResultOperation.
				operation.wapPay();
				break;
			case WALLETPAY_SEND_SUCCESS:
				operation.walletPay();
				break;
			case PAY_TIP:
				if(msg.obj!=null){
					final PaySwitchTipBean pstb = (PaySwitchTipBean) msg.obj;
					showPayTip(pstb);
				}
				break;

			default:
				break;
			}
		}
	};
	 

	/**
	 * 支付宝支付
	 * 
	 * @param outTradeNo
	 *            商户订单号
	 * @param subject
	 *            商品名称
	 * @param body
	 *            商品详情
	 * @param price
	 *            商品金额
	 * @param notifyUrl
	 *            服务器回调URL
	 */
	private void payByAlipay(final AlipayConfig config,String outTradeNo, String subject, String body, String price,
			String notifyUrl) {
		
		// Each of the four outcomes is forwarded unchanged to operation.
		PrivovelAlipay gitomaliPay = new PrivovelAlipay(context,new PayResultCallback() {
			
			@Override
			public void waitSurePay(String message) {
				operation.waitSurePay(message);
				
			}
			
			@Override
			public void success(String message) {
				operation.success(message);
				
			}
			
			@Override
			public void  fail(String message) {
				operation.fail(message);
				
			}
			
			@Override
			public void cancel(String message) {
				operation.cancel(message);
				
			}
		},config);
		gitomaliPay.aliPay(outTradeNo, subject, body, price, notifyUrl);
	}
    /**
    * 银联支付
    * 
    * **/
   private void payByUPPay(){
	   // The UnionPay helper reads its bean from info, and its callback closes this dialog through
	   // closePayDialog.
	   new PrivovelUPPay(context, this, info.initUPPayBean(), new PrivovelUPPay.UPPayCallback() {
		
		@Override
		public void closePayDialog() {
			 PayDialog.this.closePayDialog();
			
		}
	}).pay();
   }

	
	/**
 * 微信支付
 * **/
private void payByWXPay(){
	// Unlike UnionPay, WeChat reads from payParameterBean, so initPayInfo is not needed for its
	// bean.
	new PrivovelWXPay(context, this, payParameterBean, new PrivovelWXPay.WXPayCallback() {
		@Override
		public void closePayDialog() {
			PayDialog.this.closePayDialog();
		}
	}).pay();
}
	 
	class PayOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Uses the index last set by a list tap.
			PayTypeBean payCard = adapter
					.getPayTypeBean(adapter.selectedindex);
			String cardtype = payCard.getCardType();

			payOnClickHandle(cardtype);
		}
	}
	/**
	 * Card types not matched here are ignored silently.
	 */
	private void payOnClickHandle(String cardtype){
		if (cardtype.equals("5")) {
			payBeforeSave(cardtype);
		} else if (cardtype.equals("1")) { //支付宝
			payBeforeSave(cardtype);
		} else if (cardtype.equals("6")) { //银联

			payByUPPay();

		} else if (cardtype.equals("4")) { //微信
			payByWXPay();
		} else if (cardtype.equals("8")) { //内部钱包
		
			// This local holds the seller number and hides the money field inside the branch.
			String  money = payParameterBean.getSaleUsernumber();//商家ID
			if(money!=null&&!money.isEmpty())
				payBeforeSave(cardtype);
			else {
				Toast.makeText(context.getApplicationContext(), "抱歉，商家账号为空，无法支付", Toast.LENGTH_LONG).show();
	                // Unlike closePayDialog, this dismisses no matter what the preset card type
	                // is.
	                dismiss();
			}
		} else if (cardtype.equals("2")) {
			   operation.CODPay(payParameterBean);
		}
	
		
	}
	/**
	 * Confirm sets isSwitchPay so the replayed pre-save sends switchPay "1"; cancel resets it and
	 * closes the dialog.
	 */
	public void showPayTip(PaySwitchTipBean paySwitchTipBean) {
		final PaySwitchTipBean pstb = paySwitchTipBean;
		DialogView.CreateDialog(context,
				"支付提示",
				pstb.getMessage(), "确定", "取消", false,
				null, false, new OnDialogClickListener() {
					@Override
					public void onCancelClick(Dialog dg, View v, String editStr) {
						super.onCancelClick(dg, v, editStr);
						isSwitchPay = false;
						closePayDialog();
					}

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						super.onConfirmClick(dg, v, editStr);
						isSwitchPay = true;
						simulationPay(pstb.getCardType());

					}
				}).show();

	}
	
	public void showProgressDialog() {
		if (null == progressDialog) {
			// Created once and reused for every later request.
			progressDialog = new LoadingDialog(context, "提交中，请稍等...");
		}
		progressDialog.show();
	}
	public  void simulationPay(String cardtype) {
		// A null or empty type is ignored; otherwise it takes the same route as the pay button.
		if (cardtype != null && !cardtype.isEmpty()) {
			payOnClickHandle(cardtype);
		}
	}
	/**
	 * 此接口配置支付需要的参数信息
	 */
	public  interface PrivovelPayInfo {
		public AlipayConfig initAlipayConfig();
		 public AlipayBean  initAlipayBean();
		 public UppayBean  initUPPayBean();
	}
}
