/*
 * Keeps the current state in a volatile field and drives a one-second countdown by reposting a
 * Runnable on the main looper. startTimer sets the seconds and starts the clock, and addTime
 * extends it. pause removes the pending tick, while resume reposts it only if a timed game is
 * counting. tick ignores any call that arrives outside state 0 or without counting. At zero the
 * clock stops, the state becomes 3 and the activity ends the game.
 */
package com.solriren.cashenglish.crazycount.game;

import android.os.Handler;
import android.os.Looper;

import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;

/**
 * Game state and the game clock. States: 0 playing (also the tutorial), 1 Get-Ready countdown,
 * 2 paused, 3 no game running (before the first start and after time-up). The clock has its own
 * Handler on the UI thread (TimerManager holds the heart timer) and calls the activity there: the
 * time text every second, the time-limit warning at WARNING_SECONDS left and endGame(false)
 * at 0.
 */
public class StateMachine {
    private static final int WARNING_SECONDS = 10;

    private NumberGameActivity activity;
    // No game yet: Back leaves, as after a game.
    private volatile int state = 3;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable clock = new Runnable() {
        @Override
        public void run() {
            // The next tick is posted before this one runs, so a tick that reaches zero can cancel
            // it through stopClock.
            handler.postDelayed(this, 1000);
            tick();
        }
    };
    /**
     * Seconds left in the game; this can go above the starting value after addTime bonuses.
     */
    private long remainingSeconds = 0;
    /**
     * True only from startTimer until the clock ends; it tells a timed game apart from the
     * tutorial, which is also state 0.
     */
    private boolean counting = false;
    /**
     * Makes the warning fire only once per game, even if bonus time lifts the count back above the
     * threshold.
     */
    private boolean warningStarted = false;

    public StateMachine(NumberGameActivity activity) {
        this.activity = activity;
    }

    public int getState() {
        return state;
    }

    /**
     * The tutorial takes taps (state 0) without a clock.
     */
    public void enterTutorial() {
        stopClock();
        counting = false;
        state = 0;
    }

    public void startCountdown() {
        stopClock();
        counting = false;
        state = 1;
    }

    public synchronized void startTimer(long seconds) {
        remainingSeconds = seconds;
        warningStarted = false;
        counting = true;
        state = 0;
        activity.setTimeText(format(remainingSeconds));
        startClock();
    }

    /**
     * Bonus seconds for a cleared round.
     */
    public synchronized void addTime(int seconds) {
        remainingSeconds += seconds;
        activity.setTimeText(format(remainingSeconds));
    }

    public void pause() {
        state = 2;
        stopClock();
    }

    /**
     * Always returns to state 0, whatever the previous state was; the clock restarts only when a
     * timed game is counting.
     */
    public void resume() {
        state = 0;
        if (counting) {
            startClock();
        }
    }

    /**
     * Stops the clock for good; endGame(true) does nothing, endGame(false) would end the
     * game as time-up does.
     */
    public void release(boolean discard) {
        stopClock();
        counting = false;
        activity.endGame(discard);
    }

    private synchronized void tick() {
        if (!counting || state != 0) {
            return;
        }
        // Example: with 11 seconds left, a tick shows 10 and starts the warning; ten more ticks
        // reach 0 and end the game.
        remainingSeconds--;
        activity.setTimeText(format(remainingSeconds));

        if (remainingSeconds <= WARNING_SECONDS && !warningStarted) {
            warningStarted = true;
            activity.startTimeLimitWarning();
        }

        if (remainingSeconds <= 0) {
            stopClock();
            counting = false;
            state = 3;
            activity.endGame(false);
        }
    }

    private synchronized void startClock() {
        // Removing first keeps at most one tick pending, so calling startClock twice does not make
        // the clock run faster.
        stopClock();
        handler.postDelayed(clock, 1000);
    }

    private synchronized void stopClock() {
        handler.removeCallbacks(clock);
    }

    private String format(long seconds) {
        // Pads to at least two digits: 5 shows as 05, and values of 100 or more show all their
        // digits.
        return String.format("%02d", seconds);
    }
}
