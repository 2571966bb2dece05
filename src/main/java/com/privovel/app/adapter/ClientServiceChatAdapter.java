/*
 * Binds a list of chat messages to ListView rows, drawing each one as a text, voice or picture
 * row. getView finds the sender in a user map, or else in a database lookup. It places the bubble
 * left or right by comparing the sender with the conversation user and the logged-in account, then
 * fills the matching view holder. Click listeners read the row position stored in the holder's
 * time view tag, then post an upload retry or an avatar click to the shared Handler, open an image
 * gallery, or toggle voice playback. Playback state (isPlaying and holderLast) lives in the
 * adapter, so only one voice row at a time is tracked as playing.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.R;
import com.privovel.app.handler.RecorderHandler;
import com.privovel.app.model.ClientServiceUser;
import com.privovel.app.model.MTalkMessage;
import com.privovel.app.model.help.ClientServiceDb;
import com.privovel.app.recorder.SpeexDecoder;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.DateUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.ImageGalleryUtil;
import com.privovel.app.util.PictureShowUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.giftext.GifText;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Rows are read straight from mMsgList on every getCount and getView call, so changes to that list
 * appear once notifyDataSetChanged runs.
 */
public class ClientServiceChatAdapter extends BaseAdapter {
	/**
	 * Lazily matches a bracketed run of non-whitespace characters, so "[a][b]" gives two matches
	 * with groups "a" and "b" rather than one match spanning both.
	 */
	public final static Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	private List<MTalkMessage> mMsgList;
	private LayoutInflater mInflater;
	private Context mContext;
	private Activity iBase;
	/**
	 * Set to true when a voice click starts playback and to false when a click stops the same row;
	 * every OnVoiceClick reads it through isPlaying().
	 */
	private boolean isPlaying = false;
	/**
	 * Known senders keyed by user name; getView reads this map but never adds to it.
	 */
	private HashMap<String, ClientServiceUser> users;
	/**
	 * The conversation partner's id, compared with each message's user name and with the logged-in
	 * account number to choose the bubble side.
	 */
	private String nowUserId;
	/**
	 * Receives each event the adapter raises (unknown sender, avatar tap, upload retry, playback
	 * stop and finish), each as a Message with its own what code.
	 */
	private Handler handler;
	/**
	 * Holder of the voice row most recently started; used to stop it before another starts and to
	 * detect a second tap on the same row.
	 */
	private ViewHolderVoice holderLast;

