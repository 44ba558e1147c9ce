/*
 * Purges cached PDFs whose stored time has expired, off the main thread. Each preference key is
 * used as a PDF file name and as a LocalDataStore id, and its value is a time string. When
 * Utils.getElapsedTime reports more than the fixed limit, the PDF is deleted from both the
 * external and internal PDF directories, its LocalDataStore entry is removed, and the key is
 * dropped from the preferences.
 */
package app.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cysaro.dronalite.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import app.db.LocalDataStore;
import app.storage.AppConfig;

public class ClearExpiredCacheTask extends AsyncTask<Void, Void, Void> {

    Context context;
    SharedPreferences prefs;

    public ClearExpiredCacheTask(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Map<String, ?> keys = prefs.getAll();
            ArrayList<String> list = new ArrayList<>();

            String currentTime;
            for (Map.Entry<String, ?> entry : keys.entrySet()) {

                currentTime = entry.getValue().toString();
                //get difference between current time and time stored in sharedpreferences
                long downloadTimeInPreference = Utils.getElapsedTime(context, currentTime, -1L);
                if (downloadTimeInPreference > 172800000L) {
                    //if expired, delete the pdf corresponding to the key
                    try {
                        File file = new File(AppConfig.externalStorageDir + "/dhq/PDF/" + (String) entry.getKey() + ".pdf");
                        if (file.exists()) {
                            Utils.deleteFile(file);
                        }
                        file = new File(context.getFilesDir() + "/dhq/PDF/" + (String) entry.getKey() + ".pdf");
                        if (file.exists()) {
                            Utils.deleteFile(file);
                        }
                        LocalDataStore.getInstance().deleteEntry((String) entry.getKey(), "data", "_cid");
                    } catch (Exception e) {
                    }
                    // The key is queued for removal even when a deletion above threw, because that
                    // catch swallows the error.
                    list.add(entry.getKey());

                }
            }
            // Keys are removed only after the loop, through one editor, with apply called once per
            // key; nothing is removed if the loop threw.
            SharedPreferences.Editor editor = prefs.edit();
            for (int i = 0; i < list.size(); i++) {
                editor.remove(list.get(i));
                editor.apply();
            }
        } catch (Exception e) {
            Utils.logException(e, "doInBackground", ClearExpiredCacheTask.class.getSimpleName());

        }
        return null;
    }
}
