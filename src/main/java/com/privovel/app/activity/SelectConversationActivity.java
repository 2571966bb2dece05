/*
 * Forwards ("transmit") or shares a piece of content to one or more contacts over a ClientTalker
 * socket, then waits for each sent message id to come back through MessageReceiver before closing.
 * A single contact arrives through onActivityResult and goes out through send(); a list of
 * contacts arrives as a broadcast and goes out through sendTransmits or sendShares. Those senders
 * store the awaited id in msgId (single contact) or in hmResult keyed by user id (several
 * contacts). The receiver clears matches, counts them in num and posts progress or TURN_FINISH to
 * the handler. Timers posted after sending report failure unless isLive has been cleared first.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.adapter.SelectConversationAdapter;
import com.privovel.app.enums.MessageType;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.SocketMessage;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.receiver.MessageReceiver;
import com.privovel.app.socket.ClientTalker;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.view.ClearEditText;
import com.privovel.app.view.CustomMenuBar;
import com.privovel.app.view.dialog.DialogView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Views are bound by the ViewInject annotations; click names such as "Return" or "Search" refer to
 * the public methods of the same name below.
 */
public class SelectConversationActivity extends BasicFinalActivity{
	@ViewInject(id = R.id.tvTitle)
    TextView tvTitle;
	@ViewInject(id=R.id.customMenuBar)
	CustomMenuBar customMenuBar;
	@ViewInject(click="Return",id=R.id.layReturn)
	LinearLayout layReturn;
    @ViewInject(click="Search", id = R.id.btnSearch)
    ImageButton btnSearch;
    @ViewInject(click="MoreContact",id=R.id.tvMoreContact)
    TextView tvMoreContact;
    @ViewInject(id=R.id.etSearch)
    ClearEditText etSearch;
    @ViewInject(id=R.id.listSelectConversation)
	ListView lv;
    @ViewInject(id=R.id.layTitle)
    LinearLayout layTitle;
    
	/**
	 * Keyboard service, fetched in onCreate and used to show or hide the keyboard for etSearch.
	 */
	private InputMethodManager imm;
	SelectConversationAdapter mAdapter;
	/**
	 * Request code onActivityResult must see, together with RESULT_OK, before it sends to the
	 * single returned contact.
	 */
	private final int request=1415;

	ClientTalker talkSocketClient;
	List<ContactBaseBean> listSelect;
	/**
	 * Maps recipient user id to the message id still awaited; entries are removed as
	 * acknowledgements arrive, so whatever remains at timeout is reported as failed. Duplicate
	 * user ids overwrite each other's entry.
	 */
	HashMap<String,String> hmResult=new HashMap<String,String>();
	/**
	 * Set true in onCreate and false on TURN_FINISH or onDestroy; the delayed failure timers act
	 * only while it is true.
	 */
	boolean isLive=false;//控制是否关闭线程
	  
	
	
	Dialog dg;
	ProgressBar pro;
	Button btnOk;
	/**
	 * Counts matched acknowledgements in the multi-contact path and feeds the "(num/size)"
	 * progress text.
	 */
	int num=0;//已发送成功人数
	
	
	/**
	 * 新的Handler
	 */
	
	public static final int REFLESH_NUM=32424;//刷新成功人数
	public static final int MESSAGE_INIT = 132115;//初始化消息
	public static final int TURN_FINISH=132116;//线程结束
	
