/*
 * Builds every view of the word-slide puzzle screen in code and then drives it. createBoardView
 * assembles the title bar, message line, board area, hint area and a four-button bar, while
 * buildStartMessage, buildLevelCompleteView and buildResetTooltip return overlays that start
 * hidden. Later calls reach into the views those builders stored in fields, so each builder has to
 * run before the methods that use its views, and showBoard and showHint have to run before the
 * tile and hint wrappers. Board and hint work goes to WordBoardView and WordHintView, and user
 * actions and timing events go back to the hosting WordSlideActivity. Booster display reads
 * activeBooster and boosterItems from the AppState singleton, and several updates are posted to a
 * view's message queue so that they run on the UI thread.
 */
package com.solriren.cashenglish.wordslide.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.CoinAction;
import com.solriren.cashenglish.main.view.WordHintView;
import com.solriren.cashenglish.main.view.WordPuzzleView;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;
import com.solriren.cashenglish.wordslide.activity.WordSlideActivity;

/**
 * Holds references to the views it builds so that later calls can update them; one instance serves
 * one screen, and dialogs built here are created fresh on each call.
 */
public class WordSlideUi
{

	/**
	 * Must be a WordSlideActivity, because the click handlers and callbacks cast it; any other
	 * Context makes those casts throw ClassCastException when they run.
	 */
	private Context context;
	/**
	 * Scratch layout params reused by all the builders; each use assigns a freshly created object
	 * before attaching it, so a later assignment does not change a view already laid out.
	 */
	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout.LayoutParams linearParams;
	/**
	 * App-wide singleton; its typeface styles the text here, and its activeBooster and
	 * boosterItems decide what the booster slot and booster dialog show.
	 */
	private AppState gameData;
	private TextView messageText;
	private LinearLayout refreshButton;
	private RelativeLayout boardContainer;
	/**
	 * Set by createBoardView; showRefreshNotice, runBonusCountdown, updateActionTime and the
	 * refresh-spin methods post to it, so they need createBoardView to have run first.
	 */
	private LinearLayout rootLayout;
	private TextView levelText;
	private LinearLayout tooltipLayout;
	private TextView startMessage;
	/**
	 * Replaced on each showBoard; the tile wrappers, getCellSize and getBoardWidth all forward to
	 * whichever board is current, and throw NullPointerException before the first showBoard.
	 */
	private WordBoardView boardView;
	private RelativeLayout hintContainer;
	/**
	 * Replaced on each showHint; markHint, clearHint and isHintRevealed forward to it and need
	 * showHint to have run first.
	 */
	private WordHintView hintPanel;
	private ImageView refreshIcon;
	private TextView coinCountText;
	private TextView hintCostText;
	/**
	 * Booster button of the button bar: its background shows the equipped booster's icon and its
	 * text shows the time left, both set by the booster methods at the end of this class.
	 */
	private TextView boosterSlot;
	private Button askFriendsButton;
	private LinearLayout expGaugeLayout;
	private TextView expEmptyBar;
	private TextView expFillBar;
	private TextView completeTitle;
	/**
	 * The four result rows of the level-complete popup, indexed 0 for XP, 1 for level bonus, 2 for
	 * booster bonus and 3 for total ticket, matching scoreNames in buildLevelCompleteView.
	 */
	private TextView[] scoreLabels = new TextView[4];
	private TextView[] scoreValues = new TextView[4];
	private LinearLayout crazyCashRow;
	private TextView titleText;
	private ImageView popupBackground;
	/**
	 * Views of the two rows of the most recent coin-bonus dialog, overwritten each time that
	 * dialog is built; updateActionTime restyles row 0, and only index 0 of rowSubtitles is ever
	 * filled.
	 */
	private ImageView[] rowIcons = new ImageView[2];
	private TextView[] rowTitles = new TextView[2];
	private TextView[] rowSubtitles = new TextView[2];
	/**
	 * Counters that runBonusCountdown decrements one step at a time, showing each new value in
	 * scoreValues rows 1, 2 and 3 respectively.
	 */
	private int levelBonusLeft = 0;
	private int boosterBonusLeft = 0;
	private int ticketBonusLeft = 0;
	/**
	 * Index 0 is the empty-slot background; indices 1 to 4 belong to the boosters at boosterItems
	 * indices 0 to 3, as mapped in showActiveItem.
	 */
	private int[] boosterIconIds = {R.drawable.puzzle_game_booster_btn0, R.drawable.puzzle_game_booster_btn1, R.drawable.puzzle_game_booster_btn2, R.drawable.puzzle_game_booster_btn3, R.drawable.puzzle_game_booster_btn4};
	/**
	 * Booster picked in the booster dialog, or -1 for none; the equip button acts only when it is
	 * not -1, and both closing and equipping reset it to -1.
	 */
	private int selectedBoosterIndex = -1;
	
	/**
	 * Only keeps the context and fetches the AppState singleton; no views exist until the build
	 * methods run.
	 */
	public WordSlideUi(Context context) {
		this.context = context;
		gameData = AppState.getInstance();
	}
	
	/**
	 * Builds the main screen, stores its interactive views in fields and returns the root.
	 * stageIndex is shown one-based, so stageIndex 0 reads "PUZZLE 1"; coinCount and hintCost seed
	 * the coin and hint buttons.
	 */
	public LinearLayout createBoardView(String title, final int stageIndex, int coinCount, int hintCost)
	{
		relativeParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.MATCH_PARENT);
		
