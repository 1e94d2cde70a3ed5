/*
 * Checks GameTimer's pause and resume: elapsed time grows while running, stays fixed while paused,
 * and grows again after resume.
 */
package com.solriren.cashenglish.crazycount.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameTimerTest {

    @Test
    public void pauseStopsTheClockAndResumeGoesOn() throws Exception {
        GameTimer timer = new GameTimer();
        timer.start();
        Thread.sleep(30);
        timer.pause();
        long paused = timer.getElapsed();
        assertTrue(paused >= 30);
        Thread.sleep(30);
        // A paused timer must report exactly the same value 30 ms later, so equality is asserted
        // rather than a bound.
        assertEquals(paused, timer.getElapsed());
        timer.resume();
        Thread.sleep(30);
        assertTrue(timer.getElapsed() >= paused + 30);
    }
}
