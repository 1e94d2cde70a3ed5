package com.solriren.cashenglish.main.model;

import java.util.ArrayList;

/**
 * Holds product sections and rewards. Either list may be null, and the lists are stored as given,
 * not copied.
 */
public class ContentData {
	private ArrayList<ProductItem> sections = null;
	private ArrayList<RewardItem> rewards = null;
	
	public ContentData(ArrayList<ProductItem> sections, ArrayList<RewardItem> rewards) {
		this.sections = sections;
		this.rewards = rewards;
	}

	public ArrayList<ProductItem> getSections() {
		return sections;
	}

	public ArrayList<RewardItem> getRewards() {
		return rewards;
	}
	
	public void setRewards(ArrayList<RewardItem> rewards) {
		this.rewards = rewards;
	}
}
