/*
 * Records which message ids have been seen for each user key un, with a save time, in the app
 * database. Lookups and deletes build WHERE clauses from values quoted by sqlValue, so callers
 * pass raw strings. One lazily created instance is shared by all callers.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.model.MsgCache;

import java.util.List;

public class MsgCacheDBHelp {
	private static MsgCacheDBHelp instance;
	public static synchronized MsgCacheDBHelp getInstance() {
		if (null == instance) {
			instance = new MsgCacheDBHelp();
		}
		return instance;
	}
	public List<MsgCache> getAll(String un){
		return PrivovelApp.getInstance().getDb().findAllByWhere(MsgCache.class, " un = "+sqlValue(un));
	}
	/**
	 * Quotes the value as an SQL string literal; a null becomes the text 'null', so it matches
	 * only rows that store that text.
	 */
	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	public MsgCache getItem(String msgid, String un){
		MsgCache item = null;
		if(msgid == null){
			return item;
		}else{
			List<MsgCache> l = PrivovelApp.getInstance().getDb().findAllByWhere(MsgCache.class, "msgid = "+sqlValue(msgid)+" and un = "+sqlValue(un));
			if(l.size()>0){
				item = l.get(0);
				return item;
			}
		}
		
		return item;
	}
	/***
	 * 删除逗号分隔的多个msgid
	 * @param msgid
	 */
	public void removeAllInIds(String msgid){
		StringBuilder ids = new StringBuilder();
		// The -1 limit keeps trailing empty parts, so "a,b," deletes the ids 'a', 'b' and ''.
		for (String id : msgid.split(",", -1)) {
			if (ids.length() > 0) {
				ids.append(',');
			}
			ids.append(sqlValue(id));
		}
		PrivovelApp.getInstance().getDb().deleteByWhere(MsgCache.class, " msgid in ("+ids+")");
	}
	
	public void saveItem(String msgID, String un) {
		MsgCache item = new MsgCache();
		item.setMsgid(msgID);
		item.setUn(un);
		item.setT(System.currentTimeMillis());
		PrivovelApp.getInstance().saveToDB(item);

	}
}
