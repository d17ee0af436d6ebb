package org.selrador.breathe;

import android.os.Bundle;

/**
 * The launcher activity named in the manifest and in every "open the app" intent
 * (package name + ".MainActivity"). This package is the free app: it hands its variant and key
 * on to checkIntent, which reads them from the launch intent.
 */
public class MainActivity extends org.lanririx.breathe.MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("version", "FREE");
		getIntent().putExtra("appkey", Statics.GOOGLE_PLAY_PUBLIC_KEY);
		super.onCreate(savedInstanceState);
	}

	/**
	 * There is no billing here, so ads are never removed.
	 */
	public boolean areAdsRemoved() {
		return false;
	}
}
