package app.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

/**
 * Static helpers that bind listeners to views, plus the lifecycle and WebView hooks the screens
 * call around their super calls.
 * <p>
 * The click binder sets the listener on the view, and does nothing when the view is null. The
 * lifecycle, fragment and WebView hooks have no work to do; they leave the activity, fragment and
 * WebView as they are (in particular a WebView keeps the WebViewClient its screen set).
 */
public class ClickBinder {

    private ClickBinder() {
    }

    /**
     * Sets the click listener on the view. A null view is skipped.
     */
    public static void bind(View v, View.OnClickListener l) {
        if (v != null) v.setOnClickListener(l);
    }

    /**
     * Sets the focus change listener on the view. A null view is skipped.
     */
    public static void setOnFocusChangeListener(View v, View.OnFocusChangeListener l) {
        if (v != null) v.setOnFocusChangeListener(l);
    }

    /**
     * Sets the item click listener on the list. A null list is skipped.
     */
    public static void bindItemClick(AdapterView<?> v, AdapterView.OnItemClickListener l) {
        if (v != null) v.setOnItemClickListener(l);
    }

    // Activity lifecycle hooks, called beside the super calls. Nothing to do.

    public static void hookCreate(Activity activity, Bundle savedInstanceState) {
    }

    public static void hookStart(Activity activity) {
    }

    public static void hookRestart(Activity activity) {
    }

    public static void hookResume(Activity activity) {
    }

    public static void hookPause(Activity activity) {
    }

    public static void hookStop(Activity activity) {
    }

    public static void hookDestroy(Activity activity) {
    }

    public static void hookTouch(Activity activity, MotionEvent ev) {
    }

    public static void hookConfigChanged(Activity activity, Configuration newConfig) {
    }

    // Fragment hooks (onStart / onStop). Nothing to do.

    public static void attach(Fragment fragment) {
    }

    public static void detach(Fragment fragment) {
    }

    // WebView hook, called after a screen has set up its WebView and before it loads. Nothing
    // to do: the WebView keeps its settings and its WebViewClient.

    public static void bindWebView(WebView webView) {
    }
}
