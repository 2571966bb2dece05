package com.privovel.app.model.product;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Shop details parsed from JSON. The annotations map server key names onto these fields, for
 * example isnew to newVersion and is_open to open.
 */
public class BusinessExtraInfo {

	@JSONField(name = "catelist")
	private List<ProductCategory> catelist;
	private double from_delivey;
	private int is_go;
	@JSONField(name = "isnew")
	private boolean newVersion;
	@JSONField(name = "is_open")
	private boolean open;
	@JSONField(name = "site_Id")
	private String siteId;
	@JSONField(name = "site_notice")
	private String siteNotice;
	@JSONField(name = "sitename")
	private String sitename;
	@JSONField(name = "status")
	private int status;
	@JSONField(name = "tempid")
	private int tempid;
	@JSONField(name = "user_number")
	private String userNumber;
	
	public List<ProductCategory> getCatelist() {
		return catelist;
	}
	

	public void setCatelist(List<ProductCategory> catelist) {
		this.catelist = catelist;
	}


	public double getFrom_delivey() {
		return from_delivey;
	}


	public void setFrom_delivey(double from_delivey) {
		this.from_delivey = from_delivey;
	}


	public int getIs_go() {
		return is_go;
	}


	public void setIs_go(int is_go) {
		this.is_go = is_go;
	}


    /**
     * Linear search of catelist by category id. Returns the first match, so a duplicated id yields
     * the earlier entry. Returns null when the list is null or empty, or when no entry has this
     * id.
     */
    public ProductCategory getProductCategory(int cId) {
        if (catelist != null) {
            for (int i = 0; i < catelist.size(); i++) {
                if (catelist.get(i).getCid() == cId) {
                    return catelist.get(i);
                }
            }
            return null;
        } else {
            return null;
        }

    }
	/**
	 * 商家id
	 *
	 * @return the siteId
	 */
	public String getSiteId() {
		return siteId;
	}

	/**
	 * @param siteId
	 *            the siteId to set
	 */
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	/**
	 * 商家名称
	 *
	 * @return the sitename
	 */
	public String getSitename() {
		return sitename;
	}

	/**
	 * @param sitename
	 *            the sitename to set
	 */
	public void setSitename(String sitename) {
		this.sitename = sitename;
	}

	/**
	 * 商家通知
	 *
	 * @return the siteNotice
	 */
	public String getSiteNotice() {
		return siteNotice;
	}

	/**
	 * @param siteNotice
	 *            the siteNotice to set
	 */
	public void setSiteNotice(String siteNotice) {
		this.siteNotice = siteNotice;
	}

	/**
	 * 商家状态
	 *
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 商家模板
	 *
	 * @return the tempid
	 */
	public int getTempid() {
		return tempid;
	}

	/**
	 * @param tempid
	 *            the tempid to set
	 */
	public void setTempid(int tempid) {
		this.tempid = tempid;
	}

	/**
	 * 商家号码
	 *
	 * @return the userNumber
	 */
	public String getUserNumber() {
		return userNumber;
	}

	/**
	 * @param userNumber
	 *            the userNumber to set
	 */
	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}

	/**
	 * Filled from the isnew key.
	 */
	public boolean isNewVersion() {
		return newVersion;
	}

	public void setNewVersion(boolean newVersion) {
		this.newVersion = newVersion;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}


}
