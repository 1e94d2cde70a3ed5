/*
 * Decides by exhaustive depth-first search whether a list of words can all be cleared from a
 * letter grid. solve settles the grid, then searchFrom traces each remaining word letter by
 * letter: the first letter may be anywhere, and each next letter must be in one of the eight cells
 * around the previous one, without reusing a cell. A fully traced word is blanked out and the grid
 * is settled again so letters drop into the gaps. The search then recurses on the words left, and
 * the shared found flag stops every branch once all words are gone.
 */
package com.solriren.cashenglish.wordslide.solver;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * 단어 클리어가 가능한지 판별한다.
 * 
 *
 */
public class WordPathSolver {

	/**
	 * Set by any branch that clears every word and checked on entry to searchFrom, so all
	 * remaining branches return at once; solve resets it so an instance can be reused.
	 */
	private boolean found = false;
	private int count = 0;

	public boolean solve(String[] words, String[][] map) {
		found = false;
		
		// Gaps already in the input are closed before searching, so the starting grid matches what
		// the player sees after gravity.
		String[][] settledMap = settle(map);
		
		// Tries each word as the first to clear; null entries count as already cleared.
		for (int i = 0; i < words.length; i++) {
			if (words[i] == null) {
				continue;
			}
	
			searchFrom(words, settledMap, i, 0, null, null);
		}

		return found;
	}
	
	private void searchFrom(String[] words, String[][] map, int wordIndex,
			int charIndex, int[] prevCoords, ArrayList<int[]> path) {

		if (found) {
			return;
		}
		
		// Each call works on its own copy of the array, so nulling a cleared word does not leak
		// into sibling branches that still need that word.
		String[] newWords = words.clone();
		
		// While charIndex is inside the word, the next letter is matched; once it passes the last
		// letter the word is fully traced and the else branch removes it.
		if (newWords.length > wordIndex && newWords[wordIndex].length() > charIndex) {
			String nextLetter = newWords[wordIndex].substring(charIndex, charIndex+1);
			ArrayList<int[]> coords = null;
			if (prevCoords == null) {
				// find letter from all the cells
				coords = findCells(map, nextLetter);
			} else {
				// find letter from the cells around the last used cell
				coords = findAdjacentCells(map, nextLetter, prevCoords);
			}
			
			if (path == null) {
				path = new ArrayList<int[]>();
			}
			
			if (coords.size() > 0) {
			
				for (int i = 0; i < coords.size(); i++) {
					
					int[] coord = coords.get(i);
					
					// A cell may appear only once in a word's path, so a word like "AA" needs two
					// distinct neighbouring A cells.
					if (containsCell(path, coord)) {
						continue;
					}
					
					// The path is copied per branch so that alternative cells for the same letter
					// each extend an independent path.
					ArrayList<int[]> newPath = (ArrayList<int[]>)path.clone();
					newPath.add(coord);
					searchFrom(newWords, map, wordIndex, charIndex+1, coord, newPath);

				}	
			}
			
		} else {
			// Runs when every letter of the word is matched; path is still null only for an
			// empty word, which makes the loop over it throw.
			String[][] newMap = settleAfterRemoving(map, path);
			// Removal works on a fresh settled grid and the cloned word list, so backtracking to
			// another choice leaves the caller's map and words untouched.
			newWords[wordIndex] = null;
			
			if (isBoardCleared(newWords)) {
				found = true;
				return;
			} else {
				// With words left, any of them may be cleared next, so every clearing order is
				// explored; the work grows factorially with the word count.
				for (int i = 0; i < newWords.length; i++) {
					if (newWords[i] != null) {
						searchFrom(newWords, newMap, i, 0, null, null);
					}
				}
			}
			
		}
	}
	
	private boolean containsCell(ArrayList<int[]> path, int[] coord) {
		
		for (int[] loc : path) { 
			if (loc[0] == coord[0] && loc[1] == coord[1]) { 
				return true; 
			}
		}
		
		return false;
	}
	
