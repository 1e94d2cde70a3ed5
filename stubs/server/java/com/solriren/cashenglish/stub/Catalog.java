// Stands in for the game server's content tables (part of the GameServer stand-in): words, puzzles, items, products, prizes.
package com.solriren.cashenglish.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Catalog {
	// Vocabulary: package id, name, then word / definition / its example sentences.
	static final String[][] VOCA_PACKAGES = {{"1", "Animals"}, {"2", "Food"}};
	static final String[][][] VOCA_WORDS = {
		{{"cat", "a small furry animal kept as a pet", "The cat sleeps on the sofa.", "Our cat likes fish."},
			{"dog", "an animal that barks", "The dog runs in the park.", "My dog is very friendly.", "Dogs like to play."},
			{"horse", "a large animal people ride", "She rides a horse."},
			{"rabbit", "a small animal with long ears", "The rabbit hops away.", "A rabbit eats carrots."}},
		{{"apple", "a round red or green fruit", "I eat an apple a day.", "The apple is sweet."},
			{"bread", "food made from flour and baked", "We buy bread every morning.", "This bread is fresh."},
			{"cheese", "food made from milk", "He likes cheese on toast.", "The cheese smells strong."}}};

	// Word Slide: groups of packages; each stage is a board read row by row whose rows are the answers.
	static final String[][] WS_GROUPS = {{"1", "Beginner", "3x3"}, {"2", "Advanced", "4x4"}};
	static final String[][] WS_PACKAGES = {{"1", "1", "Animals"}, {"2", "1", "Food"}, {"3", "2", "Nature"}}; // id, group, name
	static final String[][] WS_STAGES = {
		{"CATDOGPIG", "COWBEEANT", "OWLRATFOX"},
		{"JAMPIETEA", "TEABUNFIG", "NUTRYEOAT"}, // PIE traced with TEA's E leaves JAM and TEA stuck
		{"TREELEAFROCKSAND", "WINDRAINSNOWHILL", "LAKEMOONSTARFIRE"}};
	static final int WS_HINT_COST = 3;
	static final int WS_PACKAGE_COIN = 30;

	// Booster items: id, name, bonus tickets per clear while active.
	static final String[][] ITEMS = {{"1", "BRONZE BOOSTER", "1"}, {"2", "SILVER BOOSTER", "2"}, {"3", "GOLD BOOSTER", "3"}, {"4", "DIAMOND BOOSTER", "5"}};
	static final int ITEM_SECONDS = 600;

	// Coin products: type, product id, name, coins, days left for event products (0 = none).
	static final String[][] PRODUCTS = {
		{"normal", "coin_100", "100 Coins", "100", "0"},
		{"normal", "coin_550", "550 Coins", "550", "0"},
		{"normal", "coin_1200", "1200 Coins", "1200", "0"},
		{"event", "coin_event_300", "Event 300 Coins", "300", "7"}};

	// Coin earning actions: action, coins (only "WA", the watch-ad reward, is active).
	static final String[][] EARNING = {{"WA", "20"}, {"RV", "50"}, {"SF", "30"}, {"LF", "30"}, {"IF", "30"}, {"IV", "400"}};
	static final int AD_COINS = 20;

	// Withdraw methods: id, type (sent back as withdraw-type), group, title, region, minimum cash.
	static final String[][] WITHDRAW = {
		{"1", "paypal", "WITHDRAW-METHOD", "PayPal", "Worldwide", "10"},
		{"2", "amazon-us", "COUNTRY-SPECIFIC-REW", "Amazon Gift Card", "US", "20"}};

	static final int GRAND_CASH = 1000;
	static final int MINI_CASH = 10;
	static final int MINI_COUNT = 10;
	static final String[][] WEEKLY_CASH = {{"1", "50"}, {"2", "30"}, {"3", "20"}, {"4-10", "5"}};
	static final String[][] OVERALL_CASH = {{"1", "100"}, {"2-5", "20"}};

	// Seeded players for the boards: name, facebook id, level, round tickets, total tickets, crazy count best.
	static final Object[][] PLAYERS = {
		{"Alice", "fb-1001", 12, 420, 5200, 4100}, {"Bruno", "fb-1002", 9, 380, 4300, 3600},
		{"Chen", "fb-1003", 7, 300, 3900, 2900}, {"Dana", "fb-1004", 6, 260, 2500, 2500},
		{"Emeka", "fb-1005", 4, 150, 1800, 1700}, {"Fatima", "fb-1006", 3, 90, 900, 1200},
		{"Goro", "fb-1007", 2, 40, 300, 800}, {"Hana", "fb-1008", 1, 10, 60, 300}};

	static final String[][] NOTIFICATIONS = {
		{"Welcome to Cash English", "Play word games, collect tickets and win cash every week.", ""},
		{"Weekly lottery", "Every ticket you earn this week is a chance in the next lottery draw.", "noti-2"}};

	static int prizeFor(String[][] table, int rank) {
		for (String[] row : table) {
			String[] r = row[0].split("-");
			int from = Integer.parseInt(r[0]);
			int to = Integer.parseInt(r[r.length - 1]);
			if (rank >= from && rank <= to)
				return Integer.parseInt(row[1]);
		}
		return 0;
	}

	static JSONArray prizeTable(String[][] table) throws JSONException {
		JSONArray arr = new JSONArray();
		for (String[] row : table)
			arr.put(new JSONObject().put("rank", row[0]).put("prize", Integer.parseInt(row[1])));
		return arr;
	}

	static String[] item(String id) {
		for (String[] it : ITEMS)
			if (it[0].equals(id))
				return it;
		return null;
	}

	static String[] product(String id) {
		for (String[] p : PRODUCTS)
			if (p[1].equals(id))
				return p;
		return null;
	}

	static int wsPackageIndex(String id) {
		for (int i = 0; i < WS_PACKAGES.length; i++)
			if (WS_PACKAGES[i][0].equals(id))
				return i;
		return -1;
	}

	/** Answers of a board: its rows, as words. */
	static JSONArray answers(String board) {
		int n = (int) Math.round(Math.sqrt(board.length()));
		JSONArray arr = new JSONArray();
		for (int i = 0; i < n; i++)
			arr.put(board.substring(i * n, i * n + n).toLowerCase());
		return arr;
	}
}
