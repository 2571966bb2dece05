/*
 * Plain data bean for a topic project: private fields with one getter and setter each and no
 * logic, so values are only what callers set; unset ints are 0, the boolean false and the strings
 * null.
 */
package com.privovel.app.model;

public class TopicProject {
    private String projectID;
    private String title;
    private String groupLogo;
    private String linkShopID;
    private int linkShopVer;
    private String creater;
    /**
     * childCount, userSize and actionCount are plain ints and are not checked for negative values.
     */
    private int childCount;
    /**
     * The accessors are named getIsJoin and setIsJoin rather than isJoin, so JavaBeans
     * introspection reports the property as isJoin.
     */
    private boolean isJoin;
    private int userSize;
    private int actionCount;
    /**
     * Kept as a raw string; no parsing or validation happens in this class.
     */
    private String private_setting_val;

    public int getActionCount() {
        return actionCount;
    }

    public void setActionCount(int actionCount) {
        this.actionCount = actionCount;
    }

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public String getCreater() {
        return creater;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public void setGroupLogo(String groupLogo) {
        this.groupLogo = groupLogo;
    }

    public boolean getIsJoin() {
        return isJoin;
    }

    public void setIsJoin(boolean isJoin) {
        this.isJoin = isJoin;
    }

    public String getLinkShopID() {
        return linkShopID;
    }

    public void setLinkShopID(String linkShopID) {
        this.linkShopID = linkShopID;
    }

    public int getLinkShopVer() {
        return linkShopVer;
    }

    public void setLinkShopVer(int linkShopVer) {
        this.linkShopVer = linkShopVer;
    }

    public String getPrivate_setting_val() {
        return private_setting_val;
    }

    public void setPrivate_setting_val(String private_setting_val) {
        this.private_setting_val = private_setting_val;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getUserSize() {
        return userSize;
    }

    public void setUserSize(int userSize) {
        this.userSize = userSize;
    }
}