	/**
	 * Runs on the thread that created the activity, so the receiver's progress and finish signals
	 * touch views here rather than on the thread that delivered them.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_INIT:
				break;
			// Success path: dismisses any progress dialog, toasts success, clears isLive so
			// pending failure timers do nothing, drops the socket and closes the screen. The 300
			// ms sleep blocks this thread before the dialog closes.
			case TURN_FINISH:
				try {
					Thread.sleep(300);
				} catch (Exception e) {
					break;
				}
				if(dg!=null){
					dg.dismiss();
				}
				DialogView.toastShow(getApplicationContext(),type.equals("transmit")?"转发成功":"分享成功");
				isLive=false;
				talkSocketClient.disconnect();
				finish();
				break;
			case REFLESH_NUM:
				// The obj is the ready-made progress text built by the receiver, e.g. "(2/3)".
				String strResult = (String)msg.obj;
				tvResult.setText(strResult);
				break;
			default:
				break;
			}
		};
	};
	
	MessageReceiver msgR=new MessageReceiver() {
		
		@Override
		public void onReceiveMessage(TalkMessageItem msgItem) {
			// With no list or a one-element list there is exactly one awaited id, msgId, so one
			// match is enough to finish.
			if(listSelect==null||(listSelect!=null&&listSelect.size()==1)){
				if(msgItem.getMid().equals(msgId)){
					handler.sendEmptyMessage(132116);
				}
			}else{
			// Finds the entry whose awaited id equals the arriving mid; the loop breaks right
			// after the map removal, since advancing this iterator after removing through the map
			// itself would throw ConcurrentModificationException.
			Iterator<Map.Entry<String,String>> iter = hmResult.entrySet().iterator();  
			while (iter.hasNext()) {  
			    Map.Entry<String,String> entry = iter.next();  
			    String val=entry.getValue();  
			    if(msgItem.getMid().equals(val)){
			    	hmResult.remove(entry.getKey());
			    	num++;
			    	if(type.equals("transmit")){
						Message msg=handler.obtainMessage(REFLESH_NUM);
						msg.obj="已转发成功"+"("+num+"/"+listSelect.size()+")";
						msg.sendToTarget();
					}else{
						Message msg=handler.obtainMessage(REFLESH_NUM);
						msg.obj="已分享成功"+"("+num+"/"+listSelect.size()+")";
						msg.sendToTarget();
					}
			    	// Example: three recipients; the third match makes num 3, equal to the list
			    	// size, and TURN_FINISH closes the screen.
			    	if(num==listSelect.size()){
			    		handler.sendEmptyMessage(132116);
			    	}
			    	break;			    	
			    }  
			} 
		}
			
		}
	};
	Bundle bundle;
	String type;//区分是转发还是分享
	String title;
	String content;
	String img;
	String url;
	String shareContent;
	String msgId;
	
	String userId;
	ContactBaseBean user;
	String etContent;
	String content_type;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_select_conversation);
        
        // The acknowledgement listener is registered before the socket is connected, so the first
        // replies cannot be missed.
        msgR.registerReceiver(this);
        layTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
        
        bundle=getIntent().getExtras();
        
        initRecentData();
		
    	WindowManager windowManager = this.getWindowManager();  
    	Display display = windowManager.getDefaultDisplay();  
    	// Screen width is kept for ShowDialog, which stretches the loading dialog to it.
    	width = display.getWidth(); 
		
		imm=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        
        bundle=getIntent().getExtras();
        
        // A missing "type" becomes the empty string, so the later type.equals calls cannot throw;
        // anything other than "transmit" takes the share branch.
        type=bundle.getString("type")==null?"":bundle.getString("type");
        title=bundle.getString("title");
        content=bundle.getString("content");
        img=bundle.getString("img");
        url=bundle.getString("url");
        shareContent=bundle.getString("shareContent");
        // Transmitted messages fall back to the NormalChat message type when no content_type extra
        // is given.
        content_type=bundle.getString("content_type")==null?MessageType.NormalChat.getType_():bundle.getString("content_type");
        
        isLive=true;
        connSocket();    	
        registerBoradcastReceiver();
        initSearch();
    }
	    
    /**
     * Reconnects only when there is no client or it reports itself disconnected; a connect failure
     * is logged and swallowed, leaving the caller to send on whatever client exists.
     */
    private void connSocket(){
		if(talkSocketClient == null|| !talkSocketClient.isConnect()){
			try {
				talkSocketClient = ClientTalker.getInstance(getApplicationContext(), false);
				talkSocketClient.connect();
			} catch (Exception e) {
				Log.e("fail", e.getMessage());
			}
		}
	}
	    
	    public void initRecentData() {
	    	// The handler's MESSAGE_INIT case does no work.
	    	handler.sendEmptyMessage(132115);
	    	
	    }
	    
	    private void initSearch(){
	    	etSearch.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {				
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
	    }
	   
	    /**
	     * Hands the same extras on to the multi-select screen; chosen contacts come back through
	     * the broadcast handled by mBroadcastReceiver.
	     */
	    public void MoreContact(View v){
	    	Intent it=new Intent(this,MulSelectConversationActivity.class);
	    	it.putExtras(bundle);
	    	startActivity(it);
	    }
	    
	    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	if(requestCode==request&&resultCode==RESULT_OK){
	    		// etContent is an optional note sent after the main message; it must be non-null,
	    		// since send() calls equals on it.
	    		etContent=data.getStringExtra("etContent");
	    		userId=data.getStringExtra("Number");		    		
	    		send();
	    		// Five-second limit: if TURN_FINISH has not cleared isLive by then, failure is
	    		// toasted and the screen closes.
	    		new Handler().postDelayed(new Runnable() {

	    			@Override
	    			public void run() {
	    				if(isLive){
	    					DialogView.toastShow(getApplicationContext(),type.equals("transmit")?"转发失败":"分享失败");
	    					talkSocketClient.disconnect();
	    					finish();
	    				}
	    			}
	    		},5*1000);
	    	}
	};
	    	    
