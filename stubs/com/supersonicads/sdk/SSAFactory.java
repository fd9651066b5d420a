/*
 * Stand-in for the Supersonic ad SDK, which is not rebuilt here: it hands out the advertiser and
 * publisher stand-ins, which only log each call with its arguments.
 */
package com.supersonicads.sdk;

import android.app.Activity;

public class SSAFactory {

	public static SSAAdvertiser getAdvertiserInstance() {
		return new SSAAdvertiser();
	}

	public static SSAPublisher getPublisherInstance(Activity activity) {
		return new SSAPublisher();
	}
}
