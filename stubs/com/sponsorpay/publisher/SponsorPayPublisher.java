/*
 * Stand-in for the Fyber (SponsorPay) ad SDK, which is not rebuilt here: it only logs each call
 * with its arguments and hands back an intent naming the offer wall.
 */
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SponsorPayPublisher {

	public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen) {
		Log.i("SponsorPay", "getIntentForOfferWallActivity(" + shouldStayOpen + ")");
		return new Intent("com.sponsorpay.publisher.OFFER_WALL");
	}
}