		// root LinearLayout
		rootLayout = new LinearLayout(context);
		rootLayout.setLayoutParams(relativeParams);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.color_brown));
		// Turning clipping off here and on boardContainer lets board content draw outside its
		// container's bounds.
		rootLayout.setClipChildren(false);
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(219));
		LinearLayout title_layout = new LinearLayout(context);
		title_layout.setLayoutParams(linearParams);
		title_layout.setBackgroundResource(R.drawable.title_bg_default);
		title_layout.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.addView(title_layout);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
		linearParams.leftMargin = AppUtils.scaleWidth(50);
		Button back_btn = new Button(context);
		back_btn.setLayoutParams(linearParams);
		back_btn.setBackgroundResource(R.drawable.back_btn);
		// The back button simply finishes the hosting activity.
		back_btn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				((WordSlideActivity)context).finish();
			}
		});
		title_layout.addView(back_btn);
		// Weight 1 gives the title column all remaining width, and its 150 right margin balances
		// the back button's 100 width plus 50 left margin, so the title stays centred on the
		// screen.
		linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		linearParams.rightMargin = AppUtils.scaleWidth(150);
		LinearLayout middle_layout = new LinearLayout(context);
		middle_layout.setLayoutParams(linearParams);
		middle_layout.setGravity(Gravity.CENTER);
		middle_layout.setOrientation(LinearLayout.VERTICAL);
		title_layout.addView(middle_layout);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(title);
		titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		titleText.setTypeface(gameData.typeface);
		middle_layout.addView(titleText);
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		levelText = new TextView(context);
		levelText.setLayoutParams(linearParams);
		levelText.setText("PUZZLE " + (stageIndex+1));
		levelText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		levelText.setGravity(Gravity.CENTER);
		levelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(32));
		levelText.setTypeface(gameData.typeface);
		middle_layout.addView(levelText);		
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(204));
		linearParams.rightMargin = AppUtils.scaleWidth(50);
		linearParams.leftMargin = AppUtils.scaleWidth(50);
		LinearLayout game_title_layout = new LinearLayout(context);
		game_title_layout.setLayoutParams(linearParams);
		game_title_layout.setGravity(Gravity.CENTER);
		rootLayout.addView(game_title_layout);
		linearParams = new LinearLayout.LayoutParams(0, WindowManager.LayoutParams.WRAP_CONTENT, 1);
		linearParams.leftMargin = AppUtils.scaleWidth(245);
		messageText = new TextView(context);
		messageText.setLayoutParams(linearParams);
		messageText.setText("");
		messageText.setTextColor(Color.WHITE);
		messageText.setGravity(Gravity.CENTER);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
		messageText.setTypeface(gameData.typeface);
		game_title_layout.addView(messageText);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(130));
		askFriendsButton = new Button(context);
		askFriendsButton.setLayoutParams(linearParams);
		askFriendsButton.setBackgroundResource(R.drawable.puzzle_game_ask_friends_bg);
		askFriendsButton.setTextColor(Color.WHITE);
		askFriendsButton.setTypeface(gameData.typeface);
		askFriendsButton.setText(context.getString(R.string.ask_friends));
		askFriendsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(32));
		askFriendsButton.setPadding(AppUtils.scaleWidth(10), 0, AppUtils.scaleWidth(10), AppUtils.scaleWidth(30));
		// Forwards to the activity's askFriends after the click sound.
		askFriendsButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((WordSlideActivity)context).askFriends();
			}
		});
		game_title_layout.addView(askFriendsButton);
		
		if(AccessToken.getCurrentAccessToken() == null)
		{
			askFriendsButton.setVisibility(View.INVISIBLE);
		}
		
		askFriendsButton.setVisibility(View.INVISIBLE);
		
		// The board area is a square whose side is the scaled 2208 screen height minus 1100
		// scaled-width units; the fixed rows stacked around it add up to 1059 of those units (219
		// + 204 + 30 + 370 + 30 + 206).
		linearParams = new LinearLayout.LayoutParams((AppUtils.scaleHeight(2208)-AppUtils.scaleWidth(1100)),(AppUtils.scaleHeight(2208)-AppUtils.scaleWidth(1100)));
		boardContainer = new RelativeLayout(context);
		boardContainer.setLayoutParams(linearParams);
		boardContainer.setClipChildren(false);
		rootLayout.addView(boardContainer);
		
		// Container for the WordHintView that showHint adds; it stays empty until then.
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(370));
		linearParams.topMargin = AppUtils.scaleWidth(30);
		hintContainer = new RelativeLayout(context);
		hintContainer.setLayoutParams(linearParams);
		hintContainer.setGravity(Gravity.CENTER);
		rootLayout.addView(hintContainer);
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(206));
		linearParams.topMargin = AppUtils.scaleWidth(30);
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		LinearLayout buttonBar = new LinearLayout(context);
		buttonBar.setLayoutParams(linearParams);
		buttonBar.setGravity(Gravity.CENTER_HORIZONTAL);
		rootLayout.addView(buttonBar);
		
		// The bar holds four 255-wide buttons, the first three with a 24 right margin, for 4*255 +
		// 3*24 = 1092 scaled units inside the bar's 60 and 60 side margins.
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(255), WindowManager.LayoutParams.MATCH_PARENT);
		linearParams.rightMargin = AppUtils.scaleWidth(24);
		refreshButton = new LinearLayout(context);
		refreshButton.setLayoutParams(linearParams);
		refreshButton.setBackgroundResource(R.drawable.puzzle_game_refresh_btn_possible);
		refreshButton.setGravity(Gravity.CENTER);
		// Forwards to the activity's refreshPuzzle; startRefreshSpin and stopRefreshSpin later
		// change this button's background.
		refreshButton.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((WordSlideActivity)context).refreshPuzzle();
			}
		});
		buttonBar.addView(refreshButton);
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(120), AppUtils.scaleWidth(120));
		refreshIcon = new ImageView(context);
		refreshIcon.setLayoutParams(linearParams);
		refreshIcon.setImageResource(R.drawable.puzzle_game_refresh_icon);
		refreshIcon.setScaleType(ScaleType.FIT_XY);
		refreshButton.addView(refreshIcon);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(255), WindowManager.LayoutParams.MATCH_PARENT);
		linearParams.rightMargin = AppUtils.scaleWidth(24);
		coinCountText = new TextView(context);
		coinCountText.setLayoutParams(linearParams);
		coinCountText.setBackgroundResource(R.drawable.puzzle_game_coin_btn);
		coinCountText.setGravity(Gravity.CENTER);
		coinCountText.setTextColor(Color.WHITE);
		coinCountText.setTypeface(gameData.typeface);
		// Shows the starting coin count; updateCoin rewrites this text later.
		coinCountText.setText(coinCount + "");
		coinCountText.setPadding(0, AppUtils.scaleWidth(84), 0, 0);
		coinCountText.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((WordSlideActivity)context).onClickCoinBtn();
			}
		});
		buttonBar.addView(coinCountText);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(255), WindowManager.LayoutParams.MATCH_PARENT);
		linearParams.rightMargin = AppUtils.scaleWidth(24);
		hintCostText = new TextView(context);
		// Hint cost is shown negated: a hintCost of 3 displays as "-3"; zero displays as "-0".
		hintCostText.setLayoutParams(linearParams);
		hintCostText.setBackgroundResource(R.drawable.puzzle_game_use_hint_btn);
		hintCostText.setGravity(Gravity.CENTER);
		hintCostText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		hintCostText.setTypeface(gameData.typeface);
		hintCostText.setText("-" + hintCost);
		hintCostText.setPadding(AppUtils.scaleWidth(60), AppUtils.scaleWidth(88), 0, 0);
		// Forwards to the activity's useHint; the button text does not change here when a hint is
		// used.
		hintCostText.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				((WordSlideActivity)context).useHint();
			}
		});
		buttonBar.addView(hintCostText);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(255), WindowManager.LayoutParams.MATCH_PARENT);
		boosterSlot = new TextView(context);
		boosterSlot.setLayoutParams(linearParams);
		// Starts on the empty-slot icon; showActiveItem and hideActiveItem swap it later.
		boosterSlot.setBackgroundResource(boosterIconIds[0]);
		boosterSlot.setGravity(Gravity.CENTER);
		boosterSlot.setTextColor(Color.WHITE);
		boosterSlot.setTypeface(gameData.typeface);
		boosterSlot.setPadding(0, AppUtils.scaleWidth(84), 0, 0);
		// While gameData.activeBooster is set, a booster counts as applied and a second one is
		// refused with a toast.
		boosterSlot.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				if(gameData.activeBooster != null)
				{
					AppUtils.playWrongEffect(context, v);
					// 이미 아이템이 적용되었다고 자막표시
					AppUtils.showToast(context, context.getString(R.string.already_item));
				}
				else
				{
					AppUtils.playButtonEffect(context, v);
					((WordSlideActivity)context).showBoosterSelect();
				}
			}
		});
		buttonBar.addView(boosterSlot);
		
		// Runs only after boosterSlot has been created and added, so booster updates triggered
		// from the activity find a view to post to; a booster with no seconds left is not resumed.
		if(gameData.activeBooster != null && gameData.activeBooster.getRemainingSeconds() > 0)
		{
			((WordSlideActivity) context).resumeBooster();
		}
		
		
		
		return rootLayout;
	}
	
	/**
	 * Builds the full-width start banner used by showStageIntro and returns it for the caller to
	 * add; it must be built before showStageIntro runs.
	 */
	public TextView buildStartMessage()
	{
		relativeParams = new RelativeLayout.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(566));
		// Centres the 566-high banner vertically: half of what remains of the scaled 2208 height
		// after the banner's own height.
		relativeParams.topMargin = ((AppUtils.scaleHeight(2208)) - AppUtils.scaleWidth(566)) / 2;
		startMessage = new TextView(context);
		startMessage.setLayoutParams(relativeParams);
		startMessage.setBackgroundColor(0xEF332100);
		startMessage.setTextColor(ContextCompat.getColor(context, R.color.color_yellow));
		startMessage.setTypeface(gameData.typeface);
		startMessage.setGravity(Gravity.CENTER);
		// Stays hidden until showStageIntro sets its text and slides it in.
		startMessage.setVisibility(View.INVISIBLE);
		return startMessage;
	}
	
	/**
	 * Builds the hidden level-complete popup: background, title, four label and value rows, an XP
	 * gauge and a cash row. It returns its own local root and leaves the field rootLayout
	 * unchanged.
	 */
	public RelativeLayout buildLevelCompleteView()
	{
		int popupWidth = 1068;
		int popupHeight = 1068;
		
		// Vertical offset that centres the 1068-high popup in the scaled 2208 height; every part
		// of the popup is positioned relative to it.
		int topPadding = ((AppUtils.scaleHeight(2208)) - AppUtils.scaleWidth(popupHeight)) / 2;
	    String[] scoreNames = new String[] {"XP", context.getString(R.string.level_bonus), 
	    		context.getString(R.string.booster_bonus), context.getString(R.string.total_ticket)};
	    
	    RelativeLayout rootLayout = new RelativeLayout(context);
	    
	    // The background is 6 units wider than popupWidth and inset 84 from the left; the rest of
	    // the popup uses fixed left margins measured from the screen edge.
	    relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(popupWidth + 6), 
	    		AppUtils.scaleWidth(popupHeight));
	    relativeParams.leftMargin = AppUtils.scaleWidth(84);
	    relativeParams.topMargin = topPadding;
		popupBackground = new ImageView(context);
		popupBackground.setLayoutParams(relativeParams);
		popupBackground.setBackgroundResource(R.drawable.popup_contents_bg);
		popupBackground.setScaleType(ScaleType.FIT_XY);
		rootLayout.addView(popupBackground);
		
		relativeParams = new RelativeLayout.LayoutParams(
				AppUtils.scaleWidth(633), 
				AppUtils.scaleWidth(211));
		relativeParams.topMargin = topPadding + AppUtils.scaleWidth(10);
		relativeParams.leftMargin = AppUtils.scaleWidth(324);
		completeTitle = new TextView(context);
		completeTitle.setLayoutParams(relativeParams);
		completeTitle.setText(context.getString(R.string.puzzle_complete));
		completeTitle.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		completeTitle.setTypeface(gameData.typeface);
		completeTitle.setGravity(Gravity.CENTER);
		completeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(58));
		rootLayout.addView(completeTitle);
		
		// Rows are 150 units apart with 140-high text, leaving a 10-unit gap between rows.
		int scoreRowHeight = 150;
		for(int i = 0; scoreLabels.length > i; i++) {
			relativeParams = new RelativeLayout.LayoutParams(
					AppUtils.scaleWidth(400),
					AppUtils.scaleWidth(scoreRowHeight-10));
			// Labels start 200 + 150*i below the popup top, so at 200, 350, 500 and 650 scaled
			// units.
			relativeParams.topMargin = topPadding + AppUtils.scaleWidth(200) + AppUtils.scaleWidth(scoreRowHeight)*i;
			relativeParams.leftMargin = AppUtils.scaleWidth(260);
			scoreLabels[i] = new TextView(context);
			scoreLabels[i].setLayoutParams(relativeParams);
			scoreLabels[i].setText(scoreNames[i]);
			scoreLabels[i].setGravity(Gravity.CENTER_VERTICAL);
			scoreLabels[i].setTextColor(ContextCompat.getColor(context, R.color.color_black));
			scoreLabels[i].setTypeface(gameData.typeface);
			scoreLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
			scoreLabels[i].setVisibility(View.INVISIBLE);
			rootLayout.addView(scoreLabels[i]);
		}

		relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(552),
				AppUtils.scaleWidth(54));
		// Puts the gauge inside the XP row's band (200 to 340 below the top), to the right of its
		// label, which starts at 260.
		relativeParams.topMargin = topPadding + AppUtils.scaleWidth(248);
		relativeParams.leftMargin = AppUtils.scaleWidth(430);
		expGaugeLayout = new LinearLayout(context);
		expGaugeLayout.setLayoutParams(relativeParams);
		expGaugeLayout.setOrientation(LinearLayout.HORIZONTAL);
		expGaugeLayout.setGravity(Gravity.CENTER_VERTICAL);
		expGaugeLayout.setBackgroundResource(R.drawable.exp_guage_bg);
		rootLayout.addView(expGaugeLayout);
		
		// Both halves start at weight 1; animateScoreRows replaces the weights with xp and
		// maxXp-xp before showing the gauge.
		linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(54), 1.0f);
		expFillBar = new TextView(context);
		expFillBar.setLayoutParams(linearParams);
		expFillBar.setBackgroundResource(R.drawable.exp_guage);
		expGaugeLayout.addView(expFillBar);
		
		linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(54), 1.0f);
		expEmptyBar = new TextView(context);
		expEmptyBar.setLayoutParams(linearParams);
		expGaugeLayout.addView(expEmptyBar);

		for(int i = 0; scoreValues.length > i; i++) {			
			relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(300),
					AppUtils.scaleWidth(scoreRowHeight-10));
			// Values are first placed with a 140 step; for rows 1 and 2 the default branch below
			// rebuilds the params with the 150 step, so they sit at 350 and 500 beside their
			// labels.
			relativeParams.topMargin = topPadding + AppUtils.scaleWidth(200) + AppUtils.scaleWidth(scoreRowHeight-10)*i;
			relativeParams.leftMargin = AppUtils.scaleWidth(700);
			scoreValues[i] = new TextView(context);
			scoreValues[i].setLayoutParams(relativeParams);
			scoreValues[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			scoreValues[i].setTypeface(gameData.typeface);
			scoreValues[i].setTextColor(ContextCompat.getColor(context, R.color.color_black));
			
			// Row 0 (XP) gets small grey text padded away from the right edge, row 3 (total
			// ticket) gets the large 120 size, and rows 1 and 2 get the label size of 54.
			switch (i) {
				case 0:
					scoreValues[i].setTextColor(Color.GRAY);
					scoreValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
					scoreValues[i].setPadding(0, 0, AppUtils.scaleWidth(40), 0);
					break;
				case 3:
					scoreValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(120));
					break;
				default:
					relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(300),
							AppUtils.scaleWidth(scoreRowHeight-10));
					relativeParams.topMargin = topPadding + AppUtils.scaleWidth(200) + AppUtils.scaleWidth(scoreRowHeight)*i;
					relativeParams.leftMargin = AppUtils.scaleWidth(700);
					scoreValues[i].setLayoutParams(relativeParams);
					scoreValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
					break;
			}
			
			
			scoreValues[i].setVisibility(View.INVISIBLE);
			rootLayout.addView(scoreValues[i]);
		}
		
		relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(1074),
				AppUtils.scaleWidth(160));
		// Places the cash row 260 + 140*4 = 820 units below the popup top, under the four score
		// rows.
		relativeParams.topMargin = topPadding + AppUtils.scaleWidth(260) + AppUtils.scaleWidth(140)*4;
		crazyCashRow = new LinearLayout(context);
		crazyCashRow.setLayoutParams(relativeParams);
		crazyCashRow.setGravity(Gravity.CENTER);
		rootLayout.addView(crazyCashRow);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100),
				AppUtils.scaleWidth(100));
		linearParams.leftMargin = AppUtils.scaleWidth(100);
		ImageView crazyCashImage = new ImageView(context);
		crazyCashImage.setLayoutParams(linearParams);
		crazyCashImage.setScaleType(ScaleType.FIT_XY);
		crazyCashImage.setImageResource(R.drawable.game_icon_crazycash);
		crazyCashRow.addView(crazyCashImage);
		
		linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.MATCH_PARENT);
		linearParams.leftMargin = AppUtils.scaleWidth(25);
		TextView crazyCashText = new TextView(context);
		crazyCashText.setLayoutParams(linearParams);
		crazyCashText.setText(context.getString(R.string.cash_crazy));
		crazyCashText.setTextColor(0xFFA2A2A2);
		crazyCashText.setTypeface(gameData.typeface);
		crazyCashText.setGravity(Gravity.CENTER);
		crazyCashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		crazyCashRow.addView(crazyCashText);
		// Hidden until animateScoreRows is called with isCrazyCash true.
		crazyCashRow.setVisibility(View.INVISIBLE);
		
		expGaugeLayout.setVisibility(View.INVISIBLE);
		popupBackground.setVisibility(View.INVISIBLE);
		completeTitle.setVisibility(View.INVISIBLE);
		
		return rootLayout;
	}
	
	/**
	 * Builds a full-screen, bottom-aligned tooltip overlay that starts hidden; showRefreshNotice
	 * reveals it.
	 */
	public LinearLayout buildResetTooltip()
	{
		relativeParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		tooltipLayout = new LinearLayout(context);
		tooltipLayout.setLayoutParams(relativeParams);
		tooltipLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// A tap anywhere on the full-screen layout hides the tooltip again.
		tooltipLayout.setOnClickListener(new ImageView.OnClickListener() {
			@Override
			public void onClick(View v) {
				tooltipLayout.setVisibility(View.INVISIBLE);
			}
		});
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1109), 
				AppUtils.scaleWidth(312));
		linearParams.bottomMargin = AppUtils.scaleWidth(100);
		TextView tooltip = new TextView(context);
		tooltip.setLayoutParams(linearParams);
		// Joins four strings as HTML: a line break after the first, with the third coloured green
		// between the second and the fourth.
		tooltip.setText(Html.fromHtml(
				context.getString(R.string.wordslide_reset_tooltip0) + "<br>" + 
				context.getString(R.string.wordslide_reset_tooltip1) + " <font color='#78C600'>" + 
				context.getString(R.string.wordslide_reset_tooltip2) + "</font> " + 
				context.getString(R.string.wordslide_reset_tooltip3)));
		tooltip.setBackgroundResource(R.drawable.wordslide_stuck_popup_bg);
		tooltip.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		// Style 1 is Typeface.BOLD, so the tooltip uses the bold variant of the shared typeface.
		tooltip.setTypeface(gameData.typeface, 1);
		tooltip.setGravity(Gravity.CENTER);
		tooltip.setPadding(AppUtils.scaleWidth(70), 0, AppUtils.scaleWidth(70), AppUtils.scaleWidth(70));
		tooltip.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
		tooltip.setTextColor(Color.BLACK);
		tooltipLayout.addView(tooltip);
		tooltipLayout.setVisibility(View.INVISIBLE);
		return tooltipLayout;
	}
	
	public void showRefreshNotice()
	{
		// Posted so that it runs on the UI thread after pending layout; it needs createBoardView to
		// have set rootLayout.
		rootLayout.post(new Runnable() {
			public void run()
			{
				// tooltipLayout comes from buildResetTooltip, so that builder also has to have
				// run.
				tooltipLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Shows a new board of words: the previous WordBoardView, if any, is detached through
	 * removeFromParent before a new one is built and added to boardContainer.
	 */
	public void showBoard(String[][] words)
	{
		if( boardView != null )
		{
			boardView.removeFromParent();
		}
	
		boardView = new WordBoardView(context);
		boardContainer.addView(boardView.createBoard(words));
	}
	
	/**
	 * Shows a new hint panel for answer: the previous panel is detached first, then the new one is
	 * added to hintContainer and its characters are shown.
	 */
	public void showHint(String[] answer)
	{
		if( hintPanel != null )
		{
			hintPanel.detach();
		}
		hintPanel = new WordHintView(context);
		hintContainer.addView(hintPanel.createView(answer));
		hintPanel.showChars();
	}
	
	/**
	 * Slides the start banner in from the left, then out to the right. A tutorial shows tutorial
	 * text at size 90 and a normal game shows the start text at size 140.
	 */
	public void showStageIntro(boolean isTutorial)
	{
		final Animation startAnimation = AnimationUtils.loadAnimation(context, R.anim.game_enter_from_left);
		
		startAnimation.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			// The exit animation starts once the entry finishes and waits a further 300 ms; the
			// banner is marked invisible before the exit plays.
			public void onAnimationEnd(Animation animation) {
				Animation endAnimation = AnimationUtils.loadAnimation(context, R.anim.exit_to_right);
				endAnimation.setStartOffset(300);
				startMessage.setVisibility(View.INVISIBLE);
				startMessage.startAnimation(endAnimation);
			}
		});
		
		if(!isTutorial)
		{
			startMessage.setText(context.getString(R.string.game_start));
			startMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(140));
		}
		else
		{
			startMessage.setText(context.getString(R.string.wordslide_tutorial4));
			startMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(90));
		}
		startMessage.setVisibility(View.VISIBLE);
		startMessage.startAnimation(startAnimation);
	}
	
	/**
	 * Overwrites the "PUZZLE n" text set by createBoardView with "LEVEL n" and bounces it; needs
	 * createBoardView first.
	 */
	public void setStage(int level)
	{
		final Animation anim = AnimationUtils.loadAnimation(context, R.anim.game_bounce_level);
		anim.setAnimationListener(new AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {}
		});
		// The level banner shows level+1, so level 0 displays as "LEVEL 1"; createBoardView uses the
		// same +1 rule for "PUZZLE".
		levelText.setText("LEVEL " + (level+1));
		levelText.startAnimation(anim);
	}
	
	/**
	 * Needs showBoard first; the activity's onBoardShown is called right after the board's show
	 * animation is started.
	 */
	public void startStage()
	{
		boardView.playShowAnimation();
		((WordSlideActivity)context).onBoardShown();
	}
	
	/**
	 * Needs showHint first; x and y go unchanged to WordHintView.revealChars.
	 */
	public void markHint(int x, int y)
	{
		hintPanel.revealChars(x, y);
	}
	
	/**
	 * Resets the board's cell styles.
	 */
	public void clearSelection()
	{
		boardView.resetCellStyles();
	}
	
	/**
	 * These wrappers forward to differently named WordBoardView methods, for example removeTile
	 * calls removeWord and markWrongTile calls failWord.
	 */
	public void removeTile(int x, int y)
	{
		boardView.removeWord(x, y);
	}
	
	public void markWrongTile(int x, int y)
	{
		boardView.failWord(x, y);
	}
	
	public void selectTile(int x, int y)
	{
		boardView.selectWord(x, y);
	}
	
	public void refreshTiles()
	{
		// Forwards to the board's applyGravity.
		boardView.applyGravity();
	}
	
	public boolean isTileRemoved(int x, int y)
	{
		// True when the board reports the cell at x, y as empty.
		return boardView.isEmpty(x,y);
	}
	
	/**
	 * Returns the board's cell size; getBoardWidth below returns its board size.
	 */
	public int getCellSize()
	{
		return boardView.getCellSize();
	}
	
	public int getBoardWidth()
	{
		return boardView.getBoardSize();
	}
	
	public void clearHint()
	{
		// Hides the hint characters of the current panel.
		hintPanel.hideChars();
	}
	
	/**
	 * Hides the level-complete popup: the background plays hideRow, the other parts play
	 * hidePopup, and each part is marked invisible right after its animation is started.
	 */
	public void playHideAnimation(Animation hidePopup, Animation hideRow)
	{
		try
		{
			popupBackground.startAnimation(hideRow);
			completeTitle.startAnimation(hidePopup);
			expGaugeLayout.startAnimation(hidePopup);
			
			for(int i = 0; scoreValues.length > i; i++) {
				scoreValues[i].startAnimation(hidePopup);
				scoreLabels[i].startAnimation(hidePopup);
				
				scoreValues[i].setVisibility(View.INVISIBLE);
				scoreLabels[i].setVisibility(View.INVISIBLE);
			}
			
			// The cash row is animated only when it is visible, so a row that was never shown does
			// not animate out.
			if(crazyCashRow.getVisibility() == View.VISIBLE) {
				crazyCashRow.startAnimation(hidePopup);
				crazyCashRow.setVisibility(View.INVISIBLE);
			}
			
			popupBackground.setVisibility(View.INVISIBLE);
			completeTitle.setVisibility(View.INVISIBLE);
			expGaugeLayout.setVisibility(View.INVISIBLE);
		}
		catch( Exception e )
		{
			// Any exception, for example from views that buildLevelCompleteView never created, is
			// printed, and the remaining hide steps are skipped.
			e.printStackTrace();
		}
	}
	
	/**
	 * values is laid out by row: row 0 is left blank, row 1 shows levelBoostTicket, row 2 shows
	 * itemBoostTicket and row 3 shows resultTicket. The first element is never displayed.
	 */
	public void setScoreValues(int resultTicket, int levelBoostTicket, int itemBoostTicket)
	{
		int[] values = new int[] {10, levelBoostTicket, itemBoostTicket, resultTicket};
		
		for(int i = 0; scoreValues.length > i; i++) {
			if(i != 0)
			{
				scoreValues[i].setText(values[i] + "");
			}
			else
			{
				scoreValues[i].setText("");
			}
		}
	}
	
	/**
	 * Shows the popup built by buildLevelCompleteView and starts the staged reveal of its rows;
	 * the values are expected to have been set by setScoreValues, and the countdown that follows
	 * reaches the activity through its callbacks.
	 */
	public void showClearResult(int xp, int maxXp, int resultTicket, int levelBoostTicket, int itemBoostTicket, boolean isCrazyCash) {
		popupBackground.setVisibility(View.VISIBLE);
		Animation animShortcutRow = AnimationUtils.loadAnimation(context, R.anim.game_enter_from_left);
		popupBackground.startAnimation(animShortcutRow);
		
		completeTitle.setVisibility(View.VISIBLE);
		Animation titleAnim = AnimationUtils.loadAnimation(context, R.anim.game_show_clear_title);
		completeTitle.startAnimation(titleAnim);
		
		//------------- 레벨 달성보너스, 부스터 보너스 숫자 1씩 카운트 다운
		levelBonusLeft = 0;
		// Both bonus counters are zeroed, so phases 0 and 1 of runBonusCountdown pass straight on
		// and only the total row counts down: resultTicket 3 shows 2, 1, 0, and then
		// onBonusCountdownFinished runs.
		boosterBonusLeft = 0;
		ticketBonusLeft = resultTicket;
		
		animateScoreRows(xp, maxXp, isCrazyCash);
	}
	
	/**
	 * Reveals the score rows one after another with a 200 ms stagger (rows start at 0, 200, 400
	 * and 600 ms), sets the XP gauge with row 0, and shows the cash row when isCrazyCash is true.
	 */
	private void animateScoreRows(int xp, int maxXp, boolean isCrazyCash) {
		for(int i = 0; scoreLabels.length > i; i++) {
			Animation enterAnim = AnimationUtils.loadAnimation(context, R.anim.game_show_score);
			enterAnim.setStartOffset(i*200);
			scoreLabels[i].setVisibility(View.VISIBLE);
			scoreLabels[i].startAnimation(enterAnim);
			// In rows 0 to 2 the label and the value share one animation; the last value gets its
			// own animation so that its end listener starts the bonus countdown only once the
			// total row has finished entering.
			if(i != scoreLabels.length-1) {
				scoreValues[i].setVisibility(View.VISIBLE);
				scoreValues[i].startAnimation(enterAnim);
			} else {
				Animation chargeAnim = AnimationUtils.loadAnimation(context, R.anim.game_show_score);
				chargeAnim.setStartOffset(i*200);
				chargeAnim.setAnimationListener(new AnimationListener() {
					public void onAnimationStart(Animation animation) {}
					public void onAnimationRepeat(Animation animation) {}
					public void onAnimationEnd(Animation animation) {
						runBonusCountdown(0);
					}
				});
				scoreValues[i].setVisibility(View.VISIBLE);
				scoreValues[i].startAnimation(chargeAnim);
			}
			if(i == 0) {
				// Layout weights split the gauge: the filled part gets weight xp and the empty
				// part gets maxXp-xp, so xp=3, maxXp=10 fills 30%. xp greater than maxXp gives
				// a negative weight, and both zero leaves the gauge with no weighted children.
				linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(54), xp);
				expFillBar.setLayoutParams(linearParams);
				linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(54), maxXp-xp);
				expEmptyBar.setLayoutParams(linearParams);
				expGaugeLayout.setVisibility(View.VISIBLE);
				expGaugeLayout.startAnimation(enterAnim);
			}
		}
		// The 800 ms offset brings the cash row in after the last score row, which starts at 600
		// ms.
		if(isCrazyCash) {
			Animation crazyCashAnim = AnimationUtils.loadAnimation(context, R.anim.game_show_score);
			crazyCashAnim.setStartOffset(800);
			crazyCashRow.setVisibility(View.VISIBLE);
			crazyCashRow.startAnimation(crazyCashAnim);
		} else {
			crazyCashRow.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setSelectedText(String message) {
		// Writes message into the line between the title bar and the board.
		messageText.setText(message);
	}
	
	/**
	 * Runs the bonus countdown in three phases chained by status: 0 counts down levelBonusLeft in
	 * row 1, 1 counts down boosterBonusLeft in row 2, 2 counts down ticketBonusLeft in row 3. When
	 * a counter reaches zero the next phase starts, and after phase 2 the activity's
	 * onBonusCountdownFinished is called.
	 */
	private void runBonusCountdown(final int status) {
		rootLayout.post(new Runnable() {
			public void run() {
				switch(status)
				{
					case 0:
					{
						if(levelBonusLeft > 0)
						{
							levelBonusLeft--;
							// Each step shows the new remaining value and reports the phase number
							// to the activity's onBonusCountdown.
							scoreValues[1].setText(levelBonusLeft + "");
							((WordSlideActivity)context).onBonusCountdown(0);
							
							try {
								// The next step is posted again after a 24 ms pause, so each
								// decrement runs as a separate message on the UI queue and the
								// text can redraw between steps.
								Thread.sleep(24);
								runBonusCountdown(status);
							} catch (InterruptedException e) {
							}
						}
						else
						{
							// A counter at zero moves on to the next phase without a step or a
							// callback.
							runBonusCountdown(1);
						}
					}
					break;
					case 1:
					{
						if(boosterBonusLeft > 0)
						{
							boosterBonusLeft--;
							scoreValues[2].setText(boosterBonusLeft + "");
							((WordSlideActivity)context).onBonusCountdown(1);
							try {
								Thread.sleep(24);
								runBonusCountdown(status);
							} catch (InterruptedException e) {
							}
						}
						else
						{
							runBonusCountdown(2);
						}
					}
					break;
					case 2:
					{
						if(ticketBonusLeft > 0)
						{
							ticketBonusLeft--;
							scoreValues[3].setText(ticketBonusLeft + "");
							((WordSlideActivity)context).onBonusCountdown(2);
							try {
								Thread.sleep(24);
								runBonusCountdown(status);
							} catch (InterruptedException e) {
							}
						}
						else
						{
							((WordSlideActivity)context).onBonusCountdownFinished();
						}
					}
					break;
				}
			}
		});
	}
	
	public boolean isHintRevealed(int x, int y)
	{
		// Tells whether the hint panel shows the character at x, y; needs showHint first.
		return hintPanel.isCharVisible(x, y);
	}
	
	public void updateCoin(int coinCount)
	{
		// The null check makes this a no-op before createBoardView has built the coin button.
		if(coinCountText != null)
		{
			coinCountText.setText(coinCount + "");
		}
	}
	
	/**
	 * Builds and shows a dialog offering coins: a header with the "+coin" amount, then two rows,
	 * one for coinAction's own action and one that opens coin purchase. Row 0's views are kept in
	 * fields so that updateActionTime can restyle the most recently built dialog.
	 */
	public void showCoinBonusDialog(CoinAction coinAction)
	{
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1080 + 72), 
				AppUtils.scaleWidth(900 + 135));
		
		LinearLayout main_layout = (LinearLayout)dialog.findViewById(R.id.main_layout);
		main_layout.setLayoutParams(linearParams);
		main_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setBackgroundResource(R.drawable.select_wordslide_group_bg);
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		LinearLayout title_layout = new LinearLayout(context);
		title_layout.setGravity(Gravity.CENTER);
		
		main_layout.addView(title_layout);
		
		linearParams = new LinearLayout.LayoutParams(0, WindowManager.LayoutParams.WRAP_CONTENT, 1);
		linearParams.leftMargin = AppUtils.scaleWidth(87);
		linearParams.topMargin = AppUtils.scaleWidth(42);
		linearParams.bottomMargin = AppUtils.scaleWidth(42);
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setText(context.getString(R.string.coin_bonus));
		titleText.setTextColor(Color.BLACK);
		titleText.setTypeface(gameData.typeface);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
		title_layout.addView(titleText);

		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(87), AppUtils.scaleWidth(90));
		linearParams.rightMargin = AppUtils.scaleWidth(27);
		Button cancelBtn = new Button(context);
		cancelBtn.setLayoutParams(linearParams);
		cancelBtn.setBackgroundResource(R.drawable.btn_new_popup_close);
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				dialog.dismiss();
			}
		});
		title_layout.addView(cancelBtn);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1002 + 90), 
				AppUtils.scaleWidth(600 + 225));
		LinearLayout content_layout = new LinearLayout(context);
		content_layout.setLayoutParams(linearParams);
		content_layout.setGravity(Gravity.CENTER);
		content_layout.setOrientation(LinearLayout.VERTICAL);
		content_layout.setBackgroundResource(R.drawable.popup_bg_grey);
		main_layout.addView(content_layout);
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		linearParams.bottomMargin = AppUtils.scaleWidth(40);
		LinearLayout coin_layout = new LinearLayout(context);
		coin_layout.setLayoutParams(linearParams);
		coin_layout.setGravity(Gravity.CENTER_HORIZONTAL);
		content_layout.addView(coin_layout);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(204), AppUtils.scaleWidth(204));
		linearParams.leftMargin = AppUtils.scaleWidth(62);
		ImageView coinImage = new ImageView(context);
		coinImage.setLayoutParams(linearParams);
		coinImage.setScaleType(ScaleType.FIT_XY);
		coinImage.setImageResource(R.drawable.icon_coin_big);
		coin_layout.addView(coinImage);
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		TextView coinName = new TextView(context);
		coinName.setLayoutParams(linearParams);
		coinName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(62));
		coinName.setTextColor(Color.BLACK);
		coinName.setTypeface(gameData.typeface);
		// The amount shows with a plus sign, so a CoinAction worth 50 coins reads "+50".
		coinName.setText("+" + coinAction.getCoin());
		
		coin_layout.addView(coinName);
		
		// titles and icons are parallel arrays indexed by row: row 0 takes coinAction's title and
		// enabled icon, row 1 the purchase text and the product icon.
		String[] titles = new String[] {
				coinAction.getTitle(),
				context.getString(R.string.purchase_coins)
		};
		int[] icons = new int[] {
				R.drawable.action_icon_wa_enable,
				R.drawable.product_icon_0
		};
		
		for(int i = 0; 2 > i; i++)
		{
			linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
					AppUtils.scaleWidth(222));
			linearParams.leftMargin = AppUtils.scaleWidth(45);
			linearParams.rightMargin = AppUtils.scaleWidth(45);
			if(i==0)
			{
				linearParams.bottomMargin = AppUtils.scaleWidth(30);
			}
			LinearLayout item = new LinearLayout(context);
			item.setLayoutParams(linearParams);
			item.setBackgroundResource(R.drawable.select_level_row_bg);
			item.setGravity(Gravity.CENTER_VERTICAL);
			// The row index doubles as the view id, which the click handler uses to choose the
			// action.
			item.setId(i);
			// The activity's touch listener is attached as well, so touch feedback on a row is
			// handled there.
			item.setOnTouchListener(((WordSlideActivity)context).getOnTouchListener());
			item.setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					// The dialog is dismissed before routing: id 0 calls onClickChargeCoinBtn and
					// id 1 calls onClickShowChargeCoinActivityBtn, each receiving the clicked row.
					dialog.dismiss();
					if(v.getId() == 0)
					{
						((WordSlideActivity)context).onClickChargeCoinBtn(v);
					}
					else
					{
						((WordSlideActivity)context).onClickShowChargeCoinActivityBtn(v);
					}
				}
			});
			content_layout.addView(item);
			
			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(90), AppUtils.scaleWidth(93));
			linearParams.leftMargin = AppUtils.scaleWidth(45);
			linearParams.rightMargin = AppUtils.scaleWidth(45);
			rowIcons[i] = new ImageView(context);
			rowIcons[i].setLayoutParams(linearParams);
			rowIcons[i].setImageResource(icons[i]);
			rowIcons[i].setScaleType(ScaleType.FIT_XY);
			item.addView(rowIcons[i]);
			
			linearParams = new LinearLayout.LayoutParams(0, WindowManager.LayoutParams.MATCH_PARENT, 1);
			LinearLayout item_rows = new LinearLayout(context);
			item_rows.setLayoutParams(linearParams);
			item_rows.setGravity(Gravity.CENTER_VERTICAL);
			item_rows.setOrientation(LinearLayout.VERTICAL);
			item.addView(item_rows);
			
			linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
					WindowManager.LayoutParams.WRAP_CONTENT);
			rowTitles[i] = new TextView(context);
			rowTitles[i].setLayoutParams(linearParams);
			rowTitles[i].setGravity(Gravity.CENTER_VERTICAL);
			rowTitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
			rowTitles[i].setTypeface(gameData.typeface);
			rowTitles[i].setText(titles[i]);
			rowTitles[i].setTextColor(Color.BLACK);
			item_rows.addView(rowTitles[i]);
			
			// Only the first row has a subtitle; updateActionTime checks rowSubtitles[0] for null
			// so it does nothing until this dialog has been built.
			if(i == 0)
			{
				linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rowSubtitles[i] = new TextView(context);
				rowSubtitles[i].setLayoutParams(linearParams);
				rowSubtitles[i].setGravity(Gravity.CENTER_VERTICAL);
				rowSubtitles[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
				rowSubtitles[i].setTypeface(gameData.typeface);
				rowSubtitles[i].setVisibility(View.GONE);
				item_rows.addView(rowSubtitles[i]);
			}
		}
		
		// If the dialog cannot be shown, the exception is swallowed and nothing else happens.
		try
		{
			dialog.show();
		}
		catch(Exception exception)
		{
			;
		}
	}
	
	// Prize 시간 갱신
	public void updateActionTime(final long seconds)
	{
		// Posted to rootLayout so it runs on the UI thread and needs createBoardView first. With
		// seconds at 0 or below, row 0 returns to black text, the enabled icon and no subtitle;
		// above 0 it gets a dimmed title, the disabled icon and a "Next Prize" countdown from
		// formatCountdown.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				if(rowSubtitles[0] != null)
				{
					if(seconds <= 0) {
						rowTitles[0].setTextColor(Color.BLACK);
						rowSubtitles[0].setVisibility(View.GONE);
						rowIcons[0].setImageResource(R.drawable.action_icon_wa_enable);
					} else {
						rowTitles[0].setTextColor(0x7f000000);
						rowSubtitles[0].setVisibility(View.VISIBLE);
						rowSubtitles[0].setText(Html.fromHtml("<font color='#7f7f7f'>Next Prize </font> <font color='#ed1011'>" + formatCountdown(seconds) + "</font>"));
						rowIcons[0].setImageResource(R.drawable.action_icon_wa_disable);
					}
				}
			}
		});
	}
	
	private String formatCountdown(long seconds) {
		long[] times = AppUtils.splitDuration(seconds);
		String[] texts = new String[4];
		// splitDuration's index 0 is skipped; entries 1..3 go into texts[0..2] and are zero-padded
		// below 10, so 3725 s with times {0,1,2,5} prints "01:02:05". Only three parts are
		// read, so times must have at least four entries.
		for(int i = 1; times.length > i; i++) {
			if(times[i] < 10) texts[i-1] = "0"+times[i];
			else texts[i-1] = times[i]+"";
		}
		return texts[0]+":"+texts[1]+":"+texts[2];
	}
	
	/**
	 * Builds a non-cancellable dialog showing the puzzle (title, one-based puzzle number and a
	 * WordPuzzleView of words and answer) beside three arrow images and a share button; sharing
	 * turns the dialog content into a bitmap for the activity.
	 */
	public void showShareDialog(String[][] words, String[] answer, String title, final int stageIndex){
		final Button shareButton, closeButton;
		
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);
		// Back and outside taps cannot dismiss it; it closes only through the close button or
		// after a share.
		dialog.setCancelable(false);
		
		linearParams = new LinearLayout.LayoutParams(
				AppUtils.scaleWidth(1068),
				AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(232));
		linearParams.leftMargin = AppUtils.scaleWidth(38);
		linearParams.rightMargin = AppUtils.scaleWidth(38);

		final LinearLayout main_layout = (LinearLayout)dialog.findViewById(R.id.main_layout);
		main_layout.setLayoutParams(linearParams);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setBackgroundResource(R.drawable.share_popup_bg);
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(180));

		LinearLayout close_layout = new LinearLayout(context);
		close_layout.setLayoutParams(linearParams);
		close_layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		main_layout.addView(close_layout);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
		linearParams.rightMargin = AppUtils.scaleWidth(50);
		closeButton = new Button(context);
		closeButton.setLayoutParams(linearParams);
		closeButton.setBackgroundResource(R.drawable.popup_close_btn);
		closeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				dialog.dismiss();
			}
		});
		close_layout.addView(closeButton);
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(150));
		// The negative top margin pulls the title up into the close row's height.
		linearParams.topMargin = AppUtils.scaleWidth(-50);
		linearParams.leftMargin = AppUtils.scaleWidth(68);
		linearParams.rightMargin = AppUtils.scaleWidth(68);
		linearParams.bottomMargin = AppUtils.scaleWidth(56);
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTypeface(gameData.typeface);
		titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		titleText.setText(context.getString(R.string.help_me));
		main_layout.addView(titleText);
		
		// Layer Group( Inner + Arrow & Button )
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				0, 1);

		// Weight 1 with zero height lets this layer take the dialog height that the close row and
		// title leave.
		LinearLayout inner_layout = new LinearLayout(context);
		inner_layout.setLayoutParams(linearParams);
		inner_layout.setClipChildren(false);
		main_layout.addView(inner_layout);
		
		// Layer Inner 
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.MATCH_PARENT);
		linearParams.bottomMargin = AppUtils.scaleWidth(80);
		linearParams.leftMargin = AppUtils.scaleWidth(110);
		linearParams.rightMargin = AppUtils.scaleWidth(50);

		LinearLayout layout_results = new LinearLayout(context);
		layout_results.setLayoutParams(linearParams);
		layout_results.setGravity(Gravity.CENTER);
		layout_results.setOrientation(LinearLayout.VERTICAL);
		layout_results.setClipChildren(false);
		inner_layout.addView(layout_results);
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTypeface(gameData.typeface);
		titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		titleText.setText(title);
		layout_results.addView(titleText);
		
		// Level String
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		linearParams.bottomMargin = AppUtils.scaleWidth(22);
		titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTypeface(gameData.typeface);
		titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		titleText.setText("PUZZLE" + (stageIndex+1));
		layout_results.addView(titleText);
		
		// WordPuzzleView
		layout_results.addView(new WordPuzzleView(context).buildPuzzle(words, answer));
				
		// Layer Arrow & Button 
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(310), 
				WindowManager.LayoutParams.MATCH_PARENT);
		linearParams.topMargin = AppUtils.scaleWidth(140);

		LinearLayout layer_para_button = new LinearLayout(context);
		layer_para_button.setLayoutParams(linearParams);
		layer_para_button.setOrientation(LinearLayout.VERTICAL);
		layer_para_button.setClipChildren(false);
		inner_layout.addView(layer_para_button);
		
		int[] share_btn_arrow = new int[] {R.drawable.share_icon_0, R.drawable.share_icon_1, R.drawable.share_icon_2};
		// The three arrows stack down the right column; the last gets a 320 bottom margin before
		// the share button is added below.
		for(int i = 0; share_btn_arrow.length > i; i++) {
			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(310), AppUtils.scaleWidth(120));
		
			if(i >= share_btn_arrow.length-1) {
				linearParams.bottomMargin = AppUtils.scaleWidth(320);
			}
			
			ImageView share_arrow = new ImageView(context);
			share_arrow.setLayoutParams(linearParams);
			share_arrow.setScaleType(ScaleType.FIT_XY);
			share_arrow.setImageResource(share_btn_arrow[i]);
			
			layer_para_button.addView(share_arrow);
		}
		
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(215));

		shareButton = new Button(context);
		shareButton.setLayoutParams(linearParams);
		shareButton.setBackgroundResource(R.drawable.share_btn);
		shareButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(final View v) {
				// The activity's isSharing flag stops a second tap from starting another share
				// while one is running.
				if(((WordSlideActivity)context).isSharing() == false) {
					((WordSlideActivity)context).startSharing();
					AppUtils.playButtonEffect(context, v);
					// INVISIBLE keeps the close button's space while GONE removes the share
					// button's, so neither shows in the captured image.
					closeButton.setVisibility(View.INVISIBLE);
					shareButton.setVisibility(View.GONE);
					
					// capture the dialog after the buttons are hidden
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The drawing cache of main_layout becomes the shared bitmap, so it
							// holds what the dialog shows after the buttons are hidden.
							main_layout.setDrawingCacheEnabled(true);
							main_layout.buildDrawingCache();
					    	Bitmap bm = main_layout.getDrawingCache(); 

					    	((WordSlideActivity)context).shareImage(bm);
							// The dialog is dismissed only after the bitmap has been handed to the
							// activity.
							dialog.dismiss();
						}
					}, 1000);
					
					v.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		});
		layer_para_button.addView(shareButton);			
		
		try
		{
			dialog.show();
		}
		catch(Exception exception)
		{
			;
		}
	}
	
	/**
	 * Builds and shows a dialog with four booster buttons in a 2 by 2 grid and an equip button. A
	 * click selects a booster only when its count is above zero, and equip passes the selection to
	 * the activity.
	 */
	public void showBoosterDialog(){
		final LinearLayout[] boosterButtons = new LinearLayout[4];
		
		
		final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
		dialog.setContentView(R.layout.dialog_default);

		linearParams = new LinearLayout.LayoutParams(
				AppUtils.scaleWidth(1068),
				AppUtils.scaleWidth(750+120));
		linearParams.leftMargin = AppUtils.scaleWidth(38);
		linearParams.rightMargin = AppUtils.scaleWidth(38);

		LinearLayout main_layout = (LinearLayout)dialog.findViewById(R.id.main_layout);
		main_layout.setLayoutParams(linearParams);
		main_layout.setOrientation(LinearLayout.VERTICAL);
		main_layout.setBackgroundResource(R.drawable.popup_contents_bg);
		
		
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(180));

		LinearLayout close_layout = new LinearLayout(context);
		close_layout.setLayoutParams(linearParams);
		close_layout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		main_layout.addView(close_layout);
		
		linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
		linearParams.rightMargin = AppUtils.scaleWidth(50);
		Button closeButton = new Button(context);
		closeButton.setLayoutParams(linearParams);
		closeButton.setBackgroundResource(R.drawable.popup_close_btn_gray);
		closeButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				AppUtils.playButtonEffect(context, v);
				// Closing clears any selection, so a later dialog starts with none.
				selectedBoosterIndex = -1;
				dialog.dismiss();
			}
		});
		close_layout.addView(closeButton);
				
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(80));
		linearParams.topMargin = AppUtils.scaleWidth(-100);
		linearParams.leftMargin = AppUtils.scaleWidth(68);
		linearParams.rightMargin = AppUtils.scaleWidth(68);
		linearParams.bottomMargin = AppUtils.scaleWidth(70);
		TextView titleText = new TextView(context);
		titleText.setLayoutParams(linearParams);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
		titleText.setGravity(Gravity.CENTER);
		titleText.setTypeface(gameData.typeface);
		titleText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
		titleText.setText(context.getString(R.string.select_booster_item));
		main_layout.addView(titleText);
		
		
		// Layer Inner
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(165));
		linearParams.bottomMargin = AppUtils.scaleWidth(10);

		LinearLayout topRow = new LinearLayout(context);
		topRow.setLayoutParams(linearParams);
		topRow.setGravity(Gravity.CENTER);
		main_layout.addView(topRow);

		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(165));
		linearParams.bottomMargin = AppUtils.scaleWidth(20);

		LinearLayout bottomRow = new LinearLayout(context);
		bottomRow.setLayoutParams(linearParams);
		bottomRow.setGravity(Gravity.CENTER);
		main_layout.addView(bottomRow);
		
		
		for(int i = 0 ; 4 > i ; i++){
			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(450), AppUtils.scaleWidth(165));
			// Even indices (0 and 2) form the left column and get the 34 gap to their right-hand
			// neighbours.
			if(i % 2 != 1){
				linearParams.rightMargin = AppUtils.scaleWidth(34);
			}
			boosterButtons[i] = new LinearLayout(context);
			boosterButtons[i].setLayoutParams(linearParams);
			boosterButtons[i].setBackgroundResource(R.drawable.popup_item_bg);
			// The id equals the booster index, and the click handler uses it to look up
			// gameData.boosterItems, so boosterItems needs at least four entries.
			boosterButtons[i].setId(i);
			boosterButtons[i].setGravity(Gravity.CENTER);
			boosterButtons[i].setOnClickListener(new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					try {
						// Reads the count again at click time; a booster with a count of zero only
						// plays the wrong-input sound and leaves the selection unchanged.
						if(gameData.boosterItems.get(v.getId()).getCount() > 0)
						{
							AppUtils.playButtonEffect(context, v);

							for(int i = 0 ; 4 > i ; i++){
								// Since every id equals its index, this loop highlights the
								// clicked button and resets the other three to the plain
								// background.
								if(v.getId() == boosterButtons[i].getId()){
									selectedBoosterIndex = v.getId();
									
									boosterButtons[i].setBackgroundResource(R.drawable.popup_item_bg_selected);
								}else{
									boosterButtons[i].setBackgroundResource(R.drawable.popup_item_bg);
								}
							}
						}
						else
						{
							AppUtils.playWrongEffect(context, v);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			// Indices 0 and 1 fill the top row and 2 and 3 the bottom row.
			if( i < 2 )
			{
				topRow.addView(boosterButtons[i]);
			}
			else
			{
				bottomRow.addView(boosterButtons[i]);
			}

			linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
			linearParams.leftMargin = AppUtils.scaleWidth(20);

			RelativeLayout relativeLayout = new RelativeLayout(context);
			relativeLayout.setLayoutParams(linearParams);			
			boosterButtons[i].addView(relativeLayout);
			
			relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
			ImageView itemImage = new ImageView(context);
			itemImage.setLayoutParams(relativeParams);
			// AppUtils.boostIcons is read at indices 0 to 3, so it needs at least four entries.
			itemImage.setImageResource(AppUtils.boostIcons[i]);
			relativeLayout.addView(itemImage);

			relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(90), AppUtils.scaleWidth(90));
			relativeParams.topMargin = AppUtils.scaleWidth(75);
			relativeParams.leftMargin = AppUtils.scaleWidth(75);
			TextView numberText = new TextView(context);
			numberText.setLayoutParams(relativeParams);
			numberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(30));
			numberText.setGravity(Gravity.CENTER);
			numberText.setTypeface(gameData.typeface);
			numberText.setTextColor(ContextCompat.getColor(context, R.color.color_yellow));
			// The count badge reads "x" followed by the count, for example "x3".
			numberText.setText("x" + gameData.boosterItems.get(i).getCount());
			numberText.setBackgroundResource(R.drawable.booster_count_circle);
			relativeLayout.addView(numberText);
			
			linearParams = new LinearLayout.LayoutParams(0, WindowManager.LayoutParams.WRAP_CONTENT, 1);
			TextView boosterNameText = new TextView(context);
			boosterNameText.setLayoutParams(linearParams);			
			boosterNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
			boosterNameText.setGravity(Gravity.CENTER);
			boosterNameText.setTypeface(gameData.typeface);
			boosterNameText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
			boosterNameText.setText(gameData.boosterItems.get(i).getName());
			boosterButtons[i].addView(boosterNameText);
		}
		
		// 아이템 장착 버튼 추가
		linearParams = new LinearLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 
				AppUtils.scaleWidth(200));
		linearParams.leftMargin = AppUtils.scaleWidth(60);
		linearParams.rightMargin = AppUtils.scaleWidth(60);
		linearParams.bottomMargin = AppUtils.scaleWidth(40);
		Button equipButton = new Button(context);
		equipButton.setLayoutParams(linearParams);
		equipButton.setText(context.getString(R.string.equip));
		equipButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
		equipButton.setTypeface(gameData.typeface);
		equipButton.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
		equipButton.setBackgroundResource(R.drawable.btn_yellow);
		equipButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Without a selection, equip only plays the wrong-input sound and the dialog stays
				// open.
				if(selectedBoosterIndex != -1)
				{
					AppUtils.playButtonEffect(context, v);
					((WordSlideActivity)context).equipBooster(selectedBoosterIndex);
					selectedBoosterIndex = -1;
					dialog.dismiss();
				}
				else
				{
					AppUtils.playWrongEffect(context, v);
				}
			}
		});
		
		main_layout.addView(equipButton);
		
		try
		{
			dialog.show();
		}
		catch(Exception exception)
		{
			;
		}
	}
	
	/**
	 * Posted to boosterSlot: writes the active booster's remaining time as minutes and seconds,
	 * and does nothing when no booster is active.
	 */
	public void updateItemTime()
	{
		boosterSlot.post(new Runnable() {
			public void run() {
				if(gameData.activeBooster != null)
				{
					long[] times = AppUtils.splitDuration(gameData.activeBooster.getRemainingSeconds());
					long min = times[2];
					long sec = times[3];
					
					// Minutes always get a leading zero and seconds get one only below 10, so 4
					// minutes 7 seconds shows "04:07" and 4 minutes 12 seconds shows "04:12".
					if(sec>=10)
					{
						boosterSlot.setText("0"+min+":"+sec);
					}
					else
					{
						boosterSlot.setText("0"+min+":0"+sec);
					}
				}

			}
		});
	}
	
	public void hideActiveItem()
	{
		// Posted to boosterSlot so it runs on the UI thread; it resets the slot to the empty icon,
		// clears the time text and plays the click sound.
		boosterSlot.post(new Runnable() {
			public void run() {
				// Index 0 is the empty-slot background, which also sits behind an unequipped slot
				// in createBoardView.
				boosterSlot.setBackgroundResource(boosterIconIds[0]);
				boosterSlot.setText("");
				AppUtils.playButtonEffect(context, boosterSlot);
			}
		});
	}
	
	public void showActiveItem()
	{
		// Posted to boosterSlot; with an active booster it plays a click animation and shows the
		// icon of the boosterItems entry whose id matches the active booster's item id, and with
		// none it does nothing. Exceptions are printed.
		boosterSlot.post(new Runnable() {
			public void run() {
				try {
					if(gameData.activeBooster != null){
						// The click animation runs even when no boosterItems entry matches, in
						// which case the background stays as it was.
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.default_btn_click);
						boosterSlot.startAnimation(animation);
						
						// show the icon of the equipped booster
						for(int i = 0 ; gameData.boosterItems.size() > i ; i++){
							// A boosterItems index i maps to boosterIconIds[i+1], because slot 0 is
							// the empty-slot icon; boosterItems therefore has to stay at most four
							// long.
							if(gameData.boosterItems.get(i).getId().equals(gameData.activeBooster.getItemId())){
								boosterSlot.setBackgroundResource(boosterIconIds[i+1]);
								break;
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	public void startRefreshSpin()
	{
		// Posted to rootLayout: starts the rotation on the refresh icon and switches the button to
		// its unavailable background until stopRefreshSpin runs.
		rootLayout.post(new Runnable() {
			public void run() {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.rotate_reset_arrow);
				// fillAfter keeps the icon at the rotation's end position once the animation
				// finishes.
				animation.setFillAfter(true);
				animation.setRepeatMode(Animation.INFINITE);
				refreshIcon.startAnimation(animation);
				refreshButton.setBackgroundResource(R.drawable.puzzle_game_refresh_btn_impossible);
			}
		});
	}
	
	public void stopRefreshSpin()
	{
		// Posted to rootLayout, so it runs after a startRefreshSpin that was posted earlier.
		rootLayout.post(new Runnable() {
			public void run() {
				// Dropping the icon's animation also drops the held end rotation, so the icon is
				// drawn unrotated again.
				refreshIcon.setAnimation(null);
				// Restores the background that createBoardView set, marking refresh as available
				// again.
				refreshButton.setBackgroundResource(R.drawable.puzzle_game_refresh_btn_possible);
			}
		});
	}
}
