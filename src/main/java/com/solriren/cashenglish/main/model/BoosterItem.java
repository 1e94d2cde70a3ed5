/*
 * Keeps an owned booster's id and name fixed and lets callers change only the count.
 */
package com.solriren.cashenglish.main.model;

/**
 * An item (booster) and how many of it the user owns.
 */
public class BoosterItem {
	private String id;
	private String name;
	private int count;

	public BoosterItem(String id, String name, int count) {
		this.id = id;
		this.name = name;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	/**
	 * No bound is checked, so a count below zero is stored as given.
	 */
	public void setCount(int count) {
		this.count = count;
	}
}
