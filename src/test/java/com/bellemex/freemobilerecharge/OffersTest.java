/*
 * Drives the Offers page against the test server and asserts what a user would see. Badge
 * visibility follows the server's walls flags. A failed or missing reply shows the network toast,
 * while an answer that arrives after the activity is destroyed shows nothing. A higher vid offers
 * an update whose button opens the store page. Each tile opens its offer wall for the stored user,
 * which is checked through the messages logged under each tag. Each test edits server.data before
 * starting the activity, because the page asks the server as it starts.
 */
package com.bellemex.freemobilerecharge;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The Offers page: hot badges and the update offer from the server, the six walls and Rate us.
 */
public class OffersTest extends AppTest {
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.bellemex.freemobilerecharge";

	@Test
	public void badgesShowTheWallsTheServerFlags() throws Exception {
		// There is one flag per wall in the badges array's order, so flags at positions 1 and 4
		// should leave only aarkihot and personahot visible.
		server.data.setProperty("walls", "0,1,0,0,1,0");
		View offers = page(Robolectric.setupActivity(SwipeActivity.class), 0).getView();
		// The reply arrives through a background task, so wait for a badge that can only show
		// after it.
		waitFor(() -> offers.findViewById(R.id.aarkihot).getVisibility() == View.VISIBLE);
		int[] badges = { R.id.sonichot, R.id.aarkihot, R.id.fyberhot, R.id.woobihot, R.id.personahot, R.id.trialpayhot };
		for (int i = 0; i < badges.length; i++) {
			assertEquals(i == 1 || i == 4 ? View.VISIBLE : View.GONE, offers.findViewById(badges[i]).getVisibility());
		}
		// vid 23 is this version: no update offer.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedAnswerIsTold() throws Exception {
		// Without walls, the page treats the reply as failed and shows the toast.
		server.data.remove("walls");
		Robolectric.setupActivity(SwipeActivity.class);
		waitFor(() -> "Error in Network Connection".equals(ShadowToast.getTextOfLatestToast()));

		// No answer at all, as without network, is told the same way.
		ShadowToast.reset();
		server.stop();
		Robolectric.setupActivity(SwipeActivity.class);
		waitFor(() -> "Error in Network Connection".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void answerAfterTheUserLeftIsDropped() {
		// Background tasks are held here until runAll, so the activity can be destroyed before
		// they run.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		server.data.remove("walls");
		// If a late answer reached the destroyed activity, either the failed-walls toast or the
		// update dialog would show.
		server.data.setProperty("vid", "24");
		Robolectric.buildActivity(SwipeActivity.class).setup().pause().stop().destroy();
		background.runAll();
		// Delivers the finished tasks' results to the main thread before checking that nothing
		// appeared.
		shadowOf(getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void newerVersionOffersTheUpdate() throws Exception {
		server.data.setProperty("vid", "24");
		SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void tilesOpenTheWallsForTheStoredUser() {
		storeUser("1", "Asha", "Rao", "asha@example.com", "1200", "1500");
		ActivityController<SwipeActivity> controller = Robolectric.buildActivity(SwipeActivity.class).setup();
		SwipeActivity activity = controller.get();
		View offers = page(activity, 0).getView();
		offers.findViewById(R.id.rateus).performClick();
		assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
		offers.findViewById(R.id.fyber).performClick();
		// Requests started from a fragment carry the fragment's index in the upper 16 bits, so the
		// mask keeps the code the page passed.
		assertEquals(1107, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
		for (int tile : new int[] { R.id.aarki, R.id.tokenads, R.id.supersonic, R.id.persona, R.id.trialpay }) {
			offers.findViewById(tile).performClick();
		}
		// This lifecycle pass produces the pause, resume and release calls that the log patterns
		// below expect.
		controller.pause().resume().destroy();

		assertEquals("showAds(YOUR_AARKI_PLACEMENT_ID)Unable to Load Aarki Offers!!!", logs("Aarki"));
		assertEquals("getIntentForOfferWallActivity(true)", logs("SponsorPay"));
		assertEquals("init()showOffers(YOUR_WOOBI_APP_ID, 1)", logs("Woobi"));
		// Any number of onResume calls may come before the wall opens.
		assertTrue(logs("Supersonic").matches("reportAppStarted\\(\\)(onResume\\(\\))+showOfferWall\\(YOUR_SUPERSONIC_APP_KEY, 1\\)"
				+ "onPause\\(\\)onResume\\(\\)onPause\\(\\)release\\(\\)"));
		assertTrue(logs("Persona").matches("(init\\(YOUR_PERSONA_APP_ID, 1\\))+showOffers\\(\\)(init\\(YOUR_PERSONA_APP_ID, 1\\))+"));
		assertEquals("setSid(1)registerVic(Barpy, YOUR_TRIALPAY_VIC)open(Barpy)", logs("TrialPay"));
	}

	/** What the ad SDK stand-in logged under tag, in order. */
	private static String logs(String tag) {
		// Messages are joined with no separator, and the expected strings rely on that.
		String all = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			all += item.msg;
		}
		return all;
	}
}