	private boolean isBoardCleared(String[] words) {
		for (int i = 0; i < words.length; i++) {
			if (words[i] != null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 빈공간이 있는 map 을 settle 해준다.
	 * @param map
	 */
	public String[][] settle(String[][] map) {
		// Copies the map into a fresh array of the same size so the caller's grid is never
		// changed; the width is taken from row 0.
		int[] mapDimensions = new int[] { map.length, map[0].length };
		String[][] result = (String[][]) Array
				.newInstance(String.class, mapDimensions);

		for (int j = 0; j < map.length; j++) {
			for (int k = 0; k < map[j].length; k++) {
				result[j][k] = map[j][k];
			}
		}

		try {
			//settle map
			for (int i = result.length - 1; i >= 0; i--) {
				for (int j = result[i].length - 1; j >= 0; j--) {

					// Column i is scanned from the bottom row up, and an empty cell takes the
					// nearest letter above it, leaving "" behind. Example column top to bottom A,
					// "", B, "": B drops to row 3, then A to row 2, giving "", "", A, B. Row 0 is
					// skipped because nothing lies above it.
					if (result[j][i].equals("") && j > 0) {
						for (int k = j; k >= 0; k--) {
							if (!result[k][i].equals("")) {
								result[j][i] = result[k][i];
								result[k][i] = "";
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// A null cell makes equals throw; the trace is printed and the partly settled copy is
			// returned.
			e.printStackTrace();
		}

		return result;
	}
	
	public String[][] settleAfterRemoving(String[][] map, ArrayList<int[]> removedCellLocations) {
		
		int[] mapDimensions = new int[] { map.length,
				map[0].length };
		String[][] result = (String[][]) Array.newInstance(
				String.class, mapDimensions);

		for (int j = 0; j < map.length; j++) {
			for (int k = 0; k < map[j].length; k++) {
				result[j][k] = map[j][k];
			}
		}
		
		// Every cell of the traced word is blanked before settling, so the letters above it fall
		// into the gaps.
		for (int i = 0; i < removedCellLocations.size(); i++) {
			result[removedCellLocations.get(i)[0]][removedCellLocations.get(i)[1]] = "";
		}

		try {
			// settle map
			for (int i = result.length - 1; i >= 0; i--) {
				for (int j = result[i].length - 1; j >= 0; j--) {

					if (result[j][i].equals("") && j > 0) {
						for (int k = j; k >= 0; k--) {
							if (!result[k][i].equals("")) {
								result[j][i] = result[k][i];
								result[k][i] = "";
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return result;
	}

	private ArrayList<int[]> findCells(String[][] map, String letter) {

		ArrayList<int[]> result = new ArrayList<int[]>();

		for (int i = 0; i < map.length; i++) {
			for (int j = 0; j < map[i].length; j++) {
				// Cells hold single-letter strings; empty cells never match because letter is
				// always one character.
				if (map[i][j].equals(letter)) {
					result.add(new int[] { i, j });
				}
			}
		}
		return result;
	}

	/**
	 * Checks the eight cells around prevIndex, skipping any outside the grid; the order of these
	 * checks sets the order in which searchFrom tries branches.
	 */
	private ArrayList<int[]> findAdjacentCells(String[][] map, String letter,
			int[] prevIndex) {

		int i = prevIndex[0]; // row
		int j = prevIndex[1]; // column

		ArrayList<int[]> result = new ArrayList<int[]>();

		// top left
		if (i - 1 >= 0 && j - 1 >= 0) {
			if (map[i - 1][j - 1].equals(letter)) {
				result.add(new int[] { i - 1, j - 1 });
			}
		}

		// left
		if (j - 1 >= 0) {
			if (map[i][j - 1].equals(letter)) {
				result.add(new int[] { i, j - 1 });
			}
		}

		// bottom left
		if (i + 1 < map.length && j - 1 >= 0) {
			if (map[i + 1][j - 1].equals(letter)) {
				result.add(new int[] { i + 1, j - 1 });
			}
		}

		// bottom
		if (i + 1 < map.length) {
			if (map[i + 1][j].equals(letter)) {
				result.add(new int[] { i + 1, j });
			}
		}

		// bottom right
		if (i + 1 < map.length && j + 1 < map[i + 1].length) {
			if (map[i + 1][j + 1].equals(letter)) {
				result.add(new int[] { i + 1, j + 1 });
			}
		}

		// right
		if (j + 1 < map[i].length) {
			if (map[i][j + 1].equals(letter)) {
				result.add(new int[] { i, j + 1 });
			}
		}

		// top right
		if (i - 1 >= 0 && j + 1 < map[i].length) {
			if (map[i - 1][j + 1].equals(letter)) {
				result.add(new int[] { i - 1, j + 1 });
			}
		}

		// top
		if (i - 1 >= 0) {
			if (map[i - 1][j].equals(letter)) {
				result.add(new int[] { i - 1, j });
			}
		}

		return result;
	}

}
