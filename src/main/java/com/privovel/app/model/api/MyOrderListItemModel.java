/*
 * Describes one order in an order list: buyer details, order and site identifiers, dates, payment,
 * delivery and status codes, a price and distribution amount, and the order's inner item list.
 * Most fields are plain Strings with no parsing or checks, so date and state values reach callers
 * in whatever form they were set. Nothing in the class computes or validates, and getItems returns
 * the stored list itself, so changes to it show in this object.
 */
package com.privovel.app.model.api;

import java.math.BigDecimal;
import java.util.List;

public class MyOrderListItemModel {

	String buyeraddr;
	String buyername;
	String buyerremark;
	String buyertelephone;
	String buyeruserno;
	/**
	 * Kept as a String, not a number, so callers must parse it themselves before doing arithmetic.
	 */
	String callcount;
	String createdate;
	/**
	 * BigDecimal holds the amount exactly, without the rounding a double would add; it stays null
	 * until set, as does price.
	 */
	BigDecimal distribution;
	String fbstate;
	String id;
	String lastupdatedate;
	String orderno;
	String paystate;
	String paytype;
	BigDecimal price;
	String pstate;
	String sendgoodate;
	String sendtype;
	String siteid;
	String sitelogo;
	String sitename;
	String status;
	/**
	 * Unlike most fields here, userno and items are private; the others are package-private and
	 * can be read directly by classes in this package.
	 */
	private String userno;
	
	/**
	 * Inner items of this order; null until setItems is called.
	 */
	private List<MyOrderListItemInnerItemsModel> items;
	

	public String getBuyeraddr() {
		return buyeraddr;
	}


	public void setBuyeraddr(String buyeraddr) {
		this.buyeraddr = buyeraddr;
	}


	public String getBuyername() {
		return buyername;
	}


	public void setBuyername(String buyername) {
		this.buyername = buyername;
	}


	public String getBuyerremark() {
		return buyerremark;
	}


	public void setBuyerremark(String buyerremark) {
		this.buyerremark = buyerremark;
	}


	public String getBuyertelephone() {
		return buyertelephone;
	}


	public void setBuyertelephone(String buyertelephone) {
		this.buyertelephone = buyertelephone;
	}


	public String getBuyeruserno() {
		return buyeruserno;
	}


	public void setBuyeruserno(String buyeruserno) {
		this.buyeruserno = buyeruserno;
	}


	public String getCallcount() {
		return callcount;
	}


	public void setCallcount(String callcount) {
		this.callcount = callcount;
	}


	public String getCreatedate() {
		return createdate;
	}


	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}


	public BigDecimal getDistribution() {
		return distribution;
	}


	public void setDistribution(BigDecimal distribution) {
		this.distribution = distribution;
	}


	public String getFbstate() {
		return fbstate;
	}


	public void setFbstate(String fbstate) {
		this.fbstate = fbstate;
	}


	public String getId() {
		return id;
	}


	public void setId(String id) {
		this.id = id;
	}


	public List<MyOrderListItemInnerItemsModel> getItems() {
		return items;
	}


	public void setItems(List<MyOrderListItemInnerItemsModel> items) {
		this.items = items;
	}


	public String getLastupdatedate() {
		return lastupdatedate;
	}


	public void setLastupdatedate(String lastupdatedate) {
		this.lastupdatedate = lastupdatedate;
	}


	public String getOrderno() {
		return orderno;
	}


	public void setOrderno(String orderno) {
		this.orderno = orderno;
	}


	public String getPaystate() {
		return paystate;
	}


	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}


	public String getPaytype() {
		return paytype;
	}


	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}


	public BigDecimal getPrice() {
		return price;
	}


	public void setPrice(BigDecimal price) {
		this.price = price;
	}


	public String getPstate() {
		return pstate;
	}


	public void setPstate(String pstate) {
		this.pstate = pstate;
	}


	public String getSendgoodate() {
		return sendgoodate;
	}


	public void setSendgoodate(String sendgoodate) {
		this.sendgoodate = sendgoodate;
	}


	public String getSendtype() {
		return sendtype;
	}


	public void setSendtype(String sendtype) {
		this.sendtype = sendtype;
	}


	public String getSiteid() {
		return siteid;
	}


	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}


	public String getSitelogo() {
		return sitelogo;
	}


	public void setSitelogo(String sitelogo) {
		this.sitelogo = sitelogo;
	}


	public String getSitename() {
		return sitename;
	}


	public void setSitename(String sitename) {
		this.sitename = sitename;
	}


	public String getStatus() {
		return status;
	}


	public void setStatus(String status) {
		this.status = status;
	}


	public String getUserno() {
		return userno;
	}


	public void setUserno(String userno) {
		this.userno = userno;
	}
	
}
