/*
 * Shows the child menus of the intent's pid as a grid, loading them off the main thread and wiring
 * taps to the dashboard action handler once the list arrives. For one specific pid it also fetches
 * the user's commission from the server on every resume and shows it above the grid. The list
 * field is written by the loader thread and read only after the handler receives message 0, so the
 * adapter and click listener never see it before it is set.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.Constant;
import com.privovel.app.R;
import com.privovel.app.adapter.SystemMenuGridAdapter;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.help.SystemMenuHelp;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.SignKeyHelp;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

public class SystemMenuGridActivity extends SystemMenuBaseActivity {
	@ViewInject(id = R.id.gridView)
	GridView gridView;

	@ViewInject(id = R.id.ll_money)
	LinearLayout ll_money;

	@ViewInject(id = R.id.moenyTv)
	AutofitTextView moenyTv;

	List<SystemMenu> list;
	
	String pid;
	
	/**
	 * The handler is created while the activity is constructed, so its messages run on the main
	 * thread, where the grid may be touched.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				SystemMenuGridAdapter adapter = new SystemMenuGridAdapter(
						SystemMenuGridActivity.this, list);
				gridView.setAdapter(adapter);

				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Guards against a tap position past the end of the list, which would
						// otherwise throw from list.get.
						if(position <= list.size()-1){
							SystemMenu actionMenu = list.get(position);
							new DashboardClickActionHandler(
									SystemMenuGridActivity.this, null).obtainMessage(0,
									actionMenu).sendToTarget();
						}
					}
				});
				break;
			}
		};
	};

	protected void initData() {
		
		pid = getIntent().getStringExtra("pid");
		new Thread(new Runnable() {
			public void run() {
				list = SystemMenuHelp.filterMenuList(SystemMenuHelp
						.getSystemMenuByPid(pid));
				// Sending message 0 after the assignment hands the finished list to the main
				// thread.
				handler.sendEmptyMessage(0);
			}
		}).start();

	}
	
	private void loadMoeny(){
		FinalHttp fh = new FinalHttp();
		fh.configRequestExecutionRetryCount(3);
		List<String> params = new ArrayList<String>();
		// The signed query is built from an empty parameter list and the user's AD sign key.
		String url = Constant.server_ad + "/Wallet/GetUserMoney?"+SignKeyHelp.createSign(params, AccountUtil.getUser().getSignKeyAD());
		fh.get(url, new AjaxCallBack<String>() {
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// A 404 ends silently. Any other failure offers a retry that repeats the whole
				// request, again with three automatic retries, each time it is confirmed.
				if(errorNo!= 404){
					DialogView.confirm(SystemMenuGridActivity.this, null,
							"网络连接失败,是否重试请求?", "重试", "取消",
							new OnDialogClickListener() {

								@Override
								public void onConfirmClick(Dialog dg, View v, String editStr) {
									super.onConfirmClick(dg, v, editStr);
									loadMoeny();
								}
							}).show();	
				}
			}
			
			@Override
			public void onSuccess(String t) {
				// A body that is not JSON, or any other error here, is swallowed and leaves the
				// money panel's visibility unchanged. On success, a commission of "12.50" shows as
				// "¥ 12.50".
				try {
					JSONObject json = JSONObject.parseObject(t);
					moenyTv.setText("¥ "+json.getString("commission"));
					ll_money.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_gridview);
		
		String tittle = getIntent().getStringExtra("title");	
		String strTop = "CUSTOMTOPBAR{'buttons':[{'img':'glyphicons_224_chevron_left','icon':'glyphicon-chevron-left','title':'"
				+ tittle
				+ "','type':'normal','action':'openFun','param':'finish','algin':'left','enable':true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, strTop);
		initData();
		new Dashboard_close(this);
	}
	
	@Override
	protected void onResume() {
		// pid is set in onCreate through initData, which runs before the first onResume. The
		// request starts before super.onResume, so it is sent even when the base class then
		// finishes the activity.
		if(pid.equals("bff1a0b27ad88cc2ef3dc705d39f3368")){
			loadMoeny();	
		}
		super.onResume();
	}
}
