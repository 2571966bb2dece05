/*
 * Carries one article's id, title and photo as strings; being Serializable, it can pass through
 * Java serialization.
 */
package com.privovel.app.model;

import java.io.Serializable;

/**
 * 素材（文章）
 */
public class MatterBean implements Serializable {
	private String artid;
	private String title;
	private String photo;

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
