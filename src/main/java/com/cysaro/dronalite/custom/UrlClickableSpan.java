/*
 * When the linked text is tapped, opens the span's URL in ActionButtonWebview with an empty title
 * and screen type 3 as extras; any exception from starting the activity is ignored.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cysaro.dronalite.activities.ActionButtonWebview;

public class UrlClickableSpan extends ClickableSpan {

	private String url;
	Context context;

	public UrlClickableSpan(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		try {

			Intent intent = new Intent(context, ActionButtonWebview.class);
			intent.putExtra("title", "");
			intent.putExtra("url", url);
			intent.putExtra("actionbuttonscreentype", 3);
			context.startActivity(intent);
		} catch (Exception e) {

		}
	}
}
