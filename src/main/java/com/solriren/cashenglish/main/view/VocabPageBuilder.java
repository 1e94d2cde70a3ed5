/*
 * Builds the vocabulary screen in code, plus the package-picker and word-detail dialogs opened
 * from it, for a host that every click handler casts to VocabActivity. createView must run first
 * because it sets rootLayout, the word list, the empty message, the list-toggle button and the two
 * tab buttons. addAdBanner, the package dialog, updateListVisibility, showListButton and
 * hideListButton all touch those fields later. User actions go out to the activity (finish,
 * refreshVocabView, switchList, setCurrentPackage, advanceWord, playAudio), and the activity calls
 * back in to swap the list for the empty message or to show and hide the toggle. Every size passes
 * through AppUtils.scaleWidth, and the shared params field is overwritten block by block, so its
 * value belongs to the block just above.
 */
package com.solriren.cashenglish.main.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.VocabActivity;
import com.solriren.cashenglish.main.adapter.VocabListAdapter;
import com.solriren.cashenglish.main.model.VocabItem;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import sd.we.yu.normal.banner.BannerAd;
import sd.we.yu.normal.banner.BannerListener;

/**
 * Keeps references to the views built by createView so later calls can change them without looking
 * them up. A second createView call replaces these references, so later updates reach only the
 * newest views.
 */
public class VocabPageBuilder {
    private Context context;
    /**
     * Scratch layout parameters shared by every builder method; each block normally assigns a new
     * object before configuring its view, so an earlier view never sees a later block's margins.
     */
    private LinearLayout.LayoutParams params;
    private LinearLayout rootLayout;
    /**
     * Index equals the button's view id: 0 is the package tab, 1 the favourites tab. Both
     * tabClickListener and the package dialog index into this array directly.
     */
    private Button[] tabButtons = new Button[2];
    private VocabListAdapter listAdapter;
    /**
     * The same list handed to the adapter, so showDetailDialog and the navigation buttons read the
     * words the list displays. It is stored even when createView returns early.
     */
    private ArrayList<VocabItem> vocabItems;
    /**
     * Read for vocabPackages and the shared typeface; package contents are read at each use, not
     * copied here.
     */
    private AppState appState = AppState.getInstance();
    private ListView wordList;
    private TextView emptyView;
    /**
     * Scratch parameters for RelativeLayout children, reused the same way as params.
     */
    private RelativeLayout.LayoutParams fillParams;
    /**
     * Kept so the activity can hide or reveal it through showListButton and hideListButton after
     * the screen is built.
     */
    private Button listToggleButton;



    /**
     * The context must be a VocabActivity, because handlers and dialogs cast it. Any other Context
     * compiles but throws ClassCastException when those casts run.
     */
    public VocabPageBuilder(Context context) {
        this.context = context;
    }

