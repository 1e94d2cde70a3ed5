/*
 * Builds the end-of-round result screen in code and fills it from a ClearResult. It shows the
 * score and high score, accuracy and XP bars, a ranking pager with friends and top-players tabs,
 * and a bottom bar with home, play-again and a hidden share button. createView must be called
 * before anything else, because every other method works on the views it stores. showResult keeps
 * the result and, in a task posted to the view, writes the texts, sets up the tabs and list, and
 * fades the panel in; the bars fill only when that fade ends. playEntranceAnimation then slides
 * the content block up from the centered spot that resetLayout gave it and fades in the tab and
 * button areas.
 */
package com.solriren.cashenglish.crazycount.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solriren.cashenglish.R;
import com.solriren.cashenglish.crazycount.adapter.RankerListAdapter;
import com.solriren.cashenglish.crazycount.activity.NumberGameActivity;
import com.solriren.cashenglish.crazycount.model.ClearResult;
import com.solriren.cashenglish.util.AnimatedProgressBar;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.util.RankPager;

public class ResultPanel {
    /**
     * Expected to be a NumberGameActivity, because the home and play-again buttons cast it.
     */
    private Context context;
    /**
     * Shared singleton that supplies the typeface and the current user, whose XP values
     * updateScores overwrites.
     */
    private AppState appState = AppState.getInstance();

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private RelativeLayout scoreLayout;
    private TextView scoreText; //점수
    private TextView highScoreText; //최고 기록
    private AnimatedProgressBar xpProgressBar; //엑스피 프로그레스 바
    private AnimatedProgressBar accuracyProgressBar; //정확도 프로그레스 바
    private TextView accuracyText; //정확도 점수
    private LinearLayout tabLayout;
    private LinearLayout buttonLayout;
    /**
     * Index i of tabViews, tabTitles and tabIndicators is the same tab: 0 is friends and 1 is top
     * players, and the view id set in createView equals that index.
     */
    private LinearLayout[] tabViews = new LinearLayout[2];
    private TextView[] tabTitles = new TextView[2];
    private TextView[] tabIndicators = new TextView[2];
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout.LayoutParams linearParams;
    private RankerListAdapter listAdapter;
    /**
     * Tab chosen by the user, read from the clicked view's id; it starts on friends.
     */
    private int selectedTab=0;
    /**
     * Null until showResult sets it; the methods that read it assume it has already been set.
     */
    private ClearResult result=null;

    public ResultPanel(Context context) {
        this.context = context;
    }

    public RelativeLayout createView() { //xml 태그대로 변환
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(relativeParams);
        rootLayout.setBackgroundColor(0xFF36393C);
        // INVISIBLE rather than GONE, so the panel is still measured and laid out; resetLayout
        // reads contentLayout's height before the panel is first shown.
        rootLayout.setVisibility(View.INVISIBLE);

        //이하 본문

        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // This 226 is the content block's final resting top; resetLayout moves the block to the
        // center, and playEntranceAnimation slides it back to this same offset.
        relativeParams.topMargin = AppUtils.scaleHeight(226);
        contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(relativeParams);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(contentLayout);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(633), AppUtils.scaleHeight(412));
        scoreLayout = new RelativeLayout(context);
        scoreLayout.setLayoutParams(linearParams);
        contentLayout.addView(scoreLayout);

        relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleHeight(633), AppUtils.scaleHeight(366));
        ImageView leafImg = new ImageView(context);
        leafImg.setLayoutParams(relativeParams);
        leafImg.setScaleType(ScaleType.FIT_XY);
        leafImg.setImageResource(R.drawable.crazy_count_result_score_leaf);
        scoreLayout.addView(leafImg);

        relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleHeight(264), AppUtils.scaleHeight(90));
        // The title badge spans 320 to 410 in design units, so it overlaps the lower 46 of the
        // 366-tall leaf and still fits inside the 412-tall score block.
        relativeParams.topMargin = AppUtils.scaleHeight(320);
        relativeParams.leftMargin = AppUtils.scaleHeight(184);
        TextView scoreTitleText = new TextView(context);
        scoreTitleText.setLayoutParams(relativeParams);
        scoreTitleText.setGravity(Gravity.CENTER);
        scoreTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(60));
        scoreTitleText.setText(context.getString(R.string.score));
        scoreTitleText.setTextColor(Color.WHITE);
        scoreTitleText.setBackgroundResource(R.drawable.crazy_count_result_score_title_bg);
        scoreTitleText.setTypeface(appState.typeface);
        scoreLayout.addView(scoreTitleText);

        relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleHeight(633), AppUtils.scaleHeight(366));
        scoreText = new TextView(context);
        scoreText.setLayoutParams(relativeParams);
        scoreText.setGravity(Gravity.CENTER);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(190));
        scoreText.setTextColor(Color.WHITE);
        // Shown only until updateScores writes the real score.
        scoreText.setText("1029");
        scoreText.setTypeface(appState.typeface, Typeface.BOLD);
        scoreLayout.addView(scoreText);


        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppUtils.scaleHeight(50);
        linearParams.bottomMargin = AppUtils.scaleHeight(50);
        highScoreText = new TextView(context);
        highScoreText.setLayoutParams(linearParams);
        highScoreText.setGravity(Gravity.CENTER);
        highScoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(54));
        highScoreText.setTextColor(Color.WHITE);
        highScoreText.setTypeface(appState.typeface);
        contentLayout.addView(highScoreText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(780), AppUtils.scaleHeight(30));
        // Passing the horizontal style attribute gives a flat bar instead of the default spinning
        // indicator.
        accuracyProgressBar = new AnimatedProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        accuracyProgressBar.setLayoutParams(linearParams);
        accuracyProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.crazy_count_xp_progress_style));
        contentLayout.addView(accuracyProgressBar);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(780), LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.scaleHeight(40);
        LinearLayout accuracyTextLayout = new LinearLayout(context);
        accuracyTextLayout.setLayoutParams(linearParams);
        contentLayout.addView(accuracyTextLayout);

        // Zero width with weight 1 lets the title take all the space left over, which pushes the
        // value text to the right end of the 780-wide row.
        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        TextView accuracyTitle = new TextView(context);
        accuracyTitle.setLayoutParams(linearParams);
        accuracyTitle.setGravity(Gravity.LEFT);
        accuracyTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(48));
        accuracyTitle.setText(context.getString(R.string.accuracy));
        accuracyTitle.setTextColor(0xFF7F7F7F);
        accuracyTitle.setTypeface(appState.typeface);
        accuracyTextLayout.addView(accuracyTitle);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        accuracyText = new TextView(context);
        accuracyText.setLayoutParams(linearParams);
        accuracyText.setGravity(Gravity.CENTER);
        accuracyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(48));
        // Replaced by the real accuracy in updateScores.
        accuracyText.setText("50%");
        accuracyText.setTextColor(Color.WHITE);
        accuracyText.setTypeface(appState.typeface, Typeface.BOLD);
        accuracyTextLayout.addView(accuracyText);



        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(780), AppUtils.scaleHeight(30));
        xpProgressBar = new AnimatedProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        xpProgressBar.setLayoutParams(linearParams);
        xpProgressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.crazy_count_xp_progress_style_green));
        contentLayout.addView(xpProgressBar);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(780), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout xpTextLayout = new LinearLayout(context);
        xpTextLayout.setLayoutParams(linearParams);
        contentLayout.addView(xpTextLayout);

        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        TextView xpTitle = new TextView(context);
        xpTitle.setLayoutParams(linearParams);
        xpTitle.setGravity(Gravity.LEFT);
        xpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(48));
        xpTitle.setText("XP");
        xpTitle.setTextColor(0xFF7F7F7F);
        xpTitle.setTypeface(appState.typeface);
        xpTextLayout.addView(xpTitle);


        //여기서부터 탭
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The tab area sits at a fixed design offset of 1100 from the top; it is not positioned
        // relative to the content block.
        relativeParams.topMargin = AppUtils.scaleHeight(1100);
        tabLayout = new LinearLayout(context);
        tabLayout.setLayoutParams(relativeParams);
        tabLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(tabLayout);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(2));
        TextView divider2 = new TextView(context);
        divider2.setLayoutParams(linearParams);
        divider2.setBackgroundColor(0x7FFFFFFF);
        tabLayout.addView(divider2);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = AppUtils.scaleHeight(45);
        LinearLayout tabContentLayout = new LinearLayout(context);
        tabContentLayout.setLayoutParams(linearParams);
        tabLayout.addView(tabContentLayout);


        String[] tabTitleText = new String[]{context.getString(R.string.friends), context.getString(R.string.top_players)};
        // The loop runs once per tab; tabViews, tabTitles, tabIndicators and tabTitleText all have
        // two entries.
        for (int i = 0; tabViews.length > i; i++) {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tabViews[i] = new LinearLayout(context);
            tabViews[i].setLayoutParams(linearParams);
            tabViews[i].setOrientation(LinearLayout.VERTICAL);
            // The id is the tab index, and tabClickListener turns it straight into selectedTab.
            tabViews[i].setId(i);
            // tabClickListener is set by a field initializer, so it already holds its listener
            // when the constructor finishes, even though it is declared further down.
            tabViews[i].setOnClickListener(tabClickListener);
            tabContentLayout.addView(tabViews[i]);

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, AppUtils.scaleHeight(150));
            linearParams.leftMargin = AppUtils.scaleHeight(45);
            linearParams.rightMargin = AppUtils.scaleHeight(45);
            tabTitles[i] = new TextView(context);
            tabTitles[i].setLayoutParams(linearParams);
            tabTitles[i].setGravity(Gravity.CENTER);
            tabTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleHeight(48));
            tabTitles[i].setText(tabTitleText[i]);
            tabTitles[i].setTypeface(appState.typeface, Typeface.BOLD);
            tabViews[i].addView(tabTitles[i]);

            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(9));
            tabIndicators[i] = new TextView(context);
            tabIndicators[i].setLayoutParams(linearParams);
            tabIndicators[i].setBackgroundColor(0xFFFFFFFF);
            tabViews[i].addView(tabIndicators[i]);

            // Tab 0 starts selected, which matches the initial selectedTab; updateTabStyles
            // redraws these states later.
            if (i == 0) {
                tabTitles[i].setTextColor(Color.WHITE);
            } else {
                tabTitles[i].setTextColor(0x7FFFFFFF); // 선택되지 않은 탭 텍스트는 반투명
                tabIndicators[i].setVisibility(View.INVISIBLE);
            }
        }

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = AppUtils.scaleHeight(45);
        linearParams.topMargin = AppUtils.scaleHeight(60);
        RankPager pagerView = new RankPager(context);
        pagerView.setLayoutParams(linearParams);
        pagerView.setClipChildren(false); //false로 해야 양쪽이 잘리지 않음, 즉 좌우 카드가 잘리지 않고 보임
        listAdapter = new RankerListAdapter(context);
        pagerView.setAdapter(listAdapter);
        tabLayout.addView(pagerView);



        //이하 하단 버튼 영역
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(231));
        // Places a bar scaleWidth(231) tall so that its bottom meets a design height of 2208
        // scaled by height; if both scale calls returned their input, the bar would start at 1977.
        relativeParams.topMargin = AppUtils.scaleHeight(2208) - AppUtils.scaleWidth(231);

        buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(relativeParams);
        buttonLayout.setBackgroundColor(0x7F000000);
        buttonLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(buttonLayout);

        final Button homeButton = new Button(context);
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(231), AppUtils.scaleHeight(231));
        homeButton.setLayoutParams(linearParams);
        homeButton.setBackgroundResource(R.drawable.btn_crazy_count_home);
        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the button effect and then ends the activity.
                AppUtils.playButtonEffect(context, homeButton);
                ((NumberGameActivity) context).finish();
            }
        });
        buttonLayout.addView(homeButton);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(690), AppUtils.scaleWidth(192));
        linearParams.leftMargin = AppUtils.scaleWidth(20);
        linearParams.rightMargin = AppUtils.scaleWidth(20);
        LinearLayout playAgainButton = new LinearLayout(context);
        playAgainButton.setLayoutParams(linearParams);
        playAgainButton.setBackgroundResource(R.drawable.play_btn_blue);
        playAgainButton.setGravity(Gravity.CENTER);
        playAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NumberGameActivity) context).retry(v);
            }
        });
        buttonLayout.addView(playAgainButton);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView playText = new TextView(context);
        playText.setLayoutParams(linearParams);
        playText.setGravity(Gravity.CENTER);
        playText.setText(context.getString(R.string.play_again));
        playText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        playText.setTextColor(0xFFFFFFFF);
        playText.setTypeface(appState.typeface);
        playText.setTypeface(playText.getTypeface(), Typeface.BOLD);
        playAgainButton.addView(playText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(54), AppUtils.scaleWidth(51));
        linearParams.leftMargin = AppUtils.scaleWidth(32);
        linearParams.rightMargin = AppUtils.scaleWidth(12);
        ImageView heart = new ImageView(context);
        heart.setLayoutParams(linearParams);
        heart.setImageResource(R.drawable.main_play_btn_heart);
        heart.setScaleType(ScaleType.FIT_XY);
        playAgainButton.addView(heart);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView heartText = new TextView(context);
        heartText.setLayoutParams(linearParams);
        heartText.setGravity(Gravity.CENTER);
        // Fixed text that is not updated from the result.
        heartText.setText("1");
        heartText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        heartText.setTextColor(0xFFFFFFFF);
        heartText.setTypeface(appState.typeface);
        playAgainButton.addView(heartText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleHeight(231), AppUtils.scaleHeight(231));
        final Button shareBtn = new Button(context);
        shareBtn.setLayoutParams(linearParams);
        shareBtn.setBackgroundResource(R.drawable.btn_crazy_count_share);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, shareBtn);

            }
        });
        buttonLayout.addView(shareBtn);
        // The share button is still added to the row while invisible, so it keeps its slot and the
        // play button stays between the two icon buttons.
        shareBtn.setVisibility(View.INVISIBLE);
        //공유 버튼은 숨겨 둠

        return rootLayout;
    }

    //여기서 함수가 호출될대 ClearResult 를 같이 넘겨줌.
    public void showResult(ClearResult result) {
        this.result=result;
        // Posting defers the work to a later turn of the view's message queue instead of running
        // it inside the caller.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                updateScores();
                // refresh reads result, so it must run after this.result is assigned; hasFriends
                // would fail on a null result.
                refresh();
                // Runs last, so the panel becomes visible with scores, tabs and list already
                // filled.
                animateIn();
            }
        });
    }

    private void animateIn() {
        // The panel is made visible first; resetLayout then re-centers the content and hides the
        // tab and button rows, so only the centered score block fades in.
        rootLayout.setVisibility(View.VISIBLE);
        resetLayout();
        Animation animation = AnimationUtils.loadAnimation(context,  R.anim.show_comment);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bars were reset to zero in updateScores and only get their values now, so
                // they fill visibly after the panel has appeared.
                updateProgress();
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        rootLayout.startAnimation(animation);
    }

    private void updateScores(){

        // Concatenating with an empty string turns the int score into text; setText given a bare
        // int would read it as a resource id.
        scoreText.setText(""+ result.getScore());

        // Only a strictly higher stored high score shows the "high score: N" line; a tie counts as
        // a new high score. For example, score 900 with high 1029 gives the gray label and a white
        // 1029, while score 1029 with high 1029 gives the new-high-score text.
        if(result.getHighScore() > result.getScore()){
            String str="<font color='#7f7f7f'>"+context.getString(R.string.high_score)+":</font> <font color='#ffffff'>"+result.getHighScore()+"</font>";
            highScoreText.setText(Html.fromHtml(str));
        }
        else{
            highScoreText.setText(context.getString(R.string.new_high_score));
        }
        // Writes into the shared current user, so anything reading appState sees this round's XP
        // values; the stored XP includes the bonus.
        appState.currentUser.setMaxXp(result.getMaxXp()); //XP 최대값
        appState.currentUser.setXp(result.getXp()+result.getBonusXp()); //획득한 XP

        //progress bar 초기화
        accuracyProgressBar.setMax(10000);
        // Both bars work in hundredths: accuracy, a percent, gets max 10000 and progress
        // accuracy*100, so 73% becomes 7300 of 10000. Each bar starts at zero without animation so
        // that updateProgress animates it from empty.
        accuracyProgressBar.setProgressWithoutAnim ( 0);
        // XP uses the same times-100 scale for both max and progress, so the ratio is unchanged:
        // maxXp 500 with xp 120 and bonus 30 gives 15000 of 50000, a 30% bar.
        xpProgressBar.setMax(result.getMaxXp()*100);
        xpProgressBar.setProgressWithoutAnim ( 0);

        //결과 받아와서 text 셋팅하는부분
        accuracyText.setText(result.getAccuracy()+"%");

    }

    private void updateProgress(){
        // Same total as the one stored in the current user, xp plus bonus, scaled by 100 to match
        // the max set in updateScores.
        xpProgressBar.setProgress((result.getXp() + result.getBonusXp())*100);
        accuracyProgressBar.setProgress(result.getAccuracy()*100);
    }


    /**
     * Relies on resetLayout having centered the content, hidden the tab and button rows, and
     * cleared old animations.
     */
    public void playEntranceAnimation() {
        // The end delta comes from the current Y position. If a scaled 2208 stays 2208 and the
        // content is 1000 tall, resetLayout sets the top to 604, so the delta is 226 - 604 = -378.
        // setFillAfter keeps the block at that end point, because its layout params are not
        // changed.
        TranslateAnimation contentAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.ABSOLUTE, 0f,
            TranslateAnimation.ABSOLUTE, AppUtils.scaleHeight(226) - contentLayout.getY()
        );
        contentAnimation.setFillAfter(true);
        contentAnimation.setDuration(600);
        contentAnimation.setInterpolator(new DecelerateInterpolator());
        contentAnimation.setStartOffset(500);

        // The tab area starts half its own height lower and rises into place while it fades in;
        // both motions begin 700 ms in.
        TranslateAnimation tabAnimation = new TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f,
            TranslateAnimation.RELATIVE_TO_SELF, 0.5f,
            TranslateAnimation.RELATIVE_TO_SELF, 0f
        );
        tabAnimation.setFillAfter(true);
        tabAnimation.setDuration(400);
        tabAnimation.setInterpolator(new DecelerateInterpolator());
        tabAnimation.setStartOffset(700);

        AlphaAnimation tabFadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        tabFadeAnimation.setFillAfter(true);
        tabFadeAnimation.setDuration(300);
        tabFadeAnimation.setStartOffset(700);

        // Combining the slide and the fade lets a single startAnimation call run both on
        // tabLayout.
        AnimationSet tabAnimationSet = new AnimationSet(true);
        tabAnimationSet.addAnimation(tabAnimation);
        tabAnimationSet.addAnimation(tabFadeAnimation);

        AlphaAnimation buttonAnimation = new AlphaAnimation(0.0f, 1.0f);
        buttonAnimation.setFillAfter(true);
        buttonAnimation.setDuration(1000);
        buttonAnimation.setStartOffset(800);

        tabLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
        contentLayout.startAnimation(contentAnimation);
        tabLayout.startAnimation(tabAnimationSet);
        buttonLayout.startAnimation(buttonAnimation);
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id is the tab index set in createView, so 0 picks friends and 1 picks top
            // players.
            selectedTab = v.getId();
            refresh();
        }
    };

    private void refresh(){
        updateTabStyles();
        refreshList();
    }


    //친구 목록이 없으면 항상 상위 플레이어 목록을 보여줌
    private void refreshList(){
        if(hasFriends()){
            if(selectedTab==0){
                // With friends present, the selected tab decides which list is loaded.
                listAdapter.setItems(result.getFriends());
            }
            else {
                listAdapter.setItems(result.getTopPlayers());
            }
        }
        else{
            listAdapter.setItems(result.getTopPlayers());
        }
        // The adapter is notified on every branch, so the pager picks up whichever list was
        // chosen.
        listAdapter.notifyDataSetChanged();
    }

    private void updateTabStyles(){
        if(hasFriends()){
            // Both tabs are restyled only when friends exist: the selected one turns white with
            // its bar shown, and the other turns half-transparent with its bar hidden.
            for(int i=0;tabViews.length>i;i++){

                if(selectedTab==i){
                    tabTitles[i].setTextColor(Color.WHITE);
                    tabIndicators[i].setVisibility(View.VISIBLE);

                }
                else{
                    tabTitles[i].setTextColor(0x7FFFFFFF); //선택되지 않은 탭 텍스트는 반투명
                    tabIndicators[i].setVisibility(View.INVISIBLE);
                }
            }
        }
        else{
            // With no friends, the friends tab is removed from the row entirely, and refreshList
            // shows top players whatever selectedTab holds.
            tabViews[0].setVisibility(View.GONE);
        }
    }

    private boolean hasFriends(){
        // This assumes getFriends never returns null; an empty list counts as no friends.
        return result.getFriends().size()>0;
    }

    public void hide() {
        // The fade-out is started before the view is marked invisible, so it still plays; the view
        // stays hidden afterwards.
        Animation animation = AnimationUtils.loadAnimation(context,  R.anim.hide_comment);
        rootLayout.startAnimation(animation);
        rootLayout.setVisibility(View.INVISIBLE);
    }

    private void resetLayout() {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centers the content block in the design height using its height from the last layout
        // pass; if a scaled 2208 stays 2208 and the content is 1000 tall, the top margin is 604.
        relativeParams.topMargin = (AppUtils.scaleHeight(2208) - contentLayout.getHeight()) / 2;
        contentLayout.setLayoutParams(relativeParams);

        // Hidden here and revealed only by playEntranceAnimation.
        tabLayout.setVisibility(View.INVISIBLE);
        buttonLayout.setVisibility(View.INVISIBLE);

        // Clears animations left from a previous run, including fill-after translations, so the
        // views draw at their laid-out positions again.
        contentLayout.setAnimation(null);
        tabLayout.setAnimation(null);
        buttonLayout.setAnimation(null);
    }
}