	public ClientServiceChatAdapter(Context context, List<MTalkMessage> msgList,
			HashMap<String, ClientServiceUser> users, Handler handler, Activity iBase,
			String nowUserId) {
		mContext = context;
		this.iBase = iBase;
		mMsgList = msgList;
		mInflater = LayoutInflater.from(context);
		this.users = users;
		this.handler = handler;
		this.nowUserId = nowUserId;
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

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Only the four text and voice actions are named, so any other action, including an unknown
	 * one, is drawn as a picture row. The values 0 to 2 must stay below getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {
		String mType = mMsgList.get(position).getAction();
		if (mType.equals("message") || mType.equals("next_message")) {
			return 0;
		} else if (mType.equals("message_voice") || mType.equals("next_message_voice")) {
			return 1;
		} else {
			return 2;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderNormal viewHolderNormal = null;
		ViewHolderVoice viewHolderVoice = null;
		ViewHolderPicture viewHolderPicture = null;
		// The listeners built below read the row index from tvTime's tag in their constructors.
		// Both branches must set that tag before those listeners are created, or a recycled view
		// would still carry its old row's position.
		final int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
				case 0:
					convertView = mInflater.inflate(R.layout.item_chat_normal, null);
					viewHolderNormal = new ViewHolderNormal();
					viewHolderNormal.imgHeadLeft = (ImageView) convertView.findViewById(R.id.imgHeadLeft);
					viewHolderNormal.imgHeadRight = (ImageView) convertView.findViewById(R.id.imgHeadRight);
					viewHolderNormal.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					viewHolderNormal.layLeft = (LinearLayout) convertView.findViewById(R.id.layLeft);
					viewHolderNormal.layRight = (LinearLayout) convertView.findViewById(R.id.layRight);
					viewHolderNormal.imgErrorRight = (ImageView) convertView
					        .findViewById(R.id.imgErrorRight);
					viewHolderNormal.tvChatLeft = (GifText) convertView.findViewById(R.id.tvChatLeft);
					viewHolderNormal.tvChatRight = (GifText) convertView.findViewById(R.id.tvChatRight);
					viewHolderNormal.proRight = (ProgressBar) convertView.findViewById(R.id.proRight);
					convertView.setTag(viewHolderNormal);
					// tvTime 的 Tag 保存当前条目的位置
					viewHolderNormal.tvTime.setTag(position);
				break;
				case 1:
					convertView = mInflater.inflate(R.layout.item_chat_voice, null);
					viewHolderVoice = new ViewHolderVoice();
					viewHolderVoice.imgHeadLeft = (ImageView) convertView.findViewById(R.id.imgHeadLeft);
					viewHolderVoice.imgHeadRight = (ImageView) convertView.findViewById(R.id.imgHeadRight);
					viewHolderVoice.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					viewHolderVoice.layLeft = (LinearLayout) convertView.findViewById(R.id.layLeft);
					viewHolderVoice.layRight = (LinearLayout) convertView.findViewById(R.id.layRight);
					viewHolderVoice.tvVoiceLengthLeft = (TextView) convertView
					        .findViewById(R.id.tvVoiceLengthLeft);
					viewHolderVoice.tvVoiceLengthRight = (TextView) convertView
					        .findViewById(R.id.tvVoiceLengthRight);
					viewHolderVoice.proRight = (ProgressBar) convertView.findViewById(R.id.proRight);
					viewHolderVoice.imgErrorRight = (ImageView) convertView
					        .findViewById(R.id.imgErrorRight);
					viewHolderVoice.imgPlayed = (ImageView) convertView.findViewById(R.id.imgPlayed);
					viewHolderVoice.tvVoiceLeft = (TextView) convertView.findViewById(R.id.tvVoiceLeft);
					viewHolderVoice.tvVoiceRight = (TextView) convertView.findViewById(R.id.tvVoiceRight);
					convertView.setTag(viewHolderVoice);
					viewHolderVoice.tvTime.setTag(position);
				break;
				case 2:
					convertView = mInflater.inflate(R.layout.item_chat_picture, null);
					viewHolderPicture = new ViewHolderPicture();
					viewHolderPicture.imgHeadLeft = (ImageView) convertView.findViewById(R.id.imgHeadLeft);
					viewHolderPicture.imgHeadRight = (ImageView) convertView.findViewById(R.id.imgHeadRight);
					viewHolderPicture.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					viewHolderPicture.layLeft = (LinearLayout) convertView.findViewById(R.id.layLeft);
					viewHolderPicture.layRight = (LinearLayout) convertView.findViewById(R.id.layRight);
					viewHolderPicture.layPicLeft = (LinearLayout) convertView.findViewById(R.id.layPicLeft);
					viewHolderPicture.layPicRight = (LinearLayout) convertView.findViewById(R.id.layPicRight);
					viewHolderPicture.imgErrorRight = (ImageView) convertView
					        .findViewById(R.id.imgErrorRight);
					viewHolderPicture.imgPicLeft = (ImageView) convertView.findViewById(R.id.imgPicLeft);
					viewHolderPicture.imgPicRight = (ImageView) convertView.findViewById(R.id.imgPicRight);
					viewHolderPicture.proRight = (ProgressBar) convertView.findViewById(R.id.proRight);
					convertView.setTag(viewHolderPicture);
					viewHolderPicture.tvTime.setTag(position);
				break;
			}
		} else {
			// ListView hands back only views of the same type, so each cast matches the holder
			// inflated for that type.
			switch (type) {
				case 0:
					viewHolderNormal = (ViewHolderNormal) convertView.getTag();
					viewHolderNormal.tvTime.setTag(position);
				break;
				case 1:
					viewHolderVoice = (ViewHolderVoice) convertView.getTag();
					viewHolderVoice.tvTime.setTag(position);
				break;
				case 2:
					viewHolderPicture = (ViewHolderPicture) convertView.getTag();
					viewHolderPicture.tvTime.setTag(position);
				break;
			}
		}
		MTalkMessage item = mMsgList.get(position);
		ClientServiceUser user = null;
		String userId = item.getUser_name();
		// A sender missing from the map is looked up in the local database. A result with id 0
		// posts a message whose obj is the user name, and the row still renders with that result's
		// photo.
		if (users.containsKey(userId)) {
			user = users.get(userId);
		} else {
			user = ClientServiceDb.getInstance().getUser(userId);
			if (user.getId() == 0) {
				Message handlerMsg = handler.obtainMessage(421116);
				handlerMsg.obj = userId;
				handlerMsg.sendToTarget();
			}
		}
		long time = item.getTime();
		// The first row with no timestamp gets the current time, so its label still shows; any
		// other row with time 0 hides the label below.
		if (position == 0 && time == 0) {
			time = System.currentTimeMillis();
		}
		boolean isCome = false;
		boolean isClientService = false;
		// Example: logged in as N with nowUserId N, a message from N goes right with the account's
		// own avatar and any other goes left. Logged in as someone else viewing N, messages from N
		// go left and all others go right with their sender's avatar, since isClientService is
		// true.
		if (AccountUtil.getUser().getNumber().equals(nowUserId)) {
			if (item.getUser_name().equals(nowUserId)) {
				isCome = false;
			} else {
				isCome = true;
			}
			isClientService = false;
		} else {
			if (item.getUser_name().equals(nowUserId)) {
				isCome = true;
			} else {
				isCome = false;
			}
			isClientService = true;
		}
		// Icon edge in pixels, taken from a dp integer resource. setCompoundDrawables uses each
		// drawable's existing bounds, so every icon placed beside the voice text is given these
		// bounds first.
		int chat_voice_draw_size = DensityUtil.dip2px(mContext.getResources(), mContext
		        .getResources().getInteger(R.integer.chat_voice_draw_size));
		int length_dp = 0;
		// Both "message_voice" and "next_message_voice" get a width. Example:
		// 5 seconds gives 5 * 10 + 60 = 110 dp. 16 seconds gives 220 dp, which is capped to 215.
		if (item.getAction().equals("message_voice") || item.getAction().equals("next_message_voice")) {
			length_dp = item.getVoiceLength() * 10 + 60;
		}
		if (length_dp > 215) {
			length_dp = 215;
		}
		// Non-voice rows leave length_dp at 0; length_px is applied only to voice bubbles.
		int length_px = DensityUtil.dip2px(mContext.getResources(), length_dp);
		switch (type) {
			case 0:
				// The same time, spinner and error logic repeats for all three row types. While
				// loading, the spinner shows and the error icon hides; otherwise the error icon
				// shows only when the upload did not succeed.
				if (0 != time) {
					viewHolderNormal.tvTime.setVisibility(View.VISIBLE);
					viewHolderNormal.tvTime.setText(DateUtil.toStringDateFromNow(time));
				} else {
					viewHolderNormal.tvTime.setVisibility(View.GONE);
				}
				if (item.isShowLoading()) {
					viewHolderNormal.proRight.setVisibility(View.VISIBLE);
					viewHolderNormal.imgErrorRight.setVisibility(View.GONE);
				} else {
					viewHolderNormal.proRight.setVisibility(View.GONE);
					if (!item.isUploadSuccess()) {
						viewHolderNormal.imgErrorRight.setVisibility(View.VISIBLE);
					} else {
						viewHolderNormal.imgErrorRight.setVisibility(View.GONE);
					}
				}
				// Incoming text goes in the left bubble with the sender's avatar. It gets the
				// shared LocalLinkMovementMethod, so links respond only to short taps.
				if (isCome) {
					viewHolderNormal.layLeft.setVisibility(View.VISIBLE);
					viewHolderNormal.layRight.setVisibility(View.GONE);
					ImageDisplayUtil.getAvatar(mContext, viewHolderNormal.imgHeadLeft,
					        user.getUser_photo());
					viewHolderNormal.tvChatLeft
					        .setMyText(StringUtil.replaceWrap(item.getMsg(), ""));
					viewHolderNormal.tvChatLeft.setMovementMethod(LocalLinkMovementMethod.getInstance());
				} else {
					viewHolderNormal.layLeft.setVisibility(View.GONE);
					viewHolderNormal.layRight.setVisibility(View.VISIBLE);
					// The outgoing avatar is the account's own photo when the viewer is the
					// conversation user, and otherwise the sender's photo from the lookup above.
					if (!isClientService) {
						ImageDisplayUtil.getAvatar(mContext, viewHolderNormal.imgHeadRight,
						        AccountUtil.getUser().getUser_photo());
					} else {
						ImageDisplayUtil.getAvatar(mContext, viewHolderNormal.imgHeadRight,
						        user.getUser_photo());
					}
					viewHolderNormal.tvChatRight.setMyText(StringUtil.replaceWrap(item.getMsg(), ""));
					viewHolderNormal.tvChatRight
					        .setMovementMethod(LocalLinkMovementMethod.getInstance());
				}
				// New listeners are attached on every bind, so a recycled view never keeps a
				// listener aimed at its previous row.
				viewHolderNormal.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
				viewHolderNormal.imgHeadRight.setOnClickListener(new OnHeadClick(position));
				// OnNormalClick reads the holder's tvTime tag, which was set to this position
				// above.
				viewHolderNormal.tvChatLeft.setOnClickListener(new OnNormalClick(viewHolderNormal));
				viewHolderNormal.tvChatRight.setOnClickListener(new OnNormalClick(viewHolderNormal));
			break;
			case 1:
				if (0 != time) {
					viewHolderVoice.tvTime.setVisibility(View.VISIBLE);
					viewHolderVoice.tvTime.setText(DateUtil.toStringDateFromNow(time));
				} else {
					viewHolderVoice.tvTime.setVisibility(View.GONE);
				}
				if (item.isShowLoading()) {
					viewHolderVoice.proRight.setVisibility(View.VISIBLE);
					viewHolderVoice.imgErrorRight.setVisibility(View.GONE);
				} else {
					viewHolderVoice.proRight.setVisibility(View.GONE);
					if (!item.isUploadSuccess()) {
						viewHolderVoice.imgErrorRight.setVisibility(View.VISIBLE);
					} else {
						viewHolderVoice.imgErrorRight.setVisibility(View.GONE);
					}
				}
				if (isCome) {
					viewHolderVoice.layLeft.setVisibility(View.VISIBLE);
					viewHolderVoice.layRight.setVisibility(View.GONE);
					ImageDisplayUtil.getAvatar(mContext, viewHolderVoice.imgHeadLeft,
					        user.getUser_photo());
					viewHolderVoice.tvVoiceLeft.setWidth(length_px);
					// Resets the static icon on each bind, replacing any animation a tap left on a
					// recycled view.
					Drawable imgChatFrom = mContext.getResources().getDrawable(
					        R.drawable.chatfrom_voice_playing);
					imgChatFrom.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
					viewHolderVoice.tvVoiceLeft.setCompoundDrawables(imgChatFrom, null, null, null);
					// The label is the voice length followed by two apostrophes, e.g. 5 gives
					// "5''".
					viewHolderVoice.tvVoiceLengthLeft.setText(item.getVoiceLength() + "''");
				} else {
					viewHolderVoice.layLeft.setVisibility(View.GONE);
					viewHolderVoice.layRight.setVisibility(View.VISIBLE);
					if (!isClientService) {
						ImageDisplayUtil.getAvatar(mContext, viewHolderVoice.imgHeadRight,
						        AccountUtil.getUser().getUser_photo());
					} else {
						ImageDisplayUtil.getAvatar(mContext, viewHolderVoice.imgHeadRight,
						        user.getUser_photo());
					}
					viewHolderVoice.tvVoiceRight.setWidth(length_px);
					Drawable imgChatTo = mContext.getResources().getDrawable(
					        R.drawable.chatto_voice_playing);
					imgChatTo.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
					viewHolderVoice.tvVoiceRight.setCompoundDrawables(null, null, imgChatTo, null);
					viewHolderVoice.tvVoiceLengthRight.setText(item.getVoiceLength() + "''");
				}
				viewHolderVoice.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
				viewHolderVoice.imgHeadRight.setOnClickListener(new OnHeadClick(position));
				// Both bubbles use one listener type; isCome tells it which side's drawable to
				// animate.
				viewHolderVoice.tvVoiceLeft.setOnClickListener(new OnVoiceClick(viewHolderVoice, isCome));
				viewHolderVoice.tvVoiceRight.setOnClickListener(new OnVoiceClick(viewHolderVoice, isCome));
			break;
			case 2:
				if (0 != time) {
					viewHolderPicture.tvTime.setVisibility(View.VISIBLE);
					viewHolderPicture.tvTime.setText(DateUtil.toStringDateFromNow(time));
				} else {
					viewHolderPicture.tvTime.setVisibility(View.GONE);
				}
				if (item.isShowLoading()) {
					viewHolderPicture.proRight.setVisibility(View.VISIBLE);
					viewHolderPicture.imgErrorRight.setVisibility(View.GONE);
				} else {
					viewHolderPicture.proRight.setVisibility(View.GONE);
					if (!item.isUploadSuccess()) {
						viewHolderPicture.imgErrorRight.setVisibility(View.VISIBLE);
					} else {
						viewHolderPicture.imgErrorRight.setVisibility(View.GONE);
					}
				}
				String picUrl = item.getMsg();
				int size = DensityUtil.dip2px(mContext.getResources(), 150);
				// The URL is rewritten by getSquareSize for a square of 150 dp converted to
				// pixels, with the "s" argument.
				picUrl = ImageDisplayUtil.getSquareSize(picUrl, size, size, "s");
				if (isCome) {
					viewHolderPicture.layLeft.setVisibility(View.VISIBLE);
					viewHolderPicture.layRight.setVisibility(View.GONE);
					ImageDisplayUtil.getAvatar(mContext, viewHolderPicture.imgHeadLeft,
					        user.getUser_photo());
					PictureShowUtil.ShowPicture(mContext, viewHolderPicture.imgPicLeft, picUrl, 0, 0);
				} else {
					viewHolderPicture.layLeft.setVisibility(View.GONE);
					viewHolderPicture.layRight.setVisibility(View.VISIBLE);

					if (!isClientService) {
						ImageDisplayUtil.getAvatar(mContext, viewHolderPicture.imgHeadRight,
						        AccountUtil.getUser().getUser_photo());
					} else {
						ImageDisplayUtil.getAvatar(mContext, viewHolderPicture.imgHeadRight,
						        user.getUser_photo());
					}
					// An outgoing picture with a local file path shows that file at 150 by 150;
					// otherwise it shows the resized remote URL.
					String img_local_path = item.getImg_local_path();
					if (!StringUtil.isEmpty(img_local_path)) {
						PictureShowUtil.ShowPicture(mContext, viewHolderPicture.imgPicRight,
						        img_local_path, 150, 150);
					} else {
						PictureShowUtil.ShowPicture(mContext, viewHolderPicture.imgPicRight, picUrl, 0, 0);
					}
				}
				viewHolderPicture.imgHeadLeft.setOnClickListener(new OnHeadClick(position));
				viewHolderPicture.imgHeadRight.setOnClickListener(new OnHeadClick(position));
				// A failed picture upload retries on tap; a sent picture opens the gallery.
				viewHolderPicture.imgPicLeft.setOnClickListener(new OnPictureClick(viewHolderPicture));
				viewHolderPicture.imgPicRight.setOnClickListener(new OnPictureClick(viewHolderPicture));
			break;
		}
		return convertView;
	}

