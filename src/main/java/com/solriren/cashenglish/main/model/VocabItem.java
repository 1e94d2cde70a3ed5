/*
 * Holds one vocabulary word with only the favourite flag mutable, so toggling a favourite updates
 * this object in place; the examples stay raw JSON text that readers must parse.
 */
package com.solriren.cashenglish.main.model;

/**
 * One vocabulary word: package id, id, word, meaning, image, examples (a JSON array text), sound
 * and whether it is a favourite.
 */
public class VocabItem {
	/**
	 * Ties the word to a VocabPackage by that package's string id; nothing here checks that such a
	 * package exists.
	 */
	private String packageId;
	private String id;
	private String word;
	private String meaning;
	private String imageUrl;
	private String examples;
	private String soundUrl;
	private boolean favorite;

	public VocabItem(String packageId, String id, String word, String meaning, String imageUrl, String examples, String soundUrl, boolean favorite) {
		this.packageId = packageId;
		this.id = id;
		this.word = word;
		this.meaning = meaning;
		this.imageUrl = imageUrl;
		this.examples = examples;
		this.soundUrl = soundUrl;
		this.favorite = favorite;
	}

	public String getPackageId() {
		return packageId;
	}

	public String getId() {
		return id;
	}

	public String getWord() {
		return word;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getExamples() {
		return examples;
	}

	public String getSoundUrl() {
		return soundUrl;
	}

	public boolean isFavorite() {
		return favorite;
	}

	/**
	 * Changes only this object; nothing here saves the change elsewhere.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
}
