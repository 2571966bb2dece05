package com.privovel.app.model.shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an order form: a key and value, titles, a type string, a verify flag and the child
 * items in clist.
 */
public class OrderModle implements Serializable {

	private List<ListItemModle> clist;
	private String gridLine;
	private String hold;
	private String key;
	private String listtitle;
	private String title;
	private String type;
	private String val;
	private boolean verify;

	/**
	 * @return the clist
	 */
	public List<ListItemModle> getClist() {
		// Never returns null. A missing list is replaced by an empty one and kept, so items added
		// to the returned list stay in this object. After setClist(null), the next call creates a
		// new empty list.
		if (clist == null) {
			clist = new ArrayList<ListItemModle>();
		}
		return clist;
	}

	/**
	 * @param clist
	 *            the clist to set
	 */
	public void setClist(List<ListItemModle> clist) {
		this.clist = clist;
	}

	/**
	 * @return the gridLine
	 */
	public String getGridLine() {
		return gridLine;
	}

	/**
	 * @param gridLine
	 *            the gridLine to set
	 */
	public void setGridLine(String gridLine) {
		this.gridLine = gridLine;
	}

	/**
	 * @return the hold
	 */
	public String getHold() {
		return hold;
	}

	/**
	 * @param hold
	 *            the hold to set
	 */
	public void setHold(String hold) {
		this.hold = hold;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * @return the listtitle
	 */
	public String getListtitle() {
		return listtitle;
	}

	/**
	 * @param listtitle
	 *            the listtitle to set
	 */
	public void setListtitle(String listtitle) {
		this.listtitle = listtitle;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the val
	 */
	public String getVal() {
		return val;
	}

	/**
	 * @param val
	 *            the val to set
	 */
	public void setVal(String val) {
		this.val = val;
	}

	/**
	 * @return the verify
	 */
	public boolean isVerify() {
		return verify;
	}

	/**
	 * @param verify
	 *            the verify to set
	 */
	public void setVerify(boolean verify) {
		this.verify = verify;
	}

}
