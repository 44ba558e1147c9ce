package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.Utils.Utils;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The offline-limit alarm. While the device stays offline, the alarm set for the offline period
 * comes here, and the period is checked again against today's date, as BackGroundContentReciever
 * checks it when no alarm is pending.
 */
public class AlarmReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            EncryptedDbHelper.getInstance(context);
            String lastOfflineDay = LocalDataStore.getInstance().getLastOfflineDay();
            // Nothing recorded means the device came back online; a stored "9" skips the check,
            // as in BackGroundContentReciever.
            if (!lastOfflineDay.equals("") && !lastOfflineDay.equalsIgnoreCase("9")) {
                SimpleDateFormat dateFormat = new SimpleDateFormat(context.getResources().getString(R.string.standard_date_format));
                Utils.getDateDifference(lastOfflineDay, dateFormat.format(new Date()), context);
            }
        } catch (Exception e) {
            Utils.logException(e, "onReceive", "AlarmReciever");
        }
    }
}
