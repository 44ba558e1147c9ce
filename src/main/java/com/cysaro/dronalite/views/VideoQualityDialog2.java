/*
 * Builds a panel inside the video player's dialog for choosing the stream quality of one DataVO.
 * The constructor sets the item's content URL from its medium or audio URL and copies it into the
 * static selectedUrl. buildView inflates the layout and shows a list of low, standard and high
 * choices only when a low URL exists. Checking a row writes its URL into selectedUrl, which
 * persists across instances. Closing the panel re-enables downloads on the player before
 * dismissing.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import java.util.ArrayList;

public class VideoQualityDialog2 implements View.OnClickListener{


	private VideoPlayerScreen playerScreen;

	private RelativeLayout topBarLayout,closeLayout;

	private Button typeButton,categoryButton;

	private String message ="";

	private TextView messageView, titleView;
	
	private RelativeLayout commentsLayout;

	/**
	 * Static, so a value set by one dialog is still there when the next one opens.
	 */
	public static String selectedUrl;
		
	int screenHeight,screenWidth;
	private ListView qualityList;
	private int selectedIndex=0;	
	private Typeface  lightTypeface, regularTypeface;
	Dialog dialog;
	private RelativeLayout rootLayout;
	private DataVO dataVo;

	
	public VideoQualityDialog2(Activity activity,Dialog dialog,String message,DataVO dataVo)
	{
		// The activity must be a VideoPlayerScreen, or this cast throws ClassCastException.
		this.playerScreen = (VideoPlayerScreen) activity;		
		this.dialog = dialog;
		this.message = message;
		 lightTypeface = Typeface.createFromAsset(activity.getAssets(),"roboto_light.ttf");
		 regularTypeface = Typeface.createFromAsset(activity.getAssets(),"roboto_regular.ttf");
		 this.dataVo = dataVo;
		 // Type "v" takes the medium URL and "audio" the audio URL; any other type keeps its
		 // content URL.
		 if(dataVo.getType().equalsIgnoreCase("v")) {
			 dataVo.setContentUrl(dataVo.getMed_url());
		 }else if(dataVo.getType().equalsIgnoreCase("audio")){
			 dataVo.setContentUrl(dataVo.getAudioUrl());
		 }
		 // An empty content URL leaves selectedUrl as it was, possibly from an earlier dialog.
		 if(dataVo!= null && !dataVo.getContentUrl().equals("")){
			 selectedUrl = dataVo.getContentUrl();
		 }

	}
	public void buildView(int layout)
	{		
		LayoutInflater inflater = (LayoutInflater) playerScreen.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		rootLayout =   (RelativeLayout)inflater.inflate(layout,null);
		qualityList=(ListView)rootLayout.findViewById(R.id.listView);
		// Without a low URL the list is hidden and gets no adapter.
		if(dataVo!= null && !dataVo.getLow_url().equals("")){
			qualityList.setAdapter(new QualityAdapter(playerScreen));
		}else{
			qualityList.setVisibility(View.GONE);
		}
		typeButton = (Button)rootLayout.findViewById(R.id.type);		
		categoryButton = (Button)rootLayout.findViewById(R.id.category);
		messageView = (TextView)rootLayout.findViewById(R.id.message);
		titleView= (TextView)rootLayout.findViewById(R.id.title);
		// For a video with a visible list the message is hidden; in other cases it shows the
		// passed text.
		if(dataVo.getType().equalsIgnoreCase("v") && qualityList.getVisibility() == View.VISIBLE) {
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}else
		messageView.setText(message);
			    	
		
		screenHeight =  playerScreen.getWindowManager().getDefaultDisplay().getHeight();
    	screenWidth =  playerScreen.getWindowManager().getDefaultDisplay().getWidth();

		commentsLayout = (RelativeLayout)rootLayout.findViewById(R.id.commentsLayout);

		topBarLayout = (RelativeLayout)rootLayout.findViewById(R.id.topBar);
		closeLayout = (RelativeLayout)rootLayout.findViewById(R.id.closeSection);

		// Bar, close button and options row are sized from screen height: for example 1920 px ×
		// 0.08 = 153.6, cut to 153.
		topBarLayout.getLayoutParams().height= (int)(screenHeight*0.08);
		closeLayout.getLayoutParams().width=(int)(screenHeight*0.08);
		LinearLayout optionsLayout = (LinearLayout)rootLayout.findViewById(R.id.twobtnlayout);
		optionsLayout.getLayoutParams().height = (int) (screenHeight * 0.08);

		closeLayout.setBackgroundResource(R.drawable.button_pressed);

		typeButton.setTypeface(lightTypeface);
		messageView.setTypeface(lightTypeface);
		titleView.setTypeface(regularTypeface);
		categoryButton.setTypeface(lightTypeface);
		ClickBinder.bind(closeLayout, this);
	}
	
	public View getRootView(){
		
		return 	rootLayout;
	}
	
	
	
	/**
	 * Supplies one radio row per quality option; the constructor sets selectedIndex to the option
	 * whose URL equals selectedUrl.
	 */
	private class QualityAdapter extends BaseAdapter{
		LayoutInflater inf;
		Context context;
		ArrayList<QualityOption> options;
		
		public QualityAdapter(Context context)
		{
			inf = LayoutInflater.from(context);
			this.context =context;
			options = buildQualityOptions();
			for(int i = 0; i < options.size(); i++){
				if(options.get(i).getUrl().equals(selectedUrl)){
					selectedIndex = i;
					break;
				}
			}
		}
		

		@Override
		public int getCount() {
			
			return options.size();
		}

		@Override
		public Object getItem(int index) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup viewgroup) {
			View v= convertView;
			
			CompoundButton  button = new RadioButton(context);
			button.setTextColor(Color.BLACK);
			button.setTypeface(lightTypeface);
		    button.setText(options.get(position).getLabel());
			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked)
					{
						selectedIndex =  position;
						selectedUrl =  options.get(selectedIndex).getUrl();					
						((BaseAdapter)qualityList.getAdapter()).notifyDataSetChanged();					
					}				
					
				}
			});
			// The listener is attached before setChecked, so checking this row runs it too. The
			// option matching the current URL is preselected, otherwise option 0, whose URL then
			// replaces the one set in the constructor.
			if(position == selectedIndex)
			{
				button.setChecked(true);
			}
			
			v= button;
			
			return v;
		}
		
	}
	/**
	 * Adds low, standard and high in that order, each only when its URL is non-empty, labelled
	 * with its name, a space and its size; with only low and high present, high gets index 1. On
	 * an exception the error is logged and the options added so far are returned.
	 */
	private ArrayList<QualityOption> buildQualityOptions()
	{
		ArrayList<QualityOption> list = new ArrayList<QualityOption>();;
		try
		{
			String lowSize = "";
			QualityOption low = new QualityOption();
			if(!dataVo.getLow_url().equals(""))
			{
				low.setUrl(dataVo.getLow_url());
				lowSize = dataVo.getLow_size();
				low.setLabel(playerScreen.getResources().getString(R.string.low)+" "+lowSize);
				list.add(low);
			}
			String standardSize = "";
			QualityOption standard = new QualityOption();
			if(!dataVo.getMed_url().equals("")) {
				standard.setUrl(dataVo.getMed_url());
				standardSize = dataVo.getMed_size();
				standard.setLabel(playerScreen.getResources().getString(R.string.standard)+" " +standardSize);
				list.add(standard);
			}

			String highSize = "";
			QualityOption high = new QualityOption();
			if(!dataVo.getHigh_url().equals("")) {
				high.setUrl(dataVo.getHigh_url());
				highSize = dataVo.getHigh_size();
				high.setLabel(playerScreen.getResources().getString(R.string.high)+" " +highSize);
				list.add(high);
			}

		}catch(Exception e)
		{
			Utils.logException(e, "", "");
		}
			
	
		
		
		
		return list;
	}

	/**
	 * url and label start empty, so an unset option never yields null.
	 */
	private class QualityOption
	{
		String url="",label="";

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId())
		{
			case R.id.closeSection:
				// Downloads are turned back on before the dialog closes.
				playerScreen.setDownloadEnabled(true);
				dialog.dismiss();
				break;
		}
	}
	/**
	 * Null until buildView has run.
	 */
	public Button getTypeButton()
	{
		return typeButton;
	}
	public Button getCategoryButton()
	{
		return categoryButton;
	}
	
}
