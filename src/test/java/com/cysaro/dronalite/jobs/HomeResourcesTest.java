/*
 * Checks, under Robolectric, that the resources the start path's screens need are present and
 * usable. One test reads a version string, a status-bar colour and three fonts from the assets.
 * The other inflates five layouts through the inflate helper and asserts that each looked-up id
 * exists as the expected view class. The helper takes its id/class pairs as one flat varargs list,
 * so entries must come in pairs in that order, and an odd count runs past the array end.
 */
package com.cysaro.dronalite.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.icicipru.iSmartQuotes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.arjsna.passcodeview.PassCodeView;
import pl.droidsonroids.gif.GifImageView;

/**
 * The resources of the start path: a string, a colour and an assets font its screens read, and
 * each of its layouts inflated with every view its code looks up, of the type the code casts to
 * (the splash screen has no layout).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeResourcesTest {

    /**
     * Wraps the application in the given theme so that theme attributes used by a layout resolve
     * while it is inflated; the dialog layout gets the dialog theme, the others the app theme.
     */
    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    /** Inflates the layout and checks each id is there as a view of the given class. */
    private static View inflate(int theme, int layout, Object... idsAndTypes) {
        // Inflated with no parent and not attached, so only the view tree matters here, not the
        // root's layout params.
        View root = LayoutInflater.from(themed(theme)).inflate(layout, null, false);
        // Steps two at a time: even slots hold the id, odd slots its expected class, so a
        // ClassCastException on either cast means the pairs are out of order.
        for (int i = 0; i < idsAndTypes.length; i += 2) {
            int id = (Integer) idsAndTypes[i];
            Class<?> type = (Class<?>) idsAndTypes[i + 1];
            // The entry name keeps failure messages readable, for example "view tv_retry in the
            // layout" instead of a raw integer id.
            String name = RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            View v = root.findViewById(id);
            assertNotNull("view " + name + " in the layout", v);
            // isInstance also accepts subclasses, so View.class only proves the view is there,
            // while a narrower class such as CheckBox or PassCodeView guards the cast the screen
            // code makes.
            assertTrue("view " + name + " is a " + type.getSimpleName() + ", not " + v.getClass().getName(), type.isInstance(v));
        }
        return root;
    }

    @Test
    public void stringColourAndFontOfTheStartPath() {
        Context app = RuntimeEnvironment.getApplication();
        // Splash compares the stored upgrade notice's version with this string.
        String version = app.getString(R.string.version_name);
        assertFalse(version.isEmpty());
        // Digits separated by single dots: "3.1.4" and "12" pass, while "3.1-beta" or "3..1" fail.
        assertTrue("a dotted version: " + version, version.matches("\\d+(\\.\\d+)*"));
        // The home screen's status-bar gradient.
        assertEquals(0xFF0D47A1, app.getResources().getColor(R.color.home_status_color_1));
        // The sign-in and PIN screens' fonts from the assets.
        for (String font : new String[]{"roboto_condensed_light.ttf", "roboto_light.ttf", "roboto_regular.ttf"}) {
            // The font name is the assertion message, so a failure names which of the three assets
            // did not load.
            Typeface face = Typeface.createFromAsset(app.getAssets(), font);
            assertNotNull(font, face);
        }
    }

    /**
     * Each call lists the ids one screen's code looks up, with the class it casts to. Shared ids
     * such as title or status_bar_gradient_view are checked again per layout, because findViewById
     * only searches the tree just inflated.
     */
    @Test
    public void layoutsOfTheStartPathHoldTheViewsTheirCodeLooksUp() {
        // DronaLoginActivity: its click handler's ids (it binds no view of its own).
        inflate(R.style.AppTheme, R.layout.activity_drona_login_open,
                R.id.continue_button_section, View.class, R.id.termsAndConditionsMainlay, View.class,
                R.id.terms_and_conditions, View.class, R.id.fl_term_condition_checkbox, CheckBox.class);
        // ThirdPartyLoginActivity: its own look-ups and its ButterKnife binder's.
        inflate(R.style.AppTheme, R.layout.signup_using_third_party,
                R.id.title, TextView.class, R.id.closeSection, RelativeLayout.class,
                R.id.thirdparty_progress_bar, RelativeLayout.class,
                R.id.status_bar_gradient_view, RelativeLayout.class, R.id.rv_webViewHolder, RelativeLayout.class,
                R.id.topBar, RelativeLayout.class, R.id.top_bar_seperator, View.class,
                R.id.ll_no_connection, LinearLayout.class, R.id.tv_error_message, TextView.class,
                R.id.tv_retry, TextView.class);
        // MPinActivityNew.
        inflate(R.style.AppTheme, R.layout.activity_mpin_new,
                R.id.progressbar, GifImageView.class, R.id.img_back, ImageView.class,
                R.id.rl_create_pass_code_view, RelativeLayout.class, R.id.create_pass_code_view, PassCodeView.class,
                R.id.rl_pass_code_view, RelativeLayout.class, R.id.pass_code_view, PassCodeView.class,
                R.id.create_mpin_message, TextView.class, R.id.create_mpin_textview, TextView.class,
                R.id.create_mpin_title, TextView.class, R.id.enter_mpin_textview, TextView.class,
                R.id.appNameText, TextView.class, R.id.incorrect_mpin_message, TextView.class,
                R.id.forgot_mpin_section, TextView.class, R.id.splashtop, ImageThumbLayout.class,
                R.id.appLogo, ImageThumbLayout.class, R.id.appDetailsSection, RelativeLayout.class,
                R.id.incorrect_mpin_section, RelativeLayout.class);
        // HomePackageActivity: its ButterKnife binder's.
        inflate(R.style.AppTheme, R.layout.activity_home_package,
                R.id.webviewLayout, RelativeLayout.class, R.id.homeFrame, FrameLayout.class,
                R.id.homeContainerLayout, View.class, R.id.banner_progress_bar, RelativeLayout.class,
                R.id.status_bar_gradient_view, RelativeLayout.class);
        // DialogThemeActivity.
        inflate(R.style.AppTheme_Dialog, R.layout.dialog,
                R.id.yes, Button.class, R.id.no, Button.class, R.id.ok, Button.class,
                R.id.startNewContent, Button.class, R.id.btnSubmit, Button.class, R.id.btnCancel, Button.class,
                R.id.title, TextView.class, R.id.description, TextView.class, R.id.commentsLayout, RelativeLayout.class,
                R.id.topBar, RelativeLayout.class, R.id.closeSection, RelativeLayout.class,
                R.id.noSection, RelativeLayout.class, R.id.yesButtonSection, RelativeLayout.class,
                R.id.okbtnlayout, RelativeLayout.class, R.id.twobtnlayout, LinearLayout.class,
                R.id.threeBtnlayout, LinearLayout.class, R.id.message, TextView.class);
    }
}
