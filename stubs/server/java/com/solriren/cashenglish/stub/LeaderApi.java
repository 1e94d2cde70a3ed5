// Stands in for the game server's lottery and leaderboard endpoints (part of the GameServer stand-in).
package com.solriren.cashenglish.stub;

import com.solriren.cashenglish.util.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LeaderApi {
	private final GameServer server;
	int lotteryId = 3;               // the running round; rounds 1 and 2 are history
	long drawingTime;
	final Map<Integer, JSONArray> weeklyHistory = new HashMap<>();
	final Map<Integer, JSONArray> overallHistory = new HashMap<>();
	final List<JSONObject> grandWinners = new ArrayList<>(); // newest first; lottery-prize-id is the round
	final List<JSONObject> miniWinners = new ArrayList<>();

	LeaderApi(GameServer server) {
		this.server = server;
		server.route(ApiEndpoints.lotteryInfo, true, this::lotteryInfo);
		server.route(ApiEndpoints.lotteryResult, true, this::lotteryResult);
		server.route(ApiEndpoints.leaderWeeklyCurrent, true, r -> current(r, true));
		server.route(ApiEndpoints.leaderOverallCurrent, true, r -> current(r, false));
		server.route(ApiEndpoints.leaderWeeklyPrevious, true, r -> previous(r, weeklyHistory));
		server.route(ApiEndpoints.leaderOverallPrevious, true, r -> previous(r, overallHistory));
		server.route(ApiEndpoints.leaderFriend, true, this::friends);
		server.route(ApiEndpoints.leaderLotteryGrandWinners, true, this::grandWinnerList);
		server.route(ApiEndpoints.leaderLotteryGrandWinnerInfo, true, this::grandWinnerInfo);
		server.route(ApiEndpoints.leaderLotteryLike, true, this::like);
		server.route(ApiEndpoints.leaderLotteryMiniWinners, true, r -> GameServer.ok().put("mini-winners", new JSONArray(miniWinners)));
	}

	void seed(long now) throws Exception {
		drawingTime = now + 3 * 86400000L;
		for (int round = 1; round < lotteryId; round++) {
			weeklyHistory.put(round, board(true, round + 1, 4));
			overallHistory.put(round, board(false, round + 1, 4));
		}
		String[][] mini = {{"Bruno", "Thanks, it works!"}, {"Dana", "My first prize."}, {"Emeka", "Great game."}, {"Goro", "Lucky week!"}};
		for (int i = 0; i < mini.length; i++)
			miniWinners.add(new JSONObject().put("username", mini[i][0]).put("kind", "mini").put("img-url", player(mini[i][0]).imgUrl)
				.put("prize", Catalog.MINI_CASH).put("comment", mini[i][1]).put("time", GameServer.time(now - (i + 1) * 86400000L)));
		addGrandWinner(player("Alice"), 1, "I can't believe I won!", 12, now - 14 * 86400000L);
		addGrandWinner(player("Chen"), 2, null, 3, now - 7 * 86400000L);
	}

	private User player(String name) {
		for (User u : server.users)
			if (u.name.equals(name))
				return u;
		return null;
	}

	private void addGrandWinner(User u, int round, String comment, int likes, long time) throws Exception {
		grandWinners.add(0, new JSONObject().put("lottery-prize-id", round).put("lottery-id", round).put("username", u.name)
			.put("img-url", u.imgUrl).put("level", u.level).put("level-step", u.levelStep()).put("prize", Catalog.GRAND_CASH)
			.put("comment", comment == null ? JSONObject.NULL : comment).put("like-count", likes).put("time", GameServer.time(time)));
	}

	void setGrandComment(int round, String comment) throws Exception {
		for (JSONObject g : grandWinners)
			if (g.getInt("lottery-id") == round)
				g.put("comment", comment);
	}

	// ---- ranking ----

	private List<User> sorted(boolean weekly) {
		List<User> list = new ArrayList<>(server.users);
		list.sort((a, b) -> weekly ? b.currentTicket - a.currentTicket : b.totalTicket - a.totalTicket);
		return list;
	}

	int rankOf(User u, boolean weekly) {
		return sorted(weekly).indexOf(u) + 1;
	}

	String describe(int rank) {
		return "Top " + Math.max(1, (rank * 100 + server.users.size() - 1) / server.users.size()) + "%";
	}

	private JSONObject entry(User u, int rank, int tickets) throws Exception {
		return new JSONObject().put("rank", rank).put("username", u.name).put("level", u.level).put("level-step", u.levelStep())
			.put("img-url", u.imgUrl).put("ticket", tickets);
	}

	/** The top 50 by round or total tickets (scaled by num/den for seeded history), with each rank's prize. */
	private JSONArray board(boolean weekly, int num, int den) throws Exception {
		JSONArray arr = new JSONArray();
		List<User> list = sorted(weekly);
		for (int i = 0; i < list.size() && i < 50; i++) {
			User u = list.get(i);
			int tickets = (weekly ? u.currentTicket : u.totalTicket) * num / den;
			arr.put(entry(u, i + 1, tickets).put("prize", tickets > 0 ? Catalog.prizeFor(weekly ? Catalog.WEEKLY_CASH : Catalog.OVERALL_CASH, i + 1) : 0));
		}
		return arr;
	}

	private JSONObject current(GameServer.Req r, boolean weekly) throws Exception {
		JSONObject out = GameServer.ok().put("lottery-id", lotteryId).put("all-rank", board(weekly, 1, 1));
		if (weekly) {
			int rank = rankOf(r.user, true);
			out.put("my-rank", new JSONObject().put("rank", rank).put("description", describe(rank)).put("ticket", r.user.currentTicket));
		}
		return out;
	}

	private JSONObject previous(GameServer.Req r, Map<Integer, JSONArray> history) throws Exception {
		JSONArray arr = history.get(r.getInt("lottery-id"));
		return arr == null ? GameServer.error(-1) : GameServer.ok().put("all-rank", arr);
	}

	private JSONObject friends(GameServer.Req r) throws Exception {
		Set<String> ids = new HashSet<>();
		JSONArray given = new JSONArray(r.get("friend-facebook-id-list").equals("") ? "[]" : r.get("friend-facebook-id-list"));
		for (int i = 0; i < given.length(); i++)
			ids.add(given.getString(i));
		JSONArray arr = new JSONArray();
		int rank = 0;
		for (User u : sorted(true))
			if (u == r.user || ids.contains(u.facebookId))
				arr.put(entry(u, ++rank, u.currentTicket));
		return GameServer.ok().put("friend-rank", arr);
	}

	// ---- lottery ----

	private JSONObject lotteryInfo(GameServer.Req r) throws Exception {
		return GameServer.ok().put("server-time", GameServer.time(r.now)).put("lottery", new JSONObject()
			.put("drawing_time", GameServer.time(drawingTime))
			.put("lottery_cash", new JSONObject()
				.put("grand", new JSONObject().put("count", 1).put("cash", Catalog.GRAND_CASH))
				.put("medium", new JSONObject().put("count", Catalog.MINI_COUNT).put("cash", Catalog.MINI_CASH)))
			.put("weekly_cash", Catalog.prizeTable(Catalog.WEEKLY_CASH))
			.put("overall_cash", Catalog.prizeTable(Catalog.OVERALL_CASH)));
	}

	/** Ends the running round: keeps its boards, picks the winners, leaves the user a result to claim, resets round tickets. */
	void draw(User u, boolean grand, boolean mini, long now) {
		try {
			int round = lotteryId;
			weeklyHistory.put(round, board(true, 1, 1));
			overallHistory.put(round, board(false, 1, 1));
			int weeklyPrize = u.currentTicket > 0 ? Catalog.prizeFor(Catalog.WEEKLY_CASH, rankOf(u, true)) : 0;
			int overallPrize = u.totalTicket > 0 ? Catalog.prizeFor(Catalog.OVERALL_CASH, rankOf(u, false)) : 0;
			User winner = u;
			if (!grand)
				for (User p : sorted(true))
					if (p != u) {
						winner = p;
						break;
					}
			addGrandWinner(winner, round, null, 0, now);
			if (mini)
				miniWinners.add(0, new JSONObject().put("username", u.name).put("kind", "mini").put("img-url", u.imgUrl)
					.put("prize", Catalog.MINI_CASH).put("comment", "Thank you Cash English!").put("time", GameServer.time(now)));
			u.pendingLottery = new JSONObject().put("round", round)
				.put("grand-winner", new JSONObject().put("is-me", winner == u).put("username", winner.name).put("img-url", winner.imgUrl)
					.put("prize", Catalog.GRAND_CASH))
				.put("item", new JSONObject().put("item-id", Catalog.ITEMS[round % Catalog.ITEMS.length][0]).put("amount", 1))
				.put("mini-winner", mini ? new JSONObject().put("prize", Catalog.MINI_CASH) : JSONObject.NULL)
				.put("weekly", weeklyPrize > 0 ? new JSONObject().put("prize", weeklyPrize) : JSONObject.NULL)
				.put("overall", overallPrize > 0 ? new JSONObject().put("prize", overallPrize) : JSONObject.NULL);
			lotteryId++;
			drawingTime = now + 7 * 86400000L;
			for (User p : server.users)
				p.currentTicket = 0;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Claims the user's draw result once: cash prizes become redeemable wallet entries, the item is added. */
	private JSONObject lotteryResult(GameServer.Req r) throws Exception {
		JSONObject rewards = r.user.pendingLottery;
		if (rewards == null)
			return GameServer.error(-1);
		r.user.pendingLottery = null;
		int round = rewards.getInt("round");
		if (rewards.getJSONObject("grand-winner").getBoolean("is-me"))
			server.accounts.addPrize(r.user, Catalog.GRAND_CASH, "grand", round, r.now);
		for (String kind : new String[]{"mini-winner", "weekly", "overall"})
			if (!rewards.isNull(kind))
				server.accounts.addPrize(r.user, rewards.getJSONObject(kind).getInt("prize"), kind, round, r.now);
		JSONObject item = rewards.getJSONObject("item");
		String id = item.getString("item-id");
		r.user.items.put(id, r.user.items.getOrDefault(id, 0) + item.getInt("amount"));
		return GameServer.ok().put("rewards", rewards);
	}

	private JSONObject grandWinner(int prizeId) throws Exception {
		for (JSONObject g : grandWinners)
			if (g.getInt("lottery-prize-id") == prizeId)
				return g;
		return null;
	}

	private JSONObject grandWinnerList(GameServer.Req r) throws Exception {
		JSONArray arr = new JSONArray();
		for (JSONObject g : grandWinners)
			arr.put(new JSONObject().put("lottery-prize-id", g.getInt("lottery-prize-id")).put("img-url", g.getString("img-url"))
				.put("prize", g.getInt("prize")));
		return GameServer.ok().put("grand-winners", arr);
	}

	private JSONObject grandWinnerInfo(GameServer.Req r) throws Exception {
		JSONObject g = grandWinner(r.getInt("lottery-prize-id"));
		return g == null ? GameServer.error(-1) : GameServer.ok().put("grand-winner-info", g);
	}

	/** One like per user and prize (the app sends the round as lottery-prize-id; they are the same here). */
	private JSONObject like(GameServer.Req r) throws Exception {
		int id = r.getInt("lottery-prize-id");
		JSONObject g = grandWinner(id);
		if (g == null)
			return GameServer.error(-1);
		if (!r.user.likedPrizes.add(id))
			return GameServer.error(-2);
		g.put("like-count", g.getInt("like-count") + 1);
		return GameServer.ok();
	}
}
