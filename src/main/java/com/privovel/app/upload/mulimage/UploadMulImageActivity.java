/*
 * Shows the images chosen earlier in a grid and uploads them to the server, or sends the user back
 * to the picker to choose again. On upload, each image's MD5 is looked up among earlier uploads: a
 * hit becomes a result at once, while a miss is compressed and posted by an UploadRunnable on a
 * two-thread pool, which reports progress and the server reply to its PostHandler. The shared
 * counter uploadNum holds the number of posts still open, and every finished or failed post calls
 * CheckReturn once. When the count reaches zero, the sorted results are saved to local storage
 * together with the callback and resultCode extras, and the activity closes.
 */
package com.privovel.app.upload.mulimage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.SubBasicActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.adapter.ImageUploadAdapter;
import com.privovel.app.comparator.UploadResultComparator;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.model.UploadFileInfo;
import com.privovel.app.model.UploadResult;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.ImageGalleryUtil;
import com.privovel.app.util.ImagesCacheUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

public class UploadMulImageActivity extends SubBasicActivity implements
		View.OnClickListener {
	@ViewInject(id=R.id.gridview)
	GridView gridView;
	ImageUploadAdapter adapter;// 自定义的适配器
	@ViewInject(id=R.id.btnCancel,click="onClick")
	Button btnCancel;
	@ViewInject(id=R.id.btnUpload,click="onClick")
	Button btnUpload;
	@ViewInject(id=R.id.imgClose,click="onClick")
	ImageView imgClose;
	Bundle params;
	int limitMax;
	int limitMin;
	private ExecutorService cachedThreadPool;
	/**
	 * Bound to the thread that builds the activity, so these toasts run on the UI thread even when
	 * sent from a pool worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				DialogView.toastShow(UploadMulImageActivity.this, "图片参数转换失败");
				break;
			case 1:
				DialogView.toastShow(UploadMulImageActivity.this, "图片缓存失败");
				break;
			case 2:// 图片不存在
				DialogView.toastShow(UploadMulImageActivity.this, "找不到要上传的图片:"+msg.obj);
				// Without this call, an image with no cached file would never lower uploadNum, and
				// the activity would stay open.
				CheckReturn();
			default:
				break;
			}
		}

	};

	/**
	 * 检查是否已经全部上传完成,若已上传完成,则回调
	 */
	public void CheckReturn(){
		// Must be called exactly once per image counted in uploadNum; an extra call could drive
		// the count below zero, and then it would never reach zero again.
		uploadNum--;
		if (uploadNum == 0) {
			Bimp.clear();
			FileHelpUtil.deleteDir();//删除所有缓存文件
			JSONObject js = new JSONObject();
			js.put("callback", params.getString("callback"));
			js.put("resultCode", params.getString("resultCode"));
			// Results are added in the order uploads finish, so they are sorted before being
			// written out.
			Collections.sort(results,new UploadResultComparator());
			// The list is stored as a formatted JSON string inside the outer object rather than as
			// a nested array.
			js.put("urls", JSON.toJSONString(results,true));
			LocalStorageDBHelp.getInstance().saveMultImagesVal(js.toJSONString());
			finish();
		}
	}

	private void initData() {
		adapter = new ImageUploadAdapter(UploadMulImageActivity.this,limitMax);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to size-1 are images, so a click on position size, just past the
				// last image, opens the picker and keeps the current choice.
				if (adapter.getList().size() == position) {
					params.putBoolean("clearCahceChoose", false);
					SelectPhoto();
				} else {
					ImageGalleryUtil.imageGalleryForSelectPicture(adapter.getList(), position, limitMax, UploadMulImageActivity.this);
				}
			}

		});
	}

	private boolean isOutOfBounds(Activity context, MotionEvent event) {
		final int x = (int) event.getX();
		final int y = (int) event.getY();
		final int slop = ViewConfiguration.get(context)
				.getScaledWindowTouchSlop();
		final View decorView = context.getWindow().getDecorView();
		// True when the touch lies beyond the decor view's edges by more than the window touch
		// slop.
		return (x < -slop) || (y < -slop)
				|| (x > (decorView.getWidth() + slop))
				|| (y > (decorView.getHeight() + slop));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1021:
			if (resultCode == RESULT_OK) {
				// Rebuilds the adapter so the grid reloads after the gallery returns OK for
				// request 1021.
				initData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Set on the first accepted upload tap so a second tap can't queue the same images again.
	 */
	private boolean isUpload = false;
	private List<UploadResult> results = new ArrayList<UploadResult>();
	/**
	 * Only incremented in the loop below and decremented in CheckReturn.
	 */
	private int uploadNum;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCancel:// 重选
			// Tells the picker to drop its remembered choice, unlike a click on the grid's add
			// cell, which passes false.
			params.putBoolean("clearCahceChoose", true);//清除选中缓存
			SelectPhoto();
			break;
		case R.id.btnUpload:// 确认依次上传文件至服务器
			if(!isUpload){
				if(adapter.getList().size()<limitMin){
					DialogView.toastShow(getApplicationContext(), "最低上传数为:"+limitMin+"，请继续选择图片");
					return;
				}
				adapter.setUpload(true);
				boolean isFileMk = FileHelpUtil.isFolderExists(FileHelpUtil.SDPATH);//保证临时文件夹存在
				if(!isFileMk){
					DialogView.toastShow(getApplicationContext(), "临时文件夹无法创建,请检查!");
					return;
				}
				isUpload= true;
				if (cachedThreadPool == null) {
					cachedThreadPool = Executors.newFixedThreadPool(2);
				}
				for (int i = 0; i < adapter.getList().size(); i++) {
					String fileMd5 = FileHelpUtil.getFileMD5(new File(adapter.getList().get(i).imagePath));
					UploadFileInfo fileInfo = FileHelpUtil.getUploadFileInfoByMd5(fileMd5);
					if(fileInfo==null){
						uploadNum++;
						cachedThreadPool.execute(new UploadRunnable(i,fileMd5));
					}else{
						adapter.getList().get(i).rate = 100;//直接上传成功
						UploadResult ur = new UploadResult(i);
						ur.setThumbnailPath(adapter.getList().get(i).getThumbnailPath());
						ur.setUrl(fileInfo.getUrl());
						ur.setPath(adapter.getList().get(i).getImagePath());
						results.add(ur);
					}
				}
				// If every image was cached, nothing will call CheckReturn later, so the count is
				// set to 1 and the call drops it to 0 at once. For example, with 3 cached images
				// uploadNum goes 0, then 1, then 0, and the activity finishes.
				if(uploadNum==0){
					uploadNum = 1;
					CheckReturn();
				}
				adapter.notifyDataSetChanged();//刷新
			}
			break;
		case R.id.imgClose:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Compresses one grid image and posts it. All of its callbacks end in exactly one CheckReturn,
	 * whatever the outcome.
	 */
	public class UploadRunnable implements Runnable {
		PostHandler postHandle;
		int position;

		public UploadRunnable(int position,final String md5) {
			super();
			this.position = position;
			this.postHandle = new PostHandler(UploadMulImageActivity.this){
				private long total_size = 0;
				@Override
				public void handleMessage(Message msg) {
					ImageItem item;
					switch (msg.what) {
					// A failed post still counts as done for the pending total.
					case FilePostUtil.UPDATE_ERROR:
						CheckReturn();
						DialogView.toastShow(getApplicationContext(),
								(String) msg.obj);
						break;
					case FilePostUtil.UPDATE_PROGRESS:
						adapter.getList().get(position).rate = (Integer) msg.obj;
						adapter.notifyDataSetChanged();
						break;
					case FilePostUtil.UPDATE_SUCCESS:
						item = adapter.getList().get(position);
						JSONObject json = null;
						try {
							json = JSON.parseObject((String) msg.obj);
						} catch (Exception e) {
						}
						if(json==null) {
							DialogView.toastShow(UploadMulImageActivity.this, item.imagePath+"上传出错");
							CheckReturn();
						}else{
							// Only a success reply that carries a url is recorded and remembered
							// by MD5 for later uploads. A success reply without a url counts as
							// done, but it adds no result.
							if(json.containsKey("result")&&json.getString("result").equals("success")){
								if(json.containsKey("url")){
									String url = json.getString("url");
									FileHelpUtil.SaveUploadFileInfo(md5,url);//记录缓存
									UploadResult ur = new UploadResult(position);
									ur.setUrl(url);
									ur.setPath(item.getImagePath());
									ur.setThumbnailPath(item.getThumbnailPath());
									results.add(ur);
								}else{
									if(json.containsKey("msg")&&json.getString("msg").equals("java.net.SocketTimeoutException:Read timed out")){
										DialogView.toastShow(UploadMulImageActivity.this, item.imagePath+"上传超时");
									}
								}
								CheckReturn();
							}else{
								if(json.containsKey("cause")){
									DialogView.toastShow(UploadMulImageActivity.this, json.getString("cause"));
								}else{
									DialogView.toastShow(UploadMulImageActivity.this, item.imagePath+"上传出错");
								}
								CheckReturn();
							}
						}
						break;
					default:
						break;
					}
				}

			    
			    @Override
			    public void postStatusReport(long transferred) {
			    	// Sends no progress until setPostDataSize has given a non-zero size, which
			    	// also avoids dividing by zero.
			    	if(total_size != 0){
						Message msg = Message.obtain();
						// Percent rounded to a whole number; for example, 250 of 1000 bytes gives
						// 25.
						msg.obj = Math.round((transferred/(float)total_size*100));
						msg.what = FilePostUtil.UPDATE_PROGRESS;
						sendMessage(msg);
			    	}
			    }
			    
			    @Override
			    public void setPostDataSize(long size) {
			    	this.total_size = size;
			    }
			};
		}

		@Override
		public void run() {
			ImageItem item = adapter.getList().get(position);
			ArrayList<String> par = new ArrayList<>();
			par.add("action=add");
			// The request URL carries a signature over the single parameter "action=add", made
			// with the user's key.
			StringBuffer appendStr = new StringBuffer(Constant.server_gf)
					.append("document?").append(SignKeyHelp.createSign(par, AccountUtil.getUser().getSignKeyGF()));
			String url = appendStr.toString();
			String path = item.imagePath;
			// File name between the last '/' and the last '.'; for example, "/sdcard/a/img1.jpg"
			// gives "img1", and a name with no dot is taken whole.
			int dot = path.lastIndexOf(".");
			String newStr = path.substring(path.lastIndexOf("/") + 1,
					dot > path.lastIndexOf("/") ? dot : path.length());// 获取文件名称
			// Missing width, height or maxsize extras each default to "500" before parsing.
			String width = params.getString("width");// 最大压缩宽度
			if (width == null) {
				width = "500";
			}
			String height = params.getString("height");// 最大压缩高度
			if (height == null) {
				height = "500";
			}
			String maxsize = params.getString("maxsize");// 最大尺寸大小
			if (maxsize == null) {
				maxsize = "500";
			}
			String new_path = null;
			try {
				new_path = ImagesCacheUtil.cache(Long.parseLong(maxsize),
						Integer.parseInt(width), Integer.parseInt(height),
						path, 0, newStr);
			} catch (NumberFormatException e) {
				handler.sendEmptyMessage(0);
				e.printStackTrace();
			} catch (Exception e) {
				handler.sendEmptyMessage(1);
				e.printStackTrace();
			}
			File f = new_path == null ? null : new File(new_path);
			// Posts only when the compressed copy exists on disk; otherwise the UI thread reports
			// the missing path.
			if(f != null && f.exists()){
				FilePostUtil.doPost(postHandle, url,
						new_path);
			}else{
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = new_path;
				msg.sendToTarget();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_mulimage);
		// Makes the window full width and only as tall as its content.
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		dialogWindow.setAttributes(lp);
		params = getIntent().getExtras();
		limitMax = params.getInt("limitMax", 9);// 默认最多选择九张图片
		limitMin = params.getInt("limitMin", 0);// 默认要求总图片数不小于0
		initData();
	}

	@Override
	protected void onDestroy() {
		if (cachedThreadPool != null) {
			// shutdown lets queued uploads finish but accepts no new tasks.
			cachedThreadPool.shutdown();
		}
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press outside the window is consumed here, so it never reaches the default handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN
				&& isOutOfBounds(UploadMulImageActivity.this, event)) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	public void SelectPhoto() {
		Intent it = new Intent(this, SelectPicActivity.class);
		// Passes on the same extras, including the clearCahceChoose flag, then closes this screen
		// so the picker takes its place.
		it.putExtras(params);
		startActivity(it);
		finish();
	}

}
