/*
 * Result of registering an order before payment. PayBeforeAPI.getInfo fills it from the server's
 * JSON reply through fastjson, which maps matching keys onto these setters.
 */
package com.privovel.gitompay.bean;

public class PayBeforeResultBean {
	private boolean success;
	private boolean switchTip;
	private String msg;
	private String tn;
	/**
	 * Null unless the reply carries a matching object; the same holds for msg and tn.
	 */
	private WXPrepayResultBean wxPrepayResultBean;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isSwitchTip() {
		return switchTip;
	}

	public void setSwitchTip(boolean switchTip) {
		this.switchTip = switchTip;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public WXPrepayResultBean getWxPrepayResultBean() {
		return wxPrepayResultBean;
	}

	public void setWxPrepayResultBean(WXPrepayResultBean wxPrepayResultBean) {
		this.wxPrepayResultBean = wxPrepayResultBean;
	}

}
