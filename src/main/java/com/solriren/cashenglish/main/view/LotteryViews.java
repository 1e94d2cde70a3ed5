/*
 * Builds a lottery screen and four kinds of full-screen popups entirely in Java, then changes
 * which views are visible on each ball as results come in. buildLotteryScreen fills four five-slot
 * arrays (ball image, not-win icon, prize box, prize text), and showNotWinBall, revealBall and
 * showFinalBall read those arrays by ball index, so the screen must be built before any of them is
 * called. Taps on the back button and on the balls go to the hosting LotteryActivity, which is why
 * the context is cast to it. Each popup builder keeps its popup in a field and adds a tap listener
 * that detaches the popup and clears that field.
 */
package com.solriren.cashenglish.main.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.LotteryActivity;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

public class LotteryViews {

    /**
     * Supplies the shared typeface that every text view in these builders uses.
     */
    private AppState appState;
    private Context context;
    private LinearLayout root;
    /**
     * These popup fields each hold the most recent popup of their kind; the popup's own tap
     * listener sets the field back to null when it removes itself.
     */
    private LinearLayout rankWinnerPopup;
    private LinearLayout failPopup;
    private LinearLayout awesomePopup;
    /**
     * Scratch params shared by all builders. A new object is assigned before each child because a
     * view keeps the params object it is given, so editing a reused one would also resize views
     * that were already added.
     */
    private LinearLayout.LayoutParams linearParams;
    private RelativeLayout.LayoutParams relativeParams;
    private LinearLayout prizeWinnerPopup;
    /**
     * The four arrays below have one slot per ball, index 0 to 4. Only buildLotteryScreen fills
     * them, and the reveal methods index into them, so they hold nulls until the screen is built.
     */
    private ImageView ballImages[] = new ImageView[5];
    private ImageView notWinIcons[] = new ImageView[5];
    private LinearLayout prizeContainers[] = new LinearLayout[5];
    private TextView prizeTexts[] = new TextView[5];

    /**
     * The context is kept for every view created here. The back-button and ball listeners later
     * cast this same context to LotteryActivity, so it must be that activity.
     */
    public LotteryViews(Context context) {
        this.appState = AppState.getInstance();
        this.context = context;
    }

