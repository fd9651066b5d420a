/*
 * Stand-in for the Supersonic ad SDK's publisher side, which is not rebuilt here: it only logs
 * each call with its arguments.
 */
package com.supersonicads.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class SSAPublisher {

	public void showOfferWall(String appKey, String userId, Map<String, String> extraParameters,
			Object listener) {
		Log.i("Supersonic", "showOfferWall(" + appKey + ", " + userId + ")");
	}

	public void onPause(Activity activity) {
		Log.i("Supersonic", "onPause()");
	}

	public void onResume(Activity activity) {
		Log.i("Supersonic", "onResume()");
	}

	public void release(Activity activity) {
		Log.i("Supersonic", "release()");
	}
}
