/*
 * Wraps each server call the app makes as one method. Each method builds a list of name-value form
 * parameters, always led by a "tag" naming the action, and hands it with an endpoint URL to
 * JSONParser.getJSONFromUrl, returning that JSONObject unchanged. Every endpoint field holds the
 * same address, so only the tag tells the actions apart. The class keeps one parser per instance
 * and no other per-instance state. logoutUser is the one method that works on the local database
 * instead of the network.
 */
package com.bellemex.freemobilerecharge.library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	
	/**
	 * All ten endpoint fields hold one address, but each is read by its own method(s), e.g.
	 * moneyURL only by getUsersMoney, so pointing one elsewhere moves only that action.
	 */
	private static String loginURL      = "https://www.rewards-server.example/freemobilerecharge/";
	private static String loginDIDURL   = "https://www.rewards-server.example/freemobilerecharge/";
	private static String registerURL   = "https://www.rewards-server.example/freemobilerecharge/";
	private static String redeemURL     = "https://www.rewards-server.example/freemobilerecharge/";
	private static String moneyURL      = "https://www.rewards-server.example/freemobilerecharge/";
	private static String bonusURL      = "https://www.rewards-server.example/freemobilerecharge/";
	private static String creditURL     = "https://www.rewards-server.example/freemobilerecharge/";
	private static String debitURL      = "https://www.rewards-server.example/freemobilerecharge/";
	private static String inviteURL     = "https://www.rewards-server.example/freemobilerecharge/";
	private static String hotWallsURL   = "https://www.rewards-server.example/freemobilerecharge/";
	
	/**
	 * The tag values are the action names sent as the first parameter of every request; a change
	 * in spelling here changes which action the request names.
	 */
	private static String hotWalls_tag  = "hotofferwall";
	private static String invite_tag    = "invite";
	private static String applogin_tag  = "applogin";
	private static String apploginDID_tag  = "loginDID";
	private static String register_tag  = "deviceregister";
	private static String redeem_tag    = "redeem";
	private static String money_tag     = "getmoney";
	private static String bonus_tag     = "ratingbonus";
	private static String credit_tag    = "his_credit";
	private static String debit_tag     = "his_debit";
	
	/**
	 * Created once in the constructor and reused by every request method of this instance.
	 */
	private JSONParser jsonParser;
	
	
	public UserFunctions(){
		jsonParser = new JSONParser();
	}
	
	/**
	 * Function to get credit history
	 * */
	public JSONObject getCreditHistory(String uid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Credit and debit history requests differ only in the tag, his_credit versus his_debit,
		// and both carry just the user id.
		params.add(new BasicNameValuePair("tag", credit_tag));
		params.add(new BasicNameValuePair("uid", uid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(creditURL, params);
		// return json
		return json;
	}
	
	/**
	 * Same request shape as getCreditHistory, but sent with the debit tag.
	 */
	public JSONObject getDebitHistory(String uid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", debit_tag));
		params.add(new BasicNameValuePair("uid", uid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(debitURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to request rating bonus
	 * */
	public JSONObject ratingBonus(String uid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Only the uid is sent; this method issues a new request on every call with no local check
		// on repeats.
		params.add(new BasicNameValuePair("tag", bonus_tag));
		params.add(new BasicNameValuePair("uid", uid));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(bonusURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to get hot offer walls
	 * */
	public JSONObject getHotOfferWalls(){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The tag is the only parameter, so this request carries no user identity.
		params.add(new BasicNameValuePair("tag", hotWalls_tag));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(hotWallsURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to credit an invite referral
	 * */
	public JSONObject inviteCredit(String uid, String refer_by){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The referrer goes as refer_by next to the user's own uid; both strings are sent as the
		// caller gives them.
		params.add(new BasicNameValuePair("tag", invite_tag));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("refer_by", refer_by));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(inviteURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function get Login status
	 * */
	public JSONObject loginUser(String email, String deviceId){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Login sends both email and device id under the applogin tag, while loginByDeviceId sends
		// the device id alone under loginDID.
		params.add(new BasicNameValuePair("tag", applogin_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function get Login status only by device Id
	 * */
	public JSONObject loginByDeviceId(String deviceId){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", apploginDID_tag));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(loginDIDURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function get users money
	 * */
	public JSONObject getUsersMoney(String uid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", money_tag));
		params.add(new BasicNameValuePair("uid", uid));
		
		// Prints the endpoint and the parameter list to standard output before the request; the
		// list prints through the pairs' toString, e.g. "[tag=getmoney, uid=42]".
		System.out.print("moneyURL = "+moneyURL+" params = "+params);
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(moneyURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to redeem with  paypal
	 * */
	public JSONObject redeempaypal(String flag, String uid, String paypalemail, String amount){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Both redeem methods share the redeem tag and redeemURL. The flag names the payout kind,
		// and amount is passed as the caller's string unchanged.
		params.add(new BasicNameValuePair("tag", redeem_tag));
		params.add(new BasicNameValuePair("flag", flag));
		params.add(new BasicNameValuePair("uid", uid));
		// Other payouts reuse this field: the Amazon.com screen puts the gift card email here.
		params.add(new BasicNameValuePair("paypal", paypalemail));
		params.add(new BasicNameValuePair("amount", amount));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(redeemURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to redeem with mobile recharge
	 * */
	public JSONObject redeemrecharge(String flag, String uid, String mobilenum, String operator, String circle, String amount){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same tag and flag scheme as redeempaypal, with number, operator and circle sent in place
		// of the paypal field.
		params.add(new BasicNameValuePair("tag", redeem_tag));
		params.add(new BasicNameValuePair("flag", flag));
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("mobilenum", mobilenum));
		params.add(new BasicNameValuePair("operator", operator));
		params.add(new BasicNameValuePair("circle", circle));
		params.add(new BasicNameValuePair("amount", amount));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(redeemURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to register a user with the server
	 * */
	public JSONObject registerUser(String fname, String lname, String email, String uname, String deviceId, String referredBy){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Registration sends six user fields plus the tag. referredBy is always included, carrying
		// whatever value the caller passes.
		params.add(new BasicNameValuePair("tag", register_tag));
		params.add(new BasicNameValuePair("fname", fname));
		params.add(new BasicNameValuePair("lname", lname));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("uname", uname));
		params.add(new BasicNameValuePair("deviceId", deviceId));
		params.add(new BasicNameValuePair("referredBy", referredBy));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to logout user
	 * Reset Database
	 * */
	public boolean logoutUser(Context context){
		// Logout is local only: no request is made. The tables are reset through a DatabaseHandler
		// on the given context, and the method returns true with no failure path of its own.
		DatabaseHandler db = new DatabaseHandler(context);
		db.resetTables();
		return true;
	}
	
}
