// Stands in for the game server's account, user, notification, vocabulary and wallet endpoints (part of the GameServer stand-in).
package com.solriren.cashenglish.stub;

import com.solriren.cashenglish.util.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Serves the account, user, notification, vocabulary and wallet endpoints of the in-process game
 * server. The constructor registers each handler with server.route. Routes flagged true are the
 * ones whose handlers read r.user. Each handler reads request fields through GameServer.Req and
 * returns a reply built on GameServer.ok() or GameServer.error(code). State is shared through the
 * GameServer (users, notifications, leaders, uploads, maintenance flag) and through User records,
 * which handlers change in place. Invite and spin rewards are staged on the user and paid out by
 * the next attendance call, which then clears them. addNotification, addPrize and
 * completeWithdrawals are package-level entry points that are not routed here.
 */
class AccountApi {
	private final GameServer server;
	/**
	 * Prize ids start at 1000 and increase by one per addPrize call on this instance.
	 */
	private int nextPrizeId = 1000;

	AccountApi(GameServer server) {
		this.server = server;
		server.route(ApiEndpoints.maintenanceUrl, false, this::maintenance);
		server.route(ApiEndpoints.appVersion2, false, this::version);
		server.route(ApiEndpoints.AUTH_EMAIL_CHECK, false, this::emailCheck);
		server.route(ApiEndpoints.AUTH_EMAIL_SIGN_UP, false, this::emailSignUp);
		server.route(ApiEndpoints.authEmailSignIn, false, this::emailSignIn);
		server.route(ApiEndpoints.authFacebookSignIn, false, this::facebookSignIn);
		server.route(ApiEndpoints.authForgotPassword, false, this::forgotPassword);
		server.route(ApiEndpoints.authChangePassword, true, this::changePassword);
		server.route(ApiEndpoints.userMyInfo, true, this::myInfo);
		server.route(ApiEndpoints.dataGetData, true, this::getData);
		server.route(ApiEndpoints.attendance, true, this::attendance);
		server.route(ApiEndpoints.userTicket, true, r -> GameServer.ok().put("ticket", tickets(r.user)));
		server.route(ApiEndpoints.INVITE_CODE_SUBMIT, true, this::inviteCode);
		server.route(ApiEndpoints.notificationMine, true, this::notificationMine);
		server.route(ApiEndpoints.notificationList, true, this::notificationList);
		server.route(ApiEndpoints.notificationView, true, this::notificationView);
		server.route(ApiEndpoints.VOCA_WORD_LIST, true, this::wordList);
		server.route(ApiEndpoints.VOCA_FAVORITE_LIST, true, this::favoriteList);
		server.route(ApiEndpoints.VOCA_ADD_FAVORITE, true, this::toggleFavorite);
		// The history is newest first, because addPrize and withdraw insert at index 0.
		server.route(ApiEndpoints.userCashHistory, true, r -> GameServer.ok().put("cash-history", new JSONArray(r.user.cashHistory)));
		server.route(ApiEndpoints.userRedeemCash, true, this::redeem);
		server.route(ApiEndpoints.userWithdraw, true, this::withdraw);
		server.route(ApiEndpoints.userUpdatePicture, true, this::updatePicture);
	}

	// ---- app state ----

	private JSONObject maintenance(GameServer.Req r) throws Exception {
		JSONObject out = new JSONObject().put("is_state", server.maintenance);
		if (server.maintenance)
			out.put("start_time", GameServer.utcMinutes(r.now - 3600000L)).put("end_time", GameServer.utcMinutes(r.now + 2 * 3600000L));
		return out;
	}

	private JSONObject version(GameServer.Req r) throws Exception {
		// The version string is "1." followed by the build number, so build 42 gives "1.42".
		return GameServer.ok().put("data", new JSONObject().put("version", "1." + server.latestBuild).put("build_no", server.latestBuild)
			.put("title", "Update available").put("desc", "A new version of Cash English is ready.")
			.put("url_image", server.image("update")).put("url_details", server.baseUrl() + "/rewards_policy/"));
	}

