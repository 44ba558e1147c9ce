/*
 * Sends the user's email and password to the login service in the background and acts on the reply
 * on the main thread. register returns "offline" without a network and returns a null or
 * "timedout" reply unchanged. A reply with an access token is stored (encrypted database opened,
 * tokens and user details saved, app metadata merged, sign-in flags set) and then passed through
 * Utils.handleUidResponse; replies carrying "channel_invites", "resp" or "success" are returned
 * unchanged. onRegisterResult hides the optional progress view and turns the result into
 * notifications, a channel-selection screen or a failure broadcast, keyed mostly on the "resp"
 * code. Unrecognised non-empty codes also sign out any Google account.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.storage.AppConfig;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.TimeUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.SelectChannelActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.UserRegistrationDetailsVO;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.icicipru.iSmartQuotes.R;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Raw AsyncTask: the cast in onPostExecute relies on register returning only a String or null.
 */
public class RegisterViaTask extends AsyncTask {

    private Context context;
    private JsonServices service;
    private String email;
    private String password;
    /**
     * Optional spinner: shown in onPreExecute and hidden first thing in onRegisterResult; null
     * means neither step touches a view.
     */
    private GifImageView progressView;

    public RegisterViaTask(Context context, String email, String password) {
        // Delegates with no progress view.
        this(context, email, password, null);
    }


    public RegisterViaTask(Context context, String email, String password, GifImageView progressView) {
        this.context = context;
        this.email = email;
        this.password = password;
        this.service = new JsonServices(this.context);
        this.progressView = progressView;
    }

