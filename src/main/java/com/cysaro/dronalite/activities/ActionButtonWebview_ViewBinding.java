/*
 * Binds the views of ActionButtonWebview's layout to that activity's fields and wires four click
 * targets to its methods. The constructor looks up every view in source, and a missing or wrongly
 * typed view fails right away, naming the field in the error. unbind reverses all of this and may
 * be called only once per binding.
 */
package com.cysaro.dronalite.activities;

import android.support.percent.PercentRelativeLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

public class ActionButtonWebview_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, and serves as the marker that the bindings are already cleared.
     */
    private ActionButtonWebview target;

    /**
     * The four raw views are kept only so that unbind can detach their click listeners.
     */
    private View closeAppView;
    private View prodEnvView;
    private View betaEnvView;
    private View devEnvView;

    public ActionButtonWebview_ViewBinding(final ActionButtonWebview target, View source) {
        this.target = target;

        // Each findRequiredViewAsType finds the id in source and casts the result. The quoted text
        // names the field in the exception thrown when the view is absent or of another type, so a
        // layout change surfaces here at construction.
        target.progressbarwebview = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressbarwebview'", ProgressBar.class);
        target.btnPrevious = Utils.findRequiredViewAsType(source, R.id.btnPrevious, "field 'btnPrevious'", ImageButton.class);
        target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", ImageButton.class);
        target.bottomBarButtonContainer = Utils.findRequiredViewAsType(source, R.id.bottomBarButtonContainer, "field 'bottomBarButtonContainer'", LinearLayout.class);
        target.rotateDeviceLayout = Utils.findRequiredViewAsType(source, R.id.rotate_device_layout, "field 'rotateDeviceLayout'", LinearLayout.class);
        target.pbDownload = Utils.findRequiredViewAsType(source, R.id.pb_download, "field 'pbDownload'", ProgressBar.class);
        target.tvDownloadingText = Utils.findRequiredViewAsType(source, R.id.downloading_text, "field 'tvDownloadingText'", TextView.class);
        target.progressBarSupport = Utils.findRequiredViewAsType(source, R.id.progressBarSupport, "field 'progressBarSupport'", ProgressBar.class);
        target.txtUpgrade = Utils.findRequiredViewAsType(source, R.id.txt_upgrade, "field 'txtUpgrade'", TextView.class);


        target.doNotCloseAppTexr = Utils.findRequiredViewAsType(source, R.id.doNotCloseAppTV, "field 'doNotCloseAppTexr'", TextView.class);
        target.runAppTV = Utils.findRequiredViewAsType(source, R.id.runAppTV, "field 'runAppTV'", TextView.class);

        target.appSplashSection = Utils.findRequiredViewAsType(source, R.id.app_splash_section, "field 'appSplashSection'", PercentRelativeLayout.class);
        target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'appIcon'", ImageView.class);
        target.img_decoration_splash_1 = Utils.findRequiredViewAsType(source, R.id.img_decoration_splash_1, "field 'img_decoration_splash_1'", ImageView.class);
        target.txtCategoryName2 = Utils.findRequiredViewAsType(source, R.id.txt_category_name_2, "field 'txtCategoryName2'", TextView.class);
        // Clickable views are looked up and then cast in two steps, because the uncast View is
        // also stored for unbind and given a listener; the description names both the field and
        // the method for error messages.
        View view = Utils.findRequiredView(source, R.id.txt_close_app, "field 'txtCloseApp' and method 'closeAppPresses'");
        target.txtCloseApp = Utils.castView(view, R.id.txt_close_app, "field 'txtCloseApp'", TextView.class);
        closeAppView = view;
        // DebouncingOnClickListener suppresses a rapid second click, so a quick double tap calls
        // closeAppPresses only once.
        ClickBinder.bind(view, new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.closeAppPresses();
            }
        });
        target.zipDownloadProgressSection = Utils.findRequiredViewAsType(source, R.id.zipDownloadProgressSection, "field 'zipDownloadProgressSection'", PercentRelativeLayout.class);

        target.categoryImage = Utils.findRequiredViewAsType(source, R.id.categoryImage, "field 'categoryImage'", ImageView.class);

        target.statusBarGradientView = Utils.findRequiredViewAsType(source, R.id.status_bar_gradient_view, "field 'statusBarGradientView'", RelativeLayout.class);

        // The prod, beta and dev rows follow the same pattern: a clickable row bound to its
        // selection method, plus its own version and text labels.
        view = Utils.findRequiredView(source, R.id.ll_id_prod_env, "field 'llProdEnv' and method 'prodEnvSelected'");
        target.llProdEnv = Utils.castView(view, R.id.ll_id_prod_env, "field 'llProdEnv'", LinearLayout.class);
        prodEnvView = view;
        ClickBinder.bind(view, new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.prodEnvSelected();
            }
        });
        target.tvProdVersion = Utils.findRequiredViewAsType(source, R.id.tv_id_prod_version, "field 'tvProdVersion'", TextView.class);
        target.tvProdText = Utils.findRequiredViewAsType(source, R.id.tv_id_prod_text, "field 'tvProdText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_id_beta_env, "field 'llBetaEnv' and method 'betaEnvSelected'");
        target.llBetaEnv = Utils.castView(view, R.id.ll_id_beta_env, "field 'llBetaEnv'", LinearLayout.class);
        betaEnvView = view;
        ClickBinder.bind(view, new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.betaEnvSelected();
            }
        });
        target.tvBetaVersion = Utils.findRequiredViewAsType(source, R.id.tv_id_beta_version, "field 'tvBetaVersion'", TextView.class);
        target.tvBetaText = Utils.findRequiredViewAsType(source, R.id.tv_id_beta_text, "field 'tvBetaText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.ll_id_dev_env, "field 'llDevEnv' and method 'devEnvSelected'");
        target.llDevEnv = Utils.castView(view, R.id.ll_id_dev_env, "field 'llDevEnv'", LinearLayout.class);
        devEnvView = view;
        ClickBinder.bind(view, new butterknife.internal.DebouncingOnClickListener() {
            public void doClick(View v) {
                target.devEnvSelected();
            }
        });
        target.tvDevVersion = Utils.findRequiredViewAsType(source, R.id.tv_id_dev_version, "field 'tvDevVersion'", TextView.class);
        target.tvDevText = Utils.findRequiredViewAsType(source, R.id.tv_id_dev_text, "field 'tvDevText'", TextView.class);
        target.tvSelectEnvText = Utils.findRequiredViewAsType(source, R.id.tv_id_select_env_text, "field 'tvSelectEnvText'", TextView.class);
        target.tvRecommendDuringOptInstall = Utils.findRequiredViewAsType(source, R.id.tv_recommended, "field 'tvRecommendDuringOptInstall'", TextView.class);
        target.tvLessTimeDuringOptInstall = Utils.findRequiredViewAsType(source, R.id.tv_id_less_time, "field 'tvLessTimeDuringOptInstall'", TextView.class);
    }

    @Override
    public void unbind() {
        // The target is copied and the field is nulled before anything is cleared, so a second
        // unbind throws IllegalStateException instead of running again.
        ActionButtonWebview target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // After this point the activity's bound fields are null, so any later use of them in the
        // activity must expect null.
        target.progressbarwebview = null;
        target.btnPrevious = null;
        target.btnNext = null;
        target.bottomBarButtonContainer = null;
        target.rotateDeviceLayout = null;
        target.pbDownload = null;
        target.tvDownloadingText = null;
        target.progressBarSupport = null;
        target.txtUpgrade = null;

        target.doNotCloseAppTexr = null;
        target.runAppTV = null;

        target.appSplashSection = null;
        target.appIcon = null;
        target.img_decoration_splash_1 = null;
        target.txtCategoryName2 = null;
        target.txtCloseApp = null;
        target.zipDownloadProgressSection = null;
        target.categoryImage = null;

        target.statusBarGradientView = null;

        target.llProdEnv = null;
        target.tvProdVersion = null;
        target.tvProdText = null;
        target.llBetaEnv = null;
        target.tvBetaVersion = null;
        target.tvBetaText = null;
        target.llDevEnv = null;
        target.tvDevVersion = null;
        target.tvDevText = null;
        target.tvSelectEnvText = null;
        target.tvRecommendDuringOptInstall = null;
        target.tvLessTimeDuringOptInstall = null;

        // Each anonymous listener captured target, so removing it breaks the link from the view
        // back to the activity before the stored view reference is dropped.
        closeAppView.setOnClickListener(null);
        closeAppView = null;
        prodEnvView.setOnClickListener(null);
        prodEnvView = null;
        betaEnvView.setOnClickListener(null);
        betaEnvView = null;
        devEnvView.setOnClickListener(null);
        devEnvView = null;
    }
}
