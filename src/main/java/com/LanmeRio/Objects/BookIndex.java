/*
 * Holds a page number with its content text, and a settable id.
 */
package com.LanmeRio.Objects;

public class BookIndex {

	/**
	 * Ints default to zero until set.
	 */
	private int id,pageNo;
	private String content;

	public void setId(int id) {
		this.id = id;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
