/*
 * Builds the app's main screen in code and keeps it in step with the shared AppState instance.
 * buildView stacks, from top to bottom, a hidden crazy-cash bar, three info cards for hearts,
 * coins and tickets, a title, a paged carousel over homeCards with one play or details button per
 * page, and a four-item bottom menu. The views it creates are kept in fields, and the update
 * methods later write to them. Most update methods wrap their work in View.post, so buildView must
 * have run first. Taps are passed to MainActivity as numeric codes through onMenuAction and
 * onHomeAction, and the remaining methods build and show standalone dialogs.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.MainActivity;
import com.solriren.cashenglish.main.adapter.CardPagerAdapter;
import com.solriren.cashenglish.util.AdLogger;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This object holds no views until buildView runs, and every update method writes to views created
 * there. The suppression covers deprecated platform calls, such as the single-argument
 * Html.fromHtml that builds the two-colour labels in the subtitle and the crazy bar.
 */
@SuppressWarnings("deprecation")
public class MainView {
    // Properties
    private MainActivity activity = null;
    /**
     * This is the process-wide state the view reads everywhere. homeCards feeds the carousel, and
     * hearts, currentUser, lotteryInfo, drawRemainingSeconds, activeBooster and boosterItems feed
     * the labels. prefsEditor stores the do-not-show flags, and typeface is applied to almost
     * every text. The instance is fetched once, when this object is created.
     */
    private AppState appData = AppState.getInstance();

    // Layout param
    private LinearLayout.LayoutParams linParams = null;
    /**
     * linParams and relParams are scratch holders shared by every builder and dialog. Each step
     * assigns a new object before use and hands it to one view, so no view relies on values left
     * by an earlier step. updateCrazyBar also reuses linParams from inside its posted runnable.
     */
    private RelativeLayout.LayoutParams relParams = null;

    // view components
    private TextView titleText;
    /**
     * This is the screen root returned by buildView, and the posted updates are queued on it.
     * buildTopInfo and buildBottomSection declare a local with the same name, which hides this
     * field inside their bodies.
     */
    private LinearLayout rootLayout;
    /**
     * These are the day, hour, minute and second cells of the next-prize dialog, matching the DAY,
     * HRS, MIN, SEC labels there. They are null until showNextPrizeDialog first creates them and
     * are replaced each time that dialog is built. updateTimers skips any cell that is still null.
     */
    private TextView[] timerValues = new TextView[4];
    /**
     * This recovery badge exists only on the hearts card. updateCountdown writes minutes and
     * seconds into it, and updateHearts overwrites it with MAX once hearts are full.
     */
    private TextView countdownText;
    /**
     * The selected index of this carousel is mirrored in currentPage, both by the page listener
     * and by setCurrentPage.
     */
    private ViewPager cardPager;
    /**
     * Index 0 is the hearts card, 1 the coins card and 2 the tickets card, following cardIcons in
     * buildTopInfo. Each card's view id equals its index, and the click handler reads that id back
     * as the action code.
     */
    private RelativeLayout[] infoCards = new RelativeLayout[3];
    /**
     * These value labels use the same indices as the cards: updateHearts writes index 0,
     * updateCoins index 1 and updateTickets index 2. Each starts as "0".
     */
    private TextView[] infoValues = new TextView[3];
    /**
     * The adapter is built on appData.homeCards. The page listener tells it which card is selected
     * or unselected while the user drags and settles. refreshCards, setCurrentPage and refreshData
     * ask it to redraw.
     */
    private CardPagerAdapter cardAdapter = null;
    // add Modes
    private TextView modeTitle, modeSubtitle;
    // add play button
    private LinearLayout[] modeButtons = new LinearLayout[3];

    // crazy cash components
    private LinearLayout crazyCashLayout;
    /**
     * These are children of crazyCashLayout, added in the order cash icon, cash text, rank icon,
     * rank text. updateCrazyBar shows or hides the cash pair and the rank pair independently, so
     * the bar can carry one timer or both side by side.
     */
    private ImageView crazyCashIcon;
    private TextView crazyCashText;
    private ImageView crazyRankIcon;
    private TextView crazyRankText;

    // menu icons and items
    private ImageView[] menuIcons = new ImageView[4];
    /**
     * Four menu icons and four labels follow iconResIds and labels in buildMenu. The click handler
     * looks the icon up by the cell's id, so the press effect plays on the icon rather than on the
     * whole cell.
     */
    private TextView[] menuLabels = new TextView[4];

    /**
     * One small rank icon for each boosterItems position; its length limits how many ranks the crazy
     * bar can show.
     */
    private int[] rankIcons = {
            R.drawable.boost_icon_small_0,
            R.drawable.boost_icon_small_1,
            R.drawable.boost_icon_small_2,
            R.drawable.boost_icon_small_3
    };

    // Public properties
    public int currentPage = 1;
    /**
     * This flag is set at the start of a drag and cleared when a page is selected or the drag
     * settles back. It stops the adapter from getting repeated unselect calls during one drag, and
     * it tells the idle state whether the current card must be reselected.
     */
    private boolean isPageScrolling = false;
    /**
     * notiButton is kept as a field so enableNotiIcon and disableNotiIcon can swap its background
     * later; both methods check it for null first.
     */
    private Button notiButton;
    /**
     * This badge sits on the third menu cell. It is hidden when that cell is tapped and toggled by
     * setBadgeVisible, which uses it directly and so needs buildView to have created it.
     */
    private ImageView newBadge;


    /**
     * Constructor
     */
    public MainView(MainActivity activity) {
        // The constructor only stores the activity. No view exists until buildView is called, and
        // the screen update methods depend on the views it creates.
        this.activity = activity;

    }
    /**
     * Builds the whole screen once and returns its root. Children are stacked vertically in the
     * order they are added: crazy bar, info cards, title, bottom section, menu. The update methods
     * post to rootLayout and write to views created here, so none of them may run before this
     * method.
     */
    public LinearLayout buildView() {

        // add root layout
        relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(relParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(0xff36393c);
        // Turning off clipping lets the carousel's overlapping side cards draw past their parents'
        // bounds. The bottom section, the pager and the play area turn it off too, because
        // clipping at any level would cut those parts.
        rootLayout.setClipChildren(false);
        // buildCrazyBar adds its bar straight into the rootLayout field instead of returning it.
        // It therefore has to run after rootLayout is created and before the other sections are
        // added, so that the bar stays first in the column.
        buildCrazyBar();
        rootLayout.addView(buildTopInfo());
        // add title
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(130));
        titleText = new TextView(activity);
        titleText.setLayoutParams(linParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
        titleText.setTypeface(appData.typeface);
        // The title is centered inside a full-width row that is 130 units tall. It gets no text
        // here.
        titleText.setGravity(Gravity.CENTER);
        rootLayout.addView(titleText);
        // add modes
        rootLayout.addView(buildBottomSection());
        // The menu is added last, so it sits at the bottom. The bottom section, weighted 1 with
        // zero height, takes whatever height the bar, cards, title and menu leave between them.
        rootLayout.addView(buildMenu());

        return rootLayout;
    }

    /**
     * Builds the black strip that carries the boost timers. It starts GONE, so it takes no height
     * until showCrazyBar or updateCrazyBar makes it visible. Both texts stay empty until
     * updateCrazyBar fills them.
     */
    private void buildCrazyBar() {

        // add root layout
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(75));
        crazyCashLayout = new LinearLayout(activity);
        crazyCashLayout.setLayoutParams(linParams);
        crazyCashLayout.setGravity(Gravity.CENTER);
        crazyCashLayout.setBackgroundColor(Color.BLACK);
        crazyCashLayout.setVisibility(View.GONE);

        // add crazy cash icon
        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(75), AppUtils.scaleWidth(75));
        crazyCashIcon = new ImageView(activity);
        crazyCashIcon.setLayoutParams(linParams);
        // FIT_XY stretches the icon to exactly 75 by 75 units, whatever the bitmap's own
        // proportions.
        crazyCashIcon.setScaleType(ScaleType.FIT_XY);
        crazyCashIcon.setImageResource(R.drawable.main_crazycash_icon);
        crazyCashLayout.addView(crazyCashIcon);

