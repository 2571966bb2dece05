/*
 * Receives content shared from other apps, shows its text, title, subject and first image for
 * editing, and on save stores it as a SystemShareBean through the app's saveToDB. Images whose MD5
 * already maps to an uploaded URL reuse that URL; the others are scaled and posted on a two-thread
 * pool. uploadNum counts pending uploads, and once it reaches zero CheckReturn decides whether to
 * retry the failures once or to save. Successful URLs collect in listReturn and failures in
 * failList, both shared by save, the upload handlers and CheckReturn.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.activity.login.LoginActivity;
import com.privovel.app.comparator.UploadResultComparator;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.SystemShareBean;
import com.privovel.app.model.UploadFileInfo;
import com.privovel.app.model.UploadResult;
import com.privovel.app.upload.mulimage.BitmapDisplay;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.FileHelpUtil;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.ImagesCacheUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.util.UriUtil;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 系统级分享
 */
public class SystemShareActivity extends LoginActivity {

	/**
	 * Images to share, built in getExtras; it stays null when the intent carries none.
	 */
	ArrayList<UploadResult> list;

	@ViewInject(id = R.id.etExtra)
	EditText etExtra;

	@ViewInject(id = R.id.imgShare)
	ImageView imgShare ;
	
	@ViewInject(id = R.id.layContent)
	RelativeLayout layContent;
	
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	
	@ViewInject(id = R.id.tvSubject)
	TextView tvSubject;
	
	List<UploadResult> listReturn = new ArrayList<UploadResult>();
	
	SystemShareBean sb = new SystemShareBean();

	/**
	 * Pending uploads: incremented before each task is queued and decremented in CheckReturn, so
	 * zero means every queued task has reported.
	 */
	int uploadNum = 0;

	/**
	 * 是否第一次上传
	 */
	private boolean isFirstUpload = true;

	/** 创建一个线程池 */
	private ExecutorService cachedThreadPool;

	/**
	 * 上传失败的集合
	 */
	private List<UploadResult> failList = new ArrayList<UploadResult>();
	

	/**
	 * 判断是否上传完毕
	 */
	public void CheckReturn() {
		// failList is never cleared, so after a first failure the second pass always reaches the
		// !isFirstUpload branch and saves whatever URLs were gathered. Example: with three images
		// and one failure, the count drops from 3 to 0 and the failed image is requeued (count 1).
		// When it reports, the count is 0 again and the save runs with every URL in listReturn.
		uploadNum--;
		if (uploadNum == 0) { // 网络任务完毕，开始验证是否有失败
			if (failList.size() == 0) {//全部成功
				FileHelpUtil.deleteDir();
				setUrlAndSave();
			} else {// 有失败的信息
				if (!isFirstUpload) {// 如果是第二次失败
					FileHelpUtil.deleteDir();
					setUrlAndSave();
				} else if (failList.size() != 0 && isFirstUpload) {// 第一次失败
					isFirstUpload = false;
					for (UploadResult ur : failList) {
						// A failed file whose MD5 is now in the upload cache is not requeued.
						String fileMd5 = FileHelpUtil.getFileMD5(new File(ur
								.getPath()));
						UploadFileInfo fileInfo = FileHelpUtil
								.getUploadFileInfoByMd5(fileMd5);
						if (fileInfo == null) {
							uploadNum++;
							cachedThreadPool.execute(new UploadRunnable(ur,
									fileMd5));
						}
					}
				}
			}
		}
	}

	/* ---------- 添加一个上传任务 --------- */
	public class UploadRunnable implements Runnable {
		UploadResult ur;
		PostHandler postHandle;

		public UploadRunnable(UploadResult ur, final String md5) {
			this.ur = ur;
			// Each handled result calls CheckReturn exactly once, so the pending count stays
			// balanced with the increments made before queueing.
			postHandle = new PostHandler(SystemShareActivity.this) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case FilePostUtil.UPDATE_SUCCESS:
						JSONObject json = JSON.parseObject((String) msg.obj);
						if (json.containsKey("result")
								&& json.getString("result").equals("success")) {
							if (json.containsKey("url")) {
								String url = json.getString("url");
								// Caching the md5-to-url pair lets a later share of the same file
								// skip the upload.
								FileHelpUtil.SaveUploadFileInfo(md5, url);
								ur.setUrl(url);
								listReturn.add(ur);
							} else {
								// A success reply without a url counts as a failure only for this
								// read-timeout message. Any other message leaves the image out of
								// both lists, though the pending count still drops.
								if (json.containsKey("msg")) {
									String error = json.getString("msg");
									if (error
											.equals("java.net.SocketTimeoutException:Read timed out")) {
										failList.add(ur);
									}
								}
							}
							CheckReturn();
						} else {
							failList.add(ur);
							CheckReturn();
						}
						break;
					case FilePostUtil.UPDATE_ERROR:
						failList.add(ur);
						CheckReturn();
						break;
					}
				}

