/*
 * Shows a screen of six offer-wall entries and a rate button, each row opening one ad SDK's offer
 * wall for the current user. onCreate reads the user id from the local database and initialises
 * the SDKs with it. onCreateView inflates the layout, hides every hot badge, starts a background
 * fetch and wires the taps. The fetch's result turns on each badge whose numbered key is "1" and,
 * when the returned version id is above 23, opens an update dialog. The Supersonic publisher is
 * told of pause, resume and destroy, and Persona is initialised again on every resume.
 */
package com.bellemex.freemobilerecharge.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aarki.Aarki;
import com.bellemex.freemobilerecharge.R;
import com.bellemex.freemobilerecharge.library.CommonFunctions;
import com.bellemex.freemobilerecharge.library.DatabaseHandler;
import com.bellemex.freemobilerecharge.library.UserFunctions;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.supersonicads.sdk.SSAAdvertiser;
import com.supersonicads.sdk.SSAFactory;
import com.supersonicads.sdk.SSAPublisher;
import com.trialpay.android.base.TrialpayManager;
import com.woobi.Woobi;

import java.util.HashMap;

import ly.persona.sdk.PersonaSdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Offers extends Fragment {
	/**
	 * Passed to PersonaSdk.init in both onCreate and onResume.
	 */
	public static final String APP_ID = "YOUR_PERSONA_APP_ID";
	public static final String PLACEMENT_ID = "YOUR_AARKI_PLACEMENT_ID";
	private String TAG = "Offers";

	// Build Information Update
	private static String KEY_SUCCESS = "success";
	/**
	 * Written on the worker thread by doInBackground; onPostExecute reads its own parameter, not
	 * this field.
	 */
	private JSONObject json;
	private static String KEY_VERSIONID = "vid";

	/** SponsorPay request code for starting an offer wall activity */
	private static final int OFFERWALL_REQUEST_CODE = 1107;
	/**
	 * The index of each badge matches key "0".."5" in the server response, in the order filled in
	 * onCreateView.
	 */
	private ImageView hotBadges[] = new ImageView[6];
	/**
	 * Key handed to showOfferWall when the Supersonic row is tapped.
	 */
	String appKey = "YOUR_SUPERSONIC_APP_KEY";
	// TrialpayUtil
	TrialpayManager trialpayManager;

	// Super Sonic Ads
	SSAPublisher ssaPub;
	// userid
	private String userid;

	CommonFunctions cfun;

	/**
	 * Six tappable rows, each opening one offer wall; they are assigned in onCreateView and get
	 * listeners there.
	 */
	RelativeLayout loadAarki, loadFyber, loadWoobi, loadSupersonic,
			loadPersonaly, loadTrialPay;
	Button rateus;

	@Override
	public void onCreate(Bundle SavedInstanceState) {
		super.onCreate(SavedInstanceState);
		cfun = new CommonFunctions(getActivity());
		// Instantiate Database handler
		DatabaseHandler db = new DatabaseHandler(getActivity());
		HashMap user = new HashMap();

		// userid is set only when the local database holds a row; otherwise it stays null, and
		// null is the user id the SDK calls below receive.
		if (db.getRowCount() > 0) {
			Log.d(TAG, "Total row counts are more than one");
			user = db.getUserDetails();
			userid = user.get("uid").toString();
		}

		// The publisher instance taken here is reused by the click handler and by onPause,
		// onResume and onDestroy.
		SSAAdvertiser mSSAAdvertiser = SSAFactory.getAdvertiserInstance();
		mSSAAdvertiser.reportAppStarted(getActivity());
		ssaPub = SSAFactory.getPublisherInstance(getActivity());
		// Woobi
		Woobi.init(getActivity(), null);
		// PersonaSDK
		PersonaSdk.init(getActivity(), APP_ID, userid);

		// Trialpay init and User id
		trialpayManager = TrialpayManager.getInstance(getActivity());
		// TrialPay gets the same user id as the other SDKs, so it too may be null when no user row
		// exists.
		trialpayManager.setSid(userid);

		// Registration
		trialpayManager.registerVic("Barpy","YOUR_TRIALPAY_VIC");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.offers, container, false);

		// Button for Offers
		loadAarki = (RelativeLayout) rootView.findViewById(R.id.aarki);
		loadFyber = (RelativeLayout) rootView.findViewById(R.id.fyber);
		loadWoobi = (RelativeLayout) rootView.findViewById(R.id.tokenads);

		loadSupersonic = (RelativeLayout) rootView
				.findViewById(R.id.supersonic);
		loadPersonaly = (RelativeLayout) rootView.findViewById(R.id.persona);
		loadTrialPay = (RelativeLayout) rootView.findViewById(R.id.trialpay);

		rateus = (Button) rootView.findViewById(R.id.rateus);

		hotBadges[0] = (ImageView) rootView.findViewById(R.id.sonichot);
		hotBadges[1] = (ImageView) rootView.findViewById(R.id.aarkihot);
		hotBadges[2] = (ImageView) rootView.findViewById(R.id.fyberhot);
		hotBadges[3] = (ImageView) rootView.findViewById(R.id.woobihot);
		hotBadges[4] = (ImageView) rootView.findViewById(R.id.personahot);
		hotBadges[5] = (ImageView) rootView.findViewById(R.id.trialpayhot);

		// Every badge starts hidden, so only those the server marks as hot appear; a failed or
		// empty answer leaves them all hidden.
		for (int i = 0; i < hotBadges.length; i++) {
			hotBadges[i].setVisibility(View.GONE);
		}

		// The task starts only after all six badges are looked up, because onPostExecute writes
		// straight into hotBadges.
		NetAsync();

		loadAarki.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aarkiAds();
			}
		});

		loadFyber.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The offer wall is started for a result, tagged with OFFERWALL_REQUEST_CODE.
				Intent offerWallIntent = SponsorPayPublisher
						.getIntentForOfferWallActivity(getActivity()
								.getApplicationContext(), true);
				startActivityForResult(offerWallIntent, OFFERWALL_REQUEST_CODE);
			}
		});

		loadWoobi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Woobi.showOffers(getActivity(), "YOUR_WOOBI_APP_ID", userid);

			}
		});

		loadSupersonic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ssaPub.showOfferWall(appKey, userid, null, null);
			}
		});

		loadPersonaly.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PersonaSdk.showOffers();
			}

		});

		loadTrialPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trialpayManager.open("Barpy");
			}
		});

		rateus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent main = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.bellemex.freemobilerecharge"));
				startActivity(main);
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the publisher with the activity it was created for, after the fragment's own
		// teardown.
		if (ssaPub != null) {
			ssaPub.release(getActivity());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("pause", "application is paused");
		if (ssaPub != null) {
			ssaPub.onPause(getActivity());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("resume", "application is resume");
		if (ssaPub != null) {
			ssaPub.onResume(getActivity());
		}
		// Persona is initialised again on each resume with whatever userid holds at that point.
		PersonaSdk.init(getActivity(), APP_ID, userid);
	}

	/**
	 * The outcome is only logged; any status other than OK and AppNotRegistered passes silently.
	 */
	public void aarkiAds() {
		Aarki.showAds(getActivity(), PLACEMENT_ID, new Aarki.AarkiListener() {
			@Override
			public void onFinished(Aarki.Status result) {
				if (result == Aarki.Status.OK) {
					Log.i("Aarki", "Ad shown");
				} else if (result == Aarki.Status.AppNotRegistered) {
					Log.i("Aarki", "Unable to Load Aarki Offers!!!");
				}
			}
		});
	}

	public void NetAsync() {
		new Process().execute();
	}

	/**
	 * Fetches the hot-offer flags on a worker thread and applies them to the badges on the UI
	 * thread.
	 */
	private class Process extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions uf = new UserFunctions();
			// The result, which may be null, is handed to onPostExecute, where a null is reported
			// as a network error.
			json = uf.getHotOfferWalls();
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// The user may have left before the answer came: there is then no screen to show it on.
			if (getActivity() == null) {
				return;
			}
			// No answer at all, as without network, is told like a failed one.
			if (json == null) {
				Toast.makeText(getActivity(), "Error in Network Connection",
						Toast.LENGTH_LONG).show();
				return;
			}

			try {
				// The response carries "success", keys "0" to "5" and "vid". For example
				// {"success":"1","2":"1",...,"vid":"24"} shows only hotBadges[2], then opens the
				// update dialog because 24 > 23.
				if (json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					if (Integer.parseInt(res) == 1) {
						for (int i = 0; i < hotBadges.length; i++) {
							// getString throws JSONException when a numbered key is absent, which
							// skips the remaining badges and the version check.
							if (json.getString(String.valueOf(i)).equals("1")) {
								hotBadges[i].setVisibility(View.VISIBLE);
							}
						}
					} else {
						Toast.makeText(getActivity(),
								"Error in Network Connection",
								Toast.LENGTH_LONG).show();
					}
					// This runs whether or not success was 1, so the update check happens even
					// after the error toast.
					int vid = Integer.parseInt(json.getString(KEY_VERSIONID));

					// A vid of 23 or less does nothing; 24 or more opens the dialog.
					if (vid > 23) {
						updateDialog();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}// endofpost

	}

	/**
	 * The dialog's whole content is one centred, coloured TextView; its single OK button opens
	 * this app's store page.
	 */
	private void updateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		String value = "New Version Available. Click OK to update App!!"
				+ "<p></p><small>Some functions may not work on Old Version</small>";
		TextView title = new TextView(getActivity());
		// Html.fromHtml renders the p and small tags, giving a smaller second line under the main
		// message.
		title.setText(Html.fromHtml(value));
		title.setTextColor(Color.parseColor("#06B6FF"));
		title.setGravity(Gravity.CENTER);
		title.setTextSize(20);

		builder.setView(title)
				.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Intent main = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id=com.bellemex.freemobilerecharge"));
								startActivity(main);
							}
						});
		builder.show();
	}


}
