package com.solriren.cashenglish.main.model;

import java.util.ArrayList;

/**
 * A group of word slide packages. The message is the group's grid size, shown beside its name.
 */
public class CoinEntry {
	private int id;
	private String name;
	private String message;
	private ArrayList<PackageItem> packages;

	public CoinEntry(int id, String name, String message, ArrayList<PackageItem> packages) {
		this.id = id;
		this.name = name;
		this.message = message;
		this.packages = packages;
	}

	public String getName() {
		return name;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<PackageItem> getPackages() {
		return packages;
	}
}
