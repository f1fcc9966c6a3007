/*
 * Builds a store address for an app's product page or the seller's page, on the Play store or on
 * Samsung Apps, and hands it to one private helper that opens it. The seller name and id come from
 * AppConstant.SETTING.
 */
package com.lu.block;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Opens store pages; a toast tells when no store app can open them.
 */
public class CommonUtil {
	private Context context;

	public CommonUtil(Context context) {
		this.context = context;
	}

	public void LinkToMarket(String packageName) {
		open("market://details?id=" + packageName, R.string.market_notfound);
	}

	public void LinkToMarketSellerPage() {
		open("market://search?q=pub:" + AppConstant.SETTING.SELLER_NAME_GP, R.string.market_notfound);
	}

	public void LinkToSamsungAppsProductPage(String packageName) {
		open("samsungapps://ProductDetail/" + packageName, R.string.samsungapps_notfound);
	}

	public void LinkToSamsungAppsSellerPage() {
		open("samsungapps://SellerDetail/" + AppConstant.SETTING.SELLER_ID_SAMSUNG, R.string.samsungapps_notfound);
	}

	/**
	 * startActivity throws ActivityNotFoundException when no installed app handles the market or
	 * samsungapps scheme, and the catch then shows the given string resource as a short toast
	 * instead of crashing.
	 */
	private void open(String uri, int notFoundMessage) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, notFoundMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
