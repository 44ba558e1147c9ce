/*
 * Builds and shows a non-cancelable dialog with a title, a message and one of three button rows,
 * then hands out the buttons so the caller can attach listeners. showMessage inflates a fresh
 * layout on each call, picks the row from the flags, stores that row's buttons in fields and shows
 * the dialog. The getters return null for any button the chosen mode did not set up, so listeners
 * have to be attached after showMessage returns.
 */
package com.cysaro.dronalite.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.icicipru.iSmartQuotes.R;

public class MessageDialog extends Dialog {
	private Context context;
	private RelativeLayout commentsLayout, topBarLayout, closeSection;
	private Button positiveButton, negativeButton, okButton, startNewButton;
	private int topBarHeight;
	private RelativeLayout closeSectionLayout;

	public MessageDialog(Context context, int Style) {
		super(context, Style);
		this.context = context;
		// The title bar is removed in the constructor because a window feature has to be requested
		// before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Shorter form that never shows the three-button start-new row.
	 */
	public void showMessage(String posString, String negString,
			String message, String titleString, boolean isOkDialog,
			int textIndex, int buttonBgColorIndex) {
		showMessage(posString, negString, message, titleString, isOkDialog,
				textIndex, buttonBgColorIndex, false);
	}

	public void showMessage(String posString, String negString,
			String message, String titleString, boolean isOkDialog,
			int textIndex, int buttonBgColorIndex, boolean isStartNewDialog) {
		initView(posString, negString, message, titleString, context,
				isOkDialog, textIndex, buttonBgColorIndex, isStartNewDialog);
	}

	private void initView(String posString, String negString, String message,
			String titleString, Context context, boolean isOkDialog,
			int textIndex, int buttonBgColorIndex, boolean isStartNewDialog) {
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"roboto_light.ttf");
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog window pass to the windows behind
		// it, while setCancelable(false) below stops the back key from cancelling the dialog.
		if (getWindow() != null) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		}
		setCancelable(false);
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_new, null);
		setContentView(view);

		TextView titlevw = (TextView) this
				.findViewById(R.id.title);
		TextView tv = (TextView) view.findViewById(R.id.description);

		// Typeface for textview.
		titlevw.setTypeface(tf);
		tv.setTypeface(tf);

		commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
		topBarLayout = (RelativeLayout) findViewById(R.id.topBar);
		closeSection = (RelativeLayout) findViewById(R.id.closeSection);
		LinearLayout twoBtnLayout = (LinearLayout) view
				.findViewById(R.id.twobtnlayout);
		RelativeLayout okBtnLayout = (RelativeLayout) view
				.findViewById(R.id.okbtnlayout);
		LinearLayout threeBtnLayout = (LinearLayout) view
				.findViewById(R.id.threeBtnlayout);
		// Every button row takes the top bar's declared height, so all rows match the title bar;
		// the height comes from the layout params because nothing has been measured yet.
		topBarHeight = topBarLayout.getLayoutParams().height;
		twoBtnLayout.getLayoutParams().height = topBarHeight;
		okBtnLayout.getLayoutParams().height = topBarHeight;
		closeSection.setBackgroundResource(R.drawable.button_pressed);
		titlevw.setText(titleString);
		tv.setText(message);

		// The start-new flag wins over isOkDialog, so with both true the three-button row is
		// shown. In this mode the message argument is replaced by the start_next_content_form
		// string, and posString and negString label the submit and cancel buttons.
		if (isStartNewDialog) {
			Button startNewContent = (Button) view
					.findViewById(R.id.startNewContent);
			Button submitButton = (Button) view.findViewById(R.id.btnSubmit);
			Button cancelButton = (Button) view.findViewById(R.id.btnCancel);
			submitButton.setTypeface(tf);
			cancelButton.setTypeface(tf);
			startNewContent.setTypeface(tf);
			submitButton.setText(posString);
			cancelButton.setText(negString);
			submitButton.getLayoutParams().height = topBarHeight;
			cancelButton.getLayoutParams().height = topBarHeight;
			startNewContent.getLayoutParams().height = topBarHeight;
			tv.setText(context.getResources().getString(
					R.string.start_next_content_form));
			setPositiveButton(submitButton);
			setNegativeButton(cancelButton);
			setStartNewButton(startNewContent);
			twoBtnLayout.setVisibility(View.GONE);
			okBtnLayout.setVisibility(View.GONE);
			threeBtnLayout.setVisibility(View.VISIBLE);
		} else if (isOkDialog) {
			// The OK button keeps its text from the layout, so posString and negString have no
			// effect in this mode. Here and in the yes/no branch the three-button row keeps its
			// layout visibility.
			twoBtnLayout.setVisibility(View.GONE);
			okBtnLayout.setVisibility(View.VISIBLE);
			Button ok = (Button) view.findViewById(R.id.ok);
			ok.setTypeface(tf);
			ok.setBackgroundResource(R.drawable.button_pressed);
			setOkButton(ok);
		} else {
			Button yesBtn = (Button) view.findViewById(R.id.yes);
			Button noBtn = (Button) view.findViewById(R.id.no);
			yesBtn.setTypeface(tf);
			noBtn.setTypeface(tf);
			yesBtn.setText(posString);
			noBtn.setText(negString);

			yesBtn.setBackgroundResource(R.drawable.button_pressed);
			noBtn.setBackgroundResource(R.drawable.button_pressed);

			setPositiveButton(yesBtn);
			setNegativeButton(noBtn);
		}
		setCloseSectionLayout(closeSection);
		try {
			// Any exception from show() is logged and goes no further, so a failed show leaves the
			// dialog hidden without the caller being told.
			show();
		} catch (Exception e) {
			Utils.logException(e, "initView", "CustomDialog");
		}
	}

	/**
	 * Dialog.onBackPressed cancels only a cancelable dialog, so after setCancelable(false) the
	 * back key leaves this dialog open.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public Button getPositiveButton() {
		return positiveButton;
	}

	private void setPositiveButton(Button button) {
		this.positiveButton = button;
	}

	public Button getNegativeButton() {
		return negativeButton;
	}

	private void setNegativeButton(Button button) {
		this.negativeButton = button;
	}

	public Button getOkButton() {
		return okButton;
	}

	private void setOkButton(Button button) {
		this.okButton = button;
	}

	public RelativeLayout getCloseSectionLayout() {
		return closeSectionLayout;
	}

	private void setCloseSectionLayout(RelativeLayout layout) {
		this.closeSectionLayout = layout;
	}

	public Button getStartNewButton() {
		return startNewButton;
	}

	public void setStartNewButton(Button startNewButton) {
		this.startNewButton = startNewButton;
	}
}
