/*
 * Loads the menu definition from menu.txt into a static cache and hands out filtered views of its
 * buttons. readMenu parses the file once and reuses the cache until saveMenu writes a new file and
 * clears it. A missing or unparseable file asks AppUpdateUtil to load the menu from the server,
 * and an empty model is returned. filterMenuList drops duplicate buttons and those the current
 * account may not see.
 */
package com.privovel.app.model.help;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.activity.javascriptinterface.LocalStorageDBHelp;
import com.privovel.app.model.SystemMenu;
import com.privovel.app.model.SystemTabMenu;
import com.privovel.app.model.api.MtextModel;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.TextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SystemMenuHelp {
	/**
	 * Shared parsed menu; null makes the next readMenu read the file again.
	 */
	static MtextModel menuCache;

	/**
	 * 去除重复以及权限不足的按钮
	 * <p/>
	 * owner 中 x表示是通用状态
	 * 位置0 站点
	 * 位置2 vshop
	 * 位置3 是否经销商
	 * 位置 vshopversion-2 版本
	 */
	public static List<SystemMenu> filterMenuList(List<SystemMenu> dataList) {
		Set<String> mids = new HashSet<String>();
		// Each owner character is either x, meaning any account, or a value the user must match:
		// index 0 is vsite, index 2 is vshop, index 3 is the dealer flag, and index vshopversion-2
		// must be 1.
		char x = "x".charAt(0);
		char e = "1".charAt(0);
		// Guests keep x here, so they pass these three positions only where the owner has x.
		char us = x, uvshop = x, uis = x;
		if (!AccountUtil.isGuest()) {
			us = ("" + AccountUtil.getUser().getVsite()).charAt(0);
			uvshop = ("" + AccountUtil.getUser().getVshop()).charAt(0);
			uis = (AccountUtil.getUser().isDealer() ? "1" : "0").charAt(0);
		}
		// For example, vshopversion 7 checks owner index 5, while a version of 2 or less falls
		// back to index 4 and treats vshop as 0. The owner string must reach index 3 and this
		// index.
		int uver = AccountUtil.getUser().getVshopversion() - 2;
		if (uver <= 0) {//版本不正确，显示0
			uver = 4;
			uvshop = "0".charAt(0);

		}
		for (Iterator<SystemMenu> iterator = dataList.iterator(); iterator.hasNext(); ) {
			SystemMenu sysmenu = iterator.next();
			String nid = sysmenu.getMid();
			// The first button with a given mid wins; later duplicates are removed.
			if (mids.contains(nid)) {
				iterator.remove();
				continue;
			} else {
				mids.add(nid);
			}
			//判断权限
			String ms = sysmenu.getOwner();
			// A button with no owner is kept for every account.
			if (ms == null) {
				continue;
			} else {
				boolean r1 = false, r2 = false, r3 = false, r4 = false;
				if (ms.charAt(0) == x || ms.charAt(0) == us) {

					r1 = true;
				}
				if (ms.charAt(2) == x || ms.charAt(2) == uvshop) {

					r2 = true;


				}

				if (ms.charAt(3) == x || ms.charAt(3) == uis) {

					r3 = true;


				}

				if (ms.charAt(uver) == x || ms.charAt(uver) == e) {

					r4 = true;


				}
				if (!r1 || !r2 || !r4 || !r3) {
					iterator.remove();
				}
			}
		}
		return dataList;
	}

	public static List<SystemMenu> getAddBtnMenu() {
		MtextModel model = readMenu(false);
		List<SystemMenu> listdata = new ArrayList<>();
		Iterator<SystemMenu> itor = model.getArr().iterator();
		for (; itor.hasNext(); ) {
			SystemMenu sysmenu = itor.next();
			int f = sysmenu.getFixed();
			if (f != 1 && f != 3) {
				continue;
			}
			listdata.add(sysmenu);
		}
		return listdata;
	}

	/**
	 * 获取pid下的菜单
	 *
	 * @param pid
	 * @return
	 */
	public static List<SystemMenu> getSystemMenuByPid(String pid) {
		MtextModel model = readMenu(false);
		List<SystemMenu> listdata = new ArrayList<>();
		Iterator<SystemMenu> itor = model.getArr().iterator();
		for (; itor.hasNext(); ) {
			SystemMenu sysmenu = itor.next();
			int f = sysmenu.getFixed();
			// Returns the children of pid whose fixed value is 0 or 5; getPid must not be null.
			if (!sysmenu.getPid().equals(pid) || (f != 0 && f != 5)) {
				continue;
			}
			listdata.add(sysmenu);
		}
		return listdata;
	}


	/**
	 * 获取标签下的菜单
	 *
	 * @param tabid
	 * @return 一级菜单
	 */
	public static List<SystemMenu> getTabMenuList(int tabid) {
		MtextModel model = readMenu(false);
		List<SystemMenu> listdata = new ArrayList<SystemMenu>();
		// An empty pid selects the top-level buttons of the tab.
		String pid = "";
		Iterator<SystemMenu> itor = model.getArr().iterator();
		for (; itor.hasNext(); ) {
			SystemMenu sysmenu = itor.next();
			int f = sysmenu.getFixed();
			if (sysmenu.getTabID() != tabid || !sysmenu.getPid().equals(pid) || (f != 0 && f != 5)) {
				continue;
			}
			listdata.add(sysmenu);
		}
		return listdata;
	}

	public static MtextModel readMenu(boolean isReload) {
		if (menuCache == null || isReload) {
			String json = TextUtil.readTxt("menu.txt");
			// Text shorter than 5 characters counts as no menu, as does a parse failure; both ask
			// the server to load the menu.
			if (json == null || json.length() < 5) {
				AppUpdateUtil.loadMenuListFromServer(PrivovelApp.getInstance().getApplicationContext());
			} else {
				try {
					menuCache = JSONObject.parseObject(json, MtextModel.class);
				} catch (Exception e) {
					AppUpdateUtil.loadMenuListFromServer(PrivovelApp.getInstance().getApplicationContext());
				}
			}

		}
		MtextModel model;
		if (menuCache == null) {
			// 空菜单不缓存，下次再读取
			model = new MtextModel();
			model.setArr(new ArrayList<>());
		} else {
			model = menuCache;
		}
		return model;
	}

	public static boolean saveMenu(Context c, String text) {
		boolean r = TextUtil.saveTxt(text, c, "menu.txt");
		// After a successful write, the next readMenu rereads the file, and the updataMenu flag is
		// set in local storage.
		if (r) {
			//更新显示的菜单
			menuCache = null;
			LocalStorageDBHelp.getInstance().setItem("updataMenu", "true");
		}
		return r;
	}


	public static List<SystemTabMenu> getTopTabs() {
		MtextModel model = readMenu(false);
		List<SystemTabMenu> toptabs = model.getTabs();
		// With no tabs, one placeholder tab with id 0, no buttons and a load-error title is
		// returned, so callers get at least one tab.
		if (toptabs == null || toptabs.size() == 0) {
			toptabs = new ArrayList<>();
			SystemTabMenu i = new SystemTabMenu();
			i.setTabID(0);
			i.setTitle("菜单加载异常");
			i.setBtns(new ArrayList<>());
			toptabs.add(i);
		}
		return toptabs;
	}
	
}
