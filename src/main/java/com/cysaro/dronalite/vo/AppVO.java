/*
 * Holds app-wide settings: feature switches, lock options, screenshot rules, launch screen, labels
 * and branding colours and images, each read and written through plain accessors. It is
 * Serializable, but splashVo and groupList are transient, so Java serialization drops them and a
 * deserialized copy holds null in both, because field initializers do not run then. Writing a copy
 * also needs CategoryVO to be serializable, since categoryVO is not transient.
 */
package com.cysaro.dronalite.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class AppVO implements Serializable{


	/**
	 * These three flags start false until set.
	 */
	private boolean allowDownload;
	private boolean allowSocial;
	private boolean allowProfile;
	/**
	 * Starts null, unlike most string fields here, which start empty.
	 */
	private String timestamp;

	private String catListType="";
	/**
	 * Transient, so it is lost on serialization and getSplashVo may return null.
	 */
	private transient SplashVO splashVo;
	private String splashBgColor="",topBarImg="",spalshLogoImg="";
	/**
	 * Both lock options start off.
	 */
	private boolean isMpinEnabled=false,isBiometriceEnabled=false;
	/**
	 * Starts at 0 until set.
	 */
	private int mpinTimeOutInterval;
	private String prevCatListType="";
	private String bannerUrl="";
	private boolean switchChannelVisible=false,subscriptionVisible=false;
	/**
	 * recommendable, kfEnable and kbEnable start true, so they stay on unless set off.
	 */
	private boolean recommendable=true;
	private boolean kfEnable=true;
	private boolean kbEnable=true;
	/**
	 * Starts as "KB" when not set.
	 */
	private String launchScreen="KB";
	/**
	 * catTitle and authTitle start as fixed English labels until set.
	 */
	private	 String catTitle ="Category";
	private	 String authTitle ="Author";
	private String id="";
	/**
	 * Transient: starts as an empty list but is null after deserialization.
	 */
	private transient ArrayList<GroupsVO> groupList = new ArrayList<GroupsVO>();
	private String topBarIcon="",splashAppIconUrl="",splashLogoUrl="",topBarText="",aboutUs="";
	private String supportEmail="";
	private String supportUrl="";
	/**
	 * Read and written through getOem and setOem.
	 */
	private boolean oemStatus;
	private boolean screenshotDisabled = false;
	private String headerColor="";
	private String headerStyle="";
	private String statusbarColor="";
	/**
	 * Both screenshot logging flags start false.
	 */
	private boolean screenshotLoggingEnabled = false, screenshotImageLoggingEnabled = false;
	/**
	 * Created eagerly, so getCategoryVO returns non-null until setCategoryVO(null) is called.
	 */
	private CategoryVO categoryVO = new CategoryVO();

	private String statusbarStyle="";
	private boolean isShowStatusApp = false;
	private String statusAppColor = "";

	public boolean getOem() {
		return oemStatus;
	}

	public void setOem(boolean oemStatus) {
		this.oemStatus = oemStatus;
	}


	public String getSupportEmail() {
		return supportEmail;
	}

	public void setSupportEmail(String supportEmail) {
		this.supportEmail = supportEmail;
	}

	public String getSupportUrl() {
		return supportUrl;
	}

	public boolean getScreenshotDisabled() {
		return screenshotDisabled;
	}

	public void setScreenshotDisabled(boolean screenshotDisabled) {
		this.screenshotDisabled = screenshotDisabled;
	}

	public void setSupportUrl(String supportUrl) {
		this.supportUrl = supportUrl;
	}


	public String getAboutUs() {
		return aboutUs;
	}

	public void setAboutUs(String aboutUs) {
		this.aboutUs = aboutUs;
	}
	
	public String getHeaderColor() {
		return headerColor;
	}

	public void setHeaderColor(String headerColor) {
		this.headerColor = headerColor;
	}

	public String getHeaderStyle() {
		return headerStyle;
	}

	public void setHeaderStyle(String headerStyle) {
		this.headerStyle = headerStyle;
	}	

	public String getStatusbarColor() {
		return statusbarColor;
	}

	public void setStatusbarColor(String statusbarColor) {
		this.statusbarColor = statusbarColor;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public boolean isSwitchChannelVisible() {
		return switchChannelVisible;
	}

	public void setSwitchChannelVisible(boolean switchChannelVisible) {
		this.switchChannelVisible = switchChannelVisible;
	}

	public boolean isSubscriptionVisible() {
		return subscriptionVisible;
	}

	public void setSubscriptionVisible(boolean subscriptionVisible) {
		this.subscriptionVisible = subscriptionVisible;
	}

	public String getLaunchScreen() {
		return launchScreen;
	}
	public void setLaunchScreen(String launchScreen) {
		this.launchScreen = launchScreen;
	}

	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getCatTitle() {
		return catTitle;
	}
	public void setCatTitle(String catTitle) {
		this.catTitle = catTitle;
	}
	public String getAuthTitle() {
		return authTitle;
	}
	public void setAuthTitle(String authTitle) {
		this.authTitle = authTitle;
	}
	public SplashVO getSplashVo() {
		return splashVo;
	}
	public void setSplashVo(SplashVO splashVo) {
		this.splashVo = splashVo;
	}
	public boolean isRecommendable() {
		return recommendable;
	}
	public void setRecommendable(boolean recommendable) {
		this.recommendable = recommendable;
	}
	
	/**
	 * Returns the list held in the field itself, so changes made by the caller change this object.
	 */
	public ArrayList<GroupsVO> getGroupList() {
		return groupList;
	}
	public void setGroupList(ArrayList<GroupsVO> groupList) {
		this.groupList = groupList;
	}	
	public String getCatListType() {
		return catListType;
	}
	public void setCatListType(String catListType) {
		this.catListType = catListType;
	}
	public String getSplashBgColor() {
		return splashBgColor;
	}
	public void setSplashBgColor(String splashBgColor) {
		this.splashBgColor = splashBgColor;
	}
	public String getTopBarImg() {
		return topBarImg;
	}
	public void setTopBarImg(String topBarImg) {
		this.topBarImg = topBarImg;
	}
	public String getSpalshLogoImg() {
		return spalshLogoImg;
	}
	public void setSpalshLogoImg(String spalshLogoImg) {
		this.spalshLogoImg = spalshLogoImg;
	}
	public String getTopBarIcon() {
		return topBarIcon;
	}
	public void setTopBarIcon(String topBarIcon) {
		this.topBarIcon = topBarIcon;
	}
	public String getSplashAppIconUrl() {
		return splashAppIconUrl;
	}
	public void setSplashAppIconUrl(String splashAppIconUrl) {
		this.splashAppIconUrl = splashAppIconUrl;
	}
	public String getTopBarText() {
		return topBarText;
	}
	public void setTopBarText(String topBarText) {
		this.topBarText = topBarText;
	}
	public String getPrevCatListType() {
		return prevCatListType;
	}
	public void setPrevCatListType(String prevCatListType) {
		this.prevCatListType = prevCatListType;
	}
	public boolean isKfEnable() {
		return kfEnable;
	}
	public void setKfEnable(boolean kfEnable) {
		this.kfEnable = kfEnable;
	}
	public boolean isKbEnable() {
		return kbEnable;
	}
	public void setKbEnable(boolean kbEnable) {
		this.kbEnable = kbEnable;
	}
	public String getSplashLogoUrl() {
		return splashLogoUrl;
	}
	public void setSplashLogoUrl(String splashLogoUrl) {
		this.splashLogoUrl = splashLogoUrl;
	}
	public CategoryVO getCategoryVO() {
		return categoryVO;
	}
	public void setCategoryVO(CategoryVO categoryVO) {
		this.categoryVO = categoryVO;
	}
	
	public boolean isAllowDownload() {
		return allowDownload;
	}
	public void setAllowDownload(boolean allowDownload) {
		this.allowDownload = allowDownload;
	}
	public boolean isAllowSocial() {
		return allowSocial;
	}
	public void setAllowSocial(boolean allowSocial) {
		this.allowSocial = allowSocial;
	}
	public boolean isAllowProfile() {
		return allowProfile;
	}
	public void setAllowProfile(boolean allowProfile) {
		this.allowProfile = allowProfile;
	}

	public boolean isBiometriceEnabled() {
		return isBiometriceEnabled;
	}

	public void setBiometriceEnabled(boolean biometriceEnabled) {
		isBiometriceEnabled = biometriceEnabled;
	}

	public boolean isMpinEnabled() {
		return isMpinEnabled;
	}

	public void setMpinEnabled(boolean mpinEnabled) {
		isMpinEnabled = mpinEnabled;
	}

	/**
	 * The value is stored as given, with no range check.
	 */
	public int getMpinTimeOutInterval() {
		return mpinTimeOutInterval;
	}

	public void setMpinTimeOutInterval(int mpinTimeOutInterval) {
		this.mpinTimeOutInterval = mpinTimeOutInterval;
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

	public String getStatusbarStyle() {
		return statusbarStyle;
	}

	public void setStatusbarStyle(String statusbarStyle) {
		this.statusbarStyle = statusbarStyle;
	}

	/**
	 * Starts false until set.
	 */
	public boolean isShowStatusApp() {
		return isShowStatusApp;
	}

	public void setShowStatusApp(boolean showStatusApp) {
		isShowStatusApp = showStatusApp;
	}

	public String getStatusAppColor() {
		return statusAppColor;
	}

	public void setStatusAppColor(String statusAppColor) {
		this.statusAppColor = statusAppColor;
	}
}
