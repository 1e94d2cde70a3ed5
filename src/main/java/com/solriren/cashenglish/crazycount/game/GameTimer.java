/*
 * Measures play time as a running total plus the start of the current running span: pause adds the
 * span to the total, and resume opens a new span. Two JSON arrays collect one entry per cleared
 * round and one per wrong tap. reset clears both the clock and the logs before a new game.
 * getResult bundles the time with both logs.
 */
package com.solriren.cashenglish.crazycount.game;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Play-time stopwatch that does not count paused time, with the log of cleared rounds and wrong
 * taps that getResult hands to the end call as game_result.
 */
public class GameTimer {
    /**
     * Wall-clock milliseconds at the start of the current running span; only meaningful while
     * running is true.
     */
    private long startTime = 0;
    /**
     * Play time of the spans that pause has already closed.
     */
    private long elapsed = 0;
    private boolean running = false;
    private JSONArray answers = new JSONArray();
    private JSONArray misses = new JSONArray();

    public void reset() {
        startTime = 0;
        elapsed = 0;
        running = false;
        answers = new JSONArray();
        misses = new JSONArray();
    }

    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
    }

    /**
     * Closes the current span. With start at 1000 and pause at 4000, elapsed grows by 3000. A
     * second pause while stopped adds nothing.
     */
    public void pause() {
        if (running) {
            elapsed += System.currentTimeMillis() - startTime;
            running = false;
        }
    }

    /**
     * Does nothing while running, so calling it twice does not restart the span and lose the time
     * already counted.
     */
    public void resume() {
        if (!running) {
            start();
        }
    }

    /**
     * Milliseconds played since start, without the paused time.
     */
    public long getElapsed() {
        if (running) {
            return elapsed + System.currentTimeMillis() - startTime;
        }
        return elapsed;
    }

    /**
     * One entry per cleared round; scoreBreakdown is {base, final} from GameSettings.computeScore.
     */
    public void logAnswer(int stage, boolean correct, double[] scoreBreakdown, int roundCount,
            double totalAttempts, long elapsed) {
        // If building the entry throws, the trace is printed and nothing is added, instead of the
        // error reaching the caller.
        try {
            JSONObject answer = new JSONObject();
            answer.put("stage", stage);
            answer.put("correct", correct);
            answer.put("base", scoreBreakdown[0]);
            answer.put("final", scoreBreakdown[1]);
            answer.put("round", roundCount);
            answer.put("attempts", totalAttempts);
            answer.put("elapsed", elapsed);
            answers.put(answer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry per wrong tap.
     */
    public void logMiss(int stage, boolean correct) {
        try {
            JSONObject miss = new JSONObject();
            miss.put("stage", stage);
            miss.put("correct", correct);
            misses.put(miss);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {"elapsed": ms, "answers": [...], "misses": [...]}; the server adds up "final" for the score
     * and takes the accuracy from answers against misses.
     */
    public JSONObject getResult() {
        JSONObject result = new JSONObject();
        try {
            // getElapsed includes the current span if the clock is still running when the result
            // is built.
            result.put("elapsed", getElapsed());
            // The arrays are put by reference, so anything logged after this call and before reset
            // also shows up in the returned object.
            result.put("answers", answers);
            result.put("misses", misses);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
