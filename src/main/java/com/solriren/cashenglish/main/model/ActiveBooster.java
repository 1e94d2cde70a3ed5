/*
 * Pairs a booster item id, fixed once built, with a countdown of seconds that callers lower
 * through setRemainingSeconds, the only place the floor at zero applies.
 */
package com.solriren.cashenglish.main.model;

/**
 * The booster item in use and its seconds left. setRemainingSeconds never stores a negative value,
 * though the constructor stores any value it is given.
 */
public class ActiveBooster {
	private String itemId;
	/**
	 * Can be negative only when the constructor was given a negative value.
	 */
	private long remainingSeconds;

	public ActiveBooster(String itemId, long remainingSeconds) {
		this.itemId = itemId;
		this.remainingSeconds = remainingSeconds;
	}

	public String getItemId() {
		return itemId;
	}

	public long getRemainingSeconds() {
		return remainingSeconds;
	}
	
	public void setRemainingSeconds(long remainingSeconds){
		// Zero and negative values are both stored as 0.
		if (remainingSeconds <= 0)
			this.remainingSeconds = 0;
		else
			this.remainingSeconds = remainingSeconds;
	}

}
