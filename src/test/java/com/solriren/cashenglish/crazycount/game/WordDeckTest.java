package com.solriren.cashenglish.crazycount.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Test;

public class WordDeckTest {

    @Test
    public void aRoundHasTheLevelCountOfDistinctNumbersInRangeOnTenCells() throws Exception {
        WordDeck deck = new WordDeck();
        deck.setLevel(new JSONObject("{\"count\":5,\"min\":1,\"max\":6}"));
        ArrayList<String> words = deck.getWords();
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
    }

    @Test
    public void shuffledKeepsTheSameList() throws Exception {
        WordDeck deck = new WordDeck();
        deck.setLevel(new JSONObject("{\"count\":3,\"min\":1,\"max\":9}"));
        ArrayList<String> words = deck.getWords();
        assertSame(words, deck.shuffled(words));
    }

    @Test
    public void greenIsTappedSmallestFirstAndClears() {
        WordDeck deck = new WordDeck();
        deck.getTutorialWords(0);
        assertEquals(0, deck.getMode());
        assertTrue(deck.checkAnswer("1"));
        assertTrue(deck.checkAnswer("2"));
        assertFalse(deck.isCleared());
        assertTrue(deck.checkAnswer("3"));
        assertTrue(deck.isCleared());
    }

    @Test
    public void redIsTappedLargestFirstAndClears() {
        WordDeck deck = new WordDeck();
        deck.getTutorialWords(1);
        assertEquals(1, deck.getMode());
        assertTrue(deck.checkAnswer("3"));
        assertTrue(deck.checkAnswer("2"));
        assertTrue(deck.checkAnswer("1"));
        assertTrue(deck.isCleared());
    }

    @Test
    public void aWrongTapStartsTheRoundOver() {
        WordDeck deck = new WordDeck();
        deck.getTutorialWords(0);
        assertTrue(deck.checkAnswer("1"));
        assertFalse(deck.checkAnswer("3"));
        assertFalse(deck.checkAnswer("2"));
        assertTrue(deck.checkAnswer("1"));
    }

    @Test
    public void aDealtRoundClearsInItsModeOrder() throws Exception {
        WordDeck deck = new WordDeck();
        deck.setLevel(new JSONObject("{\"count\":4,\"min\":10,\"max\":99}"));
        ArrayList<Integer> numbers = new ArrayList<Integer>();
        for (String word : deck.shuffled(deck.getWords())) {
            if (word != null) {
                numbers.add(Integer.parseInt(word));
            }
        }
        Collections.sort(numbers);
        if (deck.getMode() != 0) {
            Collections.reverse(numbers);
        }
        for (Integer number : numbers) {
            assertTrue(deck.checkAnswer("" + number));
        }
        assertTrue(deck.isCleared());
    }
}
