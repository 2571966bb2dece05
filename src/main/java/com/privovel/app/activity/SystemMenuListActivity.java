/*
 * Shows the child menus of the intent's pid as a list, loaded on the main thread during onCreate,
 * and hands a tapped menu to the dashboard action handler as message 0. It inherits the resume
 * check and the system menu actions from its base class.
 */
package com.privovel.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.privovel.app.R;
import com.privovel.app.adapter.MineMenuAdapter;
import com.privovel.app.handler.DashboardClickActionHandler;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.help.SystemMenuHelp;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.view.Dashboard_close;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SystemMenuListActivity extends SystemMenuBaseActivity {
	@ViewInject(id = R.id.listView)
	ListView listView;

	List<SystemMenu> list;

	protected void initData() {
		String pid = getIntent().getStringExtra("pid");
		// Unlike the grid screen, the menu query runs synchronously here, so the adapter can be
		// set right after it.
		list = SystemMenuHelp.filterMenuList(SystemMenuHelp
				.getSystemMenuByPid(pid));
		MineMenuAdapter adapter = new MineMenuAdapter(getApplicationContext(),
				list, true);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SystemMenu actionMenu = list.get(position);
				new DashboardClickActionHandler(SystemMenuListActivity.this, null)
						.obtainMessage(0, actionMenu).sendToTarget();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_base_listview);	
		String tittle = getIntent().getStringExtra("title");
		// The title from the intent is placed into the top bar spec as the label of the single
		// left button, whose action calls finish.
		String strTop = "CUSTOMTOPBAR{'buttons':[{'img':'glyphicons_224_chevron_left','icon':'glyphicon-chevron-left','title':'"
				+ tittle
				+ "','type':'normal','action':'openFun','param':'finish','algin':'left','enable':true}]}";
		CustomMenuUtil.initCustomMenuBar(this, null, strTop);
		initData();
		new Dashboard_close(SystemMenuListActivity.this);
	}
}
