package com.solriren.cashenglish.crazycount.model;

/**
 * One "bonuses" item of the start reply: reaching skill cleared rounds adds bonus seconds.
 */
public class BonusEntry {
    private int skill, bonus;

    public BonusEntry(int skill, int bonus) {
        this.skill = skill;
        this.bonus = bonus;
    }

    public int getSkill() {
        return skill;
    }

    public int getBonus() {
        return bonus;
    }
}