    /**
     * Builds the whole screen tree and returns its root: a vertical layout with a fixed-height
     * header above a scroll view that takes the rest of the height. It is the only method that
     * fills the per-ball arrays.
     */
    public LinearLayout buildLotteryScreen() {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        root = new LinearLayout(context);
        root.setLayoutParams(relativeParams);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ActivityCompat.getColor(context, R.color.color_yellow));
        { //Header
            // Every size in these builders goes through AppUtils.scaleWidth, so all dimensions are
            // given in the same design units and scaled the same way.
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
            LinearLayout header = new LinearLayout(context);
            header.setLayoutParams(linearParams);
            root.addView(header);
            { //Back Button
                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
                linearParams.leftMargin = AppUtils.scaleWidth(50);
                Button backButton = new Button(context);
                backButton.setLayoutParams(linearParams);
                backButton.setBackgroundResource(R.drawable.back_btn);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Leaving is allowed only after the activity reports that every winner has
                        // been shown. Otherwise a wrong-sound effect and a toast keep the user on
                        // the screen.
                        if (((LotteryActivity) context).allWinnersShown()) {
                            AppUtils.playButtonEffect(context, view);
                            ((LotteryActivity) context).finish();
                        } else {
                            AppUtils.playWrongEffect(context, view);
                            AppUtils.showToast(context, context.getString(R.string.you_must_open_all));
                        }
                    }
                });
                header.addView(backButton);
            }
            { //Lottery Title
                // Zero width with weight 1 gives the title all the space to the right of the back
                // button. The 150 right margin equals the button's 50 left margin plus its 100
                // width, so the text is centered across the full header width.
                linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                linearParams.rightMargin = AppUtils.scaleWidth(150);
                TextView text = new TextView(context);
                text.setLayoutParams(linearParams);
                text.setText(context.getString(R.string.lottery));
                text.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
                text.setGravity(Gravity.CENTER);
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
                text.setTypeface(appState.typeface);
                header.addView(text);
            }
        }
        { //Scroll View
            // Zero height with weight 1 makes the scroll view fill whatever height the 219-unit
            // header leaves.
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            ScrollView scrollView = new ScrollView(context);
            scrollView.setLayoutParams(linearParams);
            root.addView(scrollView);
            { //Scroll View Container
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout container = new LinearLayout(context);
                container.setLayoutParams(linearParams);
                // Children are added in this order: finished image (0), ticket row (1), board (2),
                // tap hint (3), ball row 1 (4), ball row 2 (5). The ball loop finds its rows by
                // these positions, so adding a child before the rows means those indexes must
                // change.
                container.setOrientation(LinearLayout.VERTICAL);
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                scrollView.addView(container);
                { //Finshed Image
                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1111), AppUtils.scaleWidth(220));
                    linearParams.topMargin = AppUtils.scaleWidth(60);
                    ImageView image = new ImageView(context);
                    image.setLayoutParams(linearParams);
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setImageResource(R.drawable.lottery_finished_img);
                    container.addView(image);
                }
                { //Ticket Number
                    // This row has the same 1111 width as the image above it and right gravity, so
                    // the ticket lines up with the image's right edge.
                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1111), AppUtils.scaleWidth(135));
                    linearParams.topMargin = AppUtils.scaleWidth(20);
                    LinearLayout layout = new LinearLayout(context);
                    layout.setLayoutParams(linearParams);
                    layout.setGravity(Gravity.RIGHT);
                    container.addView(layout);
                    { //Ticket Background
                        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(385), AppUtils.scaleWidth(135));
                        LinearLayout background = new LinearLayout(context);
                        background.setLayoutParams(linearParams);
                        background.setBackgroundResource(R.drawable.main_ticket_bg);
                        // INVISIBLE rather than GONE keeps the ticket's 135-unit slot in the
                        // layout even though nothing is drawn.
                        background.setVisibility(View.INVISIBLE);
                        layout.addView(background);
                        { //Lottery Number
                            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                            // The left margin of 142 and right margin of 26 leave 385 - 168 = 217
                            // units of the 385-wide ticket for the right-aligned number.
                            linearParams.leftMargin = AppUtils.scaleWidth(142);
                            linearParams.rightMargin = AppUtils.scaleWidth(26);
                            TextView text = new TextView(context);
                            text.setLayoutParams(linearParams);
                            text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
                            text.setTextColor(0xFF4F4F4F);
                            text.setText("10232");
                            text.setTypeface(appState.typeface);
                            background.addView(text);
                        }
                    }
                }
                { //Lottery Board
                    // A fixed 719 by 639 box, 50 below the ticket row and 90 above the tap hint.
                    // Its only child is the frame image, stretched to fill it.
                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(719), AppUtils.scaleWidth(639));
                    linearParams.topMargin = AppUtils.scaleWidth(50);
                    linearParams.bottomMargin = AppUtils.scaleWidth(90);
                    RelativeLayout board = new RelativeLayout(context);
                    board.setLayoutParams(linearParams);
                    container.addView(board);
                    {
                        //Board Background
                        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        ImageView background = new ImageView(context);
                        background.setLayoutParams(relativeParams);
                        background.setScaleType(ImageView.ScaleType.FIT_XY);
                        background.setImageResource(R.drawable.lottery_frame);
                        board.addView(background);
                    }
                }
                { //Tap To See
                    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams.bottomMargin = AppUtils.scaleWidth(100);
                    TextView text = new TextView(context);
                    text.setLayoutParams(linearParams);
                    text.setGravity(Gravity.CENTER);
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(48));
                    text.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
                    text.setText(context.getString(R.string.tap_to_see));
                    text.setTypeface(appState.typeface);
                    container.addView(text);
                }
                { // Balls Row 1
                    // Row 1 receives balls 0 and 1, and row 2 receives balls 2, 3 and 4. Each row
                    // is exactly one ball high (300).
                    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(300));
                    LinearLayout row = new LinearLayout(context);
                    row.setLayoutParams(linearParams);
                    row.setGravity(Gravity.CENTER);
                    container.addView(row);
                }
                { //Balls Row 2
                    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(300));
                    // The negative top margin pulls row 2 up by 50 units, so the two 300-high rows
                    // overlap.
                    linearParams.topMargin = AppUtils.scaleWidth(-50);
                    LinearLayout row = new LinearLayout(context);
                    row.setLayoutParams(linearParams);
                    row.setGravity(Gravity.CENTER);
                    container.addView(row);
                } //End Row 2
                // One drawable per ball, in the same order as the loop counter, so ball i always
                // shows the drawable at position i.
                final int resIds[] = {
                        R.drawable.lottery_ball_0,
                        R.drawable.lottery_ball_1,
                        R.drawable.lottery_ball_2,
                        R.drawable.lottery_ball_3,
                        R.drawable.lottery_ball_4,
                };
                for (int i = 0; 5 > i; i++) {
                    { //Lottry Ball Item
                        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(300));
                        // Every ball except the last in its row gets a 100-unit right gap. Row 1
                        // is ball 0 (gap) and ball 1 (none); row 2 is balls 2 and 3 (gap) and ball
                        // 4 (none). So the gaps fall only between balls and each row stays
                        // centered.
                        if (1 != i && 4 != i) {
                            linearParams.rightMargin = AppUtils.scaleWidth(100);
                        }
                        RelativeLayout item = new RelativeLayout(context);
                        item.setLayoutParams(linearParams);
                        // The two ball rows are the container's children at index 4 and 5
                        if (2 > i) {
                            ((LinearLayout)container.getChildAt(4)).addView(item);
                        } else {
                            ((LinearLayout)container.getChildAt(5)).addView(item);
                        }
                        {//Ball Shadow
                            // The 167-wide shadow at left 66 is centered in the 300-wide item
                            // ((300 - 167) / 2 = 66.5, rounded down). Top 276 plus height 24 puts
                            // its bottom exactly on the item's 300 edge.
                            relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(167), AppUtils.scaleWidth(24));
                            relativeParams.topMargin = AppUtils.scaleWidth(276);
                            relativeParams.leftMargin = AppUtils.scaleWidth(66);
                            ImageView shadow = new ImageView(context);
                            shadow.setLayoutParams(relativeParams);
                            shadow.setScaleType(ImageView.ScaleType.FIT_XY);
                            shadow.setImageResource(R.drawable.lottery_ball_shadow);
                            item.addView(shadow);
                        }
                        {//Ball
                            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The ball fills its item and is added after the shadow, so it draws
                            // on top of it.
                            ballImages[i] = new ImageView(context);
                            ballImages[i].setLayoutParams(relativeParams);
                            ballImages[i].setScaleType(ImageView.ScaleType.FIT_XY);
                            ballImages[i].setImageResource(resIds[i]);
                            // The view id is set to the ball index, so the click handler reads the
                            // tapped ball's index back from the view and passes it to showWinner.
                            ballImages[i].setId(i);
                            ballImages[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.playButtonEffect(context, view);
                                    ((LotteryActivity) context).showWinner(view.getId());
                                }
                            });
                            item.addView(ballImages[i]);
                        }
                        // The index is copied to a final local because the anonymous Runnable
                        // cannot capture the loop variable, which keeps changing.
                        final int ballIndex = i;
                        // Posting to the root delays the bounce until after this builder has
                        // returned, rather than starting it while the tree is still being
                        // assembled.
                        root.post(new Runnable() {
                            public void run() {
                                Animation bounceIn = AnimationUtils.loadAnimation(context, R.anim.bounce_lottery_result_ball);
                                ballImages[ballIndex].startAnimation(bounceIn);
                            }
                        });
                        {//Not Win Icon
                            // A 220 square at 40 offsets is centered in the 300 item (40 + 220 +
                            // 40 = 300). It starts GONE and is shown by the reveal methods;
                            // showFinalBall also swaps its image.
                            relativeParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(220), AppUtils.scaleWidth(220));
                            relativeParams.topMargin = AppUtils.scaleWidth(40);
                            relativeParams.leftMargin = AppUtils.scaleWidth(40);
                            notWinIcons[i] = new ImageView(context);
                            notWinIcons[i].setLayoutParams(relativeParams);
                            notWinIcons[i].setImageResource(R.drawable.lottery_not_win_icon);
                            notWinIcons[i].setScaleType(ImageView.ScaleType.FIT_XY);
                            notWinIcons[i].setVisibility(View.GONE);
                            item.addView(notWinIcons[i]);
                        }
                        {//Prize Container
                            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                            // The prize box covers the full item and stays GONE until a reveal.
                            // Its money icon and amount text stack vertically and are centered.
                            prizeContainers[i] = new LinearLayout(context);
                            prizeContainers[i].setLayoutParams(relativeParams);
                            prizeContainers[i].setGravity(Gravity.CENTER);
                            prizeContainers[i].setOrientation(LinearLayout.VERTICAL);
                            prizeContainers[i].setVisibility(View.GONE);
                            item.addView(prizeContainers[i]);
                            {//Prize Icon
                                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(120), AppUtils.scaleWidth(120));
                                linearParams.rightMargin = AppUtils.scaleWidth(10);
                                ImageView moneyIcon = new ImageView(context);
                                moneyIcon.setLayoutParams(linearParams);
                                moneyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                                moneyIcon.setImageResource(R.drawable.money_icon_brown);
                                prizeContainers[i].addView(moneyIcon);
                            }
                            {//Prize Number
                                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // The text stays empty until revealBall writes the formatted prize
                                // into it.
                                prizeTexts[i] = new TextView(context);
                                prizeTexts[i].setLayoutParams(linearParams);
                                prizeTexts[i].setGravity(Gravity.CENTER);
                                prizeTexts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
                                prizeTexts[i].setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
                                prizeTexts[i].setTypeface(appState.typeface);
                                prizeContainers[i].addView(prizeTexts[i]);
                            }
                        }
                    } //End Ball Item
                }
            }
        }
        // The caller attaches this root. From here on the per-ball arrays refer to views inside
        // it.
        return root;
    }

    /**
     * Builds a full-screen overlay for a prize winner that shows a congratulation line, a remote
     * profile image, the winner's name, the prize amount and two fixed message lines, stacked and
     * centered.
     */
    public LinearLayout buildWinnerPopup(String name, String profileImageUrl, int prize) {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        prizeWinnerPopup = new LinearLayout(context);
        prizeWinnerPopup.setLayoutParams(relativeParams);
        prizeWinnerPopup.setOrientation(LinearLayout.VERTICAL);
        prizeWinnerPopup.setBackgroundColor(0xEFFCD107);
        prizeWinnerPopup.setGravity(Gravity.CENTER);
        // The popup must be in a ViewGroup before it is tapped, because the listener removes it
        // through its parent. Clearing the field afterwards drops this object's reference to the
        // removed view.
        prizeWinnerPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup targetView = (ViewGroup)view.getParent();
                targetView.removeView(view);
                prizeWinnerPopup = null;
            }
        });
        {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.bottomMargin = AppUtils.scaleWidth(140);
            TextView congrats = new TextView(context);
            congrats.setLayoutParams(linearParams);
            congrats.setGravity(Gravity.CENTER);
            congrats.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            congrats.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            congrats.setText(context.getString(R.string.congraturations));
            congrats.setTypeface(appState.typeface);
            prizeWinnerPopup.addView(congrats);
        }
        {
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(120), AppUtils.scaleWidth(120));
            linearParams.bottomMargin = AppUtils.scaleWidth(26);
            // Fresco's SimpleDraweeView loads and displays the image for the URI it is given,
            // inside the 120 square set above.
            SimpleDraweeView profile = new SimpleDraweeView(context);
            profile.setLayoutParams(linearParams);
            profile.setScaleType(ImageView.ScaleType.FIT_CENTER);
            profile.setBackgroundResource(R.drawable.rank_profile_bg);
            // The URL is parsed as given, with no check before it is handed to the Fresco
            // view.
            profile.setImageURI(Uri.parse(profileImageUrl));
            prizeWinnerPopup.addView(profile);
        }
        {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.bottomMargin = AppUtils.scaleWidth(140);
            TextView nameText = new TextView(context);
            nameText.setLayoutParams(linearParams);
            nameText.setGravity(Gravity.CENTER);
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            nameText.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            nameText.setText(name);
            nameText.setTypeface(appState.typeface);
            prizeWinnerPopup.addView(nameText);
        }
        { //Prize Bar
            // The prize bar puts a 150 money icon and the amount side by side, centered in a
            // 150-high row.
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(150));
            linearParams.bottomMargin = AppUtils.scaleWidth(170);
            LinearLayout bar = new LinearLayout(context);
            bar.setLayoutParams(linearParams);
            bar.setGravity(Gravity.CENTER);
            prizeWinnerPopup.addView(bar);
            {
                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
                linearParams.rightMargin = AppUtils.scaleWidth(20);
                ImageView moneyIcon = new ImageView(context);
                moneyIcon.setLayoutParams(linearParams);
                moneyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                moneyIcon.setImageResource(R.drawable.money_icon_brown);
                bar.addView(moneyIcon);
            }
            {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView prizeText = new TextView(context);
                prizeText.setLayoutParams(linearParams);
                prizeText.setGravity(Gravity.CENTER);
                prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(120));
                prizeText.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
                // The prize int is first turned into its decimal string (for example 12500 becomes
                // "12500"). That string is passed to the formatter, and a plus sign is put in
                // front.
                prizeText.setText("+" + AppUtils.formatNumberWithCommas(""+prize));
                prizeText.setTypeface(appState.typeface);
                bar.addView(prizeText);
            }
        }
        {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.bottomMargin = AppUtils.scaleWidth(40);
            TextView superPrizeWinner = new TextView(context);
            superPrizeWinner.setLayoutParams(linearParams);
            superPrizeWinner.setGravity(Gravity.CENTER);
            superPrizeWinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
            superPrizeWinner.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            superPrizeWinner.setText(context.getString(R.string.supper_prize_winner));
            superPrizeWinner.setTypeface(appState.typeface);
            prizeWinnerPopup.addView(superPrizeWinner);
        }
        {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView contacted = new TextView(context);
            contacted.setLayoutParams(linearParams);
            contacted.setGravity(Gravity.CENTER);
            contacted.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
            contacted.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            contacted.setText(context.getString(R.string.cash_team_contacted_you));
            contacted.setTypeface(appState.typeface);
            prizeWinnerPopup.addView(contacted);
        }
        return prizeWinnerPopup;
    }

    /**
     * Builds the not-a-winner overlay. Modes 0, 1 and 2 select the message text, while the icon
     * only tells mode 0 apart from all other modes. Any other mode still gets the second icon but
     * leaves the message empty and the subtitle visible with no text.
     */
    public LinearLayout buildFailPopup(int mode) {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        failPopup = new LinearLayout(context);
        failPopup.setLayoutParams(relativeParams);
        failPopup.setOrientation(LinearLayout.VERTICAL);
        failPopup.setGravity(Gravity.CENTER);
        failPopup.setBackgroundColor(0xEFFCD107);
        // The same self-removing tap behavior as the winner popup: it must be attached to a
        // ViewGroup, and the field is cleared once it is removed.
        failPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup targetView = (ViewGroup)view.getParent();
                targetView.removeView(view);
                failPopup = null;
            }
        });

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView sorry = new TextView(context);
        sorry.setLayoutParams(linearParams);
        sorry.setGravity(Gravity.CENTER);
        sorry.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        sorry.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        sorry.setText(context.getString(R.string.sorry));
        sorry.setTypeface(appState.typeface);
        failPopup.addView(sorry);
        //Icon
        final ImageView icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The icon is added before its params exist, which fixes its position as the second child.
        // The branch below then sets its size and margins.
        failPopup.addView(icon);
        // Mode 0 uses a 250 icon with 120/140 margins, for 510 units of height. Every other mode
        // uses a 400 icon with 60/60 margins, for 520 units.
        if (0 == mode) {
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(250), AppUtils.scaleWidth(250));
            linearParams.topMargin = AppUtils.scaleWidth(120);
            linearParams.bottomMargin = AppUtils.scaleWidth(140);
            icon.setLayoutParams(linearParams);
            icon.setImageResource(R.drawable.lottery_fail_icon0);
        } else {
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(400), AppUtils.scaleWidth(400));
            linearParams.topMargin = AppUtils.scaleWidth(60);
            linearParams.bottomMargin = AppUtils.scaleWidth(60);
            icon.setLayoutParams(linearParams);
            icon.setImageResource(R.drawable.lottery_fail_icon1);
        }
        //Message Title
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Message and subtitle start without text. The switch after both are added fills them,
        // depending on the mode.
        linearParams.bottomMargin = AppUtils.scaleWidth(40);
        TextView message = new TextView(context);
        message.setLayoutParams(linearParams);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        message.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        message.setTypeface(appState.typeface);
        failPopup.addView(message);
        //Messag Subtitle
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView subTitle = new TextView(context);
        subTitle.setLayoutParams(linearParams);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        subTitle.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        subTitle.setTypeface(appState.typeface);
        failPopup.addView(subTitle);
        switch (mode) {
            case 0:
                message.setText(context.getString(R.string.not_mini_winner));
                // INVISIBLE rather than GONE keeps the subtitle's line reserved in mode 0, even
                // though nothing shows there.
                subTitle.setVisibility(View.INVISIBLE);
                break;
            case 1:
                message.setText(context.getString(R.string.not_weekly_ranker));
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(context.getString(R.string.see_leaderboard));
                break;
            case 2:
                message.setText(context.getString(R.string.not_oveall_ranker));
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(context.getString(R.string.see_leaderboard));
                break;
        }
        return failPopup;
    }

    /**
     * Builds the overlay for a rank prize: a congratulation line, the prize bar, then a message
     * and subtitle chosen by mode 0, 1 or 2. Any other mode leaves both texts empty. The amount is
     * formatted the same way as in buildWinnerPopup.
     */
    public LinearLayout buildRankPopup(int mode, int prize) {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rankWinnerPopup = new LinearLayout(context);
        rankWinnerPopup.setLayoutParams(relativeParams);
        rankWinnerPopup.setOrientation(LinearLayout.VERTICAL);
        rankWinnerPopup.setGravity(Gravity.CENTER);
        rankWinnerPopup.setBackgroundColor(0xEFFCD107);
        // Removes the popup from its parent on tap and clears the field. As with the other popups,
        // it must already be attached to a ViewGroup.
        rankWinnerPopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup targetView = (ViewGroup)view.getParent();
                targetView.removeView(view);
                rankWinnerPopup = null;
            }
        });
        {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearParams.bottomMargin = AppUtils.scaleWidth(150);
            TextView congrats = new TextView(context);
            congrats.setLayoutParams(linearParams);
            congrats.setGravity(Gravity.CENTER);
            congrats.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            congrats.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            congrats.setText(context.getString(R.string.congraturations));
            congrats.setTypeface(appState.typeface);
            rankWinnerPopup.addView(congrats);
        }
        {
            // Same 150-high bar as the winner popup, with a 150 bottom margin instead of 170.
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(150));
            linearParams.bottomMargin = AppUtils.scaleWidth(150);
            LinearLayout bar = new LinearLayout(context);
            bar.setLayoutParams(linearParams);
            bar.setGravity(Gravity.CENTER);
            rankWinnerPopup.addView(bar);
            {
                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(150), AppUtils.scaleWidth(150));
                linearParams.rightMargin = AppUtils.scaleWidth(20);
                ImageView moneyIcon = new ImageView(context);
                moneyIcon.setLayoutParams(linearParams);
                moneyIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                moneyIcon.setImageResource(R.drawable.money_icon_brown);
                bar.addView(moneyIcon);
            }
            {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView prizeText = new TextView(context);
                prizeText.setLayoutParams(linearParams);
                prizeText.setGravity(Gravity.CENTER);
                prizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(120));
                prizeText.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
                // For example, a prize of 0 becomes the string "0" before formatting, then gets
                // the plus sign in front.
                prizeText.setText("+" + AppUtils.formatNumberWithCommas(""+prize));
                prizeText.setTypeface(appState.typeface);
                bar.addView(prizeText);
            }
        }
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.scaleWidth(40);
        TextView message = new TextView(context);
        message.setLayoutParams(linearParams);
        message.setGravity(Gravity.CENTER);
        message.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        message.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        message.setTypeface(appState.typeface);
        rankWinnerPopup.addView(message);
        {
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView subTitle = new TextView(context);
            subTitle.setLayoutParams(linearParams);
            subTitle.setGravity(Gravity.CENTER);
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
            subTitle.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
            subTitle.setTypeface(appState.typeface);
            rankWinnerPopup.addView(subTitle);
            // The switch runs after both text views are added, so setText here updates views that
            // are already in the popup. Modes 1 and 2 share the leaderboard subtitle.
            switch (mode) {
                case 0:
                    message.setText(context.getString(R.string.your_mini_winner));
                    subTitle.setText(context.getString(R.string.go_to_my_cash));
                    break;
                case 1:
                    message.setText(context.getString(R.string.your_weekly_winner));
                    subTitle.setText(context.getString(R.string.see_leaderboard));
                    break;
                case 2:
                    message.setText(context.getString(R.string.your_overall_winner));
                    subTitle.setText(context.getString(R.string.see_leaderboard));
                    break;
            }
        }
        return rankWinnerPopup;
    }

    /**
     * Builds the bonus-reward overlay. bonusType indexes AppUtils.boostIcons, so it must be a
     * valid index into that array. The caption joins quantity and title: quantity 3 with title
     * "Hints" gives "X3 Hints", and a null title is joined as the text null by Java string
     * concatenation.
     */
    public LinearLayout buildAwesomePopup(int bonusType, String customTitle, int quantity) {
        relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        awesomePopup = new LinearLayout(context);
        awesomePopup.setLayoutParams(relativeParams);
        awesomePopup.setOrientation(LinearLayout.VERTICAL);
        awesomePopup.setGravity(Gravity.CENTER);
        awesomePopup.setBackgroundColor(0xEFFCD107);
        // Removes the popup from its parent on tap and clears awesomePopup. The popup must be
        // attached to a ViewGroup before it is tapped.
        awesomePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup targetView = (ViewGroup)view.getParent();
                targetView.removeView(view);
                awesomePopup = null;
            }
        });

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView title = new TextView(context);
        title.setLayoutParams(linearParams);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        title.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        title.setText(context.getString(R.string.awsome));
        title.setTypeface(appState.typeface);
        awesomePopup.addView(title);

        // A 300 square icon with 100 units of space above and below, between the title and the
        // caption.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(300));
        linearParams.topMargin = AppUtils.scaleWidth(100);
        linearParams.bottomMargin = AppUtils.scaleWidth(100);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setLayoutParams(linearParams);
        image.setImageResource(AppUtils.boostIcons[bonusType]);
        awesomePopup.addView(image);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.scaleWidth(40);
        TextView typeText = new TextView(context);
        typeText.setLayoutParams(linearParams);
        typeText.setGravity(Gravity.CENTER);
        typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        typeText.setText("X" + quantity + " " + customTitle);
        typeText.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        typeText.setTypeface(appState.typeface);
        awesomePopup.addView(typeText);

        return awesomePopup;
    }

    /**
     * ballIndex must be 0 to 4. The ball image is hidden and the not-win icon is shown in its place.
     */
    public void showNotWinBall(int ballIndex) {
        // All three layers of the item are set here, so the result does not depend on which of
        // them an earlier call made visible.
        ballImages[ballIndex].setVisibility(View.INVISIBLE);
        prizeContainers[ballIndex].setVisibility(View.INVISIBLE);
        notWinIcons[ballIndex].setVisibility(View.VISIBLE);
    }

    /**
     * Reveals one ball. If won, the prize box is shown; otherwise the not-win icon is shown. The
     * ball image is hidden in both cases. The prize text is written and the animation is started
     * on the prize box whatever the value of won.
     */
    public void revealBall(int ballIndex, int prize, boolean won) {
        if (won) {
            ballImages[ballIndex].setVisibility(View.INVISIBLE);
            prizeContainers[ballIndex].setVisibility(View.VISIBLE);
            notWinIcons[ballIndex].setVisibility(View.INVISIBLE);
        } else {
            ballImages[ballIndex].setVisibility(View.INVISIBLE);
            prizeContainers[ballIndex].setVisibility(View.INVISIBLE);
            notWinIcons[ballIndex].setVisibility(View.VISIBLE);
        }
        // Same formatting path as the popups: prize 12500 is passed as "12500", but here no plus
        // sign is added.
        prizeTexts[ballIndex].setText(AppUtils.formatNumberWithCommas(""+prize));
        Animation bounceIn = AnimationUtils.loadAnimation(context, R.anim.enter_from_bottom);
        // An infinite repeat count makes the animation keep replaying rather than stop after one
        // pass.
        bounceIn.setRepeatCount(Animation.INFINITE);
        bounceIn.setRepeatMode(-1);
        prizeContainers[ballIndex].startAnimation(bounceIn);
    }

    /**
     * Resolves the fifth ball (index 4) to a bonus. A value of -1 shows an error toast and leaves
     * the ball unchanged. Any other value must index AppUtils.boostIcons, and that icon replaces
     * the not-win image in the slot.
     */
    public void showFinalBall(int boostType) {
        if (-1 == boostType) {
            AppUtils.showToast(context, "Error - Unknown item");
        } else {
            ballImages[4].setVisibility(View.INVISIBLE);
            prizeContainers[4].setVisibility(View.INVISIBLE);
            notWinIcons[4].setVisibility(View.VISIBLE);
            // The not-win icon view now holds the bonus image, and nothing here restores it. A
            // later showNotWinBall(4) or a lost revealBall on index 4 would therefore show this
            // bonus icon.
            notWinIcons[4].setImageResource(AppUtils.boostIcons[boostType]);
        }
    }

}
