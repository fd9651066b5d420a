/*
 * Calls UserFunctions against the test server and checks the replies' success, balance and history
 * fields, then checks DatabaseHandler's login table directly. Each test gets a fresh server from
 * AppTest, so balances start over. A refused call answers success "0" and leaves balances and
 * histories unchanged.
 */
package com.bellemex.freemobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bellemex.freemobilerecharge.library.DatabaseHandler;
import com.bellemex.freemobilerecharge.library.UserFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The server calls of UserFunctions against the rewards-server stand-in, and the local user table.
 * The stand-in starts with user 1 (1200 BP) and user 2 (300 BP).
 */
public class UserFunctionsTest extends AppTest {
	private final UserFunctions functions = new UserFunctions();

	@Test
	public void registeredUserLogsInByEmailAndByDevice() throws Exception {
		JSONObject registered = functions.registerUser("Mira", "Das", "mira@example.com", "mira", "device-mira", "1");
		assertEquals("1", registered.getString("success"));
		// Registration, email login and device login must all agree on the uid.
		assertEquals(registered.getString("uid"), functions.loginUser("mira@example.com", "device-mira").getString("uid"));
		assertEquals(registered.getString("uid"), functions.loginByDeviceId("device-mira").getString("uid"));

		// A second registration with the same email is refused.
		assertEquals("0", functions.registerUser("M", "D", "mira@example.com", "m", "d", "").getString("success"));
		assertEquals("0", functions.loginUser("nobody@example.com", "device-mira").getString("success"));
		assertEquals("0", functions.loginByDeviceId("device-nobody").getString("success"));
	}

	@Test
	public void bonusesRaiseTheBalance() throws Exception {
		// 1200 plus the 100 BP rating bonus and a 200 BP invite credit for user 1 gives 1500;
		// total earning rises by the same 300, from 1500 to 1800.
		functions.ratingBonus("1");
		functions.inviteCredit("2", "1");
		JSONObject money = functions.getUsersMoney("1");
		assertEquals("1500", money.getString("money"));
		assertEquals("1800", money.getString("totalearning"));
		assertEquals(2, functions.getCreditHistory("1").getJSONArray("history").length());

		// An unknown uid is refused for both bonuses.
		assertEquals("0", functions.inviteCredit("2", "99").getString("success"));
		assertEquals("0", functions.ratingBonus("99").getString("success"));
	}

	@Test
	public void redeemTakesNoMoreThanTheBalance() throws Exception {
		JSONObject paid = functions.redeempaypal("paypal", "1", "asha@example.com", "500.0");
		// 1200 minus 500 leaves 700, and the amount "500.0" is recorded as 500 points.
		assertEquals("700", paid.getString("money"));
		JSONObject debit = functions.getDebitHistory("1").getJSONArray("history").getJSONObject(0);
		assertEquals("paypal to asha@example.com", debit.getString("what"));
		assertEquals("500", debit.getString("points"));

		// 5000 exceeds the 700 left, and user 99 doesn't exist.
		assertEquals("0", functions.redeempaypal("paypal", "1", "asha@example.com", "5000.0").getString("success"));
		assertEquals("0", functions.redeemrecharge("Recharge", "99", "9876543210", "Jio", "Kerala", "200.0").getString("success"));
		assertEquals("700", functions.getUsersMoney("1").getString("money"));
		assertEquals(1, functions.getDebitHistory("1").getJSONArray("history").length());
	}

	@Test
	public void callsTravelOverTls() throws Exception {
		// Nothing listens on port 1: a call sent in cleartext would find no server.
		System.setProperty("http.proxyPort", "1");
		// These calls still succeed, so they go through the https proxy settings.
		assertEquals("1200", functions.loginUser("asha@example.com", "device-asha").getString("money"));
		assertEquals("700", functions.redeempaypal("paypal", "1", "asha@example.com", "500.0").getString("money"));
	}

	@Test
	public void userTableKeepsOneUsersDetails() {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHandler db = new DatabaseHandler(context);
		assertTrue(db.getUserDetails().isEmpty());

		storeUser("2", "Ravi", "Kumar", "ravi@example.com", "300", "300");
		storeUser("1", "Asha", "Rao", "asha@example.com", "1200", "1500");
		// getUserDetails reads the first row returned, here user 2's, so user 1's update doesn't
		// show.
		db.setMoney("700", "1500", "asha@example.com");
		assertEquals("300", db.getUserDetails().get("money"));
		// Updating user 2 by email does show.
		db.setMoney("250", "300", "ravi@example.com");
		assertEquals("250", db.getUserDetails().get("money"));
		// The table keeps both rows; only email is unique.
		assertEquals(2, db.getRowCount());

		// After logoutUser, no row is left.
		functions.logoutUser(context);
		assertEquals(0, db.getRowCount());
	}
}
