/*
 * Writes each usage and ad event as one logcat line under one tag, through a single shared
 * instance; nothing is stored or sent elsewhere.
 */
package com.solriren.cashenglish.util;

import android.util.Log;

import org.json.JSONObject;

/** usage and ad event log; may be called from any thread */

public class AdLogger {
	private static final String TAG = "AdLogger";

	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static AdLogger INSTANCE = new AdLogger();

	public static AdLogger getInstance() {
		return INSTANCE;
	}

	/** an ad was shown */
	public void logFilled(String adName, String location, String kind) {
		Log.i(TAG, "filled: " + adName + " " + location + " " + kind);
	}

	/** a shown ad was closed */
	public void logEnd(String adName, String location, String kind) {
		Log.i(TAG, "end: " + adName + " " + location + " " + kind);
	}

	public void logAdRequest(String location, String kind) {
		Log.i(TAG, "request: " + location + " " + kind);
	}

	public void logError(JSONObject params) {
		// Logged at warning level, unlike the other events; string concatenation prints the
		// JSONObject's JSON text, or null if none was passed.
		Log.w(TAG, "error: " + params);
	}

	public void logLanguage(String language) {
		Log.i(TAG, "language: " + language);
	}

	public void logActivationTime() {
		Log.i(TAG, "activation time");
	}

	public void logClick(String source, String location) {
		Log.i(TAG, "click: " + source + " " + location);
	}
}
