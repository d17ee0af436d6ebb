/*
 * Stand-in for com.google.android.gms.ads.AdRequest (AdMob; the served play-services-ads 8.4.0
 * clashes with play-services-basement 16.0.1 at run time). An ad request that nothing serves.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		/** Test devices only matter to the ad service, which is not rebuilt. */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
