/*
 * Builds the leaderboard screen entirely in code and keeps references to the widgets that later
 * calls update. createView assembles a header, a tab bar and a content area in which a rank panel
 * and a hidden lottery panel are stacked, and selectTab then shows one of them. The hosting
 * activity drives everything: the click listeners cast the context to LeaderBoardActivity and
 * forward tab, page, comment and timer actions to it, and it calls back into setMyRank,
 * updateRoundInfo, showComment, startCountdown and the refresh methods. Most of those methods use
 * fields that createView sets, so createView must run first, and startCountdown only writes digits
 * once showNextPrizeDialog has built them.
 */
package com.solriren.cashenglish.main.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.LeaderBoardActivity;
import com.solriren.cashenglish.main.adapter.RankListAdapter;
import com.solriren.cashenglish.main.adapter.WinnerListAdapter;
import com.solriren.cashenglish.main.model.Comment;
import com.solriren.cashenglish.main.model.GrandWinner;
import com.solriren.cashenglish.main.model.MyRank;
import com.solriren.cashenglish.main.model.RankEntry;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import sd.we.yu.normal.banner.BannerAd;
import sd.we.yu.normal.banner.BannerListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Not a View itself: it holds widget references plus scratch layout params, and the caller must
 * attach the LinearLayout that createView returns.
 */
public class LeaderboardView {
    /**
     * Used as a plain Context for building views and, in every click handler and in the permission
     * request, cast to LeaderBoardActivity. The caller must pass that activity; any other Context
     * still builds the screen but throws ClassCastException on the first click.
     */
    private Context context;
    /**
     * Scratch params reassigned before each widget is built. setLayoutParams keeps the instance it
     * is given, so each widget needs a freshly created object; changing fields on lp after it was
     * handed to a view would change that view's layout too.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * Process-wide state read for the typeface, the current user, the lottery description and the
     * remaining draw seconds; this class only reads from it.
     */
    private AppState appData = AppState.getInstance();
    private LinearLayout rootLayout;
    /**
     * Reassigned by createView, buildRankBoard and buildLotteryPanel, each time to a new
     * match-parent RelativeLayout params object, so every view keeps its own copy.
     */
    private RelativeLayout.LayoutParams fillParams;
    /**
     * Weekly, overall and lottery tabs in that order; each button's id is its index 0, 1 or 2, and
     * tabListener forwards that id to the activity as the tab index.
     */
    private Button[] tabs = new Button[3];
    /**
     * Created only when a Facebook access token exists at build time and given id 3; it stays null
     * otherwise, which selectTab checks before restyling it.
     */
    private Button friendsTab;
    //contentlayout
    private RelativeLayout contentLayout;

    //Panel
    //RankPanel
    private LinearLayout rankPanel;
    //LotteryPanel
    private LinearLayout lotteryPanel;
    //insidePanel
    private Button arrowLeft, arrowRight;
    /**
     * Caption above the board; updateRoundInfo sets its text and background or hides it when the
     * round is -1.
     */
    private TextView roundTitle;
    private TextView userTitleText;
    private TextView ticketLabel;
    private TextView ticketValue;
    /**
     * Shows the user's own rank; filled by setMyRank and hidden together with the ticket views by
     * hideMyRank.
     */
    private TextView myRankText;
    private ListView rankList;
    private TextView prizeHeader;
    /**
     * Shown in place of rankList when updateRoundInfo receives a rank size of zero; starts GONE.
     */
    private TextView emptyRankText;
    /**
     * Adapter over the rank list passed to createView; refreshRankList and updateRoundInfo ask it
     * to redraw.
     */
    private RankListAdapter rankAdapter;
    /**
     * Adapter over the winner list passed to createView, backing the three-column grid;
     * refreshLotteryList asks it to redraw.
     */
    private WinnerListAdapter lotteryAdapter;
    private LinearLayout prizeInnerLayout;
    private ImageView prizeIcon;
    private TextView prizeTitleText;
    private SimpleDraweeView userImage;
    private TextView dateText, userNameText, commentText, prizeValueText;
    /**
     * Inflated comment strip at the bottom of the lottery panel; invisible until the first
     * showComment call and opens the activity's comments when tapped.
     */
    private RelativeLayout commentView;
    /**
     * Day, hour, minute and second digit boxes of the prize dialog. The entries stay null until
     * showNextPrizeDialog fills them and are replaced by new TextViews every time the dialog
     * opens, so startCountdown always writes to the most recently built dialog.
     */
    private TextView[] countdownTexts = new TextView[4];

    /**
     * Only stores the context; no view exists until createView runs, so every other public method
     * except showNextPrizeDialog depends on that call.
     */
    public LeaderboardView(Context context) {
        this.context = context;
    }

