/*
 * Builds the notification screen for NotificationActivity. The screen has a title bar whose back
 * button finishes the activity, a banner area hidden until showBanner fills it, and a list of
 * NotificationItem rows whose taps are passed to the activity by position. For a Chinese locale it
 * can also add an ad row at the bottom. The context must be a NotificationActivity, because the
 * click handlers and the permission request cast it to one. createView must run before showBanner,
 * addAdView and refresh, which use the layouts and adapter it stores. showPopup is independent and
 * builds a new dialog from a PopupInfo on each call.
 */
package com.solriren.cashenglish.main.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.activity.NotificationActivity;
import com.solriren.cashenglish.main.adapter.BannerPagerAdapter;
import com.solriren.cashenglish.main.adapter.NotiListAdapter;
import com.solriren.cashenglish.main.model.NotificationItem;
import com.solriren.cashenglish.main.model.PopupInfo;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import sd.we.yu.normal.banner.BannerAd;
import sd.we.yu.normal.banner.BannerListener;

import java.util.ArrayList;

import org.json.JSONArray;

public class NotificationView {

    /**
     * Reused scratch field: each view gets a freshly assigned params object before it is attached.
     */
    private LinearLayout.LayoutParams linearParams;
    private AppState appState = AppState.getInstance();
    private Context context;

    private RelativeLayout.LayoutParams relativeParams;
    /**
     * Vertical column holding, top to bottom, the title bar, the banner area, the list, and the ad
     * row once addAdView has run.
     */
    private LinearLayout rootLayout;
    private NotiListAdapter notificationAdapter;

    private RelativeLayout bannerLayout;
    /**
     * One dot per banner page; it stays null unless showBanner receives more than one banner.
     */
    private ImageView[] indicators = null;

    public NotificationView(Context context) {
        this.context = context;
    }

    public LinearLayout createView(ArrayList<NotificationItem> notifications) {

        relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(relativeParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.parseColor("#EBEBEB"));

        linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(219)
        );
        LinearLayout bar = new LinearLayout(context);
        bar.setLayoutParams(linearParams);
        bar.setBackgroundResource(R.drawable.title_bg_default);
        rootLayout.addView(bar);

