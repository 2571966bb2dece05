/*
 * Shows a bottom sheet of share targets for a title, text, image URL and link passed in the
 * launching intent, and sends them to the chosen channel. onCreate cleans the extras, fills the
 * shared fields and the JSON payload used by the sendWX path, then initViews builds one button per
 * target whose tag selects the branch in onClick. The QQ, Qzone and Weibo clients are created
 * lazily on first use. Weibo needs a valid stored token: without one, a click only starts SSO
 * authorization. Share results come back through onNewIntent, or through onCreate when the
 * activity is recreated, into onResponse.
 */
package com.privovel.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.help.AccessTokenKeeper;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.ShareUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.dialog.DialogView;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.Displayer;

public class ShareActivity extends BasicFinalActivity implements View.OnClickListener,IWeiboHandler.Response{
	
	/**
	 * Panel that slides in on create and slides out in cancelAndClose; the activity finishes only
	 * when the exit animation ends.
	 */
	@ViewInject(id = R.id.layContent) 	LinearLayout layContent;
	/**
	 * Opens the system share sheet; initViews gives it tag -1 and the same width as each generated
	 * button.
	 */
	@ViewInject(id = R.id.toOther) 	Button toOther;
	@ViewInject(click = "cancelAndClose", id = R.id.upload_cancelButton) ImageButton upload_cancelButton; 
	@ViewInject(click = "cancelAndClose", id = R.id.btnCancel) Button btnCancel;
	@ViewInject(id = R.id.layBtns) LinearLayout layBtns;
	
	Bundle bundle;
	/**
	 * Payload for ShareUtil.sendWX, filled once in onCreate; onClick only flips its toFriends flag
	 * before each send.
	 */
	JSONObject shareObject = new JSONObject();
	
	private QQAuth mQQAuth;
	private QQShare mQQShare;

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI = null;
	private Tencent tencent;

	/** 认证后的 AccessToken */
	private Oauth2AccessToken mAccessToken;

	/**
	 * Set only when a Weibo click finds no valid token; onActivityResult forwards results to it
	 * while the token is still invalid.
	 */
	private SsoHandler mSsoHandler;

	/** 微博开放平台授权认证实例 */
	private WeiboAuth mWeiboAuth;
	
	/**
	 * Share fields read from the extras in onCreate and used by every channel builder below.
	 */
	String title;
	String content;
	String img;
	String url;
	
