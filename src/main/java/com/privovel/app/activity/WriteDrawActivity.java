/*
 * Hosts a handwriting pad. DrawView receives the clear and undo requests and is linked to
 * MySurfaceView, whose drawing thread is stopped in onDestroy. Save renders the surface to a
 * bitmap and writes it to the writeDraw download folder. It registers the file with the gallery,
 * then uploads it on a background thread to the signed "document?action=add" URL. FilePostUtil
 * reports start, progress, success or error through postHandler. When the success reply carries a
 * "url" field, the activity returns that URL with the caller's callback as its result and
 * finishes.
 */
package com.privovel.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePathUtils;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.Utils;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.wirtedrawble.DrawView;
import com.privovel.app.wirtedrawble.MySurfaceView;

import java.io.File;
import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class WriteDrawActivity extends BasicFinalActivity{
	@ViewInject(id=R.id.drawView)
	DrawView drawView;
	@ViewInject(id=R.id.surfaceView)
	MySurfaceView surfaceView;
	@ViewInject(id=R.id.tvClear,click="Clear")
	TextView tvClear;
	@ViewInject(id=R.id.tvSave,click="Save")
	TextView tvSave;
	@ViewInject(id=R.id.tvUndo,click="Undo")
	TextView tvUndo;
	
	/**
	 * The click attribute on tvClear names this method, so renaming it means changing that
	 * annotation as well; the same holds for Save and Undo.
	 */
	public void Clear(View v){
		drawView.onClearAllText();
	}
	/**
	 * Opaque value read from the launching intent and handed back unchanged in the result intent,
	 * so the caller can match the reply to its request.
	 */
	String callback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_writedraw_layout);
		String jsonParam ="CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'手写板',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}]}";  
        CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
		// Connects drawView to the surface that Save later reads its bitmap from.
		drawView.setMySurfaceView(surfaceView);
		callback=getIntent().getStringExtra("callback");
	}
	
	@Override
	protected void onDestroy() {
		// Stops the surface's drawing thread before the activity is torn down.
		surfaceView.stopDrawThread();
		super.onDestroy();
	}
	
	//生产图片并保存、上传
	public void Save(View v){
		Bitmap bmBitmap=surfaceView.getTextBitamp();
		FileHelpUtil.saveBitmap(bmBitmap,"write_draw",FilePathUtils.getDownloadFilePath("writeDraw"));
		// This path must name the same folder and file that saveBitmap wrote just above; if the
		// name or folder changes in one line it must change in the other.
		final String path=FilePathUtils.getDownloadFilePath("writeDraw")+File.separator+"write_draw.JPEG";
		Utils.updateGallery(getApplicationContext(), path, null);
		ArrayList<String> par = new ArrayList<String>();
		par.add("action=add");
		// The query string is the signed form of the single parameter "action=add", made with the
		// user's GF sign key and appended to server_gf + "document?".
		StringBuffer appendStr = new StringBuffer(Constant.server_gf).append("document?").append(SignKeyHelp.createSign(par, AccountUtil.getUser().getSignKeyGF()));
		final String url = appendStr.toString();
		// The upload runs off the UI thread; every outcome comes back only as messages to
		// postHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				FilePostUtil.doPost(postHandler, url,path);				
			}
		}).start();
	}
	
	public void Undo(View v){
		drawView.onUndo();
	}
	/**
	 * Upload callback object. total_size is set through setPostDataSize and then used by
	 * postStatusReport to turn byte counts into percentages.
	 */
	PostHandler postHandler = new PostHandler(this) {//图片上传处理类
		long total_size = 0;
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FilePostUtil.UPDATE_SUCCESS:
				Log.i("上传地址", (String)msg.obj);
				DialogView.loadingHide();
				String url=null;
				try{
					// A body that is not JSON, or has no "url" field, leaves url null and falls
					// through to the failure toast instead of finishing.
					url = JSONObject.parseObject((String) msg.obj).getString("url");//获取URL
				}catch(Exception e){
				}
				if(url!=null){
					DialogView.toastShow(getApplicationContext(), "图片上传成功");
					Intent it=new Intent();
					it.putExtra("result",url);
					it.putExtra("callback",callback);
					// -1 is the value of Activity.RESULT_OK.
					setResult(-1,it);
					finish();
				}else{
					DialogView.toastShow(getApplicationContext(), "图片上传失败");
				}
				break;
			case FilePostUtil.UPDATE_ERROR:
				DialogView.loadingHide();
				showMsg((String) msg.obj);
				break;
			case FilePostUtil.UPDATE_PROGRESS:
				// Each progress message reuses the loading dialog, showing the rounded percentage
				// from postStatusReport.
				DialogView.loadingShow(WriteDrawActivity.this,"已上传：" + msg.obj+"%");
				break;
				case FilePostUtil.UPDATE_START:
					DialogView.loadingShow(WriteDrawActivity.this,"正在上传图片...");
					break;
			default:
				break;
			}
		};

		// Converts bytes sent into a rounded percentage of total_size, for example 512 of 2048
		// gives 25. Nothing is sent while total_size is 0, that is, before setPostDataSize has
		// run.
		public void postStatusReport(long now_size) {
			if (total_size != 0) {// 发送上传进度百分比
				Message msg = Message.obtain();
				msg.obj = Math.round((float) now_size / (float) total_size * 100);
				msg.what = FilePostUtil.UPDATE_PROGRESS;
				WriteDrawActivity.this.postHandler.sendMessage(msg);
			}
		}

		// Records the total size for the percentage maths and posts UPDATE_START, which opens the
		// loading dialog.
		public void setPostDataSize(long dataSize) {
			total_size = dataSize;
			this.sendEmptyMessage(FilePostUtil.UPDATE_START);
		}

		//界面消息提示
		protected void showMsg(String str) {
			// No dialog is built once the activity is already finishing.
			if (!WriteDrawActivity.this.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(WriteDrawActivity.this).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				final AlertDialog alertDialog = builder.create();
				alertDialog.setMessage(str);
				alertDialog.show();
			}
		}
	};
}
