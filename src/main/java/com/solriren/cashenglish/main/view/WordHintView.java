/*
 * Lays out a set of words as rows of fixed-size letter boxes. Each box holds its letter's text,
 * hidden until revealChars shows it, and hideChars and showChars animate all boxes away and back.
 * createView must run first: it fills charBoxes and charTexts, indexed by word and then letter
 * regardless of which row a word lands in, and every other method reads those arrays. A row takes
 * words until adding the next one would pass 16 letters.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class WordHintView {

	private Context context;
	private RelativeLayout.LayoutParams rootParams;
	private LinearLayout.LayoutParams params;
	private AppState appState = AppState.getInstance();
	private LinearLayout container;
	/**
	 * charBoxes[w][c] is the background box for letter c of word w, and charTexts[w][c] is the
	 * text inside it. Both have one row per entry of texts.
	 */
	private LinearLayout[][] charBoxes;
	private TextView[][] charTexts;

	public WordHintView(Context context) {
		this.context = context;
	}

	public LinearLayout createView(String[] texts) {
		rootParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		container = new LinearLayout(context);
		container.setLayoutParams(rootParams);
		container.setGravity(Gravity.CENTER);
		container.setOrientation(LinearLayout.VERTICAL);
		charBoxes = new LinearLayout[texts.length][];
		charTexts = new TextView[texts.length][];

		// char layout
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(80));
		// First row, created up front so the first words have a row to go into.
		LinearLayout char_layout = new LinearLayout(context);
		char_layout.setLayoutParams(params);
		char_layout.setGravity(Gravity.CENTER);
		container.addView(char_layout);

		// Letters already placed in the current row.
		int length = 0;
		// Example with word lengths 7, 6 and 5: the count goes 7, then 13, and adding 5 would give
		// 18, so the third word opens a new row and the count restarts at 5.
		for (int i = 0; texts.length > i; i++) {
			// start a new row when the word would push the row past 16 chars
			if (texts[i].length() + length > 16) {
				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						AppUtils.scaleWidth(80));
				char_layout = new LinearLayout(context);
				char_layout.setLayoutParams(params);
				char_layout.setGravity(Gravity.CENTER);
				container.addView(char_layout);
				length = texts[i].length();
			} else {
				length += texts[i].length();
			}
			params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// The 40 gap after each word is not counted toward the 16-letter limit.
			params.rightMargin = AppUtils.scaleWidth(40);
			LinearLayout base_layout = new LinearLayout(context);
			base_layout.setLayoutParams(params);
			base_layout.setGravity(Gravity.CENTER);
			char_layout.addView(base_layout);
			char[] chars = texts[i].toCharArray();
			charBoxes[i] = new LinearLayout[chars.length];
			charTexts[i] = new TextView[chars.length];
			for (int j = 0; chars.length > j; j++) {
				params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(60), AppUtils.scaleWidth(60));
				// Only letters after the first get a left gap, so a word has no leading space.
				if (j != 0) params.leftMargin = AppUtils.scaleWidth(6);
				charBoxes[i][j] = new LinearLayout(context);
				charBoxes[i][j].setLayoutParams(params);
				charBoxes[i][j].setBackgroundResource(R.drawable.puzzle_game_hint_char_bg);
				base_layout.addView(charBoxes[i][j]);

				params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				charTexts[i][j] = new TextView(context);
				charTexts[i][j].setLayoutParams(params);
				charTexts[i][j].setText(chars[j] + "");
				charTexts[i][j].setBackgroundResource(R.drawable.puzzle_game_word_bg);
				charTexts[i][j].setGravity(Gravity.CENTER);
				// Each letter starts hidden while its box background still shows, so the hint
				// gives the word's length without its letters.
				charTexts[i][j].setVisibility(View.INVISIBLE);
				charTexts[i][j].setTypeface(appState.typeface);
				charTexts[i][j].setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.color_black));
				charTexts[i][j].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
				charBoxes[i][j].addView(charTexts[i][j]);
			}
		}
		return container;
	}

	/**
	 * Removes the container from its parent. The container must be attached, and its parent must
	 * be a RelativeLayout, or this throws.
	 */
	public void detach() {
		((RelativeLayout) container.getParent()).removeView(container);
	}

	/**
	 * Reveals one char of a word, or all chars of the word if indexOfChar is -1.
	 * @param wordNumber index of the word
	 * @param indexOfChar index of the char, or -1 for all chars
	 */
	public void revealChars(int wordNumber, int indexOfChar) {
		// Any exception, such as an out-of-range word or letter index, is caught and printed, so a
		// bad index only logs.
		try {
			// One Animation instance is shared by every letter revealed in this call, so they
			// animate together.
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_show_clear_word);
			if (indexOfChar == -1) {
				for (int i = 0; charTexts[wordNumber].length > i; i++) {
					charTexts[wordNumber][i].startAnimation(anim);
					charTexts[wordNumber][i].setVisibility(View.VISIBLE);
				}
			} else {
				charTexts[wordNumber][indexOfChar].startAnimation(anim);
				charTexts[wordNumber][indexOfChar].setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Sets every box to GONE, collapsing the rows. The letter texts keep their own visibility, so
	 * isCharVisible is unaffected and revealed letters reappear with showChars.
	 */
	public void hideChars() {
		try {
			for (int i = 0; charBoxes.length > i; i++) {
				for (int j = 0; charBoxes[i].length > j; j++) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_remove_word);
					charBoxes[i][j].startAnimation(anim);
					charBoxes[i][j].setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Each box gets its own fade-in animation. Letters not yet revealed stay hidden inside their
	 * boxes.
	 */
	public void showChars() {
		try {
			for (int i = 0; charBoxes.length > i; i++) {
				for (int j = 0; charBoxes[i].length > j; j++) {
					Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_show_clear_word);
					charBoxes[i][j].startAnimation(anim);
					charBoxes[i][j].setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {e.printStackTrace();}
	}

	/**
	 * Indexes at or beyond the end report true, so a letter that does not exist counts as
	 * revealed. Only the text's visibility is checked, not whether hideChars has collapsed its
	 * box.
	 */
	public boolean isCharVisible(int indexOfWord, int indexOfChar) {
		if (charTexts.length <= indexOfWord) return true;
		if (charTexts[indexOfWord].length <= indexOfChar) return true;
		return charTexts[indexOfWord][indexOfChar].getVisibility() == View.VISIBLE;
	}
}
