package com.solriren.cashenglish.util;

/** game server endpoints; paths resolved by ApiClient against the server address */

public class ApiEndpoints {
	public static final String appVersion2 = "/app/version2";
	public static final String attendance = "/attendance";
	public static final String AUTH_EMAIL_CHECK = "/auth/email/check";
	public static final String AUTH_EMAIL_SIGN_UP = "/auth/email/sign-up";
	public static final String authChangePassword = "/auth/change-password";
	public static final String authEmailSignIn = "/auth/email/sign-in";
	public static final String authFacebookSignIn = "/auth/facebook/sign-in";
	public static final String authForgotPassword = "/auth/forgot-password";
	public static final String coinAddEnd = "/coin/add/end";
	public static final String coinAddStart = "/coin/add/start";
	public static final String coinEarningList = "/coin/earning-list";
	public static final String crazycountEnd = "/crazycount/end";
	public static final String crazycountStart = "/crazycount/start";
	public static final String dataGetData = "/data/get-data";
	public static final String heartRecharge = "/heart/recharge";
	public static final String INVITE_CODE_SUBMIT = "/user/invite-code";
	public static final String leaderFriend = "/leader/friend";
	public static final String leaderLotteryGrandWinnerInfo = "/leader/lottery/grand-winner-info";
	public static final String leaderLotteryGrandWinners = "/leader/lottery/grand-winners";
	public static final String leaderLotteryLike = "/leader/lottery/like";
	public static final String leaderLotteryMiniWinners = "/leader/lottery/mini-winners";
	public static final String leaderOverallCurrent = "/leader/overall/current";
	public static final String leaderOverallPrevious = "/leader/overall/previous";
	public static final String leaderWeeklyCurrent = "/leader/weekly/current";
	public static final String leaderWeeklyPrevious = "/leader/weekly/previous";
	public static final String lotteryInfo = "/lottery/info";
	public static final String lotteryResult = "/lottery/result";
	public static final String maintenanceUrl = "/maintenance";
	public static final String notificationList = "/notification/list";
	public static final String notificationMine = "/notification/mine";
	public static final String notificationView = "/notification/view";
	public static final String paymentProduct = "/payment/product";
	public static final String playstorePayload = "/playstore/payload";
	public static final String playstorePurchase = "/playstore/purchase";
	public static final String userCashHistory = "/user/cash-history";
	public static final String userMyInfo = "/user/my-info";
	public static final String userRedeemCash = "/user/redeem-cash";
	public static final String userTicket = "/user/ticket";
	public static final String userUpdatePicture = "/user/update-picture";
	public static final String userWithdraw = "/user/withdraw";
	public static final String VOCA_ADD_FAVORITE = "/voca/add-favorite";
	public static final String VOCA_FAVORITE_LIST = "/voca/favorite-list";
	public static final String VOCA_WORD_LIST = "/voca/word-list";
	public static final String WORDSLIDE_BASE = "/wordslide";
	public static final String wordslideAskFriends = "/wordslide/ask-friends";
	public static final String wordslideEnd = "/wordslide/end";
	public static final String wordslideStart = "/wordslide/start";
	public static final String wordslideUseHint = "/wordslide/use-hint";
	public static final String wordslideUseItem = "/wordslide/use-item";
}
