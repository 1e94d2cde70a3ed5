/*
 * Groups the heart count, its cap, the refill interval and the countdown, all settable;
 * isHeartFull is the one value derived from them.
 */
package com.solriren.cashenglish.main.model;

/**
 * Hearts (play energy): the current and maximum count, the refill interval in seconds and the
 * seconds left until the next heart.
 */
public class HeartInfo {
	private int count;
	private int maxCount;
	private int interval;
	private long remainingSeconds;

	public HeartInfo(int count, int maxCount, int interval, long remainingSeconds) {
		this.count = count;
		this.maxCount = maxCount;
		this.interval = interval;
		this.remainingSeconds = remainingSeconds;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * The cap has no getter, so it is read only through isHeartFull.
	 */
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * Uses >= so a count above the cap also counts as full; e.g. count 6 with cap 5 gives true,
	 * count 4 gives false.
	 */
	public boolean isHeartFull() {
		return count >= maxCount;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public long getRemainingSeconds() {
		return remainingSeconds;
	}

	public void setRemainingSeconds(long remainingSeconds) {
		this.remainingSeconds = remainingSeconds;
	}
}
