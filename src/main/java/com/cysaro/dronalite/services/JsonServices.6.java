package com.cysaro.dronalite.services;
import android.content.Context;
import android.os.Bundle;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;
import app.tasks.NotificationContentTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses server JSON for action buttons into CategoryVO objects and merges in download and seen
 * state from the stored list. In this class, categoryChanged, contentChanged and busy are only
 * ever set to true.
 */
public class JsonServices extends Observable {

    public boolean categoryChanged;
    private Context context;
    private boolean busy;
    private boolean contentChanged;
    boolean flag = false;

    /**
     * Builds a fresh CategoryVO from one action-button object and matches it to catlist by ab_id.
     * Folder views recurse into their children, using the matching stored entry's arrays.
     */
    public CategoryVO parseActionButton(JSONObject fullCategory, ArrayList<CategoryVO> catlist) {
        CategoryVO itemCatagories = new CategoryVO();
        // When no stored entry matches, old_cat stays this empty object. Its category and action
        // arrays are what the nested folder parsing below compares against.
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
                // A changed action_modify_date marks the category changed and falls through to a
                // full re-parse. With an unchanged date, env_user_access is compared via
                // isCategoryChanged.
                if (!currentCatagories.getCat_modify_date().equals(fullCategory
                        .optString("action_modify_date"))) {
                    categoryChanged = true;
                } else if (fullCategory.has("env_user_access")) {
                    if (isCategoryChanged(currentCatagories, fullCategory)) {
                        categoryChanged = true;
                    }
                } else if (!isFolderView) {
                    // Returns the stored instance itself, so the caller gets the same object that
                    // sits in catlist and none of the fields below are re-read. Folder views never
                    // take this path, so their children are always re-parsed.
                    return currentCatagories;
                }
            } else {
                /*Action button not seen before*/
                try {
                    categoryChanged = true;
                    boolean isPluginUrlBlank = false;
                    int isHideCategory = fullCategory.optInt("is_hidden");
                    if (fullCategory.optString("action").equals("nativeview")) {
                        // A missing level anywhere in this chain throws a NullPointerException.
                        // The inner catch logs it and parsing continues.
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
            // isNull is checked first because optString turns a JSON null into the text "null".
            // The same guard is used for version_code, whats_new, support_phone and support_email.
            if (!fullCategory.isNull("action")) {
                itemCatagories.setDescription(fullCategory
                        .optString("action"));
            }
            // Any channel id other than ldpi, mdpi or hdpi, including an empty one, uses the xhdpi
            // image.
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
            itemCatagories.setDesignation(fullCategory
                    .optString("action_url"));
            // optString yields "" for a missing key, so both a missing and an empty index get
            // "1000".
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
                // optJSONObject gives null when plugin_orientation is not an object, and getInt
                // throws on a non-numeric value. Either case aborts to the outer catch with a
                // partly filled item. Absent keys keep the CategoryVO defaults, while a missing
                // plugin_orientation sets all four to 1.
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
            // The path depends only on the URL's base name and always ends in ".png". It is built
            // before the merge so the image comparisons below can use it.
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
                    // Stored as text. optInt gives 0 for a missing or non-numeric value, so 1
                    // becomes "1" and "abc" becomes "0".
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
                    // optDouble gives NaN for a non-numeric value.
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
                        // getJSONObject throws if download_url is not an object, which ends the
                        // parse in the outer catch.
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
                    // Zero, which optInt also returns for a missing or non-numeric width, counts
                    // as unset and leaves the default.
                    if (minScreenSize != 0) {
                        itemCatagories.setMinWidth(minScreenSize);
                    }

                    int maxScreenSize = screenSizeObject.optInt("max_width");
                    if (maxScreenSize != 0) {
                        itemCatagories.setMaxWidth(maxScreenSize);
                    }

                    String minWidthMsg = screenSizeObject.optString("min_width_msg");
                    // optString never returns null, so has() is the real guard here.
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

            // Must run before the merge block, which copies state into and compares the
            // per-environment details objects that this fills.
            parseEnvList(itemCatagories, fullCategory);

            // Type was set to "action_button" above, so this block always runs.
            if (itemCatagories.getType().equals("action_button")) {
                // Shallow copy of catlist, so clearing it at the end leaves catlist and its
                // elements untouched.
                ArrayList<CategoryVO> cblist = new ArrayList<CategoryVO>();
                for (int x = 0; x < catlist.size(); x++) {
                    cblist.add(catlist.get(x));
                }
                // An empty stored list schedules every download but does not mark the item as new.
                // An item missing from a non-empty list is marked new.
                if (cblist.size() > 0) {
                    boolean categoryExist = false;
                    for (int ia = 0; ia < cblist.size(); ia++) {
                        if (cblist.get(ia).getCategoryId()
                                .equals(itemCatagories.getCategoryId())) {
                            // For folder views, a different last_add_content_date marks new
                            // content and resets seen. Otherwise the stored seen and new state is
                            // carried over.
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

                            // Stored download state is copied onto the new object before the
                            // change checks below, which compare against old_cat. The suffixes "",
                            // "_beta" and "_dev" match the extensions built in parseEnvList.
                            copyZipState(itemCatagories, cblist.get(ia), itemCatagories.getCategoryId(),
                                    "");
                            copyDetailsState(itemCatagories.getProdDetailsVO(), cblist.get(ia).getProdDetailsVO(),
                                    itemCatagories.getCategoryId(), "");
                            copyDetailsState(itemCatagories.getBetaDetailsVO(), cblist.get(ia).getBetaDetailsVO(),
                                    itemCatagories.getCategoryId(), "_beta");
                            copyDetailsState(itemCatagories.getDevDetailsVO(), cblist.get(ia).getDevDetailsVO(),
                                    itemCatagories.getCategoryId(), "_dev");

                            // A changed URL deletes any file already at the new path, so the fresh
                            // image is downloaded instead of a stale one being reused.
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

                            if (hasDetailsChanged(itemCatagories.getProdDetailsVO(), old_cat.getProdDetailsVO()))
                                contentChanged = true;

                            /* Check if 'beta' needs a content update */
                            if (hasDetailsChanged(itemCatagories.getBetaDetailsVO(), old_cat.getBetaDetailsVO()))
                                contentChanged = true;

                            /* Check if 'dev' needs a content update */
                            if (hasDetailsChanged(itemCatagories.getDevDetailsVO(), old_cat.getDevDetailsVO()))
                                contentChanged = true;

                            // Only the first stored entry with the same id is merged.
                            break;
                        }
                    }
                    // Here plugin_install_type overrides any version_type already set from
                    // plugin_version.
                    if (!categoryExist) {
                        // set new category parameter true for new category
                        itemCatagories.setZipDownloadType(fullCategory
                                .optString("plugin_install_type"));
                        itemCatagories.setNewCategory(true);
                        itemCatagories.setNewCatContent(false);
                        itemCatagories.setSeen(false);

                        itemCatagories.setDownloadImage(true);
                        itemCatagories.setDownloadZip(true);
                        markDetailsDownloadZip(itemCatagories.getProdDetailsVO());
                        markDetailsDownloadZip(itemCatagories.getBetaDetailsVO());
                        markDetailsDownloadZip(itemCatagories.getDevDetailsVO());
                    }
                } else {
                    itemCatagories.setNewCategory(false);
                    itemCatagories.setNewCatContent(false);
                    itemCatagories.setSeen(false);
                    itemCatagories.setDownloadImage(true);

                    itemCatagories.setZipDownloadType(fullCategory
                            .optString("plugin_install_type"));
                    itemCatagories.setDownloadZip(true);

                    markDetailsDownloadZip(itemCatagories.getProdDetailsVO());
                    markDetailsDownloadZip(itemCatagories.getBetaDetailsVO());
                    markDetailsDownloadZip(itemCatagories.getDevDetailsVO());
                }

                // A new category is never flagged as having new content at the same time.
                if (itemCatagories.isNewCategory()) {
                    itemCatagories.setNewCatContent(false);
                }
                cblist.clear();
            }

            if (itemCatagories.getDescription().equalsIgnoreCase("folderview")) {
                if (fullCategory.has("folder_data")) {
                    JSONObject iConsJsonObject = fullCategory.optJSONObject("folder_data");
                    if (iConsJsonObject.has("icons")) {
                        JSONArray iCons = iConsJsonObject.optJSONArray("icons");
                        ArrayList<CategoryVO> foldercataray = new ArrayList<CategoryVO>();

                        ArrayList<CategoryVO> catarray = new ArrayList<CategoryVO>();
                        for (int i = 0; i < iCons.length(); i++) {
                            // getJSONObject throws when an icon is not an object, and the outer
                            // catch then drops the remaining icons.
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
                                // Every action child goes into catarray, hidden ones included, so
                                // the zip cleanup below treats a hidden child as still present.
                                // Only the folder's own lists drop hidden children.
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
                // A folder is flagged as having new content when any child in its lists is new or
                // has new content. These loops only set the flags and never clear them.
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
            if (itemCatagories.getDescription().equals("nativeview")) {
                if (itemCatagories.getNativeDownloadURL().equals("") || itemCatagories.getNativeDownloadURL() == null) {
                    // Native views without an Android download URL are hidden.
                    itemCatagories.setHide(true);
                }
            }


            if (itemCatagories.getDescription().equalsIgnoreCase("internalview") && itemCatagories.getOpenCode().equalsIgnoreCase("homescreen")) {
                // Set once an internalview opening "homescreen" is parsed. Nothing in this class
                // resets it.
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
     * Runs only when env_user_access is present, and then replaces the env list. prod, beta and
     * dev map to "", "_beta" and "_dev". Any other type is passed on with its raw name as the
     * extension and is not added to the list. Non-object entries are skipped, and a repeated type
     * is added twice.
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

        try {
            JSONObject deviceObject = deviceVisibleObject.optJSONObject("android");
            // Values are read as text, so only "true" in any case, or a JSON true, counts as
            // visible. A missing "android" object throws and is caught as visible.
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

    public void loadContent(Context mContext, String data) {
        new PushRegisterTask(mContext, data).execute(data);
    }

    public void syncContent(Context mContext, Bundle msg) {
        new NotificationContentTask(this, mContext, msg).execute();
    }

    /**
     * Returns "" unless cont_type is "ig", and only the first image is used. Malformed JSON or an
     * empty image array is caught and also yields "".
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
}
