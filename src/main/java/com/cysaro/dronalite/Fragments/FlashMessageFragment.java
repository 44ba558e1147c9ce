/*
 * Shows one notification item from AppState as a dialog: its title fills the description text, its
 * icon is loaded into the top image, and its type decides between a single OK button and an
 * Open/Close pair. Open records the item as the current data and URL, saves its cid to the
 * cidInfoPref preferences and opens the content item before dismissing; Close and OK only dismiss.
 * The context saved in onAttach is used throughout, so onAttach must run before onCreateView.
 */
package com.cysaro.dronalite.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

public class FlashMessageFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener, ImageLoader.ImageLoadCallback{
	
	Context context;
	private DataVO dataVO = new DataVO();
	Button closeButton, openButton, okButton;
	LinearLayout twoButtonLayout;
	RelativeLayout okButtonLayout;
	String title, textSubtype, appIcon, cid, type;
	private View rootView;
	TextView description, topPanel;
	public Typeface robotoLightFont,  robotoThinFont,robotoRegularFont;
	private ImageThumbLayout topImage;
	public static FlashMessageFragment newInstance() {
		FlashMessageFragment frag = new FlashMessageFragment();
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A theme of 0 lets DialogFragment pick the default theme for the normal style.
		int style = android.support.v4.app.DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
		context=activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		try {
			// Window features must be requested before content is added, so the title bar is
			// removed first thing in onCreateView.
			this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			rootView = inflater.inflate(R.layout.flash_message_layout, container, false);
			ImageLoader imageLoader = new ImageLoader(context);
			// The item is read from AppState when the view is created, replacing the empty DataVO
			// set at construction; onClick later uses this same object.
			dataVO = AppState.getInstance().getData();
			
			cid = dataVO.getCid();
			type = dataVO.getType();
			title = dataVO.getTitle();
			textSubtype = dataVO.getTextSubtype();
			appIcon = dataVO.getAppIcon();
			Utils.logWithLevel("e", "Flash Fragment" , title);
			openButton = (Button) rootView.findViewById(R.id.openButton);
			closeButton = (Button) rootView.findViewById(R.id.closeButton);
			okButton = (Button) rootView.findViewById(R.id.ok_button);
			twoButtonLayout = (LinearLayout) rootView.findViewById(R.id.twoButtonLayout);
			okButtonLayout = (RelativeLayout) rootView.findViewById(R.id.ok_button_layout);
			description = (TextView) rootView.findViewById(R.id.description);
			topPanel= (TextView) rootView.findViewById(R.id.topPanelTextview);
			topImage= (ImageThumbLayout) rootView.findViewById(R.id.topImage);
			topImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			topImage.setAdjustViewBounds(true); 
			
			robotoLightFont = Typeface.createFromAsset(this.context.getAssets(),
					"roboto_light.ttf");
			robotoThinFont = Typeface.createFromAsset(this.context.getAssets(),
					"roboto_thin.ttf");
			robotoRegularFont = Typeface.createFromAsset(this.context.getAssets(),
					"roboto_regular.ttf");
			
			
			topPanel.setTypeface(robotoRegularFont);
			description.setTypeface(robotoLightFont);
			openButton.setTypeface(robotoRegularFont);
			closeButton.setTypeface(robotoRegularFont);
			okButton.setTypeface(robotoRegularFont);
			
			// The item's title, not a separate body text, is shown in the description view.
			description.setText(title);
			
			ClickBinder.bind(openButton, this);
			ClickBinder.bind(closeButton, this);
			ClickBinder.bind(okButton, this);
			openButton.setBackgroundResource(R.drawable.button_pressed);
			closeButton.setBackgroundResource(R.drawable.button_pressed);
			okButton.setBackgroundResource(R.drawable.button_pressed);
			
			// Plain text messages, except the "app_noti" subtype, get only an OK button. A null
			// type is not treated as text.
			if("text".equalsIgnoreCase(type)&& (!"app_noti".equalsIgnoreCase(textSubtype))){
				twoButtonLayout.setVisibility(View.GONE);
				okButtonLayout.setVisibility(View.VISIBLE);
			}
			
			// Queued after all views are set up; the request key is lstimg_ followed by the item's
			// cid, so each item is requested under its own key.
			imageLoader.enqueueLoad(topImage, "lstimg_" + cid, appIcon, 0, 0,
					0, 756, false, R.drawable.bell, false, false, "/ListImages");
		} catch (Exception e) {
			
			Utils.logException(e, "onCreateView", "FlashMessageFragment");
		}
		
		return rootView;
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.openButton:
			// Before opening, the item is stored as AppState's current data and its cid as the
			// URL, and the cid is saved with position 0 in the cidInfoPref preferences.
			AppState.getInstance().setCurrentData(dataVO);
			AppState.getInstance().setUrl(cid);
			SharedPreferences prefs = context.getSharedPreferences("cidInfoPref", context.MODE_PRIVATE);
			Utils.saveSearchPreferences(context, prefs, cid, "", position, null);
			// Opened with position 0, clearTask true and forceOpen false, the values declared
			// below onClick.
			Utils.openContentItem(null, dataVO, position, context, clearTask, forceOpen);
			getDialog().dismiss();
			
			break;
			
		case R.id.closeButton:
			getDialog().dismiss();
			break;
			
		case R.id.ok_button:
			getDialog().dismiss();
			break;
		
		default:
			break;
		}
		
	}
	/**
	 * Fixed arguments for the open path in onClick; nothing in this class changes them.
	 */
	int position=0; boolean clearTask=true, forceOpen=false;

	
	@Override
	public void onImageLoaded(Bitmap smallImageBitmap, int layout,
			int thumbSize, int position, boolean fromURL, String reqImageSize) {
		
		// A null bitmap leaves the current image in place, and errors while setting the image are
		// logged, not thrown.
		if(smallImageBitmap!=null){
			try {
				topImage.setImageBitmap(smallImageBitmap);
			} catch (Exception e) {
				Utils.logException(e, "", "");
				
			}
			
			
		}
		
	}

	@Override
	public void onLoadStarted() {
		
	}

	@Override
	public void onLoadFailed() {
		
	}
}
