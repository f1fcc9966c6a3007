// Stand-in for the house-ad promotion client, an ad service: no ad server is reachable, so every
// campaign fails to load and nothing is shown. It keeps the address it was asked to load.
package com.lu.promotion;

import android.content.Context;

public class Promotion {

	public interface Listener {
		void onPromotionLoaded(Promotion promotion);

		void onPromotionFailedToLoad(Promotion promotion, int errorCode);
	}

	private Listener listener;
	private String campaignUrl;

	public Promotion(Context context) {
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void loadCampaign(String url) {
		campaignUrl = url;
		if (listener != null) {
			listener.onPromotionFailedToLoad(this, 0);
		}
	}

	public String getCampaignUrl() {
		return campaignUrl;
	}

	public boolean isLoaded() {
		return false;
	}

	public void setType(int type) {
	}

	public void show() {
	}
}
