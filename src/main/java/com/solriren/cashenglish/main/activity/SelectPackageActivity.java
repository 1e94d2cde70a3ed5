/*
 * Shows the grouped word-slide packages and opens the level screen for a chosen package. The list
 * lives in session.packageGroups of the shared AppState. onResume fetches it through loadPackages
 * when it is empty, and otherwise only redraws SelectPackageLayout. onDestroy empties it, so the
 * next instance fetches it again. loadPackages rebuilds the groups from the server reply on the
 * main thread and always ends by refreshing the view. openLevel takes a group index and a package
 * index into that list and starts SelectLevelActivity with them.
 */
package com.solriren.cashenglish.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.PackageGroup;
import com.solriren.cashenglish.main.model.PackageItem;
import com.solriren.cashenglish.main.model.Stage;
import com.solriren.cashenglish.main.view.SelectPackageLayout;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPackageActivity extends Activity {

    private RelativeLayout rootLayout = null;
    /**
     * Built once in initViews. loadPackages and onResume call its refresh after the shared list
     * may have changed.
     */
    private SelectPackageLayout packageView = null;

    /** Application state */
    private AppState session = AppState.getInstance();
    /** GA tracker */
    private Tracker tracker;


    /**
     * Only reports the screen view and builds the views. The package list is fetched or reused in
     * onResume, which also runs right after the first onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("SelectPackage");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with pauseBgm in onPause, so the music follows this screen's resume and pause.
        session.playBgm(SelectPackageActivity.this);
        // A size of zero triggers a fetch, so a reply that yields no groups leads to a new request
        // on every resume. A non-empty list is reused as it is and only redrawn.
        if (session.packageGroups.size() == 0)
            loadPackages();
        else
            packageView.refresh();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        session.pauseBgm();
    }

    @Override
    public void finish()
    {
        super.finish();
        // Called after super.finish so the closing animation applies to every way this screen
        // finishes, including the default back press, which calls finish.
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    @Override
    protected void onDestroy()
    {
        // Emptying the shared groups here makes the next SelectPackageActivity fetch them again in
        // onResume instead of reusing this instance's data.
        session.packageGroups.clear();
        super.onDestroy();
    }

    private void initViews()
    {
        rootLayout = (RelativeLayout)this.findViewById(R.id.main_layout);
        packageView = new SelectPackageLayout(this);
        rootLayout.addView(packageView.buildView());
    }

    /**
     * Load packages
     */
    private void loadPackages()
    {
        // Handler() with no looper binds to the thread that creates it, the main thread here, so
        // handleMessage can touch the views and AppState directly. The reply text arrives under
        // the key jsonString in the message data.
        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Got response
                String jsonString = msg.getData().getString("jsonString");

                try {
                    // The old groups are dropped before parsing. If parsing throws midway, the
                    // groups already added stay and the view shows that partial list.
                    session.packageGroups.clear();

                    JSONObject jsonObject = new JSONObject(jsonString);

                    // Only 0 and -110 are handled. Any other result leaves the list empty and
                    // falls through to the refresh.
                    int result = jsonObject.getInt("result");

                    if (result == 0) {
                        // OK
                        JSONArray wordslides = new JSONArray(jsonObject.getString("wordslides"));
                        // Hash is read but not checked
                        jsonObject.getString("hash");

                        // Each group becomes one PackageGroup whose package order follows the server
                        // array, matching the groupPosition and position later passed to
                        // openLevel.
                        for (int i = 0; wordslides.length() > i; i++) {

                            JSONArray packageList = wordslides.getJSONObject(i).getJSONArray("package_list");
                            int groupId = wordslides.getJSONObject(i).getInt("group-id");
                            String groupName = wordslides.getJSONObject(i).getString("group-name");
                            String groupGridSize = wordslides.getJSONObject(i).getString("grid_size");

                            ArrayList<PackageItem> packageItems = new ArrayList<PackageItem>();

                            for (int j = 0; packageList.length() > j; j++) {
                                // Each entry is turned back into text and parsed again as a new
                                // JSONObject. A missing key in it throws and ends the whole parse,
                                // not only this package.
                                JSONObject packageJson = new JSONObject(packageList.get(j).toString());

                                String id = packageJson.getString("id");
                                String imgUrl = packageJson.getString("img_url");
                                String packageName = packageJson.getString("package_name");
                                int stageCount = packageJson.getInt("count");
                                int lotteryClearWordslideId = packageJson.getInt("lottery_clear_wordslide_id");
                                int lastClearWordslideId = packageJson.getInt("last_clear_wordslide_id");
                                String gridSize = packageJson.getString("grid_size");
                                // Every package starts as not purchased here; only the locked flag
                                // comes from stored preferences.
                                Boolean isPurchased = false;

                                ArrayList<Stage> stageList = new ArrayList<Stage>();

                                // Stages stagesJson
                                JSONArray stagesJson = packageJson.getJSONArray("data");

                                for (int k = 0; stagesJson.length() > k; k++) {
                                    JSONObject stageJson = stagesJson.getJSONObject(k);
                                    int wordslideId = stageJson.getInt("id");
                                    String letters = stageJson.getString("word");
                                    String answers = stageJson.getString("answer");
                                    int hintCost = stageJson.getInt("hint_cost");
                                    int rewardTicket = stageJson.getInt("reward_ticket");

                                    stageList.add(new Stage(wordslideId, letters, answers, hintCost, rewardTicket));
                                }

                                // The key is the user key, then the text pack_, then the package
                                // id, so each user has one flag per package. For package id 7 the
                                // key is the user key followed by pack_7. With no stored value,
                                // the default true makes the package locked.
                                Boolean locked = session.prefs.getBoolean(session.getUserKey() + "pack_" + id, true);

                                packageItems.add(new PackageItem(id, imgUrl, packageName, gridSize, stageCount, lotteryClearWordslideId, lastClearWordslideId, locked, isPurchased, stageList));
                            }

                            // A group is added only after all its packages have parsed, so an
                            // exception never leaves a half-built group in the list.
                            session.packageGroups.add(new PackageGroup(groupId, groupName, groupGridSize, packageItems));
                        }
                    } else if (result == -110) {
                        // Duplicate login
                        AppUtils.logout();
                        AppUtils.showToast(SelectPackageActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(SelectPackageActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception message is shown to the user, and the flow still reaches the
                    // refresh below.
                    AppUtils.showToast(SelectPackageActivity.this, e.getMessage());
                }

                // Refresh
                packageView.refresh();
            }
        };
        // The request is asynchronous: this method returns at once, and every change to the list
        // happens in the handler above.
        ApiClient.getSecureJsonAsync(ApiEndpoints.WORDSLIDE_BASE, handler, false, true);
    }

    /**
     * Open level select activity
     * @param groupPosition
     * @param position
     */
    public void openLevel(final int groupPosition, final int position)
    {
        Intent intent = new Intent(this, SelectLevelActivity.class);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("position", position);
        startActivity(intent);
        // Both indices travel as int extras named groupPosition and position. This opening
        // animation pair is the counterpart of the end_enter and end_exit pair used in finish.
        overridePendingTransition(R.anim.start_enter, R.anim.start_exit);
    }

}
