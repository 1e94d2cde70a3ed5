/*
 * Filled by ResultParser from the start reply, then queried during play. The score, combo and
 * bonus lists are searched in order for the first entry matching a level, combo or round. levels
 * and score-rules stay as raw JSON and are parsed on each call. computeScore chains three steps:
 * the level's base score, the combo percentage on top, then the score-rules factor times accuracy.
 */
package com.solriren.cashenglish.crazycount.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Scoring and level data for one game; levels are passed in 0-based and matched against 1-based
 * keys in the data.
 */
public class GameSettings {
	/**
	 * Level objects keyed "1", "2" and so on; null until setLevelJson is called.
	 */
	private JSONObject levelJson;
	/**
	 * Array of rules, each with a comma-separated "level" string, a "score_control" factor and a
	 * "round" count.
	 */
	private JSONArray scoreRules;
	private ArrayList<ScoreEntry> scores = new ArrayList<ScoreEntry>();
	private ArrayList<ComboEntry> multipliers = new ArrayList<ComboEntry>();
	private ArrayList<BonusEntry> bonuses = new ArrayList<BonusEntry>();
	/**
	 * Game length in seconds, taken from play-time.
	 */
	private int playSeconds;
	
	public GameSettings(int playSeconds){
		this.playSeconds = playSeconds;
		this.scores.clear();
		this.multipliers.clear();
		this.bonuses.clear();
	}

	public int getPlaySeconds() {
		return playSeconds;
	}

	public ArrayList<ScoreEntry> getScores() {
		return scores;
	}
	
	public JSONObject getLevelObject(int level) {
		JSONObject obj = null;
		try {
			// JSON keys are 1-based level numbers, so level 0 reads key "1"; a missing key prints
			// the trace and returns null.
			obj = levelJson.getJSONObject(""+(level+1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public void setLevelJson(JSONObject levelJson) {
		this.levelJson = levelJson;
	}
	
	public void setScoreRules(JSONArray scoreRules) {
		this.scoreRules = scoreRules;
	}
	
	public void addScore(ScoreEntry scoreEntry) {
		this.scores.add(scoreEntry);
	}
	
	public void addMultiplier(ComboEntry multiplier) {
		this.multipliers.add(multiplier);
	}
	
	public void addBonus(BonusEntry bonusEntry) {
		this.bonuses.add(bonusEntry);
	}
	
	/**
	 * Returns -1 when no score entry matches level + 1.
	 */
	public int getRoundsToLevelUp(int level) {
        // Example: for level 0 this looks for the entry with level 1 and returns its rounds; the
        // first match wins.
        int result = -1;

        for (int i = 0; getScores().size() > i; i++) {
            if (level + 1 == getScores().get(i).getLevel()) {
            	result = getScores().get(i).getRoundsToLevelUp();
                break;
            }
        }

        return result;
    }
	
	/**
	 * Returns the first matching bonus, or 0 when the round has none.
	 */
	public int getBonus(int round) {
        // round is matched exactly, so a bonus applies only on the cleared round equal to it, not
        // on the rounds after.
        int result = 0;

        for (int i = 0; bonuses.size() > i; i++) {
            if (bonuses.get(i).getRound() == round) {
                result = bonuses.get(i).getBonus();
                break;
            }
        }

        return result;
    }
	
	/**
	 * Returns {base score, final score}; on any exception the final score keeps whatever value it
	 * held when the failure happened.
	 */
	public double[] computeScore(int level, int combo, double accuracy) {
        // Carries the running score through the three steps; if an exception occurs, it holds the
        // value reached so far.
        double score = 0.0;
        double scoreControl = 0.0;
        double result[] = {0.0,0.0};

        try {
            for (int i = 0; scores.size() > i; i++) {
                // Without a matching entry the base stays 0, so every later step also gives 0.
                if (scores.get(i).getLevel() == level + 1) {
                    score = scores.get(i).getScore();
                    result[0] = score;
                    break;
                }
            }

            // Only an exact combo match applies; a combo between two listed values gets no
            // percentage.
            for (int i = 0; multipliers.size() > i; i++) {
                if (multipliers.get(i).getCombo() == combo) {
                    // Adds a percentage of the base: a second value of 20 on a base of 100 gives
                    // floor(20 * 0.01 * 100 + 100) = 120.
                    score = Math.floor(multipliers.get(i).getPercent() * score / 100 + score);
                    break;
                }
            }

            // The inner break only leaves the level list, so a later rule that also lists the
            // level overrides an earlier one.
            for (int i = 0; scoreRules.length() > i; i++) {
                JSONObject currentObj = scoreRules.getJSONObject(i);
                // Levels are split on commas and read with Integer.parseInt, so a space as in "1,
                // 2" throws, and the final score then keeps the combo result.
                String[] levels = currentObj.getString("level").split(",");

                for (int j = 0; levels.length > j; j++) {
                    if (level + 1 == Integer.parseInt(levels[j])) {
                        scoreControl = currentObj.getDouble("score_control");
                        break;
                    }
                }
            }

            // accuracy acts as a percentage: score_control 1.0, accuracy 50 and score 120 give
            // floor(1.0 * 0.5 * 120) = 60. With no matching rule, scoreControl stays 0 and the
            // final score is 0.
            score = Math.floor(scoreControl * (accuracy / 100) * score);
        } catch (Exception e) {
            e.printStackTrace();
        }

    	result[1] = score;
        return result;
    }
	
	/**
	 * A later rule listing the same level wins; returns 0 when no rule lists it or parsing fails.
	 */
	public int getRoundCount(int level) {
        // Same scan as the rule loop in computeScore, reading "round" instead of score_control.
        int result = 0;

        try {
            for (int i = 0; scoreRules.length() > i; i++) {
                JSONObject currentObj = scoreRules.getJSONObject(i);
                String[] levels = currentObj.getString("level").split(",");

                for (int j = 0; levels.length > j; j++) {
                    if (level + 1 == Integer.parseInt(levels[j])) {
                        result = currentObj.getInt("round");
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
