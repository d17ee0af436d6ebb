/*
 * Stand-in for com.google.android.gms.ads.InterstitialAd (AdMob; the served play-services-ads 8.4.0
 * clashes with play-services-basement 16.0.1 at run time). The ad service is not rebuilt: loading
 * gets no ad, so nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void loadAd(AdRequest request) {
	}
}
