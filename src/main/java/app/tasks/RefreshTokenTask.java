/*
 * Refreshes the stored access token in the background and reports the outcome to broadcast
 * listeners and, optionally, to a Cordova callback. The callback constructor can answer from
 * stored token data without a network call; the service constructor can instead reload app config
 * and offline content when done (signOutOnSuccess). refreshToken either returns stored token JSON,
 * posts a refresh request and saves any returned token, or returns "offline" or the raw server
 * reply. onRefreshResult then branches on whether the result holds "resp", holds "access_token",
 * or is a marker, and sends broadcasts, callback data or a user profile. Both constructors set
 * AppConfig.isTracked to true, and onRefreshResult sets it back to false.
 */
package app.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import app.db.LocalDataStore;
import app.storage.AppConfig;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.icicipru.iSmartQuotes.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw AsyncTask: the cast in onPostExecute relies on refreshToken returning only a String or null.
 */
public class RefreshTokenTask extends AsyncTask {
    private Context context;
    private JsonServices service;
    private boolean signOutOnSuccess;
    /**
     * When true, the callback gets the token JSON or a wrapped code such as {"resp":"1000"}.
     */
    private boolean sendResult = false;
    private CallbackContext callback = null;
    /**
     * When true, the callback gets the user profile through Utils.sendUserProfile.
     */
    private boolean showErrors = false;

    public RefreshTokenTask(Context context, CallbackContext callback, boolean sendResult, boolean showErrors) {
        this.context = context;
        this.service = new JsonServices(this.context);
        this.signOutOnSuccess = false;
        this.sendResult = sendResult;
        this.callback = callback;
        this.showErrors = showErrors;
        // The flag is raised at construction, not at execution, and onRefreshResult clears it on
        // both its normal and its exception path.
        AppConfig.isTracked = true;
    }

    /**
     * This form leaves callback null and showErrors false, so every callback branch in
     * onRefreshResult is skipped and only broadcasts and the signOutOnSuccess reload can happen. A
     * null service is replaced by a new one.
     */
    public RefreshTokenTask(JsonServices service, Context context, boolean signOutOnSuccess) {
        if (service == null) {
            this.service = new JsonServices(context);
        } else {
            this.service = service;
        }
        this.context = context;
        this.signOutOnSuccess = signOutOnSuccess;
        this.sendResult = false;
        AppConfig.isTracked = true;

    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return refreshToken();
    }

    protected String refreshToken(Void... voids) {
        Utils.logWithLevel("e", "Refresh Token:", "Do In Background");
        String key = AppState.getInstance().getDeviceId(this.context);

        // When a callback is waiting and getNotificationTimeStatus returns 1, the stored token is
        // returned without contacting the server.
        if (showErrors || sendResult) {
            if (callback != null && Utils.getNotificationTimeStatus(context) == 1) {
                try {
                    // That JSON carries "access_token", so onRefreshResult treats it like a
                    // freshly refreshed token.
                    return buildStoredTokenJson(key);
                } catch (JSONException e) {
                    // On failure, control goes on to the network refresh below.
                    Utils.logException(e, "doInBackground", "HitRefreshTokenTask");
                }
            }
        }


        final String finalKey = key;
        String auth = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET";
        // The client pair goes into a Basic header; NO_WRAP keeps line breaks out of the header
        // value.
        auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        String result = null;

        if (Utils.isNetworkAvailable(context)) {
            try {
                String refreshData = service.buildRefreshPayload(context).toString();
                // The number is forwarded unchanged. requestApi may return the markers "offline"
                // or "timedout", which are kept as they are for onRefreshResult.
                result = Utils.requestApi(
                        refreshData,
                        AppConfig.getServerBaseUrl() + "refreshtoken.aspx",
                        9065,
                        context,
                        finalKey, auth);

                // A reply without "access_token", e.g. {"resp":"3"}, is not saved and is returned
                // as it came, for onRefreshResult to act on.
                if (result != null && !result.equals("offline") && !result.equals("timedout")) {
                    JSONObject obj = new JSONObject(result);

                    if (obj.has("access_token")) {
                        String accesToken = obj.optString("access_token");
                        String refreshToken = obj.optString("refresh_token");
                        // optInt gives 0 when "expires_in" is missing.
                        long tokenExpiry = obj.optInt("expires_in");

                        // The pattern comes from resources and the zone is forced to GMT, so the
                        // stored refresh date does not depend on the device's zone.
                        String lastRefreshDate = context.getResources().getString(R.string.standard_date_format);
                        SimpleDateFormat sdf = new SimpleDateFormat(lastRefreshDate);
                        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
                        lastRefreshDate = sdf.format(new Date());

                        LocalDataStore.getInstance().saveAccessToken(finalKey, accesToken, refreshToken, tokenExpiry, lastRefreshDate);

                        // Only sendResult callers get the reshaped token JSON; others get the raw
                        // server reply through the final return.
                        if (sendResult) {
                            return buildTokenJson(finalKey, accesToken, tokenExpiry, lastRefreshDate);
                        }
                    }
                }


            } catch (Exception e) {
                // Any failure, including a reply that is not JSON, is reported with code 9077;
                // result keeps whatever the server sent, and that is returned below.
                String errorMsg = "Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString();

                Utils.reportError(9077, errorMsg, AppState.getInstance().getDeviceId(context), context, e);
            }
        } else {
            return "offline";
        }
        // Null when requestApi returned null or threw before assigning.
        return result;
    }