	public class ViewHolderNormal {
		public ImageView imgHeadLeft;
		public ImageView imgHeadRight;
		public ImageView imgErrorRight;
		public GifText tvChatLeft;
		public GifText tvChatRight;
		public TextView tvTime;
		public LinearLayout layLeft;
		public LinearLayout layRight;
		public ProgressBar proRight;
	}

	public class ViewHolderVoice {
		public ImageView imgHeadLeft;
		public ImageView imgHeadRight;
		public ImageView imgPlayed;
		public ImageView imgErrorRight;
		public TextView tvVoiceLeft;
		public TextView tvVoiceRight;
		public TextView tvTime;
		public LinearLayout layLeft;
		public LinearLayout layRight;
		public ProgressBar proRight;
		public TextView tvVoiceLengthLeft;
		public TextView tvVoiceLengthRight;
	}

	public class ViewHolderPicture {
		public ImageView imgHeadLeft;
		public ImageView imgHeadRight;
		public ImageView imgPicLeft;
		public ImageView imgPicRight;
		public ImageView imgErrorRight;
		public TextView tvTime;
		public LinearLayout layLeft;
		public LinearLayout layRight;
		public LinearLayout layPicLeft;
		public LinearLayout layPicRight;
		public ProgressBar proRight;
	}

	/**
	 * Forwards the tapped row's message to the handler; the index is captured at bind time, so it
	 * is the position the row held when last bound.
	 */
	private class OnHeadClick implements android.view.View.OnClickListener {
		int index;

