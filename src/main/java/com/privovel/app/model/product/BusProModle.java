/*
 * Holds one product record that fastjson reads and that can be Java-serialized. Two groups of
 * setters keep pairs of fields in step: setTitle, setImg, setUrl and setDesc also fill the
 * Transient pro* copies, and setProname, setPropic, setProurl and setProprice write back into
 * title, imgSrc, url and desc. The image getters turn imgSrc into a square thumbnail address and
 * cache it in sdimg, and getVprice reads the first SKU's price on first use.
 */
package com.privovel.app.model.product;

import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.app.PrivovelApp;
import com.privovel.app.util.DensityUtil;
import com.privovel.app.util.ImageDisplayUtil;
import com.privovel.app.util.NetStateUtil;
import com.privovel.app.util.UriUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.annotation.sqlite.Transient;

public class BusProModle implements Serializable {
	private String artid;
	String desc;
	String imgSrc;
	@JSONField(name = "pId")
	String pid;
	double price;
	int total;
	int totalstock;
	String title;
	String summary;
	@JSONField(name = "unit_name")
	String unitName;
	String url;
	List<ProductSKUModle> sku;
	private int saletimes = 0;
	String sdimg;


	/**
	 * A name that does not start with http gets a fixed base prefix. The square side is 80dp on
	 * Wi-Fi and 50dp otherwise, converted to pixels, so the result depends on the current network.
	 * A null input returns null.
	 */
	public static String getSmallImg(final Context mContext, String img) {
		if (img == null) return null;
		if (!img.startsWith("http")) {
			img = "http://shop.example/images/" + img;
		}

		int dimenSize = DensityUtil.dip2px(mContext,
				NetStateUtil.isWifiConnection(mContext) ? 80f : 50f);

		String simg = ImageDisplayUtil.getSquareSize(img, dimenSize, dimenSize, "c");

		return simg;
	}

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public String getDesc() {
		// Never returns null: a missing description reads as an empty string, the same way
		// getSummary handles summary.
		return (desc != null ? desc : "");
	}

	public void setDesc(String des) {
		this.proprice = des;
		this.desc = des;
	}

	public String getImg_default() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getImgSrc(Context mContext) {
		// Always recomputes the thumbnail and overwrites the value that getSDimg caches.
		this.sdimg = getSmallImg(mContext, imgSrc);
		return sdimg;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getSaletimes() {
		return saletimes;
	}

	public void setSaletimes(int saletimes) {
		this.saletimes = saletimes;
	}

	public String getSDimg() {
		// Computed once with the application instance. Later calls keep this value even after
		// imgSrc changes, unless getImgSrc(Context) refreshes it.
		if (sdimg == null) {
			sdimg = getSmallImg(PrivovelApp.getInstance(), imgSrc);
		}
		return sdimg;
	}

	public List<ProductSKUModle> getSku() {
		return sku;
	}

	public void setSku(List<ProductSKUModle> sku) {
		this.sku = sku;
	}

	public String getSummary() {
		return (summary != null ? summary : "");
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.proname = title;
		this.title = title;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotalstock() {
		return totalstock;
	}

	public void setTotalstock(int totalstock) {
		this.totalstock = totalstock;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getUrl() {
		// Returns the stored url after passing it through UriUtil.changeCmsPatp, not the raw
		// value.
		return UriUtil.changeCmsPatp(url);
	}

	public void setUrl(String url) {
		this.prourl = url;
		this.url = url;
	}

	@Transient
	String propic;
	@Transient
	String proname;
	@Transient
	String proprice;
	@Transient
	String prourl;
	/**
	 * Left out of fastjson output and filled on the first call to getVprice.
	 */
	@JSONField(serialize = false)
	BigDecimal vprice;

	public BigDecimal getVprice() {
		try {
			if (vprice == null) {
				vprice = new BigDecimal(getSku().get(0).getVprice());
			}
		} catch (Exception e) {
			vprice = new BigDecimal(0);
		}
		return vprice;
	}

	public void setImg(String img) {
		this.propic = img;
		this.imgSrc = img;
	}

	public void setProname(String proname) {
		this.proname = proname;
		this.title = proname;
	}

	public void setPropic(String propic) {
		this.propic = propic;
		this.imgSrc = propic;
	}

	public void setProprice(String proprice) {
		// Stores the price behind a fixed label and copies that labelled text into desc, so
		// getDesc shows it; passing 9.9 stores the label followed by 9.9.
		this.proprice = "价格:" + proprice;
		this.desc = this.proprice;
	}

	public void setProurl(String prourl) {
		this.prourl = prourl;
		this.url = prourl;
	}
}
