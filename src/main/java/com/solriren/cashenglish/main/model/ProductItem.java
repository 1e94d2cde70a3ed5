/*
 * Holds one shop product with two mutable values, priceText and remainingTime, and no rule linking
 * them; all other fields, such as type and bonus, stay as constructed.
 */
package com.solriren.cashenglish.main.model;

/**
 * A coin shop product. The price text starts as a placeholder until the store price is set; the
 * remaining time of a period event counts down in seconds.
 */
public class ProductItem {
	private String type;
	private String productId;
	private String iconUrl;
	private String name;
	private String priceText;
	private String eventName;
	private String eventLabel;
	private String eventLabelImageUrl;
	/**
	 * A long with no clamp in setRemainingTime, so a countdown run past zero is stored as a
	 * negative number.
	 */
	private long remainingTime;
	/**
	 * A plain int read back by getBonus; no unit or range is enforced here.
	 */
	private int bonus;

	public ProductItem(String type, String productId, String iconUrl, String name, String priceText,
			String eventName, String eventLabel, String eventLabelImageUrl, long remainingTime, int bonus) {
		this.type = type;
		this.productId = productId;
		this.iconUrl = iconUrl;
		this.name = name;
		this.priceText = priceText;
		this.eventName = eventName;
		this.eventLabel = eventLabel;
		this.eventLabelImageUrl = eventLabelImageUrl;
		this.remainingTime = remainingTime;
		this.bonus = bonus;
	}

	public String getType() {
		return type;
	}

	public String getProductId() {
		return productId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getPriceText() {
		return priceText;
	}

	/**
	 * Replaces the text on this same object, so any list holding it sees the new price.
	 */
	public void setPriceText(String priceText) {
		this.priceText = priceText;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventLabel() {
		return eventLabel;
	}

	public String getEventLabelImageUrl() {
		return eventLabelImageUrl;
	}

	public long getRemainingTime() {
		return remainingTime;
	}

	public void setRemainingTime(long remainingTime) {
		this.remainingTime = remainingTime;
	}

	public int getBonus() {
		return bonus;
	}
}
