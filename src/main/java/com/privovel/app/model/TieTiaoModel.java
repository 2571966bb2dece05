/*
 * Plain data holder with package-private fields and a getter and setter for each, covering ids, a
 * title and context text, a target id, two UserModel references, the creator's id string and two
 * long time values.
 */
package com.privovel.app.model;

public class TieTiaoModel {
    /**
     * Fields are package-private, so code in this package can read or write them without the
     * accessors.
     */
    String all_id;
    String id;
    String context;
    String title;
    String targetID;
    UserModel reply_user;
    /**
     * creater_user and creater_user_id are set independently; no setter keeps the id in step with
     * the object.
     */
    UserModel creater_user;
    String creater_user_id;
    /**
     * Both time fields default to 0 until set.
     */
    long post_date;
    long update_time;

    public String getAll_id() {
        return all_id;
    }

    public void setAll_id(String all_id) {
        this.all_id = all_id;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public UserModel getCreater_user() {
        return creater_user;
    }

    public void setCreater_user(UserModel creater_user) {
        this.creater_user = creater_user;
    }

    public String getCreater_user_id() {
        return creater_user_id;
    }

    public void setCreater_user_id(String creater_user_id) {
        this.creater_user_id = creater_user_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getPost_date() {
        return post_date;
    }

    public void setPost_date(long post_date) {
        this.post_date = post_date;
    }

    public UserModel getReply_user() {
        return reply_user;
    }

    public void setReply_user(UserModel reply_user) {
        this.reply_user = reply_user;
    }

    public String getTargetID() {
        return targetID;
    }

    public void setTargetID(String targetID) {
        this.targetID = targetID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }
}
