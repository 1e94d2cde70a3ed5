/*
 * Holds one puzzle with no setters; the answers stay as raw text here, so whatever reads them must
 * parse the JSON itself.
 */
package com.solriren.cashenglish.main.model;

/**
 * One word slide puzzle: its id, the board letters, the answers (a JSON array text), the hint
 * cost in coins and the tickets it rewards.
 */
public class Stage {
	/**
	 * PackageItem's constructor matches this id against its last cleared id to count cleared
	 * stages.
	 */
	private int id;
	private String letters;
	private String answers;
	private int hintCost;
	private int points;

	public Stage(int id, String letters, String answers, int hintCost, int points) {
		this.id = id;
		this.letters = letters;
		this.answers = answers;
		this.hintCost = hintCost;
		this.points = points;
	}

	public int getId() {
		return id;
	}

	public String getLetters() {
		return letters;
	}

	public String getAnswers() {
		return answers;
	}

	public int getHintCost() {
		return hintCost;
	}

	public int getPoints() {
		return points;
	}
}
