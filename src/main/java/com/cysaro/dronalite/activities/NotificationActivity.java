/*
 * Shows one piece of content opened from a notification as a single card with comment, like,
 * bookmark and recommendation actions. onCreate reads the content id from the intent extras, sets
 * up the header through onLoadFailed, and starts ContentLoadTask. That task fetches the content
 * JSON off the main thread. In onPostExecute it either hands an app_noti item to a web screen or
 * builds the card with bindCard. The card's listeners share contentData, userId, channelId and
 * sessionKey with the activity, and they write like and bookmark state to LocalDataStore before
 * reporting it to the server. A close-broadcast receiver is registered in onResume and
 * unregistered in onDestroy.
 */
package com.cysaro.dronalite.activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ViewHolder;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as its own click listener for the back section and the placeholder content view. Card
 * listeners are anonymous classes created in bindCard.
 */
public class NotificationActivity extends AbstractAppPauseActivity implements OnClickListener
{
	RelativeLayout topBarSection, backSection, convertViewContainer, rootLayout, topBar;
	View convertView;
	TextView categoryName;
	private GifImageView progressGif;
	public Typeface typeface;

	/**
	 * Null until handleResponse parses a content_json response. bindCard is always called with
	 * this same object, so data and contentData refer to one instance inside the card listeners.
	 */
	DataVO contentData;
	/**
	 * sessionKey holds the device id from AppState and is the key for both LocalDataStore lookups.
	 * contentId becomes null if the launching intent carries extras without a "cid" entry.
	 */
	String contentId="", userId="", sessionKey ="", channelId="";
	private FinishOnCloseReceiver finishReceiver;
	/**
	 * Set to 8% of the display height in onLoadFailed.
	 */
	int headerHeight = 0;
	private AppVO appVO;
	/**
	 * Taken from the "fromDownloads" extra, defaulting to false. It decides whether closing the
	 * screen sets result code 2001.
	 */
	boolean fromDownloads = false;
	SharedPreferences pauseResumePrefs;
	/**
	 * Backing list for RecommendedByAdapter. It is refilled from the card's recommended-by list
	 * just before each dialog is shown.
	 */
	public ArrayList<RecommendedByVO> recommendedByList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_screen);
		// appVO must be read before onLoadFailed runs, because that method dereferences it for the
		// header colour and style.
		appVO = AppState.getInstance().getMeta().getApplicationVO ();
		AppUiUtils.applyStatusBarColor(NotificationActivity.this);
		// Phones are locked to portrait; tablets, as flagged by the isTablet boolean resource,
		// keep free rotation.
		if(!getResources().getBoolean(R.bool.isTablet)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// The returned instance is not kept; the call only runs before the LocalDataStore lookups
		// below.
		EncryptedDbHelper.getInstance(this);
		finishReceiver = new FinishOnCloseReceiver();
		// sessionKey has to be assigned first, since both lookups that follow are keyed on it.
		sessionKey= AppState.getInstance().getDeviceId(this);
		userId = LocalDataStore.getInstance().getUserId(sessionKey);
		channelId = LocalDataStore.getInstance().getChannelId(sessionKey, this);
		recommendedByList = new ArrayList<>();

		// Binds and styles the header and container views. It must run before the task starts so
		// that progressGif and convertViewContainer exist when bindCard runs.
		onLoadFailed();
		// With no extras, no load is started and the screen shows only the header with its
		// progress view.
		if(getIntent()!=null){
			if(getIntent().getExtras()!=null){
				contentId = getIntent().getExtras().getString("cid");
				fromDownloads = getIntent().getExtras().getBoolean("fromDownloads",false);
				new ContentLoadTask(this).execute();
			}
		}
	}

	/**
	 * Finds the header views, applies appVO's colour and style, sizes the top bar, loads the logo
	 * and binds the back section and content placeholder to onClick. getHeaderStyle() is
	 * dereferenced without a null check, so appVO must supply a style.
	 */
	private void onLoadFailed(){
		typeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
		convertView = (View) findViewById(R.id.convertView);
		backSection = (RelativeLayout) findViewById(R.id.backSection);
		topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		convertViewContainer = (RelativeLayout) findViewById(R.id.convertViewContainer);
		topBar = (RelativeLayout) findViewById(R.id.topBar);
		categoryName = (TextView)  findViewById(R.id.categoryname);
		ImageThumbLayout logo = (ImageThumbLayout) findViewById(R.id.logo);
		progressGif = (GifImageView) findViewById(R.id.progress);
		ImageView backButton = (ImageView) findViewById(R.id.back);
        // The stored colour has no leading '#'. For example, "1A2B3C" is parsed as "#1A2B3C".
        // Values that are null, empty or the literal text "null" in any case leave the layout's
        // colour unchanged.
        if(appVO.getHeaderColor()!=null
                && !appVO.getHeaderColor().equals("")
                && !appVO.getHeaderColor().equalsIgnoreCase("null")){
            topBar.setBackgroundColor(Color.parseColor("#"+appVO.getHeaderColor()));
        }
        // "DARK", compared ignoring case, switches the back icon and title text to white so they
        // stay readable on a dark bar.
        if(appVO.getHeaderStyle().equalsIgnoreCase("DARK")){
            backButton.setImageResource(R.drawable.app_back_icon_white);
            categoryName.setTextColor(getResources().getColor(R.color.white));
        }
		Display display = getWindowManager().getDefaultDisplay();
		// The top bar is 8% of the display height. For a 1920 px tall display, 1920 * 0.08 =
		// 153.6, which is truncated to 153 px.
		int height = (int)(display.getHeight()*0.08);
		headerHeight = height;
		topBarSection.getLayoutParams().height = height;
		// The top bar icon URL is passed together with its file name without extension, and
		// R.drawable.topbar_logo is passed as the drawable resource.
		new ImageLoader(this).enqueueLoad(logo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0 , 0, 0, 296, false, R.drawable.topbar_logo,false);
		categoryName.setTypeface(typeface);
		backSection.setBackgroundResource(R.drawable.button_pressed);
		ClickBinder.bind(backSection, this);

		// This binds the placeholder found in the layout. bindCard later reassigns the convertView
		// field, but this click binding stays on the original placeholder view.
		ClickBinder.bind(convertView, this);

	}
	@Override
	public void onClick(View v)
	{
		// Dispatches on view id. Ids other than the two bound in onLoadFailed are ignored.
		switch (v.getId())
		{
			case R.id.backSection:
				onLoadStarted();
				break;
			case R.id.convertView:
				checkStoragePermission();


				break;
			default:
				break;
		}
	}
	@Override
	public void onBackPressed() {
		onLoadStarted();
		super.onBackPressed();
	}
	/**
	 * When opened from downloads, sets result code 2001 with a "data" extra before finishing, so
	 * the launching screen gets a result. Otherwise it only finishes.
	 */
	private void onLoadStarted(){
		if(fromDownloads){
			Intent intent = new Intent();
			intent.putExtra("data", "Data Received");
			setResult(2001,intent);
			finish();
		}else{
			finish();
		}
	}

	/**
	 * Publishes contentId and contentData to AppState, records the id in the "cidInfoPref"
	 * preferences, and opens the content. Position -1 is used because this screen has no list; the
	 * comment intents use the same "-1" for listItemPosition.
	 */
	private void checkStoragePermission(){
		AppState.getInstance().setUrl(contentId);
		AppState.getInstance().setCurrentData(contentData);
		Utils.saveSearchPreferences(this, getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), contentId, "", -1, null);
		Utils.openContent(convertView, contentData, -1, this,true);
	}

	/**
	 * Inflates a layout chosen by the content type into convertViewContainer and fills a
	 * ViewHolder with the views that layout has. It then adds the shared header and footer views,
	 * lets JsonServices.bindItemView populate them, and attaches the action listeners.
	 * TypeEnumaration.valueOf throws IllegalArgumentException for a type name it lacks. That
	 * exception reaches the catch in handleResponse, so no card is built and the progress view
	 * stays visible.
	 */
	private void bindCard(DataVO data)
	{

		ViewHolder viewHolder = new ViewHolder();

		LayoutInflater inflater = LayoutInflater.from(this); 
		JsonServices contentService = new JsonServices(this);

		ImageLoader loader = new ImageLoader(this);
		DisplayMetrics dis = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dis);
		// densityHeight and scalefactor are computed here; only dswidth, imagemargin, appsize and
		// topBarSectionHeight are passed to bindItemView.
		int densityHeight = dis.heightPixels;

		int scalefactor =Utils.scaleForDensity(this, 5);
		int dswidth=getWindowManager().getDefaultDisplay().getWidth();

		int imagemargin = Utils.scaleForDensity(this, 45);
		int appsize = Utils.scaleForDensity(this, 35);
		int topBarSectionHeight =  Utils.scaleForDensity(this, 38);
		// The type is upper-cased before lookup, so "article" and "ARTICLE" both select ARTICLE.
		Utils.TypeEnumaration enumvalue = Utils.TypeEnumaration.valueOf(data.getType().toUpperCase());

		switch (enumvalue)
		{
			case TEXT:


				// inflate with a root and attachToRoot set to true returns the root itself.
				// convertView therefore becomes convertViewContainer, and every later findViewById
				// searches the whole container.
				convertView = inflater.inflate(R.layout.listlayout_text, convertViewContainer, true);

				viewHolder.tvSixth = (TextView) convertView.findViewById(R.id.adminMessage);

				break;
			// S and FORM share the survey layout and the same holder fields.
			case S:
			case FORM:

				convertView = inflater.inflate(R.layout.listlayout_survey, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);
				viewHolder.thumbRight = (ImageThumbLayout) convertView.findViewById(R.id.notiAppIcon);
				viewHolder.ivFirst = (ImageView) convertView.findViewById(R.id.topVertical);
				viewHolder.ivSecond = (ImageView) convertView.findViewById(R.id.middleVertical);
				viewHolder.ivThird = (ImageView) convertView.findViewById(R.id.bottomVertical);
				viewHolder.layoutRowSix = (RelativeLayout) convertView.findViewById(R.id.seperatorLine);
				break;

			case Q:

				convertView = inflater.inflate(R.layout.listlayout_quiz, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.no_of_Questions);
				viewHolder.tvSubtitle = (TextView) convertView.findViewById(R.id.questionsText);
				break;

			case AUDIO:

				convertView = inflater.inflate(R.layout.listlayout_audio, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);

				viewHolder.layoutContent = (RelativeLayout) convertView.findViewById(R.id.playButtonSection);
				viewHolder.layoutActions = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
				viewHolder.tvLabelOne = (TextView) convertView.findViewById(R.id.buffering);
				viewHolder.tvLabelTwo = (TextView) convertView.findViewById(R.id.progressText);
				viewHolder.tvLabelThree = (TextView) convertView.findViewById(R.id.duration);
				viewHolder.ivBadge = (ImageView) convertView.findViewById(R.id.btnPlayAudio);
				// The play section gets an empty click listener here, before bindItemView runs.
				ClickBinder.bind(viewHolder.layoutContent, new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

					}
				});

				viewHolder.progressLoading = (ProgressBar) convertView.findViewById(R.id.progressbar);
				viewHolder.seekProgress = (SeekBar) convertView.findViewById(R.id.seekbar);

				break;

			case V:

				convertView = inflater.inflate(R.layout.listlayout_video, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);
				viewHolder.layoutContent = (RelativeLayout) convertView.findViewById(R.id.playButtonSection);
				viewHolder.layoutActions = (RelativeLayout) convertView.findViewById(R.id.seekbarSection);
				viewHolder.tvLabelOne = (TextView) convertView.findViewById(R.id.buffering);
				viewHolder.tvLabelTwo = (TextView) convertView.findViewById(R.id.progressText);
				viewHolder.tvLabelThree = (TextView) convertView.findViewById(R.id.duration);
				viewHolder.ivBadge = (ImageView) convertView.findViewById(R.id.play);
				ClickBinder.bind(viewHolder.layoutContent, new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{

					}
				});
				viewHolder.progressLoading = (ProgressBar) convertView.findViewById(R.id.progressbar);
				viewHolder.seekProgress = (SeekBar) convertView.findViewById(R.id.seekbar);
				viewHolder.layoutBack = (RelativeLayout) convertView.findViewById(R.id.imagelayout);

				viewHolder.thumbLeft = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				viewHolder.ivPlay = (ImageView) convertView.findViewById(R.id.btnFullScreen);
				viewHolder.layoutPlayer = (RelativeLayout) convertView.findViewById(R.id.thumbImageSection);

				break;

			case IG:

				convertView = inflater.inflate(R.layout.listlayout_imagegallery, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);

				viewHolder.layoutBack = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				viewHolder.thumbLeft = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				viewHolder.layoutFrame = (FrameLayout) convertView.findViewById(R.id.imageGallerySection);
				break;

			case P:

				convertView = inflater.inflate(R.layout.listlayout_presentation, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth= (TextView) convertView.findViewById(R.id.thumbTitle);	

				viewHolder.tvDuration = (TextView) convertView.findViewById(R.id.listSlide1_Title);
				viewHolder.tvPosition = (TextView) convertView.findViewById(R.id.listSlide2_Title);
				break;
			case PDF:

				convertView = inflater.inflate(R.layout.listlayout_pdf, convertViewContainer, true);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);
				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);
				break;

			// Four types share the web article layout. This is the only branch that stores the
			// holder as the view's tag.
			case NOTIFICATION:
			case N:
			case ARTICLE:
			case EMBED:

				convertView = inflater.inflate(R.layout.listlayout_webarticle_new, convertViewContainer, true);

				viewHolder.layoutBack = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
				viewHolder.layoutMiddle = (RelativeLayout) convertView.findViewById(R.id.textLinkSection);
				viewHolder.layoutLower = (RelativeLayout) convertView.findViewById(R.id.minsReadSection);
				viewHolder.viewSpacer = convertView.findViewById(R.id.overlay_list_image);

				viewHolder.tvSecond = (TextView) convertView.findViewById(R.id.minsAgo);

				viewHolder.tvFourth = (TextView) convertView.findViewById(R.id.minsReadOverlay);
				viewHolder.tvSixth = (TextView) convertView.findViewById(R.id.adminMessage);
				viewHolder.thumbLeft = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);

				viewHolder.tvEighth = (TextView) convertView.findViewById(R.id.thumbTitle);	
				viewHolder.tvNinth = (TextView) convertView.findViewById(R.id.thumbLink);
				viewHolder.ivFirst = (ImageView) convertView.findViewById(R.id.topVertical);
				viewHolder.ivSecond = (ImageView) convertView.findViewById(R.id.middleVertical);
				viewHolder.ivThird = (ImageView) convertView.findViewById(R.id.bottomVertical);
				viewHolder.layoutPlayer = (RelativeLayout) convertView.findViewById(R.id.thumbImageSection);

				convertView.setTag(viewHolder);

				break;

			// Any other type still inflates the article layout so the shared lookups below find
			// their ids. Because convertView is the container, GONE hides the whole card area.
			default:

				convertView = inflater.inflate(R.layout.listlayout_webarticle_new, convertViewContainer, true);
				convertView.setVisibility(View.GONE);
				break;
		}
		// Every inflated layout must contain these ids, because several of the views are
		// dereferenced below without null checks.
		viewHolder.layoutHeader = (RelativeLayout) convertView.findViewById(R.id.headerSection);

		viewHolder.ivBanner = (ImageView) convertView.findViewById(R.id.listEndIndicator);

		viewHolder.ivTrailing = (ImageView) convertView.findViewById(R.id.read_unread_overlay);

		viewHolder.layoutTop = (RelativeLayout) convertView.findViewById(R.id.deleteCardSecton);
		viewHolder.tvTenth = (TextView) convertView.findViewById(R.id.hoursAgo);
		viewHolder.layoutRowOne = (RelativeLayout) convertView.findViewById(R.id.recommendUserLayout);
		// When AppState reports syncing, the time label and the recommend and comment-by views are
		// bound. Otherwise the delete section and time label are simply hidden.
		if (AppState.getInstance().isSyncing())
		{
			// Notification items hide the time label and the delete section even while syncing.
			if(data.isNotification()){
				viewHolder.tvTenth.setVisibility(View.GONE);
				viewHolder.layoutTop.setVisibility(View.GONE);
			}

			viewHolder.layoutSectionTwo = (RelativeLayout) convertView.findViewById(R.id.commentByLayoutUser);
			viewHolder.layoutRowTwo = (RelativeLayout) convertView.findViewById(R.id.containerLayout);
			// images
			viewHolder.layoutRowThree = (RelativeLayout) convertView.findViewById(R.id.userImageSection1);
			viewHolder.layoutRowFour = (RelativeLayout) convertView.findViewById(R.id.userImageSection2);
			viewHolder.layoutRowFive = (RelativeLayout) convertView.findViewById(R.id.commentByUserImageSection);
			viewHolder.dividerBottom = convertView.findViewById(R.id.recommendSeperator);
			viewHolder.thumbFirst = (ImageThumbLayout) convertView.findViewById(R.id.userImage1);
			viewHolder.thumbSecond = (ImageThumbLayout) convertView.findViewById(R.id.userImage2);
			viewHolder.thumbThird = (ImageThumbLayout) convertView.findViewById(R.id.commentByUserImage);

			viewHolder.tvCaption = (TextView) convertView.findViewById(R.id.recommend_user_plus_count);
			viewHolder.ivCaption = (ImageView) convertView.findViewById(R.id.imgRecommend);
			viewHolder.tvFooterNote = (TextView) convertView.findViewById(R.id.txtComment);

			// An empty modify date hides the time label. Any other value is shown as relative time
			// through Utils.getTimeAgo. A null date would throw here.
			if(!data.getModify_date().equals("")) {
				viewHolder.tvTenth.setText(Utils.getTimeAgo(this, data.getModify_date()));
			}else{
				viewHolder.tvTenth.setVisibility(View.GONE);
			}
		}
		else
		{
			viewHolder.layoutTop.setVisibility(View.GONE);
			viewHolder.tvTenth.setVisibility(View.GONE);
		}

		viewHolder.layoutFooter = (RelativeLayout) convertView.findViewById(R.id.likesCommentSection);
		viewHolder.tvFirst = (TextView) convertView.findViewById(R.id.commentsText);
		viewHolder.tvFifth = (TextView) convertView.findViewById(R.id.LikesText);

		viewHolder.layoutLinear = (LinearLayout) convertView.findViewById(R.id.bottomLinearLayout);
		viewHolder.layoutEnd = (RelativeLayout) convertView.findViewById(R.id.commentSection);
		viewHolder.layoutExtraX = (RelativeLayout) convertView.findViewById(R.id.likeSection);
		viewHolder.ivIconLeft = (ImageView) convertView.findViewById(R.id.btnBookmark);
		viewHolder.ivIconRight = (ImageView) convertView.findViewById(R.id.btnLike);
		viewHolder.layoutExtraY = (RelativeLayout) convertView.findViewById(R.id.bookmarkSection);
		viewHolder.layoutExtraZ = (RelativeLayout) convertView.findViewById(R.id.recommendSection);
		viewHolder.layoutSectionOne = (RelativeLayout) convertView.findViewById(R.id.newBottomBarLayout);
		viewHolder.dividerTop = convertView.findViewById(R.id.seperator);
		// Each tappable section gets the pressed-state background so taps show feedback.
		viewHolder.layoutEnd.setBackgroundResource(R.drawable.button_pressed);
		viewHolder.layoutExtraZ.setBackgroundResource(R.drawable.button_pressed);
		viewHolder.layoutExtraX.setBackgroundResource(R.drawable.button_pressed);
		viewHolder.layoutExtraY.setBackgroundResource(R.drawable.button_pressed);
		viewHolder.layoutFooter.setBackgroundResource(R.drawable.button_pressed);
		viewHolder.layoutTop.setBackgroundResource(R.drawable.button_pressed);
		// These labels use the typeface held in ListActivity.robotoLight, not this activity's own
		// typeface field.
		viewHolder.tvFirst.setTypeface(ListActivity.robotoLight);
		viewHolder.tvFifth.setTypeface(ListActivity.robotoLight);
		viewHolder.tvTenth.setTypeface(ListActivity.robotoLight);
		viewHolder.ivBanner.setVisibility(View.VISIBLE);
		// bindItemView runs after the holder is filled and before the overrides below. The counts
		// visibility and the like and bookmark icons set afterwards therefore take precedence over
		// whatever it set.
		contentService.bindItemView(convertView, data, data.getType(), loader, this,
				AppState.getInstance().isSyncing(), viewHolder,dswidth,imagemargin,appsize,topBarSectionHeight);

		// if card has likes and comments counts then show bottom bar. else hide it. 
		if ((data.getLikes() > 0) || (data.getComments() > 0))
		{
			viewHolder.layoutFooter.setVisibility(View.VISIBLE);
		}else
		{
			// INVISIBLE rather than GONE keeps the footer's space, so the card keeps the same
			// height whether or not it has counts.
			viewHolder.layoutFooter.setVisibility(View.INVISIBLE);
		}

		// A footer tap opens the comments screen with request code 10. The counts are sent as
		// strings and listItemPosition is "-1". If startActivityForResult throws, the same intent
		// is started without a result.
		ClickBinder.bind(viewHolder.layoutFooter, new OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);

				// userId is read again from LocalDataStore on each tap, so the latest stored value
				// is sent rather than the one read in onCreate.
				userId = LocalDataStore.getInstance().getUserId(sessionKey);
				AppState.getInstance().setUrl(data.getCid());
				AppState.getInstance().setCurrentData(contentData);
				intent.putExtra("uid", userId);
				intent.putExtra("cid", AppState.getInstance().getUrl());

				intent.putExtra("channel_id", channelId);
				intent.putExtra("likesCount", ""+data.getLikes());
				intent.putExtra("commentsCount", ""+data.getComments());
				intent.putExtra("listItemPosition", "-1");
				try {
					startActivityForResult(intent, 10);
				} catch (Exception e){
					startActivity(intent);
				}
			}
		});
		// The bookmark and like icons come from LocalDataStore, not from the flags parsed into
		// contentData, so local taps made earlier win over the server copy.
		if(LocalDataStore.getInstance().isBookmarked(contentData.getCid())){
			viewHolder.ivIconLeft.setImageResource(R.drawable.bookmark_filled_blue);
		}else{
			viewHolder.ivIconLeft.setImageResource(R.drawable.list_bookmark);
		}

		if(LocalDataStore.getInstance().isFavourite(contentData.getCid())){
			viewHolder.ivIconRight.setImageResource(R.drawable.like_filled_red);
		}else{
			viewHolder.ivIconRight.setImageResource(R.drawable.detail_likes);
		}

		// Sends the same extras as the footer tap. It adds FLAG_ACTIVITY_NEW_TASK, and adds
		// FLAG_ACTIVITY_MULTIPLE_TASK only when AppState reports no ad is shown.
		ClickBinder.bind(viewHolder.layoutEnd, new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent_one = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);

				userId = LocalDataStore.getInstance().getUserId(sessionKey);
				AppState.getInstance().setUrl(data.getCid());
				AppState.getInstance().setCurrentData(contentData);
				intent_one.putExtra("uid", userId);
				intent_one.putExtra("cid", AppState.getInstance().getUrl());

				intent_one.putExtra("channel_id", channelId);
				intent_one.putExtra("likesCount", ""+data.getLikes());
				intent_one.putExtra("commentsCount", ""+data.getComments());
				intent_one.putExtra("listItemPosition", "-1");
				intent_one.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if(!AppState.getInstance().isAdShown()){
					intent_one.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				}
				try {
					startActivityForResult(intent_one, 10);
				} catch (Exception e){
					startActivity(intent_one);
				}
			}
		});

		// Opens the user list for this content, passing the cid under "ContentId".
		ClickBinder.bind(viewHolder.layoutExtraZ, new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NotificationActivity.this, UserListActivity.class);
				intent.putExtra("ContentId", contentData.getCid());
				startActivity(intent);


			}
		});

		// Toggles the like. Liked content with 3 likes becomes 2 likes with status 0. Unliked
		// content with 3 likes becomes 4 with status 1. The clamp keeps a count already at 0 from
		// going to -1. The icon is updated first, then local state is saved, then a "setLike"
		// report is started.
		ClickBinder.bind(viewHolder.layoutExtraX, new OnClickListener() {

			// Only holds the intermediate count during one tap; it is overwritten from contentData
			// each time.
			long likeCount;

			@Override
			public void onClick(View v) {
				int likeStatus = 1;
				if(LocalDataStore.getInstance().isFavourite(contentData.getCid())){
					viewHolder.ivIconRight.setImageResource(R.drawable.detail_likes);
					contentData.setFav(false);
					likeCount = contentData.getLikes();
					likeCount = likeCount-1;
					likeCount = likeCount>=0?likeCount:0;
					contentData.setLikes(likeCount);
					likeStatus = 0;
				}else{
					viewHolder.ivIconRight.setImageResource(R.drawable.like_filled_red);
					contentData.setFav(true);
					likeCount = contentData.getLikes();
					likeCount = likeCount+1;
					likeCount = likeCount>=0?likeCount:0;
					contentData.setLikes(likeCount);
				}
				// The long count is cast to int for local storage, so counts above
				// Integer.MAX_VALUE would wrap.
				LocalDataStore.getInstance().saveBookmarkState(contentData.getCid(), likeStatus,(int) contentData.getLikes());
				Utils.startReportTask(NotificationActivity.this, contentData.getCid(), userId, channelId, likeStatus+"", "setLike");
			}
		});
		// Toggles the bookmark. Local state and icon change first. Then a request is posted to
		// "Community.aspx" with code 276 and position -1. The body is
		// {"type":"setBookmark","data":{"channel_id","uid","cid","bookmark_status"}}, with status
		// "0" to remove and "1" to add.
		ClickBinder.bind(viewHolder.layoutExtraY, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(LocalDataStore.getInstance().isBookmarked(contentData.getCid())){
					viewHolder.ivIconLeft.setImageResource(R.drawable.list_bookmark);
					contentData.setBookMarked(false);
					LocalDataStore.getInstance().saveBookmarked(contentData.getCid(), 0);

					String req = "";
					try {
						JSONObject obj = new JSONObject();
						obj.put("type", "setBookmark");
						JSONObject dataObj = new JSONObject();
						dataObj.put("channel_id", channelId);
						dataObj.put("uid", userId);
						dataObj.put("cid", contentData.getCid());
						dataObj.put("bookmark_status", "0");
						obj.put("data", dataObj);

						req = obj.toString();
						Utils.logWithLevel("d", "request json", "=="+req);

					}catch (Exception e){
						Utils.logException(e, "buildCard", "NotificationActivity");
					}


					Utils.startContentTask(contentData, NotificationActivity.this, req, "Community.aspx", 276, -1);
				}else{
					viewHolder.ivIconLeft.setImageResource(R.drawable.bookmark_filled_blue);
					contentData.setBookMarked(true);
					LocalDataStore.getInstance().saveBookmarked(contentData.getCid(), 1);
					String req = "";
					try {
						JSONObject obj = new JSONObject();
						obj.put("type", "setBookmark");
						JSONObject dataObj = new JSONObject();
						dataObj.put("channel_id", channelId);
						dataObj.put("uid", userId);
						dataObj.put("cid", contentData.getCid());
						dataObj.put("bookmark_status", "1");
						obj.put("data", dataObj);

						req = obj.toString();
						Utils.logWithLevel("d", "request json", "=="+req);

					}catch (Exception e){
						Utils.logException(e, "buildCard", "NotificationActivity");
					}

					Utils.startContentTask(contentData, NotificationActivity.this, req, "Community.aspx", 276, -1);
				}
			}
		});
		ClickBinder.bind(viewHolder.layoutTop, new OnClickListener() {
			@Override
			public void onClick(View v) {


			}
		});

		// The recommend-user row is only wired while syncing, matching the branch above that
		// looked up its child views.
		if (AppState.getInstance().isSyncing()) {
			ClickBinder.bind(viewHolder.layoutRowOne, new OnClickListener() {
				@Override
				public void onClick(View v) {

					// For notification items, the row opens the comments screen with commentsCount
					// fixed to "1". For other items it shows the recommended-by dialog.
					if(data.isNotification()){
						Intent intent_one = new Intent(NotificationActivity.this, CommentsDialogThemeActivity.class);

						userId = LocalDataStore.getInstance().getUserId(sessionKey);
						AppState.getInstance().setUrl(data.getCid());
						AppState.getInstance().setCurrentData(contentData);
						intent_one.putExtra("uid", userId);
						intent_one.putExtra("cid", AppState.getInstance().getUrl());

						intent_one.putExtra("channel_id", channelId);
						intent_one.putExtra("likesCount", ""+data.getLikes());
						intent_one.putExtra("commentsCount", "1");
						intent_one.putExtra("listItemPosition", "-1");
						intent_one.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(!AppState.getInstance().isAdShown()){
							intent_one.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						}
						try {
							startActivityForResult(intent_one, 10);
						} catch (Exception e){
							startActivity(intent_one);
						}
					}else {
						// The list is cleared before copying, so repeated taps do not duplicate
						// entries. The adapter reads this shared list directly.
						recommendedByList.clear();
						for (int i = 0; i < data.getRecommendedBYList().size(); i++) {
							recommendedByList.add(data.getRecommendedBYList().get(i));
						}
						showRecommendedDialog(contentData.getCid(), -1);
					}
				}
			});
		}

		// The progress view is hidden only here, so it stays visible if any earlier step in
		// bindCard throws.
		progressGif.setVisibility(View.GONE);
		// Applies to article, embed and n types whose thumbnail URL is "", "NA" or "null"
		// (case-insensitive); the notification type is not included. The header shrinks to 135
		// scaled units when the minsAgo label is visible and 120 otherwise. The reading-time row
		// is removed, and the text link section is stretched to fill its parent.
		if((data.getThumburl().equals("") || data.getThumburl().equalsIgnoreCase("NA") || data.getThumburl().equalsIgnoreCase("null")) &&
				(data.getType().equalsIgnoreCase("article") || data.getType().equalsIgnoreCase("embed") || data.getType().equalsIgnoreCase("n"))) {
			if(viewHolder.tvSecond.getVisibility() == View.VISIBLE){
				viewHolder.layoutHeader.getLayoutParams().height = Utils.scaleForDensity(this, 135);
			}else{
				viewHolder.layoutHeader.getLayoutParams().height = Utils.scaleForDensity(this, 120);

			}
			viewHolder.layoutLower.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			viewHolder.layoutMiddle.setLayoutParams(params);
		}
	}

	/**
	 * Shows a titleless dialog listing recommendedByList. It is sized to 93% of the display width
	 * and 65% of its height. For a 1080x1920 display that is 1004 by 1248 px, with a 153 px title
	 * bar and a 153 px wide close section. Any exception is logged and no dialog is shown.
	 */
	public void showRecommendedDialog(final String contentId, final int listposition){
		try {

			final Dialog dialog = new Dialog(NotificationActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.reshared_author_list_dialog);

			ListView list = (ListView) dialog.findViewById(R.id.rald_listview);
			RelativeLayout close_section = (RelativeLayout) dialog.findViewById(R.id.rald_close_section_lay);
			RelativeLayout title_section = (RelativeLayout) dialog.findViewById(R.id.rald_topbar_Layout);
			TextView txtView = (TextView) dialog
					.findViewById(R.id.title);
			txtView.setText(getResources().getString(R.string.Title_Recommended_by));
			txtView.setTypeface(typeface);

			Display defaultDisplay = getWindowManager().getDefaultDisplay();
			int width = defaultDisplay.getWidth();
			int height = defaultDisplay.getHeight();

			WindowManager.LayoutParams params = new WindowManager.LayoutParams();

			// The window's existing attributes are copied first, so only width and height change
			// when they are set back.
			params.copyFrom(dialog.getWindow().getAttributes());
			params.width = (int) (width - width * 0.07);
			params.height = (int) (height - height * 0.35);

			dialog.getWindow().setAttributes(params);
			title_section.getLayoutParams().height = (int) (height * 0.08);
			close_section.getLayoutParams().width = (int) (height * 0.08);
			// A fresh adapter is made for each dialog; it reads recommendedByList at display time.
			RecommendedByAdapter listAdapter = new RecommendedByAdapter();
			list.setAdapter(listAdapter);

			close_section.setBackgroundResource(R.drawable.button_pressed);

			ClickBinder.bind(close_section, new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} catch (Exception e) {

			Utils.logException(e, "createResharedAuthorListDialog", "NotificationActivity");
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the receiver that requestStoragePermission registers in onResume.
		Utils.unregisterLocalReceiver(this, finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// Reports time spent before the activity pauses; onResume restarts the timer with
		// Utils.startAppTimer.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onResume() {

		// The timer restart and resume handling run before super.onResume, followed by the
		// receiver registration.
		Utils.startAppTimer();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(this,pauseResumePrefs);
		requestStoragePermission();
		super.onResume();

	}

	/**
	 * Registers finishReceiver for the "finish_all_activities_close_app" action with priority 1
	 * through Utils.registerLocalReceiver. Any exception during registration is ignored.
	 */
	private void requestStoragePermission(){
		try{
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, finishReceiver);
		}catch (Exception e){
		}
	}

	/**
	 * Finishes this screen when the app-wide close broadcast arrives.
	 */
	private class FinishOnCloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("finish_all_activities_close_app")) {
					finish();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads the notified content by its id and shows it as a card.
	 */
	public class ContentLoadTask extends
			AsyncTask<Void, Void, String> {
		JsonServices contentService;
		Context context;

		/**
		 * Each task builds its own JsonServices from the given context. Here that context is the
		 * activity, so later notifications and toasts use it.
		 */
		private ContentLoadTask(Context cntx) {
			context = cntx;
			contentService = new JsonServices(cntx);

		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					JSONObject request = null;
					request = Utils.buildShortJson(context, contentId);
					response = contentService.sendApiRequest(request.toString(),
							"contentaction.aspx",9065);
					Utils.logWithLevel("e", "Short Json Response:", response);
					// The result is "offline" or "timedout" as passed through, the raw body
					// otherwise, or "timedout" when the request throws. With no network it is "offline"
					// and no request is made.
					if (response == null || response.equals("offline")
							|| response.equals("timedout")) {
						if (response != null && response.equals("offline")) {
							return "offline";
						} else if (response != null
								&& response.equals("timedout")) {
							return "timedout";
						}
					}
				} catch (Exception ex) {
					Utils.logException(ex, "doInBackground", "NotificationActivity");
					// A failed request is reported as "timedout", so handleResponse shows the
					// timeout message instead of nothing.
					response = "timedout";
				}
			} else {
				return "offline";
			}
			// A null response from sendApiRequest is returned as null, and handleResponse then
			// shows neither a card nor a message.
			return response;

		}

		@Override
		public void onPostExecute(String response) {
			// Runs on the main thread, which is why handleResponse can build views through
			// bindCard.
			handleResponse(response);

		}

		/**
		 * "offline" and "timedout" raise a system notification. For a JSON body, "resp" is checked
		 * before "content_json", so a body with both is treated as a status reply. Codes "0", "1"
		 * and "2" map to server unreachable, invalid request and content not found; any other code
		 * shows nothing.
		 */
		public void handleResponse(String response) {
			try {
				if (response != null && response.equals("offline")) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage), context
									.getResources().getString(
											R.string.no_connectivity), 1, 0, false, "");
				} else if (response != null && response.equals("timedout")) {
					NotificationHelper
							.sendNotification(
									context,
									context.getResources().getString(
											R.string.systemmessage),
									context.getResources()
											.getString(
													R.string.connection_timeout_exception), 1, 0, false, "");
				} else {
					if (response != null) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj.has("resp")) {
								String resp = obj.optString("resp");
								if (resp.equalsIgnoreCase("0")) {
									NotificationHelper.sendNotification(context,
											context.getResources().getString(
													R.string.systemmessage),
											context.getResources().getString(
													R.string.server_unreachable), 1, 0, false, "");
								} else if (resp.equalsIgnoreCase("1")) {
									NotificationHelper.sendNotification(context,
											context.getResources().getString(
													R.string.systemmessage),
											context.getResources().getString(
													R.string.invalid_request), 1, 0, false, "");
								} else if (resp.equalsIgnoreCase("2")) {
									NotificationHelper.sendNotification(context,
											context.getResources().getString(
													R.string.systemmessage),
											context.getResources().getString(
													R.string.content_not_found), 1, 0, false,"");
								}
							} else if (obj.has("content_json")) {
								JSONObject jsonObj = obj
										.getJSONObject("content_json");
								// The content JSON is parsed with AppState's content map and the
								// cid inside content_json, not the contentId from the intent.
								contentData = contentService
										.parseContent(AppState.getInstance().getContent()
												.getMap(), jsonObj,
												jsonObj.optString("cid"),
												false, true,
												false, "", "Push_Notification_Content_Showing");
								// An app_noti item with an empty app id only shows a toast and
								// leaves the screen open. Otherwise it opens ActionButtonWebview
								// with the app id, noti id and the launching intent, then finishes
								// this screen.
								if(contentData.getTextSubtype().equalsIgnoreCase("app_noti")){
									if(contentData.getAppId().equals("")){
										Toast.makeText(context, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
									}else{
										Utils.startActionButtonScreen(context, ActionButtonWebview.class, contentData.getAppId(), contentData.getNotiId(), getIntent());
										finish();
									}
								}else{
									bindCard(contentData);
								}
							}
						} catch (Exception ex) {
							// Parse and bind errors are logged, and the screen is left with only
							// its header and progress view.
							Utils.logException(ex, "", "");
						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Adapts recommendedByList for the recommended-by dialog. Item ids are simply the row
	 * positions.
	 */
	private class RecommendedByAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater
				.from(NotificationActivity.this);
		ImageLoader imgloader = new ImageLoader(NotificationActivity.this);

		public RecommendedByAdapter() {

		}

		@Override
		public int getCount() {
			return recommendedByList.size();
		}

		@Override
		public Object getItem(int position) {
			return recommendedByList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			try {
				final RecommendedByVO recomMapInfo = (RecommendedByVO) getItem(position);

				// A new row is inflated on every call, replacing the convertView passed in.
				convertView = inflater.inflate(R.layout.comments_item_layout, null);

				TextView userCommentText = (TextView) convertView.findViewById(R.id.user_commentText);

				TextView commentHour = (TextView) convertView.findViewById(R.id.hoursAgo);
				RelativeLayout commentDelete = (RelativeLayout) convertView.findViewById(R.id.commentSection);

				commentHour.setVisibility(View.GONE);

				View seperator_line = (View) convertView.findViewById(R.id.listSeperator);
				// The separator is hidden on the last row only, so the list does not end with a
				// line.
				if (position == recommendedByList.size() - 1) {
					seperator_line.setVisibility(View.GONE);
				}

				ImageThumbLayout thumbImage = (ImageThumbLayout) convertView.findViewById(R.id.imageicon);
				RelativeLayout thumbImageContainer = (RelativeLayout) convertView.findViewById(R.id.imageLayout);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, (R.id.imageLayout));
				commentDelete.setLayoutParams(params);
				commentDelete.setPadding(Utils.scaleForDensity(NotificationActivity.this, 10), 0, 0, Utils.scaleForDensity(NotificationActivity.this, 10));

				// The thumbnail side is the scaled 64 minus 20 raw pixels. If
				// Utils.scaleForDensity returns 192, the container and image are both 172 px
				// square.
				int orginalWidth = Utils.scaleForDensity(NotificationActivity.this, 64);

				thumbImageContainer.getLayoutParams().width = orginalWidth - 20;
				thumbImageContainer.getLayoutParams().height = orginalWidth - 20;

				thumbImage.getLayoutParams().width = orginalWidth - 20;
				thumbImage.getLayoutParams().height = orginalWidth - 20;

				thumbImage.setVisibility(View.VISIBLE);

				userCommentText.setTypeface(typeface);
				commentHour.setTypeface(typeface);

				userCommentText.setText(recomMapInfo.getRecomm_user_name());

				thumbImage.setAdjustViewBounds(true);
				thumbImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Glide shows default_profile until the profile image at the given URL loads.
				Glide.with(NotificationActivity.this).load(recomMapInfo.getRecomm_user_profile_url()).placeholder(R.drawable.default_profile).into(thumbImage);

				ClickBinder.bind(convertView, new OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			} catch (Exception e) {

				Utils.logException(e, "getView", "NotificationActivity");
			}
			// If an exception occurred after inflation, the partly bound row is returned; if it
			// occurred before, the passed-in view is returned.
			return convertView;
		}
	}
}
