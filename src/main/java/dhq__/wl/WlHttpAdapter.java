package dhq__.wl;

import android.app.Activity;

import com.cysaro.dronalite.Utils.Utils;
import com.worklight.wlclient.api.WLClient;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLResourceRequest;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import java.net.URI;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

/**
 * Calls procedures of the MobileFirst adapters for the micro-apps (DronaHQ actions initWLClient
 * and invokeHttpAdapterWL). The client is set up once per screen; each call goes to
 * /adapters/{adapter}/{procedure} with the parameters as a JSON array, and its answer, or the
 * error, goes back to the micro-app's callback.
 */
public class WlHttpAdapter {

    private final WLClient client;

    public WlHttpAdapter(Activity activity, CallbackContext callbackContext) {
        client = WLClient.createInstance(activity);
        callbackContext.success();
    }

    public void invokeProcedure(String adapterName, String procedureName, Object[] parameters, final int dhqAppId,
                                final CallbackContext callbackContext) {
        try {
            JSONArray params = new JSONArray();
            for (Object parameter : parameters) {
                params.put(parameter);
            }
            WLResourceRequest request = new WLResourceRequest(new URI("/adapters/" + adapterName + "/" + procedureName),
                    WLResourceRequest.GET);
            request.setQueryParameter("params", params.toString());
            request.send(new WLResponseListener() {
                @Override
                public void onSuccess(WLResponse response) {
                    callbackContext.success(response.getResponseText());
                }

                @Override
                public void onFailure(WLFailResponse response) {
                    Utils.logWithLevel("e", "WlHttpAdapter", "App " + dhqAppId + ": " + response.getErrorMsg());
                    callbackContext.error(response.getErrorMsg());
                }
            });
        } catch (Exception e) {
            Utils.logException(e, "invokeProcedure", "WlHttpAdapter");
            callbackContext.error(e.toString());
        }
    }
}
