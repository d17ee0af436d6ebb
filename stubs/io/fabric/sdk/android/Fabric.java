/*
 * Stand-in for io.fabric.sdk.android.Fabric (the Fabric SDK, not served by any registry; the
 * service is not rebuilt): starts no kit and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	private Fabric() {
	}

	public static Fabric with(Context context, Object... kits) {
		return new Fabric();
	}
}
