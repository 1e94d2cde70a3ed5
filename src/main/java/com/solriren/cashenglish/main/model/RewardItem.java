package com.solriren.cashenglish.main.model;

/**
 * Reward entry with a title, a subtitle, a cash amount, a long timestamp and a state. Only the
 * timestamp can change after the object is built.
 */
public class RewardItem {
	private String title;
	private String subtitle;
	private int cash;
	private long timestamp;
	private int state;
	
	public RewardItem(String title, String subtitle, int cash, long timestamp, int state) {
		this.title = title;
		this.subtitle = subtitle;
		this.cash = cash;
		this.timestamp = timestamp;
		this.state = state;
	}
	
	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getCash() {
		return cash;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public int getState() {
		return state;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
