/*
 * Stand-in for the Persona ad SDK, which is not rebuilt here: it only logs each call with its
 * arguments.
 */
package ly.persona.sdk;

import android.content.Context;
import android.util.Log;

public class PersonaSdk {

	public static void init(Context context, String appId, String userId) {
		Log.i("Persona", "init(" + appId + ", " + userId + ")");
	}

	public static void showOffers() {
		Log.i("Persona", "showOffers()");
	}
}
