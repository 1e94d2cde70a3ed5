package com.solriren.cashenglish.main.model;

/**
 * Holds one count that cannot change.
 */
public class Counter {
	private int count;
	
	public Counter(int count) {
		this.count = count;
	}
	
	public int getCount() {
		return count;
	}
}
