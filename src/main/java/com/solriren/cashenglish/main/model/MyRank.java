/*
 * Holds the user's rank, label and ticket count with no setters; the label is stored apart from
 * the number, and nothing here keeps the two in step.
 */
package com.solriren.cashenglish.main.model;

/**
 * The user's own rank in a leaderboard round, its label and the user's ticket count.
 */
public class MyRank {
	private int rank;
	private String rankLabel;
	private int ticketCount;

	public MyRank(int rank, String rankLabel, int ticketCount) {
		this.rank = rank;
		this.rankLabel = rankLabel;
		this.ticketCount = ticketCount;
	}

	public int getRank() {
		return rank;
	}

	public String getRankLabel() {
		return rankLabel;
	}

	public int getTicketCount() {
		return ticketCount;
	}
}
