/*
 * Wraps one prize id that cannot change after construction.
 */
package com.solriren.cashenglish.main.model;

/**
 * The id of a lottery prize the user has liked.
 */
public class LikedPrize {
	private int prizeId;
	
	public LikedPrize(int prizeId) {
		this.prizeId = prizeId;
	}
	
	public int getPrizeId() {
		return prizeId;
	}
}
