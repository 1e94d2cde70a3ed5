package com.solriren.cashenglish.main.model;

/**
 * A notification's detail for its popup. The event title line shows the creation time; an empty
 * image URL means no image.
 */
public class PopupInfo {
	private int id;
	private int groupIndex;
	private String title;
	private String body;
	private String eventTitle;
	private String imageUrl;

	public PopupInfo(int id, int groupIndex, String title, String body, String eventTitle, String imageUrl) {
		this.id = id;
		this.groupIndex = groupIndex;
		this.title = title;
		this.body = body;
		this.eventTitle = eventTitle;
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getEventTitle() {
		return eventTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
