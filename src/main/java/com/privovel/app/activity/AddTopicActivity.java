/*
 * Lets the user compose a group topic from free text, up to nine images and one attached article,
 * then publishes it to the server. Everything that will be sent builds up in the totalData JSON
 * object. Activity results add image URLs and the article link, and saveTask adds the text, title
 * and fixed fields before posting. The top bar, popup menus and image-tap menu are strings passed
 * to CustomMenuUtil and JSBridgeUtil, with param values matching public methods here such as Send,
 * chooseAction and deleteChooseImg. saveTask(true) also runs when state is saved, so the draft
 * survives recreation and init() can restore it.
 */
package com.privovel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.activity.matter.MatterManagerActivity;
import com.privovel.app.adapter.ImageForAddTopicAdapter;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.MatterBean;
import com.privovel.app.model.UploadResult;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.ImageGalleryUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.StringUtil;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.DialogView;
import com.privovel.app.view.dialog.CustomDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class AddTopicActivity extends BasicFinalActivity implements
		View.OnClickListener, IBaseActivity {

	@ViewInject(id = R.id.etContent)
	EditText etContent;
	@ViewInject(id = R.id.imgSelectPhoto)
	ImageView imgSelectPhoto;
	@ViewInject(id = R.id.imgPic)
	ImageView imgPic;
	@ViewInject(id = R.id.tvTitle)
	TextView tvTitle;
	@ViewInject(id = R.id.tvSelectMaterial)
	TextView tvSelectMaterial;
	@ViewInject(id = R.id.imgArrow)
	ImageView imgArrow;
	@ViewInject(id = R.id.layAddMaterial)
	RelativeLayout layAddMaterial;

	GridView imgGridView;
	ImageForAddTopicAdapter imgAdapter;
	/**
	 * URLs of the attached images, in display order. It is null until the first images arrive or a
	 * draft is restored, and the picker request keeps the total at nine.
	 */
	JSONArray listImgs;

	@ViewInject(id = R.id.tvExpand)
	TextView tvExpand;
	/**
	 * Read only by createDefaultBar, where false adds a delete button. It starts true.
	 */
	boolean isAddNewTask = true;
	String projectID = "";
	String targetID = "";

	/**
	 * The draft sent to the server and kept across recreation. It holds intro, title, images,
	 * artLink and the fixed fields written by saveTask.
	 */
	JSONObject totalData = new JSONObject();
	String type = "";
	/**
	 * The attached article, parsed from the artLink JSON. Its artid is read when the user reopens
	 * that article for editing.
	 */
	MatterBean materialBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_add_topic);
		createDefaultBar();
		new Dashboard_close(this);
		tvExpand.setOnClickListener(this);
		imgPic.setOnClickListener(this);
		imgSelectPhoto.setOnClickListener(this);
		tvSelectMaterial.setOnClickListener(this);
		imgArrow.setOnClickListener(this);

		// A null bundle means a fresh start, so the inputs come from the intent and the views keep
		// their layout defaults. Otherwise the draft saved by onSaveInstanceState is read back and
		// init() refills the views.
		if (savedInstanceState == null) {
			type = getIntent().getStringExtra("type");
			projectID = getIntent().getStringExtra("projectID");
			targetID = getIntent().getStringExtra("targetID");
			// Opened from a menu item (openActivity), the same values come in its param.
			JSONObject param = JSONObject.parseObject(getIntent().getStringExtra("param"));
			if (type == null && param != null) {
				type = param.getString("type");
				projectID = param.getString("projectID");
				targetID = param.getString("targetID");
			}
		} else {
			totalData = (JSONObject) savedInstanceState
					.getSerializable("totalData");
			type = savedInstanceState.getString("type");
			projectID = savedInstanceState.getString("projectID");
			targetID = savedInstanceState.getString("targetID");
			init();
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// With true, saveTask only copies the current text, images and fixed fields into
		// totalData. It skips the empty-text check, the dialog and the upload.
		saveTask(true);
		outState.putSerializable("totalData", totalData);
		outState.putString("type", type);
		outState.putString("projectID", projectID);
		outState.putString("targetID", targetID);
		super.onSaveInstanceState(outState);
	}

	public void createNewArtAction() {
		// An empty artid asks the article editor for a new article of type group_topic.
		String str = "{title:'',hideTitle:false,callback:'artOkCakkBack',type:'group_topic',artid:'',secTitle:true}";
		JSBridgeUtil.createArt(str, this);
	}

	public void chooseAction() {
		Intent it = new Intent(getActivity(), MatterManagerActivity.class);
		it.putExtra("choose", true);
		it.putExtra("type", "group_topic");
		it.putExtra("fromjs", true);
		it.putExtra("callback", "");
		// Request code 563 is matched in onActivityResult, which reads the chosen article from the
		// val extra.
		getActivity().startActivityForResult(it, 563);
	}

	/*
	 * 从保存的数据恢复内容、文章和图片
	 */
	private void init() {
		// Assumes totalData was filled by saveTask. With flag true, saveTask never returns early,
		// so intro, artLink and images are always present.
		etContent.setText(totalData.getString("intro"));
		materialBean = JSONObject.parseObject(totalData.getString("artLink"),
				MatterBean.class);
		// If the stored article has no artid, the article views keep their defaults.
		if (materialBean.getArtid() != null) {
			ImageDisplayUtil.getAvatar(this.getApplicationContext(),
					this.imgPic, materialBean.getPhoto());
			tvTitle.setText(materialBean.getTitle());
			tvSelectMaterial.setText("编辑文章");
		}

		listImgs = totalData.getJSONArray("images");
		if (listImgs.size() > 0) {
			initGridView();
		}
	}

	View viewGrid;

	private void initGridView() {

		// A ViewStub can be inflated only once. The grid is created on first use, and later calls
		// only show it again.
		if (imgGridView == null) {
			ViewStub viewStubImgs = (ViewStub) findViewById(R.id.viewStubImgs);
			viewGrid = viewStubImgs.inflate();
			imgGridView = (GridView) viewGrid.findViewById(R.id.gridView);
		}
		// deleteChooseImg and Reflesh hide the grid when the list empties, and adding images makes
		// it visible again here.
		if (viewGrid.getVisibility() == View.GONE) {
			viewGrid.setVisibility(View.VISIBLE);
		}

		if (imgAdapter == null) {
			float[] screenSize = DensityUtil.getDeviceInfo(this);
			// Three cells share the width left after 40dp. For example, a screenSize[0] of 1080 at
			// density 3 leaves 1080 - 120 = 960, so each cell is 320px.
			int gridWidth = (int) screenSize[0]
					- DensityUtil.dip2px(this.getApplicationContext(), 40);

			int imgSize = gridWidth / 3;
			imgAdapter = new ImageForAddTopicAdapter(getApplicationContext(),
					listImgs, imgSize);
			imgGridView.setAdapter(imgAdapter);
			imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Each tap builds a menu whose params carry the position in braces. For
					// example, position 2 gives showUploadImgs{2} and deleteChooseImg{2}, which
					// those methods unwrap.
					String menu = "{title:'选择操作:',menus:["
							+ "{title:'预览',action:'openFun',param:'showUploadImgs{"
							+ arg2
							+ "}'}"
							+ ",{title:'移除',action:'openFun',param:'deleteChooseImg{"
							+ arg2 + "}'}]}";
					JSBridgeUtil.popMenu(menu, AddTopicActivity.this);
				}
			});
		} else {
			imgAdapter.notifyDataSetChanged();
		}
	}

	public void deleteChooseImg(String str) {
		// Strips the braces, so '{2}' becomes '2' and index 2 is removed. It needs initGridView to
		// have run, because imgAdapter and viewGrid are used here.
		str = str.substring(1, str.lastIndexOf("}"));
		int index = Integer.parseInt(str);
		listImgs.remove(index);
		imgAdapter.notifyDataSetChanged();
		if (listImgs.size() == 0) {
			viewGrid.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1125:
			// The picked images are read from LocalStorageDBHelp, not from the result intent, and
			// resultCode is not checked. Only a non-empty urls list changes the list or the grid.
			String mul_image_return = LocalStorageDBHelp.getInstance()
					.getMultImagesVal();
			if (mul_image_return != null) {
				JSONObject json = JSONObject.parseObject(mul_image_return);
				List<UploadResult> list = JSON.parseArray(
						json.getString("urls"), UploadResult.class);

				if (list.size() != 0) {
					if (listImgs == null) {
						listImgs = new JSONArray();
					}
					for (UploadResult result : list) {
						listImgs.add(result.getUrl());
					}

					initGridView();
				}
			}
			break;
		// This case and case 563 both store the raw article JSON string under artLink, the same
		// form that init() parses back.
		case 303:
			if (resultCode == Activity.RESULT_OK) {
				String itemData = data.getStringExtra("itemData");
				materialBean = JSONObject.parseObject(itemData,
						MatterBean.class);
				ImageDisplayUtil.getAvatar(this.getApplicationContext(),
						this.imgPic, materialBean.getPhoto());
				tvTitle.setText(materialBean.getTitle());
				tvSelectMaterial.setText("编辑文章");
				totalData.put("artLink", itemData);
			}

			break;
		case 563:
			if (resultCode == Activity.RESULT_OK) {
				String val = data.getStringExtra("val");
				materialBean = JSONObject
						.parseObject(val, MatterBean.class);
				ImageDisplayUtil.getAvatar(this.getApplicationContext(),
						this.imgPic, materialBean.getPhoto());
				tvTitle.setText(materialBean.getTitle());
				tvSelectMaterial.setText("编辑文章");
				totalData.put("artLink", val);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvExpand:
			// Collapsing scales the panel's height from 1 to 0 over 300 ms and sets GONE only when
			// the animation ends, so the shrink stays visible. Expanding sets VISIBLE first so the
			// growing animation can be seen.
			if (layAddMaterial.getVisibility() == View.VISIBLE) {
				ScaleAnimation mScaleAnim = new ScaleAnimation(1.0f, 1.0f,
						1.0f, 0.0f);
				mScaleAnim.setDuration(300);
				mScaleAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						layAddMaterial.setVisibility(View.GONE);
					}
				});
				layAddMaterial.startAnimation(mScaleAnim);
			} else {
				layAddMaterial.setVisibility(View.VISIBLE);
				ScaleAnimation mScaleAnim = new ScaleAnimation(1.0f, 1.0f,
						0.0f, 1.0f);
				mScaleAnim.setDuration(300);
				layAddMaterial.startAnimation(mScaleAnim);
			}
			break;
		case R.id.imgSelectPhoto:
			// The upper bound of imagesLimit is whatever is left of nine. With 3 images attached,
			// the request is [0,6].
			String uploadParam = "UPLOAD_MULT_IMAGES{'callback':'',width:'500','height':'500','imagesLimit':[0,"
					+ (9 - (listImgs != null ? listImgs.size() : 0))
					+ "],'maxsize':'500','resultCode':'','title':'上传图片'}";
			JSBridgeUtil.startMulImageChooseActivity(uploadParam, this);
			break;
		case R.id.imgPic:
			// The label text also serves as the has-article flag. Once it reads 编辑文章, a tap
			// reopens that article by its artid instead of offering create or choose.
			if (!tvSelectMaterial.getText().equals("编辑文章")) {
				JSBridgeUtil
						.popMenu(
								"{title:'',menus:[{title:'创建新文章',action:'openFun',param:'createNewArtAction'},{title:'从已有文章库选择',action:'openFun',param:'chooseAction'}]}",
								this);
			} else {
				JSBridgeUtil
						.createArt(
								"{title:'',hideTitle:false,callback:'artOkCakkBack',type:'group_topic',artid:'"
										+ materialBean.getArtid()
										+ "',secTitle:true}", this);
			}

			break;
		case R.id.tvSelectMaterial:
			if (!tvSelectMaterial.getText().equals("编辑文章")) {
				JSBridgeUtil
						.popMenu(
								"{title:'',menus:[{title:'创建新文章',action:'openFun',param:'createNewArtAction'},{title:'从已有文章库选择',action:'openFun',param:'chooseAction'}]}",
								this);
			} else {
				JSBridgeUtil
						.createArt(
								"{title:'',hideTitle:false,callback:'artOkCakkBack',type:'group_topic',artid:'"
										+ materialBean.getArtid()
										+ "',secTitle:true}", this);
			}

			break;
		// The arrow always offers create or choose, even when an article is attached.
		case R.id.imgArrow:
			JSBridgeUtil
					.popMenu(
							"{title:'',menus:[{title:'创建新文章',action:'openFun',param:'createNewArtAction'},{title:'从已有文章库选择',action:'openFun',param:'chooseAction'}]}",
							this);
			break;
		}
	}

	/**
	 * No web view backs this screen, so reload does nothing and getCurrentWebView returns null.
	 */
	@Override
	public void reloadCurrentWebView() {
	}

	@Override
	public WebView_CustomView getCurrentWebView() throws Exception {
		return null;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public void showUploadImgs(String str) {
		JSONObject json = new JSONObject();
		StringBuilder sb = new StringBuilder();
		// For example, str '{1}' sets index to "1", and images ["a","b"] become urls "a|b" for the
		// gallery.
		str = str.substring(1, str.lastIndexOf("}"));
		json.put("index", str);
		for (int i = 0; i < listImgs.size(); i++) {
			sb.append(listImgs.get(i).toString());
			if (i != listImgs.size() - 1) {
				sb.append("|");
			}
		}
		json.put("urls", sb.toString());
		ImageGalleryUtil.imageGallery("IMAGE_GALLERY" + json.toJSONString(), this);
	}

	/**
	 * 配置自定义顶部操作按钮
	 */
	private void createDefaultBar() {
		// The button params finish, Send and Reflesh match methods reachable on this activity. The
		// refresh button is appended only when Constant.isDEBUG() is true.
		StringBuilder value = new StringBuilder();
		value.append("CUSTOMTOPBAR");
		value.append("{");
		value.append("buttons:[");
		value.append("{");
		value.append("id:'1',");
		value.append("img:'glyphicons_224_chevron_left',");
		value.append("title:'返回',");
		value.append("action:'openFun',");
		value.append("param:'finish',");
		value.append("type:'normal',");
		value.append("algin:'left',");
		value.append("enable:true");
		value.append("}");
		value.append(",{");
		value.append("id:'2',");
		value.append("img:'',");
		value.append("title:'发布',");
		value.append("action:'openFun',");
		value.append("param:'Send',");
		value.append("type:'normal',");
		value.append("algin:'right',");
		value.append("enable:true");
		value.append("}");
		if (Constant.isDEBUG()) {
			value.append(",{");
			value.append("id:'3',");
			value.append("img:'glyphicons_081_refresh',");
			value.append("title:'刷新',");
			value.append("action:'openFun',");
			value.append("param:'Reflesh',");
			value.append("type:'normal',");
			value.append("algin:'right',");
			value.append("enable:true"); // 是否有效
			value.append("}");
		}
		if (!isAddNewTask) {
			value.append(",{");
			value.append("id:'3',");
			value.append("img:'glyphicons_207_remove_2',");
			value.append("title:'删除',");
			value.append("action:'openFun',");
			value.append("param:'deletePanel',");
			value.append("type:'normal',");
			value.append("algin:'right',");
			value.append("enable:true"); // 是否有效
			value.append("}");
		}
		value.append("]");
		value.append("}");
		CustomMenuUtil.initCustomMenuBar(this, null, value.toString());
	}

	/**
	 * Resets the text, image and article views to their empty defaults and clears totalData, which
	 * drops any attached artLink. When listImgs exists, it expects the grid and adapter to have
	 * been built.
	 */
	public void Reflesh() {
		etContent.setText("");
		if (listImgs != null) {
			listImgs.clear();
			imgAdapter.notifyDataSetChanged();
			viewGrid.setVisibility(View.GONE);
		}
		tvSelectMaterial.setText("点我添加文章");
		tvTitle.setText("从下面按钮添加或选择文章");
		imgPic.setImageResource(R.drawable.addicon);

		totalData.clear();
	}

	/**
	 * With flag true, saveTask only snapshots the draft. With false, it validates the text and
	 * publishes.
	 */
	private void saveTask(boolean flag) {
		if (type.equals("innerTopic")) {
			totalData.put("targetID", targetID);
		}

		String intro = StringUtil
				.replaceWrap(etContent.getText().toString(), " ");

		totalData.put("intro", intro);

		String title;
		// Line breaks were already replaced with spaces. A 45-character intro gives its first 40
		// characters plus "...", 43 characters in all, and anything up to 40 is used whole.
		if (intro.length() > 40) {
			title = intro.substring(0, 40) + "...";
		} else {
			title = intro;
		}
		totalData.put("title", title);
		// Only a publish attempt stops on empty text, and in that case the fields below are not
		// written.
		if (intro.length() == 0 && !flag) {
			CustomDialog cancelDialog = DialogView.CreateDialog(
					AddTopicActivity.this, "提示", "请输入内容", "确定", null, false,
					"", true, new OnDialogClickListener());
			cancelDialog.show();
			return;
		}

		// A type of -1 is sent as taskType 0. Any other type is sent unchanged.
		totalData.put("taskType", type.equals("-1") ? "0" : type);
		if (listImgs != null) {
			totalData.put("images", listImgs);
		} else {
			totalData.put("images", new JSONArray());
		}

		totalData.put("private_setting_val", "open");
		totalData.put("creater", AccountUtil.getUser().getNumber());
		totalData.put("tag", new JSONArray());
		// An article attached earlier is kept. An empty object is written only when none has been
		// attached.
		if (!totalData.containsKey("artLink")) {
			totalData.put("artLink", new JSONObject());
		}

		totalData.put("taskID", "");
		totalData.put("projectID", projectID);

		if (!flag) {
			DialogView.loadingShow(AddTopicActivity.this, "正在保存,请稍等...");
			FinalHttp http = new FinalHttp();
			http.configRequestExecutionRetryCount(5);
			AjaxParams params = new AjaxParams();

			String template = null;
			try {
				// The whole draft goes URL-encoded in the task field. If encoding throws, template
				// stays null and no task field is added.
				template = URLEncoder.encode(totalData.toJSONString(), "utf-8");
				params.put("task", template);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			List<String> list = new ArrayList<String>();
			// The signature covers taskMD5, the MD5 of that encoded string, signed with the user's
			// sign key. Its output is placed directly into the query string.
			list.add("taskMD5=" + MD5Util.getMD5Str(template));
			String encodeStr = SignKeyHelp.createSign(list,
					AccountUtil.getUser().getSignKeyGD());
			String url = Constant.server_gt + "api/group/topic/save.json?"
					+ encodeStr + "&appCheckLogin=" + 1;

			http.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Both callbacks hide the loading dialog first. A failure leaves the draft in
					// place so the user can press Send again.
					DialogView.loadingHide();
					CustomDialog cancelDialog = DialogView.CreateDialog(
							AddTopicActivity.this, "提示", "请求失败了,请检查网络", "确定",
							null, false, "", true, new OnDialogClickListener());
					cancelDialog.show();
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					DialogView.loadingHide();
					JSONObject json = JSON.parseObject(t.toString());
					String isSuccess = json.getString("success");
					// Success requires the response's success field to be the string true. The
					// caller then gets projectID and, for innerTopic, targetID and the new taskID,
					// and the screen closes. Any other reply shows the server's msg.
					if (isSuccess != null && isSuccess.equals("true")) {
						Intent it = new Intent();
						if (type.equals("innerTopic")) {
							it.putExtra("targetID", targetID);
							it.putExtra("taskID", json.getString("taskID"));
						}
						it.putExtra("projectID", projectID);
						setResult(Activity.RESULT_OK, it);
						finish();
					} else {
						CustomDialog cancelDialog = DialogView
								.CreateDialog(AddTopicActivity.this, "提示",
										"发布失败：" + json.getString("msg"), "确定",
										null, false, "", true,
										new OnDialogClickListener());
						cancelDialog.show();
					}
					super.onSuccess(t);
				}

			});

		}
	}

	/**
	 * The publish entry point, named by the top bar's Send button param.
	 */
	public void Send() {
		saveTask(false);
	}
}