        // add cash text
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleWidth(75));
        linParams.leftMargin = AppUtils.scaleWidth(25);
        // The 80-unit right margin separates the cash timer from the rank icon that follows it.
        // updateCrazyBar replaces these params and keeps this margin only while the rank pair is
        // shown.
        linParams.rightMargin = AppUtils.scaleWidth(80);
        crazyCashText = new TextView(activity);
        crazyCashText.setLayoutParams(linParams);
        crazyCashText.setGravity(Gravity.CENTER);
        crazyCashText.setTextColor(Color.WHITE);
        crazyCashText.setTypeface(appData.typeface);
        crazyCashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
        crazyCashLayout.addView(crazyCashText);

        // add rank icon
        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(75), AppUtils.scaleWidth(75));
        crazyRankIcon = new ImageView(activity);
        crazyRankIcon.setLayoutParams(linParams);
        crazyRankIcon.setScaleType(ScaleType.FIT_XY);
        // No image is set here. updateCrazyBar picks one from rankIcons once it matches the active
        // booster's item id.
        crazyCashLayout.addView(crazyRankIcon);

        // add rank text
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.scaleWidth(75));
        linParams.leftMargin = AppUtils.scaleWidth(20);
        crazyRankText = new TextView(activity);
        crazyRankText.setLayoutParams(linParams);
        crazyRankText.setGravity(Gravity.CENTER);
        crazyRankText.setTextColor(Color.WHITE);
        crazyRankText.setTypeface(appData.typeface);
        crazyRankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
        crazyCashLayout.addView(crazyRankText);

        // The bar is appended to the screen root at this point, which is why buildView calls this
        // method before adding any other section.
        rootLayout.addView(crazyCashLayout);
    }

    /**
     * Builds the row of three cards for hearts, coins and tickets. Each card is a RelativeLayout
     * that overlays a pill background shifted 39 units right, a square icon at the left edge and a
     * centered value label. The row is returned and added by buildView.
     */
    private LinearLayout buildTopInfo() {

        // add root layout
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(135));
        linParams.topMargin = AppUtils.scaleWidth(18);
        // This local hides the rootLayout field and holds only the card row, 135 units tall with
        // an 18-unit gap above it.
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(linParams);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // add cards
        int[] cardIcons = new int[]{
                R.drawable.main_top_info_heart,
                R.drawable.main_top_info_coin,
                R.drawable.main_top_info_point
        };
        // The loop index selects the card. Only cards 0 and 1 get a right margin, a plus icon and
        // a click handler, so the tickets card only displays a value.
        for (int i = 0; i < 3; i++) {

            // add card layout
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(360),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            if (i != 2) {
                // Three 360-unit cards plus two 36-unit gaps make a 1152-unit row, centered by the
                // row's horizontal gravity.
                linParams.rightMargin = AppUtils.scaleWidth(36);
            }
            infoCards[i] = new RelativeLayout(activity);
            infoCards[i].setLayoutParams(linParams);
            // The id doubles as the action code: tapping the hearts card sends 0 to onMenuAction,
            // and tapping the coins card sends 1.
            infoCards[i].setId(i);
            if (i != 2) {
                infoCards[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The press effect runs on the tapped card before the activity handles the
                        // action code.
                        AppUtils.playButtonEffect(activity, view);
                        activity.onMenuAction(view.getId());
                    }
                });
            }
            rootLayout.addView(infoCards[i]);

            // add card background
            relParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(321), AppUtils.scaleWidth(78));
            // The pill starts 39 units in and is 321 units wide, so it ends at the card's right
            // edge (39 + 321 = 360). The 78-unit icon placed at the card's origin overlaps its
            // left end.
            relParams.leftMargin = AppUtils.scaleWidth(39);
            LinearLayout cardBg = new LinearLayout(activity);
            cardBg.setLayoutParams(relParams);
            cardBg.setBackgroundResource(R.drawable.main_top_info_bg);
            // Right gravity pushes the plus icon to the right end of the pill, opposite the card
            // icon.
            cardBg.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            infoCards[i].addView(cardBg);

            // add plus icon
            if (i != 2) {
                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(63), AppUtils.scaleWidth(69));
                linParams.rightMargin = AppUtils.scaleWidth(6);
                ImageView plusIcon = new ImageView(activity);
                plusIcon.setLayoutParams(linParams);
                plusIcon.setScaleType(ScaleType.FIT_XY);
                plusIcon.setImageResource(R.drawable.main_top_info_plus);
                cardBg.addView(plusIcon);
            }

            // add card icon
            relParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(78), AppUtils.scaleWidth(78));
            ImageView cardIcon = new ImageView(activity);
            cardIcon.setLayoutParams(relParams);
            cardIcon.setScaleType(ScaleType.FIT_XY);
            cardIcon.setImageResource(cardIcons[i]);
            // The icon is added after the pill, so it is drawn on top of the pill's left end.
            infoCards[i].addView(cardIcon);

            // add value text
            relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(78));
            relParams.leftMargin = AppUtils.scaleWidth(98);
            // With 98 units taken on each side, the label gets 360 - 196 = 164 units, centered
            // between the icon and the plus sign.
            relParams.rightMargin = AppUtils.scaleWidth(98);
            infoValues[i] = new TextView(activity);
            infoValues[i].setLayoutParams(relParams);
            infoValues[i].setGravity(Gravity.CENTER);
            // Each label shows "0" until updateHearts, updateCoins or updateTickets posts a real
            // value.
            infoValues[i].setText("0");
            infoValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
            infoValues[i].setTextColor(ActivityCompat.getColor(activity, R.color.color_black));
            infoValues[i].setTypeface(appData.typeface);
            infoCards[i].addView(infoValues[i]);

            // add recover time text (additionally)
            if (i == 0) {
                // Only the hearts card gets this 162 by 42 badge. It sits 66 units down and 99
                // units in, so it overlaps the lower edge of the 78-unit pill under the value
                // label.
                relParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(162), AppUtils.scaleWidth(42));
                relParams.topMargin = AppUtils.scaleWidth(66);
                relParams.leftMargin = AppUtils.scaleWidth(99);
                countdownText = new TextView(activity);
                countdownText.setLayoutParams(relParams);
                countdownText.setBackgroundResource(R.drawable.main_top_info_heart_recharge_bg);
                countdownText.setTextColor(0xffffe6ef);
                countdownText.setTypeface(appData.typeface, Typeface.BOLD);
                countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(24));
                countdownText.setGravity(Gravity.CENTER);
                // The countdown is added after the value label, so it draws over the label where
                // the two overlap.
                infoCards[i].addView(countdownText);
            }
        }

        // This returns the local row, not the rootLayout field of the same name.
        return rootLayout;
    }

    /**
     * Bottom section
     */
    private LinearLayout buildBottomSection() {

        // Root layout
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
        // Zero height with weight 1 lets this section fill the space the other sections leave,
        // minus a 64-unit gap above the menu. Inside, from top to bottom, are a row with the
        // settings button, the mode title and the notification button; the 900-unit carousel with
        // invisible paging zones on top of it; and the play area, whose three stacked buttons
        // follow the current page.
        linParams.bottomMargin = AppUtils.scaleWidth(64);
        LinearLayout rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(linParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setClipChildren(false);
        rootLayout.setGravity(Gravity.CENTER);

        // top container
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(200));
        LinearLayout topContainer = new LinearLayout(activity);
        // This 200-unit row holds three children in order: the settings button, a weighted title
        // block and the notification button.
        topContainer.setLayoutParams(linParams);
        rootLayout.addView(topContainer);

        // add setting button
        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(90), AppUtils.scaleWidth(90));
        linParams.leftMargin = AppUtils.scaleWidth(45);
        Button settingButton = new Button(activity);
        settingButton.setLayoutParams(linParams);
        settingButton.setBackgroundResource(R.drawable.btn_main_settings);
        settingButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                // Settings sends action code 8. Across this class, the cards send 0 and 1,
                // notifications send 2, and the menu sends 4 to 7.
                activity.onMenuAction(8);
            }
        });
        topContainer.addView(settingButton);

        // add title container
        linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        // The title block takes the width left between the two 90-unit buttons. Its 90-unit margin
        // on each side matches the other side, so it stays centered.
        linParams.leftMargin = AppUtils.scaleWidth(90);
        linParams.rightMargin = AppUtils.scaleWidth(90);
        LinearLayout modesContainer = new LinearLayout(activity);
        modesContainer.setLayoutParams(linParams);
        modesContainer.setOrientation(LinearLayout.VERTICAL);
        modesContainer.setGravity(Gravity.CENTER);
        topContainer.addView(modesContainer);


        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        modeTitle = new TextView(activity);
        modeTitle.setLayoutParams(linParams);
        modeTitle.setGravity(Gravity.CENTER);
        modeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(66));
        modeTitle.setTextColor(Color.WHITE);
        // Style 1 is Typeface.BOLD.
        modeTitle.setTypeface(appData.typeface,1);
        modesContainer.addView(modeTitle);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        modeSubtitle = new TextView(activity);
        modeSubtitle.setLayoutParams(linParams);
        modeSubtitle.setGravity(Gravity.CENTER);
        modeSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
        modeSubtitle.setTextColor(0x7fffffff);
        modeSubtitle.setTypeface(appData.typeface);
        // The subtitle wraps its own width, and the container's center gravity keeps it centered
        // under the title.
        modesContainer.addView(modeSubtitle);

        // add notification icon
        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(90), AppUtils.scaleWidth(90));
        linParams.rightMargin = AppUtils.scaleWidth(45);
        notiButton = new Button(activity);
        notiButton.setLayoutParams(linParams);
        // btn_noti is the default look. enableNotiIcon switches the button to btn_noti_enable, and
        // disableNotiIcon switches it back.
        notiButton.setBackgroundResource(R.drawable.btn_noti);
        notiButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The press effect targets notiButton, the same view as the click source, and the
                // tap sends action code 2.
                AppUtils.playButtonEffect(activity, notiButton);
                activity.onMenuAction(2);
            }
        });
        topContainer.addView(notiButton);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(900));
        // A RelativeLayout lets the pager and the paging zones share the same 900-unit box. The
        // zones are added after the pager, so they lie on top of it and catch taps first.
        RelativeLayout bottomSection = new RelativeLayout(activity);
        bottomSection.setLayoutParams(linParams);
        bottomSection.setClipChildren(false);
        rootLayout.addView(bottomSection);

        // add view page
        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(900));
        cardPager = new ViewPager(activity);
        cardPager.setLayoutParams(relParams);
        cardPager.setClipChildren(false);
        // A negative margin of 320 units pulls the side pages 320 units over the current one, so
        // part of each neighbouring card shows. Those parts draw only because clipping is off on
        // this pager and its parents.
        cardPager.setPageMargin(-AppUtils.scaleWidth(320));
        // The adapter gets appData.homeCards directly. Changes to that list appear only after
        // notifyDataSetChanged, which runs through refreshCards or setCurrentPage.
        cardAdapter = new CardPagerAdapter(activity, appData.homeCards);
        cardPager.setAdapter(cardAdapter);
        // Up to three pages on each side of the current one stay created, so the overlapping
        // neighbours are already laid out when they slide into view.
        cardPager.setOffscreenPageLimit(3);
        cardPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // animateModeSwitch needs the page being left, so it runs before currentPage is
                // overwritten. The adapter is then told which card is newly selected.
                animateModeSwitch(currentPage, position);
                cardAdapter.onPageSelected(position);
                currentPage = position;
                // Clearing the flag here makes the next idle state skip its reselect, because the
                // adapter has just been told about the new page.
                isPageScrolling = false;
                // Runs after currentPage is updated, because updateModeTitle reads homeCards
                // at currentPage.
                updateModeTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // A drag tells the adapter once that the current card is no longer selected. If
                // the drag settles without changing page, the idle branch reselects the same card.
                // Example: on page 1 the user drags and lets go on page 1. DRAGGING calls
                // onPageUnselected(1), no onPageSelected follows, and IDLE calls onPageSelected(1)
                // and clears the flag.
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        if (isPageScrolling) {
                            cardAdapter.onPageSelected(currentPage);
                            isPageScrolling = false;
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        if (!isPageScrolling) {
                            isPageScrolling = true;
                            cardAdapter.onPageUnselected(currentPage);
                        }
                        break;
                    // The settling state needs no action, because the IDLE state or onPageSelected
                    // that follows finishes the cycle.
                    default:
                        break;
                }
            }
        });
        bottomSection.addView(cardPager);


        relParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(900));
        // This row is laid over the pager. It holds a 200-unit tap zone at the left edge, a
        // weighted spacer, and a 200-unit tap zone at the right edge. Both zones are transparent,
        // so tapping near either side turns one page.
        LinearLayout pagingButtons = new LinearLayout(activity);
        pagingButtons.setLayoutParams(relParams);
        bottomSection.addView(pagingButtons);

        for (int i = 0; i < 2; i++) {
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(200),
                    LinearLayout.LayoutParams.MATCH_PARENT);
            Button pageButton = new Button(activity);
            pageButton.setLayoutParams(linParams);
            // The id tells the shared handler which way to move: 0 goes back and 1 goes forward.
            pageButton.setId(i);
            pageButton.setBackgroundColor(Color.TRANSPARENT);
            pageButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both directions stop at the ends. Going back needs currentPage above 0, and
                    // going forward needs at least one card after currentPage. With 3 cards while
                    // on page 2, the check 3 - 1 > 2 is false and nothing moves.
                    if (view.getId() == 0) {
                        if (currentPage > 0) {
                            cardPager.setCurrentItem(currentPage - 1);
                        }
                    } else {
                        if (appData.homeCards.size() - 1 > currentPage) {
                            cardPager.setCurrentItem(currentPage + 1);
                        }
                    }
                }
            });
            pagingButtons.addView(pageButton);

            // The spacer is added only after the first zone, so its weight pushes the second zone
            // to the right edge.
            if (i == 0) {
                linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                TextView txt = new TextView(activity);
                txt.setLayoutParams(linParams);
                pagingButtons.addView(txt);
            }
        }

        // add play button
        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(690), AppUtils.scaleWidth(192));
        // This top margin is scaled with AppUtils.scaleHeight, while the sizes around it use
        // scaleWidth.
        linParams.topMargin = AppUtils.scaleHeight(150);
        RelativeLayout shopLayout = new RelativeLayout(activity);
        shopLayout.setLayoutParams(linParams);
        shopLayout.setClipChildren(false);
        // The background resource has to decode to an AnimationDrawable, because getBackground is
        // cast to that type below and started at once; any other drawable makes the cast throw.
        shopLayout.setBackgroundResource(R.drawable.btn_play_with_anim);
        rootLayout.setClipChildren(false);
        rootLayout.addView(shopLayout);
        AnimationDrawable anim = (AnimationDrawable) shopLayout.getBackground();
        anim.start();

        // add mode buttons
        String[] modes = new String[]{
                activity.getString(R.string.details),
                activity.getString(R.string.play)
        };

        // Three buttons of the same 690 by 192 size are placed at the same spot in shopLayout, one
        // per carousel page. Button 0 reads details, and buttons 1 and 2 read play. Only the
        // button whose index matches the current page is visible.
        for (int i = 0; i < 3; i++) {

            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(690), AppUtils.scaleWidth(192));
            modeButtons[i] = new LinearLayout(activity);
            modeButtons[i].setLayoutParams(linParams);
            modeButtons[i].setGravity(Gravity.CENTER);
            modeButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads as "currentPage is still a valid index into homeCards"; otherwise
                    // a toast is shown and no mode is started.
                    if (!(appData.homeCards.size() - 1 < currentPage)) {
                        int modeId;
                        // The label of the card at currentPage decides the mode passed to
                        // onHomeAction, not the button index: RoundInfo gives 0, WordSlide 1 and
                        // CrazyCount 2. Any other label also gives 0.
                        String mode = appData.homeCards.get(currentPage).getLabel();
                        switch (mode) {
                            case "RoundInfo":
                                modeId = 0;
                                break;
                            case "WordSlide":
                                modeId = 1;
                                break;
                            case "CrazyCount":
                                modeId = 2;
                                break;
                            default:
                                modeId = 0;
                                break;
                        }
                        // The tapped button view is passed along with the mode id.
                        activity.onHomeAction(modeId, view);
                    } else {
                        // The toast is reached only when currentPage points past the end of
                        // homeCards, for example after the list shrank.
                        AppUtils.showToast(activity, activity.getString(R.string.error_default0));
                    }
                }
            });
            // Only button 1 starts visible, because currentPage starts at 1. animateModeSwitch
            // keeps the visible button paired with the page as it changes.
            if (i != 1)
                modeButtons[i].setVisibility(View.INVISIBLE);


            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView modeText = new TextView(activity);
            modeText.setLayoutParams(linParams);
            modeText.setGravity(Gravity.CENTER);
            modeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
            modeText.setTextColor(Color.WHITE);
            modeText.setTypeface(appData.typeface);
            // The typeface is applied again with bold style, because the call above sets the face
            // without a style.
            modeText.setTypeface(modeText.getTypeface(), Typeface.BOLD);
            modeButtons[i].addView(modeText);

            if (i == 0) {
                modeText.setText(modes[0]);
            } else {
                modeText.setText(modes[1]);
            }

            // Button 2 also shows a heart icon and a fixed "1" after its play text.
            if (i == 2) {
                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(54), AppUtils.scaleWidth(51));
                linParams.leftMargin = AppUtils.scaleWidth(32);
                linParams.rightMargin = AppUtils.scaleWidth(12);
                ImageView modeIcon = new ImageView(activity);
                modeIcon.setLayoutParams(linParams);
                modeIcon.setImageResource(R.drawable.main_play_btn_heart);
                modeIcon.setScaleType(ScaleType.FIT_XY);
                modeButtons[i].addView(modeIcon);

                linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView modeValue = new TextView(activity);
                modeValue.setLayoutParams(linParams);
                modeValue.setGravity(Gravity.CENTER);
                modeValue.setText("1");
                modeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
                modeValue.setTextColor(Color.WHITE);
                modeValue.setTypeface(appData.typeface);
                modeButtons[i].addView(modeValue);
            }

            // All three buttons share shopLayout, the view with the animated background, so the
            // visible one is drawn over that animation.
            shopLayout.addView(modeButtons[i]);
        }
        return rootLayout;
    }


    /**
     * Moves the carousel to pageIndex from code and does nothing before buildView, while cardPager
     * is null. The adapter is refreshed first so the pager knows the current card count before
     * setCurrentItem. currentPage is set before setCurrentItem; if the listener then fires, its
     * animateModeSwitch gets the new index as both old and new and leaves that button visible.
     */
    public void setCurrentPage(int pageIndex) {
        if (cardPager != null) {
            refreshCards();
            // The fade runs only when the page actually changes, hiding the button of the page
            // being left.
            if (currentPage != pageIndex)
                animateModeSwitch(currentPage, pageIndex);
            currentPage = pageIndex;
            cardPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Sets the title and subtitle above the carousel from the label of the card at currentPage,
     * which must be a valid index into homeCards. Labels other than the three handled leave both
     * texts as they were.
     */
    private void updateModeTitle() {
        String mode = appData.homeCards.get(currentPage).getLabel();
        switch (mode) {
            case "RoundInfo":
                // The title is "Round " followed by whatever getLotteryId returns on the activity.
                modeTitle.setText("Round "+activity.getLotteryId());
                // The "RoundInfo" subtitle comes from lotteryInfo and is posted to the UI thread,
                // so it can appear a frame after the title.
                updateRoundPrize();
                break;
            case "WordSlide":
                // WordSlide and CrazyCount both show their label as the title. WordSlide gets the
                // fixed subtitle Classic, and CrazyCount clears the subtitle.
                modeTitle.setText(appData.homeCards.get(currentPage).getLabel());
                modeSubtitle.setText("Classic");
                break;
            case "CrazyCount":
                modeTitle.setText(appData.homeCards.get(currentPage).getLabel());
                modeSubtitle.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * Fades out the play-area button at the old page index and fades in the one at the new index.
     * A view animation changes only how the view is drawn, so the visibility set right after each
     * start decides what remains when the fade ends. Both indexes must be below three, the length
     * of modeButtons.
     */
    private void animateModeSwitch(int oldPageindex, int newPageIndex) {
        Log.w("aa", "old pos - " + oldPageindex);
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.default_hide_alpha);
        modeButtons[oldPageindex].startAnimation(anim);
        modeButtons[oldPageindex].setVisibility(View.INVISIBLE);
        anim = AnimationUtils.loadAnimation(activity, R.anim.default_show_alpha);
        modeButtons[newPageIndex].startAnimation(anim);
        modeButtons[newPageIndex].setVisibility(View.VISIBLE);
    }
    /**
     * Menu
     */
    private LinearLayout buildMenu() {

        // Builds the 150-unit bottom bar of four equal-width cells. Each cell has an icon 117
        // units from its left edge and a label below it, and only the third cell also has a new
        // badge. A tap sends the cell index plus 4 to onMenuAction, so the codes are 4 to 7.
        linParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(150));
        LinearLayout rootContainer = new LinearLayout(activity);
        rootContainer.setLayoutParams(linParams);
        rootContainer.setBackgroundColor(0x7f000000);

        int[] iconResIds = new int[]{
                R.drawable.main_vocab_icon,
                R.drawable.main_leaderboard_icon,
                R.drawable.main_coin_icon,
                R.drawable.main_profile_icon
        };

        String[] labels = new String[]{
                activity.getResources().getString(R.string.vocab),
                activity.getResources().getString(R.string.leaderboard),
                activity.getResources().getString(R.string.my_cash),
                activity.getResources().getString(R.string.profile)
        };

        // The loop bound is the length of menuIcons, and iconResIds and labels are indexed with
        // the same i, so all three must hold four entries.
        for (int i = 0; i < menuIcons.length; i++) {
            linParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            RelativeLayout menuLayout = new RelativeLayout(activity);
            menuLayout.setLayoutParams(linParams);
            // The cell's id is its index; the shared click handler reads it back to find the icon
            // and the action code.
            menuLayout.setId(i);
            menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int id = arg0.getId();
                    AppUtils.playButtonEffect(activity, menuIcons[id]);
                    activity.onMenuAction(id + 4);
                    // Tapping cell 2 also hides the new badge, so the badge is gone once that item
                    // has been opened.
                    if (id == 2)
                        newBadge.setVisibility(View.GONE);
                }
            });
            rootContainer.addView(menuLayout);

            relParams = new RelativeLayout.LayoutParams(
                    AppUtils.scaleWidth(75), AppUtils.scaleWidth(75));
            relParams.topMargin = AppUtils.scaleWidth(20);
            // Each cell is a quarter of the bar's width, and the icon starts 117 units in and 20
            // units down.
            relParams.leftMargin = AppUtils.scaleWidth(117);
            menuIcons[i] = new ImageView(activity);
            menuIcons[i].setLayoutParams(relParams);
            menuIcons[i].setScaleType(ScaleType.FIT_XY);
            menuIcons[i].setImageResource(iconResIds[i]);
            menuLayout.addView(menuIcons[i]);

            relParams = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(55));
            // The label starts 95 units down, just under the icon, which spans from 20 to 20 + 75
            // = 95.
            relParams.topMargin = AppUtils.scaleWidth(95);
            menuLabels[i] = new TextView(activity);
            menuLabels[i].setLayoutParams(relParams);
            menuLabels[i].setGravity(Gravity.CENTER);
            menuLabels[i].setTextColor(Color.WHITE);
            menuLabels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(36));
            menuLabels[i].setText(labels[i]);
            menuLabels[i].setTypeface(appData.typeface);
            menuLayout.addView(menuLabels[i]);

            if (i == 2) {
                // need to show another icon.
                relParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(86),
                        AppUtils.scaleWidth(86));
                // The badge sits 216 units in, to the right of the icon, which ends at 117 + 75 =
                // 192, and 10 units from the top.
                relParams.leftMargin = AppUtils.scaleWidth(216);
                relParams.topMargin = AppUtils.scaleWidth(10);

                newBadge = new ImageView(activity);
                newBadge.setLayoutParams(relParams);
                newBadge.setImageResource(R.drawable.new_badge_86);
                newBadge.setScaleType(ScaleType.FIT_XY);

                menuLayout.addView(newBadge);
            }
        }

        return rootContainer;
    }


    /**
     * Show countdown
     */
    public void updateCountdown(final long seconds) {

        // Formats the remaining recovery time and posts it to the UI thread; negative values and a
        // missing badge are ignored. Only the minute and second fields of splitDuration are used,
        // and the minutes get a fixed leading 0. Seconds below 10 are padded too, so 4 minutes 7
        // seconds gives 04:07 and 4 minutes 30 seconds gives 04:30.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (seconds >= 0 && countdownText != null) {
                    long[] parts = AppUtils.splitDuration(seconds);
                    long minute = parts[2];
                    long second = parts[3];
                    String time;
                    if (second >= 10) {
                        time = "0" + minute + ":" + second;
                    } else {
                        time = "0" + minute + ":0" + second;
                    }
                    countdownText.setText(time);
                }
            }
        });

    }


    /**
     * Display the health status
     */
    public void updateHearts() {
        // Posts an update of the hearts label from appData.hearts. When hearts are full it also
        // replaces the countdown with MAX; otherwise the countdown keeps whatever updateCountdown
        // wrote last. Nothing changes while hearts is null.
        rootLayout.post(new Runnable() {
            public void run() {
                // The guard covers appData.hearts and the label but not countdownText, which
                // buildTopInfo creates together with the label.
                if (appData.hearts != null && infoValues[0] != null) {
                    infoValues[0].setText("" + appData.hearts.getCount());
                    if (appData.hearts.isHeartFull())
                        countdownText.setText("MAX");
                }
            }
        });


    }


    /**
     * Update the coins
     */
    public void updateCoins() {

        // Posts the current user's coin count to the coins card. Nothing changes while currentUser
        // is null.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (appData.currentUser != null
                        && infoValues[1] != null) {
                    infoValues[1].setText("" + appData.currentUser.getCoin());
                }
            }
        });

    }


    /**
     * Update the ticket
     */
    public void updateTickets() {

        // Posts getCurrentTicket to the tickets card, with the same null guard as updateCoins.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (appData.currentUser != null
                        && infoValues[2] != null) {
                    infoValues[2].setText("" + appData.currentUser.getCurrentTicket());
                }
            }
        });

    }


    /**
     * Set the visible status of badge
     *
     * @param visible whether the new badge is shown
     */
    public void setBadgeVisible(boolean visible) {
        // The coin and ticket labels are refreshed first, through posted updates. The badge is
        // then changed directly, without post, so this method must be called on the UI thread
        // after buildView.
        updateCoins();
        updateTickets();

        // new icon
        if (visible) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
    }


    /**
     * Refresh the cards.
     */
    public void refreshCards() {
        // Makes the pager read homeCards again through the adapter, and should be called after
        // that list changes. It runs directly, not through post.
        cardAdapter.notifyDataSetChanged();
    }

    /**
     * Refresh the round prize, the cards and the timers
     */
    public void refreshData() {

        // The subtitle is refreshed only when homeCards exists, currentPage is still inside it,
        // and the current card is RoundInfo. With two cards and currentPage 2, the check 2 - 1 < 2
        // is true, so that step is skipped. The adapter's round info and the prize timers are
        // refreshed on every call.
        if (appData.homeCards != null
                && !(appData.homeCards.size() - 1 < currentPage)
                && appData.homeCards.get(currentPage).getLabel().equals("RoundInfo")) {
            updateRoundPrize();
        }

        cardAdapter.refreshRoundInfo();
        updateTimers();
    }

    /**
     * Update the prize countdown values
     */
    public void updateTimers() {

        // Splits drawRemainingSeconds into fields and writes them into the next-prize dialog's
        // cells; a value of -1 skips the update. Every field except the first is padded to two
        // digits, so 2 days 3 hours 5 minutes 40 seconds gives 2, 03, 05 and 40. Cells that
        // showNextPrizeDialog has not yet created are skipped.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (appData.drawRemainingSeconds != -1) {
                    long[] times = AppUtils.splitDuration(appData.drawRemainingSeconds);
                    // timerValues is indexed with the same i as the split fields, so this expects
                    // at most four of them.
                    for (int i = 0; i < times.length; i++) {
                        String time;
                        if (i != 0 && times[i] < 10) {
                            time = "0" + times[i];
                        } else {
                            time = "" + times[i];
                        }

                        if (timerValues[i] != null) {
                            timerValues[i].setText(time);
                        }
                    }
                }
            }
        });

    }
    public void onStop() {

    }

    /**
     * Update the mode subtitle
     */
    private void updateRoundPrize() {

        // Reads the grand prize for the mode subtitle. lottery_cash holds a JSON string whose
        // grand entry is itself a JSON string with an integer cash. While getLotteryState returns
        // 1 and time remains, the subtitle shows the prize from formatNumberWithCommas in two
        // colours; otherwise it shows COLLECTING ALL POINTS. Any failure, including a null
        // lotteryInfo, is printed and leaves the subtitle unchanged.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject result = new JSONObject(appData.lotteryInfo.getString("lottery_cash"));
                    JSONObject cash = new JSONObject(result.getString("grand"));
                    String prize = "" + cash.getInt("cash");
                    // Both conditions must hold: when drawRemainingSeconds reaches 0, the
                    // collecting text shows even while the state is 1.
                    if (activity.getLotteryState() == 1
                            && appData.drawRemainingSeconds > 0) {
                        modeSubtitle.setText(Html.fromHtml("<font color='#7f7f7f'>"
                                + activity.getString(R.string.new_supper_cash_prize)
                                + "</font><font color='#f5d148'> $ "
                                + AppUtils.formatNumberWithCommas(prize) + "!</font>"));
                    } else {
                        modeSubtitle.setText("COLLECTING ALL POINTS...");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Display the next prize dialog
     */
    public void showNextPrizeDialog() {

        // Builds and shows the next-prize dialog from lotteryInfo: a four-cell countdown, the
        // grand and medium prizes side by side, and rank tables for weekly and overall prizes.
        // Nothing appears when lotteryInfo is null. Any parse or build error is printed and skips
        // show, because show is the last step in the try. The countdown cells start empty until
        // updateTimers writes them.
        if (appData.lotteryInfo == null) {
            return;
        }

        try {
            // lottery_cash, grand and medium are each stored as strings that hold JSON, so every
            // level is parsed again instead of being read with getJSONObject.
            JSONObject jsonCash = new JSONObject(appData.lotteryInfo.getString("lottery_cash"));
            JSONObject jsonGrandCash = new JSONObject(jsonCash.getString("grand"));
            JSONObject jsonMediumCash = new JSONObject(jsonCash.getString("medium"));

            int grandCount = jsonGrandCash.getInt("count");
            int grandPrize = jsonGrandCash.getInt("cash");
            int mediumCount = jsonMediumCash.getInt("count");
            int mediumPrize = jsonMediumCash.getInt("cash");

            // weekly_cash and overall_cash are also strings holding JSON arrays, and each entry
            // must have a string rank and an integer prize.
            JSONArray weekly = new JSONArray(appData.lotteryInfo.getString("weekly_cash"));
            JSONArray overall = new JSONArray(appData.lotteryInfo.getString("overall_cash"));

            // The arrays are sized from the JSON arrays. Each entry becomes one table column, so
            // an empty array leaves both rows of its table without columns.
            String[] weekRanks = new String[weekly.length()];
            int[] weekPrizes = new int[weekly.length()];
            String[] overallRanks = new String[overall.length()];
            int[] overallPrizes = new int[overall.length()];

            for (int i = 0; i < weekly.length(); i++) {
                JSONObject json = weekly.getJSONObject(i);
                weekRanks[i] = json.getString("rank");
                weekPrizes[i] = json.getInt("prize");
            }

            for (int i = 0; i < overall.length(); i++) {
                JSONObject json = overall.getJSONObject(i);
                overallRanks[i] = json.getString("rank");
                overallPrizes[i] = json.getInt("prize");
            }

            final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
            // The dialog_default_linear layout must contain a LinearLayout with id main_layout,
            // because the lookup below is cast to that type.
            dialog.setContentView(R.layout.dialog_default_linear);

            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078),
                    AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(334));
            LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
            mainLayout.setLayoutParams(linParams);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            mainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

            // title background layout
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062),
                    AppUtils.scaleWidth(162));
            LinearLayout bgLayout = new LinearLayout(activity);
            bgLayout.setLayoutParams(linParams);
            bgLayout.setOrientation(LinearLayout.HORIZONTAL);
            bgLayout.setGravity(Gravity.CENTER_VERTICAL);
            bgLayout.setBackgroundResource(R.drawable.popup_title_bg);
            mainLayout.addView(bgLayout);

            linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            // The 130-unit left margin matches the close button added to this bar at the end, 80
            // units wide plus a 50-unit right margin, so the title stays centered in the bar.
            linParams.leftMargin = AppUtils.scaleWidth(130);
            TextView titleTxt = new TextView(activity);
            titleTxt.setLayoutParams(linParams);
            titleTxt.setText(activity.getString(R.string.next_prize));
            titleTxt.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
            titleTxt.setTypeface(appData.typeface);
            titleTxt.setGravity(Gravity.CENTER);
            titleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            bgLayout.addView(titleTxt);

            // scroll layout
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
            LinearLayout scrollLayout = new LinearLayout(activity);
            scrollLayout.setLayoutParams(linParams);
            scrollLayout.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // This layout takes the dialog height left under the title bar, and its children are
            // stacked in the order they are added below.
            mainLayout.addView(scrollLayout);


            // countdown
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(922),
                    AppUtils.scaleWidth(258));
            linParams.bottomMargin = AppUtils.scaleWidth(30);
            linParams.topMargin = AppUtils.scaleWidth(30);
            LinearLayout timeLayout = new LinearLayout(activity);
            timeLayout.setLayoutParams(linParams);
            timeLayout.setGravity(Gravity.CENTER);
            timeLayout.setBackgroundResource(R.drawable.lottery_popup_bg);
            scrollLayout.addView(timeLayout);
            // These labels sit under the four cells in the field order that updateTimers writes.
            String[] times = new String[]{"DAY", "HRS", "MIN", "SEC"};

            // Each pass adds a value cell with its label, then a separator: a day dot after the
            // first cell and a time dot after the second and third. This gives the order cell,
            // dot, cell, dot, cell, dot, cell, with nothing after the last cell.
            for (int i = 0; timerValues.length > i; i++) {
                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), LinearLayout.LayoutParams.MATCH_PARENT);
                LinearLayout userContainer = new LinearLayout(activity);
                userContainer.setLayoutParams(linParams);
                userContainer.setOrientation(LinearLayout.VERTICAL);
                userContainer.setGravity(Gravity.CENTER);
                timeLayout.addView(userContainer);

                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118), AppUtils.scaleWidth(144));
                // A new TextView replaces each cell every time the dialog is built, so
                // updateTimers writes to the most recently built dialog.
                timerValues[i] = new TextView(activity);
                timerValues[i].setLayoutParams(linParams);
                timerValues[i].setTextColor(0xffc02a31);
                timerValues[i].setGravity(Gravity.CENTER);
                timerValues[i].setTypeface(appData.typeface);
                timerValues[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
                timerValues[i].setBackgroundResource(R.drawable.time_bg);
                userContainer.addView(timerValues[i]);


                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(118),
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                linParams.topMargin = AppUtils.scaleWidth(10);
                TextView timesText = new TextView(activity);
                timesText.setLayoutParams(linParams);
                timesText.setText(times[i]);
                timesText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(26));
                timesText.setGravity(Gravity.CENTER);
                timesText.setTypeface(appData.typeface);
                timesText.setTextColor(0xff4f4f4f);
                userContainer.addView(timesText);

                if (i == 0) {
                    linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(20), AppUtils.scaleWidth(10));
                    linParams.leftMargin = AppUtils.scaleWidth(12);
                    linParams.rightMargin = AppUtils.scaleWidth(12);
                    linParams.bottomMargin = AppUtils.scaleWidth(20);
                    ImageView iconImage = new ImageView(activity);
                    iconImage.setLayoutParams(linParams);
                    iconImage.setScaleType(ScaleType.FIT_XY);
                    iconImage.setImageResource(R.drawable.day_dot);
                    timeLayout.addView(iconImage);
                } else if (i < 3) {
                    linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(10), AppUtils.scaleWidth(40));
                    linParams.leftMargin = AppUtils.scaleWidth(12);
                    linParams.rightMargin = AppUtils.scaleWidth(12);
                    linParams.bottomMargin = AppUtils.scaleWidth(20);
                    ImageView iconImage = new ImageView(activity);
                    iconImage.setLayoutParams(linParams);
                    iconImage.setScaleType(ScaleType.FIT_XY);
                    iconImage.setImageResource(R.drawable.time_dot);
                    timeLayout.addView(iconImage);
                }
            }

            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(388));
            // The 388-unit row is split into two equal-weight halves by a 4-unit divider: the
            // grand prize on the left and the medium prize, labeled mini, on the right.
            LinearLayout topContainer = new LinearLayout(activity);
            topContainer.setLayoutParams(linParams);
            topContainer.setGravity(Gravity.CENTER);
            scrollLayout.addView(topContainer);

            linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout cashGrandLayout = new LinearLayout(activity);
            cashGrandLayout.setLayoutParams(linParams);
            cashGrandLayout.setGravity(Gravity.CENTER);
            cashGrandLayout.setOrientation(LinearLayout.VERTICAL);
            topContainer.addView(cashGrandLayout);

            // cash prize title
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(10);
            // This local hides the titleText field, so the screen title is not touched.
            TextView titleText = new TextView(activity);
            titleText.setLayoutParams(linParams);
            titleText.setText(activity.getString(R.string.supper_cash_prize));
            titleText.setTextColor(0xff4f4f4f);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
            titleText.setGravity(Gravity.CENTER);
            titleText.setTypeface(appData.typeface);
            cashGrandLayout.addView(titleText);


            // winners
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(10);
            TextView infoText = new TextView(activity);
            infoText.setLayoutParams(linParams);
            // grandCount is shown as a raw number, while the medium count below is passed through
            // formatNumberWithCommas.
            infoText.setText("(" + grandCount + " WINNER)");
            infoText.setTextColor(0xff4f4f4f);
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(30));
            infoText.setGravity(Gravity.CENTER);
            infoText.setTypeface(appData.typeface);
            cashGrandLayout.addView(infoText);

            // grand prize
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(130));
            LinearLayout moneyLayout = new LinearLayout(activity);
            moneyLayout.setLayoutParams(linParams);
            moneyLayout.setGravity(Gravity.CENTER);
            cashGrandLayout.addView(moneyLayout);

            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
            ImageView moneyImage = new ImageView(activity);
            moneyImage.setLayoutParams(linParams);
            moneyImage.setScaleType(ScaleType.FIT_XY);
            moneyImage.setImageResource(R.drawable.money_icon);

            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(10);
            TextView valueText = new TextView(activity);
            valueText.setLayoutParams(linParams);
            // The grand prize is shown after a dollar sign, formatted by formatNumberWithCommas.
            valueText.setText("$" + AppUtils.formatNumberWithCommas("" + grandPrize));
            valueText.setTextColor(0xff4f4f4f);
            valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(100));
            valueText.setGravity(Gravity.CENTER);
            valueText.setTypeface(appData.typeface);
            moneyLayout.addView(valueText);

            // vertical divider
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(4),
                    AppUtils.scaleWidth(244));
            TextView div = new TextView(activity);
            div.setLayoutParams(linParams);
            div.setBackgroundColor(0xffdfdfdf);
            // The divider goes between the two halves because it is added after the grand layout
            // and before the mini layout.
            topContainer.addView(div);

            linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
            LinearLayout cashMiniLayout = new LinearLayout(activity);
            cashMiniLayout.setLayoutParams(linParams);
            cashMiniLayout.setGravity(Gravity.CENTER);
            cashMiniLayout.setOrientation(LinearLayout.VERTICAL);
            topContainer.addView(cashMiniLayout);

            // cash prize title for mini
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(10);
            TextView titleMiniText = new TextView(activity);
            titleMiniText.setLayoutParams(linParams);
            titleMiniText.setText(activity.getString(R.string.mini_prize));
            titleMiniText.setTextColor(0xff4f4f4f);
            titleMiniText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));
            titleMiniText.setGravity(Gravity.CENTER);
            titleMiniText.setTypeface(appData.typeface);
            cashMiniLayout.addView(titleMiniText);


            // winners for mini
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(10);
            TextView infoMiniText = new TextView(activity);
            infoMiniText.setLayoutParams(linParams);
            // The medium column uses the medium entry's count and cash in the same layout as the
            // grand column.
            infoMiniText.setText("(" + AppUtils.formatNumberWithCommas("" + mediumCount)
                    + " TICKETS)");
            infoMiniText.setTextColor(0xff4f4f4f);
            infoMiniText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(30));
            infoMiniText.setGravity(Gravity.CENTER);
            infoMiniText.setTypeface(appData.typeface);
            cashMiniLayout.addView(infoMiniText);

            // mini prize layout
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(130));
            LinearLayout moneyMiniLayout = new LinearLayout(activity);
            moneyMiniLayout.setLayoutParams(linParams);
            moneyMiniLayout.setGravity(Gravity.CENTER);
            cashMiniLayout.addView(moneyMiniLayout);

            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
            ImageView moneyMiniImage = new ImageView(activity);
            moneyMiniImage.setLayoutParams(linParams);
            moneyMiniImage.setScaleType(ScaleType.FIT_XY);
            moneyMiniImage.setImageResource(R.drawable.money_icon);

            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(10);
            TextView valueMiniText = new TextView(activity);
            valueMiniText.setLayoutParams(linParams);
            valueMiniText.setText("$" + AppUtils.formatNumberWithCommas("" + mediumPrize));
            valueMiniText.setTextColor(0xff4f4f4f);
            valueMiniText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(100));
            valueMiniText.setGravity(Gravity.CENTER);
            valueMiniText.setTypeface(appData.typeface);
            moneyMiniLayout.addView(valueMiniText);

            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(4));
            linParams.leftMargin = AppUtils.scaleWidth(70);
            linParams.rightMargin = AppUtils.scaleWidth(70);
            linParams.bottomMargin = AppUtils.scaleWidth(38);
            TextView divTextVew = new TextView(activity);
            divTextVew.setLayoutParams(linParams);
            divTextVew.setBackgroundColor(0xffdfdfdf);
            // This full-width rule, inset 70 units on each side, separates the prize halves from
            // the weekly table.
            scrollLayout.addView(divTextVew);

            // week
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(30);
            linParams.leftMargin = AppUtils.scaleWidth(70);
            linParams.rightMargin = AppUtils.scaleWidth(70);
            LinearLayout infoLayout = new LinearLayout(activity);
            infoLayout.setLayoutParams(linParams);
            // Bottom gravity lines up the 54-unit header and the 26-unit rank note along their
            // lower edges.
            infoLayout.setGravity(Gravity.BOTTOM);
            scrollLayout.addView(infoLayout);

            // weekly leader
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView headerTextView = new TextView(activity);
            headerTextView.setLayoutParams(linParams);
            headerTextView.setText(activity.getString(R.string.weekly_ticket_leaders));
            headerTextView.setTextColor(0xffc02a31);
            headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
            headerTextView.setTypeface(appData.typeface);
            infoLayout.addView(headerTextView);

            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.leftMargin = AppUtils.scaleWidth(10);
            TextView infoTextView = new TextView(activity);
            infoTextView.setLayoutParams(linParams);
            infoTextView.setText("(" + activity.getString(R.string.rank) + ")");
            infoTextView.setTextColor(ActivityCompat.getColor(activity, R.color.color_black));
            infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(26));
            infoTextView.setTypeface(appData.typeface);
            infoLayout.addView(infoTextView);

            // weeks table
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(923), AppUtils.scaleWidth(152));
            linParams.bottomMargin = AppUtils.scaleWidth(30);
            LinearLayout tableLayout = new LinearLayout(activity);
            tableLayout.setLayoutParams(linParams);
            tableLayout.setBackgroundResource(R.drawable.next_prize_week_table_bg);
            tableLayout.setOrientation(LinearLayout.VERTICAL);
            // The table holds two rows: a 66-unit header of ranks and an 88-unit row of prizes.
            scrollLayout.addView(tableLayout);

            // weekly header
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(66));
            LinearLayout headerContainer = new LinearLayout(activity);
            headerContainer.setLayoutParams(linParams);
            headerContainer.setOrientation(LinearLayout.HORIZONTAL);
            tableLayout.addView(headerContainer);

            // Each rank gets an equal-width column, and the prize row below loops over the same
            // array, so the two rows line up column for column.
            for (int i = 0; i < weekRanks.length; i++) {
                linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f);

                TextView weekTxt = new TextView(activity);
                weekTxt.setLayoutParams(linParams);
                weekTxt.setText(weekRanks[i]);
                weekTxt.setTextColor(0xff4f4f4f);
                weekTxt.setGravity(Gravity.CENTER);
                weekTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                weekTxt.setTypeface(appData.typeface);

                headerContainer.addView(weekTxt);
            }

            // weekly prize
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(88));
            LinearLayout prizeContainer = new LinearLayout(activity);
            prizeContainer.setLayoutParams(linParams);
            tableLayout.addView(prizeContainer);

            for (int i = 0; i < weekRanks.length; i++) {
                linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f);
                LinearLayout userContainer = new LinearLayout(activity);
                userContainer.setLayoutParams(linParams);
                userContainer.setGravity(Gravity.CENTER);
                prizeContainer.addView(userContainer);

                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(50),
                        AppUtils.scaleWidth(50));
                linParams.rightMargin = AppUtils.scaleWidth(8);
                ImageView iconImage = new ImageView(activity);
                iconImage.setLayoutParams(linParams);
                iconImage.setScaleType(ScaleType.FIT_XY);
                iconImage.setImageResource(R.drawable.money_icon);

                linParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                TextView viewTxt = new TextView(activity);
                viewTxt.setLayoutParams(linParams);
                // Each prize is shown after a dollar sign, formatted by formatNumberWithCommas.
                viewTxt.setText("$" + AppUtils.formatNumberWithCommas("" + weekPrizes[i]));
                viewTxt.setTextColor(0xff4f4f4f);
                viewTxt.setGravity(Gravity.CENTER);
                viewTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                viewTxt.setTypeface(appData.typeface);
                userContainer.addView(viewTxt);
            }

            // div
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(4));
            linParams.leftMargin = AppUtils.scaleWidth(70);
            linParams.rightMargin = AppUtils.scaleWidth(70);
            linParams.topMargin = AppUtils.scaleWidth(30);
            linParams.bottomMargin = AppUtils.scaleWidth(38);
            TextView divTextView = new TextView(activity);
            divTextView.setLayoutParams(linParams);
            divTextView.setBackgroundColor(0xffdfdfdf);
            // A second rule, with 30 units above it, separates the weekly table from the overall
            // table.
            scrollLayout.addView(divTextView);

            // overall
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.bottomMargin = AppUtils.scaleWidth(30);
            linParams.leftMargin = AppUtils.scaleWidth(70);
            linParams.rightMargin = AppUtils.scaleWidth(70);
            LinearLayout overallLayout = new LinearLayout(activity);
            overallLayout.setLayoutParams(linParams);
            overallLayout.setGravity(Gravity.BOTTOM);
            scrollLayout.addView(overallLayout);

            // overall leader
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView overallHeaderTxt = new TextView(activity);
            overallHeaderTxt.setLayoutParams(linParams);
            overallHeaderTxt.setText(activity.getString(R.string.overall_ticket_leaders));
            overallHeaderTxt.setTextColor(0xffc02a31);
            overallHeaderTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
            overallHeaderTxt.setTypeface(appData.typeface);
            overallLayout.addView(overallHeaderTxt);

            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            linParams.leftMargin = AppUtils.scaleWidth(10);
            TextView overallInfoTxt = new TextView(activity);
            overallInfoTxt.setLayoutParams(linParams);
            overallInfoTxt.setText("(" + activity.getString(R.string.rank) + ")");
            overallInfoTxt.setTextColor(ActivityCompat.getColor(activity, R.color.color_black));
            overallInfoTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(26));
            overallInfoTxt.setTypeface(appData.typeface);
            overallLayout.addView(overallInfoTxt);

            // overall table
            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(923), AppUtils.scaleWidth(152));
            linParams.bottomMargin = AppUtils.scaleWidth(50);
            LinearLayout overallTable = new LinearLayout(activity);
            overallTable.setLayoutParams(linParams);
            overallTable.setBackgroundResource(R.drawable.next_prize_overall_table_bg);
            overallTable.setOrientation(LinearLayout.VERTICAL);
            scrollLayout.addView(overallTable);

            // overall header
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(66));
            LinearLayout overallHeader = new LinearLayout(activity);
            overallHeader.setLayoutParams(linParams);
            overallHeader.setOrientation(LinearLayout.HORIZONTAL);
            overallTable.addView(overallHeader);

            // The overall table repeats the weekly layout but with 46-unit text in both rows.
            for (int i = 0; i < overallRanks.length; i++) {
                linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f);

                TextView overallRankText = new TextView(activity);
                overallRankText.setLayoutParams(linParams);
                overallRankText.setText(overallRanks[i]);
                overallRankText.setTextColor(0xff4f4f4f);
                overallRankText.setGravity(Gravity.CENTER);
                overallRankText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                overallRankText.setTypeface(appData.typeface);

                overallHeader.addView(overallRankText);
            }

            // overall prize
            linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(88));
            LinearLayout overallContainer = new LinearLayout(activity);
            overallContainer.setLayoutParams(linParams);
            overallTable.addView(overallContainer);

            // As in the weekly table, the prize row loops over the same rank array so its columns
            // match the header.
            for (int i = 0; i < overallRanks.length; i++) {
                linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f);
                LinearLayout userContainer = new LinearLayout(activity);
                userContainer.setLayoutParams(linParams);
                userContainer.setGravity(Gravity.CENTER);
                overallContainer.addView(userContainer);

                linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(50),
                        AppUtils.scaleWidth(50));
                linParams.rightMargin = AppUtils.scaleWidth(8);
                ImageView iconImage = new ImageView(activity);
                iconImage.setLayoutParams(linParams);
                iconImage.setScaleType(ScaleType.FIT_XY);
                iconImage.setImageResource(R.drawable.money_icon);

                linParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                TextView viewTxt = new TextView(activity);
                viewTxt.setLayoutParams(linParams);
                viewTxt.setText("$" + AppUtils.formatNumberWithCommas("" + overallPrizes[i]));
                viewTxt.setTextColor(0xff4f4f4f);
                viewTxt.setGravity(Gravity.CENTER);
                viewTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                viewTxt.setTypeface(appData.typeface);
                userContainer.addView(viewTxt);
            }

            linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80),
                    AppUtils.scaleWidth(80));
            linParams.rightMargin = AppUtils.scaleWidth(50);
            Button closeBtn = new Button(activity);
            closeBtn.setLayoutParams(linParams);
            closeBtn.setBackgroundResource(R.drawable.popup_close_btn);
            // The close button only dismisses the dialog. The dialog keeps its default cancelable
            // setting, so a back press also closes it.
            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    AppUtils.playButtonEffect(activity, arg0);
                    dialog.dismiss();
                }
            });
            bgLayout.addView(closeBtn);

            // show runs only after every view has been built, so a failure part way through leaves
            // nothing on screen.
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show the ticket reward dialog
     */
    public void showTicketReward(int ticket) {

        // Shows a popup with the gained ticket count over a faded ticket icon. It cannot be
        // cancelled, so only the OK button closes it. Any exception from show is swallowed, and
        // then nothing appears.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);
        dialog.setCancelable(false);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(930));
        linParams.leftMargin = AppUtils.scaleWidth(38);
        linParams.rightMargin = AppUtils.scaleWidth(38);
        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(linParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Sizes here are set on main_layout from dialog_default, which must be a LinearLayout for
        // the cast to succeed.
        mainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062),
                AppUtils.scaleWidth(234));
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(linParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
        titleText.setGravity(Gravity.CENTER);
        titleText.setTypeface(appData.typeface);
        titleText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        titleText.setText(activity.getString(R.string.friend_has_added_your_code));
        // The title is a single TextView carrying the title background, unlike the next-prize
        // dialog, which uses a layout with a separate close button.
        titleText.setBackgroundResource(R.drawable.popup_title_bg);
        mainLayout.addView(titleText);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(330));
        linParams.bottomMargin = AppUtils.scaleWidth(40);
        linParams.topMargin = AppUtils.scaleWidth(70);
        RelativeLayout valueLayout = new RelativeLayout(activity);
        valueLayout.setLayoutParams(linParams);
        valueLayout.setGravity(Gravity.CENTER);
        mainLayout.addView(valueLayout);

        relParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(230),
                AppUtils.scaleWidth(230));
        // 419 + 230 / 2 = 534, close to the middle of the 1078-unit layout, so the icon sits
        // roughly centered behind the text.
        relParams.leftMargin = AppUtils.scaleWidth(419);
        relParams.topMargin = AppUtils.scaleWidth(50);
        ImageView iconImage = new ImageView(activity);
        iconImage.setLayoutParams(relParams);
        iconImage.setScaleType(ScaleType.FIT_XY);
        // At 0.3 alpha the icon stays faint, so the label drawn over it can still be read.
        iconImage.setAlpha(0.3f);
        iconImage.setImageResource(R.drawable.ticket_icon);
        valueLayout.addView(iconImage);

        relParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        TextView ticketText = new TextView(activity);
        ticketText.setLayoutParams(relParams);
        ticketText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        ticketText.setGravity(Gravity.CENTER);
        // With ticket 5 the label reads +5 followed by the ticket string. The label fills the
        // whole box and is added after the icon, so it is drawn on top.
        ticketText.setText("+" + ticket + " " + activity.getString(R.string.ticket));
        ticketText.setTypeface(appData.typeface);
        ticketText.setTextColor(ActivityCompat.getColor(activity, R.color.color_black));
        valueLayout.addView(ticketText);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(200));
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        linParams.bottomMargin = AppUtils.scaleWidth(40);
        Button closeBtn = new Button(activity);
        closeBtn.setLayoutParams(linParams);
        closeBtn.setText(activity.getString(R.string.ok));
        closeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        closeBtn.setTypeface(appData.typeface);
        closeBtn.setTextColor(Color.WHITE);
        closeBtn.setBackgroundResource(R.drawable.btn_green);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
            }
        });
        mainLayout.addView(closeBtn);

        // Any exception from show is swallowed, and then the dialog does not appear.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Enable the notification icon
     */
    public void enableNotiIcon() {

        // Does nothing before buildView has created the button; otherwise the swap is posted to
        // the UI thread.
        if (notiButton != null) {
            rootLayout.post(new Runnable() {

                @Override
                public void run() {
                    notiButton.setBackgroundResource(R.drawable.btn_noti_enable);
                }
            });
        }
    }

    /**
     * Disable the notification icon
     */
    public void disableNotiIcon() {

        // This reverses enableNotiIcon under the same null check and posting.
        if (notiButton != null) {
            rootLayout.post(new Runnable() {

                @Override
                public void run() {
                    notiButton.setBackgroundResource(R.drawable.btn_noti);
                }
            });
        }
    }

    /**
     * Show the promotion notification dialog
     */
    public void showPromotionDialog(final int promotionId, String dialogTitle, String dialogBody, String dialogImage, final String downloadUrl, String label) {

        // Shows a promotion popup whose title, body, image and button label all come from the
        // caller, with the image loaded from dialogImage by SimpleDraweeView. The main button
        // dismisses the dialog, logs an inhouse click for main, and opens downloadUrl. The lower
        // button dismisses it and saves a per-promotion flag. The dialog stays cancelable.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068),
                AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(370));
        linParams.leftMargin = AppUtils.scaleWidth(38);
        linParams.rightMargin = AppUtils.scaleWidth(38);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        layout.setLayoutParams(linParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.popup_bg_yellow);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // top layout
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(270));
        LinearLayout topLayout = new LinearLayout(activity);
        topLayout.setLayoutParams(linParams);
        layout.addView(topLayout);

        linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        linParams.leftMargin = AppUtils.scaleWidth(180);
        // The 180-unit left and 50-unit right margins, plus the 80-unit close button with its own
        // 50-unit margin, put the title to the right of the yellow popup's top-left area.
        linParams.rightMargin = AppUtils.scaleWidth(50);
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(linParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(dialogTitle);
        titleText.setTypeface(appData.typeface);
        titleText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        // Line spacing is 0.4 times the font's normal line height plus 60 units, the same as the
        // text size.
        titleText.setLineSpacing(AppUtils.scaleWidth(60), 0.4f);
        topLayout.addView(titleText);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80),
                AppUtils.scaleWidth(80));
        linParams.rightMargin = AppUtils.scaleWidth(50);
        Button closeBtn = new Button(activity);
        closeBtn.setLayoutParams(linParams);
        closeBtn.setBackgroundResource(R.drawable.popup_close_btn_gray);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
            }
        });
        topLayout.addView(closeBtn);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(671));
        SimpleDraweeView iconImage = new SimpleDraweeView(activity);
        iconImage.setLayoutParams(linParams);
        iconImage.setScaleType(ScaleType.FIT_XY);
        iconImage.setImageURI(Uri.parse(dialogImage));
        layout.addView(iconImage);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(300));
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        TextView bodyText = new TextView(activity);
        bodyText.setLayoutParams(linParams);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        bodyText.setGravity(Gravity.CENTER);
        bodyText.setText(dialogBody);
        bodyText.setTypeface(appData.typeface);
        bodyText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        // Body lines use half the font's line height plus 46 units, again matching the text size.
        bodyText.setLineSpacing(AppUtils.scaleWidth(46), 0.5f);
        layout.addView(bodyText);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(200));
        Button okBtn = new Button(activity);
        okBtn.setLayoutParams(linParams);
        okBtn.setText(label);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okBtn.setTypeface(appData.typeface);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setBackgroundResource(R.drawable.btn_green);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
                // The click is logged before the URL is opened, so it is recorded even if opening
                // fails.
                AdLogger.getInstance().logClick("inhouse", "main");
                AppUtils.openUrl(activity, downloadUrl);
            }
        });
        layout.addView(okBtn);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(130));
        Button moreBtn = new Button(activity);
        moreBtn.setLayoutParams(linParams);
        moreBtn.setText(activity.getString(R.string.no_show_again));
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        moreBtn.setTypeface(appData.typeface);
        moreBtn.setTextColor(ActivityCompat.getColor(activity, R.color.color_lt_brown));
        // Clearing the transformation method stops the button from showing its text in all
        // capitals, which buttons do by default under many themes.
        moreBtn.setTransformationMethod(null);
        moreBtn.setBackgroundColor(Color.TRANSPARENT);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
                // The key looks like "donotshow_promotion_" plus promotionId, e.g. promotionId 12 gives
                // "donotshow_promotion_12". Only this code writes it; the check is done by the
                // caller.
                appData.prefsEditor.putBoolean("donotshow_promotion_" + promotionId, true);
                // commit writes the preference synchronously before the handler returns.
                appData.prefsEditor.commit();
            }
        });
        layout.addView(moreBtn);

        try {
            dialog.show();
        } catch (Exception e) {

        }

    }


    /**
     * Show the download app dialog
     */
    public void showDownloadDialog(String dialogTitle, String dialogBody,
                                   String dialogImage, final String detailUrl) {

        // Shows an app-download popup that the user cannot close. It is not cancelable, its close
        // button is hidden after being added, and neither remaining button dismisses it. The main
        // button opens a fixed store page, the lower button opens detailUrl, and the dialog stays
        // on screen afterwards.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);
        dialog.setCancelable(false);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068),
                AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(370));
        linParams.leftMargin = AppUtils.scaleWidth(38);
        linParams.rightMargin = AppUtils.scaleWidth(38);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        layout.setLayoutParams(linParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.popup_bg_yellow);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // top layout
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(270));
        LinearLayout topLayout = new LinearLayout(activity);
        topLayout.setLayoutParams(linParams);
        layout.addView(topLayout);

        linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        linParams.leftMargin = AppUtils.scaleWidth(180);
        linParams.rightMargin = AppUtils.scaleWidth(50);
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(linParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(dialogTitle);
        titleText.setTypeface(appData.typeface);
        titleText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        titleText.setLineSpacing(AppUtils.scaleWidth(60), 0.4f);
        topLayout.addView(titleText);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80),
                AppUtils.scaleWidth(80));
        linParams.rightMargin = AppUtils.scaleWidth(50);
        Button closeBtn = new Button(activity);
        closeBtn.setLayoutParams(linParams);
        closeBtn.setBackgroundResource(R.drawable.popup_close_btn_gray);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
            }
        });
        topLayout.addView(closeBtn);
        // INVISIBLE, unlike GONE, keeps the 80-unit slot, so the title is placed as in the
        // promotion dialog.
        closeBtn.setVisibility(View.INVISIBLE);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(671));
        SimpleDraweeView iconImage = new SimpleDraweeView(activity);
        iconImage.setLayoutParams(linParams);
        iconImage.setScaleType(ScaleType.FIT_XY);
        iconImage.setImageURI(Uri.parse(dialogImage));
        layout.addView(iconImage);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(300));
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        TextView bodyText = new TextView(activity);
        bodyText.setLayoutParams(linParams);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        bodyText.setGravity(Gravity.CENTER);
        bodyText.setText(dialogBody);
        bodyText.setTypeface(appData.typeface);
        bodyText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        bodyText.setLineSpacing(AppUtils.scaleWidth(46), 0.5f);
        layout.addView(bodyText);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(200));
        Button okBtn = new Button(activity);
        okBtn.setLayoutParams(linParams);
        okBtn.setText(activity.getString(R.string.download_now));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okBtn.setTypeface(appData.typeface);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setBackgroundResource(R.drawable.btn_green);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The press effect plays, then the chosen page opens while the dialog remains
                // open.
                AppUtils.playButtonEffect(activity, arg0);

                if (!AppUtils.isChineseLocale()) {
                    AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.app");
                } else {
                    AppUtils.openUrl(activity, "https://play.google.com/store/apps/details?id=com.example.app");
                }
            }
        });
        layout.addView(okBtn);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(130));
        Button moreBtn = new Button(activity);
        moreBtn.setLayoutParams(linParams);
        moreBtn.setText(activity.getString(R.string.see_details));
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        moreBtn.setTypeface(appData.typeface);
        moreBtn.setTextColor(ActivityCompat.getColor(activity, R.color.color_lt_brown));
        moreBtn.setTransformationMethod(null);
        moreBtn.setBackgroundColor(Color.TRANSPARENT);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);

                if (!AppUtils.isChineseLocale()) {
                    AppUtils.openUrl(activity, detailUrl);
                } else {
                    AppUtils.openUrl(activity, detailUrl);
                }
            }
        });
        layout.addView(moreBtn);

        try {
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Show the crazy cash dialog
     */
    public void showCrazyCashDialog(int duration) {
        // Announces a double-ticket event lasting duration seconds, shown in whole hours. The main
        // button dismisses the dialog, logs a hottime click for main, and opens a fixed event
        // page. The lower button dismisses it and stores the do_not_show_crazy_cash flag.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068),
                AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(300));
        linParams.leftMargin = AppUtils.scaleWidth(38);
        linParams.rightMargin = AppUtils.scaleWidth(38);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        layout.setLayoutParams(linParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.popup_contents_bg);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);

        // top layout
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(200));
        linParams.leftMargin = AppUtils.scaleWidth(8);
        linParams.rightMargin = AppUtils.scaleWidth(8);
        LinearLayout topLayout = new LinearLayout(activity);
        topLayout.setLayoutParams(linParams);
        topLayout.setBackgroundResource(R.drawable.popup_title_bg);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(topLayout);

        linParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        linParams.leftMargin = AppUtils.scaleWidth(180);
        linParams.rightMargin = AppUtils.scaleWidth(50);
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(linParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(activity.getString(R.string.cash_crazy));
        titleText.setTypeface(appData.typeface);
        titleText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        titleText.setLineSpacing(AppUtils.scaleWidth(60), 0.4f);
        topLayout.addView(titleText);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80),
                AppUtils.scaleWidth(80));
        linParams.rightMargin = AppUtils.scaleWidth(50);
        Button closeBtn = new Button(activity);
        closeBtn.setLayoutParams(linParams);
        closeBtn.setBackgroundResource(R.drawable.popup_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
            }
        });
        topLayout.addView(closeBtn);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062),
                AppUtils.scaleWidth(654));
        ImageView iconImage = new ImageView(activity);
        iconImage.setLayoutParams(linParams);
        iconImage.setScaleType(ScaleType.FIT_XY);
        iconImage.setImageResource(R.drawable.popup_crazycash_banner);
        layout.addView(iconImage);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(300));
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        TextView bodyText = new TextView(activity);
        bodyText.setLayoutParams(linParams);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        bodyText.setGravity(Gravity.CENTER);
        // Integer division turns seconds into whole hours: 7200 gives 2, 5400 gives 1, and
        // anything under 3600 gives 0.
        bodyText.setText(activity.getString(R.string.earn_double_tickets) + " " + (duration / 60) / 60 + " " + activity.getString(R.string.hour) + "\n" + activity.getString(R.string.hurry_before_event));
        bodyText.setTypeface(appData.typeface);
        bodyText.setTextColor(ActivityCompat.getColor(activity, R.color.color_brown));
        bodyText.setLineSpacing(AppUtils.scaleWidth(46), 0.5f);
        layout.addView(bodyText);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(200));
        Button okBtn = new Button(activity);
        okBtn.setLayoutParams(linParams);
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        okBtn.setTypeface(appData.typeface);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setBackgroundResource(R.drawable.btn_blue);
        // With padding removed, the event label can use the full 942 by 200 area, and the 60-unit
        // extra line spacing leaves room for a second line if the text wraps.
        okBtn.setPadding(0, 0, 0, 0);
        okBtn.setLineSpacing(AppUtils.scaleWidth(60), 0.3f);
        okBtn.setText(activity.getString(R.string.see_facebook_event));
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();

                AdLogger.getInstance().logClick("hottime", "main");

                AppUtils.openUrl(activity, "https://www.facebook.com/exampleapp/?utm_campaign=example_event&utm_source=example%20app&utm_medium=in%20house%20banner&utm_term=example_event");
            }
        });
        layout.addView(okBtn);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(942),
                AppUtils.scaleWidth(130));
        Button moreBtn = new Button(activity);
        moreBtn.setLayoutParams(linParams);
        moreBtn.setText(activity.getString(R.string.no_show_again));
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        moreBtn.setTypeface(appData.typeface);
        moreBtn.setTextColor(ActivityCompat.getColor(activity, R.color.color_lt_brown));
        moreBtn.setTransformationMethod(null);
        moreBtn.setBackgroundColor(Color.TRANSPARENT);
        moreBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
                appData.prefsEditor.putBoolean("do_not_show_crazy_cash", true);
                appData.prefsEditor.commit();
            }
        });
        layout.addView(moreBtn);

        try {
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Display the crazy cash bar
     */

    public void showCrazyBar() {

        // Only makes the bar visible. Its contents are whatever updateCrazyBar last set, or empty
        // before the first update.
        crazyCashLayout.post(new Runnable() {
            @Override
            public void run() {
                crazyCashLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Update the crazy cash bar
     */
    public void updateCrazyBar(final boolean isCrazyRank, final boolean isCrazyCash,
                               final long hotTimeSeconds) {

        // Redraws the crazy bar on the UI thread, posting through crazyRankText. With neither
        // event active it hides the whole bar; otherwise each pair is shown or hidden on its own.
        // The rank part shows the active booster's remaining time and the matching booster's name.
        // The cash part shows hotTimeSeconds plus a label. Any exception, such as a null
        // activeBooster, is printed and can leave the bar partly updated.
        crazyRankText.post(new Runnable() {
            @Override
            public void run() {
                if (!isCrazyRank && !isCrazyCash) {
                    // hideCrazyBar posts again, so the bar disappears one message later, not
                    // within this runnable.
                    hideCrazyBar();
                } else {
                    try {
                        crazyCashLayout.setVisibility(View.VISIBLE);

                        if (isCrazyRank) {
                            crazyRankIcon.setVisibility(View.VISIBLE);
                            crazyRankText.setVisibility(View.VISIBLE);

                            // set time
                            long[] timeLabels = AppUtils.splitDuration(appData.activeBooster.getRemainingSeconds());
                            // Only the minute and second fields are used, with a fixed leading 0
                            // on the minutes, so 3 minutes 9 seconds gives 03:09.
                            long minute = timeLabels[2];
                            long second = timeLabels[3];

                            String timeText;
                            if (second >= 10) {
                                timeText = "<font color='#ffffff'>0" + minute
                                        + ":" + second;
                            } else {
                                timeText = "<font color='#ffffff'>0" + minute
                                        + ":0" + second;
                            }

                            // The rank icon index follows the position in boosterItems, so boosterItems
                            // must not have more entries than rankIcons (4) when an item id matches.
                            for (int jj = 0; jj < appData.boosterItems.size(); jj++) {
                                // With a null item id, or no item matching it, the icon keeps
                                // whatever it showed before and the text holds only the time. Each
                                // matching item appends its name, and the last match sets the
                                // icon.
                                if (appData.activeBooster.getItemId() != null) {

                                    if (appData.boosterItems.get(jj).getId()
                                            .equals(appData.activeBooster.getItemId())) {
                                        crazyRankIcon
                                                .setImageResource(rankIcons[jj]);

                                        // When both bars are shown, the rank label is cut to 8
                                        // characters to save room; a shorter label is shown
                                        // whole.
                                        if (!isCrazyCash) {
                                            timeText += "</font> "
                                                    + "<font color='#7f7f7f'>"
                                                    + appData.boosterItems.get(jj).getName() + "</font>";
                                        } else {
                                            // Math.min keeps substring from throwing on names of 8
                                            // characters or fewer. A 12-character name keeps its
                                            // first 8, and a 5-character name stays whole.
                                            timeText += "</font> "
                                                    + "<font color='#7f7f7f'>"
                                                    + appData.boosterItems.get(jj).getName().substring(0,
                                                    Math.min(8, appData.boosterItems.get(jj).getName().length())) + "</font>";
                                        }
                                    }
                                }
                            }

                            crazyRankText.setText(Html.fromHtml(timeText));
                        } else {
                            // Hiding the rank pair lets the cash text take the full bar without
                            // the rank icon beside it.
                            crazyRankIcon.setVisibility(View.GONE);
                            crazyRankText.setVisibility(View.GONE);
                        }

                        if (isCrazyCash) {
                            crazyCashIcon.setVisibility(View.VISIBLE);
                            crazyCashText.setVisibility(View.VISIBLE);
                            long[] timeLabels = AppUtils.splitDuration(hotTimeSeconds);
                            long hour = timeLabels[1];
                            long minute = timeLabels[2];
                            long second = timeLabels[3];

                            String timeText = "";
                            // The crazy hotTimeSeconds timer is formatted as HH:MM:SS with two-digit fields,
                            // e.g. 1 h 5 min 9 s gives "01:05:09".
                            if (hour >= 10) {
                                timeText += "<font color='#ffffff'>" + hour;
                            } else {
                                timeText += "<font color='#ffffff'>0" + hour;
                            }
                            if (minute >= 10) {
                                timeText += ":" + minute;
                            } else {
                                timeText += ":0" + minute;
                            }
                            if (second >= 10) {
                                timeText += ":" + second;
                            } else {
                                timeText += ":0" + second;
                            }

                            // With the rank bar also shown, the hotTimeSeconds text keeps its 80-unit right
                            // gap from the rank icon; shown alone, it drops that margin and adds
                            // the "double tickets" label.
                            if (isCrazyRank) {
                                timeText += "</font> <font color='#7f7f7f'>"
                                        + activity.getString(R.string.cash_crazy)
                                        + "</font>";
                                // These params replace the ones set in buildCrazyBar on every
                                // update, and the text height becomes 80 units instead of the 75
                                // used at build time.
                                linParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        AppUtils.scaleWidth(80));
                                linParams.leftMargin = AppUtils.scaleWidth(25);
                                linParams.rightMargin = AppUtils
                                        .scaleWidth(80);
                                crazyCashText.setLayoutParams(linParams);
                            } else {
                                // Shown alone, the cash label adds the double_tickets string after
                                // cash_crazy, using room the rank pair would otherwise take.
                                timeText += "</font> <font color='#7f7f7f'>"
                                        + activity
                                        .getString(R.string.cash_crazy)
                                        + " "
                                        + activity
                                        .getString(R.string.double_tickets)
                                        + "</font>";
                                linParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.WRAP_CONTENT,
                                        AppUtils.scaleWidth(80));
                                linParams.leftMargin = AppUtils.scaleWidth(25);
                                crazyCashText.setLayoutParams(linParams);
                            }

                            crazyCashText.setText(Html.fromHtml(timeText));
                        } else {
                            // With only the rank event active, the cash pair is hidden and the
                            // rank icon and text come first in the bar.
                            crazyCashIcon.setVisibility(View.GONE);
                            crazyCashText.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Hide the crazy cash bar
     */
    public void hideCrazyBar() {

        // Posted updates run in the order they were queued, so a show queued earlier still runs
        // first and this hide wins.
        crazyCashLayout.post(new Runnable() {

            @Override
            public void run() {
                crazyCashLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Show the maintenance dialog
     */
    public void showMaintenanceDialog(String period) {

        // Shows a maintenance notice that cannot be cancelled, with the period text supplied by
        // the caller. Its only button dismisses the dialog and finishes the activity, so the user
        // cannot stay on the main screen.
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);
        dialog.setCancelable(false);

        linParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068),
                AppUtils.scaleWidth(900));
        linParams.leftMargin = AppUtils.scaleWidth(38);
        linParams.rightMargin = AppUtils.scaleWidth(38);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        layout.setLayoutParams(linParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.popup_contents_bg);

        // title
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linParams.topMargin = AppUtils.scaleWidth(60);
        linParams.leftMargin = AppUtils.scaleWidth(68);
        linParams.rightMargin = AppUtils.scaleWidth(68);
        TextView titleText = new TextView(activity);
        titleText.setLayoutParams(linParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(activity.getString(R.string.maintenance_title));
        titleText.setTypeface(appData.typeface);
        titleText.setTextColor(ActivityCompat.getColor(activity, R.color.color_black));
        layout.addView(titleText);

        // description
        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0, 1.0f);
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        TextView descText = new TextView(activity);
        descText.setLayoutParams(linParams);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        descText.setGravity(Gravity.CENTER);
        descText.setTypeface(appData.typeface);
        descText.setTextColor(ActivityCompat.getColor(activity, R.color.color_black));
        // The description, the period heading and the period are separated by blank lines, three
        // after the description and two after the heading.
        descText.setText(activity.getString(R.string.maintenance_desc) + "\n\n\n"
                + activity.getString(R.string.maintenance_period) + "\n\n" + period);
        layout.addView(descText);

        linParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(200));
        linParams.leftMargin = AppUtils.scaleWidth(60);
        linParams.rightMargin = AppUtils.scaleWidth(60);
        linParams.bottomMargin = AppUtils.scaleWidth(60);
        Button okBtn = new Button(activity);
        okBtn.setLayoutParams(linParams);
        okBtn.setText(activity.getString(R.string.ok));
        okBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okBtn.setTypeface(appData.typeface);
        okBtn.setTextColor(Color.WHITE);
        okBtn.setBackgroundResource(R.drawable.btn_green);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AppUtils.playButtonEffect(activity, arg0);
                dialog.dismiss();
                // The dialog is dismissed before finish, so it is not left attached to the window
                // of an activity that is closing.
                activity.finish();
            }
        });
        layout.addView(okBtn);

        // Any exception from show is swallowed, and then the notice does not appear.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

}
