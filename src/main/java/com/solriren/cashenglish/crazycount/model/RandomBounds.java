package com.solriren.cashenglish.crazycount.model;

import java.util.Random;

public class RandomBounds {
    private int value, minFirst, maxFirst, minSecond, maxSecond;

    public RandomBounds(int value, int minFirst, int maxFirst, int minSecond, int maxSecond) {
        this.value = value;
        this.minFirst = minFirst;
        this.maxFirst = maxFirst;
        this.minSecond = minSecond;
        this.maxSecond = maxSecond;
    }

    public int getValue() {
        return value;
    }

    public int randomFirst() {
        // Both bounds are inclusive; nextInt needs a positive argument, so maxFirst must be at
        // least minFirst or this throws.
        return new Random().nextInt(maxFirst - minFirst + 1) + minFirst;
    }

    public int randomSecond() {
        return new Random().nextInt(maxSecond - minSecond + 1) + minSecond;
    }
}
