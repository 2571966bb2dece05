/*
 * An Android screen for composing an article as an ordered list of blocks: images, images with a
 * link, text blocks and links, stacked in layContent under a title and a subtitle. Every block
 * view is tagged with an id string whose third underscore-separated field names its kind, and the
 * move, save and restore code all read that field. save(false) turns the blocks into JSON, which
 * the five-second timer, onSaveInstanceState and the restore prompt in onCreate all use as a
 * draft. save(true) also validates the blocks, builds HTML and posts both with a signed URL.
 * Picking an image records the block's position and kind, and onActivityResult then fills that
 * block from the chooser's result in local storage.
 */
package com.privovel.app.activity.matter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.SubBasicActivity;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.help.CustomButtonStyle;
import com.privovel.app.help.CustomMoreDialogItemData;
import com.privovel.app.interfaces.IBaseActivity;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.UploadResult;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.ButtonIcoUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.HtmlUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.KeyBoardUtil;
import com.privovel.app.util.MD5Util;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.util.UuidUtil;
import com.privovel.app.view.CustomMoreDialog;
import com.privovel.app.view.WebView_CustomView;
import com.privovel.app.view.dialog.CustomDialog;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MaterialAddActivity extends SubBasicActivity implements
		IBaseActivity {
	
	/**
	 * Each of these four values is the third field of a block id, so "newEl_inputArea_img_" plus a
	 * UUID split on "_" gives "img" at index 2.
	 */
	private static final String TYPE_IMG="img";
	private static final String TYPE_IMG_ALINK="imgAlink";
	private static final String TYPE_TEXTAREA="textarea";
	private static final String TYPE_ALINK="alink";
	
	/**
	 * Draft storage key, shared by the autosave task, the restore prompt in onCreate, onReturn and
	 * a successful save; the last two delete the draft under it.
	 */
	final String cacheKey = "cacheTempArt_fgdg345";
	@ViewInject(id = R.id.scrollView)
	ScrollView scrollView;
	@ViewInject(id = R.id.layContent)
	LinearLayout layContent;
	@ViewInject(id = R.id.title_area)
	LinearLayout title_area;
	@ViewInject(id = R.id.etTitle)
	EditText etTitle;
	@ViewInject(id = R.id.sectitle_area)
	LinearLayout sectitle_area;
	@ViewInject(id = R.id.etSecTitle)
	EditText etSecTitle;
	@ViewInject(id = R.id.webview_bottomBar)
	LinearLayout webview_bottomBar;
	@ViewInject(id = R.id.activityRoot)
	LinearLayout activityRoot;
	
	
	/**
	 * artid, initData, type and title are filled by inidParam from the intent extras or a restored
	 * bundle; initData is passed back unchanged in the result intent.
	 */
	String artid;
	/**
	 * Number of block views, kept equal to layContent's child count: addView inserts at this index
	 * and increments it, close decrements it, and the down and bottom buttons use nowIndex - 1 as
	 * the last position.
	 */
	int nowIndex;
	String initData;
	String type;
	String title;
	//标识当前操作的素材
	int nowSelect;
	//标识当前选择图片的素材类型
	String nowType;
	/**
	 * Reset to 0 on each createBottomBar call and then set to the number of configured buttons.
	 */
	int buttonsCount = 0;
	/**
	 * Set when a submit starts so a second tap during the post gets a "please wait" alert; every
	 * validation failure and failed response clears it.
	 */
	boolean saveing = false;
	/**
	 * A single Timer per activity, cancelled in onDestroy, in onReturn's confirm branch and after
	 * a successful save; a cancelled Timer cannot be scheduled again.
	 */
	Timer timer = new Timer();
	/**
	 * Ticks on the Timer thread and writes the current draft JSON to local storage on the UI
	 * thread, which owns the views it reads, for restore after an unexpected exit.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// save(false) skips validation and the network post and returns the blocks as
					// JSON, so a half-filled draft can still be stored.
					JSONObject pp = cacheChange();
					LocalStorageDBHelp.getInstance().setItem(cacheKey,
							pp.toJSONString());
				}
			});
		}
	};
	/**
	 * A new image block has no src, so its ImageView tag stays null until a picture is chosen;
	 * save(true) refuses to submit while that is so.
	 */
	public void addImg() {
		JSONObject el = new JSONObject();
		el.put("id", "newEl_inputArea_img_" + UuidUtil.getUUID());
		addImg(el);
	}
	
	/**
	 * Screen width in pixels, set in onCreate before any block is built; each image is capped at
	 * this width minus 10dp.
	 */
	int width = 0;
	/**
	 * Rebuilds an image block from JSON with keys id, src and optional path. The tag keeps src,
	 * the value that gets saved, while the picture is loaded from path when one is given and from
	 * src otherwise.
	 */
	public void addImg(JSONObject el) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.layout_material_img, null);
		final ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		imgView.setMaxWidth(width - DensityUtil.dip2px(getResources(), 10));
		if (el.containsKey("src")) {
			String src = el.getString("src");
			imgView.setTag(src);
			String path="";
			if (el.containsKey("path")) {
				path= el.getString("path");
			}
			ImageDisplayUtil.getAvatar(getApplicationContext(), imgView,
					path.equals("")?src:path);
		}
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position is looked up at click time because the move buttons can reorder
				// blocks after this listener is created.
				int pos = getPosition(view);
				nowSelect = pos;
				nowType=TYPE_IMG;
				// The chooser request allows up to 9 images; onActivityResult puts the first in
				// this block and appends the rest as new blocks.
				String str = "UPLOAD_MULT_IMAGES{'callback':'','width':'500','imagesLimit':[0,9],'maxsize':'800','resultCode':'','title':'选择图片'}";
				JSBridgeUtil.startMulImageChooseActivity(str,
						MaterialAddActivity.this);
			}
		});
		// The id string becomes the view tag; getPosition finds blocks by it and save reads the
		// block kind from it.
		view.setTag(el.getString("id"));
		addView(view);
	}

	/**
	 * Used by onActivityResult for the second and later images of a multi-select: url goes to the
	 * tag for saving and path is used for display.
	 */
	public void addImg(String url,String path) {
		JSONObject el = new JSONObject();
		el.put("id", "newEl_inputArea_img_" + UuidUtil.getUUID());
		el.put("src", url);
		el.put("path", path);
		addImg(el);
	}

	
	public void addLink() {
		JSONObject el = new JSONObject();
		el.put("id", "newEl_inputArea_alink_" + UuidUtil.getUUID());
		addLink(el);
	}

	/**
	 * Rebuilds a link block: title goes into the explanation field and href into the address
	 * field.
	 */
	public void addLink(JSONObject el) {

		final View view = LayoutInflater.from(this).inflate(
				R.layout.layout_material_link, null);
		EditText etExplain = (EditText) view.findViewById(R.id.etExplain);
		etExplain.setText(el.getString("title"));

		EditText editText = (EditText) view.findViewById(R.id.editText);
		editText.setText(el.getString("href"));

		view.setTag(el.getString("id"));
		addView(view);
	}
	public void addLinkImg() {
		JSONObject el = new JSONObject();
		el.put("id", "newEl_inputArea_imgAlink_" + UuidUtil.getUUID());
		addLinkImg(el);
	}

	/**
	 * Same as an image block plus an href field; here the picture is loaded from src alone,
	 * because a stored block carries no path key.
	 */
	public void addLinkImg(JSONObject el) {
		final View view = LayoutInflater.from(this).inflate(
				R.layout.layout_material_img_link, null);
		final ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		imgView.setMaxWidth(width - DensityUtil.dip2px(getResources(), 10));
		if (el.containsKey("src")) {
			String src = el.getString("src");
			ImageDisplayUtil.getAvatar(getApplicationContext(), imgView,
					src);
			imgView.setTag(src);
		}
		if (el.containsKey("href")) {
			EditText etHref = (EditText) view.findViewById(R.id.etHref);
			etHref.setText(el.getString("href"));
		}
		imgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = getPosition(view);
				nowSelect = pos;
				nowType=TYPE_IMG_ALINK;
				// The limit is 0 to 1 because onActivityResult uses only the first result for this
				// block kind.
				String str = "UPLOAD_MULT_IMAGES{'callback':'','width':'500','imagesLimit':[0,1],'maxsize':'800','resultCode':'','title':'选择图片'}";
				JSBridgeUtil.startMulImageChooseActivity(str,
						MaterialAddActivity.this);
			}
		});
		view.setTag(el.getString("id"));
		addView(view);
	}

	public void addTxtArea() {
		JSONObject el = new JSONObject();
		el.put("id", "newEl_inputArea_textarea_" + UuidUtil.getUUID());
		addTxtArea(el);
	}

	/**
	 * The text field and its tag-stripping watcher are set up only when el carries a "txt" value,
	 * so a block made by addTxtArea() with no txt has neither.
	 */
	public void addTxtArea(JSONObject el) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.layout_material_text_area, null);
		String string = el.getString("txt");
		if (string != null) {
			final EditText findViewById = (EditText) view
					.findViewById(R.id.editText);
			// Stored text uses <br> for line breaks, so it is turned back into newlines for
			// editing.
			findViewById.setText(string.replaceAll("<br>", "\n"));
			findViewById.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					String string=s.toString();
					String delHTMLTag =HtmlUtil.delHTMLTag(string);
					// setText fires this watcher again; the second pass finds the text equal to
					// its stripped form and stops.
					if (!string.equals(delHTMLTag)) {
						findViewById.setText(delHTMLTag);
					}
				}
			});

		}
		view.setTag(el.getString("id"));
		addView(view);
	}

	/**
	 * Every block layout must contain the four move buttons and the close image, since each one
	 * gets a listener here. The view is appended at nowIndex with an 8dp top margin.
	 */
	public void addView(final View view) {
		ImageButton btnTop = (ImageButton) view.findViewById(R.id.btnTop);
		ImageButton btnUp = (ImageButton) view.findViewById(R.id.btnUp);
		ImageButton btnDown = (ImageButton) view.findViewById(R.id.btnDown);
		ImageButton btnButtom = (ImageButton) view.findViewById(R.id.btnButtom);
		ImageView imgClose = (ImageView) view.findViewById(R.id.imgClose);

		btnTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = getPosition(view);
				// Position 0 is already the top; getPosition also returns 0 when the tag is not
				// found, so nothing moves then.
				if (pos != 0) {
					layContent.removeView(view);
					layContent.addView(view, 0);
				}
			}
		});

		btnUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = getPosition(view);
				if (pos != 0) {
					layContent.removeView(view);
					layContent.addView(view, pos - 1);
				}
			}
		});
		btnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = getPosition(view);
				// nowIndex - 1 is the last index while nowIndex matches the child count; with 3
				// blocks, moving block 1 down removes it and inserts it at 2.
				if (pos != nowIndex - 1) {
					layContent.removeView(view);
					layContent.addView(view, pos + 1);
				}
			}
		});
		btnButtom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int pos = getPosition(view);
				// Moves the block to the last index, nowIndex - 1.
				if (pos != nowIndex - 1) {
					layContent.removeView(view);
					layContent.addView(view, nowIndex - 1);
				}
			}
		});

		imgClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layContent.removeView(view);
				// Keeps nowIndex equal to the child count after removal, so new blocks and down
				// moves stay in range.
				nowIndex--;
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = DensityUtil.dip2px(getResources(), 8);
		layContent.addView(view, nowIndex, lp);
		nowIndex++;
		Handler handler = new Handler();
		// Posting defers the scroll until after the new view is laid out, so fullScroll sees the
		// larger content height and reaches the new block.
		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);

			}
		});
	}

	/**
	 * Snapshot used for both autosave and onSaveInstanceState; coverJsonToBundle reads the same
	 * keys back, with "val" holding save(false)'s JSON.
	 */
	private JSONObject cacheChange() {
		JSONObject pp = new JSONObject();
		pp.put("val", save(false));
		pp.put("artid", artid);
		pp.put("initData", initData);
		pp.put("type", type);
		pp.put("title", title);
		pp.put("nowType", nowType);
		return pp;
	}
	/**
	 * Converts a snapshot back into the Bundle shape inidParam expects. secTitle and hideTitle are
	 * not written by cacheChange, so they fall to their defaults here.
	 */
	private Bundle coverJsonToBundle(String json) {
		JSONObject pp = JSONObject.parseObject(json);
		Bundle bb = new Bundle();
		bb.putString("val", pp.getString("val"));
		bb.putString("artid", pp.getString("artid"));
		bb.putString("type", pp.getString("type"));
		bb.putString("initData", pp.getString("initData"));
		bb.putString("title", pp.getString("title"));
		// A missing secTitle gives null, and unboxing it into putBoolean throws; the catch then
		// stores true.
		try {
			bb.putBoolean("secTitle", pp.getBoolean("secTitle"));
		} catch (Exception e) {
			bb.putBoolean("secTitle", true);
		}
		Boolean hideTitle = false;
		hideTitle = pp.containsKey("hideTitle") ? pp.getBoolean("hideTitle") : false;
		bb.putBoolean("hideTitle", hideTitle);
		// Snapshots taken before nowType was set restore as a text block type.
		bb.putString("nowType", pp.containsKey("nowType") ? pp.getString("nowType") : TYPE_TEXTAREA);
		return bb;
	}

	/**
	 * One SystemMenu per bottom button; a button tag's leading index selects its entry, and the
	 * list is shared with DashboardClickActionHandler.
	 */
	List<SystemMenu> list;

	/**
	 * Builds equal-width text buttons from a JSON config, with an optional "CUSTOMBAR" prefix
	 * removed first. Entries with subBtns open a popup menu; the rest send their index to the
	 * click handler.
	 */
	void createBottomBar(String str) {
		final CustomButtonStyle style = CustomButtonStyle.getDark();
		webview_bottomBar.removeAllViews();
		webview_bottomBar.setBackgroundColor(style.getBar_bgCorlor());

		android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 16);
		// Weight 1 on each button splits the bar's width evenly among them.
		param.weight = 1;
		param.leftMargin = 1;

		buttonsCount = 0;

		JSONObject js = JSONObject
				.parseObject(str.replaceFirst("CUSTOMBAR", ""));
		if (js.containsKey("buttons")) {
			JSONArray buttons = js.getJSONArray("buttons");
			if (list == null) {
				list = new ArrayList<SystemMenu>();
			} else {
				list.clear();
			}

			final DashboardClickActionHandler btnlistHandler = new DashboardClickActionHandler(
					this, list);

			android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Tags look like "2_true": the index of the button, then whether it stays
					// highlighted after a click.
					String tag = (String) arg0.getTag();
					// The disabled state serves as the highlight, so all buttons are re-enabled
					// and then only the clicked one is disabled.
					if (tag.indexOf("true") > -1) {// 需要在点击后高亮
						for (int i = 0; i < webview_bottomBar.getChildCount(); i++) {
							webview_bottomBar.getChildAt(i).setEnabled(true);
						}
						arg0.setEnabled(false);
					}
					Message msg = new Message();
					// The handler receives the list index and looks up the matching SystemMenu.
					msg.obj = Integer.parseInt(tag.split("_")[0]);
					btnlistHandler.sendMessage(msg);
				}
			};

			buttonsCount = buttons.size();

			for (int i = 0; i < buttonsCount; i++) {
				JSONObject btn = buttons.getJSONObject(i);
				// 设置菜单按钮对象
				SystemMenu tb = new SystemMenu();
				if (btn.containsKey("action")) {
					tb.setAction(btn.getString("action"));
				}
				if (btn.containsKey("param")) {
					tb.setParam(btn.getString("param"));
				}
				if (btn.containsKey("img")) {
					tb.setImg(btn.getString("img"));
				}
				if (btn.containsKey("title")) {
					tb.setTitle(btn.getString("title"));
				}
				if (btn.containsKey("subBtns")) {// 存在二级子菜单按钮
					tb.setSubBtns(btn.getJSONArray("subBtns"));
					// Entries with sub-buttons have their action replaced, so the check below
					// gives them the popup listener and not the plain click handler.
					tb.setAction("buttomBarOpenSubBtns");// 强制修改菜单按钮类型
				}
				list.add(tb);
				// 加入一个按钮
				Button imgbtn = new Button(this);
				imgbtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				imgbtn.setBackgroundDrawable(style.getStateDrawable());
				imgbtn.setTextColor(style.getText_color());
				// Starts the button in its highlighted (disabled) look when its config has active
				// true.
				if (btn.containsKey("active") && btn.getBoolean("active")) {// 需要高亮显示菜单按钮
					imgbtn.setEnabled(false);
				}
				imgbtn.setText(tb.getTitle());
				if (btn.containsKey("hover")) {
					// Without a hover key the tag defaults to "_true", so the button highlights
					// when clicked.
					imgbtn.setTag(i + "_" + btn.getBoolean("hover"));
				} else {
					imgbtn.setTag(i + "_true");
				}
				imgbtn.setLayoutParams(param);
				if (tb.getAction().equals("buttomBarOpenSubBtns")) {
					// 展开子菜单
					imgbtn.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The leading index of the tag selects the list entry whose subBtns
							// fill the popup.
							String[] tags = ((String) v.getTag()).split("_");
							int index = Integer.parseInt(tags[0]);
							JSONArray btns = list.get(index).getSubBtns();

							List<CustomMoreDialogItemData> moreItemList = new ArrayList<CustomMoreDialogItemData>();

							Iterator<Object> iterator = btns.iterator();
							while (iterator.hasNext()) {
								JSONObject btn = (JSONObject) iterator.next();
								// 设置菜单对象
								SystemMenu systemMenu = new SystemMenu();
								systemMenu.setAction(btn.getString("action"));
								systemMenu.setParam(btn.getString("param"));
								CustomMoreDialogItemData item = new CustomMoreDialogItemData(
										btn.getString("title"), null,
										systemMenu);
								moreItemList.add(item);
							}

							// 显示弹出窗口
							CustomMoreDialog moreDialog = new CustomMoreDialog(
									MaterialAddActivity.this, v, 3, style,
									moreItemList,
									new CustomMoreDialog.MoreDialogItemOnClick() {
										@Override
										public void onClick(
												CustomMoreDialog dialog,
												View v,
												int i,
												CustomMoreDialogItemData item) {
											// Item clicks arriving while the activity is finishing
											// are ignored.
											if (!isFinishing()) {
												btnlistHandler
														.doByAction(
																MaterialAddActivity.this,
																item.getSystemMenu());
												dialog.cancel();
											}
										}
									});
							moreDialog.show();
						}
					});
				} else {
					imgbtn.setOnClickListener(clickListener);
				}
				// 获取图标
				String imgurl = tb.getImg();
				// An icon is loaded only for a non-empty img value; the four buttons set up in
				// onCreate all have an empty img and show text alone.
				if (imgurl != null && imgurl.length() > 0) {
					ButtonIcoUtil.displayImg(0, imgbtn, imgurl, this);
				}
				webview_bottomBar.addView(imgbtn);
			}

		}

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * This screen has no web view, so callers get null.
	 */
	@Override
	public WebView_CustomView getCurrentWebView() throws Exception {
		return null;
	}

	@Override
	protected void onDestroy() {
		// A destroyed screen writes no more drafts; a recreated one schedules its own timer.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_material_edit);
		// The first autosave runs after 5 seconds, then every 5 seconds until the timer is
		// cancelled.
		timer.schedule(task, 5000, 5000);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Set before initViews, since the image blocks built while restoring read width.
		width = dm.widthPixels;
		// After the process is recreated, the saved bundle is used directly and no restore prompt
		// is shown.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("fromOnSaveInstanceState",
						false)) {
			initViews(savedInstanceState);
		} else {
			final String cacheTempArt = LocalStorageDBHelp.getInstance()
					.getItem(cacheKey);
			// Every dialog choice deletes the stored draft first. "Restore" wraps the draft in a
			// bundle under "vals", the key initViews reads for a snapshot; the other two choices
			// start from the intent.
			if (cacheTempArt != null) {
				// 存在未保存的临时文档，提示是否恢复
				Dialog dialog = DialogView.confirm(this, "提醒",
						"您之前有尚未保存的内容,请问是否恢复?", "恢复", "不恢复",
						new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v,
									String editStr) {
								LocalStorageDBHelp.getInstance().removeItem(cacheKey);
								super.onCancelClick(dg, v, editStr);
								// 初始化页面
								initViews(savedInstanceState);
							}

							@Override
							public void onClickOutSide(Dialog dg) {
								LocalStorageDBHelp.getInstance().removeItem(cacheKey);
								super.onClickOutSide(dg);
								// 初始化页面
								initViews(savedInstanceState);
							}

							@Override
							public void onConfirmClick(Dialog dg, View v,
									String editStr) {
								LocalStorageDBHelp.getInstance().removeItem(cacheKey);
								super.onConfirmClick(dg, v, editStr);
								// 初始化页面
								Bundle bb = new Bundle();
								Log.d("cacheTempArt", cacheTempArt);
								bb.putString("vals", cacheTempArt);
								initViews(bb);
							}

						});
				dialog.show();
			} else {
				// 初始化页面
				initViews(savedInstanceState);
			}
		}
		
		
		// The two top-bar params match the public methods onReturn and save.
		String contentJs = "CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'返回',action:'openFun',param:'onReturn',type:'normal',algin:'left',enable:true},{img:'',title:'保存',action:'openFun',param:'save',type:'normal',algin:'right',enable:true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, contentJs);

		// The four params match the public no-arg methods addImg, addLinkImg, addTxtArea and
		// addLink.
		String jsButtom = "{buttons:["
				+ "{img:'',title:'图片',action:'openFun',param:'addImg',active:false,hover:false},"
				+ "{img:'',title:'带链接图片',action:'openFun','param':'addLinkImg','active':false,hover:false},"
				+ "{img:'',title:'文本块',action:'openFun',param:'addTxtArea',active:false,hover:false},"
				+ "{img:'',title:'链接',action:'openFun',param:'addLink',active:false,hover:false}" + "]}";
		createBottomBar(jsButtom);
		
		// Hides the bottom bar while the keyboard appears to be open.
		setSoftListener();
	}

	/**
	 * "\r\n" is replaced before "\n" so a CRLF break becomes one <br> and not two. For example,
	 * "a<b\r\nc" gives "a&lt;b<br>c".
	 */
	public String getSafeTxt(String txt) { // 转义HTML特殊字符,并将换行转为<br>
		return txt.replaceAll("<", "&lt;").replaceAll(">", "&gt;")
				.replaceAll("'", "&acute;").replaceAll("\"", "&quot;")
				.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>");
	}
	/**
	 * 获取素材视图在内容区中的位置
	 * 
	 * @param v
	 * @return
	 */
	public int getPosition(View v) {
		// Tags are compared with ==; this matches because the view passed in is the child itself,
		// with the same tag object. The result is 0 when nothing matches.
		int pos = 0;
		String tag = (String) v.getTag();
		for (int i = 0; i < layContent.getChildCount(); i++) {
			View child = layContent.getChildAt(i);
			if (child.getTag() == tag) {
				pos = i;
				break;
			}
		}
		return pos;
	}
	private void inidParam(Bundle savedInstanceState) {
		artid = savedInstanceState.getString("artid");
		// Defaults to "" so the length test in initViews works when no article id was passed.
		if (artid == null) {
			artid = "";
		}

		initData = savedInstanceState.getString("initData");
		type = savedInstanceState.getString("type");
		title = savedInstanceState.getString("title");
		nowType = savedInstanceState.getString("nowType");
	}

	/**
	 * Adds the blocks in stored order, picking the builder from the id's third field; for example
	 * "newEl_inputArea_textarea_x" gives "textarea". Ids of any other kind add nothing.
	 */
	private void initArtEl(JSONObject artObject) {
		if (artObject.containsKey("title")) {
			etTitle.setText(artObject.getString("title"));

		}

		if (artObject.containsKey("secTitle")) {
			etSecTitle.setText(artObject.getString("secTitle"));
		}
		if (artObject.containsKey("context")) {
			JSONArray jsonArray = artObject.getJSONArray("context");

			Iterator<Object> iterator = jsonArray.iterator();
			while (iterator.hasNext()) {
				JSONObject el = (JSONObject) iterator.next();

				String type = el.getString("id").split("_")[2];
				if (TYPE_IMG.equals(type)) {
					addImg(el);
				} else if (TYPE_IMG_ALINK.equals(type)) {
					addLinkImg(el);
				} else if (TYPE_TEXTAREA.equals(type)) {
					String string = el.getString("txt");
					string.replaceAll("//<br>//", "\n");
					el.put("txt", string);
					addTxtArea(el);
				} else if (TYPE_ALINK.equals(type)) {
					addLink(el);
				}
			}
		}
	}

	/**
	 * Intent extras are required even when restoring from a snapshot; without them the screen
	 * closes.
	 */
	private void initViews(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		// 如果获得数据不完整
		if (extras == null) {
			finish();
			return;
		}
		if (savedInstanceState != null) {
			// "vals" holds a cacheChange snapshot; its "val" is save(false)'s JSON, with title,
			// secTitle and context.
			extras = coverJsonToBundle(savedInstanceState.getString("vals"));
			inidParam(extras);
			String val = extras.getString("val");
			initArtEl(JSONObject.parseObject(val));
		} else {
			inidParam(extras);
			// An artid longer than 10 characters is loaded from the server. Otherwise a new
			// article starts with one empty text block and the trimmed title, if one was given.
			if (artid.length() > 10) {
				loadArt();
			} else {
				if (title != null && title.trim().length() > 0) {
					etTitle.setText(title.trim());
				}
				addTxtArea();
			}
		}
	}

	/**
	 * Fetches an existing article with a signed GET. The random _v value makes each URL different,
	 * so a cached response is not reused.
	 */
	private void loadArt() {
		DialogView.loadingShow(this);
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> p = new ArrayList<String>();
		p.add("artId=" + artid);

		fh.get(Constant.server_gd + "api/art/getArtById.json?"
				+ SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD()) + "&_v="
				+ Math.random(), new AjaxCallBack<String>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure, retry calls loadArt again, while cancel or a tap outside closes the
				// screen.
				DialogView.loadingHide();
				CustomDialog dg = DialogView.confirm(MaterialAddActivity.this,
						"网络连接失败", "请检查网络连接,并尝试重新加载", "重试", "取消",
						new OnDialogClickListener() {
							@Override
							public void onCancelClick(Dialog dg, View v,
									String editStr) {
								dg.dismiss();
								finish();
							}

							@Override
							public void onClickOutSide(Dialog dg) {
								dg.dismiss();
								finish();
							}

							@Override
							public void onConfirmClick(Dialog dg, View v,
									String editStr) {
								loadArt();
								dg.dismiss();
							}

						});
				dg.show();
			}

			@Override
			public void onSuccess(String t) {
				DialogView.loadingHide();

				JSONObject artObject = JSONObject.parseObject(t);

				// A response without "art" leaves the editor empty.
				if (artObject.containsKey("art")) {
					initArtEl(artObject.getJSONObject("art"));
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1125:// 如果是在本界面选择的图片
			String mul_image_return = LocalStorageDBHelp.getInstance()
					.getMultImagesVal();
			if (mul_image_return != null) {
				// Parses the "urls" array: each UploadResult has a URL, which is stored in the tag
				// for saving, and a path, which is used for display.
				List<UploadResult> list = JSON
						.parseArray(
								JSONObject.parseObject(mul_image_return)
										.getString("urls"),
								UploadResult.class);
				if (list.size() != 0) {
					View itemLay = layContent
							.getChildAt(nowSelect);
					ImageView imgView = (ImageView) itemLay.findViewById(R.id.imgView);
					imgView.setMaxWidth(width- DensityUtil.dip2px(getResources(), 10));
					
					// A linked image takes only the first result. A plain image block takes the
					// first and appends one new block per extra result, so picking 3 images
					// updates this block and adds two more at the end.
					if (nowType.equals(TYPE_IMG_ALINK)) {
						imgView.setTag(list.get(0).getUrl());
						ImageDisplayUtil.getAvatar(getApplicationContext(),
								imgView, list.get(0).getPath());
					} else {
						for (int i = 0; i < list.size(); i++) {
							if (i == 0) {
								imgView.setTag(list.get(0).getUrl());
								ImageDisplayUtil.getAvatar(
										getApplicationContext(), imgView, list
												.get(0).getPath());
							} else {
								addImg(list.get(i).getUrl(), list.get(i).getPath());
							}
						}
					}

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void reloadCurrentWebView() {

	}

	/**
	 * Confirming cancels autosave, deletes the draft and closes without saving; cancelling only
	 * dismisses the dialog.
	 */
	public void onReturn() {
		Dialog dg = DialogView.CreateDialog(this, "提示", "确认返回？返回将丢失当前操作数据", "确定", "取消",
				false, "", true, new OnDialogClickListener() {
					@Override
					public void onCancelClick(Dialog dg, View v, String editStr) {
						super.onCancelClick(dg, v, editStr);
					}

					@Override
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						timer.cancel();
						LocalStorageDBHelp.getInstance().removeItem(cacheKey);
						finish();
						super.onConfirmClick(dg, v, editStr);
					}
				});
		dg.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes to the confirm dialog, never straight to finishing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			onReturn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the same snapshot as autosave under "vals", plus the flag onCreate checks to skip
		// the restore prompt.
		outState.putString("vals", cacheChange().toJSONString());
		outState.putBoolean("fromOnSaveInstanceState", true);

		super.onSaveInstanceState(outState);
	}

	public String save() {
		return save(true);
	}

	/**
	 * With check false it only builds and returns the JSON. With check true it validates, builds
	 * the HTML, posts both and returns null; every failed check shows an alert, clears saveing and
	 * returns null.
	 */
	public String save(boolean check) {
		String val;
		String title = etTitle.getText().toString().trim();
		if (title.length() == 0 && check) {
			DialogView.alert(this, "保存失败", "标题栏不能为空", "确定",
					new OnDialogClickListener()).show();
			saveing = false;
			return null;
		}
		// The first image src becomes the cover photo, used only when it begins with "http".
		String photo = null;
		JSONArray jsArray = new JSONArray();
		JSONArray images = new JSONArray();

		StringBuffer html = new StringBuffer();
		// The HTML starts with a header holding the escaped title and subtitle.
		html.append(
				"<div class='page-header' style='margin-top:10px;'><h1>")
				.append(getSafeTxt(title)).append("<br/><small>")
				.append(getSafeTxt(etSecTitle.getText().toString().trim()))
				.append("</small></h1></div>");
		
		for (int i = 0; i < layContent.getChildCount(); i++) {
			View child = layContent.getChildAt(i);
			String elid = child.getTag().toString();

			// The block kind is the id's third field, the same rule initArtEl uses.
			String tag = elid.split("_")[2];
			if (tag.equals(TYPE_IMG)) {
				JSONObject js = new JSONObject();
				js.put("id", elid);
				// A null tag means no image has been chosen for this block yet.
				Object tag2 = child.findViewById(R.id.imgView).getTag();
				String imgSrc = null;
				if (tag2 == null) {
					if (check) {
						DialogView.alert(this, "保存失败", "您有一张图片素材没有选择图片,请上传或移除该素材",
								"确定", new OnDialogClickListener()).show();
						saveing = false;
						return null;
					}
				} else {
					imgSrc = tag2.toString();
					js.put("src", imgSrc);
					if (photo == null) {
						photo = imgSrc;
					}
					images.add(imgSrc);
				}
				jsArray.add(js);
				if (check) {

					html.append(
							"<div style='text-align:center; padding:5px 0; margin:5px 0;'><img src='")
							.append(imgSrc)
							.append("' style='margin:0 auto; max-width:100%; border-radius:4px;'></div>");
				}
			} else if (tag.equals(TYPE_IMG_ALINK)) {
				JSONObject js = new JSONObject();
				js.put("id", elid);
				Object tag2 = child.findViewById(R.id.imgView).getTag();
				String imgSrc = null;
				if (tag2 == null) {
					if (check) {
						DialogView.alert(this, "保存失败", "您有一张图片素材没有选择图片,请上传或移除该素材",
								"确定", new OnDialogClickListener()).show();
						saveing = false;
						return null;
					}
				} else {
					imgSrc = tag2.toString();
					js.put("src", imgSrc);
					if (photo == null) {
						photo = imgSrc;
					}
					images.add(imgSrc);
				}

				final EditText imghref_el = (EditText) child.findViewById(R.id.etHref);
				String href = imghref_el.getText().toString().trim();
				if ((href.length() == 0 || !href.toLowerCase().startsWith("http"))
						&& check) {
					DialogView.alert(this, "保存失败",
							"您有一张带链接的图片没有填写链接地址,请补充或移除该素材", "确定",
							new OnDialogClickListener() {
								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									super.onConfirmClick(dg, v, editStr);
									imghref_el.requestFocus();
									KeyBoardUtil
											.openKeyBoard(MaterialAddActivity.this);
								}

							}).show();
					saveing = false;
					return null;
				}
				js.put("href", href);
				jsArray.add(js);

				if (check) {
					html.append(
							"<div style='text-align:center; margin:5px 0; position:relative;'><a href='")
							.append(getSafeTxt(href))
							.append("' target='_blank'>")
							.append("<img src='")
							.append(imgSrc)
							.append("' style='margin:0 auto; max-width:100%;border-radius:4px;'>")
							.append("<i class='glyphicon glyphicon-new-window' style='position:absolute; right:2px; top:2px; font-size:1.5em; background-color:#fff; padding:2px; border-radius:3px;'></i>")
							.append("</a></div>");
				}
			} else if (tag.equals(TYPE_TEXTAREA)) {
				JSONObject js = new JSONObject();
				js.put("id", elid);
				final EditText findViewById = (EditText) child.findViewById(R.id.editText);
				String text1 = findViewById.getText().toString().trim();

				if (text1.length() == 0 && check) {
					DialogView.alert(this, "保存失败", "您有一个文本块素材内容为空,请补充或移除该素材",
							"确定", new OnDialogClickListener() {
								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									super.onConfirmClick(dg, v, editStr);
									findViewById.requestFocus();
									KeyBoardUtil
											.openKeyBoard(MaterialAddActivity.this);
								}

							}).show();
					saveing = false;
					return null;
				}
				// The JSON keeps the raw text; only the HTML gets the escaped form with <br>
				// breaks.
				String safeTxt = getSafeTxt(text1);
				js.put("txt", text1);
				jsArray.add(js);

				html.append(
						"<pre style='white-space: normal; word-wrap: break-word;margin:5px 0;'>")
						.append(safeTxt).append("</pre>");
			} else if (tag.equals(TYPE_ALINK)) {
				JSONObject js = new JSONObject();
				js.put("id", elid);

				final EditText linkTitle_el = (EditText) child
						.findViewById(R.id.etExplain);
				String linkTitle = linkTitle_el.getText().toString().trim();
				if (linkTitle.length() == 0 && check) {
					DialogView.alert(this, "保存失败", "您有一个链接素材标题为空,请补充或移除该素材",
							"确定", new OnDialogClickListener() {
								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									super.onConfirmClick(dg, v, editStr);
									linkTitle_el.requestFocus();
									KeyBoardUtil
											.openKeyBoard(MaterialAddActivity.this);
								}

							}).show();
					saveing = false;
					return null;
				}
				String safeTxtLinkTitle = getSafeTxt(linkTitle);
				js.put("title", linkTitle);

				final EditText href_el = (EditText) child.findViewById(R.id.editText);
				String href = href_el.getText().toString().trim();
				if ((href.length() == 0 || !href.toLowerCase().startsWith("http"))
						&& check) {
					DialogView.alert(this, "保存失败", "您有一个链接素材地址为空,请补充或移除该素材",
							"确定", new OnDialogClickListener() {
								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									super.onConfirmClick(dg, v, editStr);
									href_el.requestFocus();
									KeyBoardUtil
											.openKeyBoard(MaterialAddActivity.this);
								}

							}).show();
					saveing = false;
					return null;
				}
				js.put("href", href);
				jsArray.add(js);
				html
						.append(
								"<a class='btn btn-info btn-block' style='margin:5px 0;' href='")
						.append(getSafeTxt(href))
						.append("' target='_blank'><span class='glyphicon glyphicon-new-window pull-left' style='margin-right:5px; margin-top:3px;'></span>")
						.append(safeTxtLinkTitle).append("</a>");
			}
		}

		JSONObject jsResult = new JSONObject();

		jsResult.put("title", title.toString());
		jsResult.put("secTitle", etSecTitle.getText().toString().trim()
				.toString());
		jsResult.put("context", jsArray);

		if (photo != null) {
			// The thumbnail is built only for "http" sources, sized 100 by 100.
			if (photo.indexOf("http") == 0) {
				jsResult.put("photo", ImageDisplayUtil.getSquareSize(photo, 100,
						100, "c"));
			}
		}
		val = jsResult.toJSONString();

		if (check) {
			FinalHttp fh = new FinalHttp();
			fh.configRequestExecutionRetryCount(3);

			AjaxParams params = new AjaxParams();
			params.put("val", val);
			// Wraps the block HTML in an outer div before it is posted and hashed.
			final String htmlStr = new StringBuffer().append(
					"<div class='innerHTMLX'>").append(html.toString())
					.append("<div>").toString();
			params.put("html", htmlStr);
			StringBuffer imagesArr = new StringBuffer();
			int size = images.size();
			// At most the first 9 image sources are sent, joined by "|"; with 11 images, images 1
			// to 9 are sent.
			if (size > 9) {
				size = 9;
			} else {
				size = images.size();
			}
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					imagesArr.append("|");
				}
				imagesArr.append(images.get(i).toString());
			}
			String imgs = imagesArr.toString();
			params.put("imagesArr", imgs);

			List<String> p = new ArrayList<String>();
			// MD5 digests of the three body fields go into the signed parameter list along with
			// artid and type.
			p.add("artMD5=" + MD5Util.getMD5Str(val));
			p.add("htmlMD5=" + MD5Util.getMD5Str(htmlStr));
			p.add("imagesArrMD5=" + MD5Util.getMD5Str(imgs));

			p.add("artid=" + artid);
			p.add("type=" + type);

			String url = Constant.server_gd + "api/art/add.json?"
					+ SignKeyHelp.createSign(p, AccountUtil.getUser().getSignKeyGD()) + "&_="
					+ Math.random();
			// The in-flight check comes after validation and building, so a second tap still
			// validates before being told to wait.
			if (saveing) {
				DialogView.alert(this, "提醒", "正在保存,请稍等", "确定",
						new OnDialogClickListener()).show();
				return null;
			} else {
				saveing = true;
			}

			DialogView.loadingShow(this, "正在保存...");
			fh.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// Clears the flag before offering a retry; the retry calls save(true) again,
					// which rereads the current views.
					saveing = false;
					DialogView.loadingHide();
					Dialog dg = DialogView.CreateDialog(
							MaterialAddActivity.this, "提示",
							"提交信息失败了,可能是网络不太给力,是否尝试重新保存？", "确定", "取消", false,
							"", false, new OnDialogClickListener() {
								@Override
								public void onCancelClick(Dialog dg, View v,
										String editStr) {
									super.onCancelClick(dg, v, editStr);
								}

								@Override
								public void onConfirmClick(Dialog dg, View v,
										String editStr) {
									super.onConfirmClick(dg, v, editStr);
									save(true);
								}
							});
					dg.show();
				}

				@Override
				public void onSuccess(String t) {
					DialogView.loadingHide();

					// On success the caller gets initData back, the raw server response and the
					// posted HTML; autosave then stops and the draft is deleted.
					if (JSONObject.parseObject(t).getBooleanValue("success")) {
						Intent data = new Intent();
						data.putExtra("initData", initData);
						data.putExtra("itemData", t);
						data.putExtra("htmlData", htmlStr);
						
						setResult(Activity.RESULT_OK, data);
						finish();
						timer.cancel();
						LocalStorageDBHelp.getInstance().removeItem(cacheKey);
					} else {
						// A response without success true gets the same retry dialog as a network
						// failure.
						saveing = false;
						Dialog dg = DialogView.CreateDialog(
								MaterialAddActivity.this, "提示",
								"提交信息失败了,可能是网络不太给力,是否尝试重新保存？", "确定", "取消", false,
								"", false, new OnDialogClickListener() {
									@Override
									public void onCancelClick(Dialog dg,
											View v, String editStr) {
										super.onCancelClick(dg, v, editStr);
									}

									@Override
									public void onConfirmClick(Dialog dg,
											View v, String editStr) {
										super.onConfirmClick(dg, v, editStr);
										save(true);
									}
								});
						dg.show();
					}
				}
			});

			// In check mode the caller gets null; the outcome arrives through the callbacks.
			val = null;

		}

		return val;
	}
	/**
	 * Runs on every global layout. When the visible frame ends more than 100 pixels above the root
	 * view's bottom, the bottom bar is hidden: a 1920 root with rect.bottom 1100 leaves 820, so
	 * the bar goes.
	 */
	private void setSoftListener(){
		activityRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
		        activityRoot.getWindowVisibleDisplayFrame(rect);
		        int screenHeight = activityRoot.getRootView().getHeight();
		          if (screenHeight - rect.bottom > 100) {  
		        		 webview_bottomBar.setVisibility(View.GONE);
		          	}else{
		          		 webview_bottomBar.setVisibility(View.VISIBLE);
		          	}
			}
		});
	}
	
	
}
