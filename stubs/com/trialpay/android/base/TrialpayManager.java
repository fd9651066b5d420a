/*
 * Stand-in for the TrialPay ad SDK, which is not rebuilt here: it only logs each call with its
 * arguments.
 */
package com.trialpay.android.base;

import android.content.Context;
import android.util.Log;

public class TrialpayManager {

	public static TrialpayManager getInstance(Context context) {
		return new TrialpayManager();
	}

	public void setSid(String sid) {
		Log.i("TrialPay", "setSid(" + sid + ")");
	}

	public void registerVic(String touchpointName, String vic) {
		Log.i("TrialPay", "registerVic(" + touchpointName + ", " + vic + ")");
	}

	public void open(String touchpointName) {
		Log.i("TrialPay", "open(" + touchpointName + ")");
	}
}
