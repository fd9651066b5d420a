/*
 * Screen for turning wallet points into an Amazon.com gift card. On create it starts a background
 * image download, fills the amount spinner from a string array, and reads the stored user's uid
 * and balance from the local database. The button handler maps the chosen spinner text to a point
 * cost, checks the email and the balance, and opens a confirmation dialog whose OK starts
 * ProcessRedeem. That task sends the request through UserFunctions; on success it saves the new
 * money and total locally and returns to SwipeActivity. The fields amnt, redeembal, amazoncomid
 * and uid are shared between the listeners and the task, so they must be set before the request
 * runs.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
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

public class AmazonComRedeem extends Activity implements AdapterView.OnItemSelectedListener {
	/**
	 * Key read from the server reply; its value is parsed as an integer, where 1 is handled as
	 * success and 0 as failure.
	 */
	private static String KEY_SUCCESS         = "success";
	private static String TAG                 = "AmazomComRedeem";
	/**
	 * Text of the selected spinner item, set in onItemSelected and matched against fixed labels in
	 * the click handler.
	 */
	private String amnt                       = null;
	private Spinner amazoncomamount;
	private EditText email;
	/**
	 * Wallet balance in points from the local user row; stays 0 when no row exists.
	 */
	private float bal;
	private String amazoncomid;
	/**
	 * Point cost of the chosen amount, set on each click and sent as the redeem amount.
	 */
	private float redeembal                   = 0;
	private Button amazoncombtn;
	// User details (make request)
	private String uid;
	/**
	 * Local user row as a raw map whose values are read with toString, so money, uid and email
	 * must be present whenever a row exists.
	 */
	private HashMap user;
	// Database handler
	private DatabaseHandler dbHandler;
	private CommonFunctions cfun;
	// For Image downloading from server
	private ImageView img;
	/**
	 * Written by LoadImage on its background thread and returned from it.
	 */
	private Bitmap bitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amazoncom_redeem);
		
		// downloading image from server
		new LoadImage().execute("http://www.rewards-server.example/images/earnmoneyonline/amazoncom.jpg");
		
		amazoncombtn = (Button)findViewById(R.id.amazoncombtn);
		amazoncomamount = (Spinner)findViewById(R.id.amazoncomamount);
		email = (EditText)findViewById(R.id.amazoncomemail);
		img = (ImageView)findViewById(R.id.image);
		
		// create an ArrayAdaptar from string.xml file
		String[] amazoncom_arry = getResources().getStringArray(R.array.amazoncom_amount);
		// Each array entry becomes a spinner item. The click handler compares these texts
		// literally, so the labels must match its four strings.
		CustomArrayAdapter<CharSequence> amazoncomAmntAdapter = new CustomArrayAdapter<>(this, amazoncom_arry); 
		amazoncomamount.setAdapter(amazoncomAmntAdapter);
		amazoncomamount.setOnItemSelectedListener(this);
		
		// database and helper functions
		dbHandler = new DatabaseHandler(getApplicationContext());
		cfun = new CommonFunctions(getApplicationContext());
		
		// fetching user details from database
		user = new HashMap();
		// bal and uid are filled only when a user row exists. Otherwise bal stays 0, which also
		// triggers the low-balance toast below.
		if(dbHandler.getRowCount() > 0){
			Log.d(TAG, "Total row counts are more than one");
			user = dbHandler.getUserDetails(); 	
			// Money is stored as text, e.g. "1250" parses to 1250.0.
			bal = Float.parseFloat(user.get("money").toString());
			uid = user.get("uid").toString();
		}
		
		// 500 is the smallest cost in the mapping below, so under it no option passes the balance
		// check; the screen still opens and only warns.
		if(bal < 500){
			Toast.makeText(getApplicationContext(), "Your wallet balance is low!!!", Toast.LENGTH_LONG).show();
		}
		
		amazoncombtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				amazoncomid = email.getText().toString();
				
				// Maps a label to points, e.g. "2 Dollar (2000 BP)" gives 2000. A label matching
				// none leaves redeembal at its previous value, which is 0 on the first click.
				if(amnt.equals("0.5 Dollar (500 BP)")){
					redeembal = 500;
				}else if(amnt.equals("1 Dollar (1000 BP)")){
					redeembal = 1000;
				}else if (amnt.equals("2 Dollar (2000 BP)")){
					redeembal = 2000;
				}else if (amnt.equals("5 Dollar (5000 BP)")){
					redeembal = 5000;
				}
				
				// The email must be non-empty before the balance check runs. With bal 1250 and
				// 2000 chosen, the balance toast shows and no dialog opens.
				if(!amazoncomid.equals("")){
					if(redeembal > bal){
						Toast.makeText(getApplicationContext(), "Redeem amount can't be greater than wallet balance!!!", Toast.LENGTH_LONG).show();
					}else{
						initiatePopupWindow();
					}
				}else{
					Toast.makeText(getApplicationContext(), "First Enter Your Email Id!!!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	
	private void initiatePopupWindow() {
		// AlertDialog builder
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The text goes through Html.fromHtml, so any markup added here would be rendered rather
		// than shown literally.
		String str = "Your Redeem request will be processed within 24 hrs. Please click OK to proceed further.";
		
		// Message view of the dialog
		TextView msg = new TextView(getApplicationContext());
		msg.setText(Html.fromHtml(str));
		msg.setTextColor(Color.parseColor("#06B6FF"));
		msg.setGravity(Gravity.CENTER);
		msg.setTextSize(20);
		builder.setView(msg)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// OK is the only button; dismissing the dialog with back sends nothing.
				NetAsync(null);
			}
		});
		builder.show();
	}
	
	/**
	 * Starts the redeem request in the background.
	 **/
	public void NetAsync(View view){
		new ProcessRedeem().execute();
	}
	
	
	/**
	 * Runs the redeem call off the main thread and handles the reply on it. The progress dialog is
	 * shown in onPreExecute and dismissed on the success, failure and no-network branches.
	 */
	private class ProcessRedeem extends AsyncTask<String, Void, JSONObject> {
		private ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(AmazonComRedeem.this);
			pDialog.setTitle("Contacting Servers");
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions userFunction = new UserFunctions();
			// Reuses the PayPal redeem request with flag "Amazon.com" and the gift card email in
			// the paypal field. The amount goes as float text, e.g. 500 becomes "500.0".
			JSONObject json = userFunction.redeempaypal("Amazon.com", uid, amazoncomid, Float.toString(redeembal));
			return json;
		}
		
		@Override
		protected void onPostExecute(JSONObject json) {
		    // updates views with the downloaded data
			/**
			 * Checks for success message.
			 **/
			try {
				// Connectivity is checked after the request returns, and a null reply is handled
				// the same way as no network.
				if(cfun.isConnectedToInternet() && json != null){
					// getString throws JSONException when success is missing, so that case reaches
					// the catch below rather than this test.
					if(json.getString(KEY_SUCCESS) != null) {
						String res = json.getString(KEY_SUCCESS); 
						
						if(Integer.parseInt(res) == 1){							
							// Successfully set the usermoney in database
							String money       = json.getString("money");
							String totalearning = json.getString("totalearning");
							
							dbHandler.setMoney(money, totalearning, user.get("email").toString());
							
							pDialog.dismiss();
							Toast.makeText(getApplicationContext(), "Success, Gift Card will be sent to your email-id within 24 hrs!!!", Toast.LENGTH_LONG).show();
							Intent i = new Intent(getApplicationContext(), SwipeActivity.class);
							// Transitions are switched off both before and after starting
							// SwipeActivity, and the flag asks for no animation. finish then drops
							// this screen so back does not return to it.
							overridePendingTransition(0, 0);
							i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						    startActivity(i);
						    overridePendingTransition(0, 0);
						    finish();
						}else if(Integer.parseInt(res) == 0){
							pDialog.dismiss();
							Toast.makeText(getApplicationContext(), "Failed to submit redeem request!!!", Toast.LENGTH_LONG).show();
						}
					}
				}else{
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Error in Network Connection", Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}// end process redeem
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// On selecting a spinner item
		switch(parent.getId()){
		case R.id.amazoncomamount:
			// Only the amount spinner updates amnt; other views leave it unchanged.
			amnt = parent.getItemAtPosition(pos).toString();
			break;
		default:
			break;
		}
		Log.e(TAG, amnt);
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Background Async Task to Load Image by making HTTP Request
	 * */
	private class LoadImage extends AsyncTask<String, String, Bitmap> {

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    protected Bitmap doInBackground(String... args) {
	        try {
	            // Opens the image URL and decodes the stream in one pass. Any failure, network or
	            // decode, is caught and leaves bitmap as it was, which is null on the first load.
	            InputStream in = (InputStream)new URL(args[0]).getContent();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap image) {
	        // A null result, from a failed download or undecodable data, leaves the image view as
	        // set in the layout.
	        if(image != null){
	            img.setImageBitmap(image);
	        }
	    }
	}
}
