/*
 * Lets the signed-in user exchange wallet points for a mobile recharge. onCreate starts a
 * background download of the header image and reads the stored user row for the balance and uid.
 * It then fills three spinners (operator, circle and amount), and onItemSelected copies the chosen
 * labels into fields. The button turns the amount label into a point cost, requires a mobile
 * number, checks the cost against the balance, and shows a confirmation dialog whose OK button
 * starts ProcessRedeem. ProcessRedeem sends uid, number, operator, circle and cost to the server,
 * then on success saves the returned totals, shows the server's message and switches to
 * SwipeActivity.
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

public class RechargeRedeem extends Activity implements AdapterView.OnItemSelectedListener{


	private CommonFunctions cfun;

	private DatabaseHandler db;
	private ImageView img;
	/**
	 * bal is the wallet balance in points from the local database and stays 0 when no user row
	 * exists; redeembal is the point cost of the chosen recharge amount.
	 */
	private float bal,redeembal=0;
	
      /**
       * Written by LoadImage on its background thread and returned to onPostExecute.
       */
      private Bitmap bitmap;
      private HashMap user;
	
	private String uid;
	private static String TAG = "RedeemrECHARGE";
	private static String KEY_SUCCESS="success";
	
	
	private Button rechargebtn;
	private EditText mobilenum;
	private Spinner rechargeamount,operator,operatorcircle;
	/**
	 * The three spinner fields are set only through onItemSelected; mobilenumber is captured when
	 * the button is clicked. ProcessRedeem reads all four on its background thread.
	 */
	private String mobilenumber,mobileoperator=null, mobilecircle=null,mobilerechargeamnt=null;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.recharge_redeem);
        
        // Runs in the background so the network fetch stays off the UI thread; if the download
        // fails, the ImageView keeps its layout content.
        new LoadImage().execute("http://www.rewards-host.example/images/earnmoneyonline/recharge.jpg");
        
        db = new DatabaseHandler(getApplicationContext());
		cfun = new CommonFunctions(getApplicationContext());
		
	    user = new HashMap();
	      
	      // Only a stored user row supplies bal and uid; otherwise bal stays 0 and uid stays null.
	      if(db.getRowCount()>0){
			 	   Log.d(TAG, "Total row counts are more than one"); 	
			 	   
			 	   user = db.getUserDetails();
			 	    bal = Float.parseFloat(user.get("money").toString());
			 	    uid = user.get("uid").toString();	   
		 	   }
	      
	      // 200 points is the cost of the smallest listed recharge (Rs 10). This is only a
	      // warning, and the click handler does the real check.
	      if(bal<200){
    		  Toast.makeText(getApplicationContext(), "Your wallet balance is low!!!", Toast.LENGTH_LONG).show();
    	  
	      }
	      
        // View lookups happen here, after setContentView, and before the adapters and listeners
        // below use them.
        img = (ImageView) findViewById(R.id.image);
        mobilenum = (EditText) findViewById(R.id.mobilenum);
        operator = (Spinner) findViewById(R.id.operator);
        operatorcircle = (Spinner) findViewById(R.id.operatorcircle);
        rechargeamount = (Spinner) findViewById(R.id.rechargeamount);
        rechargebtn = (Button) findViewById(R.id.rechargebtn);
        
        
        // All three spinners share this activity as their listener; onItemSelected tells them
        // apart by view id.
        String[] optr_arry =getResources().getStringArray(R.array.operators);
        CustomArrayAdapter<CharSequence> myAdapter = new CustomArrayAdapter<CharSequence>(this,optr_arry);
        
        operator.setAdapter(myAdapter);
        operator.setOnItemSelectedListener(this);
        
        String[] crcl_arry =getResources().getStringArray(R.array.circles);
        CustomArrayAdapter<CharSequence> circleAdapter = new CustomArrayAdapter<CharSequence>(this,crcl_arry);
        
        operatorcircle.setAdapter(circleAdapter);
        operatorcircle.setOnItemSelectedListener(this);
        
        // The click handler compares the selected amount against exact labels, so the strings in
        // this array must match those labels character for character.
        String[] amnt_arry =getResources().getStringArray(R.array.mobile_recharge_amount);
        CustomArrayAdapter<CharSequence> rechargeAmntAdapter = new CustomArrayAdapter<CharSequence>(this,amnt_arry);
        
        rechargeamount.setAdapter(rechargeAmntAdapter);
        rechargeamount.setOnItemSelectedListener(this);
        
        
        rechargebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Maps the label to points, so "Rs 50 (1000 BP)" gives redeembal 1000. A label
            	// matching none of these keeps the previous redeembal, which is 0 on the first
            	// click.
            	if(mobilerechargeamnt.equals("Rs 10 (200 BP)"))
                	redeembal=200;
                else if(mobilerechargeamnt.equals("Rs 20 (400 BP)"))
                    redeembal=400;
                else if(mobilerechargeamnt.equals("Rs 50 (1000 BP)"))
                	redeembal=1000;
                else if(mobilerechargeamnt.equals("Rs 100 (2000 BP)"))
                	redeembal=2000;
            	mobilenumber = mobilenum.getText().toString();
            	
            	
            	
            	
            	// Only emptiness is tested; the number's format is not checked before it is sent.
            	if(!mobilenumber.equals("")){
	            	
            		   // With bal 800, "Rs 50" (1000) is rejected, while "Rs 20" (400) passes on
            		   // to the confirmation dialog.
            		   if(redeembal>bal){
	        			   Toast.makeText(getApplicationContext(), "Recharge amount can't be greater than wallet balance!!!", Toast.LENGTH_LONG).show();
	        		   }else{
		        	   initiatePopupWindow();
	        		   }
            	}
            			              
            	   else{
    		    		   Toast.makeText(getApplicationContext(), "First Enter Mobile Number!!!", Toast.LENGTH_LONG).show();
    		       }  
               }
        });

 }
	
	/**
	 * Adds a confirmation step between the local checks and the network call, so no request is
	 * sent until OK is pressed.
	 */
	private void initiatePopupWindow() {
		 
		 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		 String message = "Your Redeem request will be processed within 24 hrs. " +"Please click OK to proceed further.";
			
		 // set dialog message
		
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
					RechargeRedeem.this.NetAsync(null);
					
			}
		  });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
	}
	
	
	/** Async Task to Process Redeem as Mobile Recharge **/
	private class ProcessRedeem extends AsyncTask<String, Void, JSONObject> {
		
      // Progress Dialog
      private ProgressDialog pDialog;
		
		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread here and dismissed in the success, failure and
            // network-error branches of onPostExecute.
            pDialog = new ProgressDialog(RechargeRedeem.this);
            pDialog.setTitle("Contacting Servers");
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        
		@Override
		protected JSONObject doInBackground(String... args) {
			UserFunctions userFunction = new UserFunctions();
			// The point cost goes out as a float string, so 400 is sent as "400.0"; operator and
			// circle are the spinner label texts.
			JSONObject json = userFunction.redeemrecharge("Recharge",uid,mobilenumber,mobileoperator,mobilecircle,Float.toString(redeembal));
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject jsonobj) {
			/**
			 * Checks for success message.
			 **/
			try {
				// Connectivity is tested only after the request returns; when offline or given a
				// null response, the dialog is dismissed and a network error is shown.
				if (cfun.isConnectedToInternet() && jsonobj != null) {
					if (jsonobj.getString(KEY_SUCCESS) != null) {
						
						String res = jsonobj.getString(KEY_SUCCESS); 
						
						// The success code must parse as an integer: 1 means accepted and 0 means
						// rejected.
						if(Integer.parseInt(res) == 1){
				    	   
						   // Store the updated balance locally
						   String money = jsonobj.getString("money");
 					       String totalearning = jsonobj.getString("totalearning");
 					       // Overwrites the local row for this user's email with the server's new
 					       // totals, so other screens show the reduced balance.
 					       db.setMoney(money,totalearning,user.get("email").toString());

 					       // Closes the database handle once the totals are stored, because this
 					       // activity finishes right after on this path.
 					       db.close();
				    	   
				    	   pDialog.dismiss();
				    	   
				    	   
				    	   
				    	   // On success the toast shows the server's "msg" text rather than a
				    	   // fixed string; a missing key throws a JSONException, which the catch
				    	   // below handles.
				    	   Toast.makeText(getApplicationContext(), jsonobj.getString("msg"), Toast.LENGTH_LONG).show();
				    	   
				    	   
				    	   	   
				                Intent swipeActivity;
				                swipeActivity = new Intent(getApplicationContext(),SwipeActivity.class);

				    				                         
				                // Clearing the transitions on both sides of startActivity,
				                // together with FLAG_ACTIVITY_NO_ANIMATION, makes the switch to
				                // SwipeActivity happen without animation.
				                RechargeRedeem.this.overridePendingTransition(0, 0);
				                swipeActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				                RechargeRedeem.this.startActivity(swipeActivity);
				                RechargeRedeem.this.overridePendingTransition(0, 0);
				    	   
				    	   // Finishing removes the form from the back stack, so Back cannot return
				    	   // to it and resubmit.
				    	   RechargeRedeem.this.finish();
				    	   
				    	   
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
		
		// The view id picks which of the three fields gets the selected label, so each spinner
		// updates only its own value.
		switch(parent.getId()) {

        case R.id.operator: mobileoperator =  parent.getItemAtPosition(pos).toString();
                                  break;

        case R.id.operatorcircle: mobilecircle =  parent.getItemAtPosition(pos).toString();
        break;

        case R.id.rechargeamount: mobilerechargeamnt =  parent.getItemAtPosition(pos).toString();
                                  break;                            

        }
		// Logs all three current selections together; any spinner that has not reported yet shows
		// as "null".
		Log.e(TAG, mobileoperator+" "+mobilecircle+" "+mobilerechargeamnt);
		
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
