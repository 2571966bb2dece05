/*
 * Shows a paged list of material items of one type fetched from the server, where the user can
 * browse, delete or edit them, or in choose mode pick one to send. loadData requests page
 * currentPage of 20 items and hands the parsed MatterBean objects to init. init appends them to
 * the shared list, builds or refreshes the adapter, and adds a scroll listener that loads the next
 * page whenever a full page came back. In choose mode a selected item goes out through Confirm,
 * either back to the caller as JSON or to a single or group send endpoint. Deletes run through
 * MyHandler messages, and reflesh and onActivityResult reset the list to page 1 and reload.
 */
package com.privovel.app.activity.matter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.activity.webview.WebViewActivity;
import com.privovel.app.adapter.MatterManagerAdapter;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.MatterBean;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.JSBridgeUtil;
import com.privovel.app.util.LogerUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.ClickMoreListView;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.MyContextMenu;
import com.privovel.app.view.dialog.DialogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class MatterManagerActivity extends BasicFinalActivity {
	/**
	 * MyHandler handles this message code by opening MaterialAddActivity for the artid in msg.obj,
	 * with request code 0 so a RESULT_OK return reloads the list.
	 */
	public static final int ACTION_TURN_MATTER = 591759;
	/**
	 * Sent after a failed delete; msg.obj may carry the server's message, otherwise a default text
	 * is shown.
	 */
	protected static final int DELETE_FAILE = 562;
	/**
	 * Menu id registered on the long-click context menu; MyHandler reads msg.arg1 as the list
	 * position to delete.
	 */
	private static final int DELETE_MATTER = 111;
	@ViewInject(id = R.id.listView1)
	ClickMoreListView lv;
	@ViewInject(id = R.id.btnTypeSelect, click = "SelectType")
	Button btnTypeSelect;
	@ViewInject(id = R.id.btnAdd, click = "Add")
	TextView btnAdd;
	@ViewInject(id = R.id.layReturn, click = "Return")
	LinearLayout layReturn;
	public void Return(View v) {
		finish();
	}
	/**
	 * Request code 0 equals requestReflesh, so a RESULT_OK return clears the list and reloads from
	 * page 1.
	 */
	public void Add(View v) {
		Intent i = new Intent(this, MaterialAddActivity.class);
		i.putExtra("type", type);
		startActivityForResult(i, 0);
	}
	/**
	 * 官大逻辑交互时,确认发送素材
	 */
	public void Confirm() {
		// Stays -1 when no adapter exists yet, which is treated the same as nothing selected.
		int position  = -1 ;
		if(adapter!=null) 	position = adapter.getNowSelectId();
		if(position == -1){
			DialogView.toastShow(getApplicationContext(), "请选择素材");
		}else{
			MatterBean mb = list.get(position);
			// When called from a web page, the bean and the caller's callback name go back as the
			// activity result and no request is made.
			if(fromjs){
				Intent it = new Intent();
				it.putExtra("val", JSONObject.toJSONString(mb));
				it.putExtra("callback", getIntent().getStringExtra("callback"));
				setResult(RESULT_OK, it);
				finish();
			}else{
				// The same extra holds a user id in single mode and a group id otherwise; single
				// picks the matching endpoint.
				String users = getIntent().getStringExtra("users");
				FinalHttp fh = new FinalHttp();
				fh.configRequestExecutionRetryCount(3);
				ArrayList<String> par = new ArrayList<String>();
				par.add("aid=" + mb.getArtid());
				StringBuffer appendStr ;
				if (single) {
					par.add("userid=" + users);
					appendStr = new StringBuffer(Constant.server_gd).append("api/art/danfa.json?")
							.append(SignKeyHelp.createSign(par , AccountUtil.getUser().getSignKeyGD() ));
				} else {
					par.add("groupid=" + users);
					appendStr = new StringBuffer(Constant.server_gd).append("api/art/qunfa.json?").append(SignKeyHelp.createSign(par , AccountUtil.getUser().getSignKeyGD()));
				}
				// The random suffix is appended after signing, so it is not among the signed
				// parameters and only makes each URL distinct.
				fh.get(appendStr.toString() + "&_=" + Math.random(), new AjaxCallBack<String>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						DialogView.toastShow(getApplicationContext(), "发送失败,请检查网络连接!");
					}
					@Override
					public void onSuccess(String t) {
						// The reply must carry success and msg. On success msg is toasted and the
						// activity closes; otherwise a dialog shows msg and the activity stays
						// open.
						JSONObject j = JSONObject.parseObject(t);
						String msg = j.getString("msg");
						if (j.getBoolean("success")) {
							DialogView.toastShow(getApplicationContext(), msg);
							finish();
						} else {
							Dialog dg = DialogView.CreateDialog(MatterManagerActivity.this, "发送失败", msg, "确定", null, false, null, true, new OnDialogClickListener());
							dg.show();
						}
					}
				});
			}
		}
	}
	/**
	 * Shared with the adapter: init appends each page, reflesh and onActivityResult clear it, and
	 * MyHandler removes deleted rows.
	 */
	private List<MatterBean> list;
	private MatterManagerAdapter adapter;
	private final int requestReflesh = 0;
	/**
	 * Position and time of the previous tap, used to detect a double tap in choose mode.
	 */
	private int lastClickId;
	private long lastClickTime;
	private void init(List<MatterBean> listAdd) {
		if (list == null) {
			list = new ArrayList<MatterBean>();
		}
		if (listAdd != null) {
			list.addAll(listAdd);
			// The first page creates the adapter. Later pages scroll to the first new row, for
			// example 40 items after a second page of 20 gives selection 20.
			if (adapter == null) {
				adapter = new MatterManagerAdapter(getApplicationContext(), list, handler);
				lv.ShowClick();
				lv.setAdapter(adapter);
				lv.HideFootView();
			} else {
				adapter.notifyDataSetChanged();
				lv.setSelection(list.size() - listAdd.size());
			}

			// A page of exactly 20, the size loadData asks for, means more may exist. A shorter
			// page, including an empty one, hides the footer and adds no listener.
			if (listAdd.size() == 20) {
				lv.ShowClick();
				lv.setOnScrollListener(new AbsListView.OnScrollListener() { // 注册监听事件
					boolean isLastRow = false;
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						// The last row only counts as reached while a footer view is attached.
						if (lv.getFooterViewsCount() > 0) { // 保证至少添加了一个footview
							if ((firstVisibleItem + visibleItemCount == totalItemCount)
									&& totalItemCount > 0) {
								isLastRow = true;
							}
						}
					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// The next page loads only once scrolling stops at the bottom and no
						// request is in flight, so one scroll cannot start two requests.
						if (isLastRow && !loading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							lv.ShowLoading();
							currentPage++;
							loadData();
							isLastRow = false;
						}
					}
				});
			} else {
				lv.HideFootView();
			}
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (choose) {
					//判断是1000毫秒内双击确定
					if(position == lastClickId && Math.abs(lastClickTime - System.currentTimeMillis()) <1000){
						lastClickId = -1;
						lastClickTime = 0;
						Confirm();
					}else{
						lastClickId = position;
						lastClickTime = System.currentTimeMillis();
						// The first tap only marks the row, which makes it the target of Confirm.
						adapter.setNowSelectId(position);
						adapter.notifyDataSetChanged();
					}
				} else {
					// A position outside the list makes list.get throw, and the exception is
					// ignored.
					try {
						MatterBean mb = list.get(position);
						String art_id = mb.getArtid();
						Intent intent = new Intent(MatterManagerActivity.this, WebViewActivity.class);
						intent.putExtra("url", Constant.server_gt + "/editor/qunfa_view.html?artid=" + art_id);
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows past the loaded data get no menu.
				if (position >= list.size()) {
					return false;
				}
				MyContextMenu m = new MyContextMenu(MatterManagerActivity.this, handler, position);
				m.addMenu("删除素材", DELETE_MATTER);
				m.setTitle("操作");
				m.Show();
				return true;
			}
		});
	}

	/**
	 * 1-based page number sent to the server; the retry code steps it back when a page fails.
	 */
	private int currentPage = 1;
	/**
	 * True while a page request runs; the scroll listener checks it.
	 */
	private boolean loading;
	private void loadData() {
		loading = true;
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> p = new ArrayList<String>();
		p.add("type=" + type);
		p.add("page=" + currentPage);
		p.add("size=" + 20);
		fh.get(Constant.server_gd + "api/art/getArtByType.json?" + SignKeyHelp.createSign(p , AccountUtil.getUser().getSignKeyGD() ) + "&_=" + Math.random(), new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loading = false;
				DialogView.loadingHide();
				// Retry reloads the same page. A failed paging request steps currentPage back first,
				// so cancelling leaves it on the last page that loaded.
				final boolean paging = currentPage > 1;
				if (paging) currentPage--;
				DialogView.CreateDialog(MatterManagerActivity.this, "网络连接失败", "请检查网络连接,并尝试重新加载", "重试", "取消", false, null, true, new OnDialogClickListener() {
					public void onConfirmClick(Dialog dg, View v, String editStr) {
						dg.dismiss();
						if (paging) currentPage++;
						loadData();
					}
				}).show();
			}
			@Override
			public void onSuccess(String t) {
				loading = false;
				DialogView.loadingHide();
				try {
					// The reply must be a JSON array of objects, each converted to MatterBean. Any
					// failure here, including a non-array reply, ends in the error dialog below.
					JSONArray arr = JSONArray.parseArray(t);
					List<MatterBean> listAdd = new ArrayList<MatterBean>();
					for (Object object : arr) {
						JSONObject obj = (JSONObject) object;
						MatterBean mb = JSONObject.parseObject(obj.toJSONString(), MatterBean.class);
						listAdd.add(mb);
					}
					init(listAdd);
				} catch (Exception e) {
					LogerUtil.post(e, "api/art/getArtByType.json 返回的数据异常:" + t);
					// Same page rollback as onFailure, so cancelling leaves currentPage on the
					// last page that loaded.
					final boolean paging = currentPage > 1;
					if (paging) currentPage--;
					DialogView.CreateDialog(MatterManagerActivity.this, "遇到错误了", "读取素材信息异常", "重试", "取消", false, null, true, new OnDialogClickListener() {
						public void onConfirmClick(Dialog dg, View v, String editStr) {
							dg.dismiss();
							if (paging) currentPage++;
							loadData();
						}
					}).show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is cleared and the selection set back to -1 before the new data arrives, so
		// Confirm cannot use an index from the old list.
		if (requestCode == requestReflesh && resultCode == RESULT_OK) {
			if (list != null) list.clear();
			currentPage = 1;
			loadData();
			if (adapter != null) {
				adapter.setNowSelectId(-1);
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * choose enables selecting and sending, fromjs returns the pick as an activity result, and
	 * single, read only in choose mode, selects the single-user endpoint.
	 */
	boolean choose;
	boolean fromjs;
	boolean single;
	String type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matter_manager);

		type = getIntent().getStringExtra("type");
		// Without a type nothing can be loaded, so the activity closes at once.
		if (type == null) {
			DialogView.toastShow(this, "类型不能为空");
			finish();
			return;
		}
		choose = getIntent().getBooleanExtra("choose", false);
		fromjs = getIntent().getBooleanExtra("fromjs" , false);
		String jsonParam = "";

		if (choose) {
			single = getIntent().getBooleanExtra("single", false);
			// The param values match this activity's finish and Confirm methods. Choose mode
			// without single or fromjs leaves jsonParam empty.
			if(single || fromjs ){
				jsonParam = "CUSTOMTOPBAR{buttons:["
						+"{img:'glyphicons_224_chevron_left',title:'素材管理',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}"
						+",{img:'',title:'发送',action:'openFun',param:'Confirm',type:'normal',algin:'right',enable:true}"
						+ "]}";
			}
		} else {
			jsonParam = "CUSTOMTOPBAR{buttons:["
					+"{img:'glyphicons_224_chevron_left',title:'素材管理',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}"
					+ "]}";
		}
		// loadData's callbacks hide this indicator on both success and failure.
		DialogView.loadingShow(this);
		loadData();
		CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
		new Dashboard_close(this);
	}

	/**
	 * The weak reference keeps pending messages from holding the activity; messages that arrive
	 * after it is collected are dropped.
	 */
	static class MyHandler extends Handler {
		WeakReference<MatterManagerActivity> activity;
		public MyHandler(MatterManagerActivity activity) {
			this.activity = new WeakReference<MatterManagerActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final MatterManagerActivity matterActivity = activity.get();
			if (matterActivity != null) {
				switch (msg.what) {
				case DELETE_MATTER:
					final int position = msg.arg1;
					// artid is read before the dialog opens, but the successful delete removes the
					// row by this same position.
					final String artid = matterActivity.list.get(position).getArtid();
					final Dialog dg = DialogView.CreateDialog(matterActivity, "提示", "确定删除该素材?", "确定", "取消", false, "", false, new OnDialogClickListener() {
						@Override
						public void onConfirmClick(final Dialog dg, View v, String editStr) {
							((TextView) dg.findViewById(R.id.confirm_context)).setText("正在删除素材,请稍等");
							FinalHttp fh = new FinalHttp();
							List<String> p = new ArrayList<String>();
							p.add("aid=" + artid);
							fh.get(Constant.server_gd + "api/art/delete.json?" + SignKeyHelp.createSign(p , AccountUtil.getUser().getSignKeyGD() ) + "&_=" + Math.random(), new AjaxCallBack<String>() {
								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									dg.dismiss();
									// No obj is set, so the default failure text is shown.
									matterActivity.handler.sendEmptyMessage(DELETE_FAILE);
								}
								@Override
								public void onSuccess(String t) {
									dg.dismiss();
									JSONObject j = JSONObject.parseObject(t);
									if (j.getBoolean("success")) {
										// The row leaves only after the server confirms, and the
										// selection is cleared because positions shift.
										matterActivity.list.remove(position);
										matterActivity.adapter.setNowSelectId(-1);
										matterActivity.adapter.notifyDataSetChanged();
									} else {
										Message msg = new Message();
										msg.what = DELETE_FAILE;
										msg.obj = j.getString("msg");
										matterActivity.handler.sendMessage(msg);
									}
								}
							});
						}
					});
					dg.show();
					break;
				case DELETE_FAILE:
					String content;
					if (msg.obj != null) {
						content = (String) msg.obj;
					} else {
						content = "删除失败,请稍后重试";
					}
					DialogView.CreateDialog(matterActivity, "提示", content, "确定", null, false, null, false, new OnDialogClickListener()).show();
					break;
				case ACTION_TURN_MATTER:
					String art_id = (String) msg.obj;
					Intent i = new Intent(matterActivity, MaterialAddActivity.class);
					i.putExtra("type", matterActivity.type);
					i.putExtra("artid", art_id);
					matterActivity.startActivityForResult(i, 0);
					break;
				}
			}
		}
	}

	private MyHandler handler = new MyHandler(this);

	/**
	 * Receives JSON such as {'key':'ad'} from the type menu, switches type and reloads from page 1
	 * with the selection cleared.
	 */
	public void reflesh(String t) {
		JSONObject js = JSONObject.parseObject(t);
		type = js.getString("key");
		if (list != null) list.clear();
		currentPage = 1;
		if (adapter != null) {
			adapter.setNowSelectId(-1);
			adapter.notifyDataSetChanged();
		}
		loadData();
	}

 	/**
 	 * Menu titles and their keys; the chosen key becomes the type sent to getArtByType.json.
 	 */
 	JSONArray material_type = JSONObject.parseArray("[{title:'全部',key:'all'},{title:'圈子/社区 主题',key:'group_topic'},{title:'圈子/社区 活动',key:'group_action'},{title:'广告',key:'ad'},{title:'其它',key:'other'}]");
	/**
	 * 选择素材类型
	 * @param v
	 */
	public void SelectType(View v) {
		try {
			JSONArray menus = new JSONArray();
			for (Object object : material_type) {
				JSONObject jss = (JSONObject)object;
			
			 	String title = jss.getString("title");
				String key = jss.getString("key");

				JSONObject js = new JSONObject();
				js.put("title", title);
				js.put("action", "openFun");
				// For key 'ad' this builds "reflesh{'key':'ad'}", naming reflesh with its JSON
				// argument.
				js.put("param", "reflesh{'key':'" + key + "'}");
				menus.add(js);
			}
			JSONObject jsTypes = new JSONObject();
			jsTypes.put("title", "素材库选择");
			jsTypes.put("menus", menus);
			JSBridgeUtil.popMenu(jsTypes.toJSONString(), this);
		} catch (Exception e) {
			// Any failure while building the menu only shows a toast.
			DialogView.toastShow(getApplicationContext(), "素材类型数据转换出错");
		}
	}
}
