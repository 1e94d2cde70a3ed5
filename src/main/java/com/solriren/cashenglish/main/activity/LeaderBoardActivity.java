/*
 * Runs the leaderboard screen: it requests weekly, overall and friend rankings, plus grand-winner
 * and mini-winner lists, from the app's API and hands the parsed entries to LeaderboardView and
 * WinnerView. rankList and grandWinners are created once and given to LeaderboardView during
 * setup, so each load clears and refills those same lists and then asks the view to refresh.
 * tabMode chooses the endpoint and which pair of lottery ids paging moves through, and
 * requestInProgress stops movePage from starting another page load until a response handler clears
 * it. Friend rankings first fetch the user's friends through the Facebook Graph API, asking for
 * the user_friends permission through LoginManager when it is missing, and then post their ids to
 * the server. Two TimerTasks run alongside: one rotates mini-winner comments every five seconds
 * and one ticks a countdown every second, and onDestroy cancels both.
 */
package com.solriren.cashenglish.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.widget.RelativeLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.main.model.Comment;
import com.solriren.cashenglish.main.model.LikedPrize;
import com.solriren.cashenglish.main.model.GrandWinner;
import com.solriren.cashenglish.main.model.MyRank;
import com.solriren.cashenglish.main.model.RankEntry;
import com.solriren.cashenglish.main.view.LeaderboardView;
import com.solriren.cashenglish.main.view.WinnerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 리더보드 화면을 관리하는 Activity 클래스를 정의한다.
 */
public class LeaderBoardActivity extends Activity {

    /**
     * Shared singleton state used throughout: the current user, the loading dialog, background
     * music, the liked-prize list and the draw countdown seconds.
     */
    private AppState session = AppState.getInstance();

    private RelativeLayout mainLayout = null;
    private LeaderboardView rankView = null;
    private WinnerView grandWinnerView = null;

    /**
     * Weekly paging pair: the Latest id is the lottery returned by the current-weekly request, and
     * weeklyLotteryId is the round on screen; movePage steps the second and compares it with the
     * first. Both stay -1 until the first weekly response arrives.
     */
    private int weeklyLatestLotteryId = -1;
    private int weeklyLotteryId = -1;
    /**
     * Overall paging pair, kept the same way as the weekly pair but filled only by overall
     * responses.
     */
    private int overallLatestLotteryId = -1;
    private int overallLotteryId = -1;
    /**
     * The view holds this same list object, so it must be cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<RankEntry> rankList = new ArrayList<RankEntry>();
    /**
     * loadGrandWinners puts a placeholder with prize id -1 at index 0 ahead of the server entries,
     * so server entries start at index 1.
     */
    private ArrayList<GrandWinner> grandWinners = new ArrayList<GrandWinner>();
    /**
     * Sampled by the mini-winner timer and handed to CommentsActivity; it keeps its old contents
     * when a reload fails.
     */
    private ArrayList<Comment> miniWinners = new ArrayList<Comment>();

    /**
     * selectTab index 2 is the winners tab and leaves this value unchanged; the friend tab is
     * reached by any index above 2 and stores 2.
     */
    private int tabMode = 0; // tabMode == 0: weekly / tabMode == 1: overall / tabMode == 2: friend ranks

    /**
     * Created in initFacebookLogin; onActivityResult forwards login results to it, and it then
     * calls the registered FacebookCallback.
     */
    private CallbackManager callbackManager;

    /**
     * Set to true only after a grand-winner detail response succeeds; onBackPressed reads it to
     * decide between closing the detail and leaving the screen.
     */
    private boolean grandWinnerLoaded = false;   // 위너 상세 정보의 로딩 상태를 저장한다.
    /**
     * Set by movePage and cleared at the end of the loadRankList and loadRankPage response
     * handlers, including their error paths.
     */
    private boolean requestInProgress = false;   // 페이지의 이동 상태를 저장한다.

    /**
     * Rotates mini-winner comments; kept so it can be cancelled on tab changes, on reload and in
     * onDestroy.
     */
    private TimerTask miniWinnerTimer;
    /**
     * Ticks the view's countdown each second while session.drawRemainingSeconds is non-zero.
     */
    private TimerTask refreshTimer;

