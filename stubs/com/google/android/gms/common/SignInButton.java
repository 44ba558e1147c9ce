/*
 * Stand-in for Google Play services' com.google.android.gms.common.SignInButton (play-services-base
 * isn't on the class path): a frame holding one button whose text the caller may set by finding it
 * among the children. Clicks on the frame reach its OnClickListener.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

public final class SignInButton extends FrameLayout implements View.OnClickListener {

    private OnClickListener listener;

    public SignInButton(Context context) {
        this(context, null);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Button button = new Button(context);
        button.setText("Sign in");
        button.setOnClickListener(this);
        addView(button, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
        super.setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(this);
        }
    }
}
