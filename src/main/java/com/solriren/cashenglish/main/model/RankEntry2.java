package com.solriren.cashenglish.main.model;

/**
 * A withdraw option: its code (sent as the withdraw type), category (group), name, description
 * (region), icon and the minimum cash it needs.
 */
public class RankEntry2 {
	private int id;
	private String code;
	private String category;
	private String name;
	private String description;
	private String imageUrl;
	private int minAmount;

	public RankEntry2(int id, String code, String category, String name, String description, String imageUrl, int minAmount) {
		this.id = id;
		this.code = code;
		this.category = category;
		this.name = name;
		this.description = description;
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

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getMinAmount() {
		return minAmount;
	}
}
