/*
 * Full-screen dialog that downloads a home-screen package for the category named in its arguments
 * and shows the progress. Lifecycle order matters here. onAttach stores the context and onCreate
 * reads the arguments. onCreateView inflates the layout and fills the header from the static
 * category. onActivityCreated looks up the remaining views and may start the download at once.
 * startUpdate hands the URL to Utils.startFileDownload. Progress comes back as local broadcasts to
 * UpdateReceiver, which is registered in onResume and unregistered in onPause. At 100 the dialog
 * dismisses itself and broadcasts "open_custom_home_screen"; the skip button dismisses it and
 * broadcasts "action_show_old_homescrn" instead.
 */
package com.cysaro.dronalite.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.FileDownloadListener;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.io.File;

/**
 * Dialog fragment showing the home screen package update and its progress
 */
@Deprecated
public class HomeScreenUpdateFragment extends DialogFragment implements View.OnClickListener, FileDownloadListener{
    /**
     * Set to the host activity in onAttach. It is used for assets, receivers, network checks and
     * downloads, so none of these work before attach.
     */
    Context context;
    private View rootView;
    /**
     * Static, so every instance shares it, and nothing in this class assigns it. onCreateView
     * reads its image URL and name, so it must be non-null by then; otherwise the exception is
     * caught and logged and the header stays unfilled.
     */
    private static CategoryVO category;
    public Typeface robotoLightTypeface;
    public Typeface robotoThinTypeface;
    public Typeface robotoRegularTypeface;
    /**
     * The five annotated fields are filled by ButterKnife.bind in onCreateView through
     * HomeScreenUpdateFragment_ViewBinding.
     */
    @BindView(R.id.img_app_logo)
    ImageThumbLayout imgAppIcon;
    @BindView(R.id.txt_app_name)
    TextView txtAppName;
    @BindView(R.id.tv_do_not_close)
    TextView tvDoNotClose;
    @BindView(R.id.tv_necessary)
    TextView tvNecessary;
    @BindView(R.id.title_textview)
    TextView titleTextview;
    /**
     * These are looked up by hand in bindViews, which runs in onActivityCreated, so they stay null
     * until then; showOfflineState and startUpdate depend on them.
     */
    private TextView installTextView;
    private TextView closeMessageTextView;
    private TextView skipTextView;
    private RelativeLayout installSection;
    private RelativeLayout contentSection;
    private RelativeLayout progressSection;
    private RelativeLayout skipSection;
    private ProgressBar progressBar;
    /**
     * Prefixed with "cat", it forms the download key used both for the isVideoDownloading check
     * and for startFileDownload.
     */
    private String categoryId;
    private UpdateReceiver updateReceiver;
    /**
     * When true, the download starts as soon as the activity is created, and the title steps
     * through its update messages at 40, 70 and 90 percent.
     */
    private boolean initialUpgrade;
    private String downloadUrl;
    /**
     * "OPT" shows the skip button and "FORCE" hides it, compared without case; any other value
     * leaves the layout default. It must be present in the arguments because bindViews calls
     * equalsIgnoreCase on it.
     */
    private String downloadType;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Without arguments, the strings stay null and initialUpgrade stays false.
        if (getArguments() != null) {
            downloadUrl = getArguments().getString("package_download_url");
            categoryId = getArguments().getString("package_category_id");
            downloadType = getArguments().getString("package_download_type");
            initialUpgrade = getArguments().getBoolean("package_initial_upgrade");
        }
        // One receiver instance is created here and reused for every register and unregister pair
        // across onResume and onPause.
        updateReceiver = new UpdateReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The window feature is requested before the layout is inflated. Touches outside the
            // dialog do not close it, so it closes only by back, skip, completion or the close
            // broadcast.
            getDialog().getWindow().requestFeature(1);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().setCanceledOnTouchOutside(false);

            rootView = inflater.inflate(R.layout.fragment_home_screen_update, container, false);
            ButterKnife.bind(this, rootView);
            robotoLightTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_light.ttf");
            robotoThinTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_thin.ttf");
            robotoRegularTypeface = Typeface.createFromAsset(context.getAssets(), "roboto_regular.ttf");

            // Looks for a cached PNG under files/dhq/Images named after the image URL's file name
            // without its extension; for example, ".../logo.jpg" maps to logo.png. When no bitmap
            // loads from it, the bundled appicon is shown.
            File dir = new File(context.getFilesDir() + "/dhq/Images");
            File myFile = new File(dir, Utils.getFileNameWithoutExtension(category.getImageUrl()) + ".png");

