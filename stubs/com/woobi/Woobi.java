/*
 * Stand-in for the Woobi ad SDK, which is not rebuilt here: it only logs each call with its
 * arguments.
 */
package com.woobi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Woobi {

	public static void init(Context context, Object listener) {
		Log.i("Woobi", "init()");
	}

	public static void showOffers(Activity activity, String appId, String clientId) {
		Log.i("Woobi", "showOffers(" + appId + ", " + clientId + ")");
	}
}
