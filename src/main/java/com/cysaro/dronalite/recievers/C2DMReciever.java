/*
 * Reacts to the system clock being changed. It sets Utils.mpinRequired, caches the current time
 * and uses Utils.setTimeChanged to record, in the "timeChangedDialog" preferences, whether the
 * change happened while offline. Exceptions are only logged. If a class fails to load, a
 * background thread instead posts the device id, channel, app version and app name to
 * Utils.getUid.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;

import java.util.Calendar;

import org.json.JSONObject;

public class C2DMReciever extends BroadcastReceiver {

    public C2DMReciever() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // Only TIME_SET is handled, and other actions do nothing. A null action throws
            // NullPointerException, which the first catch logs.
            if (intent.getAction().equals("android.intent.action.TIME_SET")) {
                Utils.mpinRequired = true;
                // This is read after the change, so the cached value comes from the new clock.
                Utils.cachedTime = Calendar.getInstance().getTimeInMillis();
                SharedPreferences sharedPref = context.getSharedPreferences(
                        "timeChangedDialog", Context.MODE_PRIVATE);
                // The flag stored is true exactly when no network is available at the moment of
                // the change.
                if (!Utils.isNetworkAvailable(context))
                    Utils.setTimeChanged(context,sharedPref,true);
                else {
                    Utils.setTimeChanged(context,sharedPref,false);
                    if (AppState.getInstance().getMeta().getApplicationVO().isMpinEnabled()) {
                        Utils.mpinRequired = true;
                    }
                }
            }
        } catch (Exception ex) {
            Utils.logException(ex, "", "");
        }
        catch (NoClassDefFoundError ex) {
            // Fall back to sending the device details on a background thread
            try {
                // onReceive runs on the main thread, so the lookups and the getUid call go to a
                // new thread that the receiver does not wait for.
                new Thread(new Runnable(){
                    public void run(){
                        try {
                            String deviceId = AppState.getInstance().getDeviceId(context);
                            String channelName = LocalDataStore.getInstance().getChannel(deviceId, context);
                            JSONObject json = new JSONObject();
                            json.put("did", deviceId).put("channame", channelName);
                            json.put("appversion", context.getResources().getString(R.string.version_name))
                                    .put("appname", context.getResources().getString(R.string.app_name));
                            Utils.getUid(json.toString(), context,true);
                        }catch (Exception ex){
                            Utils.logException(ex, "", "");
                        }
                    }
                } ).start();
            }catch (Exception e){
                Utils.logException(e, "", "");
            }
        }
    }
}
