/*
 * Mutable value object for one category: identity and display text, zip download state, ratings,
 * orientation and status-bar settings, plus nested CategoryVO children, actions and prod, dev and
 * beta variants, so one instance can hold a whole tree. It can be written through Java
 * serialization, copied with clone, or turned into JSON by catvoToString. Serialization and Gson
 * follow the nested objects, while clone only copies their references. Most String fields start as
 * empty text, but moduleCount and folderCatId start null, as do envList, the variants and, until
 * first read, the two child lists.
 */
package com.cysaro.dronalite.vo;

import android.content.Context;

import com.google.gson.Gson;

import app.callbacks.FileDownloadListener;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryVO implements FileDownloadListener,Serializable,Cloneable {
	/**
	 * Fixed at 1 so serialized instances stay readable after changes Java serialization treats as
	 * compatible, such as adding a field; changing the value makes older streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Empty text rather than null until set, so a call such as getCategoryId().equals(x) works on
	 * a fresh instance.
	 */
	private String categoryId = "";
	private String name = "";
	private String imageUrl = "";
	/**
	 * Kept as text with default "1000"; anything that orders categories by it has to parse it,
	 * since string order puts "1000" before "200".
	 */
	private String displayIndex = "1000";
	/**
	 * The only field in this group with no initializer, so getModuleCount returns null until a
	 * value is set, and Gson leaves the key out of catvoToString output.
	 */
	private String moduleCount;
	private String description = "";
	private String designation = "";
	private String type = "";
	/**
	 * Every boolean field in the class starts false, whether initialized here or left to the
	 * language default.
	 */
	private boolean newCategory = false;
	private boolean hide = false;
	private boolean newCatContent;
	private boolean downloadImage;
	private boolean deleteCategory;
	private boolean isSeen;
	private boolean downloadZip = false;
	private boolean zipDownloaded = false;
	private boolean isNewVersion;
	private boolean appUninstalled = false;
	private boolean disableCopy; 
	private boolean disableScreenshot; 
	

	

	private String last_add_content_date = "";
	
	
	private String cat_modify_date = ""; 
	private String image_path="";

	/**
	 * The field is spelled zip_downlaod_type while its accessors say ZipDownloadType; Gson uses
	 * field names, so the JSON key is zip_downlaod_type, and renaming the field changes that key
	 * and the Java serialized form.
	 */
	private String zip_downlaod_type =""; 
	private String zip_web_link = "";
	private int zip_size;
	private String zip_version_code = "";
	private String old_zip_version_code = "";
	private String subType = "";
	private String package_checksum = "";
	private String plugin_description = "";
	private String whats_new = "";
	private String supportPhone = "";
	private String supportEmail = "";
	private String nativeDownloadURL = "";
	private double averageRating = 0.0;
	private int totalRating = 0;
	private int myRating = 0;
	/**
	 * This and the four orientation values below are ints starting at 0, not booleans, and the
	 * setters store any int unchecked.
	 */
	private int isHidden = 0;

	private int isPhoneLandscape = 0;
	private int isPhonePortrait = 0;
	private int isTabletLandscape = 0;
	private int isTabletPortrait = 0;
	
	private String status_bar_visibility = "";
	private String status_bar_color = "";
	private int zip_download_count = 0;
	/**
	 * Both child lists start null and are created empty on first read through their getters, so a
	 * fresh instance and one whose getter was called serialize differently: Gson omits the null
	 * list but writes the empty one as [].
	 */
	private ArrayList<CategoryVO> categoryarray;
	private ArrayList<CategoryVO> actionarray;
	private int myFavorite = 0;
	private String openCode = "";
	/**
	 * Nested CategoryVO objects reached through getProdDetailsVO, getDevDetailsVO and
	 * getBetaDetailsVO, each null until set; serializing a category also writes every variant it
	 * holds, and their children in turn.
	 */
	private CategoryVO oProdDetailsVO;
	private CategoryVO oDevDetailsVO;
	private CategoryVO oBetaDetailsVO;

	private String supportedplatform = "";
	private String packageId = "";
	private int minWidth;
	private int maxWidth;
	private String minWidthMsg = "";
	private String statusBarTextVisibility = "";
	private String statusBarGradientColor = "";
	private String bottomBarColor = "";
	private String statusBarContentStyle = "";
	/**
	 * No initializer, so getEnvList returns null until setEnvList is called; unlike the two child
	 * lists it is not created on demand.
	 */
	private ArrayList<String> envList;

	private boolean inFolder;
	private String folderCatId;
	
	/**
	 * Starts as an empty list, but setCidArray stores whatever it is given, including null, and
	 * getCidArray returns the stored reference without recreating it.
	 */
	private ArrayList<String> cidArray = new ArrayList<String>();

	private boolean screenshotLoggingEnabled = false;
	private boolean screenshotImageLoggingEnabled = false;

	public int getTotalRating() {
		return totalRating;
	}

	public void setTotalRating(int totalRating) {
		this.totalRating = totalRating;
	}

	public double getAverageRating() {
		return averageRating;
	}

	public void setAverageRating(double averageRating) {
		this.averageRating = averageRating;
	}

	public int getMyRating() {
		return myRating;
	}

	public void setMyRating(int myRating) {
		this.myRating = myRating;
	}

	public String getSupportPhone() {
		return supportPhone;
	}

	public void setSupportPhone(String supportPhone) {
		this.supportPhone = supportPhone;
	}

	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public String getNativeDownloadURL() {
		return nativeDownloadURL;
	}

	public void setNativeDownloadURL(String nativeDownloadURL) {
		this.nativeDownloadURL = nativeDownloadURL;
	}

	public int getIsHidden() {
		return isHidden;
	}

	public void setIsHidden(int isHidden) {
		this.isHidden = isHidden;
	}

	public String getOpenCode() {
		return openCode;
	}

	public void setOpenCode(String openCode) {
		this.openCode = openCode;
	}

	public int getIsPhoneLandscape() {
		return isPhoneLandscape;
	}

	public void setIsPhoneLandscape(int isPhoneLandscape) {
		this.isPhoneLandscape = isPhoneLandscape;
	}

	public int getIsPhonePortrait() {
		return isPhonePortrait;
	}

	public void setIsPhonePortrait(int isPhonePortrait) {
		this.isPhonePortrait = isPhonePortrait;
	}

	public int getIsTabletLandscape() {
		return isTabletLandscape;
	}

	public void setIsTabletLandscape(int isTabletLandscape) {
		this.isTabletLandscape = isTabletLandscape;
	}

	public int getIsTabletPortrait() {
		return isTabletPortrait;
	}

	public void setIsTabletPortrait(int isTabletPortrait) {
		this.isTabletPortrait = isTabletPortrait;
	}

	public int getMyFavorite() {
		return myFavorite;
	}

	public void setMyFavorite(int myFavorite) {
		this.myFavorite = myFavorite;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getZipWebLink() {
		return zip_web_link;
	}

	public void setZipWebLink(String zip_web_link) {
		this.zip_web_link = zip_web_link;
	}

	public String getZipDownloadType() {
		return zip_downlaod_type;
	}

	public void setZipDownloadType(String zip_downlaod_type) {
		this.zip_downlaod_type = zip_downlaod_type;
	}

	public int getZipSize() {
		return zip_size;
	}

	public void setZipSize(int zip_size) {
		this.zip_size = zip_size;
	}

	public int getZip_download_count() {
		return zip_download_count;
	}

	public void setZip_download_count(int zip_download_count) {
		this.zip_download_count = zip_download_count;
	}

	public String getZipVersionCode() {
		return zip_version_code;
	}

	public void setZipVersionCode(String zip_version_code) {
		this.zip_version_code = zip_version_code;
	}

	public String getOldZipVersionCode() {
		return old_zip_version_code;
	}

	public void setOldZipVersionCode(String old_zip_version_code) {
		this.old_zip_version_code = old_zip_version_code;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getPackage_checksum() {
		return package_checksum;
	}

	public void setPackage_checksum(String package_checksum) {
		this.package_checksum = package_checksum;
	}

	public String getPlugin_description() {
		return plugin_description;
	}

	public void setPlugin_description(String plugin_description) {
		this.plugin_description = plugin_description;
	}

	public String getWhats_new() {
		return whats_new;
	}

	public void setWhats_new(String whats_new) {
		this.whats_new = whats_new;
	}

	public String getStatus_bar_color() {
		return status_bar_color;
	}

	public void setStatus_bar_color(String status_bar_color) {
		this.status_bar_color = status_bar_color;
	}

	public String getStatus_bar_visibility() {
		return status_bar_visibility;
	}

	public void setStatus_bar_visibility(String status_bar_visibility) {
		this.status_bar_visibility = status_bar_visibility;
	}

	public ArrayList<String> getCidArray() {
		return cidArray;
	}

	public void setCidArray(ArrayList<String> cidArray) {
		this.cidArray = cidArray;
	}

	public String getDesignation() {
		return designation;
	}

	public void setDesignation(String designation) {
		this.designation = designation;
	}

	public String getModuleCount() {
		return moduleCount;
	}

	public void setModuleCount(String moduleCount) {
		this.moduleCount = moduleCount;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}

	public String getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(String displayIndex) {
		this.displayIndex = displayIndex;
	}

	public boolean isNewCategory() {
		return newCategory;
	}

	public void setNewCategory(boolean newCategory) {
		this.newCategory = newCategory;
	}

	public String getLast_add_content_date() {
		return last_add_content_date;
	}

	public void setLast_add_content_date(String last_add_content_date) {
		this.last_add_content_date = last_add_content_date;
	}

	public String getCat_modify_date() {
		return cat_modify_date;
	}

	public void setCat_modify_date(String cat_modify_date) {
		this.cat_modify_date = cat_modify_date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	

	public boolean isNewCatContent() {
		return newCatContent;
	}

	public void setNewCatContent(boolean newCatContent) {
		this.newCatContent = newCatContent;
	}
	

	public boolean isSeen() {
		return isSeen;
	}

	public void setSeen(boolean isSeen) {
		this.isSeen = isSeen;
	}
	
	

	public boolean isDownloadImage() {
		return downloadImage;
	}

	public void setDownloadImage(boolean downloadImage) {
		this.downloadImage = downloadImage;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public boolean isDeleteCategory() {
		return deleteCategory;
	}

	public void setDeleteCategory(boolean deleteCategory) {
		this.deleteCategory = deleteCategory;
	}

	public boolean isDownloadZip() {
		return downloadZip;
	}

	public void setDownloadZip(boolean downloadZip) {
		this.downloadZip = downloadZip;
	}

	public boolean isZipDownloaded() {
		return zipDownloaded;
	}

	public void setZipDownloaded(boolean zipDownloaded) {
		this.zipDownloaded = zipDownloaded;
	}

	public boolean isNewVersion() {
		return isNewVersion;
	}

	public void setNewVersion(boolean isNewVersion) {
		this.isNewVersion = isNewVersion;
	}

	/**
	 * Never returns null. Callers fill the list through the returned reference, and the change
	 * shows up in this object.
	 */
	public ArrayList<CategoryVO> getCategoryarray() {
		// The list made here is stored in the field, so it counts as state: it is shared by any
		// later clone and appears as an empty array in catvoToString output.
		if (categoryarray == null) {
			categoryarray = new ArrayList<CategoryVO>();
		}
		return categoryarray;
	}

	// The stored meta (LocalDataStore, flexjson) gives a folder's children back through these.
	public void setCategoryarray(ArrayList<CategoryVO> categoryarray) {
		// A null argument is allowed here; the next getCategoryarray call replaces it with a new
		// empty list.
		this.categoryarray = categoryarray;
	}

	/**
	 * Same lazy creation as getCategoryarray, so this never returns null and additions made
	 * through the returned list stay in this object.
	 */
	public ArrayList<CategoryVO> getActionarray() {
		if (actionarray == null) {
			actionarray = new ArrayList<CategoryVO>();
		}
		return actionarray;
	}

	/**
	 * Stores the given list as is, not a copy; passing null only resets the field, and the next
	 * getActionarray call puts a fresh empty list in its place.
	 */
	public void setActionarray(ArrayList<CategoryVO> actionarray) {
		this.actionarray = actionarray;
	}

	public boolean isDisableCopy() {
		return disableCopy;
	}

	public void setDisableCopy(boolean disableCopy) {
		this.disableCopy = disableCopy;
	}

	public boolean isDisableScreenshot() {
		return disableScreenshot;
	}

	public void setDisableScreenshot(boolean disableScreenshot) {
		this.disableScreenshot = disableScreenshot;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy: primitives and String references are copied, but the
		// lists and the prod, dev and beta variants are shared, so adding to the copy's
		// getCategoryarray() also adds to the original's once that list exists; if it was still
		// null at clone time, each object later creates its own. Because the class implements
		// Cloneable, the declared CloneNotSupportedException is not raised here.
		return super.clone();
	}

	public boolean isInFolder() {
		return inFolder;
	}

	public void setInFolder(boolean inFolder) {
		this.inFolder = inFolder;
	}

	public String getFolderCatId() {
		return folderCatId;
	}

	public void setFolderCatId(String folderCatId) {
		this.folderCatId = folderCatId;
	}

	public String getSupportedplatform() {
		return supportedplatform;
	}

	public void setSupportedplatform(String supportedplatform) {
		this.supportedplatform = supportedplatform;
	}

	public String getPackageId() {
		return packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public int getMinWidth() {
		return minWidth;
	}

	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	public String getMinWidthMsg() {
		return minWidthMsg;
	}

	public void setMinWidthMsg(String minWidthMsg) {
		this.minWidthMsg = minWidthMsg;
	}

	public String catvoToString() {
		// Gson reads fields by reflection, not the getters, so keys match field names such as
		// zip_web_link and oProdDetailsVO, the static serialVersionUID and null fields are left
		// out, and nested categories are written recursively; the tree must not lead back to a
		// category already being written, or the recursion does not end.
		Gson oGson = new Gson();
		return oGson.toJson(this);
	}

	public String getStatusBarTextVisibility() {
		return statusBarTextVisibility;
	}

	public void setStatusBarTextVisibility(String statusBarTextVisibility) {
		this.statusBarTextVisibility = statusBarTextVisibility;
	}

	public String getStatusBarGradientColor() {
		return statusBarGradientColor;
	}

	public void setStatusBarGradientColor(String statusBarGradientColor) {
		this.statusBarGradientColor = statusBarGradientColor;
	}

	public String getBottomBarColor() {
		return bottomBarColor;
	}

	public void setBottomBarColor(String bottomBarColor) {
		this.bottomBarColor = bottomBarColor;
	}

	public String getStatusBarContentStyle() {
		return statusBarContentStyle;
	}

	public void setStatusBarContentStyle(String statusBarContentStyle) {
		this.statusBarContentStyle = statusBarContentStyle;
	}

	public boolean isScreenshotLoggingEnabled() {
		return screenshotLoggingEnabled;
	}

	public void setScreenshotLoggingEnabled(boolean screenshotLoggingEnabled) {
		this.screenshotLoggingEnabled = screenshotLoggingEnabled;
	}

	public boolean isScreenshotImageLoggingEnabled() {
		return screenshotImageLoggingEnabled;
	}

	public void setScreenshotImageLoggingEnabled(boolean screenshotImageLoggingEnabled) {
		this.screenshotImageLoggingEnabled = screenshotImageLoggingEnabled;
	}

	public ArrayList<String> getEnvList() {
		return envList;
	}

	public void setEnvList(ArrayList<String> envList) {
		this.envList = envList;
	}


	@Override
	public void onFileDownloadStarted() {

	}

	@Override
	public void onFileDownloadComplete(Integer iFileDownloadID, Context oContext, String sPathToOpen) {

	}


	/**
	 * Returns the stored reference, not a copy, so changes made to the returned object show up in
	 * this category.
	 */
	public CategoryVO getProdDetailsVO() {
		return oProdDetailsVO;
	}

	public void setProdDetailsVO(CategoryVO oProdDetailsVO) {
		this.oProdDetailsVO = oProdDetailsVO;
	}

	public CategoryVO getBetaDetailsVO() {
		return oBetaDetailsVO;
	}

	public void setBetaDetailsVO(CategoryVO oBetaDetailsVO) {
		this.oBetaDetailsVO = oBetaDetailsVO;
	}

	public CategoryVO getDevDetailsVO() {
		return oDevDetailsVO;
	}

	public void setDevDetailsVO(CategoryVO oDevDetailsVO) {
		this.oDevDetailsVO = oDevDetailsVO;
	}

	public boolean isAppUninstalled() {
		return appUninstalled;
	}

	public void setAppUninstalled(boolean appUninstalled) {
		this.appUninstalled = appUninstalled;
	}

	
	@Override
	public void onFileDownloadCancel() {
		
	}

}
