/*
 * Lays out a word-search style puzzle: a square grid of letter cells placed by absolute margins in
 * a RelativeLayout, then rows of empty boxes below it, one box per character of each hidden word.
 * Cell size comes from the fixed grid width and the row count. Hint words are packed into rows of
 * at most 16 characters.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class WordPuzzleView {
	private Context context;
	private AppState appState = AppState.getInstance();
	private LinearLayout rootLayout;
	private LinearLayout.LayoutParams rowParams;

	private RelativeLayout.LayoutParams cellParams;
	private String[][] letters;
	private TextView[][] cells;
	private int[] gridSize = new int[2]; // 0 row, 1 col
	private int cellSize = 0;
	private int gridWidth = 0;

	public WordPuzzleView(Context context) {
		this.context = context;
	}

	/**
	 * letters must have at least one row, and every row must be at least as long as the first,
	 * because the column count is taken from letters[0] and indexed in every row.
	 */
	public LinearLayout buildPuzzle(String[][] letters, String[] words) {
		gridWidth = AppUtils.scaleWidth(546);
		
		rowParams = new LinearLayout.LayoutParams(gridWidth,
				0, 1);
		rootLayout = new LinearLayout(context);
		rootLayout.setClipChildren(false);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(rowParams);

		// When either argument is null, the root comes back empty, with only its size set.
		if (letters == null || words == null)
			return rootLayout;

		// The grid container is square, gridWidth on each side.
		rowParams = new LinearLayout.LayoutParams(
				gridWidth, gridWidth);
		RelativeLayout gridLayout = new RelativeLayout(context);
		gridLayout.setLayoutParams(rowParams);
		rootLayout.addView(gridLayout);
		
		rowParams = new LinearLayout.LayoutParams(gridWidth,
				0, 1);
		rowParams.topMargin = AppUtils.scaleWidth(40);
		LinearLayout wordsLayout = new LinearLayout(context);
		wordsLayout.setLayoutParams(rowParams);
		wordsLayout.setGravity(Gravity.CENTER);
		wordsLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(wordsLayout);

		this.letters = letters;
		gridSize[0] = letters.length;
		gridSize[1] = letters[0].length;

		// add cell puzzle letters
		cells = new TextView[gridSize[0]][gridSize[1]];
		// The width minus the gaps between rows is split by the row count, and integer division
		// drops the remainder. For example, with an unscaled width of 546, a gap of 10 and 5 rows,
		// (546 - 40) / 5 = 101. The same size is used across, so the grid fits gridWidth when
		// there are as many columns as rows.
		cellSize = (gridWidth - ((gridSize[0]-1) * AppUtils.scaleWidth(10)))/gridSize[0];

		for (int i = 0; cells.length > i; i++) {
			for (int j = 0; cells[i].length > j; j++) {
				cellParams = new RelativeLayout.LayoutParams(
						cellSize,
						cellSize);
				// Both branches equal j * (cellSize + gap), since j = 0 gives 0. For example, j =
				// 2 with cellSize 101 and gap 10 gives 222.
				if (j == 0)
					cellParams.leftMargin = cellSize * j;
				else
					cellParams.leftMargin = cellSize * j + AppUtils.scaleWidth(10) * j;
				
				if (i == 0)
					cellParams.topMargin = cellSize * i;
				else
					cellParams.topMargin = cellSize * i + AppUtils.scaleWidth(10) * i;
				
				cells[i][j] = new TextView(context);
				cells[i][j].setLayoutParams(cellParams);
				cells[i][j].setPadding(0, 0, 0, 0);
				cells[i][j].setGravity(Gravity.CENTER);
				cells[i][j].setBackgroundColor(Color.WHITE);
				// Letter text is half the cell's pixel size.
				cells[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (cellSize * 0.5));
				cells[i][j].setTypeface(appState.typeface);
				cells[i][j].setTextColor(Color.DKGRAY);
				// This drawable replaces the plain white background set just above.
				cells[i][j].setBackgroundResource(R.drawable.puzzle_game_word_bg);
				gridLayout.addView(cells[i][j]);
				cells[i][j].setText(this.letters[i][j]);
			}
		}
		// end add cell puzzle letters
		
		// add view for word hint
		LinearLayout[][] wordLayout = new LinearLayout[words.length][];
		// curWordLength counts the characters already placed on the current hint row.
		int curWordLength = 0;
		rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				AppUtils.scaleWidth(50));
		LinearLayout _wordLayout = new LinearLayout(context);
		_wordLayout.setLayoutParams(rowParams);
		_wordLayout.setGravity(Gravity.CENTER);
		wordsLayout.addView(_wordLayout);
		for(int i = 0; words.length > i; i ++){
			// A new row starts when the next word would push the count past 16. For example, words
			// of 5, 6 and 6 letters give 5, then 11, then 17 > 16, so the third word starts a new
			// row at 6. A first word longer than 16 leaves the initial row empty.
			if(words[i].length()+curWordLength>16){
				rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						AppUtils.scaleWidth(50));
				_wordLayout = new LinearLayout(context);
				_wordLayout.setLayoutParams(rowParams);
				_wordLayout.setGravity(Gravity.CENTER);
				wordsLayout.addView(_wordLayout);
				curWordLength = words[i].length();
			}
			else{
				curWordLength += words[i].length();
			}
				
			rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			rowParams.rightMargin = AppUtils.scaleWidth(20);
			LinearLayout wordHintLayout = new LinearLayout(context);
			wordHintLayout.setLayoutParams(rowParams);
			wordHintLayout.setGravity(Gravity.CENTER);
			_wordLayout.addView(wordHintLayout);
			
			char[] chars = words[i].toCharArray();
			wordLayout[i] = new LinearLayout[chars.length];
			
			for(int j = 0; chars.length > j; j ++){
				// Hint boxes are 26 units for grids with 5 or more rows and 40 units for smaller
				// ones.
				if(gridSize[0] >= 5) 
					rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(26),
							AppUtils.scaleWidth(26));
				else
					rowParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(40),
						AppUtils.scaleWidth(40));
				// Every box but the first in a word gets a 6-unit gap on its left.
				if(j != 0)
					rowParams.leftMargin = AppUtils.scaleWidth(6);
				wordLayout[i][j] = new LinearLayout(context);
				wordLayout[i][j].setLayoutParams(rowParams);

				wordLayout[i][j].setBackgroundResource(R.drawable.puzzle_game_share_hint_char_bg);
				wordHintLayout.addView(wordLayout[i][j]);
			}
		}
		// end add view for word hint

		return rootLayout;
	}
}
