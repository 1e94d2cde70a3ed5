/*
 * Builds the wallet screen and its chain of dialogs entirely in code, sizing every view through
 * AppUtils.scaleWidth and handing finished actions back to the WalletActivity that serves as the
 * context. createContentView returns the main layout: three cash figures, a history list and a
 * withdraw button. The withdraw button starts a chain of dialogs. The amount dialog moves cash in
 * steps of 10 from a working balance into withdrawTotal. The method dialog stores the chosen
 * option's code in selectedMethod. The email dialog passes method, total and address to the
 * activity and then resets both values. The fields withdrawTotal, selectedMethod and
 * availableBalance carry state from one dialog to the next, and the stored label views and adapter
 * let refreshBalances and refreshHistory update the screen after it is built. The redeem and
 * completion dialogs stand alone and touch none of that state.
 */
package com.solriren.cashenglish.main.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.WalletActivity;
import com.solriren.cashenglish.main.adapter.WalletHistoryAdapter;
import com.solriren.cashenglish.main.model.HistoryEntry;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

/**
 * Creates and changes Android views and dialogs, so every method here must run on the main thread.
 * One instance keeps state across several dialogs, so the withdraw flow depends on the same
 * builder opening each step.
 */
public class WalletViewBuilder {

    /**
     * Used both to create views and, inside click handlers, as a WalletActivity for finish,
     * redeemPrize and withdraw. Any other kind of context builds the views but throws a
     * ClassCastException on the first of those clicks.
     */
    private Context context;
    /**
     * The AppState singleton, fetched once. currentUser, typeface and withdrawOptions are read
     * from it each time a view or dialog is built, so each build shows the state of that moment.
     */
    private AppState appData;
    private LinearLayout rootLayout;
    /**
     * Holds name labels indexed by position in withdrawOptions, not by row order. The array is
     * replaced on every showMethodDialog. Click handlers use these labels as the view to attach
     * the button or error sound to.
     */
    private TextView[] optionNameViews;
    /**
     * Holds check icons with the same indexing as optionNameViews. A slot is null when its option
     * belongs to neither listed category. The row click handlers switch icons between checkon and
     * checkoff.
     */
    private ImageView[] methodCheckIcons;
    /**
     * This field and the two below are assigned only when createContentView gets past its
     * null-user check. refreshBalances writes to all three.
     */
    private TextView balanceView;
    private TextView processingView;
    private TextView cashedOutView;
    /**
     * Set by createContentView for the history ListView. It stays null if that method never ran or
     * returned early, which is why refreshHistory checks it.
     */
    private WalletHistoryAdapter historyAdapter;
    /**
     * Scratch RelativeLayout params, reused for the root layout and then for the two children of
     * the withdraw row.
     */
    private RelativeLayout.LayoutParams balanceRowParams;
    /**
     * Scratch params shared by every build step. A view keeps the exact params object it is given,
     * so a new instance is always created before margins are set for the next view. Changing the
     * old object would move a view that is already placed.
     */
    private LinearLayout.LayoutParams linearParams;
    /**
     * Amount chosen for withdrawal, always a multiple of 10 because only the +$10 button raises
     * it. It is reset to 0 when the amount dialog opens and again after withdraw is called.
     */
    private int withdrawTotal;
    /**
     * Code of the chosen withdraw option. An empty string means nothing is chosen, and the method
     * dialog's continue button refuses to proceed in that case.
     */
    private String selectedMethod;

    /**
     * Sets the withdraw state to empty. No views exist until createContentView is called.
     */
    public WalletViewBuilder(Context context) {
        this.withdrawTotal = 0;
        this.selectedMethod = "";
        this.appData = AppState.getInstance();
        this.context = context;
    }

    /**
     * Builds the screen from top to bottom: title bar, a summary row with balance, processing and
     * cashed-out figures, a history title, a list that fills the remaining height, and the
     * withdraw row. The caller owns the returned root. Calling this again replaces the stored
     * labels and adapter, so later refreshes reach only the newest views.
     */
    public LinearLayout createContentView(ArrayList<HistoryEntry> historyEntries) {
        // Fills the parent in both directions. The same field is reused further down for the
        // withdraw row's children.
        balanceRowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(balanceRowParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The same opaque grey is used below as the history list's divider, so the dividers match
        // the screen background.
        rootLayout.setBackgroundColor(0xffebebeb);

        // With no currentUser, only the empty grey root is returned. balanceView,
        // processingView, cashedOutView and historyAdapter stay unset in that case.
        if (appData.currentUser == null) {
            return rootLayout;
        }

        // top menu layout
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));

        LinearLayout topMenu = new LinearLayout(context);
        topMenu.setLayoutParams(linearParams);
        topMenu.setBackgroundResource(R.drawable.title_bg_default);

        rootLayout.addView(topMenu);

        // back button
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
        // The back button takes 100 scaled units of width plus a 50 left margin, 150 in all.
        linearParams.leftMargin = AppUtils.scaleWidth(50);

