/*
 * Builds a compose panel, inflated into a caller's container, for text with emoticons and optional
 * attached pictures, with all limits read from the hosting activity's intent extras. Two popups
 * sized to the measured soft-keyboard height hold the emoticon pages and the picture grid, and
 * currentExtendModel records whether the keyboard, emoticons or pictures were last requested. On
 * send, text length and picture count are checked, then pictures are compressed and posted one
 * after another through postHandler. Finally the text, the joined picture URLs and location fields
 * go to PostCallBack.postSuccess. The host must forward onActivityResult, onBackPressed and
 * onDestroy to this object.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView.BufferType;

import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.ViewImageActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.crop.CropImageActivity;
import com.privovel.app.handler.PostHandler;
import com.privovel.app.help.FaceHelp;
import com.privovel.app.help.SharedPreferencesHelp;
import com.privovel.app.interfaces.IFaceListener;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.BaiduMapLocationUtil;
import com.privovel.app.util.BitmapUtil;
import com.privovel.app.util.ExpressionUtil;
import com.privovel.app.util.FilePostUtil;
import com.privovel.app.util.ImagePickHelper;
import com.privovel.app.util.ImagesCacheUtil;
import com.privovel.app.util.KeyBoardUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.dialog.DialogView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The keyClickedIndex and keyCurrentPage methods receive emoticon taps and page changes, which is
 * how emoticons reach the text field.
 */
public class InputArea implements IFaceListener {
	/**
	 * The host learns of the two ways the panel closes: postCancel tells it whether typed text
	 * would be lost, and postSuccess hands over the built result JSON.
	 */
	public interface PostCallBack {
		public void postCancel(boolean askQuit);

		public void postSuccess(JSONObject json);
	}

	// 退出输入界面时是否需要询问
	boolean askQuit = false;
	Activity activity;
	Button btnMode;
	EditText etMessage;
	ImageButton faceExtendBtne;
	LinearLayout faceExtendLay;
	// 表情分页
	JazzyViewPager faceViewPager;
	LinearLayout layFoot, layInput;
	GridView gridView;
	/**
	 * Maps a local picture path to a URL already returned by the server, so postImageThread can
	 * skip re-uploading an unrotated picture.
	 */
	LocalStorageDBHelp ls = LocalStorageDBHelp.getInstance();
	// 当前包含的扩展模块,0为全没有,1为键盘,2为表情,3为图片
	private int currentExtendModel = 0;
	// 当前的表情所在页
	private int currentPage = 0;
	private ProgressDialog progressDialog;
	Button sendBtn;
	CheckBox showAddrCheck;
	private PopupWindow popupWindow;
	private PopupWindow popupAdd;
	View view, rootLat, outLay;
	private String uploadUrl;
	private PostHandler postHandler;
	/**
	 * gridView的适配器
	 */
	private ImageAdapter adapter;
	private ImagePickHelper imagePickHelper;
	private File tempFile;
	private Intent dataIntent;
	/**
	 * A text maximum of 0 means only the minimum is enforced; getIntentData defaults these to 0
	 * and 100.
	 */
	private int text_length_min, text_length_max;
	/**
	 * When both are 0 the grid is hidden; the maximum also decides whether ImageAdapter shows an
	 * add cell.
	 */
	private int image_count_min, image_count_max;
	private static final int EXTEND_MODEL_NULL = 0, EXTEND_MODEL_KEYBOARD = 1, EXTEND_MODEL_FACE = 2,
			EXTEND_MODEL_IMAGE = 3;
	/**
	 * Keyboard height in pixels, loaded from preferences and refreshed by the setHeight layout
	 * listener; both popups and faceExtendLay use it as their height.
	 */
	int softHeight;
	/**
	 * Holds the trimmed text last read by onBackPressed or startSendMessage; upload completion
	 * passes this value to returnDataSuccessful.
	 */
	private static String inputTextStr = "";
	/**
	 * Synchronized because upload threads append compressed-copy paths while onDestroy iterates
	 * the list under its lock.
	 */
	private List<String> imageCacheList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * 上传成功的图片地址,以|分隔,返回给调用者
	 */
	private String imageIdList = "";
	private static final String PHOTO_CACHE_DIR = "PrivovelApp/photo";
	/**
	 * The first three are handed to ImagesCacheUtil.cache for compression; cropping is turned on
	 * only when both crop sizes are nonzero.
	 */
	private int image_width, image_height, image_size_max, image_crop_w, image_crop_h;
	PostCallBack postCallBack;
	private static final int CACHE_IMAGE_FAILE = 125486;
	private static final int REQUEST_CODE_DELETE = 0x00000102;
	/**
	 * 输入提示
	 */
	String inputNoticeStr;
	private boolean isShowKeyBoard = false;
	/**
	 * picList and rotateList are parallel: the same index is the same picture, so every add or
	 * remove must touch both lists.
	 */
	private List<File> picList = new ArrayList<File>();
	private List<Integer> rotateList = new ArrayList<Integer>();
	private InputMethodManager imm;