    @Override
    public void onPreExecute() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return register();
    }

    /**
     * The varargs parameter is not read; the credentials come from the fields.
     */
    protected String register(Void... voids) {
        if (Utils.isNetworkAvailable(context)) {
            String result = "";
            String deviceID = AppState.getInstance().getDeviceId(this.context);

            String response = Utils.fetchLoginJson(this.context, this.email, deviceID, this.password);

            // Null stays null and "timedout" stays "timedout". In onRegisterResult neither parses
            // as JSON, matches "offline" or gives a resp code, so neither shows a notification or
            // sends a broadcast.
            if (response == null || response.equalsIgnoreCase("timedout")) {
                if (response == null) {
                    result = null;
                } else {
                    result = response;
                }

            } else {
                String uid = null;
                try {

                    // A reply that is not JSON throws here, is reported with code 272 below, and
                    // then goes through handleUidResponse with uid still null.
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("access_token")) {

                        // When the database file is missing, any held helper is released before
                        // getInstance, so the helper is created for the current file; otherwise
                        // the existing one is reused.
                        if (!context.getDatabasePath("DronaEncrypted.db").exists())
                        {
                            EncryptedDbHelper.releaseInstance();
                            EncryptedDbHelper.getInstance(context);
                        }else {
                            EncryptedDbHelper.getInstance(context);
                        }

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        SharedPreferences.Editor editor = prefs.edit();
                        // The login flag is stored before the tokens are saved, so it stays set
                        // even if a later step throws.
                        editor.putBoolean("third_party_login_key",true);
                        editor.apply();

                        String accesToken = jsonObject.optString("access_token");
                        String refreshToken = jsonObject.optString("refresh_token");
                        // optInt gives 0 when "expires_in" is missing; the value is boxed so it
                        // can be logged with toString.
                        Long tokenExpiry = (long) jsonObject.optInt("expires_in");
                        // The refresh date is formatted by TimeUtils here, while RefreshTokenTask
                        // formats its own in GMT.
                        String lastRefreshDate = TimeUtils.formatCurrentDate(context);


                        Utils.logWithLevel("i", "Token Saved at:", tokenExpiry.toString() + lastRefreshDate);

                        try {
                            UserRegistrationDetailsVO user = new UserRegistrationDetailsVO();
                            JSONObject registrationObj;
                            String ch_id=null;
                            // The user object is filled only when the reply has a "user" object;
                            // otherwise uid and ch_id stay null and are saved as null.
                            if ((registrationObj = jsonObject.optJSONObject("user")) != null) {
                                user.setUserId(registrationObj.optString("uid"));
                                user.setName(registrationObj.optString("user_name"));
                                user.setEmailID(registrationObj.optString("user_email"));
                                user.setUser_group(registrationObj.optString("user_group"));
                                user.setDesignation(registrationObj.optString("user_desig"));
                                user.setUser_profile_image(registrationObj.optString("user_profile_image"));
                                user.setUser_curr_country(registrationObj.optString("user_curr_country"));
                                user.setUser_curr_city(registrationObj.optString("user_curr_city"));
                                user.setUser_about(registrationObj.optString("user_about"));
                                user.setChannel_id(registrationObj.optString("channel_id"));
                                uid = registrationObj.optString("uid");
                                ch_id = registrationObj.optString("channel_id");
                            }


                            // The full login reply is stored together with the tokens, the email
                            // and the channel id.
                            LocalDataStore.getInstance().saveUserRegistrationWithToken(uid, AppState.getInstance().getDeviceId(context), "", response, email, "true",ch_id,
                                    accesToken, refreshToken, tokenExpiry, lastRefreshDate);

                            AppState.getInstance().setUserId(uid);
                            user.setUserId(uid);

                            FileUtils2.setShowTrainingScreen(context, true);
                            FileUtils2.setUserSignedIn(context, true);

                            AppState.getInstance().setForceUpdate(true);
                            JSONObject appVoObj;
                            // The merge runs only when the reply has "app_meta" and a meta is
                            // already in memory. If "modify_date" differs from the stored
                            // timestamp, the whole app meta is parsed again; if it matches, only
                            // "cat_list_type" is copied when it differs.
                            if ((appVoObj = jsonObject.optJSONObject("app_meta")) != null) {
                                if (AppState.getInstance().getMeta() != null) {
                                    MetaVO localMeta = LocalDataStore.getInstance().getMetaData();
                                    if (!appVoObj.optString("modify_date").equalsIgnoreCase(localMeta.getApplicationVO().getTimestamp())) {
                                        AppVO appVO = Utils.parseAppMeta(jsonObject, context, localMeta);
                                        AppState.getInstance().getMeta().setApplicationVO(appVO);
                                    } else {
                                        if (!appVoObj.optString("cat_list_type").equalsIgnoreCase(AppState.getInstance().getMeta().getApplicationVO().getCatListType())) {
                                            AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
                                            if (appVO != null) {
                                                appVO.setCatListType(appVoObj.optString("cat_list_type"));
                                                AppState.getInstance().getMeta().setApplicationVO(appVO);
                                            }

                                        }
                                    }
                                }
                            }
                            // The user details are attached to the in-memory meta, and the whole
                            // meta is then persisted.
                            AppState.getInstance().getMeta().setUserVO(user);

                            LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                            // A pending share with a non-empty URL is sent once sign-in has been
                            // stored.
                            if (!AppState.getInstance().getShareToFeed().getUrl().equals(""))
                                new JsonServices(context).shareToFeed(context, AppState.getInstance().getShareToFeed());


                        } catch (NumberFormatException e) {
                            return uid;
                        }
                    } else if (jsonObject.has("channel_invites")) {
                        return response;
                    } else if (jsonObject.has("resp")) {
                        jsonObject.optString("resp");
                        return response;
                    } else if (jsonObject.has("success")) {
                        return response;
                    }

                } catch (Exception e) {
                    Utils.reportError(272, "UID: " + response, AppState.getInstance().getDeviceId(this.context), context, e);
                }
                // Reached after a stored token, after an exception, or for JSON with none of the
                // recognised keys; the two flags are passed to handleUidResponse unchanged.
                return Utils.handleUidResponse(uid, AppState.getInstance().getDeviceId(this.context), context, false, true);
            }

            return result;
        }else {
            return "offline";
        }
    }

    @Override
    public void onPostExecute(Object resultPost) {
        onRegisterResult((String) resultPost);
    }

    /**
     * Runs on the main thread. obj is parsed once and shared by the resp branches and the
     * "success" check at the end.
     */
    public void onRegisterResult(String resultPost) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }

        // Read up front and used for codes 0 to 2 and 10.
        String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
        String message = "";

        JSONObject obj = null;
        try {
            // A result that is not JSON, such as "offline" or "timedout", or a null result, is
            // logged and leaves obj null.
            obj = new JSONObject(resultPost);
        } catch (Exception e) {
            Utils.logException(e,"onPostExecute","RegisterViaTask");
        }

        // Offline gets its own connectivity notice and the failure broadcast; the resp branches
        // are skipped.
        if (resultPost != null && resultPost.equalsIgnoreCase("offline")) {

            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 1, 0, false, "");
            Utils.sendLocalBroadcast("action_signup_unsuccessfull", context, null);

        } else if (resultPost != null && !resultPost.equalsIgnoreCase("activitydestroyed")) {

            // An empty resp means no recognised code, so the block below sends no notification and
            // no broadcast.
            String resp = "";
            if (obj != null && obj.has("resp")) {
                resp = obj.optString("resp");
            }

            // Codes 0, 1 and 2 show the server-error text followed by the app's support address,
            // or the default one when none is set.
            if (resp.equalsIgnoreCase("0") || resp.equalsIgnoreCase("1")
                    || resp.equalsIgnoreCase("2")) {
                String default_message = context.getResources().getString(R.string.msgbox_description_server_error);

                if (supportEmail.isEmpty() || supportEmail.equals("")) {
                    default_message += context.getResources().getString(R.string.default_support_id);
                } else {
                    default_message += supportEmail;
                }

                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.msgbox_title_Info), default_message, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("3")
                    || resp.equalsIgnoreCase("4")) {
                // Codes 3 and 4 open channel selection only when "default_channel" is present; the
                // whole result goes along so the screen can read the channel data.
                if (obj.has("default_channel")) {
                    Intent select_channel = new Intent(context, SelectChannelActivity.class);
                    select_channel.putExtra("channels", resultPost);
                    select_channel.putExtra("name", AppState.getInstance().getMeta().getUserVO().getName());
                    // The address being signed in (no user is stored yet to read it from).
                    select_channel.putExtra("email", email);
                    select_channel.putExtra("type", 9034);
                    // The password goes along with the email and the fixed type number.
                    select_channel.putExtra("pass", password);
                    Utils.startActivitySafely(context, select_channel, false);
                }
            } else if (resp.equalsIgnoreCase("5")) {
                // For code 5 a non-empty "default_channel" value is itself the message text;
                // otherwise a fixed "channel not available" text is used.
                if (obj.has("default_channel") && !obj.optString("default_channel").equalsIgnoreCase("")) {
                    message = obj.optString("default_channel");
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 21, 0, true, "");
                } else {
                    message = context.getResources().getString(R.string.channel_not_available);
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, true, "");
                }
            }  else if (resp.equalsIgnoreCase("6")) {
                message = context.getResources().getString(R.string.invalid_credentials);
                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("7")) {

                // optString returns "" for a missing key, and the check below also treats the text
                // "null" as absent; both lead to the plain deactivated message.
                String subCode=obj.optString("sub_code");
                String message1=null;

                if (subCode!=null && (!subCode.equalsIgnoreCase("null") && subCode.isEmpty()==false)){

                    if (subCode.equalsIgnoreCase("LD")){

                        // For sub_code "LD" the "audit_url" value is kept in
                        // AppConfig.defaultMessage, and the notice goes through the application
                        // context.
                        AppConfig.defaultMessage=obj.optString("audit_url");
                        message1 = context.getResources().getString(R.string.limited_device_message);

                        NotificationHelper.sendNotification(context.getApplicationContext(), context.getResources().getString(R.string.Deactivated), message1, 180, 0, false, "");

                    }else if (subCode.equalsIgnoreCase("RD")){

                        // Sub_code "RD" shows the rooted-device text; any other sub_code shows the
                        // general deactivated text.
                        message1=context.getResources().getString(R.string.rooted_device_detected);

                        NotificationHelper.sendNotification(context, context.getResources().getString(R.string.Deactivated), message1, 18, 0, false, "");
                    }else {

                        message = context.getResources().getString(R.string.user_account_deactivated);
                        NotificationHelper.sendNotification(context, context.getResources().getString(R.string.Deactivated), message, 18, 0, false, "");

                    }
                }else {

                    message = context.getResources().getString(R.string.user_account_deactivated);
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.Deactivated), message, 18, 0, false, "");

                }

            } else if (resp.equalsIgnoreCase("8")) {
                message = context.getResources().getString(R.string.user_already_registered);
                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("9")) {
                message = context.getResources().getString(R.string.invalid_email);
                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
            } else if (resp.equalsIgnoreCase("10")) {
                // Code 10 appends the support address the same way as codes 0 to 2.
                message = context.getResources().getString(R.string.user_account_not_activated);

                if (supportEmail.isEmpty() || supportEmail.equals("")) {
                    message += context.getResources().getString(R.string.default_support_id);
                } else {
                    message += supportEmail;
                }

                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
            } else if (!resp.equalsIgnoreCase("")) {
                // Any other non-empty code first signs out a Google account that is still signed
                // in, then shows the generic failure text.
                if (GoogleSignIn.getLastSignedInAccount(context) != null) {
                    signOutGoogle();
                }
                message = context.getResources().getString(R.string.user_registration_unsuccessfulll);
                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
            }

            // Every non-empty code sends the failure broadcast, including 3 and 4 after the
            // channel screen has been opened.
            if (!resp.equals("")) {
                Utils.sendLocalBroadcast("action_signup_unsuccessfull", context, null);
            }
        }

        // Checked apart from the resp branches, so a reply holding both keys can raise two
        // notifications; "success" equal to "1" means the password-sent text, anything else the
        // failure text.
        if (obj != null) {
            if (obj.has("success")) {
                if (obj.optString("success").equals("1")) {
                    message = context.getResources().getString(R.string.password_sentl);
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
                } else {
                    message = context.getResources().getString(R.string.failed);
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), message, 1, 0, false, "");
                }
            }
        }
    }


    /**
     * Builds a client with the default sign-in options plus email and signs out. The context must
     * be an Activity, because the completion listener is bound to it through a cast.
     */
    private void signOutGoogle() {
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(context,
                googleSignInOptions);
        mGoogleSignInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

            }
        });

    }
}
