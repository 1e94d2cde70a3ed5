/*
 * Checks WordPathSolver on small letter grids: whether solve accepts a word list traced cell to
 * cell, and how settleAfterRemoving refills cells that were removed.
 */
package com.solriren.cashenglish.wordslide.solver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import org.junit.Test;

public class WordPathSolverTest {

	/**
	 * Splits each row string into one-letter strings, so board("DOC") gives {"D","O","C"}. Rows
	 * are not forced to the same length.
	 */
	private static String[][] board(String... rows) {
		String[][] map = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			map[i] = rows[i].split("");
		}
		return map;
	}

	@Test
	public void solvesWhenEveryWordHasAPathAfterTheLettersFall() {
		// CAT down the diagonal and left column; DOG is only traceable once CAT's cells are gone
		// and the letters above have fallen.
		String[][] map = board("DOC", "GAX", "TXX");
		assertTrue(new WordPathSolver().solve(new String[] { "CAT", "DOGXXX" }, map));
	}

	@Test
	public void failsWhenALetterIsNotNextToTheLastOne() {
		String[][] map = board("CXA", "XXX", "XXT");
		assertFalse(new WordPathSolver().solve(new String[] { "CAT", "XXXXXX" }, map));
	}

	@Test
	public void removedCellsAreFilledFromAbove() {
		ArrayList<int[]> removed = new ArrayList<int[]>();
		removed.add(new int[] { 2, 0 });
		// {2, 0} is row 2, column 0, which holds the E. A and C each drop one row, and the emptied
		// top cell becomes an empty string. Columns 1 and 2 stay as they were.
		String[][] settled = new WordPathSolver().settleAfterRemoving(board("ABX", "CDX", "EFX"), removed);
		assertArrayEquals(new String[] { "", "B", "X" }, settled[0]);
		assertArrayEquals(new String[] { "A", "D", "X" }, settled[1]);
		assertArrayEquals(new String[] { "C", "F", "X" }, settled[2]);
	}
}
