/*
 * Shows one slide, picked by the position argument from the slide list held in AppState. A slide
 * has a title, either plain description text or an HTML body in a WebView, and an optional header
 * image that opens a zoom screen when tapped. The fragment also drives the host activity's top bar
 * and bottom button bar: taps toggle them, vertical drags hide or show them, and size changes of
 * the scroll view bring them back when the end marker or the title is in view. toggleBars and
 * SlideTouchListener both treat topBar's visibility as the shared state for both bars.
 */
package com.cysaro.dronalite.Fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ImageZoomActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MyCustomListView;
import com.cysaro.dronalite.custom.TapAwareRelativeLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.SlidesVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.OnSizeChangedListener;
import app.helpers.ClickBinder;

import java.io.File;
import java.util.ArrayList;

public class SlideFragment extends Fragment {
	public TextView titleView;
	ImageThumbLayout imageThumb;
	Typeface lightTypeface;
	Typeface regularTypeface;
	Typeface boldTypeface;
	ArrayList<SlidesVO> slides = new ArrayList<>();
	/**
	 * Set in onCreateView from AppState's current slide list.
	 */
	public SlidesVO slide;
	private ImageLoader imageLoader;
	/**
	 * These bar views belong to the host activity's layout, not to this fragment's, and are looked
	 * up through getActivity.
	 */
	private RelativeLayout topBarSection;
	private RelativeLayout topBar;
	private LinearLayout bottomBarContainer;
	private ImageView descriptionEndPoint;
	private TapAwareRelativeLayout tapAwareLayout;
	/**
	 * Scroll container for the slide; its touch listener and its size-change listener both drive
	 * the bars.
	 */
	private MyCustomListView scrollView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader(getActivity());

		lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_light.ttf");

		regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "roboto_regular.ttf");

		boldTypeface = Typeface.createFromAsset(getActivity().getAssets(), "robotocondensedbold.ttf");
		for (int i= 0;i<5;i++){
			SlidesVO slidesVO = new SlidesVO();
			slidesVO.setSlideText("SlideText"+i);
			slidesVO.setSlideTitle("SlideTitle"+i);
			slides.add(slidesVO);
		}


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is returned even if setup below fails, so a bad slide still shows the bare
		// layout.
		View view = inflater.inflate(R.layout.slidescreen, container, false);
		try{
			// Any exception in this block is caught at its end and only logged.
			int i = getArguments().getInt("position");
			int screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
			int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
			// Media height keeps a 16:9 ratio of the screen width and is halved on tablets. With
			// integer division, a width of 1080 gives 1080 * 9 / 16 = 607, or 303 on a tablet.
			int mediaHeight = screenWidth * 9 / 16;
			boolean isTablet = getResources().getBoolean(R.bool.isTablet);
			if (isTablet){
				mediaHeight = (screenWidth * 9 / 16 / 2);
			}else {
				mediaHeight = (screenWidth * 9 / 16);
			}
			// position indexes AppState's current slide list; an out-of-range value throws and is
			// caught below.
			slide = (SlidesVO) AppState.getInstance().getCurrentData().get_slideList().get(i);

			titleView = (TextView) view.findViewById(R.id.title);
			TextView descriptionView = (TextView) view.findViewById(R.id.description);
			WebView descriptionWebview = (WebView) view.findViewById(R.id.descriptionWebview);
			// Marks the end of the slide content; whether it is on screen is what the touch and
			// size listeners test.
			descriptionEndPoint = view.findViewById(R.id.descriptionEndPoint);
			tapAwareLayout = view.findViewById(R.id.tapAwareRelativeLayout);
			RelativeLayout videoLayout = (RelativeLayout) view.findViewById(R.id.imageContainer);
			imageThumb = (ImageThumbLayout) view.findViewById(R.id.image);
			scrollView = view.findViewById(R.id.scrollView);
			topBarSection = getActivity().findViewById(R.id.topBarSection);
			topBar = getActivity().findViewById(R.id.topBar);
			bottomBarContainer = getActivity().findViewById(R.id.bottomBarButtonContainer);

			titleView.setTypeface(boldTypeface);
			descriptionView.setTypeface(lightTypeface);
			// Default local path by slide id; the image click handler later repoints it at the
			// ListImages copy.
			imageThumb.setPath(getActivity().getFilesDir() + "/dhq/Images/" + slide.getId() + ".png");

			/**
			 * Adjusting the padding according to TopBar height
			 */
			int topPadding = topBarSection.getLayoutParams().height;
			titleView.setPadding(0,topPadding,0,0);
			String title = slide.getSlideTitle();

			// An empty title keeps the layout's text; otherwise escaped Unicode sequences are
			// decoded before display.
			if (!title.equals("")) {
				title = Utils.decodeUnicodeEscapes(title);
				titleView.setText(title);
			}

			String slideText = slide.getSlideText();
			// null, empty, NA in any case and the literal text null all count as no description
			// and hide the text view.
			if (slideText == null ||
					slideText.equalsIgnoreCase("NA") ||slideText
					.equals("") || slideText.equalsIgnoreCase("null")) {
				descriptionView.setVisibility(View.GONE);
			} else {
				descriptionView.setText(Utils.decodeUnicodeEscapes(slideText));
			}

			// Usable HTML replaces the plain description: the text view is hidden and the
			// tap-aware layout holding the WebView is shown.
			if (slide.getSlide_html() != null &&
					!slide.getSlide_html().equals("null") &&
					!slide.getSlide_html().equals("") &&
					!slide.getSlide_html().equalsIgnoreCase("NA")) {
				descriptionView.setVisibility(View.GONE);
				tapAwareLayout.setVisibility(View.VISIBLE);

				// Wraps the slide HTML in a page that links a stylesheet from the app's assets.
				String def = "<html><body><link rel=\"stylesheet\" " +
						"type=\"text/css\" href=\"file:///android_asset" +
						"/roboto_font_for_webview.css\" />" +
						slide.getSlide_html() + "</body></html>";
				@SuppressLint("SdCardPath") String fontface =
						"<head>" +
								"<style>" +
								"@font-face {" +
								"font-family: 'verdana';" +
								"src: url('file:///" +
								getActivity().getFilesDir().getAbsolutePath() +
								"/roboto_light.ttf');" +
								"}" +
								"body {" +
								"font-family: 'verdana';" +
								"}" +
								"</style>" +
								"</head>";
				//Display 'Bold' for slide html
				String string = def.replaceAll("<em>", "<b>").replaceAll("</em>", "</b>");

				// A single-column layout with no wide viewport and no zoom keeps the text flowing
				// at the WebView's width.
				WebSettings webViewSettings = descriptionWebview.getSettings();
				webViewSettings.setJavaScriptEnabled(true);
				webViewSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				webViewSettings.setUseWideViewPort(false);
				webViewSettings.setSupportZoom(false);
				ClickBinder.bindWebView(descriptionWebview);
				// Relative references in the slide HTML resolve against this non-file base URL.
				descriptionWebview.loadDataWithBaseURL("http://nada",string,
						"text/html", "utf-8","");
			}


			// NA in any case or an empty URL means no image, and the container is hidden.
			// Otherwise the container is sized to mediaHeight by the full screen width before the
			// load is queued.
			if (!slide.getSlideImageUrl().equalsIgnoreCase("NA") &&
					!slide.getSlideImageUrl().equalsIgnoreCase("")){
				videoLayout.getLayoutParams().height=mediaHeight;
				videoLayout.getLayoutParams().width=screenWidth;
				// The cache name joins the current data's cid and the slide id, for example 12_7.
				// The click handler rebuilds the same name to find the file under ListImages.
				imageLoader.enqueueLoad(imageThumb, AppState.getInstance().getCurrentData().getCid() + "_" + slide.getId(), slide.getSlideImageUrl(), 0, 0, 0,
						292, false, R.drawable.noimage, false, false, "/ListImages");
				imageThumb.setAdjustViewBounds(true);
				imageThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);

			}else{
				videoLayout.setVisibility(View.GONE);
			}
			// Touches on the scroll view go to the gesture listener below, which handles both tap
			// toggles and drag-direction hiding.
			SlideTouchListener touchListener = new SlideTouchListener(getActivity());
			scrollView.setOnTouchListener(touchListener);
			ClickBinder.bind(tapAwareLayout, new View.OnClickListener() {
				@Override public void onClick(View view) {
					toggleBars();
				}
			});
			// While the bars are hidden, a size change toggles them back if the description end
			// marker is visible, or if the title is visible and the height has just shrunk.
			OnSizeChangedListener listener = new OnSizeChangedListener() {
				@Override
				public void onSizeChanged(int w, int h, int oldw, int oldh) {
					Rect r = new Rect();
					if (topBar.getVisibility()!= View.VISIBLE) {
						boolean descriptionEndPointVisible = descriptionEndPoint.getLocalVisibleRect(r);
						if (descriptionEndPointVisible) {
							toggleBars();
						}
						boolean titleViewPointVisible = titleView.getLocalVisibleRect(r);
						if (titleViewPointVisible && h < oldh) {
							toggleBars();
						}
					}
				}
			};

			scrollView.setScrollListener(listener);
			ClickBinder.bind(videoLayout, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						// Points at the copy the image loader saved under ListImages with the
						// cid_slideid name. The zoom screen opens only if that file decodes to a
						// bitmap and exists.
						String imagePath = getActivity().getFilesDir() + "/dhq/Images/" + "ListImages/" + AppState.getInstance().getCurrentData().getCid() + "_" + slide.getId() + ".png";
						if (Utils.loadBitmapFromFile(new File(imagePath)) != null) {
							imageThumb.setPath(imagePath);
							File imagePathOnAppDHQ = new File(imageThumb.getPath());
							if (imagePathOnAppDHQ.exists()) {
								Intent imageZoomIntent = new Intent(getActivity(), ImageZoomActivity.class);
								imageZoomIntent.putExtra("path", imageThumb.getPath());
								getActivity().startActivity(imageZoomIntent);
							}
						}
					}catch (Exception e){
						Utils.reportError(9087, "Error in videoimageLayout Click (ImageZoomActivity) VideoPlayerScreen :" + e.toString(), AppState.getInstance().getDeviceId((Context) getActivity()), getActivity(),e);
					}
				}
			});

		}catch(Exception e) {
			Utils.logException(e, "onCreateView", "SlideFragment");
		}
		return view;
	}

	/**
	 * Flips both bars based only on topBar. Any state other than INVISIBLE, including GONE, is
	 * hidden with the upward and shrink animations; INVISIBLE is shown with the downward and grow
	 * animations, so the else-if branch runs only for INVISIBLE.
	 */
	private void toggleBars(){
		if (topBar.getVisibility() != View.INVISIBLE) {
			topBar.setVisibility(View.INVISIBLE);
			Animation secondAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top);
			topBar.setAnimation(secondAnimation);

			bottomBarContainer.setVisibility(View.GONE);
			Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom);
			bottomBarContainer.setAnimation(bottomBarAnim);
		} else if (topBar.getVisibility() != View.VISIBLE) {
			topBar.setVisibility(View.VISIBLE);
			Animation secondAnimation = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
			topBar.setAnimation(secondAnimation);

			Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
			bottomBarContainer.setAnimation(bottomBarAnim);
			bottomBarContainer.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Acts only once onCreateView has assigned titleView.
	 */
	public void scrollToTop(){
		if (titleView != null) {
			scrollView.scrollTo(0, 0);
		}
	}

	/**
	 * Pairs a raw touch listener with a GestureDetector. onTouch tracks vertical drag direction
	 * itself and then hands every event to the detector, whose only effect here is onSingleTapUp
	 * toggling the bars.
	 */
	public class SlideTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

		public SlideTouchListener(Context context) {
			this(context, null);
		}

		/**
		 * When no detector is passed, one is created that reports back to this listener.
		 */
		public SlideTouchListener(Context context, GestureDetector detector) {
			if(detector == null) {
				detector = new GestureDetector(context, this);
			}

			this.context = context;
			this.detector = detector;

			this.touchEnabled = true;
			this.scrollEnabled = true;
		}

		Context context;
		GestureDetector detector;

		float currentY;
		/**
		 * -1 means no previous point, so the first move of each gesture only records a position.
		 */
		float previousY = -1;

		boolean touchEnabled;
		boolean scrollEnabled;

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			toggleBars();
			// Returns the base result, false, so the tap isn't reported as consumed.
			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {
			// Returning false for flings and scrolls leaves those gestures unclaimed; hiding bars
			// on drag is done in onTouch instead.
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return false;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_UP:

					// Cleared when the finger lifts, so the next gesture doesn't compare against
					// the last point of the old one.
					previousY=-1;
					break;
				case MotionEvent.ACTION_MOVE:
					try {
						Rect scrollBounds = new Rect();
						// While the end marker is on screen, drags leave the bars alone and
						// previousY isn't updated.
						boolean invisibleBar = descriptionEndPoint.getLocalVisibleRect(scrollBounds);
						if (!invisibleBar) {
							currentY = event.getRawY();
							if (previousY != -1) {
								// Only moves of more than one pixel count. Upward finger motion,
								// where y falls from 500 to 498, hides the bars; downward motion
								// shows them; a move from 500 to 499 changes nothing.
								if (previousY > currentY + 1) {
									//view up - hide the top bar
									if (topBar.getVisibility() != View.INVISIBLE) {
										topBar.setVisibility(View.INVISIBLE);
										Animation secondAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_to_top);
										topBar.setAnimation(secondAnimation);

										bottomBarContainer.setVisibility(View.GONE);
										Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.shrink_to_bottom);
										bottomBarContainer.setAnimation(bottomBarAnim);
									}
								} else if (previousY + 1 < currentY) {
									//view down - show the top bar
									if (topBar.getVisibility() != View.VISIBLE) {
										topBar.setVisibility(View.VISIBLE);
										Animation secondAnimation = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.slide_top_to_bottom);
										topBar.setAnimation(secondAnimation);

										Animation bottomBarAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.grow_from_bottom);
										bottomBarContainer.setAnimation(bottomBarAnim);
										bottomBarContainer.setVisibility(View.VISIBLE);

									}
								}
							}
							previousY = currentY;
						}
					}catch (Exception e){
					}
					break;
			}
			// Every event still reaches the gesture detector, and the detector's result is what
			// onTouch returns to the scroll view.
			return detector.onTouchEvent(event);
		}
	}
}
