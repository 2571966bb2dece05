/*
 * Keeps contacts in the app database and an in-memory map keyed by myId and type, which holds
 * sorted lists read once per key. Every write deletes or replaces rows and then drops that key
 * from the map, so the next getContacts reloads from the database. Readers get copies made by a
 * JSON round trip, never the cached objects. asynRefreshContacts replaces three categories from
 * one server reply, in the order USER, SERVICE, ATTENTION_MY_SHOP.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.alibaba.fastjson.JSON;
import com.privovel.app.PrivovelApp;
import com.privovel.app.comparator.ContactComparator;
import com.privovel.app.httpApi.ContactHttpApi;
import com.privovel.app.httpApi.help.MyContactResult;
import com.privovel.app.interfaces.IContactDataRefreshListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.util.AccountUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 本地通讯录：按账号（belongUserId）和分类（USER 好友、SERVICE 服务号、ATTENTION_MY_SHOP 关注我店铺的人）存放联系人，
 * 读过的分类留在内存里。asynRefreshContacts 从服务器（api/conatct/getContact.json）取回全部分类并替换本地的。
 */
public class ContactDBHelper {
	public static final String USER = "USER";
	public static final String SERVICE = "SERVICE";
	public static final String ATTENTION_MY_SHOP = "ATTENTION_MY_SHOP";

	private static ContactDBHelper instance;
	/** 未处理的好友请求数 */
	private int requestFriendsCount;
	/**
	 * Keys come from key(); for example myId 1001 and type USER give 1001_USER. Accessed only
	 * inside synchronized methods.
	 */
	private final Map<String, List<ContactBaseBean>> cache = new HashMap<String, List<ContactBaseBean>>();

	public static synchronized ContactDBHelper getInstance() {
		if (null == instance) {
			instance = new ContactDBHelper();
		}
		return instance;
	}

	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private static String key(String myId, String type) {
		return myId + "_" + type;
	}

	/** 切换账号时清掉内存中的联系人 */
	public synchronized void clearMemeryCache() {
		// Only the memory map is cleared; database rows for every account remain.
		cache.clear();
	}

	/**
	 * 某分类的全部联系人（按拼音排序），每次是新读出的对象（如同从数据库读出），调用方改动（如勾选）不留在缓存里
	 */
	public synchronized List<ContactBaseBean> getContacts(String myId, String type) {
		List<ContactBaseBean> list = cache.get(key(myId, type));
		if (list == null) {
			list = PrivovelApp.getInstance().getDb().findAllByWhere(ContactBaseBean.class,
					"belongUserId = " + sqlValue(myId) + " and contactType = " + sqlValue(type));
			// Sorted before caching, so every later copy comes out in that order without sorting
			// again.
			Collections.sort(list, new ContactComparator());
			cache.put(key(myId, type), list);
		}
		// Copies through a JSON string, so each call costs a full serialize and parse of the
		// category.
		return JSON.parseArray(JSON.toJSONString(list), ContactBaseBean.class);
	}

	public int getCount(String myId, String type) {
		// Goes through getContacts, so a cache miss loads the category and the whole list is
		// copied just to count it.
		return getContacts(myId, type).size();
	}

	/** 用新的列表替换某分类的联系人 */
	public synchronized void updateContacts(String myId, String type, List<ContactBaseBean> contacts) {
		// Deletes first, so a null contacts list leaves the category empty.
		PrivovelApp.getInstance().getDb().deleteByWhere(ContactBaseBean.class,
				"belongUserId = " + sqlValue(myId) + " and contactType = " + sqlValue(type));
		cache.remove(key(myId, type));
		if (contacts != null) {
			for (ContactBaseBean c : contacts) {
				// save overwrites each bean's id, owner and type, so the caller's objects are
				// changed in place.
				save(myId, type, c);
			}
		}
	}

	private void save(String myId, String type, ContactBaseBean c) {
		// Resets id, then stamps owner and category, whatever values the bean came with.
		c.setId(0);
		c.setBelongUserId(myId);
		c.setContactType(type);
		PrivovelApp.getInstance().getDb().save(c);
	}

	/** 加入（或替换同 userId 的）联系人 */
	public synchronized void _addContact(String myId, String type, ContactBaseBean contact) {
		// Deleting first means a contact with that userId ends up stored once rather than twice.
		removeContact(myId, contact.getUserId(), type);
		save(myId, type, contact);
	}

