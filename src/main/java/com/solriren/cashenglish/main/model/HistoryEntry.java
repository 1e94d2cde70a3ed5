/*
 * Holds one cash history row, fixed after construction; the status is a raw int with no named
 * values in this class.
 */
package com.solriren.cashenglish.main.model;

/**
 * One row of the cash history: the lottery prize id (-1 for none), the amount, the state and the
 * date.
 */
public class HistoryEntry {
	private int lotteryPrizeId;
	/**
	 * Stored as an int with no sign or range check.
	 */
	private int amount;
	private int status;
	private String date;

	public HistoryEntry(int lotteryPrizeId, int amount, int status, String date) {
		this.lotteryPrizeId = lotteryPrizeId;
		this.amount = amount;
		this.status = status;
		this.date = date;
	}

	public int getLotteryPrizeId() {
		return lotteryPrizeId;
	}

	public int getAmount() {
		return amount;
	}

	public int getStatus() {
		return status;
	}

	public String getDate() {
		return date;
	}
}
