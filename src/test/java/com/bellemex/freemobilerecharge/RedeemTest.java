/*
 * Tests the Redeem page and the five redeem screens, each described by one SCREENS row and
 * addressed by its index. open resets the local user row to a chosen balance and starts a screen
 * with toasts and dialogs cleared. request picks an amount label, fills the screen's field and
 * taps its button. The screen checks the amount against the stored balance before asking the user
 * to confirm. The server checks its own balance of 1200 only when the confirmed request reaches
 * it, so the tests set the two balances apart to reach each outcome.
 */
package com.bellemex.freemobilerecharge;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.bellemex.freemobilerecharge.library.DatabaseHandler;
import com.bellemex.freemobilerecharge.redeem.AmazonComRedeem;
import com.bellemex.freemobilerecharge.redeem.AmazonInRedeem;
import com.bellemex.freemobilerecharge.redeem.FlipkartRedeem;
import com.bellemex.freemobilerecharge.redeem.PaypalRedeem;
import com.bellemex.freemobilerecharge.redeem.RechargeRedeem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Redeem page and the five redeem screens, for the stored user 1, whose balance on the server
 * is 1200 BP.
 */
public class RedeemTest extends AppTest {
	/** Each screen: its class, its tile on the Redeem page, amount spinner, field, button, empty-field toast. */
	private static final Object[][] SCREENS = {
			{ PaypalRedeem.class, R.id.paypal, R.id.paypalamount, R.id.paypalemail, R.id.paypalbtn, "First Enter Paypal Email Id!!!" },
			{ AmazonComRedeem.class, R.id.amazondotcom, R.id.amazoncomamount, R.id.amazoncomemail, R.id.amazoncombtn, "First Enter Your Email Id!!!" },
			{ AmazonInRedeem.class, R.id.amazondotin, R.id.amazoninamount, R.id.amazoninemail, R.id.amazoninbtn, "First Enter Your Email Id!!!" },
			{ FlipkartRedeem.class, R.id.flipkart, R.id.flipkartamount, R.id.flipkartemail, R.id.flipkartbtn, "First Enter Your Email Id!!!" },
			{ RechargeRedeem.class, R.id.recharge, R.id.rechargeamount, R.id.mobilenum, R.id.rechargebtn, "First Enter Mobile Number!!!" } };

