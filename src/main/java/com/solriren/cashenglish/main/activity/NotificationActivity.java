/*
 * Lists notifications from the server and shows the detail for the one the user taps. The activity
 * keeps an ArrayList that it hands to NotificationView at setup. loadNotifications fills that
 * list, and refresh redraws it. Tapping a row calls onNotificationClicked with the row position.
 * That position drives a detail request whose response marks the notification as read in the
 * preferences and opens a popup. A permission result can add an ad view, and in-house banners are
 * shown when AppState holds any for the device language.
 */
package com.solriren.cashenglish.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.main.model.PopupInfo;
import com.solriren.cashenglish.main.model.NotificationItem;
import com.solriren.cashenglish.main.view.NotificationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationActivity extends Activity {
    private Tracker tracker;
    private AppState session = AppState.getInstance();
    private RelativeLayout mainLayout = null;

    private NotificationView notificationView = null;
    /**
     * The view receives this same list object, so it is only changed in place and is never
     * reassigned.
     */
    private ArrayList<NotificationItem> notifications = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);
        tracker = ((CashEnglishApplication)getApplication()).getTracker();
        tracker.setScreenName("Notification");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        setupViews();
        loadNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        session.playBgm(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        session.pauseBgm();
    }

    private void setupViews() {
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        notificationView = new NotificationView( this );
        // The view is created with the list while it is still empty; it shows content after
        // loadNotifications refreshes it.
        mainLayout.addView( notificationView.createView( notifications ));

        //banner
        if( session.inHouseAds != null ) {
            // Banners are looked up by the device locale's language code, such as "en". A null or
            // empty array shows no banner.
            JSONArray bannerURLs = session.inHouseAds.getLocalizedArray( getResources().getConfiguration().locale.getLanguage() );

            if( bannerURLs != null && bannerURLs.length() > 0 ) {
                notificationView.showBanner( bannerURLs );
            }
        }
    }

    private void loadNotifications() {
        session.showLoadingDialog(this);

        // The list is emptied before the request is sent. If the response fails, the screen stays
        // empty and the view is not refreshed.
        notifications.clear();

        Map<String, String> postData = new HashMap<>();
        // The language comes from the stored preference, and an empty string is sent when none has
        // been saved.
        postData.put( "language", session.prefs.getString("language", "" ));
        ApiClient.postSecureJsonAsync(ApiEndpoints.notificationList, postData, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");
                Log.w("app", "noti list - " + jsonString );

                try {
                    JSONObject response = new JSONObject(jsonString);
                    //data 파싱
                    final int result = response.getInt("result");

                    // A non-zero result or a parse error adds nothing. Entries are appended in the
                    // order the server sends them.
                    if (result == 0) { //success
                        JSONArray listJSON = response.getJSONArray("notificationList");
                        int listLen = listJSON.length();

                        for (int i = 0; listLen > i; i++) {
                            JSONObject notification = listJSON.getJSONObject(i);

                            int notiId = notification.getInt("id");
                            int groupIndex = notification.getInt("group_index");
                            String title = notification.getString("title");
                            String content = notification.getString("s_content");
                            String createTime = notification.getString("create_time");

                            // Read state is stored per group_index and not per id, so
                            // notifications that share a group index also share their checked
                            // flag.
                            boolean checked = session.prefs.getBoolean("checked_noti_" + groupIndex, false );
                            NotificationItem notiItem = new NotificationItem(notiId, groupIndex, title, content, createTime, checked );
                            notifications.add(notiItem);
                        }

                        // Runs only after the whole array has parsed; a failure on one entry
                        // leaves the earlier entries in the list without a refresh.
                        notificationView.refresh();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                session.hideLoadingDialog();
            }
        }, true, true );
    }

    public void onNotificationClicked( int position ) {
        loadNotificationDetail(position);
    }

    /**
     * index is a position in notifications, so it must refer to the list as loaded; an index
     * outside the list throws before any request is sent.
     */
    private void loadNotificationDetail( final int index ) {
        session.showLoadingDialog(this);

        Map<String, String> postData = new HashMap<>();
        // The numeric id is sent as its decimal string, for example 42 becomes "42".
        postData.put( "notification_id", "" + notifications.get(index).getId() );
        postData.put( "language", session.prefs.getString("language", ""));
        ApiClient.postSecureJsonAsync(ApiEndpoints.notificationView, postData, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String jsonString = msg.getData().getString("jsonString");
                Log.w("app", "noti detail - " + jsonString);

                try {
                    JSONObject response = new JSONObject(jsonString);
                    //data 파싱
                    final int result = response.getInt("result");

                    if (result == 0) { //success
                        JSONObject noti = response.getJSONObject("notification");

                        int id = noti.getInt("id");
                        int groupIndex = noti.getInt("group_index");
                        String title = noti.getString("title");
                        String content = noti.getString("content");
                        String createTime = noti.getString("create_time");
                        String img = noti.getString("img_url");

                        //change checked state
                        session.prefsEditor.putBoolean("checked_noti_" + groupIndex, true);
                        session.prefsEditor.commit();
                        notifications.get(index).setRead( true );
                        notificationView.refresh();

                        // The popup is built from the detail response, which holds the full
                        // content and image URL rather than the list's short s_content.
                        notificationView.showPopup( new PopupInfo(id, groupIndex, title, content, createTime, img) );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                session.hideLoadingDialog();
            }
        }, true, true );
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
        // The request code and results are not read; the ad view is added whenever storage write
        // permission is held when the callback runs.
        if( ActivityCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED ) {
            notificationView.addAdView();
        }
    }

}
