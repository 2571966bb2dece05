/*
 * Reads and writes one conversation's rows in the message_item table, along with its single draft.
 * Rows are picked by talkWhere from the current account number (cid) and the other party (u), and
 * draft rows are told apart by the DraftChat value in mt. getMsg loads the whole conversation in
 * id order and cuts a page out of it in memory. updateMsg falls back from id to mid to decide
 * between inserting and overwriting.
 */
package com.privovel.app.model.help;

import android.database.DatabaseUtils;

import com.privovel.app.PrivovelApp;
import com.privovel.app.enums.MessageType;
import com.privovel.app.model.TalkMessageItem;
import com.privovel.app.util.AccountUtil;

import java.util.List;

/**
 * 当前账号与某人的聊天记录和草稿（message_item 表，cid 为当前账号，u 为对方）
 */
public class MessageDbHelp {
	/** 每页条数 */
	public static final int PAGE_SIZE = 15;
	private static MessageDbHelp instance;

	public static synchronized MessageDbHelp getInstance() {
		if (null == instance) {
			instance = new MessageDbHelp();
		}
		return instance;
	}

	private static String sqlValue(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private String talkWhere(String userId) {
		// The account is matched by getNumber here, not by getUserId as in the group queries.
		return "cid = " + sqlValue(AccountUtil.getUser().getNumber()) + " and u = " + sqlValue(userId);
	}

	/**
	 * 第 page 页（0 为最新的一页）的聊天记录，按先后排列；草稿不在其中
	 */
	public List<TalkMessageItem> getMsg(String userId, int page) {
		List<TalkMessageItem> all = PrivovelApp.getInstance().getDb().findAllByWhere(TalkMessageItem.class,
				talkWhere(userId) + " and (mt is null or mt <> " + sqlValue(MessageType.DraftChat.getType_()) + ") order by id");
		// Pages count back from the newest row. With 40 rows, page 0 gives indexes 25 to 39, page
		// 2 gives 0 to 9, and page 3 gives an empty list. The result is a view backed by the
		// loaded list.
		int end = Math.max(all.size() - page * PAGE_SIZE, 0);
		int start = Math.max(end - PAGE_SIZE, 0);
		return all.subList(start, end);
	}

	public TalkMessageItem getDraftMsg(String userId) {
		List<TalkMessageItem> l = PrivovelApp.getInstance().getDb().findAllByWhere(TalkMessageItem.class,
				talkWhere(userId) + " and mt = " + sqlValue(MessageType.DraftChat.getType_()));
		return l.size() > 0 ? l.get(0) : null;
	}

	public void delDraft(String userId) {
		PrivovelApp.getInstance().getDb().deleteByWhere(TalkMessageItem.class,
				talkWhere(userId) + " and mt = " + sqlValue(MessageType.DraftChat.getType_()));
	}

	public TalkMessageItem getMessage(String mid) {
		// Returning early stops sqlValue from turning null into the literal 'null'.
		if (mid == null) {
			return null;
		}
		List<TalkMessageItem> l = PrivovelApp.getInstance().getDb().findAllByWhere(TalkMessageItem.class, "mid = " + sqlValue(mid));
		return l.size() > 0 ? l.get(0) : null;
	}

	public boolean isMessageIn(String mid) {
		return getMessage(mid) != null;
	}

	public void saveMsg(TalkMessageItem item) {
		PrivovelApp.getInstance().getDb().save(item);
	}

	/** 按 id（没有时按 mid）改写，库中没有时新增 */
	public void updateMsg(TalkMessageItem item) {
		// An id of 0 is the int default, meaning the object carries no row id yet.
		if (item.getId() == 0) {
			TalkMessageItem old = getMessage(item.getMid());
			if (old == null) {
				saveMsg(item);
				return;
			}
			item.setId(old.getId());
		}
		PrivovelApp.getInstance().getDb().update(item);
	}

	public void delChatItem(String mid) {
		PrivovelApp.getInstance().getDb().deleteByWhere(TalkMessageItem.class, "mid = " + sqlValue(mid));
	}
}