	// ---- accounts ----

	private User byEmail(String email) {
		// Linear, case-insensitive scan that returns the first match; users without an email are
		// compared as the empty string.
		for (User u : server.users)
			if (email.equalsIgnoreCase(u.email == null ? "" : u.email))
				return u;
		return null;
	}

	private JSONObject emailCheck(GameServer.Req r) throws Exception {
		// -101 means the email has no '@', -102 means it is already registered.
		if (!r.get("email").contains("@"))
			return GameServer.error(-101);
		return byEmail(r.get("email")) != null ? GameServer.error(-102) : GameServer.ok();
	}

	private JSONObject emailSignUp(GameServer.Req r) throws Exception {
		// The duplicate check runs before validation, so a taken address gets -1 even if the other
		// fields are invalid.
		if (byEmail(r.get("email")) != null)
			return GameServer.error(-1);
		// -2 covers a missing '@', an empty username or a password shorter than 4 characters.
		if (!r.get("email").contains("@") || r.get("username").equals("") || r.get("password").length() < 4)
			return GameServer.error(-2);
		User u = server.newUser(r.get("username"));
		u.email = r.get("email");
		u.password = r.get("password");
		// Sign-up also signs the user in by returning a fresh token.
		return GameServer.ok().put("access-token", server.issueToken(u));
	}

	private JSONObject emailSignIn(GameServer.Req r) throws Exception {
		User u = byEmail(r.get("email"));
		if (u == null)
			return GameServer.error(-1);
		if (!u.password.equals(r.get("password")))
			return GameServer.error(-2);
		return GameServer.ok().put("access-token", server.issueToken(u));
	}

	/** Signs in the account of this Facebook token, making one on its first use. */
	private JSONObject facebookSignIn(GameServer.Req r) throws Exception {
		// An empty Facebook token is rejected before any lookup.
		String fb = r.get("auth-facebook-token");
		if (fb.equals(""))
			return GameServer.error(-1);
		User found = null;
		// The loop keeps the last matching user, not the first.
		for (User u : server.users)
			if (fb.equals(u.facebookToken))
				found = u;
		if (found == null) {
			// A user created this way has no email or password, so email sign-in and
			// changePassword cannot use it.
			found = server.newUser("Facebook User");
			found.facebookToken = fb;
		}
		return GameServer.ok().put("access-token", server.issueToken(found));
	}

	private JSONObject forgotPassword(GameServer.Req r) throws Exception {
		User u = byEmail(r.get("email"));
		if (u == null)
			return GameServer.error(-1);
		// Only counts the reset request; the password itself is unchanged.
		u.passwordResets++;
		return GameServer.ok();
	}

	private JSONObject changePassword(GameServer.Req r) throws Exception {
		// Accounts without a password, such as those made by Facebook sign-in, always get -105.
		if (r.user.password == null || !r.user.password.equals(r.get("old-password")))
			return GameServer.error(-105);
		if (r.get("new-password").length() < 4)
			return GameServer.error(-2);
		r.user.password = r.get("new-password");
		return GameServer.ok();
	}

	private JSONObject inviteCode(GameServer.Req r) throws Exception {
		// Codes are trimmed and compared case-insensitively; the last user whose code matches is
		// the inviter.
		String code = r.get("invite-code").trim();
		User inviter = null;
		for (User u : server.users)
			if (code.equalsIgnoreCase(u.inviteCode))
				inviter = u;
		if (inviter == null)
			return GameServer.error(-1);
		if (inviter == r.user)
			return GameServer.error(-2);
		if (r.user.inviteCodeUsed)
			return GameServer.error(-3);
		// The code is marked used before the cap is applied, so a capped reward of 0 still uses it
		// up.
		r.user.inviteCodeUsed = true;
		// 400 tickets to the inviter, at most 1200 a day, handed out by the inviter's next attendance.
		int day = (int) (r.now / 86400000L);
		if (inviter.inviteTicketsDay != day) {
			inviter.inviteTicketsDay = day;
			inviter.inviteTicketsToday = 0;
		}
		// The cap is 1200 per day: with 1000 already given today the reward is min(400, 200) =
		// 200, and at 1200 it is 0.
		int reward = Math.min(400, 1200 - inviter.inviteTicketsToday);
		inviter.inviteTicketsToday += reward;
		inviter.pendingInviteTickets += reward;
		// The friend who entered the code gets the same tickets at once; the app shows the reply's "ticket".
		r.user.addTickets(reward);
		return GameServer.ok().put("ticket", reward);
	}

