/*
 * Groups one user's contacts into three lists (shop followers, services, users) plus two
 * separately set counts. The constructor starts all three lists empty, and setters may swap in
 * other lists or null, which the add methods then skip silently. The user list is kept in
 * ContactComparator order by re-sorting after every addUser and setUserList; the other lists keep
 * insertion order.
 */
package com.privovel.app.httpApi.help;

import com.privovel.app.comparator.ContactComparator;
import com.privovel.app.model.ContactBaseBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyContactResult {
	/**
	 * Counts are plain fields and are never derived from or checked against the list sizes.
	 */
	private long AttentionsMyShopListCount;
	private List<ContactBaseBean> AttentionsMyshopList;
	private long ServiceListCount;
	private List<ContactBaseBean> ServiceList;
	private List<ContactBaseBean> UserList;
	
	public MyContactResult(){
		AttentionsMyshopList = new ArrayList<ContactBaseBean>();
		ServiceList = new ArrayList<ContactBaseBean>();
		UserList = new ArrayList<ContactBaseBean>();
	}
	
	public void addAttentionsMyshop(ContactBaseBean c){
		if(AttentionsMyshopList != null){
			AttentionsMyshopList.add(c);
		}
	}
	public void addService(ContactBaseBean c){
		if(ServiceList != null){
			ServiceList.add(c);
		}
	}
	/**
	 * Each call sorts the whole list again, so adding n users one at a time sorts n times.
	 */
	public void addUser(ContactBaseBean c){
		if(UserList != null){
			UserList.add(c);
			sortUserList();
		}
	}
	
	public List<ContactBaseBean> getAttentionsMyshopList() {
		return AttentionsMyshopList;
	}
	public void setAttentionsMyshopList(List<ContactBaseBean> attentionsMyshopList) {
		AttentionsMyshopList = attentionsMyshopList;
	}
	public long getAttentionsMyShopListCount() {
		return AttentionsMyShopListCount;
	}
	public void setAttentionsMyShopListCount(long attentionsMyShopListCount) {
		AttentionsMyShopListCount = attentionsMyShopListCount;
	}
	public List<ContactBaseBean> getServiceList() {
		return ServiceList;
	}
	public void setServiceList(List<ContactBaseBean> serviceList) {
		ServiceList = serviceList;
	}
	public long getServiceListCount() {
		return ServiceListCount;
	}
	public void setServiceListCount(long serviceListCount) {
		ServiceListCount = serviceListCount;
	}
	public List<ContactBaseBean> getUserList() {
		return UserList;
	}
	/**
	 * The given list is sorted in place, so the caller's own list is reordered as well.
	 */
	public void setUserList(List<ContactBaseBean> userList) {
		UserList = userList;
		sortUserList();
	}
	/**
	 * Removes only the first entry whose userId matches, searching the user list first and the
	 * service list only if none was found; the follower list is never searched. Returning right
	 * after remove stops the for-each before it touches the changed list, which would throw
	 * ConcurrentModificationException.
	 */
	public void removeContact(String userId) {
		if(UserList != null){
			for(ContactBaseBean c : UserList){
				if(c.getUserId().equals(userId)){
					UserList.remove(c);
					return;
				}
			}
		}
		if(ServiceList != null){
			for(ContactBaseBean c : ServiceList){
				if(c.getUserId().equals(userId)){
					ServiceList.remove(c);
					return;
				}
			}
		}
	}
	
	private void sortUserList() {
		if (UserList != null) {
			Collections.sort(UserList, new ContactComparator());
		}
	}
}