    /**
     * pos picks the package whose name labels tab 0, and items are the words shown in the list.
     * The caller attaches the returned layout; nothing here adds it to a window.
     */
    public LinearLayout createView(int pos, ArrayList<VocabItem> items) {
        // Stored before the early return, so showDetailDialog can still see the list even when no
        // header or list is built.
        vocabItems = items;
        fillParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(fillParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // The same opaque grey as an unselected tab, so the unselected tab blends into the page
        // background.
        rootLayout.setBackgroundColor(0xffebebeb);

        // With no packages the page is just the grey root. Fields assigned below keep their
        // earlier value, or null on a first call, so the update methods and addAdBanner assume a
        // call that got past this point.
        if(appState.vocabPackages == null || appState.vocabPackages.size() == 0) {
            return rootLayout;
        }

        // Header row, 219 scaled units tall, holding back button, title and list toggle from left
        // to right.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(219));
        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setLayoutParams(params);
        topLayout.setBackgroundResource(R.drawable.title_bg_default);
        rootLayout.addView(topLayout);

        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
        params.leftMargin = AppUtils.scaleWidth(50);
        Button backButton = new Button(context);
        backButton.setLayoutParams(params);
        backButton.setBackgroundResource(R.drawable.back_btn);
        // Closes the activity directly, with no button sound, unlike the toggle and dialog
        // buttons.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VocabActivity) context).finish();
            }
        });
        topLayout.addView(backButton);

        // Zero width with weight 1 takes all space between the two 100-wide buttons, so the title
        // stays centred between them.
        params = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(params);
        titleView.setText(context.getString(R.string.vocab));
        titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        titleView.setTypeface(appState.typeface);
        topLayout.addView(titleView);

        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
        params.rightMargin = AppUtils.scaleWidth(50);
        listToggleButton = new Button(context);
        listToggleButton.setLayoutParams(params);
        listToggleButton.setBackgroundResource(R.drawable.list_icon);
        // The toggle plays the click effect on itself first and then leaves the list change to the
        // activity.
        listToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.playButtonEffect(context, view);

                ((VocabActivity) context).refreshVocabView();
            }
        });
        topLayout.addView(listToggleButton);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(212));
        // Tab row, 212 scaled units tall; the two weighted tabs split it evenly.
        LinearLayout tabLayout = new LinearLayout(context);
        tabLayout.setLayoutParams(params);
        rootLayout.addView(tabLayout);

        // Index 0 shows the current package name in upper case and index 1 a fixed label. pos must
        // be a valid index into vocabPackages or this throws.
        String tabTitles[] = {appState.vocabPackages.get(pos).getName().toUpperCase(), "FAVORITE"};
        // Builds both tabs with identical styling; only text, id and background differ by index.
        for (int x = 0; tabButtons.length > x; x++) {
            params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            tabButtons[x] = new Button(context);
            tabButtons[x].setLayoutParams(params);
            tabButtons[x].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            tabButtons[x].setTextColor(ContextCompat.getColor(context, R.color.color_black));
            tabButtons[x].setTypeface(appState.typeface);
            tabButtons[x].setText(tabTitles[x]);
            // The id carries the tab index to the shared tabClickListener and on to switchList.
            tabButtons[x].setId(x);
            tabButtons[x].setOnClickListener(tabClickListener);
            tabLayout.addView(tabButtons[x]);

            // Tab 0 starts selected (white); tab 1 starts in the unselected grey. tabClickListener
            // swaps these same two colours.
            if (x == 0)
                tabButtons[x].setBackgroundColor(0xffffffff);
            else
                tabButtons[x].setBackgroundColor(0xffebebeb);
        }

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(2));
        // A 2-unit light grey line separating the tabs from the list.
        TextView indicatorView = new TextView(context);
        indicatorView.setLayoutParams(params);
        indicatorView.setBackgroundColor(0xffdfdfdf);
        rootLayout.addView(indicatorView);

        // Height 0 with weight 1 makes the list fill whatever is left after the header, tabs,
        // divider, and the empty message or banner when they take space.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        wordList = new ListView(context);
        wordList.setLayoutParams(params);
        // A transparent divider of height 0 removes the separator lines between rows; rows supply
        // their own spacing.
        wordList.setDivider(new ColorDrawable(0x00000000));
        wordList.setDividerHeight(0);
        wordList.setBackgroundColor(0xffffffff);
        rootLayout.addView(wordList);

        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(280));
        params.rightMargin = AppUtils.scaleWidth(40);
        params.leftMargin = AppUtils.scaleWidth(40);
        // Fixed 280-unit message added after the list and hidden at once; updateListVisibility(0)
        // swaps it in for the list.
        emptyView = new TextView(context);
        emptyView.setLayoutParams(params);
        emptyView.setText(context.getString(R.string.not_fav_yet));
        emptyView.setTextColor(ActivityCompat.getColor(context, R.color.color_gray));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(50));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTypeface(appState.typeface);
        rootLayout.addView(emptyView);
        emptyView.setVisibility(View.GONE);

        // The adapter wraps the same items list, so updateListVisibility's notifyDataSetChanged
        // redraws rows after that list changes.
        listAdapter = new VocabListAdapter(context, items);
        wordList.setAdapter(listAdapter);

        // The banner path runs only for a Chinese locale; elsewhere there is no permission request
        // and no banner.
        if (AppUtils.isChineseLocale()) {
            int hasWriteStoragePermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // the banner is only added once storage access has been granted
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                // When permission is missing, only the request is made here and no banner is
                // added. The bar appears only if addAdBanner is called later.
                AppUtils.requestStoragePermission((VocabActivity) context);
            } else {
                addAdBanner();
            }
        }

        // Returned fully built but detached; the same object stays in rootLayout for later
        // updates.
        return rootLayout;
    }

    /**
     * Appends a centred bar as the last child of rootLayout, below the list and the empty message,
     * so createView must have completed first. Each call adds another bar.
     */
    public void addAdBanner() {
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout adBar = new LinearLayout(context);
        adBar.setLayoutParams(params);
        adBar.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(adBar);

        // When the banner library returns no view, the empty bar stays with wrap-content height
        // and takes no visible space.
        View bannerView = BannerAd.getInstance(context).createView(context);
        if(bannerView != null) {
            adBar.addView(bannerView);
            // The listener is registered only when a banner view exists; all three callbacks do
            // nothing.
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
        }
    }

    /**
     * Lists every package in vocabPackages as a row; tapping a row selects that package. The current
     * package shows a check mark.
     */
    public void showPackageDialog() {
        // The layout resource must contain a LinearLayout with id main_layout, which findViewById
        // fetches and casts below.
        final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default_linear);

        // 1078 scaled units wide and scaleWidth(1242) + scaleWidth(334) tall; the detail dialog
        // uses the same height with a 1070 width.
        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(1078),
                AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(334));
        LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        mainLayout.setLayoutParams(params);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        params = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(params);
        titleLayout.setOrientation(LinearLayout.HORIZONTAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        titleLayout.setBackgroundResource(R.drawable.popup_title_bg);
        mainLayout.addView(titleLayout);

        params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        // The 130 left margin matches the close button's 80 width plus its 50 right margin, so the
        // title text centres across the whole title bar.
        params.leftMargin = AppUtils.scaleWidth(130);
        TextView titleView = new TextView(context);
        titleView.setLayoutParams(params);
        titleView.setText(context.getString(R.string.select_package));
        titleView.setTextColor(ActivityCompat.getColor(context, R.color.color_brown));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        titleView.setTypeface(appState.typeface);
        titleLayout.addView(titleView);

        params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
        params.rightMargin = AppUtils.scaleWidth(50);
        Button closeButton = new Button(context);
        closeButton.setLayoutParams(params);
        closeButton.setBackgroundResource(R.drawable.popup_close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context, v);
                dialog.dismiss();
            }
        });
        titleLayout.addView(closeButton);

        // Height 0 with weight 1 lets the package rows scroll in the space under the title,
        // leaving a 30-unit gap at the bottom.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
        params.bottomMargin = AppUtils.scaleWidth(30);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(params);
        mainLayout.addView(scrollView);

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setLayoutParams(params);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(bodyLayout);

        // Unlike createView, this loop does not check vocabPackages for null and would throw if it is
        // null.
        for (int x = 0; appState.vocabPackages.size() > x; x++) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(254));
            LinearLayout itemLayout = new LinearLayout(context);
            itemLayout.setLayoutParams(params);
            itemLayout.setGravity(Gravity.CENTER_VERTICAL);
            // The row's id is its index in vocabPackages, which the click handler reads back with
            // v.getId().
            itemLayout.setId(x);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time, so a list emptied or cleared after the dialog was
                    // built makes the tap do nothing.
                    if(appState.vocabPackages == null || appState.vocabPackages.size() == 0)
                        return;

                    ((VocabActivity) context).setCurrentPackage(v.getId());
                    // Only tab 0's label follows the new package; the tab colours and the list
                    // itself are left to setCurrentPackage in the activity.
                    tabButtons[0].setText(appState.vocabPackages.get(v.getId()).getName().toUpperCase());
                    dialog.dismiss();
                }
            });
            bodyLayout.addView(itemLayout);

            params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(190), AppUtils.scaleWidth(190));
            params.leftMargin = AppUtils.scaleWidth(54);
            params.rightMargin = AppUtils.scaleWidth(54);
            SimpleDraweeView coverView = new SimpleDraweeView(context);
            coverView.setLayoutParams(params);
            coverView.setScaleType(ScaleType.FIT_XY);
            // The cover image loads from the package's image URL through SimpleDraweeView, so rows
            // appear before images arrive.
            coverView.setImageURI(Uri.parse(appState.vocabPackages.get(x).getImageUrl()));
            itemLayout.addView(coverView);

            params = new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
            TextView nameView = new TextView(context);
            nameView.setLayoutParams(params);
            nameView.setText(appState.vocabPackages.get(x).getName());
            nameView.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
            nameView.setGravity(Gravity.CENTER_VERTICAL);
            nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
            nameView.setTypeface(appState.typeface);
            itemLayout.addView(nameView);

            params = new LinearLayout.LayoutParams(AppUtils.scaleWidth(176), AppUtils.scaleWidth(176));
            params.leftMargin = AppUtils.scaleWidth(54);
            params.rightMargin = AppUtils.scaleWidth(54);
            ImageView checkView = new ImageView(context);
            checkView.setLayoutParams(params);
            checkView.setScaleType(ScaleType.FIT_XY);
            checkView.setImageResource(R.drawable.vocab_check_btn);
            itemLayout.addView(checkView);

            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(2));
            // A 2-unit separator follows every row, the last one included.
            TextView indicatorView = new TextView(context);
            indicatorView.setLayoutParams(params);
            indicatorView.setBackgroundColor(0xffdfdfdf);
            bodyLayout.addView(indicatorView);

            // Only the row whose index equals the activity's current package shows the check mark;
            // the others drop it with GONE.
            if (((VocabActivity) context).getCurrentPackage() == x)
                checkView.setVisibility(View.VISIBLE);
            else
                checkView.setVisibility(View.GONE);
        }

        // Any exception from show is swallowed, and the dialog simply does not appear.
        try {
            dialog.show();
        } catch (Exception e) {

        }

    }

    /**
     * Shows the word at the activity's current index in vocabItems, with image, word, meaning,
     * examples and previous/next buttons. The whole build sits in a try whose catch ignores
     * everything, so a bad index or a missing view means no dialog. Nothing happens when
     * vocabItems is null, that is before any createView call.
     */
    public void showDetailDialog() {
        try {
            if (vocabItems != null) {
                // Read once for the initial content; the navigation handlers re-read
                // getCurrentWord on every tap.
                int pos = ((VocabActivity) context).getCurrentWord();

                final Dialog dialog = new Dialog(context, R.style.Theme_Dialog);
                dialog.setContentView(R.layout.dialog_default_linear);

                // 1070 wide by scaleWidth(1242) + scaleWidth(334) tall.
                params = new LinearLayout.LayoutParams(
                        AppUtils.scaleWidth(1070),
                        AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(334));
                LinearLayout mainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
                mainLayout.setLayoutParams(params);
                mainLayout.setOrientation(LinearLayout.VERTICAL);
                mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                mainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

                params = new LinearLayout.LayoutParams(
                        AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
                LinearLayout closeLayout = new LinearLayout(context);
                closeLayout.setLayoutParams(params);
                closeLayout.setOrientation(LinearLayout.HORIZONTAL);
                // This row only right-aligns the close button; it has no title, unlike the package
                // dialog.
                closeLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                mainLayout.addView(closeLayout);

                params = new LinearLayout.LayoutParams(
                        AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
                params.rightMargin = AppUtils.scaleWidth(50);
                Button closeButton = new Button(context);
                closeButton.setLayoutParams(params);
                closeButton.setBackgroundResource(R.drawable.popup_close_btn);
                closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.playButtonEffect(context, v);
                        dialog.dismiss();
                    }
                });
                closeLayout.addView(closeButton);

                // A 500 by 500 square holding background, cover image and play icon stacked in a
                // RelativeLayout.
                params = new LinearLayout.LayoutParams(
                        AppUtils.scaleWidth(500), AppUtils.scaleWidth(500));
                // The negative top margin pulls the square 80 units up into the close row's space.
                params.topMargin = AppUtils.scaleWidth(-80);
                RelativeLayout bodyLayout = new RelativeLayout(context);
                bodyLayout.setLayoutParams(params);
                // Tapping anywhere in the square animates it and asks the activity to play the
                // current word's audio.
                bodyLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.default_btn_click));
                        ((VocabActivity) context).playAudio();
                    }
                });
                mainLayout.addView(bodyLayout);

                fillParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                ImageView backView = new ImageView(context);
                backView.setLayoutParams(fillParams);
                backView.setScaleType(ImageView.ScaleType.FIT_XY);
                backView.setImageResource(R.drawable.game_package_bg);
                bodyLayout.addView(backView);

                fillParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Final so the navigation handlers can swap its image in place rather than
                // rebuilding the dialog.
                final SimpleDraweeView coverView = new SimpleDraweeView(context);
                coverView.setLayoutParams(fillParams);
                coverView.setScaleType(ScaleType.FIT_XY);
                coverView.setImageURI(Uri.parse(vocabItems.get(pos).getImageUrl()));
                // An 80-unit padding on each side leaves a 500 - 2 x 80 = 340 unit image inside
                // the frame drawn by backView.
                coverView.setPadding(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80),
                        AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
                bodyLayout.addView(coverView);

                fillParams = new RelativeLayout.LayoutParams(
                        AppUtils.scaleWidth(159), AppUtils.scaleWidth(159));
                // 341 + 159 = 500, so the play icon sits flush in the square's bottom-right
                // corner.
                fillParams.topMargin = AppUtils.scaleWidth(341);
                fillParams.leftMargin = AppUtils.scaleWidth(341);
                ImageView playbackView = new ImageView(context);
                playbackView.setLayoutParams(fillParams);
                playbackView.setScaleType(ImageView.ScaleType.FIT_XY);
                playbackView.setImageResource(R.drawable.vocab_playback_btn);
                bodyLayout.addView(playbackView);

                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = AppUtils.scaleWidth(100);
                params.rightMargin = AppUtils.scaleWidth(100);
                params.topMargin = AppUtils.scaleWidth(60);
                params.bottomMargin = AppUtils.scaleWidth(40);
                // Final, like phraseView, so navigation can update the text without rebuilding the
                // dialog.
                final TextView wordView = new TextView(context);
                wordView.setLayoutParams(params);
                wordView.setText(vocabItems.get(pos).getWord());
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(70));
                wordView.setTypeface(appState.typeface);
                wordView.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
                wordView.setGravity(Gravity.CENTER);
                mainLayout.addView(wordView);

                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = AppUtils.scaleWidth(100);
                params.rightMargin = AppUtils.scaleWidth(100);
                params.bottomMargin = AppUtils.scaleWidth(80);
                final TextView phraseView = new TextView(context);
                phraseView.setLayoutParams(params);
                phraseView.setText(vocabItems.get(pos).getMeaning());
                phraseView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                phraseView.setTypeface(appState.typeface);
                phraseView.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
                phraseView.setGravity(Gravity.CENTER);
                mainLayout.addView(phraseView);

                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
                params.leftMargin = AppUtils.scaleWidth(8);
                params.rightMargin = AppUtils.scaleWidth(8);
                ScrollView scrollView = new ScrollView(context);
                scrollView.setLayoutParams(params);
                mainLayout.addView(scrollView);

                // Child 0 is always the example title and the rows after it are examples;
                // showExamples depends on this order.
                final LinearLayout descLayout = new LinearLayout(context);
                // Takes the scroll view's parameter object without assigning a new one.
                descLayout.setLayoutParams(params);
                descLayout.setOrientation(LinearLayout.VERTICAL);
                descLayout.setGravity(Gravity.CENTER_VERTICAL);
                descLayout.setBackgroundColor(0xffdfdfdf);
                scrollView.addView(descLayout);

                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = AppUtils.scaleWidth(100);
                params.rightMargin = AppUtils.scaleWidth(100);
                params.bottomMargin = AppUtils.scaleWidth(40);
                params.topMargin = AppUtils.scaleWidth(20);
                // Added before showExamples runs, so it becomes child 0 and survives each refresh.
                TextView exampleTitleView = new TextView(context);
                exampleTitleView.setLayoutParams(params);
                exampleTitleView.setText(context.getString(R.string.ex_sentences));
                exampleTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
                exampleTitleView.setTypeface(appState.typeface);
                exampleTitleView.setTextColor(ActivityCompat.getColor(context, R.color.color_black));
                descLayout.addView(exampleTitleView);

                // If reading the examples throws before ex is reassigned, these three empty
                // strings stay and show as three rows of "- ". On success there is one entry per
                // array element.
                String ex[] = {"", "", ""};
                try {
                    // The examples value is parsed from its string form, so it must print as a
                    // JSON array.
                    JSONArray example = new JSONArray(vocabItems.get(pos).getExamples().toString());
                    ex = new String[example.length()];
                    for (int d = 0; example.length() > d; d++) {
                        // Each element is converted with toString, so a nested object or number is
                        // shown as its JSON text.
                        ex[d] = example.get(d).toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Moving to another word shows that word's examples in their place.
                showExamples(descLayout, ex);

                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(4));
                params.leftMargin = AppUtils.scaleWidth(8);
                params.rightMargin = AppUtils.scaleWidth(8);
                // A 4-unit yellow line separating the scrolling examples from the navigation bar.
                TextView indicatorView = new TextView(context);
                indicatorView.setLayoutParams(params);
                indicatorView.setBackgroundColor(0xffebc200);
                mainLayout.addView(indicatorView);

                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.scaleWidth(212));
                params.leftMargin = AppUtils.scaleWidth(8);
                params.rightMargin = AppUtils.scaleWidth(8);
                params.bottomMargin = AppUtils.scaleWidth(10);
                // Bottom bar holding the previous and next buttons, 212 units tall.
                LinearLayout navLayout = new LinearLayout(context);
                navLayout.setLayoutParams(params);
                navLayout.setBackgroundResource(R.drawable.popup_title_bottom_bg);
                mainLayout.addView(navLayout);

                // Index 0 is the previous-word icon and index 1 the next-word icon, matching the
                // button ids.
                final int navIconIds[] = {R.drawable.back_btn, R.drawable.vocab_next_btn};
                final ImageView navIcons[] = new ImageView[2];
                // Builds both navigation buttons, each taking half of navLayout by weight.
                for (int x = 0; 2 > x; x++) {
                    params = new LinearLayout.LayoutParams(
                            0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                    LinearLayout buttonLayout = new LinearLayout(context);
                    buttonLayout.setLayoutParams(params);
                    buttonLayout.setGravity(Gravity.CENTER);
                    // The id is the direction: 0 means previous and 1 means next. It also picks
                    // which icon in navIcons gets the click effect.
                    buttonLayout.setId(x);
                    buttonLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // id 0 steps back one word, id 1 steps forward
                            int id = v.getId();
                            // At the first word, previous returns at once, with no move and no
                            // click sound.
                            if (id == 0) {
                                if (((VocabActivity) context).getCurrentWord() - 1 < 0)
                                    return;
                                ((VocabActivity) context).advanceWord(-1);
                            }
                            else {
                                // At the last word, next returns at once. With 5 words and current
                                // index 4, 4 + 1 = 5 >= 5, so nothing happens.
                                if (((VocabActivity) context).getCurrentWord() + 1 >= vocabItems.size())
                                    return;
                                ((VocabActivity) context).advanceWord(1);
                            }

                            // Audio is re-prepared, then word, meaning, image and examples are
                            // reloaded from the new index. A failure here is only printed, so the
                            // dialog may show a mix of old and new fields.
                            try {
                                ((VocabActivity) context).prepareAudio(-1);
                                // Read after advanceWord so the displayed word follows the
                                // activity's index.
                                int newPos = ((VocabActivity) context).getCurrentWord();
                                wordView.setText(vocabItems.get(newPos).getWord());
                                phraseView.setText(vocabItems.get(newPos).getMeaning());
                                coverView.setImageURI(Uri.parse(vocabItems.get(newPos).getImageUrl()));
                                JSONArray example = new JSONArray(vocabItems.get(newPos).getExamples().toString());
                                // Unlike the first build, no fallback array exists here; if
                                // parsing throws, the old examples stay on screen.
                                String ex[] = new String[example.length()];
                                for (int d = 0; example.length() > d; d++) {
                                    ex[d] = example.get(d).toString();
                                }

                                showExamples(descLayout, ex);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The click effect plays on the icon, not on the tapped half-width
                            // area, and runs even if the update above failed.
                            AppUtils.playButtonEffect(context, navIcons[id]);
                        }
                    });
                    navLayout.addView(buttonLayout);

                    params = new LinearLayout.LayoutParams(
                            AppUtils.scaleWidth(100), AppUtils.scaleWidth(100));
                    navIcons[x] = new ImageView(context);
                    navIcons[x].setLayoutParams(params);
                    navIcons[x].setScaleType(ScaleType.FIT_XY);
                    navIcons[x].setImageResource(navIconIds[x]);
                    buttonLayout.addView(navIcons[x]);

                    // Added only after the first button, so exactly one vertical line separates
                    // previous from next.
                    if (x == 0) {
                        params = new LinearLayout.LayoutParams(
                                AppUtils.scaleWidth(4), LinearLayout.LayoutParams.MATCH_PARENT);
                        TextView line = new TextView(context);
                        line.setLayoutParams(params);
                        line.setBackgroundColor(0xffebc200);
                        navLayout.addView(line);
                    }
                }
                // Shown only after every child exists; an exception here is swallowed by the outer
                // catch.
                dialog.show();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Replaces the rows under the example title in descLayout with one row for each example.
     */
    private void showExamples(LinearLayout descLayout, String[] ex) {
        // Keeps child 0, the title, and removes the rest. With the title and 3 examples,
        // childCount is 4, so 3 views go from index 1. descLayout must already hold the title.
        descLayout.removeViews(1, descLayout.getChildCount() - 1);
        final TextView exampleView[] = new TextView[ex.length];
        // One row per string; an empty array leaves only the title.
        for (int x = 0; exampleView.length > x; x++) {
            params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = AppUtils.scaleWidth(100);
            params.rightMargin = AppUtils.scaleWidth(100);
            exampleView[x] = new TextView(context);
            exampleView[x].setLayoutParams(params);
            // A null entry prints as "- null", by Java string concatenation.
            exampleView[x].setText("- " + ex[x]);
            exampleView[x].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
            exampleView[x].setTypeface(appState.typeface);
            exampleView[x].setTextColor(ActivityCompat.getColor(context, R.color.color_black));
            descLayout.addView(exampleView[x]);
        }
    }

    /**
     * Highlights the tapped tab in white and the other in grey, then passes the tab id to
     * switchList. Any id other than 0 is treated as tab 1.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == 0) {
                tabButtons[0].setBackgroundColor(0xffffffff);
                tabButtons[1].setBackgroundColor(0xffebebeb);
            } else {
                tabButtons[0].setBackgroundColor(0xffebebeb);
                tabButtons[1].setBackgroundColor(0xffffffff);
            }

            ((VocabActivity) context).switchList(v.getId());
        }
    };

    /**
     * count == 0 hides the list and shows the empty message. Any other value shows the list and
     * refreshes the adapter. The update is posted to rootLayout, so it runs on the UI thread even
     * when called from another thread.
     */
    public void updateListVisibility(int count) {
        // Posting queues the change on rootLayout's message queue, so it runs after any layout
        // work already queued.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if (count == 0) {
                    wordList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    wordList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    // The adapter is refreshed only when the list becomes visible; a count of 0
                    // leaves its rows as they were.
                    listAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Restores the toggle hidden by hideListButton.
     */
    public void showListButton() {
        listToggleButton.setVisibility(View.VISIBLE);
    }

    public void hideListButton() {
        // INVISIBLE rather than GONE keeps the button's 100-unit slot, so the weighted title stays
        // centred in the header.
        listToggleButton.setVisibility(View.INVISIBLE);
    }
}
