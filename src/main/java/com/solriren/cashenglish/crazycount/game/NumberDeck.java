/*
 * Holds the current level's bounds, the mode of the current round and the numbers in the order
 * they must be tapped. dealRound or dealTutorialRound sets that order through setTargets. Each tap
 * then goes through checkAnswer, which either advances progress or sends it back to 0, and
 * isCleared reports when every number has been tapped. setLevel must be given a level before the
 * first dealRound, since bounds starts null.
 */
package com.solriren.cashenglish.crazycount.game;

import com.solriren.cashenglish.crazycount.model.RandomBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Deals the number rounds of the current level and checks the taps. Mode 0 (green) is tapped from
 * the smallest number to the largest, mode 1 (red) from the largest to the smallest; a wrong tap
 * starts the round over.
 */
public class NumberDeck {
    /**
     * Number of cells on the board; each round is padded with null up to this size.
     */
    private static final int CELL_COUNT = 10;

    // count = numbers in a round, then the range of the numbers and the range of the mode.
    private RandomBounds bounds = null;
    private int mode = 0;
    /**
     * The round's words sorted by numeric value, reversed in mode 1; this is the tap order
     * checkAnswer follows.
     */
    private ArrayList<String> targets = new ArrayList<String>();
    /**
     * Index into targets of the next number expected.
     */
    private int progress = 0;

    /**
     * level is {"count": numbers in a round (at most 10), "min", "max": inclusive range}; a null
     * level (no such key in the settings) keeps the level before it.
     */
    public void setLevel(JSONObject level) {
        if (level == null) {
            return;
        }
        // If a key is missing or not an int, the exception is caught and the previous bounds stay
        // in place.
        try {
            bounds = new RandomBounds(level.getInt("count"), level.getInt("min"),
                    level.getInt("max"), 0, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The tutorial shows 1, 2, 3 in order: step 0 in green, step 1 in red.
     */
    public ArrayList<String> dealTutorialRound(int step) {
        ArrayList<String> words = new ArrayList<String>();
        words.add("1");
        words.add("2");
        words.add("3");
        setTargets(step, words);
        return words;
    }

    /**
     * A new round of 10 cells: the level's count of distinct numbers, then null (empty) cells.
     */
    public ArrayList<String> dealRound() {
        ArrayList<String> words = new ArrayList<String>();
        // Draws until count distinct strings are found, throwing duplicates away. The min to max
        // range must hold at least count numbers, or this loop cannot end.
        while (bounds.getCount() > words.size()) {
            String number = "" + bounds.randomNumber();
            if (!words.contains(number)) {
                words.add(number);
            }
        }
        // The targets are set before the null padding is added, so the sort never sees an empty
        // cell.
        setTargets(bounds.randomMode(), words);

        while (CELL_COUNT > words.size()) {
            words.add(null);
        }
        return words;
    }

    /**
     * Shuffles in place and returns the same list, so a tapped cell index still reads the shown
     * word from the list the activity keeps.
     */
    public ArrayList<String> shuffled(ArrayList<String> words) {
        Collections.shuffle(words);
        return words;
    }

    public int getMode() {
        return mode;
    }

    /**
     * True when word is the next number in the mode's order; a wrong word resets the round.
     */
    public boolean checkAnswer(String word) {
        // Example in mode 0 with 7, 3 and 9: the targets are 3, 7, 9. Tapping 3 moves progress to
        // 1; tapping 9 next does not match 7, so progress returns to 0.
        if (targets.get(progress).equals(word)) {
            progress++;
            return true;
        }
        progress = 0;
        return false;
    }

    public boolean isCleared() {
        return progress == targets.size();
    }

    private void setTargets(int mode, ArrayList<String> words) {
        this.mode = mode;
        targets = new ArrayList<String>(words);
        // Compares the strings as integers, so "10" sorts after "9"; plain string order would put
        // it first.
        Collections.sort(targets, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.parseInt(a) - Integer.parseInt(b);
            }
        });
        if (mode != 0) {
            Collections.reverse(targets);
        }
        // Every new target list starts from its first number.
        progress = 0;
    }
}
