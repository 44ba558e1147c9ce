package com.cysaro.dronalite.offlinesync;

import app.db.LocalDataStore;
import com.cysaro.dronalite.vo.OfflineSyncVO;

import java.util.ArrayList;
import java.util.HashMap;

public class OfflineSyncManager {

    /**
     * Created lazily, and getInstance is synchronized so only one instance is built.
     */
    private static OfflineSyncManager instance;

    public static synchronized OfflineSyncManager getInstance() {
        if (instance == null){
            instance = new OfflineSyncManager();
        }
        return instance;
    }

    private OfflineSyncManager() {

    }

    /**
     * Groups the pending sync requests by micro application id and enqueues
     * one runnable per micro application
     *
     * @return true if any request was enqueued
     */
    public boolean enqueueOfflineSync(String microAppId, Object lock) {

        String selectionForAll = "is_complete = ? AND is_delete = ?";

        // Loads only rows whose is_complete and is_delete flags are both "0".
        String[] selectionArgsForAll = {"0", "0"};  // 0 means false, do not delete otherwise.

        // load all pending sync queue items and parse them.
        ArrayList<OfflineSyncVO> lRequestArray = LocalDataStore.getInstance().getOfflineSyncRequests(selectionForAll, selectionArgsForAll);

        // mainList and microAppIdList run in parallel: index i of both belongs to one micro app.
        // Each mainList entry is [idList, groupMap].
        ArrayList<ArrayList> mainList = new ArrayList<>();
        ArrayList<String> microAppIdList = new ArrayList<>();

        // iterate and separate them.
        for (int i = 0; i < lRequestArray.size(); i++) {

            OfflineSyncVO info = lRequestArray.get(i);

            String requestId = "" + info.getRequestID();

            String groupId = info.getGroupId();

            String mId = info.getMicroAppId();

            ArrayList idList;
            HashMap groupMap;

            // if we are getting a new micro application id, then we will get a new list.
            if (microAppIdList.contains(mId)) {

                int index = microAppIdList.indexOf(mId);

                ArrayList combinedList = mainList.get(index);

                // settings the array according to index.
                idList = (ArrayList) combinedList.get(0);
                groupMap = (HashMap) combinedList.get(1);
            } else {
                // creating each group array of same micro app id container list.
                ArrayList combinedList = new ArrayList();

                idList = new ArrayList();
                groupMap = new HashMap();

                combinedList.add(idList);
                combinedList.add(groupMap);

                // Adding single value in micro app id list.
                microAppIdList.add(mId);

                // Adding single value in combined list.
                mainList.add(combinedList);
            }

            // if request has group id then we will store it otherwise individual id will be added.
            if (groupId != null && groupId.length() > 0) {
                ArrayList groupChain = null;
                if (groupMap.containsKey(groupId)) {
                    Object group = groupMap.get(groupId);

                    if (group != null && group instanceof ArrayList) {
                        groupChain = (ArrayList) groupMap.get(groupId);
                    }
                }

                if (groupChain == null) {
                    groupChain = new ArrayList();
                }

                groupChain.add(info);

                // idList keeps first-seen order and lists each group only once.
                if (!idList.contains(groupId)) {
                    idList.add(groupId);
                }

                groupMap.put(groupId, groupChain);
            } else {

                // add request id using strings.
                idList.add(requestId);
                groupMap.put(requestId, info);
            }
        }


        if (mainList != null && mainList.size() > 0) {

            for (int i = 0; i < mainList.size(); i++) {

                ArrayList eachGroup = mainList.get(i);
                String mAppId = microAppIdList.get(i);

                OfflineSyncRunnable runnable = new OfflineSyncRunnable(mAppId,eachGroup);

                // The same monitor is set for every runnable enqueued by this call.
                OfflineSyncManager2.getInstance().setMonitor(lock);

                // The id match ignores case. A null microAppId sends every micro app to the
                // background.
                if (microAppId != null && mAppId != null && microAppId.equalsIgnoreCase(mAppId)){
                    // if it is same foreground id put it in foreground
                    OfflineSyncManager2.getInstance().enqueueForeground(runnable);
                }

                else{
                    // enqueue in background.
                    OfflineSyncManager2.getInstance().enqueueBackground(runnable);
                }
            }

            // True means at least one runnable was enqueued and the caller may wait on the lock.
            return true;
        }

        return false;
    }

    /**
     * get pending sync requests for given micro application id.
     *
     * @param microAppId micro application id whose requests are loaded
     * @return a list holding the id list and the map of ids to requests
     */
    public ArrayList getPendingSyncs(String microAppId) {

        String selectionForAll = "micro_app_id = ? AND is_complete = ?AND is_delete = ?";

        String[] selectionArgsForAll = {microAppId, "0", "0"};  // 0 means false, do not delete otherwise.

        // load all pending sync queue items and parse them.
        ArrayList<OfflineSyncVO> lRequestArray = LocalDataStore.getInstance().getOfflineSyncRequests(selectionForAll,selectionArgsForAll);

        ArrayList idList = new ArrayList();
        HashMap groupMap = new HashMap();

        // iterate and separate them.
        for (int i = 0; i < lRequestArray.size(); i++) {

            OfflineSyncVO info = lRequestArray.get(i);

            String requestId = "" + info.getRequestID();

            String groupId = info.getGroupId();

            // if request has group id then we will store it otherwise individual id will be added.
            if (groupId != null && groupId.length() > 0) {
                ArrayList groupChain = null;
                if (groupMap.containsKey(groupId)) {
                    Object group = groupMap.get(groupId);

                    if (group != null && group instanceof ArrayList) {
                        groupChain = (ArrayList) groupMap.get(groupId);
                    }
                }

                if (groupChain == null) {
                    groupChain = new ArrayList();
                }

                groupChain.add(info);

                if (!idList.contains(groupId)) {
                    idList.add(groupId);
                }

                groupMap.put(groupId, groupChain);
            } else {

                // add request id using strings.
                idList.add(requestId);
                groupMap.put(requestId, info);
            }
        }

        // Same shape as one mainList entry, [idList, groupMap]. With no rows, both are empty.
        ArrayList returnValue = new ArrayList();

        returnValue.add(idList);
        returnValue.add(groupMap);

        return returnValue;

    }

}