	    @Override
	protected void onDestroy() {
	    	msgR.unregisterReceiver(this);
	    	// Cleared before teardown so any timer still pending after the activity is gone does
	    	// nothing.
	    	isLive=false;
	    	try {
	    		// Only the "Receiver not registered" IllegalArgumentException is tolerated; any
	    		// other one is rethrown.
	    		unregisterReceiver(mBroadcastReceiver);
	    	} catch (IllegalArgumentException e) {

	    		if (e.getMessage().contains("Receiver not registered")) {


	    		} else {

	    			throw e;


	    		}


	    	}
	    	// Disconnect errors are ignored so super.onDestroy is still reached.
	    	try {
	    		if(talkSocketClient!=null){
	    			talkSocketClient.disconnect();
	    		}
	    		talkSocketClient=null;
	    	} catch (Exception e) {
	    	}
	    	super.onDestroy();
	}
	    
	    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	
	    	boolean b = false;
	        // While the search field is showing, Back closes search mode instead of leaving, and
	        // returns true to consume the key.
	        if (keyCode == KeyEvent.KEYCODE_BACK && etSearch.getVisibility()==View.VISIBLE) {
	        	tvTitle.setVisibility(View.VISIBLE);
				etSearch.setVisibility(View.INVISIBLE);
				etSearch.clearFocus();
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				b=true;
	    	}else{
	    		b=super.onKeyDown(keyCode, event);
	    	}
	    	
