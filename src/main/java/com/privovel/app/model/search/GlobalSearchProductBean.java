/*
 * Wraps a product search response: the product list, a total count, a message and two separate
 * flags, with the JSON key isloadsuccess filling loadsuccess. The client message type and has-more
 * state, with their accessors, come from SearchTypeModle, and those inherited methods are what
 * satisfy MessageTypeModel.
 */
package com.privovel.app.model.search;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GlobalSearchProductBean extends SearchTypeModle implements MessageTypeModel {
    private String message;
    private List<GlobalSearchProductModle> prolist;
    private int totalcount;
    @JSONField(name = "isloadsuccess")
    private boolean loadsuccess;
    private boolean success;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<GlobalSearchProductModle> getProlist() {
        return prolist;
    }

    public void setProlist(List<GlobalSearchProductModle> prolist) {
        this.prolist = prolist;
    }

    public int getTotalcount() {
        return totalcount;
    }

    public void setTotalcount(int totalcount) {
        this.totalcount = totalcount;
    }


    public boolean isLoadsuccess() {
        return loadsuccess;
    }

    public void setLoadsuccess(boolean loadsuccess) {
        this.loadsuccess = loadsuccess;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
