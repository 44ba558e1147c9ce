package com.cysaro.cordova.dronahq;

import android.content.Context;

import com.cysaro.dronalite.Utils.Utils;

import app.db.LocalDataStore;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Key/value storage for micro-apps. Each value belongs to the micro-app that saves it, in the
 * environment it runs in (the same micro-app id and environment that the DronaHQ plugin's offline
 * sync uses). A private value (isGlobal 0) is seen by its own micro-app only; a global value
 * (isGlobal 1) is seen by every micro-app, and another micro-app may change it only when it was
 * saved with permission true.
 *
 * Actions (arguments in order):
 * setValue (key, value, isGlobal, permission), getValue (key, isGlobal), removeValue (key, isGlobal),
 * getAllValues (), removeAllValues (scope: 0 all, 1 private, 2 global).
 */
public class DronaHQStorage extends CordovaPlugin {
    public static final String TAG = "DronaHQStorage";

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        cordova.getThreadPool().execute(new Runnable() {
            public void run() {
                Context context = cordova.getActivity();
                String microAppId = Utils.currentScreenKey;
                String envType = Utils.lastApiResponse;
                try {
                    switch (action) {
                        case "setValue":
                            LocalDataStore.getInstance().saveLocalStorageData(microAppId, args.getString(0), args.getString(1),
                                    args.optInt(2, 0), context, callbackContext, args.optBoolean(3, false), envType);
                            break;
                        case "getValue":
                            // A failed read has already sent its error; the success after it is
                            // not delivered.
                            String value = LocalDataStore.getInstance().getLocalStorageValue(microAppId, args.getString(0),
                                    context, callbackContext, envType, args.optLong(1, 0));
                            sendSuccess(value, callbackContext);
                            break;
                        case "removeValue":
                            LocalDataStore.getInstance().removeFromLocalStorage(microAppId, args.getString(0), context,
                                    callbackContext, envType, args.optLong(1, 0));
                            break;
                        case "getAllValues":
                            callbackContext.success(new JSONArray(LocalDataStore.getInstance().getAllLocalValues(microAppId, envType)));
                            break;
                        case "removeAllValues":
                            LocalDataStore.getInstance().deleteLocalValuesByScope(args.optInt(0, 0), microAppId, context,
                                    callbackContext, envType);
                            sendSuccess("", callbackContext);
                            break;
                        default:
                            sendError("Unknown action: " + action, callbackContext);
                            break;
                    }
                } catch (Exception e) {
                    Utils.logException(e, action, TAG);
                    sendError(e.toString(), callbackContext);
                }
            }
        });
        return true;
    }

    public static void sendSuccess(String message, CallbackContext callbackContext) {
        if (callbackContext != null) {
            callbackContext.success(message);
        }
    }

    public static void sendError(String message, CallbackContext callbackContext) {
        if (callbackContext != null) {
            callbackContext.error(message);
        }
    }
}
