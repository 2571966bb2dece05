/*
 * Caches customer-service users by name in the app database through a lazily built singleton.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.ClientServiceUser;

import java.util.List;

/**
 * 客服对话用户的本地缓存
 */
public class ClientServiceDb {
	private static ClientServiceDb instance;

	/**
	 * Synchronized so two threads cannot each create an instance.
	 */
	public static synchronized ClientServiceDb getInstance() {
		if (null == instance) {
			instance = new ClientServiceDb();
		}
		return instance;
	}

	/**
	 * 按用户名取，没有时返回一个未保存的新对象（id 为 0）
	 */
	public ClientServiceUser getUser(String name) {
		List<ClientServiceUser> l = PrivovelApp.getInstance().getDb().findAllByWhere(ClientServiceUser.class,
				"name = " + DatabaseUtils.sqlEscapeString(String.valueOf(name)));
		if (l.size() > 0) {
			return l.get(0);
		}
		ClientServiceUser user = new ClientServiceUser();
		user.setName(name);
		return user;
	}

	public void saveUser(ClientServiceUser user) {
		// An id of 0 marks an object never saved, such as the one getUser returns for an unknown
		// name.
		if (user.getId() == 0) {
			PrivovelApp.getInstance().getDb().save(user);
			// Re-reads the row by name and copies its id, so the next saveUser updates instead of
			// inserting again.
			user.setId(getUser(user.getName()).getId());
		} else {
			PrivovelApp.getInstance().getDb().update(user);
		}
	}
}
