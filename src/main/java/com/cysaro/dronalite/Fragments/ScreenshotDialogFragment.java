/*
 * Shows a square dialog for one of three triggers, chosen by an int argument: a screenshot (1) or
 * a shake (2), which show a message and a bundled HTML page and lead to a bug report, or an
 * account lock (3), which shows a server-supplied message, button label and image and then closes
 * the app. Two static factories write the arguments Bundle. onResume reads that Bundle back in
 * populateDialog, fills the views of the layout inflated in onCreateDialog and binds the single
 * button, and onStart sizes the window. The screenType field, set while populating, decides the
 * button action and whether onDismiss broadcasts the app-wide close.
 */
package com.cysaro.dronalite.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.BugReportWebviewActivity;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import org.json.JSONObject;

public class ScreenshotDialogFragment extends DialogFragment {

    /**
     * Set from the arguments only for types 1 and 2 and forwarded to the bug report; it stays null
     * for type 3.
     */
    private String screenshotPath;

    /**
     * Parsed from the account_lock_array string argument for type 3; it stays unset if that parse
     * throws.
     */
    private JSONObject accountLockData;

    //1 for screen shot actions, 2 for shake actions, 3 for account lock
    int screenType = 1;

    /**
     * Factory for the screenshot and shake dialogs. screenActionType is expected to be 1 or 2, and
     * the four extra strings are stored under their own keys (item_id under icon_id) so the button
     * click can forward them unchanged to the bug report.
     */
    public static ScreenshotDialogFragment newInstance(String screenshotPath, int screenActionType, String source_type, String item_id, String plugin_evn, String plugin_version) {
        ScreenshotDialogFragment screenshotDialogFragment = new ScreenshotDialogFragment();

        Bundle args = new Bundle();
        args.putString("key_screenshot_path", screenshotPath);
        args.putInt("key_screen_type", screenActionType);
        args.putString("source_type", source_type);
        args.putString("icon_id", item_id);
        args.putString("plugin_evn", plugin_evn);
        args.putString("plugin_version", plugin_version);
        screenshotDialogFragment.setArguments(args);
        return screenshotDialogFragment;
    }

