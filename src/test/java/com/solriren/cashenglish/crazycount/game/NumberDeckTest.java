/*
 * Checks NumberDeck's rounds against a level's JSON: which words a round deals, which mode sets
 * the order, and how checkAnswer accepts, rejects and restarts a round. The first test plays a
 * random round by sorting the dealt numbers into the order its mode asks for. The second uses the
 * fixed tutorial rounds, so each tap's answer can be asserted exactly.
 */
package com.solriren.cashenglish.crazycount.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;

public class NumberDeckTest {

    @Test
    public void aRoundDealsTheLevelsDistinctNumbersShuffledInPlaceAndClearsInItsColoursOrder() throws Exception {
        NumberDeck deck = new NumberDeck();
        deck.setLevel(new JSONObject("{\"count\":5,\"min\":1,\"max\":6}"));
        ArrayList<String> words = deck.dealRound();
        // shuffled must hand back the very list it was given, reordered, not a new one.
        assertSame(words, deck.shuffled(words));
        // A count of 5 gives a list of 10 entries; the entries that are not null are the five
        // numbers, checked below as distinct and within min 1 and max 6.
        assertEquals(10, words.size());
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        for (String word : words) {
            if (word != null) {
                assertFalse(numbers.contains(Integer.parseInt(word)));
                numbers.add(Integer.parseInt(word));
            }
        }
        assertEquals(5, numbers.size());
        assertTrue(Collections.min(numbers) >= 1 && Collections.max(numbers) <= 6);

        // green (mode 0) goes from the smallest up, red from the largest down
        Collections.sort(numbers);
        // Any mode other than 0 is played as descending, so the sorted list is turned around.
        if (deck.getMode() != 0) {
            Collections.reverse(numbers);
        }
        for (Integer number : numbers) {
            assertFalse(deck.isCleared());
            assertTrue(deck.checkAnswer("" + number));
        }
        assertTrue(deck.isCleared());
    }

    @Test
    public void greenGoesUpRedGoesDownAndAWrongTapStartsTheRoundOver() {
        NumberDeck deck = new NumberDeck();
        deck.dealTutorialRound(0);
        assertEquals(0, deck.getMode());
        // In tutorial mode 0 the first accepted tap is 1; the 3 is rejected.
        assertFalse(deck.checkAnswer("3"));
        assertTrue(deck.checkAnswer("1"));

        deck.dealTutorialRound(1);
        assertEquals(1, deck.getMode());
        assertTrue(deck.checkAnswer("3"));
        assertFalse(deck.checkAnswer("1"));
        // the wrong tap took back the 3, so the round starts again from it
        assertFalse(deck.checkAnswer("2"));
        assertTrue(deck.checkAnswer("3"));
        assertTrue(deck.checkAnswer("2"));
        assertTrue(deck.checkAnswer("1"));
        assertTrue(deck.isCleared());
    }
}
