package org.apache.cordova.upshot.animpush;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public class UpshotEnhancedPushUtils {
	//Method to fetch the application/push-notification small icon from the manifest file
    public static int getApplicationIcon(Context context) {
    	 
    	// Stays 0 when the package lookup fails, so callers must handle a zero icon id.
    	int icon = 0;	
    	PackageManager pkgMgr = context.getPackageManager();
	    ApplicationInfo ai;
		try {
			ai = pkgMgr.getApplicationInfo(context.getPackageName(), 0);
			icon = ai.icon;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return icon;
    }

	//Generates the relevant notification ID for showing Image/GIF push notifications.
    public static int getIdFromTimestamp(){
    	
    	// The result is the millisecond timestamp reduced modulo Integer.MAX_VALUE, so
    	// pushes arriving at different milliseconds get different ids.
    	int id = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    	return id;
    }
    
    //Returns the label of the application
    public static String getApplicationLabel(Context context)
    {
    	ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        String applicationLabel = packageManager.getApplicationLabel(applicationInfo).toString();
        
        return applicationLabel;
    } 
    
    /**
     * Function to fetch the notification title from the bundle data.
     */
    public static String getTitle(Bundle data, Context context) {
        String defaultTitle = getApplicationLabel(context);
        String title = defaultTitle;
        // An absent or empty title falls back to the application label.
        if (data.containsKey("title") && !TextUtils.isEmpty(data.getString("title"))) {
            title = data.getString("title");
        }
        return title;
    }
    
    //Generates pending intent for the delete event of notifications.
	public static PendingIntent getPendingIntent(String action, int notificationId, Context context){
		Intent intent = new Intent(context, UpshotGifNotificationDeleteReceiver.class);
		//Setting the unique global values to the intent to overwrite the same between intents
		intent.setAction(action);
		intent.putExtra("gifNotificationId", notificationId);
		// The notification id is the request code. FLAG_CANCEL_CURRENT replaces any earlier
		// matching intent, so the receiver sees this id extra.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
}
