package com.solriren.cashenglish.crazycount.model;

/**
 * One "scores" item of the start reply: the level (1-based), the cleared rounds needed to go up
 * from it (LevelConfig.getTimeLimit) and the base score of a cleared round.
 */
public class ScoreEntry {
    private int level, timeLimit, score;

    public ScoreEntry(int level, int timeLimit, int score) {
        this.level = level;
        this.timeLimit = timeLimit;
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public int getScore() {
        return score;
    }
}