				@Override
				public void postStatusReport(long reportedstatus) {

				}

				@Override
				public void setPostDataSize(long postdatasize) {

				}

			};
		}

		@Override
		public void run() {
			ArrayList<String> par = new ArrayList<String>();
			par.add("action=add");
			// The upload target is the document endpoint, signed with action=add and the user's GF
			// sign key.
			StringBuffer appendStr = new StringBuffer(Constant.server_gf)
					.append("document?").append(
							SignKeyHelp.createSign(par, AccountUtil.getUser()
									.getSignKeyGF()));
			String url = appendStr.toString();

			// File name without directory or extension; "/sdcard/DCIM/a.b.jpg" gives "a.b", and a
			// name with no dot is taken whole.
			int dot = ur.getPath().lastIndexOf(".");
			String newStr = ur.getPath().substring(
					ur.getPath().lastIndexOf("/") + 1,
					dot > ur.getPath().lastIndexOf("/") ? dot : ur.getPath().length());
			// 图片的二次缩放操作，返回缩放后的文件路径
			String width = "500";
			String height = "500";
			String maxsize = "500";
			String new_path = null;
			try {
				// Scales the image to the fixed 500 limits and writes the copy under the base name
				// derived above.
				new_path = ImagesCacheUtil.cache(Long.parseLong(maxsize),
						Integer.parseInt(width), Integer.parseInt(height),
						ur.getPath(), 0, newStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed scale or a missing file is reported on the handler, so CheckReturn counts it.
			if (new_path != null && new File(new_path).exists()) {
				FilePostUtil.doPost(postHandle, url, new_path);
			} else {
				postHandle.sendEmptyMessage(FilePostUtil.UPDATE_ERROR);
			}
		}

	}

	private void getExtras() {
		Intent intent = getIntent();
		String type = intent.getStringExtra("type");
		String text = intent.getStringExtra("sharedText");
		String title = intent.getStringExtra("sharedTitle");
		String subject = intent.getStringExtra("sharedSubject");
		// Nothing is read unless a type extra is present; the user id comes from the current
		// account.
		if (type != null) {
			sb.setType(type);
			sb.setUser_id(AccountUtil.getUser().getNumber());
			if(title != null){
				sb.setExtra_title(title);
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			}
			if(subject != null){
				sb.setExtra_subject(subject);
				tvSubject.setVisibility(View.VISIBLE);
				tvSubject.setText(subject);
			}
			if(text!= null){
				sb.setExtra_text(text);
				etExtra.setText(text);
			}
			Uri imageUri = intent.getParcelableExtra("img");
			if (imageUri != null) {
				// An unusable single image returns early, which also skips the multi-image extra,
				// the layout hiding and the cursor move below.
				String filePath = getSharedFilePath(imageUri);
				if (filePath == null)
					return;
				if (list == null)
					list = new ArrayList<UploadResult>();
				UploadResult ur = new UploadResult(0);
				ur.setPath(filePath);
				list.add(ur);
				imgShare.setVisibility(View.VISIBLE);
				BitmapDisplay.getBitmapDisplay(this).Display(imgShare, null,
						filePath);
			}
			ArrayList<Uri> imageUris = intent
					.getParcelableArrayListExtra("imgs");
			if (imageUris != null && imageUris.size() != 0) {
				if (list == null)
					list = new ArrayList<UploadResult>();
				for (int i = 0; i < imageUris.size(); i++) {
					String filePath = getSharedFilePath(imageUris.get(i));
					if (filePath != null) {
						// Each entry keeps its index from the extra, so skipped entries leave gaps
						// in those numbers but not in list.
						UploadResult ur = new UploadResult(i);
						ur.setPath(filePath);
						list.add(ur);
					}
				}
				if (list.size() == 0)
					return;
				imgShare.setVisibility(View.VISIBLE);
				BitmapDisplay.getBitmapDisplay(this).Display(imgShare, null,
						list.get(0).getPath());
			}
			// The content box is hidden only when there is no title, no subject and no image.
			if(title == null && subject== null 
					&& (list == null||(list!=null && list.size()==0))){
				layContent.setVisibility(View.GONE);
			}

			Editable etext = etExtra.getText();
			// Places the cursor after the prefilled text.
			Selection.setSelection(etext, etext.length());
		}
	}

	/**
	 * 将分享的Uri转为文件路径，应用私有目录下的文件不作为分享内容
	 */
	private String getSharedFilePath(Uri uri) {
		// Canonicalising resolves symbolic links and ".." before the check. The separator guard
		// keeps a sibling such as "<dataDir>2/a.jpg" from matching, while "<dataDir>/files/a.jpg"
		// returns null. An IOException also returns null.
		String filePath = UriUtil.getFilePathFromUri(SystemShareActivity.this, uri);
		if (filePath == null)
			return null;
		try {
			String canonical = new File(filePath).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			if (canonical.equals(dataDir)
					|| canonical.startsWith(dataDir + File.separator)) {
				return null;
			}
			return canonical;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_share_edit);
		// The param values name onReturn and save, the methods below that match the two buttons.
		String strTop = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'返回',action:'openFun',param:'onReturn',type:'normal',algin:'left',enable:true},"
				+ "{img:'',title:'保存',action:'openFun',param:'save',type:'normal',algin:'right',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, strTop);
		getExtras();
	}

	public void onReturn(){
			Dialog dg = DialogView.CreateDialog(SystemShareActivity.this, "提示",
					"确认返回？返回将丢弃分享内容", "确定", "取消", false, "", true,
					new OnDialogClickListener() {
						@Override
						public void onCancelClick(Dialog dg, View v, String editStr) {
							super.onCancelClick(dg, v, editStr);
						}

						@Override
						public void onConfirmClick(Dialog dg, View v,
								String editStr) {
							// Confirming finishes without saving, dropping the shared content.
							finish();
							super.onConfirmClick(dg, v, editStr);
						}
					});
			dg.show();
	};

	public void save(){
		String extraStr = etExtra.getText().toString();
		// Edited text is appended after any text from the intent with a space: intent text "a" and
		// box text "b" give "a b".
		if(!StringUtil.isEmpty(extraStr)){
			if(sb.getExtra_text()==null){
				sb.setExtra_text(extraStr);
			}else{
				sb.setExtra_text(sb.getExtra_text()+" "+extraStr);
			}
		}
		if (list != null && list.size() > 0) {
			// Uploads need the temporary folder at SDPATH; CheckReturn calls deleteDir once the
			// uploads are done.
			boolean isFileMk = FileHelpUtil.isFolderExists(FileHelpUtil.SDPATH);
			if (!isFileMk) {
				DialogView.toastShow(getApplicationContext(),"临时文件夹无法创建,请检查!");
			} else {
				DialogView.loadingShow(SystemShareActivity.this, "正在保存数据，请稍后...");
				if (cachedThreadPool == null) {
					// The pool is created on the first save and reused by later saves and by the
					// retry in CheckReturn, running at most two uploads at once.
					cachedThreadPool = Executors.newFixedThreadPool(2);
				}
				for (UploadResult ur : list) {
					String fileMd5 = FileHelpUtil.getFileMD5(new File(
							ur.getPath()));
					UploadFileInfo fileInfo = FileHelpUtil
							.getUploadFileInfoByMd5(fileMd5);
					if (fileInfo == null) {
						uploadNum++;
						cachedThreadPool.execute(new UploadRunnable(ur, fileMd5));
					} else {
						ur.setUrl(fileInfo.getUrl());
						listReturn.add(ur);
					}
				}
				// When every image was already cached, no upload is queued and CheckReturn never
				// runs, so the save happens here.
				if (listReturn.size() == list.size()) {
					setUrlAndSave();
				}
			}
		}else{
			// Without images, the bean is saved at once and the screen closes.
			PrivovelApp.getInstance().saveToDB(sb);
			finish();
		}
	}
	
	private void setUrlAndSave(){
		// Runs only when at least one URL was gathered.
		if(listReturn.size() != 0){
			JSONArray listResult = new JSONArray();
			// UploadResultComparator sets the order of the URLs. After sorting, the first URL
			// becomes img_first and the whole array, as JSON text, becomes extra_stream.
			Collections.sort(listReturn, new UploadResultComparator());
			for (UploadResult ur : listReturn) {
				listResult.add(ur.getUrl());
			}
			sb.setImg_first(listResult.get(0).toString());
			sb.setExtra_stream(listResult.toJSONString());
			PrivovelApp.getInstance().saveToDB(sb);
			DialogView.loadingHide();
			finish();
		}
	}
}
