package com.cysaro.dronalite.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import app.callbacks.FileDownloadListener;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.storage.AppConfig;
import app.tasks.CheckForUpdateTask;
import app.tasks.RegisterViaTask;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cysaro.dronalite.ChineseRomsPush.ForegroundServiceForPushNotification;
import com.cysaro.dronalite.ChineseRomsPush.NotificationWorker;
import com.cysaro.dronalite.Fragments.ShortcutPermissionDialogFragment;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.activities.DronaLoginActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.activities.MPinActivityNew;
import com.cysaro.dronalite.activities.VideoPlayerScreen;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.ApplicationController;
import com.cysaro.dronalite.queueTasks.DownloadQueue;
import com.cysaro.dronalite.recievers.AlarmReciever;
import com.cysaro.dronalite.services.ElapsedTimer;
import com.cysaro.dronalite.services.InsertInDataBaseService;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.views.SettingsView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.cysaro.dronalite.vo.NotificationsVO;
import com.cysaro.dronalite.vo.PendingAccessVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.icicipru.iSmartQuotes.R;
import flexjson.JSONDeserializer;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.filecompression.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pl.droidsonroids.gif.GifImageView;

public class Utils {

    /**
     * Content types of the feed items; callers look them up with valueOf(type.toUpperCase()).
     */
    public enum TypeEnumaration {
        V, AUDIO, PDF, P, S, Q, IG, FORM, ARTICLE, EMBED, N, TEXT, NOTIFICATION, WU, E
    }

    // Shared state of the open screens and micro-apps.
    public static ArrayList<CategoryVO> categoryList = new ArrayList<CategoryVO>();
    public static MetaVO metaInfo = new MetaVO();
    // Id of the micro-app open in ActionButtonWebview (the offline-sync plugin calls read it too),
    // and the env suffix ("", "_beta", "_dev") it was opened with.
    public static String currentScreenKey = "";
    public static String previousScreenKey = "";
    public static String lastApiResponse = "";
    public static long cachedTime;
    public static boolean showBannerOnLaunch;
    // The app config's fingerprint unlock (biometric_enabled), as last read from the server's app
    // meta: the MPIN screen offers the fingerprint instead of the keypad while it is on.
    public static boolean biometricEnabled;
    public static boolean catalogueOpened;
    public static boolean downloadInProgress;
    public static boolean launchInProgress;
    public static boolean isBusy;

    // -- logging --

    private static final String LOG_FILE_NAME = "logs.txt";
    private static final long MAX_LOG_FILE_SIZE = 1024 * 1024;

    /**
     * Logs to Android's log by level ("d", "e", "i", "w", "v"); errors and warnings also go to
     * the app's log file.
     */
    public static void logWithLevel(String level, String tag, String msg) {
        if (tag == null) tag = "";
        if (msg == null) msg = "null";
        if ("e".equalsIgnoreCase(level)) {
            Log.e(tag, msg);
        } else if ("w".equalsIgnoreCase(level)) {
            Log.w(tag, msg);
        } else if ("i".equalsIgnoreCase(level)) {
            Log.i(tag, msg);
        } else if ("v".equalsIgnoreCase(level)) {
            Log.v(tag, msg);
        } else {
            Log.d(tag, msg);
        }
        if ("e".equalsIgnoreCase(level) || "w".equalsIgnoreCase(level)) {
            appendToLogFile(level.toUpperCase(Locale.US) + "/" + tag + ": " + msg);
        }
    }

    public static void logException(Throwable e, String method, String cls) {
        String msg = (method == null ? "" : method) + ": " + (e == null ? "null" : e.toString());
        Log.e(cls == null ? "" : cls, msg, e);
        appendToLogFile("E/" + cls + ": " + msg);
    }

    /**
     * Records a coded error (the code tells where it came from) with the device id in the log and
     * the app's log file, which the user sends with "send logs".
     */
    public static void reportError(int code, String msg, String deviceId, Context context, Exception e) {
        String line = "Error " + code + " [" + deviceId + "]: " + msg;
        Log.e("DronaHQ", line, e);
        appendToLogFile("E/" + line);
    }

    public static void appendMigrationInfo(String msg) {
        logWithLevel("e", "Migration", msg);
    }

    private static File getLogFile(Context context) {
        if (isExternalStorageMounted()) {
            return new File(AppConfig.externalStorageDir + "/dhq", LOG_FILE_NAME);
        }
        if (context == null) context = ApplicationController.getAppContext();
        return context == null ? null : new File(context.getFilesDir() + "/dhq", LOG_FILE_NAME);
    }

    private static synchronized void appendToLogFile(String line) {
        try {
            File file = getLogFile(null);
            if (file == null) return;
            file.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(file, true);
            writer.write(formatDate(new Date(), "yyyy-MM-dd HH:mm:ss") + " " + line + "\n");
            writer.close();
        } catch (Throwable ignored) {
            // The log file is best effort; Android's log already has the line.
        }
    }

    /**
     * Keeps the app's log file under 1 MB by dropping its older half.
     */
    public static synchronized void trimLogFile(Context context) {
        try {
            File file = getLogFile(context);
            if (file == null || !file.exists() || file.length() <= MAX_LOG_FILE_SIZE) return;
            byte[] bytes = FileUtils2.readFileBytes(file);
            if (bytes == null) return;
            int from = bytes.length - (int) (MAX_LOG_FILE_SIZE / 2);
            while (from < bytes.length && bytes[from - 1] != '\n') from++;
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(bytes, from, bytes.length - from);
            out.close();
        } catch (Exception e) {
            Log.e("Utils", "trimLogFile: " + e);
        }
    }

