/*
 * Works out a package's progress once, in the constructor, by finding the stage whose id matches
 * the last cleared id; after that the count changes only through setClearedStageCount, and
 * isCleared compares it with stageCount.
 */
package com.solriren.cashenglish.main.model;

import java.util.ArrayList;

/**
 * A word slide package: id, icon, name, board type (grid size such as "5x5"), stage count, the ids
 * of the last stage cleared overall and in the current lottery, and its stages. The cleared stage
 * count is the number of stages up to and including the last cleared one, and grows as stages are
 * cleared; it is also the index of the next stage to play.
 */
public class PackageItem {
	private String id;
	private String iconUrl;
	private String name;
	private String boardType;
	private int stageCount;
	private int lotteryClearWordslideId;
	private int lastClearWordslideId;
	/**
	 * This flag and isPurchased are boxed Booleans with no getter here.
	 */
	private Boolean locked;
	private Boolean isPurchased;
	private ArrayList<Stage> stages;
	private int clearedStageCount = 0;

	public PackageItem(String id, String iconUrl, String name, String boardType, int stageCount,
			int lotteryClearWordslideId, int lastClearWordslideId, Boolean locked, Boolean isPurchased,
			ArrayList<Stage> stages) {
		this.id = id;
		this.iconUrl = iconUrl;
		this.name = name;
		this.boardType = boardType;
		this.stageCount = stageCount;
		this.lotteryClearWordslideId = lotteryClearWordslideId;
		this.lastClearWordslideId = lastClearWordslideId;
		this.locked = locked;
		this.isPurchased = isPurchased;
		this.stages = stages;
		// No stage with the last cleared id (e.g. 0) leaves the count at 0.
		for (int i = 0; stages.size() > i; i++)
			if (stages.get(i).getId() == lastClearWordslideId)
				clearedStageCount = i + 1;
	}

	public String getId() {
		return id;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getName() {
		return name;
	}

	public String getBoardType() {
		return boardType;
	}

	public int getStageCount() {
		return stageCount;
	}

	public ArrayList<Stage> getStages() {
		return stages;
	}

	public int getClearedStageCount() {
		return clearedStageCount;
	}

	/**
	 * No bound is checked, so a value above stageCount also makes isCleared true.
	 */
	public void setClearedStageCount(int clearedStageCount) {
		this.clearedStageCount = clearedStageCount;
	}

	/**
	 * Uses the stageCount given to the constructor, not stages.size(); e.g. stageCount 3 with a
	 * count of 3 or more gives true, and 2 gives false.
	 */
	public boolean isCleared() {
		return clearedStageCount >= stageCount;
	}

	/**
	 * True when the package's progress in the current lottery differs from its overall progress,
	 * i.e. stages cleared before were opened again for this lottery.
	 */
	public boolean isRefreshed() {
		return lotteryClearWordslideId != lastClearWordslideId;
	}
}
