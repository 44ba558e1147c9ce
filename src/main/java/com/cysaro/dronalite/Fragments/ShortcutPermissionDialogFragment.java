/*
 * Shows a dialog that offers to open the device's permission settings, with Cancel and Settings
 * buttons and a do-not-show-again checkbox. onCreateView inflates the layout, and initViews sets
 * the fonts, routes both buttons to this fragment's onClick and opens the preferences file. Either
 * button saves the checkbox state through Utils.setShowDialog and dismisses the dialog; Settings
 * then opens a settings screen.
 */
package com.cysaro.dronalite.Fragments;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

public class ShortcutPermissionDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The showdialogforpermission preferences file, opened in initViews and passed to
     * Utils.setShowDialog on each button click.
     */
    SharedPreferences prefs;
    private CheckBox doNotShowCheckBox;
    private Typeface boldTypeface;
    private Typeface lightTypeface;

    /**
     * Kept public and empty so the framework can recreate the fragment.
     */
    public ShortcutPermissionDialogFragment() {
        // Required empty public constructor
    }

    public static ShortcutPermissionDialogFragment newInstance() {
        ShortcutPermissionDialogFragment fragment = new ShortcutPermissionDialogFragment();

        return fragment;
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title bar; the inflated view provides its own title text.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_short_cut_permission, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Read only when a button is clicked, so the saved choice is the checkbox state at that
        // moment.
        doNotShowCheckBox = (CheckBox) view.findViewById(R.id.cb_id_do_not_show);
        Button btCancel = (Button) view.findViewById(R.id.btn_id_cancel);
        Button btSettings = (Button) view.findViewById(R.id.btn_id_settings);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_id_dialog_title);
        TextView tvMessage = (TextView) view.findViewById(R.id.tv_id_dialog_message);
        boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "robotocondensedbold.ttf");
        lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "roboto_light.ttf");

        //setting typefaces to each view
        doNotShowCheckBox.setTypeface(lightTypeface);
        btCancel.setTypeface(lightTypeface);
        btSettings.setTypeface(lightTypeface);
        tvMessage.setTypeface(lightTypeface);
        tvTitle.setTypeface(boldTypeface);

        //setting click listeners
        ClickBinder.bind(btCancel, this);
        // Both buttons go to onClick below, which tells them apart by view id.
        ClickBinder.bind(btSettings, this);
        //keeping pref file for storing option
        prefs = getActivity().getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
    }

    /**
     * Both branches store the checkbox state before dismissing. Any other clicked id does nothing.
     */
    @Override public void onClick(View view) {
        switch (view.getId()) {
            // if i dont want to change permission
            case R.id.btn_id_cancel:
                Utils.setShowDialog(getContext(), prefs, doNotShowCheckBox.isChecked());
                dismiss();
                break;

            //if i want to change permission
            case R.id.btn_id_settings:
                Utils.setShowDialog(getContext(), prefs, doNotShowCheckBox.isChecked());
                dismiss();
                openPermissionSettings();
                break;
        }
    }

    /**
     * Change setting of this app in setting
     **/
    private void openPermissionSettings() {
        Intent intent = null;
        try {
            // When the manufacturer string matches the one checked here, that vendor's own
            // permission editor is targeted for this package. On any other device, the general
            // system settings screen opens instead.
            if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
                intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                intent.setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"));
                intent.putExtra("extra_pkgname", getContext().getPackageName());
            } else {
                // On this path the settings screen starts at once and intent stays null, so the
                // later startActivity is skipped. This class doesn't override onActivityResult, so
                // request code 0 has no handler here.
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
            if (intent != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            // If the vendor activity can't be found, startActivity throws, and the exception is
            // only logged.
            Utils.logWithLevel("e", "startPhoneSpecificSettings", String.valueOf(e));
        }
    }

}
