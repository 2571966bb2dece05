/*
 * Stores service subscriptions in the local database, one row per current user, shop and service
 * bid, with a subscribe flag. addItem and removeItem look the row up through getItem before
 * saving, updating or deleting it. Every query is scoped to the current account's user id, so
 * AccountUtil.getUser() must return a user.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.model.product.BusServerProModle;
import com.privovel.app.model.product.OrderServerProductModle;
import com.privovel.app.util.AccountUtil;

import java.util.List;

/**
 * 服务订阅
 */
public class OrderServerProductModleHelp {
	public static final String P_userID = "userID";
	/**
	 * The pid key maps to the bid column, which getItem and isSubscribe match against.
	 */
	public static final String P_pId = "bid";
	public static final String P_shopID = "shopID";
	public static final String P_url = "url";
	public static final String P_title = "title";
	public static final String P_des = "desc";
	public static final String P_img = "imgSrc";
	public static final String P_subscribe = "subscribe";
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/***
	 * 
	 * @param shopID
	 * @param orderProductModle
	 * @return
	 */
	public static OrderServerProductModle addItem(String shopID,OrderServerProductModle orderProductModle){
		// A missing row is created from the passed object itself, which is changed in place; an
		// existing row is updated. Either way subscribe becomes true.
		OrderServerProductModle it = null;
		it =	getItem(shopID, orderProductModle);
		if(it == null){
			it = orderProductModle;
			it.setUserID(AccountUtil.getUser().getUserId());
			it.setShopID(shopID);
			it.setSubscribe(true);
			PrivovelApp.getInstance().getDb().save(it);
		}else{
			it.setUserID(AccountUtil.getUser().getUserId());
			it.setShopID(shopID);
			it.setSubscribe(true);
			PrivovelApp.getInstance().getDb().update(it);
		}
		return it;
	}
	/***
	 * 
	 * @param shopID
	 * @param orderProductModle
	 * @return 如果为null，不能删除
	 */
	public  static OrderServerProductModle removeItem(String shopID,OrderServerProductModle orderProductModle){
		// The row is deleted rather than kept with a false flag, so the returned object shows
		// subscribe false but no longer exists in the table. Returns null when nothing matched.
		OrderServerProductModle it = null;
		it =	getItem(shopID, orderProductModle);
		if(it != null){
			
				it.setSubscribe(false);
				PrivovelApp.getInstance().getDb().deleteById(OrderServerProductModle.class, it.getId());
			
		}
		return it;
	}
	public static OrderServerProductModle convert(BusServerProModle p){
		// Copies same-named properties by a fastjson JSON round trip.
		OrderServerProductModle r = JSONObject.parseObject(JSONObject.toJSONString(p),  OrderServerProductModle.class);
		return r;
	}
	
	
	
	/***
	 * 获得列表
	 * @return
	 */
	public static List<OrderServerProductModle> getALL(String shopID){
		List<OrderServerProductModle> f =PrivovelApp.getInstance().getDb().findAllByWhere(OrderServerProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopID));
		return f;
	}
	
	public static OrderServerProductModle getItem(String shopID,OrderServerProductModle orderProductModle){
		List<OrderServerProductModle> f = PrivovelApp.getInstance().getDb().findAllByWhere(OrderServerProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopID)+" and "+ P_pId+"="+sqlValue(orderProductModle.getBid())+" limit 1");
		if(f.size() == 1){
			return f.get(0);
		}
		return null;
	}
	
	/***
	 * 去除店铺的全部项目
	 */
	public  static void removeAll(String shopID){
		 PrivovelApp.getInstance().getDb().deleteByWhere(OrderServerProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopID));
	}
	
	
	/**
	 * 获得商品的数量和,空商品返回0
	 * @return
	 */
	public static int  getCount(String shopid){
		// Returns the number of stored rows for the shop, or 0 when the list is null.
		int rev = 0;
		List<OrderServerProductModle> l= getALL(shopid);
		if(l != null){
		
			return l.size();
		}
		return rev;
	}
	
	/***
	 * 判断pid是否存在
	 * @param shopid
	 * @param pid
	 * @return
	 */
	public static boolean isSubscribe(String shopid,String pid){
		// Only the existence of a row is checked, not its subscribe flag; because removeItem
		// deletes rows, a removed service reads as false.
		List<OrderServerProductModle> l= PrivovelApp.getInstance().getDb().findAllByWhere(OrderServerProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopid)+" and "+ P_pId+"="+sqlValue(pid)+" limit 1");
		return l.size()==1;
	}
	
	
}
