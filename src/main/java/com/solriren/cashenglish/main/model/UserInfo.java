/*
 * Holds the user's state as one mutable object: most counters have setters so callers can update
 * them in place, while the title, name, cashed-out total and both boost arrays are set only by the
 * constructor. No setter checks ranges or ties related values together, so a caller that changes
 * xp must keep maxXp, level and levelStep consistent itself.
 */
package com.solriren.cashenglish.main.model;

import org.json.JSONObject;

/**
 * The logged-in user's profile, level, tickets, coins, cash, rank and boosters as parsed at login.
 * The counters are changed locally as the user earns and spends, until the next login parse.
 */
public class UserInfo {
	private String title;
	private String profileImageUrl;
	private String name;
	private int level;
	private int levelStep;
	private String levelGrade;
	private int maxXp;
	private int xp;
	private int totalTicket;
	/**
	 * Kept apart from totalTicket; no setter updates both, so each must be set on its own.
	 */
	private int currentTicket;
	private int coin;
	/**
	 * Balance, processing cash and cashed-out total are separate ints; nothing here moves an
	 * amount from one to another.
	 */
	private int balance;
	private int processingCash;
	private int cashedOut;
	/**
	 * Held by reference; getRankInfo returns this same object, so edits a caller makes to it
	 * change this user's rank info.
	 */
	private JSONObject rankInfo;
	/**
	 * Both boost arrays are stored and returned by reference, not copied, so writing an element
	 * through a getter's result changes the state held here.
	 */
	private int[] currentBoosts;
	private int[] nextBoosts;

	public UserInfo(String title, String profileImageUrl, String name, int level, int levelStep,
			String levelGrade, int maxXp, int xp, int totalTicket, int currentTicket, int coin,
			int balance, int processingCash, int cashedOut, JSONObject rankInfo,
			int[] currentBoosts, int[] nextBoosts) {
		this.title = title;
		this.profileImageUrl = profileImageUrl;
		this.name = name;
		this.level = level;
		this.levelStep = levelStep;
		this.levelGrade = levelGrade;
		this.maxXp = maxXp;
		this.xp = xp;
		this.totalTicket = totalTicket;
		this.currentTicket = currentTicket;
		this.coin = coin;
		this.balance = balance;
		this.processingCash = processingCash;
		this.cashedOut = cashedOut;
		this.rankInfo = rankInfo;
		this.currentBoosts = currentBoosts;
		this.nextBoosts = nextBoosts;
	}

	public String getTitle() {
		return title;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevelStep() {
		return levelStep;
	}

	public void setLevelStep(int levelStep) {
		this.levelStep = levelStep;
	}

	public String getLevelGrade() {
		return levelGrade;
	}

	public void setLevelGrade(String levelGrade) {
		this.levelGrade = levelGrade;
	}

	public int getMaxXp() {
		return maxXp;
	}

	public void setMaxXp(int maxXp) {
		this.maxXp = maxXp;
	}

	public int getXp() {
		return xp;
	}

	public void setXp(int xp) {
		this.xp = xp;
	}

	public int getTotalTicket() {
		return totalTicket;
	}

	public void setTotalTicket(int totalTicket) {
		this.totalTicket = totalTicket;
	}

	public int getCurrentTicket() {
		return currentTicket;
	}

	public void setCurrentTicket(int currentTicket) {
		this.currentTicket = currentTicket;
	}

	public int getCoin() {
		return coin;
	}

	/**
	 * Stores any value, including a negative one; a spend that would go below zero is not rejected
	 * here.
	 */
	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public int getProcessingCash() {
		return processingCash;
	}

	public void setProcessingCash(int processingCash) {
		this.processingCash = processingCash;
	}

	public int getCashedOut() {
		return cashedOut;
	}

	public JSONObject getRankInfo() {
		return rankInfo;
	}

	/**
	 * Replaces the rank info with a newer rank object of the same shape (rank, description).
	 */
	public void setRankInfo(JSONObject rankInfo) {
		this.rankInfo = rankInfo;
	}

	public int[] getCurrentBoosts() {
		return currentBoosts;
	}

	public int[] getNextBoosts() {
		return nextBoosts;
	}
}