	public synchronized void removeContact(String myId, String userId, String type) {
		PrivovelApp.getInstance().getDb().deleteByWhere(ContactBaseBean.class, "belongUserId = " + sqlValue(myId)
				+ " and contactType = " + sqlValue(type) + " and userId = " + sqlValue(userId));
		cache.remove(key(myId, type));
	}

	public ContactBaseBean _getContact(String myId, String userId, String type) {
		for (ContactBaseBean c : getContacts(myId, type)) {
			// Works on a copy, so the returned object can be changed without touching the cache or
			// the database.
			if (c.getUserId() != null && c.getUserId().equals(userId)) {
				return c;
			}
		}
		return null;
	}

	/** 修改好友的备注名（和它的拼音） */
	public synchronized void modifyUsername(String myId, String userId, String name, String pinyin) {
		// Only USER rows are changed, directly in the database; the key is dropped afterwards so
		// the new name appears on the next read.
		List<ContactBaseBean> l = PrivovelApp.getInstance().getDb().findAllByWhere(ContactBaseBean.class, "belongUserId = "
				+ sqlValue(myId) + " and contactType = " + sqlValue(USER) + " and userId = " + sqlValue(userId));
		for (ContactBaseBean c : l) {
			c.setUserName(name);
			c.setPinyin(pinyin);
			PrivovelApp.getInstance().getDb().update(c);
		}
		cache.remove(key(myId, USER));
	}

	/** 当前账号好友中与之同一手机号（或同一用户）的人 */
	public ContactBaseBean findFriendByPhone(ContactBaseBean contact) {
		// Uses the current account's number as myId, so only that account's friends are searched.
		for (ContactBaseBean c : getContacts(AccountUtil.getUser().getNumber(), USER)) {
			// A match needs the same phone or the same userId; a null phone on the argument never
			// matches because equals(null) is false.
			if ((c.getUserPhone() != null && c.getUserPhone().equals(contact.getUserPhone()))
					|| (c.getUserId() != null && c.getUserId().equals(contact.getUserId()))) {
				return c;
			}
		}
		return null;
	}

	public int getRequestFriendsCount() {
		return requestFriendsCount;
	}

	public void setRequestFriendsCount(int requestFriendsCount) {
		this.requestFriendsCount = requestFriendsCount;
	}

	/** userId 是否在 myId 的好友或服务号中 */
	public boolean findContacter(String userId, String myId) {
		return _getContact(myId, userId, USER) != null || _getContact(myId, userId, SERVICE) != null;
	}

	/**
	 * 当前账号的好友或服务号，都没有时是只有号码的联系人
	 */
	public ContactBaseBean getUserByUserId(String userId) {
		String myId = AccountUtil.getUser().getNumber();
		ContactBaseBean c = _getContact(myId, userId, USER);
		if (c == null) {
			c = _getContact(myId, userId, SERVICE);
		}
		// For an unknown userId 42 the result has userId and userName both 42 and no other fields
		// set.
		return c == null ? getDefaultUser(userId) : c;
	}

	/** 不在通讯录中的人：名称就是号码 */
	public ContactBaseBean getDefaultUser(String userId) {
		ContactBaseBean c = new ContactBaseBean();
		c.setUserId(userId);
		c.setUserName(userId);
		return c;
	}

	/**
	 * 从服务器取回 myId 的通讯录，替换本地的好友、服务号和关注我店铺的人，然后回调
	 */
	public void asynRefreshContacts(final String myId, final IContactDataRefreshListener listener) {
		ContactHttpApi.getContact(myId, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				MyContactResult result;
				try {
					result = JSON.parseObject(t, MyContactResult.class);
					if (result == null) {
						// Turns an empty reply into an exception so it takes the same failure path
						// as a parse error.
						throw new IllegalArgumentException("empty reply");
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.refreshFaile(e, "联系人数据解析失败");
					}
					return;
				}
				// A null list in the reply empties that category, because updateContacts deletes
				// before it checks for null.
				updateContacts(myId, USER, result.getUserList());
				updateContacts(myId, SERVICE, result.getServiceList());
				updateContacts(myId, ATTENTION_MY_SHOP, result.getAttentionsMyshopList());
				if (listener != null) {
					// Reached only after all three categories have been replaced.
					listener.refreshSuccess();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (listener != null) {
					listener.refreshFaile(t, strMsg);
				}
			}
		});
	}
}
