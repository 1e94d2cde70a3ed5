/*
 * Holds one withdraw choice with no setters; getMinAmount gives the cash floor as an int, and the
 * class itself compares it with nothing.
 */
package com.solriren.cashenglish.main.model;

/**
 * A withdraw option: its code (sent as the withdraw type), category (group), name, region, icon
 * and the minimum cash it needs.
 */
public class WithdrawOption {
	/**
	 * Stored but not exposed by any getter.
	 */
	private int id;
	/**
	 * A String, separate from the int id; nothing links the two.
	 */
	private String code;
	private String category;
	private String name;
	private String region;
	private String imageUrl;
	private int minAmount;

	public WithdrawOption(int id, String code, String category, String name, String region, String imageUrl, int minAmount) {
		this.id = id;
		this.code = code;
		this.category = category;
		this.name = name;
		this.region = region;
		this.imageUrl = imageUrl;
		this.minAmount = minAmount;
	}

	public String getCode() {
		return code;
	}

	public String getCategory() {
		return category;
	}

	public String getName() {
		return name;
	}

	public String getRegion() {
		return region;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getMinAmount() {
		return minAmount;
	}
}
