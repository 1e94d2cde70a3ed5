// Stands in for the game server's user record (part of the GameServer stand-in); fields are public for test assertions.
package com.solriren.cashenglish.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class User {
	public final int id;
	public String email;          // null for Facebook and seeded players
	public String password;
	public String facebookToken;
	public String facebookId;
	public String name;
	public String imgUrl;
	public String inviteCode;
	public boolean inviteCodeUsed;
	public int passwordResets;    // forgotten-password mails "sent"
	public String language;       // the app language notificationMine last sent ("" for none chosen)

	public int level = 1;
	public int xp;
	public int coin = 100;
	public int totalCoin = 100;
	public int currentTicket;     // this lottery round (weekly board)
	public int totalTicket;       // all rounds (overall board)
	public int cashBalance;
	public int cashProcessing;
	public int cashedOut;
	public int crazyHighScore;

	public int hearts = GameServer.HEART_MAX;
	public long heartLastUse;     // epoch ms; hearts refill one per HEART_INTERVAL seconds from here

	public final Map<String, Integer> items = new HashMap<>();
	public String activeItem;     // item id whose boost runs until activeItemExpire
	public long activeItemExpire;

	public final Set<String> favorites = new HashSet<>();            // voca ids
	public final Map<String, Integer> clearedStages = new HashMap<>(); // word slide package id -> stages cleared
	public final Map<String, List<int[]>> unlockedHints = new HashMap<>(); // "package:stage" -> [word, letter]
	public final Set<Integer> likedPrizes = new HashSet<>();
	public final Set<Integer> readNotifications = new HashSet<>();
	public final List<JSONObject> cashHistory = new ArrayList<>();
	public long nextAdTime;       // the watch-ad reward is available again from here

	// Rewards attendance hands out once, then drops.
	public JSONObject pendingSpin;
	public int pendingInviteTickets;
	public int inviteTicketsDay;  // day number of inviteTicketsToday
	public int inviteTicketsToday;
	public JSONObject pendingLottery; // the "rewards" object of an unclaimed draw

	User(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/** Hearts after the refills earned since last use; moves last use on by the refills granted. */
	int refreshHearts(long now) {
		if (hearts >= GameServer.HEART_MAX) {
			heartLastUse = now;
		} else {
			long step = GameServer.HEART_INTERVAL * 1000L;
			long gained = (now - heartLastUse) / step;
			if (hearts + gained >= GameServer.HEART_MAX) {
				hearts = GameServer.HEART_MAX;
				heartLastUse = now;
			} else {
				hearts += (int) gained;
				heartLastUse += gained * step;
			}
		}
		return hearts;
	}

	int maxXp() {
		return 100 + 50 * (level - 1);
	}

	int levelStep() {
		return (level - 1) % 5 + 1;
	}

	String levelGrade() {
		String[] grades = {"BRONZE", "SILVER", "GOLD", "PLATINUM", "DIAMOND", "MASTER"};
		return grades[Math.min(level / 5, grades.length - 1)];
	}

	int xpBooster() {
		return 5 * ((level - 1) / 5);
	}

	int ticketBooster() {
		return (level - 1) / 5;
	}

	/** Adds xp and levels up while it overflows; returns true on a level-up. */
	boolean addXp(int gain) {
		boolean up = false;
		xp += gain;
		while (xp >= maxXp() && level < 29) {
			xp -= maxXp();
			level++;
			up = true;
		}
		return up;
	}

	void addTickets(int n) {
		currentTicket += n;
		totalTicket += n;
	}

	void addCoins(int n) {
		coin += n;
		if (n > 0)
			totalCoin += n;
	}
}
