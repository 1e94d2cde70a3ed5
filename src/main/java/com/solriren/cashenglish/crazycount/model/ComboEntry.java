/*
 * Immutable pair. GameSettings.computeScore uses only the first entry whose combo equals the
 * current combo, and raises the base score by its percent.
 */
package com.solriren.cashenglish.crazycount.model;

/**
 * One "combos" item of the start reply: a combo count and the percentage it adds to a round's score.
 */
public class ComboEntry {
    private int combo, percent;

    public ComboEntry(int combo, int percent) {
        this.combo = combo;
        this.percent = percent;
    }

    public int getCombo() {
        return combo;
    }

    public int getPercent() {
        return percent;
    }
}
