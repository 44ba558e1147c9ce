package app.storage;

import android.os.Environment;
import android.os.SystemClock;

import com.cysaro.dronalite.DebugFlags;

import dhq__.download.DownloadQueueManager;

public class AppConfig {

    /**
     * Mutable static defaults shared by the whole process.
     */
    public static int bufferSize = 0x100;
    public static int tokenLength = 0x16;
    public static int hashLength = 0x20;
    public static int keyLength = 0x2a;
    public static final CharSequence nonceMarker = "<@DHQ_NONCE@>";

    public static String defaultMessage = "";

    /**
     * The server's base URL; every "<Name>.aspx" endpoint is appended to it. The Java system
     * property server.base.url overrides it (runs and tests point it at the local server).
     */
    public static final String SERVER_BASE_URL_PROPERTY = "server.base.url";
    public static final String DEFAULT_SERVER_BASE_URL = "https://api.service-host.example/interface/v3/";

    public static String getServerBaseUrl() {
        String url = System.getProperty(SERVER_BASE_URL_PROPERTY, DEFAULT_SERVER_BASE_URL);
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The content server's files host: PDFs hosted there are kept encrypted on the device
     * (PdfEncryptTask, PdfDecryptTask). The Java system property content.files.host overrides it
     * (runs and tests point it at the local server, which serves the content files too).
     */
    public static final String CONTENT_FILES_HOST_PROPERTY = "content.files.host";

    public static String getContentFilesHost() {
        return System.getProperty(CONTENT_FILES_HOST_PROPERTY, "files.content.example");
    }

    public static String communityApiUrl = getServerBaseUrl() + "community.aspx";
    public static boolean isOffline, isRegistered, isLoggedIn, isActive, isTracked, hasPermission, isFirstRun;
    public static int notificationTypePush = 0x01;
    public static int notificationTypeLocal = 0x02;

    private static String sessionToken;

    /**
     * A non-null token is also used as a request key to promote matching downloads.
     */
    public static void setSessionToken(String sessionToken) {
        AppConfig.sessionToken = sessionToken;
        if (sessionToken != null) {
            DownloadQueueManager.getInstance().promoteToCurrent(sessionToken);
        }
    }

    public static String getSessionToken() {
        return sessionToken;
    }

    /**
     * Evaluated once, when the class is loaded.
     */
    public static final String externalStorageDir = Environment.getExternalStorageDirectory().toString();

    /**
     * A new array is returned on every call, so callers cannot change a shared copy.
     */
    public static String[] getOemBrands() {
        return new String[]{"xiaomi", "oppo", "vivo", "letv", "honor"};
    }

    public static String[] getBetaSuffixes() {
        return new String[]{"", "_beta", "_dev"};
    }

    public static boolean isDevBuild = DebugFlags.debugEnabled;

    /**
     * Fixed at class load on the boot-time clock. A load at 120000 ms gives 125000 ms, unaffected
     * by wall-clock changes.
     */
    public static final long splashDeadline = SystemClock.elapsedRealtime() + 5000;

    public static final String[] emailDomains = new String[]{
            "gmail", "yahoo", "rediffmail", "hotmail", "outlook", "ymail"
    };

    public static final CharSequence pushChannelName = "Push Notifications";

    public static final CharSequence localChannelName = "Local Notifications";
}
