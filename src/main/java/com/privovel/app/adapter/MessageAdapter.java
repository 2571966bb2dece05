/*
 * Feeds a chat list view with one row per TalkMessageItem. It picks one of eight row layouts from
 * the message type and draws incoming messages on the left and outgoing ones on the right. getView
 * inflates or reuses a row, keeps its widgets in a holder for that type, and stores the row
 * position in the holder's time view tag. It then fills the widgets and attaches click listeners
 * that read that tag. The listeners either start activities or voice playback themselves, or post
 * numbered messages carrying the item or position to the Handler passed to the constructor. Voice
 * playback state is shared by all voice rows, and the set of rows that show a time label is
 * rebuilt on every notifyDataSetChanged call.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.MapShowActivity;
import com.privovel.app.activity.contact.ContactInfoActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.enums.MessageType;
import com.privovel.app.handler.RecorderHandler;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.ShareLocationModle;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.recorder.SpeexDecoder;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.DateUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.ImageGalleryUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.PictureShowUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.Utils;
import com.privovel.app.view.giftext.GifText;
import com.privovel.app.zxing.EncodeHelp;
import com.google.zxing.WriterException;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;

public class MessageAdapter extends BaseAdapter{
	
	/**
	 * Matches a bracketed token with no whitespace inside, lazily, so "[a][b]" gives two matches,
	 * "a" and "b", rather than one spanning both.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	/**
	 * Application context taken from the activity; it is used for resources, inflation and
	 * starting activities. Because it is not an Activity, every Intent started from it adds
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	private Context mContext;
	/**
	 * The list reference passed to the constructor; row positions, listener indexes and the
	 * time-label set all index into it, and listeners read it again at click time.
	 */
	private List<TalkMessageItem> mMsgList;
	/**
	 * Created from the application context in the constructor and used to inflate every row layout
	 * in getView.
	 */
	private LayoutInflater mInflater;
	/**
	 * Chat partner whose head image is shown on every left-side (incoming) row and on the welcome
	 * rows.
	 */
	private ContactBaseBean user;
	/**
	 * Receives every numbered message the listeners post: retry upload, head click, long press,
	 * played, playback stop and finish, picture open.
	 */
	private Handler handler;
	/**
	 * Activity kept for reading the screen metrics in the constructor and for opening the image
	 * gallery from a picture click.
	 */
	private Activity iBase;
	/**
	 * Holder of the voice row whose playback was last started; a later voice click stops it first
	 * and sends it to the handler as the row to reset.
	 */
	private ViewHolderVoice holderLast;
	
	/**标志语音消息是否正在播放**/
	private boolean isPlaying = false;
	
	/**自动播放的位置**/
	private int nowAutoPlay = -1;

	/**
	 * Positions whose time label is shown; filled only by SetShowTimes, which runs after each
	 * notifyDataSetChanged.
	 */
	private Set<Integer> setShowTime = new HashSet<Integer>();

	/**
	 * Stores the collaborators and reads the current screen width in pixels into width, which
	 * later sizes location cards and QR images.
	 */
	public MessageAdapter(List<TalkMessageItem> msgList,ContactBaseBean user,Handler handler,Activity iBase){
		this.mContext = iBase.getApplicationContext();
		this.iBase = iBase;
		this.mMsgList = msgList;
		this.mInflater = LayoutInflater.from(mContext);
		this.user = user;
		this.handler = handler;
		DisplayMetrics dm = new DisplayMetrics();
		iBase.getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
	}
	
	@Override
	public int getCount() {
		return mMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps the message type string to a view type. NormalChat gives 0, VoiceChat 1, ShareChat 2,
	 * ImageChat 3, WelComeChatByCome 4, ShareNameCard 6 and ShareLocation 7. Any other type falls
	 * through to 5, which draws the welcome layout with a fixed tip. A null type string throws
	 * here, since equals is called on it.
	 */
	@Override
	public int getItemViewType(int position) {
		String mType = mMsgList.get(position).getMt();
		return mType.equals(MessageType.NormalChat.getType_())?0:
			mType.equals(MessageType.VoiceChat.getType_())?1:
				mType.equals(MessageType.ShareChat.getType_())?2:
					mType.equals(MessageType.ImageChat.getType_())?3:
						mType.equals(MessageType.WelComeChatByCome.getType_())?4:
							mType.equals(MessageType.ShareNameCard.getType_())?6:
								mType.equals(MessageType.ShareLocation.getType_())?7:5;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must be one more than the largest value getItemViewType returns (7). The list only hands
		// getView a recycled row of the same type, which is what lets the reuse branch cast the
		// tag to the holder class.
		return 8;
	}
	
	/**
	 * Position of the voice row to start playing automatically; -1 means none. OnVoiceClick also
	 * sets it to the row it starts.
	 */
	public int getNowAutoPlay() {
		return nowAutoPlay;
	}

	public void setNowAutoPlay(int nowAutoPlay) {
		this.nowAutoPlay = nowAutoPlay;
	}

	/**
	 * Screen width in pixels, set once in the constructor.
	 */
	int width;
	/**
	 * Builds one row in three steps: get a holder (new or from the reused row), compute shared
	 * values for the item, then fill the layout for its type and attach listeners. The position is
	 * written to the holder's time view tag before any listener is built, because most listener
	 * constructors read their index from that tag. Without it, a reused row's listeners would act
	 * on the row's old position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderNormal viewHolderNormal = null;
		ViewHolderShare viewHolderShare = null;
		ViewHolderVoice viewHolderVoice = null;
		ViewHolderPicture viewHolderPicture = null;
		ViewHolderWelcome viewHolderWelcome = null;
		ViewHolderShareNameCard viewHolderNameCard = null;
		ViewHolderShareLocation viewHolderLocation = null;
		int type = getItemViewType(position);
		// A new row: inflate the layout for the type, look up its widgets once, and keep the
		// holder as the row's tag so reuse needs no further lookups.
		if(convertView==null){
			switch(type){
			case 0:
				// Inflated without a parent, so layout attributes on the root of the item layout
				// are not applied from a parent.
				convertView = mInflater.inflate(R.layout.item_chat_normal, null);
				viewHolderNormal = new ViewHolderNormal();
				viewHolderNormal.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				viewHolderNormal.imgHeadRight = (ImageView)convertView.findViewById(R.id.imgHeadRight);
				viewHolderNormal.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderNormal.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				viewHolderNormal.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);
				viewHolderNormal.imgErrorRight = (ImageView)convertView.findViewById(R.id.imgErrorRight);
				viewHolderNormal.tvChatLeft = (GifText)convertView.findViewById(R.id.tvChatLeft);
				viewHolderNormal.tvChatRight = (GifText)convertView.findViewById(R.id.tvChatRight);
				viewHolderNormal.proRight = (ProgressBar)convertView.findViewById(R.id.proRight);
				// The holder becomes the row's tag; the reuse branch casts that tag back by view
				// type.
				convertView.setTag(viewHolderNormal);
				//将position保存到tag
				viewHolderNormal.tvTime.setTag(position);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.item_chat_voice, null);
				viewHolderVoice = new ViewHolderVoice();
				viewHolderVoice.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				viewHolderVoice.imgHeadRight = (ImageView)convertView.findViewById(R.id.imgHeadRight);
				viewHolderVoice.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderVoice.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				viewHolderVoice.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);
				viewHolderVoice.tvVoiceLengthLeft = (TextView)convertView.findViewById(R.id.tvVoiceLengthLeft);
				viewHolderVoice.tvVoiceLengthRight = (TextView)convertView.findViewById(R.id.tvVoiceLengthRight);
				viewHolderVoice.proRight = (ProgressBar)convertView.findViewById(R.id.proRight);
				viewHolderVoice.imgErrorRight = (ImageView)convertView.findViewById(R.id.imgErrorRight);
				viewHolderVoice.imgPlayed = (ImageView)convertView.findViewById(R.id.imgPlayed);
				viewHolderVoice.tvVoiceLeft = (TextView)convertView.findViewById(R.id.tvVoiceLeft);
				viewHolderVoice.tvVoiceRight = (TextView)convertView.findViewById(R.id.tvVoiceRight);
				convertView.setTag(viewHolderVoice);
				//将position保存到tag
				viewHolderVoice.tvTime.setTag(position);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.item_chat_share, null);
				viewHolderShare = new ViewHolderShare();
				viewHolderShare.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				viewHolderShare.imgHeadRight = (ImageView)convertView.findViewById(R.id.imgHeadRight);
				viewHolderShare.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderShare.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				viewHolderShare.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);
				viewHolderShare.layShareLeft = (LinearLayout)convertView.findViewById(R.id.layShareLeft);
				viewHolderShare.layShareRight = (LinearLayout)convertView.findViewById(R.id.layShareRight);
				viewHolderShare.tvShareLeftTitle = (TextView)convertView.findViewById(R.id.tvShareLeftTitle);
				viewHolderShare.tvShareRightTitle = (TextView)convertView.findViewById(R.id.tvShareRightTitle);
				viewHolderShare.tvShareLeftContent = (GifText)convertView.findViewById(R.id.tvShareLeftContent);
				viewHolderShare.tvShareRightContent = (GifText)convertView.findViewById(R.id.tvShareRightContent);
				viewHolderShare.imgShareLeft = (ImageView)convertView.findViewById(R.id.imgShareLeft);
				viewHolderShare.imgShareRight = (ImageView)convertView.findViewById(R.id.imgShareRight);
				convertView.setTag(viewHolderShare);
				//将position保存到tag
				viewHolderShare.tvTime.setTag(position);
				break;
			case 3:
				convertView = mInflater.inflate(R.layout.item_chat_picture, null);
				viewHolderPicture = new ViewHolderPicture();
				viewHolderPicture.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				viewHolderPicture.imgHeadRight = (ImageView)convertView.findViewById(R.id.imgHeadRight);
				viewHolderPicture.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderPicture.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				viewHolderPicture.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);
				viewHolderPicture.layPicLeft = (LinearLayout)convertView.findViewById(R.id.layPicLeft);
				viewHolderPicture.layPicRight = (LinearLayout)convertView.findViewById(R.id.layPicRight);
				viewHolderPicture.imgErrorRight = (ImageView)convertView.findViewById(R.id.imgErrorRight);
				viewHolderPicture.imgPicLeft = (ImageView)convertView.findViewById(R.id.imgPicLeft);
				viewHolderPicture.imgPicRight = (ImageView)convertView.findViewById(R.id.imgPicRight);
				viewHolderPicture.proRight = (ProgressBar)convertView.findViewById(R.id.proRight);
				convertView.setTag(viewHolderPicture);
				//将position保存到tag
				viewHolderPicture.tvTime.setTag(position);
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.item_chat_welcome, null);
				viewHolderWelcome = new ViewHolderWelcome();
				viewHolderWelcome.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderWelcome.tvTip = (TextView)convertView.findViewById(R.id.tvTip);
				viewHolderWelcome.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				convertView.setTag(viewHolderWelcome);
				//将position保存到tag
				viewHolderWelcome.tvTime.setTag(position);
				break;
			// Fallback type reuses the welcome layout and holder; only the tip text set later
			// tells it apart from type 4.
			case 5:
				convertView = mInflater.inflate(R.layout.item_chat_welcome, null);
				viewHolderWelcome = new ViewHolderWelcome();
				viewHolderWelcome.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderWelcome.tvTip = (TextView)convertView.findViewById(R.id.tvTip);
				viewHolderWelcome.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				convertView.setTag(viewHolderWelcome);
				//将position保存到tag
				viewHolderWelcome.tvTime.setTag(position);
				break;
			case 6:
				convertView = mInflater.inflate(R.layout.item_chat_share_name_card, null);
				viewHolderNameCard = new ViewHolderShareNameCard();
				viewHolderNameCard.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				viewHolderNameCard.imgHeadRight = (ImageView)convertView.findViewById(R.id.imgHeadRight);
				viewHolderNameCard.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderNameCard.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				viewHolderNameCard.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);
				viewHolderNameCard.layShareLeft = (LinearLayout)convertView.findViewById(R.id.layShareLeft);
				viewHolderNameCard.layShareRight = (LinearLayout)convertView.findViewById(R.id.layShareRight);
				viewHolderNameCard.tvShareLeftContent = (TextView)convertView.findViewById(R.id.tvShareLeftContent);
				viewHolderNameCard.tvShareRightContent = (TextView)convertView.findViewById(R.id.tvShareRightContent);
				viewHolderNameCard.imgShareLeft = (ImageView)convertView.findViewById(R.id.imgShareLeft);
				viewHolderNameCard.imgShareRight = (ImageView)convertView.findViewById(R.id.imgShareRight);
				convertView.setTag(viewHolderNameCard);
				//将position保存到tag
				viewHolderNameCard.tvTime.setTag(position);
				break;
			case 7:
				convertView = mInflater.inflate(R.layout.item_chat_share_location, null);
				viewHolderLocation = new ViewHolderShareLocation();
				viewHolderLocation.imgHeadLeft = (ImageView)convertView.findViewById(R.id.imgHeadLeft);
				viewHolderLocation.imgHeadRight = (ImageView)convertView.findViewById(R.id.imgHeadRight);
				viewHolderLocation.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
				viewHolderLocation.layLeft = (LinearLayout)convertView.findViewById(R.id.layLeft);
				viewHolderLocation.layRight = (LinearLayout)convertView.findViewById(R.id.layRight);
				
				viewHolderLocation.layShareLeft = (LinearLayout)convertView.findViewById(R.id.layShareLeft);
				viewHolderLocation.layShareRight = (LinearLayout)convertView.findViewById(R.id.layShareRight);
				viewHolderLocation.tvNameLeft = (TextView)convertView.findViewById(R.id.tvNameLeft);
				viewHolderLocation.tvNameRight = (TextView)convertView.findViewById(R.id.tvNameRight);
				viewHolderLocation.tvAddressLeft = (TextView)convertView.findViewById(R.id.tvAddressLeft);
				viewHolderLocation.tvAddressRight = (TextView)convertView.findViewById(R.id.tvAddressRight);
				viewHolderLocation.imgShareLeft = (ImageView)convertView.findViewById(R.id.imgShareLeft);
				viewHolderLocation.imgShareRight = (ImageView)convertView.findViewById(R.id.imgShareRight);
				
				// Location card width is three quarters of the screen width less 90dp, and its
				// height is two thirds of that. Example: width 1080 with 90dp = 270px gives (1080
				// - 270) * 3/4 = 607, height 607 * 2/3 = 404, with integer division throughout.
				// The size is set once, at inflation, and kept on reuse.
				int w = (width - DensityUtil.dip2px(mContext, 90)) * 3/4;
				ViewGroup.LayoutParams lpLeft = viewHolderLocation.layShareLeft.getLayoutParams();
				lpLeft.width = w;
                lpLeft.height = w * 2/3;
                viewHolderLocation.layShareLeft.setLayoutParams(lpLeft);
                ViewGroup.LayoutParams lpRight = viewHolderLocation.layShareRight.getLayoutParams();
                lpRight.width = w;
                lpRight.height = w * 2/3;
                viewHolderLocation.layShareRight.setLayoutParams(lpRight);
				
				convertView.setTag(viewHolderLocation);
				//将position保存到tag
				viewHolderLocation.tvTime.setTag(position);
				break;
			}
		}else{
			// A reused row: take the holder from the row's tag; the cast matches because the list
			// reuses rows only within the same view type.
			switch(type){
			case 0:
				viewHolderNormal = (ViewHolderNormal)convertView.getTag();
				//将position保存到tag
				viewHolderNormal.tvTime.setTag(position);
				break;
			case 1:
				viewHolderVoice = (ViewHolderVoice)convertView.getTag();
				//将position保存到tag
				viewHolderVoice.tvTime.setTag(position);
				break;
			case 2:
				viewHolderShare = (ViewHolderShare)convertView.getTag();
				//将position保存到tag
				viewHolderShare.tvTime.setTag(position);
				break;
			case 3:
				viewHolderPicture = (ViewHolderPicture)convertView.getTag();
				//将position保存到tag
				viewHolderPicture.tvTime.setTag(position);
				break;
			case 4:
				viewHolderWelcome = (ViewHolderWelcome)convertView.getTag();
				//将position保存到tag
				viewHolderWelcome.tvTime.setTag(position);
				break;
			case 5:
				viewHolderWelcome = (ViewHolderWelcome)convertView.getTag();
				//将position保存到tag
				viewHolderWelcome.tvTime.setTag(position);
				break;
			case 6:
				viewHolderNameCard = (ViewHolderShareNameCard)convertView.getTag();
				//将position保存到tag
				viewHolderNameCard.tvTime.setTag(position);
				break;
			case 7:
				viewHolderLocation = (ViewHolderShareLocation)convertView.getTag();
				//将position保存到tag
				viewHolderLocation.tvTime.setTag(position);
				break;
			}
		}
		
		TalkMessageItem item = mMsgList.get(position);
		// A flag of 1 for the incoming field means a left-side row; any other value gives a
		// right-side row. The time label is shown only for positions in setShowTime.
		boolean isCome = item.getIc()==1?true:false;
		boolean isShowTime = setShowTime.contains(position)?true:false;
		// An upload flag of 0 marks a failed send. The loading flag, when non-zero, overrides it
		// and shows the progress bar instead of the error icon.
		int isUploadOk = item.getIu();
		boolean isShowLoading = (item.getIsl()==0)?false:true;
		boolean isPlayed = (item.getIp()==0)?false:true;
		//声音图画的大小
		int chat_voice_draw_size = DensityUtil.dip2px(mContext.getResources(), mContext.getResources().getInteger(R.integer.chat_voice_draw_size));
		//设置声音的长度
		int length_dp = 0;
		// Voice bubble width in dp grows by 10 per unit of voice length from a base of 60.
		// Example: length 5 gives 110dp. Non-voice rows keep 0.
		if(item.getMt().equals(MessageType.VoiceChat.getType_())){
			length_dp = 60+(item.getVl()*10);
    	}
		// Caps the width at 185dp. A length of 12 gives 180dp; 13 or more gives 190, which is cut
		// to 185.
		if(length_dp>165+20){
			length_dp = 165+20;
		}
		//作为最终的宽度参数
		int length_px = DensityUtil.dip2px(mContext.getResources(), length_dp);
		
		// Each case sets the time label, the send status where the type has one, the side, the
		// content, and then the listeners. Every widget is set in both branches, because a reused
		// row may carry state from another message.
		switch(type){
		case 0:
			
			// Hidden also when the item has no time, even if its position is in the set.
			if(isShowTime && item.getTime() != 0){
				viewHolderNormal.tvTime.setVisibility(View.VISIBLE);
				viewHolderNormal.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			}else{
				viewHolderNormal.tvTime.setVisibility(View.GONE);
			}
			// Both the progress bar and the error icon are always set explicitly, because a reused
			// row may still show them from another message.
			if(isShowLoading){
				viewHolderNormal.proRight.setVisibility(View.VISIBLE);
				viewHolderNormal.imgErrorRight.setVisibility(View.GONE);
			}else{
				viewHolderNormal.proRight.setVisibility(View.GONE);
				if(isUploadOk == 0){
					viewHolderNormal.imgErrorRight.setVisibility(View.VISIBLE);
				}else{
					viewHolderNormal.imgErrorRight.setVisibility(View.GONE);
				}
			}
			// Only one of the two side layouts is visible. Incoming rows use the partner's avatar
			// and outgoing rows the logged-in user's photo.
			if(isCome){
				viewHolderNormal.layLeft.setVisibility(View.VISIBLE);
				viewHolderNormal.layRight.setVisibility(View.GONE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderNormal.imgHeadLeft, user.getUserHeadImageUrl());
				viewHolderNormal.tvChatLeft.setMyText(item.getM());
				// The shared movement method lets links in the text be tapped, but it ignores
				// releases after a long press so that the long-press listener can act instead.
				viewHolderNormal.tvChatLeft.setMovementMethod(LocalLinkMovementMethod.getInstance());
			}else{
				viewHolderNormal.layLeft.setVisibility(View.GONE);
				viewHolderNormal.layRight.setVisibility(View.VISIBLE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderNormal.imgHeadRight, AccountUtil.getUser().getUser_photo());
				viewHolderNormal.tvChatRight.setMyText(item.getM());
				viewHolderNormal.tvChatRight.setMovementMethod(LocalLinkMovementMethod.getInstance());
			}
			// Both sides get listeners whichever is visible. Head and long-press listeners take
			// the position directly, and the others read it from the tag set above.
			viewHolderNormal.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			viewHolderNormal.imgHeadRight.setOnClickListener(new OnHeadClick(position));
			viewHolderNormal.tvChatLeft.setOnClickListener(new OnNormalClick(viewHolderNormal));
			viewHolderNormal.tvChatRight.setOnClickListener(new OnNormalClick(viewHolderNormal));
			viewHolderNormal.tvChatLeft.setOnLongClickListener(new OnLongClick(position));
			viewHolderNormal.tvChatRight.setOnLongClickListener(new OnLongClick(position));
			break;
		case 1:
			if(isShowTime && item.getTime() != 0){
				viewHolderVoice.tvTime.setVisibility(View.VISIBLE);
				viewHolderVoice.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			}else{
				viewHolderVoice.tvTime.setVisibility(View.GONE);
			}
			if(isShowLoading){
				viewHolderVoice.proRight.setVisibility(View.VISIBLE);
				viewHolderVoice.imgErrorRight.setVisibility(View.GONE);
			}else{
				viewHolderVoice.proRight.setVisibility(View.GONE);
				if(isUploadOk == 0){
					viewHolderVoice.imgErrorRight.setVisibility(View.VISIBLE);
				}else{
					viewHolderVoice.imgErrorRight.setVisibility(View.GONE);
				}
			}
			if(isCome){
				viewHolderVoice.layLeft.setVisibility(View.VISIBLE);
				viewHolderVoice.layRight.setVisibility(View.GONE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderVoice.imgHeadLeft, user.getUserHeadImageUrl());
				// Shows the voice length followed by two apostrophes, e.g. 5 becomes 5''.
				viewHolderVoice.tvVoiceLengthLeft.setText(item.getVl()+"''");
				viewHolderVoice.tvVoiceLeft.setWidth(length_px);
				// Resets the icon to the static drawable, replacing any animated one left on a
				// reused row by an earlier playback.
				Drawable imgChatFrom = mContext.getResources().getDrawable(R.drawable.chatfrom_voice_playing);
				imgChatFrom.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
				viewHolderVoice.tvVoiceLeft.setCompoundDrawables(imgChatFrom, null, null, null);
				// The unplayed marker is shown only on incoming rows whose played flag is 0.
				viewHolderVoice.imgPlayed.setVisibility(isPlayed?View.GONE:View.VISIBLE);
			}else{
				viewHolderVoice.layLeft.setVisibility(View.GONE);
				viewHolderVoice.layRight.setVisibility(View.VISIBLE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderVoice.imgHeadRight, AccountUtil.getUser().getUser_photo());
				
				viewHolderVoice.tvVoiceRight.setWidth(length_px);
				Drawable imgChatTo = mContext.getResources().getDrawable(R.drawable.chatto_voice_playing);
				imgChatTo.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
				viewHolderVoice.tvVoiceRight.setCompoundDrawables(null, null, imgChatTo, null);
				viewHolderVoice.tvVoiceLengthRight.setText(item.getVl()+"''");
			}
			//监听
			viewHolderVoice.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			viewHolderVoice.imgHeadRight.setOnClickListener(new OnHeadClick(position));
			viewHolderVoice.tvVoiceLeft.setOnClickListener(new OnVoiceClick(viewHolderVoice));
			viewHolderVoice.tvVoiceRight.setOnClickListener(new OnVoiceClick(viewHolderVoice));
			viewHolderVoice.tvVoiceLeft.setOnLongClickListener(new OnLongClick(position));
			viewHolderVoice.tvVoiceRight.setOnLongClickListener(new OnLongClick(position));
			//自动播放
			if(getNowAutoPlay() == position){
				// Auto-play clicks the left bubble even for outgoing rows. OnVoiceClick picks the
				// animation side from the item, not from the clicked view. It marks the item
				// played before playing, so a redraw of the same row does not start it again.
				if(!isPlayed){
					viewHolderVoice.tvVoiceLeft.performClick();
				}
			}
			break;
		case 2:
			if(isShowTime && item.getTime() != 0){
				viewHolderShare.tvTime.setVisibility(View.VISIBLE);
				viewHolderShare.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			}else{
				viewHolderShare.tvTime.setVisibility(View.GONE);
			}
			if(isCome){
				viewHolderShare.layLeft.setVisibility(View.VISIBLE);
				viewHolderShare.layRight.setVisibility(View.GONE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderShare.imgHeadLeft, user.getUserHeadImageUrl());
				if(!StringUtil.isEmpty(item.getM())){
					viewHolderShare.tvShareLeftTitle.setVisibility(View.VISIBLE);
					viewHolderShare.tvShareLeftTitle.setText(item.getM());
				}else{
					viewHolderShare.tvShareLeftTitle.setVisibility(View.GONE);
				}
				viewHolderShare.tvShareLeftContent.setMyText(item.getSc());
				// Share thumbnails are 60dp square, or 90dp when the title is the fixed QR-share
				// title.
				int size = 60;
				if ("二维码分享".equals(item.getM())) {
					size = 90;
					try {
						// For a QR share, the share content itself is encoded into a square code
						// one fifth of the screen width wide (1080px gives 216px). An encoding
						// failure shows an error drawable instead.
						Bitmap bp = EncodeHelp.getInstance().Create2DCode(
								item.getSc(), width * 1 / 5);
						viewHolderShare.imgShareLeft.setImageBitmap(bp);
					} catch (WriterException e) {
						viewHolderShare.imgShareLeft.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qr_error));
						e.printStackTrace();
					}
				}else{
					ImageDisplayUtil.getAvatar(mContext, viewHolderShare.imgShareLeft,item.getIurl());
				}
				// The thumbnail size is set on every bind, since a reused row may have held the
				// other size.
				ViewGroup.LayoutParams lp = viewHolderShare.imgShareLeft.getLayoutParams();
				lp.width = DensityUtil.dip2px(mContext, size);
				lp.height = DensityUtil.dip2px(mContext, size);
				viewHolderShare.imgShareLeft.setLayoutParams(lp);
			}else{
				viewHolderShare.layLeft.setVisibility(View.GONE);
				viewHolderShare.layRight.setVisibility(View.VISIBLE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderShare.imgHeadRight, AccountUtil.getUser().getUser_photo());
				if(!StringUtil.isEmpty(item.getM())){
					viewHolderShare.tvShareRightTitle.setVisibility(View.VISIBLE);
					viewHolderShare.tvShareRightTitle.setText(item.getM());
				}else{
					viewHolderShare.tvShareRightTitle.setVisibility(View.GONE);
				}
				viewHolderShare.tvShareRightContent.setMyText(item.getSc());
				int size = 60;
				if ("二维码分享".equals(item.getM())) {
					size = 90;
					try {
						Bitmap bp = EncodeHelp.getInstance().Create2DCode(
								item.getSc(), width * 1 / 5);
						viewHolderShare.imgShareRight.setImageBitmap(bp);
					} catch (WriterException e) {
						viewHolderShare.imgShareRight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.qr_error));
						e.printStackTrace();
					}
				}else{
					ImageDisplayUtil.getAvatar(mContext, viewHolderShare.imgShareRight,item.getIurl());
				}
				ViewGroup.LayoutParams lp = viewHolderShare.imgShareRight.getLayoutParams();
				lp.width = DensityUtil.dip2px(mContext, size);
				lp.height = DensityUtil.dip2px(mContext, size);
				viewHolderShare.imgShareRight.setLayoutParams(lp);
			}
			viewHolderShare.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			viewHolderShare.imgHeadRight.setOnClickListener(new OnHeadClick(position));
			viewHolderShare.layShareLeft.setOnClickListener(new OnShareClick(viewHolderShare));
			viewHolderShare.layShareRight.setOnClickListener(new OnShareClick(viewHolderShare));
			viewHolderShare.layShareLeft.setOnLongClickListener(new OnLongClick(position));
			viewHolderShare.layShareRight.setOnLongClickListener(new OnLongClick(position));
			break;
		case 3:
			if(isShowTime && item.getTime() != 0){
				viewHolderPicture.tvTime.setVisibility(View.VISIBLE);
				viewHolderPicture.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			}else{
				viewHolderPicture.tvTime.setVisibility(View.GONE);
			}
			if(isShowLoading){
				viewHolderPicture.proRight.setVisibility(View.VISIBLE);
				viewHolderPicture.imgErrorRight.setVisibility(View.GONE);
			}else{
				viewHolderPicture.proRight.setVisibility(View.GONE);
				if(isUploadOk == 0){
					viewHolderPicture.imgErrorRight.setVisibility(View.VISIBLE);
				}else{
					viewHolderPicture.imgErrorRight.setVisibility(View.GONE);
				}
			}
			// The message text of a picture item is its image address; it is rewritten to request
			// a 120dp square version before display.
			String picUrl = item.getM();
			int size = DensityUtil.dip2px(mContext.getResources(), 120);
			picUrl = ImageDisplayUtil.getSquareSize(picUrl, size, size, "s");
			if(isCome){
				viewHolderPicture.layLeft.setVisibility(View.VISIBLE);
				viewHolderPicture.layRight.setVisibility(View.GONE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderPicture.imgHeadLeft, user.getUserHeadImageUrl());
				// Both sides load the same rewritten address; the local image path is read on the
				// outgoing side but not passed on.
				PictureShowUtil.ShowPicture(mContext, viewHolderPicture.imgPicLeft, picUrl, 0, 0);
			}else{
				viewHolderPicture.layLeft.setVisibility(View.GONE);
				viewHolderPicture.layRight.setVisibility(View.VISIBLE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderPicture.imgHeadRight, AccountUtil.getUser().getUser_photo());
				item.getImg_local_path();
				PictureShowUtil.ShowPicture(mContext, viewHolderPicture.imgPicRight, picUrl, 0, 0);
			}
			viewHolderPicture.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			viewHolderPicture.imgHeadRight.setOnClickListener(new OnHeadClick(position));
			viewHolderPicture.imgPicLeft.setOnClickListener(new OnPictureClick(viewHolderPicture));
			viewHolderPicture.imgPicRight.setOnClickListener(new OnPictureClick(viewHolderPicture));
			viewHolderPicture.imgPicLeft.setOnLongClickListener(new OnLongClick(position));
			viewHolderPicture.imgPicRight.setOnLongClickListener(new OnLongClick(position));
			break;
		case 4:
			// Welcome rows always show their time text, unlike the other types, which check the
			// time-label set.
			ImageDisplayUtil.getAvatar(mContext, viewHolderWelcome.imgHeadLeft, user.getUserHeadImageUrl());
			viewHolderWelcome.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			viewHolderWelcome.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			break;
		case 5:
			ImageDisplayUtil.getAvatar(mContext, viewHolderWelcome.imgHeadLeft, user.getUserHeadImageUrl());
			viewHolderWelcome.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			// The fallback type writes a fixed tip; type 4 keeps whatever text the layout defines.
			viewHolderWelcome.tvTip.setText("我已经是您的好友了，快来和我对话吧～");
			viewHolderWelcome.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			break;
		case 6:
			if(isShowTime && item.getTime() != 0){
				viewHolderNameCard.tvTime.setVisibility(View.VISIBLE);
				viewHolderNameCard.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			}else{
				viewHolderNameCard.tvTime.setVisibility(View.GONE);
			}
			if(isCome){
				viewHolderNameCard.layLeft.setVisibility(View.VISIBLE);
				viewHolderNameCard.layRight.setVisibility(View.GONE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderNameCard.imgHeadLeft, user.getUserHeadImageUrl());
				// The share content is JSON parsed into a contact, whose name and head image fill
				// the card. A null parse result throws on the next line.
				ContactBaseBean cbs = JSONObject.parseObject(item.getSc(), ContactBaseBean.class);
				viewHolderNameCard.tvShareLeftContent.setText(cbs.getUserName());
				ImageDisplayUtil.getAvatar(mContext, viewHolderNameCard.imgShareLeft, cbs.getUserHeadImageUrl());
			}else{
				viewHolderNameCard.layLeft.setVisibility(View.GONE);
				viewHolderNameCard.layRight.setVisibility(View.VISIBLE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderNameCard.imgHeadRight, AccountUtil.getUser().getUser_photo());
				ContactBaseBean cbs = JSONObject.parseObject(item.getSc(), ContactBaseBean.class);
				viewHolderNameCard.tvShareRightContent.setText(cbs.getUserName());
				ImageDisplayUtil.getAvatar(mContext, viewHolderNameCard.imgShareRight, cbs.getUserHeadImageUrl());
			}
			viewHolderNameCard.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			viewHolderNameCard.imgHeadRight.setOnClickListener(new OnHeadClick(position));
			viewHolderNameCard.layShareLeft.setOnClickListener(new OnShareNameCardClick(viewHolderNameCard));
			viewHolderNameCard.layShareRight.setOnClickListener(new OnShareNameCardClick(viewHolderNameCard));
			viewHolderNameCard.layShareLeft.setOnLongClickListener(new OnLongClick(position));
			viewHolderNameCard.layShareRight.setOnLongClickListener(new OnLongClick(position));
			break;
		case 7:
			if(isShowTime && item.getTime() != 0){
				viewHolderLocation.tvTime.setVisibility(View.VISIBLE);
				viewHolderLocation.tvTime.setText(DateUtil.toStringDateFromNow(item.getTime()));
			}else{
				viewHolderLocation.tvTime.setVisibility(View.GONE);
			}
			if(isCome){
				viewHolderLocation.layLeft.setVisibility(View.VISIBLE);
				viewHolderLocation.layRight.setVisibility(View.GONE);
				ImageDisplayUtil.getAvatar(mContext, viewHolderLocation.imgHeadLeft, user.getUserHeadImageUrl());
				// The share content is JSON parsed into a location. A null name hides the name
				// line, and the address is always set.
				ShareLocationModle location = JSONObject.parseObject(item.getSc(), ShareLocationModle.class);
				String name = location.getName();
				if(name == null){
					viewHolderLocation.tvNameLeft.setVisibility(View.GONE);
				}else{
					viewHolderLocation.tvNameLeft.setVisibility(View.VISIBLE);
					viewHolderLocation.tvNameLeft.setText(name);
				}
				viewHolderLocation.tvAddressLeft.setText(location.getAddress());
				if(location.getUrl() != null){
					// The placeholder bitmap is decoded once and shared by all location rows until
					// recycleBitmap releases it.
					if(defaultMap == null){
						defaultMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.location_msg);
					}
					// Loads the location image address, passing the shared placeholder for both
					// bitmap arguments. Without an address, the row shows the placeholder drawable
					// directly.
					FinalBitmap fb = FinalBitmap.create(mContext);
					fb.display(viewHolderLocation.imgShareLeft, location.getUrl(),defaultMap,defaultMap);
				}else{
					viewHolderLocation.imgShareLeft.setImageResource(R.drawable.location_msg);
				}
			}else{
				viewHolderLocation.layLeft.setVisibility(View.GONE);
				viewHolderLocation.layRight.setVisibility(View.VISIBLE);
			    ImageDisplayUtil.getAvatar(mContext, viewHolderLocation.imgHeadRight, AccountUtil.getUser().getUser_photo());
				ShareLocationModle location = JSONObject.parseObject(item.getSc(), ShareLocationModle.class);
				String name = location.getName();
				if(name == null){
					viewHolderLocation.tvNameRight.setVisibility(View.GONE);
				}else{
					viewHolderLocation.tvNameRight.setVisibility(View.VISIBLE);
					viewHolderLocation.tvNameRight.setText(name);
				}
				viewHolderLocation.tvAddressRight.setText(location.getAddress());
				if(location.getUrl() != null){
					if(defaultMap == null){
						defaultMap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.location_msg);
					}
					FinalBitmap fb = FinalBitmap.create(mContext);
					fb.display(viewHolderLocation.imgShareRight, location.getUrl(),defaultMap,defaultMap);
				}else{
					viewHolderLocation.imgShareRight.setImageResource(R.drawable.location_msg);
				}
			}
			viewHolderLocation.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
			viewHolderLocation.imgHeadRight.setOnClickListener(new OnHeadClick(position));
			viewHolderLocation.layShareLeft.setOnClickListener(new OnLocationClick(viewHolderLocation));
			viewHolderLocation.layShareRight.setOnClickListener(new OnLocationClick(viewHolderLocation));
			viewHolderLocation.layShareLeft.setOnLongClickListener(new OnLongClick(position));
			viewHolderLocation.layShareRight.setOnLongClickListener(new OnLongClick(position));
			break;
		}
		return convertView;
	}
	

	/**
	 * True from a started voice playback until a click on the same row stops it or
	 * setPlaying(false) is called.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	
	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Widgets of a normal text row. The tvTime tag carries the row position for the listeners;
	 * only the right side has send status widgets.
	 */
	public class ViewHolderNormal{
		public ImageView imgHeadLeft,imgHeadRight;//头像
		public TextView tvTime;//时间
		public LinearLayout layLeft,layRight;
		public ImageView imgErrorRight;//重试
		public GifText tvChatLeft,tvChatRight;//聊天内容
		public ProgressBar proRight;
	}
	
	/**
	 * Shared placeholder for location images; null until the first location row with an address,
	 * and again after recycleBitmap.
	 */
	Bitmap defaultMap;
	
	/**
	 * Widgets of a location row; the two card layouts are sized at inflation from the screen
	 * width.
	 */
	public class ViewHolderShareLocation{
		public ImageView imgHeadLeft,imgHeadRight;//头像
		public TextView tvTime;//时间
		public LinearLayout layLeft,layRight;
		public LinearLayout layShareLeft,layShareRight;
		public TextView tvNameLeft,tvNameRight;//位置名称
		public TextView tvAddressLeft,tvAddressRight;
		public ImageView imgShareLeft,imgShareRight;
	}
	
	/**
	 * Widgets of a name card row; clicks open the contact named by the message text.
	 */
	public class ViewHolderShareNameCard{
		public ImageView imgHeadLeft,imgHeadRight;//头像
		public TextView tvTime;//时间
		public LinearLayout layLeft,layRight;
		public LinearLayout layShareLeft,layShareRight;
		public TextView tvShareLeftContent,tvShareRightContent;//分享的内容
		public ImageView imgShareLeft,imgShareRight;
	}
	
	/**
	 * Widgets of a link, phone or QR share row; the content views are GifText so they can render
	 * the shared text.
	 */
	public class ViewHolderShare{
		public ImageView imgHeadLeft,imgHeadRight;//头像
		public TextView tvTime;//时间
		public LinearLayout layLeft,layRight;
		public LinearLayout layShareLeft,layShareRight;
		public TextView tvShareLeftTitle,tvShareRightTitle;//分享的标题
		public GifText tvShareLeftContent,tvShareRightContent;//分享的内容
		public ImageView imgShareLeft,imgShareRight;
	}
	
	/**
	 * Widgets of a picture row; only the right side has send status widgets.
	 */
	public class ViewHolderPicture{
		public ImageView imgHeadLeft,imgHeadRight;//头像
		public TextView tvTime;//时间
		public LinearLayout layLeft,layRight;
		public LinearLayout layPicLeft,layPicRight;
		public ImageView imgErrorRight;//重试
		public ImageView imgPicLeft,imgPicRight;
		public ProgressBar proRight;
	}
	
	/**
	 * Widgets of a voice row; imgPlayed is the unplayed marker on incoming rows.
	 */
	public class ViewHolderVoice{
		public ImageView imgHeadLeft,imgHeadRight;//头像
		public TextView tvTime;//时间
		public LinearLayout layLeft,layRight;
		public TextView tvVoiceLeft,tvVoiceRight;
		public TextView tvVoiceLengthLeft,tvVoiceLengthRight;
		public ImageView imgErrorRight;//重试
		public ProgressBar proRight;
		public ImageView imgPlayed;
	}
	
	/**
	 * Widgets of the welcome and fallback rows; there is no right side.
	 */
	public class ViewHolderWelcome{
		public ImageView imgHeadLeft;//头像
		public TextView tvTime;//时间
		public TextView tvTip;
	}
	
	/**
	 * Plays, stops or re-sends a voice message. It also receives playback callbacks from
	 * RecorderHandler, because it passes itself to play.
	 */
	private class OnVoiceClick implements View.OnClickListener,SpeexDecoder.IonPlay{
		ViewHolderVoice holder;
		int index;
		/**
		 * Same pixel size as in getView, used so the animated icon matches the static one it
		 * replaces.
		 */
		int chat_voice_draw_size = DensityUtil.dip2px(mContext.getResources(), mContext.getResources().getInteger(R.integer.chat_voice_draw_size));
		private OnVoiceClick(ViewHolderVoice holder) {
			this.holder = holder;
			// Reads the position from the tag, so it must be built after getView has set the tag
			// for this bind.
			this.index = (Integer) holder.tvTime.getTag();
		}

		@Override
		public void onClick(View v) {
			// Re-reads the item at click time. Order matters: stop any current playback, mark the
			// item played, start playback, then switch to the animated icon and record the state.
			TalkMessageItem messageItem = mMsgList.get(index);
			int isUploadOk = messageItem.getIu();
			// A failed send is retried instead of played: the error icon gives way to the progress
			// bar, and the item goes to the handler.
			if(isUploadOk == 0){//没有上传成功
				holder.imgErrorRight.setVisibility(View.GONE);
				holder.proRight.setVisibility(View.VISIBLE);
				//重新上传
				Message handlerMsg = handler.obtainMessage(142345);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
			}else{
				boolean isPlayed = (messageItem.getIp()==0)?false:true;
				// Stops the current playback and tells the handler which row to reset. A click on
				// that same row only stops it, so a second tap acts as stop.
				if(isPlaying() && holderLast != null){
					//停掉当前在播放的
					RecorderHandler.getInstance().release();
					try {
						Thread.sleep(200l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//通知上一条播放结束
					Message handlerMsg = handler.obtainMessage(50940);
					handlerMsg.obj = holderLast;
					handlerMsg.sendToTarget();
					//点击的是正在播放的那条，只停止
					if(index == (Integer)holderLast.tvTime.getTag())
					{
						setPlaying(false);
						return;
					}
				}
				// The played flag is set on the item itself, hides the marker at once, and the
				// handler receives the item and its position.
				if(!isPlayed){
					//设置消息为已播放，并通知界面显示
					messageItem.setIp(1);
					Message handlerMsg = handler.obtainMessage(471609);
					handlerMsg.obj = messageItem;
					handlerMsg.arg1 = index;
					handlerMsg.sendToTarget();
					holder.imgPlayed.setVisibility(View.GONE);
				}
				//播放，本地没有文件时使用url
				String voiceName = messageItem.getM();
				String url = messageItem.getUrl();
				// Plays the local recording named by the message text when the file exists;
				// otherwise it passes the remote address as well.
				File file = new File(FilePathUtils.getRecorderFilePath(voiceName));
				if(file.exists()){
					RecorderHandler.getInstance().play(voiceName, this,null);
				}else{
					RecorderHandler.getInstance().play(voiceName,url, this,null);
				}
				//改变播放状态为正在播放，并且改变背景
				//改变状态
				if(messageItem.getIc() == 1){
					// Incoming rows animate the left icon (index 0 of the compound drawables) and
					// outgoing rows the right one (index 2). The animation is started after
					// setCompoundDrawables so it runs on the drawable now attached.
					Drawable imgChatFrom = mContext.getResources().getDrawable(R.drawable.voice_from_icon_anim);
					imgChatFrom.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
					holder.tvVoiceLeft.setCompoundDrawables(imgChatFrom, null, null, null);
					AnimationDrawable  animationDrawable=(AnimationDrawable) holder.tvVoiceLeft.getCompoundDrawables()[0];
					animationDrawable.start(); 
				}else{
					Drawable imgChatTo = mContext.getResources().getDrawable(R.drawable.voice_to_icon_anim);
					imgChatTo.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
					holder.tvVoiceRight.setCompoundDrawables(null, null, imgChatTo, null);
					AnimationDrawable  animationDrawable=(AnimationDrawable) holder.tvVoiceRight.getCompoundDrawables()[2];
					animationDrawable.start();
				}
				// Recording the index in nowAutoPlay and holderLast is what lets the next click
				// stop this row first.
				setPlaying(true);
				//记录当前播放的位置
				nowAutoPlay = index;
				holderLast = holder;
			}
		
		}

		/**
		 * Progress callbacks are ignored.
		 */
		@Override
		public void OnPlayTime(long current_time) {
			
		}

		/**
		 * Only posts the finish code with no item. isPlaying, holderLast and the icon are not
		 * changed here.
		 */
		@Override
		public void OnFinish(String callback) {
			//语音播放完毕
			Message handlerMsg = handler.obtainMessage(50939);
			handlerMsg.sendToTarget();
		}
		
	}
	
	/**
	 * Opens the contact screen for a shared name card.
	 */
	private class OnShareNameCardClick implements View.OnClickListener{
		ViewHolderShareNameCard holder;
		int index;
		private OnShareNameCardClick(ViewHolderShareNameCard holder){
			this.holder = holder;
			this.index = (Integer)holder.tvTime.getTag();
		}
		@Override
		public void onClick(View v) {
			TalkMessageItem messageItem = mMsgList.get(index);
			Intent i = new Intent(mContext, ContactInfoActivity.class); 
	    	// The id passed is the message text, not a field of the parsed card in the share
	    	// content.
	    	i.putExtra("id", messageItem.getM());  
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    	mContext.startActivity(i);
		}
	}
	
	/**
	 * Opens the map screen with the location parsed from the share content; it keeps only the
	 * index, not the holder.
	 */
	private class OnLocationClick implements View.OnClickListener{
		int index;
		private OnLocationClick(ViewHolderShareLocation holder){
			this.index = (Integer)holder.tvTime.getTag();
		}
		@Override
		public void onClick(View v) {
			TalkMessageItem messageItem = mMsgList.get(index);
			ShareLocationModle item = JSON.parseObject(messageItem.getSc(), ShareLocationModle.class);
			Intent i = new Intent(mContext, MapShowActivity.class); 
	    	i.putExtra("shareLocationModle", item);  
	    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	    	mContext.startActivity(i);
		}
	}
	
	/**
	 * Handles a share click in one of three ways. A phone share with a number that matches the
	 * phone pattern opens the dialer; one that does not match does nothing. Otherwise a non-empty
	 * share address opens in the web view. With no address, the share content is opened as a link
	 * or searched.
	 */
	private class OnShareClick implements View.OnClickListener{
		ViewHolderShare holder;
		int index;
		private OnShareClick(ViewHolderShare holder){
			this.holder = holder;
			this.index = (Integer)holder.tvTime.getTag();
		}
		@Override
		public void onClick(View v) {
			TalkMessageItem messageItem = mMsgList.get(index);
			String url = messageItem.getUrl();
			String m = messageItem.getSc();
			String title = messageItem.getM();
			if(!StringUtil.isEmpty(title) && title.equals("电话分享")){
				Pattern p = Pattern.compile(Utils.phoneZhengze);
		        Matcher matcher = p.matcher(m);
		        if(matcher.matches()){
		        	JSBridgeUtil.openTel(mContext, "", m);
		        }
			}else{
				// Each web view launch gets a random id from Utils.generateRandom(0, 100000) along
				// with the trimmed address.
				if(!StringUtil.isEmpty(url)){
					String id = ""+Utils.generateRandom(0, 100000);
					Intent i = new Intent(mContext, WebViewActivity.class); 
			    	url = url.trim();
			    	// An address beginning with the server prefix has that prefix replaced by a
			    	// local cache path, so the page loads from local files.
			    	if(url.startsWith(Constant.server_gd)){
			    		url = url.replace(Constant.server_gd, "APP_CACHE_DIR/files/PrivovelData_server/WebContent/");
			    	}
			    	i.putExtra("url", url);
			    	i.putExtra("id", id);
			    	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    	mContext.startActivity(i);
				}else if(!StringUtil.isEmpty(m)){
					Pattern p = Pattern.compile(Utils.webzhengze);
			        Matcher matcher = p.matcher(m);
			        if(matcher.matches()){
			        	if(m.startsWith("www")){
			        		url = "http://"+m;
			        	}else{
			        		url = m;
			        	}
			        }else{
			        	// Content that is not a web address becomes an encoded web search query,
			        	// so the branch below always has an address.
			        	url = "http://www.baidu.com/s?wd="+Uri.encode(m);
			        }
				    if(!StringUtil.isEmpty(url)){
				    	 String id = ""+Utils.generateRandom(0, 100000);
						 Intent i = new Intent(mContext, WebViewActivity.class); 
						 i.putExtra("url", url);
						 i.putExtra("id", id);
						 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
						 mContext.startActivity(i);
				    }
				}
			}
		}
	}
	
	/**
	 * Re-sends a failed picture, or opens the gallery over every picture in the chat.
	 */
	private class OnPictureClick implements View.OnClickListener{
		ViewHolderPicture holder;
		int index;
		private OnPictureClick(ViewHolderPicture holder){
			this.holder = holder;
			this.index = (Integer)holder.tvTime.getTag();
		}

		@Override
		public void onClick(View v) {
			TalkMessageItem messageItem = mMsgList.get(index);
			int isUploadOk = messageItem.getIu();
			if(isUploadOk == 0){//没有上传成功
				holder.imgErrorRight.setVisibility(View.GONE);
				holder.proRight.setVisibility(View.VISIBLE);
				//重新上传
				Message handlerMsg = handler.obtainMessage(142345);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
			}else{
				//给handler发消息
				Message handlerMsg = handler.obtainMessage(12325);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
				//组装图片浏览的参数
				JSONObject json = new JSONObject();
				StringBuilder sb = new StringBuilder();
				//遍历得到所有图片地址
				int picIndex = 0;
				// Collects every image message in list order. The index is the clicked picture's
				// rank among them, found by matching message ids. Example: pictures A, B, C with B
				// clicked give index 1 and urls "A|B|C|", with a trailing bar. If no id matches,
				// no index is written; if ids repeat, the last match wins.
				for (TalkMessageItem item : mMsgList) {
					//先取出聊天类型
					if(item.getMt().equals(MessageType.ImageChat.getType_())){
						//记录被点击图片的位置
						if(messageItem.getMid().equals(item.getMid())){
							json.put("index", picIndex);
						}
						picIndex++;
						sb.append(item.getM()).append("|");
					}
				}
				json.put("urls", sb.toString());
				
				// The gallery receives a fixed prefix followed by the JSON text, along with the
				// activity.
				ImageGalleryUtil.imageGallery("IMAGE_GALLERY"+json.toJSONString(),iBase);
			}
		}
	}
	
	/**
	 * Only acts on failed sends, by retrying; clicks on sent text do nothing here.
	 */
	private class OnNormalClick implements View.OnClickListener{
		ViewHolderNormal holder;
		int index;
		private OnNormalClick(ViewHolderNormal holder){
			this.holder = holder;
			this.index = (Integer)holder.tvTime.getTag();
		}

		@Override
		public void onClick(View v) {
			TalkMessageItem messageItem = mMsgList.get(index);
			int isUploadOk = messageItem.getIu();
			if(isUploadOk == 0){//没有上传成功
				holder.imgErrorRight.setVisibility(View.GONE);
				holder.proRight.setVisibility(View.VISIBLE);
				//重新上传
				Message handlerMsg = handler.obtainMessage(142345);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
			}
		}
	}
	
	/**
	 * Posts the item of the clicked avatar row to the handler, whichever side was clicked.
	 */
	private class OnHeadClick implements View.OnClickListener{
		int index;
		private OnHeadClick(int index){
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			TalkMessageItem messageItem = mMsgList.get(index);
			//点击头像
			Message handlerMsg = handler.obtainMessage(460941);
			handlerMsg.obj = messageItem;
			handlerMsg.sendToTarget();
		}
	}

	/**
	 * The time-label set depends on neighbouring messages, so it is rebuilt from the whole list on
	 * each call. Changing the list without calling this leaves stale positions in the set.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		SetShowTimes();
	}
	
	/**
	 * Posts the long-pressed position to the handler as arg1, without the item.
	 */
	private class OnLongClick implements View.OnLongClickListener{
		int index;
		private OnLongClick(int index){
			this.index = index;
		}


		@Override
		public boolean onLongClick(View v) {
			//长按消息
			Message handlerMsg = handler.obtainMessage(410609);
			handlerMsg.arg1 = index;
			handlerMsg.sendToTarget();
			// Returning true consumes the long press, so no click follows it.
			return true;
		}

		
	}
	
	/**
	 * Movement method shared by all chat text views. It passes touches to LinkMovementMethod,
	 * except releases that come more than 500 ms after the press.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Created on first use and never cleared. Its press and release times are shared across
         * all views using it.
         */
        static LocalLinkMovementMethod sInstance;
        long downTime = 0l,upTime = 0l;//记录按下和放开的时间
        
        public static LocalLinkMovementMethod getInstance() {
            if (sInstance == null)
                sInstance = new LocalLinkMovementMethod();
            return sInstance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
            MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
            	downTime = System.currentTimeMillis();
            }else if(action == MotionEvent.ACTION_UP){
            	upTime = System.currentTimeMillis();
            	// A press held over 500 ms is not passed on, so no link fires on release. Example:
            	// down at 1000, up at 1600 returns false; up at 1400 lets the link handle it.
            	if(upTime-downTime > 500){
            		return false;
            	}
            }
            return super.onTouchEvent(widget, buffer, event);
        }
    }
	
	/**
	 * Recycles and drops the shared placeholder; the next location row with an address decodes it
	 * again.
	 */
	public void recycleBitmap(){
		//释放默认地图Bitmap
		if (defaultMap != null && ! defaultMap.isRecycled()) {
			defaultMap.recycle();
			defaultMap=null;
			System.gc();
		}
	}
	
	/**
	 * Rebuilds the time-label set. The first message always qualifies. A later message qualifies
	 * against the previous message with threshold 10. Failing that, it is checked against the last
	 * message that passed the first check, with threshold 60. Messages with a zero time are never
	 * added.
	 */
	private void SetShowTimes(){
		setShowTime.clear();
		//找出需要显示时间的
		//获得上一个判断时间点
		int lastTimeAt = 0;
		for(int i=0;i<mMsgList.size();i++){
			boolean isShowTime = false;
			//如果是第一条
			if(i == 0){
				isShowTime = true;
			}else{
				// Only a pass against the immediate predecessor moves the reference point; passes
				// against the reference leave it unchanged. lastTimeAt starts at 0, so the first
				// message is the reference until one passes.
				isShowTime = DateUtil.getChatTimeVisible(mMsgList.get(i).getTime(), mMsgList.get(i-1).getTime(), 10);
				if(isShowTime){
					lastTimeAt = i;
				}else{
					// The second check compares against the reference point.
					isShowTime = DateUtil.getChatTimeVisible(mMsgList.get(i).getTime(), mMsgList.get(lastTimeAt).getTime(), 60);
				}
			}
			//加入
			if(isShowTime && 0 != mMsgList.get(i).getTime()){
				setShowTime.add(i);
			}
		}
	}
	
}