		private OnHeadClick(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			MTalkMessage messageItem = mMsgList.get(index);
			Message handlerMsg = handler.obtainMessage(460941);
			handlerMsg.obj = messageItem;
			handlerMsg.sendToTarget();
		}
	}

	/**
	 * Retries a failed upload, or opens a gallery of every image message in the list.
	 */
	private class OnPictureClick implements android.view.View.OnClickListener {
		int index;
		ViewHolderPicture holder;

		private OnPictureClick(ViewHolderPicture holder) {
			this.holder = holder;
			// Reads the position set on tvTime earlier in getView, so that tag must be set before
			// this listener is built.
			index = (Integer) holder.tvTime.getTag();
		}

		@Override
		public void onClick(View v) {
			MTalkMessage messageItem = mMsgList.get(index);
			// The retry path swaps the error icon for the spinner at once, then passes the message
			// to the handler with code 142345; the voice and text listeners repeat the same steps.
			if (!messageItem.isUploadSuccess()) {
				holder.imgErrorRight.setVisibility(View.GONE);
				holder.proRight.setVisibility(View.VISIBLE);
				Message handlerMsg = handler.obtainMessage(142345);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
			} else {
				// Example: image messages A, B, A and a tap on A give urls "A|B|A|" and index 2,
				// because each match overwrites index and the last A wins; a tap on B gives index
				// 1.
				JSONObject json = new JSONObject();
				StringBuilder sb = new StringBuilder();
				int picIndex = 0;
				String imgName = messageItem.getMsg();
				// Only the action "message_image" is counted, so picIndex is a position among
				// those messages, not in mMsgList.
				for (MTalkMessage item : mMsgList) {
					if (item.getAction().equals("message_image")) {
						if (item.getMsg().equals(imgName)) {
							json.put("index", picIndex);
						}
						picIndex++;
						sb.append(item.getMsg() + "|");
					}
				}
				json.put("urls", sb.toString());
				Log.i("chatItems", "IMAGE_GALLERY" + json.toJSONString());
				// The gallery receives a single string: the IMAGE_GALLERY prefix followed directly
				// by the JSON text.
				ImageGalleryUtil.imageGallery("IMAGE_GALLERY" + json.toJSONString(), iBase);
			}
		}

	}

