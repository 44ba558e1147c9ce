package com.cysaro.dronalite.services;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import app.db.LocalDataStore;
import app.tasks.RefreshTokenTask;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.NotificationForContentVO;
import com.cysaro.dronalite.vo.NotificationForUserVO;
import com.cysaro.dronalite.vo.NotificationFromUserVO;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.PerishableVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.icicipru.iSmartQuotes.R;
import java.util.Date;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.ViewHolder;
import com.cysaro.dronalite.cloudant.CloudantManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.SeekBar;
import com.cysaro.dronalite.custom.UrlClickableSpan;
import app.helpers.ClickBinder;
import android.app.Activity;
import android.os.AsyncTask;
import com.cysaro.dronalite.Utils.ValidationUtils;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import app.callbacks.Marker;
import app.tasks.CouchDbDetailsTask;
import app.tasks.KnowledgeBaseTask;
import java.io.File;
import app.tasks.NotificationContentTask;
import android.widget.ProgressBar;
import android.widget.Toast;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.Utils.TimeUtils;
import app.storage.AppConfig;

/**
 * One instance carries parsing state across calls: the change flags below are written by
 * parseCategory and parseActionButton and read by updateKnowledgeBase, so those parsers and the
 * method that reports their result must run on the same instance. The inner task classes are
 * non-static, so each task holds the instance that created it, and several helpers they call read
 * that instance's context rather than the task's own.
 */
public class JsonServices extends Observable {

    private String logTag = JsonServices.class.getSimpleName();
    /**
     * Context used for resources, file paths, Glide loads and broadcasts by parseContent, the bind
     * methods, the category parsers and the progress helpers. bindGalleryItem, showProgress,
     * hideProgress and showFailureAndFinish cast it to Activity, so an instance used on those
     * paths must be built with an Activity.
     */
    private Context context;
    /**
     * Set true by parseCategory and parseActionButton when an entry is new or its modify date
     * differs, and by updateKnowledgeBase when both lists arrive present and empty. Nothing in
     * this class sets it back to false, so on a reused instance one change keeps every later
     * updateKnowledgeBase call saving meta and returning true.
     */
    public boolean categoryChanged;
    /**
     * Reset to false at the start of updateKnowledgeBase, then set true when a list size differs
     * from the stored one, when forceRefresh is pending, or when a category or button image needs
     * downloading. When true and either list is non-empty, updateKnowledgeBase broadcasts
     * action_download_images instead of action_update_finished.
     */
    private boolean busy;
    /**
     * Reset at the start of updateKnowledgeBase; the parsers set it when content dates, modify
     * dates or zip versions change, and updateKnowledgeBase sets it when it starts image
     * downloads. When it is true after the meta is saved, action_update_Grid is broadcast as well.
     */
    private boolean contentChanged;
    /**
     * The single refresh task kept by startRefresh; holding the reference lets a later call see
     * that a task is still pending or running instead of creating another.
     */
    private RefreshTokenTask dataLoader = null;
    /**
     * Static, so every instance shares it. updateKnowledgeBase clears it in the first of the
     * category or action-button blocks that runs, so one request forces busy for a single pass
     * only.
     */
    public static Boolean forceRefresh = false;
    /**
     * Set true by parseActionButton, including nested calls for folder contents, for an
     * internalview button whose open code is homescreen, then passed to
     * AppUiUtils.setCustomHomeScreenShown by updateKnowledgeBase. It is never cleared in this
     * class, so once set it stays true for this instance.
     */
    boolean flag = false;

    public JsonServices(Context cxn) {
        context = cxn;
    }

