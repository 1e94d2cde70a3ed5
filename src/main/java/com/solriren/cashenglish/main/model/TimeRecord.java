package com.solriren.cashenglish.main.model;

/**
 * Named time record. setDuration never stores a negative value, though the constructor stores any
 * value it is given.
 */
public class TimeRecord {
	private String name;
	private long duration;

	public TimeRecord(String name, long duration) {
		this.name = name;
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public long getDuration() {
		return duration;
	}
	
	public void setDuration(long duration){
		// Zero and negative values are both stored as 0.
		if (duration <= 0)
			this.duration = 0;
		else
			this.duration = duration;
	}

}
