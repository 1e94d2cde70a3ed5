/*
 * Immutable pair read by GameSettings.getBonus, which returns the bonus of the first entry whose
 * round equals the given count.
 */
package com.solriren.cashenglish.crazycount.model;

/**
 * One "bonuses" item of the start reply: reaching this many cleared rounds adds bonus seconds.
 */
public class BonusEntry {
    private int round, bonus;

    public BonusEntry(int round, int bonus) {
        this.round = round;
        this.bonus = bonus;
    }

    public int getRound() {
        return round;
    }

    public int getBonus() {
        return bonus;
    }
}