	// ---- user ----

	static JSONObject tickets(User u) throws Exception {
		return new JSONObject().put("current-ticket", u.currentTicket).put("total-ticket", u.totalTicket);
	}

	private JSONObject myInfo(GameServer.Req r) throws Exception {
		User u = r.user;
		JSONArray items = new JSONArray();
		// Owned items are listed in catalog order, and unowned ones are skipped.
		for (String[] it : Catalog.ITEMS)
			if (u.items.containsKey(it[0]))
				items.put(new JSONObject().put("item-id", it[0]).put("amount", u.items.get(it[0])));
		int rank = server.leaders.rankOf(u, false);
		return GameServer.ok()
			.put("user", new JSONObject().put("name", u.name).put("img-url", u.imgUrl).put("level", u.level)
				.put("level-step", u.levelStep()).put("level-grade", u.levelGrade()).put("max-xp", u.maxXp()).put("xp", u.xp)
				.put("xp-booster", u.xpBooster()).put("game-ticket-booster", u.ticketBooster())
				.put("next-xp-booster", u.xpBooster() + 5).put("next-game-ticket-booster", u.ticketBooster() + 1)
				.put("invite_code", u.inviteCode))
			.put("ticket", tickets(u))
			.put("coin", new JSONObject().put("coin", u.coin).put("total-coin", u.totalCoin))
			.put("cash", new JSONObject().put("balance", u.cashBalance).put("processing", u.cashProcessing).put("cashed-out", u.cashedOut))
			.put("items", items)
			.put("rank", new JSONObject().put("rank", rank).put("description", server.leaders.describe(rank)))
			.put("lottery-like-prize-list", new JSONArray(u.likedPrizes))
			.put("mediation", new JSONObject().put("slots", new JSONArray().put(new JSONObject().put("network", "admob")
				.put("app-id", "ca-app-pub-0000000000000000~0000000000").put("unit-id", "ca-app-pub-0000000000000000/0000000000"))));
	}

	private JSONObject getData(GameServer.Req r) throws Exception {
		JSONArray packages = new JSONArray();
		for (String[] p : Catalog.VOCA_PACKAGES)
			packages.put(new JSONObject().put("id", p[0]).put("name", p[1]).put("img_url", server.image("voca-package-" + p[0])));
		JSONArray withdraw = new JSONArray();
		for (String[] w : Catalog.WITHDRAW)
			withdraw.put(new JSONObject().put("id", Integer.parseInt(w[0])).put("type", w[1]).put("group", w[2]).put("title", w[3])
				.put("region", w[4]).put("icon", server.image("withdraw-" + w[1])).put("required_cash", Integer.parseInt(w[5])));
		JSONArray levels = new JSONArray();
		// Levels 1 to 29 need 100 + 50 × (level − 1) xp, so 100 at level 1 and 1500 at level 29.
		for (int level = 1; level <= 29; level++)
			levels.put(new JSONObject().put("level", level).put("max-xp", 100 + 50 * (level - 1)));
		JSONArray items = new JSONArray();
		for (String[] it : Catalog.ITEMS)
			items.put(new JSONObject().put("id", it[0]).put("name", it[1]));
		return GameServer.ok().put("voca-packages", packages).put("withdraw-models", withdraw).put("levels", levels).put("items", items);
	}

