/*
 * Call init with an activity before loadAdSlots, since the network set-up there uses that stored
 * activity; showAd takes the activity to show on as its own argument. The shared state is adSlots
 * and slotIndex: loadAdSlots replaces both, showAd reads the current slot without moving on, and a
 * caller rotates with advanceSlot.
 */
package com.solriren.cashenglish.util;

import android.app.Activity;
import android.os.Handler;

import com.inmobi.sdk.InMobiSdk;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Ad mediator over IntegratedAdManager. The server's "mediation" config lists the ad slots in
 * order: {"slots":[{"network":"facebook|admob|adcolony|inmobi|youmi", "app-id":..., "unit-id":...}]}.
 * showAd shows the current slot's ad; the handler gets "result" -1 failed, 0 loaded, 1 shown,
 * 2 clicked, 3 closed, and "adName" the network.
 */

public class AdManager {
	private static AdManager INSTANCE = new AdManager();

	public static AdManager getInstance() {
		return INSTANCE;
	}

	private IntegratedAdManager adNetworks = IntegratedAdManager.getInstance();
	private Activity activity;
	/** null until the mediation config is loaded */
	private ArrayList<JSONObject> adSlots = null;
	private int slotIndex = 0;
	private int impressions = 0;

	public void init(Activity activity) {
		this.activity = activity;
	}

	/** stores the slots and sets up their ad networks */
	public void loadAdSlots(JSONObject mediation) {
		ArrayList<JSONObject> slots = new ArrayList<JSONObject>();
		JSONArray slotArray = mediation.optJSONArray("slots");

		// A missing or non-array slots entry leaves the list empty, and non-object entries are
		// skipped, so a bad config never throws here.
		for (int i = 0; slotArray != null && i < slotArray.length(); i++) {
			JSONObject slot = slotArray.optJSONObject(i);
			if (slot == null) continue;
			// The slot is kept before its network set-up, so a failed init still leaves it in the
			// rotation, and the catch lets later slots be set up too.
			slots.add(slot);

			try {
				String appId = slot.optString("app-id");
				// youmi has no case here and is set up when showAd reaches its slot; an unknown
				// network is kept, but showAd reports it as -1.
				switch (slot.optString("network")) {
					case "facebook":
						adNetworks.initFacebookSdk(activity, new String[0]);
						break;
					case "admob":
						adNetworks.initAdmobSdk(activity, appId);
						break;
					case "adcolony":
						adNetworks.initAdColony(activity, null, null, appId, slot.optString("unit-id"));
						break;
					case "inmobi":
						adNetworks.initInMobi(activity, appId, InMobiSdk.LogLevel.NONE);
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		adSlots = slots;
		// Reset because an index into an older, longer list could point past the end of the new
		// one.
		slotIndex = 0;
	}

	public ArrayList<JSONObject> getAdSlots() {
		return adSlots;
	}

	public void advanceSlot() {
		// Wraps round: with 3 slots, index 2 goes back to 0.
		if (adSlots != null && adSlots.size() > 0)
			slotIndex = (slotIndex + 1) % adSlots.size();
	}

	/** counts an ad that was shown to its end */
	public void countImpression() {
		impressions++;
	}

	public void showAd(int type, Activity activity, Handler handler) {
		if (adSlots == null || adSlots.size() == 0) {
			adNetworks.sendAdResult(-1, "", handler);
			return;
		}

		JSONObject slot = adSlots.get(slotIndex);
		String network = slot.optString("network");
		// optString gives an empty string for a missing key, so a slot with no network falls to
		// the default case.
		String unitId = slot.optString("unit-id");

		try {
			switch (network) {
				case "facebook":
					adNetworks.loadFacebookAd(activity, unitId, handler);
					break;
				case "admob":
					adNetworks.loadAdmobInterstitial(activity, unitId, new com.google.android.gms.ads.AdRequest(), handler);
					break;
				case "adcolony":
					adNetworks.loadAdColonyInterstitial(unitId, handler);
					break;
				case "inmobi":
					// A non-numeric unit id makes parseLong throw, and the catch turns that into a
					// -1 result.
					adNetworks.loadInMobiInterstitial(activity, Long.parseLong(unitId), handler);
					break;
				case "youmi":
					// The effect volume is multiplied by 100 and truncated; e.g. 0.5 gives 50 and
					// 0.999 gives 99.
					adNetworks.initYoumiAds(activity, (int) (AppState.getInstance().volumes.getFxVolume() * 100), handler);
					break;
				default:
					adNetworks.sendAdResult(-1, network, handler);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			adNetworks.sendAdResult(-1, network, handler);
		}
	}
}