        linearParams = new LinearLayout.LayoutParams(
                AppUtils.scaleWidth(100),
                AppUtils.scaleWidth(100)
        );
        linearParams.leftMargin = AppUtils.scaleWidth(50);
        Button backView = new Button(context);
        backView.setLayoutParams(linearParams);
        backView.setBackgroundResource(R.drawable.back_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context,v);
                ((NotificationActivity) context).finish();
            }
        });
        bar.addView(backView);

        // Zero width with weight 1 lets the title take the rest of the bar. The right margin of
        // 150 matches the back button's 50 left margin plus its 100 width, so the text is centred
        // on the whole bar, not just on the space beside the button.
        linearParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT,
                1
        );
        linearParams.rightMargin = AppUtils.scaleWidth(150);
        TextView title = new TextView(context);
        title.setLayoutParams(linearParams);
        title.setText(context.getString(R.string.notification));
        title.setTextColor(ContextCompat.getColor(context, R.color.color_brown));
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(72));
        title.setTypeface(appState.typeface);
        bar.addView(title);

        /*------------------------------------------------- BANNER -------------------------------------------------*/

        linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.scaleWidth(800)
        );

        bannerLayout = new RelativeLayout(context);
        bannerLayout.setLayoutParams(linearParams);
        // Set to GONE so it takes no height until showBanner makes it visible.
        bannerLayout.setVisibility(View.GONE);

        rootLayout.addView(bannerLayout);

        // Zero height with weight 1 makes the list fill whatever height is left after the bar, any
        // banner and any ad row.
        linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                0,
                1
        );
        ListView mNotificationListView = new ListView(context);
        mNotificationListView.setLayoutParams(linearParams);
        mNotificationListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mNotificationListView.setDividerHeight(0);
        rootLayout.addView(mNotificationListView);

        // Taps are reported to the activity by list position only.
        mNotificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((NotificationActivity)context).onNotificationClicked(position);
            }
        });

        // Kept in a field so refresh can tell it the data changed.
        notificationAdapter = new NotiListAdapter(context,notifications);
        mNotificationListView.setAdapter(notificationAdapter);

        // 배너 광고
        if (AppUtils.isChineseLocale()) {
            // Without storage permission, the activity is asked to request it and this method adds
            // no ad. With the permission, the ad row is appended below the list.
            if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                AppUtils.requestStoragePermission((NotificationActivity)context);
            } else {
                addAdView();
            }
        }

        return rootLayout;
    }

    /**
     * Makes the banner area visible and fills it with a pager built from the JSON array. Indicator
     * dots are added only when there are two or more banners.
     */
    public void showBanner(JSONArray banners) {

        bannerLayout.setVisibility(View.VISIBLE);
        relativeParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        ViewPager bannerPager = new ViewPager(context);
        bannerPager.setLayoutParams(relativeParams);
        bannerLayout.addView(bannerPager);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        BannerPagerAdapter adapter = new BannerPagerAdapter(inflater,context,banners);
        bannerPager.setAdapter(adapter);
        // On each page change, the dot at the new position gets the selected image and every other
        // dot the unselected one.
        bannerPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                for (int i = 0; indicators.length > i; i++) {
                    if (i == position) {
                        indicators[i].setImageResource(R.drawable.banner_indicator_selected);
                    } else {
                        indicators[i].setImageResource(R.drawable.banner_indicator_unselected);
                    }
                }
            }
        });
        adapter.notifyDataSetChanged();

        if (banners.length() > 1) {

            relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.scaleWidth(23)
            );
            // Places the 23-high dot row 60 scaled units above the bottom of the 800-high banner
            // area, leaving 37 below it.
            relativeParams.topMargin = AppUtils.scaleWidth(800) - AppUtils.scaleWidth(60);

            LinearLayout indicatorLayout = new LinearLayout(context);
            indicatorLayout.setLayoutParams(relativeParams);
            indicatorLayout.setGravity(Gravity.CENTER);
            bannerLayout.addView(indicatorLayout);

            indicators = new ImageView[banners.length()];
            for (int i = 0; banners.length() > i; i++) {
                linearParams = new LinearLayout.LayoutParams(
                        AppUtils.scaleWidth(23),
                        AppUtils.scaleWidth(23)
                );
                indicators[i] = new ImageView(context);
                indicators[i].setScaleType(ImageView.ScaleType.FIT_XY);
                // The first dot starts selected to match the pager's first page; each later dot
                // gets a left margin of 20 for spacing.
                if (i != 0) {
                    linearParams.leftMargin = AppUtils.scaleWidth(20);
                    indicators[i].setImageResource(R.drawable.banner_indicator_unselected);
                } else {
                    indicators[i].setImageResource(R.drawable.banner_indicator_selected);
                }
                indicators[i].setLayoutParams(linearParams);
                indicatorLayout.addView(indicators[i]);
            }
        }
    }

    /**
     * Appends a horizontally centred row below the list that holds the view from the BannerAd
     * singleton; the listener callbacks do nothing.
     */
    public void addAdView() {

        linearParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        LinearLayout adLayout = new LinearLayout(context);
        adLayout.setLayoutParams(linearParams);
        adLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.addView(adLayout);

        adLayout.addView(BannerAd.getInstance(context).createView(context));
        BannerAd.getInstance(context).setListener(new BannerListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}

            @Override
            public void onAdClicked() {}
        });

    }

    // 팝업 다이얼로그
    public void showPopup(PopupInfo info) {

        // The dialog uses the dialog_default layout and styles its main_layout view; the title,
        // date line and body come from the PopupInfo.
        final Dialog dialog = new Dialog(context,R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_default);

        LinearLayout mMainLayout = (LinearLayout) dialog.findViewById(R.id.main_layout);
        mMainLayout.setBackgroundColor(Color.WHITE);
        mMainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mMainLayout.setBackgroundResource(R.drawable.popup_contents_bg);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1062), AppUtils.scaleWidth(162));
        LinearLayout title_bar = new LinearLayout(context);
        title_bar.setLayoutParams(linearParams);
        title_bar.setOrientation(LinearLayout.HORIZONTAL);
        title_bar.setGravity(Gravity.CENTER_VERTICAL);
        mMainLayout.addView(title_bar);

        // The title takes the width left in the bar. Its left margin of 130 equals the close
        // button's 80 width plus its 50 right margin, so the title is centred across the bar.
        linearParams = new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1);
        linearParams.leftMargin = AppUtils.scaleWidth(130);
        TextView pop_top_title = new TextView(context);
        pop_top_title.setLayoutParams(linearParams);
        pop_top_title.setText(info.getTitle());
        pop_top_title.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        pop_top_title.setTypeface(appState.typeface);
        pop_top_title.setGravity(Gravity.CENTER);
        pop_top_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(60));
        title_bar.addView(pop_top_title);

        linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(80), AppUtils.scaleWidth(80));
        linearParams.rightMargin = AppUtils.scaleWidth(50);
        Button pop_top_close = new Button(context);
        pop_top_close.setLayoutParams(linearParams);
        pop_top_close.setBackgroundResource(R.drawable.popup_close_btn);
        pop_top_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.playButtonEffect(context,v);
                dialog.dismiss();
            }
        });
        title_bar.addView(pop_top_close);

        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        TextView pop_event_title = new TextView(context);
        pop_event_title.setLayoutParams(linearParams);
        // Despite the variable name, this second line shows the create time, not the title.
        pop_event_title.setText(info.getCreateTime());
        pop_event_title.setTextColor(ContextCompat.getColor(context, R.color.color_black));
        pop_event_title.setTypeface(appState.typeface);
        pop_event_title.setGravity(Gravity.CENTER);
        pop_event_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(46));
        mMainLayout.addView(pop_event_title);

        // Zero height with weight 1 lets the scroll area fill the dialog height left under the
        // title bar and date line, so a long body scrolls.
        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        ScrollView scrollLayout = new ScrollView(context);
        scrollLayout.setLayoutParams(linearParams);
        mMainLayout.addView(scrollLayout);

        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        scrollLayout.addView(itemLayout);

        // A non-empty image URL makes the dialog 100 scaled units taller (1242 + 100) and puts the
        // image above the body. Without one it stays 1242 high. The width is 1078 in both cases.
        if (!info.getImageUrl().equals("")) {

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(1078),AppUtils.scaleWidth(1242) + AppUtils.scaleWidth(100));
            mMainLayout.setLayoutParams(linearParams);

            linearParams = new LinearLayout.LayoutParams(AppUtils.scaleWidth(998), AppUtils.scaleWidth(624));
            linearParams.topMargin = AppUtils.scaleWidth(60);
            // 40 is half of the 80 left over when the 998-wide image sits in the 1078-wide dialog.
            linearParams.leftMargin = AppUtils.scaleWidth(40);
            SimpleDraweeView ivTarget = new SimpleDraweeView(context);
            ivTarget.setLayoutParams(linearParams);
            ivTarget.setScaleType(ImageView.ScaleType.FIT_XY);
            // The drawee view loads the image from the parsed URI itself.
            ivTarget.setImageURI(Uri.parse(info.getImageUrl()));
            itemLayout.addView(ivTarget);

        } else {
            linearParams = new LinearLayout.LayoutParams(
                    AppUtils.scaleWidth(1078),
                    AppUtils.scaleWidth(1242)
            );
            mMainLayout.setLayoutParams(linearParams);
        }

        linearParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = AppUtils.scaleWidth(60);
        linearParams.rightMargin = AppUtils.scaleWidth(60);
        linearParams.topMargin = AppUtils.scaleWidth(60);
        linearParams.bottomMargin = AppUtils.scaleWidth(60);
        TextView pop_event_body = new TextView(context);
        pop_event_body.setLayoutParams(linearParams);
        pop_event_body.setText(info.getBody());
        pop_event_body.setTextColor(ContextCompat.getColor(context,R.color.color_black));
        pop_event_body.setTypeface(appState.typeface);
        pop_event_body.setGravity(Gravity.LEFT | Gravity.TOP);
        pop_event_body.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtils.scaleWidth(54));
        pop_event_body.setLineSpacing(AppUtils.scaleWidth(54), 0.5f);
        itemLayout.addView(pop_event_body);

        // Any exception from show is ignored, so in that case the popup simply does not appear.
        try { dialog.show(); } catch (Exception e) {}
    }

    /**
     * Tells the list adapter its data changed so the rows are redrawn; createView must have run
     * first, or notificationAdapter is still null.
     */
    public void refresh() {
        notificationAdapter.notifyDataSetChanged();
    }
}
