/*
 * Wraps one label string fixed at construction; the class itself does not check that the label is
 * one of the three named kinds.
 */
package com.solriren.cashenglish.main.model;

/**
 * A card of the home screen's pager, by its label ("RoundInfo", "WordSlide" or "CrazyCount").
 */
public class HomeCard {
	private String label;
	
	public HomeCard(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
