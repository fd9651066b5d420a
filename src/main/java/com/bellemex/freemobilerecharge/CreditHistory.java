/*
 * Fetches the stored user's history from the server and lists it, one text row per entry. onCreate
 * reads the uid from the local login table and then starts a background task. The task's
 * doInBackground calls getHistory, so the uid must be set before the task starts. onPostExecute
 * runs on the main thread and either fills the list or shows a network-error toast. A subclass
 * picks which history to list by overriding getHistory.
 */
package com.bellemex.freemobilerecharge;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.bellemex.freemobilerecharge.library.CommonFunctions;
import com.bellemex.freemobilerecharge.library.DatabaseHandler;
import com.bellemex.freemobilerecharge.library.UserFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the stored user's credits as the server records them. DebitHistory lists the debits the
 * same way.
 */
public class CreditHistory extends ListActivity {
	private static String KEY_SUCCESS = "success";
	private CommonFunctions cfun;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cfun = new CommonFunctions(getApplicationContext());

		DatabaseHandler db = new DatabaseHandler(getApplicationContext());
		// Without a stored row, uid stays null and is still sent to the server.
		if (db.getRowCount() > 0) {
			uid = db.getUserDetails().get("uid");
		}
		new ProcessHistory().execute();
	}

	/**
	 * The history this screen lists.
	 */
	protected JSONObject getHistory(UserFunctions userFunction, String uid) {
		return userFunction.getCreditHistory(uid);
	}

	private class ProcessHistory extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... args) {
			return getHistory(new UserFunctions(), uid);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				// A missing connection, a null reply from a failed request and a success value
				// other than 1 all end in the same toast.
				if (cfun.isConnectedToInternet() && json != null
						&& Integer.parseInt(json.getString(KEY_SUCCESS)) == 1) {
					JSONArray history = json.getJSONArray("history");
					List<String> rows = new ArrayList<String>();
					for (int i = 0; i < history.length(); i++) {
						JSONObject entry = history.getJSONObject(i);
						// For date D, what "Rating bonus" and points 100, the row reads "D  Rating
						// bonus: 100 BP".
						rows.add(entry.getString("date") + "  " + entry.getString("what") + ": "
								+ entry.getString("points") + " BP");
					}
					setListAdapter(new ArrayAdapter<String>(CreditHistory.this,
							android.R.layout.simple_list_item_1, rows));
				} else {
					Toast.makeText(getApplicationContext(), "Error in Network Connection",
							Toast.LENGTH_LONG).show();
				}
			} catch (JSONException e) {
				// A reply that lacks history or an entry field lands here, leaving no list and no
				// toast.
				e.printStackTrace();
			}
		}
	}
}
