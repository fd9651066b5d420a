/*
 * Shows three swipeable pages through a ViewPager: position 0 is Offers, 1 is Redeem and any other
 * position is UserProfile. The adapter calls getItem only for a position that has no fragment yet.
 */
package com.bellemex.freemobilerecharge;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.bellemex.freemobilerecharge.fragment.Offers;
import com.bellemex.freemobilerecharge.fragment.Redeem;
import com.bellemex.freemobilerecharge.fragment.UserProfile;

/**
 * The app's start: the Offers, Redeem and Profile pages, swiped between.
 */
public class SwipeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swipe);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				switch (position) {
				case 0:
					return new Offers();
				case 1:
					return new Redeem();
				default:
					return new UserProfile();
				}
			}

			@Override
			public int getCount() {
				// Must equal the number of pages getItem is meant to give; a larger count would
				// show extra UserProfile pages.
				return 3;
			}
		});
	}
}