	static JSONObject heart(User u, long now) throws Exception {
		// Hearts are refreshed for the elapsed time before the count is reported.
		u.refreshHearts(now);
		return new JSONObject().put("heart-cost-coin", GameServer.HEART_COST).put("count", u.hearts).put("max-count", GameServer.HEART_MAX)
			.put("interval", GameServer.HEART_INTERVAL).put("last-use", GameServer.time(u.heartLastUse));
	}

	/** Daily state; the spin, invite and lottery rewards it carries are credited and handed out once. */
	private JSONObject attendance(GameServer.Req r) throws Exception {
		User u = r.user;
		// The reply is built before any crediting, so it still shows the spin that is about to be
		// paid.
		JSONObject out = GameServer.ok().put("server-time", GameServer.time(r.now))
			.put("lottery", new JSONObject().put("state", u.pendingLottery != null ? 1 : 0)
				.put("lottery-reward", u.pendingLottery != null ? 1 : 0)
				.put("id", u.pendingLottery != null ? u.pendingLottery.getInt("round") : server.leaders.lotteryId))
			.put("use-item-info", u.activeItem != null && u.activeItemExpire > r.now
				? new JSONObject().put("expire-time", GameServer.time(u.activeItemExpire)).put("item-id", u.activeItem) : JSONObject.NULL)
			.put("hot-time", server.hotTime != null ? server.hotTime : JSONObject.NULL)
			.put("daily-spin", u.pendingSpin != null ? u.pendingSpin : JSONObject.NULL)
			.put("heart", heart(u, r.now))
			.put("game_list", new JSONObject().put("wordslide", true).put("crazycount", true));
		// The pending spin is credited by item id: "coin" adds coins, "ticket" or "tickets" adds
		// tickets, and anything else adds to that item's count.
		if (u.pendingSpin != null) {
			String id = u.pendingSpin.getString("item-id");
			int amount = u.pendingSpin.getInt("amount");
			if (id.equals("coin"))
				u.addCoins(amount);
			else if (id.equals("ticket") || id.equals("tickets"))
				u.addTickets(amount);
			else
				u.items.put(id, u.items.getOrDefault(id, 0) + amount);
			u.pendingSpin = null;
		}
		// Invite tickets staged by inviteCode are reported once, credited, and then zeroed so they
		// are never paid twice.
		if (u.pendingInviteTickets > 0) {
			out.put("invite_reward", new JSONArray().put(new JSONObject().put("ticket", u.pendingInviteTickets)));
			u.addTickets(u.pendingInviteTickets);
			u.pendingInviteTickets = 0;
		}
		return out;
	}

	// ---- notifications ----

