// Stands in for the game server's Word Slide, Crazy Count, coin, heart and payment endpoints (part of the GameServer stand-in).
package com.solriren.cashenglish.stub;

import com.solriren.cashenglish.util.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class GameApi {
	private final GameServer server;
	private final Map<String, Object[]> plays = new HashMap<>();    // word slide token -> {user, package index, stage index}
	private final Map<String, User> crazyTokens = new HashMap<>();
	private final Map<String, User> adTokens = new HashMap<>();
	private final Map<String, Object[]> payloads = new HashMap<>(); // developer payload -> {user, product id}
	private final Set<String> creditedPurchases = new HashSet<>();

	GameApi(GameServer server) {
		this.server = server;
		server.route(ApiEndpoints.WORDSLIDE_BASE, true, this::wordslides);
		server.route(ApiEndpoints.wordslideStart, true, this::wordslideStart);
		server.route(ApiEndpoints.wordslideUseHint, true, this::useHint);
		server.route(ApiEndpoints.wordslideUseItem, true, this::useItem);
		server.route(ApiEndpoints.wordslideEnd, true, this::wordslideEnd);
		server.route(ApiEndpoints.wordslideAskFriends, true, r -> GameServer.ok());
		server.route(ApiEndpoints.crazycountStart, true, this::crazyStart);
		server.route(ApiEndpoints.crazycountEnd, true, this::crazyEnd);
		server.route(ApiEndpoints.coinEarningList, true, r -> GameServer.ok().put("server-time", GameServer.time(r.now)).put("coin-earning-list", earning(r.user, r.now)));
		server.route(ApiEndpoints.coinAddStart, true, this::coinAddStart);
		server.route(ApiEndpoints.coinAddEnd, true, this::coinAddEnd);
		server.route(ApiEndpoints.heartRecharge, true, this::heartRecharge);
		server.route(ApiEndpoints.paymentProduct, true, this::products);
		server.route(ApiEndpoints.playstorePayload, true, this::payload);
		server.route(ApiEndpoints.playstorePurchase, true, this::purchase);
	}

	// ---- Word Slide ----

	private JSONObject wordslides(GameServer.Req r) throws Exception {
		JSONArray groups = new JSONArray();
		for (String[] g : Catalog.WS_GROUPS) {
			JSONArray packages = new JSONArray();
			for (int p = 0; p < Catalog.WS_PACKAGES.length; p++) {
				if (!Catalog.WS_PACKAGES[p][1].equals(g[0]))
					continue;
				String id = Catalog.WS_PACKAGES[p][0];
				JSONArray data = new JSONArray();
				for (int k = 0; k < Catalog.WS_STAGES[p].length; k++)
					data.put(new JSONObject().put("id", k + 1).put("word", Catalog.WS_STAGES[p][k])
						.put("answer", Catalog.answers(Catalog.WS_STAGES[p][k]).toString()).put("hint_cost", Catalog.WS_HINT_COST)
						.put("reward_ticket", k + 1));
				int cleared = r.user.clearedStages.getOrDefault(id, 0);
				packages.put(new JSONObject().put("id", id).put("img_url", server.image("ws-package-" + id)).put("package_name", Catalog.WS_PACKAGES[p][2])
					.put("count", data.length()).put("lottery_clear_wordslide_id", cleared).put("last_clear_wordslide_id", cleared)
					.put("grid_size", g[2]).put("data", data));
			}
			groups.put(new JSONObject().put("group-id", Integer.parseInt(g[0])).put("group-name", g[1]).put("grid_size", g[2]).put("package_list", packages));
		}
		return GameServer.ok().put("hash", Integer.toHexString(groups.toString().hashCode())).put("wordslides", groups);
	}

	/** Opens a stage the user has reached (stage ids run 1..n in each package). */
	private JSONObject wordslideStart(GameServer.Req r) throws Exception {
		int p = Catalog.wsPackageIndex(r.get("package-id"));
		int stage = r.getInt("wordslide-id") - 1;
		if (p < 0 || stage < 0 || stage >= Catalog.WS_STAGES[p].length)
			return GameServer.error(-1);
		if (stage > r.user.clearedStages.getOrDefault(r.get("package-id"), 0))
			return GameServer.error(-2);
		String token = GameServer.token("ws");
		plays.put(token, new Object[]{r.user, p, stage});
		JSONArray hints = new JSONArray();
		for (int[] h : r.user.unlockedHints.getOrDefault(r.get("package-id") + ":" + stage, new ArrayList<>()))
			hints.put(new JSONArray().put(h[0]).put(h[1]));
		return GameServer.ok().put("server-time", GameServer.time(r.now))
			.put("user-wordslide", new JSONObject().put("token", token).put("unlocked-hints", hints))
			.put("share-reward", new JSONObject().put("activation-time", GameServer.time(r.now)));
	}

	private Object[] play(GameServer.Req r) {
		Object[] play = plays.get(r.get("wordslide-token"));
		return play != null && play[0] == r.user ? play : null;
	}

	private JSONObject useHint(GameServer.Req r) throws Exception {
		Object[] play = play(r);
		if (play == null)
			return GameServer.error(-10000);
		if (r.user.coin < Catalog.WS_HINT_COST)
			return GameServer.error(-1);
		JSONArray pos = new JSONArray(r.get("hint-position"));
		r.user.coin -= Catalog.WS_HINT_COST;
		String key = Catalog.WS_PACKAGES[(Integer) play[1]][0] + ":" + play[2];
		r.user.unlockedHints.computeIfAbsent(key, k -> new ArrayList<>()).add(new int[]{pos.getInt(0), pos.getInt(1)});
		return GameServer.ok();
	}

	private JSONObject useItem(GameServer.Req r) throws Exception {
		String id = r.get("item-id");
		if (Catalog.item(id) == null || r.user.items.getOrDefault(id, 0) <= 0)
			return GameServer.error(-1);
		if (r.user.activeItem != null && r.user.activeItemExpire > r.now)
			return GameServer.error(-2);
		r.user.items.put(id, r.user.items.get(id) - 1);
		r.user.activeItem = id;
		r.user.activeItemExpire = r.now + Catalog.ITEM_SECONDS * 1000L;
		return GameServer.ok().put("server-time", GameServer.time(r.now)).put("expire-time", GameServer.time(r.user.activeItemExpire));
	}

	/** Clears the stage: tickets (stage on its first clear + level boost + active item), xp, progress, and the package coins on its first full clear. */
	private JSONObject wordslideEnd(GameServer.Req r) throws Exception {
		Object[] play = play(r);
		if (play == null)
			return GameServer.error(-1);
		plays.remove(r.get("wordslide-token"));
		User u = r.user;
		int p = (Integer) play[1];
		int stage = (Integer) play[2];
		String pkg = Catalog.WS_PACKAGES[p][0];
		int before = u.clearedStages.getOrDefault(pkg, 0);
		int stageTicket = stage + 1 > before ? stage + 1 : 0;
		int levelTicket = u.ticketBooster();
		int itemTicket = u.activeItem != null && u.activeItemExpire > r.now ? Integer.parseInt(Catalog.item(u.activeItem)[2]) : 0;
		int total = stageTicket + levelTicket + itemTicket;
		u.addTickets(total);
		boolean levelUp = u.addXp(10 * (100 + u.xpBooster()) / 100);
		JSONObject packageReward = null;
		if (stage + 1 > before) {
			u.clearedStages.put(pkg, stage + 1);
			if (stage + 1 == Catalog.WS_STAGES[p].length) {
				u.addCoins(Catalog.WS_PACKAGE_COIN);
				packageReward = new JSONObject().put("coin", Catalog.WS_PACKAGE_COIN);
			}
		}
		return GameServer.ok()
			.put("user", new JSONObject().put("is-level-up", levelUp).put("xp", u.xp).put("max-xp", u.maxXp()).put("level", u.level)
				.put("level-step", u.levelStep()).put("level-grade", u.levelGrade()))
			.put("reward", new JSONObject().put("package", packageReward == null ? JSONObject.NULL : packageReward)
				.put("wordslide", new JSONObject().put("stage-clear-ticket", stageTicket).put("level-boost-ticket", levelTicket)
					.put("item-boost-ticket", itemTicket).put("result-ticket", total).put("hot-time", hotTimeRunning(r.now))));
	}

	/** Whether one of the hot-time windows that attendance sends is running: today's weekday (0 = Sunday) and start_time + duration, as the app reads them. */
	private boolean hotTimeRunning(long now) throws Exception {
		Calendar c = Calendar.getInstance();
		for (int i = 0; server.hotTime != null && i < server.hotTime.length(); i++) {
			JSONObject w = server.hotTime.getJSONObject(i);
			String[] start = w.getString("start_time").split(":");
			c.setTimeInMillis(now);
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(start[0]));
			c.set(Calendar.MINUTE, Integer.parseInt(start[1]));
			c.set(Calendar.SECOND, Integer.parseInt(start[2]));
			c.set(Calendar.MILLISECOND, 0);
			if (w.getString("weekday").contains("" + (c.get(Calendar.DAY_OF_WEEK) - 1))
					&& now >= c.getTimeInMillis() && now < c.getTimeInMillis() + w.getInt("duration") * 1000L)
				return true;
		}
		return false;
	}

	// ---- Crazy Count ----

	private static JSONObject numbers(int count, int min, int max) throws Exception {
		return new JSONObject().put("count", count).put("min", min).put("max", max);
	}

	/** Takes one heart and hands out a play token with the game settings. */
	private JSONObject crazyStart(GameServer.Req r) throws Exception {
		User u = r.user;
		if (u.refreshHearts(r.now) <= 0)
			return GameServer.error(-401);
		u.hearts--;
		String token = GameServer.token("cc");
		crazyTokens.put(token, u);
		JSONObject heart = AccountApi.heart(u, r.now);
		heart.remove("heart-cost-coin");
		JSONObject setting = new JSONObject().put("play-time", 60)
			.put("levels", new JSONObject().put("1", numbers(3, 1, 9)).put("2", numbers(5, 1, 30)).put("3", numbers(7, 1, 99)))
			.put("score-rules", new JSONArray().put(new JSONObject().put("level", "1,2,3").put("score_control", 1.0).put("round", 1)))
			.put("scores", new JSONArray()
				.put(new JSONObject().put("level", 1).put("time-limit", 3).put("score", 100))
				.put(new JSONObject().put("level", 2).put("time-limit", 5).put("score", 200))
				.put(new JSONObject().put("level", 3).put("time-limit", -1).put("score", 300)))
			.put("combos", new JSONArray().put(new JSONObject().put("combo", 2).put("percent", 10))
				.put(new JSONObject().put("combo", 5).put("percent", 30)).put(new JSONObject().put("combo", 10).put("percent", 50)))
			.put("bonuses", new JSONArray().put(new JSONObject().put("round", 5).put("time", 5)).put(new JSONObject().put("round", 10).put("time", 5)));
		return GameServer.ok().put("token", token).put("server-time", GameServer.time(r.now)).put("heart", heart).put("setting", setting);
	}

	private static JSONObject player(User u, int score) throws Exception {
		return new JSONObject().put("name", u.name).put("score", score).put("img-url", u.imgUrl);
	}

	/** Scores the game from game_result: score = sum of the answers' final, points = score / 100 tickets, xp = score / 20. */
	private JSONObject crazyEnd(GameServer.Req r) throws Exception {
		User u = crazyTokens.remove(r.get("token"));
		if (u == null || u != r.user)
			return GameServer.error(-1);
		JSONObject result = new JSONObject(r.get("game_result"));
		JSONArray answers = result.optJSONArray("answers") == null ? new JSONArray() : result.getJSONArray("answers");
		JSONArray misses = result.optJSONArray("misses") == null ? new JSONArray() : result.getJSONArray("misses");
		double sum = 0;
		int correct = 0;
		for (int i = 0; i < answers.length(); i++) {
			sum += answers.getJSONObject(i).optDouble("final", 0);
			if (answers.getJSONObject(i).optBoolean("correct"))
				correct++;
		}
		for (int i = 0; i < misses.length(); i++)
			if (misses.getJSONObject(i).optBoolean("correct"))
				correct++;
		int total = answers.length() + misses.length();
		int score = (int) Math.round(sum);
		u.crazyHighScore = Math.max(u.crazyHighScore, score);
		int points = score / 100;
		u.addTickets(points);
		int xp = score / 20;
		int bonus = xp * u.xpBooster() / 100;
		JSONObject out = GameServer.ok().put("gain-point", points).put("score", score).put("high-score", u.crazyHighScore)
			.put("xp", u.xp + xp).put("bonus-xp", bonus).put("max-xp", u.maxXp()).put("accuracy", total == 0 ? 0 : Math.round(100f * correct / total));
		u.addXp(xp + bonus);
		Set<String> ids = new HashSet<>();
		if (!r.get("friend-facebook-id-list").equals("")) {
			JSONArray given = new JSONArray(r.get("friend-facebook-id-list"));
			for (int i = 0; i < given.length(); i++)
				ids.add(given.getJSONObject(i).getString("id")); // the Graph friends list: [{"id": ...}, ...]
		}
		List<User> byScore = new ArrayList<>(server.users);
		byScore.sort((a, b) -> b.crazyHighScore - a.crazyHighScore);
		JSONArray friends = new JSONArray();
		JSONArray top = new JSONArray();
		for (User p : byScore) {
			if (ids.contains(p.facebookId))
				friends.put(player(p, p.crazyHighScore));
			if (top.length() < 10)
				top.put(player(p, p.crazyHighScore));
		}
		return out.put("friends", friends).put("top-players", top);
	}

	// ---- coins and hearts ----

	/** Only the watch-ad reward ("WA") is active; it is claimable from activation-time on. */
	private JSONArray earning(User u, long now) throws Exception {
		JSONArray arr = new JSONArray();
		for (String[] e : Catalog.EARNING) {
			boolean ad = e[0].equals("WA");
			arr.put(new JSONObject().put("action", e[0]).put("is-activated", ad ? 1 : 0).put("coin", Integer.parseInt(e[1]))
				.put("activation-time", ad ? GameServer.time(Math.max(now, u.nextAdTime)) : JSONObject.NULL));
		}
		return arr;
	}

	private JSONObject coinAddStart(GameServer.Req r) throws Exception {
		if (!r.get("action").equals("WA"))
			return GameServer.error(-1);
		if (r.now < r.user.nextAdTime)
			return GameServer.error(-2);
		String token = GameServer.token("ad");
		adTokens.put(token, r.user);
		return GameServer.ok().put("coin", new JSONObject().put("token", token));
	}

	/** Pays the ad reward for a token from coinAddStart, once (the hash cannot be checked: its secret is redacted). */
	private JSONObject coinAddEnd(GameServer.Req r) throws Exception {
		if (adTokens.get(r.get("token")) != r.user)
			return GameServer.error(-1);
		adTokens.remove(r.get("token"));
		r.user.addCoins(Catalog.AD_COINS);
		r.user.nextAdTime = r.now + server.adCooldownSeconds * 1000L;
		return GameServer.ok().put("coin", new JSONObject().put("gain-coin", Catalog.AD_COINS).put("coin", r.user.coin))
			.put("server-time", GameServer.time(r.now)).put("coin-earning-list", earning(r.user, r.now));
	}

	private JSONObject heartRecharge(GameServer.Req r) throws Exception {
		User u = r.user;
		if (u.refreshHearts(r.now) >= GameServer.HEART_MAX)
			return GameServer.error(-302);
		if (u.coin < GameServer.HEART_COST)
			return GameServer.error(-301);
		u.coin -= GameServer.HEART_COST;
		u.hearts++;
		JSONObject heart = AccountApi.heart(u, r.now);
		heart.remove("heart-cost-coin");
		return GameServer.ok().put("server-time", GameServer.time(r.now)).put("heart", heart);
	}

	// ---- payments ----

	private JSONObject products(GameServer.Req r) throws Exception {
		JSONArray arr = new JSONArray();
		for (String[] p : Catalog.PRODUCTS) {
			boolean event = !p[4].equals("0");
			arr.put(new JSONObject().put("type", p[0]).put("product_id", p[1]).put("img_url", server.image("product-" + p[1])).put("name", p[2])
				.put("event_name", event ? "Weekend event" : "").put("event_label", event ? "EVENT" : "")
				.put("event_label_img_url", event ? server.image("event-label") : "")
				.put("end_date", GameServer.time(r.now + Integer.parseInt(p[4]) * 86400000L)).put("bonus", Integer.parseInt(p[3])));
		}
		return GameServer.ok().put("server-time", GameServer.time(r.now)).put("product", arr).put("coin-earning-list", earning(r.user, r.now));
	}

	private JSONObject payload(GameServer.Req r) throws Exception {
		if (Catalog.product(r.get("product_id")) == null)
			return GameServer.error(-1);
		String payload = GameServer.token("pl");
		payloads.put(payload, new Object[]{r.user, r.get("product_id")});
		return GameServer.ok().put("payload", payload);
	}

	/**
	 * Credits the coins of the product the receipt's purchase data names, once per purchase token: only purchase data
	 * the store signed, carrying a developer payload that /playstore/payload issued to this user for this product.
	 */
	private JSONObject purchase(GameServer.Req r) throws Exception {
		JSONObject receipt, data;
		try {
			receipt = new JSONObject(r.get("receipt"));
			data = new JSONObject(receipt.getString("data"));
		} catch (Exception e) {
			return GameServer.error(-1001);
		}
		if (!BillingStandIn.signatureOf(receipt.getString("data")).equals(receipt.optString("signature")))
			return GameServer.error(-1001);
		String[] product = Catalog.product(data.optString("productId"));
		String purchaseToken = data.optString("purchaseToken");
		if (product == null)
			return GameServer.error(-1002);
		if (purchaseToken.equals("") || creditedPurchases.contains(purchaseToken))
			return GameServer.error(-1021);
		Object[] issued = payloads.remove(data.optString("developerPayload"));
		if (issued == null || issued[0] != r.user || !issued[1].equals(product[1]))
			return GameServer.error(-1004);
		creditedPurchases.add(purchaseToken);
		int coins = Integer.parseInt(product[3]);
		r.user.addCoins(coins);
		return GameServer.ok().put("coin", new JSONObject().put("coin", r.user.coin).put("gain-coin", coins));
	}
}
