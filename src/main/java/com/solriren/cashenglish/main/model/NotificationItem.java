/*
 * Holds one notification row; only the read flag can change, so marking a row read updates this
 * object in place rather than building a new one.
 */
package com.solriren.cashenglish.main.model;

/**
 * One row of the notification list: id, group index, title, short content, date and whether it
 * has been read.
 */
public class NotificationItem {
	private int id;
	/**
	 * Stored but not exposed by any getter.
	 */
	private int groupIndex;
	private String title;
	private String desc;
	private String date;
	private boolean read;

	public NotificationItem(int id, int groupIndex, String title, String desc, String date, boolean read) {
		this.id = id;
		this.groupIndex = groupIndex;
		this.title = title;
		this.desc = desc;
		this.date = date;
		this.read = read;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getDate() {
		return date;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
