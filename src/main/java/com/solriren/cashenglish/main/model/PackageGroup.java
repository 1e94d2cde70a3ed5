/*
 * Groups packages under a name and grid size with no setters; the package list is returned as the
 * same reference that is stored, so changes a caller makes to it show up in the group.
 */
package com.solriren.cashenglish.main.model;

import java.util.ArrayList;

/**
 * A group of word slide packages, with the grid size of its boards, shown beside its name.
 */
public class PackageGroup {
	/**
	 * Stored but not exposed by any getter.
	 */
	private int id;
	private String name;
	private String gridSize;
	private ArrayList<PackageItem> packages;

	public PackageGroup(int id, String name, String gridSize, ArrayList<PackageItem> packages) {
		this.id = id;
		this.name = name;
		this.gridSize = gridSize;
		this.packages = packages;
	}

	public String getName() {
		return name;
	}

	public String getGridSize() {
		return gridSize;
	}

	public ArrayList<PackageItem> getPackages() {
		return packages;
	}
}
