/*
 * Shows a multi-select contact list taken from the launching intent and returns the checked
 * contacts to the caller as a JSON string. getList supplies the rows from the "lists" extra.
 * onCreate reads the "initParamObject" string and the "singleSelection" flag. Confirm sends the
 * result back and echoes initParamObject unchanged, so the caller can match the reply to its
 * request.
 */
package com.privovel.app.activity.contact.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privovel.app.activity.tool.MulSelectActivity;
import com.privovel.app.model.ContactBaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberSelectActivity extends MulSelectActivity {


    /**
     * Raw parameter text from the caller, kept only so it can be returned with the result.
     */
    String initParamObject;

    @Override
    protected void Confirm(List<ContactBaseBean> listReturn) {
        // The launching intent is reused as the result, so its original extras travel back
        // alongside listReturn.
        Intent data = getIntent();
        JSONArray sendarray = new JSONArray();
        for (ContactBaseBean contact : listReturn) {
            // Only checked rows are sent; an empty selection still gives RESULT_OK with "[]".
            if (contact.isChecked()) {
                JSONObject json = new JSONObject();
                json.put("userid", contact.getUserId());
                json.put("userPhoto", contact.getUserHeadImageUrl());
                json.put("userNickName", contact.getUserName());
                sendarray.add(json);
            }
        }
        data.putExtra("listReturn", sendarray.toJSONString());
        data.putExtra("initParamObject", initParamObject);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    protected void Return() {
        finish();
    }

    @Override
    protected ArrayList<ContactBaseBean> getList() {
        Serializable ob = getIntent().getSerializableExtra("lists");
        ArrayList<ContactBaseBean> listAll = null;
        // A missing "lists" extra gives an empty list instead of null.
        if (ob == null) {
            listAll = new ArrayList<ContactBaseBean>();
        } else {
            listAll = (ArrayList<ContactBaseBean>) ob;
        }
        return listAll;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParamObject = getIntent().getStringExtra("initParamObject");
        singleSelection = getIntent().getBooleanExtra("singleSelection", false);
    }
}
