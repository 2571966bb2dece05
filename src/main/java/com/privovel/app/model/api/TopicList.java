/*
 * Carries a list of community topics with a message, a success flag, a manager flag and a
 * TopicListProject, all stored as given.
 */
package com.privovel.app.model.api;

import com.privovel.app.model.CommunityTopicModle;

import java.util.List;

public class TopicList {

	List<CommunityTopicModle> list;
	String msg;
	private TopicListProject project;
	private boolean isManger;
	boolean success;
	public List<CommunityTopicModle> getList() {
		return list;
	}
	public void setList(List<CommunityTopicModle> list) {
		this.list = list;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public TopicListProject getProject() {
		return project;
	}
	public void setProject(TopicListProject project) {
		this.project = project;
	}
	
	/**
	 * Because the getter is named isIsManger, bean-style tools read the property name from it as
	 * isManger.
	 */
	public boolean isIsManger() {
		return isManger;
	}
	public void setIsManger(boolean isManger) {
		this.isManger = isManger;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	
	
}
