/*
 * Receives push-service callbacks and turns them into in-app work. onMessage and
 * onNotificationClicked parse JSON into a SocketMessage and hand it to updateContent, which
 * filters repeats through doCache and then routes by type to doTalkMsg, doPushMsg, doCsMsg or
 * doSearch. Those handlers save to local databases, send broadcasts limited to this app's package,
 * or build notifications that all end in notification(), which checks the per-type switch, the
 * global switch and the quiet-hours window. State is shared through static fields: the bind
 * results, the cache throttle time and one single-thread executor that runs chat notifications in
 * order.
 */
package com.baidu.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.SocketConstant;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.enums.MessageType;
import com.privovel.app.enums.PushNoticeType;
import com.privovel.app.handler.CheckUpdateHandler;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.IUser;
import com.privovel.app.model.ClientServiceBean;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.MsgCache;
import com.privovel.app.model.SocketMessage;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.model.help.MessageDbHelp;
import com.privovel.app.model.help.MsgCacheDBHelp;
import com.privovel.app.model.help.PushNoticeModleHelp;
import com.privovel.app.receiver.MessageReceiver;
import com.privovel.app.service.DelCacheMsgService;
import com.privovel.app.service.PostBaiduUidService;
import com.privovel.app.service.RefreshTabMainService;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.DateUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.SystemUtil;
import com.privovel.app.util.TabNoticeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyPushMessageReceiver extends PushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = MyPushMessageReceiver.class
			.getSimpleName();

	/**
	 * Set from the channel id reported by a successful onBind; static so other code can read it
	 * after binding.
	 */
	public static String ChannelId;
	public static boolean initPushSuccess = false;
	static SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	static SimpleDateFormat sd2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

	/**
	 * Millisecond timestamp that doCache compares with the current time to limit cache clearing to
	 * once per 5000 ms since the recorded deletion; doCache only reads it.
	 */
	public static long cudeleteTime = 0;

	/**
	 * 缓存消息
	 * @return
	 */
	private static boolean doCache( SocketMessage message){
		// The user id keys every cache row, so cached ids of one account never suppress another
		// account's messages.
		String userId = AccountUtil.getUser().getUserId();
		if (System.currentTimeMillis()-cudeleteTime > 5000) {// 距上次删除超过5秒时删除缓存
			// Builds a comma-joined id list that always starts with the fixed custom id, e.g.
			// "customMsg_postTalkNew,a1,b2" for two cached rows.
			StringBuffer msgids = new StringBuffer("customMsg_postTalkNew");
			List<MsgCache> msgCaches = MsgCacheDBHelp.getInstance().getAll(userId);
			for(MsgCache msgCache : msgCaches){
				msgids.append(",");
				msgids.append( msgCache.getMsgid());
			}

			// A failure to start the clearing service is swallowed so the current message is still
			// checked and dispatched.
			try {
				Intent mIntent = new Intent(PrivovelApp.getInstance(), DelCacheMsgService.class);
				mIntent.putExtra("msgidsStr", msgids.toString());
				PrivovelApp.getInstance().startService(mIntent);
			}catch( Exception ex){}
		}

		String msgid = message.getMsgID();
		String tartalkid = message.getTarTalkId();
		String mytalkid = AccountUtil.getUser().getTalkUUID();
		boolean isScroll = false;
		// When both talk ids are known and differ, the message passes straight through and the
		// cache is neither read nor written.
		if( mytalkid!=null && tartalkid != null &&  !tartalkid.equals( mytalkid)){//不是发给我的消息，不缓存
			isScroll = true;
		}else if( ! msgid.equals("customMsg_postTalkNew")   ){
			// Lookup happens before the save, so a null result means this id is seen for the first
			// time.
			MsgCache msgCache = MsgCacheDBHelp.getInstance().getItem(msgid, userId);
			if ( msgCache == null ){
				MsgCacheDBHelp.getInstance().saveItem(msgid, userId);
			}
			// Ids of the form "cs_" plus the target talk id pass even when already cached, e.g.
			// target "t1" with id "cs_t1".
			if( msgid.equals( "cs_"+tartalkid)){
				isScroll = true;
			}else if( msgCache==null ){
				isScroll = true;
			}
		}else{
			isScroll = true;
		}
		return isScroll;
	}

	/**
	 * 客服相关消息的处理
	 * @param message
	 */
	private static void doCsMsg(final Context context, SocketMessage message) {
		// The payload is re-serialised to text and bound to ClientServiceBean by fastjson.
		String json = message.getMessage().toString();
		ClientServiceBean csBean = JSONObject.parseObject(json,
				ClientServiceBean.class);
		String showMsg = csBean.getNickname() + ":" + csBean.getMsg();

		String action = csBean.getAction();
		// History entries carry the shop in shop_uid; every other action carries it in shopid.
		boolean isHistory = action.equals("history");
		String shopid = null;
		if( isHistory ){
			shopid = csBean.getShop_uid();
		}else{
			shopid = csBean.getShopid();
		}
		JSONArray myCS = AccountUtil.getUser().getMyCsShopList();

		boolean isServiceMsg = false;
		// isServiceMsg is true only when the shop is in the current user's own customer-service
		// shop list.
		if( shopid != null  &&  myCS.contains(shopid) ){
			isServiceMsg = true;
		}

		// 如果是当前店铺用户的登录信息，则发通知，通知店铺客服模块，更新在线超栈及排队客服信息
		if( action.equals("userinfo")  || shopid==null) {
			Intent msgIntent = new Intent( MessageReceiver.RECEIVING_MESSAGE_USERINFO);
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra(MessageReceiver.RECEIVING_MESSAGE_USERINFO, csBean);
			context.getApplicationContext().sendBroadcast(msgIntent);
		}

		if(!isServiceMsg && shopid!=null) {
			if ( action.startsWith("message") && !csBean.getUser_name().equals(AccountUtil.getUser().getNumber())) {// 发给你的消息
				if( SocketConstant.getUser_id()!=null && !shopid.equals(SocketConstant.getUser_id()) ){

				}
			}
		}else if( !SocketConstant.inClientServiceActivity && csBean.isFromCustomer()) {
			//如果是客服端，并且不在客服消息界面，在下一次进入客服界面时需要刷新横栈，和获取客服列表
			SharedPreferencesHelp.getInstance().setClientService(true);
			//并发送广播到主界面，刷新客服图标，通知
			TabNoticeUtil.sendMcNotice();
		}

		// The general customer-service broadcast is sent for every message that reaches this
		// method, whichever branch ran above; setPackage keeps it inside this app.
		Intent msgIntent = new Intent( MessageReceiver.RECEIVING_MESSAGE_CS);
		msgIntent.setPackage(context.getPackageName());
		msgIntent.putExtra(MessageReceiver.RECEIVING_MESSAGE_CS, csBean);
		context.getApplicationContext().sendBroadcast(msgIntent);

	}

	/**
	 * 聊天消息的处理
	 * @param context
	 * @param message
	 */
	private static void doTalkMsg(final Context context, SocketMessage message) {

		boolean isBackground = false;
		String number = AccountUtil.getUser().getNumber();
		// Converts the generic payload into a TalkMessageItem.
		TalkMessageItem talkMessage = SocketMessage.getMessage(message.getMessage(), TalkMessageItem.class);

		// A message with empty text is ignored unless it is a share-chat message, which may carry
		// no text.
		if( StringUtil.isEmpty(talkMessage.getM()) && !talkMessage.getMt().equals(MessageType.ShareChat.getType_())){

		}else{

			talkMessage.setIsl(0);
			talkMessage.setIu(1);
			talkMessage.setMid(message.getMsgID());

			// When the cid equals the own number the message is one's own (synced or pulled
			// offline); otherwise the sender moves into u and cid becomes the own number, so u
			// always ends up holding the other party.
			if( talkMessage.getCid().equals(number) )//自己离线拉下来的消息 或 自己同步到的消息
			{
				talkMessage.setIc(0);//是否拥有权限回复此消息
				talkMessage.setIsn(0);//是否提示新消息

			}else
			{
				talkMessage.setIc(1);
				talkMessage.setU(talkMessage.getCid());
				talkMessage.setCid(number);
				talkMessage.setIsn(1);//是否提示新消息
			}

			// Messages whose peer is "guest" are not stored or announced.
			if(  ! "guest".equals(talkMessage.getU()))
			{
				TalkMessageItem localMsg = MessageDbHelp.getInstance().getMessage(talkMessage.getMid());
				// Proceeds for messages not yet stored, and for own messages (ic 0) even when
				// stored, so an existing row can be updated.
				if( localMsg==null || talkMessage.getIc() != 1 ) {// 如果是别人发来的消息，且之前没有
					if (localMsg != null && talkMessage.getIc() == 0) {// 离线拉下来的自己发的消息,仍然需要更新数据库
						// Reusing the local row id lets saveToDB update that row; id 0 marks a new
						// row and is what the notification check below relies on.
						talkMessage.setId(localMsg.getId());
					} else {
						talkMessage.setId(0);
					}

					// The new-message flag is set only for others' messages when
					// SocketConstant.getUser_id() is null or differs from the sender.
					if (talkMessage.getIc() == 1   &&  (SocketConstant.getUser_id() == null || !talkMessage.getU().equals(SocketConstant.getUser_id()))) {// 如果是别人发来的消息
						talkMessage.setIsn(1);//是否提示新消息
						PrivovelApp.getInstance().saveToDB(talkMessage);
					}else{
						talkMessage.setIsn(0);//是否提示新消息
						PrivovelApp.getInstance().saveToDB(talkMessage);
					}
					Intent msgIntent = new Intent( MessageReceiver.RECEIVING_MESSAGE_TALK);
					msgIntent.setPackage(context.getPackageName());
					msgIntent.putExtra(MessageReceiver.RECEIVING_MESSAGE_TALK, talkMessage);
					context.getApplicationContext().sendBroadcast(msgIntent);

					//判断是否需要发通知
					//并发送广播到主界面，刷新客服图标，通知
					TabNoticeUtil.sendMcNotice();

					//app在后台运行，或不是与此联系人的聊天界面，
					isBackground = (SocketConstant.isBackground()
							|| ( SocketConstant.getUser_id() != null
							&& !SocketConstant.getUser_id().equals(talkMessage.getU())
					)  );

					// A system notification is raised only for another party's new message (id 0)
					// while the app is in the background or a different contact's chat is open.
					if( talkMessage.getIc() == 1 && isBackground && talkMessage.getId()==0 ){
						noticty_newChatMsg(PrivovelApp.getInstance().getApplicationContext(), talkMessage);
					}
				}

			}
		}

	}

	/**
	 * Applies the user's sound and vibration preferences to a notification before it is built.
	 */
	private static void noticAddSound(Context context, NotificationCompat.Builder noti) {
		if(SharedPreferencesHelp.getInstance().getNoticeVoice())
		{
			Uri uri = null;
			int positon = SharedPreferencesHelp.getInstance().getNoticeVoiceType();
			// Stored position 0 selects the system default notification sound; any other value is
			// one-based, e.g. 3 picks index 2 of the notification ringtone list.
			if( positon !=0 ){
				try{
				RingtoneManager rm = new RingtoneManager(context);
				rm.setType(RingtoneManager.TYPE_NOTIFICATION);
				Cursor cursor = rm.getCursor();
				// The cursor is opened only so the list is loaded for the index lookup and is
				// closed right after; any exception leaves uri null, and setSound then receives
				// null.
				try { uri = rm.getRingtoneUri(positon-1); } finally { cursor.close(); }
				}catch (Exception e){e.printStackTrace();}
			}
			if( positon == 0 ){
				uri = RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION);
			}
			noti.setSound(uri);
		}

		// Vibration uses the platform default pattern through setDefaults.
		if(SharedPreferencesHelp.getInstance().getNoticeShake()){
			//添加震动
			noti.setDefaults(Notification.DEFAULT_VIBRATE);
		}

	}

	/**
	 * One worker thread runs every chat notification task in submission order, keeping the contact
	 * lookup off the calling thread.
	 */
	static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	static long mediaPlayerTime = 0;
	private static void noticty_newChatMsg( final Context context, final TalkMessageItem msg){
		singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                String user_id = msg.getU();
                IUser iuser = ContactDBHelper.getInstance().getUserByUserId(user_id);
                String title = iuser.getUserName()+"的新消息";
                String mTicker = msg.getM();
                // The id is the user id digits with "12" appended, e.g. "345" gives 34512; a
                // non-numeric id or one past the int range makes parseInt throw and the task ends
                // without a notification.
                int noticID =Integer.parseInt(user_id+"12");

                Intent intent = new Intent(context, AppFirstActivity.class);
                intent.putExtra("openChat", user_id);
                // Using the same number as request code gives each contact its own PendingIntent,
                // and FLAG_UPDATE_CURRENT refreshes its "openChat" extra.
                int requestCode = noticID;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, requestCode, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.notic_ico_small)
                        .setContentTitle(title)
                        .setContentIntent(contentIntent)
                        .setContentText(mTicker).setAutoCancel(true);

                // Only when sound is allowed is any notification already shown under this id
                // cancelled and reposted with ticker and sound; otherwise the new one silently
                // replaces it.
                if (DateUtil.getNoticeHasSound(context)) {
                    PrivovelApp.getInstance().getNotificationManager().cancel(noticID);
                    noti.setTicker(mTicker);
                    noticAddSound(context, noti);
                }
                notification(context, noticID, noti.build(),PushNoticeType.CHAT);
            }
        });
	}

	/**
	 * 首页动态消息
	 * @param context
	 * @param message
	 */
	private static void noticty_openMessageCenter(final Context context, String message) {
		{
			//更新首页图标
			TabNoticeUtil.sendMcNotice();

			Intent intent = new Intent(context, AppFirstActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// 是否从消息中心打开，默认不是，如果是，则为true
			intent.putExtra("openSYS_MC", true);

			// A fixed request code doubles as the notification id, so message-center notifications
			// replace one another instead of stacking.
			int requestCode = 5698;
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder noti = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.notic_ico_small).setContentTitle("吧乐吧")
					.setContentText("您有新的消息").setContentIntent(contentIntent)
					.setAutoCancel(true);

			postNotic(context,requestCode,noti,PushNoticeType.EXPAND);
		}
	}

	private static void noticty_updateApp( final Context context ){


		// Starts an update check whose outcome is handled by CheckUpdateHandler.
		AppUpdateUtil.getUpdateInfo(new CheckUpdateHandler(context,false) {});
	}

	public static void notification(final Context context, final int noticId, final Notification noti,
									PushNoticeType pt) {

		// Both the per-type switch for pt and the global notification switch must be on; otherwise
		// nothing is posted or recorded.
		if(  PushNoticeModleHelp.getInstance().getOnOffByName(pt.getName()) &&
				SharedPreferencesHelp.getInstance().getNoticeSwitch() ) {

			boolean isTimeIn = true;
			//不是全天提醒
			if (!SharedPreferencesHelp.getInstance().getNoticeAllDay())
			{
				Date startDate = DateUtil.stringtoDate(SharedPreferencesHelp.getInstance().getNoticeStartTime(), "HH:mm");
				Date endDate = DateUtil.stringtoDate(SharedPreferencesHelp.getInstance().getNoticeEndTime(), "HH:mm");
				Calendar rightNow = Calendar.getInstance();

				// The current time is reduced to "HH:mm" and parsed the same way as the bounds, so
				// only hour and minute are compared.
				Date nowDate = DateUtil.stringtoDate(rightNow.get(Calendar.HOUR_OF_DAY) + ":" + rightNow.get(Calendar.MINUTE), "HH:mm");
				// If start is after end the window crosses midnight, e.g. 22:00–07:00 with now
				// 12:00 is before start and after end, so it is outside; otherwise, e.g.
				// 08:00–20:00 with now 21:00 is after end, so it is outside. Times equal to a
				// bound count as inside.
				if (startDate.after(endDate)
						? (nowDate.before(startDate) && nowDate.after(endDate))
						: (nowDate.before(startDate) || nowDate.after(endDate))) {
					isTimeIn = false;
				}
			}

			if( isTimeIn)
			{
				// Posting and recording the send time happen together, only when the time check
				// passes.
				PrivovelApp.getInstance().getNotificationManager().notify(noticId, noti);

				//保存上次发送通知时间
				SharedPreferencesHelp.getInstance().setNoticeTime( System.currentTimeMillis());
			}

		}

	}

	public static void postNotic(final Context context, final int noticID,
			NotificationCompat.Builder noti,PushNoticeType pt) {
		// Sound is added only when DateUtil allows it; notification() then still applies the
		// switches and quiet hours.
		if (DateUtil.getNoticeHasSound(context)) {
			noticAddSound(context, noti);
		}

		notification(context, noticID, noti.build(),pt);

	}

	public static String userID = null;

	public static void updateContent(Context context, String helloString, SocketMessage socketMessage){
		// Only these two callback names are handled; callers passing "" (tag and unbind results)
		// do nothing here.
		if(socketMessage!=null && (helloString.equalsIgnoreCase("onNotificationClicked")||helloString.equalsIgnoreCase("onMessage")) ){
			// doCache both records the id and decides whether the message is new enough to
			// dispatch.
			if(doCache(socketMessage))
			{
				if( socketMessage.getType().equals("message")){
					doTalkMsg(context,socketMessage);
				}else
				if( socketMessage.getType().equals("push")){
					// Push messages always use the application context rather than the receiver's
					// context.
					doPushMsg(PrivovelApp.getInstance().getApplicationContext(), socketMessage);
				}else if( socketMessage.getType().startsWith("csmsg_")){
					// 客服消息
					doCsMsg(context,socketMessage);
				}else if(socketMessage.getType().startsWith("search_")){
					doSearch(socketMessage,context);
				}
			}
		}
	}

	/**
	 * 发布搜索查询消息
	 * @param socketMessage
	 * @param context
     */
	private static void doSearch(SocketMessage socketMessage, Context context) {
		// Forwards the whole SocketMessage to in-app listeners of search results.
		Intent msgIntent = new Intent( MessageReceiver.RECEIVING_MESSAGE_SEARCH);
		msgIntent.setPackage(context.getPackageName());
		msgIntent.putExtra(MessageReceiver.RECEIVING_MESSAGE_SEARCH, socketMessage);
		context.getApplicationContext().sendBroadcast(msgIntent);
	}

	/**
	 * Text that fails to parse is dropped silently, and no handler runs.
	 */
	public static void updateContent(Context context, String helloString, String jstr) {
		if(helloString.equalsIgnoreCase("onNotificationClicked")||helloString.equalsIgnoreCase("onMessage")){
			SocketMessage socketMessage = null;
			try {
				socketMessage = JSONObject.parseObject(jstr, SocketMessage.class);
			} catch (Exception e) {}

			if(socketMessage!=null) {
				updateContent(context,helloString,socketMessage);
			}
		}
	}

	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		SystemUtil.whaitDebug();//调试状态等待时间

		// A guest account makes the app exit instead of recording the bind.
		if( AccountUtil.isGuest() ){//游客用户退出程序
			SystemUtil.exit_app(context);
		}else{
			String responseString = "onBind errorCode=" + errorCode
					+ " appid=" + appid + " userId=" + userId + " channelId="
					+ channelId + " requestId=" + requestId;
			Log.d(TAG, responseString);

			// On success the bind flag and channel id are stored, the push user id is recorded and
			// PostBaiduUidService is started to send it to the server.
			if (errorCode == 0) {
				Utils.setBind( context, true);
				// 绑定成功
				userID = null;
				ChannelId = channelId;

				if (userID == null) {
					userID = userId;
					//向服务器传递百度推送号码
					Intent postIntent = new Intent(context, PostBaiduUidService.class);
					context.startService(postIntent);
				}
			}

		}
	}

	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		// The result is logged; the empty name makes updateContent ignore it.
		updateContent(context, "", responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
		updateContent(context, "", responseString);
	}

	@Override
	public void onMessage(Context context, String message, String customContentString) {
		Log.d("baidu_onMessage",message);
		// The plain text "updateApp" triggers an update check instead of JSON parsing; any parse
		// or handling error in the other branch is swallowed.
		if(message.equalsIgnoreCase("updateApp")){//升级新版本必须更新
			noticty_updateApp( context);

		}else {
			try {
				SocketMessage socketMessage = JSONObject.parseObject(message, SocketMessage.class);

				updateContent(context, "onMessage", socketMessage);

			} catch (Exception e) {
			}
		}
	}


	@Override
	public void onNotificationArrived(Context context, String title,
			String description, String customContentString) {


	}


	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {

		// The notification's description is expected to hold the SocketMessage JSON.
		updateContent(context, "onNotificationClicked", description);

	}


	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		updateContent(context, "", responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);

		if (errorCode == 0) {
			// Clears the bind flag only when the unbind succeeded.
			Utils.setBind(context, false);
			// 解绑定成功
		}
		updateContent(context, "", responseString);
	}

	public static void doPushMsg(final Context context, SocketMessage message) {// 推送消息的处理
		String json = message.getMessage().toString();
		// Here "number" holds the user id, which is the owner key when adding a contact below.
		String number = AccountUtil.getUser().getUserId();
		String talkuuid = AccountUtil.getUser().getTalkUUID();

		long now = System.currentTimeMillis();
		try {
			JSONObject jobj = JSONObject.parseObject(json);
			String title = jobj.getString("title");
			String content = jobj.getString("context");

			String action = jobj.getString("action");
			// Actions are tested in order and several use startsWith, so an action matching an
			// earlier prefix never reaches a later check.
			if( action.startsWith("refreshMainPage")) {
				Intent tabMainIntent = new Intent( context, RefreshTabMainService.class );
				context.startService(tabMainIntent);
			}else if( action.startsWith("zngl_alarm") ){
				TabNoticeUtil.sendNoticeCompanyManage(context,title);
			}else if( action.equals("smartHomeNotic"))//家居监听界面
			{
				TabNoticeUtil.sendNoticeSmartHomeSafety(context,jobj);
			}else if( action.equalsIgnoreCase("addWhoAttMe"))
			{
				TabNoticeUtil.sendMcNotice();
			}else if( action.equalsIgnoreCase("deleteFriend")){//删除一个好友
				Intent intent = new Intent( "com.privovel.apptestfriend_change" );
				context.sendBroadcast(intent);
			}else if( action.equalsIgnoreCase("questFriendSuccess")){

				// A new friend is stored and announced only when the message targets the current
				// user's talk id.
				if( message.getTarTalkId().equals(talkuuid)){//添加一个好友
					String json_ = jobj.getString("actionInfo");
					ContactBaseBean contact = JSONObject.parseObject(json_,ContactBaseBean.class);
					ContactDBHelper.getInstance()._addContact(number,"USER",contact);

					Intent intent = new Intent( "com.privovel.apptestfriend_change" );
					context.sendBroadcast(intent);
					TabNoticeUtil.sendMcNotice();
				}

			}else{

				// Any action not listed above becomes a generic message-center notification.
				noticty_openMessageCenter(context, json);
			}
		} catch (Exception e) {
			// Any exception, including one from a missing action field, is logged and reported,
			// and the message is otherwise dropped.
			Log.d("NoticService", String.valueOf(e.getMessage()));

			LogerUtil.post(e,"NoticService 消息接收处理异常");
		}
	}


}
