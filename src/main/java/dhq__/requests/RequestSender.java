package dhq__.requests;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;

import app.callbacks.StringSelectionListener;

/**
 * Posts one request in the background and hands the answer to the listener: onAccept with the
 * server's reply, onReject when there is no network or no reply (a time-out, an error, an empty
 * answer).
 */
public class RequestSender {

    /**
     * @param jsonInput  the request body
     * @param serviceUrl the service's address; the request goes to the service of that name on the
     *                   app's server, with the headers JsonServices gives it
     * @param method     the HTTP method; the services take POST
     */
    public void send(final Context context, final String jsonInput, final String serviceUrl, final String method,
                     final StringSelectionListener listener) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                if (!Utils.isNetworkAvailable(context)) {
                    return "offline";
                }
                try {
                    String serviceName = Uri.parse(serviceUrl).getLastPathSegment();
                    return new JsonServices(context).sendApiRequest(jsonInput, serviceName, 9065);
                } catch (Exception e) {
                    Utils.logException(e, "send", "RequestSender");
                }
                return "";
            }

            @Override
            protected void onPostExecute(String response) {
                if (response == null || response.equals("") || response.equals("offline")
                        || response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings")) {
                    listener.onReject(response == null ? "" : response);
                } else {
                    listener.onAccept(response);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
