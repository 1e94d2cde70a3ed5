package com.solriren.cashenglish.main.model;

/**
 * Holds one label string, which may be null.
 */
public class Label {
	private String label;
	
	public Label(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
}
