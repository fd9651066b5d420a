package com.bellemex.freemobilerecharge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellemex.freemobilerecharge.library.DatabaseHandler;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rewardsserver.RewardsServer;

/**
 * Runs each test against a fresh rewards-server stand-in, which the app reaches through the JVM's
 * proxy settings (the pom's surefire argLine makes the JVM trust the stand-in's certificate).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected RewardsServer server;

	@Before
	public void startServer() throws Exception {
		server = new RewardsServer(RewardsServer.load(new File("stubs/rewardsserver/rewards-server.properties")),
				new File("stubs/rewardsserver/images"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.start(0)));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.startTls(0, new File("stubs/rewardsserver/rewards-server.p12"))));
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Stores the user row the app's login keeps: uid, fname, lname, email, money, totalearning. */
	protected static void storeUser(String... row) {
		SQLiteDatabase db = new DatabaseHandler(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("INSERT INTO login (uid, fname, lname, email, money, totalearning) VALUES (?, ?, ?, ?, ?, ?)", row);
		db.close();
	}

	/** The SwipeActivity page at position, swiped to. */
	protected static Fragment page(SwipeActivity activity, int position) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position);
		shadowOf(getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	/** Runs the main looper while background tasks and the server work, until done holds. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The text and badges a person sees in view. */
	protected static String shows(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof ViewGroup) {
			String all = "";
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all += shows(((ViewGroup) view).getChildAt(i));
			}
			return all;
		}
		if (view instanceof TextView) {
			return "\n  " + ((TextView) view).getText();
		}
		return view.getContentDescription() == null ? "" : " [" + view.getContentDescription() + "]";
	}
}