    /**
     * Fetches a content array from url and merges it into allContent's map, then, when
     * BackGroundContentReciever.contentSent is set, fetches the same url again and merges that
     * result as an update. The request body is {"uid":"1","channel_id":"2"}, since newJsonPair
     * takes the values before the keys. The returned object is the same allContent that was passed
     * in, changed in place; offline the method only waits 100 ms and returns it untouched. Every
     * failure is logged and swallowed, so callers cannot tell a failed fetch from an empty one.
     */
    public ContentVO loadContent(ContentVO allContent, Context context, String url) {
        JSONObject returnObj = newJsonPair("1", "2", "uid", "channel_id");
        JSONArray dataArr = null;

        try {
            if (Utils.isNetworkAvailable(context)) {

                try {

                    dataArr = Utils.fetchJsonArray(returnObj.toString(), context, url);
                    if (dataArr != null) {
                        addDataItems(allContent.getMap(), dataArr, context, false, false);
                    } else {
                        // A null array leads to an error report under key 273; the message embeds
                        // the last string saved under response in the default shared preferences,
                        // or n/a when nothing was saved there.
                        String response = PreferenceManager.getDefaultSharedPreferences(context).getString("response", "n/a");
                        int ERROR_KEY222 = 273;
                        String message = "RESP: " + response + " Error:" + response;
                        Utils.reportError(ERROR_KEY222,message,
                                AppState.getInstance().getDeviceId(context), context, null);
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "", "");

                }

                // This second fetch runs in addition to the first, not instead of it, and only
                // while BackGroundContentReciever.contentSent is true; its items go through
                // addDataItems with isUpdate true, and a null result broadcasts
                // action_update_finished instead.
                try {
                    if (BackGroundContentReciever.contentSent) {
                        dataArr = Utils.fetchJsonArray(returnObj.toString(), context, url);
                        if (dataArr != null) {
                            addDataItems(allContent.getMap(), dataArr, context, false, true);
                        } else {
                            Utils.sendLocalBroadcast("action_update_finished", context, (Bundle) null);
                        }
                    }

                } catch (Exception ex) {
                    Utils.logException(ex, "", "");
                }


            } else {
                try {
                    // With no network nothing is requested; this short pause is the only effect
                    // before allContent is returned as it came in.
                    Thread.sleep(100);
                } catch (Exception ex) {
                    Utils.logException(ex, "", "");
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "", "");
        }

        return allContent;
    }

    /**
     * Returns the content held by LocalDataStore and, as a side effect, replaces AppState's meta
     * with LocalDataStore.getMetaData(); any caller still holding the previous meta object keeps
     * the old one.
     */
    public ContentVO getCachedContent(Context context) {
        ContentVO allCt = new ContentVO();
        AppState.getInstance().setMeta(LocalDataStore.getInstance().getMetaData());
        return LocalDataStore.getInstance().getContent();
    }

    /**
     * Parses jsonDataArr into dataList without clearing it first, passing null for both the cid
     * override and the url mode string that parseContent receives.
     */
    public void addDataItems(LinkedList<DataVO> dataList, JSONArray jsonDataArr, Context context, boolean isTrending, boolean isUpdate) throws JSONException {
        parseDataArray(dataList, jsonDataArr, context, isTrending, isUpdate, false, null, null);
    }

    /**
     * Clears items first only when isCachedData is true, so cached data replaces the list while
     * other data is appended after what is already there. Each element must be a JSON object; any
     * other value makes the cast throw out of this method, and items parsed before it stay in the
     * list.
     */
    public void parseDataArray(LinkedList<DataVO> items, JSONArray jsonItems, Context context,
                               boolean isTrending, boolean isUpdate, boolean isCachedData, String cID, String fromActivity) throws JSONException {

        if (isCachedData) {
            items.clear();
        }

        for (int i = 0; i < jsonItems.length(); i++) {
            JSONObject jsonDataObj = (JSONObject) jsonItems.get(i);
            if (jsonDataObj != null) {
                parseDataObject(items, jsonDataObj, context, cID, fromActivity, isCachedData);
            }

        }
    }

    /**
     * Maps its arguments onto parseContent: the item's own cid becomes CID, isCachedData becomes
     * isFirstDataSet, image downloads are switched off, cID becomes call_from and fromActivity
     * becomes the url mode string.
     */
    private void parseDataObject(LinkedList<DataVO> itemList, JSONObject jsonObj, Context context, String cID, String fromActivity, boolean isCachedData) throws JSONException {
        parseContent(itemList, jsonObj, jsonObj.optString("cid"), isCachedData, true, false, cID, fromActivity);
    }

    /**
     * Applies the knowledge_base section of a server reply to the app meta: categories and action
     * buttons are each filtered by device, parsed against the stored meta, stripped of hidden
     * entries, sorted by display index and written into both AppState's meta and Utils.metaInfo.
     * The parsers raise categoryChanged, busy and contentChanged along the way; when
     * categoryChanged ends up true the meta is saved, broadcasts are chosen from busy and
     * contentChanged, and the method returns true. jsonObj must hold a knowledge_base object,
     * because its fields are read without a null check.
     */
    public boolean updateKnowledgeBase(JSONObject jsonObj, Context context) throws JSONException {
        // busy and contentChanged start false for this pass, but categoryChanged keeps whatever
        // value earlier calls on this instance left in it.
        busy = false;
        contentChanged = false;
        JSONObject knowledgeObj = jsonObj.optJSONObject("knowledge_base");
        AppState.getInstance().getMeta().getApplicationVO().setCatListType(knowledgeObj.optString("cat_list_type"));
        boolean catAvailable = false;
        boolean actionButtonAvailable = false;

        if (knowledgeObj.has("category")) {
            ArrayList<CategoryVO> catList = new ArrayList<>();
            JSONArray catObjAry = knowledgeObj.getJSONArray("category");
            // True only when the category array is present and empty; together with the matching
            // flag for action buttons it marks the case where both lists were sent empty.
            catAvailable = catObjAry.length() < 1;
            // The stored meta from LocalDataStore, not AppState's in-memory one, is the reference
            // every server entry is compared against.
            MetaVO meta = LocalDataStore.getInstance().getMetaData();
            for (int i = 0; i < catObjAry.length(); i++) {
                JSONObject jsonCatObj = (JSONObject) catObjAry.get(i);
                // Entries the device may not show are skipped before parsing, so they neither
                // count toward the size check below nor set any change flag.
                if (isVisibleOnDevice(jsonCatObj.optJSONObject("supported_platform"))) {
                    // When the stored category has the same cat_modify_date, parseCategory returns
                    // that stored object itself, so an unchanged category keeps its seen and
                    // new-content state as it was.
                    CategoryVO c = parseCategory(jsonCatObj, meta.getCategoryarray());

                    if (!c.isHide()) {
                        catList.add(c);
                    }


                }
            }
            // Example: five stored categories of which one is now excluded by supported_platform
            // gives a parsed list of 4, so 4 != 5 sets busy even though no parser saw a change.
            if (catList.size() != meta.getCategoryarray().size()) {
                busy = true;
            }
            // When categories are present, forceRefresh is consumed here, so the action-button
            // block below only sees it when this block did not run.
            if (forceRefresh) {
                busy = true;
                forceRefresh = false;
            }
            // Sorting happens after the size check and just before publishing, so display order
            // plays no part in change detection.
            Utils.sortCategoriesByDisplayIndex(catList);
            AppState.getInstance().getMeta().setCategoryarray(catList);
            Utils.metaInfo.setCategoryarray(catList);


        }
        // Same steps as for categories, through parseActionButton; the stored action array serves
        // both as the merge reference and, with the new non-hidden list, as input to the zip
        // cleanup for removed buttons.
        if (knowledgeObj.has("action_button")) {
            ArrayList<CategoryVO> actionButtonList = new ArrayList<>();
            JSONArray actionButtonObjAry = knowledgeObj.getJSONArray("action_button");
            actionButtonAvailable = actionButtonObjAry.length() < 1;
            MetaVO meta = LocalDataStore.getInstance().getMetaData();
            for (int i = 0; i < actionButtonObjAry.length(); i++) {
                JSONObject jsonCatObj = (JSONObject) actionButtonObjAry.get(i);
                if (isVisibleOnDevice(jsonCatObj.optJSONObject("supported_platform"))) {
                    CategoryVO c = parseActionButton(jsonCatObj, meta.getActionarray());
                    if (!c.isHide()) {
                        actionButtonList.add(c);
                    }
                    // Every visible button is appended to Utils.categoryList whether hidden or
                    // not; only actionButtonList leaves hidden ones out.
                    Utils.categoryList.add(c);
                }
            }
            Utils.deleteZipFilesIfCategoryDeleted(meta.getActionarray(), actionButtonList, context);
            if (actionButtonList.size() != meta.getActionarray().size()) {
                busy = true;
            }
            if (forceRefresh) {
                busy = true;
                forceRefresh = false;
            }
            Utils.sortCategoriesByDisplayIndex(actionButtonList);
            AppState.getInstance().getMeta().setActionarray(actionButtonList);
            Utils.metaInfo.setActionarray(actionButtonList);
        }


        // Both flags are true only when both arrays were present and empty, which counts as a
        // change even though no parser ran.
        if (actionButtonAvailable && catAvailable) {
            categoryChanged = true;
        }


        // This has to come after parseActionButton has run over every button, because that is
        // where flag may be set.
        AppUiUtils.setCustomHomeScreenShown(context, flag);

        // The whole meta is persisted before any broadcast, so receivers that read the stored meta
        // see the new lists.
        if (categoryChanged) {
            LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
            // Example with categoryChanged true: busy true with three categories gives
            // action_download_images, sets contentChanged and so also sends action_update_Grid;
            // busy false gives action_update_finished, followed by action_update_Grid only if a
            // parser set contentChanged.
            if (busy && (AppState.getInstance().getMeta().getCategoryarray().size() > 0 || AppState.getInstance().getMeta().getActionarray().size() > 0)) {
                Utils.sendLocalBroadcast("action_download_images", context, (Bundle) null);
                contentChanged = true;
            } else {
                Utils.sendLocalBroadcast("action_update_finished", context, (Bundle) null);
            }
            if (contentChanged) {
                Utils.sendLocalBroadcast("action_update_Grid", context, (Bundle) null);
            }
            return true;

        } else {
            // A false return means nothing was saved or broadcast, though any lists that were
            // present were still placed in AppState's meta and Utils.metaInfo above.
            return false;

        }


    }

	/**
	 * Builds one DataVO from contentObj and then, depending on isFirstDataSet and the url mode
	 * string, adds it to bList, migrates it or stores it. url is compared with literal names such
	 * as ContentInbox.aspx, Push_Notification_Content_Showing, Migration_Action_Received and
	 * my_download_called rather than used as an address, and must be non-null because it is
	 * compared before anything else is checked. A non-empty CID replaces the cid read from the
	 * JSON. Any exception inside is reported with code 9087 and the partly filled DataVO is still
	 * returned, so the result is never null.
	 */
	public DataVO parseContent(LinkedList<DataVO> bList, JSONObject contentObj, String CID, boolean isFirstDataSet,
			boolean doNot_Download_Image_Flag, boolean isanendedPlayListOnVideoScrn, String call_from, String url) throws JSONException {
		DataVO dataVO = new DataVO();
		try {
			if (contentObj != null) {
				// These three fields are read from the object as passed in, before an inbox
				// wrapper is swapped for its content_json or noti_json below.
				if (contentObj.has("redirect_to")) {
                    dataVO.setNotificationRedirectTo(contentObj.optString("redirect_to"));
                }
				if (contentObj.has("hidden_payload")) {
                    dataVO.setHiddenPayload(contentObj.optString("hidden_payload"));
                }
				if (contentObj.has("action_data")) {
					JSONArray action_data_array = contentObj.optJSONArray("action_data");
					if (action_data_array != null && action_data_array.length() > 0) {
                        dataVO.setNotificationActionDataJsonArray(action_data_array.toString());
                    }
				}

			}
			boolean isNotification_Type = false;
			// Inbox and push-shown items arrive wrapped: inbox fields sit beside module_type and
			// the real payload is nested inside.
			if (url.equalsIgnoreCase("ContentInbox.aspx") || url.equalsIgnoreCase("Push_Notification_Content_Showing")) {

				if (contentObj.has("modify_date"))
                {
                    dataVO.setModify_date(contentObj.optString("modify_date"));
                }
				// pushDate is read after modify_date, so when both keys are present the modify
				// date kept is pushDate.
				if (contentObj.has("pushDate"))
                {
                    dataVO.setModify_date(contentObj.optString("pushDate"));
                }
				if (contentObj.has("Inbox_id")) {
                    dataVO.setInbox_id(contentObj.optString("Inbox_id"));
                }
				String content_from = null;
				if (contentObj.has("content_from")) {
                    content_from = contentObj.optString("content_from");
                }
				if (contentObj.has("is_read")) {
                    dataVO.setRead(contentObj.optBoolean("is_read"));
                }
				// recomm_data must be an array when present; any other value leaves recomArray
				// null and the loop throws into the outer catch.
				if (contentObj.has("recomm_data")) {
					JSONObject recomObj = null;
					JSONArray recomArray = contentObj.optJSONArray("recomm_data");
					for (int i = 0; i < recomArray.length(); i++) {
						recomObj = recomArray.getJSONObject(i);
						RecommendedByVO recommd = new RecommendedByVO();
						recommd.setRecomm_uid(recomObj.optString("recomm_uid"));
						recommd.setRecomm_user_name(recomObj.optString("recomm_user_name"));
						recommd.setRecomm_user_profile_url(recomObj.optString("recomm_user_profile_url"));
						dataVO.getRecommendedBYList().add(recommd);
					}
				}

				// This static field is overwritten for every inbox item, so after a page is parsed
				// it holds the Inbox_id of the last item, or an empty string when that item had
				// none.
				ListActivity.inboxStartIndex = contentObj.optString("Inbox_id");

				// optString returns an empty string for a missing key, so a wrapper without
				// module_type matches neither branch and is then parsed as if it were the content
				// itself.
				if (contentObj.optString("module_type") != null && contentObj.optString("module_type").equalsIgnoreCase("CONTENT")) {
					// From here on contentObj is the nested content; if content_json is absent it
					// becomes null and the first access below ends in the outer catch.
					contentObj = contentObj.optJSONObject("content_json");
				} else if (contentObj.optString("module_type") != null && contentObj.optString("module_type").equalsIgnoreCase("NOTI")) {
					dataVO.setNotification(true);

					if (contentObj.has("noti_json")) {
						// For NOTI the wrapper is replaced by noti_json and a NotificationsFeedsVO
						// is assembled from its parts; a missing part gets an empty VO rather than
						// null.
						contentObj = contentObj.optJSONObject("noti_json");

						NotificationForContentVO nForContentVo;
						if (contentObj.has("noti_for_content")) {
							JSONObject json = contentObj.optJSONObject("noti_for_content");
							dataVO.setCid(json.optString("cid"));
							dataVO.setTitle(json.optString("content_title"));
							dataVO.setType(json.optString("content_type"));
							nForContentVo = new NotificationForContentVO(dataVO.getCid(), dataVO.getTitle(), dataVO.getType());
						} else {
							nForContentVo = new NotificationForContentVO();
						}

						NotificationFromUserVO nFromUserVO;
						if (contentObj.has("noti_from_user")) {
							JSONObject json = contentObj.optJSONObject("noti_from_user");
							nFromUserVO = new NotificationFromUserVO(json.optString("uid"), json.optString("user_name"), json.optString("user_profile_url"));
						} else {
							nFromUserVO = new NotificationFromUserVO();
						}

						// The single nForUserVO handed to the feed VO is the last user in
						// noti_for_user, or an empty one when that array is missing; the whole
						// list is attached separately just after.
						NotificationForUserVO nForUserVO = new NotificationForUserVO();
						ArrayList<NotificationForUserVO> list = new ArrayList<NotificationForUserVO>();
						if (contentObj.has("noti_for_user")) {
							JSONArray nForUserArray = contentObj.optJSONArray("noti_for_user");
							for (int i = 0; i < nForUserArray.length(); i++) {
								JSONObject json = nForUserArray.getJSONObject(i);
								nForUserVO = new NotificationForUserVO(json.optString("uid"), json.optString("user_name"), json.optString("user_profile_url"));
								list.add(nForUserVO);
							}

						}

						String noti_id = contentObj.optString("noti_id");
						String noti_date = contentObj.optString("noti_date");
						String noti_type = contentObj.optString("noti_type");
						String noti_message = contentObj.optString("noti_message");

						NotificationsFeedsVO notificationsFeedsVO = new NotificationsFeedsVO(noti_id, noti_date, noti_type, noti_message, nForContentVo, nFromUserVO, nForUserVO);
						notificationsFeedsVO.setNotificationForUserVOList(list);
						dataVO.setNotificationVo(notificationsFeedsVO);
					}

					// content_from was read from the wrapper before contentObj was replaced, so it
					// still reflects the outer object here.
					if (content_from != null) {
						if (content_from.equalsIgnoreCase("NEW_LINK"))
						{
							isNotification_Type = true; // such notifications are not added to the inbox list
						}
					}
				}
			}

			// Everything from here to the end of the type branches fills content fields and runs
			// only for non-notification items; a notification keeps just the fields set above.
			if (!dataVO.isNotification()) {

				dataVO.setTotal_result_count(url);
				dataVO.setAdmin_message(contentObj.optString("admin_message"));
				// Inbox items already took modify_date or pushDate from the wrapper, so only the
				// other modes read modify_date from the content.
				if (!url.equalsIgnoreCase("ContentInbox.aspx")) {
					dataVO.setModify_date(contentObj.optString("modify_date"));
				}
				dataVO.setFav(contentObj.optBoolean("fav"));
				dataVO.setBookMarked(contentObj.optBoolean("bookMarked"));
				// timeAgo is copied from AppState's current data rather than from this item, and
				// the timestamp records when the item was parsed.
				dataVO.setTimeAgo(AppState.getInstance().getCurrentData().getTimeAgo());
				dataVO.setTimeStampInMillSec(System.currentTimeMillis());

				try {
					// like_count is preferred and likes is the fallback; optInt yields 0 when the
					// chosen key holds no number.
					if (contentObj.has("like_count")) {
						dataVO.setLikes(contentObj.optInt("like_count"));
					} else {
						dataVO.setLikes(contentObj.optInt("likes"));
					}
				} catch (Exception e1) {
					Utils.logException(e1, "", "");
				}

				dataVO.setType(contentObj.optString("type"));

				// CID must be non-null; an empty string means the cid inside the content is used
				// instead.
				if (!CID.equals(""))
					dataVO.setCid(CID);
				else {
					dataVO.setCid(contentObj.optString("cid"));
				}

				// For both can_recommend and can_comment only 1 or true sets true and only 0 sets
				// false; any other value, including the string false, leaves the DataVO default.
				if (contentObj.has("can_recommend")) {
					String freq = contentObj.optString("can_recommend");
					if (freq.equals("1") || freq.equals("true")) {
                        dataVO.setCan_recommend(true);
                    } else if (freq.equals("0")) {
                        dataVO.setCan_recommend(false);
                    }
				}

				if (contentObj.has("can_comment")) {
					String freq = contentObj.optString("can_comment");
					if (freq.equals("1") || freq.equals("true")) {
                        dataVO.setCan_comment(true);
                    } else if (freq.equals("0")) {
                        dataVO.setCan_comment(false);
                    }
				}

				// author takes priority over speaker whenever the author key exists, even with an
				// empty value.
				if (!contentObj.has("author")) {
					dataVO.setSpeaker(contentObj.optString("speaker"));
				} else {
					dataVO.setSpeaker(contentObj.optString("author"));
				}

				dataVO.setCategory(contentObj.optString("category"));
				dataVO.setTitle(contentObj.optString("title"));
				if (contentObj.has("perish")) {
					JSONObject perishObj = contentObj.optJSONObject("perish");
					PerishableVO perishableVO = new PerishableVO();
					perishableVO.setPerishOn(perishObj.optString("perish_on"));
					perishableVO.setPerishAfter(perishObj.optString("perish_after"));

                    // A perish block without delete_on_perish defaults to deleting on perish.
                    // perish must be an object when the key exists, or reading it throws into the
                    // outer catch.
                    if (perishObj.has("delete_on_perish")) {
                        perishableVO.setDelete_on_perish(perishObj.optBoolean("delete_on_perish"));
                    } else {
                        perishableVO.setDelete_on_perish(true);
                    }
					dataVO.setPerishableVO(perishableVO);
				}

				// Empty and NA count as absent. When both description and info are usable, info
				// wins because it is written second.
				if (contentObj.optString("description") != null && !contentObj.optString("description").equals("") && !contentObj.optString("description").equalsIgnoreCase("NA")) {
                    dataVO.setInfo(contentObj.optString("description"));
                }
				if (!contentObj.optString("info").equals("") && !contentObj.optString("info").equalsIgnoreCase("NA")) {
                    dataVO.setInfo(contentObj.optString("info"));
                }
				if (contentObj.optString("html_text") != null && !contentObj.optString("html_text").equals("") && !contentObj.optString("html_text").equalsIgnoreCase("NA")) {
                    dataVO.setHtml_text(contentObj.optString("html_text"));
                }

				// length, when the key exists, overrides time even if its value is empty.
				if (!contentObj.has("length"))
                {
                    dataVO.setTime(contentObj.optString("time"));
                } else {
                    dataVO.setTime(contentObj.optString("length"));
                }

				try {
					// A missing or non-numeric view value throws NumberFormatException, which is
					// only logged, so views keeps its default and parsing continues.
					dataVO.setViews(Long.parseLong(contentObj.optString("view")));
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}

				try {
					if (contentObj.has("comment_count")) {
						dataVO.setComments(contentObj.optInt("comment_count"));
					} else {
						dataVO.setComments(contentObj.optInt("comments"));
					}
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}

				// The date field is today's date in the standard_date_format resource, not a date
				// taken from the JSON.
				dataVO.setDate(Utils.formatDate(new Date(), context.getResources().getString(R.string.standard_date_format)));
				JSONObject obj;
				// Video URLs come either from a video_url object or from flat keys on the content;
				// the nested audio key is audio_url while the flat one is audioUrl.
				if (dataVO.getType().equalsIgnoreCase("v")) {
					obj = contentObj.optJSONObject("video_url");
					if (obj != null) {
						dataVO.setHigh_url(obj.optString("high_url"));
						dataVO.setMed_url(obj.optString("med_url"));
						dataVO.setLow_url(obj.optString("low_url"));
						dataVO.setHigh_size(obj.optString("high_size"));
						dataVO.setMed_size(obj.optString("med_size"));
						dataVO.setLow_size(obj.optString("low_size"));
						dataVO.setAudioUrl(obj.optString("audio_url"));
						dataVO.setAudio_size(obj.optString("audio_size"));
					} else {
						dataVO.setHigh_url(contentObj.optString("high_url"));
						dataVO.setMed_url(contentObj.optString("med_url"));
						dataVO.setLow_url(contentObj.optString("low_url"));
						dataVO.setHigh_size(contentObj.optString("high_size"));
						dataVO.setMed_size(contentObj.optString("med_size"));
						dataVO.setLow_size(contentObj.optString("low_size"));
						dataVO.setAudioUrl(contentObj.optString("audioUrl"));
						dataVO.setAudio_size(contentObj.optString("audio_size"));
					}

					// Thumbnail order: the thumbnail_url object (high, else low), then a flat
					// low_thumb, then a flat high_thumb, each usable later value overwriting the
					// earlier one; thumburl is used only when the result is still empty or NA.
					// Example: thumbnail_url.high_thumb A plus a flat low_thumb B and no flat
					// high_thumb ends with B.
					JSONObject thumbObj = contentObj.optJSONObject("thumbnail_url");
					if (thumbObj != null) {
						dataVO.setHigh_thumb(thumbObj.optString("high_thumb"));
						dataVO.setLow_thumb(thumbObj.optString("low_thumb"));
						if (!dataVO.getHigh_thumb().equals("") && !dataVO.getHigh_thumb().equalsIgnoreCase("NA")) {
                            dataVO.setThumburl(dataVO.getHigh_thumb());
                        } else {
                            dataVO.setThumburl(dataVO.getLow_thumb());
                        }
					}
					if (contentObj.has("low_thumb")) {
						String temp = contentObj.optString("low_thumb");
						if (!temp.equals("") && !temp.equalsIgnoreCase("NA")) {
                            dataVO.setThumburl(temp);
                        }
					}
					if (contentObj.has("high_thumb")) {
						String temp = contentObj.optString("high_thumb");
						if (!temp.equals("") && !temp.equalsIgnoreCase("NA")) {
                            dataVO.setThumburl(temp);
                        }
					}

					if (dataVO.getThumburl().equals("") || dataVO.getThumburl().equalsIgnoreCase("NA")) {
						if (contentObj.has("thumburl")) {
							String temp = contentObj.optString("thumburl");
							if (!temp.equals("") && !temp.equalsIgnoreCase("NA")) {
                                dataVO.setThumburl(temp);
                            }
						}
					}

					// The thumbnail request is keyed by the CID argument rather than by the cid
					// stored on dataVO.
					if (!doNot_Download_Image_Flag) {
						ImageLoader imageLoader = new ImageLoader(context);
						ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
						imageThumbLayout.setCaption("");
						imageLoader.enqueueLoad(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);
					}

				} else if (dataVO.getType().equalsIgnoreCase("pdf")) {
					// A pdf keeps its file URL and size in the audio URL and audio size fields,
					// and both stay at their defaults when pdf_url is not an object.
					obj = contentObj.optJSONObject("pdf_url");
					if (obj != null) {
						dataVO.setAudioUrl(obj.optString("pdf_url"));
						dataVO.setAudio_size(obj.optString("pdf_size"));
					}
				} else if (dataVO.getType().equalsIgnoreCase("audio")) {
					obj = contentObj.optJSONObject("audio_url");
					if (obj != null) {
						dataVO.setAudioUrl(obj.optString("audio_url"));
						dataVO.setAudio_size(obj.optString("audio_size"));
					} else {
						dataVO.setAudioUrl(contentObj.optString("audioUrl"));
						dataVO.setAudio_size(contentObj.optString("audio_size"));
					}
					// For audio, contentUrl mirrors whichever audio URL was found.
					dataVO.setContentUrl(dataVO.getAudioUrl());
				} else if (dataVO.getType().equalsIgnoreCase("q") || dataVO.getType().equalsIgnoreCase("s")) {

					JSONArray optionArray;
					JSONArray correctOptionArray;
					QuizPagesVO pageVO;
					OptionsVO optionVO;
					JSONObject quizObj;
					// Server quizzes and surveys come in quiz_data or survey_data objects;
					// quizList uses keys matching the VO field names (question, qnurl, optionList,
					// _O, _R) and is parsed in the second branch, reached only when no quiz_data
					// or survey_data object was found.
					if (contentObj.has("quiz_data") || contentObj.has("quizList") || contentObj.has("survey_data")) {
						if (contentObj.has("quiz_data")) {
							obj = contentObj.optJSONObject("quiz_data");
						} else if (contentObj.has("survey_data")) {
							obj = contentObj.optJSONObject("survey_data");
						} else {
							obj = null;
						}
						// -2 marks no attempt count: it stays when attempt_count is empty, the
						// string null, or 0.
						int attemptCountDatabaseVal = -2;
						if (obj != null) {
							if (dataVO.getType().equalsIgnoreCase("q")) {
								dataVO.setQuiz_mode(obj.optString("quiz_mode"));
								dataVO.setQuestion_mode(obj.optString("question_mode"));
								dataVO.setAttempt_count(obj.optString("attempt_count"));
								if (obj.optString("attempt_count") != null && !obj.optString("attempt_count").equals("null") && !obj.optString("attempt_count").equals("")) {
									if (!obj.optString("attempt_count").equals("0")) {
										attemptCountDatabaseVal = Integer.parseInt(obj.optString("attempt_count"));
									}
								}
								// The local attempt row is only touched for data outside the first
								// set. getAttemptCount returning -1 leads to an insert, and a
								// stored count above the server value is lowered to it. Example:
								// stored 3 and server 2 update the row to 2; server 0 keeps -2, so
								// a stored 1 is lowered to -2.
								int entry = LocalDataStore.getInstance().getAttemptCount(dataVO.getCid());
								if (entry == -1 && !isFirstDataSet) {
									LocalDataStore.getInstance().insertQuizAttempt(CID, attemptCountDatabaseVal);
								} else if (entry > attemptCountDatabaseVal && !isFirstDataSet) {
									LocalDataStore.getInstance().updateQuizAttemptCount(CID, attemptCountDatabaseVal);
								}
							} else if (dataVO.getType().equalsIgnoreCase("s")) {
								dataVO.setQuestion_mode(obj.optString("survey_mode"));
							}
							JSONArray pageArray = obj.optJSONArray("question");
							if (pageArray != null) {
								ImageLoader imageLoader = new ImageLoader(context);
								for (int i = 0; i < pageArray.length(); i++) {
									quizObj = (JSONObject) pageArray.get(i);
									pageVO = new QuizPagesVO();
									pageVO.setQuestion(quizObj.optString("question_text"));
									pageVO.setQnurl(quizObj.optString("question_image_url"));
									pageVO.setqType(quizObj.optString("question_type"));
									// Page ids are the content cid, an underscore and the
									// position, e.g. 42_0 for the first question of cid 42.
									pageVO.setId(dataVO.getCid() + "_" + i);
									if (quizObj.has("option")) {
										optionArray = quizObj.optJSONArray("option");
										if (optionArray != null) {
											for (int j = 0; j < optionArray.length(); j++) {
												optionVO = new OptionsVO();
												// Server options are plain strings; each one gets
												// its array position as index.
												optionVO.set_O(optionArray.optString(j));
												optionVO.setIndex(j);
												pageVO.getOptionList().add(optionVO);
											}
										}
									}

									if (quizObj.has("correct_option")) {
										correctOptionArray = quizObj.getJSONArray("correct_option");
										if (correctOptionArray != null) {
											for (int j = 0; j < correctOptionArray.length(); j++) {
												optionVO = new OptionsVO();
												optionVO.set_O(correctOptionArray.optString(j));
												pageVO.getCorrectOptionList().add(optionVO);
											}
										}
									}

									// Display order comes from question_display_index, while the
									// id still uses the array position.
									pageVO.setIndex(quizObj.optInt("question_display_index"));
									pageVO.setId(dataVO.getCid() + "_" + i);
									dataVO.getQuizList().add(pageVO);

								}
							}
						} else if (contentObj.has("quizList")) {
							if (dataVO.getType().equalsIgnoreCase("q")) {
								dataVO.setQuiz_mode(contentObj.optString("quiz_mode"));
								dataVO.setQuestion_mode(contentObj.optString("question_mode"));
								dataVO.setAttempt_count(contentObj.optString("attempt_count"));
								// obj is always null in this branch, because it runs only when no
								// quiz_data or survey_data object was found, so the attempt count
								// is parsed from contentObj directly; a missing or non-numeric
								// attempt_count throws NumberFormatException into the outer catch.
								if (obj != null) {
									if (obj.optString("attempt_count") != null && !obj.optString("attempt_count").equals("null") && !contentObj.optString("attempt_count").equals("")) {
										if (!obj.optString("attempt_count").equals("0")) {
											attemptCountDatabaseVal = Integer.parseInt(contentObj.optString("attempt_count"));
										}
									}
								} else {
									attemptCountDatabaseVal = Integer.parseInt(contentObj.optString("attempt_count"));
								}
								int attemptCount = LocalDataStore.getInstance().getAttemptCount(dataVO.getCid());
								if (attemptCount == -1 && !isFirstDataSet) {
									LocalDataStore.getInstance().insertQuizAttempt(CID, attemptCountDatabaseVal);
								} else if (attemptCount > attemptCountDatabaseVal && !isFirstDataSet) {
									LocalDataStore.getInstance().updateQuizAttemptCount(CID, attemptCountDatabaseVal);
								}
							} else if (dataVO.getType().equalsIgnoreCase("s")) {
								dataVO.setQuestion_mode(contentObj.optString("question_mode"));
							}
							JSONArray pageArray = contentObj.optJSONArray("quizList");
							if (pageArray != null) {
								for (int i = 0; i < pageArray.length(); i++) {
									quizObj = (JSONObject) pageArray.get(i);
									pageVO = new QuizPagesVO();
									pageVO.setQuestion(quizObj.optString("question"));
									pageVO.setQnurl(quizObj.optString("qnurl"));
									pageVO.setqType(quizObj.optString("qType"));
									pageVO.setId(dataVO.getCid() + "_" + i);
									if (quizObj.has("optionList")) {

										optionArray = quizObj.optJSONArray("optionList");
										if (optionArray != null) {
											for (int j = 0; j < optionArray.length(); j++) {
												optionVO = new OptionsVO();
												try {
													// Each stored option is a JSON string with _O, _R
													// and index; one that does not parse is logged and
													// skipped, so the list can be shorter than the
													// array.
													JSONObject opetionObject = new JSONObject(optionArray.optString(j));
													optionVO.set_O(opetionObject.optString("_O"));
													optionVO.set_R(opetionObject.optString("_R"));
													optionVO.setIndex(opetionObject.optInt("index"));
													pageVO.getOptionList().add(optionVO);
												} catch (Exception e) {
													Utils.logException(e, "enterShortDATAInContentVO", "JsonServices");
												}
											}
										}
									}

									if (quizObj.has("correctOptionList")) {
										correctOptionArray = quizObj.getJSONArray("correctOptionList");
										if (correctOptionArray != null) {
											for (int j = 0; j < correctOptionArray.length(); j++) {
												optionVO = new OptionsVO();
												optionVO.set_O(correctOptionArray.optString(j));
												pageVO.getCorrectOptionList().add(optionVO);
											}

										}
									}

									if (quizObj.has("anslist")) {
										JSONArray anslistArray = quizObj.getJSONArray("anslist");
										if (anslistArray != null) {
											for (int index = 0; index < anslistArray.length(); index++) {
												// anslist entries must be integers; getInt throws on
												// anything else and the whole item ends in the outer
												// catch.
												pageVO.getAnslist().add(anslistArray.getInt(index));
											}
										}
									}

									if (quizObj.has("subAns")) {
										if (!quizObj.optString("subAns").equals("")) {
											pageVO.setSubAns(quizObj.optString("subAns"));
										}
									}
									pageVO.setIndex(quizObj.optInt("index"));
									pageVO.setId(dataVO.getCid() + "_" + i);
									dataVO.getQuizList().add(pageVO);

								}
							}
						}
					}
				} else if (dataVO.getType().equalsIgnoreCase("embed")) {
					// embed_image_url and the flat thumburl are read with getString, so a missing
					// key throws JSONException into the outer catch and the item ends without its
					// content URL and source.
					if (contentObj.has("embed_data")) {
						obj = contentObj.optJSONObject("embed_data");
						dataVO.setThumburl(obj.getString("embed_image_url"));
						dataVO.setContentUrl(obj.optString("embed_source_url"));
						dataVO.setArticle_source(obj.optString("embed_provider"));
					} else {
						dataVO.setThumburl(contentObj.getString("thumburl"));
						dataVO.setContentUrl(contentObj.optString("contentUrl"));
						dataVO.setArticle_source(contentObj.optString("article_source"));
					}
					if (!doNot_Download_Image_Flag) {
						ImageLoader imageLoader = new ImageLoader(context);
						ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
						imageThumbLayout.setCaption("");
						imageLoader.enqueueLoad(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);
					}
				} else if (dataVO.getType().equalsIgnoreCase("article")) { //only for article 
					// Each image_url entry may be a JSON object string carrying image_url or a
					// bare URL; parsing a bare URL throws JSONException, and the catch stores the
					// raw string instead. The first image becomes the thumbnail while none is set.
					if (contentObj.has("image_url")) {
						JSONArray imageArray = contentObj.optJSONArray("image_url");
						if (imageArray != null && imageArray.length() > 0) {
							for (int i = 0; i < imageArray.length(); i++) {
								GalleryImagesVO galleryImagesVO = new GalleryImagesVO();
								try {
									JSONObject jsonObject = new JSONObject(imageArray.optString(i));
									galleryImagesVO.setImage_url(jsonObject.optString("image_url"));
									dataVO.getImage_url().add(galleryImagesVO);
								} catch (JSONException e) {
									galleryImagesVO.setImage_url(imageArray.optString(i));
									dataVO.getImage_url().add(galleryImagesVO);
								}

								if (dataVO.getThumburl().equals("")) {
                                    dataVO.setThumburl(galleryImagesVO.getImage_url());
                                }
							}

						} else {
							// thumburl is only consulted when image_url exists but is empty or not
							// an array.
							if (contentObj.has("thumburl")) {
								dataVO.setThumburl(contentObj.optString("thumburl"));
							}
						}
					}

					// source_url and article_provider are tried first; contentUrl and
					// article_source are the fallback keys.
					if (contentObj.has("source_url")) {
						dataVO.setContentUrl(contentObj.optString("source_url"));
					} else {
						dataVO.setContentUrl(contentObj.optString("contentUrl"));
					}
					if (contentObj.has("article_provider")) {
						dataVO.setArticle_source(contentObj.optString("article_provider"));
					} else {
						dataVO.setArticle_source(contentObj.optString("article_source"));
					}

					if (!doNot_Download_Image_Flag) {
						ImageLoader imageLoader = new ImageLoader(context);
						ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
						imageThumbLayout.setCaption("");
						imageLoader.enqueueLoad(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);
					}
				} else if (dataVO.getType().equalsIgnoreCase("text")) {
					// When text_data is present the title is replaced by the text itself.
					JSONObject textDataObj = contentObj.optJSONObject("text_data");
					if (textDataObj != null) {
						dataVO.setText(textDataObj.optString("text"));
						dataVO.setText_from(textDataObj.optString("text_from"));
						dataVO.setText_source(textDataObj.optString("text_source"));
						dataVO.setTitle(dataVO.getText());

					}
					if (contentObj.has("sub_type")) {
						dataVO.setTextSubtype(contentObj.optString("sub_type"));
						// Only a real sub_type, neither empty nor the string null, leads to
						// reading noti_data.
						if (!dataVO.getTextSubtype().equals("null") && !dataVO.getTextSubtype().equals(""))
						{
							if (contentObj.optJSONObject("noti_data") != null) {
								JSONObject notiDataObj = contentObj.optJSONObject("noti_data");
								// noti_id must be numeric: parseInt throws for anything else and
								// the outer catch ends the item here, before the app notification
								// row is inserted.
								Integer noti_id = Integer.parseInt(notiDataObj.optString("noti_id"));
								dataVO.setNotiId(notiDataObj.optString("noti_id"));
								dataVO.setAppId(notiDataObj.optString("app_id"));
								dataVO.setNotiTimeStamp(notiDataObj.optString("noti_time_stamp"));
								dataVO.setNotiAppData(notiDataObj.optString("app_data"));
								dataVO.setAppNotiTitle(notiDataObj.optString("app_title"));
								LocalDataStore.getInstance().insertAppNotification(noti_id, notiDataObj.optString("app_id"), notiDataObj.optString("app_data"), notiDataObj.optString("noti_time_stamp"));
								// The icon URL is chosen by comparing the channel id with density
								// names; any other channel id reads the xhdpi entry. A missing
								// app_icon object makes the lookup throw into the outer catch
								// after the notification row has been inserted.
								JSONObject iconObj = notiDataObj.optJSONObject("app_icon");
								if (AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")) {
									dataVO.setAppIcon(iconObj.optString("ldpi"));
								} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")) {
									dataVO.setAppIcon(iconObj.optString("mdpi"));
								} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")) {
									dataVO.setAppIcon(iconObj.optString("hdpi"));
								} else {
									dataVO.setAppIcon(iconObj.optString("xhdpi"));
								}

							}

						}
					}

				} else if (dataVO.getType().equalsIgnoreCase("form")) {
					// Controls may sit under form_content or directly on contentObj as
					// control_list.
					JSONObject formObj = null;
					if (contentObj.has("form_content") || contentObj.has("control_list")) {
						if (contentObj.has("form_content")) {
							formObj = contentObj.optJSONObject("form_content");
						} else {
							formObj = contentObj;
						}
					}
					if (formObj != null && formObj.has("control_list")) {
						JSONArray controlArray = formObj.optJSONArray("control_list");
						for (int i = 0; i < controlArray.length(); i++) {
							JSONObject controlObj = controlArray.getJSONObject(i);
							FormBuilderVO formBuilderVO = new FormBuilderVO();
							formBuilderVO.setCid(controlObj.optString("cid"));
							formBuilderVO.setType(controlObj.optString("type"));
							formBuilderVO.setHeader(controlObj.optString("header"));
							formBuilderVO.setPlace_holder(controlObj.optString("place_holder"));
							formBuilderVO.setHelp_text(controlObj.optString("help_text"));
							formBuilderVO.setTooltip_text(controlObj.optString("tooltip_text"));
							// required defaults to true and include_other to false when the keys
							// are absent.
							formBuilderVO.setRequired(controlObj.optBoolean("required", true));
							formBuilderVO.setInclude_other(controlObj.optBoolean("include_other", false));
							formBuilderVO.setInclude_other_text(controlObj.optString("include_other_text"));
							if (controlObj.has("option_list")) {
								JSONArray optionArray = controlObj.optJSONArray("option_list");
								for (int j = 0; j < optionArray.length(); j++) {
									OptionsVO optionVO = new OptionsVO();
									try {
										// Options may be objects carrying _O or plain strings; a
										// plain string fails to parse as JSON and is used as it
										// stands.
										optionVO.set_O(new JSONObject(optionArray.get(j).toString()).optString("_O"));
									} catch (Exception e) {
										optionVO.set_O(optionArray.optString(j));
									}
									optionVO.setIndex(j);
									formBuilderVO.getOption_list().add(optionVO);
								}
								// an "other" option is appended unless the last option already is one
								boolean addOtherOption;
								// Example: options A and B, include_other true and an empty
								// include_other_text: the last option B matches neither the other
								// text nor Others, so a radio or checkbox control gets Others at
								// index 2. Parsing the same control again from stored data, where
								// the last option is already Others, adds nothing.
								try {
									if (formBuilderVO.getOption_list().size() > 0) {
										String lastOption = formBuilderVO.getOption_list().get(formBuilderVO.getOption_list().size() - 1).get_O();
										addOtherOption = !lastOption.equals(formBuilderVO.getInclude_other_text()) && !lastOption.equals("Others") && formBuilderVO.isInclude_other();
									} else {
										addOtherOption = formBuilderVO.isInclude_other();
									}
								} catch (Exception e) {
									addOtherOption = formBuilderVO.isInclude_other();
								}
								if (addOtherOption && (formBuilderVO.getType().equalsIgnoreCase("radio") || formBuilderVO.getType().equalsIgnoreCase("checkbox"))) {
									OptionsVO otherOptionVO = new OptionsVO();
									if (formBuilderVO.getInclude_other_text() != null && !formBuilderVO.getInclude_other_text().equals("") && !formBuilderVO.getInclude_other_text().equalsIgnoreCase("null")) {
										otherOptionVO.set_O(formBuilderVO.getInclude_other_text());
									} else {
										otherOptionVO.set_O("Others");
									}
									// The index equals the raw option count, so it follows the
									// last server option even when some options were skipped.
									otherOptionVO.setIndex(optionArray.length());
									formBuilderVO.getOption_list().add(otherOptionVO);
								}
							}

							// checkbox controls store several selected positions as an array;
							// every other type stores one, which optInt reads as 0 when the value
							// is not a number.
							if (controlObj.has("selected_index")) {
								if (formBuilderVO.getType().equalsIgnoreCase("checkbox")) {
									JSONArray selectedArray = controlObj.optJSONArray("selected_index");
									for (int j = 0; j < selectedArray.length(); j++) {
										formBuilderVO.getSelected_index().add(selectedArray.optInt(j));
									}
								} else {
									formBuilderVO.getSelected_index().add(controlObj.optInt("selected_index"));
								}
							}
							if (controlObj.has("row")) {
								JSONArray rowArray = controlObj.optJSONArray("row");
								for (int j = 0; j < rowArray.length(); j++) {
									JSONObject rowObj = rowArray.optJSONObject(j);
									GridRowVO gridRowVO = new GridRowVO();
									gridRowVO.setValue(rowObj.optString("value"));
									formBuilderVO.getRow().add(gridRowVO);
								}
							}
							// Grid columns are appended to the same option_list as any options,
							// with indexes starting again at 0.
							if (controlObj.has("column")) {
								JSONArray columnArray = controlObj.optJSONArray("column");
								for (int j = 0; j < columnArray.length(); j++) {
									OptionsVO columnVO = new OptionsVO();
									try {
										columnVO.set_O(new JSONObject(columnArray.get(j).toString()).optString("_O"));
									} catch (Exception e) {
										columnVO.set_O(columnArray.optString(j));
									}
									columnVO.setIndex(j);
									formBuilderVO.getOption_list().add(columnVO);
								}
							}
							dataVO.getControl_list().add(formBuilderVO);
						}
					}

					// The server key thankyou_content is tried first; thankYouContentVo is the
					// fallback key, matching the VO name.
					if (contentObj.has("thankyou_content") || contentObj.has("thankYouContentVo")) {
						JSONObject thankYouObj;
						if (contentObj.has("thankyou_content")) {
							thankYouObj = contentObj.optJSONObject("thankyou_content");
						} else {
							thankYouObj = contentObj.optJSONObject("thankYouContentVo");
						}
						if (thankYouObj != null) {
							dataVO.getThankYouContentVo().setTitle(thankYouObj.optString("title"));
							dataVO.getThankYouContentVo().setText(thankYouObj.optString("text"));
						}
					}
				} else if (dataVO.getType().equalsIgnoreCase("n")) {

					// Newsletter images follow the same object-or-string rule as articles, but
					// getJSONArray throws when image_url is not an array.
					dataVO.setOptionalName(context.getResources().getString(R.string.newsletter));
					if (contentObj.has("image_url")) {
						JSONArray jsonArray = contentObj.getJSONArray("image_url");
						if (jsonArray != null) {

							for (int i = 0; i < jsonArray.length(); i++) {
								GalleryImagesVO galleryImagesVO = new GalleryImagesVO();
								try {
									JSONObject jsonObject = new JSONObject(jsonArray.optString(i));
									galleryImagesVO.setImage_url(jsonObject.optString("image_url"));
									dataVO.getImage_url().add(galleryImagesVO);
								} catch (JSONException e) {
									galleryImagesVO.setImage_url(jsonArray.optString(i));
									dataVO.getImage_url().add(galleryImagesVO);
								}
								if (dataVO.getThumburl().equals("")) {
                                    dataVO.setThumburl(galleryImagesVO.getImage_url());
                                }
							}
						}
					}
				} else if (dataVO.getType().equalsIgnoreCase("ig")) {

					dataVO.setOptionalName(context.getResources().getString(R.string.image_gallery));
					if (contentObj.has("image_url")) {
						// Gallery entries must be JSON objects; a string entry makes the cast
						// throw and ends the item in the outer catch.
						JSONArray jArray = contentObj.getJSONArray("image_url");
						if (jArray != null) {
							ImageLoader irl = new ImageLoader(context);
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject innJobj = (JSONObject) jArray.get(i);
								GalleryImagesVO gvObj = new GalleryImagesVO();
								gvObj.setImage_disp_index(innJobj.optString("image_display_index"));
								gvObj.setImage_caption(innJobj.optString("image_caption"));
								gvObj.setImage_url(innJobj.optString("image_url"));
								gvObj.setImage_id(innJobj.optString("image_id"));
								gvObj.setImage_thumb_url(innJobj.optString("image_thumb_url"));
								gvObj.setIndex(i);
								if (i == 0) {
                                    dataVO.setThumburl(gvObj.getImage_url());
                                }
								// Gallery image ids use a dot, e.g. 42.0, while quiz pages and
								// slides use an underscore.
								gvObj.setId(dataVO.getCid() + "." + i);
								dataVO.getImage_url().add(gvObj);
								if (!doNot_Download_Image_Flag) {
									Utils.downloadGalleryImage(context, gvObj, dataVO, 292, irl);
								}
							}
						} else {
							dataVO.setOptionalSubName(context.getResources().getString(R.string.image_gallery));
						}
					} else {
						dataVO.setOptionalSubName(context.getResources().getString(R.string.image_gallery));
					}

					// The thumbnail is reset to the first image URL that is neither empty nor NA,
					// which can be a later entry when the first one is empty.
					for (int i = 0; i < dataVO.getImage_url().size(); i++) {
						try {
							if (!dataVO.getImage_url().get(i).getImage_url().equals("") && !dataVO.getImage_url().get(i).getImage_url().equalsIgnoreCase("NA") && dataVO.getImage_url().get(i).getImage_url() != null) {
								dataVO.setThumburl(dataVO.getImage_url().get(i).getImage_url());
								break;
							}
						} catch (Exception e) {
							break;
						}
					}

					// Unlike the other types, this thumbnail request is not guarded by
					// doNot_Download_Image_Flag, so it is made even when downloads are switched
					// off.
					ImageLoader imageLoader = new ImageLoader(context);
					ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
					imageThumbLayout.setCaption("");
					imageLoader.enqueueLoad(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);

				} else if (dataVO.getType().equalsIgnoreCase("e")) {

					dataVO.setOptionalName(context.getResources().getString(R.string.event));
					dataVO.setSpeaker(contentObj.optString("from"));
					dataVO.setTime(contentObj.optString("time"));

				}

				// Slides are handled in a separate if after the type chain; p matches none of the
				// branches above, so it acts as one more branch.
				if (dataVO.getType().equalsIgnoreCase("p")) {

					if (contentObj.has("slide_data") || contentObj.has("_slideList")) {

						JSONArray jArray = null;

						// slide_data is tried before _slideList, which matches the VO field name;
						// within each slide the snake_case keys likewise win over camelCase ones.
						if (contentObj.has("slide_data")) {
							jArray = contentObj.getJSONArray("slide_data");
						} else if (contentObj.has("_slideList")) {
							jArray = contentObj.getJSONArray("_slideList");
						}

						JSONObject Jobj;
						if (jArray != null) {
							ImageLoader irl = new ImageLoader(context);

							for (int i = 0; i < jArray.length(); i++) {
								SlidesVO slidObj = new SlidesVO();
								Jobj = (JSONObject) jArray.get(i);

								if (Jobj.has("slide_title")) {
									slidObj.setSlideTitle(Jobj.optString("slide_title"));
								} else if (Jobj.has("slideTitle")) {
                                    slidObj.setSlideTitle(Jobj.optString("slideTitle"));
                                }

								if (Jobj.has("slide_image_url")) {
									slidObj.setSlideImageUrl(Jobj.optString("slide_image_url"));
								} else if (Jobj.has("slideImageUrl")) {
                                    slidObj.setSlideImageUrl(Jobj.optString("slideImageUrl"));
                                }
								if (Jobj.has("slide_text")) {
									// Empty and NA are filtered only for slide_text; a slideText
									// value is taken as it is.
									if (!Jobj.optString("slide_text").equals("") && !Jobj.optString("slide_text").equalsIgnoreCase("NA")) {
										slidObj.setSlideText(Jobj.optString("slide_text"));
									}
								} else if (Jobj.has("slideText")) {
                                    slidObj.setSlideText(Jobj.optString("slideText"));
                                }

								if (Jobj.has("slide_html")) {
									if (!Jobj.optString("slide_html").equals("") && !Jobj.optString("slide_html").equalsIgnoreCase("NA")) {
										slidObj.setSlide_html(Jobj.optString("slide_html"));
									}
								}

								// Slide ids are the cid, an underscore and the position, the same
								// pattern as quiz pages.
								slidObj.setId(dataVO.getCid() + "_" + i);

								dataVO.get_slideList().add(slidObj);


								if (!doNot_Download_Image_Flag) {
									Utils.downloadSlideImage(context, slidObj, dataVO, 292, irl);
								}

							}
						}
					}

					// An embedded quiz is parsed by a recursive call with its own cid, the same
					// isFirstDataSet and url, and downloads off, so it is added to bList or stored
					// by the same rules, before the slides item itself, and then attached to it.
					if (contentObj.has("quiz")) {
						JSONObject quizObject = contentObj.optJSONObject("quiz");
						if (quizObject != null) {
							String quizId = quizObject.optString("cid");
							if (quizId != null && quizId.length() > 0) {
								dataVO.setQuizVO(parseContent(bList, quizObject, quizId, isFirstDataSet, true, false, call_from, url));
							}
						}
					}

				}

				if (contentObj.has("content_downloaddate")) {
					dataVO.setContent_downloaddate(contentObj.optString("content_downloaddate"));
				}
				// Only 0 or false and 1 or true change is_direct_link; any other value leaves the
				// default.
				if (contentObj.has("is_direct_link")) {
					if (contentObj.optString("is_direct_link").equals("0") || contentObj.optString("is_direct_link").equals("false")) {
                        dataVO.setIs_direct_link(false);
                    } else if (contentObj.optString("is_direct_link").equals("1") || contentObj.optString("is_direct_link").equals("true")) {
                        dataVO.setIs_direct_link(true);
                    }
				}
				// can_email can only be switched on here; any value other than 1 or true leaves it
				// as it was.
				if (contentObj.has("can_email")) {
					if (contentObj.optString("can_email").equals("1") || contentObj.optString("can_email").equals("true")) {
                        dataVO.setCan_email(true);
                    }
				}

				if (contentObj.has("next_cid")) {
					dataVO.setUpNextCid(contentObj.optString("next_cid"));
				}

			}
			
