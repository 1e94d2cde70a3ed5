/*
 * Holds one shared repeating TimerTask: scheduleTask cancels the held task, then runs the new one
 * at once and every second on a fresh Timer.
 */
package com.solriren.cashenglish.util;

import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {
	private static TimerManager INSTANCE = new TimerManager();
	public TimerTask task = null;
	
	public static TimerManager getInstance() {
		return INSTANCE;
	}
	
	public void scheduleTask(TimerTask newTask) {
		cancelTask();
		
		task = newTask;
		new Timer().schedule(task, 0, 1000);
	}
	
	public void cancelTask() {
		if(task != null) {
			task.cancel();
			task = null;
		}
	}
}
