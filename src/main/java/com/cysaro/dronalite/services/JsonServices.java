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

public class JsonServices extends Observable {

    private String logTag = JsonServices.class.getSimpleName();
    private Context context;
    public boolean categoryChanged;
    private boolean busy;
    private boolean contentChanged;
    private RefreshTokenTask dataLoader = null;
    public static Boolean forceRefresh = false;
    boolean flag = false;

    public JsonServices(Context cxn) {
        context = cxn;
    }

    public ContentVO loadContent(ContentVO allContent, Context context, String url) {
        JSONObject returnObj = newJsonPair("1", "2", "uid", "channel_id");
        JSONArray dataArr = null;

        try {
            if (Utils.isNetworkConnected(context)) {

                try {

                    dataArr = Utils.fetchJsonArray(returnObj.toString(), context, url);
                    if (dataArr != null) {
                        addDataItems(allContent.getMap(), dataArr, context, false, false);
                    } else {
                        // A null array logs the last stored server response, or "n/a" if none was
                        // stored.
                        String response = PreferenceManager.getDefaultSharedPreferences(context).getString("response", "n/a");
                        int ERROR_KEY222 = 273;
                        String message = "RESP: " + response + " Error:" + response;
                        Utils.logServerError(ERROR_KEY222,message,
                                AppState.getInstance().getDeviceId(context), context, null);
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "", "");

                }

                try {
                    // The update fetch has its own try block, so it runs even if the full fetch
                    // above failed.
                    if (BackGroundContentReciever.contentSent) {
                        dataArr = Utils.fetchUpdateArray(returnObj.toString(), context, url);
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
                // When offline, this only pauses briefly and returns allContent unchanged.
                try {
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

    public ContentVO getCachedContent(Context context) {
        ContentVO allCt = new ContentVO();
        AppState.getInstance().setContent(LocalDataStore.getInstance().getMetaData());
        // This returns the stored content, not a new ContentVO.
        return LocalDataStore.getInstance().getContent();
    }

    public void addDataItems(LinkedList<DataVO> dataList, JSONArray jsonDataArr, Context context, boolean isTrending, boolean isUpdate) throws JSONException {
        parseDataArray(dataList, jsonDataArr, context, isTrending, isUpdate, false, null, null);
    }

    public void parseDataArray(LinkedList<DataVO> items, JSONArray jsonItems, Context context,
                               boolean isTrending, boolean isUpdate, boolean isCachedData, String cID, String fromActivity) throws JSONException {

        // Cached data replaces the list; other data is appended to it.
        if (isCachedData) {
            items.clear();
        }

        for (int i = 0; i < jsonItems.length(); i++) {
            // Every element must be a JSON object, or the cast throws.
            JSONObject jsonDataObj = (JSONObject) jsonItems.get(i);
            if (jsonDataObj != null) {
                parseDataObject(items, jsonDataObj, context, cID, fromActivity, isCachedData);
            }

        }
    }

    private void parseDataObject(LinkedList<DataVO> itemList, JSONObject jsonObj, Context context, String cID, String fromActivity, boolean isCachedData) throws JSONException {
        // An object without "cid" passes an empty string.
        parseContent(itemList, jsonObj, jsonObj.optString("cid"), isCachedData, true, false, cID, fromActivity);
    }

    public boolean updateKnowledgeBase(JSONObject jsonObj, Context context) throws JSONException {
        busy = false;
        contentChanged = false;
        // The input must hold a "knowledge_base" object; if it is absent, this is null and the
        // next line throws a NullPointerException.
        JSONObject knowledgeObj = jsonObj.optJSONObject("knowledge_base");
        AppState.getInstance().getMeta().getApplicationVO().setCatListType(knowledgeObj.optString("cat_list_type"));
        boolean catAvailable = false;
        boolean actionButtonAvailable = false;

        if (knowledgeObj.has("category")) {
            ArrayList<CategoryVO> catList = new ArrayList<>();
            JSONArray catObjAry = knowledgeObj.getJSONArray("category");
            // This is true only when the category array is present but empty.
            catAvailable = catObjAry.length() < 1;
            MetaVO meta = LocalDataStore.getInstance().getMetaData();
            for (int i = 0; i < catObjAry.length(); i++) {
                JSONObject jsonCatObj = (JSONObject) catObjAry.get(i);
                if (isVisibleOnDevice(jsonCatObj.optJSONObject("supported_platform"))) {
                    CategoryVO c = parseCategory(jsonCatObj, meta.getCategoryarray());

                    if (!c.isHide()) {
                        catList.add(c);
                    }


                }
            }
            // A change in count marks the update as busy. For example, 5 stored categories against
            // 4 kept ones gives busy = true.
            if (catList.size() != meta.getCategoryarray().size()) {
                busy = true;
            }
            // The force flag is consumed by whichever block runs first, so each request forces one
            // refresh only.
            if (forceRefresh) {
                busy = true;
                forceRefresh = false;
            }
            Utils.sortCategoriesByDisplayIndex(catList);
            AppState.getInstance().getMeta().setCategoryarray(catList);
            Utils.metaInfo.setCategoryarray(catList);


        }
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
                    // Hidden action buttons still go into Utils.categoryList, unlike
                    // actionButtonList.
                    Utils.categoryList.add(c);
                }
            }
            // This runs before AppState's action array is replaced, so the stored list is still
            // the previous one.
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


        // This is set only when both arrays are present and empty. The field is never reset in
        // this class, so it stays true on later calls.
        if (actionButtonAvailable && catAvailable) {
            categoryChanged = true;
        }


        AppUiUtils.setCustomHomeScreenShown(context, flag);

        // Images are downloaded only when the counts changed or a refresh was forced, and at least
        // one list is non-empty. Otherwise only the finished broadcast is sent.
        if (categoryChanged) {
            LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
            if (busy && (AppState.getInstance().getMeta().getCategoryarray().size() > 0 || AppState.getInstance().getMeta().getActionarray().size() > 0)) {
                Utils.sendLocalBroadcast("action_download_images", context, (Bundle) null);
                contentChanged = true;
            } else {
                Utils.sendLocalBroadcast("action_update_finished", context, (Bundle) null);
            }
            // This is reached only through the image download branch above.
            if (contentChanged) {
                Utils.sendLocalBroadcast("action_update_Grid", context, (Bundle) null);
            }
            return true;

        } else {
            return false;

        }


    }


}