    /**
     * Factory for the account lock dialog. A Bundle can't hold a JSONObject, so the JSON is stored
     * as a string and parsed again in populateDialog. No screenshot path or report extras are
     * stored, so reads of those keys give null.
     */
    public static ScreenshotDialogFragment newInstance(JSONObject accountLockArray, int screenType) {
        ScreenshotDialogFragment screenshotDialogFragment = new ScreenshotDialogFragment();
        Utils.logWithLevel("e", "ScreenshotDialogFragment", accountLockArray.toString());
        Bundle args = new Bundle();
        args.putInt("key_screen_type", screenType);
        args.putString("account_lock_array", accountLockArray.toString());
        screenshotDialogFragment.setArguments(args);
        return screenshotDialogFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Populating here runs after the dialog is shown, when its decor view holds the inflated
        // layout. It repeats on every resume, re-reading the arguments and rebinding the button.
        populateDialog();
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    private void populateDialog() {
        Dialog dialog = getDialog();
        // getDialog is null when the fragment runs without a dialog, and then nothing is filled.
        if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {
            // get dialog view
            View view = dialog.getWindow().getDecorView();
            if (view != null) {
                // get views
                TextView button = (TextView) view.findViewById(R.id.text_bug_feedback);
                TextView textView = (TextView) view.findViewById(R.id.textView);
                TextView textView2 = (TextView) view.findViewById(R.id.textView2);
                TextView textView_acc_lock = (TextView) view.findViewById(R.id.textViewAccLock);
                ImageView iv_acc_lock = (ImageView) view.findViewById(R.id.iv_screenshot);
                LinearLayout ll_id_screenshot = (LinearLayout) view.findViewById(R.id.ll_id_screenshot);
                LinearLayout ll_id_account_lock = (LinearLayout) view.findViewById(R.id.ll_id_account_lock);

                // The WebView and the ImageView share the image slot: types 1 and 2 load HTML into
                // the WebView, while type 3 hides it and shows the ImageView instead.
                WebView webView = (WebView) view.findViewById(R.id.iv_screenshot_svg);

                // get asset typeface and apply to views
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "roboto_condensed_regular.ttf");
                Typeface lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "roboto_light.ttf");
                Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "roboto_bold.ttf");
                textView.setTypeface(tf);
                textView2.setTypeface(lightTypeface);
                textView_acc_lock.setTypeface(lightTypeface);
                button.setTypeface(boldTypeface);

                if (getArguments() != null) {
                    // A missing key falls back to 1, the screenshot variant.
                    screenType = getArguments().getInt("key_screen_type", 1);
                    if (screenType == 3) {
                        try {
                            // If the string is missing or isn't valid JSON, the exception is only
                            // logged and accountLockData keeps its previous value.
                            accountLockData = new JSONObject(getArguments().getString("account_lock_array"));

                        } catch (Exception e) {
                            Utils.logException(e, "fnInitialize", "ScreenshotDialogFragment");
                        }
                    } else {
                        screenshotPath = getArguments().getString("key_screenshot_path");
                    }
                }

                // Turned on for every type, although the WebView is hidden for type 3.
                webView.getSettings().setJavaScriptEnabled(true);

                // load webview only for screenshot and shake screen types.
                switch (screenType) {
                    // Any screenType other than 1, 2 or 3 matches no case and leaves the layout's
                    // own texts in place.
                    case 1:
                        textView.setText(getResources().getString(R.string.screenshot_detected));
                        textView2.setText(getResources().getString(R.string.screenshot_capture_message));
                        ClickBinder.bindWebView(webView);
                        webView.loadUrl("file:///android_asset/reporting/screenshot.html");
                        break;
                    case 2:
                        textView.setText(getResources().getString(R.string.shake_detected));
                        textView2.setText(getResources().getString(R.string.shake_capture_message));
                        ClickBinder.bindWebView(webView);
                        webView.loadUrl("file:///android_asset/reporting/shake.html");
                        break;
                    case 3:
                        // Type 3 swaps the screenshot section for the account lock section.
                        ll_id_screenshot.setVisibility(View.GONE);
                        ll_id_account_lock.setVisibility(View.VISIBLE);
                        textView_acc_lock.setText(accountLockData.optString("lock_msg"));
                        // optString returns an empty string when the key is absent, so the isEmpty
                        // test is what picks the fallback. For example, {"lock_msg":"..."} with no
                        // action_button_text labels the button with the more_info string.
                        if (accountLockData.optString("action_button_text") != null && !accountLockData.optString("action_button_text").isEmpty()) {
                            button.setText(accountLockData.optString("action_button_text"));
                        } else {
                            button.setText(R.string.more_info);
                        }
                        if (accountLockData.optString("img_url") != null && !accountLockData.optString("img_url").isEmpty()) {
                            // Glide shows the lock_screen drawable while the remote image loads,
                            // and dontAnimate drops the cross-fade when the image arrives.
                            Glide.with(this).load(accountLockData.optString("img_url")).placeholder(R.drawable.lock_screen).dontAnimate().into(iv_acc_lock);
                            webView.setVisibility(View.GONE);
                            iv_acc_lock.setVisibility(View.VISIBLE);
                        } else {
                            // Without an image URL, the bundled lock_screen drawable is shown
                            // directly.
                            webView.setVisibility(View.GONE);
                            iv_acc_lock.setVisibility(View.VISIBLE);
                            iv_acc_lock.setImageResource(R.drawable.lock_screen);
                        }
                        break;
                }

                // add click listener to view dialogue-content
                ClickBinder.bind(button, new View.OnClickListener() {
                    // Reads its inputs at click time. Types 1 and 2 take the four report extras
                    // from the arguments, and type 3 takes info_url from the parsed lock data.
                    @Override public void onClick(View view) {
                        String source_type = null;
                        String icon_id = null;
                        String plugin_evn = null;
                        String plugin_version = null;
                        String info_url = null;
                        if (getArguments() != null) {
                            if (getArguments().getInt("key_screen_type") != 3) {
                                source_type = getArguments().getString("source_type");
                                icon_id = getArguments().getString("icon_id");
                                plugin_evn = getArguments().getString("plugin_evn");
                                plugin_version = getArguments().getString("plugin_version");
                            } else {
                                try {
                                    info_url = accountLockData.optString("info_url");
                                } catch (Exception e) {
                                    Utils.logException(e, "fnInitialize", "ScreenshotDialogFragment");
                                }
                            }
                        }
                        switch (screenType) {
                            case 1:
                                // Types 1 and 2 both open the bug report with kind BUG, two empty
                                // strings and the saved screenshot path, then close the dialog.
                                BugReportWebviewActivity
                                        .startBugReport(getActivity(), "BUG", "", "", screenshotPath, source_type, icon_id, plugin_evn,
                                                plugin_version);
                                dismiss();
                                break;
                            case 2:
                                BugReportWebviewActivity
                                        .startBugReport(getActivity(), "BUG", "", "", screenshotPath, source_type, icon_id, plugin_evn,
                                                plugin_version);
                                dismiss();
                                break;
                            case 3:
                                // The link is opened only when info_url is non-empty and the
                                // fragment is still attached to an activity.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(info_url));
                                if (getActivity() != null && info_url != null && !info_url.isEmpty()) {
                                    getActivity().startActivity(intent);
                                }
                                // The host activity finishes and the close-all broadcast is sent
                                // whether or not a link was opened, so a click on the lock dialog
                                // ends the app.
                                getActivity().finish();
                                Utils.sendLocalBroadcast("finish_all_activities_close_app", (Context) getActivity(), (Bundle) null);
                                break;
                        }

                    }
                });
            }
        }
    }

    /**
     * Builds an AlertDialog around the screenshot_dialog layout. The views are filled later by
     * populateDialog, which finds them through the window's decor view.
     */
    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.screenshot_dialog, null));

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // Removes the window title so the inflated layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override public void onStart() {
        super.onStart();

        // Runs on each start, after the dialog window exists, so setLayout has a window to size.
        applyDialogSize();
    }

    /**
     * Apply size to dialog so that it won't be full screen should only be called after showing it
     */
    private void applyDialogSize() {
        if (getDialog() != null && getDialog().getWindow() != null) {

            final DisplayMetrics display_metrics = Utils.getDisplayMetrics(getActivity());
            int width = display_metrics.widthPixels;
            int height = display_metrics.heightPixels;

            // The shorter screen side is the base, and the same value is later used for both width
            // and height, which makes the dialog square in either orientation.
            int dimension = width <= height ? width : height;

            // Both orientations take 90 percent of that side. The compound assignment multiplies
            // as a double and truncates back to int; for example, a 1080x1920 screen gives 1080 *
            // 0.9 = 972.
            if (width > height) {
                dimension *= 0.9;
            } else {
                dimension *= 0.9;
            }
            // A scaled 40-unit margin is added to that value, and the sum is capped at the scaled
            // 415 value before it is applied to both width and height.
            dimension += Utils.scaleForDensity(getActivity(), 40);
            int maxWidthDp = 415;
            int maxWidthPx = Utils.scaleForDensity(getActivity(), maxWidthDp);
            if (dimension > maxWidthPx) {
                dimension = maxWidthPx;
            }

            // set calculated dimensions to dialog
            getDialog().getWindow().setLayout(dimension, dimension);
        }
    }

    /**
     * Any dismissal of the account lock dialog, such as by the back key, sends the same close-all
     * broadcast as its button does.
     */
    @Override public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (screenType == 3) {
            Utils.sendLocalBroadcast("finish_all_activities_close_app", (Context) getActivity(), (Bundle) null);
        }
    }

}
