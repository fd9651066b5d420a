/*
 * Presents five ways to redeem as rows in the redeem layout. Tapping a row starts its own redeem
 * activity with an explicit intent that carries no extras. Everything is wired in onCreateView,
 * and the fragment keeps no state beyond its view references.
 */
package com.bellemex.freemobilerecharge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellemex.freemobilerecharge.R;
import com.bellemex.freemobilerecharge.redeem.AmazonComRedeem;
import com.bellemex.freemobilerecharge.redeem.AmazonInRedeem;
import com.bellemex.freemobilerecharge.redeem.FlipkartRedeem;
import com.bellemex.freemobilerecharge.redeem.PaypalRedeem;
import com.bellemex.freemobilerecharge.redeem.RechargeRedeem;

public class Redeem  extends Fragment{

	private RelativeLayout rechargeredeem,paypalredeem, amazoncomredeem, amazoninredeem,flipkartredeem;		
		
	/**
	 * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
	 */
	public Redeem(){

		}		
	
		@Override
		    public View onCreateView(LayoutInflater inflater, ViewGroup container,
		            Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			View rootView = inflater.inflate(R.layout.redeem, container, false);
			
			// Each id must exist in R.layout.redeem; a null view would make the setOnClickListener
			// calls below throw.
			rechargeredeem = (RelativeLayout) rootView.findViewById(R.id.recharge);
			paypalredeem = (RelativeLayout) rootView.findViewById(R.id.paypal);
			amazoncomredeem = (RelativeLayout) rootView.findViewById(R.id.amazondotcom);
			amazoninredeem = (RelativeLayout) rootView.findViewById(R.id.amazondotin);
			flipkartredeem = (RelativeLayout) rootView.findViewById(R.id.flipkart);

	rechargeredeem.setOnClickListener(new View.OnClickListener(){
		
		public void onClick(View v){
			
		// No extras are added, so each redeem screen starts without any data from this fragment.
		Intent i = new Intent(getActivity(), RechargeRedeem.class);
        startActivity(i);
		}
		});
	
	paypalredeem.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			
		Intent i = new Intent(getActivity(), PaypalRedeem.class);
        startActivity(i);
		}
		});
	
	amazoncomredeem.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			
		Intent i = new Intent(getActivity(), AmazonComRedeem.class);
        startActivity(i);
		}
		});
	
	amazoninredeem.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			
		Intent i = new Intent(getActivity(), AmazonInRedeem.class);
        startActivity(i);
		}
		});

	flipkartredeem.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v){
			
		Intent i = new Intent(getActivity(), FlipkartRedeem.class);
        startActivity(i);
		}
		});
		return rootView;
	
	}
}