	/**
	 * 添加图片监听
	 */
	private class PickImageOnClick implements OnClickListener {

		/**
		 * Hides the keyboard first, then builds a new picker with a timestamp-named output file,
		 * plus a second file for the crop result when cropping is configured.
		 */
		@Override
		public void onClick(View v) {
			if (isShowKeyBoard) {
				imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			}
			tempFile = createImageFile(null);
			if (image_crop_h != 0 && image_crop_w != 0) {
				imagePickHelper = new ImagePickHelper(activity, true, tempFile, createImageFile(null));
				imagePickHelper.setCropConfig(image_crop_w, image_crop_h);
			} else {
				imagePickHelper = new ImagePickHelper(activity, false, tempFile, null);
			}
			imagePickHelper.showChooserActicity();
		}

	}

	/**
	 * Order matters here: initView must find the views before anything touches them, softHeight
	 * must be read before the popups are built with it, and getIntentData must run before the
	 * limit checks below.
	 */
	public InputArea(Activity act, ViewGroup cainterView, PostCallBack postCallBack) {
		this.postCallBack = postCallBack;
		activity = act;
		rootLat = cainterView;

		view = activity.getLayoutInflater().inflate(R.layout.el_inputarea, null);
		cainterView.addView(view);
		FrameLayout bottomArea = (FrameLayout) view.findViewById(R.id.bottomArea);
		// Asks the parent not to intercept the touch, then returns false so the event still
		// reaches the children.
		bottomArea.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//设置滚动视图的父元素不拦截子元素的点击事件  
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		initView();
		getIntentData();
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		softHeight = SharedPreferencesHelp.getInstance().getSoftInputHeight();
		enablePopUpView();
		enableAddPop();
		setSoftInputHeight();
		setHeight();

		// A touch in the text field closes both popups and records keyboard mode; returning false
		// lets the EditText handle the touch normally.
		etMessage.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (popupAdd.isShowing() || popupWindow.isShowing()) {
						popupAdd.dismiss();
						popupWindow.dismiss();
					}
					currentExtendModel = EXTEND_MODEL_KEYBOARD;
				}
				return false;
			}
		});

		if (image_count_min == 0 && image_count_max == 0) {
			gridView.setVisibility(View.GONE);
		}

		// Example: min 5 and max 0 gives the minimum-only notice, while min 0 and max 100 gives
		// the range notice with 0~100.
		if (text_length_min == 0 && text_length_max == 0)// 不可以输入
			inputNoticeStr = "字数限制：不允许输入";
		else if (text_length_max == 0)// 只有最少
			inputNoticeStr = "字数限制：最少" + text_length_min + "字";
		else
			// 最少最多全有
			inputNoticeStr = "字数限制：" + text_length_min + "~" + text_length_max + "字";

		// A press on the outer area behaves like back; returning true consumes every touch there.
		outLay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					onBackPressed();
				}
				return true;
			}
		});

		// Prefills the field from the textArea extra, with line breaks replaced and the result
		// converted by ExpressionUtil into a spannable.
		final String textArea = act.getIntent().getStringExtra("textArea");
		etMessage.setText(ExpressionUtil.convertChatString(act, StringUtil.replaceWrap(textArea, "")),
				BufferType.SPANNABLE);
		if (act.getIntent().getBooleanExtra("hideAddBtn", false)) {
			btnMode.setVisibility(View.GONE);
		}

		// Puts the caret after the prefilled text.
		etMessage.setSelection(etMessage.getText().length());

		// After 400 ms the field takes focus and the keyboard opens; the sleep then blocks the
		// calling thread for 100 ms before the footer is shown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				etMessage.requestFocus();
				KeyBoardUtil.openKeyBoard(activity);
				isShowKeyBoard = true;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				layFoot.setVisibility(View.VISIBLE);

			}
		}, 400);
	}

	/**
	 * Face and image modes act as toggles: a second press dismisses the popup that is open. The
	 * button handlers send keyboard mode when the requested mode is already current. When the
	 * keyboard is up, faceExtendLay is hidden; otherwise it is shown under the popup, and each
	 * popup's dismiss listener hides it again.
	 */
	private void changeExtendModel(int model) {
		currentExtendModel = model;
		switch (model) {
		case EXTEND_MODEL_NULL:
			imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
			popupWindow.dismiss();
			popupAdd.dismiss();
			break;
		case EXTEND_MODEL_KEYBOARD:
			imm.showSoftInput(etMessage, InputMethodManager.SHOW_FORCED);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (popupAdd.isShowing()) {
				popupAdd.dismiss();
			}
			break;
		case EXTEND_MODEL_FACE:
			if (!popupWindow.isShowing()) {
				// The icon switches to its enabled look here; the popup's dismiss listener
				// restores the normal one.
				faceExtendBtne.setImageDrawable(activity.getResources().getDrawable(R.drawable.chatting_biaoqing_btn_enable));
				popupWindow.setHeight(softHeight);
				if (isShowKeyBoard) {
					faceExtendLay.setVisibility(View.GONE);
				} else {
					faceExtendLay.setVisibility(View.VISIBLE);
				}

				popupWindow.showAtLocation(rootLat, Gravity.BOTTOM, 0, 0);
			} else {
				popupWindow.dismiss();
			}

			break;
		case EXTEND_MODEL_IMAGE:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			if (!popupAdd.isShowing()) {
				popupAdd.setHeight(softHeight);
				if (isShowKeyBoard) {
					faceExtendLay.setVisibility(View.GONE);
				} else {
					faceExtendLay.setVisibility(View.VISIBLE);
				}
				popupAdd.showAtLocation(rootLat, Gravity.BOTTOM, 0, 0);
			} else {
				popupAdd.dismiss();
			}
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * Returns null when external storage is not mounted; a null filename yields a name built from
	 * the current time in milliseconds plus .jpg.
	 */
	private File createImageFile(String filename) {
		File photoFile = null;
		String state = Environment.getExternalStorageState();

		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File file0 = Environment.getExternalStorageDirectory();
			File file = new File(file0.getAbsolutePath() + "/" + PHOTO_CACHE_DIR);
			if (!file.exists()) {
				file.mkdirs();
			}
			if (filename == null) {
				photoFile = new File(file + "/" + System.currentTimeMillis() + ".jpg");
			} else
				photoFile = new File(file + "/" + filename + ".jpg");
		}

		return photoFile;
	}

	private void enableAddPop() {
		LayoutInflater mLayoutInflater = activity.getLayoutInflater();
		View popAddView = mLayoutInflater.inflate(R.layout.pop_add_reply, null);

		// The popup is created non-focusable, so key input stays with the window behind it.
		popupAdd = new PopupWindow(popAddView, LayoutParams.MATCH_PARENT, softHeight, false);

		showAddrCheck = (CheckBox) popAddView.findViewById(R.id.insert_locat);

		gridView = (GridView) popAddView.findViewById(R.id.gridview);

		popupAdd.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				faceExtendLay.setVisibility(View.GONE);
			}
		});

	}

	private void enablePopUpView() {
		popupWindow = FaceHelp.getInstance().enablePopUpView(activity, softHeight);
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				faceExtendBtne.setImageDrawable(activity.getResources().getDrawable(R.drawable.chatting_biaoqing_btn_normal));
				faceExtendLay.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Missing extras fall back to 500 for size and dimensions, 0 for counts and crop sizes, and 0
	 * to 100 for text length.
	 */
	private void getIntentData() {
		dataIntent = activity.getIntent();
		image_count_min = dataIntent.getIntExtra("image_count_min", 0);
		image_count_max = dataIntent.getIntExtra("image_count_max", 0);
		image_size_max = dataIntent.getIntExtra("maxsize", 500);
		image_width = dataIntent.getIntExtra("width", 500);
		image_height = dataIntent.getIntExtra("height", 500);
		image_crop_w = dataIntent.getIntExtra("image_crop_w", 0);
		image_crop_h = dataIntent.getIntExtra("image_crop_h", 0);
		text_length_min = dataIntent.getIntExtra("text_length_min", 0);
		text_length_max = dataIntent.getIntExtra("text_length_max", 100);
	}

	// 计算文字长度时,把表情算做一个文字
	private int getTextLength(String text) {
		int i = 0;
		while (i < text.length()) {
			int index = text.indexOf("[", i);
			if (index >= 0) {
				int index2 = text.indexOf("/]", index);
				if (index2 >= 0) {
					String s = text.substring(index, index2 + 2);
					text = text.replace(s, "*");
					i = index;
				} else {
					i++;
				}
			} else {
				i++;
			}
		}
		return text.length();
	}

	/**
	 * A grid tap opens ViewImageActivity with the index, path and rotation, and that screen's
	 * answer comes back to onActivityResult under REQUEST_CODE_DELETE.
	 */
	private void initFaces() {
		if (adapter == null) {
			adapter = new ImageAdapter(picList);

			gridView.setAdapter(adapter);

			gridView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// When the keyboard is up it is hidden and faceExtendLay is shown before the
					// viewer opens.
					if (isShowKeyBoard) {
						imm.hideSoftInputFromWindow(etMessage.getWindowToken(), 0);
						faceExtendLay.setVisibility(View.VISIBLE);
					}
					Intent intent = new Intent(activity, ViewImageActivity.class);
					intent.putExtra("EXTRA_INDEX", arg2);
					intent.putExtra("EXTRA_FILE_PATH", picList.get(arg2).getAbsolutePath());
					intent.putExtra("EXTRA_ROTATE", rotateList.get(arg2));
					activity.startActivityForResult(intent, REQUEST_CODE_DELETE);
				}
			});
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		btnMode = (Button) view.findViewById(R.id.btnMode);
		// Toggles between the picture popup and the keyboard; initFaces runs first so the grid has
		// its adapter before the popup appears.
		btnMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initFaces();
				int pendingModel = EXTEND_MODEL_KEYBOARD;
				if (currentExtendModel != EXTEND_MODEL_IMAGE) {
					pendingModel = EXTEND_MODEL_IMAGE;
				}
				changeExtendModel(pendingModel);
			}

		});
		etMessage = (EditText) view.findViewById(R.id.msg_et);
		faceExtendBtne = (ImageButton) view.findViewById(R.id.face_btn);
		faceExtendBtne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picture grid adapter is created once, on the first press of the face or mode button.
				initFaces();
				int pendingModel = EXTEND_MODEL_KEYBOARD;
				if (currentExtendModel != EXTEND_MODEL_FACE) {
					pendingModel = EXTEND_MODEL_FACE;
				}
				changeExtendModel(pendingModel);
			}

		});

		faceExtendLay = (LinearLayout) view.findViewById(R.id.extend_faceLay);

		faceViewPager = (JazzyViewPager) view.findViewById(R.id.face_pager);

		layFoot = (LinearLayout) view.findViewById(R.id.layFoot);

		layInput = (LinearLayout) view.findViewById(R.id.layInput);

		outLay = view.findViewById(R.id.outLay);

		sendBtn = (Button) view.findViewById(R.id.send_btn);

		// Builds the upload URL from the server base and a signed action=add parameter using the
		// user's key. Any exception raised here shows a toast, and nothing is sent.
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					ArrayList<String> par = new ArrayList<String>();
					par.add("action=add");
					StringBuffer appendStr = new StringBuffer(Constant.server_gf).append("document?").append(SignKeyHelp.createSign(par, AccountUtil.getUser().getSignKeyGF()));
					uploadUrl = appendStr.toString();
					startSendMessage();
				} catch (Exception e) {
					e.printStackTrace();
					DialogView.toastShow(activity.getApplicationContext(), "文件上传链接初始化失败");
				}
			}
		});

	}

	/**
	 * facechange
	 * 
	 */
	@Override
	public void keyClickedIndex(int arg2) {

		FaceHelp.getInstance().faceClick(arg2, currentPage, etMessage, activity);
	}

	@Override
	public void keyCurrentPage(int arg) {
		currentPage = arg;
	}

	/**
	 * Three cases are handled. The viewer returns index, rotation and a delete flag, and the
	 * rotation is stored before any removal. The chooser returns INDEX, where 3 means album and
	 * anything else camera. All other results go to the picker. Without cropping, the captured
	 * path is appended unless already listed; with cropping, only requestCode 2 is read, as crop
	 * output. Any exception is shown as a toast with its message.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_DELETE && resultCode == Activity.RESULT_OK) {
			int index = data.getIntExtra("EXTRA_INDEX", 0);
			boolean ifDelete = data.getBooleanExtra("EXTRA_IF_DELETE", false);
			int rotate = data.getIntExtra("EXTRA_ROTATE", 0);
			rotateList.set(index, rotate);
			if (ifDelete) {
				picList.remove(index);
				rotateList.remove(index);
			}
			adapter.notifyDataSetChanged();
		}
		// 选择从相册或相机获取图片
		else if (requestCode == ImagePickHelper.REQUEST_CODE_CHOOSER_ACTIVITY && resultCode == Activity.RESULT_OK) {
			int input_type = data.getIntExtra("INDEX", 3);
			if (input_type == 3) {
				imagePickHelper.pickFromAlbum();
			} else {
				imagePickHelper.pickFromCamera();
			}
		} else {
			try {
				if (data != null) {
					if (imagePickHelper.capituredImage(requestCode, resultCode, data)) {
						if (image_crop_h == 0 || image_crop_w == 0) {
							String newPath = imagePickHelper.getImageCapturePath();
							for (File file : picList) {
								if (file.getAbsolutePath().equals(newPath)) {
									DialogView.toastShow(activity.getApplicationContext(), "此图片已添加！");
									return;
								}
							}
							picList.add(new File(newPath));
							rotateList.add(0);
							adapter.notifyDataSetChanged();
						} else {
							// 裁剪结果
							if (requestCode == 2) {
								if (resultCode == Activity.RESULT_OK) {
									String newPath = imagePickHelper.getImageCropedPath();
									for (File file : picList) {
										if (file.getAbsolutePath().equals(newPath)) {
											DialogView.toastShow(activity.getApplicationContext(), "此图片已添加！");
											return;
										}
									}
									picList.add(new File(newPath));
									rotateList.add(0);
									adapter.notifyDataSetChanged();

								} else if (resultCode == CropImageActivity.RESULT_ERROR) {
									Throwable throwable = (Throwable) data.getParcelableExtra("error");
									DialogView.toastShow(activity, "裁剪图片失败.请重试,失败原因：" + throwable.getCause());

								} else if (resultCode == Activity.RESULT_CANCELED) {
									DialogView.toastShow(activity, "取消裁剪");
								} else {
									DialogView.toastShow(activity, "裁剪图片失败.请重试");
								}
							}
						}
					}
				}
			} catch (Exception exp) {
				exp.printStackTrace();
				DialogView.toastShow(activity.getApplicationContext(), exp.getMessage() + "，请重新选择");
			}
		}
	}

	/**
	 * askQuit is true when the trimmed text is non-empty. The keyboard is closed before the host
	 * decides whether to ask.
	 */
	public void onBackPressed() {
		inputTextStr = etMessage.getText().toString().trim();
		if (inputTextStr.length() == 0) {
			askQuit = false;
		} else {
			askQuit = true;
		}
		KeyBoardUtil.closeKeyBoard(activity.getApplicationContext(), etMessage);
		postCallBack.postCancel(askQuit);
	}

	/**
	 * Closes any progress dialog and deletes every compressed upload copy recorded in
	 * imageCacheList, holding its lock while upload threads may still append.
	 */
	public void onDestroy() {

		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		synchronized (imageCacheList) {
			for (String path : imageCacheList) {
				// 退出界面的时候删除所有上传缓存文件
				FilePostUtil.deleteCacheImage(path);
			}
		}
	}

	/**
	 * Shares picList directly, so changes appear after notifyDataSetChanged. getCount adds one add
	 * cell while fewer than image_count_max pictures exist: with a maximum of 3, two pictures give
	 * 3 cells and three pictures give 3 cells with no add button.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<File> fileList;

		public ImageAdapter(List<File> picList) {
			this.fileList = picList;
		}

		@Override
		public int getCount() {
			int picListSize = fileList.size();
			if (picListSize < image_count_max)
				picListSize++;
			return picListSize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated fresh on every call, and convertView is not reused.
			View view;
// 最后一个为添加按钮
			if (position == fileList.size()) {
				view = activity.getLayoutInflater().inflate(R.layout.element_addmessage_img_addbtn, null);
				Button btn = (Button) view.findViewById(R.id.button);
				btn.setOnClickListener(new PickImageOnClick());
			} else {
// 已添加的图片
				view = activity.getLayoutInflater().inflate(R.layout.element_addmessage_img_imgbtn, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.image);
				try {
					String path = fileList.get(position).getAbsolutePath();
					// Thumbnails are decoded at 100 by 100 with the stored rotation; a decode
					// failure shows the placeholder icon instead.
					Bitmap bitmap = BitmapUtil.getBitmapByPath(path, BitmapUtil.getOptions(path), 100, 100,
							rotateList.get(position));
					imageView.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
					imageView.setImageResource(R.drawable.icon_image);
				}
			}
			return view;
		}

	}

	/**
	 * 上传下一个文件的线程
	 * 
	 * @param index
	 */
	public void postImageThread(final int index) {
		final String filePath = picList.get(index).getAbsolutePath();
		final String url = ls.getItem(filePath);
		if (url != null && rotateList.get(index) == 0) {// 本地有缓存图片,直接跳过上传
			try {
				postHandler.setIndex(index);
				JSONObject resultJson = new JSONObject();
				resultJson.put("result", "success");
				resultJson.put("url", url);
				String result = resultJson.toString();
				postHandler.obtainMessage(FilePostUtil.UPDATE_SUCCESS, result).sendToTarget();
				return;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		new Thread() {
			public void run() {
				try {
					String cacheFilePath = ImagesCacheUtil.cache(image_size_max, image_width, image_height, filePath,
							rotateList.get(index));
					imageCacheList.add(cacheFilePath);
					postHandler.setIndex(index);
					FilePostUtil.doPost(postHandler, uploadUrl, cacheFilePath);
				} catch (Exception e) {
					e.printStackTrace();
					postHandler.obtainMessage(CACHE_IMAGE_FAILE, e.getMessage()).sendToTarget();
				}
			};
		}.start();
	}

	/**
	 * The JSON carries text, images, the BaiduMapLocationUtil location, address and city, and the
	 * showAddress checkbox state. If a JSONException occurs it is only printed, and the host gets
	 * no callback.
	 */
	private void returnDataSuccessful(String text, String images) {
		try {
			JSONObject resultJSONObject = new JSONObject();
			resultJSONObject.put("text", text);
			resultJSONObject.put("images", images);
			BaiduMapLocationUtil instant = BaiduMapLocationUtil.getInstant();
			resultJSONObject.put("location", instant.getAutoLocation());
			resultJSONObject.put("address", instant.getAutoLocationAddress());
			resultJSONObject.put("city", instant.getAutoLocationCity());
			resultJSONObject.put("showAddress", showAddrCheck.isChecked());
			inputTextStr = "";
			KeyBoardUtil.closeKeyBoard(activity.getApplicationContext(), etMessage);
			postCallBack.postSuccess(resultJSONObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取输入法打开的状态， 就是获取输入法的高度
	 */
	private void setHeight() {
		// The keyboard height is the root view's height minus the bottom of the visible frame.
		// Example: a root height of 1920 and a visible bottom of 1100 give 820, which is stored in
		// preferences and applied to faceExtendLay.
		rootLat.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				// 获取当前界面可视部分
				rootLat.getWindowVisibleDisplayFrame(r);
				// 获取屏幕的高度
				int screenHeight = rootLat.getRootView().getHeight();

				// 此处就是键盘的高度
				int heightDifference = screenHeight - r.bottom;
				// Differences of 100 pixels or less are treated as no keyboard.
				if (heightDifference > 100) {// 软键盘已弹出
					isShowKeyBoard = true;
					if (softHeight != heightDifference) {{
						softHeight = heightDifference;
						SharedPreferencesHelp.getInstance().setSoftInputHeight(softHeight);
						//初始化表情布局的高度
						setSoftInputHeight();
					}
						
					}
				} else {
					// 软键盘已经消失
					if (popupWindow.isShowing() || popupAdd.isShowing()) {
						faceExtendLay.setVisibility(View.VISIBLE);
					}
					isShowKeyBoard = false;
				}
			}
		});
	}

	/**
	 * 设置输入法的高度
	 */
	private void setSoftInputHeight() {
		// Heights of 100 or less, such as an unmeasured stored value, leave the layout's own
		// height in place.
		if (softHeight > 100) {
			ViewGroup.LayoutParams lp = faceExtendLay.getLayoutParams();
			lp.height = softHeight;
			faceExtendLay.setLayoutParams(lp);
		}
	}

	/**
	 * 显示异常信息提供确定才可返回,防止异常图片在最后才返回
	 * 
	 * @param title
	 * @param msg
	 */
	private void showDialog(String title, String msg) {
		// The dialog has a single confirm button with no action, so it only informs the user.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 开始发送
	 */
	private void startSendMessage() {
		// 检测文本字数是否符合最小字数要求,0为不限制
		inputTextStr = etMessage.getText().toString().trim();
		// Text is checked only when a limit applies: with a maximum, the length must lie between
		// min and max; with maximum 0, only a nonzero minimum is checked.
		int length = getTextLength(inputTextStr);
		if (text_length_max != 0) {
			if (length > text_length_max || length < text_length_min) {
				DialogView.toastShow(activity.getApplicationContext(), inputNoticeStr);
				return;
			}
		} else {
			if (text_length_min != 0)
				if (length < text_length_min) {
					DialogView.toastShow(activity.getApplicationContext(), inputNoticeStr);
					return;
				}
		}

		// Example: with min 1 and max 3, sending with no pictures shows the range toast and stops.
		if (picList.size() <= image_count_max && picList.size() >= image_count_min) {

		} else {
			DialogView.toastShow(activity.getApplicationContext(), "您可以上传" + image_count_min + "~" + image_count_max + "张");
			return;
		}
		// The dialog cannot be cancelled by the user; only the upload handler closes it.
		progressDialog = ProgressDialog.show(activity, "发送", "正在请求发送……", true, true, null);

		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		imageIdList = "";
		// imageIdList is reset first, then either the upload chain starts at index 0 or the text
		// is returned at once with an empty images string.
		if (picList.size() > 0)
			postImageThread(0);
		else
			returnDataSuccessful(inputTextStr, "");
	}

	{
		// Images upload one at a time. Each success message stores its URL and then starts the
		// next index, so picList and rotateList must not change until the last reply arrives. The
		// value UPDATE_SUCCESS carries a reply and UPDATE_ERROR a failure.
		postHandler = new PostHandler(activity) {
			// index is set by setIndex before each post and names the picture the next reply
			// belongs to; max is the total byte count used for progress.
			int index;
			long max;

			@Override
			public void setIndex(int index) {
				this.index = index;
			}

			@Override
			public void setPostDataSize(long max) {
				this.max = max;
			}

			@Override
			public void handleMessage(Message msg) {
				// On success the URL is stored in ls only for unrotated pictures and appended with
				// a trailing "|", so two pictures give "u1|u2|". The last index closes the dialog
				// and returns the result, while other indexes start the next upload. A reply
				// without result equal to success is re-sent to this handler as UPDATE_ERROR.
				switch (msg.what) {
				case FilePostUtil.UPDATE_SUCCESS:
					try {
						String result = (String) msg.obj;
						JSONObject resultJson = new JSONObject(result);
						if (resultJson.has("result") && resultJson.getString("result").equals("success")) {
							// 无旋转的图片才缓存
							if (rotateList.get(index) == 0)
								ls.setItem(picList.get(index).getAbsolutePath(), resultJson.getString("url"));
							imageIdList = imageIdList + resultJson.getString("url") + "|";
							if (picList.size() - 1 == index) {
								progressDialog.cancel();
								// 全部图片上传完成
								returnDataSuccessful(inputTextStr, imageIdList);
							} else {
								postImageThread(index + 1);
							}
						} else {
							obtainMessage(FilePostUtil.UPDATE_ERROR, result).sendToTarget();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						obtainMessage(FilePostUtil.UPDATE_ERROR, e.getMessage()).sendToTarget();
					}
					break;
				case FilePostUtil.UPDATE_ERROR:
					// Both failure cases close the dialog and show an alert, which ends the upload
					// chain.
					progressDialog.cancel();
					showDialog("提示", "图片上传失败，请重试");
					break;
				/** 压缩图片失败 */
				case CACHE_IMAGE_FAILE:
					progressDialog.cancel();
					showDialog("提示", "图片压缩失败，请重试");
					break;
				}
			}

			@Override
			public void postStatusReport(final long progress) {
				// The update is posted to this handler's thread so the dialog is changed there.
				// Example: 512 bytes of 2048 shows 25.0%.
				post(new Runnable() {

					@Override
					public void run() {
						progressDialog.setMessage("上传第" + (index + 1) + "个图片，进度:" + progress * 100.0f / max + "%");
					}
				});
			}
		};
	}
}
