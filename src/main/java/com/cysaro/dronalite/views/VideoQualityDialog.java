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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.vo.DataVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import java.util.ArrayList;

public class VideoQualityDialog implements View.OnClickListener{
	private Button typeButton;
	private Button categoryButton;
	private RelativeLayout rootLayout;
	private VideoScreenActivity activity;
	private RelativeLayout closeSection;

	Dialog dialog ;
	private TextView messageView;
	private ListView qualityList;
	private RelativeLayout commentsLayout;
	private RelativeLayout topBar;
	private Typeface regularTypeface;
	private Typeface lightTypeface;
	private String message = "";
	private DataVO data;
	
	/** The selected index*/
	private int selectedIndex = 0;
	/**
	 * Static, so the choice outlives this dialog. The constructor overwrites it only when the
	 * content URL is non-empty, so otherwise an earlier value remains.
	 */
	public static String selectedUrl;
	private TextView titleView; 


	/**
	 * Instantiates a new video quality dialog.
	 *
	 * @param activity the activity
	 * @param dialog the dialog
	 * @param message the message
	 * @param data the content data
	 */
	public VideoQualityDialog(Activity activity,Dialog dialog,String message, DataVO data) {
		this.activity = (VideoScreenActivity) activity;
		this.dialog =dialog;
		this.message =message;
		lightTypeface = Typeface.createFromAsset(activity.getAssets(), "roboto_light.ttf"); 
		regularTypeface = Typeface.createFromAsset(activity.getAssets(), "roboto_regular.ttf"); 
		
		this.data = data;
		
		// Video content defaults to the medium URL; audio and pdf use the audio URL.
		if(data.getType().equalsIgnoreCase("v")){
			data.setContentUrl(data.getMed_url());
		}else if(data.getType().equalsIgnoreCase("audio") || data.getType().equalsIgnoreCase("pdf")){
			data.setContentUrl(data.getAudioUrl());
		}
		// The content url is selected by default
		if(data !=null){
			if(!data.getContentUrl().equals("")){
				selectedUrl =  data.getContentUrl();
			}
		}
	}




	public void createView(int resid){

		rootLayout = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resid, null);
		qualityList = (ListView) rootLayout.findViewById(R.id.listView);
		
		// The quality picker appears only when a low-quality URL exists.
		if(this.data != null && !this.data.getLow_url().equals("")){
			qualityList.setVisibility(View.VISIBLE);
			qualityList.setAdapter(new QualityAdapter(activity));	
		}else{
			qualityList.setVisibility(View.GONE);
		}
		
		typeButton = (Button) rootLayout.findViewById(R.id.type);
		categoryButton = (Button) rootLayout.findViewById(R.id.category);
		messageView = (TextView) rootLayout.findViewById(R.id.message);
		titleView = (TextView) rootLayout.findViewById(R.id.title);
		
		// Video shows no message text.
		if(data.getType().equalsIgnoreCase("v")){
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}else{
			messageView.setText(message);
		}
		
		commentsLayout = (RelativeLayout) rootLayout.findViewById(R.id.commentsLayout);
		topBar = (RelativeLayout) rootLayout.findViewById(R.id.topBar);
		closeSection=(RelativeLayout) rootLayout.findViewById(R.id.closeSection);
		closeSection.setBackgroundResource(R.drawable.button_pressed);

		typeButton.setTypeface(regularTypeface);
		messageView.setTypeface(lightTypeface);
		categoryButton.setTypeface(regularTypeface);
		titleView.setTypeface(regularTypeface);


