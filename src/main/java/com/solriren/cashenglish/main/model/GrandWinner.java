/*
 * Holds one grand winner entry with no setters, so the -1 placeholder marker can only be set when
 * the entry is built.
 */
package com.solriren.cashenglish.main.model;

/**
 * A grand winner of a lottery: the lottery prize id, the winner's image and the prize. A prize id
 * of -1 marks the placeholder for the next winner.
 */
public class GrandWinner {
	private int prizeId;
	private String profileImageUrl;
	private int prize;

	public GrandWinner(int prizeId, String profileImageUrl, int prize) {
		this.prizeId = prizeId;
		this.profileImageUrl = profileImageUrl;
		this.prize = prize;
	}

	public int getPrizeId() {
		return prizeId;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public int getPrize() {
		return prize;
	}
}