            if (Utils.loadBitmapFromFile(myFile) != null) {
                imgAppIcon.setImageBitmap(Utils.loadBitmapFromFile(myFile));
            } else {
                imgAppIcon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.appicon));
            }

            // When a non-empty image URL exists, Glide loads it with appicon as a placeholder and
            // disk caching of all variants, and the result replaces the bitmap set above.
            if (category.getImageUrl() != null && !category.getImageUrl().isEmpty()) {
                com.bumptech.glide.Glide.with(context).load(category.getImageUrl())
                        .placeholder(R.drawable.appicon).diskCacheStrategy(DiskCacheStrategy.ALL).into(imgAppIcon);
            }

            // The cached PNG is deleted once read, so the next opening shows the bundled icon or
            // Glide's copy instead.
            Utils.deleteFile(myFile);

            imgAppIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            txtAppName.setText(Utils.decodeUnicodeEscapes(category.getName()));
            txtAppName.setTypeface(Typeface.createFromAsset(context.getAssets(), "roboto_condensed_light.ttf"));
            titleTextview.setTypeface(robotoLightTypeface);
        }catch (Exception e) {
            logError(e, "onCreateView");
        }

        return rootView;
    }

    @Override
    public void onPause() {
        // Unregistering here means progress broadcasts sent while paused are missed, and the bar
        // shows only values that arrive after the next resume.
        Utils.unregisterLocalReceiver(context, updateReceiver);
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run before showOfflineState or startUpdate, because both use the views it
        // looks up.
        bindViews();


        // Going offline only hides the sections here. startUpdate below may still run, and in that
        // case it shows the offline title itself.
        if (!Utils.isNetworkAvailable(context)) {
            showOfflineState();
        }

        CategoryVO oldHomeScreenCategory = LocalDataStore.getInstance().getOldHomescreenCatvo();
        boolean isConfigurationChanged = false;

        // Configuration counts as changed when the stored old home-screen category has a different
        // id; for example, old "12" and current "15" gives true. An exception, such as a null id,
        // is logged and leaves the value false.
        if (oldHomeScreenCategory != null && category != null) {
            try {
                isConfigurationChanged = !oldHomeScreenCategory.getCategoryId().equals(category.getCategoryId());
            } catch (Exception e) {
                Utils.logException(e, "onActivityCreated","HomeScreenUpdateFragment");
            }
        }

        // Starts without a tap on an initial upgrade, when key "cat"+categoryId is already
        // recorded as downloading, or when the category changed; otherwise the dialog waits for
        // the install button.
        if (initialUpgrade || LocalDataStore.getInstance().isVideoDownloading("cat" + categoryId) || isConfigurationChanged) {
            startUpdate();
        }
    }

    private void showOfflineState() {
        contentSection.setVisibility(View.GONE);
        progressSection.setVisibility(View.GONE);
        installSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);
        titleTextview.setText(getResources().getString(R.string.you_are_offline));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key dismisses the dialog and also finishes the host activity, so leaving the
        // dialog closes the screen beneath it too.
        Dialog dial = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                dismiss();
                getActivity().finish();
            }
        };
        try {
            dial.getWindow().requestFeature(1);
        } catch (Exception e) {
            Utils.logException(e, "onCreateDialog","HomeScreenUpdateFragment");
        }
        return dial;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
    }

    private void registerReceivers() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            // UpdateReceiver handles exactly these three actions: close the app, progress update
            // and internet lost.
            filter.addAction("finish_all_activities_close_app");
            filter.addAction("action_progress_update");
            filter.addAction("internetLost");
            Utils.registerLocalReceiver(context, filter, updateReceiver);
        } catch (Exception e) {
            logError(e, "registerLocalBroadCastManager");
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The layout is set in onStart because the dialog's window exists by then. Its size fills
        // the screen, and the white background replaces the transparent one set in onCreateView.
        if (getDialog() != null) {
            try {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            } catch (Exception e) {
                Utils.logException(e, "onStart","HomeScreenUpdateFragment");
            }
        }
    }

    /**
     * Looks up the views that ButterKnife does not bind and sets skip visibility from
     * downloadType. It then applies the regular typeface and routes clicks on the install and skip
     * sections to onClick.
     */
    public void bindViews() {
        installTextView = (TextView) rootView.findViewById(R.id.install_textview);
        closeMessageTextView = (TextView) rootView.findViewById(R.id.close_message_textview);
        skipTextView = (TextView) rootView.findViewById(R.id.skip_textview);
        installSection = (RelativeLayout) rootView.findViewById(R.id.install_section);
        contentSection = (RelativeLayout) rootView.findViewById(R.id.content_section);
        progressSection = (RelativeLayout) rootView.findViewById(R.id.progress_section);
        skipSection = (RelativeLayout) rootView.findViewById(R.id.skip_section);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        if (downloadType.equalsIgnoreCase("OPT")) {
            skipSection.setVisibility(View.VISIBLE);
        } else if (downloadType.equalsIgnoreCase("FORCE")) {
            skipSection.setVisibility(View.GONE);
        }

        titleTextview.setTypeface(robotoRegularTypeface);
        installTextView.setTypeface(robotoRegularTypeface);
        closeMessageTextView.setTypeface(robotoRegularTypeface);
        skipTextView.setTypeface(robotoRegularTypeface);

        ClickBinder.bind(installSection, this);
        ClickBinder.bind(skipSection, this);

        // The install section starts with the pressed-state background.
        installSection.setBackgroundResource(R.drawable.button_custom_homescreen_pressed);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            context = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Install starts the download. Skip dismisses the dialog and sends
        // "action_show_old_homescrn" as a local broadcast with no extras.
        switch (v.getId()) {
            case R.id.install_section:
                startUpdate();
                break;
            case R.id.skip_section:
                dismiss();
                Utils.sendLocalBroadcast("action_show_old_homescrn", context, (Bundle) null);
                break;
        }
    }

    @Override
    public void onFileDownloadStarted() {
        Utils.logWithLevel("e", "Custom Home Screen", "Download started");
    }

    /**
     * Completion is detected in UpdateReceiver when progress reaches 100, so this callback does
     * nothing.
     */
    @Override
    public void onFileDownloadComplete(Integer downloadId, Context context, String text) {
    }

    @Override
    public void onFileDownloadCancel() {
        Utils.logWithLevel("e", "Custom Home Screen", "Download canceled");
    }
    /**
     * Hides the content and skip sections first, whether or not the device is online. When online,
     * it shows a title that depends on initialUpgrade, reveals the progress section and starts the
     * download with this fragment as listener. When offline, only the title changes, the progress
     * section stays hidden, and nothing retries later.
     */
    public void startUpdate() {
        contentSection.setVisibility(View.GONE);
        skipSection.setVisibility(View.GONE);
        if (Utils.isNetworkAvailable(context)) {
            if (this.initialUpgrade) {
                titleTextview.setText(getResources().getString(R.string.checking_update));
            } else {
                titleTextview.setText(getResources().getString(R.string.installing_update));
            }
            progressSection.setVisibility(View.VISIBLE);
            Utils.startFileDownload(downloadUrl, "cat" + categoryId, null, context, this, 1);
        } else {
            titleTextview.setText(getResources().getString(R.string.you_are_offline));
        }

    }

    /**
     * Handles the actions registered in registerReceivers. Any exception, such as a missing
     * "bundle" extra, is logged and the broadcast is ignored.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("finish_all_activities_close_app")){
                    dismiss();
                } else if (intent.getAction().equals("action_progress_update")) {
                    // The percentage is read from the nested Bundle stored under "bundle"; a
                    // missing int key yields 0.
                    Bundle progress = intent.getExtras().getBundle("bundle");
                    int progressUpdate = progress.getInt("action_progress_update");
                    Utils.logWithLevel("e", "Custom Home Screen", "Progress:" + progressUpdate);
                    progressBar.setProgress(progressUpdate);

                    // The title changes only on exact values, so a jump from 38 to 42 never shows
                    // the assets message.
                    if (progressUpdate == 40 && initialUpgrade) {
                        titleTextview.setText(getResources().getString(R.string.assets_update));
                    } else if (progressUpdate == 70 && initialUpgrade) {
                        titleTextview.setText(getResources().getString(R.string.config_update));
                    } else if (progressUpdate == 90 && initialUpgrade) {
                        titleTextview.setText(getResources().getString(R.string.ready_update));
                    }

                    // Completion depends on exactly 100 being broadcast; a final value of 99
                    // leaves the dialog open.
                    if (progressUpdate == 100) {
                        onDownloadComplete();
                    }
                } else if (intent.getAction().equals("internetLost")) {
                    showOfflineState();
                }
            } catch (Exception e) {
                logError(e, "onReceive");
            }
        }
    }

    void logError(Exception e, String method) {
        Utils.logException(e, method,"HomeScreenUpdateFragment");
    }

    /**
     * Dismisses the dialog before broadcasting "open_custom_home_screen" to listeners with no
     * extras.
     */
    private void onDownloadComplete() {
        Utils.logWithLevel("e", "Custom Home Screen", "Download completed");
        dismiss();
        Utils.sendLocalBroadcast("open_custom_home_screen", context, (Bundle) null);
    }
}
