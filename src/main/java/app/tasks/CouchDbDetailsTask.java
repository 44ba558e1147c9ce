/*
 * Requests the document database settings for this device in the background. Depending on the
 * reply's is_wipe field, it either stores them and broadcasts completion or resets the local
 * database. Error codes in resp and the offline and timedout markers are only logged; the task
 * returns nothing, and onPostExecute does no work of its own.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import app.db.CouchDbClient;
import app.db.LocalDataStore;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;

import org.json.JSONObject;

public class CouchDbDetailsTask extends AsyncTask<Void, Void, Void>{
	
	private JsonServices jsonService;
	Context context;
	public CouchDbDetailsTask(JsonServices jsonService,Context context){
		this.jsonService = jsonService;
		this.context = context;
	}

	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		if (Utils.isNetworkAvailable(context)) {
			String couchdbResponse = null;
			try {
				 JSONObject userJson = Utils.buildDeviceJson(context);
				couchdbResponse = jsonService
						.sendApiRequest(
								userJson.toString(),
								"GetCouchdbDetails.aspx",
								9097);
				// Both marker strings and a null reply skip parsing; the markers are logged in the
				// else branch and null is not logged.
				if (couchdbResponse != null && !couchdbResponse.equals("offline")
						&& !couchdbResponse.equals("timedout")) {

					JSONObject couchDbJson = new JSONObject(couchdbResponse);
					// A reply with resp is treated as an error code: 0, 1 and 2 get their own log
					// text, and anything else is logged as unknown.
					if (couchDbJson.has("resp")) {
						String errorResp = couchDbJson.optString("resp");
						if (errorResp.equalsIgnoreCase("0")) {
							Utils.logWithLevel("e","CouchDbDetailsCallResp", "0:Server Error");
						} else if (errorResp.equalsIgnoreCase("1")) {
							Utils.logWithLevel("e","CouchDbDetailsCallResp","1:Invalid/Missing parameters");
						} else if (errorResp.equalsIgnoreCase("2")) {
							Utils.logWithLevel("e","CouchDbDetailsCallResp","2:No Database set");
						}else{
							Utils.logWithLevel("e","CouchDbDetailsCallResp",errorResp+" Unknown Response");
						}
					} else {
						Utils.logWithLevel("e","CouchDbDetailsCallResp",couchDbJson.toString());
						String isWipe = couchDbJson.optString("is_wipe");
						// optString gives an empty string when is_wipe is absent, so only the text
						// false, in any case, saves the details; a missing field or any other
						// value resets the local database.
						if (isWipe.equalsIgnoreCase("false")) {
							LocalDataStore.getInstance().saveCouchDbDetails(couchDbJson);
							// Listeners learn of new details only through this broadcast; the
							// reset path sends none.
							Utils.sendLocalBroadcast("actioncouchdbhitcompleted", context, (Bundle) null);
						}else{
							CouchDbClient.getInstance(context).resetLocal();
						}
					}

				} else {
					if (couchdbResponse != null && couchdbResponse.equals("offline")) {
						Utils.logWithLevel("e","HitCouchDBAPI",couchdbResponse);
					} else if (couchdbResponse != null && couchdbResponse.equals("timedout")) {
						Utils.logWithLevel("e","HitCouchDBAPI",couchdbResponse);
					}
				}
			} catch (Exception e) {
				Utils.logException(e, "HitCouchDb", "JsonServices");
			}
		}else{
			Utils.logWithLevel("e","HitCouchDBAPI", "offline");
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
