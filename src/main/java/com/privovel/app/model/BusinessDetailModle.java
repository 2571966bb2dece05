/*
 * Shop detail record bound to JSON keys through fastjson's @JSONField, with plain accessors.
 * getShopname and getSiteNotice URL-decode their stored text as UTF-8 on every read, while the
 * setters keep the raw text. getMulImageUrl is a standalone helper that joins any list of strings,
 * such as the image lists held here, into one "|"-separated string.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class BusinessDetailModle implements Serializable {
	/**
	 * The price is a float. For keys absent from the JSON, the getters return the Java defaults of
	 * 0, false or null.
	 */
	@JSONField(name = "auth_price")
	private float authPrice;
	@JSONField(name = "auth_status")
	private int authStatus;
	@JSONField(name = "banners")
	private List<String> banners;
	@JSONField(name = "distribution")
	private String distribution;
	@JSONField(name = "forecast")
	private String forecast;
	@JSONField(name = "from_delivey")
	private String fromDelivey;
	@JSONField(name = "lat")
	private String lat;
	@JSONField(name = "lng")
	private String lng;
	@JSONField(name = "logopic")
	private String logopic;
	@JSONField(name = "mobile")
	private String mobile;

	/**
	 * Puts "|" only between items: ["a","b","c"] gives "a|b|c", a single item comes back unchanged
	 * and an empty list gives "". The method reads only its argument, so a null list throws
	 * NullPointerException.
	 */
	public String getMulImageUrl(List<String> datas) {
		StringBuilder strb = new StringBuilder();
		int size = datas.size();
		for (int i = 0; i < size; i++) {
			strb.append(datas.get(i));
			if (i != size - 1) {
				strb.append("|");
			}
		}
		return strb.toString();
	}

	@JSONField(name = "opendatetime")
	private String opendatetime;
	@JSONField(name = "qualification_imglist")
	private List<String> qualificationImglist;
	/**
	 * The JSON key isservicehome maps to servicehome, and is_open maps to open (isOpen/setOpen),
	 * so the Java names differ from the wire names.
	 */
	@JSONField(name = "isservicehome")
	private int servicehome;
	@JSONField(name = "shopaddr")
	private String shopAddr;
	@JSONField(name = "shopname")
	private String shopname;
	@JSONField(name = "siteid")
	private String siteid;
	@JSONField(name = "is_open")
	private boolean open;
	@JSONField(name = "status")
	private boolean status;
	@JSONField(name = "userno")
	private String userno;
	@JSONField(name = "site_notice")
	private String siteNotice;

	/**
	 * Decoding happens on every read and the stored value stays encoded. "a%20b" or "a+b" becomes
	 * "a b". Malformed input such as a lone "%" makes the decoder throw, and the raw text is
	 * returned instead.
	 */
	public String getSiteNotice() {
		if (siteNotice != null) {
			try {
				return URLDecoder.decode(siteNotice, "UTF-8");
			} catch (Exception e) {
				return siteNotice;
			}
		}
		// Reached only when siteNotice is null.
		return siteNotice;
	}

	public void setSiteNotice(String siteNotice) {
		// Stores the text unchanged; decoding waits until getSiteNotice is called.
		this.siteNotice = siteNotice;
	}

	@JSONField(name = "view_imglist")
	private List<String> viewImglist;

	public float getAuthPrice() {
		return authPrice;
	}

	public void setAuthPrice(float authPrice) {
		this.authPrice = authPrice;
	}

	public int getAuthStatus() {
		return authStatus;
	}

	public void setAuthStatus(int authStatus) {
		this.authStatus = authStatus;
	}

	public List<String> getBanners() {
		return banners;
	}

	public void setBanners(List<String> banners) {
		this.banners = banners;
	}

	public String getDistribution() {
		return distribution;
	}

	public void setDistribution(String distribution) {
		this.distribution = distribution;
	}

	public String getForecast() {
		return forecast;
	}

	public void setForecast(String forecast) {
		this.forecast = forecast;
	}

	public String getFromDelivey() {
		return fromDelivey;
	}

	public void setFromDelivey(String fromDelivey) {
		this.fromDelivey = fromDelivey;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLogopic() {
		return logopic;
	}

	public void setLogopic(String logopic) {
		this.logopic = logopic;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getOpendatetime() {
		return opendatetime;
	}

	public void setOpendatetime(String opendatetime) {
		this.opendatetime = opendatetime;
	}

	public List<String> getQualificationImglist() {
		return qualificationImglist;
	}

	public void setQualificationImglist(List<String> qualificationImglist) {
		this.qualificationImglist = qualificationImglist;
	}

	public int getServicehome() {
		return servicehome;
	}

	public void setServicehome(int servicehome) {
		this.servicehome = servicehome;
	}

	public String getShopAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopaddr) {
		this.shopAddr = shopaddr;
	}

	/**
	 * Decodes the same way as getSiteNotice, but a failed decode prints the stack trace and falls
	 * through to return the raw shopname; null is returned as is.
	 */
	public String getShopname() {
		if (shopname != null) {
			try {
				return URLDecoder.decode(shopname, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getSiteid() {
		return siteid;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public String getUserno() {
		return userno;
	}

	public void setUserno(String userno) {
		this.userno = userno;
	}

	public List<String> getViewImglist() {
		return viewImglist;
	}

	public void setViewImglist(List<String> viewImglist) {
		this.viewImglist = viewImglist;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

}
