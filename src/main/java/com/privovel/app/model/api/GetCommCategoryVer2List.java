/*
 * Holds two lists of CommCategoryModle entries, areacom and self, and drops every entry whose
 * total count is zero as each list is set, so the getters return only entries with a nonzero
 * count.
 */
package com.privovel.app.model.api;

import com.privovel.app.model.CommCategoryModle;

import java.util.Iterator;
import java.util.List;

public class GetCommCategoryVer2List {

	
	List<CommCategoryModle> areacom;
	List<CommCategoryModle> self;
	public List<CommCategoryModle> getAreacom() {
		return areacom;
	}
	/**
	 * Removes zero-count entries from the passed list itself through its iterator, so the caller's
	 * list changes too and must support remove; a null list is stored as null.
	 */
	public void setAreacom(List<CommCategoryModle> areacom) {
		if(areacom!=null){
			Iterator<CommCategoryModle> iter= areacom.iterator();
			while(iter.hasNext()){
				CommCategoryModle t=iter.next();
				if(t.getTotalcount()==0){
					iter.remove();
				}
			}
		}
		this.areacom = areacom;
	}
	public List<CommCategoryModle> getSelf() {
		return self;
	}
	/**
	 * Filters the same way as setAreacom, in place on the caller's list.
	 */
	public void setSelf(List<CommCategoryModle> self) {
		if(self!=null){
			Iterator<CommCategoryModle> iter= self.iterator();
			while(iter.hasNext()){
				CommCategoryModle t=iter.next();
				if(t.getTotalcount()==0){
					iter.remove();
				}
			}
		}
		this.self = self;
	}
}