	int addNotification(String title, String content, String imgUrl, long time) throws Exception {
		// Ids run 1..n in list order, which lets notificationView fetch id n at index n−1; the
		// group index equals the id.
		int id = server.notifications.size() + 1;
		server.notifications.add(new JSONObject().put("id", id).put("group_index", id).put("title", title)
			.put("s_content", content.length() > 40 ? content.substring(0, 40) + "..." : content).put("content", content)
			.put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(time))).put("img_url", imgUrl));
		return id;
	}

	/** Group indexes newer than the one the app saw last, ascending. */
	private JSONObject notificationMine(GameServer.Req r) throws Exception {
		// Records the language the app sends with each check.
		r.user.language = r.get("language");
		JSONArray list = new JSONArray();
		// Notifications are stored in ascending group index, so the returned list is ascending
		// too.
		for (JSONObject n : server.notifications)
			if (n.getInt("group_index") > r.getInt("notification_id"))
				list.put(n.getInt("group_index"));
		return GameServer.ok().put("noti_list", list);
	}

	private JSONObject notificationList(GameServer.Req r) throws Exception {
		JSONArray list = new JSONArray();
		// The list is walked backwards, so the newest notification comes first.
		for (int i = server.notifications.size() - 1; i >= 0; i--) {
			JSONObject n = server.notifications.get(i);
			list.put(new JSONObject().put("id", n.getInt("id")).put("group_index", n.getInt("group_index")).put("title", n.getString("title"))
				.put("s_content", n.getString("s_content")).put("create_time", n.getString("create_time"))
				.put("checked", r.user.readNotifications.contains(n.getInt("id"))));
		}
		return GameServer.ok().put("notificationList", list);
	}

	private JSONObject notificationView(GameServer.Req r) throws Exception {
		int id = r.getInt("notification_id");
		// Ids outside 1..size get -1; a valid view marks the notification as read for this user.
		if (id < 1 || id > server.notifications.size())
			return GameServer.error(-1);
		r.user.readNotifications.add(id);
		return GameServer.ok().put("notification", server.notifications.get(id - 1));
	}

	// ---- vocabulary ----

	private JSONObject word(User u, int pkg, int w) throws Exception {
		// Word rows hold the word, its definition and then its example sentences.
		String[] word = Catalog.VOCA_WORDS[pkg][w];
		// The word id is the package id, "0" and the 1-based index, so the third word of package
		// "3" is "303".
		String id = Catalog.VOCA_PACKAGES[pkg][0] + "0" + (w + 1);
		return new JSONObject().put("package-id", Catalog.VOCA_PACKAGES[pkg][0]).put("id", id).put("word", word[0])
			.put("difinition", word[1]).put("img-url", server.image("word-" + word[0]))
			.put("sentences", new JSONArray(Arrays.asList(word).subList(2, word.length)).toString())
			.put("sound-url", server.baseUrl() + "/sound/" + word[0] + ".wav").put("favorite-state", u.favorites.contains(id));
	}

	private int vocaPackage(String id) {
		for (int i = 0; i < Catalog.VOCA_PACKAGES.length; i++)
			if (Catalog.VOCA_PACKAGES[i][0].equals(id))
				return i;
		// -1 means there is no package with this id.
		return -1;
	}

	private JSONObject wordList(GameServer.Req r) throws Exception {
		int pkg = vocaPackage(r.get("package-id"));
		if (pkg < 0)
			return GameServer.error(-1);
		JSONArray list = new JSONArray();
		for (int w = 0; w < Catalog.VOCA_WORDS[pkg].length; w++)
			list.put(word(r.user, pkg, w));
		return GameServer.ok().put("voca-list", list);
	}

	private JSONObject favoriteList(GameServer.Req r) throws Exception {
		JSONArray list = new JSONArray();
		// Favorites come back in catalog order, not in the order they were added.
		for (int pkg = 0; pkg < Catalog.VOCA_WORDS.length; pkg++)
			for (int w = 0; w < Catalog.VOCA_WORDS[pkg].length; w++)
				if (r.user.favorites.contains(Catalog.VOCA_PACKAGES[pkg][0] + "0" + (w + 1)))
					list.put(word(r.user, pkg, w));
		return GameServer.ok().put("favorite-voca-list", list);
	}

	private JSONObject toggleFavorite(GameServer.Req r) throws Exception {
		int pkg = vocaPackage(r.get("package-id"));
		String id = r.get("voca-id");
		// The voca id must start with the package id followed by "0". The remainder is parsed as
		// the 1-based index, so "305" in package "3" gives w = 4. A non-numeric remainder makes
		// parseInt throw out of the handler.
		if (pkg < 0 || !id.startsWith(r.get("package-id") + "0"))
			return GameServer.error(-1);
		int w = Integer.parseInt(id.substring(r.get("package-id").length() + 1)) - 1;
		if (w < 0 || w >= Catalog.VOCA_WORDS[pkg].length)
			return GameServer.error(-1);
		// remove returns true when the word was already a favorite, so the call toggles it off.
		// Otherwise the word is added.
		boolean on = !r.user.favorites.remove(id);
		if (on)
			r.user.favorites.add(id);
		return GameServer.ok().put("favorite-state", on);
	}

	// ---- wallet ----

	/** A cash history entry: state 0 redeemable, 1 redeemed, 2 withdraw in progress, 3 withdrawn. */
	int addPrize(User u, int cash, String kind, int round, long now) {
		try {
			int id = nextPrizeId++;
			// New prizes go to the front of the history with state 0 (redeemable).
			u.cashHistory.add(0, new JSONObject().put("cash", cash).put("state", 0).put("lottery_prize_id", id)
				.put("create_time", GameServer.time(now)).put("withdraw_time", JSONObject.NULL).put("kind", kind).put("round", round));
			return id;
		} catch (Exception e) {
			// The checked JSON exception is wrapped so that callers need not declare it.
			throw new IllegalStateException(e);
		}
	}

	private JSONObject redeem(GameServer.Req r) throws Exception {
		// Comments over 100 characters get -203.
		if (r.get("comment").length() > 100)
			return GameServer.error(-203);
		for (JSONObject h : r.user.cashHistory) {
			// optInt is used because withdraw entries store a JSON null prize id; that null reads
			// as -1 and never matches a real prize.
			if (h.optInt("lottery_prize_id", -1) == r.getInt("lottery-prize-id") && h.getInt("state") == 0) {
				h.put("state", 1).put("comment", r.get("comment"));
				r.user.cashBalance += h.getInt("cash");
				// A comment on a grand prize is also passed to the leaderboard for that round.
				if (h.getString("kind").equals("grand"))
					server.leaders.setGrandComment(h.getInt("round"), r.get("comment"));
				return GameServer.ok();
			}
		}
		// -201 means there is no redeemable prize with that id, which includes one already
		// redeemed.
		return GameServer.error(-201);
	}

	private JSONObject withdraw(GameServer.Req r) throws Exception {
		int amount = r.getInt("amount");
		String[] model = null;
		// If several models share the type, the last one wins.
		for (String[] w : Catalog.WITHDRAW)
			if (w[1].equals(r.get("withdraw-type")))
				model = w;
		// -1 is returned for an unknown type, an amount below the model's required cash, or an
		// email without '@'.
		if (model == null || amount < Integer.parseInt(model[5]) || !r.get("email").contains("@"))
			return GameServer.error(-1);
		if (amount > r.user.cashBalance)
			return GameServer.error(-2);
		// The amount moves from balance to processing and stays there until completeWithdrawals
		// runs.
		r.user.cashBalance -= amount;
		r.user.cashProcessing += amount;
		r.user.cashHistory.add(0, new JSONObject().put("cash", amount).put("state", 2).put("lottery_prize_id", JSONObject.NULL)
			.put("create_time", GameServer.time(r.now)).put("withdraw_time", JSONObject.NULL).put("kind", model[1]).put("email", r.get("email")));
		return GameServer.ok();
	}

	/**
	 * Every in-progress entry (state 2) becomes withdrawn (state 3), and its cash moves from
	 * processing to cashed-out.
	 */
	void completeWithdrawals(User u, long now) {
		try {
			for (JSONObject h : u.cashHistory) {
				if (h.getInt("state") == 2) {
					h.put("state", 3).put("withdraw_time", GameServer.time(now));
					u.cashProcessing -= h.getInt("cash");
					u.cashedOut += h.getInt("cash");
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONObject updatePicture(GameServer.Req r) throws Exception {
		// A missing or empty upload gets -1.
		if (r.file == null || r.file.length == 0)
			return GameServer.error(-1);
		// The path combines the user id and the request time in milliseconds, so two uploads by
		// one user in the same millisecond share a path and the later one replaces the earlier.
		String path = "/img/upload-" + r.user.id + "-" + r.now + ".jpg";
		server.uploads.put(path, r.file);
		r.user.imgUrl = server.baseUrl() + path;
		return GameServer.ok().put("img-url", r.user.imgUrl);
	}
}