	    	return b;	    	
	}
	    
	    private void registerBoradcastReceiver(){  
	    	  
	        //注册广播   
	        IntentFilter myIntentFilter = new IntentFilter();  
	        myIntentFilter.addAction("com.privovel.apptestshare_resuinitlt");       
	      
	        // Other apps' broadcasts are kept out where the system can say so (API 33 and up).
	        if (Build.VERSION.SDK_INT >= 33) {
	        	registerReceiver(mBroadcastReceiver, myIntentFilter, RECEIVER_NOT_EXPORTED);
	        } else {
	        	registerReceiver(mBroadcastReceiver, myIntentFilter);
	        }
	    }
	    /**
	     * Same behaviour as the Back key: leave search mode first, finish only when search is
	     * already hidden.
	     */
	    public void Return(View v){
	    	if(etSearch.getVisibility()==View.VISIBLE){
	    		tvTitle.setVisibility(View.VISIBLE);
				etSearch.setVisibility(View.INVISIBLE);
				etSearch.clearFocus();
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
	    	}else{
	    		finish();
	    	}
	    }
	    public void Search(View v){
			tvTitle.setVisibility(View.GONE);
			etSearch.setVisibility(View.VISIBLE);
			etSearch.setFocusable(true);
			etSearch.requestFocus();
			imm.showSoftInput(etSearch, 2);
		}
	    

		private void send(){
			// Resolves the chosen user id to a stored contact under the current account; its talk
			// id addresses the socket message.
			user=ContactDBHelper.getInstance()._getContact(AccountUtil.getUser().getNumber(), userId, "USER");
			if(type.equals("transmit")){
				sendTransmit();
			}else{
				SocketMessage socketMessage=new SocketMessage();
				// The id is kept in msgId so the single-contact branch of the receiver can
				// recognise the acknowledgement.
				msgId=socketMessage.getMsgID();
				TalkMessageItem chat=new TalkMessageItem(userId, title);
				chat.setMt(MessageType.ShareChat.getType_());
				chat.setIurl(img);
				chat.setUrl(url);
				chat.setSc(content);
				chat.setMid(msgId);

				socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
				socketMessage.setTarTalkId(user.getUserTalkid());
		    	socketMessage.setMessage(chat);
		    	talkSocketClient.send(socketMessage);
		    	// The optional note goes out as a second plain message 300 ms later; its id is not
		    	// recorded, so only the first message's acknowledgement ends the wait.
		    	if(!etContent.equals("")){
		    	    SocketMessage socketMessage2=new SocketMessage();
		    		TalkMessageItem chat2=new TalkMessageItem(userId, etContent);
		    		chat2.setMid(socketMessage2.getMsgID());
		    		
		    		socketMessage2.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		    		socketMessage2.setTarTalkId(user.getUserTalkid());
		    		socketMessage2.setMessage(chat2);
		    		try {
						Thread.sleep(300);
						talkSocketClient.send(socketMessage2);
					} catch (Exception e) {
					}
		    	}
			}

		}     
		/**
		 * For each selected contact: fill a missing talk id from the contact database, send a
		 * ShareChat message, record its id in hmResult, then send the optional note without
		 * tracking it.
		 */
		private void sendShares(){
			for(int i=0;i<listSelect.size();i++){//给选中的联系人发消息
				if(listSelect.get(i).getUserTalkid()==null||listSelect.get(i).getUserTalkid().equals("")){
					Log.e("sendShares", "empty"+i);
					ContactBaseBean user=ContactDBHelper.getInstance()._getContact(AccountUtil.getUser().getNumber(), listSelect.get(i).getUserId(), "USER");
					if(user==null||user.getUserTalkid()==null){
						// A contact with no resolvable talk id is recorded in hmResult without a
						// message being sent and the loop moves on.
						hmResult.put(listSelect.get(i).getUserId(), "");
						continue;
					}
					listSelect.get(i).setUserTalkid(user.getUserTalkid());
			    }
				// These locals shadow the fields of the same name but read the same extras.
				String title=bundle.getString("title");
				String content=bundle.getString("content");
				String img=bundle.getString("img");
				String url=bundle.getString("url");
				SocketMessage socketMessage=new SocketMessage();
				TalkMessageItem chat=new TalkMessageItem(listSelect.get(i).getUserId(), title);
				chat.setMt(MessageType.ShareChat.getType_());
				chat.setIurl(img);
				chat.setUrl(url);
				chat.setSc(content);		    	
				String messageId=socketMessage.getMsgID();
				chat.setMid(messageId);

				socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
				socketMessage.setTarTalkId(listSelect.get(i).getUserTalkid());
		    	socketMessage.setMessage(chat);

		    	// With one recipient the receiver checks msgId instead of hmResult, so the id must
		    	// be kept there too.
		    	if(listSelect.size()==1){
			    	msgId=messageId;
			    }
		    	talkSocketClient.send(socketMessage);
		    	hmResult.put(listSelect.get(i).getUserId(), messageId);
		    	if(!etContent.equals("")){
		    		SocketMessage socketMessage2=new SocketMessage();
		    		TalkMessageItem chat2=new TalkMessageItem(listSelect.get(i).getUserId(), etContent);
		    		chat2.setMid(socketMessage2.getMsgID());
		    		
		    		socketMessage2.setMyTalkId(AccountUtil.getUser().getTalkUUID());
		    		socketMessage2.setTarTalkId(listSelect.get(i).getUserTalkid());
		    		socketMessage2.setMessage(chat2);
		    		talkSocketClient.send(socketMessage2);
		    	}
		    	
			}

		}
		/**
		 * Sends the stored content with its content_type to the single contact that send() looked
		 * up; the user field must be set before this runs.
		 */
		private void sendTransmit(){
			//配置消息
			TalkMessageItem chat=new TalkMessageItem(userId, content,content_type);
			chat.setSc(shareContent);
			SocketMessage socketMessage=new SocketMessage();
			msgId=socketMessage.getMsgID();
			socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
			socketMessage.setTarTalkId(user.getUserTalkid());
		    chat.setMid(msgId);

			socketMessage.setMessage(chat);
			//发送到服务器
			talkSocketClient.send(socketMessage);
		}
		/**
		 * Like sendShares but sends the content with its content_type and shareContent, with no
		 * trailing note.
		 */
		private void sendTransmits(){
			for(int i=0;i<listSelect.size();i++){//给选中的联系人发消息
				if(listSelect.get(i).getUserTalkid()==null||listSelect.get(i).getUserTalkid().equals("")){
			    	ContactBaseBean user=ContactDBHelper.getInstance()._getContact(AccountUtil.getUser().getNumber(), listSelect.get(i).getUserId(), "USER");
			    	if(user==null||user.getUserTalkid()==null){
						hmResult.put(listSelect.get(i).getUserId(), "");
						continue;
					}
					listSelect.get(i).setUserTalkid(user.getUserTalkid());
			    }
				SocketMessage socketMessage=new SocketMessage();
				String messageId=socketMessage.getMsgID();
				TalkMessageItem chat=new TalkMessageItem(listSelect.get(i).getUserId(), content,content_type);
				socketMessage.setMyTalkId(AccountUtil.getUser().getTalkUUID());
				socketMessage.setTarTalkId(listSelect.get(i).getUserTalkid());
		    	chat.setMid(messageId);
				chat.setSc(shareContent);
				socketMessage.setMessage(chat);
				if(listSelect.size()==1){
			    	msgId=messageId;
			    }		    	
		    	talkSocketClient.send(socketMessage);
		    	hmResult.put(listSelect.get(i).getUserId(), messageId);
			}

		}
		private int width=0;		
		private void ShowDialog(){
			// Builds the progress dialog for the multi-contact path; tvDgTitle, tvResult and pro
			// are kept in fields so the handler and the timeout runnable can update them.
			dg = new Dialog(this,R.style.dialog);
			View v=getLayoutInflater().inflate(R.layout.loading_dialog, null);
			LinearLayout layDialog=(LinearLayout)v.findViewById(R.id.layDialog);
			LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)layDialog.getLayoutParams();
			lp.width=width;
			v.setLayoutParams(lp);
			tvDgTitle=(TextView)v.findViewById(R.id.tvTitle);
			tvResult=(TextView)v.findViewById(R.id.tvResult);
			pro=(ProgressBar)v.findViewById(R.id.progressBar1);
			
			btnOk=(Button)v.findViewById(R.id.btnConfirm);
			dg.setContentView(v);
			if(type.equals("transmit")){
				tvDgTitle.setText("转发中");
				// num is usually still 0 here, so this shows e.g. "(0/3)".
				tvResult.setText("已转发成功"+"("+num+"/"+listSelect.size()+")");
			}else{
				tvDgTitle.setText("分享中");
				tvResult.setText("已分享成功"+"("+num+"/"+listSelect.size()+")");
			}
			
			dg.show();
			dg.setCanceledOnTouchOutside(true);
			dg.setCancelable(true);
			// OK cancels the dialog and disconnects but does not finish; the pending timeout still
			// runs while isLive is true.
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dg.cancel();
					talkSocketClient.disconnect();
				}
			});
		};
		TextView tvDgTitle;
		TextView tvResult;
		
		/**
		 * 接收多选联系人结果并发送
		 */
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	      	
		      @Override  
		      public void onReceive(Context context, Intent intent) {  
		            if(intent.getAction().contentEquals("com.privovel.apptestshare_resuinitlt")){
		            	etContent=intent.getStringExtra("etContent");
		            	// The contacts arrive as a serialized list under "Numbers"; the note under
		            	// "etContent" must be non-null for the send loops.
		            	listSelect=(List<ContactBaseBean>) intent.getSerializableExtra("Numbers");
		                // The socket may have dropped since onCreate, so it is reconnected before
		                // the send loop.
		                connSocket();
		            	if(type.equals("transmit")){		 
			            	sendTransmits();
		            	}else{
			            	sendShares();
		            	}
		            	// One recipient gets the same five-second limit as the single path; more
		            	// recipients get the dialog and a longer limit.
		            	if(listSelect.size()==1){
		            		new Handler().postDelayed(new Runnable() {

				    			@Override
				    			public void run() {
				    				if(isLive){
				    					DialogView.toastShow(getApplicationContext(),type.equals("transmit")?"转发失败":"分享失败");
				    					talkSocketClient.disconnect();
				    					finish();
				    				}
				    			}
				    		},5*1000);
		            	}else{
		            		ShowDialog();
		            		// The limit grows with the list, 4 seconds per contact, e.g. 3
		            		// contacts give 12000 ms; afterwards the dialog lists the user ids
		            		// still in hmResult as failed.
		            		new Handler().postDelayed(new Runnable() {

				    			@Override
				    			public void run() {
				    				if(isLive){
				    					pro.setVisibility(View.GONE);
				    					if(type.equals("transmit")){
											tvDgTitle.setText(""+hmResult.size()+"个转发失败");
										}else{
											tvDgTitle.setText(""+hmResult.size()+"个分享失败");
										}
				    					String failName="";
				    					Iterator<Map.Entry<String,String>> iter = hmResult.entrySet().iterator(); 
				    					while (iter.hasNext()) {  
				    					    Map.Entry<String,String> entry = iter.next();  
				    					    failName=failName+entry.getKey()+"\n";
				    					}  
				    					if(type.equals("transmit")){
											tvResult.setText(failName+"转发失败");
										}else{
											tvResult.setText(failName+"分享失败");
										}
				    				}
				    			}
				    		},listSelect.size()*1000*4);
		            	}
		            }
		  		} 
		      };
}
