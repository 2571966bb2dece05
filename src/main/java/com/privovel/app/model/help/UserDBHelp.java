/*
 * Stores and finds user records in the local database by number, creating one on the first lookup,
 * and keeps an in-memory guest user that is not saved here.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.User;
import com.privovel.app.util.AccountUtil;

import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * 用户增删改类
 *
 */
public class UserDBHelp {

	
	/**
	 * 清空用户
	 */
	public static void clear() {
		PrivovelApp.getInstance().getDb().deleteAll(User.class);
	}
	
	public static void delUser(User user) {
		PrivovelApp.getInstance().getDb().delete(user);
	}
	static User guest;
	public static User getGuest(){
		// Built once with the guest number and then reused.
		if(guest == null){
			guest = new User();
			guest.setNumber(AccountUtil.GUEST);
		}
		return guest;
	}
	/**
	 * 根据用户号码，获取用户信息，没有时新建
	 * @param userNumber
	 * @return
	 */
	public static User getUser(String userNumber) {
		FinalDb db = PrivovelApp.getInstance().getDb();
		
		List<User> l = db.findAllByWhere(User.class, "number = "+DatabaseUtils.sqlEscapeString(String.valueOf(userNumber)));
		// When no row has this number, a new user is saved and the lookup is repeated, so the
		// result comes from the database.
		if(l != null && l.size()>0){
			return l.get(0);
		}else{
			User u = new User();
			u.setNumber(userNumber);
			saveUser(u);
			return getUser(userNumber);
		}
	}
	
	
	private static String LOGINDATE = "loginDate";
	
	/**
	 *获取用户列表
	 * @return 用户信息集合
	 */
	public static List<User> getUserList() {
		// Newest login first, since saveUser stamps loginDate on each save.
		return PrivovelApp.getInstance().getDb().findAll(User.class, LOGINDATE+" desc");
	}
	
	
	/**
	 * 添加或者更新用户
	 * @param u
	 */
	public static void saveUser(User u) {
		u.setLoginDate(System.currentTimeMillis());
		// An id above 0 marks a stored row to update; otherwise the user is inserted.
		if(u.getId()>0){
			PrivovelApp.getInstance().getDb().update(u);
		}else{
			PrivovelApp.getInstance().getDb().save(u);
		}
	}
	
}
