package com.solriren.cashenglish.crazycount.model;

import java.util.Random;

public class RandomBounds {
    private int count, minNumber, maxNumber, minMode, maxMode;

    public RandomBounds(int count, int minNumber, int maxNumber, int minMode, int maxMode) {
        this.count = count;
        this.minNumber = minNumber;
        this.maxNumber = maxNumber;
        this.minMode = minMode;
        this.maxMode = maxMode;
    }

    public int getCount() {
        return count;
    }

    public int randomNumber() {
        // Both bounds are inclusive; nextInt needs a positive argument, so maxNumber must be at
        // least minNumber or this throws.
        return new Random().nextInt(maxNumber - minNumber + 1) + minNumber;
    }

    public int randomMode() {
        return new Random().nextInt(maxMode - minMode + 1) + minMode;
    }
}
