/*
 * Holds one leaderboard row with no setters, so a changed ranking means building new rows; points
 * and prize are separate ints with no link enforced.
 */
package com.solriren.cashenglish.main.model;

/**
 * One leaderboard row: rank, user name, level and level step, profile image, points (tickets) and
 * prize. isPast marks a row of a past round.
 */
public class RankEntry {
	/**
	 * Stored by the constructor but not exposed by any getter.
	 */
	private boolean isPast;
	private int rank;
	private String name;
	private int level;
	/**
	 * Read with level through its own getter; the class does not combine the two.
	 */
	private int levelStep;
	private String profileImageUrl;
	private int points;
	private int prize;

	public RankEntry(boolean isPast, int rank, String name, int level, int levelStep, String profileImageUrl, int points, int prize) {
		this.isPast = isPast;
		this.rank = rank;
		this.name = name;
		this.level = level;
		this.levelStep = levelStep;
		this.profileImageUrl = profileImageUrl;
		this.points = points;
		this.prize = prize;
	}

	public int getRank() {
		return rank;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public int getLevelStep() {
		return levelStep;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public int getPoints() {
		return points;
	}

	public int getPrize() {
		return prize;
	}
}