	/**
	 * Starts or stops voice playback for a row, and as the player's callback reports a finished
	 * playback through the handler.
	 */
	private class OnVoiceClick implements View.OnClickListener, SpeexDecoder.IonPlay {
		ViewHolderVoice holder;
		int index;
		boolean isCome;
		/**
		 * The same pixel size as in getView, computed once per listener.
		 */
		int chat_voice_draw_size = DensityUtil.dip2px(mContext.getResources(), mContext
		        .getResources().getInteger(R.integer.chat_voice_draw_size));

		private OnVoiceClick(ViewHolderVoice holder, boolean isCome) {
			this.holder = holder;
			index = (Integer) holder.tvTime.getTag();
			this.isCome = isCome;
		}

		@Override
		public void onClick(View v) {
			MTalkMessage messageItem = mMsgList.get(index);
			if (!messageItem.isUploadSuccess()) {
				holder.imgErrorRight.setVisibility(View.GONE);
				holder.proRight.setVisibility(View.VISIBLE);
				Message handlerMsg = handler.obtainMessage(142345);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
			} else {
				// If something is playing, the previous row is released and a message carrying its
				// holder is posted with code 50940. A tap on that same row ends here as a stop; a
				// tap on any other row goes on to play it.
				if (isPlaying()) {
					if (holderLast != null) {
						RecorderHandler.getInstance().release();
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message handlerMsg = handler.obtainMessage(50940);
						handlerMsg.obj = holderLast;
						handlerMsg.sendToTarget();
						// The last holder's tag is read now, not when it was stored, so if its
						// view was recycled the comparison uses the row it now shows.
						if (index == (Integer) holderLast.tvTime.getTag()) {
							// 停止播放并且当前点击条目是正在播放的条目。
							setPlaying(false);
							return;
						}
					}
				}
				String voiceName = messageItem.getVoiceName();
				String url = messageItem.getVoiceUrl();
				// 开始播放
				File file = new File(FilePathUtils.getRecorderFilePath(voiceName));
				// A voice file already at the recorder path is played by name; otherwise the
				// remote URL is passed too.
				if (file.exists()) {
					RecorderHandler.getInstance().play(voiceName, this, null);
				} else {
					RecorderHandler.getInstance().play(voiceName, url, this, null);
				}
				// The animated drawable replaces the static icon. It is read back from slot 0
				// (left) or slot 2 (right) of getCompoundDrawables, matching where it was placed,
				// and then started.
				if (isCome) {
					Drawable imgChatFrom = mContext.getResources().getDrawable(
					        R.drawable.voice_from_icon_anim);
					imgChatFrom.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
					holder.tvVoiceLeft.setCompoundDrawables(imgChatFrom, null, null, null);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.tvVoiceLeft
					        .getCompoundDrawables()[0];
					animationDrawable.start();
				} else {
					Drawable imgChatTo = mContext.getResources().getDrawable(
					        R.drawable.voice_to_icon_anim);
					imgChatTo.setBounds(0, 0, chat_voice_draw_size, chat_voice_draw_size);
					holder.tvVoiceRight.setCompoundDrawables(null, null, imgChatTo, null);
					AnimationDrawable animationDrawable = (AnimationDrawable) holder.tvVoiceRight
					        .getCompoundDrawables()[2];
					animationDrawable.start();
				}
				// 标记为正在播放，并记住正在播放的条目
				setPlaying(true);
				// Stored after play is requested, so a later tap on any voice row can find and
				// stop this one.
				holderLast = holder;
			}
		}

