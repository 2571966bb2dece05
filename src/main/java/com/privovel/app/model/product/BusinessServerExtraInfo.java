/*
 * Carries a merchant site's settings, which fastjson maps from snake_case keys, together with its
 * category list. getProductCategory does a linear search of that list by category id. The other
 * methods each read or write one field, so a missing key leaves objects null, numbers zero and
 * flags false.
 */
package com.privovel.app.model.product;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class BusinessServerExtraInfo {

    /**
     * Stays null when the response has no catelist key; getProductCategory checks for this before
     * it searches.
     */
    @JSONField(name = "catelist")
    private List<ProductServerCategory> catelist;
    /**
     * The JSON keys from_delivey and is_go map onto camel-case fields, so the accessors are
     * getFromDelivey and getGo rather than the raw key names.
     */
    @JSONField(name = "from_delivey")
    private double fromDelivey;
    @JSONField(name = "is_go")
    private int go;
    /**
     * The is_open key sets this flag, which is read through isOpen.
     */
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

    public List<ProductServerCategory> getCatelist() {
        return catelist;
    }

    public void setCatelist(List<ProductServerCategory> catelist) {
        this.catelist = catelist;
    }

    public double getFromDelivey() {
        return fromDelivey;
    }

    public void setFromDelivey(double fromDelivey) {
        this.fromDelivey = fromDelivey;
    }

    public int getGo() {
        return go;
    }

    public void setGo(int go) {
        this.go = go;
    }

    /**
     * Returns the first category whose getCid equals cId, or null when the list is null or nothing
     * matches. With ids 3, 5, 5 and cId 5 it returns the element at index 1, so any later
     * duplicates are never reached.
     */
    public ProductServerCategory getProductCategory(int cId) {
        if (catelist != null) {
            for (int i = 0; i < catelist.size(); i++) {
                if (catelist.get(i).getCid() == cId) {
                    return catelist.get(i);
                }
            }
            // Reached only after every element was compared without a match.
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
     * @param siteId the siteId to set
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
     * @param sitename the sitename to set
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
     * @param siteNotice the siteNotice to set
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
     * @param status the status to set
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
     * @param tempid the tempid to set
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
     * @param userNumber the userNumber to set
     */
    public void setUserNumber(String userNumber) {
        this.userNumber = userNumber;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }


}
