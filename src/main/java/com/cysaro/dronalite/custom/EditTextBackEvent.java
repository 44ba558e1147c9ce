package com.cysaro.dronalite.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import app.callbacks.OnEditTextBackListener;

/**
 * Edit text that reports the back key pressed while the keyboard is open (the key that closes the
 * keyboard) to its OnEditTextBackListener, with the current text. Without a listener set, the
 * screen it sits in gets the report when it is an OnEditTextBackListener.
 */
public class EditTextBackEvent extends AppCompatEditText {

	private OnEditTextBackListener onEditTextBackListener;

	public EditTextBackEvent(Context context) {
		super(context);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnEditTextBackListener(OnEditTextBackListener listener) {
		this.onEditTextBackListener = listener;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			OnEditTextBackListener listener = onEditTextBackListener;
			if (listener == null && getContext() instanceof OnEditTextBackListener) {
				listener = (OnEditTextBackListener) getContext();
			}
			if (listener != null) {
				listener.onEditTextBack(this, getText().toString());
			}
		}
		return super.onKeyPreIme(keyCode, event);
	}
}
