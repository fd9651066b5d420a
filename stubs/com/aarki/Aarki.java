/*
 * Stand-in for the Aarki ad SDK, which is not rebuilt here: it only logs each call with its
 * arguments, and with no ad service to reach it reports the app as not registered.
 */
package com.aarki;

import android.app.Activity;
import android.util.Log;

public class Aarki {

	public enum Status {
		OK, AppNotRegistered
	}

	public interface AarkiListener {
		void onFinished(Status result);
	}

	public static void showAds(Activity activity, String placementId, AarkiListener listener) {
		Log.i("Aarki", "showAds(" + placementId + ")");
		listener.onFinished(Status.AppNotRegistered);
	}
}
