/*
 * A string request that sends the parameter map given at construction. Both constructors replace
 * the default retry policy with a 20000 ms timeout, one retry and a backoff multiplier of 1.0.
 */
package com.duowan.mobile.netroid.request.request;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.request.StringRequest;

import java.util.Map;

/**
 * 自定义字符串请求
 */
public class CustomStringRequest extends StringRequest {
    private Map<String, String> params;

    public CustomStringRequest(String url, Map<String, String> params, Listener<String> listener) {
        super(url, listener);
        this.params = params;
        setRetryPolicy();
    }

    public CustomStringRequest(int method, String url, Map<String, String> params, Listener<String> listener) {
        super(method, url, listener);
        this.params = params;
        setRetryPolicy();
    }

    @Override
    public Map<String, String> getParams() {
        // Returns the stored map exactly as passed to the constructor, including null.
        return params;
    }

    /**
     * Called from both constructors, after super has run, so every instance carries this policy
     * before it is queued.
     */
    private void setRetryPolicy() {
        setRetryPolicy(new DefaultRetryPolicy(20000, 1,
                1.0F));
    }
}
