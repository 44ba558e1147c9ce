/*
 * An IntentService that saves the metadata currently held by AppState into LocalDataStore on a
 * worker thread, one intent at a time.
 */
package com.cysaro.dronalite.services;

import android.app.IntentService;
import android.content.Intent;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;

import app.db.LocalDataStore;

public class InsertInDataBaseService  extends IntentService {
    public InsertInDataBaseService() {
        super(InsertInDataBaseService.class.getName());
        // With redelivery on, an intent whose handling was cut short by a process kill is
        // delivered again, so the save is retried.
        setIntentRedelivery(true);
    }


    @Override
    protected void onHandleIntent( Intent intent) {
        try {
            LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
        } catch (Exception e) {
            Utils.logWithLevel("e", "InsertInDataBaseService","onHandleIntent");
        }
    }
}
