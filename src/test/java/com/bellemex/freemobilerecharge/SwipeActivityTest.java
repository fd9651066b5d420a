/*
 * Logs a user in on the server, stores the reply as the local row, and starts SwipeActivity from
 * the package's launch intent. It asserts that the launcher targets SwipeActivity and that
 * positions 0 to 2 hold Offers, Redeem and UserProfile. It prints what each page shows without
 * asserting it.
 */
package com.bellemex.freemobilerecharge;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.bellemex.freemobilerecharge.fragment.Offers;
import com.bellemex.freemobilerecharge.fragment.Redeem;
import com.bellemex.freemobilerecharge.fragment.UserProfile;
import com.bellemex.freemobilerecharge.library.UserFunctions;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: SwipeActivity from the launcher, its three pages, and what each shows. The
 * README's start command runs this test.
 */
public class SwipeActivityTest extends AppTest {

	@Test
	public void launcherOpensTheThreePages() throws Exception {
		// The stored row matches the server's own user, so pages that call the server see
		// consistent data.
		JSONObject login = new UserFunctions().loginUser("asha@example.com", "device-asha");
		storeUser(login.getString("uid"), login.getString("fname"), login.getString("lname"),
				login.getString("email"), login.getString("money"), login.getString("totalearning"));
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.bellemex.freemobilerecharge");
		assertEquals(SwipeActivity.class.getName(), launch.getComponent().getClassName());

		SwipeActivity activity = Robolectric.buildActivity(SwipeActivity.class, launch).setup().get();
		Class<?>[] pages = { Offers.class, Redeem.class, UserProfile.class };
		for (int i = 0; i < pages.length; i++) {
			Fragment page = page(activity, i);
			assertEquals(pages[i], page.getClass());
			if (i == 0) {
				// Offers fills its badges from a background reply; waiting lets the printout
				// include them.
				waitFor(() -> page.getView().findViewById(R.id.sonichot).getVisibility() == View.VISIBLE);
			}
			System.out.println(pages[i].getSimpleName() + " page:" + shows(page.getView()));
		}
	}
}
