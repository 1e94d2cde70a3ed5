/*
 * Holds one vocabulary package fixed at construction; the selected flag is stored but has no
 * getter or setter, so it cannot be read or changed through this class.
 */
package com.solriren.cashenglish.main.model;

/**
 * A vocabulary package: id, cover image, name and whether it starts selected.
 */
public class VocabPackage {
	private String id;
	private String imageUrl;
	private String name;
	private boolean selected;

	public VocabPackage(String id, String imageUrl, String name, boolean selected) {
		this.id = id;
		this.imageUrl = imageUrl;
		this.name = name;
		this.selected = selected;
	}

	public String getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}
}
