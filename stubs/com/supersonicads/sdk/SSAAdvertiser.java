/*
 * Stand-in for the Supersonic ad SDK's advertiser side, which is not rebuilt here: it only logs
 * each call with its arguments.
 */
package com.supersonicads.sdk;

import android.content.Context;
import android.util.Log;

public class SSAAdvertiser {

	public void reportAppStarted(Context context) {
		Log.i("Supersonic", "reportAppStarted()");
	}
}
