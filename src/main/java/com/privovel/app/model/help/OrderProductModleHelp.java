/*
 * Keeps a per-shop cart in the local database, one row per user, shop, product pid and chosen sku
 * option, with a count. addItem, removeItem and setItem first find the stored row through getItem,
 * then save, update or delete it. Every query is scoped to the current account's user id, so
 * AccountUtil.getUser() must return a user. The count and price helpers read the same rows back to
 * sum quantities and totals.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSONObject;
import com.privovel.app.PrivovelApp;
import com.privovel.app.model.product.BusProModle;
import com.privovel.app.model.product.OrderProductModle;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.view.dialog.DialogView;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class OrderProductModleHelp {
	/**
	 * Column names used to build the WHERE clauses below.
	 */
	public static final String P_userID = "userID";
	public static final String P_pId = "pid";
	public static final String P_shopID = "shopID";
	public static final String P_url = "url";
	public static final String P_title = "title";
	public static final String P_des = "des";
	public static final String P_img = "img";
	public static final String P_skuChoose = "skuChooseID";
	public static final String P_count = "count";
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	/***
	 * 增加数量，没有时新建
	 * @param shopID
	 * @param addcount
	 * @param orderProductModle
	 * @return
	 */
	public static OrderProductModle addItem(String shopID,int addcount,OrderProductModle orderProductModle){
		// Adds addcount to the matching row, or saves the passed object itself as a new row when
		// none exists, so the caller's instance is changed. For example, a stored count of 2 with
		// addcount 3 becomes 5. With no sku option chosen, a toast is shown and null is returned
		// without a database write.
		OrderProductModle it = null;
		if(orderProductModle.getSkuChooseID() == null){
			DialogView.toastShow(PrivovelApp.getInstance().getApplicationContext(), "商品子参数没有选择");
			return null;
		}
		it =	getItem(shopID, orderProductModle);
		if(it == null){
			it = orderProductModle;
			it.setUserID(AccountUtil.getUser().getUserId());
			it.setShopID(shopID);
			it.setCount(addcount);
			PrivovelApp.getInstance().getDb().save(it);
		}else{
			it.setCount(it.getCount()+addcount);
			it.setUserID(AccountUtil.getUser().getUserId());
			it.setShopID(shopID);
			PrivovelApp.getInstance().getDb().update(it);
		}
		return it;
	}
	
	/***
	 * 减少数量，减到0时删除
	 * @param shopID
	 * @param removeCount
	 * @param orderProductModle
	 * @return
	 */
	public  static OrderProductModle removeItem(String shopID,int removeCount,OrderProductModle orderProductModle){
		// Subtracts and clamps at zero, deleting a row that reaches zero; the returned object
		// still carries count 0. For example, count 3 minus 5 gives -2, which clamps to 0, and the
		// row is removed. Returns null when no row matches.
		OrderProductModle f = null;
		if(orderProductModle.getSkuChooseID() == null){
			DialogView.toastShow(PrivovelApp.getInstance().getApplicationContext(), "商品子参数没有选择");
			return null;
		}
		f =	getItem(shopID, orderProductModle);
		if(f != null){
			int count = f.getCount() - removeCount;
			if(count <= 0){
				count = 0;
			}
			f.setCount(count);
			if(count == 0){
				PrivovelApp.getInstance().getDb().deleteById(OrderProductModle.class, f.getId());
			}else{
				PrivovelApp.getInstance().getDb().update(f);
			}
		}
		return f;
	}
	/***
	 * 按pid和skuChooseID查找项目
	 * @return 没有数据返回null
	 */
	public static OrderProductModle getItem(String shopID,OrderProductModle orderProductModle){
		// The trailing limit 1 is part of the WHERE text, so at most one row comes back, and null
		// means no such row.
		List<OrderProductModle> f = PrivovelApp.getInstance().getDb().findAllByWhere(OrderProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopID)+" and "+ P_pId+"="+sqlValue(orderProductModle.getPid())+" and "+P_skuChoose+"="+sqlValue(orderProductModle.getSkuChooseID())+" limit 1");
		if(f.size() == 1){
			return f.get(0);
		}
		return null;
	}
	
	
	
	/***
	 * 获得列表
	 * @return
	 */
	public static List<OrderProductModle> getALL(String shopID){
		List<OrderProductModle> f =PrivovelApp.getInstance().getDb().findAllByWhere(OrderProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopID));
		return f;
	}
	/***
	 * 去除店铺的全部项目
	 */
	public  static void removeAll(String shopID){
		 PrivovelApp.getInstance().getDb().deleteByWhere(OrderProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopID));
	}
	
	/***
	 * 设置一个pid的skuChoose数量,如果count小于等于0删除当前项目
	 * @param shopID
	 * @param count
	 * @param orderProductModle
	 * @return
	 */
	public  static OrderProductModle setItem(String shopID,int count,OrderProductModle orderProductModle){
		// Sets the count instead of adding to it. With no stored row, a positive count saves the
		// passed object, while zero or less stores nothing and returns null. With a stored row,
		// zero or less deletes it and returns it with its old count; otherwise the count is
		// overwritten.
		OrderProductModle f = null;
		if(orderProductModle.getSkuChooseID() == null){
			DialogView.toastShow(PrivovelApp.getInstance().getApplicationContext(), "商品子参数没有选择");
			return null;
		}
		f =	getItem(shopID, orderProductModle);
		if(f == null){
			if(count > 0){
				f = orderProductModle;
				f.setUserID(AccountUtil.getUser().getUserId());
				f.setShopID(shopID);
				f.setCount(count);
				
				PrivovelApp.getInstance().getDb().save(f);
			}
		}else{
			if(count <= 0){
				PrivovelApp.getInstance().getDb().deleteById(OrderProductModle.class, f.getId());
			}else{
				f.setCount(count);
				f.setUserID(AccountUtil.getUser().getUserId());
				f.setShopID(shopID);
				PrivovelApp.getInstance().getDb().update(f);
			}
			
		}
		return f;
	}
	
	/**
	 * 直接转换
	 * @param p
	 * @return
	 */
	public static OrderProductModle convert(BusProModle p){
		// Copies every same-named property by serialising to JSON and parsing that as
		// OrderProductModle, then sets img from getSDimg.
		OrderProductModle r = JSONObject.parseObject(JSONObject.toJSONString(p),  OrderProductModle.class);
		r.setImg(p.getSDimg());
		r.setSku(p.getSku());
		return r;
	}
	
	/**
	 * 获得商品的数量和,空商品返回0
	 * @return
	 */
	public static String  getCount(String shopid){
		// Sums the counts of every row in this shop's cart and returns the total as text, "0" when
		// the cart is empty.
		int rev = 0;
		List<OrderProductModle> l= getALL(shopid);
		if(l != null){
		for (Iterator iterator = l.iterator(); iterator.hasNext();) {
			OrderProductModle orderProductModle = (OrderProductModle) iterator.next();
			rev = rev + orderProductModle.getCount();
			
		}
		}
		return rev+"";
	}
	/***
	 * 获得pid产品的数量计算
	 * @param pid
	 * @return
	 */
	public static int getCount(String shopid,String pid){
		// Sums over every sku option of one product, so two options with counts 1 and 4 give 5.
		int rev = 0;
		List<OrderProductModle> l= PrivovelApp.getInstance().getDb().findAllByWhere(OrderProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopid)+" and "+ P_pId+"="+sqlValue(pid));
		if(l != null){
			for (Iterator iterator = l.iterator(); iterator.hasNext();) {
				OrderProductModle orderProductModle = (OrderProductModle) iterator.next();
				rev = rev + orderProductModle.getCount();
				
			}
		}
		return rev;
	}
	/***
	 * 获得某个子项目选择的数量
	 * @param shopid
	 * @param pid
	 * @param skuChooseID
	 * @return
	 */
	public static int getCount(String shopid,String pid,String skuChooseID){
		int rev = 0;
		List<OrderProductModle> l= PrivovelApp.getInstance().getDb().findAllByWhere(OrderProductModle.class,
				P_userID+"="+sqlValue(AccountUtil.getUser().getUserId())+" and " +P_shopID+" = "+sqlValue(shopid)+" and "+ P_pId+"="+sqlValue(pid)+" and "+P_skuChoose+"="+sqlValue(skuChooseID));
		
		if(l != null){
			for (Iterator iterator = l.iterator(); iterator.hasNext();) {
				OrderProductModle orderProductModle = (OrderProductModle) iterator.next();
				rev = rev + orderProductModle.getCount();
				
			}
		}
		return rev;
	}
	
	/***
	 * 
	 * @return 购物车的总价格
	 */
	public static BigDecimal getTotalPrice(String shopID){
		// Multiplies each row's price, parsed from text, by its count; a price of "2.50" with
		// count 3 adds 7.50. The price must be valid decimal text and each row needs an sku choose
		// item.
		BigDecimal toalPrice = BigDecimal.ZERO;
		List<OrderProductModle> list = getALL(shopID);
		if(list != null && !list.isEmpty()){
			for(OrderProductModle it:list){
				BigDecimal a = new BigDecimal(it.getSkuChooseItem().getPrice());
				BigDecimal l =a.multiply(new BigDecimal( it.getCount()));
				toalPrice = toalPrice.add(l);
			}
		}
		return toalPrice;
	}
	/***
	 * 是否包含0元商品
	 * @param shopID
	 * @return
	 */
	public static boolean iscontainsZero(String shopID){
		// compareTo ignores scale, so "0" and "0.00" both match zero. The loop stops at the first
		// match, and an empty cart gives false.
		boolean rev = false;
		BigDecimal toalPrice = BigDecimal.ZERO;
		List<OrderProductModle> list = getALL(shopID);
		if(list != null && !list.isEmpty()){
			for(OrderProductModle it:list){
				String price = it.getSkuChooseItem().getPrice();
			if(toalPrice.compareTo(new BigDecimal(price))==0){
				rev = true;
				break;
			}
			}
			
		}
		return rev;
	}
	
}
