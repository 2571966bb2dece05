/*
 * Shuts the app down or hides it, and looks up its processes through ActivityManager. Exit,
 * account change, confirmed exit and hiding act only in the main process. Exit clears the account,
 * then tears down push, printer, notifications and receivers before killing each process named
 * package:suffix. hiddenApp sends the user home and schedules a delayed kill, which is dropped if
 * the user is back in the app by then. Smaller helpers log heap and thread data and restart an
 * activity.
 */
package com.privovel.app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.TableMainActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.login.AppFirstActivity;
import com.privovel.app.interfaces.ClearAccountCallBack;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.receiver.InitReceiver;
import com.privovel.app.service.CheckNoticService;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.car.im.CarPushManager;
import com.privovel.wsn.smarthome.listener.MessageHelper;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 系统操作工具类，退出程序、进程管理等
 */
@SuppressWarnings("deprecation")
public class SystemUtil {	
	static ActivityManager mActivityManager;
	
	/**
	 * The account is cleared first; exit_app runs only from the clear callback and gets the
	 * application context, not the activity.
	 */
	public static void exit_account_app(final Activity activity) {
		if (PrivovelApp.getInstance().isMainProcess()) {
			AccountUtil.clearAccount(new ClearAccountCallBack() {
				@Override
				public void doAfterClear() {
					SystemUtil.exit_app(activity.getApplicationContext());
				}
			});
		}
	}
	public static void change_account(final Activity activity) {
		if(PrivovelApp.getInstance().isMainProcess()){
			AccountUtil.clearAccount(new ClearAccountCallBack() {
				@Override
				public void doAfterClear() {
					// CLEAR_TASK together with NEW_TASK wipes the current back stack, so the first
					// screen starts in a fresh task.
					Intent it=new Intent(activity,AppFirstActivity.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(it);
				}
			});
		}
	}

	/**
	 * 不建议使用
	 * @param context
	 */
	@Deprecated
	public static void exit_app(Context context) {
		PrivovelApp app=PrivovelApp.getInstance();
		// The CIM push link is torn down only when the smart home part was shown, and the
		// foreground service is stopped only if the app is not bound.
		if(TableMainActivity.isShowSmartHome){
			CIMPushManager.destory(app);
			if(!app.isBind()){
				app.stopForegroundService();	
			}
		}
		CarPushManager.destory(context.getApplicationContext());
		app.disConnectPrinter();
		app.stopNoticty();
		NotificationManager mNotificationManager=(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has shown, not only the ones with known IDs.
        mNotificationManager.cancelAll();
        InitReceiver.unRegisterScreenActionReceiver(context.getApplicationContext());
        closeProcess(context, app);
	}
	
	public static void closeProcess(Context context, PrivovelApp app) {
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
	    List<RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
	    for (RunningAppProcessInfo appProcess : list) {  
			// Secondary processes are named package:suffix, so this matches each of the app's
			// processes except the main one, which keeps running while app.onTerminate is called
			// directly.
			if (appProcess.processName.startsWith(context.getPackageName()+":")) {
				android.os.Process.killProcess(appProcess.pid);
			}
		}
	    app.onTerminate();
	}
		
	public static void exitAppWithConfirm(final Activity activity,final Handler handler) {		
		if (PrivovelApp.getInstance().isMainProcess()) {
			if(AccountUtil.isGuest()){//如果是游客，直接退出程序
				exit_account_app(activity);
			}else{
				// For a signed-in user the dialog does not exit by itself: confirm and cancel each
				// send their own empty message to the caller's handler and dismiss, leaving the
				// exit to that handler.
				Dialog dialog = DialogView.CreateDialog(activity, "是否退出", "退出"+activity.getString(R.string.app_name)+"?", "确定", "取消", false,null , true, new OnDialogClickListener() {
					@Override
					public void onConfirmClick(Dialog dg, View v,String editStr) {
						handler.sendEmptyMessage(1731);
						dg.dismiss();
					}
					@Override
					public void onCancelClick(Dialog dg, View v,String editStr) {
						handler.sendEmptyMessage(1732);
						dg.dismiss();
					}
				});
				dialog.show();			
			}
		}
	}
	
	/**
	 * Matches the entry whose pid equals this process; returns null when no listed process
	 * matches.
	 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if(appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * Returns the pid of the first process with exactly this name, or 0 when none is running.
	 */
	public static int getProcessId(Context context,String processName){		
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if(appProcess.processName.equals(processName)){
				return appProcess.pid;
			}
		}
		return 0;
	}
	/**
	 * Shared by all hiddenApp calls so a new call can cancel the kill still pending from an
	 * earlier one.
	 */
	private static Timer timer = null;
	/**
	 * 隐藏app，delay时间后杀掉进程，回地面
	 * 
	 * @param context
	 */
	public static void hiddenApp(final Context context) {
		if (PrivovelApp.getInstance().isMainProcess()) {
			// When it fires, the task cancels itself if the user is back in the app (IN_APP);
			// otherwise the secondary processes are killed.
			TimerTask task = new TimerTask() {
				public void run() {					
					if (CheckNoticService.IN_APP) {// 如果用户又点开app了，所有定时任务都要处理完								
						this.cancel();
					} else {
						SystemUtil.killProcess(context);// 把依附在原生程序的服务全部杀掉
						Log.d("close", "true");
					}
				}
			};	
			showHome(context);
			// Cancelling the old timer drops any earlier pending kill, so only the latest call's
			// delay counts.
			if(timer!=null){
				timer.cancel();
				timer=null;
			}
			if (timer == null) {
				timer = new Timer();
			}
			// 3 * 60 * 1000 gives a delay of 180000 ms, i.e. three minutes.
			timer.schedule(task,3 * 60 * 1000);
		}
	}
		
	/**
	 * Unlike closeProcess, this first releases the app, both push managers and all listeners. It
	 * also spares the :bdservice_v1 process when killing and does not call onTerminate.
	 */
	public static void killProcess(Context context) { // 杀掉单独的进程运行app
		// 移除任务所有的监听
		PrivovelApp.getInstance().finish();		
		CIMPushManager.destory(context.getApplicationContext());
		CarPushManager.destory(context.getApplicationContext());
		MessageHelper.clearAllListener(); 
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : list) {
			if (appProcess.processName.startsWith(context.getPackageName()+":")) {
				if(appProcess.processName.indexOf(":bdservice_v1")==-1){
					android.os.Process.killProcess(appProcess.pid);
				}
			}
		}
	}
	/**
	 * 打印堆内存数据
	 */
	public static void logHeap() {
		// Byte counts are divided by 1048576 to give MB and shown with exactly two decimals, e.g.
		// 5242880 bytes prints as 5.00.
		Double allocated = (double) Debug.getNativeHeapAllocatedSize()/ (Double.valueOf(1.048576E6));
		Double available = (double) Debug.getNativeHeapSize() / 1048576.0;
		Double free = (double) Debug.getNativeHeapFreeSize() / 1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		String TAG="heapSize";
		Log.d(TAG,"debug. =================================");
		Log.d(TAG, "debug.heap native: allocated "+ df.format(allocated)
						+ "MB of "+ df.format(available)
						+ "MB ("+ df.format(free) + "MB free)");
		Log.d(TAG,"debug.memory: allocated: "
				+ df.format(Double.valueOf(Runtime.getRuntime().totalMemory() / 1048576))
						+ "MB of "
						+ df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576))
						+ "MB ("+ df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576))+ "MB free)");
	}
	
	/**
	 * 打印线程ID日志
	 * 
	 * @param ID：标识
	 */
	public static void logThreadID(String ID) {
		Log.i("ThreadID", Thread.currentThread().getId() + "::" + ID);
	}
	
	public static void whaitDebug() {
	}
	public static void restartActivity(Activity act) {
		LocalStorageDBHelp.getInstance().removeItem("REFRESH");
		// Level 11 and above recreate in place; older levels finish and restart the same intent
		// with transitions and animation turned off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			act.recreate();
		} else {
			Intent intent = act.getIntent();
			act.overridePendingTransition(0, 0);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			act.finish();
			act.overridePendingTransition(0, 0);
			act.startActivity(intent);
		}
	}
	/**
	 * 显示系统桌面
	 */
	public  static void showHome(Context context){
		// Starting the home launcher may throw; the failure is swallowed, so callers such as
		// hiddenApp carry on.
		try{
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			context.startActivity(intent);
		}catch(Exception e){}
	}
}
