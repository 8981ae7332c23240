/*
 * Plain holder for one book page: a numeric id, the full image URL and the submission date kept as
 * text. It is filled from JSON or from the saved error list.
 */
package com.LanmeRio.Objects;

public class PageData {

	private int pageID;
	private String pageImageUrl,SubmitedDate;

	public String getSubmitedDate() {
		return SubmitedDate;
	}

	public void setSubmitedDate(String submitedDate) {
		SubmitedDate = submitedDate;
	}

	public int getPageID() {
		return pageID;
	}

	public void setPageID(int pageID) {
		this.pageID = pageID;
	}

	public String getPageImageUrl() {
		return pageImageUrl;
	}

	public void setPageImageUrl(String pageImageUrl) {
		this.pageImageUrl = pageImageUrl;
	}

}
