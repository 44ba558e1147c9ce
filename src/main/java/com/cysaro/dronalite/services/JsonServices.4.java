package com.cysaro.dronalite.services;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ViewHolder;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.UrlClickableSpan;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.icicipru.iSmartQuotes.R;

import external.helpers.ClickBinder;
import java.util.Observable;

/*
 * Binds list row views for the different content types.
 */
public class JsonServices extends Observable {

	boolean flag = false;
	private Context context;

	public void bindNotificationRow(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		

		// A notification row hides every other section and shows only notificationLayout, with a
		// light grey background and green strips.
		String contentTitle=Utils.decodeUnicodeEscapes(values.getNotificationVo().getmNotificationForContentVO().getmContentTitle());
		holder.headerLayout.setVisibility(View.GONE);
		holder.linkTitleText.setVisibility(View.GONE);
		holder.subtitleView.setVisibility(View.GONE);
		holder.infoText.setVisibility(View.GONE);
		holder.detailLayout.setVisibility(View.GONE);
		holder.thumbnailLayout.setVisibility(View.GONE);
		holder.sideLayout.setVisibility(View.GONE);
		holder.footerLayout.setVisibility(View.GONE);
		holder.titleText.setText(contentTitle);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		holder.titleText.setTextColor(Color.BLACK);
		holder.notificationLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
		holder.notificationLayout.setVisibility(View.VISIBLE);
		// Content width is the screen width less the small control size. Media width is the screen
		// width less the big one.
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.mediaLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_BIG;
		holder.firstStrip.setBackgroundColor(Color.parseColor("#04b368"));
		holder.secondStrip.setBackgroundColor(Color.parseColor("#04b368"));
		holder.thirdStrip.setBackgroundColor(Color.parseColor("#04b368"));
		
	}
	public void bindContentItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL,Context context) {
		// Adding "" makes a String, so setText takes the text overload rather than treating a
		// number as a resource id.
		holder.commentsText.setText(values.getComments() + "");
		holder.likesText.setText(values.getLikes() + "");
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		// Half the screen width, truncated. 1081 gives 540.
		holder.sideLayout.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		// Rows whose subtype is not app_noti show a linked title. The app_noti rows use the title,
		// info and icon views instead.
		if (!values.getTextSubtype().equalsIgnoreCase("app_noti")) {
			holder.linkTitleText.setTypeface(ListActivity.titleTypeface);

			// An empty title, or the literal "null", hides the link title instead of showing an
			// empty line.
			if (values.getTitle().equalsIgnoreCase("")
					|| values.getTitle() == null
					|| values.getTitle().equalsIgnoreCase("null")) {
				holder.linkTitleText.setVisibility(View.GONE);
			} else {
				holder.linkTitleText.setText(contentTitle);
			}

			try{
				// Spans only receive taps when the TextView has LinkMovementMethod, so this is set
				// before the spans are replaced.
				holder.linkTitleText.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text  = holder.linkTitleText.getText();  
				  // Only Spannable text can carry URLSpans; plain text is left as already set.
				  if (text instanceof Spannable) {  
				    int end = text.length();  
				    Spannable sp = (Spannable) holder.linkTitleText.getText();  
				    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);          
				    // The copy keeps the text but clearSpans strips every span from it, so the
				    // URLSpans were read from sp first and their ranges are taken from sp, not
				    // from style.
				    SpannableStringBuilder style = new SpannableStringBuilder(text);  
				    style.clearSpans();  
				    // Put a UrlClickableSpan over the range of each URLSpan
				    for (URLSpan url : urls) {  
				    	 // Each UrlClickableSpan covers exactly the range its URLSpan had, and
				    	 // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the
				    	 // link.
				    	 UrlClickableSpan clickableSpan = new UrlClickableSpan(url.getURL(), this.context);  
					        style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);          
				    }  
				    holder.linkTitleText.setText(style);  
				  } 
			}catch(Exception e)
			{
				
			}

		} else if (values.getTextSubtype().equalsIgnoreCase("app_noti")) {
			holder.headerLayout.setVisibility(View.GONE);
			holder.infoText.setTypeface(ListActivity.textTypeface);
			holder.titleText.setTypeface(ListActivity.titleTypeface);
			if (values.getTitle().equalsIgnoreCase("") || values.getTitle() == null || values.getTitle().equalsIgnoreCase("null") ) {				
				holder.titleText.setVisibility(View.GONE);
			} else {
				holder.titleText.setText(contentTitle);
			}

			if (values.getAppNotiTitle().equalsIgnoreCase("") || values.getAppNotiTitle() == null || values.getAppNotiTitle().equalsIgnoreCase("null")) {
				holder.infoText.setVisibility(View.GONE);
			} else {
				holder.infoText.setText(values.getAppNotiTitle());
			}
			
			// The icon loads only when the value is not empty, "NA" or "null". Otherwise iconImage
			// keeps its previous image.
			if (!values.getAppIcon().equals("") && !values.getAppIcon().equalsIgnoreCase("NA") && values.getAppIcon() != null && !values.getAppIcon().equalsIgnoreCase("null")) {
				
				// Glide shows categoryimage until the icon loads and cancels any earlier load into
				// the same view.
				Glide.with(context).load(values.getAppIcon()).placeholder(R.drawable.categoryimage).into(holder.iconImage);
			
					holder.iconImage.setAdjustViewBounds(true);
					holder.iconImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			holder.firstStrip.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
			holder.secondStrip.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
			holder.thirdStrip.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
		}
	}
	public void bindSurveyItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		// Survey rows always use the fixed survey icon, whatever the item data holds.
		holder.iconImage.setImageResource(R.drawable.listing_survey); 
		holder.surveyView.setVisibility(View.VISIBLE);
		holder.commentsText.setText(values.getComments() + "");
		holder.likesText.setText(values.getLikes() + "");
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.sideLayout.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.infoText.setTypeface(ListActivity.textTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
	
		holder.titleText.setText(contentTitle);
		
		// An empty value, or the literal string "null", counts as absent and hides the info line.
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.infoText.setVisibility(View.GONE);
		} else {
			try
			{
				int min=Integer.parseInt(values.getTime());
		        // More than one gives the plural label and exactly one the singular. Zero or a
		        // negative count sets nothing, so infoText keeps whatever text it already had.
		        if(min>1)
		        {
		        	holder.infoText.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
		        }
		        else if(min==1)
		        {
		        	holder.infoText.setText(values.getTime() + " " + context.getResources().getString(R.string.single_question));
		        }
			}catch(NumberFormatException e)
			{
				// A time that is not a whole number is still shown, with the plural label.
				holder.infoText.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
			}
		}

		holder.firstStrip.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
		holder.secondStrip.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
		holder.thirdStrip.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
		
	}
	public void bindQuizItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.commentsText.setText(values.getComments() + "");
		holder.likesText.setText(values.getLikes() + "");
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.sideLayout.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.infoText.setTypeface(ListActivity.textTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		holder.countText.setTypeface(ListActivity.textTypeface);
		holder.countLabelText.setTypeface(ListActivity.textTypeface);
		holder.titleText.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.infoText.setVisibility(View.GONE);
		} else {
			// The raw time goes into countText before parsing, so a non-numeric value still
			// appears there.
			holder.countText.setText(values.getTime());
			try
			{
				int min=Integer.parseInt(values.getTime());
		        if(min>1)
		        {
		        	holder.infoText.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
		        	holder.countLabelText.setText(context.getResources().getString(R.string.no_of_question));
		        }
		        else if(min==1)
		        {
		        	holder.infoText.setText(values.getTime() + " " + context.getResources().getString(R.string.single_question));
		        	holder.countLabelText.setText(context.getResources().getString(R.string.single_question));
		        }
			}
			catch (NumberFormatException e) {
				holder.infoText.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
				holder.countLabelText.setText(context.getResources().getString(R.string.no_of_question));
			}
		}
		// The quiz strip colour tells quiz rows apart from survey rows, which use
		// survey_verticle_strip.
		holder.firstStrip.setBackgroundColor(context.getResources().getColor(R.color.quiz_verticle_strip));
		holder.secondStrip.setBackgroundColor(context.getResources().getColor(R.color.quiz_verticle_strip));
		holder.thirdStrip.setBackgroundColor(context.getResources().getColor(R.color.quiz_verticle_strip));
		
	}
	public void bindDurationItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.commentsText.setText(values.getComments() + "");
		holder.likesText.setText(values.getLikes() + "");
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.sideLayout.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.infoText.setTypeface(ListActivity.textTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		
		holder.titleText.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.infoText.setVisibility(View.GONE);
		} else {
			try
			{
				int min=Integer.parseInt(values.getTime());
		        if(min>1)
		        {
		        	// The units are literal strings here, not resources, so they are not
		        	// localised.
		        	holder.infoText.setText(min +  " " + "mins");
		        }
		        else if(min==1)
		        {
		        	holder.infoText.setText(min +  " " + "min");
		        }
			}catch (NumberFormatException e) {
			
				 holder.infoText.setText(values.getTime() +  " " + "mins");
			}
		}
		holder.durationUnitText.setTypeface(ListActivity.textTypeface);
		holder.durationPrefixText.setTypeface(ListActivity.textTypeface);
		holder.durationText.setTypeface(ListActivity.textTypeface);
		// durationText is filled and then hidden in this method.
		holder.durationText.setText(values.getTime()+"");
		holder.durationPrefixText.setVisibility(View.GONE);
		holder.durationText.setVisibility(View.GONE);
		// Consume touches so the progress area is not draggable
		holder.progressLayout.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		        return true;
		    }
		});
		// The no-op listener replaces any listener left on a reused row's seek bar.
		holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			
			}
		});
	}
	public void bindVideoItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.commentsText.setText(values.getComments() + "");
		holder.likesText.setText(values.getLikes() + "");
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.mediaLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_BIG;
		holder.sideLayout.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.infoText.setTypeface(ListActivity.textTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		holder.titleText.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.infoText.setVisibility(View.GONE);
		} else {
			try
			{
				int min=Integer.parseInt(values.getTime());
		        if(min>1)
		        {
		        	holder.infoText.setText(min + " " + context.getResources().getString(R.string.mins));
		        }
		        else if(min==1)
		        {
		        	// One and more than one both use R.string.mins, so no singular form is shown.
		        	holder.infoText.setText(min + " " + context.getResources().getString(R.string.mins));
		        }
			}catch (NumberFormatException e)
			{
				holder.infoText.setText(values.getTime() +  " " + context.getResources().getString(R.string.mins));
			}
			
			
		}
		holder.durationUnitText.setTypeface(ListActivity.textTypeface);
		holder.durationPrefixText.setTypeface(ListActivity.textTypeface);
		holder.durationText.setTypeface(ListActivity.textTypeface);
		holder.durationText.setText(values.getTime()+"");
		// Only a thumbnail value that is not empty or "NA" gets the width and height set below.
		if (values.getThumburl().equals("") || values.getThumburl().equals("NA")) {
			holder.thumbnailLayout.setVisibility(View.GONE);
		} else {
					
			holder.thumbnailLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_BIG;
			int videoheight;
			if(context.getResources().getBoolean(R.bool.isTablet)){
				// Tablets get a quarter of the media width and phones half, multiplied before the
				// integer division. For example, SCREEN_WIDTH 1080 and CONTROl_SIZE_BIG 120 give
				// 960, so the height is 240 on a tablet and 480 on a phone.
				videoheight = (4*(SCREEN_WIDTH - CONTROl_SIZE_BIG) / 16);
				
			}else{
				videoheight = (8*(SCREEN_WIDTH - CONTROl_SIZE_BIG) / 16);
			}
		
			holder.thumbnailLayout.getLayoutParams().height = videoheight;
			holder.thumbnailOverlay.getLayoutParams().height = videoheight;
		}
		// This overwrites the thumbnail URL on the DataVO itself, preferring the high thumb unless
		// it is empty or "NA", so later binds of the same item see the replaced value. The sizing
		// check above ran on the value from before this swap.
		if (!values.getHigh_thumb().equals("") && !values.getHigh_thumb().equalsIgnoreCase("NA")) {
            values.setThumburl(values.getHigh_thumb());
           }else {
            values.setThumburl(values.getLow_thumb());
           }
		// Visibility is decided here on the swapped URL, so a row sized above can still end up
		// hidden, or the reverse.
		if (values.getThumburl().equals("") || values.getThumburl().equalsIgnoreCase("NA") || values.getThumburl() == null || values.getThumburl().equalsIgnoreCase("null")) {
			holder.thumbnailLayout.setVisibility(View.GONE);
		} else {
			holder.thumbnailLayout.setVisibility(View.VISIBLE);
			holder.thumbnailImage.setVisibility(View.VISIBLE);
			// list_video_image_notloaded shows until the thumbnail arrives.
			Glide.with(context).load(values.getThumburl()).placeholder(R.drawable.list_video_image_notloaded).into(holder.thumbnailImage);
			holder.thumbnailImage.setAdjustViewBounds(true);
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Consume touches so the progress area is not draggable
		holder.progressLayout.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		        return true;
		    }
		});

		holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
			
			}
		});
		ClickBinder.setOnClickListener(holder.playView, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	public void bindSlidesItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.commentsText.setText(values.getComments() + "");
		holder.likesText.setText(values.getLikes() + "");
		holder.contentLayout.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.sideLayout.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.infoText.setTypeface(ListActivity.textTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		holder.firstSlideTitle.setTypeface(ListActivity.textTypeface);
		holder.secondSlideTitle.setTypeface(ListActivity.textTypeface);
		try
		{
		
		// Only the first two slides are read. With fewer than two, get throws and the catch ends
		// the block, so the first title may already be set while the second is left untouched.
		if(!((SlidesVO) values.get_slideList().get(0)).getSlideTitle().equals("")&&!((SlidesVO) values.get_slideList().get(0)).getSlideTitle().equalsIgnoreCase("NA"))
		{
			holder.firstSlideTitle.setText(((SlidesVO) values.get_slideList().get(0)).getSlideTitle());
		} else
		{
			holder.firstSlideTitle.setVisibility(View.GONE);
		}
		
		if(!((SlidesVO) values.get_slideList().get(1)).getSlideTitle().equals("")&&!((SlidesVO) values.get_slideList().get(1)).getSlideTitle().equalsIgnoreCase("NA"))
		{
			holder.secondSlideTitle.setText(((SlidesVO) values.get_slideList().get(1)).getSlideTitle());
		} else
		{
			holder.secondSlideTitle.setVisibility(View.GONE);
		}
		}
		catch(Exception e)
		{
		}
		holder.titleText.setText(contentTitle);
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.infoText.setVisibility(View.GONE);
		} else {
		
			try{
				
				int min=Integer.parseInt(values.getTime());
				
		
		        if(min>1)
		        {
		        	holder.infoText.setText(min+" "+context.getResources().getString(R.string.slides));
		        	
		        }
		        else if(min==1)
		        {
		        	holder.infoText.setText(min + " "+context.getResources().getString(R.string.slide));
		        }
				}catch (NumberFormatException e)
				{
					
					holder.infoText.setText(values.getTime() +  " "+ context.getResources().getString(R.string.slides));
				}
			// countText shows the raw time string, and the label is always the plural slides text,
			// even for a count of one.
			holder.countText.setText(values.getTime());
        	holder.countLabelText.setText(context.getResources().getString(R.string.slides));
		}
		
	}
	
}
