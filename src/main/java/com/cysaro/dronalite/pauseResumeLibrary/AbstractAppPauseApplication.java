package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Application;

/**
 * Application base that counts the activities in use. Each activity calls beginUse from onStart
 * and endUse from onStop, so the count is the number of started activities: onFirstActive runs
 * when it goes from 0 to 1 (the app comes to the foreground) and onAllInactive when it goes from
 * 1 to 0 (the app leaves it).
 */
public abstract class AbstractAppPauseApplication extends Application {

    private int activitiesInUse = 0;

    public void beginUse() {
        activitiesInUse++;
        if (activitiesInUse == 1) {
            onFirstActive();
        }
    }

    public void endUse() {
        // An endUse without a matching beginUse leaves the count at 0 and reports nothing.
        if (activitiesInUse == 0) {
            return;
        }
        activitiesInUse--;
        if (activitiesInUse == 0) {
            onAllInactive();
        }
    }

    protected abstract void onFirstActive();

    protected abstract void onAllInactive();
}
