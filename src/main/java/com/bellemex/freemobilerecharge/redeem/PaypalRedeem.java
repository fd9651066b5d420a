/*
 * Lets the signed-in user exchange wallet points for a PayPal payout. onCreate starts a background
 * download of the header image, fills the amount spinner, and reads the stored user row for the
 * balance and uid. The spinner listener stores the chosen label in amnt. The button maps that
 * label to a point cost in redeembal, checks it against bal, and shows a confirmation dialog whose
 * OK button starts ProcessRedeem. ProcessRedeem reads uid, paypalid and redeembal, which the UI
 * thread sets before the task starts, sends them to the server, and on success saves the returned
 * balance and switches to SwipeActivity.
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

public class PaypalRedeem extends Activity implements AdapterView.OnItemSelectedListener{

	private Button paypalbtn;
	private EditText email;
	/**
	 * Email captured when the button is clicked and read later by ProcessRedeem.doInBackground.
	 */
	private String paypalid;
	private CommonFunctions cfun;
	private Spinner paypalamount;
	/**
	 * Label of the selected amount entry, set only by onItemSelected.
	 */
	private String amnt=null;
	private DatabaseHandler db;
	private ImageView img;
	/**
	 * bal is the wallet balance in points from the local database and stays 0 when no user row
	 * exists; redeembal is the point cost of the chosen amount.
	 */
	private float bal,redeembal=0;
	
      /**
       * Written by LoadImage on its background thread and returned to onPostExecute.
       */
      private Bitmap bitmap;
      private HashMap user;
	
	private String uid;
	private static String TAG = "PayPalRedeem";
	private static String KEY_SUCCESS="success"; 
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.paypal_redeem);
        // Runs in the background so the network fetch stays off the UI thread; if the download
        // fails, the ImageView keeps its layout content.
        new LoadImage().execute("http://www.rewards-host.example/images/earnmoneyonline/paypal.jpg");
        paypalbtn = (Button) findViewById(R.id.paypalbtn);
        paypalamount = (Spinner) findViewById(R.id.paypalamount);
        email = (EditText) findViewById(R.id.paypalemail);
        img = (ImageView) findViewById(R.id.image);
       
        
     
       // The click handler compares the selected entry against exact labels, so the strings in
       // this array must match those labels character for character.
       String[] paypal_arry =getResources().getStringArray(R.array.amazoncom_amount);
        
        CustomArrayAdapter<CharSequence> paypalAmntAdapter = new CustomArrayAdapter<CharSequence>(this,paypal_arry);	
        paypalamount.setAdapter(paypalAmntAdapter);
        paypalamount.setOnItemSelectedListener(this);
                
        db = new DatabaseHandler(getApplicationContext());
		cfun = new CommonFunctions(getApplicationContext());
		
	    user = new HashMap();
	      
	      // Only a stored user row supplies bal and uid; otherwise bal stays 0 and uid stays null.
	      if(db.getRowCount()>0){
			 	   Log.d(TAG, "Total row counts are more than one"); 	
			 	   
			 	   user = db.getUserDetails();
			 	   
			 	    // The balance is stored as text, so "1200" becomes 1200.0 here.
			 	    bal = Float.parseFloat(user.get("money").toString());
			 	    uid = user.get("uid").toString();	   
		 	   }
	      
	      // This is only a warning: the button stays usable, and the real balance check happens on
	      // click.
	      if(bal<500){
	    	  Toast.makeText(getApplicationContext(), "Your wallet balance is low!!!", Toast.LENGTH_LONG).show();
   		}
        
       
        paypalbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                paypalid = email.getText().toString();
                // Maps the label to points, so "2 Dollar (2000 BP)" gives redeembal 2000. A label
                // matching none of these keeps the previous redeembal, which is 0 on the first
                // click.
                if(amnt.equals("0.5 Dollar (500 BP)"))
                	redeembal=500;
                else if(amnt.equals("1 Dollar (1000 BP)"))
                    redeembal=1000;
                else if(amnt.equals("2 Dollar (2000 BP)"))
                	redeembal=2000;
                else if(amnt.equals("5 Dollar (5000 BP)"))
                	redeembal=5000;
                
                
                if(!paypalid.equals("")){
                	
                	// With bal 1500, "2 Dollar" (2000) is rejected, while "1 Dollar" (1000) passes
                	// on to the confirmation dialog.
                	if(redeembal>bal){
	        			   Toast.makeText(getApplicationContext(), "Redeem amount can't be greater than wallet balance!!!", Toast.LENGTH_LONG).show();
            		   }else{
		            	   initiatePopupWindow();
		
            		   }
                }
                
                else{
		    		   Toast.makeText(getApplicationContext(), "First Enter Paypal Email Id!!!", Toast.LENGTH_LONG).show();
		    	   }  
                
               }
        });

    }
	
	/**
	 * Adds a confirmation step between the balance check and the network call, so nothing is sent
	 * until OK is pressed.
	 */
	private void initiatePopupWindow() {
		 
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 String message = "Your Redeem request will be processed within 24 hrs. " +"Please click OK to proceed further.";
			
		
		 TextView msg = new TextView(getApplicationContext());
		 msg.setText(Html.fromHtml(message));
		 msg.setTextColor(Color.parseColor("#06B6FF"));
		 msg.setGravity(Gravity.CENTER);
		 msg.setTextSize(20);
		
		alertDialogBuilder
		
		.setView(msg)
		.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				
				
					// The null argument is ignored by NetAsync.
					PaypalRedeem.this.NetAsync(null);
					
			}
		  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	
	/** Async Task to Process Redeem with Paypal **/
	private class ProcessRedeem extends AsyncTask<String, Void, JSONObject> {
		
      // Progress Dialog
      private ProgressDialog pDialog;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread here and dismissed in the success, failure and
            // network-error branches of onPostExecute.
            pDialog = new ProgressDialog(PaypalRedeem.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        
		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions userFunction = new UserFunctions();
			// The amount goes out as a float string, so 1000 is sent as "1000.0".
			JSONObject json = userFunction.redeempaypal("paypal",uid,paypalid,Float.toString(redeembal));
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			/**
			 * Checks for success message.
			 **/
			try {
				// Connectivity is tested only after the request returns; when offline or given a
				// null response, the dialog is dismissed and a network error is shown.
				if (cfun.isConnectedToInternet() && json != null) {
					if (json.getString(KEY_SUCCESS) != null) {
						
						String res = json.getString(KEY_SUCCESS); 
						
						// The success code must parse as an integer: 1 means accepted and 0 means
						// rejected.
						if(Integer.parseInt(res) == 1){
				    	   
						   // Store the updated balance locally
						   String money = json.getString("money");
 					       String totalearning = json.getString("totalearning");
 					       // Overwrites the local row for this user's email with the server's new
 					       // totals, so other screens reading the database show the reduced
 					       // balance.
 					       db.setMoney(money,totalearning,user.get("email").toString());
				    	   
				    	   pDialog.dismiss();
				    	   Toast.makeText(getApplicationContext(), "Success, Credit will be transferred to your Paypal Account within a day!!!", Toast.LENGTH_LONG).show();
				    	   
				    	   
				    	   
				    	   	   
				                Intent swipeActivity;
				                swipeActivity = new Intent(getApplicationContext(),SwipeActivity.class);

				    				                         
				                // Clearing the transitions on both sides of startActivity,
				                // together with FLAG_ACTIVITY_NO_ANIMATION, makes the switch to
				                // SwipeActivity happen without animation.
				                PaypalRedeem.this.overridePendingTransition(0, 0);
				                swipeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				                PaypalRedeem.this.startActivity(swipeActivity);
				                PaypalRedeem.this.overridePendingTransition(0, 0);
				    	   
				    	   // Finishing removes this form from the back stack, so Back cannot
				    	   // return to it and resubmit.
				    	   PaypalRedeem.this.finish();
				    	   
				    	   
				      }else if(Integer.parseInt(res) == 0){
				    	   	   
				    	   pDialog.dismiss();
				    	   
				    	   Toast.makeText(getApplicationContext(), "Failed to submit redeem request!!!", Toast.LENGTH_LONG).show();
				    	  
				      }
					
					}
					
				}else {
				  // Error in Network Connection
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Error in Network Connection", Toast.LENGTH_LONG).show();
				}
	              
				
				
			} catch (JSONException e) {
				// JSON errors are only printed; the user sees no toast on this path.
				e.printStackTrace();
			}
			
		}
	}
		
		
	/**
	 * Its View parameter fits the signature of a layout onClick handler, but the parameter is
	 * unused; each call starts a new ProcessRedeem.
	 */
	public void NetAsync(View view) {
		
		new ProcessRedeem().execute();
		
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,
			long id) {
		
		switch(parent.getId()) {

        // Stores the label text itself; the click handler later turns it into a point cost.
        case R.id.paypalamount:  amnt =  parent.getItemAtPosition(pos).toString();
                                  break;
        
        }
		Log.e(TAG, amnt);
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	 /**
     * Background Async Task to Load Image by making http request
     * */
    private class LoadImage extends AsyncTask<String, String, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				// Opens the URL content as a stream and decodes it to a bitmap. Any exception is
				// printed, and the last stored bitmap, null at first, is returned.
				InputStream in = (InputStream)new URL(args[0]).getContent();
				bitmap = BitmapFactory.decodeStream(in);
				in.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			// A failed or undecodable download yields null, which leaves the ImageView untouched.
			if(image != null){
				img.setImageBitmap(image);


			}
		}
    }

}
