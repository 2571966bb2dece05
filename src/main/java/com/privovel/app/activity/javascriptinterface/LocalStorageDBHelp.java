/*
 * Keeps key/value strings in the app database's LocalStorage table, for WebView JavaScript and for
 * native callers. There are two key spaces: the "G" methods use the key exactly as given, while
 * getItem, setItem, removeItem and the append/suffix helpers put the current user's id and an
 * underscore in front of it, so each account has its own values. Every lookup goes through
 * getItem2, and writers update the row it finds or create a new one before saving. One shared
 * instance comes from getInstance.
 */
package com.privovel.app.activity.javascriptinterface;

import android.webkit.JavascriptInterface;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.LocalStorage;
import com.privovel.app.util.AccountUtil;

import java.util.List;

public class LocalStorageDBHelp {

	private static LocalStorageDBHelp ls;

	/**
	 * Creates the instance on the first call; synchronized so two threads making that first call
	 * at once get the same object.
	 */
	public static synchronized LocalStorageDBHelp getInstance() {
		if (ls == null) {
			ls = new LocalStorageDBHelp();
		}
		return ls;
	}

	@JavascriptInterface
	public void clear() {
		// Deletes every LocalStorage row, including global keys and the keys of every user, not
		// only the current one.
		PrivovelApp.getInstance().getDb().deleteAll(LocalStorage.class);
	}

	@JavascriptInterface
	public String getGItem(String key) {
		if (key == null)
			return null;
		LocalStorage ls = getItem2(key);
		if (ls != null) {
			return ls.getValue();
		}

		return null;
	}

	@JavascriptInterface
	public String getItem(String key) {
		if (key == null)
			return null;
		// The stored key is the user id, an underscore, then the key: user id 42 and key "theme"
		// read row "42_theme".
		LocalStorage ls = getItem2(AccountUtil.getUser().getUserId() + "_"
				+ key);
		if (ls != null) {
			return ls.getValue();
		}

		return null;
	}

	private LocalStorage getItem2(String key) {
		// quotes are doubled so the key stays a plain SQL string literal
		List<LocalStorage> list = PrivovelApp.getInstance()
				.getDb()
				.findAllByWhere(LocalStorage.class, "key = '" + key.replace("'", "''") + "'");
		// A null or empty result means no row; if several rows share the key, only the first is
		// used.
		if (list != null && list.size() > 0) {
			return list.get(0);
		}
		return null;
	}

	public String getMultImagesVal() {

		// The value is read and then deleted, so a second call returns null until
		// saveMultImagesVal writes again.
		String val = getItem("Mul_image_return_435fdgd5466");
		removeItem("Mul_image_return_435fdgd5466");
		return val;
	}

	@JavascriptInterface
	public void removeGItem(String key) {
		if (key == null)
			return;
		LocalStorage ls = getItem2(key);
		if (ls != null) {
			PrivovelApp.getInstance().removeFromDB(ls);
		}
	}

	@JavascriptInterface
	public void removeItem(String key) {
		if (key == null)
			return;
		LocalStorage ls = getItem2(AccountUtil.getUser().getUserId() + "_"
				+ key);
		if (ls != null) {
			PrivovelApp.getInstance().removeFromDB(ls);
		}
	}

	public void saveMultImagesVal(String jsonString) {
		setItem("Mul_image_return_435fdgd5466", jsonString);
	}

	@JavascriptInterface
	public void setGItem(String key, String value) {
		// A null key or value is ignored, so passing null cannot clear a value; removeGItem does
		// that.
		if (key == null || value == null)
			return;
		LocalStorage ls = getItem2(key);
		if (ls == null) {
			ls = new LocalStorage();
			ls.setKey(key);
		}
		ls.setValue(value);
		PrivovelApp.getInstance().saveToDB(ls);
	}

	@JavascriptInterface
	public void setItem(String key, String value) {
		if (key == null || value == null)
			return;

		key = AccountUtil.getUser().getUserId() + "_" + key;
		LocalStorage ls = getItem2(key);
		if (ls == null) {
			ls = new LocalStorage();
			ls.setKey(key);
		}
		ls.setValue(value);
		PrivovelApp.getInstance().saveToDB(ls);
	}

	public void append(String key, String value, String joinStr) {
		if (key == null || value == null)
			return;
		key = AccountUtil.getUser().getUserId() + "_" + key;
		LocalStorage ls = getItem2(key);
		if (ls == null) {
			ls = new LocalStorage();
			// A new row starts as joinStr, so every appended value ends up framed by separators.
			ls.setValue(joinStr);
			ls.setKey(key);
		}
		// With joinStr "," appending "a" then "b" stores ",a," and then ",a,b,".
		ls.setValue(ls.getValue() + value + joinStr);
		PrivovelApp.getInstance().saveToDB(ls);
	}

	/**
	 * Same as the String overload; the int becomes decimal text through string concatenation.
	 */
	public void append(String key, int value, String joinStr) {
		if (key == null)
			return;
		key = AccountUtil.getUser().getUserId() + "_" + key;
		LocalStorage ls = getItem2(key);
		if (ls == null) {
			ls = new LocalStorage();
			ls.setValue(joinStr);
			ls.setKey(key);
		}
		ls.setValue(ls.getValue() + value + joinStr);
		PrivovelApp.getInstance().saveToDB(ls);
	}

	public void suffix(String key, int value, String joinStr) {
		if (key == null)
			return;
		key = AccountUtil.getUser().getUserId() + "_" + key;
		LocalStorage ls = getItem2(key);
		if (ls == null) {
			ls = new LocalStorage();
			ls.setValue(joinStr);
			ls.setKey(key);
		}
		// Removes every joinStr+value+joinStr run and puts a single joinStr in its place so the
		// neighbours stay separated: ",3,7," minus 3 gives ",7,". String.replaceAll reads the
		// pattern as a regular expression.
		ls.setValue(ls.getValue().replaceAll(joinStr + value + joinStr, joinStr));
		PrivovelApp.getInstance().saveToDB(ls);
	}

	public void suffix(String key, String value, String joinStr) {
		if (key == null || value == null)
			return;
		key = AccountUtil.getUser().getUserId() + "_" + key;
		LocalStorage ls = getItem2(key);
		if (ls == null) {
			ls = new LocalStorage();
			ls.setValue(joinStr);
			ls.setKey(key);
		}
		ls.setValue(ls.getValue().replaceAll(joinStr + value + joinStr, joinStr));

		PrivovelApp.getInstance().saveToDB(ls);
	}

}