		// Only the close section gets a click handler; the two buttons are exposed through getters
		// for the caller to wire.
		ClickBinder.bind(closeSection, this);
	}

	/**
	 * Gets the root view.
	 *
	 * @return the root view
	 */
	public View getRootView() {
		return this.rootLayout;
	}
	
	/**
	 * Options are built in low, standard, high order, and any with an empty URL is skipped, so a
	 * list position does not always mean the same quality. For example, with no low URL, position
	 * 0 is standard.
	 */
	private ArrayList<QualityOption> buildQualityOptions(){
		ArrayList<QualityOption> options = new ArrayList<QualityOption>();
		
		try{
			//low
			QualityOption option1 = new QualityOption();
			if(!this.data.getLow_url().equals("")){
				option1.setUrl(this.data.getLow_url());
				String size = this.data.getLow_size();
				// The size is appended after a space, so a size of "12 MB" ends the label with "
				// 12 MB".
				option1.setLabel(activity.getResources().getString(R.string.low) + " " + size);
				options.add(option1);
			}		
			
			// medium
			QualityOption option2 = new QualityOption();
			if(!this.data.getMed_url().equals("")){
				option2.setUrl(this.data.getMed_url());
				String size = this.data.getMed_size();
				option2.setLabel(activity.getResources().getString(R.string.standard) + " " + size);
				options.add(option2);
			}
			
			//High
			QualityOption option3 = new QualityOption();
			if(!this.data.getHigh_url().equals("")){
				option3.setUrl(this.data.getHigh_url());
				String size = this.data.getHigh_size();
				option3.setLabel(activity.getResources().getString(R.string.high) + " " + size);
				options.add(option3);
			}
		}
		catch (Exception e) { Utils.logException(e, "",""); }
		
		return options;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View button_clicked) {

		if (button_clicked.getId() == R.id.closeSection) {
			// Playback is re-enabled before the dialog closes.
			activity.setPlayEnabled(true);
			dialog.dismiss();
		}
	}

	/**
	 * Gets the type button.
	 *
	 * @return the type button
	 */
	public Button getTypeButton() {
		return typeButton;
	}

	/**
	 * Gets the category button.
	 *
	 * @return the category button
	 */
	public Button getCategoryButton() {
		return categoryButton;
	}

	/**
	 * The Class QualityAdapter.
	 */
	private class QualityAdapter extends BaseAdapter{

		/** The inflater. */
		LayoutInflater inflater;
		
		/** The context. */
		Context context;
		
		/** The options. */
		ArrayList<QualityOption> options; 
		
		
		/**
		 * Instantiates a new quality adapter.
		 *
		 * @param context the context
		 */
		public QualityAdapter(Context context){
			inflater = LayoutInflater.from(context);
			this.context = context;
			// Options are built once per adapter and do not track later changes to data.
			this.options = buildQualityOptions();
			for(int i = 0; i < options.size(); i++){
				if(options.get(i).getUrl().equals(selectedUrl)){
					selectedIndex = i;
					break;
				}
			}
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			return options.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int arg0) {
			return null;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/* Get the row for each quality option */
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(final int position, View itemView, ViewGroup parent) {
			RadioButton cb = new RadioButton(this.context);
			itemView = cb;
			cb.setTextColor(Color.BLACK);
			cb.setTypeface(lightTypeface);
			cb.setText(this.options.get(position).getLabel());
			
			// The listener is attached before setChecked below, so rendering the selected row also
			// writes its URL to selectedUrl.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							selectedIndex = position;
							selectedUrl = options.get(selectedIndex).getUrl();
							((BaseAdapter)qualityList.getAdapter()).notifyDataSetChanged();
						}
				}
			});			
			
			// The option matching the current URL is preselected, otherwise the first listed option.
			if(position == selectedIndex){
				cb.setChecked(true);
			}						
			return itemView;
		}	

	}

	/**
	 * The Class QualityOption.
	 */
	private class QualityOption {
		
		/** The url. */
		String url = "";
		
		/** The label. */
		String label = "";
		
		/**
		 * Gets the url.
		 *
		 * @return the url
		 */
		public String getUrl() {
			return url;
		}
		
		/**
		 * Sets the url.
		 *
		 * @param url the new url
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		/**
		 * Gets the label.
		 *
		 * @return the label
		 */
		public String getLabel() {
			return label;
		}
		
		/**
		 * Sets the label.
		 *
		 * @param label the new label
		 */
		public void setLabel(String label) {
			this.label = label;
		}
	}	
}
