package com.privovel.print.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The QR code of a print template: url is encoded, description is printed under it, size is the
 * printed width in dots. print holds one flag per copy: true prints the code on that copy.
 */
public class Barcode implements Serializable{
	private String url;
	private String description;
	private int size;
	private List<Boolean> print;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}
	public List<Boolean> getPrint() {
		return print;
	}
	public void setPrint(List<Boolean> print) {
		this.print = print;
	}
}