			// The first data set builds the in-memory list; later data goes to storage or
			// migration instead.
			if (isFirstDataSet)
            {
                // Inbox items are appended without a duplicate check, except NEW_LINK
                // notifications, which are left out.
                if (url.equals("ContentInbox.aspx")) {
                    if (!isNotification_Type) {
                        bList.add(dataVO);
                    }
                } else {
                    // When containsCid reports the cid as present, remove(dataVO) runs on the
                    // freshly built object, so whether an older entry is removed depends on how
                    // DataVO defines equality; the new item always ends at the tail.
                    boolean isValueChecked = Utils.containsCid(bList, dataVO.getCid());
					if (isValueChecked) {
						bList.remove(dataVO);
						bList.add(dataVO);
					} else {
						bList.add(dataVO);
					}
				}
				// Bookmark and favourite flags are taken from the inbox cache, replacing the
				// values just read from the server.
				DataVO tempDataVO1 = LocalDataStore.getInstance().getInboxCache(dataVO.getCid());
				boolean isBookMarked = tempDataVO1.isBookMarked();
				boolean isFav = tempDataVO1.isFav();
				dataVO.setBookMarked(isBookMarked);
				dataVO.setFav(isFav);
			} else {
				// Migrated content goes only to Utils.migrateContent and is not saved here.
				if (url.equals("Migration_Action_Received")) {
					Utils.migrateContent(dataVO);
				} else {
					// Push-shown content is returned without being saved.
					if (!url.equals("Push_Notification_Content_Showing")) {
						LocalDataStore.getInstance().saveData(dataVO);
					}
					if (url.equals("my_download_called")) {

						// Downloads reported by the server get a row with -1, using the medium
						// video URL or the audio URL, dated from content_downloaddate.
						if (dataVO.getType().equalsIgnoreCase("v")) {
							String downloadUrl = dataVO.getMed_url();
							LocalDataStore.getInstance().insertVideoDownloadAt(CID, "-1", "false", downloadUrl, Utils.dateToMillis(Utils.formatDownloadDate(dataVO.getContent_downloaddate())));
						} else if (dataVO.getType().equalsIgnoreCase("audio")) {
							String downloadUrl = dataVO.getAudioUrl();
							LocalDataStore.getInstance().insertVideoDownloadAt(CID, "-1", "false", downloadUrl, Utils.dateToMillis(Utils.formatDownloadDate(dataVO.getContent_downloaddate())));
						}
						// This runs for every type after the video or audio one. A row already
						// written keeps its values and only gets the date again, so other types
						// get a row at 100. PDFs are not added to the saved downloads.
						if (dataVO != null) {
							String downloadUrl = dataVO.getContentUrl();
							LocalDataStore.getInstance().insertVideoDownloadAt(CID, "100", "false", downloadUrl, Utils.dateToMillis(Utils.formatDownloadDate(dataVO.getContent_downloaddate())));
						}

						if (dataVO != null) {
							if (!dataVO.getType().equalsIgnoreCase("pdf")) {
								LocalDataStore.getInstance().insertSaveToDownloads(dataVO.getCid(), dataVO, 0L, 1L);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Utils.reportError(9087, "Error in enterShortDATAInContentVO (JsonServices)  VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
		}
		return dataVO;

	}


    /**
     * Puts value under tag and value2 under tag2, values first in the argument list. Example:
     * newJsonPair("1", "2", "uid", "channel_id") gives {"uid":"1","channel_id":"2"}. A
     * JSONException is only logged, so the object can come back with fewer entries.
     */
    public JSONObject newJsonPair(String value, String value2, String tag, String tag2) {
        JSONObject pair = new JSONObject();
        try {
            pair.put(tag, value);
            pair.put(tag2, value2);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        return pair;
    }

    /**
     * Same ordering as newJsonPair: the three values, then their three keys in matching order.
     */
    public JSONObject newJsonTriple(String value, String value2, String value3, String tag, String tag2, String tag3) {
        JSONObject triple = new JSONObject();
        try {
            triple.put(tag, value);
            triple.put(tag2, value2);
            triple.put(tag3, value3);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        return triple;
    }


    /**
     * Posts jsonBody to RegisterPushToken.aspx with a Bearer header built from the stored access
     * token, Base64-encoded without line breaks. Returns null when offline or when the raw reply
     * is null, timedout or wrongsettings; otherwise it returns the parsed reply whether or not it
     * reports success. A reply that is not JSON throws JSONException to the caller.
     */
    public JSONObject registerPushToken(String jsonBody,Context context,String deviceId) throws JSONException {
        final String uID = LocalDataStore.getInstance().getAccessToken(deviceId);
        String um = "Bearer " + Base64.encodeToString(uID.getBytes(), Base64.NO_WRAP);
        JSONObject jObj = null;
        if (Utils.isNetworkAvailable(context)) {
            String response = Utils.requestApi(jsonBody, AppConfig.getServerBaseUrl() + "RegisterPushToken.aspx", 279, context, deviceId, um);
            if (response == null || response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings"))
                return null;
            else
                jObj = new JSONObject(response);
            // A success key ends the call at once; its value is never checked.
            if (jObj.has("success")) {
                jObj.getString("success");
                return jObj;
            }
            // check for response
            if (jObj.has("resp")) {
                // Any resp reply is reported under code 279 with the raw text; codes 3 and 2 are
                // logged with their meaning and returned, and any other code is logged as a server
                // error and reaches the final return.
                Utils.reportError(279, "URL AndroidPushNotification.aspx" + response, deviceId, context, null);
                String res = jObj.getString("resp");
                if (res.equals("3")) {
                    Utils.logWithLevel("e", logTag, "User Does Not Exist" + jObj.toString());
                    return jObj;
                } else if (res.equals("2")) {
                    Utils.logWithLevel("e", logTag, "No values found in post" + jObj.toString());
                    return jObj;
                } else
                    Utils.logWithLevel("e", logTag, "Internal Server Error" + jObj.toString());
            }
        }
        return jObj;
    }
    
    /**
     * Sends jsonBody to methodName and returns the raw reply, with the authorization header chosen
     * from methodName: getuserauth.aspx, migrateuser.aspx and forgotpassword.aspx use Basic with
     * the client id and secret joined by a colon, LoginViaOAuth.aspx sends none, and every other
     * name uses Bearer with the stored access token Base64-encoded. The switch is case-sensitive,
     * so a differently cased name falls to the Bearer default. Any exception, such as a null
     * methodName or no stored token, is logged and gives an empty string, which callers then fail
     * to parse as JSON.
     */
    public String sendApiRequest(String jsonBody, String methodName, int PAGE_ID) throws JSONException {
        try {
            String um = "";
            final String deviceId = AppState.getInstance().getDeviceId(context);
            String basicAuthID = "YOUR_CLIENT_ID";
            String basicAuthKey = "YOUR_CLIENT_SECRET";
            String basicAuth = basicAuthID + ":" + basicAuthKey;

            switch (methodName) {
                case "getuserauth.aspx":
                case "migrateuser.aspx":
                case "forgotpassword.aspx":
                    basicAuth = "Basic " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
                    um = basicAuth;
                    break;

                case "LoginViaOAuth.aspx":
                    um = "";
                    break;

                default:
                    final String uID = LocalDataStore.getInstance().getAccessToken(deviceId);
                    um = "Bearer " + Base64.encodeToString(uID.getBytes(), Base64.NO_WRAP);
            }

            String response = null;

            // Elastic requests carry their own full URL and authorization header
            if (PAGE_ID == 9098) {
                // A non-empty value from getAuthorizationHeader replaces the header chosen above;
                // an empty one keeps the switch result.
                basicAuth = CloudantManager.getAuthorizationHeader();
                if (!TextUtils.isEmpty(basicAuth)) {
                    um = basicAuth;
                }

                response = Utils.requestApi(jsonBody, methodName, PAGE_ID, context, deviceId, um);
            } else {
                if (LocalDataStore.getInstance().getSecuritySetting(deviceId)) {
                    response = Utils.requestApi(jsonBody, AppConfig.getServerBaseUrl() + methodName, PAGE_ID, context, deviceId, um);
                } else {
                    response = Utils.requestApi(jsonBody, AppConfig.getServerBaseUrl() + methodName, PAGE_ID, context, deviceId, um);
                }
            }

            return response;
        } catch (Exception e) {
            Utils.logException(e,"getAccessedSuccess","JsonServices.java");
        }
        return "";
    }



    /**
     * Reacts to a finished download of vo and returns dataList, which changes only while a sync
     * runs. Outside a sync it first broadcasts refresh_view. A completed download (percentage 100,
     * cid not 0, not a callback element) shows a download-complete notification for every type
     * except pdf, and during a sync also inserts vo at the head of dataList when the data table
     * has no row for its cid. Exceptions are swallowed and the list is returned as it stands.
     */
    public LinkedList<DataVO> addDownloadedItem(DataVO vo, LinkedList<DataVO> dataList, boolean isCallbackElement) {
        if (!AppState.getInstance().isSyncing())
        {
            Bundle bundle = new Bundle();
            bundle.putString("array_changed", "array_changed");
            Utils.sendLocalBroadcast("refresh_view", context, bundle);
        }
        try {

            if (!isCallbackElement &&  !vo.getCid().equalsIgnoreCase("0") && LocalDataStore.getInstance().getDownloadPercentage(vo.getCid()) == 100) {
                if (AppState.getInstance().isSyncing()) {

                    // Add New Item When Page Is Syncing
                    // If Item Does not exists
                    if (!LocalDataStore.getInstance().existsInTable(vo.getCid(), "data", "_cid"))
                    {
                        dataList.add(0, vo);
                        Bundle bundle = new Bundle();
                        bundle.putString("array_changed", "array_changed");
                        Utils.sendLocalBroadcast("refresh_view", context, bundle);
                    }
                }
                if (!vo.getType().equalsIgnoreCase("pdf"))
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.download_complete),
                            vo.getTitle() + " " + context.getResources().getString(R.string.find_in_my_downloads), 11, 0, true, "");

            }
        } catch (Exception e) {

        }
        return dataList;
    }

    /**
     * Runs the request on a SendRequestTask; isPackDownload becomes the task's refreshView flag,
     * which makes onPreExecute update the stored item named by the body's cid before sending.
     */
    public void downloadFile(Context context, String jsonBody, String methodName, boolean isPackDownload, int PAGE_ID) {
        SendRequestTask sendRequestTask = new SendRequestTask(context, jsonBody, methodName, isPackDownload, PAGE_ID);
        sendRequestTask.execute("");
    }



    /**
     * Binds one row for vo by mapping its type, upper-cased, to Utils.TypeEnumaration and calling
     * the matching bind method, then binds the recommended-users strip. A type with no enum
     * constant makes valueOf throw, and the catch then skips both steps, so nothing is bound for
     * that row. The binders that take SCREEN_WIDTH, CONTROl_SIZE_BIG and CONTROl_SIZE_SMALL
     * receive thumbWidth, paddingLeftRight and margin in those places.
     */
    public void bindItemView(View rootView, final DataVO vo, String feedtype, ImageLoader imageLoader,
                             Context context, boolean initializeListeners, final ViewHolder holder, final int thumbWidth,
                             final int paddingLeftRight, final int margin,int recomYPadding) {

        try {
            Utils.TypeEnumaration SELECTED_VALUE = Utils.TypeEnumaration.valueOf(vo.getType().toUpperCase());

            // Temp Enums Instance
            Utils.TypeEnumaration TEMP_VALUE = SELECTED_VALUE;

            // Override NOTIFICATION FOR SYNCING
            if (vo.isNotification() && AppState.getInstance().isSyncing()) {
                // During a sync any notification item is drawn with the notification row, whatever
                // its own type.
                TEMP_VALUE = Utils.TypeEnumaration.valueOf("NOTIFICATION");
            }

            switch (TEMP_VALUE) {
                case AUDIO:
                    // Audio View
                    bindAudioItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case V:
                    bindGalleryItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case ARTICLE:
                case EMBED:
                case N:
                    bindArticleItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;


                case FORM:
                case S:
                    bindSurveyItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case Q:
                    bindQuizItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case P:
                    bindSlidesItem(holder,vo,imageLoader,thumbWidth,paddingLeftRight,margin);
                    break;

                case PDF:
                    bindVideoItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case IG:
                    bindDurationItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case TEXT:
                    bindContentItem(holder,vo,imageLoader,thumbWidth,paddingLeftRight,margin,context);
                    break;

                case NOTIFICATION:
                    bindNotificationRow(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                // Constants without a case bind nothing type-specific; the recommended strip below
                // is still bound.
                default:
                    break;
            }

            bindRecommendedUsers(context, holder, vo, imageLoader, recomYPadding);

        } catch (Exception e) {

        }
    }

    /**
     * Shows up to two avatars and a +N count at the top of a row, only while a sync runs. For
     * content the people are the recommended-by list; for notifications they are the
     * notification's for-user list, with the sender's avatar and a message line in bold added.
     * Otherwise layoutRowOne is hidden. Avatars are cached under the user id followed by the
     * profile image file name without extension, in /ProfileImages, with noperson as the
     * placeholder.
     */
    public void bindRecommendedUsers(Context context, ViewHolder holder, DataVO vo, ImageLoader imageLoader, int recomYPadding) {

        if(!vo.isNotification())
        {
            // Recommended LAyout
            if(AppState.getInstance().isSyncing() && vo.getRecommendedBYList().size() > 0)
            {
                int boundWidth = recomYPadding;
                holder.layoutRowOne.setVisibility(View.VISIBLE);


                //Set Images
                if (vo.getRecommendedBYList().size() >= 1) {

                    // With one person, thumbFirst shows that avatar in a recomYPadding square and
                    // the second slot is hidden; a second person brings that slot back below.
                    holder.layoutRowThree.getLayoutParams().width = boundWidth;
                    holder.layoutRowThree.getLayoutParams().height = boundWidth;
                    imageLoader.enqueueLoad(holder.thumbFirst, ((RecommendedByVO) vo.getRecommendedBYList().get(0)).getRecomm_uid() + Utils.getFileNameWithoutExtension(((RecommendedByVO) vo.getRecommendedBYList().get(0)).getRecomm_user_profile_url()), ((RecommendedByVO) vo.getRecommendedBYList().get(0)).getRecomm_user_profile_url(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbFirst.setAdjustViewBounds(true);
                    holder.thumbFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.GONE);
                }

                if (vo.getRecommendedBYList().size() >= 2) {
                    holder.layoutRowFour.getLayoutParams().width = boundWidth;
                    holder.layoutRowFour.getLayoutParams().height = boundWidth;
                    imageLoader.enqueueLoad(holder.thumbSecond, ((RecommendedByVO) vo.getRecommendedBYList().get(1)).getRecomm_uid() + Utils.getFileNameWithoutExtension(((RecommendedByVO) vo.getRecommendedBYList().get(1)).getRecomm_user_profile_url()), ((RecommendedByVO) vo.getRecommendedBYList().get(1)).getRecomm_user_profile_url(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbSecond.setAdjustViewBounds(true);
                    holder.thumbSecond.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.VISIBLE);
                }

                // Example: five people give +3, the two shown avatars excluded. With two or fewer,
                // tvCaption's text and visibility are left as they were.
                if (vo.getRecommendedBYList().size() > 2) {
                    holder.tvCaption.setText("+" + (vo.getRecommendedBYList().size() - 2));
                    holder.tvCaption.setVisibility(View.VISIBLE);
                }

                holder.tvCaption.setTypeface(ListActivity.robotoCondensedBold);
                holder.tvFooterNote.setTypeface(ListActivity.robotoRegular);
            }
            else
            {
                // Layout Top GOne
                holder.layoutRowOne.setVisibility(View.GONE);
            }
        }
        else
        {
            if(AppState.getInstance().isSyncing() && vo.getNotificationVo().getNotificationForUserVOList().size() > 0)
            {
                // For notifications Layout
                int boundWidth = recomYPadding;
                // The sender's avatar box is 8 density-scaled units larger than the others, and
                // the same amount becomes the top divider's height.
                int extraBoundWidth = Utils.scaleForDensity(context, 8);
                holder.layoutRowOne.setVisibility(View.VISIBLE);
                holder.dividerBottom.setVisibility(View.GONE);
                holder.layoutSectionTwo.setVisibility(View.VISIBLE);
                holder.dividerTop.getLayoutParams().height  = extraBoundWidth;
                holder.tvCaption.setBackgroundColor(context.getResources().getColor(R.color.blue));
                holder.ivCaption.setImageResource(R.drawable.comment_white);


                //Set holder Images
                // For First Layer User
                holder.layoutRowFive.getLayoutParams().width = boundWidth + extraBoundWidth;
                holder.layoutRowFive.getLayoutParams().height = boundWidth + extraBoundWidth;
                imageLoader.enqueueLoad(holder.thumbThird, vo.getNotificationVo().getmNotificationFromUserVO().getmUserId()
                                + Utils.getFileNameWithoutExtension(vo.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl()),
                        vo.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl(), 0, 0, 0, 0,
                        false, R.drawable.noperson, false, false, "/ProfileImages");
                holder.thumbThird.setAdjustViewBounds(true);
                holder.thumbThird.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Example: a sender name of 5 characters and the message Hi give the name, a colon
                // and the quoted message, with characters 0 to 5, the name, in bold.
                SpannableString str = new SpannableString(vo.getNotificationVo().getmNotificationFromUserVO().getmUserName()
                        + " : " + "\"" + vo.getNotificationVo().getmNotificationMessage() + "\"");

                str.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        vo.getNotificationVo().getmNotificationFromUserVO().getmUserName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.tvFooterNote.setText(str);


                //Set Images
                if (vo.getNotificationVo().getNotificationForUserVOList().size() >= 1) {

                    holder.layoutRowThree.getLayoutParams().width = boundWidth;
                    holder.layoutRowThree.getLayoutParams().height = boundWidth;
                    imageLoader.enqueueLoad(holder.thumbFirst, ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(0)).getmUserId()
                                    + Utils.getFileNameWithoutExtension(((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(0)).getmUserProfileUrl()),
                            ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(0)).getmUserProfileUrl(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbFirst.setAdjustViewBounds(true);
                    holder.thumbFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.GONE);
                }

                if (vo.getNotificationVo().getNotificationForUserVOList().size() >= 2) {
                    holder.layoutRowFour.getLayoutParams().width = boundWidth;
                    holder.layoutRowFour.getLayoutParams().height = boundWidth;
                    imageLoader.enqueueLoad(holder.thumbSecond, ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(1)).getmUserId()
                                    + Utils.getFileNameWithoutExtension(((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(1)).getmUserProfileUrl()),
                            ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(1)).getmUserProfileUrl(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbSecond.setAdjustViewBounds(true);
                    holder.thumbSecond.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.VISIBLE);
                }

                if (vo.getNotificationVo().getNotificationForUserVOList().size() > 2) {
                    holder.tvCaption.setText("+" + (vo.getNotificationVo().getNotificationForUserVOList().size() - 2));
                    holder.tvCaption.setVisibility(View.VISIBLE);
                }

                holder.tvCaption.setTypeface(ListActivity.robotoCondensedBold);
                holder.tvFooterNote.setTypeface(ListActivity.robotoRegular);
            }
            else
            {
                // Layout Top GOne
                holder.layoutRowOne.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for article, embed and newsletter rows. The title goes into tvSixth and tvEighth, then
     * tvSixth is replaced by the admin message or hidden. With a thumbnail the image fills
     * layoutBack with white text over it; without one the texts turn black on a light grey middle
     * section.
     */
    public void bindArticleItem(ViewHolder holder, DataVO vo, ImageLoader imageLoader, int thumbWidth, int paddingLeftRight, int margin) {


        int layoutRowWidth = 0;
        int layoutRowHeight = 0;

        // Setting Strings To View
        String displayTitle = Utils.decodeUnicodeEscapes(vo.getTitle());

        // Typefaces
        holder.tvSecond.setTypeface(ListActivity.robotoRegular);
        holder.tvFourth.setTypeface(ListActivity.robotoRegular);
        holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
        holder.tvNinth.setTypeface(ListActivity.robotoRegular);

        // Default View Texts
        holder.tvSixth.setText(displayTitle);
        holder.tvFirst.setText(""+vo.getComments());
        holder.tvFifth.setText(""+vo.getLikes());
        holder.tvEighth.setText(displayTitle);
        holder.tvNinth.setText(vo.getArticle_source());

        // Checking for time Present
        if(vo.getTime() != null && !vo.getTime().equals("") && !vo.getTime().equalsIgnoreCase("null")) {
            String minText = "";
            try {
                // A numeric time of 2 or more uses min_read1 and exactly 1 uses min_read; 0 or a
                // negative number leaves minText empty, which clears both labels. A non-numeric
                // time such as 5-7 becomes 5-7 mins read.
                int min = Integer.parseInt(vo.getTime());
                if (min > 1) {
                    minText = min + context.getResources().getString(R.string.min_read1);
                } else if (min == 1) {
                    minText = min + context.getResources().getString(R.string.min_read);
                }
            } catch (NumberFormatException e) {
                minText = vo.getTime() + " mins read";
            }

            holder.tvSecond.setText(minText);
            holder.tvFourth.setText(minText);
        }
        else
        {
            // GONE TIME NODES
            holder.tvSecond.setVisibility(View.GONE);
            holder.layoutLower.setVisibility(View.GONE);
        }


        // Size the thumbnail area when a thumbnail is present
        if(!vo.getThumburl().equals("") && !vo.getThumburl().equals("NA") && !vo.getThumburl().equals("null"))
        {
            // Example on a phone: thumbWidth 1080 and paddingLeftRight 40 give an area 1040 wide
            // and 520 high (8/16); a tablet gets 260 (4/16).
            layoutRowWidth = thumbWidth - paddingLeftRight;
            holder.layoutBack.getLayoutParams().width = layoutRowWidth;
            if(context.getResources().getBoolean(R.bool.isTablet)) {
                layoutRowHeight = (layoutRowWidth * 4) / 16;
            }
            else {
                layoutRowHeight = (layoutRowWidth * 8) / 16;
            }
            holder.layoutBack.getLayoutParams().height = layoutRowHeight;
            holder.layoutPlayer.getLayoutParams().height = layoutRowHeight;
        }
        else
        {
            // Hiding the background layout
            holder.layoutBack.setVisibility(View.GONE);
        }


        // The Below Setting Similar for all
        holder.layoutTop.getLayoutParams().width = thumbWidth - margin;
        // layoutTop is the row width less margin and layoutLinear half the row width, whether or
        // not there is a thumbnail.
        holder.layoutLinear.getLayoutParams().width = (int) (thumbWidth * 0.50);


        // Checks For Admin Message
        if(vo.getAdmin_message().equalsIgnoreCase("") || vo.getAdmin_message() == null || vo.getAdmin_message().equalsIgnoreCase("null")){
            holder.tvSixth.setVisibility(View.GONE);
        }
        else
            holder.tvSixth.setText(vo.getAdmin_message());


        if(!vo.getThumburl().equals("") && !vo.getThumburl().equalsIgnoreCase("NA") && vo.getThumburl() != null && !vo.getThumburl().equalsIgnoreCase("null")){
            holder.layoutBack.setVisibility(View.VISIBLE);
            holder.viewSpacer.getLayoutParams().width = layoutRowWidth;
            holder.viewSpacer.getLayoutParams().height = layoutRowHeight;
            holder.thumbLeft.setVisibility(View.VISIBLE);
            Glide.with(context).load(vo.getThumburl()).placeholder(R.drawable.list_video_image_notloaded).into(holder.thumbLeft);
            holder.thumbLeft.setAdjustViewBounds(true);
            holder.thumbLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.tvEighth.setTextColor(Color.WHITE);
            holder.tvNinth.setTextColor(Color.WHITE);

            // With a thumbnail tvSecond is hidden, leaving the time only in tvFourth.
            holder.tvSecond.setVisibility(View.GONE);
        }
        else
        {
            holder.layoutBack.setVisibility(View.GONE);
            holder.viewSpacer.setVisibility(View.GONE);
            holder.tvEighth.setTextColor(Color.BLACK);
            holder.tvNinth.setTextColor(Color.BLACK);
            holder.layoutMiddle.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder.layoutMiddle.setVisibility(View.VISIBLE);
        }

        // Embeds that are not videos hide the time nodes
        if((vo.getSubType() == null || vo.getSubType().length() <= 0 || !vo.getSubType().equalsIgnoreCase("video"))
                && vo.getType().equalsIgnoreCase("embed"))
        {
            holder.tvSecond.setVisibility(View.GONE);
            holder.layoutLower.setVisibility(View.GONE);
        }

    }

    /*
     * Binds list row views for the different content types.
     */

	public void bindNotificationRow(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		

		// A notification row hides every other section and shows only layoutMiddle, with a
		// light grey background and green strips.
		String contentTitle=Utils.decodeUnicodeEscapes(values.getNotificationVo().getmNotificationForContentVO().getmContentTitle());
		holder.layoutHeader.setVisibility(View.GONE);
		holder.tvSixth.setVisibility(View.GONE);
		holder.tvNinth.setVisibility(View.GONE);
		holder.tvSecond.setVisibility(View.GONE);
		holder.layoutLower.setVisibility(View.GONE);
		holder.layoutBack.setVisibility(View.GONE);
		holder.layoutLinear.setVisibility(View.GONE);
		holder.layoutFooter.setVisibility(View.GONE);
		// The title shown is the notification's content title, which parseContent fills from
		// noti_for_content or leaves empty when that object was missing.
		holder.tvEighth.setText(contentTitle);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		holder.tvEighth.setTextColor(Color.BLACK);
		holder.layoutMiddle.setBackgroundColor(Color.parseColor("#f5f5f5"));
		holder.layoutMiddle.setVisibility(View.VISIBLE);
		// Called from bindItemView, so SCREEN_WIDTH is the row's thumbWidth, CONTROl_SIZE_BIG its
		// paddingLeftRight and CONTROl_SIZE_SMALL its margin.
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutPlayer.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_BIG;
		holder.ivFirst.setBackgroundColor(Color.parseColor("#04b368"));
		holder.ivSecond.setBackgroundColor(Color.parseColor("#04b368"));
		holder.ivThird.setBackgroundColor(Color.parseColor("#04b368"));
		
	}
	/**
	 * Binds a text item in one of two ways chosen by its text subtype: app_noti rows show the app
	 * notification title and icon, and every other subtype shows the text as a title with its
	 * links made clickable through UrlClickableSpan. Both paths take counts from values and size
	 * layoutTop and layoutLinear from SCREEN_WIDTH.
	 */
	public void bindContentItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL,Context context) {
		holder.tvFirst.setText(values.getComments() + "");
		holder.tvFifth.setText(values.getLikes() + "");
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutLinear.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		if (!values.getTextSubtype().equalsIgnoreCase("app_noti")) {
			holder.tvSixth.setTypeface(ListActivity.robotoCondensedBold);

			if (values.getTitle().equalsIgnoreCase("")
					|| values.getTitle() == null
					|| values.getTitle().equalsIgnoreCase("null")) {
				holder.tvSixth.setVisibility(View.GONE);
			} else {
				holder.tvSixth.setText(contentTitle);
			}

			try{
				holder.tvSixth.setMovementMethod(LinkMovementMethod.getInstance());
				CharSequence text  = holder.tvSixth.getText();  
				  // The conversion only runs when the TextView holds Spannable text. clearSpans
				  // removes every span from the copy, so the rebuilt text keeps only the clickable
				  // spans, each over the range its URLSpan covered.
				  if (text instanceof Spannable) {  
				    int end = text.length();  
				    Spannable sp = (Spannable) holder.tvSixth.getText();  
				    URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);          
				    SpannableStringBuilder style = new SpannableStringBuilder(text);  
				    style.clearSpans();  
				    // Put a UrlClickableSpan over the range of each URLSpan
				    for (URLSpan url : urls) {  
				    	 // UrlClickableSpan gets this instance's context, not the context
				    	 // parameter of this method.
				    	 UrlClickableSpan clickableSpan = new UrlClickableSpan(url.getURL(), this.context);  
					        style.setSpan(clickableSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);          
				    }  
				    holder.tvSixth.setText(style);  
				  } 
			}catch(Exception e)
			{
				
			}

		} else if (values.getTextSubtype().equalsIgnoreCase("app_noti")) {
			holder.layoutHeader.setVisibility(View.GONE);
			holder.tvSecond.setTypeface(ListActivity.robotoRegular);
			holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
			if (values.getTitle().equalsIgnoreCase("") || values.getTitle() == null || values.getTitle().equalsIgnoreCase("null") ) {				
				holder.tvEighth.setVisibility(View.GONE);
			} else {
				holder.tvEighth.setText(contentTitle);
			}

			if (values.getAppNotiTitle().equalsIgnoreCase("") || values.getAppNotiTitle() == null || values.getAppNotiTitle().equalsIgnoreCase("null")) {
				holder.tvSecond.setVisibility(View.GONE);
			} else {
				holder.tvSecond.setText(values.getAppNotiTitle());
			}
			
			// The icon loads only when the value is not empty, "NA" or "null". Otherwise thumbRight
			// keeps its previous image.
			if (!values.getAppIcon().equals("") && !values.getAppIcon().equalsIgnoreCase("NA") && values.getAppIcon() != null && !values.getAppIcon().equalsIgnoreCase("null")) {
				
				Glide.with(context).load(values.getAppIcon()).placeholder(R.drawable.categoryimage).into(holder.thumbRight);
			
					holder.thumbRight.setAdjustViewBounds(true);
					holder.thumbRight.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}

			// app_noti rows use the survey strip colour, read through this instance's context.
			holder.ivFirst.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
			holder.ivSecond.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
			holder.ivThird.setBackgroundColor(this.context.getResources().getColor(R.color.survey_verticle_strip));
		}
	}
	/**
	 * Used for form and survey rows: a survey icon, the title, the time value read as a question
	 * count with a singular or plural label, and survey-coloured strips. Example: time 5 gives 5
	 * and the plural label, 1 the singular one, and a non-numeric value the raw text followed by
	 * the plural label.
	 */
	public void bindSurveyItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.thumbRight.setImageResource(R.drawable.listing_survey); 
		holder.layoutRowSix.setVisibility(View.VISIBLE);
		holder.tvFirst.setText(values.getComments() + "");
		holder.tvFifth.setText(values.getLikes() + "");
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutLinear.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoRegular);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
	
		holder.tvEighth.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.tvSecond.setVisibility(View.GONE);
		} else {
			try
			{
				int min=Integer.parseInt(values.getTime());
		        // More than one gives the plural label and exactly one the singular. Zero or a
		        // negative count sets nothing, so tvSecond keeps whatever text it already had.
		        if(min>1)
		        {
		        	holder.tvSecond.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
		        }
		        else if(min==1)
		        {
		        	holder.tvSecond.setText(values.getTime() + " " + context.getResources().getString(R.string.single_question));
		        }
			}catch(NumberFormatException e)
			{
				holder.tvSecond.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
			}
		}

		holder.ivFirst.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
		holder.ivSecond.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
		holder.ivThird.setBackgroundColor(context.getResources().getColor(R.color.survey_verticle_strip));
		
	}
	/**
	 * Like the survey row, but the count is also split across tvTitle and tvSubtitle and the
	 * strips use the quiz colour. Example: time 3 gives tvSecond 3 with the plural label, tvTitle
	 * 3, and tvSubtitle the plural label alone.
	 */
	public void bindQuizItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.tvFirst.setText(values.getComments() + "");
		holder.tvFifth.setText(values.getLikes() + "");
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutLinear.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoRegular);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		holder.tvTitle.setTypeface(ListActivity.robotoRegular);
		holder.tvSubtitle.setTypeface(ListActivity.robotoRegular);
		holder.tvEighth.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.tvSecond.setVisibility(View.GONE);
		} else {
			// The raw time goes into tvTitle before parsing, so a non-numeric value still
			// appears there.
			holder.tvTitle.setText(values.getTime());
			try
			{
				int min=Integer.parseInt(values.getTime());
		        if(min>1)
		        {
		        	holder.tvSecond.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
		        	holder.tvSubtitle.setText(context.getResources().getString(R.string.no_of_question));
		        }
		        else if(min==1)
		        {
		        	holder.tvSecond.setText(values.getTime() + " " + context.getResources().getString(R.string.single_question));
		        	holder.tvSubtitle.setText(context.getResources().getString(R.string.single_question));
		        }
			}
			catch (NumberFormatException e) {
				holder.tvSecond.setText(values.getTime() + " " + context.getResources().getString(R.string.no_of_question));
				holder.tvSubtitle.setText(context.getResources().getString(R.string.no_of_question));
			}
		}
		holder.ivFirst.setBackgroundColor(context.getResources().getColor(R.color.quiz_verticle_strip));
		holder.ivSecond.setBackgroundColor(context.getResources().getColor(R.color.quiz_verticle_strip));
		holder.ivThird.setBackgroundColor(context.getResources().getColor(R.color.quiz_verticle_strip));
		
	}
	/**
	 * Used for image gallery rows. The time value is shown as minutes with fixed English labels: 3
	 * gives 3 mins, 1 gives 1 min, abc gives abc mins, and 0 leaves tvSecond unchanged. The seek
	 * bar gets a listener that does nothing, replacing any listener a recycled row carried.
	 */
	public void bindDurationItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.tvFirst.setText(values.getComments() + "");
		holder.tvFifth.setText(values.getLikes() + "");
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutLinear.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoRegular);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		
		holder.tvEighth.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.tvSecond.setVisibility(View.GONE);
		} else {
			try
			{
				int min=Integer.parseInt(values.getTime());
		        if(min>1)
		        {
		        	holder.tvSecond.setText(min +  " " + "mins");
		        }
		        else if(min==1)
		        {
		        	holder.tvSecond.setText(min +  " " + "min");
		        }
			}catch (NumberFormatException e) {
			
				 holder.tvSecond.setText(values.getTime() +  " " + "mins");
			}
		}
		holder.tvLabelTwo.setTypeface(ListActivity.robotoRegular);
		holder.tvLabelOne.setTypeface(ListActivity.robotoRegular);
		holder.tvLabelThree.setTypeface(ListActivity.robotoRegular);
		// tvLabelThree is filled and then hidden in this method.
		holder.tvLabelThree.setText(values.getTime()+"");
		holder.tvLabelOne.setVisibility(View.GONE);
		holder.tvLabelThree.setVisibility(View.GONE);
		// Consume touches so the progress area is not draggable
		holder.layoutActions.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		        return true;
		    }
		});
		holder.seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
	/**
	 * Used for pdf rows. Example: SCREEN_WIDTH 1080 and CONTROl_SIZE_BIG 40 make layoutBack 1040
	 * wide and 520 high on a phone or 260 on a tablet. The same mins resource is used for a count
	 * of one and for larger counts.
	 */
	public void bindVideoItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.tvFirst.setText(values.getComments() + "");
		holder.tvFifth.setText(values.getLikes() + "");
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutPlayer.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_BIG;
		holder.layoutLinear.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoRegular);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		holder.tvEighth.setText(contentTitle);
		
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.tvSecond.setVisibility(View.GONE);
		} else {
			try
			{
				int min=Integer.parseInt(values.getTime());
		        if(min>1)
		        {
		        	holder.tvSecond.setText(min + " " + context.getResources().getString(R.string.mins));
		        }
		        else if(min==1)
		        {
		        	holder.tvSecond.setText(min + " " + context.getResources().getString(R.string.mins));
		        }
			}catch (NumberFormatException e)
			{
				holder.tvSecond.setText(values.getTime() +  " " + context.getResources().getString(R.string.mins));
			}
			
			
		}
		holder.tvLabelTwo.setTypeface(ListActivity.robotoRegular);
		holder.tvLabelOne.setTypeface(ListActivity.robotoRegular);
		holder.tvLabelThree.setTypeface(ListActivity.robotoRegular);
		holder.tvLabelThree.setText(values.getTime()+"");
		if (values.getThumburl().equals("") || values.getThumburl().equals("NA")) {
			holder.layoutBack.setVisibility(View.GONE);
		} else {
					
			holder.layoutBack.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_BIG;
			int videoheight;
			if(context.getResources().getBoolean(R.bool.isTablet)){
				videoheight = (4*(SCREEN_WIDTH - CONTROl_SIZE_BIG) / 16);
				
			}else{
				videoheight = (8*(SCREEN_WIDTH - CONTROl_SIZE_BIG) / 16);
			}
		
			holder.layoutBack.getLayoutParams().height = videoheight;
			holder.layoutPlayer.getLayoutParams().height = videoheight;
		}
		// Rewrites the DataVO's thumbnail to high_thumb, or to low_thumb when high is empty or NA;
		// the change stays on the object for later binds, and the sizing above used the value from
		// before this step.
		if (!values.getHigh_thumb().equals("") && !values.getHigh_thumb().equalsIgnoreCase("NA")) {
            values.setThumburl(values.getHigh_thumb());
           }else {
            values.setThumburl(values.getLow_thumb());
           }
		if (values.getThumburl().equals("") || values.getThumburl().equalsIgnoreCase("NA") || values.getThumburl() == null || values.getThumburl().equalsIgnoreCase("null")) {
			holder.layoutBack.setVisibility(View.GONE);
		} else {
			holder.layoutBack.setVisibility(View.VISIBLE);
			holder.thumbLeft.setVisibility(View.VISIBLE);
			Glide.with(context).load(values.getThumburl()).placeholder(R.drawable.list_video_image_notloaded).into(holder.thumbLeft);
			holder.thumbLeft.setAdjustViewBounds(true);
			holder.thumbLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Consume touches so the progress area is not draggable
		holder.layoutActions.setOnTouchListener(new View.OnTouchListener(){
		    @Override
		    public boolean onTouch(View v, MotionEvent event){
		        return true;
		    }
		});

		holder.seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
		// layoutContent is given a click handler whose body is empty.
		ClickBinder.bind(holder.layoutContent, new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			}
		});
	}
	/**
	 * Shows the first two slide titles in tvDuration and tvPosition and the time value as a slide
	 * count. With one slide, reading the second throws and the catch leaves tvPosition as it was;
	 * with none, both stay as they were.
	 */
	public void bindSlidesItem(ViewHolder holder, DataVO values,
			ImageLoader imageloder, int SCREEN_WIDTH, int CONTROl_SIZE_BIG,
			int CONTROl_SIZE_SMALL) {
		holder.tvFirst.setText(values.getComments() + "");
		holder.tvFifth.setText(values.getLikes() + "");
		holder.layoutTop.getLayoutParams().width = SCREEN_WIDTH - CONTROl_SIZE_SMALL;
		holder.layoutLinear.getLayoutParams().width = (int) (SCREEN_WIDTH * 0.5);
		
		String contentTitle=Utils.decodeUnicodeEscapes(values.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoRegular);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		holder.tvDuration.setTypeface(ListActivity.robotoRegular);
		holder.tvPosition.setTypeface(ListActivity.robotoRegular);
		try
		{
		
		if(!((SlidesVO) values.get_slideList().get(0)).getSlideTitle().equals("")&&!((SlidesVO) values.get_slideList().get(0)).getSlideTitle().equalsIgnoreCase("NA"))
		{
			holder.tvDuration.setText(((SlidesVO) values.get_slideList().get(0)).getSlideTitle());
		} else
		{
			holder.tvDuration.setVisibility(View.GONE);
		}
		
		if(!((SlidesVO) values.get_slideList().get(1)).getSlideTitle().equals("")&&!((SlidesVO) values.get_slideList().get(1)).getSlideTitle().equalsIgnoreCase("NA"))
		{
			holder.tvPosition.setText(((SlidesVO) values.get_slideList().get(1)).getSlideTitle());
		} else
		{
			holder.tvPosition.setVisibility(View.GONE);
		}
		}
		catch(Exception e)
		{
		}
		holder.tvEighth.setText(contentTitle);
		if (values.getTime() == null || values.getTime().equals("") || values.getTime().equalsIgnoreCase("null")) {
			holder.tvSecond.setVisibility(View.GONE);
		} else {
		
			try{
				
				// Example: 4 gives 4 with the slides label, 1 the single slide label, and 0 leaves
				// tvSecond unchanged.
				int min=Integer.parseInt(values.getTime());
				
		
		        if(min>1)
		        {
		        	holder.tvSecond.setText(min+" "+context.getResources().getString(R.string.slides));
		        	
		        }
		        else if(min==1)
		        {
		        	holder.tvSecond.setText(min + " "+context.getResources().getString(R.string.slide));
		        }
				}catch (NumberFormatException e)
				{
					
					holder.tvSecond.setText(values.getTime() +  " "+ context.getResources().getString(R.string.slides));
				}
			// tvTitle shows the raw time string, and the label is always the plural slides text,
			// even for a count of one.
			holder.tvTitle.setText(values.getTime());
        	holder.tvSubtitle.setText(context.getResources().getString(R.string.slides));
		}
		
	}

	/**
	 * Used for video rows: title, counts, the time value as an image count, and a media frame
	 * sized from the display width. context must be an Activity here; otherwise the cast throws
	 * and bindItemView's catch ends the bind.
	 */
	public void bindGalleryItem(ViewHolder holder, DataVO data, ImageLoader imageLoader, int listWidth, int position, int margin) {
		holder.tvFirst.setText("" + data.getComments());
		holder.tvFifth.setText("" + data.getLikes());
		holder.layoutTop.getLayoutParams().width = listWidth - margin;
		holder.layoutLinear.getLayoutParams().width = (int) (listWidth * 0.5);
		String title = Utils.decodeUnicodeEscapes(data.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoLight);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		holder.tvEighth.setText(title);
		if (data.getTime() != null && !data.getTime().equals("") && !data.getTime().equalsIgnoreCase("null")) {
			try {
				int imageCount = Integer.parseInt(data.getTime());
				if (imageCount > 1) {
					holder.tvSecond.setText(imageCount + " " + context.getResources().getString(R.string.image));
				} else if (imageCount == 1) {
					holder.tvSecond.setText(imageCount + " " + context.getResources().getString(R.string.img));
				}
			} catch (NumberFormatException e) {
				holder.tvSecond.setText(data.getTime() + " " + context.getResources().getString(R.string.image));
			}
		} else {
			holder.tvSecond.setVisibility(View.GONE);
		}
		// Size the media frame to the screen width: 16:4 on tablets, 16:9 on phones
		if (!data.getThumburl().equals("") && !data.getThumburl().equals("NA")) {
			// Example: a 1080 wide display gives 1080 * 9 / 16 = 607 with integer division on a
			// phone, and 270 on a tablet. The frame is sized only when a thumbnail is set.
			int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
			int frameHeight;
			if (context.getResources().getBoolean(R.bool.isTablet)) {
				holder.layoutFrame.getLayoutParams().width = screenWidth;
				frameHeight = screenWidth * 4 / 16;
			} else {
				holder.layoutFrame.getLayoutParams().width = screenWidth;
				frameHeight = screenWidth * 9 / 16;
			}
			holder.layoutFrame.getLayoutParams().height = frameHeight;
		}
		if (!data.getThumburl().equals("") && !data.getThumburl().equalsIgnoreCase("NA") && data.getThumburl() != null
				&& !data.getThumburl().equalsIgnoreCase("null")) {
			holder.layoutBack.setVisibility(View.VISIBLE);
			holder.thumbLeft.setVisibility(View.VISIBLE);
			Glide.with(context).load(data.getThumburl()).placeholder(R.drawable.list_video_image_notloaded).into(holder.thumbLeft);
			holder.thumbLeft.setAdjustViewBounds(true);
			holder.thumbLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			holder.layoutBack.setVisibility(View.GONE);
		}
	}

	/**
	 * Audio rows show the file size in tvSecond instead of a duration or count.
	 */
	public void bindAudioItem(ViewHolder holder, DataVO data, ImageLoader imageLoader, int listWidth, int position, int margin) {
		holder.tvFirst.setText("" + data.getComments());
		holder.tvFifth.setText("" + data.getLikes());
		holder.layoutTop.getLayoutParams().width = listWidth - margin;
		holder.layoutLinear.getLayoutParams().width = (int) (listWidth * 0.5);
		String title = Utils.decodeUnicodeEscapes(data.getTitle());
		holder.tvSecond.setTypeface(ListActivity.robotoLight);
		holder.tvEighth.setTypeface(ListActivity.robotoCondensedBold);
		holder.tvEighth.setText(title);
		holder.tvSecond.setText(data.getAudio_size());
	}

	/**
	 * Starts a ShareToFeedTask, which shows its own toasts and makes the network call.
	 */
	public void shareToFeed(Context context, ShareToFeedVO shareTofeed) {
		new ShareToFeedTask(context, shareTofeed).execute("");
	}

	/**
	 * GetMyDownloadsTask runs on the thread pool, so it can overlap with tasks started through
	 * execute.
	 */
	public void startDataSync(Context context){
		new GetMyDownloadsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * Starts KnowledgeBaseTask only while AppState reports a first launch; otherwise nothing
	 * happens.
	 */
	public void loadAppConfig(Context context) {
		if(AppState.getInstance().isFirstLaunch()){
			new KnowledgeBaseTask(this,context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}


	// Content API
	public void loadCategoryContent(Context context,
									boolean loadOverrideSession, boolean isloadFirst) {
		// Same first-launch gate as loadAppConfig, passing the session and first-load flags on to
		// the task.
		if(AppState.getInstance().isFirstLaunch())
			new KnowledgeBaseTask(this,context,loadOverrideSession,isloadFirst).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * CouchDbDetailsTask receives this instance and runs on the thread pool.
	 */
	public void loadHomeData(Context context){
		new CouchDbDetailsTask(this,context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Starts MigrateUserTask, which copies the stored files and calls migrateuser.aspx.
	 */
	public void loadStartupData(Context context ){
			new MigrateUserTask(context).execute();
	}

	/**
	 * Starts GetMigrateInfoTask, which fetches UserAccount.aspx and fills the user profile in
	 * AppState's meta.
	 */
	public void loadUserProfile(Context context){
		new GetMigrateInfoTask(context).execute();

	}

	/**
	 * Starts MigrationTask, which fetches migrated content from contentaction.aspx.
	 */
	public void loadNotifications(Context context){
		new MigrationTask(context).execute();
	}

	// ==== AppMeta Content

	public void loadOfflineContent(Context context, boolean forceReload) {
		// AppMetaTask is started only while ads are not enabled; the task itself sets that flag
		// once it reads an app_meta object, so later calls do nothing until something clears it.
		if (! AppState.getInstance().isAdsEnabled())
			new AppMetaTask(context, forceReload).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Applies a GetAppMeta reply: parses app_meta into the in-memory meta, saves it, reloads
	 * cached content, clears the stored MPIN when MPIN is disabled and broadcasts
	 * action_app_meta_finished. The literal offline does nothing. A null, timedout or non-JSON
	 * response is caught and logged, with no broadcast.
	 */
	public void applyAppMeta(String response , JsonServices jsonServices){

		try {
			if (!response.equalsIgnoreCase("offline")) {
				JSONObject data = new JSONObject(response);
				MetaVO metaVo = AppState.getInstance().getMeta();

				if (data.optJSONObject("app_meta") != null) {
					metaVo.setApplicationVO(Utils.parseAppMeta(data, context, metaVo));
				}
				// getCachedContent sets AppState's meta from LocalDataStore.getMetaData(), so
				// after this line AppState can hold a different object than metaVo; the MPIN check
				// below still reads metaVo.
				LocalDataStore.getInstance().saveMetaData2(metaVo);
				AppState.getInstance().setContent(jsonServices.getCachedContent(context));
				// When MPIN is turned off, any stored non-blank MPIN for this device is cleared to
				// an empty string.
				if (! metaVo.getApplicationVO().isMpinEnabled()) {
					String mPin = LocalDataStore.getInstance().getMpin(
							AppState.getInstance().getDeviceId(context));
					if (mPin != null && !ValidationUtils.isBlank(mPin)) {
						LocalDataStore.getInstance().updateMpin(
								AppState.getInstance().getDeviceId(context), "");
					}
				}
				Utils.sendLocalBroadcast("action_app_meta_finished", context, null);
			}
		} catch (Exception ex) {
			Utils.logException(ex, "onPostExecute", context.getClass().getSimpleName());
		}
	}

	// =====================PAYLOADS

	public JSONObject buildUidPayload(Context context) {
		// Builds {uid, device_id} from the stored user id for this device; a JSONException is
		// logged and the object is returned as far as it got.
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
		// A new RefreshTokenTask is created when none exists or the previous one has finished.
		// The status check below starts it only when it is not already running, so overlapping
		// calls do not start a second refresh.
		if (dataLoader == null || dataLoader.getStatus() == AsyncTask.Status.FINISHED) {
			Utils.logWithLevel("e", "New Refresh Task", "Starting new task");
			// syncIfSuccess is fixed when a task is created; a call that reuses a pending or
			// running task keeps the earlier value.
			dataLoader = new RefreshTokenTask(this,context, syncIfSuccess);
		}
		if (dataLoader.getStatus() != AsyncTask.Status.RUNNING) {
			Utils.logWithLevel("e", "Old Refresh Task Done:", "Starting new task");
			dataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Builds {refresh_token, device_id} from the stored refresh token for this device; a
	 * JSONException is only logged.
	 */
	public JSONObject buildRefreshPayload(Context context) {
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
		// Turns one server category into a CategoryVO and merges state from savedData. When a
		// saved entry has the same cat_id and cat_modify_date, that saved object is returned
		// unchanged and no flag is touched; otherwise categoryChanged is set and a new object is
		// built. The merge then carries over seen and new-content flags, marks images for
		// download, and may set contentChanged and busy. Exceptions are logged and the partly
		// built object is returned.
		CategoryVO categoryVo = new CategoryVO();
		try {
			CategoryVO existingVo = null;


			for (CategoryVO vo : savedData) {
				if (vo.getCategoryId().equals(object.optString("cat_id"))) {
					existingVo = vo;
					break;
				}
			}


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

			if (AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")) {
				categoryVo.setImageUrl(object.optString("img_ldpi"));

			} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")) {
				// The mdpi image is read from img_mhdpi here, while parseActionButton reads
				// img_mdpi.
				categoryVo.setImageUrl(object.optString("img_mhdpi"));
			} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")) {
				categoryVo.setImageUrl(object.optString("img_hdpi"));
			} else {
				categoryVo.setImageUrl(object.optString("img_xhdpi"));
			}

			// cat_disp_order is written twice; this second write replaces an empty value with
			// 1000.
			if (!object.optString("cat_disp_order").equalsIgnoreCase("")) {
				categoryVo.setDisplayIndex(object.optString("cat_disp_order"));
			} else {
				categoryVo.setDisplayIndex("1000");
			}

			categoryVo.setHide(false);
			// The local image file is the files directory, /dhq/Images/, the name
			// Utils.getFileNameWithoutExtension gives for the URL, and .png; the image checks
			// below test this path.
			categoryVo.setImage_path(context.getFilesDir()
					+ "/dhq/Images/"
					+ Utils.getFileNameWithoutExtension(categoryVo
					.getImageUrl()) + ".png");


			// plugin_version must be an object when present; otherwise its first access throws and
			// the logged result lacks everything set below.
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
					// A zero or missing min_width or max_width leaves the VO's own value.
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


			// getType is always category here, since it was set just above, so this merge always
			// runs; it works on a copy of savedData.
			if (categoryVo.getType().equals("category")) {
				ArrayList<CategoryVO> offlineData = new ArrayList<>();
				for (int i = 0; i < savedData.size(); i++) {
					offlineData.add(savedData.get(i));
				}



				if (offlineData.size() > 0) {

					boolean temp = false;

					for (int i = 0; i < offlineData.size(); i++) {
						if (offlineData.get(i).getCategoryId()
								.equals(categoryVo.getCategoryId())) {

							temp = true;

							// A changed last_add_content_date marks new, unseen content; an
							// unchanged one keeps the saved state, with a seen entry reset to no
							// new content.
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

							// Reaching this point for a saved category means its cat_modify_date
							// differed, because an equal date returned early, so this always sets
							// contentChanged.
							if (!categoryVo.getCat_modify_date().equals(
									offlineData.get(i).getCat_modify_date())) {
								contentChanged = true;
							}



							// A changed image URL deletes the file at the path derived from the
							// new URL and flags a download; with the same URL and path, a download
							// is flagged only when that file is missing and the URL is neither
							// empty nor NA.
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

							break;
						}
					}

					// Not found in a non-empty saved list: a new category, unseen, with its image
					// to download.
					if (!temp) {
						categoryVo.setNewCategory(true);
						categoryVo.setNewCatContent(false);
						categoryVo.setSeen(false);
						categoryVo.setDownloadImage(true);
					}
				} else {
					// With no saved categories at all, nothing is marked new and each one counts
					// as seen, but images are still downloaded.
					categoryVo.setNewCategory(false);
					categoryVo.setNewCatContent(false);
					categoryVo.setSeen(true);
					categoryVo.setDownloadImage(true);
				}

				// A new category never also shows new content.
				if(categoryVo.isNewCategory()){
					categoryVo.setNewCatContent(false);
				}

				offlineData.clear();
			}

		} catch (Exception e) {
			Utils.logException(e, "ParseCategortObject", "JsonServices");

		}

		return categoryVo;
	}

    /*
     * Parses server JSON for action buttons into CategoryVO objects and merges in download and seen
     * state from the stored list. In these methods, categoryChanged, contentChanged and busy are only
     * ever set to true.
     */

    public CategoryVO parseActionButton(JSONObject fullCategory, ArrayList<CategoryVO> catlist) {
        // Looks up the saved button by ab_id. An unchanged date returns the saved object itself
        // unless the button has env_user_access data to compare or is a folder view, whose
        // children are always parsed again. A new or changed button is rebuilt and then merged
        // with the saved one through copyZipState and hasZipVersionChanged. old_cat stays a fresh
        // CategoryVO when no saved button matches, and folder children are then compared with its
        // arrays.
        CategoryVO itemCatagories = new CategoryVO();
        CategoryVO old_cat = new CategoryVO();
        try {
            CategoryVO currentCatagories = null;
            for (CategoryVO existingItems : catlist) {
                if (existingItems.getCategoryId().equals(fullCategory.optString("ab_id"))) {
                    currentCatagories = existingItems;
                    break;
                }
            }
            if (currentCatagories != null) {
                boolean isFolderView = false;
                if (currentCatagories.getDescription().equals("folderview")) {
                    isFolderView = true;
                }
                if (!currentCatagories.getCat_modify_date().equals(fullCategory
                        .optString("action_modify_date"))) {
                    categoryChanged = true;
                } else if (fullCategory.has("env_user_access")) {
                    if (isCategoryChanged(currentCatagories, fullCategory)) {
                        categoryChanged = true;
                    }
                } else if (!isFolderView) {
                    return currentCatagories;
                }
            } else {
                /*Action button not seen before*/
                try {
                    // categoryChanged is set for every button not seen before; the checks that
                    // follow can only set it again.
                    categoryChanged = true;
                    boolean isPluginUrlBlank = false;
                    int isHideCategory = fullCategory.optInt("is_hidden");
                    if (fullCategory.optString("action").equals("nativeview")) {
                        // This chain expects plugin_version, native_data and download_url objects
                        // on a nativeview button; a missing one throws into the inner catch, which
                        // logs it and lets parsing go on.
                        if (fullCategory.optJSONObject("plugin_version").optJSONObject("native_data").optJSONObject("download_url").optString("android").equalsIgnoreCase("")) {
                            isPluginUrlBlank = true;
                        }
                    } else {
                        isPluginUrlBlank = true;
                    }
                    if (isHideCategory == 1 || (fullCategory.optString("action")
                            .equalsIgnoreCase("nativeview") && isPluginUrlBlank)) {
                    } else {
                        categoryChanged = true;
                    }
                } catch (Exception e) {
                    Utils.logException(e, "parseActionButtonObject", "JsonServices");

                }

            }
            itemCatagories.setType("action_button");
            itemCatagories.setCategoryId(fullCategory.optString("ab_id"));
            // description holds the action name, such as folderview, nativeview or internalview,
            // which the checks at the end read.
            if (!fullCategory.isNull("action")) {
                itemCatagories.setDescription(fullCategory
                        .optString("action"));
            }
            if (AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")) {
                itemCatagories.setImageUrl(fullCategory
                        .optString("img_ldpi"));
            } else if (AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")) {
                itemCatagories.setImageUrl(fullCategory
                        .optString("img_mdpi"));
            } else if (AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")) {
                itemCatagories.setImageUrl(fullCategory
                        .optString("img_hdpi"));
            } else {
                itemCatagories.setImageUrl(fullCategory
                        .optString("img_xhdpi"));
            }
            itemCatagories.setName(fullCategory.optString("title"));
            // The action_url is kept in the designation field.
            itemCatagories.setDesignation(fullCategory
                    .optString("action_url"));
            if (!fullCategory.optString("action_display_index")
                    .equalsIgnoreCase("")) {
                itemCatagories.setDisplayIndex(fullCategory
                        .optString("action_display_index"));
            } else {
                itemCatagories.setDisplayIndex("1000");
            }
            itemCatagories.setCat_modify_date(fullCategory
                    .optString("action_modify_date"));
            itemCatagories.setSubType(fullCategory.optString("sub_type"));

            //setting plugin_description
            if (!fullCategory.isNull("plugin_desc")) {
                itemCatagories.setPlugin_description(fullCategory
                        .optString("plugin_desc"));
            }

            // Set fields to manage device orientation settings.
            if (fullCategory.has("plugin_orientation")) {
                // Orientation flags use getInt, so a non-integer value throws into the outer
                // catch; with no plugin_orientation every orientation is allowed with 1.
                JSONObject hdPluginOrientation = fullCategory.optJSONObject("plugin_orientation");
                if (hdPluginOrientation.has("is_phone_landscape")) {
                    itemCatagories.setIsPhoneLandscape(hdPluginOrientation.getInt("is_phone_landscape"));
                }
                if (hdPluginOrientation.has("is_phone_portrait")) {
                    itemCatagories.setIsPhonePortrait(hdPluginOrientation.getInt("is_phone_portrait"));
                }
                if (hdPluginOrientation.has("is_tablet_landscape")) {
                    itemCatagories.setIsTabletLandscape(hdPluginOrientation.getInt("is_tablet_landscape"));
                }
                if (hdPluginOrientation.has("is_tablet_portrait")) {
                    itemCatagories.setIsTabletPortrait(hdPluginOrientation.getInt("is_tablet_portrait"));
                }
            } else {
                itemCatagories.setIsPhoneLandscape(1);
                itemCatagories.setIsPhonePortrait(1);
                itemCatagories.setIsTabletLandscape(1);
                itemCatagories.setIsTabletPortrait(1);
            }

            //setting is favorite
            if (fullCategory.has("my_fav")) {
                itemCatagories.setMyFavorite(fullCategory
                        .optInt("my_fav"));
            }

            // setting value of hide category
            if (fullCategory.has("is_hidden")) {
                itemCatagories.setIsHidden(fullCategory
                        .optInt("is_hidden"));
            }

            itemCatagories.setHide(false);
            // Same local image path rule as for categories.
            itemCatagories.setImage_path(context.getFilesDir()
                    + "/dhq/Images/"
                    + Utils.getFileNameWithoutExtension(itemCatagories.getImageUrl()) + ".png");

            if (fullCategory.has("plugin_version")) {
                JSONObject hdpluginVersionObject = fullCategory
                        .optJSONObject("plugin_version");
                if (hdpluginVersionObject.has("version_code") && !hdpluginVersionObject
                        .isNull("version_code")) {
                    String versionCode = hdpluginVersionObject.optString("version_code");
                    itemCatagories.setZipVersionCode(versionCode);
                }
                if (hdpluginVersionObject.has("version_type")) {
                    itemCatagories.setZipDownloadType(hdpluginVersionObject
                            .optString("version_type"));
                }
                if (hdpluginVersionObject.has("web_url")) {
                    itemCatagories.setZipWebLink(hdpluginVersionObject
                            .optString("web_url"));
                }

                if (hdpluginVersionObject.has("package_size")) {
                    itemCatagories.setZipSize(hdpluginVersionObject
                            .optInt("package_size"));
                }

                if (hdpluginVersionObject.has("package_checksum")) {
                    itemCatagories.setPackage_checksum(hdpluginVersionObject
                            .optString("package_checksum"));
                }

                if (hdpluginVersionObject.has("whats_new") && !hdpluginVersionObject
                        .isNull("whats_new")) {
                    String versionCode = hdpluginVersionObject
                            .optString("whats_new");
                    itemCatagories.setWhats_new(versionCode);
                }

                if (hdpluginVersionObject.has("status_bar_visibility")) {
                    itemCatagories.setStatus_bar_visibility(hdpluginVersionObject
                            .optInt("status_bar_visibility") + "");
                }
                if (hdpluginVersionObject.has("status_bar_color")) {
                    itemCatagories.setStatus_bar_color(hdpluginVersionObject
                            .optString("status_bar_color"));
                }

                // Read status bar text visibility color
                if (hdpluginVersionObject.has("status_bar_text_visibility")) {
                    itemCatagories.setStatusBarTextVisibility(hdpluginVersionObject
                            .optString("status_bar_text_visibility"));
                }

                // Read status bar gradient color
                if (hdpluginVersionObject.has("status_bar_gradient_color")) {
                    itemCatagories.setStatusBarGradientColor(hdpluginVersionObject
                            .optString("status_bar_gradient_color"));
                }

                // Read status bar content style
                if (hdpluginVersionObject.has("status_bar_content_style")) {
                    itemCatagories.setStatusBarContentStyle(hdpluginVersionObject
                            .optString("status_bar_content_style"));
                }

                // Read android bottom bar color
                if (hdpluginVersionObject.has("android_bottombar_color")) {
                    itemCatagories.setBottomBarColor(hdpluginVersionObject
                            .optString("android_bottombar_color"));
                }

                // Read android disable copy
                if (hdpluginVersionObject.has("disable_copy")) {
                    itemCatagories.setDisableCopy(hdpluginVersionObject
                            .optBoolean("disable_copy"));
                }

                // Read android disable screenshot
                if (hdpluginVersionObject.has("disable_screenshot")) {
                    itemCatagories.setDisableScreenshot(hdpluginVersionObject
                            .optBoolean("disable_screenshot"));
                }

                if (hdpluginVersionObject.has("support_phone") && !hdpluginVersionObject
                        .isNull("support_phone")) {
                    itemCatagories.setSupportPhone(hdpluginVersionObject
                            .optString("support_phone"));
                }

                if (hdpluginVersionObject.has("support_email") && !hdpluginVersionObject
                        .isNull("support_email")) {
                    itemCatagories.setSupportEmail(hdpluginVersionObject
                            .optString("support_email"));
                }

                if (hdpluginVersionObject.has("average_rating")) {
                    itemCatagories.setAverageRating(hdpluginVersionObject
                            .optDouble("average_rating"));
                }

                if (hdpluginVersionObject.has("total_rating")) {
                    itemCatagories.setTotalRating(hdpluginVersionObject
                            .optInt("total_rating"));
                }

                if (hdpluginVersionObject.has("my_rating")) {
                    itemCatagories.setMyRating(hdpluginVersionObject
                            .optInt("my_rating"));
                }

                if (hdpluginVersionObject.has("open_code")) {
                    itemCatagories.setOpenCode(hdpluginVersionObject
                            .optString("open_code"));
                }

                if (hdpluginVersionObject.has("native_data")) {
                    JSONObject jonobjectNativePluginData = hdpluginVersionObject.optJSONObject("native_data");
                    if (jonobjectNativePluginData.has("download_url")) {
                        JSONObject jsonobjectDownloadUrl = jonobjectNativePluginData.getJSONObject("download_url");
                        if (jsonobjectDownloadUrl.has("android"))
                            itemCatagories.setNativeDownloadURL(jsonobjectDownloadUrl.optString("android"));
                    }
                    if (jonobjectNativePluginData.has("package_id"))
                        itemCatagories.setPackageId(jonobjectNativePluginData.optString("package_id"));
                }
                JSONObject screenSizeObject = hdpluginVersionObject.optJSONObject("screen_size");
                if (hdpluginVersionObject.has("screen_size") && screenSizeObject != null) {

                    int minScreenSize = screenSizeObject.optInt("min_width");
                    if (minScreenSize != 0) {
                        itemCatagories.setMinWidth(minScreenSize);
                    }

                    int maxScreenSize = screenSizeObject.optInt("max_width");
                    if (maxScreenSize != 0) {
                        itemCatagories.setMaxWidth(maxScreenSize);
                    }

                    String minWidthMsg = screenSizeObject.optString("min_width_msg");
                    if (screenSizeObject.has("min_width_msg") && minWidthMsg != null) {
                        itemCatagories.setMinWidthMsg(minWidthMsg);
                    }
                }
                /*Screenshot logging enable flag*/
                if (hdpluginVersionObject.has("enable_screenshot_log")) {
                    itemCatagories.setScreenshotLoggingEnabled(hdpluginVersionObject.optBoolean("enable_screenshot_log"));
                }
                /*Screenshot logging with image enable flag*/
                if (hdpluginVersionObject.has("enable_screenshot_log_image")) {
                    itemCatagories.setScreenshotImageLoggingEnabled(hdpluginVersionObject.optBoolean("enable_screenshot_log_image"));
                }
            }

            // parseEnvList must run before the merge below, because copyZipState and
            // hasZipVersionChanged read the prod, beta and dev detail objects it creates.
            parseEnvList(itemCatagories, fullCategory);

            if (itemCatagories.getType().equals("action_button")) {
                ArrayList<CategoryVO> cblist = new ArrayList<CategoryVO>();
                for (int x = 0; x < catlist.size(); x++) {
                    cblist.add(catlist.get(x));
                }
                if (cblist.size() > 0) {
                    boolean categoryExist = false;
                    for (int ia = 0; ia < cblist.size(); ia++) {
                        if (cblist.get(ia).getCategoryId()
                                .equals(itemCatagories.getCategoryId())) {
                            if (itemCatagories.getDescription()
                                    .equalsIgnoreCase("folderview")) {
                                if (!itemCatagories.getLast_add_content_date()
                                        .equals(cblist.get(ia)
                                                .getLast_add_content_date())) {
                                    itemCatagories.setNewCatContent(true);
                                    contentChanged = true;
                                    itemCatagories.setSeen(false);
                                } else {
                                    if (cblist.get(ia).isSeen()) {
                                        itemCatagories.setNewCatContent(false);
                                        itemCatagories.setSeen(true);
                                    } else {
                                        itemCatagories
                                                .setNewCatContent(cblist.get(ia)
                                                        .isNewCatContent());
                                        itemCatagories.setNewCategory(cblist.get(ia).isNewCategory());
                                        itemCatagories
                                                .setSeen(false);
                                    }

                                }
                            }
                            categoryExist = true;
                            old_cat = cblist.get(ia);

                            // Preserve the app-uninstalled state
                            itemCatagories.setAppUninstalled(old_cat.isAppUninstalled());

                            // copyZipState copies from its second argument into its first: the
                            // download count, the new-version and download flags, and the old
                            // version code, which is the saved old code while a download is
                            // pending and otherwise the saved current code. The button itself and
                            // each environment are handled, skipping any pair with a null side.
                            copyZipState(itemCatagories, cblist.get(ia), itemCatagories.getCategoryId(),
                                    "");
                            copyZipState(itemCatagories.getProdDetailsVO(), cblist.get(ia).getProdDetailsVO(),
                                    itemCatagories.getCategoryId(), "");
                            copyZipState(itemCatagories.getBetaDetailsVO(), cblist.get(ia).getBetaDetailsVO(),
                                    itemCatagories.getCategoryId(), "_beta");
                            copyZipState(itemCatagories.getDevDetailsVO(), cblist.get(ia).getDevDetailsVO(),
                                    itemCatagories.getCategoryId(), "_dev");

                            if (!itemCatagories.getImageUrl().equalsIgnoreCase(cblist.get(ia).getImageUrl())) {
                                try {
                                    File f = new File(itemCatagories.getImage_path());
                                    if (f.exists()) {
                                        Utils.deleteFile(f);
                                    }
                                } catch (Exception e) {
                                    Utils.logException(e, "ParseActionObject", "JsonServices");
                                }

                                itemCatagories.setDownloadImage(true);
                                busy = true;
                            } else if (itemCatagories.getImage_path().equalsIgnoreCase(cblist.get(ia).getImage_path())) {
                                try {
                                    File f = new File(itemCatagories.getImage_path());
                                    if (!f.exists() && !itemCatagories.getImageUrl().equals("")
                                            && !itemCatagories.getImageUrl().equalsIgnoreCase("NA")) {
                                        itemCatagories.setDownloadImage(true);
                                        busy = true;
                                    }
                                } catch (Exception e) {
                                    Utils.logException(e, "ParseActionObject", "JsonServices");
                                }
                            }
                            /* Check if 'prod' needs a content update */
                            if (hasZipVersionChanged(itemCatagories, old_cat))
                                contentChanged = true;

                            // hasZipVersionChanged flags download and new version on the new side
                            // when the version codes differ, and also returns true when the saved
                            // side is null; each true result sets contentChanged.
                            if (hasZipVersionChanged(itemCatagories.getProdDetailsVO(), old_cat.getProdDetailsVO()))
                                contentChanged = true;

                            /* Check if 'beta' needs a content update */
                            if (hasZipVersionChanged(itemCatagories.getBetaDetailsVO(), old_cat.getBetaDetailsVO()))
                                contentChanged = true;

                            /* Check if 'dev' needs a content update */
                            if (hasZipVersionChanged(itemCatagories.getDevDetailsVO(), old_cat.getDevDetailsVO()))
                                contentChanged = true;

                            break;
                        }
                    }
                    // Not found in a non-empty saved list: the install type comes from
                    // plugin_install_type, replacing any version_type read above, and the button
                    // and all its environments are queued for image and zip download.
                    if (!categoryExist) {
                        // set new category parameter true for new category
                        itemCatagories.setZipDownloadType(fullCategory
                                .optString("plugin_install_type"));
                        itemCatagories.setNewCategory(true);
                        itemCatagories.setNewCatContent(false);
                        itemCatagories.setSeen(false);

                        itemCatagories.setDownloadImage(true);
                        itemCatagories.setDownloadZip(true);
                        markDownloadZip(itemCatagories.getProdDetailsVO());
                        markDownloadZip(itemCatagories.getBetaDetailsVO());
                        markDownloadZip(itemCatagories.getDevDetailsVO());
                    }
                } else {
                    // With no saved buttons, nothing is marked new but everything is queued for
                    // image and zip download.
                    itemCatagories.setNewCategory(false);
                    itemCatagories.setNewCatContent(false);
                    itemCatagories.setSeen(false);
                    itemCatagories.setDownloadImage(true);

                    itemCatagories.setZipDownloadType(fullCategory
                            .optString("plugin_install_type"));
                    itemCatagories.setDownloadZip(true);

                    markDownloadZip(itemCatagories.getProdDetailsVO());
                    markDownloadZip(itemCatagories.getBetaDetailsVO());
                    markDownloadZip(itemCatagories.getDevDetailsVO());
                }

                if (itemCatagories.isNewCategory()) {
                    itemCatagories.setNewCatContent(false);
                }
                cblist.clear();
            }

            // Folder contents are parsed recursively from folder_data.icons: CATEG entries through
            // parseCategory and ACTION entries through this method, each against the matching
            // saved list of the old folder. The change flags and flag field are shared with those
            // calls.
            if (itemCatagories.getDescription().equalsIgnoreCase("folderview")) {
                if (fullCategory.has("folder_data")) {
                    JSONObject iConsJsonObject = fullCategory.optJSONObject("folder_data");
                    if (iConsJsonObject.has("icons")) {
                        JSONArray iCons = iConsJsonObject.optJSONArray("icons");
                        ArrayList<CategoryVO> foldercataray = new ArrayList<CategoryVO>();

                        ArrayList<CategoryVO> catarray = new ArrayList<CategoryVO>();
                        for (int i = 0; i < iCons.length(); i++) {
                            JSONObject dataObject = iCons.getJSONObject(i);
                            String type = dataObject.optString("type");
                            JSONObject catobject = dataObject.optJSONObject("data");

                            if (type.equalsIgnoreCase("CATEG")) {
                                CategoryVO itemFolderCatagories = parseCategory(
                                        catobject, old_cat.getCategoryarray());
                                if (!itemFolderCatagories.isHide()) {
                                    itemCatagories.getCategoryarray().add(itemFolderCatagories);
                                }
                            } else if (type.equalsIgnoreCase("ACTION")) {
                                CategoryVO itemFolderCatagories = parseActionButton(
                                        catobject, old_cat.getActionarray());
                                // catarray also keeps hidden nested buttons, so the zip cleanup
                                // compares the saved nested buttons with every parsed one.
                                catarray.add(itemFolderCatagories);
                                if (!itemFolderCatagories.isHide()) {
                                    itemCatagories.getActionarray().add(itemFolderCatagories);
                                }
                            }

                        }

                        Utils.deleteZipFilesIfCategoryDeleted(old_cat.getActionarray(), catarray,
                                context);

                    }
                }
                // A folder is marked as holding unseen new content when any child category or
                // button is new or has new content.
                for (int i = 0; i < itemCatagories.getCategoryarray().size(); i++) {
                    if (((CategoryVO) itemCatagories.getCategoryarray().get(i))
                            .isNewCatContent()
                            || ((CategoryVO) itemCatagories.getCategoryarray().get(i))
                            .isNewCategory()) {
                        itemCatagories.setNewCatContent(true);
                        itemCatagories.setSeen(false);
                    }
                }
                for (int i = 0; i < itemCatagories.getActionarray().size(); i++) {
                    if (((CategoryVO) itemCatagories.getActionarray().get(i))
                            .isNewCatContent()
                            || ((CategoryVO) itemCatagories.getActionarray().get(i))
                            .isNewCategory()) {
                        itemCatagories.setNewCatContent(true);
                        itemCatagories.setSeen(false);
                    }
                }
            }
            // A nativeview button without an Android download URL is hidden, so
            // updateKnowledgeBase leaves it out of the published list.
            if (itemCatagories.getDescription().equals("nativeview")) {
                if (itemCatagories.getNativeDownloadURL().equals("") || itemCatagories.getNativeDownloadURL() == null) {
                    itemCatagories.setHide(true);
                }
            }


            if (itemCatagories.getDescription().equalsIgnoreCase("internalview") && itemCatagories.getOpenCode().equalsIgnoreCase("homescreen")) {
                flag = true;
            }

            return itemCatagories;
        } catch (Exception e) {
            Utils.logException(
                    e,
                    "ParseActionObject",
                    "JsonServices");
        }
        return itemCatagories;
    }

    /**
     * For each object in env_user_access, maps type prod, beta or dev to the suffix "", _beta or
     * _dev, records the suffix in envList and stores the parsed details on the matching
     * environment. Any other type keeps its raw text as the suffix, which applyCategoryByType
     * ignores; e.g. type qa adds nothing. envList is replaced only when env_user_access is
     * present.
     */
    private void parseEnvList(CategoryVO catagories, JSONObject fullCategory) {
        if (fullCategory != null && fullCategory.has("env_user_access")) {
            ArrayList<String> envList = new ArrayList<>();
            JSONArray envArray = fullCategory.optJSONArray("env_user_access");

            if (envArray != null) {
                for (int i = 0; i < envArray.length(); i++) {
                    JSONObject envObject = envArray.optJSONObject(i);

                    if (envObject == null)
                        continue;

                    String extension = envObject.optString("type");
                    if (extension.equalsIgnoreCase("prod")) {
                        extension = "";
                        envList.add("");
                    } else if (extension.equalsIgnoreCase("beta")) {
                        extension = "_beta";
                        envList.add("_beta");
                    } else if (extension.equalsIgnoreCase("dev")) {
                        extension = "_dev";
                        envList.add("_dev");
                    }

                    applyCategoryByType(catagories, envObject, extension);

                }
            }
            catagories.setEnvList(envList);
        }
    }


    // Visible unless the "android" entry excludes the current device type
    private boolean isVisibleOnDevice(JSONObject deviceVisibleObject) {

        // A missing supported_platform or android entry makes the lookup throw, and the catch
        // turns that into visible. Values are read as strings through Boolean.parseBoolean, so
        // only true in any case counts. Example: mobile true and tablet false shows the item on a
        // phone and hides it on a tablet.
        try {
            JSONObject deviceObject = deviceVisibleObject.optJSONObject("android");
            boolean isMobile = Boolean.parseBoolean(deviceObject.optString("mobile"));
            boolean isTablet = Boolean.parseBoolean(deviceObject.optString("tablet"));
            Boolean.parseBoolean(deviceObject.optString("desktop"));

            boolean isTabletDevice = context.getResources().getBoolean(R.bool.isTablet);
            if (isTabletDevice) {
                if (isTablet) {
                    return true;
                }
            } else {
                if (isMobile) {
                    return true;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;

    }

    /**
     * Overload that registers a push token: data is both the registration id kept by the task and
     * the token sent to the server.
     */
    public void loadContent(Context mContext, String data) {
        new PushRegisterTask(mContext, data).execute(data);
    }

    /**
     * Hands the message bundle to NotificationContentTask together with this instance.
     */
    public void syncContent(Context mContext, Bundle msg) {
        new NotificationContentTask(this, mContext, msg).execute();
    }

    /**
     * Returns the first gallery image URL from a stored content string: cont_type must be ig and
     * the first element of content_json.image_url must be an object with image_url. Anything else,
     * including an empty array, where getJSONObject(0) throws, or invalid JSON, gives an empty
     * string.
     */
    public String getImageUrlForGalleryContent(String file_content) {
        String image_url = "";
        try {
            JSONObject rootObj = new JSONObject(file_content);
            if (rootObj.has("cont_type") && rootObj.getString("cont_type").equalsIgnoreCase("ig")) {
                if (rootObj.has("content_json")) {
                    JSONObject contentJson = rootObj.getJSONObject("content_json");
                    if (contentJson.has("image_url")) {
                        JSONArray image = contentJson.getJSONArray("image_url");
                        if (image != null) {
                            JSONObject imageObject = image.getJSONObject(0);
                            if (imageObject.has("image_url")) {
                                image_url = imageObject.getString("image_url");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "getImageUrlForGalleryContent", "Utils");
        }
        return image_url;
    }

	/**
	 * The suffix "" fills the prod details, _beta the beta ones and _dev the dev ones; any other
	 * suffix changes nothing.
	 */
	private void applyCategoryByType(CategoryVO category, JSONObject detailJson, String type)
	{
		switch (type) {
			case "":
				category.setProdDetailsVO(parseCategory(detailJson));
				break;
			case "_beta":
				category.setBetaDetailsVO(parseCategory(detailJson));
				break;
			case "_dev":
				category.setDevDetailsVO(parseCategory(detailJson));
				break;
		}
	}

	/**
	 * Builds the detail object for one environment. Its modify date comes from modified_date
	 * rather than action_modify_date, and package_size is set only when present. Null input gives
	 * null.
	 */
	private CategoryVO parseCategory(JSONObject detailJson)
	{
		CategoryVO category=null;
		if(detailJson!=null)
		{
			category = new CategoryVO();
			String catDetailAction_url = detailJson.optString("action_url");
			String detailVersion_code = detailJson.optString("version_code");
			String cat_modify_date = detailJson.optString("modified_date");
			String package_checksum = detailJson.optString("package_checksum");
			String zip_version_type = detailJson.optString("version_type");

			category.setDesignation(catDetailAction_url);
			category.setZipVersionCode(detailVersion_code);
			category.setCat_modify_date(cat_modify_date);
			category.setPackage_checksum(package_checksum);
			category.setZipDownloadType(zip_version_type);
			if (detailJson.has("package_size")) {
				category.setZipSize(detailJson.optInt("package_size"));
			}
		}

		return category;
	}

	private boolean isCategoryChanged(CategoryVO map, JSONObject catDetailsJson)
	{
		// Builds a throwaway CategoryVO only to parse the new env_user_access data, then compares
		// its three environments with the saved ones by modify date alone.
		CategoryVO categoryMap_itr =map;
		CategoryVO newCat =new CategoryVO();
		parseEnvList(newCat, catDetailsJson);

		CategoryVO prodCategoryVO = categoryMap_itr.getProdDetailsVO();
		CategoryVO betaCategoryVO = categoryMap_itr.getBetaDetailsVO();
		CategoryVO devCategoryVO = categoryMap_itr.getDevDetailsVO();

		CategoryVO newProdCategoryVO = newCat.getProdDetailsVO();
		CategoryVO newBetaCategoryVO = newCat.getBetaDetailsVO();
		CategoryVO newDevCategoryVO = newCat.getDevDetailsVO();

		// True as soon as any environment pair has a changed modify date (or exists on one side
		// only). Evaluation short-circuits, so later pairs are not compared once one differs.
		return hasModifyDateChanged(prodCategoryVO, newProdCategoryVO) ||
				hasModifyDateChanged(betaCategoryVO, newBetaCategoryVO) ||
				hasModifyDateChanged(devCategoryVO, newDevCategoryVO);
	}

	/**
	 * Both null gives false and exactly one null gives true. When both are present it gives true
	 * if the modify dates differ, ignoring case. A null date on the stored side would throw here.
	 */
	private boolean hasModifyDateChanged(CategoryVO categoryVO, CategoryVO newCategoryVO) {
		boolean result;
		if (categoryVO != null && newCategoryVO != null) {
			result=!categoryVO.getCat_modify_date().equalsIgnoreCase(newCategoryVO.getCat_modify_date());
		} else result = (categoryVO != null) || (newCategoryVO != null);
		return result;
	}

	/**
	 * Values move from target into source. Example: a saved environment at version 5 with no
	 * pending download gives the new one old version code 5; with a pending download the saved old
	 * code is kept, so the unfinished update keeps its original starting version.
	 */
	private void copyZipState(CategoryVO source, CategoryVO target, String type, String catId) {
		if (source != null && target != null) {
			source.setZip_download_count(target.getZip_download_count());
			source.setNewVersion(target.isNewVersion());
			if(target.isDownloadZip()) source.setOldZipVersionCode(target.getOldZipVersionCode());
			else source.setOldZipVersionCode(target.getZipVersionCode());
			source.setDownloadZip(target.isDownloadZip());
		}
	}

	// Marks the source category for a new zip download when its version differs from the target's
	private boolean hasZipVersionChanged(CategoryVO source, CategoryVO target) {
		// Example: saved version 3 with no pending download and new version 4 give an old version
		// code of 3, and the new side is flagged for download and as a new version. Category id 0
		// always takes the saved current code. A null new side with a saved side gives false; a
		// null saved side gives true, but flags are set only on a non-null new side.
		boolean hasZipChanged=false;
		if (source != null && target != null) {
			if (!source.getZipVersionCode().equalsIgnoreCase(target.getZipVersionCode())) {
				hasZipChanged = true;
				Utils.logWithLevel("e","Download zip version","version is different");
				if(target.isDownloadZip()) source.setOldZipVersionCode(target.getOldZipVersionCode());
				else source.setOldZipVersionCode(target.getZipVersionCode());
				if(source.getCategoryId().equals("0")) source.setOldZipVersionCode(target.getZipVersionCode());
			}
		} else if (target != null) {
			hasZipChanged = false;
		} else hasZipChanged = true;

		if(hasZipChanged && source != null)
		{
			source.setDownloadZip(true);
			source.setNewVersion(true);
		}
		return hasZipChanged;
	}

	/**
	 * Null-safe, so environments the server did not send stay null and are skipped.
	 */
	private void markDownloadZip(CategoryVO category ) {
		if (category != null)
		{
			category.setDownloadZip(true);
		}
	}

	/**
	 * Runs NotificationActionTask with execute. The task's progress, toast and finish helpers use
	 * this instance's context, so it must be an Activity whenever finishOnSuccess is true.
	 */
	public void submitNotificationAction(Context context,int notificationId,String notificationId_,String action_id,String user_input,boolean finishOnSuccess,boolean invokeHandledByService,ProgressBar progressBar,boolean suppressErrorToast)
	{
		Utils.logWithLevel("d","Notification Actions","submitNotificationAction called");
		NotificationActionTask task=new NotificationActionTask(context,notificationId,notificationId_,action_id,user_input,finishOnSuccess,invokeHandledByService,progressBar,suppressErrorToast);
		task.execute();
	}

	/**
	 * Submits the user's choice for a notification action and, on success, cancels the
	 * notification and finishes the screen as requested by its flags.
	 */
	public class NotificationActionTask extends AsyncTask<Void,Void,Void>
	{
		/**
		 * notificationId is the local id used to cancel the shown notification; notificationId_ is
		 * the id sent to the server as noti_id.
		 */
		int notificationId;
		Context context;
		String notificationId_;
		String action_id;
		String user_input;
		boolean finishOnSuccess;
		boolean invokeHandledByService;
		ProgressBar progressBar;
		boolean suppressErrorToast;
		NotificationActionTask(Context context,int notificationId,String notificationId_,String action_id,String user_input,boolean finishOnSuccess,boolean invokeHandledByService,ProgressBar progressBar,boolean suppressErrorToast)
		{
			this.context=context;
			this.notificationId=notificationId;
			this.notificationId_=notificationId_;
			this.action_id=action_id;
			this.user_input=user_input;
			this.finishOnSuccess=finishOnSuccess;
			this.invokeHandledByService=invokeHandledByService;
			this.progressBar=progressBar;
			this.suppressErrorToast=suppressErrorToast;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// showProgress does nothing unless finishOnSuccess is true.
			showProgress(finishOnSuccess,progressBar);
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			String user_id;

			JSONObject MainObj = new JSONObject();
			try
			{
				// The user id is read once and, when a row for this device exists in
				// user_id_table, read again and also set as AppState's title.
				user_id=LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
				if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
					user_id = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
					AppState.getInstance().setTitle(user_id);
				}
				// Body: type openedNotificationDetails with a data object holding noti_id,
				// user_id, action_id and user_input.
				MainObj.put("type", "openedNotificationDetails");
				JSONObject detailObj = new JSONObject();
				detailObj.put("noti_id", notificationId_);
				detailObj.put("user_id", user_id);
				detailObj.put("action_id", action_id);
				detailObj.put("user_input", user_input);
				MainObj.put("data", detailObj);
			} catch (JSONException e) {
				Utils.logException(e,"","");
			}

			JsonServices apiCommunicator=new JsonServices(context);
			String response;
			try{
				response = apiCommunicator.sendApiRequest(MainObj.toString(),"UserNotificationSubmit.aspx",9099);
				// Progress is hidden before the reply is parsed, so it also goes away when parsing
				// fails.
				hideProgress(finishOnSuccess,progressBar);
				// An empty reply from a failed sendApiRequest does not parse and takes the
				// JSONException path; only a success value of exactly 1 counts as done.
				JSONObject jsonobj = new JSONObject(response);
				String success = jsonobj.optString("success");
				if (success.equals("1")) {
					if(invokeHandledByService)
					{
						// Cancelling the notification is done here only when
						// invokeHandledByService is set.
						NotificationActionInvokerService.cancelNotification(context,notificationId);
					}
					if(finishOnSuccess)
					{
						((Activity) context).finish();
					}
				} else {
					showFailureAndFinish(finishOnSuccess,suppressErrorToast);
					Utils.logWithLevel("e","Notification action","Something went wrong");
				}
			}
			catch (JSONException e) {
				hideProgress(finishOnSuccess,progressBar);
				showFailureAndFinish(finishOnSuccess,suppressErrorToast);
				Utils.logWithLevel("e","exception in notification action",e.getMessage());
			}
			return null;
		}
	}

	/**
	 * Does nothing unless finishOnSuccess is true; then it shows the error toast on the UI thread
	 * unless suppressed and finishes the activity held by this instance's context.
	 */
	private void showFailureAndFinish(final boolean finishOnSuccess, boolean suppressErrorToast)
	{
		if(finishOnSuccess)
		{
			if(!suppressErrorToast)
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, R.string.something_went_wrong,Toast.LENGTH_SHORT).show();
					}
				});
			((Activity) context).finish();
		}
	}

	/**
	 * The bar is shown through runOnUiThread; a null bar is ignored.
	 */
	private void showProgress(final boolean finishOnSuccess, final ProgressBar progress)
	{
		if(finishOnSuccess)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress!=null)progress.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Called from doInBackground, so the change is posted to the UI thread; a null bar is ignored.
	 */
	private void hideProgress(final boolean finishOnSuccess,final ProgressBar progress)
	{
		if(finishOnSuccess)
		{
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progress!=null)progress.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Registers the push token given as the first execute argument and, on success, saves the
	 * registration id in user_id_table for this device.
	 */
	private class PushRegisterTask extends AsyncTask<String, String, String> {

		JsonServices command;
		Context context;
        String registerationID;
		public PushRegisterTask(Context context, String registerationID) {
			this.command = new JsonServices(context);
			this.context = context;
			this.registerationID=registerationID;
		}

		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			return sendRegistration(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onRegistered(result);
		}

		@Override
		protected void onProgressUpdate(String... params) {
			onProgress(params);
		}

		protected void onProgress(String... params) {
		}

		protected void onRegistered(String result) {
			try {
				// Success is detected by the substring success anywhere in the reply text.
				if (result != null && result.contains("success")) {
					LocalDataStore.getInstance().updateColumn(AppState.getInstance().getDeviceId(context), registerationID, "user_id_table",
							"registration_id","device_id");
				}
			} catch (Exception e) {
				Utils.logException(e,"onPostExecute","PushRegisterTask");
			}

		}
		/**
		 * Body: type androidGCMPush with uid, device_id, push_token and push_type GCM. A null
		 * reply from registerPushToken makes toString throw; the catch logs it and res stays null,
		 * so onRegistered saves nothing.
		 */
		protected String sendRegistration(String... mesg) {

			String res = null;
			String user_id;
			try {
				user_id = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
				if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getDeviceId(context), "user_id_table", "device_id")) {
					user_id = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
					AppState.getInstance().setTitle(user_id);
				}

				JSONObject mainObj = new JSONObject();
				JSONObject detailObj = new JSONObject();
				mainObj.put("type", "androidGCMPush");
				detailObj.put("uid", user_id);
				detailObj.put("device_id", AppState.getInstance().getDeviceId(context));
				detailObj.put("push_token",mesg[0]);
				detailObj.put("push_type", "GCM");
				mainObj.put("data", detailObj);
				String regis = mainObj.toString();
				Utils.logWithLevel("e", "Push Notification:", "Reguster Task Request Json" + regis);
				if (Utils.isNetworkAvailable(context)) {
					res = command.registerPushToken(regis, context,AppState.getInstance().getDeviceId(context)).toString();
					Utils.logWithLevel("e", "Push Notification", "Response" + res);
				}

			} catch (Exception e) {
				Utils.logException(e, "", "");
			}
			return res;

		}
	}

	/**
	 * Fetches GetAppMeta.aspx on the thread pool and applies the reply inside doInBackground
	 * itself; onPostExecute only calls an empty hook.
	 */
	private class AppMetaTask extends AsyncTask<Void, Void, String> {

		JsonServices api;
		Context context;

		private AppMetaTask(Context context, boolean needToRefresh) {
			this.context = context;

			api = new JsonServices(this.context);
		}

		@Override
		public void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... empty) {
			return fetchAppMeta(empty);
		}

		@Override
		public void onPostExecute(String response) {
			onAppMetaFetched(response);
		}

		/**
		 * Offline returns offline without a request. A reply whose app_meta modify_date differs
		 * from the stored application timestamp is parsed, saved and kept as the raw app meta,
		 * with raw inbox data deleted; an equal date skips all that. Either way, an app_meta
		 * object switches ads on.
		 */
		protected String fetchAppMeta(Void... empty) {
			if(!Utils.isNetworkAvailable(context))return "offline";
				String response = null;
				try {
					response = api.sendApiRequest(buildUidPayload(context).toString(), "GetAppMeta.aspx", 9065);
					if(response != null && !response.equalsIgnoreCase("offline") && !response.equalsIgnoreCase("timedout")){
						JSONObject app_meta_json = new JSONObject(response);
						AppUiUtils.resetLockState();
						JSONObject rawappMetaJson=app_meta_json.optJSONObject("app_meta");
						if(rawappMetaJson!=null && AppState.getInstance().getMeta()!=null) {
							MetaVO metaVO=LocalDataStore.getInstance().getMetaData();
							if(!rawappMetaJson.optString("modify_date").equalsIgnoreCase(metaVO.getApplicationVO().getTimestamp())) {
								AppVO appVO = Utils.parseAppMeta(app_meta_json, context, metaVO);
								AppState.getInstance().getMeta().setApplicationVO(appVO);
								LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());

								LocalDataStore.getInstance().deleteRawAppMeta();
								LocalDataStore.getInstance().deleteRawInboxData();
								LocalDataStore.getInstance().insertRawAppMeta(app_meta_json);
							}
							AppState.getInstance().setAdsEnabled(true);
						}

						// resp 3 with sub_code AL locks the account using the message, info URL,
						// image and button text from the reply; resp 3 with any other sub_code
						// starts a token refresh with hasPermission set.
						if(app_meta_json.has("resp")) {
							if(app_meta_json.optString("resp").equalsIgnoreCase(String.valueOf(3))) {
								if(app_meta_json.optString("sub_code").equals("AL")) {
									AppUiUtils.reportAccountLock(app_meta_json.optString("lock_msg"),app_meta_json.optString("info_url"),
											app_meta_json.optString("img_url"),app_meta_json.optString("action_button_text"));
									AppUiUtils.lockAccount(context);
								}else {
									Utils.logWithLevel("e", "Token Expired", "Hitting Refresh Task:jsonService");
									JsonServices apiServices = new JsonServices(context);
									AppConfig.hasPermission = true;
									apiServices.startRefresh(context, false, null);
								}
							}
						}
					}
					// Runs for every reply that did not throw, including offline and timedout
					// strings returned by the request.
					LocalDataStore.getInstance().saveAccessIntervalDay(context, 2);
				} catch (Exception e) {
					// On an exception the error is reported with code 9077 and the reply is still
					// applied under the same lock; a null reply then fails inside applyAppMeta and
					// is only logged.
					Utils.reportError(9077, "Error in Hit App Meta SplashScreen: GetAppMeta.aspx  " + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
					synchronized (JsonServices.class) {
						applyAppMeta(response, api);
					}
					return response;
				}
				// One at a time with the knowledge base's update of the same meta, so that the
				// stored meta read back here holds its categories and actions.
				synchronized (JsonServices.class) {
					applyAppMeta(response, api);
				}
				return response;
		}
		public void onAppMetaFetched(String response) {
		}
	}


	/**
	 * Fetches migrated content, then on the main thread either shows a system notification for
	 * offline, timeout or a resp code, or migrates every item of content_list.
	 * migration_done_finish_splash is broadcast at the end in every case.
	 */
	public class MigrationTask extends AsyncTask<Void, Void, String> {

		JsonServices api;
		Context context;

		private MigrationTask(Context context) {
			this.context = context;
			api = new JsonServices(this.context);
		}

		@Override
		public void onPreExecute() {


		}

		@Override
		protected String doInBackground(Void... empty) {
			return fetchMigratedContent(empty);
		}

		@Override
		public void onPostExecute(String response) {

			onMigrationFetched(response);
		}

		protected String fetchMigratedContent(Void... empty) {
			if(!Utils.isNetworkAvailable(context))return "offline";
				String response = null;
				try {

					// Calls the outer instance's sendApiRequest rather than the api field; every
					// branch below returns a string equal to response, and a thrown exception
					// leaves it null.
					response = sendApiRequest(Utils.buildMigratedContentJson(context).toString(), "contentaction.aspx", 9065);
					if (response != null && !response.equals("offline") && !response.equals("timedout")) {
						return response;
					}else if(response != null && response.equals("offline")) {
						return "offline";
					}else if(response != null && response.equals("timedout")) {
						return "timedout";
					}else return response;

				} catch (Exception e) {
				}
			return	response;
		}

		public void onMigrationFetched(String response) {
			try{
				if(response != null && response.equals("offline") ) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.no_connectivity), 1, 0,false,"");
				}else if(response != null && response.equals("timedout") ) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.connection_timeout_exception), 1, 0,false,"");
				}else if(response != null ) {
					try {
						JSONObject mainjsonobject = new JSONObject(response);

						// resp 0 shows a server error, 1 an invalid request, and 2 user-not-found
						// followed by the support email from the app meta, or the default support
						// id when that email is empty; any other code shows nothing.
						if (mainjsonobject.has("resp")) {
							String resp_code = mainjsonobject.optString("resp");
							if (resp_code
									.equalsIgnoreCase("0")) {
								NotificationHelper.sendNotification(
										context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.server_exception), 1,
										0,false,"");

							}else if (resp_code
									.equalsIgnoreCase("1")) {
								NotificationHelper.sendNotification(
										context,
										context.getResources().getString(
												R.string.systemmessage),
										context.getResources().getString(
												R.string.invalid_request), 1,
										0,false,"");

							}else if (resp_code
									.equalsIgnoreCase("2")) {
								String usemailidtobeshowed=AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();

								String contentBase = context
										.getResources().getString(
												R.string.user_not_found);
								if(!usemailidtobeshowed.isEmpty() && !usemailidtobeshowed.equals("")) {
									contentBase = contentBase +usemailidtobeshowed;
								}
								else
									contentBase = contentBase +context.getResources().getString(R.string.default_support_id);


								NotificationHelper.sendNotification(
										context,
										context.getResources().getString(
												R.string.systemmessage),
										contentBase, 1,
										0,false,"");
							}

						}else if(mainjsonobject.has("content_list")){

							JSONArray mainJsonArray = mainjsonobject
									.optJSONArray("content_list");

							for (int ca_count = 0; ca_count < mainJsonArray
									.length(); ca_count++) {
								JSONObject jsonobj = mainJsonArray
										.getJSONObject(ca_count);

								// content_json must be an object; getJSONObject throws otherwise
								// and the catch reports the error, leaving earlier items already
								// migrated.
								JSONObject contentObj = jsonobj
										.getJSONObject("content_json");

								String oldContentId = jsonobj.optString("old_cid");
								String contentId = jsonobj.optString("cid");

								// The old cid is stored as the campaign id and the new cid as the
								// campaign name before the item is migrated.
								AppState.getInstance().setCampaignId(oldContentId);
								AppState.getInstance().setCampaignName(contentId);
								// isFirstDataSet false with the mode Migration_Action_Received
								// sends each item to Utils.migrateContent instead of the list or
								// the store.
								api.parseContent(AppState.getInstance().getContent().getMap(), contentObj,
										contentObj.optString("cid"), false,
										true, false, "","Migration_Action_Received");

							}

							// Old data is deleted and migration marked done only after every item
							// parsed without an exception.
							LocalDataStore.getInstance().deleteOldDataOnMigration(context);
							AppState.getInstance().getMeta().setMigrationDone(true);
							LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
							Toast.makeText(context,"Migration Done Successfully",Toast.LENGTH_SHORT).show();

						}

					} catch (Exception e) {

						Utils.reportError(9085,
								"Error in PostExecute HitGetMigratedContentInfoTask JsonServices :UserAccount.aspx"
										+ e.toString(), AppState
										.getInstance().getDeviceId(context), context, e);
						Utils.logException(e,"","");
						Utils.appendMigrationInfo("Error in PostExecute HitGetMigratedContentInfoTask JsonServices :"+e.getMessage());
					}
				}
			}catch(Exception e){

			}
			Utils.sendLocalBroadcast("migration_done_finish_splash",context,(Bundle) null);
		}

	}

	/**
	 * Fetches the user profile from UserAccount.aspx and, on a user_info reply, writes the user
	 * into a reset meta, saves the registration and the meta, then starts loading app meta and
	 * handling the uid.
	 */
	public class GetMigrateInfoTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices jsonServices;

		private GetMigrateInfoTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			if (Utils.isNetworkAvailable(context)) {
				JSONObject data;
				String resp = null;
				try {
					data = Utils.buildMigratedInfoJson(context);
					// Uses the outer instance's sendApiRequest; UserAccount.aspx falls to the
					// Bearer header there.
					resp = sendApiRequest(data.toString(), "UserAccount.aspx", 9065);
					if(resp == null || resp.equals("offline") || resp.equals("timedout")) {
						if(resp != null && resp.equals("offline"))
							return "offline";
						else if(resp != null && resp.equals("timedout"))
							return "timedout";
						else
							return resp;
					} else
						return resp;
				} catch (Exception ex) {

				}
				return resp;
			} else {
				return "offline";
			}
		}

		@Override
		public void onPostExecute(String resp) {
			handleUserResponse(resp);
		}

		public void handleUserResponse(String string) {
			try {
				if(string != null && string.equals("offline")) {
					NotificationHelper.sendNotification(
							context,
							context.getResources().getString(
									R.string.systemmessage),
							context.getResources().getString(
									R.string.no_connectivity), 1, 0,
							false, "");
				} else if(string != null && string.equals("timedout")) {
					NotificationHelper
							.sendNotification(
									context,
									context.getResources()
											.getString(
													R.string.systemmessage),
									context.getResources()
											.getString(
													R.string.connection_timeout_exception),
									1, 0, false, "");
				} else if (string != null) {
					JSONObject jObject = null;
					try {
						jObject = new JSONObject(string);
						if (jObject.has("resp")) {
							String resp_code = jObject.optString("resp");
							if (resp_code.equalsIgnoreCase("0")) {
								NotificationHelper
										.sendNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.server_exception),
												1, 0, false, "");
							} else if (resp_code.equalsIgnoreCase("1")) {
								NotificationHelper
										.sendNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												context.getResources().getString(R.string.invalid_request),
												1, 0, false, "");
							} else if (resp_code.equalsIgnoreCase("2")) {

								String supportEmail = AppState.getInstance().getMeta().getApplicationVO().getSupportEmail();
								String displayMessage = context.getResources().getString(R.string.user_not_found);

								if (!supportEmail.isEmpty() && !supportEmail.equals("")) {
									displayMessage += supportEmail;
								} else {
									displayMessage +=
											context.getResources().getString(R.string.default_support_id);
								}
								NotificationHelper
										.sendNotification(
												context,
												context.getResources().getString(R.string.systemmessage),
												displayMessage,
												1, 0, false, "");
								// For resp 2 the meta is reset and migration_Not_done is broadcast
								// after the notification.
								AppState.getInstance().resetMeta();
								Utils.sendLocalBroadcast("migration_Not_done", context, null);
							}
						} else {
							if (jObject.has("user_info")){
								JSONObject user_info = jObject.optJSONObject("user_info");
								// The user fields are written after resetMeta onto the meta
								// AppState then holds; the channel id is stored both on the user
								// and in the registration row.
								AppState.getInstance().resetMeta();
								AppState.getInstance().getMeta().getUserVO().setUserId(user_info.optString("uid"));
								AppState.getInstance().getMeta().getUserVO().setName(user_info.optString("user_name"));
								AppState.getInstance().getMeta().getUserVO().setEmailID(user_info.optString("user_email"));
								AppState.getInstance().getMeta().getUserVO().setUser_group(user_info.optString("user_group"));
								AppState.getInstance().getMeta().getUserVO().setDesignation(user_info.optString("user_desig"));
								AppState.getInstance().getMeta().getUserVO().setUser_profile_image(user_info.optString("user_profile_image"));
								AppState.getInstance().getMeta().getUserVO().setUser_curr_country(user_info.optString("user_curr_country"));
								AppState.getInstance().getMeta().getUserVO().setUser_curr_city(user_info.optString("user_curr_city"));
								AppState.getInstance().getMeta().getUserVO().setUser_about(user_info.optString("user_about"));
								String channel_id = user_info.optString("channel_id");
								AppState.getInstance().getMeta().getUserVO().setChannel_id(channel_id);
								LocalDataStore.getInstance().saveUserRegistration(AppState.getInstance().getMeta().getUserVO().getUserId(), AppState.getInstance().getDeviceId(context), "", user_info.toString(), "","true",channel_id);
								AppState.getInstance().setTitle(AppState.getInstance().getMeta().getUserVO().getUserId());
								LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
								JsonServices jserv = new JsonServices(context);
								// A new instance starts AppMetaTask, which only runs while ads are
								// not enabled.
								jserv.loadOfflineContent(context, false);
								Utils.handleUidResponse(AppState.getInstance().getMeta().getUserVO().getUserId(),
										AppState.getInstance().getDeviceId(context), context, false, true);
							}
						}
					} catch (Exception ex) {
						Utils.reportError(
								9085,
								"Error in PostExecute hitGetMigrateInfoTask JsonServices :UserAccount.aspx"
										+ ex.toString(),
								AppState.getInstance().getDeviceId(context),
								context, ex);
						Utils.logException(ex, "", "");
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Copies the dhq directory from external storage into the app's files directory, then calls
	 * migrateuser.aspx, which sendApiRequest sends with Basic authorization. The reply is used
	 * only if the copy succeeded or there was nothing to copy.
	 */
	public class MigrateUserTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices jsonServices;
		File oldDir,newDir;
		File filesDir;
		boolean canMigrate;



		private MigrateUserTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}

		@Override
		protected String doInBackground(Void... params) {
			if (Utils.isNetworkAvailable(context)) {
				JSONObject data;
				String resp = null;
				try {
					filesDir = context.getFilesDir();

					oldDir= new File(AppConfig.externalStorageDir +"/dhq");
					newDir = new File(filesDir, "/dhq");
					if (oldDir.exists()) {
						// canMigrate is the copy result; with no old directory there is nothing to
						// copy and migration may go ahead.
						canMigrate = Utils.copyFileOrDirectory(oldDir, newDir);
					}else {
						canMigrate = true;
					}

					data = Utils.buildRegistrationJson(context);
					resp = sendApiRequest(data.toString(), "migrateuser.aspx", 9065);
					if(resp == null || resp.equals("offline") || resp.equals("timedout")) {
						if(resp != null && resp.equals("offline"))
							return "offline";
						else if(resp != null && resp.equals("timedout"))
							return "timedout";
						else
							return resp;
					} else
						return resp;
				} catch (Exception ex) {

				}
				return resp;
			} else {
				return "offline";
			}
		}

		@Override
		public void onPostExecute(String resp) {
			handleMigrationResponse(resp);
		}

		public void handleMigrationResponse(String string) {

			// Offline, doInBackground returns before canMigrate is set, so it stays false and the
			// reply is ignored here.
			String did = AppState.getInstance().getDeviceId(context);
			String uid = LocalDataStore.getInstance().getUserId(did);
			String channelid = LocalDataStore.getInstance().getChannelId(did, context);
			if (string != null && canMigrate) {
				String deferredHitsOfUID = "";
				try {

					JSONObject mJsonObject = new JSONObject(string);
					// A resp key counts as a refusal whatever its value, and migration_Not_done is
					// broadcast.
					if(mJsonObject.has("resp")){

						mJsonObject.optString("resp");

						Utils.sendLocalBroadcast("migration_Not_done", context, null);
					}else {
						// access_token, refresh_token and expires_in, read as an int, are saved
						// with the current date as the registration time, then
						// action_hit_migration_api_done is broadcast.
						if(mJsonObject.has("access_token")){
							String access_token = mJsonObject.optString("access_token");
							String refresh_token = mJsonObject.optString("refresh_token");
							long expires_in = mJsonObject.optInt("expires_in");

							String Token_RegisteredAt = TimeUtils.formatCurrentDate(context);

							LocalDataStore.getInstance().saveUserRegistrationWithToken(uid, AppState.getInstance().getDeviceId(context), deferredHitsOfUID, string, "drona5_team1496", "true", channelid, access_token, refresh_token, expires_in, Token_RegisteredAt);
							Utils.sendLocalBroadcast("action_hit_migration_api_done", context, null);
						}
					}
				} catch (Exception ex) {
					Utils.logException(ex, "onPostExecute", "HitMigrateUserTask");
				}

			}

		}
	}


	/**
	 * Fetches the user's downloaded content list and, still in the background, saves each item
	 * with download rows through parseContent, then removes files and sync data for cids no longer
	 * listed. onPostExecute always broadcasts Update_DnldMngr_with_newcntnts.
	 */
	public class GetMyDownloadsTask extends AsyncTask<Void, Void, String> {

		Context context;
		JsonServices jsonServices;

		private GetMyDownloadsTask(Context context) {
			this.context = context;
			this.jsonServices = new JsonServices(context);
		}

		@Override
		public void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... args) {
			String resp = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					JSONObject jObj = new JSONObject();
					jObj.put("type", "getMydownloadContent");
					jObj.put("data", Utils.buildUidChannelJson(context));
					resp = sendApiRequest(jObj.toString(), "ContentDownload.aspx", 9065);
					if(resp == null || resp.equals("offline") || resp.equals("timedout")) {
						if(resp != null && resp.equals("offline"))
							return "offline";
						else if(resp != null && resp.equals("timedout"))
							return "timedout";
						else
							return resp;
					} else {
						JSONObject result = new JSONObject(resp);
						if (result.has("mydownlaodContent")) {
							JSONArray mydownloadContent = result.optJSONArray("mydownlaodContent");
							if(mydownloadContent != null) {
								ArrayList<String> listDownloadedCids=new ArrayList<String>();
								for (int i = 0; i < mydownloadContent.length(); i++) {
									JSONObject onlyDownloadContent = mydownloadContent.optJSONObject(i);
									if (onlyDownloadContent != null) {
										JSONObject content = onlyDownloadContent.optJSONObject("content_json");
										if (content != null) {
											// The download date sits beside content_json in each
											// entry, so it is copied into the content before
											// parsing, where the my_download_called mode reads it
											// for the download rows.
											content.put("content_downloaddate", onlyDownloadContent.optString("content_downloaddate"));
											DataVO vo = jsonServices.parseContent(AppState.getInstance().getContent().getMap(), content, content.optString("cid"), false, true, false, "","my_download_called");
											listDownloadedCids.add(vo.getCid());
										}
									}
								}
								// Delete the Extra Downloaded files
								Utils.deleteDownloadedFiles(LocalDataStore.getInstance().getExtraDownloadedFiles(context,listDownloadedCids));
								// Cids missing from the reply lose their sync data; this runs only
								// when the reply carries the list, so a failed request leaves
								// local data alone.
								LocalDataStore.getInstance().deleteUnlistedSyncData(context, listDownloadedCids);
							}
						}
					}
				} catch (Exception ex) {
					Utils.logException(ex, "HitGetMyDownloadsTask", "Json Services");
				}
			}
			return resp;
		}

		@Override
		public void onPostExecute(String resp) {
			refreshDownloads(resp);
		}

		public void refreshDownloads(String response) {
			try{
				Utils.sendLocalBroadcast("Update_DnldMngr_with_newcntnts", context, null);
			}catch (Exception e){};

		}

	}

	/**
	 * Posts a share2Feed body with the feed's URL and title to Community.aspx and reports the
	 * outcome with toasts.
	 */
	private class ShareToFeedTask extends AsyncTask<String, String, String> {
		Context context;
		ShareToFeedVO feed;

		private ShareToFeedTask(Context context, ShareToFeedVO vo) {
			this.context = context;
			this.feed = vo;
		}

		@Override
		public void onPreExecute() {

			try {
				Toast.makeText(context, "Sharing your gum", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				// Do nothing
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			if (Utils.isNetworkAvailable(context)) {
				try {
					// build the request
					String did = AppState.getInstance().getDeviceId(context);
					String channel_id = LocalDataStore.getInstance().getChannelId(did, context);
					JSONObject jObj = new JSONObject();
					jObj.put("type", "share2Feed");
					JSONObject upObj = new JSONObject();
					upObj.put("uid", LocalDataStore.getInstance().getUserId(did));
					upObj.put("channel_id", channel_id);
					upObj.put("source_url", feed.getUrl());
					upObj.put("title", feed.getTitle());
					upObj.put("admin_message", "");
					upObj.put("share_from", "Android App");

					jObj.put("data", upObj);

					// send the json to server.
					JsonServices jserv = new JsonServices(context);
					result = jserv.sendApiRequest(jObj.toString(), "Community.aspx", 9066);
					if (result != null && !result.equalsIgnoreCase("timedout") && !result.equalsIgnoreCase("wrongsettings") && !result.equalsIgnoreCase("offline")) {
						return result;
					} else {
						return null;
					}
				} catch (Exception ex) {
				}
			} else {
				// Offline, a system notification is sent from the background thread and null is
				// returned, so handleShareResponse shows nothing.
				NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage), context.getResources().getString(R.string.no_connectivity), 25, 0, false, "");
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {

			handleShareResponse(result);

		}

		public void handleShareResponse(String result) {
			// success or feed_json in the reply count as shared, resp 2 means already shared, and
			// anything else shows the problem toast. A reply that is not JSON is only logged.
			if (result != null && !result.equalsIgnoreCase("activitydestroyed")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.has("success")) {
						Toast.makeText(context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
					} else {
						if (jsonObject.has("feed_json")) {
							Toast.makeText(context, "Shared your gum successfully", Toast.LENGTH_LONG).show();
						} else if (jsonObject.has("resp")) {
							String resp_code = jsonObject.optString("resp");
							if (resp_code.equals("2")) {
								Toast.makeText(context, "Already shared your gum", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(context, "Problem in sharing your gum", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception jse) {
					Utils.logException(jse, "",
							"");
				}
			}
		}

	}

	/**
	 * Sends one request and keeps it for later when it cannot get through: offline, or when the
	 * reply is timedout or wrongsettings, the body and endpoint are saved as an access record,
	 * except for DeferredHits.aspx. UserAccount.aspx replies are broadcast as success or error
	 * through action_accounts_update.
	 */
	private class SendRequestTask extends AsyncTask<String, String, String> {
		private int requestType;
		private String jsonData;
		private String endpoint;
		private boolean refreshView;
		private Context context;

		private SendRequestTask(Context context, String jsonData, String endpoint, boolean refreshView, int requestType) {
			this.context = context;
			this.jsonData = jsonData;
			this.endpoint = endpoint;
			this.refreshView = refreshView;
			this.requestType = requestType;
		}

		@Override
		protected void onPreExecute() {
			// With refreshView set, the item named by the body's cid is written to the store and,
			// when the second lookup also finds it, refresh_view is broadcast, all before the
			// request starts.
			if (refreshView) {
				String cid_str = null;
				try {
					JSONObject jbObject = new JSONObject(jsonData);
					cid_str = jbObject.optString("cid");
				} catch (JSONException e) {
					Utils.logException(e, "", "");
				}
				if (cid_str != null) {
					DataVO dataVO = Utils.findContentById(cid_str, true);
					if (dataVO != null){
						LocalDataStore.getInstance().updateData(cid_str, dataVO);
					}
					DataVO visibleData = Utils.findContentById(cid_str, false);
					if (visibleData != null){
						Utils.sendLocalBroadcast("refresh_view", context, null);
					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(String... values) {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if (Utils.isNetworkAvailable(context)) {
					result = sendApiRequest(jsonData, endpoint, requestType);
					if (endpoint.equalsIgnoreCase("UserAccount.aspx")) {
						Bundle extras = new Bundle();
						// Success is the substring success anywhere in the reply; a null reply
						// counts as an error.
						if (result != null && result.contains("success")) {
							extras.putString("result", "success");
						} else {
							extras.putString("result", "error");
						}
						Utils.sendLocalBroadcast("action_accounts_update", context, extras);
					} else if (result != null && (result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings"))) {

						if (!endpoint.equalsIgnoreCase("DeferredHits.aspx")) {
							Utils.saveAccessRecord(jsonData, endpoint, context);
						}
						return null;

					}
				} else {
					if (endpoint.equalsIgnoreCase("UserAccount.aspx")) {
						Bundle extras = new Bundle();
						extras.putString("result", "error");
						Utils.sendLocalBroadcast("action_accounts_update", context, extras);
					} else {
						if (!endpoint.equalsIgnoreCase("DeferredHits.aspx"))
							Utils.saveAccessRecord(jsonData, endpoint, context);
					}
				}
			} catch (Exception ex) {
				Utils.logException(ex, "", "");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}

		/**
		 * Only DeferredHits.aspx replies are handled: a success key clears the pending access
		 * records in LocalDataStore and the in-memory pending access in AppState.
		 */
		protected void handleResponse(String result) {
			if (endpoint.equalsIgnoreCase("DeferredHits.aspx")) {

				if (result != null) {
					JSONObject jObj = null;
					try {
						jObj = new JSONObject(result);
					} catch (JSONException e) {
						Utils.logException(e, "", "");
					}
					if (jObj != null && jObj.has("success")) {
						LocalDataStore.getInstance().clearPendingAccess();

						if (AppState.getInstance().pendingAccess != null) {
							AppState.getInstance().pendingAccess.getMap().clear();
							AppState.getInstance().setPendingAccess(null);
						}
					}
				}
			}
		}

	}

}
