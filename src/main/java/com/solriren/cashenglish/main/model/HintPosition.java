/*
 * Holds one x, y pair with no setters, so a different cell needs a new object.
 */
package com.solriren.cashenglish.main.model;

/**
 * The board cell of an unlocked hint.
 */
public class HintPosition {
	private int x;
	private int y;

	public HintPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
}
