/*
 * Checks the profile page and the screens its buttons open. It covers the stored user's name and
 * email, the instruction text, the server's credit and debit histories, and the network-error
 * toast when no network is active. open taps a button on page 2, checks which screen it started
 * and builds that screen from the same intent.
 */
package com.bellemex.freemobilerecharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bellemex.freemobilerecharge.library.UserFunctions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile page and the screens its buttons open.
 */
public class ProfileTest extends AppTest {

	@Test
	public void showsTheStoredUserOnly() {
		View profile = page(Robolectric.setupActivity(SwipeActivity.class), 2).getView();
		// With no stored row, the name is empty.
		assertEquals("", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());

		storeUser("1", "Asha", "Rao", "asha@example.com", "1200", "1500");
		profile = page(Robolectric.setupActivity(SwipeActivity.class), 2).getView();
		// First and last name are joined with no space.
		assertEquals("AshaRao", ((TextView) profile.findViewById(R.id.profileName)).getText().toString());
		assertEquals("asha@example.com", ((TextView) profile.findViewById(R.id.profileEmail)).getText().toString());
	}

	@Test
	public void instructionsTellHowTheAppWorks() {
		Activity instruction = open(R.id.instructions, Instruction.class);
		assertTrue(shows(instruction.findViewById(android.R.id.content)).contains("Earn BP (points) on the Offers page"));
	}

	@Test
	public void historiesListTheUsersCreditsAndDebits() throws Exception {
		storeUser("1", "Asha", "Rao", "asha@example.com", "1200", "1500");
		// Gives user 1 one credit and one debit on the server, so each history lists exactly one
		// entry.
		new UserFunctions().ratingBonus("1");
		new UserFunctions().redeempaypal("paypal", "1", "asha@example.com", "500.0");

		ListView credits = ((CreditHistory) open(R.id.credit, CreditHistory.class)).getListView();
		// The adapter is set only when the reply succeeds, so a non-null adapter means the list is
		// filled.
		waitFor(() -> credits.getAdapter() != null);
		assertEquals(1, credits.getAdapter().getCount());
		// Rows begin with the server's date, so only the end of the row is compared.
		assertTrue(credits.getAdapter().getItem(0).toString().endsWith("  Rating bonus: 100 BP"));

		ListView debits = ((DebitHistory) open(R.id.debit, DebitHistory.class)).getListView();
		waitFor(() -> debits.getAdapter() != null);
		assertEquals(1, debits.getAdapter().getCount());
		assertTrue(debits.getAdapter().getItem(0).toString().endsWith("  paypal to asha@example.com: 500 BP"));

		// With no active network, the screen shows the toast even though the server would answer.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		open(R.id.credit, CreditHistory.class);
		waitFor(() -> "Error in Network Connection".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the profile page's button and opens the screen it starts. */
	private static Activity open(int button, Class<? extends Activity> screen) {
		SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
		page(activity, 2).getView().findViewById(button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		// Built from the started intent, so the screen gets whatever the button put in it.
		return Robolectric.buildActivity(screen, started).setup().get();
	}
}
