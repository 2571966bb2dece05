/*
 * Holds the outcome of a log query: a success flag and the list of LogObj entries, which stays
 * null until setResultList is called.
 */
package com.privovel.wsn.smarthome.bean;

import com.privovel.wsn.smarthome.obj.LogObj;

import java.util.List;

public class LogRetBean {

	private boolean success;

	private List<LogObj> resultList;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public List<LogObj> getResultList() {
		return resultList;
	}

	public void setResultList(List<LogObj> resultList) {
		this.resultList = resultList;
	}

}
