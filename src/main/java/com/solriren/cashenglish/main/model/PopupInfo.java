/*
 * Holds one popup's title, body, time and image URL, all fixed after construction.
 */
package com.solriren.cashenglish.main.model;

/**
 * A notification's detail for its popup. The event title line shows the creation time; an empty
 * image URL means no image.
 */
public class PopupInfo {
	/**
	 * The id and group index are stored but not exposed by any getter.
	 */
	private int id;
	private int groupIndex;
	private String title;
	private String body;
	private String createTime;
	/**
	 * Stored as given; the class makes no null or empty check of its own.
	 */
	private String imageUrl;

	public PopupInfo(int id, int groupIndex, String title, String body, String createTime, String imageUrl) {
		this.id = id;
		this.groupIndex = groupIndex;
		this.title = title;
		this.body = body;
		this.createTime = createTime;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
