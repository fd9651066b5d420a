/*
 * Shows the logged-in user's name and email from the local database, with three buttons that open
 * the instructions, credit history and debit history screens. onCreateView reads the user details
 * once and wires the buttons. It fills the text views only when the database holds a row, so with
 * no user the layout's own text stays.
 */
package com.bellemex.freemobilerecharge.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bellemex.freemobilerecharge.CreditHistory;
import com.bellemex.freemobilerecharge.DebitHistory;
import com.bellemex.freemobilerecharge.Instruction;
import com.bellemex.freemobilerecharge.R;
import com.bellemex.freemobilerecharge.library.DatabaseHandler;

import java.util.HashMap;

public class UserProfile extends Fragment {
	private String TAG = "UserProfile";
	Button instructions;
	TextView profileEmail;
	TextView profileName;
	HashMap user;
	DatabaseHandler db;
	
	Button credit,debit;
	
	/**
	 * Public no-argument constructor, which the fragment framework needs to recreate the fragment.
	 */
	public UserProfile() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = inflater.inflate(R.layout.userprofile, container, false);

		db = new DatabaseHandler(getActivity());
		// Read before the row-count check; the map is used only when a row exists.
		user = db.getUserDetails();

		profileName = (TextView) rootView.findViewById(R.id.profileName);
		profileEmail = (TextView) rootView.findViewById(R.id.profileEmail);
		instructions = (Button) rootView.findViewById(R.id.instructions);

		instructions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent load = new Intent(getActivity(), Instruction.class);
				startActivity(load);
			}
		});

		credit = (Button) rootView.findViewById(R.id.credit);
		credit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent load = new Intent(getActivity(), CreditHistory.class);
				startActivity(load);
			}
		});
		
		debit = (Button) rootView.findViewById(R.id.debit);
		debit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent load = new Intent(getActivity(), DebitHistory.class);
				startActivity(load);
			}
		});
		// Check if logged in
		if (db.getRowCount() > 0) {
			Log.d(TAG, "Total row counts are more than one");
			// The first and last names are joined with no separator, so "Ana" and "Lee" show as
			// "AnaLee".
			profileName.setText(user.get("fname").toString()
					+ user.get("lname").toString());
			profileEmail.setText(user.get("email").toString());
		}

		return rootView;

	}
}
