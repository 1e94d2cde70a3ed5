/*
 * Immutable scores of one finished game, plus two ranking lists that ResultParser fills after
 * construction through the getters. The getters return the lists themselves, so rows a caller adds
 * change this result.
 */
package com.solriren.cashenglish.crazycount.model;

import java.util.ArrayList;

/**
 * The end reply of one game: points won, scores, XP, accuracy (percent) and the two rankings.
 */
public class ClearResult {
    /**
     * accuracy is an integer percent as sent by the server; xp, bonusXp and maxXp are stored
     * unchanged.
     */
    private int gainedPoints, score, highScore, xp, bonusXp, maxXp, accuracy;
    private ArrayList<RankEntry> friends = new ArrayList<RankEntry>();
    private ArrayList<RankEntry> topPlayers = new ArrayList<RankEntry>();

    public ClearResult(int gainedPoints, int score, int highScore, int xp, int bonusXp, int maxXp,
            int accuracy) {
        this.gainedPoints = gainedPoints;
        this.score = score;
        this.highScore = highScore;
        this.xp = xp;
        this.bonusXp = bonusXp;
        this.maxXp = maxXp;
        this.accuracy = accuracy;
    }

    public int getGainedPoints() {
        return gainedPoints;
    }

    public int getScore() {
        return score;
    }

    public int getHighScore() {
        return highScore;
    }

    public int getXp() {
        return xp;
    }

    public int getBonusXp() {
        return bonusXp;
    }

    public int getMaxXp() {
        return maxXp;
    }

    public int getAccuracy() {
        return accuracy;
    }

    /**
     * Never null; empty when there is no friend ranking.
     */
    public ArrayList<RankEntry> getFriends() {
        return friends;
    }

    public ArrayList<RankEntry> getTopPlayers() {
        return topPlayers;
    }
}