    /**
     * Analytics tracker from the application; used for the screen view here and for the like event
     * in likeGrandWinner.
     */
    private Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);
        // finish() only schedules the close, so the rest of onCreate still runs when there is no
        // current user; this is why the weekly handler checks currentUser again before using it.
        if (session.currentUser == null) {
            finish();
        }

        CashEnglishApplication application = (CashEnglishApplication) getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("LeaderBoard");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());


        // initViews must run before loadRankList, because loadRankList calls rankView right away.
        initFacebookLogin();
        initViews();
        loadRankList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Music resumes here and pauses in onPause, so it plays only while this screen is in the
        // foreground.
        session.playBgm(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        session.pauseBgm();
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled before destruction so their background tasks stop calling into the
        // view after the screen is gone.
        cancelMiniWinnerTimer();
        stopRefreshTimer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open grand-winner detail and resets the flag, so a second back
        // press leaves the screen.
        if (grandWinnerLoaded) {
            grandWinnerLoaded = false;
            hideGrandWinnerDetail();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation runs after every finish call in this class, including the
        // session-out and no-user paths.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent i) {
        super.onActivityResult(requestCode, responseCode, i);
        // Without this forwarding, the LoginManager callback registered in initFacebookLogin would
        // never get the result of the permission request.
        callbackManager.onActivityResult(requestCode, responseCode, i);
    }

    /**
     * 페이스북 로그인을 초기화한다.
     */
    private void initFacebookLogin() {
        try {
            // 페이스북 콜백관리자를 생성한다.

            callbackManager = CallbackManager.Factory.create();

            // 페이스북 로그인 콜백을 등록한다.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // With the permission now granted, loadFriendRankings is called again and this
                    // time takes the Graph request branch.
                    if (loginResult.getAccessToken().getPermissions().contains("user_friends")) {
                        loadFriendRankings();
                    } else {
                        AppUtils.showToast(LeaderBoardActivity.this, getResources().getString(R.string.not_has_permission_user_friends));

                        // -1 with both pages false shows the friend board with no round number and
                        // no paging arrows.
                        boolean[] pageAvailability = {false, false};
                        rankView.updateRoundInfo(-1, pageAvailability, rankList.size(), false);
                        session.hideLoadingDialog();
                    }
                }

                @Override
                public void onCancel() {
                    AppUtils.showToast(LeaderBoardActivity.this, getResources().getString(R.string.not_has_permission_user_friends));
                    boolean[] pageAvailability = {false, false};
                    rankView.updateRoundInfo(-1, pageAvailability, rankList.size(), false);
                    session.hideLoadingDialog();
                }

                @Override
                public void onError(FacebookException error) {
                    // Unlike the other two outcomes, an error leaves the round info as it was and
                    // only shows the SDK's message.
                    AppUtils.showToast(LeaderBoardActivity.this, error.getMessage());
                    session.hideLoadingDialog();
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 화면의 컨트롤들을 초기화한다.
     */
    private void initViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        rankView = new LeaderboardView(this);
        // The view keeps references to both lists, which is what lets the later clear-and-refill
        // loads show up after a refresh call.
        mainLayout.addView(rankView.createView(rankList, grandWinners));

        grandWinnerView = new WinnerView(this);
        // Added after the rank view, so in the RelativeLayout it is drawn on top of the
        // leaderboard when shown.
        mainLayout.addView(grandWinnerView.createView());
    }

    /**
     * 리더보드 탭을 선택한다.
     *
     * @param index : 선택된 탭의 번호
     */
    public void selectTab(int index) {
        // The dialog is shown here for every tab; each load path hides it when its response or
        // error arrives.
        session.showLoadingDialog(this);
        rankView.selectTab(index);
        // Stops the rotating comments on any tab change; the winners tab starts them again through
        // loadMiniWinners.
        if (miniWinnerTimer != null) {
            miniWinnerTimer.cancel();
            miniWinnerTimer = null;

        }
        switch (index) {
            case 0: // 주간별
                tabMode = 0;
                loadRankList();
                break;
            case 1: // 전체별
                tabMode = 1;
                loadRankList();
                break;
            case 2: // 당첨자
                // tabMode is not updated, so a later rank reload or page move still uses the last
                // rank tab.
                loadGrandWinners();
                loadMiniWinners();

                break;
            default: // 친구별
                tabMode = 2;
                loadFriendRankings();
                break;
        }
    }

    /**
     * Grand Winner 디테일을 표시한다.
     *
     * @param index : 선택된 Grand Winner의 번호
     */
    public void showGrandWinnerDetail(int index) {
        // The detail opens only after its response arrives; see loadGrandWinnerDetail.
        loadGrandWinnerDetail(index);
    }

    /**
     * Grand Winner 디테일을 감춘다.
     */
    public void hideGrandWinnerDetail() {
        grandWinnerView.hide();
    }

    /**
     * Mini Winner 코멘트 화면을 연다.
     */
    public void openComments() {
        Intent i = new Intent(this, CommentsActivity.class);
        // Passes whatever the latest successful mini-winners response loaded; the list is empty if
        // none has arrived yet.
        i.putExtra("commentsData", miniWinners);
        startActivity(i);
    }

    /**
     * 리더보드를 로드한다.
     */
    private void loadRankList() {
        session.showLoadingDialog(this);
        // Clearing and refreshing before the request blanks the old rows while the new board
        // loads.
        rankList.clear();
        rankView.setPrizeVisible(tabMode);
        rankView.refreshRankList();

        // 현재 랭킹 데이터를 로드한다.
        String url;
        // Weekly uses the weekly endpoint; any other mode uses the overall endpoint and hides the
        // user's own rank row, which only the weekly response carries.
        if (tabMode == 0) {
            url = ApiEndpoints.leaderWeeklyCurrent;
        } else {
            url = ApiEndpoints.leaderOverallCurrent;
            rankView.hideMyRank();
        }

        ApiClient.getSecureJsonAsync(url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject mainNode = new JSONObject(jsonString);
                    int result = mainNode.getInt("result");
                    // 0 is parsed as data and -110 logs out, shows overlap_login_error and
                    // restarts the app; any other code only hides the dialog.
                    if (result == 0) {
                        // Update LotteryData.
                        int currentLotteryId;
                        if (tabMode == 0) {
                            // Both ids are reset to the server's latest, so reloading the current
                            // board after paging back jumps to the newest round.
                            weeklyLatestLotteryId = mainNode.getInt("lottery-id");
                            weeklyLotteryId = mainNode.getInt("lottery-id");
                            currentLotteryId = weeklyLotteryId;

                            // Update MyRank.
                            String myRank = mainNode.getString("my-rank");
                            JSONObject myRankNode = new JSONObject(myRank);
                            int rank = myRankNode.getInt("rank");
                            String desc = myRankNode.getString("description");
                            int ticket = myRankNode.getInt("ticket");
                            // currentUser can be null when the previous screen has gone; the
                            // user's own rank is then only shown here.
                            if (session.currentUser != null) {
                                session.currentUser.setRankInfo(myRankNode);
                            }
                            rankView.setMyRank(new MyRank(rank, desc, ticket));
                        } else {
                            overallLatestLotteryId = mainNode.getInt("lottery-id");
                            overallLotteryId = mainNode.getInt("lottery-id");
                            currentLotteryId = overallLotteryId;
                        }

                        String allRank = mainNode.getString("all-rank");
                        JSONArray allRankNode = new JSONArray(allRank);

                        // Entries are appended in response order, and the view shows them in that
                        // order.
                        for (int i = 0; allRankNode.length() > i; i++) {
                            JSONObject rankNode = new JSONObject(allRankNode.get(i).toString());
                            int rank = rankNode.getInt("rank");
                            String userName = rankNode.getString("username");
                            int level = rankNode.getInt("level");
                            int levelStep = rankNode.getInt("level-step");
                            String imageUrl = rankNode.getString("img-url");
                            int ticket = rankNode.getInt("ticket");

                            // prize is optional on the current board and defaults to 0 when the
                            // key is absent.
                            int prize = 0;
                            if (rankNode.has("prize")) {
                                prize = rankNode.getInt("prize");
                            }

                            // The first argument is false here and true in loadRankPage, which
                            // separates current-board entries from past-round entries.
                            rankList.add(new RankEntry(false, rank, userName, level, levelStep, imageUrl, ticket, prize));
                        }

                        // After a fresh load the on-screen id equals the latest, so next is always
                        // false; previous is true when the id is 2 or more.
                        boolean[] pageAvailability = getPageAvailability();
                        rankView.updateRoundInfo(currentLotteryId, pageAvailability, rankList.size(), false);
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(LeaderBoardActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                    requestInProgress = false;
                }

                // These lines run after success and after the catch, so the dialog is hidden and
                // movePage is unlocked in every case.
                session.hideLoadingDialog();
                requestInProgress = false;
            }
        }, true, true);
    }

    /**
     * 페이스북에서 로그인한 후 사용자가 속한 친구 리스트를 얻는다.
     */
    private void loadFriendRankings() {
        // No dialog is shown here; callers such as selectTab and the login callback have already
        // shown it.
        rankList.clear();
        rankView.setPrizeVisible(tabMode);
        rankView.refreshRankList();

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // With no token, the user is logged out, told the session ended, and the screen closes.
        if (accessToken != null) // 페이스북 로그인검사
        {
            // When the permission is missing, a login request is sent instead; its result comes
            // back through onActivityResult to the callback's onSuccess, which calls this method
            // again.
            if (AccessToken.getCurrentAccessToken().getPermissions().contains("user_friends")) // user_friends 권한이 허가되었는지 검사한다.
            {
                Bundle params = new Bundle();
                // Only friend ids are asked for, because the server takes nothing but the id list.
                params.putString("fields", "id");

                GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray arr, GraphResponse graphResponse) {
                        try {
                            fetchFriendRanks(arr);
                        } catch (Exception e) {
                            e.printStackTrace();

                            AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                            session.hideLoadingDialog();
                        }
                    }
                });

                request.setParameters(params);
                request.executeAsync();
            } else {
                List<String> mPermissionNeeds = Arrays.asList("user_friends");
                LoginManager.getInstance().logInWithReadPermissions(this, mPermissionNeeds);
            }
        } else {
            AppUtils.logout();
            AppUtils.showToast(this, getString(R.string.session_out));
            session.hideLoadingDialog();
            finish();
        }
    }

    /**
     * 페이스북에서 얻은 친구 리스트에 대한 랭킹정보를 요청한다.
     *
     * @param friends : 페이스북에서 얻어진 친구 리스트
     */
    private void fetchFriendRanks(JSONArray friends) {
        try {
            // In friend mode the user's own rank row is shown again after the overall tab may have
            // hidden it.
            rankView.showMyRank();

            // With no friends, the empty board is shown without a server call.
            if (friends.length() == 0) {
                boolean[] pageAvailability = {false, false};
                rankView.updateRoundInfo(-1, pageAvailability, rankList.size(), false);
                session.hideLoadingDialog();
            } else {
                // Builds a JSON array of quoted ids by hand; for example, ids 11 and 22 give
                // ["11","22"]. The closing bracket is added after the last element, so a non-empty
                // array is needed, which the branch above ensures.
                String friendsJson = "[";

                for (int i = 0; friends.length() > i; i++) {
                    JSONObject friend = friends.getJSONObject(i);
                    String friendId = friend.getString("id");
                    friendId = "\"" + friendId + "\"";
                    friendsJson += friendId;
                    if (friends.length() > (i + 1)) {
                        friendsJson += (",");
                    } else {
                        friendsJson += ("]");
                    }
                }

                Map<String, String> params = new HashMap<String, String>();
                // The whole array is sent as a single string form value.
                params.put("friend-facebook-id-list", friendsJson);

                ApiClient.postSecureJsonAsync(ApiEndpoints.leaderFriend, params, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        String jsonString = msg.getData().getString("jsonString");

                        try {
                            JSONObject mainNode = new JSONObject(jsonString);

                            int result = mainNode.getInt("result");
                            if (result == 0) {
                                // The list is cleared again just before filling, so anything added
                                // while the Graph and server requests were pending is dropped.
                                rankList.clear();

                                String friendRank = mainNode.getString("friend-rank");
                                JSONArray friendRankNode = new JSONArray(friendRank);

                                for (int i = 0; friendRankNode.length() > i; i++) {
                                    JSONObject rankNode = new JSONObject(friendRankNode.get(i).toString());
                                    int rank = rankNode.getInt("rank");
                                    String userName = rankNode.getString("username");
                                    int level = rankNode.getInt("level");
                                    int levelStep = rankNode.getInt("level-step");
                                    String imageUrl = rankNode.getString("img-url");
                                    int ticket = rankNode.getInt("ticket");

                                    // Friend entries carry no prize, so 0 is passed.
                                    rankList.add(new RankEntry(false, rank, userName, level, levelStep, imageUrl, ticket, 0));
                                }

                                // Friend rankings have no rounds, so paging is turned off and no
                                // lottery id is shown.
                                boolean[] pageAvailability = {false, false};
                                rankView.updateRoundInfo(-1, pageAvailability, rankList.size(), false);
                            } else if (result == -110) {
                                AppUtils.logout();
                                AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                                AppUtils.restartApp(LeaderBoardActivity.this);
                            }
                            session.hideLoadingDialog();
                        } catch (Exception e) {
                            e.printStackTrace();

                            AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                            session.hideLoadingDialog();
                        }
                    }
                }, true, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, e.getMessage());
            session.hideLoadingDialog();
        }
    }

    /**
     * 요청된 로또 정보를 얻는다.
     */
    private void loadRankPage() {
        session.showLoadingDialog(this);
        rankList.clear();
        rankView.setPrizeVisible(tabMode);
        rankView.refreshRankList();
        // Past rounds never show the user's own rank row.
        rankView.hideMyRank();

        Map<String, String> params = new HashMap<String, String>();
        String url = "";
        // The id has already been stepped by movePage before this runs, so this request fetches
        // the target round.
        if (tabMode == 0) {
            url = ApiEndpoints.leaderWeeklyPrevious;
            params.put("lottery-id", weeklyLotteryId + "");
        } else {
            url = ApiEndpoints.leaderOverallPrevious;
            params.put("lottery-id", overallLotteryId + "");
        }

        // 요청된 로또 정보를 얻는다.
        ApiClient.postSecureJsonAsync(url, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject mainNode = new JSONObject(jsonString);
                    int result = mainNode.getInt("result");
                    if (result == 0) {
                        // The response has no lottery id, so the round shown is the one already
                        // stored by movePage.
                        int currentLotteryId = tabMode == 0 ? weeklyLotteryId : overallLotteryId;

                        String allRank = mainNode.getString("all-rank");
                        JSONArray allRankNode = new JSONArray(allRank);

                        for (int i = 0; allRankNode.length() > i; i++) {
                            JSONObject rankNode = new JSONObject(allRankNode.get(i).toString());
                            int rank = rankNode.getInt("rank");
                            String userName = rankNode.getString("username");
                            int level = rankNode.getInt("level");
                            int levelStep = rankNode.getInt("level-step");
                            String imageUrl = rankNode.getString("img-url");
                            // Past-round entries must include prize, and their ticket count is
                            // passed as 0.
                            int prize = rankNode.getInt("prize");

                            rankList.add(new RankEntry(true, rank, userName, level, levelStep, imageUrl, 0, prize));
                        }

                        boolean[] pageAvailability = getPageAvailability();
                        // The last argument is true for past rounds and false for the current
                        // board, matching the flag on each RankEntry.
                        rankView.updateRoundInfo(currentLotteryId, pageAvailability, rankList.size(), true);
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(LeaderBoardActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                    requestInProgress = false;
                }

                session.hideLoadingDialog();
                requestInProgress = false;
            }
        }, true, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Whatever the request code, the ad banner is added only if storage write permission is
        // now granted.
        int permissionCheck = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            rankView.addAdBanner();
        }
    }

    /**
     * Grand Winner 정보들을 로드한다.
     */
    private void loadGrandWinners() {
        grandWinners.clear();
        // The placeholder keeps index 0 taken, so a server entry at array position i is stored at
        // index i + 1.
        grandWinners.add(new GrandWinner(-1, "", 0));

        Map<String, String> params = new HashMap<String, String>();
        // Only the first page of grand winners is requested.
        params.put("page", "1");

        ApiClient.postSecureJsonAsync(ApiEndpoints.leaderLotteryGrandWinners, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject mainNode = new JSONObject(jsonString);

                    int result = mainNode.getInt("result");
                    if (result == 0) {
                        String grandWinnersJson = mainNode.getString("grand-winners");
                        JSONArray grandWinnerArray = new JSONArray(grandWinnersJson);

                        for (int i = 0; grandWinnerArray.length() > i; i++) {
                            JSONObject winnerNode = new JSONObject(grandWinnerArray.get(i).toString());
                            int prizeId = winnerNode.getInt("lottery-prize-id");
                            String imageUrl = winnerNode.getString("img-url");
                            int prize = winnerNode.getInt("prize");

                            grandWinners.add(new GrandWinner(prizeId, imageUrl, prize));
                        }

                        // The view is refreshed only after the whole list is filled, so it never
                        // draws a partly filled list.
                        rankView.refreshLotteryList();
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(LeaderBoardActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }

                session.hideLoadingDialog();
            }
        }, true, true);
    }

    /**
     * Grand Winner 상세 정보를 로드한다.
     *
     * @param index : Grand Winner 번호
     */
    private void loadGrandWinnerDetail(int index) {
        session.showLoadingDialog(this);

        Map<String, String> params = new HashMap<String, String>();
        // The index refers to grandWinners; index 0 is the placeholder and would send prize id -1.
        params.put("lottery-prize-id", grandWinners.get(index).getPrizeId() + "");

        ApiClient.postSecureJsonAsync(ApiEndpoints.leaderLotteryGrandWinnerInfo, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject mainNode = new JSONObject(jsonString);

                    int result = mainNode.getInt("result");
                    if (result == 0) {
                        String grandWinnerInfo = mainNode.getString("grand-winner-info");
                        JSONObject rankNode = new JSONObject(grandWinnerInfo);
                        int lotteryId = rankNode.getInt("lottery-id");
                        String username = rankNode.getString("username");
                        String imageUrl = rankNode.getString("img-url");
                        int level = rankNode.getInt("level");
                        int levelStep = rankNode.getInt("level-step");
                        int prize = rankNode.getInt("prize");
                        String comment = rankNode.getString("comment");
                        int likeCount = rankNode.getInt("like-count");
                        String time = rankNode.getString("time");

                        grandWinnerView.showResult(lotteryId, username, level, levelStep, imageUrl, prize, comment, likeCount, time);
                        // The flag is set only on success, so back press closes the detail only
                        // once it has actually been shown.
                        grandWinnerLoaded = true;
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(LeaderBoardActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }

                session.hideLoadingDialog();

            }
        }, true, true);
    }

    /**
     * Grand Winner를 좋아요한다.
     *
     * @param prizeId : Grand Winner를 식별하는 고유번호
     */
    public void likeGrandWinner(final int prizeId) {
        session.showLoadingDialog(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put("lottery-prize-id", prizeId + "");

        ApiClient.postSecureJsonAsync(ApiEndpoints.leaderLotteryLike, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject mainNode = new JSONObject(jsonString);


                    int result = mainNode.getInt("result");
                    if (result == 0) {
                        // The analytics event and the local like record happen only after the
                        // server accepts the like.
                        tracker.send(new HitBuilders.EventBuilder().setCategory("comment").setAction("like").setLabel(prizeId + "").build());
                        // The like is recorded in shared session state as well as shown in the
                        // detail view through addLike.
                        session.likedPrizes.add(new LikedPrize(prizeId));
                        grandWinnerView.addLike();
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(LeaderBoardActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }

                session.hideLoadingDialog();
            }
        }, true, true);
    }

    /**
     * Mini Winners 리스트를 로드한다.
     */
    private void loadMiniWinners() {
        // The old rotation is stopped before the request, so stale comments stop while the new
        // list loads.
        cancelMiniWinnerTimer();

        Map<String, String> params = new HashMap<String, String>();
        params.put("page", "1");

        ApiClient.postSecureJsonAsync(ApiEndpoints.leaderLotteryMiniWinners, params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject mainNode = new JSONObject(jsonString);
                    int result = mainNode.getInt("result");

                    if (result == 0) {
                        String comments = mainNode.getString("mini-winners");
                        JSONArray commentsNode = new JSONArray(comments);
                        // Cleared only once a successful response has arrived, so a failed reload
                        // keeps the previous comments.
                        miniWinners.clear();

                        for (int i = 0; commentsNode.length() > i; i++) {
                            JSONObject commentNode = new JSONObject(commentsNode.get(i).toString());
                            String username = commentNode.getString("username");
                            String kind = commentNode.getString("kind");
                            String imgUrl = commentNode.getString("img-url");
                            int prize = commentNode.getInt("prize");
                            String comment = commentNode.getString("comment");
                            String time = commentNode.getString("time");
                            miniWinners.add(new Comment(username, kind, imgUrl, prize, comment, time));
                        }

                        // The timer starts only when there is at least one comment to show.
                        if (miniWinners.size() > 0) {
                            startMiniWinnerTimer();
                        }
                    } else if (result == -110) {
                        AppUtils.logout();
                        AppUtils.showToast(LeaderBoardActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(LeaderBoardActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    AppUtils.showToast(LeaderBoardActivity.this, e.getMessage());
                }
            }
        }, true, true);

    }

    /**
     * 페이지별 가능성을 얻는다.
     */
    private boolean[] getPageAvailability() {
        boolean[] pageAvailability = {false, false}; // [0]:이전 페이지 [1]: 다음 페이지

        if (tabMode == 0) {
            // For example, with weeklyLotteryId 5 and latest 7, both flags are true; at id 1
            // previous is false, and at id 7 next is false.
            if (weeklyLotteryId - 1 >= 1) {
                pageAvailability[0] = true;
            }

            if (weeklyLotteryId + 1 <= weeklyLatestLotteryId) {
                pageAvailability[1] = true;
            }
        } else {
            if (overallLotteryId - 1 >= 1) {
                pageAvailability[0] = true;
            }

            if (overallLotteryId + 1 <= overallLatestLotteryId) {
                pageAvailability[1] = true;
            }
        }

        return pageAvailability;
    }

    /**
     * 페이지를 이동한다.
     *
     * @param direction : 이동위치 (0: 이전 / 1: 다음)
     */
    public void movePage(int direction) {
        // A move is ignored while the previous page request is still pending, because this flag is
        // cleared only in the response handlers.
        if (requestInProgress == false) {
            requestInProgress = true;

            // Going back always loads a past round, because ids below the latest are always past
            // rounds.
            if (direction == 0) {
                if (tabMode == 0) {
                    weeklyLotteryId--;
                } else {
                    overallLotteryId--;
                }

                loadRankPage();
            } else {
                if (tabMode == 0) {
                    weeklyLotteryId++;

                    // Reaching the latest id reloads through the current-board endpoint, which
                    // also returns the user's rank and tickets and resets both ids. For example,
                    // with latest 7, moving next from 6 loads the current board, while moving from
                    // 5 to 6 loads a past page.
                    if (weeklyLotteryId == weeklyLatestLotteryId) {
                        loadRankList();
                    } else {
                        loadRankPage();
                    }
                } else {
                    overallLotteryId++;

                    if (overallLotteryId == overallLatestLotteryId) {
                        loadRankList();
                    } else {
                        loadRankPage();
                    }
                }
            }
        }
    }

    /**
     * 코멘트계시를 위한 Mini Winner 타이머를 작동시킨다.
     */
    private void startMiniWinnerTimer() {
        // Only one rotation runs at a time; any earlier task is cancelled first.
        cancelMiniWinnerTimer();

        miniWinnerTimer = new TimerTask() {
            @Override
            public void run() {
                // Comments are drawn at random from the first five entries at most.
                int max = 5;
                if (miniWinners.size() < 5) {
                    max = miniWinners.size();
                }
                int min = 0;

                if (max == 0) {
                    miniWinnerTimer.cancel();
                }
                // A single comment is shown once and the task stops, since there is nothing to
                // rotate.
                if (max == 1) {
                    rankView.showComment(miniWinners.get(0));
                    miniWinnerTimer.cancel();
                } else {
                    try {
                        Random rand = new Random();
                        // For example, with 8 entries max is 5 and idx falls in 0 to 4; with 3
                        // entries it falls in 0 to 2.
                        int idx = rand.nextInt(max - min) + min;
                        rankView.showComment(miniWinners.get(idx));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Timer timer = new Timer();
        // A new Timer is made each time, and the task runs on that timer's background thread right
        // away and then every 5000 ms.
        timer.schedule(miniWinnerTimer, 0, 5000);
    }

    /**
     * 카운트다운 갱신 타이머를 작동시킨다.
     */
    public void startRefreshTimer() {
        // Restarting replaces any running countdown task, so only one ticks at a time.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

        refreshTimer = new TimerTask() {
            @Override
            public void run() {
                // When the seconds reach zero the task cancels itself, but startCountdown still
                // runs once more on this tick.
                if (session.drawRemainingSeconds == 0) {
                    cancel();
                }

                rankView.startCountdown();
            }
        };

        Timer timer = new Timer();
        // Runs right away and then every 1000 ms on a background timer thread.
        timer.schedule(refreshTimer, 0, 1000);
    }

    /**
     * Mini Winner 타이머를 중단시킨다.
     */
    private void cancelMiniWinnerTimer() {
        // Safe to call more than once; the field is nulled so later calls do nothing.
        if (miniWinnerTimer != null) {
            miniWinnerTimer.cancel();
            miniWinnerTimer = null;
        }
    }

    /**
     * 카운트다운 갱신 타이머를 중단시킨다.
     */
    public void stopRefreshTimer() {
        // Public so the view side can stop the countdown; it is also called from onDestroy.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }
}
