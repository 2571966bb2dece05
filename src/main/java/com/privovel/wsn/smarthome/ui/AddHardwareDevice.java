/*
 * Runs the add-new-device screen. Tapping the confirm button checks that a gateway is bound, sends
 * a search command through the shared helper and starts a one-second timer that fills the round
 * progress bar. Once the count passes 60, the handler stops the search and relabels the button.
 * Connection results arrive in opCodeMessageReceived and are forwarded to the handler, which shows
 * them and appends successful notes to the list. The listener is registered in onCreate and
 * removed in onDestroy, which also stops any running search.
 */
package com.privovel.wsn.smarthome.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.view.ListViewForScrollView;
import com.privovel.wsn.smarthome.adapter.CommonAdapter;
import com.privovel.wsn.smarthome.adapter.CommonViewHolder;
import com.privovel.wsn.smarthome.app.OpDeviceEnum;
import com.privovel.wsn.smarthome.app.SmartHomeApp;
import com.privovel.wsn.smarthome.helper.MinaHelper;
import com.privovel.wsn.smarthome.listener.IOpCodeMessageListener;
import com.privovel.wsn.smarthome.listener.MessageHelper;
import com.privovel.wsn.smarthome.obj.BaseDeviceSearch;
import com.privovel.wsn.smarthome.obj.BaseOpResult;
import com.privovel.wsn.smarthome.view.RoundProgressBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 智能家居——添加硬件设备界面
 */
public class AddHardwareDevice extends HomeBaseActivity implements IOpCodeMessageListener{
	/**
	 * App-wide helper that this screen uses both to read the bound gateway list and to send the
	 * search and close-search commands.
	 */
	MinaHelper HELPER = SmartHomeApp.getIntanceHelper();
	private AddDeviceListAdapter adapter;
	private RoundProgressBar  mRoundProgressBar;
	private ListViewForScrollView deviceList;
	 // 进度条  
    private int progress = 0;  
    /**
     * searchDevice and stopSearchDevice both cancel this timer and set it to null, so it is only
     * non-null while a search tick task may be running.
     */
    private Timer timer = new Timer();  
    
    // 状态
    public static final int SEARCH_OK = 10;  
    private Button   buttonNO;
    private Button   buttonYes;
    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEARCH_OK:
				// Besides cancelling the timer, this also sends the close-search command to the
				// gateway.
				stopSearchDevice();
				buttonYes.setText("重新添加");
				break;
			// Code 901 is posted by opCodeMessageReceived for the OP_DEVICE_CONN success code; the
			// note is both toasted and added as a new row.
			case 901:
				getToastor().showSingletonLongToast((String)msg.obj);
				adapter.getDatas().add((String)msg.obj);
				adapter.refresh();
				break;
			// Code 911 carries the OP_DEVICE_CONN failure note, which is only toasted and never
			// added to the list.
			case 911:
				getToastor().showSingletonLongToast((String)msg.obj);
				break;
			default:
				break;
			}
		}
	};

    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_register);  
        ((TextView)findViewById(R.id.title_set)).setText("添加新设备");
        Button backButton=(Button)findViewById(R.id.title_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddHardwareDevice.this.finish();
			}
		});
        mRoundProgressBar = (RoundProgressBar)findViewById(R.id.roundProgressBar);
        deviceList = (ListViewForScrollView) findViewById(R.id.add_device_list);
        // The adapter starts with no data; rows are added later from connection results.
        adapter=new AddDeviceListAdapter(this, null, R.layout.item_list_add_hardware_device);
        deviceList.setAdapter(adapter);
        
        buttonNO=(Button)findViewById(R.id.progress_no);
        buttonNO.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AddHardwareDevice.this.finish();
			}
		});
        
        buttonYes=(Button)findViewById(R.id.progress_yes);
        buttonYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				List<String> gateWayIEEE=HELPER.getGateWayIEEE();
				// With no bound gateway, nothing is sent and the timer is not started.
				if(gateWayIEEE==null || gateWayIEEE.isEmpty()){
					getToastor().showSingletonLongToast("您还未绑定网关哦，赶紧去绑定吧");
					return;
				}
				buttonYes.setText("添加中");
				// Resetting here lets a repeated search restart the ring from zero instead of
				// continuing past 60.
				progress = 0;
				
				//发送搜索指令
				BaseDeviceSearch baseDeviceSearch=new BaseDeviceSearch();
				baseDeviceSearch.setSearchCode("searchCode");
				// The 60000 ms timeout is about as long as the timer runs, which is roughly 61
				// one-second ticks.
				baseDeviceSearch.setTimeout(1000*60);
				HELPER.sendHomeCmd(baseDeviceSearch);
				//开始搜索
				searchDevice();
			}
		});
        
        MessageHelper.addMsgListener(this);
    }  
    
    @Override
    protected void onDestroy() {
    	// The listener is removed first so that no further results are posted to the handler while
    	// the search is being stopped.
    	MessageHelper.removeMsgListener(this);
    	stopSearchDevice();
    	super.onDestroy();
    }
    private void searchDevice(){
    	 // Cancels any earlier task so repeated taps do not stack two tickers; a cancelled Timer
    	 // cannot be scheduled again, which is why a new one is created below.
    	 if (timer != null) {  
             timer.cancel();  
             timer = null;  
         }  
         TimerTask task = new TimerTask() {  
            @Override  
            public void run() {  
            	// Runs on the timer thread; the first tick runs immediately and sets progress to
            	// 1, so tick n shows n.
            	progress++;
                mRoundProgressBar.setProgress(progress); 
                // 结束 
                if (progress > 60) {  
                    handler.sendEmptyMessage(SEARCH_OK);  
                }  
            }  
         };  
  
         if (timer == null) {  
             timer = new Timer();  
         }  
         // No initial delay, then one tick every 1000 ms.
         timer.schedule(task, 0L, 1000);  
    }
    
    /**
     * Also called from onDestroy, so the close-search command is sent even when no search was
     * started.
     */
    private void stopSearchDevice(){
    	if (timer != null) {  
            timer.cancel();  
            timer = null;  
    	}  
    	//发送停止搜索指令
    	BaseDeviceSearch baseDeviceSearch=new BaseDeviceSearch();
    	baseDeviceSearch.setSearchCode("closeSearchCode");
    	baseDeviceSearch.setTimeout(1000*60);
    	HELPER.sendHomeCmd(baseDeviceSearch);
    }

	@Override
	public void opCodeMessageReceived(Object message) {
		// Only the two OP_DEVICE_CONN codes are acted on; any other op code is ignored.
		BaseOpResult opResult=(BaseOpResult)message;
		
		if(opResult.getOpCode()==OpDeviceEnum.OP_DEVICE_CONN.getCodeOk()){
			Message msg=new Message();
			msg.what=901;
			msg.obj=opResult.getNote();
			handler.sendMessage(msg);
		}
		else if(opResult.getOpCode()==OpDeviceEnum.OP_DEVICE_CONN.getCodeFail()){
			Message msg=new Message();
			msg.what=911;
			msg.obj=opResult.getNote();
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Each row is just the note string from a successful connection result.
	 */
	private class AddDeviceListAdapter extends CommonAdapter<String>{
		public AddDeviceListAdapter(Context context, List<String> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}
		@Override
		public void convert(CommonViewHolder viewHolder, String item, int position) {
			viewHolder.setText(R.id.tv_device_name, item);
		}
	}
}
