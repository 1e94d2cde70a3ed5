/*
 * Logs the position of each first touch on a watched view, tagged with the screen name, until stop
 * is called.
 */
package com.solriren.cashenglish.util;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/** watches touches on reward buttons; never consumes them, so the views still get their clicks */

public class AbusingDetector {
	private Activity activity;
	private String screenName;
	private boolean stopped = false;

	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_DOWN is logged, so moves and releases add nothing; the coordinates are
			// relative to the touched view.
			if (!stopped && event.getAction() == MotionEvent.ACTION_DOWN) {
				Log.d("AbusingDetector", screenName + " touch " + event.getX() + "," + event.getY());
			}
			return false;
		}
	};

	public AbusingDetector(Activity activity, String screenName) {
		this.activity = activity;
		this.screenName = screenName;
	}

	public void stop() {
		// The listener may stay attached after this; the flag is what silences it.
		stopped = true;
		activity = null;
	}
}
