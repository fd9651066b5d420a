/*
 * Holds a context so it can ask the platform whether a network is connected.
 */
package com.bellemex.freemobilerecharge.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonFunctions {
	private Context context;

	public CommonFunctions(Context context) {
		this.context = context;
	}

	/**
	 * Whether the device has a connected network.
	 */
	public boolean isConnectedToInternet() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
