/*
 * Free launcher: it sets the variant and key extras on its own launch intent, runs the shared
 * start-up, then starts the ad task with a new interstitial; ads are never removed.
 */
package org.selrador.breathe;

import android.os.Bundle;

import com.google.android.gms.ads.InterstitialAd;

/**
 * The launcher activity named in the manifest and in every "open the app" intent
 * (package name + ".MainActivity"). This package is the free app: it hands its variant and key
 * on to checkIntent, which reads them from the launch intent, and counts its starts for the ads.
 */
public class MainActivity extends org.lanririx.breathe.MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("version", "FREE");
		getIntent().putExtra("appkey", Statics.GOOGLE_PLAY_PUBLIC_KEY);
		// The extras must be on the intent before the parent's onCreate runs, since that is where
		// they are read.
		super.onCreate(savedInstanceState);
		new AdAT(this, new InterstitialAd(this), determineAdsLayout()).execute();
	}

	/**
	 * There is no billing here, so ads are never removed.
	 */
	public boolean areAdsRemoved() {
		return false;
	}
}
