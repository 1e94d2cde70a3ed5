/*
 * Holds one coin-earning action; no rule in the class ties the activation flag or the coin reward
 * to the countdown, which is the one value callers update.
 */
package com.solriren.cashenglish.main.model;

/**
 * A coin-earning action: its code (such as "WA"), its title, whether it is active (0 is not), the
 * seconds left until it can be taken again and the coins it gives. Only the seconds left change after
 * the object is built.
 */
public class CoinAction {
	private String action;
	private String title;
	private int activated;
	private long remainingSeconds;
	private int coin;
	
	public CoinAction(String action, String title, int activated, long remainingSeconds, int coin) {
		this.action = action;
		this.title = title;
		this.activated = activated;
		this.remainingSeconds = remainingSeconds;
		this.coin = coin;
	}
	
	public String getAction() {
		return action;
	}

	public String getTitle() {
		return title;
	}

	public int getActivated() {
		return activated;
	}
	
	public long getRemainingSeconds() {
		return remainingSeconds;
	}
	
	public int getCoin() {
		return coin;
	}
	
	/**
	 * Unlike ActiveBooster, this setter does not clamp, so a countdown run past zero, e.g. to -3,
	 * is stored as -3.
	 */
	public void setRemainingSeconds(long remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
	}
}