    /**
     * Wraps a code as JSON, e.g. "1000" becomes {"resp":"1000"}; returns null only if building the
     * object fails.
     */
    private String wrapResponse(String response) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("resp",response);
            return obj.toString()  ;
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", "HitRefreshTokenTask");
        }
        return null;
    }


    /**
     * Example output:
     * {"access_token":"…","expires_in":3600,"last_refresh_date":"…","key":{"device_id":"…"}}. The
     * refresh token is never included.
     */
    private String buildTokenJson(String dId, String accesToken, long tokenExpiry, String lastRefreshDate) throws JSONException {
        JSONObject token = new JSONObject();
        token.put("access_token", accesToken);
        token.put("expires_in", tokenExpiry);
        token.put("last_refresh_date", lastRefreshDate);

        JSONObject key = new JSONObject();
        key.put("device_id", dId);
        token.put("key", key);
        return token.toString();
    }


    /**
     * Reads the three stored token values for this device and shapes them like a fresh refresh.
     */
    private String buildStoredTokenJson(String dId) throws JSONException {
        String accesToken = LocalDataStore.getInstance().getAccessToken(dId);
        long tokenExpiry = LocalDataStore.getInstance().getExpiresIn(dId);
        String lastRefreshDate = LocalDataStore.getInstance().getTokenSavedAt(dId);

        return buildTokenJson(dId, accesToken, tokenExpiry, lastRefreshDate);
    }

    @Override
    public void onPostExecute(Object result) {
        onRefreshResult((String) result);
    }

    /**
     * Callers check that callback is non-null first.
     */
    private void sendSuccess(String data) {
        callback.success(data);
    }

    /**
     * The broadcast and the flag reset run first here and again in the catch block, so listeners
     * hear of every finished run even when parsing fails.
     */
    public void onRefreshResult(String result) {
        try {
            Utils.sendLocalBroadcast("actionRefreshTokenApiCalled", context, null);
            AppConfig.isTracked = false;

            Utils.logWithLevel("e", "Refresh Token:", "On Post Result received");
            // Both markers become an empty object, matching neither "resp" nor "access_token", so
            // they reach the final else.
            JSONObject obj = ("offline".equals(result) || "timedout".equals(result)) ? new JSONObject() : new JSONObject(result);
            if (obj.has("resp")) {
                String resp = obj.optString("resp");

                Utils.logWithLevel("e", "Refresh Token Value", resp);
                // In this branch the profile and the callback can both fire, while the other
                // branches send one or the other.
                if (showErrors && callback != null) {
                    Utils.sendUserProfile(context, callback);
                }
                if (sendResult && callback != null) {
                    // The callback gets the server reply unchanged, not a wrapped code.
                    sendSuccess(result);
                }

                // Codes 0 and 1 act alike: only the signOutOnSuccess form reloads and broadcasts.
                if (resp.equalsIgnoreCase("0")) {
                    if (signOutOnSuccess) {
                        signOutAndNotify();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    }
                } else if (resp.equalsIgnoreCase("1")) {
                    if (signOutOnSuccess) {
                        signOutAndNotify();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    }
                } else if (resp.equalsIgnoreCase("100")
                        || resp.equalsIgnoreCase("200")
                        || resp.equalsIgnoreCase("3")) {
                    // Codes 100, 200 and 3 clear the permission flag, mark the offer as shown and
                    // log the user out; any other code is only logged and passed on.
                    AppConfig.hasPermission = false;
                    AppState.getInstance().setOfferShown(true);

                    Utils.logOutUser(context, true);
                }
            } else if (obj.has("access_token")) {
                // A token result, fresh or stored, reloads in signOutOnSuccess mode; otherwise it
                // goes to the callback or sends the profile.
                if (signOutOnSuccess) {
                    signOutAndNotify();
                    Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                } else {
                    if (sendResult) {
                        if (callback != null) {
                            sendSuccess(result);
                        }
                    } else {
                        if (showErrors && callback != null) {
                            Utils.sendUserProfile(context, callback);
                        }
                    }
                }
            } else {
                // Offline maps to code 1000 for the callback and timed out to 1001, so the caller
                // can tell the two apart.
                if (result != null && result.equals("offline")) {
                    if (signOutOnSuccess) {
                        signOutAndNotify();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    } else {

                        if (sendResult && callback != null) {
                            sendSuccess(wrapResponse("1000"));
                        } else {
                            if (showErrors && callback != null) {
                                Utils.sendUserProfile(context, callback);
                            }
                        }


                    }
                } else if (result != null && result.equals("timedout")) {
                    if (signOutOnSuccess) {
                        signOutAndNotify();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    } else {
                        if (sendResult && callback != null) {
                            sendSuccess(wrapResponse("1001"));
                        } else {
                            if (showErrors && callback != null) {
                                Utils.sendUserProfile(context, callback);
                            }
                        }

                    }
                } else if (result != null && !result.equalsIgnoreCase("null")) {
                    // Reached by a JSON object with neither key, e.g. {"error":"x"}; this branch
                    // never runs the signOutOnSuccess reload.
                    if (sendResult && callback != null) {
                        sendSuccess(wrapResponse("1000"));
                    } else if (showErrors && callback != null) {
                        Utils.sendUserProfile(context, callback);
                    }
                } else {
                    if (signOutOnSuccess) {
                        signOutAndNotify();
                        Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
                    } else {
                        if (sendResult && callback != null) {
                            sendSuccess(wrapResponse("1000"));
                        } else {
                            if (showErrors && callback != null) {
                                Utils.sendUserProfile(context, callback);
                            }
                        }

                    }
                }
            }


        } catch (Exception e) {
            // Any result that is not a JSON object ends here, because it makes the parse above
            // throw. That includes null, but not the "offline" and "timedout" markers. A waiting
            // callback then gets {"resp":"1000"}.
            Utils.sendLocalBroadcast("actionRefreshTokenApiCalled", context, null);
            AppConfig.isTracked = false;

            // In signOutOnSuccess mode a failure is only logged and broadcast; no reload happens.
            if (signOutOnSuccess) {
                Utils.logException(e, "RefreshTokenOnPost", "JsonServices");
                Utils.sendLocalBroadcast("action_refreshing_access_token_done", context, null);
            } else {
                if (sendResult && callback != null) {
                    sendSuccess(wrapResponse("1000"));
                } else {
                    if (showErrors && callback != null) {
                        Utils.sendUserProfile(context, callback);
                    }
                }

            }
        }
    }

    /**
     * Clears hasPermission, then reloads app config and offline content, in that order, through a
     * new JsonServices.
     */
    private void signOutAndNotify() {
        AppConfig.hasPermission = false;
        JsonServices jsonServices = new JsonServices(context);
        jsonServices.loadAppConfig(context);
        jsonServices.loadOfflineContent(context, false);
    }
}
