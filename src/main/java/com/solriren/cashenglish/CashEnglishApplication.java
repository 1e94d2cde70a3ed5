/*
 * Runs once per process before any activity starts. It configures the Fresco image pipeline, loads
 * AppState, applies the saved language again and records the screen size in AppUtils. It also
 * hands out one shared analytics Tracker, which the activities fetch through getTracker.
 */
package com.solriren.cashenglish;

import android.app.Application;
import android.util.DisplayMetrics;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.solriren.cashenglish.util.AppState;
import com.solriren.cashenglish.util.AppUtils;

import java.util.Locale;

/** sets up images, app state and screen size before the first activity */

public class CashEnglishApplication extends Application {
    // placeholder: the app's analytics tracking id is not in the tree
    private static final String TRACKING_ID = "UA-0000000-0";

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // Fresco is set to use buffer memory chunks and the Java transcoder, with native code
        // disabled, so image decoding goes through the Java paths of the pipeline.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        Fresco.initialize(this, config);

        // AppState has to be initialised before the loop below, because the loop reads its prefs.
        AppState.getInstance().init(this);
        // The language the user chose (stored by changeLanguage) is applied again at each start.
        for (Locale locale : AppUtils.locales)
            if (locale.getLanguage().equals(AppState.getInstance().prefs.getString("language", "")))
                AppUtils.changeLanguage(this, locale);

        // The size is read once at start, so AppUtils.screenWidth and screenHeight hold the pixel
        // size at launch and are not changed by anything in this class.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        AppUtils.screenWidth = metrics.widthPixels;
        AppUtils.screenHeight = metrics.heightPixels;
    }

    /**
     * Creates the tracker on first use. The method is synchronized so that two callers cannot each
     * create their own tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return tracker;
    }
}
