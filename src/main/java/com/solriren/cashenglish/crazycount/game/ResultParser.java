/*
 * Turns the two server replies of a game into model objects. parseSettings fills a GameSettings
 * piece by piece from the start reply. parseClearResult builds a ClearResult and appends rows to
 * its two ranking lists. Any missing key or wrong type throws inside the try, which prints the
 * trace and makes the whole call return null, so callers get either a complete object or nothing.
 */
package com.solriren.cashenglish.crazycount.game;

import com.solriren.cashenglish.crazycount.model.BonusEntry;
import com.solriren.cashenglish.crazycount.model.ClearResult;
import com.solriren.cashenglish.crazycount.model.ComboEntry;
import com.solriren.cashenglish.crazycount.model.GameSettings;
import com.solriren.cashenglish.crazycount.model.RankEntry;
import com.solriren.cashenglish.crazycount.model.ScoreEntry;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the crazycountStart reply into a GameSettings and the crazycountEnd reply into a
 * ClearResult; both return null when the reply does not have the expected shape.
 */
public class ResultParser {

    /**
     * Reads the "setting" object: "play-time" (seconds), "levels" (keyed "1", "2", ...),
     * "score-rules", "scores", "combos" and "bonuses".
     */
    public GameSettings parseSettings(JSONObject json) {
        try {
            JSONObject setting = json.getJSONObject("setting");
            // play-time goes into the constructor; levels and score-rules are kept as raw JSON,
            // which GameSettings parses again each time it is queried.
            GameSettings config = new GameSettings(setting.getInt("play-time"));
            config.setLevelJson(setting.getJSONObject("levels"));
            config.setScoreRules(setting.getJSONArray("score-rules"));

            JSONArray scores = setting.getJSONArray("scores");
            for (int i = 0; scores.length() > i; i++) {
                JSONObject item = scores.getJSONObject(i);
                // The item's time-limit value becomes the ScoreEntry's roundsToLevelUp, and its
                // score becomes the base score of a cleared round.
                config.addScore(new ScoreEntry(item.getInt("level"), item.getInt("time-limit"),
                        item.getInt("score")));
            }

            JSONArray combos = setting.getJSONArray("combos");
            for (int i = 0; combos.length() > i; i++) {
                JSONObject item = combos.getJSONObject(i);
                // computeScore uses these entries to raise a round's base score by the percent of
                // the matching combo.
                config.addMultiplier(new ComboEntry(item.getInt("combo"), item.getInt("percent")));
            }

            JSONArray bonuses = setting.getJSONArray("bonuses");
            for (int i = 0; bonuses.length() > i; i++) {
                JSONObject item = bonuses.getJSONObject(i);
                // An item's time becomes the seconds that GameSettings.getBonus returns for that
                // round.
                config.addBonus(new BonusEntry(item.getInt("round"), item.getInt("time")));
            }
            return config;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The friend ranking is read only for a Facebook login; otherwise it stays empty.
     */
    public ClearResult parseClearResult(JSONObject json, boolean facebookLoggedIn) {
        try {
            // All seven ints are required; a single missing key makes the whole result null.
            ClearResult result = new ClearResult(json.getInt("gain-point"), json.getInt("score"),
                    json.getInt("high-score"), json.getInt("xp"), json.getInt("bonus-xp"),
                    json.getInt("max-xp"), json.getInt("accuracy"));
            if (facebookLoggedIn) {
                readRanking(json.getJSONArray("friends"), result.getFriends());
            }
            // top-players is read in both cases, so a reply without it returns null even for a
            // Facebook login.
            readRanking(json.getJSONArray("top-players"), result.getTopPlayers());
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends to the given list instead of returning a new one, so the rows land straight in the
     * ClearResult's own list. If a row fails part-way, the earlier rows stay added, but the caller
     * then returns null.
     */
    private void readRanking(JSONArray rows, ArrayList<RankEntry> entries) throws Exception {
        for (int i = 0; rows.length() > i; i++) {
            JSONObject row = rows.getJSONObject(i);
            // A JSON null picture stays null, so the row keeps its placeholder image.
            String imgUrl = row.isNull("img-url") ? null : row.getString("img-url");
            entries.add(new RankEntry(row.getString("name"), row.getInt("score"), imgUrl));
        }
    }
}