        Button backButton = new Button(context);
        backButton.setLayoutParams(linearParams);
        backButton.setBackgroundResource(R.drawable.back_btn);
        // On tap, plays the button effect and then finishes the activity. This closes the screen
        // without any withdraw state being sent.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // close the wallet screen
                AppUtils.playButtonEffect(context, v);
                ((WalletActivity) context).finish();
            }
        });
        topMenu.addView(backButton);

        // title text
        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        linearParams.rightMargin = AppUtils.scaleWidth(150);

        TextView myCashText = new TextView(context);
        myCashText.setLayoutParams(linearParams);
        myCashText.setText(context.getString(R.string.my_cash));
        myCashText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
        myCashText.setGravity(Gravity.CENTER);
        myCashText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        myCashText.setTypeface(appData.typeface);

        topMenu.addView(myCashText);

        // my balance
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(330));
        linearParams.leftMargin = AppUtils.scaleWidth(66);
        linearParams.rightMargin = AppUtils.scaleWidth(66);
        linearParams.topMargin = AppUtils.scaleWidth(120);

        LinearLayout myBalanceLayout = new LinearLayout(context);
        myBalanceLayout.setLayoutParams(linearParams);
        myBalanceLayout.setGravity(Gravity.CENTER);

        rootLayout.addView(myBalanceLayout);

        // A fixed 756-wide grey panel holding the balance and processing columns with an arrow
        // between them. The cashed-out column is added next to the panel, not inside it.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(756), AppUtils.scaleWidth(330));

        LinearLayout balanceLayout = new LinearLayout(context);
        balanceLayout.setLayoutParams(linearParams);
        balanceLayout.setBackgroundResource(R.drawable.wallet_mycash_table_bg_gray);
        balanceLayout.setGravity(Gravity.CENTER);

        myBalanceLayout.addView(balanceLayout);

        // Both panel columns use width 0 and weight 1, so they split what remains of the 756 after
        // the 30-wide arrow.
        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout balanceTitleLayout = new LinearLayout(context);
        balanceTitleLayout.setLayoutParams(linearParams);
        balanceTitleLayout.setOrientation(LinearLayout.VERTICAL);
        balanceTitleLayout.setGravity(Gravity.CENTER);

        balanceLayout.addView(balanceTitleLayout);


        // The caption wraps its text, and its 30 bottom margin separates it from the framed figure
        // below.
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.scaleWidth(30);

        TextView balanceText = new TextView(context);
        balanceText.setLayoutParams(linearParams);
        balanceText.setText(context.getString(R.string.balance));
        balanceText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        balanceText.setGravity(Gravity.CENTER);
        balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        balanceText.setTypeface(appData.typeface);

        balanceTitleLayout.addView(balanceText);

        // Framed box 300 by 165 that centres the figure text inside it. The same size is used for
        // all three figures here and in the withdraw dialog.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(165));

        LinearLayout balancePriceLayer = new LinearLayout(context);
        balancePriceLayer.setLayoutParams(linearParams);
        balancePriceLayer.setGravity(Gravity.CENTER);
        balancePriceLayer.setBackgroundResource(R.drawable.wallet_mycash_table_bg);

        balanceTitleLayout.addView(balancePriceLayer);

        // balance price icon (created but not shown)
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));

        ImageView balancePriceIcon = new ImageView(context);
        balancePriceIcon.setLayoutParams(linearParams);
        balancePriceIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        balancePriceIcon.setImageResource(R.drawable.money_icon);

        // A fixed 130 width, with the text aligned right inside it, keeps the dollar figures
        // aligned from box to box.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(130), LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.leftMargin = AppUtils.scaleWidth(10);

        // Kept in a field so refreshBalances can rewrite it. The text is a dollar sign followed by
        // whatever getBalance returns, concatenated as a string.
        balanceView = new TextView(context);
        balanceView.setLayoutParams(linearParams);
        balanceView.setText("$" + appData.currentUser.getBalance());
        balanceView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        balanceView.setGravity(Gravity.CENTER | Gravity.RIGHT);
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        balanceView.setTypeface(appData.typeface);

        balancePriceLayer.addView(balanceView);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(30), AppUtils.scaleWidth(30));
        // The top margin of 42 shifts the 30-high arrow down within the panel row, away from where
        // centring alone would put it.
        linearParams.topMargin = AppUtils.scaleWidth(42);

        ImageView arrowImage = new ImageView(context);
        arrowImage.setLayoutParams(linearParams);
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowImage.setImageResource(R.drawable.wallet_arrow_green);

        balanceLayout.addView(arrowImage);

        // Second panel column, built the same way as the balance column.
        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        LinearLayout processingTitleLayout = new LinearLayout(context);
        processingTitleLayout.setLayoutParams(linearParams);
        processingTitleLayout.setOrientation(LinearLayout.VERTICAL);
        processingTitleLayout.setGravity(Gravity.CENTER);

        balanceLayout.addView(processingTitleLayout);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.scaleWidth(30);

        TextView proccessingText = new TextView(context);
        proccessingText.setLayoutParams(linearParams);
        proccessingText.setText(context.getString(R.string.processing));
        proccessingText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        proccessingText.setGravity(Gravity.CENTER);
        proccessingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        proccessingText.setTypeface(appData.typeface);

        processingTitleLayout.addView(proccessingText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(165));

        LinearLayout processingPriceLayer = new LinearLayout(context);
        processingPriceLayer.setLayoutParams(linearParams);
        processingPriceLayer.setGravity(Gravity.CENTER);
        processingPriceLayer.setBackgroundResource(R.drawable.wallet_mycash_table_bg);

        processingTitleLayout.addView(processingPriceLayer);

        // processing price icon (created but not shown)
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));

        ImageView processingPriceIcon = new ImageView(context);
        processingPriceIcon.setLayoutParams(linearParams);
        processingPriceIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        processingPriceIcon.setImageResource(R.drawable.money_icon);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(130), LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.leftMargin = AppUtils.scaleWidth(10);

        // Stored in a field for refreshBalances. It is drawn in light green, unlike the black
        // balance figure.
        processingView = new TextView(context);
        processingView.setLayoutParams(linearParams);
        processingView.setText("$" + appData.currentUser.getProcessingCash());
        processingView.setTextColor(ContextCompat.getColor(context, R.color.color_lt_green));
        processingView.setGravity(Gravity.CENTER | Gravity.RIGHT);
        processingView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        processingView.setTypeface(appData.typeface);

        processingPriceLayer.addView(processingView);

        // cashed out layout
        linearParams = new LinearLayout.LayoutParams(0, AppUtils.scaleWidth(330), 1);

        LinearLayout cashedTitleLayout = new LinearLayout(context);
        cashedTitleLayout.setLayoutParams(linearParams);
        cashedTitleLayout.setOrientation(LinearLayout.VERTICAL);
        cashedTitleLayout.setGravity(Gravity.CENTER | Gravity.RIGHT);

        myBalanceLayout.addView(cashedTitleLayout);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.scaleWidth(30);

        TextView cashedText = new TextView(context);
        cashedText.setLayoutParams(linearParams);
        cashedText.setText(context.getString(R.string.cashed_out));
        cashedText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        cashedText.setGravity(Gravity.CENTER);
        cashedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        cashedText.setTypeface(appData.typeface);

        cashedTitleLayout.addView(cashedText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(165));

        LinearLayout cashedPriceLayer = new LinearLayout(context);
        cashedPriceLayer.setLayoutParams(linearParams);
        cashedPriceLayer.setGravity(Gravity.CENTER);
        cashedPriceLayer.setBackgroundResource(R.drawable.wallet_mycash_table_bg);

        cashedTitleLayout.addView(cashedPriceLayer);

        // cashed price icon (created but not shown)
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));

        ImageView cashedPriceIcon = new ImageView(context);
        cashedPriceIcon.setLayoutParams(linearParams);
        cashedPriceIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        cashedPriceIcon.setImageResource(R.drawable.money_icon);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(130), LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.leftMargin = AppUtils.scaleWidth(10);

        // Stored in a field for refreshBalances. It is drawn in red and at text size 50, slightly
        // larger than the 46 of the other two figures.
        cashedOutView = new TextView(context);
        cashedOutView.setLayoutParams(linearParams);
        cashedOutView.setText("$" + appData.currentUser.getCashedOut());
        cashedOutView.setTextColor(ContextCompat.getColor(context, R.color.color_red));
        cashedOutView.setGravity(Gravity.CENTER | Gravity.RIGHT);
        cashedOutView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
        cashedOutView.setTypeface(appData.typeface);

        cashedPriceLayer.addView(cashedOutView);

        // history layout
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(190));
        linearParams.leftMargin = AppUtils.scaleWidth(66);
        linearParams.rightMargin = AppUtils.scaleWidth(66);

        TextView historyText = new TextView(context);
        historyText.setLayoutParams(linearParams);
        historyText.setText(context.getString(R.string.history));
        historyText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        historyText.setGravity(Gravity.CENTER_VERTICAL);
        historyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        historyText.setTypeface(appData.typeface);

        rootLayout.addView(historyText);


        // Height 0 with weight 1 gives the list container whatever vertical space the fixed-height
        // blocks leave. The history then scrolls inside it and cannot push the withdraw row off
        // screen.
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        linearParams.leftMargin = AppUtils.scaleWidth(66);
        linearParams.rightMargin = AppUtils.scaleWidth(66);

        LinearLayout listLayout = new LinearLayout(context);
        listLayout.setLayoutParams(linearParams);
        listLayout.setBackgroundResource(R.drawable.wallet_table_bg);

        rootLayout.addView(listLayout);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The 12 top and bottom margins keep the list rows inside the rounded table background of
        // the container.
        linearParams.topMargin = AppUtils.scaleWidth(12);
        linearParams.bottomMargin = AppUtils.scaleWidth(12);

        ListView historyListView = new ListView(context);
        historyListView.setLayoutParams(linearParams);
        // Dividers 4 units high in the screen's background grey make each history row look like a
        // separate card.
        historyListView.setDivider(new ColorDrawable(0xffebebeb));
        historyListView.setDividerHeight(AppUtils.scaleWidth(4));

        listLayout.addView(historyListView);

        // The adapter is kept in a field so refreshHistory can notify it.
        historyAdapter = new WalletHistoryAdapter(context, historyEntries);

        // sets the adapter
        historyListView.setAdapter(historyAdapter);

        // withdraw cash
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(270));
        linearParams.leftMargin = AppUtils.scaleWidth(66);
        linearParams.rightMargin = AppUtils.scaleWidth(66);
        linearParams.topMargin = AppUtils.scaleWidth(50);
        linearParams.bottomMargin = AppUtils.scaleWidth(126);

        RelativeLayout withdrawCashLayout = new RelativeLayout(context);
        withdrawCashLayout.setLayoutParams(linearParams);
        // Clipping is turned off on both the row and the root, so a child drawn past the row's
        // bounds is still shown in full instead of being cut at the edge.
        withdrawCashLayout.setClipChildren(false);

        rootLayout.setClipChildren(false);
        rootLayout.addView(withdrawCashLayout);

        // Text bar 1032 wide and 165 high, pushed down 24 so it sits roughly centred against the
        // 270-high button beside it.
        balanceRowParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(1032), AppUtils.scaleWidth(165));
        balanceRowParams.topMargin = AppUtils.scaleWidth(24);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setLayoutParams(balanceRowParams);
        textLayout.setBackgroundResource(R.drawable.wallet_withraw_text_bg);
        textLayout.setGravity(Gravity.CENTER_VERTICAL);

        withdrawCashLayout.addView(textLayout);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linearParams.leftMargin = AppUtils.scaleWidth(40);
        linearParams.rightMargin = AppUtils.scaleWidth(20);

        TextView textViewWithdraw = new TextView(context);
        textViewWithdraw.setLayoutParams(linearParams);
        textViewWithdraw.setText(context.getString(R.string.withdraw_cash));
        textViewWithdraw.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        textViewWithdraw.setGravity(Gravity.CENTER_VERTICAL);
        textViewWithdraw.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        textViewWithdraw.setTypeface(appData.typeface);

        textLayout.addView(textViewWithdraw);

        // Adds two grey arrows after the label.
        for(int i = 0; 2 > i; i++){
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(30), AppUtils.scaleWidth(30));
            linearParams.leftMargin = AppUtils.scaleWidth(20);

            ImageView arrowImageView = new ImageView(context);
            arrowImageView.setLayoutParams(linearParams);
            arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            arrowImageView.setImageResource(R.drawable.wallet_arrow_gray);

            textLayout.addView(arrowImageView);
        }

        // withdraw button
        balanceRowParams = new RelativeLayout.LayoutParams(AppUtils.scaleWidth(270), AppUtils.scaleWidth(270));
        balanceRowParams.leftMargin = AppUtils.scaleWidth(840);

        Button withdrawButton = new Button(context);
        withdrawButton.setLayoutParams(balanceRowParams);
        withdrawButton.setBackgroundResource(R.drawable.wallet_withraw_btn);
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // withdraw cash
                AppUtils.playButtonEffect(context, v);
                // Opens the amount dialog, the first step of the withdraw chain.
                showWithdrawDialog();
            }
        });

        withdrawCashLayout.addView(withdrawButton);

        return rootLayout;
    }

    /**
     * Shows a dialog asking for a comment and sends itemId and the comment to the activity's
     * redeemPrize. itemId is passed through unchanged, and no withdraw field is read or changed.
     */
    public void showRedeemDialog(final int itemId) {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        // dialog_default must contain a LinearLayout with id main_layout. Otherwise the cast or
        // the calls on it below throw.
        dialog.setContentView(R.layout.dialog_default);

        // Content area 1078 by 870.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(870));

        // main layout
        LinearLayout dialogMainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        dialogMainLayout.setLayoutParams(linearParams);
        dialogMainLayout.setBackgroundColor(Color.WHITE);
        dialogMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        dialogMainLayout.setOrientation(LinearLayout.VERTICAL);
        // The drawable set here replaces the white colour set two lines above as the background.
        dialogMainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        // Title bar 1062 wide, slightly narrower than the 1078 content area.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));

        // title bar
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(linearParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundResource(R.drawable.popup_title_bg);

        dialogMainLayout.addView(titleLayout);

        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // A left margin of 130 balances the close button's 80 width plus 50 right margin, so the
        // title is centred across the bar.
        linearParams.leftMargin = AppUtils.scaleWidth(130);

        TextView titleText = new TextView(context);
        titleText.setLayoutParams(linearParams);
        titleText.setText(context.getString(R.string.redeem));
        titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
        titleText.setTypeface(appData.typeface);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));

        titleLayout.addView(titleText);

        // close button
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
        linearParams.rightMargin = AppUtils.scaleWidth(50);

        Button closeButton = new Button(context);
        closeButton.setLayoutParams(linearParams);
        closeButton.setBackgroundResource(R.drawable.popup_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                // Closes the dialog without calling redeemPrize.
                dialog.dismiss();
            }
        });

        titleLayout.addView(closeButton);

        // body text
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(130));
        linearParams.leftMargin = AppUtils.scaleWidth(78);
        linearParams.rightMargin = AppUtils.scaleWidth(78);
        linearParams.topMargin = AppUtils.scaleWidth(50);

        TextView bodyText = new TextView(context);
        bodyText.setLayoutParams(linearParams);
        bodyText.setText(context.getString(R.string.please_comment));
        bodyText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        bodyText.setTypeface(appData.typeface);
        bodyText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(42));

        dialogMainLayout.addView(bodyText);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(166));
        linearParams.leftMargin = AppUtils.scaleWidth(78);
        linearParams.rightMargin = AppUtils.scaleWidth(78);

        // Declared final so the OK listener can read its text when tapped.
        final EditText inputText = new EditText(context);
        inputText.setLayoutParams(linearParams);
        inputText.setHint("\"THANK YOU CASH ENGLISH!\"");

        inputText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        inputText.setPadding(AppUtils.scaleWidth(30), 0, AppUtils.scaleWidth(30), 0);
        inputText.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
        // Single-line input, so pressing Enter cannot add a newline to the comment.
        inputText.setSingleLine(true);
        inputText.setMaxLines(1);

        dialogMainLayout.addView(inputText);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(228));
        linearParams.leftMargin = AppUtils.scaleWidth(78);
        linearParams.rightMargin = AppUtils.scaleWidth(78);
        linearParams.bottomMargin = AppUtils.scaleWidth(40);
        linearParams.topMargin = AppUtils.scaleWidth(50);

        Button okButton = new Button(context);
        okButton.setLayoutParams(linearParams);
        okButton.setText(context.getString(R.string.ok));
        okButton.setTextColor(Color.WHITE);
        okButton.setTypeface(appData.typeface);
        okButton.setBackgroundResource(R.drawable.btn_green);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // redeem; an empty comment becomes "THANK YOU CASH ENGLISH!"
                AppUtils.playButtonEffect(context, v);

                String userComment = inputText.getText().toString();
                if(userComment.equals(""))
                    userComment = "\"THANK YOU CASH ENGLISH!\"";
                ((WalletActivity) context).redeemPrize(itemId, userComment);
                dialog.dismiss();
            }
        });

        dialogMainLayout.addView(okButton);

        // Any exception from show is discarded, so the caller gets no sign that the dialog did not
        // appear.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * The whole build is inside the try. Any failure, including a missing currentUser, means the
     * dialog silently never opens.
     */
    public void showWithdrawDialog() {
        try {
            final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
            dialog.setContentView(R.layout.dialog_default);

            // Same 1078 by 870 content area as the redeem dialog.
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(870));

            LinearLayout dialogMainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
            dialogMainLayout.setLayoutParams(linearParams);
            dialogMainLayout.setBackgroundColor(Color.WHITE);
            dialogMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            dialogMainLayout.setOrientation(LinearLayout.VERTICAL);
            dialogMainLayout.setBackgroundResource(R.drawable.popup_contents_bg);


            // title setting
            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
            LinearLayout titleLayout = new LinearLayout(context);
            titleLayout.setLayoutParams(linearParams);
            titleLayout.setOrientation(LinearLayout.HORIZONTAL);
            titleLayout.setGravity(Gravity.CENTER_VERTICAL);
            titleLayout.setBackgroundResource(R.drawable.popup_title_bg);
            dialogMainLayout.addView(titleLayout);

            linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            // Same 130 left margin, balancing the close button's 80 plus 50.
            linearParams.leftMargin = AppUtils.scaleWidth(130);
            TextView titleText = new TextView(context);
            titleText.setLayoutParams(linearParams);
            titleText.setText(context.getString(R.string.withdraw_cash));
            titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
            titleText.setTypeface(appData.typeface);
            titleText.setGravity(Gravity.CENTER);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));

            titleLayout.addView(titleText);


            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
            linearParams.rightMargin = AppUtils.scaleWidth(50);

            Button closeButton = new Button(context);
            closeButton.setLayoutParams(linearParams);
            closeButton.setBackgroundResource(R.drawable.popup_close_btn);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.playButtonEffect(context, v);
                    // Closing here keeps withdrawTotal at whatever was reached. Reopening the
                    // dialog resets it to 0.
                    dialog.dismiss();
                }
            });

            titleLayout.addView(closeButton);

            // content layout
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(414));
            linearParams.leftMargin = AppUtils.scaleWidth(40);
            linearParams.rightMargin = AppUtils.scaleWidth(40);

            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(linearParams);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);
            dialogMainLayout.addView(linearLayout);


            // The balance is read once here. Later changes to currentUser do not reach this
            // dialog until it is opened again.
            int balancePrice = appData.currentUser.getBalance();
            // A working copy that the plus button lowers. currentUser's balance itself is not
            // changed anywhere in this dialog.
            availableBalance = balancePrice;
            // Every opening starts from zero, even if an earlier attempt stopped partway.
            withdrawTotal = 0;
            // Only slots 0 and 2 are filled. Slot 1 belongs to the plus button and stays null.
            final TextView[] priceViews = new TextView[3];
            String[] titles = {"BALANCE", "", "WITHDRAW"};
            // Index-aligned with titles and the loop below. Entry 1 is blank because that position
            // holds the button.
            String[] prices = {balancePrice + "", "", withdrawTotal + ""};
            // Builds the three positions left to right. Position 1 is the button, and positions 0
            // and 2 are text columns.
            for(int i = 0; 3 > i; i++) {
                if(i == 1) {
                    // plus button
                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(216), AppUtils.scaleWidth(166));
                    linearParams.leftMargin = AppUtils.scaleWidth(40);
                    linearParams.rightMargin = AppUtils.scaleWidth(40);
                    linearParams.topMargin = AppUtils.scaleWidth(40);

                    Button plusButton = new Button(context);
                    plusButton.setLayoutParams(linearParams);
                    // There is no matching minus control, so within one opening the amount only
                    // grows. Starting over means closing and reopening the dialog.
                    plusButton.setText("+ $10");
                    plusButton.setTextColor(ContextCompat.getColor(context, R.color.color_lt_green));
                    plusButton.setTypeface(appData.typeface);
                    plusButton.setBackgroundResource(R.drawable.wallet_withdraw_increse_btn);
                    plusButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.playButtonEffect(context, v);

                            // Example with a balance of 25: the first tap shows 15 and 10, the
                            // second 5 and 20, and the third shows the insufficient-cash toast
                            // because 5 is below 10.
                            if (availableBalance < 10) {
                                Toast.makeText(context, context.getString(R.string.insufficient_cash), Toast.LENGTH_LONG).show();
                            } else {
                                availableBalance -= 10;
                                // This listener is created at i = 1 but writes priceViews[2],
                                // which is filled at i = 2. That works because a tap can only
                                // happen after the loop has finished and the dialog is shown.
                                priceViews[0].setText("$" + availableBalance);

                                withdrawTotal += 10;
                                priceViews[2].setText("$" + withdrawTotal);
                            }
                        }
                    });

                    linearLayout.addView(plusButton);

                }
                else {
                    linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                    LinearLayout textLayout = new LinearLayout(context);
                    textLayout.setLayoutParams(linearParams);
                    textLayout.setOrientation(LinearLayout.VERTICAL);
                    textLayout.setGravity(Gravity.CENTER);
                    linearLayout.addView(textLayout);

                    linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    linearParams.bottomMargin = AppUtils.scaleWidth(30);

                    TextView titleView = new TextView(context);
                    titleView.setLayoutParams(linearParams);
                    titleView.setText(titles[i]);
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                    titleView.setGravity(Gravity.CENTER);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                    titleView.setTypeface(appData.typeface);

                    textLayout.addView(titleView);

                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(300), AppUtils.scaleWidth(165));

                    LinearLayout priceLayer = new LinearLayout(context);
                    priceLayer.setLayoutParams(linearParams);
                    priceLayer.setGravity(Gravity.CENTER);
                    priceLayer.setBackgroundResource(R.drawable.wallet_mycash_table_bg);

                    textLayout.addView(priceLayer);

                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));

                    ImageView priceImageView = new ImageView(context);
                    priceImageView.setLayoutParams(linearParams);
                    priceImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    priceImageView.setImageResource(R.drawable.money_icon);

                    linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(130), LinearLayout.LayoutParams.MATCH_PARENT);
                    linearParams.leftMargin = AppUtils.scaleWidth(10);


                    // Kept in the captured array so the plus listener can update the text later.
                    priceViews[i] = new TextView(context);
                    priceViews[i].setLayoutParams(linearParams);
                    priceViews[i].setText("$" + prices[i]);
                    // The balance figure is black. The withdraw figure at position 2 is red.
                    if(i == 0) {
                        priceViews[i].setTextColor(ContextCompat.getColor(context, R.color.color_black));
                    }
                    else {
                        priceViews[i].setTextColor(ContextCompat.getColor(context, R.color.color_red));
                    }
                    priceViews[i].setGravity(Gravity.CENTER | Gravity.RIGHT);
                    priceViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                    priceViews[i].setTypeface(appData.typeface);

                    priceLayer.addView(priceViews[i]);
                }
            }
            linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(228));
            linearParams.leftMargin = AppUtils.scaleWidth(78);
            linearParams.rightMargin = AppUtils.scaleWidth(78);
            // The 40 bottom margin keeps the button off the dialog's lower edge. It needs no top
            // margin because the content row above has a fixed 414 height.
            linearParams.bottomMargin = AppUtils.scaleWidth(40);

            final Button withdrawButton = new Button(context);
            withdrawButton.setLayoutParams(linearParams);
            withdrawButton.setText(context.getString(R.string.withdraw));
            withdrawButton.setTextColor(Color.WHITE);
            withdrawButton.setTypeface(appData.typeface);
            withdrawButton.setBackgroundResource(R.drawable.btn_green);
            withdrawButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { // withdraw needs an amount of at least 10
                    // Example: with withdrawTotal at 0 after opening, the button only plays the
                    // wrong effect until at least one +$10 tap has moved 10 across.
                    if (withdrawTotal >= 10) {
                        AppUtils.playButtonEffect(context, v);
                        // The method dialog is opened before this one is dismissed. withdrawTotal
                        // stays in the field for the method and email steps.
                        showMethodDialog();
                        dialog.dismiss();
                    } else {
                        AppUtils.playWrongEffect(context, v);
                    }
                }
            });

            dialogMainLayout.addView(withdrawButton);

            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * The working balance for the amount dialog. Only showWithdrawDialog sets it and only the plus
     * button lowers it. Nothing here reads it back into currentUser.
     */
    int availableBalance;
    /**
     * Lists withdraw options in two sections: withdraw methods, then country rewards. A tap
     * selects an option only if its minimum is no more than withdrawTotal. Continue requires a
     * selection and then opens the email dialog.
     */
    public void showMethodDialog() {
        // Clears any earlier choice, so continue needs a fresh tap each time this dialog opens.
        selectedMethod = "";
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);

        // Height 1242 plus 334, 1576 in total, which is taller than the other dialogs to make room
        // for the scrolling list.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078), AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(334));

        final LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(linearParams);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));

        // title bar
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(linearParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundResource(R.drawable.popup_title_bg);

        mainLayout.addView(titleLayout);

        linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Same 130 left margin, balancing the close button's 80 plus 50.
        linearParams.leftMargin = AppUtils.scaleWidth(130);

        TextView titleText = new TextView(context);
        titleText.setLayoutParams(linearParams);
        titleText.setText(context.getString(R.string.amount));
        titleText.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
        titleText.setTypeface(appData.typeface);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));

        titleLayout.addView(titleText);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
        linearParams.rightMargin = AppUtils.scaleWidth(50);

        // close button
        Button closeButton = new Button(context);
        closeButton.setLayoutParams(linearParams);
        closeButton.setBackgroundResource(R.drawable.popup_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                dialog.dismiss();
            }
        });

        titleLayout.addView(closeButton);

        // scroll layout for list item
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        linearParams.leftMargin = AppUtils.scaleWidth(10);
        linearParams.rightMargin = AppUtils.scaleWidth(10);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(linearParams);

        mainLayout.addView(scrollView);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        // One vertical column inside the scroll view, because a ScrollView holds a single child.
        LinearLayout scrollLayout = new LinearLayout(context);
        scrollLayout.setLayoutParams(linearParams);
        scrollLayout.setOrientation(LinearLayout.VERTICAL);

        scrollView.addView(scrollLayout);


        // --- create list items --------------------------------------------------------
        String[] titles = {"WITHDRAW METHOD", "COUNTRY SPECIFIC REWARD"};

        // method title
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(180));

        TextView methodTextView = new TextView(context);
        methodTextView.setLayoutParams(linearParams);
        methodTextView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        methodTextView.setTypeface(appData.typeface);
        methodTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        methodTextView.setGravity(Gravity.CENTER_VERTICAL);
        methodTextView.setBackgroundColor(0xffebebeb);
        methodTextView.setText(titles[0]);
        // The 26 top padding shifts the section heading down inside its 180 height.
        methodTextView.setPadding(AppUtils.scaleWidth(56), AppUtils.scaleWidth(26), 0, 0);

        scrollLayout.addView(methodTextView);

        // Both arrays are sized to the whole withdrawOptions list, not to the entries shown, so index
        // i here is the entry's position in withdrawOptions. Slots for entries outside the two
        // categories stay null.
        optionNameViews = new TextView[appData.withdrawOptions.size()];
        methodCheckIcons = new ImageView[appData.withdrawOptions.size()];

        // First pass: only entries whose category is exactly WITHDRAW-METHOD. getCategory is
        // called directly, so a null category throws here.
        for(int i = 0; appData.withdrawOptions.size() > i; i++) {
            if(appData.withdrawOptions.get(i).getCategory().equals("WITHDRAW-METHOD")) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(160));

                final LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setLayoutParams(linearParams);
                itemLayout.setGravity(Gravity.CENTER);
                itemLayout.setBackgroundColor(Color.WHITE);
                // The row's view id is its position in withdrawOptions. The click handler uses
                // that id to find the option, its label and its check icon.
                itemLayout.setId(i);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The option is looked up again on every tap. Example: with withdrawTotal
                        // at 10, an option with minimum 20 gives the error toast, and one with
                        // minimum 10 is selected.
                        if(appData.withdrawOptions.get(v.getId()).getMinAmount() <= withdrawTotal) {
                            // The sound is played against the row's name label, not the row
                            // itself.
                            AppUtils.playButtonEffect(context, optionNameViews[v.getId()]);

                            // Stores only the option's code. The email dialog reads it later.
                            selectedMethod = appData.withdrawOptions.get(v.getId()).getCode();

                            // Exactly one icon ends up on. The clicked row's icon always exists,
                            // and the null check skips positions that have no row.
                            for (int k = 0; appData.withdrawOptions.size() > k; k++) {
                                if (k == v.getId()) {
                                    methodCheckIcons[k].setImageResource(R.drawable.checkon);
                                } else if (methodCheckIcons[k] != null) {
                                    methodCheckIcons[k].setImageResource(R.drawable.checkoff);
                                }
                            }
                        } else {
                            AppUtils.playWrongEffect(context, optionNameViews[v.getId()]);
                            // The toast joins two string resources around the required minimum,
                            // separated by a space.
                            AppUtils.showToast(context, context.getString(R.string.withdraw_min_prize_error0) + appData.withdrawOptions.get(v.getId()).getMinAmount() + " " + context.getString(R.string.withdraw_min_prize_error1));
                        }
                    }
                });

                scrollLayout.addView(itemLayout);

                // Each row is followed by a 4-high divider, so a divider appears under every row,
                // including the last.
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));

                TextView divideView = new TextView(context);
                divideView.setLayoutParams(linearParams);
                divideView.setBackgroundColor(0xffdfdfdf);

                scrollLayout.addView(divideView);

                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(67), AppUtils.scaleWidth(67));
                linearParams.leftMargin = AppUtils.scaleWidth(56);
                linearParams.rightMargin = AppUtils.scaleWidth(28);

                // Fresco's SimpleDraweeView loads the option's image from the URI given by
                // getImageUrl.
                SimpleDraweeView imageView = new SimpleDraweeView(context);
                imageView.setLayoutParams(linearParams);
                imageView.setImageURI(Uri.parse(appData.withdrawOptions.get(i).getImageUrl()));
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                itemLayout.addView(imageView);

                linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

                // Stored at the option's list position, not at the row's display index.
                optionNameViews[i] = new TextView(context);
                optionNameViews[i].setLayoutParams(linearParams);
                optionNameViews[i].setText(context.getString(R.string.amount));
                optionNameViews[i].setTextColor(ContextCompat.getColor(context, R.color.color_black));
                optionNameViews[i].setTypeface(appData.typeface);
                optionNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                optionNameViews[i].setText(appData.withdrawOptions.get(i).getName());

                itemLayout.addView(optionNameViews[i]);

                // check icon
                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(70), AppUtils.scaleWidth(70));
                linearParams.rightMargin = AppUtils.scaleWidth(56);

                // Every row starts unchecked. The continue button relies on selectedMethod, not on
                // the icons.
                methodCheckIcons[i] = new ImageView(context);
                methodCheckIcons[i].setLayoutParams(linearParams);
                methodCheckIcons[i].setScaleType(ImageView.ScaleType.FIT_XY);
                methodCheckIcons[i].setImageResource(R.drawable.checkoff);

                itemLayout.addView(methodCheckIcons[i]);
            }
        }



        // country reward title
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(180));

        TextView countryTextView = new TextView(context);
        countryTextView.setLayoutParams(linearParams);
        countryTextView.setText(context.getString(R.string.amount));
        countryTextView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        countryTextView.setTypeface(appData.typeface);
        countryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        countryTextView.setGravity(Gravity.CENTER_VERTICAL);
        countryTextView.setBackgroundColor(0xffebebeb);
        countryTextView.setText(titles[1]);
        countryTextView.setPadding(AppUtils.scaleWidth(56), AppUtils.scaleWidth(26), 0, 0);

        // Becomes true once at least one country reward row is built.
        boolean hasCountryRewards = false;

        scrollLayout.addView(countryTextView);

        for(int i = 0; appData.withdrawOptions.size() > i; i++) {
            // Second pass over the same list for country rewards. Rows keep the list order within
            // each section.
            if(appData.withdrawOptions.get(i).getCategory().equals("COUNTRY-SPECIFIC-REW")) {
                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(160));

                final LinearLayout itemLayout = new LinearLayout(context);
                itemLayout.setLayoutParams(linearParams);
                itemLayout.setGravity(Gravity.CENTER);
                itemLayout.setBackgroundColor(Color.WHITE);
                // Same id scheme as the method rows. Since both loops use positions in
                // withdrawOptions, ids from the two sections never collide.
                itemLayout.setId(i);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same minimum check and selection rule as the method rows. One shared
                        // selection covers both sections.
                        if(appData.withdrawOptions.get(v.getId()).getMinAmount() <= withdrawTotal) {
                            AppUtils.playButtonEffect(context, optionNameViews[v.getId()]);

                            selectedMethod = appData.withdrawOptions.get(v.getId()).getCode();

                            for (int k = 0; appData.withdrawOptions.size() > k; k++) {
                                if (k == v.getId()) {
                                    // Turning one icon on turns off every other built icon in both
                                    // sections, so only one option is shown as chosen.
                                    methodCheckIcons[k].setImageResource(R.drawable.checkon);
                                } else if (methodCheckIcons[k] != null) {
                                    methodCheckIcons[k].setImageResource(R.drawable.checkoff);
                                }
                            }
                        } else {
                            AppUtils.playWrongEffect(context, optionNameViews[v.getId()]);
                            AppUtils.showToast(context, context.getString(R.string.withdraw_min_prize_error0) + appData.withdrawOptions.get(v.getId()).getMinAmount() + " " + context.getString(R.string.withdraw_min_prize_error1));
                        }
                    }
                });

                scrollLayout.addView(itemLayout);

                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));

                TextView divideView = new TextView(context);
                divideView.setLayoutParams(linearParams);
                divideView.setBackgroundColor(0xffdfdfdf);

                scrollLayout.addView(divideView);

                linearParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                // The label column takes the row width left after the check icon, starting 56 in
                // from the left.
                linearParams.leftMargin = AppUtils.scaleWidth(56);


                LinearLayout labelColumn = new LinearLayout(context);
                labelColumn.setLayoutParams(linearParams);
                labelColumn.setOrientation(LinearLayout.VERTICAL);
                labelColumn.setGravity(Gravity.CENTER_VERTICAL);

                itemLayout.addView(labelColumn);

                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // The upper, grey line of the two-line label.
                TextView itemTextView0 = new TextView(context);
                itemTextView0.setLayoutParams(linearParams);
                itemTextView0.setText(appData.withdrawOptions.get(i).getRegion());
                itemTextView0.setTextColor(0xff9e9e9e);
                itemTextView0.setTypeface(appData.typeface);
                itemTextView0.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                itemTextView0.setText(appData.withdrawOptions.get(i).getName());

                labelColumn.addView(itemTextView0);

                linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                linearParams.topMargin = AppUtils.scaleWidth(8);

                // The black second line. It is stored in optionNameViews so the click handler can
                // attach its sounds to it.
                optionNameViews[i] = new TextView(context);
                optionNameViews[i].setLayoutParams(linearParams);
                optionNameViews[i].setText(context.getString(R.string.amount));
                optionNameViews[i].setTextColor(ContextCompat.getColor(context, R.color.color_black));
                optionNameViews[i].setTypeface(appData.typeface);
                optionNameViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
                optionNameViews[i].setText(appData.withdrawOptions.get(i).getName());

                labelColumn.addView(optionNameViews[i]);

                // check icon
                linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(70), AppUtils.scaleWidth(70));
                linearParams.rightMargin = AppUtils.scaleWidth(56);

                methodCheckIcons[i] = new ImageView(context);
                methodCheckIcons[i].setLayoutParams(linearParams);
                methodCheckIcons[i].setScaleType(ImageView.ScaleType.FIT_XY);
                methodCheckIcons[i].setImageResource(R.drawable.checkoff);

                itemLayout.addView(methodCheckIcons[i]);

                hasCountryRewards = true;
            }
        }

        // With no country rewards, the section heading is hidden with GONE, so it also takes no
        // space.
        if(!hasCountryRewards) {
            countryTextView.setVisibility(View.GONE);
        }

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(228));
        linearParams.leftMargin = AppUtils.scaleWidth(78);
        linearParams.rightMargin = AppUtils.scaleWidth(78);
        // A 100 bottom margin under the continue button, larger than the other dialogs use.
        linearParams.bottomMargin = AppUtils.scaleWidth(100);

        Button continueButton = new Button(context);
        continueButton.setLayoutParams(linearParams);
        continueButton.setText(context.getString(R.string.withdraw));
        continueButton.setTextColor(Color.WHITE);
        continueButton.setTypeface(appData.typeface);
        continueButton.setBackgroundResource(R.drawable.btn_green);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: opening the dialog and tapping continue at once only plays the wrong
                // effect, because selectedMethod was just cleared to an empty string.
                if (!selectedMethod.equals("")) { // a method must be selected
                    AppUtils.playButtonEffect(context, v);
                    // The email dialog is opened before this one is dismissed. selectedMethod and
                    // withdrawTotal stay set for it.
                    showEmailDialog();
                    dialog.dismiss();
                } else {
                    AppUtils.playWrongEffect(context, v);
                }
            }
        });
        mainLayout.addView(continueButton);

        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Last step of the withdraw chain, reached from the method dialog's continue button. It reads
     * selectedMethod and withdrawTotal when Finish is tapped, not when the dialog is built.
     */
    private void showEmailDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);

        // Content area 1068 by 1130, with 38 side margins.
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068), AppUtils.scaleWidth(1130));
        linearParams.leftMargin = AppUtils.scaleWidth(38);
        linearParams.rightMargin = AppUtils.scaleWidth(38);

        LinearLayout dialogMainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        dialogMainLayout.setLayoutParams(linearParams);
        dialogMainLayout.setOrientation(LinearLayout.VERTICAL);
        dialogMainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        // title layout
        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(130));
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(linearParams);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This bar holds only the close button, pushed to its bottom right corner.
        titleLayout.setGravity(Gravity.BOTTOM | Gravity.RIGHT);

        dialogMainLayout.addView(titleLayout);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
        linearParams.rightMargin = AppUtils.scaleWidth(50);

        Button closeButton = new Button(context);
        closeButton.setLayoutParams(linearParams);
        closeButton.setBackgroundResource(R.drawable.popup_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // dismiss dialog
                AppUtils.playButtonEffect(context, v);
                // Closing here leaves selectedMethod and withdrawTotal set, but the method and
                // amount dialogs reset them when they next open.
                dialog.dismiss();
            }
        });

        titleLayout.addView(closeButton);


        // body
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);

        TextView emailPrompt = new TextView(context);
        emailPrompt.setLayoutParams(linearParams);
        emailPrompt.setText(context.getString(R.string.please_enter_email2));
        emailPrompt.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        emailPrompt.setTypeface(appData.typeface);
        emailPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));

        dialogMainLayout.addView(emailPrompt);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(165));
        linearParams.topMargin = AppUtils.scaleWidth(30);
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);

        final EditText emailInput = new EditText(context);
        emailInput.setLayoutParams(linearParams);
        emailInput.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        emailInput.setTypeface(appData.typeface);
        emailInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(56));
        emailInput.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
        emailInput.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
        emailInput.setHint("Username@email.com");
        emailInput.setHintTextColor(ContextCompat.getColor(context, R.color.color_gray));

        // Email keyboard with suggestions off. This only affects input and does not check the
        // text.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        dialogMainLayout.addView(emailInput);


        // body2
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppUtils.scaleWidth(30);
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);

        TextView confirmEmailPrompt = new TextView(context);
        confirmEmailPrompt.setLayoutParams(linearParams);
        confirmEmailPrompt.setText(context.getString(R.string.confirm_email));
        confirmEmailPrompt.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        confirmEmailPrompt.setTypeface(appData.typeface);
        confirmEmailPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));

        dialogMainLayout.addView(confirmEmailPrompt);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(165));
        linearParams.topMargin = AppUtils.scaleWidth(30);
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);

        final EditText confirmEmailInput = new EditText(context);
        confirmEmailInput.setLayoutParams(linearParams);
        confirmEmailInput.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        confirmEmailInput.setTypeface(appData.typeface);
        confirmEmailInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(56));
        confirmEmailInput.setPadding(AppUtils.scaleWidth(20), 0, AppUtils.scaleWidth(20), 0);
        confirmEmailInput.setBackgroundResource(R.drawable.wallet_redeem_edittext_bg);
        confirmEmailInput.setHint("Username@email.com");
        confirmEmailInput.setHintTextColor(ContextCompat.getColor(context, R.color.color_gray));

        // Same input settings as the first field, so both are typed the same way.
        confirmEmailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        dialogMainLayout.addView(confirmEmailInput);


        // description text view
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);

        TextView descView = new TextView(context);
        descView.setLayoutParams(linearParams);
        descView.setText(context.getString(R.string.confirmation));
        descView.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        descView.setTypeface(appData.typeface);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(40));
        descView.setGravity(Gravity.CENTER);

        dialogMainLayout.addView(descView);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);
        linearParams.bottomMargin = AppUtils.scaleWidth(40);

        Button continueButton = new Button(context);
        continueButton.setLayoutParams(linearParams);
        continueButton.setText(context.getString(R.string.finish));
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        continueButton.setTypeface(appData.typeface);
        continueButton.setTextColor(Color.WHITE);
        continueButton.setBackgroundResource(R.drawable.btn_green);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // confirm email
                // check email
                if(!emailInput.getText().toString().equals("") && AppUtils.isValidEmail(emailInput.getText())) {
                    if (!emailInput.getText().toString().equals(confirmEmailInput.getText().toString())) {
                        AppUtils.showToast(context, context.getString(R.string.not_match_email));

                    } else {
                        AppUtils.playButtonEffect(context, v);
                        dialog.dismiss();

                        ((WalletActivity) context).withdraw(selectedMethod, withdrawTotal, emailInput.getText().toString());
                        // Clearing both values keeps a finished withdrawal from carrying over into
                        // the next chain.
                        selectedMethod = "";
                        withdrawTotal = 0;
                    }
                }else {
                    AppUtils.showToast(context, context.getString(R.string.invalid_email));
                }
            }
        });
        dialogMainLayout.addView(continueButton);


        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * A standalone notice with a title, a description and an OK button that only dismisses it. No
     * withdraw state is read or changed.
     */
    public void showCompleteDialog() {
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1068), AppUtils.scaleWidth(900));
        linearParams.leftMargin = AppUtils.scaleWidth(38);
        linearParams.rightMargin = AppUtils.scaleWidth(38);

        LinearLayout dialogMainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        dialogMainLayout.setLayoutParams(linearParams);
        dialogMainLayout.setOrientation(LinearLayout.VERTICAL);
        dialogMainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        // title layout
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppUtils.scaleWidth(50);
        linearParams.leftMargin = AppUtils.scaleWidth(68);
        linearParams.rightMargin = AppUtils.scaleWidth(68);
        linearParams.bottomMargin = AppUtils.scaleWidth(56);

        TextView titleText = new TextView(context);
        titleText.setLayoutParams(linearParams);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        titleText.setGravity(Gravity.CENTER);
        titleText.setText(context.getString(R.string.withdraw_complete));
        titleText.setTypeface(appData.typeface);
        titleText.setTextColor(ContextCompat.getColor(context, R.color.color_black));

        dialogMainLayout.addView(titleText);

        // Height 0 with weight 1 gives the description the space left in the 900-high dialog after
        // the title and button.
        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);
        linearParams.bottomMargin = AppUtils.scaleWidth(20);

        TextView bodyText = new TextView(context);
        bodyText.setLayoutParams(linearParams);
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        bodyText.setGravity(Gravity.CENTER);
        bodyText.setTypeface(appData.typeface);
        bodyText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        bodyText.setText(context.getString(R.string.withdraw_complete_desc));

        dialogMainLayout.addView(bodyText);

        linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(200));
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);
        linearParams.bottomMargin = AppUtils.scaleWidth(40);

        Button okButton = new Button(context);
        okButton.setLayoutParams(linearParams);
        okButton.setText(context.getString(R.string.ok));
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
        okButton.setTypeface(appData.typeface);
        okButton.setTextColor(Color.WHITE);
        okButton.setBackgroundResource(R.drawable.btn_green);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // complete
                AppUtils.playButtonEffect(context, v);
                // OK only closes the notice and calls nothing on the activity.
                dialog.dismiss();
            }
        });

        dialogMainLayout.addView(okButton);


        // An exception from show is discarded here too.
        try {
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * The labels are updated only while currentUser exists. The history list is refreshed either
     * way.
     */
    public void refreshBalances() {
        // Requires the three labels to exist. They do only if createContentView ran earlier while
        // currentUser was non-null, so a user who appears after an early return leaves them null
        // here.
        if( appData.currentUser != null) {
            balanceView.setText("$" + appData.currentUser.getBalance());
            processingView.setText("$" + appData.currentUser.getProcessingCash());
            cashedOutView.setText("$" + appData.currentUser.getCashedOut());
        }
        refreshHistory();
    }

    /**
     * Asks the ListView to redraw from the adapter. The null check covers the case where
     * createContentView returned before building the list.
     */
    public void refreshHistory() {
        if(historyAdapter != null)
            historyAdapter.notifyDataSetChanged();
    }
}
