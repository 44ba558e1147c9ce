package com.cysaro.dronalite.services;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.Utils.ViewHolder;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.Marker;
import app.db.LocalDataStore;
import app.tasks.CouchDbDetailsTask;
import app.tasks.KnowledgeBaseTask;
import app.tasks.RefreshTokenTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonServices extends Observable {

	public boolean categoryChanged;
	private boolean busy;
	private boolean contentChanged;
	private RefreshTokenTask dataLoader = null;
	boolean flag =false;
	private Context context;

	public void bindGalleryItem(ViewHolder holder, DataVO data, ImageLoader imageLoader, int listWidth, int position, int margin) {
		holder.commentCountText.setText("" + data.getComments());
		holder.likeCountText.setText("" + data.getLikes());
		holder.contentLayout.getLayoutParams().width = listWidth - margin;
		// The info panel takes half the list width, e.g. a 720 px list gives 360 px.
		holder.infoLayout.getLayoutParams().width = (int) (listWidth * 0.5);
		String title = Utils.formatText(data.getTitle());
		holder.subtitleText.setTypeface(ListActivity.subtitleTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		holder.titleText.setText(title);
		// The time field is read as an image count. Above 1 uses R.string.image and exactly 1 uses
		// R.string.img. Zero or a negative count leaves the subtitle text as it was, and a
		// non-numeric value is shown as-is with R.string.image.
		if (data.getTime() != null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null")) {
			try {
				int imageCount = Integer.parseInt(data.getTime());
				if (imageCount > 1) {
					holder.subtitleText.setText(imageCount + " " + context.getResources().getString(R.string.image));
				} else if (imageCount == 1) {
					holder.subtitleText.setText(imageCount + " " + context.getResources().getString(R.string.img));
				}
			} catch (NumberFormatException e) {
				holder.subtitleText.setText(data.getTime() + " " + context.getResources().getString(R.string.image));
			}
		} else {
			// 8 is View.GONE. The 0 used below is View.VISIBLE.
			holder.subtitleText.setVisibility(8);
		}
		// Size the media frame to the screen width: 16:4 on tablets, 16:9 on phones
		if (!data.getThumburl().equals("") && !data.getThumburl().equals("NA")) {
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			int frameHeight;
			if (context.getResources().getBoolean(R.bool.isTablet)) {
				holder.mediaFrame.getLayoutParams().width = screenWidth;
				// Integer division truncates, e.g. a 1600 px screen gives a 400 px frame.
				frameHeight = screenWidth * 4 / 16;
			} else {
				holder.mediaFrame.getLayoutParams().width = screenWidth;
				// A 1080 px screen gives 1080 * 9 / 16 = 607 px, with the .5 dropped.
				frameHeight = screenWidth * 9 / 16;
			}
			holder.mediaFrame.getLayoutParams().height = frameHeight;
		}
		if (!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA") && data.getThumburl() != null
				&& !data.getThumburl().equalsIgnoreCase("null")) {
			holder.thumbnailLayout.setVisibility(0);
			holder.thumbnailImage.setVisibility(0);
			com.bumptech.glide.g.b(context).a(data.getThumburl()).a(R.drawable.list_video_image_notloaded).a(holder.thumbnailImage);
			holder.thumbnailImage.setAdjustViewBounds(true);
			holder.thumbnailImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.thumbnailLayout.setVisibility(8);
		}
	}

	public void bindAudioItem(ViewHolder holder, DataVO data, ImageLoader imageLoader, int listWidth, int position, int margin) {
		holder.commentCountText.setText("" + data.getComments());
		holder.likeCountText.setText("" + data.getLikes());
		holder.contentLayout.getLayoutParams().width = listWidth - margin;
		holder.infoLayout.getLayoutParams().width = (int) (listWidth * 0.5);
		String title = Utils.formatText(data.getTitle());
		holder.subtitleText.setTypeface(ListActivity.subtitleTypeface);
		holder.titleText.setTypeface(ListActivity.titleTypeface);
		holder.titleText.setText(title);
		// Audio rows show the audio size as the subtitle, with no count parsing.
		holder.subtitleText.setText(data.getAudio_size());
	}

	public void shareToFeed(Context context, ShareToFeedVO shareTofeed) {
		new ShareToFeedTask(context, shareTofeed).execute("");
	}

	public void startDataSync(Context context){
		new GetMyDownloadsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	public void loadAppConfig(Context context) {
		// The knowledge-base task runs only on the first launch.
		if(AppState.getInstance().isFirstLaunch()){
			new KnowledgeBaseTask(this,context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	// Content API
	public void loadCategoryContent(Context context,
									boolean loadOverrideSession, boolean isloadFirst) {
		// Category content is loaded only on the first launch.
		if(AppState.getInstance().isFirstLaunch())
			new KnowledgeBaseTask(this,context,loadOverrideSession,isloadFirst).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void loadHomeData(Context context){
		new CouchDbDetailsTask(this,context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void loadStartupData(Context context ){
			new MigrateUserTask(context).execute();
	}

	public void loadUserProfile(Context context){
		new GetMigrateInfoTask(context).execute();

	}

	public void loadNotifications(Context context){
		new MigrationTask(context).execute();
	}

	// ==== AppMeta Content

	public void loadOfflineContent(Context context, boolean forceReload) {
		// Offline content is loaded only when ads are disabled.
		if (! AppState.getInstance().isAdsEnabled())
			new AppMetaTask(context, forceReload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void applyAppMeta(String response , JsonServices jsonServices){

		try {
			// An "offline" response skips the whole update, so nothing is saved and no broadcast
			// is sent.
			if (!response.equalsIgnoreCase("offline")) {
				JSONObject data = new JSONObject(response);
				MetaVO metaVo = AppState.getInstance().getMeta();

				// Without an app_meta object, the current meta is saved back unchanged.
				if (data.optJSONObject("app_meta") != null) {
					metaVo.setApplicationVO(Utils.parseAppMeta(data, context, metaVo));
				}
				LocalDataStore.getInstance().saveMetaData2(metaVo);
				AppState.getInstance().setContent(jsonServices.getCachedContent(context));
				// When mPIN is disabled in the meta, any stored non-blank mPIN is cleared to "".
				if (! metaVo.getApplicationVO().isMpinEnabled()) {
					String mPin = LocalDataStore.getInstance().getMpin(
							AppState.getInstance().getDeviceId(context));
					if (mPin != null && !ValidationUtils.isBlank(mPin)) {
						LocalDataStore.getInstance().updateMpin(
								AppState.getInstance().getDeviceId(context), "");
					}
				}
				// The broadcast is sent only after the meta is saved and the content is reloaded.
				// An exception earlier in this block stops it from being sent.
				Utils.sendLocalBroadcast("action_app_meta_finished", context, null);
			}
		} catch (Exception ex) {
			Utils.logException(ex, "onPostExecute", context.getClass().getSimpleName());
		}
	}

	// =====================PAYLOADS

	public JSONObject buildUidPayload(Context context) {
		// A JSONException is only logged, so the returned object may lack uid or device_id.
		JSONObject obj = new JSONObject();
		try {
			String deviceId = AppState.getInstance().getDeviceId(context);
			obj.put("uid", LocalDataStore.getInstance().getUserId(deviceId));
			obj.put("device_id", deviceId);

		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return obj;
	}

	public void startRefresh(Context context, boolean syncIfSuccess, Marker marker) {
		// A single RefreshTokenTask is created and kept. The status check below starts it only
		// when it is not already running, so overlapping calls do not start a second refresh.
		if (dataLoader == null) {
			Utils.logWithLevel("e", "New Refresh Task", "Starting new task");
			dataLoader = new RefreshTokenTask(this,context, syncIfSuccess);
		}
		if (dataLoader.getStatus() != AsyncTask.Status.RUNNING) {
			Utils.logWithLevel("e", "Old Refresh Task Done:", "Starting new task");
			dataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	public JSONObject buildRefreshPayload(Context context) {
		// A JSONException is only logged, so the returned object may lack refresh_token or
		// device_id.
		JSONObject obj = new JSONObject();
		try {
			String deviceId = AppState.getInstance().getDeviceId(context);
			obj.put("refresh_token",
					LocalDataStore.getInstance().getRefreshToken(deviceId));
			obj.put("device_id", deviceId);
		} catch (JSONException e) {
			Utils.logException(e, "", "");
		}
		return obj;
	}

	// =====================PARSERS





	public CategoryVO parseCategory(JSONObject object, ArrayList<CategoryVO> savedData) {
		CategoryVO categoryVo = new CategoryVO();
		try {
			CategoryVO existingVo = null;


			// Categories are matched on cat_id only, and the first saved entry with that id is
			// used.
			for (CategoryVO vo : savedData) {
				if (vo.getCategoryId().equals(object.optString("cat_id"))) {
					existingVo = vo;
					break;
				}
			}


			// An unchanged cat_modify_date returns the saved object itself, so none of the flags
			// below are recomputed. A new id or a changed date sets categoryChanged, and nothing
			// here sets it back to false.
			if(existingVo!=null) {
				if(existingVo.getCat_modify_date().equals(object.optString("cat_modify_date"))) {
					return existingVo;
				} else {
					categoryChanged = true;
				}
			} else {
				categoryChanged = true;
			}

			categoryVo.setType("category");
			categoryVo.setCategoryId(object.optString("cat_id"));

			if (!object.isNull("cat_desc")) {

				categoryVo.setDescription(object.optString("cat_desc"));
			}

			categoryVo.setName(object.optString("cat_name"));
			categoryVo.setDisplayIndex(object.optString("cat_disp_order"));
			categoryVo.setCat_modify_date(object.optString("cat_modify_date"));
			categoryVo.setLast_add_content_date(object
					.optString("last_add_content_date"));
			if (object.has("my_fav")) {
				categoryVo.setMyFavorite(object.optInt("my_fav"));

			}


			if (object.has("is_hidden")) {
				categoryVo.setIsHidden(object.optInt("is_hidden"));
			}


			categoryVo.setDeleteCategory(false);

			// The channel id picks the image variant. "mdpi" reads img_mhdpi, and any value other
			// than ldpi, mdpi or hdpi falls back to img_xhdpi.
			if (AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")) {
				categoryVo.setImageUrl(object.optString("img_ldpi"));

			} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")) {
				categoryVo.setImageUrl(object.optString("img_mhdpi"));
			} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")) {
				categoryVo.setImageUrl(object.optString("img_hdpi"));
			} else {
				categoryVo.setImageUrl(object.optString("img_xhdpi"));
			}

			// This overrides the display index set earlier. A missing or empty cat_disp_order
			// becomes "1000", because optString returns "" for a missing key.
			if (!object.optString("cat_disp_order").equalsIgnoreCase("")) {
				categoryVo.setDisplayIndex(object.optString("cat_disp_order"));
			} else {
				categoryVo.setDisplayIndex("1000");
			}

			categoryVo.setHide(false);
			// The cached image path is the base name from getFileNameWithoutExtension plus ".png",
			// so two URLs with the same base name map to one file.
			categoryVo.setImage_path(context.getFilesDir()
					+ "/dhq/Images/"
					+ Utils.getFileNameWithoutExtension(categoryVo
					.getImageUrl()) + ".png");


			if(object.has("plugin_version")){
				JSONObject zipVersionObj = object.optJSONObject("plugin_version");
				if(zipVersionObj.has("version_code") && !zipVersionObj.isNull("version_code")){
					categoryVo.setZipVersionCode(zipVersionObj.optString("version_code"));
				}

				if(zipVersionObj.has("version_type")){
					categoryVo.setZipDownloadType(zipVersionObj.optString("version_type"));
				}
if(zipVersionObj.has("web_url")){
					categoryVo.setZipWebLink(zipVersionObj.optString("web_url"));
				}if(zipVersionObj.has("package_size")){
					categoryVo.setZipSize(zipVersionObj.optInt("package_size"));
				}

				if(zipVersionObj.has("package_checksum")){
					categoryVo.setPackage_checksum(zipVersionObj.optString("package_checksum"));
				}

				if (zipVersionObj.has("whats_new") && !zipVersionObj.isNull("whats_new")) {
					categoryVo.setWhats_new(zipVersionObj.optString("whats_new"));
				}
				if(zipVersionObj.has("status_bar_visibility")){
					categoryVo.setStatus_bar_visibility(zipVersionObj.optInt("status_bar_visibility")+"");
				}

				if(zipVersionObj.has("status_bar_color")){
					categoryVo.setStatus_bar_color(zipVersionObj.optString("status_bar_color"));
				}
				if(zipVersionObj.has("status_bar_text_visibility")){
					categoryVo.setStatusBarTextVisibility(zipVersionObj.optString("status_bar_text_visibility"));
				}
				if(zipVersionObj.has("status_bar_gradient_color")){
					categoryVo.setStatusBarGradientColor(zipVersionObj.optString("status_bar_gradient_color"));
				}

				if(zipVersionObj.has("status_bar_content_style")){
					categoryVo.setStatusBarContentStyle(zipVersionObj.optString("status_bar_content_style"));
				}

				if (zipVersionObj.has("android_bottombar_color")) {
					categoryVo.setBottomBarColor(zipVersionObj.optString("android_bottombar_color"));
				}



				if(zipVersionObj.has("disable_copy")){
					categoryVo.setDisableCopy(zipVersionObj.optBoolean("disable_copy"));
				}

				if(zipVersionObj.has("disable_screenshot")){
					categoryVo.setDisableScreenshot(zipVersionObj.optBoolean("disable_screenshot"));
				}
				if(zipVersionObj.has("support_phone") && !zipVersionObj.isNull("support_phone")){
					categoryVo.setSupportPhone(zipVersionObj.optString("support_phone"));
				}
				if(zipVersionObj.has("support_email") && !zipVersionObj.isNull("support_email")){
					categoryVo.setSupportEmail(zipVersionObj.optString("support_email"));
				}


				if(zipVersionObj.has("average_rating")){
					categoryVo.setAverageRating(zipVersionObj.optDouble("average_rating"));
				}



				if(zipVersionObj.has("total_rating")){
					categoryVo.setTotalRating(zipVersionObj.optInt("total_rating"));
				}

				if(zipVersionObj.has("my_rating")){
					categoryVo.setMyRating(zipVersionObj.optInt("my_rating"));
				}
				if(zipVersionObj.has("open_code")){
					categoryVo.setOpenCode(zipVersionObj.optString("open_code"));
				}


				if(zipVersionObj.has("native_data")){
					// Parsing native data
					JSONObject nativeObject = zipVersionObj.optJSONObject("native_data");
					if(nativeObject.has("download_url")){
						JSONObject downloadUrl = nativeObject.getJSONObject("download_url");
						if(downloadUrl.has("android")){
							categoryVo.setNativeDownloadURL(downloadUrl.optString("android"));
						}
					}
					if(nativeObject.has("package_id")){
						categoryVo.setPackageId(nativeObject.optString("package_id"));
					}
				}
				JSONObject screenSize = zipVersionObj.optJSONObject("screen_size");
				if (zipVersionObj.has("screen_size") && screenSize != null) {
					int minWidth = screenSize.optInt("min_width");
					// optInt gives 0 for a missing or non-numeric value, so 0 leaves the stored
					// width limit unchanged.
					if (minWidth != 0) categoryVo.setMinWidth(minWidth);
					int maxWidth = screenSize.optInt("max_width");
					if (maxWidth != 0) categoryVo.setMaxWidth(maxWidth);
					String minWidthMsg = screenSize.optString("min_width_msg");
					if (screenSize.has("min_width_msg") && minWidthMsg != null)
						categoryVo.setMinWidthMsg(minWidthMsg);
				}


				if(zipVersionObj.has("enable_screenshot_log"))
				{
					categoryVo.setScreenshotLoggingEnabled(zipVersionObj.optBoolean("enable_screenshot_log"));
				}

				if(zipVersionObj.has("enable_screenshot_log_image"))
				{
					categoryVo.setScreenshotImageLoggingEnabled(zipVersionObj.optBoolean("enable_screenshot_log_image"));
				}
			}


			// The type was set to "category" above, so this block always runs.
			if (categoryVo.getType().equals("category")) {
				// The loop fills a separate list so that the clear() at the end empties only this
				// list and not the caller's savedData.
				ArrayList<CategoryVO> offlineData = new ArrayList<>();
				for (int i = 0; i < savedData.size(); i++) {
					offlineData.add(savedData.get(i));
				}



				// An empty saved list counts as a first load: the category is marked seen and
				// neither new nor updated, but its image is still flagged for download.
				if (offlineData.size() > 0) {

					boolean temp = false;

					for (int i = 0; i < offlineData.size(); i++) {
						if (offlineData.get(i).getCategoryId()
								.equals(categoryVo.getCategoryId())) {

							temp = true;

							// A changed last_add_content_date marks new, unseen content. Otherwise
							// a category already seen stays seen, and an unseen one keeps its
							// saved new flags.
							if (!categoryVo.getLast_add_content_date().equals(
									offlineData.get(i).getLast_add_content_date())) {
								categoryVo.setNewCatContent(true);
								contentChanged = true;
								categoryVo.setSeen(false);
							} else {

								if (offlineData.get(i).isSeen()) {
									categoryVo.setNewCatContent(false);
									categoryVo.setSeen(true);
								} else {
									categoryVo.setNewCatContent(offlineData.get(i)
											.isNewCatContent());




									categoryVo.setNewCategory(offlineData.get(i)
											.isNewCategory());
									categoryVo.setSeen(false);
								}

							}

							if (!categoryVo.getCat_modify_date().equals(
									offlineData.get(i).getCat_modify_date())) {
								contentChanged = true;
							}



							// A changed image URL removes any file already at the path built from
							// the new URL and flags the image for download.
							if (!categoryVo.getImageUrl().equalsIgnoreCase(
									offlineData.get(i).getImageUrl())) {
								try {
									File file = new File(
											categoryVo.getImage_path());
									if (file.exists()) {
										Utils.deleteFile(file);
									}
								} catch (Exception e) {
									Utils.logException(e, "ParseCategortObject", "JsonServices");
								}

								categoryVo.setDownloadImage(true);
								busy = true;
							} else {
								// With the same URL, a download is flagged only when the file is
								// missing and the URL is neither empty nor "NA".
								if (categoryVo
										.getImage_path()
										.equalsIgnoreCase(
												offlineData.get(i)
														.getImage_path())) {
									try {
										File file = new File(
												categoryVo.getImage_path());
										if (!file.exists()
												&& !categoryVo.getImageUrl()
												.equals("")
												&& !categoryVo.getImageUrl()
												.equalsIgnoreCase(
														"NA")) {
											categoryVo.setDownloadImage(true);
											busy = true;
										}
									} catch (Exception e) {
										Utils.logException(e, "ParseCategortObject", "JsonServices");
									}
								}
							}

							// Only the first saved entry with a matching id is compared.
							break;
						}
					}

					// An id that is not in the saved data makes this a new, unseen category whose
					// image must be fetched.
					if (!temp) {
						categoryVo.setNewCategory(true);
						categoryVo.setNewCatContent(false);
						categoryVo.setSeen(false);
						categoryVo.setDownloadImage(true);
					}
				} else {
					categoryVo.setNewCategory(false);
					categoryVo.setNewCatContent(false);
					categoryVo.setSeen(true);
					categoryVo.setDownloadImage(true);
				}

				// From here on, a new category never also carries the new-content flag.
				if(categoryVo.isNewCategory()){
					categoryVo.setNewCatContent(false);
				}

				offlineData.clear();
			}

		} catch (Exception e) {
			// Any parse failure is logged, and the partly filled categoryVo is returned rather
			// than null.
			Utils.logException(e, "ParseCategortObject", "JsonServices");

		}

		return categoryVo;
	}


}
