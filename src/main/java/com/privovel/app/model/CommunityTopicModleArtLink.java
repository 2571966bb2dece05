/*
 * Plain holder for an article link: artid, title, secTitle and photo strings with matching
 * accessors. The fields are package-private, so same-package code can read them directly.
 */
package com.privovel.app.model;

public class CommunityTopicModleArtLink {
	String artid;
	String photo;
	String secTitle;
	String title;

	public String getArtid() {
		return artid;
	}

	public void setArtid(String artid) {
		this.artid = artid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getSecTitle() {
		return secTitle;
	}

	public void setSecTitle(String secTitle) {
		this.secTitle = secTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
