/*
 * Lets the signed-in user spend wallet points on a gift card sent to an email address. onCreate
 * starts a background banner download, wires the amount spinner and buttons, and reads the balance
 * and user id from the local database. The redeem button turns the chosen spinner label into a
 * point cost, checks that an email was typed and the cost fits the balance, then shows a
 * confirmation dialog. Its OK button starts ProcessRedeem, which sends the request on a background
 * thread. On success it stores the returned balance and returns to SwipeActivity. The amnt,
 * amazonid and redeembal fields are written on the main thread before the task reads them.
 */
package com.bellemex.freemobilerecharge.redeem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellemex.freemobilerecharge.R;
import com.bellemex.freemobilerecharge.SwipeActivity;
import com.bellemex.freemobilerecharge.library.CommonFunctions;
import com.bellemex.freemobilerecharge.library.CustomArrayAdapter;
import com.bellemex.freemobilerecharge.library.DatabaseHandler;
import com.bellemex.freemobilerecharge.library.UserFunctions;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonInRedeem extends Activity implements OnItemSelectedListener {
	private CommonFunctions cfun;
	private EditText email;
	private String amazonid;
	/**
	 * Holds the label last reported by onItemSelected, and stays null until the spinner reports
	 * its first selection.
	 */
	private String amnt = null;
	private Button amazoninbtn, referAmazon;
	private Spinner amazoninamount;
	private DatabaseHandler db;
	/**
	 * Stays an empty map when the database has no user row, so uid stays null and bal stays 0.
	 */
	private HashMap user;
	private float bal;
	private static String KEY_SUCCESS = "success";
	private static String TAG = AmazonInRedeem.class.getSimpleName();
	private String uid;
	/**
	 * Point cost of the chosen option, read by ProcessRedeem off the main thread; a label that
	 * matches no branch leaves the previous cost in place.
	 */
	private float redeembal = 0;
	private ImageView img;
	/**
	 * Written by LoadImage on its background thread and returned from it.
	 */
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amazonin_redeem);

		// Started first so the download overlaps setup; img is still assigned in time, because
		// onPostExecute runs on the main thread only after onCreate returns.
		new LoadImage()
				.execute("http://www.giftpoints.example/images/earnmoneyonline/amazonin.jpg");

		amazoninbtn = (Button) findViewById(R.id.amazoninbtn);
		amazoninamount = (Spinner) findViewById(R.id.amazoninamount);
		email = (EditText) findViewById(R.id.amazoninemail);
		img = (ImageView) findViewById(R.id.image);

		referAmazon = (Button) findViewById(R.id.amazoninbonus);
		referAmazon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent main = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://amazon.in/gp/join-and-earn?encoding=UTF8&ref=mrp_refl_cp_clbd_ind_snp_lnd&refcust=YOUR_REFERRAL_ID"));
				startActivity(main);
			}
		});

		String[] amazonin_arry = getResources().getStringArray(
				R.array.amazonin_amount);
		CustomArrayAdapter<CharSequence> amazoninAmntAdapter = new CustomArrayAdapter<CharSequence>(
				this, amazonin_arry);
		amazoninamount.setAdapter(amazoninAmntAdapter);
		amazoninamount.setOnItemSelectedListener(this);

		db = new DatabaseHandler(getApplicationContext());
		cfun = new CommonFunctions(getApplicationContext());

		user = new HashMap();
		if (db.getRowCount() > 0) {
			Log.d(TAG, "Total row counts are more than one");
			user = db.getUserDetails();
			bal = Float.parseFloat(user.get("money").toString());
			uid = user.get("uid").toString();
		}
		// 200 is the cost of the cheapest option, so e.g. a balance of 150 gets the warning; the
		// screen still opens, and the cost check on click blocks the request.
		if (bal < 200) {
			Toast.makeText(getApplicationContext(),
					"Your wallet balance is low!!!", Toast.LENGTH_LONG).show();
		}

		amazoninbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				amazonid = email.getText().toString();
				// The labels must match the strings in the amazonin_amount array exactly; e.g. "Rs
				// 50 (1000 BP)" gives a cost of 1000.
				if (amnt.equals("Rs 10 (200 BP)")) {
					redeembal = 200;
				} else if (amnt.equals("Rs 20 (400 BP)")) {
					redeembal = 400;
				} else if (amnt.equals("Rs 50 (1000 BP)")) {
					redeembal = 1000;
				} else if (amnt.equals("Rs 100 (2000 BP)")) {
					redeembal = 2000;
				}
				// Only an empty field is rejected; the text is not trimmed, so spaces alone pass.
				if (!amazonid.equals("")) {
					// E.g. a balance of 350 and a cost of 400 shows the toast and returns without
					// opening the dialog.
					if (redeembal > bal) {
						Toast.makeText(
								getApplicationContext(),
								"Redeem amount can't be greater than wallet balance!!!",
								Toast.LENGTH_LONG).show();
						return;
					}
					initiatePopupWindow();
				} else {
					Toast.makeText(getApplicationContext(),
							"First Enter Your Email Id!!!", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
	}

	private void initiatePopupWindow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		String message = "Your Redeem request will be processed within 24 hrs. Please click OK to proceed further.";

		TextView msg = new TextView(getApplicationContext());
		msg.setText(Html.fromHtml(message));
		msg.setTextColor(Color.parseColor("#06B6FF"));
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(20);

		// Only OK sends the request; closing the dialog any other way sends nothing.
		builder.setView(msg).setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NetAsync(null);
					}
				});

		builder.show();
	}

	/**
	 * Takes a View so it fits the onClick handler shape; here it is called with null, which it
	 * ignores.
	 */
	public void NetAsync(View view) {
		new ProcessRedeem().execute();
	}

	/** Async Task to process redeem request */
	private class ProcessRedeem extends AsyncTask<String, Void, JSONObject> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AmazonInRedeem.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			// Cancelling only hides the dialog; the task keeps running and its result is still
			// handled.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {

			UserFunctions userFunction = new UserFunctions();
			// Sends the provider label, user id, email and cost as a string; e.g. a cost of 400f
			// is sent as "400.0".
			JSONObject json = userFunction.redeempaypal("Amazon.in", uid,
					amazonid, Float.toString(redeembal));
			return json;
		}

		/**
		 * After completing background task
		 **/
		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// Connectivity and the reply are checked after the request returns, to choose which
				// message to show.
				if (cfun.isConnectedToInternet() && json != null) {
					// With org.json, getString throws JSONException when the key is missing, which
					// the catch below logs, so a missing key never reaches the null test.
					if (json.getString(KEY_SUCCESS) != null) {
						String res = json.getString(KEY_SUCCESS);

						// On "1" the server's new balance and total earnings are saved under the
						// user's email before leaving.
						if (Integer.parseInt(res) == 1) {
							String money = json.getString("money");
							String totalearning = json
									.getString("totalearning");

							db.setMoney(money, totalearning, user.get("email")
									.toString());

							pDialog.dismiss();

							Toast.makeText(
									getApplicationContext(),
									"Success, Gift Card will be sent to your email-id within 24hrs!!!",
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(
									getApplicationContext(),
									SwipeActivity.class);
							// Calling overridePendingTransition(0, 0) and setting the no-animation
							// flag suppresses the transition animation.
							overridePendingTransition(0, 0);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							startActivity(intent);
							overridePendingTransition(0, 0);
							// Finishing removes this screen, so Back does not return to a redeem
							// form that has already been submitted.
							finish();
						} else if (Integer.parseInt(res) == 0) {
							pDialog.dismiss();
							Toast.makeText(getApplicationContext(),
									"Failed to submit redeem request!!!",
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// Also taken when the device has gone offline, even if a reply arrived.
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(),
							"Error in Network Connection", Toast.LENGTH_LONG)
							.show();

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		// The id check ensures only the amount spinner updates amnt.
		switch (parent.getId()) {
		case R.id.amazoninamount:
			amnt = parent.getItemAtPosition(pos).toString();
			break;
		}
		Log.e(TAG, amnt);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Bitmap doInBackground(String... args) {
			try {
				// Any failure in opening, decoding or closing the stream is caught, and the
				// current bitmap field is returned, which is null if no earlier download
				// succeeded.
				InputStream in = (InputStream) new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		protected void onPostExecute(Bitmap image) {

			// On null, the ImageView keeps whatever the layout gave it.
			if (image != null) {
				img.setImageBitmap(image);
			}
		}
	}
}