		@Override
		public void OnPlayTime(long current_time) {
		}

		/**
		 * Posts code 50939 with no payload.
		 */
		@Override
		public void OnFinish(String callback) {
			Message handlerMsg = handler.obtainMessage(50939);
			handlerMsg.sendToTarget();
		}
	}

	/**
	 * A tap on a text bubble acts only when its upload failed, starting the same retry as the
	 * other listeners; for a sent message the tap does nothing.
	 */
	private class OnNormalClick implements android.view.View.OnClickListener {
		ViewHolderNormal holder;
		int index;

		private OnNormalClick(ViewHolderNormal holder) {
			this.holder = holder;
			index = (Integer) holder.tvTime.getTag();
		}

		@Override
		public void onClick(View v) {
			MTalkMessage messageItem = mMsgList.get(index);
			if (!messageItem.isUploadSuccess()) {
				holder.imgErrorRight.setVisibility(View.GONE);
				holder.proRight.setVisibility(View.VISIBLE);
				Message handlerMsg = handler.obtainMessage(142345);
				handlerMsg.obj = messageItem;
				handlerMsg.sendToTarget();
			}
		}
	}

	/**
	 * All OnVoiceClick instances share this flag to decide between stopping and starting.
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Changes which user counts as the conversation partner; rows move to their new side only when
	 * the list is drawn again.
	 */
	public void setNowUserId(String nowUserId) {
		this.nowUserId = nowUserId;
	}

