/*
 * Shows a word list for one vocabulary package or for the user's favorites, with a detail dialog
 * that can play a word's sound. vocabList is handed to VocabPageBuilder in initViews and is
 * cleared and refilled by loadVocabList from the server. currentPackage indexes
 * session.vocabPackages, and -1 selects the favorites list instead. currentWord is the index that
 * selectWord and advanceWord move and that prepareAudio reads. One MediaPlayer is reused for every
 * word and released in onDestroy.
 */
package com.solriren.cashenglish.main.activity;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.CashEnglishApplication;
import com.solriren.cashenglish.R;
import com.solriren.cashenglish.main.model.VocabItem;
import com.solriren.cashenglish.main.view.VocabPageBuilder;
import com.solriren.cashenglish.util.ApiClient;
import com.solriren.cashenglish.util.ApiEndpoints;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VocabActivity extends Activity {

    /** GA tracker */
    private Tracker tracker;
    /** Application state */
    private AppState session = AppState.getInstance();
    /** Main layout */
    private RelativeLayout layout = null;
    /** View builder */
    private VocabPageBuilder vocabView = null;
    /** Current selected package */
    private int currentPackage = 0;
    /** Current selected word */
    private int currentWord = 0;
    /** Audio player */
    private MediaPlayer mediaPlayer = null;

    /** Vocabulary list */
    public ArrayList<VocabItem> vocabList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_relative);

        // Obtain the shared Tracker instance.
        CashEnglishApplication application = (CashEnglishApplication)getApplication();
        tracker = application.getTracker();
        tracker.setScreenName("Vocab");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        // The player is created before the views, and the views before the first load, because
        // loadVocabList calls vocabView even when it returns early.
        initMediaPlayer();
        initViews();
        // Package index 0 is loaded first; an index past the end of vocabPackages makes loadVocabList
        // return early.
        loadVocabList(currentPackage);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts the shared music through playBgmWithVolume with a volume of 0f.
        session.playBgmWithVolume(VocabActivity.this, 0f);
    }

    @Override
    protected void onDestroy()
    {
        // Release media player resources
        if (mediaPlayer != null) {
            // After stop and release the field is set to null, and playAudio checks for null, so
            // it does nothing once the player is gone.
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
    }

    /**
     * Init media player
     */
    private void initMediaPlayer()
    {
        mediaPlayer = new MediaPlayer();
        // The stream type is set before any data source or prepare call.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Init UI
     */
    private void initViews()
    {
        layout = (RelativeLayout)this.findViewById(R.id.main_layout);
        vocabView = new VocabPageBuilder(this);
        // Hands the builder the current package index and the same list object that loadVocabList
        // clears and fills.
        layout.addView(vocabView.createView(currentPackage, vocabList));
    }

    /**
     * Show package dialog
     */
    public void refreshVocabView()
    {
        // Only opens the package dialog; it does not reload the list itself.
        vocabView.showPackageDialog();
    }

    /**
     * Show word detail dialog
     * @param position
     */
    public void selectWord(int position)
    {
        // The index is stored first so that prepareAudio, via this value, and getCurrentWord refer
        // to the same word.
        currentWord = position;

        // Prepare audio
        prepareAudio(currentWord);

        // Show dialog
        vocabView.showDetailDialog();
    }

    /**
     * Prepare audio
     * @param position -1 for the current word
     */
    public void prepareAudio(int position)
    {
        // -1 means the stored currentWord; any other value is used as an index into vocabList as
        // given.
        if (position == -1) {
            position = currentWord;
        }

        try {
            // stop and reset bring the player back to its idle state, which setDataSource
            // requires. prepareAsync then returns at once while preparation continues in the
            // background.
            mediaPlayer.stop();
            mediaPlayer.reset();

            // An index outside vocabList throws here and is reported by the toast in the catch
            // block.
            mediaPlayer.setDataSource(vocabList.get(position).getSoundUrl());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(VocabActivity.this, e.getMessage());
        }
    }

    /**
     * Play audio
     */
    public void playAudio()
    {
        try {
            if (mediaPlayer != null) {
                // Each play rewinds to the start, so repeated taps replay the whole sound.
                mediaPlayer.seekTo(0);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(VocabActivity.this, e.getMessage());
        }
    }

    /**
     * Add or remove from favorite
     * @param position
     */
    public void toggleFavorite(final int position)
    {
        // With no words loaded there is no item to toggle, so a default error toast is shown and
        // no request is sent.
        if (vocabList == null || vocabList.size() == 0) {
            AppUtils.showToast(VocabActivity.this, getResources().getString(R.string.error_default0));
            return;
        }

        session.showLoadingDialog(this);

        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // Got response
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    int result = jsonObject.getInt("result");

                    if (result == 0) {
                        // Succeeded
                        if (vocabList.get(position).isFavorite()) {
                            // Toggle from on to off
                            vocabList.get(position).setFavorite(false);
                            AppUtils.showToast(VocabActivity.this,
                                    vocabList.get(position).getWord() + " " + getString(R.string.removed_fav));
                        } else {
                            // Toggle from off to on
                            vocabList.get(position).setFavorite(true);
                            AppUtils.showToast(VocabActivity.this,
                                    vocabList.get(position).getWord() + " " + getString(R.string.added_fav));
                        }

                        // Refresh word list visibility
                        vocabView.updateListVisibility(vocabList.size());

                    } else if (result == -110) {
                        // Duplicate login
                        AppUtils.logout();
                        AppUtils.showToast(VocabActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(VocabActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(VocabActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }

                session.hideLoadingDialog();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth-token", session.getAccessToken());
        // The item's own package id is sent, not currentPackage, so an item shown in the favorites
        // list sends the package it came from.
        params.put("package-id", vocabList.get(position).getPackageId());
        params.put("voca-id", vocabList.get(position).getId());

        ApiClient.postSecureJsonAsync(ApiEndpoints.VOCA_ADD_FAVORITE, params, handler, true, true);
    }

    /**
     * Load vocabulary list
     * @param packageId -1 for favorites
     */
    private void loadVocabList(final int packageId)
    {
        session.showLoadingDialog(VocabActivity.this);
        // Cleared before the request, so the old words are gone while the new ones load, and a
        // non-zero result leaves the list empty.
        vocabList.clear();

        Handler handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Got response
                String jsonString = msg.getData().getString("jsonString");

                try {
                    JSONObject jsonObject = new JSONObject(jsonString);

                    int result = jsonObject.getInt("result");

                    if (result == 0) {
                        // OK
                        JSONArray vocaArray;
                        // The same packageId chooses both the URL below and the array key read
                        // here, so the two always match.
                        if (packageId != -1) {
                            // Vocabulary list
                            vocaArray = new JSONArray(jsonObject.getString("voca-list"));
                        } else {
                            // Favorites
                            vocaArray = new JSONArray(jsonObject.getString("favorite-voca-list"));
                        }

                        // Build vocabulary list
                        for (int i = 0; vocaArray.length() > i; i++) {
                            // A missing key throws and stops the loop; items added before it stay
                            // in the list.
                            JSONObject vocabJson = new JSONObject(vocaArray.get(i).toString());
                            String itemPackageId = vocabJson.getString("package-id");
                            String id = vocabJson.getString("id");
                            String word = vocabJson.getString("word");
                            String definition = vocabJson.getString("difinition");
                            String imgUrl = vocabJson.getString("img-url");
                            String sentence = vocabJson.getString("sentences");
                            String soundUrl = vocabJson.getString("sound-url");
                            boolean favorite = vocabJson.getBoolean("favorite-state");
                            vocabList.add(new VocabItem(itemPackageId, id, word, definition, imgUrl, sentence, soundUrl, favorite));
                        }

                        // Update word list visibility
                        vocabView.updateListVisibility(vocabList.size());

                    } else if (result == -110) {
                        // Duplicate login
                        AppUtils.logout();
                        AppUtils.showToast(VocabActivity.this, getString(R.string.overlap_login_error));
                        AppUtils.restartApp(VocabActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(VocabActivity.this, e.getMessage());
                    session.hideLoadingDialog();
                }
                session.hideLoadingDialog();
            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("auth-token", session.getAccessToken());

        String url;
        if (packageId != -1) {
            // An out-of-range index returns without a request, hiding the loading dialog and
            // leaving the list empty.
            if (session.vocabPackages.size() > packageId) {
                // The server gets the package's id, not the list index, turned into text. For
                // index 2 it is the id of the third entry in vocabPackages.
                params.put("package-id", "" + session.vocabPackages.get(packageId).getId());
            } else {
                vocabView.updateListVisibility(vocabList.size());
                session.hideLoadingDialog();
                return;
            }
            url = ApiEndpoints.VOCA_WORD_LIST;
        } else {
            url = ApiEndpoints.VOCA_FAVORITE_LIST;
        }

        // Both endpoints get the auth token; only the package endpoint also gets package-id.
        ApiClient.postSecureJsonAsync(url, params, handler, true, true);
    }

    /**
     * Switch word list
     * @param position 0 for the package list, otherwise favorites
     */
    public void switchList(final int position)
    {
        // Index 0 reloads the last chosen package and shows the list button; any other index loads
        // favorites and hides it. currentPackage is not changed, so switching back returns to the
        // same package.
        if (position == 0) {
            vocabView.showListButton();
            loadVocabList(currentPackage);
        } else {
            vocabView.hideListButton();
            loadVocabList(-1);
        }
    }

    /**
     * Set current package
     * @param position
     */
    public void setCurrentPackage(int position)
    {
        currentPackage = position;
        // Setting a package always reloads, even when the index equals the previous one.
        loadVocabList(currentPackage);
    }

    /**
     * Get current package
     */
    public int getCurrentPackage()
    {
        return currentPackage;
    }

    /**
     * Get current word
     */
    public int getCurrentWord()
    {
        return currentWord;
    }

    /**
     * Advance word (n: next, -n: previous)
     * @param step
     */
    public void advanceWord(int step)
    {
        // The step is added without a range check, so keeping currentWord within vocabList is up
        // to the caller.
        currentWord += step;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        // The current permission state is checked instead of grantResults, so every request code
        // leads to the same test. The ad banner is added only when writing to external storage is
        // granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            vocabView.addAdBanner();
        }
    }

}
