/*
 * A single mutable slot: setData replaces the stored reply, and getData returns null until the
 * first set.
 */
package com.solriren.cashenglish.crazycount.game;

import org.json.JSONObject;

/**
 * Holds the last start reply until ResultParser reads the settings from it.
 */
public class StartReplyHolder {
    private JSONObject data = null;

    public void setData(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
