/*
 * Immutable row that GameSettings looks up by level. getRoundsToLevelUp reads roundsToLevelUp,
 * which is filled from the reply's time-limit key, and computeScore takes score as a cleared
 * round's base.
 */
package com.solriren.cashenglish.crazycount.model;

/**
 * One "scores" item of the start reply: the level (1-based), the cleared rounds needed to go up
 * from it (GameSettings.getRoundsToLevelUp) and the base score of a cleared round.
 */
public class ScoreEntry {
    private int level, roundsToLevelUp, score;

    public ScoreEntry(int level, int roundsToLevelUp, int score) {
        this.level = level;
        this.roundsToLevelUp = roundsToLevelUp;
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public int getRoundsToLevelUp() {
        return roundsToLevelUp;
    }

    public int getScore() {
        return score;
    }
}
