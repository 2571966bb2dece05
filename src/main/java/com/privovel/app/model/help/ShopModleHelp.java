/*
 * Finds shop records by exact shop id or by an id prefix built from the owner, and creates or
 * refreshes a shop's name and logo. Both lookups return null instead of throwing when nothing
 * matches, and updateShop builds on getShopByShopId.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.ShopModle;

import java.util.List;

public class ShopModleHelp {
	private static ShopModleHelp db;

	public static synchronized ShopModleHelp getInstance() {
		if (null == db) {
			db = new ShopModleHelp();
		}
		return db;
	}

	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	
	/**
	 * 根据店id查找店
	 */
	public ShopModle getShopByShopId(String shopId) {
		ShopModle shopItem = null;
		try {
			List<ShopModle> shopModle = PrivovelApp
					.getInstance()
					.getDb()
					.findAllByWhere(ShopModle.class,
							"shop_id =" + sqlValue(shopId));
			// An empty result makes get(0) throw, and the empty catch turns that into a null
			// return.
			shopItem = shopModle.get(0);
		} catch (Exception e) {
		}
		return shopItem;
	}
	/**
	 * 根据用户查找店
	 */
	public ShopModle getShopByShopOwner(String un) {
		ShopModle shopItem = null;
		try {
			// The prefix is escaped so its "_" and "%" match literally; only the trailing "%" is a
			// wildcard, so un "ab" matches "privovel_ab_1" but not "privovel_abc_1".
			String prefix = ("privovel_" + un + "_").replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
			List<ShopModle> shopModle = PrivovelApp.getInstance().getDb().findAllByWhere(ShopModle.class,	"shop_id like " + sqlValue(prefix + "%") + " escape '\\'");
			shopItem = shopModle.get(0);
		} catch (Exception e) {
		}
		return shopItem;
	}
	/***
	 * 更新店铺名称和logo，没有时新建
	 */
	public void updateShop(String shopId,String shopName,String shopLogo) {
		// A found shop gets the new name and logo, while a missing one is built from all three
		// values. Either way the object goes to saveToDB.
		ShopModle shopModle=getShopByShopId(shopId);
		if(shopModle==null){
			shopModle=new ShopModle(shopId,shopName, shopLogo);
		}else{
		
			shopModle.setLogo(shopLogo);
			shopModle.setShop_name(shopName);
		}
			PrivovelApp.getInstance().saveToDB(shopModle);
	}
}
