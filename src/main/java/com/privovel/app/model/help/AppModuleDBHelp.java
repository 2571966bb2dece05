/*
 * Reads and writes app_module rows keyed by moduleKey through the app database.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.Module;

import java.util.List;

/**
 * 待下载的网页模块（模块名 → 压缩包地址）
 */
public class AppModuleDBHelp {

	private static String sqlValue(Object value) {
		// Quotes the text and doubles inner quotes, so a'b becomes 'a''b' inside the where clause.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public static Module getModule(String moduleKey) {
		List<Module> l = PrivovelApp.getInstance().getDb().findAllByWhere(Module.class, "moduleKey = " + sqlValue(moduleKey));
		// Returns the first match when several rows share a key, or null when there are none.
		return l.size() > 0 ? l.get(0) : null;
	}

	/** 记下模块的新地址，已有时改写 */
	public static void addModule(String moduleKey, String url) {
		Module m = getModule(moduleKey);
		if (m == null) {
			m = new Module();
			m.setModuleKey(moduleKey);
			m.setUrl(url);
			PrivovelApp.getInstance().getDb().save(m);
		} else {
			m.setUrl(url);
			PrivovelApp.getInstance().getDb().update(m);
		}
	}

	public static void removeModule(String moduleKey) {
		// Deletes every row with that key.
		PrivovelApp.getInstance().getDb().deleteByWhere(Module.class, "moduleKey = " + sqlValue(moduleKey));
	}
}
