/*
 * Holds one winner comment, fixed after construction; every field is a String or an int, so the
 * whole object can be serialized with no custom handling.
 */
package com.solriren.cashenglish.main.model;

import java.io.Serializable;

/**
 * A mini winner's comment with the prize won. Serializable so a list of them can be passed in an
 * Intent.
 */
public class Comment implements Serializable {
	private String userName;
	/**
	 * Stored by the constructor but not exposed by any getter.
	 */
	private String kind;
	private String profileImageUrl;
	private int prize;
	private String comment;
	private String date;

	/**
	 * Every argument is stored as given, with no null check.
	 */
	public Comment(String userName, String kind, String profileImageUrl, int prize, String comment, String date) {
		this.userName = userName;
		this.kind = kind;
		this.profileImageUrl = profileImageUrl;
		this.prize = prize;
		this.comment = comment;
		this.date = date;
	}

	public String getUserName() {
		return userName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public int getPrize() {
		return prize;
	}

	public String getComment() {
		return comment;
	}

	public String getDate() {
		return date;
	}
}
