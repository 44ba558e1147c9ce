/*
 * Shows the app's categories and action buttons as a paged grid of icons with a row of page dots,
 * and sends the user's favourite changes to a server. onCreate locks phones to portrait, styles
 * the header and builds the grid from the AppState singleton, which holds the metadata, the sorted
 * category list and the edited subcategory list. The grid is rebuilt on each configuration change
 * and returns to the page that was showing. The favourite button compares the edited list with the
 * stored metadata on a background task, saves the metadata locally, posts the added and removed
 * ids as JSON, and shows the reply in a dialog that leads back to the home screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Fragments.GridPagerAdapter;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteAppsActivity extends AbstractAppPauseActivity implements View.OnClickListener 
{
	private RelativeLayout topBar;
	private LinearLayout dotsContainer;
	private LinearLayout gridContainer;

	GridPagerAdapter gridAdapter;
	private AppVO appInfo;
	/**
	 * Static, so it is shared across instances; each grid build clears it, cancels its work and
	 * replaces it with a new loader.
	 */
	public static ImageLoader imageLoader;
	private RelativeLayout submittingOverlay;
	private ArrayList<CategoryVO> categories;
	private ImageView closeButton,favouriteButton;
	TextView titleView;
	public static Typeface condensedBoldTypeface;
	ArrayList<Bitmap> bitmaps;
	/**
	 * topBarHeight is set from the screen height in the setup method and fed into gridHeight,
	 * which is passed to the pager adapter.
	 */
	int topBarHeight,gridHeight;
	ViewPager pager;
	SharedPreferences pauseResumePrefs;
	private CloseAppReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favourite_apps);
		// Read before any view setup because the header colour, header style and list layout type
		// all come from this object.
		appInfo=AppState.getInstance().getMeta().getApplicationVO();

        AppUiUtils.applyStatusBarColor(this);



        if (!getResources().getBoolean(R.bool.isTablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		onLoadFailed();

	}

    
    /**
     * Looks up the views, sizes and colours the header, builds the grid when allowed, and binds
     * the two header buttons. It must run after setContentView, or every findViewById returns
     * null.
     */
    private void onLoadFailed()
	{
		topBar=(RelativeLayout)findViewById(R.id.top_bar);
		submittingOverlay =(RelativeLayout)findViewById(R.id.overlaySubmitting);
		gridContainer=(LinearLayout)findViewById(R.id.grid_view_container);
		dotsContainer=(LinearLayout)findViewById(R.id.llDots);
		closeButton=(ImageView)findViewById(R.id.favourite_app_close);
		favouriteButton=(ImageView)findViewById(R.id.mark_app_favourite);
		pager = (ViewPager) findViewById(R.id.viewPagger);
		titleView = (TextView)findViewById(R.id.favourite_apps);

		condensedBoldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
		titleView.setTypeface(condensedBoldTypeface);

		imageLoader = new ImageLoader(getApplicationContext());
		EncryptedDbHelper.getInstance(this);
		closeReceiver = new CloseAppReceiver();


		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// The bar takes 6% of the screen height on a tablet in portrait and 8% otherwise. For
		// example, a 1920 px tall screen gives (int)(1920*.08) = 153, because the cast drops the
		// fraction.
		if(getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			topBarHeight = (int)(height*.06);
			topBar.getLayoutParams().height = topBarHeight;
		}
		else
		{
			topBarHeight = (int)(height*.08);
			topBar.getLayoutParams().height = topBarHeight;
		}

		// The stored colour has no leading '#', so "1A2B3C" becomes "#1A2B3C". Null, empty and the
		// literal text "null" leave the layout's default background.
		if(appInfo.getHeaderColor()!=null && !appInfo.getHeaderColor().equals("")&& !appInfo.getHeaderColor().equalsIgnoreCase("null"))
		{
			topBar.setBackgroundColor(Color.parseColor("#"+appInfo.getHeaderColor()));
		}
		// A dark header switches the close icon, the favourite icon and the title to their white
		// variants so they stay visible.
		if(appInfo.getHeaderStyle().equalsIgnoreCase("DARK"))
		{
			closeButton.setImageResource(R.drawable.close_white);
			favouriteButton.setImageResource(R.drawable.write_comment_white);
			titleView.setTextColor(getResources().getColor(R.color.white));
		}
		// The grid is built when there is a network and ads are enabled, or when there is no
		// network at all. It is skipped only when the network is up and ads are off.
		if(Utils.isNetworkAvailable(this) && AppState.getInstance().isAdsEnabled())
		{
			onLoadStarted();
		}
		else if(!Utils.isNetworkAvailable(this))
		{
            onLoadStarted();
		}
		checkStoragePermission();
		
	}
	
	/**
	 * Builds or rebuilds the pager and its dots from AppState. It is called at setup and again on
	 * each configuration change, and any exception is logged rather than thrown.
	 */
	private void onLoadStarted()
	{
		try {
			gridContainer.setVisibility(View.VISIBLE);
			String layout = AppState.getInstance().getMeta().getApplicationVO().getCatListType();
			int count = 0;
			dotsContainer.removeAllViews();
			// An empty layout type means no grid is built and the container stays empty.
			if(!layout.equals(""))
			{
				// Each loop exits on its first pass, so count and acount are 1 when their metadata
				// array has any element and 0 when it is empty.
				countLoop:for(int j=0;j<AppState.getInstance().getMeta().getCategoryarray().size();j++)
				{
					count++;

					if(count>0)
					{
						break countLoop;
					}
				}
				int acount=0;

				primaryLoop:	for(int j=0;j<AppState.getInstance().getMeta().getActionarray().size();j++)
				{
					acount++;

					if(acount>0)
					{
						break primaryLoop;
					}
				}
				if((count>0)||(acount>0)){

					// The combined list is built once, from the categories followed by the action
					// buttons, and cached in AppState. Later builds re-sort the cached list
					// instead. Sorting by display index first and by favourite second puts
					// favourites first, provided the second sort keeps equal items in order.
					if(AppState.getInstance().getCategories().size()==0)
					{
						categories = new ArrayList<CategoryVO>();
						categories=loadCategoryList(AppState.getInstance().getMeta().getCategoryarray(),categories);
						Utils.sortCategoriesByDisplayIndex(categories);
						Utils.sortCategoriesByFavorite(categories);
						AppState.getInstance().setCategories(categories);
					}
					else
					{
						categories = AppState.getInstance().getCategories();
						Utils.sortCategoriesByDisplayIndex(categories);
						Utils.sortCategoriesByFavorite(categories);
						AppState.getInstance().setCategories(categories);
					}
					{
						try
						{
							if(imageLoader!=null)
							{
								imageLoader.clearCache();
								imageLoader.cancelAll();
							}
						}
						catch(Exception ex){}
						// A new loader is created even if clearing the old one failed, since the
						// failure is swallowed above.
						imageLoader = new ImageLoader(getApplicationContext());
						if(gridAdapter!=null)
						{
							dotsContainer.removeAllViews();
						}
						else
						{
							// The page margin and the limit of four offscreen pages are set only
							// on the first build, when there is no adapter yet.
							pager.setPageMargin(Utils.scaleForDensity(this, 30));
							pager.setOffscreenPageLimit(4);
						}


						// Height taken up by the top bar, the status bar and a further 48 scaled
						// units, passed to the adapter so it can size the grid.
						gridHeight = topBarHeight+Utils.scaleForDensity(this, 48)+ AppUiUtils.getStatusBarHeightPx(getApplicationContext());
						gridAdapter=new GridPagerAdapter(this,getSupportFragmentManager(), categories, getResources(), layout, bitmaps,true,gridHeight);

						pager.setAdapter(gridAdapter);

						// Each dot gets 4 units of padding inside a 16-unit square, both scaled
						// for screen density.
						int count1 = Utils.scaleForDensity(this, 4);
						int count2 = Utils.scaleForDensity(this, 16);

						// one dot per page, only when there is more than one page
						if(gridAdapter.getCount()!=1)
						{
							for (int i = 0; i < gridAdapter.getCount(); i++)
							{
								ImageButton imageView = new ImageButton(this);
								// The page index is the tag, which lets the page-change listener
								// find each dot with findViewWithTag.
								imageView.setTag(i);
								imageView.setImageResource(R.drawable.dot_selector);
								imageView.setBackgroundResource(0);
								imageView.setPadding(count1,count1,count1,count1);
								imageView.setLayoutParams(new LinearLayout.LayoutParams(count2, count2));
								if(i == 0)
								{
									imageView.setSelected(true);
								}
								ClickBinder.bind(imageView,this);
								dotsContainer.addView(imageView);
							}
						}
					}
					// currentPage is kept as a field, so after a rotation the rebuilt pager
					// returns to the page that was showing.
					pager.setCurrentItem(currentPage, true);
					pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
					{
						@Override
						public void onPageSelected(int arg0)
						{
							// Clears the selection on every dot except the new page's dot, then
							// selects that one, so exactly one dot is highlighted.
							for(int i=0;i<gridAdapter.getCount();i++)
							{
								if(i!=arg0)
								((ImageView)dotsContainer.findViewWithTag(i)).setSelected(false);
							}
							((ImageView)dotsContainer.findViewWithTag(arg0)).setSelected(true);
							currentPage = arg0;
						}
						@Override
						public void onPageScrolled(int position,float positionOffset,
								int positionOffsetPixels) {
						}
						@Override
						public void onPageScrollStateChanged(int state) {


						}
					});
				}
			}
		}
		catch (Exception e) {
			Utils.logWithLevel("e","Exception in Grid", e.toString());

		}
	}

	/**
	 * currentPage is updated by the page-change listener. dotCount is not read anywhere in this
	 * class.
	 */
	int currentPage = 0,dotCount = 0;
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The grid and dots are rebuilt so the pages can be laid out for the new screen
		// configuration.
		onLoadStarted();
	}
	/**
	 * Binds the close and favourite header buttons to this activity's onClick.
	 */
	private void checkStoragePermission() {
		ClickBinder.bind(closeButton,this);
		ClickBinder.bind(favouriteButton,this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.favourite_app_close:
			finish();
			break;
		case R.id.mark_app_favourite:
			// The favourite button starts the submission, not a permission request.
			requestStoragePermission();
			break;
		}
	}
	/**
	 * With a network, marks AppState as downloading and runs the submission on the thread pool
	 * executor so it does not wait behind other async tasks. Without one, posts a no-connectivity
	 * notification with id 11 instead.
	 */
	private void requestStoragePermission() {
		if (Utils.isNetworkAvailable(this)) {
			AppState.getInstance().setDownloading(true);
			new SubmitFavoriteAppsTask(
					FavouriteAppsActivity.this)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} else {
			NotificationHelper.sendNotification(this,
					getResources().getString(R.string.systemmessage),
					getResources().getString(R.string.no_connectivity),
					11, 0, false, "");
		}
	}
	// Async task to submit Favorite Apps data to server
	private class SubmitFavoriteAppsTask extends
	AsyncTask<Void, Void, String> {
		JsonServices serverConnector;
		Context context;
		String result;

		SubmitFavoriteAppsTask(Context context) {
			this.context = context;
			serverConnector = new JsonServices(context);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The overlay covers the screen while the request runs and is hidden again in
			// onPostExecute.
			submittingOverlay.setVisibility(View.VISIBLE);

		}

		@Override
		protected String doInBackground(Void... arg0) {
			try {
				// The subcategory list holds the user's edited favourite flags and is compared
				// against the action buttons, the main categories and the cached combined list.
				ArrayList<CategoryVO> categoryCopy = AppState.getInstance().getSubCategories();
				ArrayList<CategoryVO> actionBar = AppState.getInstance().getMeta().getActionarray();
				ArrayList<CategoryVO> mainCategories = AppState.getInstance().getMeta().getCategoryarray();
				ArrayList<CategoryVO> categories = AppState.getInstance().getCategories();

				ArrayList<CategoryVO> catlist = new ArrayList<CategoryVO>();
				ArrayList<CategoryVO> actionlist = new ArrayList<CategoryVO>();

				diffFavourites(categoryCopy,actionBar,catlist,actionlist);
				diffFavourites(categoryCopy,mainCategories,catlist,actionlist);
				diffFavourites(categoryCopy,categories,catlist,actionlist);

				// The metadata is saved after the diff has updated its favourite flags. The
				// subcategory list is then reloaded from the saved copy, so the next comparison
				// starts from what was stored.
				LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
				AppState.getInstance().setSubCategories(LocalDataStore.getInstance().getMetaData().getCategoryarray());

				result = serverConnector
						.sendApiRequest(buildFavouriteJson(catlist,actionlist),
								"AppCatalogue.aspx", 9090);

				return result;
			} catch (Exception ex) {
				Utils.logException(ex,
						"FavouriteAppsActivity",
						"SubmitFavoriteAppsTask");
			}
			// If anything above throws, result is still null here and onPostExecute does nothing.
			return result;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			submittingOverlay.setVisibility(View.GONE);

			if (result != null) {
				// The connector's "offline" and "timedout" results end the task silently with no
				// dialog.
				if (result.equals("offline") || result.equals("timedout")) {
					return;
				}
				try {
					JSONObject res = new JSONObject(result);
					// A reply containing "success" shows the favourite confirmation. One
					// containing "resp" shows the try-later message. Other replies and JSON that
					// cannot be parsed show nothing.
					if (res.has("success")) {
						showMessageDialog(getResources().getString(R.string.favorite_response));
					} else if (res.has("resp")) {
						showMessageDialog(getResources().getString(R.string.submit_score_later));
					}
				} catch (Exception ex) {
				}
			} else {
				return;
			}
		}
	}

	@Override
	protected void onResume()
	{
		Utils.startAppTimer();
		// Registers the close receiver on each resume. onDestroy unregisters it.
		applySecureFlag();
		pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);

		Utils.handleAppResume(this, pauseResumePrefs);
		super.onResume();
	}

	/**
	 * Clears the target list, then appends the given categories followed by every action button
	 * from the metadata, and returns the same list it was given.
	 */
	private ArrayList<CategoryVO> loadCategoryList(ArrayList<CategoryVO> categoriesList, ArrayList<CategoryVO> subCategories)
	{
		subCategories.clear();
		for (int i = 0; i < categoriesList.size(); i++) {
			CategoryVO category = categoriesList.get(i);
			subCategories.add(categoriesList.get(i));

		}
		for (int i = 0; i < AppState.getInstance().getMeta().getActionarray()
				.size(); i++) {
			subCategories.add(AppState.getInstance().getMeta()
					.getActionarray().get(i));

		}

		return subCategories;
	}

	/**
	 * For each edited item, finds the first entry in the given list with the same category id. If
	 * the favourite flags differ, the edited item goes to addCatList when its flag is 1 and to
	 * removeCatList otherwise, and the list entry's flag is changed to match. For example, an
	 * edited item with flag 1 against a stored entry with flag 0 is added to addCatList and the
	 * stored entry becomes 1.
	 */
	public void diffFavourites(ArrayList<CategoryVO> categoryCopy,ArrayList<CategoryVO> categories, ArrayList<CategoryVO> addCatList, ArrayList<CategoryVO> removeCatList)
	{
		for(CategoryVO catProd : categoryCopy)
		{
			int x=0;
			for(CategoryVO copyCatProd : categories)
			{
				if(catProd.getCategoryId().equals(copyCatProd.getCategoryId()))
				{
					if(catProd.getMyFavorite()!=copyCatProd.getMyFavorite())
					{
						if(catProd.getMyFavorite()==1)
						{
							addCatList.add(catProd);
							categories.get(x).setMyFavorite(1);
						}
						else
						{
							removeCatList.add(catProd);
							categories.get(x).setMyFavorite(0);
						}
					}
					// Only the first entry with a matching id is compared, and x is its index for
					// the flag update.
					break;
				}
				x++;
			}
		}
		System.out.print("done");
	}

	@Override
	protected void onPause()
	{
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		Utils.unregisterLocalReceiver(this, closeReceiver);
		super.onDestroy();
	}

	private void showMessageDialog(String message)
	{
		MessageDialog dialog = new MessageDialog(this,
				android.R.style.Theme_Dialog);
		int width = getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = getWindowManager().getDefaultDisplay()
				.getHeight();
		dialog.showMessage(null,
				null,
				message,
				getResources().getString(R.string.systemmessage),
				true, width, height);
		// OK and the close area behave the same: they open the home activity with
		// FLAG_ACTIVITY_CLEAR_TOP, which removes the activities above it, and then finish this
		// one.
		ClickBinder.bind(dialog.getOkButton(),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								FavouriteAppsActivity.this,
								HomePackageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						FavouriteAppsActivity.this.finish();
					}
				});
		ClickBinder.bind(dialog.getCloseSectionLayout(),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								FavouriteAppsActivity.this,
								HomePackageActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						FavouriteAppsActivity.this.finish();

					}
				});
	}

	/* Json format
	 *
	 * {
	        "type": "setFavIcon",
	        "data": {
	            "uid": "<uid>",
	            "add_icons": [
	                {
	                    "id": "A-261",
	                    "type": "a"
	                },
	                {
	                    "id": "C-259",
	                    "type": "c"
	                }
	            ],
	            "remove_icons": []
	        }
	    }
	 *
	 *
	 * */

	private String buildFavouriteJson(ArrayList<CategoryVO> addCatList,ArrayList<CategoryVO> removeCatList)
	{
		JSONObject json = new JSONObject();
		JSONObject favouriteObj = new JSONObject();
		try {
			LocalDataStore datastore = LocalDataStore.getInstance();
			String uid = datastore.getUserId(AppState.getInstance()
					.getDeviceId(this));
			favouriteObj.put("uid", uid);
			JSONObject obj;
			JSONArray favajr = new JSONArray();
			for ( int i = 0; i < addCatList.size(); i++)
			{
				obj = new JSONObject();
				obj.put("id", addCatList.get(i).getCategoryId());
				// "action_button" maps to "a" and "category" maps to "c". An item of any other
				// type is written with its id only and no type key.
				if(addCatList.get(i).getType().equalsIgnoreCase("action_button"))
				{
					obj.put("type", "a");
				}
				else if(addCatList.get(i).getType().equalsIgnoreCase("category"))
				{
					obj.put("type", "c");
				}
				favajr.put(obj);
			}

			JSONArray removefavajr = new JSONArray();
			for ( int i = 0; i < removeCatList.size(); i++)
			{
				obj = new JSONObject();
				obj.put("id", removeCatList.get(i).getCategoryId());
				if(removeCatList.get(i).getType().equalsIgnoreCase("action_button"))
				{
					obj.put("type", "a");
				}
				else if(removeCatList.get(i).getType().equalsIgnoreCase("category"))
				{
					obj.put("type", "c");
				}
				removefavajr.put(obj);
			}
			favouriteObj.put("add_icons", favajr);
			favouriteObj.put("remove_icons", removefavajr);
			json.put("type", "setFavIcon");
			json.put("data", favouriteObj);
			// The built request is written to the log at level "e".
			Utils.logWithLevel("e","Json Onject", json.toString());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		// Any exception while building is passed on, so partly filled JSON is never returned.
		return json.toString();
	}

	private class CloseAppReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// Finishes the activity only for the app-wide close action. An exception here,
				// such as a null action, is swallowed.
				if (intent.getAction().equals("finish_all_activities_close_app"))
				{
					FavouriteAppsActivity.this.finish();
				}
			}
			catch (Exception e) {}
		}
	}

	/**
	 * Registers the close receiver for the close action at priority 1 through the local broadcast
	 * helper, ignoring any registration error.
	 */
	private void applySecureFlag()
	{
		try
		{
			IntentFilter filter = new IntentFilter();
			filter.setPriority(1);
			filter.addAction("finish_all_activities_close_app");
			Utils.registerLocalReceiver(this, filter, closeReceiver);
		}
		catch (Exception e1) {}
	}

}
