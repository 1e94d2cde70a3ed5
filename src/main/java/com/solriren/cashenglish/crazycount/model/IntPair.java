package com.solriren.cashenglish.crazycount.model;

/**
 * Immutable pair of ints; LevelConfig keys a percentage multiplier by the first value.
 */
public class IntPair {
    private int first, second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }
}
