/*
 * Loads one image in the background for ImageLoader and hands the result back on the UI thread.
 * doInBackground reads the bitmap through Utils.loadCachedImage, falls back to the default
 * resource, and resizes or crops it according to the InfoImages flags. onPostExecute passes the
 * bitmap to the request's callback and to the loader's cache, and when the image is the last slide
 * of the loader's DataVO it also records and reports the content as downloaded. Both the normal
 * path and the cancelled path end by calling finishCurrentLoad on the loader.
 */
package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.InfoImages;

import app.db.LocalDataStore;

import org.json.JSONException;
import org.json.JSONObject;

class ImageLoadTask extends AsyncTask {
	private InfoImages imageInfo;
	private Context context;
	private ImageLoader listener;
	/**
	 * Set when the default image replaced a missing one or when decoding threw an Error; the
	 * callback then gets onLoadFailed before onImageLoaded.
	 */
	private boolean loadFailed;

	protected void onPreExecute() {
	}

	protected Object doInBackground(Object[] imageUrl) {
		return loadImage((InfoImages[]) imageUrl);
	}

	protected void onPostExecute(Object result) {
		deliverBitmap((Bitmap) result);
	}

	public ImageLoadTask(Context context, ImageLoader listener) {
		this.context = context;
		this.listener = listener;
	}

	protected Bitmap loadImage(InfoImages... imageUrls) {
		// Only the first InfoImages is used, and it is kept in a field because deliverBitmap and
		// onCancelled read it later.
		imageInfo = imageUrls[0];
		return prepareBitmap(imageInfo);
	}

	protected void deliverBitmap(Bitmap result) {

		// If the callback is gone, the bitmap is neither delivered nor cached, but the slide
		// bookkeeping below still runs. The result may be null and is then passed on unchanged.
		if (imageInfo.get_listener().get() != null) {
			if (loadFailed) {
				((ImageLoader.ImageLoadCallback) imageInfo.get_listener().get()).onLoadFailed();
			}
			((ImageLoader.ImageLoadCallback) imageInfo.get_listener().get()).onImageLoaded(result, imageInfo.getHeight(),
					imageInfo.getWidth(), imageInfo.getDefaultid(), imageInfo.isLooseFit(), imageInfo.getId());
			listener.cacheBitmap(imageInfo.getId(), result);

		}
		DataVO dataVO = listener.getDataVO();
		// Example: with 5 slides, only the task for index 4 updates the content map and the local
		// store, and sends the cid JSON built with "n" when the network is available.
		if(dataVO != null){
			// The last slide image has been loaded
			if(imageInfo.getIndex() == dataVO.get_slideList().size()-1){
				ContentVO contentVO = AppState.getInstance().getContent();
	 			JsonServices services = new JsonServices(context);
				contentVO.setMap(services.addDownloadedItem(dataVO, contentVO.getMap(),false));
				LocalDataStore.getInstance().updateData(dataVO.getCid(), dataVO);
				JSONObject json = Utils.buildCidJson(LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context)), dataVO.getCid(), "n");
		    	String content = json.toString();
		    	if (Utils.isNetworkAvailable(context)){
		    		try{
		    		Utils.processResponse(content, context);
		    		}catch(JSONException ex){
		    			Utils.logException(ex, "", "");
		    		}
		    	}
			}
		} 
		 
		listener.finishCurrentLoad(); 
	}

	private Bitmap prepareBitmap(InfoImages imageInfo) {
		Bitmap sourceBmp = null;
		try {
		
			sourceBmp = Utils.loadCachedImage(imageInfo.getUrl(), imageInfo.getId(),context, imageInfo.getTypeIndex(), imageInfo.getInnerFolder());
			/* If the bitmap is null load the default image */ 
			if (sourceBmp == null && imageInfo.getDefaultid() != 0) {
				sourceBmp = BitmapFactory.decodeResource(context.getResources(), imageInfo.getDefaultid());
				loadFailed = true;
			}
			if (sourceBmp != null) {
				// A requested width of 0 skips all resizing.
				if (imageInfo.getWidth() != 0) {
					// Outside fit-to-height mode the image is resized when it is at least as wide
					// as requested, or when expandIfsmallImage allows enlarging. For example, a
					// request of 300 resizes a 600-wide source but leaves a 200-wide one as it is
					// unless expansion is allowed.
					if (!imageInfo.isFitToHeight() && (imageInfo.isExpandIfsmallImage() || (imageInfo.getWidth() <= sourceBmp.getWidth()))) {
						if (!imageInfo.isLooseFit()) {
						sourceBmp = Utils.resizeBitmap(sourceBmp, imageInfo.getWidth(),imageInfo.getHeight(), sourceBmp.getWidth(),
							 sourceBmp.getHeight());
						}
						else{
							sourceBmp = Utils.resizeBitmapWithType(sourceBmp, imageInfo.getWidth(),
									imageInfo.getHeight(), sourceBmp.getWidth(), sourceBmp.getHeight(), imageInfo.getTypeIndex());
							}
						}
					if (imageInfo.isFitToHeight()) {
						// Type 756 images are cropped to a circle
						if(imageInfo.getTypeIndex() == 756) {
							sourceBmp = Utils.resizeBitmapWithType(sourceBmp, imageInfo.getWidth(),
									imageInfo.getHeight(), sourceBmp.getWidth(), sourceBmp.getHeight(), imageInfo.getTypeIndex());
							// Returning here keeps the crop at the end from running a second time.
							return Utils.cropBitmapToCircle(sourceBmp);
						}
						else
							sourceBmp = Utils.fitBitmapToHeight(sourceBmp, imageInfo.getWidth(), imageInfo.getHeight(),sourceBmp.getWidth(), sourceBmp.getHeight(), imageInfo.getTypeIndex());
					}
				}
			}
			// This also runs when no resizing happened, for example when the requested width is 0.
			if(imageInfo.getTypeIndex() == 756) {
				sourceBmp = Utils.cropBitmapToCircle(sourceBmp);
			}

		} catch (Exception e) {
			Utils.logException(e, "", "");
			
		}catch(Error er){
			// An Error such as running out of memory drops the bitmap and marks the load failed.
			// An Exception returns whatever bitmap existed before it and leaves loadFailed
			// unchanged.
			Utils.logException(er, "", "");
			sourceBmp = null;
			loadFailed = true;
		}
		return sourceBmp;
		
	}

	@Override
	protected void onCancelled() {
		// If the task is cancelled before doInBackground stored imageInfo, the resulting exception
		// is logged and the finally block still calls finishCurrentLoad.
		try {
			( (ImageLoader.ImageLoadCallback)imageInfo.get_listener().get()).onLoadFailed();
		}catch (Exception e) {
			Utils.logException(e, "", "");
		} finally {
			listener.finishCurrentLoad();
		}
	}
}
