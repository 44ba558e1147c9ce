/*
 * Holds process-wide app state in one lazily created instance: navigation indexes, paging
 * counters, session and user identity, feature flags, campaign fields, and the data objects that
 * screens hand to each other. Nearly every member is a plain field accessor with no checks, so any
 * caller can replace a held object or store null. getDeviceId is the one member with real logic:
 * it resolves a persistent device id through a chain of fallbacks and caches it in the field that
 * getDeviceRowId returns. isLicenseValid and isAppRunning read state kept outside this class
 * instead of fields here.
 */
package com.cysaro.dronalite.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.queueTasks.TaskRegistry;
import com.cysaro.dronalite.queueTasks.UploadRequest;
import com.cysaro.dronalite.services.ElapsedTimer;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.ShareToFeedVO;
import com.cysaro.dronalite.vo.UpgradeVo;

import app.db.LocalDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class AppState {
    /**
     * Created by the first getInstance call; nothing in this class clears it, so the same object
     * serves every later caller.
     */
    private static AppState instance;

    private int selectedIndex;
    private int lastIndex;
    private int adCount;
    private int currentPage;
    private int totalItems;
    private int pageSize;
    private boolean paused;
    private boolean loaded;
    private String deviceId;
    /**
     * Starts as an empty string, whereas deviceId and deviceToken start null until assigned.
     */
    private String userId = "";
    private String deviceToken;
    private boolean offline;
    private String userName = "";
    private boolean adShown = false;
    private int sessionCounter = 1;
    private boolean syncing = false;
    private boolean refreshing = false;
    /**
     * Starts at -1 and changes only through setPendingRequestCode.
     */
    private int pendingRequestCode = -1;
    private Activity currentActivity;
    /**
     * currentData and previousData start as empty DataVO objects, so their getters return a usable
     * object until a caller stores null; WatchEventBuilder reads getCurrentData().getType()
     * directly.
     */
    private DataVO currentData = new DataVO();
    private DataVO previousData = new DataVO();
    private ElapsedTimer backgroundService;
    /**
     * These three lists have no setters and their getters hand out the live lists, so callers add
     * and remove entries in place and every holder sees the same contents.
     */
    private ArrayList<DialogThemeActivity> foregroundActivities = new ArrayList<>();
    private ArrayList<DialogThemeActivity> backgroundActivities = new ArrayList<>();
    private ArrayList<DialogThemeActivity> finishedActivities = new ArrayList<>();
    private ArrayList<Integer> pendingIds = new ArrayList<>();

    private ContentVO content = new ContentVO();
    private MetaVO meta = new MetaVO();
    private DataVO data = new DataVO();

    private String title = "";
    private String url = "";
    private String description = "";
    /**
     * Created once with no setter, so getTaskQueue always returns this same registry.
     */
    private TaskRegistry taskQueue = new TaskRegistry();
    private String shareUrl = "";
    private String lastSearch = "";
    private String channelId = "";
    private boolean adsEnabled = false;
    private boolean notificationsOn = true;
    private boolean darkTheme = false;
    private boolean onboarded = false;
    /**
     * Both flags are declared together, but only subscribed has a setter here and neither has a
     * setter-matched getter for subscribed.
     */
    private boolean premium = false, subscribed = false;
    private boolean rated = false;
    private boolean forceUpdate = false;
    private boolean upgradeRequired = false;
    private UpgradeVo upgrade = new UpgradeVo();
    private ShareToFeedVO shareToFeed = new ShareToFeedVO();
    /**
     * Has no initializer, so getDataList returns null until setDataList is called.
     */
    private LinkedList<DataVO> dataList;

    private boolean dirty = false;
    /**
     * Keys are held weakly, so a mapping disappears once its String key is no longer strongly
     * referenced elsewhere; the synchronized wrapper locks each single map call, but iteration
     * still needs external locking on the map.
     */
    private Map<String, UploadRequest> taskMap = Collections.synchronizedMap(new WeakHashMap<String, UploadRequest>());

    private boolean live =false;

    private boolean saved = false;
    private boolean loadingMore = false;
    private String campaignId = "";
    private String campaignName = "";
    private String campaignSource = "";
    private String campaignMedium = "";
    /**
     * Null until assigned, either through setPendingAccess or directly, since the field is public.
     */
    public PendingAccessVO pendingAccess;
    private boolean offerShown = false, offerPending = false;
    private boolean nightMode = false;
    private boolean firstLaunch = false;
    private boolean downloading = false;
    private boolean hidden = false;
    private boolean paywallShown = false;
    private ArrayList<CategoryVO> categories = new ArrayList<>();
    private ArrayList<CategoryVO> subCategories = new ArrayList<>();
    private String referrer = "";
    /**
     * The environment suffix of the micro-app last started ("" for prod), and whether the home
     * screen and the custom home screen's asset copy are in their loaded / in-progress states.
     */
    private String selectedEnv = "";
    private boolean homeLoaded = false;
    private boolean assetCopyInProgress = false;
    /**
     * Completed downloads and reminders posted to the status bar, counted for their grouped
     * notifications.
     */
    private int downloadCompleteCount;
    private int reminderCount;
    private boolean autoRefreshEnabled = false;

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isUpgradeRequired() {
        return upgradeRequired;
    }

    public void setUpgradeRequired(boolean upgradeRequired) {
        this.upgradeRequired = upgradeRequired;
    }

    public ArrayList<CategoryVO> getSubCategories() {
        // Returns the live list, so changes a caller makes show up for every other reader.
        return subCategories;
    }

    public void setSubCategories(ArrayList<CategoryVO> subCategories) {
        // Replaces the reference rather than copying, so later changes to the passed list are seen
        // here too.
        this.subCategories = subCategories;
    }

    private AppState() {
    }

    /**
     * Synchronized so two threads making the first call cannot each create an instance; every
     * later call still takes the class lock.
     */
    public synchronized static AppState getInstance() {
        if (null == instance) {
            instance = new AppState();
        }
        return instance;
    }

    public PendingAccessVO getPendingAccess() {
        return pendingAccess;
    }

    public void setPendingAccess(PendingAccessVO pendingAccess) {
        this.pendingAccess = pendingAccess;
    }

    public void setContent(ContentVO content) {
        this.content = content;
    }

    public ContentVO getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DataVO getCurrentData() {
        return currentData;
    }

    public void setCurrentData(DataVO currentData) {
        this.currentData = currentData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Resolves the id in three steps: the value stored under "key_device_id" in
     * "device_id_share_pref", else the platform's ANDROID_ID, else a random value; a newly
     * resolved id is saved so later calls take the first step. The result is also cached in
     * deviceId for getDeviceRowId.
     */
    public String getDeviceId(Context context) {
        try {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences("device_id_share_pref", Context.MODE_PRIVATE);
            // Reassigns the cached field on every call, so the stored preference value always wins
            // over whatever was cached before.
            deviceId = sharedPreferences.getString("key_device_id", null);

        if (deviceId == null) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            // The trim check also rejects an id made only of spaces, not just null or empty.
            if(deviceId == null || deviceId.isEmpty() || deviceId.trim().length() == 0) {
                // The random fallback is a 36-character UUID string followed directly by the
                // current epoch milliseconds, with no separator between them.
                deviceId = UUID.randomUUID().toString() + System.currentTimeMillis();
            }

            SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
            sharedPrefEditor.putString("key_device_id", deviceId);
            // apply writes to disk asynchronously, but the in-memory preferences already hold the
            // value, so a call made right after reads the same id.
            sharedPrefEditor.apply();
            }
            return deviceId;
        } catch (Exception e) {
            Utils.logException(e, "getDid", "Model");
            // Any failure is logged and reported as an empty string rather than null; deviceId
            // keeps whatever was assigned before the exception.
            return "";
        }
    }

    /**
     * The device id last read by getDeviceId, which the upload ids end with; null until
     * getDeviceId has run.
     */
    public String getDeviceRowId() {
        return deviceId;
    }

    public ArrayList<DialogThemeActivity> getForegroundActivities() {
        // Live list with no copy; see the list fields above.
        return foregroundActivities;
    }

    public ArrayList<DialogThemeActivity> getBackgroundActivities() {
        return backgroundActivities;
    }

    public ArrayList<DialogThemeActivity> getFinishedActivities() {
        return finishedActivities;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public ElapsedTimer getBackgroundService() {
        return backgroundService;
    }

    public void setBackgroundService(ElapsedTimer backgroundService) {
        this.backgroundService = backgroundService;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public MetaVO getMeta() {
        return meta;
    }

    public void setMeta(MetaVO meta) {
        this.meta = meta;
    }

    public DataVO getData() {
        return data;
    }

    public void setData(DataVO data) {
        this.data = data;
    }

    public boolean isAdShown() {
        return adShown;
    }

    public void setAdShown(boolean adShown) {
        this.adShown = adShown;
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public int getCurrentPage() {
        // No member of this class assigns currentPage, totalItems or pageSize, so these three
        // getters read the int default 0.
        return currentPage;
    }

    public int getTotalItems() {
        return totalItems;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPendingRequestCode() {
        return pendingRequestCode;
    }

    public void setPendingRequestCode(int pendingRequestCode) {
        this.pendingRequestCode = pendingRequestCode;
    }

    public TaskRegistry getTaskQueue() {
        return taskQueue;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public boolean isNotificationsOn() {
        return notificationsOn;
    }

    public void setNotificationsOn(boolean notificationsOn) {
        this.notificationsOn = notificationsOn;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public boolean isOnboarded() {
        return onboarded;
    }

    public void setOnboarded(boolean onboarded) {
        this.onboarded = onboarded;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isRated() {
        return rated;
    }

    public void setRated(boolean rated) {
        this.rated = rated;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public UpgradeVo getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(UpgradeVo upgrade) {
        this.upgrade = upgrade;
    }

    public ShareToFeedVO getShareToFeed() {
        return shareToFeed;
    }

    public LinkedList<DataVO> getDataList() {
        return dataList;
    }

    public void setDataList(LinkedList<DataVO> dataList) {
        this.dataList = dataList;
    }

    public boolean isLive() {
        return live;
    }

    public String getLastSearch() {
        return lastSearch;
    }

    public void setLastSearch(String lastSearch) {
        this.lastSearch = lastSearch;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void resetMeta() {
        // Replaces meta with a fresh empty MetaVO; any object that kept the old reference from
        // getMeta keeps seeing the old contents.
        meta = null;
        meta = new MetaVO();
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public boolean isOfferShown() {
        return offerShown;
    }

    public void setOfferShown(boolean offerShown) {
        this.offerShown = offerShown;
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setFirstLaunch(boolean firstLaunch) {
        this.firstLaunch = firstLaunch;
    }

    public DataVO getPreviousData() {
        return previousData;
    }

    public void setPreviousData(DataVO previousData) {
        this.previousData = previousData;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public ArrayList<CategoryVO> getCategories() {
        // Returns the live list, as getSubCategories does.
        return categories;
    }

    public void setCategories(ArrayList<CategoryVO> categories) {
        this.categories = categories;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isPaywallShown() {
        return paywallShown;
    }

    public void setPaywallShown(boolean paywallShown) {
        this.paywallShown = paywallShown;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    /**
     * The licence holds while no account-expired notice (stored under "18", the notice the splash's
     * checkLicence stops the launch on) is kept.
     */
    public boolean isLicenseValid() {
        // Reads the local store on every call; nothing is cached here, so the answer changes as
        // soon as that notice is stored or removed.
        return LocalDataStore.getInstance().getNotifications("18").isEmpty();
    }

    /**
     * True while the app is in the foreground, as the application's process lifecycle reports it.
     */
    public boolean isAppRunning() {
        return !ApplicationController.inBackground;
    }

    public boolean isAutoRefreshEnabled() {
        return autoRefreshEnabled;
    }

    public int getDownloadCompleteCount() {
        return downloadCompleteCount;
    }

    public void setDownloadCompleteCount(int downloadCompleteCount) {
        this.downloadCompleteCount = downloadCompleteCount;
    }

    public int getReminderCount() {
        return reminderCount;
    }

    public void setReminderCount(int reminderCount) {
        this.reminderCount = reminderCount;
    }

    public void setSelectedEnv(String selectedEnv) {
        this.selectedEnv = selectedEnv;
    }

    public void setHomeLoaded(boolean homeLoaded) {
        this.homeLoaded = homeLoaded;
    }

    public void setAssetCopyInProgress(boolean assetCopyInProgress) {
        this.assetCopyInProgress = assetCopyInProgress;
    }

    /**
     * Marks the meta data as changed since it was last loaded.
     */
    public void setMetaChanged(boolean metaChanged) {
        // Writes the dirty field; the setter's name differs from the field it sets, and this class
        // has no getter for it.
        this.dirty = metaChanged;
    }
}