	@Test
	public void redeemPageOpensEachScreen() {
		SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
		View redeem = page(activity, 1).getView();
		for (Object[] screen : SCREENS) {
			// Each tile should start the screen class named in the same row.
			redeem.findViewById((Integer) screen[1]).performClick();
			assertEquals(((Class<?>) screen[0]).getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void paypal() throws Exception {
		redeems(0, "asha@example.com", "Success, Credit will be transferred to your Paypal Account within a day!!!");
	}

	@Test
	public void amazonCom() throws Exception {
		redeems(1, "asha@example.com", "Success, Gift Card will be sent to your email-id within 24 hrs!!!");
	}

	@Test
	public void amazonIn() throws Exception {
		redeems(2, "asha@example.com", "Success, Gift Card will be sent to your email-id within 24hrs!!!");
	}

	@Test
	public void flipkart() throws Exception {
		redeems(3, "asha@example.com", "Success, Gift Card will be sent to your email-id within 24hrs!!!");
	}

	@Test
	public void recharge() throws Exception {
		redeems(4, "9876543210", "Success, your Recharge request for 9876543210 (Airtel, Andhra Pradesh) "
				+ "will be processed within 24 hrs!!!");
	}

	/** Redeems the screen's second amount: header image, confirm, new balance stored, back to the start. */
	private void redeems(int screen, String field, String toast) throws Exception {
		// Storing 1200, the same as the server's balance, lets both checks pass.
		Activity activity = open(SCREENS[screen], "1200");
		ImageView header = (ImageView) activity.findViewById(R.id.image);
		// The header image loads in the background; a bitmap drawable means it has arrived.
		waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
		// Label 1 is each screen's second amount.
		int points = request(activity, SCREENS[screen], 1, field);

		// The neutral button confirms the request and sends it to the server.
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SwipeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// After success, the stored balance is the server's new one; for example, a 500 BP label
		// leaves "700".
		assertEquals(String.valueOf(1200 - points), new DatabaseHandler(activity).getUserDetails().get("money"));
	}

	@Test
	public void eachLabelCostsItsPointsUpToTheBalance() throws Exception {
		for (Object[] screen : SCREENS) {
			// The stored balance of 0 is used only to open the screen and read its labels.
			Spinner amounts = (Spinner) open(screen, "0").findViewById((Integer) screen[2]);
			for (int label = 0; label < amounts.getCount(); label++) {
				int points = points(amounts.getItemAtPosition(label).toString());
				// One point short is refused; the exact balance is asked to confirm.
				request(open(screen, String.valueOf(points - 1)), screen, label, "x");
				// With a balance one point short, such as 499 for a 500 BP label, the screen
				// refuses before showing any dialog.
				assertTrue(ShadowToast.getTextOfLatestToast().endsWith("amount can't be greater than wallet balance!!!"));
				assertNull(ShadowAlertDialog.getLatestAlertDialog());
				request(open(screen, String.valueOf(points)), screen, label, "x");
				// open cleared the toasts, so null means none was shown.
				assertNull(ShadowToast.getTextOfLatestToast());
				assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			}
		}
	}

	@Test
	public void mistakesAreTold() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored after each screen's no-network case.
		NetworkInfo connected = network.getActiveNetworkInfo();
		for (Object[] screen : SCREENS) {
			// An empty field gives the screen's own toast from column 5.
			request(open(screen, "1200"), screen, 0, "");
			assertEquals(screen[5], ShadowToast.getTextOfLatestToast());

			// Stored balance 5000, but the server's is 1200: it refuses the largest amount.
			request(open(screen, "5000"), screen, 3, "x");
			// The stored 5000 passes the screen's check, so the refusal comes from the server
			// after confirming.
			confirmAndExpect("Failed to submit redeem request!!!");

			// The network check happens only after confirming, so the dialog still appears.
			shadowOf(network).setActiveNetworkInfo(null);
			request(open(screen, "1200"), screen, 0, "x");
			confirmAndExpect("Error in Network Connection");
			shadowOf(network).setActiveNetworkInfo(connected);
		}
		// A stopped server, with the device still connected, gives the same network toast as
		// having no network.
		server.stop();
		for (Object[] screen : SCREENS) {
			request(open(screen, "1200"), screen, 0, "x");
			confirmAndExpect("Error in Network Connection");
		}
	}

	@Test
	public void amazonInReferralOpensItsLink() {
		Activity activity = Robolectric.setupActivity(AmazonInRedeem.class);
		activity.findViewById(R.id.amazoninbonus).performClick();
		// The bonus tile starts an intent whose data is a referral link.
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("https://amazon.in/gp/join-and-earn"));
	}

	/** Stores user 1 with this balance and opens the screen. */
	private static Activity open(Object[] screen, String money) {
		// Clearing first leaves exactly one row, since earlier opens in the same test stored user
		// 1 too.
		new DatabaseHandler(RuntimeEnvironment.getApplication()).resetTables();
		storeUser("1", "Asha", "Rao", "asha@example.com", money, "1500");
		Activity activity = Robolectric.setupActivity((Class<? extends Activity>) screen[0]);
		// Lets the screen's startup work finish, so its effects aren't mistaken for the request's.
		shadowOf(getMainLooper()).idle();
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		return activity;
	}

	/** Picks the amount at label, fills the field in and taps the button; returns the label's BP. */
	private static int request(Activity activity, Object[] screen, int label, String field) {
		Spinner amounts = (Spinner) activity.findViewById((Integer) screen[2]);
		amounts.setSelection(label);
		// Delivers the selection before the field is filled and the button is tapped.
		shadowOf(getMainLooper()).idle();
		((EditText) activity.findViewById((Integer) screen[3])).setText(field);
		activity.findViewById((Integer) screen[4]).performClick();
		shadowOf(getMainLooper()).idle();
		return points(amounts.getSelectedItem().toString());
	}

	/** The BP in a label's parentheses, e.g. 500 for "0.5 Dollar (500 BP)". */
	private static int points(String label) {
		Matcher points = Pattern.compile("\\((\\d+) BP\\)").matcher(label);
		// A label without "(N BP)" fails the test here.
		assertTrue(points.find());
		return Integer.parseInt(points.group(1));
	}

	private static void confirmAndExpect(String toast) throws InterruptedException {
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
		// Waits because the reply comes from a background task.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}
}