	/**
	 * The activity finishes from the animation's end callback, so the sheet leaves visibly; v is
	 * not read, which lets onKeyDown pass null.
	 */
	public void cancelAndClose(View v) {
		Animation animation = AnimationUtils.loadAnimation(this,R.anim.translate_bottom_out);
        layContent.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				ShareActivity.this.finish();
			}
		});

	}
	
	/**
	 * Built lazily on the token of the QQAuth instance from getQQAuth, so both are created at most
	 * once per activity.
	 */
	public QQShare getmQQShare(){
		if(mQQShare==null){
			mQQShare = new QQShare(this,getQQAuth().getQQToken());
		}
		return mQQShare;
	}
	
	public QQAuth getQQAuth(){
		if(mQQAuth==null){
			String appId = "YOUR_QQ_APP_ID";
			mQQAuth = QQAuth.createInstance(appId, getApplicationContext());
		}
		return mQQAuth;
	}
	
	/**
	 * Returns the six targets in display order, each tagged with its index; onClick maps tags 0 to
	 * 5 to these targets in the same order, so reordering the arrays means reordering the switch
	 * cases. imgs and names must stay the same length.
	 */
	private ArrayList<ShareItem> getShareList() {
		int[] imgs = new int[] { R.drawable.more_baleba_btn,
								 R.drawable.more_circle_friend_btn,
								 R.drawable.more_weixin_btn,
								 R.drawable.more_qq_btn,
								 R.drawable.more_qqzone_btn,
								 R.drawable.more_sina_btn };
		String[] names = new String[] { "我的好友", "朋友圈", "微信好友", "QQ好友", "QQ空间", "新浪微博" };
		ArrayList<ShareItem> list = new ArrayList<ShareItem>();
		for(int i=0;i<names.length;i++){
			ShareItem item = new ShareItem();
			item.setImg(imgs[i]);
			item.setName(names[i]);
			item.setTag(i);
			list.add(item);
		}
		return list;
	}
	
	/**
	 * An empty title or summary falls back to a fixed app name string; the image is the single img
	 * URL, which onCreate has already made non-null.
	 */
	private Bundle getShareToQQParams(){
		final Bundle params = new Bundle();
		params.putString("title", StringUtil.isEmpty(title) ? "吧乐吧" : title);
		params.putString("targetUrl", url);
		params.putString("summary",StringUtil.isEmpty(content) ? "吧乐吧" : content);
		params.putString("appName", "吧乐吧");
		params.putInt("req_type", 1);
		params.putString("imageUrl", img);
		return params;
	}
	
	/**
	 * Same fields as the QQ bundle, but the image goes in as a one-element string list under
	 * imageUrl, and no appName is set.
	 */
	private Bundle getShareToQzoneParams(){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", StringUtil.isEmpty(title) ? "吧乐吧" : title);
		params.putString("summary", StringUtil.isEmpty(content) ? "吧乐吧" : content);
		params.putString("targetUrl", url);
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(img);
		params.putStringArrayList("imageUrl", imageUrls);
		return params;
	}
	
	/**
	 * The text comes from the shareWeiboContent resource, formatted with title then content. A
	 * null bitmap, as sent from the load-failure path, is replaced by the app icon, so the image
	 * and thumbnail always have a source.
	 */
	private WeiboMultiMessage getShareToWeiboParams(Bitmap bm){
		if(bm==null)
			 bm = BitmapFactory.decodeResource(getResources(), R.drawable.appic);
		
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		String txt = String.format(getResources().getString(R.string.shareWeiboContent),title,content);
		
		TextObject textObject = new TextObject();
		textObject.text = txt;
		weiboMessage.textObject = textObject;
		
		ImageObject imageObject = new ImageObject();
		imageObject.setImageObject(bm);
		weiboMessage.imageObject = imageObject;
		
		weiboMessage.mediaObject = getWebpageObj(bm);
		return weiboMessage;
	}
	
 

	/**
	 * Separate lazy instance used only for Qzone; QQ friend sharing goes through getmQQShare
	 * instead.
	 */
	public Tencent getTencent() {
		if(tencent==null){
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		return tencent;
	}
	
	/**
	 * Each call gets a fresh GUID, a 120 by 120 thumbnail of the bitmap and the share url as its
	 * action target.
	 */
	private WebpageObject getWebpageObj(Bitmap bm) {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = content;
		mediaObject.setThumbImage(BitmapUtil.Scale(bm,120,120));
		mediaObject.actionUrl = url;
		mediaObject.defaultText = "吧乐吧";
		return mediaObject;
	}
	
	/**
	 * onClick case 5 calls this before the image load, so mWeiboShareAPI is already set when the
	 * load callbacks read the field directly.
	 */
	public IWeiboShareAPI getWeiboShareAPI() {
		if(mWeiboShareAPI==null){
			String appKey = "YOUR_WEIBO_APP_KEY";
			mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, appKey);
		}
		return mWeiboShareAPI;
	}
	
	@SuppressLint("NewApi")
	private void initViews(int w) {
		// Each button is a fifth of the screen width: on a 1080 px wide device that is 216 px,
		// applied to toOther and to the six generated buttons alike.
		int per_width = w / 5;
		ViewGroup.LayoutParams lParams = toOther.getLayoutParams();
		lParams.width = per_width;
		toOther.setLayoutParams(lParams);
		toOther.setTag(-1);
		toOther.setOnClickListener(this);
		ArrayList<ShareItem> list = getShareList();
		for (int i = 0; i < list.size(); i++) {
			Button btn = new Button(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(per_width, ViewGroup.LayoutParams.WRAP_CONTENT);
			btn.setLayoutParams(params);
			btn.setPadding(0, DensityUtil.dip2px(getResources(), 8), 0, DensityUtil.dip2px(getResources(), 8));
			
			ShareItem shareItem = list.get(i);
			// The tag is the item's index; onClick reads it back as an Integer to choose the
			// target.
			btn.setTag(shareItem.getTag());
			btn.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(shareItem.getImg()),null,null);
			btn.setCompoundDrawablePadding(DensityUtil.dip2px(getResources(), 5));
			btn.setText(shareItem.getName());
			btn.setOnClickListener(this);
			btn.setTextColor(getResources().getColor(R.color.B_black_85));
			
			btn.getBackground().setAlpha(0);
			layBtns.addView(btn);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null && (!mAccessToken.isSessionValid())) {
			// Forwards only while a Weibo authorization is pending; the SDK then reports the
			// result to AuthListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Channels that hand off to another app or screen finish right away; the sendWX cases
		// leave the sheet open.
		int tag = (Integer)v.getTag();
		switch(tag){
			case -1:{
				JSBridgeUtil.shareBySystemApi(title, content, url, this);
				finish();
			}
			break;
			case 0: {
				Intent it = new Intent(this, SelectConversationActivity.class);
				Bundle bd = new Bundle();
				bd.putString("title", title);
				bd.putString("content", content);
				bd.putString("img", img);
				bd.putString("url", url);
				it.putExtras(bd);
				startActivity(it);
				finish();
			}break;
			case 1:{
				// Tag 1 sends with toFriends true and tag 2 with false; the flag stays in
				// shareObject between clicks.
				shareObject.put("toFriends", true);
				ShareUtil.sendWX(shareObject, null, this);
			}break;
			case 2:{
				shareObject.put("toFriends", false);
				ShareUtil.sendWX(shareObject, null, this);
			}break;
			case 3:{
				ShareUtil.doShareToQQ(getmQQShare(),getShareToQQParams(), this);
				finish();
			}break;
			case 4:{
				ShareUtil.doShareToQzone(getTencent(),getShareToQzoneParams(), this);
				finish();
			}break;
			case 5:{
				getWeiboShareAPI().registerApp();

				if (getWeiboShareAPI().isWeiboAppInstalled()) {
					// If the saved token is not valid, this click only starts SSO authorization
					// and breaks out, so the user must tap again after AuthListener stores the
					// token.
					mAccessToken = AccessTokenKeeper.readAccessToken(this);
					if (!mAccessToken.isSessionValid()) {
						// 未授权时先发起授权，本次不分享
						String redirectUrl = "https://api.weibo.com/oauth2/default.html";
						String scope = "email," + "direct_messages_read,"
								+ "direct_messages_write,"
								+ "friendships_groups_read,"
								+ "friendships_groups_write,"
								+ "statuses_to_me_read,"
								+ "follow_app_official_microblog,"
								+ "invitation_write";

						mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",redirectUrl, scope);
						mSsoHandler = new SsoHandler(ShareActivity.this,mWeiboAuth);
						mSsoHandler.authorize(new AuthListener());
						break;
					}
					
					// The loading dialog stays up while img downloads. Both callbacks hide it and
					// send one request with a new transaction id: the downloaded bitmap on
					// success, null (and so the app icon) on failure.
					DialogView.loadingShow(this);
					FinalBitmap fb = FinalBitmap.create(getApplicationContext());
					fb.getBitmapByUrl(img, new BitmapDisplayConfig().setDisplayer(new Displayer() {

							@Override
							public void loadCompletedisplay(View imageView, Bitmap bitmap,
									BitmapDisplayConfig config) {
								DialogView.loadingHide();
								SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
								request.transaction = UuidUtil.getUUID();
								request.multiMessage = getShareToWeiboParams(bitmap);
								mWeiboShareAPI.sendRequest(request);
							}

							@Override
							public void loadFailDisplay(View imageView, Bitmap bitmap) {
								DialogView.loadingHide();
								SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
								request.transaction = UuidUtil.getUUID();
								request.multiMessage = getShareToWeiboParams(null);
								mWeiboShareAPI.sendRequest(request);
							}
					}));
					
				} else {
					// When the client is missing, a download listener is registered whose cancel
					// shows a toast, and nothing is shared.
					getWeiboShareAPI().registerWeiboDownloadListener(
							new IWeiboDownloadListener() {
								@Override
								public void onCancel() {
									DialogView.toastShow(ShareActivity.this.getApplicationContext(), "取消下载");
								}
							});
				}
			}break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		 // The extras must carry title, content and url, since each is used without a null check.
		 bundle = getIntent().getExtras();
		
		title = bundle.getString("title");
		
		// Removes inline smiley markers, so "Hi[smiley_12/]" becomes "Hi"; content also drops the
		// location marker.
		title=title.replaceAll("\\[smiley_\\d+\\/\\]", "");
		
		content = bundle.getString("content");
		
		content = content.replaceAll("\\[smiley_\\d+\\/\\]", "").replaceAll("\\[我的位置\\/\\]", "");
		
		img = bundle.getString("img");
		url = bundle.getString("url");
		url = url.trim();
		
		shareObject.put("type","webpage");
		shareObject.put("title",title);
		shareObject.put("description",content);
		shareObject.put("url",url);
		// An img that is null or lacks the http prefix (https also has it) is replaced by the
		// fixed logo URL before it goes into shareObject and the channel builders.
		if(img==null||!img.startsWith("http")){
			img="http://logo.example/images/logo.png";
		}
		shareObject.put("img",img);
		shareObject.put("fromWX", false);

		int w = (int) DensityUtil.getDeviceInfo(this)[0];
		
		initViews(w);
		
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.translate_bottom_in);
        layContent.startAnimation(animation);
        
        // A recreated activity may have been launched with a Weibo response, so its intent is
        // handled here as well as in onNewIntent.
        if(savedInstanceState!=null){
        	getWeiboShareAPI().handleWeiboResponse(getIntent(), ShareActivity.this);
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press runs the animated close instead of reaching super.onKeyDown;
		// repeated events fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//如果返回键按下了   
			cancelAndClose(null);
            return false;
        }   	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The SDK parses the returned intent and calls onResponse.
		getWeiboShareAPI().handleWeiboResponse(intent, this); 
	}
	

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0 成功，1 取消，2 失败
		switch (baseResp.errCode) {
			// Only success closes the sheet; cancel and failure keep it open for another choice,
			// and other codes are ignored.
			case 0:
				DialogView.toastShow(getApplicationContext(),"分享成功");
				finish();
				break;
			case 1:
				DialogView.toastShow(getApplicationContext(),"取消分享");
				break;
			case 2:
				DialogView.toastShow(getApplicationContext(),"分享失败");
				break;
		}
	}
	

	/**
	 * 微博认证授权回调类。SSO 授权时，在 onActivityResult 中调用
	 * {@link SsoHandler#authorizeCallBack} 后该回调才会被执行。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// A valid token is saved through AccessTokenKeeper for the next Weibo click; otherwise
			// the toast adds the returned code when one is present.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token
				AccessTokenKeeper.writeAccessToken(ShareActivity.this,mAccessToken);
				DialogView.toastShow(getApplicationContext(),"授权成功");
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				DialogView.toastShow(getApplicationContext(),message);
			}
		}

		@Override
		public void onCancel() {
			DialogView.toastShow(getApplicationContext(),"取消授权");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			DialogView.toastShow(getApplicationContext(),"Auth exception : " + e.getMessage());
		}
	}

	
	/**
	 * Holder for one share target: drawable id, label, and the tag that onClick switches on.
	 */
	class ShareItem {
		private int img;
		private String name;
		private int tag;
		
		public int getImg() {
			return img;
		}
		public void setImg(int img) {
			this.img = img;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getTag() {
			return tag;
		}
		public void setTag(int tag) {
			this.tag = tag;
		}
	}

}
