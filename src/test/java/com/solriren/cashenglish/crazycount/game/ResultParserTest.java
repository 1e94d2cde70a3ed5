/*
 * Checks that ResultParser turns a settings reply into a GameSettings whose score and bonus
 * lookups use the tables it parsed.
 */
package com.solriren.cashenglish.crazycount.game;

import static org.junit.Assert.assertEquals;

import com.solriren.cashenglish.crazycount.model.GameSettings;
import org.json.JSONObject;
import org.junit.Test;

public class ResultParserTest {

    @Test
    public void theSettingsGiveComboScoresScaledByAccuracyAndBonusSecondsAtTheirRound() throws Exception {
        // Each table holds a single row, so every lookup below either hits that row or finds
        // nothing.
        GameSettings config = new ResultParser().parseSettings(new JSONObject("{\"result\":0,\"setting\":{\"play-time\":60,"
                + "\"levels\":{\"1\":{\"count\":3,\"min\":1,\"max\":9}},"
                + "\"score-rules\":[{\"level\":\"1,2,3\",\"score_control\":1.0,\"round\":1}],"
                + "\"scores\":[{\"level\":1,\"time-limit\":3,\"score\":100}],"
                + "\"combos\":[{\"combo\":2,\"percent\":10}],"
                + "\"bonuses\":[{\"round\":5,\"time\":5}]}}"));
        // level 0 reads key 1: base 100, combo 2 adds 10 % = 110, at 50 % accuracy 55; no combo at 1.
        assertEquals(100.0, config.computeScore(0, 2, 100.0)[0], 0.0);
        assertEquals(110.0, config.computeScore(0, 2, 100.0)[1], 0.0);
        assertEquals(55.0, config.computeScore(0, 2, 50.0)[1], 0.0);
        assertEquals(100.0, config.computeScore(0, 1, 100.0)[1], 0.0);
        // getBonus gives the row's time only at its own round 5; round 4 has no row and gives 0.
        assertEquals(5, config.getBonus(5));
        assertEquals(0, config.getBonus(4));
    }
}
