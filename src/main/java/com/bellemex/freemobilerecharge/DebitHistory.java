package com.bellemex.freemobilerecharge;

import com.bellemex.freemobilerecharge.library.UserFunctions;

import org.json.JSONObject;

/**
 * Lists the stored user's debits (redeem requests) as the server records them.
 */
public class DebitHistory extends CreditHistory {

	@Override
	protected JSONObject getHistory(UserFunctions userFunction, String uid) {
		return userFunction.getDebitHistory(uid);
	}
}
