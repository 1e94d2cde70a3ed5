/*
 * Immutable ranking row built by ResultParser.readRanking. There name and score are required, and
 * profileUrl is null when img-url is a JSON null.
 */
package com.solriren.cashenglish.crazycount.model;

/**
 * One row of the result ranking; the profile url is null when the player has no picture.
 */
public class RankEntry {
    private String name, profileUrl;
    private int score;

    public RankEntry(String name, int score, String profileUrl) {
        this.name = name;
        this.score = score;
        this.profileUrl = profileUrl;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public String getProfileUrl() {
        return profileUrl;
    }
}