    // -- dates and time --

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" date into epoch millis; 0 when it cannot be read.
     */
    public static long dateToMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (Exception e) {
            logException(e, "dateToMillis", "Utils");
            return 0;
        }
    }

    public static int getCurrentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Millis since a date stored with the standard_date_format resource in local time (sync
     * stamps, offline days, PDF download times); the fallback when it cannot be read.
     */
    public static long getElapsedTime(Context context, String savedDate, long fallback) {
        return getElapsedSince(context, savedDate, fallback, TimeZone.getDefault());
    }

    /**
     * The same for a date written in GMT, as the token save times are (TimeUtils.formatCurrentDate).
     */
    public static long getElapsedMillis(Context context, String savedDate, long fallback) {
        return getElapsedSince(context, savedDate, fallback, TimeZone.getTimeZone("gmt"));
    }

    private static long getElapsedSince(Context context, String savedDate, long fallback, TimeZone zone) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
            format.setTimeZone(zone);
            return System.currentTimeMillis() - format.parse(savedDate).getTime();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Brings a download date to "yyyy-MM-dd HH:mm:ss" for the DB; an empty one becomes now.
     */
    public static String formatDownloadDate(String date) {
        if (date == null || date.trim().length() == 0) {
            return formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "MM/dd/yyyy HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return formatDate(format.parse(date), "yyyy-MM-dd HH:mm:ss");
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        return date;
    }

    /**
     * "just now", "5 minutes ago", "3 hours ago", "2 days ago"; older dates as "dd MMM yyyy".
     */
    public static String getTimeAgo(Context context, String date) {
        long then = dateToMillis(date);
        if (then <= 0) {
            return date == null ? "" : date;
        }
        long diff = System.currentTimeMillis() - then;
        long minutes = diff / 60000;
        if (minutes < 1) return "just now";
        if (minutes < 60) return minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        long hours = minutes / 60;
        if (hours < 24) return hours + (hours == 1 ? " hour ago" : " hours ago");
        long days = hours / 24;
        if (days < 30) return days + (days == 1 ? " day ago" : " days ago");
        return formatDate(new Date(then), "dd MMM yyyy");
    }

    /**
     * Days since the last offline day (both in the standard_date_format); sets the alarm that
     * AlarmReciever gets when the offline limit (7 days) runs out. Once it has run out, the app is
     * closed with the offline-limit notice, as CheckForUpdateTask closes it.
     */
    public static void getDateDifference(String lastOfflineDay, String today, Context context) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
            long last = format.parse(lastOfflineDay).getTime();
            long now = format.parse(today).getTime();
            long limit = 604800000L;
            logWithLevel("d", "getDateDifference", "offline days: " + ((now - last) / 86400000L));
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, AlarmReciever.class), PendingIntent.FLAG_UPDATE_CURRENT);
            if (now - last >= limit) {
                sendLocalBroadcast("finish_all_activities_close_app", context, (Bundle) null);
                NotificationHelper.sendNotification(context, context.getResources().getString(R.string.systemmessage),
                        context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
            } else if (alarmManager != null) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, last + limit, pendingIntent);
            }
        } catch (Exception e) {
            logException(e, "getDateDifference", "Utils");
        }
    }

    // -- device info --

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "Android";
    }

    public static String getAndroidVersionName() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static long getInternalFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long getExternalFreeSpace() {
        if (!isExternalStorageMounted()) return 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static long bytesToMegabytes(long bytes) {
        return bytes / (1024L * 1024L);
    }

    public static String formatMemory(long bytes) {
        if (bytes < 1024) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(1024, exp), "KMGTPE".charAt(exp - 1));
    }

    public static int getBatteryLevel(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery == null) return -1;
        int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level < 0 || scale <= 0) ? -1 : (level * 100 / scale);
    }

    public static String getDensityBucket(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        // The app sizes tiles and picks images for these four buckets; denser screens are xhdpi.
        return "xhdpi";
    }

    public static String getTopActivityClassName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            logException(e, "getTopActivityClassName", "Utils");
        }
        return "";
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) return false;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) return false;
        for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClassName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isScreenOn2(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static String getLauncherActivityClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos == null || infos.isEmpty()) return null;
        return infos.get(0).activityInfo.name;
    }

    /**
     * A build signed with test keys, or an su binary in the usual places.
     */
    public static boolean isDeviceRooted(Context context) {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    // -- files and storage --

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            ApplicationController.deleteRecursively(file);
        }
    }

    /**
     * mkdirs a dhq folder ("/dhq/...") in the files dir, where every caller then writes its files
     * (profile pictures from the cropper, offline-sync replies and uploads).
     */
    public static void createDirectory(Context context, String relPath) {
        File dir = new File(context.getFilesDir() + relPath);
        if (!dir.exists() && !dir.mkdirs()) {
            logWithLevel("e", "createDirectory", "cannot create " + dir.getAbsolutePath());
        }
    }

    /**
     * Path of a download: packages (/dhq/ZIPS) in the files dir, where ActionButtonWebview
     * unzips them; media on external storage, or in the files dir without it.
     */
    public static String getFilePathFromMemory(String relDir, Context context, String fileName) {
        File dir = (!relDir.endsWith("ZIPS") && isExternalStorageMounted())
                ? new File(AppConfig.externalStorageDir + relDir) : new File(context.getFilesDir() + relDir);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }

    public static File getOrCreateFilesFile(String relDir, Context context, String fileName) {
        File dir = new File(context.getFilesDir() + relDir);
        if (!dir.exists()) dir.mkdirs();
        return new File(dir, fileName);
    }

    public static long getDirectorySize(File dir) {
        if (dir == null || !dir.exists()) return 0;
        if (dir.isFile()) return dir.length();
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) size += getDirectorySize(f);
        }
        return size;
    }

    public static String getFileNameFromUrl(String url) {
        if (url == null) return "";
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Last path segment without its extension: the image cache key of a URL or path.
     */
    public static String getFileNameWithoutExtension(String pathOrUrl) {
        String name = getFileNameFromUrl(pathOrUrl);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isImageFile(String path) {
        String type = path == null ? null : URLConnection.guessContentTypeFromName(path.toLowerCase(Locale.US));
        return type != null && type.startsWith("image");
    }

    public static boolean isVideoFile(String path) {
        String type = path == null ? null : URLConnection.guessContentTypeFromName(path.toLowerCase(Locale.US));
        return type != null && type.startsWith("video");
    }

    /**
     * The picked file's path (FileUtils.getPath).
     */
    public static String getRealPathFromUri(Uri uri, Context context) {
        return FileUtils.getPath(context, uri);
    }

    /**
     * Copies a directory tree (a single file too) into dst.
     */
    public static void copyDirectory(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create " + dst.getAbsolutePath());
            }
            String[] children = src.list();
            if (children != null) {
                for (String child : children) {
                    copyDirectory(new File(src, child), new File(dst, child));
                }
            }
        } else {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    public static boolean copyFileOrDirectory(File src, File dst) {
        try {
            copyDirectory(src, dst);
            return true;
        } catch (Exception e) {
            logException(e, "copyFileOrDirectory", "Utils");
            return false;
        }
    }

    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.exists()) dest.mkdirs();
        String destPath = dest.getCanonicalPath();
        ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8 * 1024];
            while ((entry = zis.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // Entries may not leave the destination folder.
                if (!file.getCanonicalPath().startsWith(destPath + File.separator)) {
                    throw new IOException("Bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        int read;
                        while ((read = zis.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                    }
                }
                zis.closeEntry();
            }
        } finally {
            zis.close();
        }
    }

    /**
     * Deletes files under folder whose name starts with the cid: all of them, or only the
     * unfinished download (".temp") when deleteCompleteTask is false.
     */
    public static void deleteMatchingFiles(File folder, boolean deleteCompleteTask, String cid) {
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null || cid == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                deleteMatchingFiles(f, deleteCompleteTask, cid);
            } else if (f.getName().startsWith(cid + ".") && (deleteCompleteTask || f.getName().endsWith(".temp"))) {
                f.delete();
            }
        }
    }

    /**
     * Deletes the local files (external and files dir) of the given downloads.
     */
    public static void deleteDownloadedFiles(ArrayList<DataVO> items) {
        if (items == null) return;
        Context ctx = ApplicationController.getAppContext();
        for (DataVO item : items) {
            deleteMatchingFiles(new File(AppConfig.externalStorageDir + "/dhq"), true, item.getCid());
            if (ctx != null) deleteMatchingFiles(new File(ctx.getFilesDir(), "/dhq"), true, item.getCid());
            LocalDataStore.getInstance().deleteEntry(item.getCid(), "video_downloading_table", "_videocid");
        }
    }

    /**
     * Drops the download record of a package that is still marked as downloading.
     */
    public static void deleteIfDownloading(String key) {
        if (LocalDataStore.getInstance().isVideoDownloading(key)) {
            LocalDataStore.getInstance().deleteEntry(key, "video_downloading_table", "_videocid");
        }
    }

    /**
     * Deletes files in a dhq folder (external and files dir) not changed for 7 days.
     */
    public static void trimOldFiles(String relDir) {
        long limit = System.currentTimeMillis() - 7L * 24 * 60 * 60 * 1000;
        Context ctx = ApplicationController.getAppContext();
        File[] dirs = {new File(AppConfig.externalStorageDir + relDir), ctx == null ? null : new File(ctx.getFilesDir() + relDir)};
        for (File dir : dirs) {
            File[] files = dir == null ? null : dir.listFiles();
            if (files == null) continue;
            for (File f : files) {
                if (f.isFile() && f.lastModified() < limit) f.delete();
            }
        }
    }

    /**
     * Settings "clear cache": the cached list images and the app's cache dir.
     */
    public static void clearCache(Activity activity) {
        deleteFile(new File(AppConfig.externalStorageDir + "/dhq/Images/ListImages"));
        deleteFile(new File(activity.getFilesDir() + "/dhq/Images/ListImages"));
        File[] cached = activity.getCacheDir().listFiles();
        if (cached != null) {
            for (File f : cached) deleteFile(f);
        }
    }

    // -- micro-app packages: /dhq/ZIPS/<cat id><env suffix>.zip, unzipped next to it --

    public static String getCatFolderName(String categoryId, String envSuffix) {
        return "cat" + categoryId + (envSuffix == null ? "" : envSuffix);
    }

    private static String getZipsDir(Context context) {
        return context.getFilesDir() + "/dhq/ZIPS/";
    }

    public static String getUnzippedFolderPath(Context context, String catId, String envSuffix) {
        return getZipsDir(context) + getCatFolderName(catId, envSuffix);
    }

    public static String getOldZipPathWithSuffix(Context context, String catId, String version, String envSuffix) {
        if (version == null || version.length() == 0) return getUnzippedFolderPath(context, catId, envSuffix);
        return getUnzippedFolderPath(context, catId, envSuffix) + "_v" + version;
    }

    public static boolean hasZipFile(Context context, String folderName) {
        return new File(getZipsDir(context) + folderName + ".zip").exists();
    }

    /**
     * Details of the micro-app for an env suffix ("" prod, "_beta", "_dev"); the category itself
     * when it has none.
     */
    public static CategoryVO resolveDetails(CategoryVO category, String envSuffix) {
        // The screens look their app up by id; with none found (the bundled status app) there
        // are no details, and so no designation.
        if (category == null) return new CategoryVO();
        CategoryVO details;
        if ("_beta".equalsIgnoreCase(envSuffix)) {
            details = category.getBetaDetailsVO();
        } else if ("_dev".equalsIgnoreCase(envSuffix)) {
            details = category.getDevDetailsVO();
        } else {
            details = category.getProdDetailsVO();
        }
        return details != null ? details : category;
    }

    public static String getCurrentZipVersion(CategoryVO category, CategoryVO envDetails) {
        return envDetails != null && envDetails.getZipVersionCode() != null ? envDetails.getZipVersionCode() : category.getZipVersionCode();
    }

    public static String getOldZipVersion(CategoryVO category, CategoryVO envDetails) {
        return envDetails != null && envDetails.getOldZipVersionCode() != null ? envDetails.getOldZipVersionCode() : category.getOldZipVersionCode();
    }

    public static String suffixToEnvName(String suffix) {
        if ("_beta".equalsIgnoreCase(suffix)) return "beta";
        if ("_dev".equalsIgnoreCase(suffix)) return "dev";
        return "prod";
    }

    private static List<String> getEnvSuffixes(CategoryVO app) {
        List<String> envs = app.getEnvList();
        return envs == null || envs.isEmpty() ? Arrays.asList(AppConfig.getBetaSuffixes()) : envs;
    }

    /**
     * An index.html stands in one of the micro-app's unzipped folders.
     */
    public static boolean isMicroAppInstalled(CategoryVO app) {
        Context ctx = ApplicationController.getAppContext();
        if (app == null || ctx == null || app.isAppUninstalled()) return false;
        for (String env : getEnvSuffixes(app)) {
            CategoryVO details = resolveDetails(app, env);
            String[] dirs = {getOldZipPathWithSuffix(ctx, app.getCategoryId(), getCurrentZipVersion(app, details), env),
                    getOldZipPathWithSuffix(ctx, app.getCategoryId(), getOldZipVersion(app, details), env),
                    getUnzippedFolderPath(ctx, app.getCategoryId(), env)};
            for (String dir : dirs) {
                if (new File(dir, "index.html").exists()) return true;
            }
        }
        return false;
    }

    /**
     * MB the micro-app's folders (and a folder micro-app's own) take.
     */
    public static double getMicroAppSize(Context context, CategoryVO app, String catId, String folderCatId) {
        long bytes = 0;
        File[] files = new File(getZipsDir(context)).listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (isMicroAppFileName(name, catId) || (folderCatId != null && folderCatId.length() > 0
                        && isMicroAppFileName(name, folderCatId))) {
                    bytes += getDirectorySize(f);
                }
            }
        }
        return bytes / (1024.0 * 1024.0);
    }

    private static boolean isMicroAppFileName(String name, String catId) {
        String prefix = getCatFolderName(catId, "");
        return name.equals(prefix) || name.startsWith(prefix + "_") || name.startsWith(prefix + ".");
    }

    private static void deleteMicroAppFiles(Context context, String catId) {
        File[] files = new File(getZipsDir(context)).listFiles();
        if (files == null) return;
        String prefix = getCatFolderName(catId, "");
        for (File f : files) {
            String name = f.getName();
            if (name.equals(prefix) || name.startsWith(prefix + "_") || name.startsWith(prefix + ".")) {
                deleteFile(f);
            }
        }
    }

    /**
     * Deletes the packages of micro-apps that are no longer in the new list.
     */
    public static void deleteZipFilesIfCategoryDeleted(ArrayList<CategoryVO> oldList, ArrayList<CategoryVO> newList, Context context) {
        if (oldList == null) return;
        for (CategoryVO old : oldList) {
            if (old != null && findCategoryInMeta(newList, old.getCategoryId()) == null) {
                deleteMicroAppFiles(context, old.getCategoryId());
            }
        }
    }

    public static void addUninstallStatus(JSONArray out, String appId, int status) {
        try {
            JSONObject item = new JSONObject();
            item.put("id", appId);
            item.put("status", status);
            out.put(item);
        } catch (JSONException e) {
            logException(e, "addUninstallStatus", "Utils");
        }
    }

    /**
     * Uninstalls the micro-apps with the given ids (the plugin's args, or an array in its first
     * arg). Status per id: 1 uninstalled, 2 not installed, 3 no such micro-app.
     */
    public static JSONArray uninstallMicroApps(Context context, JSONArray ids) throws JSONException {
        JSONArray list = ids.optJSONArray(0) != null ? ids.getJSONArray(0) : ids;
        JSONArray result = new JSONArray();
        MetaVO meta = AppState.getInstance().getMeta();
        for (int i = 0; i < list.length(); i++) {
            String id = list.getString(i);
            CategoryVO app = findCategoryInMeta(meta, id);
            if (app == null) {
                addUninstallStatus(result, id, 3);
            } else if (!isMicroAppInstalled(app)) {
                addUninstallStatus(result, id, 2);
            } else {
                deleteMicroAppFiles(context, app.getCategoryId());
                for (String env : getEnvSuffixes(app)) {
                    resolveDetails(app, env).setDownloadZip(true);
                    LocalDataStore.getInstance().deleteEntry(getCatFolderName(app.getCategoryId(), env), "video_downloading_table", "_videocid");
                }
                app.setAppUninstalled(true);
                addUninstallStatus(result, id, 1);
            }
        }
        if (meta != null) LocalDataStore.getInstance().saveMetaData(meta);
        return result;
    }

    /**
     * The SHA-1 of the file, in hex, equals the expected checksum.
     */
    public static boolean verifyChecksum(String expectedSha1, File zip) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            InputStream in = new FileInputStream(zip);
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            in.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(expectedSha1.trim());
        } catch (Exception e) {
            logException(e, "verifyChecksum", "Utils");
            return false;
        }
    }

    // -- settings and preferences --

    /**
     * Saves the content about to be opened in "cidInfoPref" (the screens read cid, position, uid
     * and notificationType back); the list goes to AppState for up-next.
     */
    public static void saveSearchPreferences(Context context, SharedPreferences prefs, String cid, String extra, int position, LinkedList<DataVO> list) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("cid", cid);
        editor.putInt("position", position);
        editor.putString("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
        editor.putString("notificationType", extra == null ? "" : extra);
        editor.apply();
        if (list != null) {
            AppState.getInstance().setDataList(list);
        }
    }

    // "download_on_cellular_info_pref": videos and audios may download over mobile data.
    public static boolean getDownloadOnCellular(Context context, SharedPreferences prefs) {
        return prefs.getBoolean("download_on_cellular", false);
    }

    public static void saveCellularDownloadSetting(Context context, SharedPreferences prefs, boolean on) {
        prefs.edit().putBoolean("download_on_cellular", on).apply();
    }

    /**
     * Writes the setting where every download reads it ("download_on_cellular_info_pref").
     */
    public static void setDownloadOnCellular(Context context, boolean allowed) {
        saveCellularDownloadSetting(context, context.getSharedPreferences("download_on_cellular_info_pref", Context.MODE_PRIVATE), allowed);
    }

    // "email_notification_info_pref"
    public static boolean isEmailNotificationEnabled(Context context, SharedPreferences prefs) {
        return prefs.getBoolean("email_notification", true);
    }

    public static void saveEmailNotificationSetting(Context context, SharedPreferences prefs, boolean on) {
        prefs.edit().putBoolean("email_notification", on).apply();
    }

    // "notification_setting_info_pref"
    public static boolean isSoundRequired(SharedPreferences prefs) {
        return prefs.getBoolean("notification_sound", true);
    }

    public static void saveNotificationSoundSetting(SharedPreferences prefs, boolean on) {
        prefs.edit().putBoolean("notification_sound", on).apply();
    }

    // "enable_auto_push_service_check_pref"
    public static boolean isAutoPushServiceEnabled(SharedPreferences prefs) {
        return prefs.getBoolean("auto_push_service", false);
    }

    public static void saveAutoPushServiceSetting(SharedPreferences prefs, boolean on) {
        prefs.edit().putBoolean("auto_push_service", on).apply();
    }

    // "showdialogforpermission"
    public static void setShowDialog(Context context, SharedPreferences prefs, boolean dontShow) {
        prefs.edit().putBoolean("dont_show_again", dontShow).apply();
    }

    // "timeChangedDialog"
    public static void setTimeChanged(Context context, SharedPreferences prefs, boolean changed) {
        prefs.edit().putBoolean("time_changed", changed).putLong("time_changed_at", cachedTime).apply();
    }

    /**
     * 1 when the user signed in through OAuth details from a micro-app (setLoginViaOAuthDetails),
     * whose token is not refreshed; 0 otherwise.
     */
    public static int getLoginType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("login_type", 0);
    }

    /**
     * 1 while the stored access token is within its expires_in, so it can be used without a
     * refresh; 0 otherwise.
     */
    public static int getNotificationTimeStatus(Context context) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            String token = LocalDataStore.getInstance().getAccessToken(deviceId);
            if (token == null || token.length() == 0) return 0;
            long elapsed = getElapsedMillis(context, LocalDataStore.getInstance().getTokenSavedAt(deviceId), -1L);
            long expiresIn = LocalDataStore.getInstance().getExpiresIn(deviceId) * 1000L;
            return (elapsed >= 0 && elapsed < expiresIn) ? 1 : 0;
        } catch (Exception e) {
            logException(e, "getNotificationTimeStatus", "Utils");
            return 0;
        }
    }

    // -- JSON and value objects --

    private static String getUid(Context context) {
        return LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
    }

    private static String getChannel(Context context) {
        return LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(context), context);
    }

    private static JSONObject buildRequest(String type, JSONObject data) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("type", type);
        request.put("data", data);
        return request;
    }

    /**
     * {uid, channel_id}: the data of a request for the user's channel.
     */
    public static JSONObject buildUidChannelJson(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("uid", getUid(context));
            data.put("channel_id", getChannel(context));
        } catch (JSONException e) {
            logException(e, "buildUidChannelJson", "Utils");
        }
        return data;
    }

    private static JSONObject buildCidData(Context context, String cid) throws JSONException {
        JSONObject data = buildUidChannelJson(context);
        data.put("cid", cid);
        return data;
    }

    public static JSONObject buildCidJson(String uid, String cid, String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("cid", cid);
            json.put("type", type);
        } catch (JSONException e) {
            logException(e, "buildCidJson", "Utils");
        }
        return json;
    }

    /**
     * contentaction.aspx request for one content item.
     */
    public static JSONObject buildShortJson(Context context, String cid) {
        try {
            return buildRequest("shortContentJson", buildCidData(context, cid));
        } catch (JSONException e) {
            logException(e, "buildShortJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * Data of a ContentDownload.aspx "downloadContentDelete" request (the type goes with postData).
     */
    public static String buildDeleteContentJson(Context context, String cid) {
        try {
            return buildCidData(context, cid).toString();
        } catch (JSONException e) {
            logException(e, "buildDeleteContentJson", "Utils");
            return "";
        }
    }

    /**
     * Data of a ContentDownload.aspx "saveToDb" request: the content saved for offline use, with
     * the unit its size is given in.
     */
    public static String buildSaveToDbJson(Context context, String cid, String unit) {
        try {
            JSONObject data = buildCidData(context, cid);
            data.put("size_unit", unit);
            return data.toString();
        } catch (JSONException e) {
            logException(e, "buildSaveToDbJson", "Utils");
            return "";
        }
    }

    private static JSONObject buildDeviceData(Context context) throws JSONException {
        JSONObject data = buildUidChannelJson(context);
        data.put("device_id", AppState.getInstance().getDeviceId(context));
        data.put("device_type", "Android");
        data.put("app_version", context.getResources().getString(R.string.version_name));
        return data;
    }

    /**
     * GetKnowledgeBase.aspx request: the categories and micro-apps of the user's channel.
     */
    public static JSONObject buildUidJson(Context context) {
        try {
            return buildRequest("getKnowledgeBase", buildUidChannelJson(context));
        } catch (JSONException e) {
            logException(e, "buildUidJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * GetCouchdbDetails.aspx request.
     */
    public static JSONObject buildDeviceJson(Context context) {
        try {
            return buildRequest("getCouchdbDetails", buildDeviceData(context));
        } catch (JSONException e) {
            logException(e, "buildDeviceJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * CheckForUpdate.aspx request: the app version and device of this install.
     */
    public static JSONObject buildDeviceInfoJson(Context context, int requestType, String deviceId) {
        try {
            JSONObject data = buildDeviceData(context);
            data.put("device_id", deviceId);
            data.put("os_version", getOsVersion());
            data.put("device_model", getDeviceModel());
            data.put("request_type", requestType);
            return buildRequest("checkForUpdate", data);
        } catch (JSONException e) {
            logException(e, "buildDeviceInfoJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * UserAccount.aspx request for the migrated user's details.
     */
    public static JSONObject buildMigratedInfoJson(Context context) {
        try {
            JSONObject data = new JSONObject();
            data.put("uid", getUid(context));
            return buildRequest("getMyInfo", data);
        } catch (JSONException e) {
            logException(e, "buildMigratedInfoJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * contentaction.aspx request for the content the user had in the old app.
     */
    public static JSONObject buildMigratedContentJson(Context context) {
        try {
            return buildRequest("getMigratedContent", buildUidChannelJson(context));
        } catch (JSONException e) {
            logException(e, "buildMigratedContentJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * migrateuser.aspx request: moves the old app's registration to this install.
     */
    public static JSONObject buildRegistrationJson(Context context) {
        try {
            return buildRequest("migrateUser", buildDeviceData(context));
        } catch (JSONException e) {
            logException(e, "buildRegistrationJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * Login request carrying the token (JWT) the sign-in screen got.
     */
    public static JSONObject buildUserJson(Context context, String jwt) {
        try {
            JSONObject data = new JSONObject();
            data.put("token", jwt);
            data.put("device_id", AppState.getInstance().getDeviceId(context));
            data.put("device_type", "Android");
            data.put("appname", context.getResources().getString(R.string.app_name));
            return buildRequest("login", data);
        } catch (JSONException e) {
            logException(e, "buildUserJson", "Utils");
            return new JSONObject();
        }
    }

    /**
     * Reads the "app_meta" object of a GetAppMeta/registration reply into an AppVO; missing keys
     * keep AppVO's defaults, and the previous list type comes from the current meta.
     */
    public static AppVO parseAppMeta(JSONObject json, Context context, MetaVO meta) {
        AppVO app = new AppVO();
        JSONObject m = json.optJSONObject("app_meta");
        if (m == null) m = json;
        if (meta != null && meta.getApplicationVO() != null) {
            app.setPrevCatListType(meta.getApplicationVO().getCatListType());
        }
        app.setTimestamp(m.optString("modify_date"));
        app.setTopBarText(m.optString("topbar_text", app.getTopBarText()));
        app.setTopBarIcon(m.optString("topbar_logo", app.getTopBarIcon()));
        app.setTopBarImg(m.optString("topbar_img", app.getTopBarImg()));
        app.setSplashLogoUrl(m.optString("splash_logo", app.getSplashLogoUrl()));
        app.setSpalshLogoImg(m.optString("splash_logo_img", app.getSpalshLogoImg()));
        app.setSplashAppIconUrl(m.optString("splash_app_icon", app.getSplashAppIconUrl()));
        app.setSplashBgColor(m.optString("splash_bg_color", app.getSplashBgColor()));
        app.setAboutUs(m.optString("about_us", app.getAboutUs()));
        app.setSupportEmail(m.optString("support_email", app.getSupportEmail()));
        app.setSupportUrl(m.optString("support_url", app.getSupportUrl()));
        app.setHeaderColor(m.optString("header_color", app.getHeaderColor()));
        app.setHeaderStyle(m.optString("header_style", app.getHeaderStyle()));
        app.setStatusbarColor(m.optString("statusbar_color", app.getStatusbarColor()));
        app.setStatusbarStyle(m.optString("statusbar_style", app.getStatusbarStyle()));
        app.setCatListType(m.optString("cat_list_type", app.getCatListType()));
        app.setLaunchScreen(m.optString("launch_screen", app.getLaunchScreen()));
        app.setCatTitle(m.optString("cat_title", app.getCatTitle()));
        app.setAuthTitle(m.optString("auth_title", app.getAuthTitle()));
        app.setBannerUrl(m.optString("banner_url", app.getBannerUrl()));
        app.setStatusAppColor(m.optString("status_app_color", app.getStatusAppColor()));
        app.setAllowDownload(toBoolean(m.opt("allow_download")));
        app.setAllowSocial(toBoolean(m.opt("allow_social")));
        app.setAllowProfile(toBoolean(m.opt("allow_profile")));
        app.setMpinEnabled(toBoolean(m.opt("mpin_enabled")));
        app.setBiometriceEnabled(toBoolean(m.opt("biometric_enabled")));
        biometricEnabled = app.isBiometriceEnabled();
        app.setMpinTimeOutInterval(m.optInt("mpin_timeout_interval", app.getMpinTimeOutInterval()));
        app.setSwitchChannelVisible(toBoolean(m.opt("switch_channel_visible")));
        app.setSubscriptionVisible(toBoolean(m.opt("subscription_visible")));
        app.setOem(toBoolean(m.opt("oem_status")));
        app.setScreenshotDisabled(toBoolean(m.opt("screenshot_disabled")));
        app.setScreenshotLoggingEnabled(toBoolean(m.opt("screenshot_logging_enabled")));
        app.setScreenshotImageLoggingEnabled(toBoolean(m.opt("screenshot_image_logging_enabled")));
        app.setShowStatusApp(toBoolean(m.opt("show_status_app")));
        if (m.has("recommendable")) app.setRecommendable(toBoolean(m.opt("recommendable")));
        if (m.has("kf_enable")) app.setKfEnable(toBoolean(m.opt("kf_enable")));
        if (m.has("kb_enable")) app.setKbEnable(toBoolean(m.opt("kb_enable")));
        return app;
    }

    /**
     * A DataVO from the JSON LocalDataStore stored it as; null when there is none.
     */
    public static DataVO parseDataVO(String json) {
        if (json == null || json.length() == 0) return null;
        try {
            return new JSONDeserializer<DataVO>().deserialize(json, DataVO.class);
        } catch (Exception e) {
            logException(e, "parseDataVO", "Utils");
            return null;
        }
    }

    /**
     * Content the old app had: saved in the local data table unless it is there already.
     */
    public static void migrateContent(DataVO vo) {
        if (vo == null || vo.getCid() == null) return;
        if (!LocalDataStore.getInstance().existsInTable(vo.getCid(), "data", "_cid")) {
            LocalDataStore.getInstance().saveData(vo);
        }
    }

    /**
     * The content with this cid: from the local data table (fromAllContent), else from the list
     * on screen; null when absent.
     */
    public static DataVO findContentById(String cid, boolean fromAllContent) {
        if (cid == null) return null;
        if (fromAllContent) {
            DataVO vo = LocalDataStore.getInstance().getDataByCid(cid);
            if (vo != null && cid.equals(vo.getCid())) return vo;
        }
        LinkedList<DataVO> list = AppState.getInstance().getDataList();
        if (list != null) {
            for (DataVO vo : list) {
                if (vo != null && cid.equals(vo.getCid())) return vo;
            }
        }
        return null;
    }

    public static boolean containsCid(LinkedList<DataVO> list, String cid) {
        if (list == null || cid == null) return false;
        for (DataVO vo : list) {
            if (vo != null && cid.equals(vo.getCid())) return true;
        }
        return false;
    }

    public static boolean containsInboxId(LinkedList<DataVO> list, String inboxId) {
        if (list == null || inboxId == null) return false;
        for (DataVO vo : list) {
            if (vo != null && inboxId.equals(vo.getInbox_id())) return true;
        }
        return false;
    }

    /**
     * Categories and micro-apps (with those inside folders) whose id is the given one.
     */
    public static CategoryVO findCategoryInMeta(ArrayList<CategoryVO> list, String id) {
        if (list == null || id == null) return null;
        for (CategoryVO cat : list) {
            if (cat == null) continue;
            if (id.equals(cat.getCategoryId())) return cat;
            CategoryVO inner = findCategoryInMeta(cat.getActionarray(), id);
            if (inner != null) return inner;
        }
        return null;
    }

    private static CategoryVO findCategoryByOpenCode(ArrayList<CategoryVO> list, String openCode) {
        if (list == null || openCode == null) return null;
        for (CategoryVO cat : list) {
            if (cat == null) continue;
            if (openCode.equalsIgnoreCase(cat.getOpenCode())) return cat;
            CategoryVO inner = findCategoryByOpenCode(cat.getActionarray(), openCode);
            if (inner != null) return inner;
        }
        return null;
    }

    public static CategoryVO findCategoryInMeta(MetaVO meta, String id) {
        if (meta == null) return null;
        CategoryVO cat = findCategoryInMeta(meta.getActionarray(), id);
        return cat != null ? cat : findCategoryInMeta(meta.getCategoryarray(), id);
    }

    /**
     * Categories and micro-apps whose name contains the query, ignoring case.
     */
    public static ArrayList<CategoryVO> findCategoriesByName(MetaVO meta, String query) {
        ArrayList<CategoryVO> result = new ArrayList<CategoryVO>();
        if (meta == null || query == null) return result;
        String q = query.toLowerCase(Locale.getDefault());
        ArrayList<CategoryVO> all = new ArrayList<CategoryVO>();
        if (meta.getActionarray() != null) all.addAll(meta.getActionarray());
        if (meta.getCategoryarray() != null) all.addAll(meta.getCategoryarray());
        for (CategoryVO cat : all) {
            if (cat != null && cat.getIsHidden() != 1 && cat.getName() != null
                    && decodeUnicodeEscapes(cat.getName()).toLowerCase(Locale.getDefault()).contains(q)) {
                result.add(cat);
            }
        }
        return result;
    }

    public static int indexOfCategory(ArrayList<CategoryVO> list, CategoryVO category) {
        if (list == null || category == null) return -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) != null && list.get(i).getCategoryId() != null
                    && list.get(i).getCategoryId().equals(category.getCategoryId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The micro-app open in the given screen (Utils.currentScreenKey is "cat" + its id).
     */
    public static CategoryVO getCategoryFromActivity(AbstractAppPauseActivity activity) {
        if (currentScreenKey == null || !currentScreenKey.startsWith("cat")) return null;
        return findCategoryInMeta(AppState.getInstance().getMeta(), currentScreenKey.substring(3));
    }

    private static int parseDisplayIndex(CategoryVO category) {
        try {
            return Integer.parseInt(category.getDisplayIndex().trim());
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    public static void sortCategoriesByDisplayIndex(ArrayList<CategoryVO> list) {
        if (list == null) return;
        Collections.sort(list, new Comparator<CategoryVO>() {
            @Override
            public int compare(CategoryVO obj1, CategoryVO obj2) {
                int ia = parseDisplayIndex(obj1), ib = parseDisplayIndex(obj2);
                return ia < ib ? -1 : (ia == ib ? 0 : 1);
            }
        });
    }

    /**
     * Favourites first; the order within each group is kept.
     */
    public static void sortCategoriesByFavorite(ArrayList<CategoryVO> list) {
        if (list == null) return;
        Collections.sort(list, new Comparator<CategoryVO>() {
            @Override
            public int compare(CategoryVO obj1, CategoryVO obj2) {
                return (obj2.getMyFavorite() == 1 ? 1 : 0) - (obj1.getMyFavorite() == 1 ? 1 : 0);
            }
        });
    }

    /**
     * Marks the micro-apps in add as favourites and those in remove as not, in the live meta and
     * the stored one. The entries are ids, or objects with an "id".
     */
    public static void updateFavorites(JSONArray add, JSONArray remove) {
        MetaVO meta = AppState.getInstance().getMeta();
        setFavorite(meta, add, 1);
        setFavorite(meta, remove, 0);
        if (meta != null) LocalDataStore.getInstance().saveMetaData(meta);
    }

    private static void setFavorite(MetaVO meta, JSONArray ids, int favorite) {
        if (ids == null) return;
        for (int i = 0; i < ids.length(); i++) {
            JSONObject obj = ids.optJSONObject(i);
            String id = obj != null ? obj.optString("id", obj.optString("icon_id")) : ids.optString(i);
            CategoryVO cat = findCategoryInMeta(meta, id);
            if (cat != null) cat.setMyFavorite(favorite);
        }
    }

    /**
     * Stores the new like state (1 liked) and like count of a content item.
     */
    public static void updateLikeCount(Context context, String id, int liked, int count) {
        LocalDataStore.getInstance().saveBookmarkState(id, liked, count);
        DataVO current = AppState.getInstance().getCurrentData();
        if (current != null && id != null && id.equals(current.getCid())) {
            current.setFav(liked == 1);
            current.setLikes(count);
        }
    }

    /**
     * Turns the \\uXXXX escapes (and URL encoding) in server text into characters.
     */
    public static String decodeUnicodeEscapes(String s) {
        if (s == null) return "";
        String text = s;
        if (text.contains("%")) {
            try {
                text = URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
            } catch (Exception ignored) {
                // not URL encoded
            }
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 6 <= text.length() && (text.charAt(i + 1) == 'u' || text.charAt(i + 1) == 'U')) {
                try {
                    out.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException ignored) {
                    // not an escape
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * A JS argument as a boolean: true, "true", 1 or "1".
     */
    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) return (Boolean) value;
        if (value instanceof Number) return ((Number) value).intValue() == 1;
        return value != null && ("true".equalsIgnoreCase(value.toString().trim()) || "1".equals(value.toString().trim()));
    }

    /**
     * Saves the OAuth details a micro-app passed as the signed-in user's: tokens in the local
     * store, the details for getUserProfile, and login type 1.
     */
    public static void saveLoginDetails(Context context, String email, JSONObject oauthDetails) {
        if (oauthDetails == null) return;
        try {
            // On a first sign-in no database is open yet.
            EncryptedDbHelper.getInstance(context);
            String deviceId = AppState.getInstance().getDeviceId(context);
            JSONObject user = oauthDetails.optJSONObject("user");
            if (oauthDetails.has("access_token")) {
                SimpleDateFormat format = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
                format.setTimeZone(TimeZone.getTimeZone("gmt"));
                if (user != null) {
                    // Details that carry the user sign them in, stored as RegisterViaTask stores a
                    // sign-in reply: the user's row with the tokens.
                    LocalDataStore.getInstance().saveUserRegistrationWithToken(user.optString("uid"), deviceId, "",
                            oauthDetails.toString(), email == null ? "" : email, "true", user.optString("channel_id"),
                            oauthDetails.optString("access_token"), oauthDetails.optString("refresh_token"),
                            oauthDetails.optLong("expires_in"), format.format(new Date()));
                    AppState.getInstance().setUserId(user.optString("uid"));
                    FileUtils2.setUserSignedIn(context, true);
                } else {
                    LocalDataStore.getInstance().saveAccessToken(deviceId, oauthDetails.optString("access_token"),
                            oauthDetails.optString("refresh_token"), oauthDetails.optLong("expires_in"), format.format(new Date()));
                }
            }
            if (email != null && email.length() > 0) oauthDetails.put("email", email);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("oauth_details", oauthDetails.toString())
                    .putInt("login_type", 1)
                    .apply();
        } catch (Exception e) {
            logException(e, "saveLoginDetails", "Utils");
        }
    }

    /**
     * The decoded setLoginViaOAuthDetails argument as JSON; null when it is not JSON.
     */
    public static JSONObject parseOAuthDetails(Activity activity, String decoded) {
        try {
            return new JSONObject(decoded);
        } catch (Exception e) {
            logException(e, "parseOAuthDetails", "Utils");
            return null;
        }
    }

    /**
     * Answers getUserProfile: the stored OAuth details (if any), the user's ids and the stored
     * access token.
     */
    public static void sendUserProfile(Context context, CallbackContext callbackContext) {
        try {
            String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("oauth_details", null);
            JSONObject profile = stored != null ? new JSONObject(stored) : new JSONObject();
            String deviceId = AppState.getInstance().getDeviceId(context);
            profile.put("uid", getUid(context));
            profile.put("channel_id", getChannel(context));
            profile.put("device_id", deviceId);
            profile.put("access_token", LocalDataStore.getInstance().getAccessToken(deviceId));
            profile.put("expires_in", LocalDataStore.getInstance().getExpiresIn(deviceId));
            profile.put("last_refresh_date", LocalDataStore.getInstance().getTokenSavedAt(deviceId));
            callbackContext.success(profile);
        } catch (Exception e) {
            logException(e, "sendUserProfile", "Utils");
            callbackContext.error("Some Error Occurred");
        }
    }

    /**
     * 1 when the nonce is the one the app hands to micro-apps (the first 10 characters of the
     * stored access token, as OfflineSyncRunnable puts it in requests); 0 otherwise.
     */
    public static int verifyNonce(Context context, String nonce) {
        String token = LocalDataStore.getInstance().getAccessToken(AppState.getInstance().getDeviceId(context));
        if (nonce == null || token == null || token.length() < 10) return 0;
        return token.substring(0, 10).equals(nonce) ? 1 : 0;
    }

    /**
     * Loads the stored MetaVO into AppState when AppState has none (after a process restart).
     */
    public static void fillMetaVoIfEmpty() {
        MetaVO meta = AppState.getInstance().getMeta();
        if (meta == null || meta.getCategoryarray() == null || meta.getCategoryarray().isEmpty()) {
            MetaVO stored = LocalDataStore.getInstance().getMetaData();
            if (stored != null) AppState.getInstance().setMeta(stored);
        }
    }

    // -- misc --

    /**
     * Dotted versions compared part by part: "1.10" is greater than "1.9".
     */
    public static boolean isVersionGreater(String newVersion, String currentVersion) {
        if (newVersion == null || currentVersion == null) return false;
        String[] pa = newVersion.trim().split("\\."), pb = currentVersion.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long va = i < pa.length ? parseVersionPart(pa[i]) : 0;
            long vb = i < pb.length ? parseVersionPart(pb[i]) : 0;
            if (va != vb) return va > vb;
        }
        return false;
    }

    private static long parseVersionPart(String part) {
        try {
            return Long.parseLong(part.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getRandomNumber(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }

    public static void requestGarbageCollection() {
        System.gc();
    }

    /**
     * Fires cordova.fireDocumentEvent(event, data) in the web view; JSON text goes in as it is,
     * other text as a string.
     */
    public static void fireDocumentEvent(String event, String data, final CordovaWebView webView) {
        if (webView == null) return;
        String arg = data == null || data.trim().length() == 0 ? "{}" : data.trim();
        if (!arg.startsWith("{") && !arg.startsWith("[")) arg = JSONObject.quote(arg);
        final String js = "javascript:cordova.fireDocumentEvent('" + event + "', " + arg + ");";
        webView.getView().post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(js);
            }
        });
    }

    private static final String SCRAMBLE_MARKER = "#DHQSCR#";

    /**
     * Scrambled media files end with SCRAMBLE_MARKER and have their first bytes XOR-ed; encrypt
     * false restores such a file in place (a plain file is left alone), true scrambles a plain one.
     * The last two flags are not read.
     */
    public static void processFile(File file, boolean encrypt, boolean unusedFlag1, boolean unusedFlag2) {
        RandomAccessFile raf = null;
        try {
            byte[] marker = SCRAMBLE_MARKER.getBytes("US-ASCII");
            raf = new RandomAccessFile(file, "rw");
            long length = raf.length();
            boolean scrambled = false;
            if (length >= marker.length) {
                byte[] tail = new byte[marker.length];
                raf.seek(length - marker.length);
                raf.readFully(tail);
                scrambled = Arrays.equals(tail, marker);
            }
            if (scrambled == encrypt) return;
            long dataLength = scrambled ? length - marker.length : length;
            byte[] head = new byte[(int) Math.min(1024, dataLength)];
            raf.seek(0);
            raf.readFully(head);
            for (int i = 0; i < head.length; i++) head[i] ^= (byte) 0x5A;
            raf.seek(0);
            raf.write(head);
            if (scrambled) {
                raf.setLength(dataLength);
            } else {
                raf.seek(length);
                raf.write(marker);
            }
        } catch (Exception e) {
            logException(e, "processFile", "Utils");
        } finally {
            try {
                if (raf != null) raf.close();
            } catch (IOException ignored) {
                // nothing to do
            }
        }
    }

    // -- broadcasts and receivers --

    /**
     * Sends the action to the app's local receivers (LocalBroadcastManager). The receivers read
     * the extras as a nested Bundle under the key "bundle".
     */
    public static void sendLocalBroadcast(String action, Context context, Bundle extras) {
        if (context == null) context = ApplicationController.getAppContext();
        if (context == null) return;
        Intent intent = new Intent(action);
        if (extras != null) intent.putExtra("bundle", extras);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void registerLocalReceiver(Context context, IntentFilter filter, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        } catch (Exception e) {
            logException(e, "registerLocalReceiver", "Utils");
        }
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        try {
            if (receiver != null) LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            logException(e, "unregisterLocalReceiver", "Utils");
        }
    }

    /**
     * Lets the view observe the running upload task of the content (pause/stop from the view).
     */
    public static void addUploadObserver(Observable view, String contentId) {
        Observer task = AppState.getInstance().getTaskQueue().getActiveTasks().get(contentId);
        if (task == null) task = AppState.getInstance().getTaskQueue().getQueuedTasks().get(contentId);
        if (task != null) view.addObserver(task);
    }

    /**
     * Download tasks pause nothing through an observer (DownloadQueue.DownloadTask.setPaused is
     * empty, and a task leaves DownloadQueueManager once it runs); DownloadManagerView pauses the
     * transfer itself by its download id right after this call.
     */
    public static void addDownloadObserver(Observable view, String cid) {
        logWithLevel("d", "Utils", "addDownloadObserver " + cid);
    }

    /**
     * The settings view tells the upload and download tasks when the network settings change.
     */
    public static void registerView(SettingsView view) {
        view.addObserver(AppState.getInstance().getTaskQueue());
    }

    // -- network --

    public static final MediaType JSON_MEDIA_TYPE2 = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient httpClient;

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the current network may be used under the user's settings: "Wi-Fi only" allows no
     * mobile data, and roaming is used only where it is enabled.
     */
    public static boolean isConnectionAllowed(Context context) {
        NetworkInfo info = context == null ? null : getActiveNetwork(context);
        if (info == null || !info.isConnected()) return false;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return true;
        String deviceId = AppState.getInstance().getDeviceId(context);
        if (LocalDataStore.getInstance().getWifiSetting(deviceId)) return false;
        return !info.isRoaming() || LocalDataStore.getInstance().isRoamingEnabled(deviceId);
    }

    private static String bearerAuth(Context context) {
        String token = LocalDataStore.getInstance().getAccessToken(AppState.getInstance().getDeviceId(context));
        return "Bearer " + Base64.encodeToString((token == null ? "" : token).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Sends the request and returns the reply body: "offline" without a network, "wrongsettings"
     * when the settings forbid the current network, "timedout" when the server did not answer in
     * time, null for any other failure.
     */
    private static String execute(Request.Builder builder, String url, int pageId, Context context, String deviceId, String auth) {
        if (context != null && !isNetworkAvailable(context)) return "offline";
        if (context != null && !isConnectionAllowed(context)) return "wrongsettings";
        if (auth != null && auth.length() > 0) builder.header("Authorization", auth);
        Response response = null;
        try {
            response = getHttpClient().newCall(builder.url(url).build()).execute();
            String body = response.body() == null ? null : response.body().string();
            if (!response.isSuccessful()) {
                reportError(pageId, "URL " + url + " HTTP " + response.code() + ": " + body, deviceId, context, null);
                return null;
            }
            return body;
        } catch (SocketTimeoutException e) {
            logWithLevel("e", "Utils", "timed out: " + url);
            return "timedout";
        } catch (Exception e) {
            reportError(pageId, "URL " + url, deviceId, context, e);
            return null;
        } finally {
            if (response != null) response.close();
        }
    }

    /**
     * Posts the JSON body to the URL with the given Authorization header (none when empty).
     */
    public static String requestApi(String json, String url, int pageId, Context context, String deviceId, String auth) {
        return execute(new Request.Builder().post(RequestBody.create(JSON_MEDIA_TYPE2, json == null ? "" : json)),
                url, pageId, context, deviceId, auth);
    }

    /**
     * Posts the JSON body to the URL without an Authorization header.
     */
    public static String postRequest(String json, String url, int pageId, Context context, String deviceId) {
        return requestApi(json, url, pageId, context, deviceId, "");
    }

    /**
     * Multipart upload of a file (part "file") with its type and extension, and the extra JSON as
     * part "data", as the signed-in user.
     */
    public static String uploadFile(String url, Context context, File file, String ext, String type, JSONObject extra) {
        String deviceId = AppState.getInstance().getDeviceId(context);
        String uid = LocalDataStore.getInstance().getUserId(deviceId);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("operation", "upload")
                .addFormDataPart("uid", uid == null ? "" : uid)
                .addFormDataPart("type", type == null ? "" : type)
                .addFormDataPart("ext", ext == null ? "" : ext)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
        if (extra != null) body.addFormDataPart("data", extra.toString());
        return execute(new Request.Builder().post(body.build()), url, 0, context, deviceId, bearerAuth(context));
    }

    /**
     * Uploads one chunk of a file: the bytes with the upload key, the offset already sent, the
     * content type and the file extension.
     */
    public static String uploadFileBytes(String url, int pageId, Context context, byte[] chunk, String key,
                                         String offset, String type, String ext) {
        String deviceId = AppState.getInstance().getDeviceId(context);
        String uid = LocalDataStore.getInstance().getUserId(deviceId);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("operation", "upload")
                .addFormDataPart("uid", uid == null ? "" : uid)
                .addFormDataPart("key", key == null ? "" : key)
                .addFormDataPart("offset", offset == null ? "0" : offset)
                .addFormDataPart("type", type == null ? "" : type)
                .addFormDataPart("ext", ext == null ? "" : ext)
                .addFormDataPart("file", key + "." + ext,
                        RequestBody.create(MediaType.parse("application/octet-stream"), chunk))
                .build();
        return execute(new Request.Builder().post(body), url, pageId, context, deviceId, bearerAuth(context));
    }

    /**
     * Posts through JsonServices, which adds the server's base URL and the auth header for the
     * endpoint. Returns null where the call throws.
     */
    private static String sendApi(Context context, String json, String endpoint, int pageId) {
        try {
            return new JsonServices(context).sendApiRequest(json, endpoint, pageId);
        } catch (Exception e) {
            logException(e, "sendApi " + endpoint, "Utils");
            return null;
        }
    }

    /**
     * Posts the request and returns the "data" array of the reply (or the reply itself when it is
     * an array). The raw reply is kept in the default preferences under "response".
     */
    public static JSONArray fetchJsonArray(String json, Context context, String url) {
        String response = sendApi(context, json, url, 276);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("response", String.valueOf(response)).apply();
        if (response == null) return null;
        try {
            String trimmed = response.trim();
            if (trimmed.startsWith("[")) return new JSONArray(trimmed);
            if (trimmed.startsWith("{")) return new JSONObject(trimmed).optJSONArray("data");
        } catch (JSONException e) {
            logException(e, "fetchJsonArray", "Utils");
        }
        return null;
    }

    /**
     * Fetches the flash/"module" content of the channel; "offline" when there is no network.
     */
    public static String fetchContent(String json, Context context, Boolean silent) {
        if (!isNetworkAvailable(context)) return "offline";
        return sendApi(context, json, "ContentInbox.aspx", 276);
    }

    /**
     * Signs in and returns the raw reply: with e-mail and password through getuserauth (Basic
     * auth), or, where the "password" is a JSON sign-in payload (runTask: OAuth/JWT details),
     * through LoginViaOAuth.
     */
    public static String fetchLoginJson(Context context, String email, String deviceId, String password) {
        try {
            if (password != null && password.trim().startsWith("{")) {
                JSONObject payload = new JSONObject(password);
                payload.put("did", deviceId);
                return sendApi(context, payload.toString(), "LoginViaOAuth.aspx", 9034);
            }
            JSONObject json = new JSONObject();
            json.put("email", email).put("password", password).put("did", deviceId)
                    .put("device_type", "android")
                    .put("appname", context.getResources().getString(R.string.app_name))
                    .put("appversion", context.getResources().getString(R.string.version_name));
            return sendApi(context, json.toString(), "getuserauth.aspx", 9034);
        } catch (JSONException e) {
            logException(e, "fetchLoginJson", "Utils");
            return null;
        }
    }

    /**
     * Device check-in: posts the device and channel details and, when asked to, keeps the user id
     * the server answers with. Returns the raw reply.
     */
    public static String getUid(String json, Context context, boolean store) {
        String response = sendApi(context, json, "UserAccount.aspx", 9065);
        if (store && response != null) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("uid")) {
                    handleUidResponse(obj.optString("uid"), AppState.getInstance().getDeviceId(context), context, true, false);
                }
            } catch (JSONException e) {
                // not a JSON reply ("offline", "timedout"...): nothing to keep
            }
        }
        return response;
    }

    /**
     * Keeps a user id the server gave (signed in) and, when asked, starts loading the app config.
     * Returns the uid, or the unusable value as it came (null, "", "-1").
     */
    public static String handleUidResponse(String uid, String deviceId, Context context, boolean silent, boolean loadConfig) {
        if (uid == null || uid.trim().length() == 0 || uid.equals("-1") || uid.equalsIgnoreCase("null")) {
            return uid;
        }
        AppState.getInstance().setUserId(uid);
        if (loadConfig) {
            new JsonServices(context).loadAppConfig(context);
        }
        return uid;
    }

    /**
     * Posts an action JSON in the background (JsonServices' request task, which stores hits that
     * fail for a later retry).
     */
    public static void postData(Context context, String action, String json, String api, int pageId) {
        postDataWithExecutor(context, action, json, api, pageId, "");
    }

    /**
     * postData; a save to downloads ("saveToDb", extra: the file URL to fetch then) or its delete
     * ("downloadContentDelete") tells the screens how it went, and offline answers are resent.
     */
    public static void postDataWithExecutor(Context context, String action, String json, String api, int pageId, String extra) {
        if ("submitPendingResponses".equals(action)) {
            submitPendingResponse(context, json, api, pageId);
            return;
        }
        if ("saveToDb".equals(action) || "downloadContentDelete".equals(action)) {
            boolean save = "saveToDb".equals(action);
            postAndTell(context, json, api, pageId, extra, save ? "action_save_successfull" : "action_Delete_successfull",
                    save ? "action_save_unsuccessfull" : "action_Delete_unsuccessfull");
            return;
        }
        new JsonServices(context).downloadFile(context, json, api, false, pageId);
    }

    /**
     * Sends the request in the background, then broadcasts done or failed with the item's cid
     * ("cidToDelete") and the URL to download ("urlToDownload").
     */
    private static void postAndTell(final Context context, final String json, final String api, final int pageId,
                                    final String url, final String done, final String failed) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                b.putString("urlToDownload", url == null ? "" : url);
                String result = null;
                try {
                    JSONObject request = new JSONObject(json);
                    b.putString("cidToDelete", request.has("data") ? request.optJSONObject("data").optString("cid") : request.optString("cid"));
                    result = new JsonServices(context).sendApiRequest(json, api, pageId);
                } catch (Exception e) {
                    logException(e, "postAndTell", "Utils");
                }
                sendLocalBroadcast(result != null && result.contains("success") ? done : failed, context, b);
            }
        });
    }

    /**
     * Sends answers kept while offline. When the server takes them their pending row is deleted;
     * either way the screen is told (action_Pending_Submission_Successfull / _UnSuccessfull).
     */
    private static void submitPendingResponse(final Context context, final String json, final String api, final int pageId) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bundle b = new Bundle();
                String result = null;
                try {
                    String cid = new JSONObject(json).optJSONObject("data").optString("cid");
                    b.putString("cidToDelete", cid);
                    result = new JsonServices(context).sendApiRequest(json, api, pageId);
                    if (result != null && result.contains("success")) {
                        LocalDataStore.getInstance().deletePendingSubmission(cid, api);
                        sendLocalBroadcast("action_Pending_Submission_Successfull", context, b);
                        return;
                    }
                } catch (Exception e) {
                    logException(e, "submitPendingResponse", "Utils");
                }
                sendLocalBroadcast("action_Pending_Submission_UnSuccessfull", context, b);
            }
        });
    }

    /**
     * Records that a category (or an action button) was opened.
     */
    public static void postDataInBackground(Context context, String action, String json, String api, int pageId,
                                            String parentId, String catId) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            JSONObject obj = json == null || json.length() == 0 ? new JSONObject() : new JSONObject(json);
            obj.put("action", action)
                    .put("uid", LocalDataStore.getInstance().getUserId(deviceId))
                    .put("channel_id", LocalDataStore.getInstance().getChannelId(deviceId, context))
                    .put("parent_id", parentId)
                    .put("category_id", catId);
            postData(context, action, obj.toString(), api, pageId);
        } catch (Exception e) {
            logException(e, "postDataInBackground", "Utils");
        }
    }

    /**
     * Reports the time spent in a micro-app (seconds) when it is left.
     */
    public static void hitTimeSpentApi(Context context, long seconds, String catId, CategoryVO category, String source) {
        try {
            String deviceId = AppState.getInstance().getDeviceId(context);
            JSONObject obj = new JSONObject();
            obj.put("action", "timeSpent")
                    .put("uid", LocalDataStore.getInstance().getUserId(deviceId))
                    .put("category_id", catId)
                    .put("name", category == null ? "" : category.getName())
                    .put("source", source)
                    .put("time_spent", seconds);
            postData(context, "timeSpent", obj.toString(), "ContentAccessed.aspx", 276);
        } catch (Exception e) {
            logException(e, "hitTimeSpentApi", "Utils");
        }
    }

    /**
     * Posts a watch/time-spent event JSON in the background.
     */
    public static void startAsyncLoad(Context context, String json) {
        if (json == null) return;
        postData(context, "watched", json, "ContentAccessed.aspx", 276);
    }

    /**
     * Sends the content-access JSON of a downloaded item.
     */
    public static void processResponse(String json, Context context) throws JSONException {
        postData(context, "contentAccessed", json, "ContentAccessed.aspx", 276);
    }

    /**
     * Sends a community request (bookmark, ...) of the content; the callers have already updated
     * the item and its stored state.
     */
    public static void startContentTask(DataVO vo, Activity activity, String json, String api, int pageId, int position) {
        postData(activity, "community", json, api, pageId);
    }

    /**
     * Content action (like/bookmark) of a list row.
     */
    public static void postContentAction(Activity activity, String json, String api, int pageId, int position) {
        postData(activity, "contentAction", json, api, pageId);
    }

    /**
     * Sends a like ("1") or unlike ("0") of the content, in the request shape of the bookmark calls.
     * When the server takes it, the screens showing the like hear of it with the count it now has
     * ("like_count"): the comments screen (action_update_likes_views) and the content screens
     * (action_update_likes_views_on_list). A request that could not be sent is kept for later.
     */
    public static void startReportTask(final Activity activity, String cid, String uid, String channelId, String like, String action) {
        try {
            JSONObject data = new JSONObject();
            data.put("channel_id", channelId).put("uid", uid).put("cid", cid).put("like_status", like);
            JSONObject obj = new JSONObject();
            obj.put("type", action).put("data", data);
            final String json = obj.toString();
            AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    String result = isNetworkAvailable(activity) ? sendApi(activity, json, "Community.aspx", 276) : null;
                    if (result != null && result.contains("success")) {
                        Bundle b = new Bundle();
                        try {
                            b.putInt("like_count", new JSONObject(result).optInt("like_count"));
                        } catch (JSONException e) {
                            logException(e, "startReportTask", "Utils");
                        }
                        sendLocalBroadcast("action_update_likes_views", activity, b);
                        sendLocalBroadcast("action_update_likes_views_on_list", activity, b);
                    } else if (result == null || result.equalsIgnoreCase("timedout") || result.equalsIgnoreCase("wrongsettings")) {
                        saveAccessRecord(json, "Community.aspx", activity);
                    }
                }
            });
        } catch (JSONException e) {
            logException(e, "startReportTask", "Utils");
        }
    }

    /**
     * Keeps a hit that could not be sent; the pending hits go out with DeferredHits.aspx.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void saveAccessRecord(String json, String endpoint, Context context) {
        try {
            PendingAccessVO pending = AppState.getInstance().getPendingAccess();
            if (pending == null) {
                pending = new PendingAccessVO();
                AppState.getInstance().setPendingAccess(pending);
            }
            String index = endpoint + "_" + System.currentTimeMillis();
            ((Map) pending.getMap()).put(index, json);
            LocalDataStore.getInstance().clearPendingAccess();
            LocalDataStore.getInstance().insertPendingAccess(index, pending);
        } catch (Exception e) {
            logException(e, "saveAccessRecord", "Utils");
        }
    }

    // -- session and lifecycle --

    // The MPIN-change flow is running (SettingsActivity_New), and a forced MPIN prompt (the clock
    // was changed, C2DMReciever).
    public static boolean changePasscodeInProgress;
    public static boolean mpinRequired;
    // The MPIN screen's back key may finish the app.
    public static boolean finishAppOnBack;

    private static final String PAUSED_KEY = "is_paused";
    private static final String PAUSE_TIME_KEY = "pause_time";

    /**
     * onResume: (re)starts the app usage timer kept in AppState.
     */
    public static void startAppTimer() {
        ElapsedTimer timer = AppState.getInstance().getBackgroundService();
        if (timer == null) {
            timer = new ElapsedTimer();
            AppState.getInstance().setBackgroundService(timer);
        }
        timer.start();
    }

    /**
     * Stops the app usage timer (app left or screen off) and logs the time spent.
     */
    public static void stopAppTimer(Context context) {
        ElapsedTimer timer = AppState.getInstance().getBackgroundService();
        if (timer != null) {
            timer.stop();
            logWithLevel("i", "AppTimer", "time spent: " + timer.getElapsedSeconds() + " s");
        }
    }

    /**
     * Stores when the app was paused and whether it went to the background (the MPIN timeout
     * counts from then); false clears the paused state.
     */
    public static void savePauseResumeInfo(Context context, SharedPreferences prefs, boolean inBackground) {
        prefs.edit().putBoolean(PAUSED_KEY, inBackground)
                .putLong(PAUSE_TIME_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * onPause: when the screen has gone off, the time spent stops counting and the pause is saved,
     * so the MPIN timeout runs from the screen-off.
     */
    public static void sendTimeSpentOnScreenSleep(Activity activity) {
        if (!isScreenOn2(activity)) {
            stopAppTimer(activity);
            savePauseResumeInfo(activity, activity.getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE), true);
        }
    }

    /**
     * onResume: after the app was in the background longer than the MPIN timeout of the app
     * config (minutes), or when the clock was changed, a signed-in user with an MPIN must enter it
     * again (MPinActivityNew; its back key closes the app).
     */
    public static void handleAppResume(Activity activity, SharedPreferences prefs) {
        if (activity instanceof MPinActivityNew || activity instanceof MPinActivity) return;
        boolean paused = prefs.getBoolean(PAUSED_KEY, false);
        long pausedAt = prefs.getLong(PAUSE_TIME_KEY, 0);
        if (!paused && !mpinRequired) return;
        savePauseResumeInfo(activity, prefs, false);
        if (!FileUtils2.isUserSignedIn(activity)) return;
        String mpin = LocalDataStore.getInstance().getMpin(AppState.getInstance().getDeviceId(activity));
        if (ValidationUtils.isBlank(mpin)) return;
        long timeout = 0;
        try {
            timeout = AppState.getInstance().getMeta().getApplicationVO().getMpinTimeOutInterval() * 60000L;
        } catch (Exception e) {
            logException(e, "handleAppResume", "Utils");
        }
        long away = System.currentTimeMillis() - pausedAt;
        if (mpinRequired || away < 0 || away >= timeout) {
            mpinRequired = false;
            activity.startActivity(new Intent(activity, MPinActivityNew.class));
        }
    }

    /**
     * Offline, the days since the last server check count against the offline limit; past it the
     * app closes (CheckForUpdateTask's offline rule).
     */
    public static void checkOfflineLimit(Activity activity) {
        if (!isNetworkAvailable(activity)) {
            new CheckForUpdateTask(activity, 1, AppState.getInstance().getDeviceId(activity)).handleUpdateResult("offline");
        }
    }

    /**
     * Asks the server for the app-version, licence and upgrade state (CheckForUpdate.aspx).
     */
    public static void checkForUpdates(Activity activity) {
        new CheckForUpdateTask(activity, 1, AppState.getInstance().getDeviceId(activity)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // -- app navigation --

    public static void startActivitySafely(Context context, Intent intent, boolean finishCurrent) {
        try {
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            if (finishCurrent && context instanceof Activity) ((Activity) context).finish();
        } catch (Exception e) {
            logException(e, "startActivitySafely", "Utils");
        }
    }

    /**
     * Opens the content item in its viewer: videos and audio in VideoPlayerScreen, every other
     * type on its detail page (VideoScreenActivity), which opens the PDF, slide, quiz, form,
     * gallery or web viewer. The viewers read the item from AppState and "cidInfoPref"; notStored
     * tells that the item has no row in the local "data" table and is fetched by the viewer.
     */
    public static void openContent(View v, DataVO vo, int position, Context context, boolean notStored) {
        if (vo == null || context == null) return;
        String type = vo.getType() == null ? "" : vo.getType();
        Class<?> viewer = type.equalsIgnoreCase("v") || type.equalsIgnoreCase("audio")
                ? VideoPlayerScreen.class : VideoScreenActivity.class;
        AppState.getInstance().setCurrentData(vo);
        AppState.getInstance().setUrl(vo.getCid());
        Intent intent = new Intent(context, viewer);
        intent.putExtra("cid", vo.getCid());
        intent.putExtra("position", position);
        intent.putExtra("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context)));
        intent.putExtra("search", true);
        try {
            if (context instanceof Activity) {
                // Request code 30: the list takes the item's new like and comment counts back.
                ((Activity) context).startActivityForResult(intent, 30);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            logException(e, "openContent", "Utils");
        }
    }

    /**
     * openContent from the flash message; forceOpen opens it even when the same item is on top.
     */
    public static void openContentItem(View v, DataVO vo, int position, Context context, boolean notStored, boolean forceOpen) {
        if (!forceOpen && vo != null && vo.getCid() != null && vo.getCid().equals(AppState.getInstance().getUrl())
                && (VideoScreenActivity.class.getName().equals(getTopActivityClassName(context))
                || VideoPlayerScreen.class.getName().equals(getTopActivityClassName(context)))) {
            return;
        }
        openContent(v, vo, position, context, notStored);
    }

    /**
     * Opens the content a universal link names by its cid; its detail page loads it.
     */
    public static void openContentFromUniversalLink(Activity activity, String key) {
        if (key == null || key.length() == 0) return;
        AppState.getInstance().setUrl(key);
        saveSearchPreferences(activity, activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE), key, "", -1, null);
        Intent intent = new Intent(activity, VideoScreenActivity.class);
        intent.putExtra("cid", key);
        intent.putExtra("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(activity)));
        startActivitySafely(activity, intent, false);
    }

    /**
     * Opens a universal link in the app's web view screen.
     */
    public static void loadUniversalLink(Activity activity, String link) {
        if (link == null || link.length() == 0) return;
        Intent intent = new Intent(activity, BannerScreen.class);
        intent.putExtra("url", link);
        intent.putExtra("fromGrid", true);
        startActivitySafely(activity, intent, false);
    }

    public static void openUrlInBrowser(String url, Activity activity) {
        if (url == null) return;
        if (!url.startsWith("http")) url = "http://" + url;
        startActivitySafely(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), false);
    }

    /**
     * ActionButtonWebview extras: the screen (category key) to open, its screen type and whether
     * it is a local (downloaded) view.
     */
    public static void addCategoryExtrasByOpenCode(Intent intent, String screenKey, int screenType, boolean isLocalView) {
        // An open code ("homescreen") names the meta's micro-app that has it; the screen finds
        // that app by its id. A key no app has as open code is an id already.
        MetaVO meta = AppState.getInstance().getMeta();
        CategoryVO app = meta == null ? null : findCategoryByOpenCode(meta.getActionarray(), screenKey);
        intent.putExtra("catId", app != null ? app.getCategoryId() : screenKey);
        intent.putExtra("actionbuttonscreentype", screenType);
        intent.putExtra("isLocalView", isLocalView);
    }

    /**
     * Opens the status app (ActionButtonWebview screen type 5) with the notification's extras.
     */
    public static void openStatusWebview(Activity activity, Bundle extras, boolean finishCurrent) {
        Intent intent = new Intent(activity, ActionButtonWebview.class);
        if (extras != null) intent.putExtras(extras);
        addCategoryExtrasByOpenCode(intent, "statusview", 5, false);
        startActivitySafely(activity, intent, finishCurrent);
    }

    /**
     * Opens the micro-app of a home-screen shortcut on its category screen.
     */
    public static void openMicroAppShortcut(Activity activity, CategoryVO app) {
        if (app == null) {
            Toast.makeText(activity, R.string.short_cut_micro_app_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, ActionButtonWebview.class);
        addCategoryExtrasByOpenCode(intent, app.getCategoryId(), 2, false);
        startActivitySafely(activity, intent, false);
    }

    /**
     * Opens a category: its content list, or for a micro-app its category screen.
     */
    public static void openCategoryPage(CategoryVO category, Context context) {
        if (category == null) return;
        Intent intent;
        if ("category".equals(category.getType())) {
            AppState.getInstance().setShareUrl(category.getName());
            intent = new Intent(context, ListActivity.class);
            intent.putExtra("categoryname", decodeUnicodeEscapes(category.getName()));
            intent.putExtra("categoryid", category.getCategoryId());
            intent.putExtra("categorydesc", decodeUnicodeEscapes(category.getDescription()));
        } else {
            intent = new Intent(context, ActionButtonWebview.class);
            addCategoryExtrasByOpenCode(intent, category.getCategoryId(), 2, false);
        }
        startActivitySafely(context, intent, false);
    }

    /**
     * Opens the category screen of a micro-app whose package was just unzipped.
     */
    public static void startCategoryScreen(Activity activity, CategoryVO folder, CategoryVO category, boolean isLocalView,
                                           String parentId, String catId, String url) {
        Intent intent = new Intent(activity, ActionButtonWebview.class);
        addCategoryExtrasByOpenCode(intent, catId, 2, isLocalView);
        intent.putExtra("folderCategoryId", folder == null ? parentId : folder.getCategoryId());
        intent.putExtra("url", url);
        startActivitySafely(activity, intent, false);
    }

    /**
     * Opens ActionButtonWebview (the given class) for the micro-app of a notification.
     */
    public static void startActionButtonScreen(Context context, Class<?> cls, String appId, String notiId, Intent src) {
        Intent intent = new Intent(context, cls);
        if (src != null && src.getExtras() != null) intent.putExtras(src.getExtras());
        addCategoryExtrasByOpenCode(intent, appId, 2, false);
        intent.putExtra("notid", notiId);
        startActivitySafely(context, intent, false);
    }

    /**
     * Copies the push notification's extras onto the intent of the next screen.
     */
    public static void putNotificationExtras(Context context, Intent target, Bundle extras) {
        if (extras != null) target.putExtras(extras);
        target.putExtra("notificationPage", true);
    }

    /**
     * Opens the inbox for a notification that names a content item (as HomePackageActivity does).
     */
    public static void handleNotificationIntent(Activity activity, Intent intent) {
        AppState.getInstance().setShareUrl("");
        AppState.getInstance().setSyncing(true);
        Intent inbox = new Intent(activity, ListActivity.class);
        inbox.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        inbox.putExtra("isInbox", true);
        putNotificationExtras(activity, inbox, intent.getExtras());
        startActivitySafely(activity, inbox, false);
        intent.removeExtra("notificationPage");
        LocalDataStore.getInstance().clearPendingInboxNotifications();
        LocalDataStore.getInstance().clearPendingNotifications();
        NotificationHelper.clearBadgeCount(activity);
    }

    /**
     * The banner URL opens on launch once the user has seen the home screen before.
     */
    public static boolean shouldShowBanner(Context context) {
        return FileUtils2.isUserSignedIn(context) && !showBannerOnLaunch;
    }

    public static String appendUidToUrl(String url, Context context) {
        String uid = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(context));
        return appendQueryParameter(url, "uid", uid);
    }

    public static String appendNotiIdToUrl(String url, String notificationId) {
        return appendQueryParameter(url, "notid", notificationId);
    }

    private static String appendQueryParameter(String url, String name, String value) {
        if (url == null) return null;
        return url + (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value == null ? "" : value);
    }

    /**
     * A text share chooser titled with the given title.
     */
    public static Intent buildShareIntent(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        return Intent.createChooser(send, title);
    }

    /**
     * Package of a browser that supports Custom Tabs (the default one first), null if none.
     */
    public static String getCustomTabsPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo def = pm.resolveActivity(view, 0);
        String defaultPkg = def == null || def.activityInfo == null ? null : def.activityInfo.packageName;
        ArrayList<String> supporting = new ArrayList<String>();
        for (ResolveInfo info : pm.queryIntentActivities(view, 0)) {
            Intent service = new Intent("android.support.customtabs.action.CustomTabsService");
            service.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(service, 0) != null) supporting.add(info.activityInfo.packageName);
        }
        if (supporting.isEmpty()) return null;
        return defaultPkg != null && supporting.contains(defaultPkg) ? defaultPkg : supporting.get(0);
    }

    /**
     * Finishes the other open screens tracked in AppState.
     */
    public static void finishAllActivities(Activity activity) {
        ArrayList<Activity> open = new ArrayList<Activity>();
        open.addAll(AppState.getInstance().getForegroundActivities());
        open.addAll(AppState.getInstance().getBackgroundActivities());
        for (Activity other : open) {
            if (other != null && other != activity) other.finish();
        }
    }

    /**
     * Signs the user out: the stored user data goes, the install is marked signed out and the
     * login screen opens as a new task. When the server deactivated the account, the "Deactivated"
     * notice (type 18, OK closes the app) is shown instead.
     */
    public static void logOutUser(Context context, boolean fromServer) {
        LocalDataStore.getInstance().clearAllData(context);
        AppState.getInstance().setUserId(null);
        FileUtils2.setUserSignedIn(context, false);
        if (fromServer && AppState.getInstance().isOfferShown()) {
            NotificationHelper.sendNotification(context, context.getResources().getString(R.string.Deactivated),
                    context.getResources().getString(R.string.user_account_deactivated), 18, 0, false, "");
            return;
        }
        Intent login = new Intent(context, DronaLoginActivity.class);
        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivitySafely(context, login, false);
    }

    // -- notifications --

    // Notification-enabler prompt: shown once (dialogShown) and counted (enablerCheckCount, kept in
    // NotificationPrefs); the last push notification id (also kept in NotificationPrefs).
    public static boolean dialogShown;
    public static int enablerCheckCount;
    public static int pushNotificationId;
    // VideoScreenActivity goes home once when it closes (set by no caller in the tree), and the
    // MPIN screen was opened from a "zip downloaded" notification.
    public static boolean fcmRegistered;
    public static boolean fromLocalZipNotification;

    /**
     * Keeps a system notification (upgrade, low memory) among the stored notifications under its
     * type, where the launch checks find it; update replaces an equal stored one.
     */
    public static void showNotification(String description, int type, String message, boolean update, int id) {
        NotificationsVO vo = new NotificationsVO();
        vo.setId(String.valueOf(type));
        vo.setDesc(description);
        LocalDataStore.getInstance().saveNotification(vo, update);
        logWithLevel("i", "Notification " + type, message);
    }

    /**
     * Removes the app's notifications from the status bar and resets the launcher badge.
     */
    public static void clearNotifications(Activity activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
        NotificationHelper.clearBadgeCount(activity);
    }

    /**
     * Gets the push token and registers it with the server if it changed.
     */
    public static void registerFcmToken(final Activity activity) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                sendRegistrationIdIfChanged(activity.getApplicationContext(), result.getToken());
            }
        });
    }

    /**
     * Posts a new push token to the server (RegisterPushToken.aspx); the task stores it on success.
     */
    public static void sendRegistrationIdIfChanged(Context context, String token) {
        if (token == null || token.length() == 0) return;
        String stored = LocalDataStore.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(context));
        if (!token.equals(stored)) {
            new JsonServices(context).loadContent(context, token);
        }
    }

    /**
     * A signed-out install keeps no push token: the stored registration id is dropped.
     */
    public static void unregisterFromFcm(Context context) {
        LocalDataStore.getInstance().updateColumn(AppState.getInstance().getDeviceId(context), "", "user_id_table",
                "registration_id", "device_id");
    }

    // -- workers and scheduling --

    private static final String PUSH_WORK_NAME = "notification_worker";

    /**
     * With the auto push service on, a periodic NotificationWorker keeps the push service running.
     */
    public static void scheduleNotificationWorker(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("enable_auto_push_service_check_pref", Context.MODE_PRIVATE);
        if (!isAutoPushServiceEnabled(prefs)) return;
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(NotificationWorker.class, 15, TimeUnit.MINUTES).build();
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(PUSH_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, work);
    }

    public static void startPushService(Context context) {
        try {
            ContextCompat.startForegroundService(context, new Intent(context, ForegroundServiceForPushNotification.class));
        } catch (Exception e) {
            logException(e, "startPushService", "Utils");
        }
        scheduleNotificationWorker(context);
    }

    public static void stopPushService() {
        Context ctx = ApplicationController.getAppContext();
        if (ctx == null) return;
        WorkManager.getInstance(ctx).cancelUniqueWork(PUSH_WORK_NAME);
        ctx.stopService(new Intent(ctx, ForegroundServiceForPushNotification.class));
    }

    /**
     * Saves the app meta to the database off the UI thread (InsertInDataBaseService).
     */
    public static void startDataInsertService(Context context, MetaVO meta) {
        if (meta != null) AppState.getInstance().setMeta(meta);
        context.startService(new Intent(context, InsertInDataBaseService.class));
    }

    // -- permissions --

    /**
     * Whether external storage may be written; asks for it when not.
     */
    public static boolean hasStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        return false;
    }

    // -- downloads and sign-in tasks --

    /**
     * The knowledge base is fetched only for a signed-in user with a network.
     */
    public static boolean canFetchKnowledgeBase(Context context) {
        return FileUtils2.isUserSignedIn(context) && isNetworkAvailable(context);
    }

    /**
     * Queues a content download; the first argument is the chunk index to resume from, or the URL.
     */
    public static void startDownload(String urlOrChunk, String cid, DataVO vo, Context context, FileDownloadListener listener, int batch) {
        String url = urlOrChunk;
        int resumeFrom = 0;
        if (urlOrChunk != null && urlOrChunk.matches("-?\\d+")) {
            resumeFrom = Integer.parseInt(urlOrChunk);
            url = vo != null && "audio".equalsIgnoreCase(vo.getType()) ? vo.getAudioUrl() : vo == null ? null : vo.getContentUrl();
        }
        new DownloadQueue(context).enqueue(listener, cid, resumeFrom, url, vo, batch);
    }

    /**
     * Queues a micro-app package (zip) download under its key; priority 1 high, 2 low, 3 current.
     */
    public static void startFileDownload(String url, String key, String path, Context context, FileDownloadListener listener, int priority) {
        new DownloadQueue(context).enqueue(listener, key, 0, url, null, priority);
    }

    /**
     * A finished download (100): its progress is stored, a micro-app package ("cat...") goes to
     * unzipping, and the lists refresh.
     */
    public static void processDownloadComplete(Context context, int progress, String key) {
        if (progress != 100 || key == null) return;
        LocalDataStore.getInstance().updateDownloadProgress(key, "100", "false");
        if (key.startsWith("cat")) {
            Bundle bundle = new Bundle();
            bundle.putString("cid", key);
            sendLocalBroadcast("Action_Start_Unzip_Package", context, bundle);
        }
        sendLocalBroadcast("refresh_view", context, null);
    }

    /**
     * Fetches a gallery image through the caller's loader into the image cache the gallery reads
     * (files/dhq/Images/ListImages/&lt;image id&gt;.png), so the gallery shows it offline.
     */
    public static void downloadGalleryImage(Context context, GalleryImagesVO img, DataVO vo, int pageId, ImageLoader loader) {
        loader.setDataVO(vo);
        loader.enqueueLoad(new ImageThumbLayout(context), img.getId(), img.getImage_url(), img.getIndex(), 0, 0, pageId, false, 0, true, false, "/ListImages");
    }

    /**
     * Fetches a slide's image through the caller's loader into the image cache the slides read
     * (files/dhq/Images/ListImages/&lt;cid&gt;_&lt;slide id&gt;.png); once the deck's last slide is in,
     * the loader stores the deck (ImageLoadTask).
     */
    public static void downloadSlideImage(Context context, SlidesVO slide, DataVO vo, int pageId, ImageLoader loader) {
        loader.setDataVO(vo);
        loader.enqueueLoad(new ImageThumbLayout(context), vo.getCid() + "_" + slide.getId(), slide.getSlideImageUrl(),
                vo.get_slideList().indexOf(slide), 0, 0, pageId, false, 0, true, false, "/ListImages");
    }

    /**
     * Signs in with the payload (an OAuth/JWT payload or a password) in RegisterViaTask.
     */
    public static void runTask(Context context, String email, JSONObject payload) {
        new RegisterViaTask(context, email, payload == null ? "" : payload.toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void runTaskWithView(Activity activity, String email, JSONObject payload, GifImageView progress) {
        new RegisterViaTask(activity, email, payload == null ? "" : payload.toString(), progress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // -- UI, dialogs and images --

    public static int scaleForDensity(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static String getTrimmedText(EditText editText) {
        return editText.getText() == null ? "" : editText.getText().toString().trim();
    }

    /**
     * Sets the height of the status-bar spacer view.
     */
    public static void setLayoutHeightToVisibleTop(Context context, View view, int height) {
        if (view == null || view.getLayoutParams() == null) return;
        view.getLayoutParams().height = height;
        view.requestLayout();
    }

    /**
     * Where the screen draws under a translucent status bar, the top bar grows by the status bar's
     * height so its content stays below it.
     */
    public static void adjustLayoutHeight(RelativeLayout topBar, Activity activity) {
        if (topBar == null) return;
        if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) return;
        int statusBar = AppUiUtils.getStatusBarHeightPx(activity);
        topBar.setPadding(topBar.getPaddingLeft(), topBar.getPaddingTop() + statusBar,
                topBar.getPaddingRight(), topBar.getPaddingBottom());
        if (topBar.getLayoutParams() != null && topBar.getLayoutParams().height > 0) {
            topBar.getLayoutParams().height += statusBar;
        }
    }

    /**
     * Colours the navigation bar; false where the colour is not a valid one.
     */
    public static boolean setNavigationBarColor(Activity activity, String hexColor) {
        try {
            activity.getWindow().setNavigationBarColor(Color.parseColor(hexColor.startsWith("#") ? hexColor : "#" + hexColor));
            return true;
        } catch (Exception e) {
            logException(e, "setNavigationBarColor", "Utils");
            return false;
        }
    }

    /**
     * The micro-app's tablet (or phone) orientation settings: only landscape or only portrait
     * locks the screen to it; both leave it free.
     */
    public static void lockOrientationForPlugin(Context context, CategoryVO category) {
        if (category == null || !(context instanceof Activity)) return;
        boolean tablet = context.getResources().getBoolean(R.bool.isTablet);
        boolean landscape = (tablet ? category.getIsTabletLandscape() : category.getIsPhoneLandscape()) == 1;
        boolean portrait = (tablet ? category.getIsTabletPortrait() : category.getIsPhonePortrait()) == 1;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        if (landscape && !portrait) orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        else if (portrait && !landscape) orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        ((Activity) context).setRequestedOrientation(orientation);
    }

    /**
     * Rows and columns of grid cells that fit the screen (at least one of each).
     */
    public static ArrayList<Integer> computeGridIndices(int screenWidth, int screenHeight, int cellWidth, int cellHeight) {
        ArrayList<Integer> size = new ArrayList<Integer>();
        size.add(Math.max(1, cellHeight <= 0 ? 1 : screenHeight / cellHeight));
        size.add(Math.max(1, cellWidth <= 0 ? 1 : screenWidth / cellWidth));
        return size;
    }

    public static void showMaterialDialog(Context context, int msgRes, int okRes, int titleRes, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context).title(titleRes).content(msgRes).positiveText(okRes).onPositive(callback).show();
    }

    /**
     * Before a home-screen shortcut is added, tells the user the launcher may need the shortcut
     * permission, unless they chose not to be told again.
     */
    public static void showHomePackageDialog(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences("showdialogforpermission", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dont_show_again", false) || !(context instanceof FragmentActivity)) return;
        final FragmentActivity activity = (FragmentActivity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShortcutPermissionDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "shortcut_permission");
            }
        });
    }

    /**
     * The image file decoded, or null when it is missing or not an image.
     */
    public static Bitmap loadBitmapFromFile(File file) {
        if (file == null || !file.isFile()) return null;
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * The first image file of the folder (by name) decoded, or null.
     */
    public static Bitmap loadFirstBitmap(File dir) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return null;
        Arrays.sort(files);
        for (File f : files) {
            Bitmap b = loadBitmapFromFile(f);
            if (b != null) return b;
        }
        return null;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its proportions.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height, int sourceWidth, int sourceHeight) {
        return resizeBitmapWithType(bitmap, width, height, sourceWidth, sourceHeight, BitmapSizeHelper.ScalingLogic.FIT.ordinal());
    }

    /**
     * Scales the bitmap to width x height by the type: CROP fills the box and cuts the overflow
     * from the middle, every other type fits the whole image inside the box.
     */
    public static Bitmap resizeBitmapWithType(Bitmap bitmap, int width, int height, int sourceWidth, int sourceHeight, int typeIndex) {
        if (bitmap == null || width <= 0 || sourceWidth <= 0 || sourceHeight <= 0) return bitmap;
        if (height <= 0) height = Math.max(1, width * sourceHeight / sourceWidth);
        if (typeIndex == BitmapSizeHelper.ScalingLogic.CROP.ordinal()) {
            float scale = Math.max((float) width / sourceWidth, (float) height / sourceHeight);
            int cropW = Math.round(width / scale), cropH = Math.round(height / scale);
            Rect src = new Rect((sourceWidth - cropW) / 2, (sourceHeight - cropH) / 2, (sourceWidth + cropW) / 2, (sourceHeight + cropH) / 2);
            Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(out).drawBitmap(bitmap, src, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
            return out;
        }
        float scale = Math.min((float) width / sourceWidth, (float) height / sourceHeight);
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(sourceWidth * scale)), Math.max(1, Math.round(sourceHeight * scale)), true);
    }

    /**
     * Scales the bitmap to the target height, keeping its proportions.
     */
    public static Bitmap fitBitmapToHeight(Bitmap bitmap, int width, int height, int sourceWidth, int sourceHeight, int typeIndex) {
        if (bitmap == null || height <= 0 || sourceHeight <= 0) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, sourceWidth * height / sourceHeight), height, true);
    }

    /**
     * The bitmap cut to the largest centred circle.
     */
    public static Bitmap cropBitmapToCircle(Bitmap src) {
        if (src == null) return null;
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - size) / 2, top = (src.getHeight() - size) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return out;
    }

    /**
     * A blurred copy of the bitmap (box blur of radius 8 on a quarter-size copy).
     */
    public static Bitmap blurBitmap(Context context, Bitmap src) {
        if (src == null) return null;
        int w = Math.max(1, src.getWidth() / 4), h = Math.max(1, src.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        int[] out = new int[w * h];
        int r = 8;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, red = 0, g = 0, bl = 0, n = 0;
                for (int dy = -r; dy <= r; dy += 2) {
                    int yy = Math.min(h - 1, Math.max(0, y + dy));
                    for (int dx = -r; dx <= r; dx += 2) {
                        int c = px[yy * w + Math.min(w - 1, Math.max(0, x + dx))];
                        a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; bl += c & 0xff; n++;
                    }
                }
                out[y * w + x] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (bl / n);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
        return Bitmap.createScaledBitmap(blurred, src.getWidth(), src.getHeight(), true);
    }

    private static File dhqDir(Context context, String relDir) {
        File base = isExternalStorageMounted() ? new File(AppConfig.externalStorageDir + "/dhq")
                : new File(context.getFilesDir() + "/dhq");
        return relDir == null || relDir.length() == 0 ? base : new File(base, relDir);
    }

    /**
     * Downloads the URL into the file; false on any failure.
     */
    private static boolean downloadToFile(String url, File target) {
        if (url == null || url.length() == 0 || !url.startsWith("http")) return false;
        Response response = null;
        try {
            response = getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            if (!response.isSuccessful() || response.body() == null) return false;
            target.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(target);
            out.write(response.body().bytes());
            out.close();
            return true;
        } catch (Exception e) {
            logException(e, "downloadToFile", "Utils");
            return false;
        } finally {
            if (response != null) response.close();
        }
    }

    /**
     * The image from the disk cache (files/dhq/Images&lt;innerFolder&gt;/&lt;id&gt;.png, where the
     * screens read it, e.g. a slide's picture for the zoom), downloaded into it first when missing.
     * Runs on the image loader's worker thread.
     */
    public static Bitmap loadCachedImage(String url, String id, Context context, int typeIndex, String innerFolder) {
        String name = id != null && id.length() > 0 ? id : getFileNameWithoutExtension(url);
        File file = new File(context.getFilesDir() + "/dhq/Images" + (innerFolder == null ? "" : innerFolder), name + ".png");
        if (!file.exists() && !downloadToFile(url, file)) return null;
        return loadBitmapFromFile(file);
    }

    /**
     * Downloads the image into the file and shows it in the thumb view.
     */
    public static void loadImageIntoThumbLayout(final String url, final Activity activity, final File target, final ImageThumbLayout view) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (!downloadToFile(url, target)) return;
                final Bitmap bitmap = loadBitmapFromFile(target);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) view.setImageBitmap(bitmap);
                        view.setPath(target.getAbsolutePath());
                    }
                });
            }
        });
    }

    /**
     * Downloads the user's new profile image to where the profile screen reads it, then tells the
     * screens ("profileImageUpdate").
     */
    public static void loadImage(final Activity activity, final String url) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(activity))
                            + AppState.getInstance().getMeta().getUserVO().getName() + ".jpeg";
                    if (downloadToFile(url, new File(dhqDir(activity, "Images/ProfileImages"), name))) {
                        sendLocalBroadcast("profileImageUpdate", activity, null);
                    }
                } catch (Exception e) {
                    logException(e, "loadImage", "Utils");
                }
            }
        });
    }

    /**
     * Loads the image (a file path, a file URI or a content URI) scaled down to fit width x height
     * (either may be 0: then only the other one limits it; both 0 keep the size; it is never
     * enlarged). Null when it is no image.
     */
    public static Bitmap loadScaledBitmap(Context context, String path, int width, int height) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeBitmap(context, path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null;
        float scale = 1f;
        if (width > 0) scale = Math.min(scale, width / (float) bounds.outWidth);
        if (height > 0) scale = Math.min(scale, height / (float) bounds.outHeight);
        int targetWidth = Math.max(1, Math.round(bounds.outWidth * scale));
        int targetHeight = Math.max(1, Math.round(bounds.outHeight * scale));
        // Decodes at the largest power-of-two reduction that still covers the target.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= targetWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= targetHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = decodeBitmap(context, path, options);
        if (decoded == null || (decoded.getWidth() == targetWidth && decoded.getHeight() == targetHeight)) return decoded;
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, targetWidth, targetHeight, true);
        decoded.recycle();
        return scaled;
    }

    private static Bitmap decodeBitmap(Context context, String path, BitmapFactory.Options options) throws IOException {
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null || uri.getScheme().equals("file")) {
            return BitmapFactory.decodeFile(uri.getScheme() == null ? path : uri.getPath(), options);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) in.close();
        }
    }

    /**
     * Loads the picked image (a file path, or a content or file URI) scaled to fit the crop view
     * and shows it.
     */
    public static void loadImageIntoCropView(String uri, Activity activity, CropImageView cropImageView, Object unused, int width, int height, ProgressBar progressBar) {
        try {
            Bitmap bitmap = loadScaledBitmap(activity, uri, width, height);
            if (bitmap != null) cropImageView.setImageBitmap(bitmap);
        } catch (Exception e) {
            logException(e, "loadImageIntoCropView", "Utils");
        } finally {
            if (progressBar != null) progressBar.setVisibility(View.GONE);
        }
    }

}
