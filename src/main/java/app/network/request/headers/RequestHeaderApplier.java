package app.network.request.headers;

import android.content.Context;

import com.cysaro.dronalite.Utils.UserAgent;
import com.cysaro.dronalite.queueTasks.ApplicationController;

import okhttp3.Request;

/**
 * Adds the app's own headers to requests the app sends for its micro-apps outside their web view
 * (offline-sync uploads), so that the server sees them as it sees the micro-app's own requests.
 */
public class RequestHeaderApplier {

    public static class RequestInterceptor {

        /**
         * Sets the User-Agent the micro-app web views send: the system's agent with the app's part
         * (UserAgent.buildUserAgent) appended.
         */
        public static Request.Builder apply(Request.Builder builder) {
            Context context = ApplicationController.getAppContext();
            if (context != null) {
                builder.header("User-Agent", System.getProperty("http.agent", "") + UserAgent.buildUserAgent(context));
            }
            return builder;
        }
    }
}