	/**
	 * Recomputes the timestamp index set after the base call notifies observers.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		SetShowTimes();
	}

	/**
	 * Indices of rows that pass the spacing rule in SetShowTimes; entries are only ever added.
	 */
	private Set<Integer> setShowTime;

	/**
	 * Walks the list once. Row 0 is always a candidate. Each later row is tested against the row
	 * before it with threshold 10; if that fails, it is tested against the last row that passed
	 * the first test, with threshold 60.
	 */
	private void SetShowTimes() {
		if (setShowTime == null) {
			setShowTime = new HashSet<Integer>();
		}
		boolean isShowTime = false;
		// 上一次因间隔超过10分钟而显示时间的条目下标
		int lastTimeAt = 0;
		for (int i = 0; i < mMsgList.size(); i++) {
			if (i == 0) {
				isShowTime = true;
			} else {
				// 与上一条消息间隔超过10分钟时显示时间
				isShowTime = DateUtil.getChatTimeVisible(mMsgList.get(i).getTime(), mMsgList
				        .get(i - 1).getTime(), 10);
				if (isShowTime) {
					lastTimeAt = i;
				} else {
					// 判断一下是否距上次显示时间的条目超过60分钟
					isShowTime = DateUtil.getChatTimeVisible(mMsgList.get(i).getTime(), mMsgList
					        .get(lastTimeAt).getTime(), 60);
				}
			}
			// A row with time 0 is never added, even at index 0.
			if (isShowTime && 0 != mMsgList.get(i).getTime()) {
				setShowTime.add(i);
			}
		}
	}

	/**
	 * One instance serves every bubble, so downTime and upTime belong to the last touch on any of
	 * them.
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {
		static LocalLinkMovementMethod sInstance;
		long downTime = 0, upTime = 0;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			// Actions other than down and up, such as a move or cancel, go straight to
			// LinkMovementMethod.
			int action = event.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				downTime = System.currentTimeMillis();
			} else if (action == MotionEvent.ACTION_UP) {
				upTime = System.currentTimeMillis();
				// 长按（超过500毫秒）时不处理链接点击
				if ((upTime - downTime) > 500) {
					// Returning false leaves the event unconsumed, so the link's click is not run.
					return false;
				}
			}
			return super.onTouchEvent(widget, buffer, event);
		}
	}
}