    //Main
    public LinearLayout createView(ArrayList<RankEntry> rankData, ArrayList<GrandWinner> lotteryData) {
        // Builds the screen top to bottom: a 219-high header, a 200-high tab bar, then a weighted
        // content area holding both panels, with an optional ad banner appended last. Every size
        // passes through AppUtils.scaleWidth and its result is used as pixels, for text too via
        // COMPLEX_UNIT_PX.
        fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(fillParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xffEBEBEB);
        // Any exception here stops the remaining steps and is only printed. The root is still
        // returned, possibly without panels, and later calls that touch fields left unset would
        // then throw.
        try {
            //header
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
            LinearLayout header = new LinearLayout(context);
            header.setLayoutParams(lp);
            header.setBackgroundResource(R.drawable.title_bg_default);
            rootLayout.addView(header);

            //back button
            lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
            lp.leftMargin = AppUtils.scaleWidth(50);
            Button backBtn = new Button(context);
            backBtn.setLayoutParams(lp);
            backBtn.setBackgroundResource(R.drawable.back_btn);
            // The back button closes the hosting activity, after the shared button effect plays.
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playButtonEffect(context, v);
                    ((LeaderBoardActivity) context).finish();
                }
            });
            header.addView(backBtn);

            //title
            lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // The back and next-prize buttons each take 100 plus a 50 margin, so equal 150 margins
            // on both sides of the weighted title keep it centred between them.
            lp.rightMargin = AppUtils.scaleWidth(150);
            lp.leftMargin = AppUtils.scaleWidth(150);
            TextView title = new TextView(context);
            title.setLayoutParams(lp);
            title.setText(context.getString(R.string.leaderboard));
            title.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
            title.setTypeface(appData.typeface);
            header.addView(title);

            //next prize button
            lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
            lp.rightMargin = AppUtils.scaleWidth(50);
            Button nextPrizeBtn = new Button(context);
            nextPrizeBtn.setLayoutParams(lp);
            nextPrizeBtn.setBackgroundResource(R.drawable.nextprize_icon);
            // Opens the prize dialog and then asks the activity to start its refresh timer. The
            // dialog's countdown boxes start blank; only startCountdown writes digits into them.
            nextPrizeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playButtonEffect(context, v);
                    showNextPrizeDialog();
                    ((LeaderBoardActivity) context).startRefreshTimer();
                }
            });
            header.addView(nextPrizeBtn);

            //tab
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
            LinearLayout tabLayout = new LinearLayout(context);
            tabLayout.setLayoutParams(lp);
            // The tab bar is dark grey, so the 6-wide lighter separators added between tabs stand
            // out as dividers.
            tabLayout.setBackgroundColor(0xff3d3d3d);
            rootLayout.addView(tabLayout);
            // Captions indexed like tabs: 0 weekly, 1 overall, 2 lottery. Each caption's index
            // also becomes that button's id.
            String[] texts = {context.getString(R.string.weekly), context.getString(R.string.oveall), context.getString(R.string.lottery)};
            for (int i = 0; tabs.length > i; i++) {
                // A separator goes before every tab but the first, giving tab, bar, tab, bar, tab;
                // the friends tab brings its own separator.
                if (i != 0) {
                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(6), LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView separator = new TextView(context);
                    separator.setLayoutParams(lp);
                    separator.setBackgroundColor(0xff6b6b6b);
                    tabLayout.addView(separator);
                }

                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                tabs[i] = new Button(context);
                tabs[i].setLayoutParams(lp);
                tabs[i].setText(texts[i]);
                tabs[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
                tabs[i].setTypeface(appData.typeface);
                // The id doubles as the tab index forwarded by tabListener; ids 0 to 3 are
                // assigned by hand here and are not generated view ids.
                tabs[i].setId(i);
                tabs[i].setOnClickListener(tabListener);
                tabLayout.addView(tabs[i]);

                // The weekly tab starts selected, with the same background and white text that
                // selectTab(0) applies, while the lottery panel is built hidden, so the first
                // frame already matches tab 0.
                if (i == 0) {
                    tabs[i].setBackgroundResource(R.drawable.leaderboard_tab_bg_seleted);
                    tabs[i].setTextColor(0xffffffff);
                } else {
                    tabs[i].setBackgroundResource(R.drawable.leaderboard_tab_bg_none);
                    tabs[i].setTextColor(0xffa6a6a6);
                }

                // The friends tab is appended right after the lottery tab only when a Facebook
                // access token exists while the screen is built; a login after that does not add
                // it, because the tab bar is never rebuilt.
                if (i == 2 && AccessToken.getCurrentAccessToken() != null) {
                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(6), LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView separator = new TextView(context);
                    separator.setLayoutParams(lp);
                    separator.setBackgroundColor(0xff6b6b6b);
                    tabLayout.addView(separator);

                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    friendsTab = new Button(context);
                    friendsTab.setLayoutParams(lp);
                    friendsTab.setText(context.getString(R.string.friends));
                    // The id becomes 3, that is i + 1 with i = 2. selectTab treats any index above
                    // 2 as the friends tab and still shows the rank panel for it.
                    friendsTab.setId(i + 1);
                    friendsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
                    friendsTab.setTypeface(appData.typeface);
                    friendsTab.setTextColor(0xffa6a6a6);
                    friendsTab.setOnClickListener(tabListener);
                    tabLayout.addView(friendsTab);
                    friendsTab.setBackgroundResource(R.drawable.leaderboard_tab_bg_none);
                }
            }

            //contentLayout
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            // Zero height with weight 1 makes the content take the space left after the header and
            // tab bar, and it shrinks by the banner's height if addAdBanner appends one below it.
            contentLayout = new RelativeLayout(context);
            contentLayout.setLayoutParams(lp);
            rootLayout.addView(contentLayout);
            // Order matters: buildRankBoard adds rankPanel to contentLayout first, then
            // buildLotteryPanel adds lotteryPanel on top of it, hidden. Both fill the content area
            // and selectTab switches their visibility.
            buildRankBoard(rankData);
            buildLotteryPanel(lotteryData);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The banner is used only for a Chinese locale. Without the storage permission, a
        // permission request is sent and no banner is added here, so one appears only if
        // addAdBanner is called later; when the permission is already granted the banner is added
        // at once.
        if(AppUtils.isChineseLocale()) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AppUtils.requestStoragePermission(((LeaderBoardActivity) context));
            } else {
                addAdBanner();
            }
        }

        return rootLayout;
    }

    /**
     * Appends a horizontally centred wrapper holding the BannerAd view at the bottom of
     * rootLayout, below the weighted content area. rootLayout must already exist, so this can only
     * follow createView, and every call appends another wrapper. Failures are printed, which can
     * leave an empty wrapper behind.
     */
    public void addAdBanner(){
        try {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout bannerAdWrapper = new LinearLayout(context);
            bannerAdWrapper.setLayoutParams(lp);
            bannerAdWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            rootLayout.addView(bannerAdWrapper);

            // The same BannerAd instance, obtained for this context, creates the view here and
            // receives the listener below.
            bannerAdWrapper.addView(BannerAd.getInstance(context).createView(context));

            // All three callbacks are empty, so load, close and click events change nothing on
            // this screen.
            BannerAd.getInstance(context).setListener(new BannerListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the rank panel: a 556-high board holding the round title and a row in which the page
     * arrows flank a middle column with the user's title, stage icons, ticket count and own rank,
     * followed by the list from buildRankList. Texts start empty; setMyRank and updateRoundInfo
     * fill them.
     */
    private void buildRankBoard(ArrayList<RankEntry> rankData) {
        fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rankPanel = new LinearLayout(context);
        rankPanel.setLayoutParams(fillParams);
        rankPanel.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(rankPanel);

        // Fixed board height; the info row below the title takes what is left of it through its
        // weight.
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(556));
        LinearLayout rankBoard = new LinearLayout(context);
        rankBoard.setLayoutParams(lp);
        rankBoard.setOrientation(LinearLayout.VERTICAL);
        rankBoard.setGravity(Gravity.CENTER);
        rankBoard.setBackgroundResource(R.drawable.leaderboard_board);
        rankPanel.addView(rankBoard);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(746), AppUtils.scaleWidth(100));
        lp.topMargin = AppUtils.scaleWidth(36);
        // Starts with the current-round background and no text until updateRoundInfo sets both.
        roundTitle = new TextView(context);
        roundTitle.setLayoutParams(lp);
        roundTitle.setTextColor(0xffffffff);
        roundTitle.setGravity(Gravity.CENTER);
        roundTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
        roundTitle.setBackgroundResource(R.drawable.leaderboard_title_bg_current_round);
        roundTitle.setTypeface(appData.typeface);
        rankBoard.addView(roundTitle);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        LinearLayout infoPanel = new LinearLayout(context);
        infoPanel.setLayoutParams(lp);
        infoPanel.setGravity(Gravity.CENTER);
        rankBoard.addView(infoPanel);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), AppUtils.scaleWidth(118));
        lp.leftMargin = AppUtils.scaleWidth(40);
        lp.rightMargin = AppUtils.scaleWidth(40);
        lp.bottomMargin = AppUtils.scaleWidth(60);
        arrowLeft = new Button(context);
        arrowLeft.setLayoutParams(lp);
        arrowLeft.setBackgroundResource(R.drawable.leaderboard_arrow_left);
        // The left arrow sends 0 to the activity's movePage and the right arrow sends 1; what
        // either value means is decided by the activity.
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                ((LeaderBoardActivity) context).movePage(0);
            }
        });
        infoPanel.addView(arrowLeft);

        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        LinearLayout middleLayout = new LinearLayout(context);
        middleLayout.setLayoutParams(lp);
        middleLayout.setOrientation(LinearLayout.VERTICAL);
        middleLayout.setGravity(Gravity.CENTER);
        infoPanel.addView(middleLayout);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), AppUtils.scaleWidth(118));
        lp.leftMargin = AppUtils.scaleWidth(40);
        lp.rightMargin = AppUtils.scaleWidth(40);
        lp.bottomMargin = AppUtils.scaleWidth(60);
        arrowRight = new Button(context);
        arrowRight.setLayoutParams(lp);
        arrowRight.setBackgroundResource(R.drawable.leaderboard_arrow_right);
        arrowRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                ((LeaderBoardActivity) context).movePage(1);
            }
        });
        infoPanel.addView(arrowRight);
        // Both arrows share size and margins and start INVISIBLE rather than GONE, so they keep
        // their space and the middle column stays centred when updateRoundInfo later shows only
        // one of them.
        arrowLeft.setVisibility(View.INVISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);

        //descriptionText
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(90));
        userTitleText = new TextView(context);
        userTitleText.setLayoutParams(lp);
        userTitleText.setGravity(Gravity.CENTER);
        userTitleText.setTextColor(0xffffffff);
        userTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        userTitleText.setTypeface(appData.typeface);
        middleLayout.addView(userTitleText);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(66));
        lp.topMargin = AppUtils.scaleWidth(30);
        lp.bottomMargin = AppUtils.scaleWidth(30);
        LinearLayout stageWrapper = new LinearLayout(context);
        stageWrapper.setLayoutParams(lp);
        stageWrapper.setGravity(Gravity.CENTER);
        middleLayout.addView(stageWrapper);

        // Five stage icons: the image is AppUtils.levelIcons at index level / 5, and the first
        // getLevelStep icons are opaque while the rest are drawn at 25% alpha. For example, level
        // 12 with step 3 picks levelIcons[2] and shows icons 0 to 2 fully and 3 and 4 faded.
        for (int i = 0; i < 5; i++) {
            lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(66), AppUtils.scaleWidth(66));
            if (i != 0) {
                lp.leftMargin = AppUtils.scaleWidth(10);
            }
            ImageView stageIcon = new ImageView(context);
            stageIcon.setLayoutParams(lp);
            stageIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            // With no current user the icons are still created but never added, so the stage row
            // stays empty. A level whose level / 5 falls outside levelIcons throws, which
            // createView's catch prints.
            if (appData.currentUser != null) {
                stageIcon.setImageResource(AppUtils.levelIcons[appData.currentUser.getLevel() / 5]);
                stageWrapper.addView(stageIcon);
                // Alpha is set after addView; the order makes no difference, since the value is
                // applied before the first draw either way.
                if (appData.currentUser.getLevelStep() > i) {
                    stageIcon.setAlpha((float) 1.0);
                } else {
                    stageIcon.setAlpha((float) 0.25);
                }
            }
        }

        //ticketRow
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        LinearLayout ticketRow = new LinearLayout(context);
        ticketRow.setLayoutParams(lp);
        ticketRow.setGravity(Gravity.CENTER);
        middleLayout.addView(ticketRow);

        //curTicketText
        lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The label text is fixed at build time; showMyRank and hideMyRank toggle it together with
        // ticketValue and myRankText.
        ticketLabel = new TextView(context);
        ticketLabel.setLayoutParams(lp);
        ticketLabel.setText(context.getString(R.string.current_ticket) + ": ");
        ticketLabel.setTextColor(0xffffffff);
        ticketLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
        ticketLabel.setTypeface(appData.typeface);
        ticketRow.addView(ticketLabel);

        //descriptionText
        lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Empty until setMyRank writes the ticket count.
        ticketValue = new TextView(context);
        ticketValue.setLayoutParams(lp);
        ticketValue.setTextColor(0xffffffff);
        ticketValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        ticketValue.setTypeface(appData.typeface);
        ticketRow.addView(ticketValue);

        //rankText
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Empty until setMyRank writes either the rank, the not-ranked text or the rank label.
        myRankText = new TextView(context);
        myRankText.setLayoutParams(lp);
        myRankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        myRankText.setGravity(Gravity.CENTER);
        myRankText.setTypeface(appData.typeface);
        myRankText.setTextColor(0xffffffff);
        middleLayout.addView(myRankText);

        // Must come after the board is added, because buildRankList appends its header, list and
        // empty text to rankPanel below it.
        buildRankList(rankData);
    }

    /**
     * Appends the column header bar, the ListView and the empty-state text under the board. The
     * list has weight 1 and takes the rest of rankPanel, while emptyRankText starts GONE and
     * updateRoundInfo swaps the two.
     */
    private void buildRankList(ArrayList<RankEntry> rankData) {
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(134));
        LinearLayout rankTitle = new LinearLayout(context);
        rankTitle.setLayoutParams(lp);
        rankTitle.setBackgroundResource(R.drawable.leaderboard_rank_bar);
        rankPanel.addView(rankTitle);

        // The ranker column takes weight 1, so it fills whatever width the 284-wide prize column
        // leaves.
        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = AppUtils.scaleWidth(60);
        TextView tRankerText = new TextView(context);
        tRankerText.setLayoutParams(lp);

        tRankerText.setText(context.getString(R.string.ranker));
        tRankerText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        tRankerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        tRankerText.setGravity(Gravity.CENTER_VERTICAL);
        tRankerText.setTypeface(appData.typeface);
        rankTitle.addView(tRankerText);

        // the level header is built but not shown
        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(240), LinearLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = AppUtils.scaleWidth(14);
        TextView tLevelText = new TextView(context);
        tLevelText.setLayoutParams(lp);
        tLevelText.setText(context.getString(R.string.level));
        tLevelText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        tLevelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        tLevelText.setGravity(Gravity.CENTER_VERTICAL);
        tLevelText.setTypeface(appData.typeface);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(284), LinearLayout.LayoutParams.MATCH_PARENT);
        // Kept as a field so setPrizeVisible can hide it for tab mode 2.
        prizeHeader = new TextView(context);
        prizeHeader.setLayoutParams(lp);
        prizeHeader.setText(context.getString(R.string.prize));
        prizeHeader.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        prizeHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        prizeHeader.setGravity(Gravity.CENTER_VERTICAL);
        prizeHeader.setTypeface(appData.typeface);
        rankTitle.addView(prizeHeader);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        rankList = new ListView(context);
        rankList.setLayoutParams(lp);
        // A transparent divider of height 0 packs the rows with no gap between them.
        rankList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        rankList.setBackgroundColor(0xffEBEBEB);
        rankList.setDividerHeight(0);
        rankPanel.addView(rankList);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(280));
        lp.rightMargin = AppUtils.scaleWidth(40);
        lp.leftMargin = AppUtils.scaleWidth(40);
        emptyRankText = new TextView(context);
        emptyRankText.setLayoutParams(lp);
        emptyRankText.setText(context.getString(R.string.not_leaders_yet));
        emptyRankText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
        emptyRankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
        emptyRankText.setGravity(Gravity.CENTER);
        emptyRankText.setTypeface(appData.typeface);
        rankPanel.addView(emptyRankText);
        emptyRankText.setVisibility(View.GONE);

        // The rank data goes straight to the adapter; later updates reach the screen through
        // refreshRankList or updateRoundInfo, which call notifyDataSetChanged.
        rankAdapter = new RankListAdapter(context, rankData);
        rankList.setAdapter(rankAdapter);
    }

    /**
     * Builds the hidden lottery panel: a title, a three-column winner grid, then the comment strip
     * from buildCommentView at the bottom. The grid has weight 1, so it gets whatever height the
     * title with its margins (212 + 46 + 46) and the 332-high strip leave.
     */
    private void buildLotteryPanel(ArrayList<GrandWinner> lotteryData) {
        fillParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lotteryPanel = new LinearLayout(context);
        lotteryPanel.setLayoutParams(fillParams);
        lotteryPanel.setBackgroundColor(0xffffffff);
        lotteryPanel.setOrientation(LinearLayout.VERTICAL);
        // This background resource replaces the white colour set just above, so the drawable is
        // what shows.
        lotteryPanel.setBackgroundResource(R.drawable.leaderboard_lottery_board_bg);
        lotteryPanel.setGravity(Gravity.CENTER);
        contentLayout.addView(lotteryPanel);
        lotteryPanel.setVisibility(View.GONE);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1046), AppUtils.scaleWidth(212));
        lp.topMargin = AppUtils.scaleWidth(46);
        lp.bottomMargin = AppUtils.scaleWidth(46);
        TextView lotteryTitle = new TextView(context);
        lotteryTitle.setLayoutParams(lp);
        lotteryTitle.setText(context.getString(R.string.supper_cash_winners));
        lotteryTitle.setTextColor(0xffffffff);
        lotteryTitle.setGravity(Gravity.CENTER);
        lotteryTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(56));
        lotteryTitle.setBackgroundResource(R.drawable.leaderboard_lottery_title_bg);
        lotteryTitle.setTypeface(appData.typeface);
        lotteryPanel.addView(lotteryTitle);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        lp.leftMargin = AppUtils.scaleWidth(40);
        lp.rightMargin = AppUtils.scaleWidth(40);
        GridView lotteryListView = new GridView(context);
        lotteryListView.setLayoutParams(lp);
        // Three columns: winners fill the grid left to right, row by row, in the adapter's order.
        lotteryListView.setNumColumns(3);
        lotteryListView.setPadding(0, 0, 0, 0);
        // A transparent selector means tapped cells show no highlight.
        lotteryListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Lets grid cells draw outside their own bounds instead of being clipped at the cell edge.
        lotteryListView.setClipChildren(false);
        lotteryPanel.addView(lotteryListView);

        lotteryAdapter = new WinnerListAdapter(context, lotteryData);
        lotteryListView.setAdapter(lotteryAdapter);

        // Must run after lotteryPanel and the grid exist, because the strip is appended to
        // lotteryPanel below the grid.
        buildCommentView();
    }

    /**
     * Inflates the comment strip and restyles its children, found by id. The layout must contain
     * every id used here; a missing one gives null, the next call throws, and createView's catch
     * prints it, leaving the screen partly built.
     */
    private void buildCommentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(332));
        // Inflated without a parent, so the layout attributes of the XML root are dropped; the
        // params are therefore set explicitly right after.
        commentView = (RelativeLayout) inflater.inflate(R.layout.model_comment_list, null);
        commentView.setLayoutParams(lp);
        // Tapping anywhere on the strip asks the activity to open the comments.
        commentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                ((LeaderBoardActivity) context).openComments();
            }
        });
        // INVISIBLE keeps its 332 height reserved, so the grid above does not resize when
        // showComment first reveals the strip.
        commentView.setVisibility(View.INVISIBLE);

        lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lp.leftMargin = AppUtils.scaleWidth(60);
        // Each child below gets new params in code, which override the ones from the layout file.
        LinearLayout infoLayout = (LinearLayout) commentView.findViewById(R.id.comment_layout);
        infoLayout.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(350), LinearLayout.LayoutParams.MATCH_PARENT);
        lp.rightMargin = AppUtils.scaleWidth(60);
        LinearLayout prizeLayout = (LinearLayout) commentView.findViewById(R.id.prize_layout);
        prizeLayout.setLayoutParams(lp);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
        lp.topMargin = AppUtils.scaleWidth(6);
        lp.rightMargin = AppUtils.scaleWidth(12);
        userImage = (SimpleDraweeView) commentView.findViewById(R.id.user_profile_imgView);
        userImage.setLayoutParams(lp);
        userImage.setScaleType(ImageView.ScaleType.FIT_XY);

        lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dateText = (TextView) commentView.findViewById(R.id.date_textview);
        dateText.setLayoutParams(lp);
        dateText.setTypeface(appData.typeface);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));

        lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AppUtils.scaleWidth(10);
        userNameText = (TextView) commentView.findViewById(R.id.user_name_textview);
        userNameText.setLayoutParams(lp);
        userNameText.setTypeface(appData.typeface);
        userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = AppUtils.scaleWidth(40);
        commentText = (TextView) commentView.findViewById(R.id.comment_textview);
        commentText.setLayoutParams(lp);
        commentText.setTypeface(appData.typeface);
        commentText.setGravity(Gravity.CENTER);
        commentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AppUtils.scaleWidth(10);
        prizeTitleText = (TextView) commentView.findViewById(R.id.prize_title_textview);
        prizeTitleText.setLayoutParams(lp);
        prizeTitleText.setTypeface(appData.typeface);
        prizeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));

        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppUtils.scaleWidth(30);
        prizeInnerLayout = (LinearLayout) commentView.findViewById(R.id.prize_inner_layout);
        prizeInnerLayout.setLayoutParams(lp);
        // Gravity right and centred vertically keeps the prize icon and amount pushed to the
        // strip's right edge.
        prizeInnerLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(116), AppUtils.scaleWidth(116));
        lp.rightMargin = AppUtils.scaleWidth(26);
        prizeIcon = (ImageView) commentView.findViewById(R.id.prize_icon_imgview);
        prizeIcon.setLayoutParams(lp);
        // Starts GONE, so the strip shows only the amount text in its prize area.
        prizeIcon.setVisibility(View.GONE);

        lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        prizeValueText = (TextView) commentView.findViewById(R.id.prize_textview);
        prizeValueText.setLayoutParams(lp);
        prizeValueText.setTypeface(appData.typeface);
        prizeValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(100));

        // Added last, so it sits below the grid at the bottom of the lottery panel.
        lotteryPanel.addView(commentView);
    }

    /**
     * Builds and shows the next-prize dialog from appData.lotteryInfo. If lotteryInfo is null,
     * nothing happens. A missing key or a bad number throws, the exception is printed, and no
     * dialog is shown.
     */
    public void showNextPrizeDialog(){
        if( appData.lotteryInfo != null ) {
            try {
                // Nested objects and arrays are stored as JSON strings inside lotteryInfo, so each
                // one is parsed again from a string.
                final JSONObject lotteryCash = new JSONObject(appData.lotteryInfo.getString("lottery_cash"));
                // The grand entry feeds the super-cash column and the medium entry the mini-prize
                // column, each through its count and cash values.
                JSONObject grand = new JSONObject(lotteryCash.getString("grand"));
                JSONObject mini = new JSONObject(lotteryCash.getString("medium"));
                // getInt throws when a key is missing or its value is not a number, which ends the
                // method in the catch below.
                final int grandCount = grand.getInt("count");
                final int grandCash = grand.getInt("cash");
                final int miniCount = mini.getInt("count");
                final int miniCash = mini.getInt("cash");

                // Each array entry becomes one column of a table: weekly_cash for the weekly
                // table, overall_cash for the overall table.
                final JSONArray weeklyCash = new JSONArray(appData.lotteryInfo.getString("weekly_cash"));
                final JSONArray overallCash = new JSONArray(appData.lotteryInfo.getString("overall_cash"));

                // Array lengths follow the JSON, so each table has exactly as many columns as
                // entries; for example, three weekly entries give three equal columns, and an
                // empty array gives empty rows.
                String[] weeklyCashRanks = new String[weeklyCash.length()];
                int[] weeklyCashAmounts = new int[weeklyCash.length()];
                String[] overallCashRanks = new String[overallCash.length()];
                int[] overallCashAmounts = new int[overallCash.length()];

                // rank is kept as a string and shown unchanged, while prize must be an integer and
                // is later formatted with commas.
                for(int i=0;weeklyCash.length()>i;i++){
                    JSONObject weekly = weeklyCash.getJSONObject(i);
                    weeklyCashRanks[i] = weekly.getString("rank");
                    weeklyCashAmounts[i] = weekly.getInt("prize");
                }

                for(int i=0;overallCash.length()>i;i++){
                    JSONObject overall = overallCash.getJSONObject(i);
                    overallCashRanks[i] = overall.getString("rank");
                    overallCashAmounts[i] = overall.getInt("prize");
                }

                // The dialog's layout must provide main_layout, which is resized and restyled
                // here.
                final Dialog resultDialog = new Dialog(context, R.style.Theme_Dialog);
                resultDialog.setContentView(R.layout.dialog_default_linear);

                // Content size is 1078 wide by 1242 + 334 high, with both values passed through
                // scaleWidth before the sum.
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(334));
                LinearLayout dialogContentLayout = (LinearLayout) resultDialog.findViewById(R.id.main_layout);
                dialogContentLayout.setLayoutParams(lp);
                dialogContentLayout.setOrientation(LinearLayout.VERTICAL);
                dialogContentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                dialogContentLayout.setBackgroundResource(R.drawable.popup_contents_bg);

                // The header holds the weighted title now and gets the close button appended at
                // its right end near the end of the method.
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
                LinearLayout headerLayout = new LinearLayout(context);
                headerLayout.setLayoutParams(lp);
                headerLayout.setOrientation(LinearLayout.HORIZONTAL);
                headerLayout.setGravity(Gravity.CENTER_VERTICAL);
                headerLayout.setBackgroundResource(R.drawable.popup_title_bg);
                dialogContentLayout.addView(headerLayout);

                // The title takes weight 1 with a 130 left margin, which roughly balances the
                // 80-wide close button and its 50 right margin on the other side.
                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                lp.leftMargin = AppUtils.scaleWidth(130);
                TextView nextPrizeTextView = new TextView(context);
                nextPrizeTextView.setLayoutParams(lp);
                nextPrizeTextView.setText(context.getString(R.string.next_prize));
                nextPrizeTextView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
                nextPrizeTextView.setTypeface(appData.typeface);
                nextPrizeTextView.setGravity(Gravity.CENTER);
                nextPrizeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
                headerLayout.addView(nextPrizeTextView);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
                LinearLayout bodyLayout = new LinearLayout(context);
                bodyLayout.setLayoutParams(lp);
                bodyLayout.setOrientation(LinearLayout.VERTICAL);
                bodyLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                dialogContentLayout.addView(bodyLayout);

                // Holds the four countdown columns and the separators between them.
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(922), AppUtils.scaleWidth(258));
                lp.bottomMargin = AppUtils.scaleWidth(30);
                lp.topMargin = AppUtils.scaleWidth(30);
                LinearLayout timerLayout = new LinearLayout(context);
                timerLayout.setLayoutParams(lp);
                timerLayout.setGravity(Gravity.CENTER);
                timerLayout.setBackgroundResource(R.drawable.lottery_popup_bg);
                bodyLayout.addView(timerLayout);

                // Captions for the four countdown columns, in the same order as the countdownTexts
                // entries and as the parts startCountdown writes.
                String[] titles = {"DAY", "HRS", "MIN", "SEC"};

                // Four columns of digit box over caption. A day_dot image follows the day column,
                // time_dot images follow hours and minutes, and nothing follows seconds, giving
                // DAY, dot, HRS, dot, MIN, dot, SEC.
                for(int i=0;countdownTexts.length>i;i++){
                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout wrapper = new LinearLayout(context);
                    wrapper.setLayoutParams(lp);
                    wrapper.setOrientation(LinearLayout.VERTICAL);
                    wrapper.setGravity(Gravity.CENTER);
                    timerLayout.addView(wrapper);


                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), AppUtils.scaleWidth(144));
                    // Each opening replaces the stored TextViews, so startCountdown writes to this
                    // dialog from now on.
                    countdownTexts[i] = new TextView(context);
                    countdownTexts[i].setLayoutParams(lp);
                    countdownTexts[i].setTextColor(0xffc02a31);
                    countdownTexts[i].setGravity(Gravity.CENTER);
                    countdownTexts[i].setTypeface(appData.typeface);
                    countdownTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
                    countdownTexts[i].setBackgroundResource(R.drawable.time_bg);
                    wrapper.addView(countdownTexts[i]);

                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = AppUtils.scaleWidth(10);
                    TextView dayTitleText = new TextView(context);
                    dayTitleText.setLayoutParams(lp);
                    dayTitleText.setText(titles[i]);
                    dayTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(26));
                    dayTitleText.setGravity(Gravity.CENTER);
                    dayTitleText.setTypeface(appData.typeface);
                    dayTitleText.setTextColor(0xff4f4f4f);
                    wrapper.addView(dayTitleText);

                    // Index 0 gets the wide, flat day_dot; indices 1 and 2 get the narrow, tall
                    // time_dot; index 3 gets none.
                    if (i == 0) {
                        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(20), AppUtils.scaleWidth(10));
                        lp.leftMargin = AppUtils.scaleWidth(12);
                        lp.rightMargin = AppUtils.scaleWidth(12);
                        lp.bottomMargin = AppUtils.scaleWidth(20);
                        ImageView dotImage = new ImageView(context);
                        dotImage.setLayoutParams(lp);
                        dotImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        dotImage.setImageResource(R.drawable.day_dot);
                        timerLayout.addView(dotImage);
                    } else if(i<3){
                        lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(10), AppUtils.scaleWidth(40));
                        lp.leftMargin = AppUtils.scaleWidth(12);
                        lp.rightMargin = AppUtils.scaleWidth(12);
                        lp.bottomMargin = AppUtils.scaleWidth(20);
                        ImageView dotImage = new ImageView(context);
                        dotImage.setLayoutParams(lp);
                        dotImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        dotImage.setImageResource(R.drawable.time_dot);
                        timerLayout.addView(dotImage);
                    }
                }

                // Splits into two weighted halves, super cash and mini prize, with a 4-wide line
                // between them.
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(388));
                LinearLayout lotteryLayout = new LinearLayout(context);
                lotteryLayout.setLayoutParams(lp);
                lotteryLayout.setGravity(Gravity.CENTER);
                bodyLayout.addView(lotteryLayout);

                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                LinearLayout supperCashLayout = new LinearLayout(context);
                supperCashLayout.setLayoutParams(lp);
                supperCashLayout.setGravity(Gravity.CENTER);
                supperCashLayout.setOrientation(LinearLayout.VERTICAL);
                lotteryLayout.addView(supperCashLayout);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(10);
                TextView supperCashTitle = new TextView(context);
                supperCashTitle.setLayoutParams(lp);
                supperCashTitle.setText(context.getString(R.string.supper_cash_prize));
                supperCashTitle.setTextColor(0xff4f4f4f);
                supperCashTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
                supperCashTitle.setGravity(Gravity.CENTER);
                supperCashTitle.setTypeface(appData.typeface);
                supperCashLayout.addView(supperCashTitle);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(10);
                TextView scWinnerText = new TextView(context);
                scWinnerText.setLayoutParams(lp);
                // The count goes in raw and the word stays singular; for example, grandCount 1
                // gives "(1 WINNER)" and 3 gives "(3 WINNER)".
                scWinnerText.setText("("+grandCount+" WINNER)");
                scWinnerText.setTextColor(0xff4f4f4f);
                scWinnerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(30));
                scWinnerText.setGravity(Gravity.CENTER);
                scWinnerText.setTypeface(appData.typeface);
                supperCashLayout.addView(scWinnerText);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(130));
                LinearLayout scPriceLayout = new LinearLayout(context);
                scPriceLayout.setLayoutParams(lp);
                scPriceLayout.setGravity(Gravity.CENTER);
                supperCashLayout.addView(scPriceLayout);

                // the money icon is built but not shown
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
                ImageView scMoneyImage = new ImageView(context);
                scMoneyImage.setLayoutParams(lp);
                scMoneyImage.setScaleType(ImageView.ScaleType.FIT_XY);
                scMoneyImage.setImageResource(R.drawable.money_icon);

                lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(10);
                TextView scPrizeText = new TextView(context);
                scPrizeText.setLayoutParams(lp);
                // The amount is turned into a decimal string before formatNumberWithCommas; for
                // example, grandCash 5000 goes in as "5000", and the result is prefixed with "$".
                scPrizeText.setText("$" + AppUtils.formatNumberWithCommas(grandCash+""));
                scPrizeText.setTextColor(0xff4f4f4f);
                scPrizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(100));
                scPrizeText.setGravity(Gravity.CENTER);
                scPrizeText.setTypeface(appData.typeface);
                scPriceLayout.addView(scPrizeText);

                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(4), AppUtils.scaleWidth(244));
                TextView contourLine = new TextView(context);
                contourLine.setLayoutParams(lp);
                contourLine.setBackgroundColor(0xffdfdfdf);
                lotteryLayout.addView(contourLine);

                lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                LinearLayout miniCashLayout = new LinearLayout(context);
                miniCashLayout.setLayoutParams(lp);
                miniCashLayout.setGravity(Gravity.CENTER);
                miniCashLayout.setOrientation(LinearLayout.VERTICAL);
                lotteryLayout.addView(miniCashLayout);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(10);
                TextView miniTitle = new TextView(context);
                miniTitle.setLayoutParams(lp);
                miniTitle.setText(context.getString(R.string.mini_prize));
                miniTitle.setTextColor(0xff4f4f4f);
                miniTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
                miniTitle.setGravity(Gravity.CENTER);
                miniTitle.setTypeface(appData.typeface);
                miniCashLayout.addView(miniTitle);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(10);
                TextView miniTicketCountText = new TextView(context);
                miniTicketCountText.setLayoutParams(lp);
                // Unlike the grand count, the mini count is passed through the comma formatter
                // before " TICKETS" is appended.
                miniTicketCountText.setText("("+AppUtils.formatNumberWithCommas(miniCount+"")+" TICKETS)");
                miniTicketCountText.setTextColor(0xff4f4f4f);
                miniTicketCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(30));
                miniTicketCountText.setGravity(Gravity.CENTER);
                miniTicketCountText.setTypeface(appData.typeface);
                miniCashLayout.addView(miniTicketCountText);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(130));
                LinearLayout ticketMiniPriceLayout = new LinearLayout(context);
                ticketMiniPriceLayout.setLayoutParams(lp);
                ticketMiniPriceLayout.setGravity(Gravity.CENTER);
                miniCashLayout.addView(ticketMiniPriceLayout);

                // the money icon is built but not shown
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
                ImageView miniMoneyImageView = new ImageView(context);
                miniMoneyImageView.setLayoutParams(lp);
                miniMoneyImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                miniMoneyImageView.setImageResource(R.drawable.money_icon);

                lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(10);
                TextView miniPrizeText = new TextView(context);
                miniPrizeText.setLayoutParams(lp);
                miniPrizeText.setText("$" + AppUtils.formatNumberWithCommas(miniCash+""));
                miniPrizeText.setTextColor(0xff4f4f4f);
                miniPrizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(100));
                miniPrizeText.setGravity(Gravity.CENTER);
                miniPrizeText.setTypeface(appData.typeface);
                ticketMiniPriceLayout.addView(miniPrizeText);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
                lp.leftMargin = AppUtils.scaleWidth(70);
                lp.rightMargin = AppUtils.scaleWidth(70);
                lp.bottomMargin = AppUtils.scaleWidth(38);
                TextView itemContourLine = new TextView(context);
                itemContourLine.setLayoutParams(lp);
                itemContourLine.setBackgroundColor(0xffdfdfdf);
                bodyLayout.addView(itemContourLine);

                // Heading row for the weekly table; bottom gravity lines the small rank caption up
                // with the bottom of the larger title.
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(30);
                lp.leftMargin = AppUtils.scaleWidth(70);
                lp.rightMargin = AppUtils.scaleWidth(70);
                LinearLayout weeklyLayout = new LinearLayout(context);
                weeklyLayout.setLayoutParams(lp);
                weeklyLayout.setGravity(Gravity.BOTTOM);
                bodyLayout.addView(weeklyLayout);

                lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView weeklyTitle = new TextView(context);
                weeklyTitle.setLayoutParams(lp);
                weeklyTitle.setText(context.getString(R.string.weekly_ticket_leaders));
                weeklyTitle.setTextColor(0xffc02a31);
                weeklyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
                weeklyTitle.setTypeface(appData.typeface);
                weeklyLayout.addView(weeklyTitle);

                lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = AppUtils.scaleWidth(10);
                TextView weekRankText = new TextView(context);
                weekRankText.setLayoutParams(lp);
                weekRankText.setText("("+context.getString(R.string.rank)+")");
                weekRankText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
                weekRankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(26));
                weekRankText.setTypeface(appData.typeface);
                weeklyLayout.addView(weekRankText);

                //table
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(923), AppUtils.scaleWidth(152));
                // A 152-high box with a 66-high rank row over an 88-high prize row, one weighted
                // column per weekly entry.
                lp.bottomMargin = AppUtils.scaleWidth(30);
                LinearLayout tableLayout = new LinearLayout(context);
                tableLayout.setLayoutParams(lp);
                tableLayout.setBackgroundResource(R.drawable.next_prize_week_table_bg);
                tableLayout.setOrientation(LinearLayout.VERTICAL);
                bodyLayout.addView(tableLayout);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(66));
                LinearLayout weeklyRankBuffer = new LinearLayout(context);
                weeklyRankBuffer.setLayoutParams(lp);
                weeklyRankBuffer.setOrientation(LinearLayout.HORIZONTAL);
                tableLayout.addView(weeklyRankBuffer);

                // The rank row and the prize row both loop over weeklyCashRanks.length, so each
                // prize sits under its rank in the same column.
                for(int i=0;weeklyCashRanks.length>i;i++){
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    TextView rankStr = new TextView(context);
                    rankStr.setLayoutParams(lp);
                    rankStr.setText(weeklyCashRanks[i]);
                    rankStr.setTextColor(0xff4f4f4f);
                    rankStr.setGravity(Gravity.CENTER);
                    rankStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                    rankStr.setTypeface(appData.typeface);
                    weeklyRankBuffer.addView(rankStr);
                }

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(88));
                LinearLayout weeklyPrizeBuffer = new LinearLayout(context);
                weeklyPrizeBuffer.setLayoutParams(lp);
                tableLayout.addView(weeklyPrizeBuffer);

                for(int i=0;weeklyCashRanks.length>i;i++){
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    LinearLayout prizeWrapper = new LinearLayout(context);
                    prizeWrapper.setLayoutParams(lp);
                    prizeWrapper.setGravity(Gravity.CENTER);
                    weeklyPrizeBuffer.addView(prizeWrapper);

                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(50), AppUtils.scaleWidth(50));
                    lp.rightMargin = AppUtils.scaleWidth(8);
                    ImageView moneyIcon = new ImageView(context);
                    moneyIcon.setLayoutParams(lp);
                    moneyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    moneyIcon.setImageResource(R.drawable.money_icon);

                    lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView prizeText = new TextView(context);
                    prizeText.setLayoutParams(lp);
                    // Each prize is formatted like the header amounts: "$" followed by the
                    // comma-formatted decimal string.
                    prizeText.setText("$" + AppUtils.formatNumberWithCommas(weeklyCashAmounts[i]+""));
                    prizeText.setTextColor(0xff4f4f4f);
                    prizeText.setGravity(Gravity.CENTER);
                    prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                    prizeText.setTypeface(appData.typeface);

                    prizeWrapper.addView(prizeText);

                }

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
                lp.leftMargin = AppUtils.scaleWidth(70);
                lp.rightMargin = AppUtils.scaleWidth(70);
                lp.topMargin = AppUtils.scaleWidth(30);
                lp.bottomMargin = AppUtils.scaleWidth(38);
                TextView midContourLine = new TextView(context);
                midContourLine.setLayoutParams(lp);
                midContourLine.setBackgroundColor(0xffdfdfdf);
                bodyLayout.addView(midContourLine);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = AppUtils.scaleWidth(30);
                lp.leftMargin = AppUtils.scaleWidth(70);
                lp.rightMargin = AppUtils.scaleWidth(70);
                LinearLayout overallLayout = new LinearLayout(context);
                overallLayout.setLayoutParams(lp);
                overallLayout.setGravity(Gravity.BOTTOM);
                bodyLayout.addView(overallLayout);

                lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                TextView overallTitle = new TextView(context);
                overallTitle.setLayoutParams(lp);
                overallTitle.setText(context.getString(R.string.overall_ticket_leaders));
                overallTitle.setTextColor(0xffc02a31);
                overallTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
                overallTitle.setTypeface(appData.typeface);
                overallLayout.addView(overallTitle);

                lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = AppUtils.scaleWidth(10);
                TextView overallRankText = new TextView(context);
                overallRankText.setLayoutParams(lp);
                overallRankText.setText("("+context.getString(R.string.rank)+")");
                overallRankText.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
                overallRankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(26));
                overallRankText.setTypeface(appData.typeface);
                overallLayout.addView(overallRankText);

                //Overall table
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(923), AppUtils.scaleWidth(152));
                lp.bottomMargin = AppUtils.scaleWidth(50);
                LinearLayout overallTableLayout = new LinearLayout(context);
                overallTableLayout.setLayoutParams(lp);
                overallTableLayout.setBackgroundResource(R.drawable.next_prize_overall_table_bg);
                overallTableLayout.setOrientation(LinearLayout.VERTICAL);
                bodyLayout.addView(overallTableLayout);

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(66));
                LinearLayout overallRankBuffer = new LinearLayout(context);
                overallRankBuffer.setLayoutParams(lp);
                overallRankBuffer.setOrientation(LinearLayout.HORIZONTAL);
                overallTableLayout.addView(overallRankBuffer);

                // The overall table mirrors the weekly one but uses 46-sized text instead of 40
                // and a larger bottom margin.
                for(int i=0;overallCashRanks.length>i;i++){
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    TextView overallRankStr = new TextView(context);
                    overallRankStr.setLayoutParams(lp);
                    overallRankStr.setText(overallCashRanks[i]);
                    overallRankStr.setTextColor(0xff4f4f4f);
                    overallRankStr.setGravity(Gravity.CENTER);
                    overallRankStr.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                    overallRankStr.setTypeface(appData.typeface);
                    overallRankBuffer.addView(overallRankStr);
                }

                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(88));
                LinearLayout overallPrizeBuffer = new LinearLayout(context);
                overallPrizeBuffer.setLayoutParams(lp);
                overallTableLayout.addView(overallPrizeBuffer);

                // The prize row uses the same length as the rank row, keeping the columns aligned
                // just as in the weekly table.
                for(int i=0;overallCashRanks.length>i;i++){
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    LinearLayout overallPrizeWrapper = new LinearLayout(context);
                    overallPrizeWrapper.setLayoutParams(lp);
                    overallPrizeWrapper.setGravity(Gravity.CENTER);
                    overallPrizeBuffer.addView(overallPrizeWrapper);

                    lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(50), AppUtils.scaleWidth(50));
                    lp.rightMargin = AppUtils.scaleWidth(8);
                    ImageView overallMoneyIcon = new ImageView(context);
                    overallMoneyIcon.setLayoutParams(lp);
                    overallMoneyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    overallMoneyIcon.setImageResource(R.drawable.money_icon);

                    lp = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    TextView overallPrizeText = new TextView(context);
                    overallPrizeText.setLayoutParams(lp);
                    overallPrizeText.setText("$" + AppUtils.formatNumberWithCommas(overallCashAmounts[i]+""));
                    overallPrizeText.setTextColor(0xff4f4f4f);
                    overallPrizeText.setGravity(Gravity.CENTER);
                    overallPrizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                    overallPrizeText.setTypeface(appData.typeface);
                    overallPrizeWrapper.addView(overallPrizeText);
                }

                // The close button goes to the right end of the header after the weighted title
                // and only dismisses the dialog.
                lp = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
                lp.rightMargin = AppUtils.scaleWidth(50);
                Button closeBtn = new Button(context);
                closeBtn.setLayoutParams(lp);
                closeBtn.setBackgroundResource(R.drawable.popup_close_btn);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.playButtonEffect(context, v);
                        resultDialog.dismiss();
                    }
                });
                headerLayout.addView(closeBtn);

                resultDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //selectTab
    public void selectTab(int tabIndex) {
        // Highlights only the fixed tab whose index equals tabIndex; an index of 3 leaves all
        // three plain. Needs createView to have run, since the tabs and panels are used directly.
        for (int i = 0; tabs.length > i; i++) {
            if (tabIndex == i) {
                tabs[i].setBackgroundResource(R.drawable.leaderboard_tab_bg_seleted);
                tabs[i].setTextColor(0xffffffff);
            } else {
                tabs[i].setBackgroundResource(R.drawable.leaderboard_tab_bg_none);
                tabs[i].setTextColor(0xffa6a6a6);
            }
        }

        // The friends tab exists only when createView found an access token; any index above 2
        // selects it.
        if (friendsTab != null) {
            if (tabIndex > 2) {
                friendsTab.setBackgroundResource(R.drawable.leaderboard_tab_bg_seleted);
                friendsTab.setTextColor(0xffffffff);
            } else {
                friendsTab.setBackgroundResource(R.drawable.leaderboard_tab_bg_none);
                friendsTab.setTextColor(0xffa6a6a6);
            }
        }

        // Only index 2 shows the lottery panel. Indices 0, 1 and the friends index 3 all show
        // rankPanel, so the one rank panel serves weekly, overall and friends data.
        if (tabIndex != 2) {
            rankPanel.setVisibility(View.VISIBLE);
            lotteryPanel.setVisibility(View.GONE);

        } else {
            rankPanel.setVisibility(View.GONE);
            lotteryPanel.setVisibility(View.VISIBLE);
        }
    }

    //setMyRank
    public void setMyRank(final MyRank myRank) {
        // Undoes any earlier hideMyRank before filling the texts, so a rank update always makes
        // the three rows visible.
        showMyRank();
        // Requires appData.currentUser to be non-null here, unlike the stage icons in
        // buildRankBoard, which skip a null user.
        userTitleText.setText(appData.currentUser.getTitle());
        // The ticket count is shown as a plain number without comma formatting.
        ticketValue.setText(myRank.getTicketCount() + "");

        // Three cases: a rank from 1 to 100 shows the rank caption, " : " and the comma-formatted
        // number, so 42 gives the caption followed by " : 42"; zero or a negative rank shows the
        // not-ranked text; anything above 100, for example 250, shows getRankLabel instead of the
        // number.
        if (myRank.getRank() <= 100) {
            if (myRank.getRank() > 0) {
                myRankText.setText(context.getString(R.string.rank) + " : " + AppUtils.formatNumberWithCommas(myRank.getRank()+""));
            } else {
                myRankText.setText(context.getResources().getString(R.string.your_not_ranked));
            }
        } else {
            myRankText.setText(context.getString(R.string.rank) + " : " + myRank.getRankLabel());
        }
    }

    /**
     * Makes the ticket label, ticket value and own-rank rows visible again.
     */
    public void showMyRank() {
        ticketLabel.setVisibility(View.VISIBLE);
        ticketValue.setVisibility(View.VISIBLE);
        myRankText.setVisibility(View.VISIBLE);
    }

    /**
     * GONE removes the three rows from layout, so the centred middle column closes up around the
     * user title and stage icons.
     */
    public void hideMyRank() {
        ticketLabel.setVisibility(View.GONE);
        ticketValue.setVisibility(View.GONE);
        myRankText.setVisibility(View.GONE);
    }

    /**
     * Asks the rank adapter to redraw from its data; it does not touch the empty-state text, which
     * only updateRoundInfo toggles.
     */
    public void refreshRankList() {
        rankAdapter.notifyDataSetChanged();
    }

    /**
     * arrowEnabled[0] controls the left (previous) arrow and arrowEnabled[1] the right (next) arrow, so the
     * array must hold at least two entries. A round of -1 hides the title. isResult chooses
     * between the result caption and background and the current-round caption and background.
     */
    public void updateRoundInfo(int round, boolean[] arrowEnabled, int rankSize, boolean isResult) {
        //지나간 round
        if (arrowEnabled[0]) {
            // VISIBLE and INVISIBLE are used, never GONE, so the arrows keep their space and the
            // middle column does not shift.
            arrowLeft.setVisibility(View.VISIBLE);
        } else {
            arrowLeft.setVisibility(View.INVISIBLE);
        }

        //다음Round화살표
        if (arrowEnabled[1]) {
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            arrowRight.setVisibility(View.INVISIBLE);
        }

        // A round of -1 removes the title entirely with GONE, letting the info row use the freed
        // height.
        if (round == -1) {
            roundTitle.setVisibility(View.GONE);
        } else {
            roundTitle.setVisibility(View.VISIBLE);
            // For example, round 5 gives the round caption, " 5 " and the result caption, while a
            // current round gives the current and round captions followed by " 5"; each case also
            // sets its own background.
            if (isResult) {
                roundTitle.setText(context.getString(R.string.round) + " " + round + " " + context.getString(R.string.result));
                roundTitle.setBackgroundResource(R.drawable.leaderboard_title_bg_result_round);
            } else {
                roundTitle.setBackgroundResource(R.drawable.leaderboard_title_bg_current_round);
                roundTitle.setText(context.getString(R.string.current) + " " + context.getString(R.string.round) + " " + round);
            }
        }

        // The adapter is refreshed first, and then rankSize alone, as passed by the caller rather
        // than the adapter's own count, decides between the list and the empty text.
        rankAdapter.notifyDataSetChanged();
        if (rankSize == 0) {
            emptyRankText.setVisibility(View.VISIBLE);
            rankList.setVisibility(View.GONE);
        } else {
            emptyRankText.setVisibility(View.GONE);
            rankList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the winner adapter to redraw the grid from its data.
     */
    public void refreshLotteryList() {
        lotteryAdapter.notifyDataSetChanged();
    }

    /**
     * A field initializer, so it is set when the object is created, before createView assigns it
     * to the tabs. It forwards the clicked button's id, 0 to 3, to the activity as the tab index.
     */
    private View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.playButtonEffect(context, view);
            ((LeaderBoardActivity) context).selectTab(view.getId());
        }
    };

    /**
     * Fills and animates the comment strip. Posting to rootLayout runs the work on the UI thread,
     * so callers on other threads can use it; rootLayout must exist, so createView must run first.
     */
    public void showComment(final Comment comment) {
        rootLayout.post(new Runnable() {
            public void run() {

                // Empty date text marks that no comment has been shown yet: the first call reveals
                // the strip and animates it as a whole. If formatServerTime ever returned an empty
                // string, the next call would take this branch again.
                if (dateText.getText().equals("")) {
                    commentView.setVisibility(View.VISIBLE);
                    dateText.setText(AppUtils.formatServerTime(comment.getDate()));
                    userNameText.setText(comment.getUserName());
                    commentText.setText(comment.getComment());
                    prizeValueText.setText("$" + comment.getPrize());
                    // With no image URL the image is left unchanged, so on later calls the
                    // previous commenter's picture stays.
                    if (comment.getProfileImageUrl() != null) {
                        userImage.setImageURI(Uri.parse(comment.getProfileImageUrl()));
                    }
                    Animation showComment = AnimationUtils.loadAnimation(context, R.anim.show_comment);
                    commentView.startAnimation(showComment);
                } else {
                    // Later calls fade out the seven child views and swap the content once the
                    // date field's fade ends, then fade them back in.
                    Animation hideComment = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                    hideComment.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {
                        }

                        // Runs only for the date field's animation, so the new texts are written
                        // once; every field then fades in using one shared show animation.
                        public void onAnimationEnd(Animation animation) {
                            dateText.setText(AppUtils.formatServerTime(comment.getDate()));
                            userNameText.setText(comment.getUserName());
                            commentText.setText(comment.getComment());
                            prizeValueText.setText("$" + comment.getPrize());
                            if (comment.getProfileImageUrl() != null) {
                                userImage.setImageURI(Uri.parse(comment.getProfileImageUrl()));
                            }

                            Animation showComment = AnimationUtils.loadAnimation(context, R.anim.show_comment);
                            dateText.startAnimation(showComment);
                            userNameText.startAnimation(showComment);
                            commentText.startAnimation(showComment);
                            prizeValueText.startAnimation(showComment);
                            userImage.startAnimation(showComment);
                            prizeTitleText.startAnimation(showComment);
                            prizeIcon.startAnimation(showComment);
                        }

                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    // Only this instance carries the listener that swaps the content.
                    dateText.startAnimation(hideComment);

                    // A separately loaded instance without the listener serves the other six
                    // views, so the swap still runs only once.
                    hideComment = AnimationUtils.loadAnimation(context, R.anim.hide_comment);
                    userNameText.startAnimation(hideComment);
                    commentText.startAnimation(hideComment);
                    prizeValueText.startAnimation(hideComment);
                    userImage.startAnimation(hideComment);
                    prizeTitleText.startAnimation(hideComment);
                    prizeIcon.startAnimation(hideComment);
                }
            }
        });
    }

    /**
     * Tab mode 2 hides the prize header; INVISIBLE keeps its 284 width, so the ranker column does
     * not widen.
     */
    public void setPrizeVisible(int tabMode) {

        if (tabMode == 2) {
            prizeHeader.setVisibility(View.INVISIBLE);
        } else {
            prizeHeader.setVisibility(View.VISIBLE);
        }
    }

    //show time
    public void startCountdown() {

        // Writes the current remaining time into the dialog's digit boxes on the UI thread; each
        // call writes one snapshot, so repeated calls are needed for a running countdown.
        rootLayout.post(new Runnable() {
            public void run() {
                try {
                    // -1 marks an unknown remaining time, and the boxes are then left as they are.
                    if (appData.drawRemainingSeconds != -1) {
                        // splitDuration turns the seconds into parts, written into the boxes in
                        // order: day, hour, minute, second.
                        long[] parts = AppUtils.splitDuration(appData.drawRemainingSeconds);
                        for (int i = 0; parts.length > i; i++) {
                            String partText = parts[i] + "";
                            // The day part is written as is, while the others get a leading zero
                            // below 10; for example, parts 1, 4, 30, 7 become "1", "04", "30",
                            // "07".
                            if (i != 0) {
                                if (parts[i] < 10) {
                                    partText = "0" + parts[i];
                                }
                            }

                            // The entries are null until showNextPrizeDialog builds them, so
                            // before the dialog is first opened nothing is written. More than four
                            // parts would index past the array, and the catch below prints that
                            // exception.
                            if(countdownTexts[i] != null)
                                countdownTexts[i].setText(partText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
