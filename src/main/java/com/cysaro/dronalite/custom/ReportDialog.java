/*
 * Shows a non-cancelable dialog with a bold title and three tappable rows for reporting a bug,
 * contacting and cancelling. showReport inflates the layout, fills in texts and fonts, stores the
 * three row layouts and shows the dialog. Callers then take the rows from the getters to attach
 * click handlers.
 */
package com.cysaro.dronalite.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.icicipru.iSmartQuotes.R;

public class ReportDialog extends Dialog {

	private Context context;

	private RelativeLayout topBarLayout, reportBugLayout, cancelLayout,
			contactUsLayout;

	public ReportDialog(Context context, int Style) {
		super(context, Style);
		this.context = context;
	}

	public void showReport(String title, String reportBug,
			String contactUs, int textIndex, int buttonBgColorIndex,
			Double telephoneNo) {

		initView(title, reportBug, contactUs, textIndex, buttonBgColorIndex,
				telephoneNo);
	}

	private void initView(String title, String reportBug, String contactUs,
			int textIndex, int buttonBgColorIndex, Double telephoneNo) {

		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"roboto_light.ttf");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		setCancelable(false);

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_with_listview, null);
		// requestWindowFeature must run before setContentView adds content, so it comes after the
		// inflate but before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);

		TextView titlevw = (TextView) findViewById(R.id.title);
		TextView tv = (TextView) findViewById(R.id.txt_report_bug);
		TextView tvContact = (TextView) findViewById(R.id.txt_contact_us);
		TextView tvCancel = (TextView) findViewById(R.id.txt_cancel);
		topBarLayout = (RelativeLayout) findViewById(R.id.topBar);
		reportBugLayout = (RelativeLayout) view
				.findViewById(R.id.reportBugSection);
		contactUsLayout = (RelativeLayout) view
				.findViewById(R.id.contactUsSection);
		cancelLayout = (RelativeLayout) view
				.findViewById(R.id.cancelSection);

		// The cancel row keeps its text from the layout; only the bug and contact rows take texts
		// from the arguments.
		tv.setText(reportBug);
		tvContact.setText(contactUs);

		reportBugLayout
				.setBackgroundResource(R.drawable.button_pressed);
		contactUsLayout
				.setBackgroundResource(R.drawable.button_pressed);
		cancelLayout.setBackgroundResource(R.drawable.button_pressed);
		titlevw.setText(title);

		// Typeface for textview.
		titlevw.setTypeface(tf, Typeface.BOLD);
		tv.setTypeface(tf);
		tvContact.setTypeface(tf);
		tvCancel.setTypeface(tf);

		setReportBugLayout(reportBugLayout);
		setContactUsLayout(contactUsLayout);
		setCancelLayout(cancelLayout);
		show();
	}

	/**
	 * Dismissing first closes the dialog on back, even though setCancelable(false) makes the super
	 * call do nothing.
	 */
	@Override
	public void onBackPressed() {
		dismiss();
		super.onBackPressed();
	}


	public RelativeLayout getReportBugLayout() {
		return reportBugLayout;
	}

	public void setReportBugLayout(RelativeLayout reportBugLayout) {
		this.reportBugLayout = reportBugLayout;
	}

	public RelativeLayout getContactUsLayout() {
		return contactUsLayout;
	}

	public void setContactUsLayout(RelativeLayout contactUsLayout) {
		this.contactUsLayout = contactUsLayout;
	}

	public RelativeLayout getCancelLayout() {
		return cancelLayout;
	}

	public void setCancelLayout(RelativeLayout cancelLayout) {
		this.cancelLayout = cancelLayout;
	}

}
