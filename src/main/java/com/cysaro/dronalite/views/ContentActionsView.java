/*
 * Builds the action popup shown in a dialog for one content item, which is either a download
 * (DataVO) or an upload (UploadedVO), and routes its button taps to the screen that opened it.
 * buildView inflates the layout, sets the title text and the button labels from the item's
 * download or upload state and from uploadStatus, and binds the buttons to this object. onClick
 * then picks a host method by which item is set and whether uploadStatus is null, and usually
 * dismisses the dialog. buildView must run before getRootView returns a view and before any tap
 * can arrive.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.SyncStateHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;

import app.helpers.ClickBinder;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentActionsView implements View.OnClickListener{

    private Activity activity;
    private RelativeLayout resumeLayout,likeLayout,closeLayout,cancelLayout,openLayout;
    /**
     * Held as Observable but cast in onClick to a concrete screen: DownloadManagerView when a
     * DataVO is set, InProgressView for an upload with null status, otherwise UploadedContentsView
     * or UploadTabsView.
     */
    private Observable host;
    private RelativeLayout topBarLayout;
    private Typeface lightTypeface,boldTypeface;
    private View rootView;
    private TextView openTextView, resumeTextView, cancelTextView, messageView;
    int screenHeight,screenWidth;
    Dialog dialog;
    private DataVO dataVo;
    private UploadedVO uploadedVo;
    /**
     * Null means an in-progress upload; "sent" or "sent_but_failed", compared ignoring case,
     * relabels the buttons and sends taps to the finished-upload screens.
     */
    private String uploadStatus;

    public ContentActionsView(Activity activity, Observable host, Dialog dialog, DataVO dataVo, UploadedVO uploadedVo, String uploadStatus)
    {
        this.activity = activity;
        this.dialog = dialog;
        this.host = host;

        this.lightTypeface = Typeface.createFromAsset(activity.getAssets(),"roboto_light.ttf");
        this.boldTypeface = Typeface.createFromAsset(activity.getAssets(),"robotocondensedbold.ttf");
        this.dataVo =dataVo;
        this.uploadedVo = uploadedVo;
        this.uploadStatus = uploadStatus;

    }
    /**
     * The layout resource must contain every id looked up below, because each result is used
     * without a null check.
     */
    public void buildView(int layout)
    {
        boolean isActive=false;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        rootView =   (RelativeLayout)inflater.inflate(layout,null);

        topBarLayout = (RelativeLayout)rootView.findViewById(R.id.topBar);
        likeLayout = (RelativeLayout)rootView.findViewById(R.id.likeSection);
        closeLayout = (RelativeLayout)rootView.findViewById(R.id.close_Section);

        Display display = activity.getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        messageView = (TextView)rootView.findViewById(R.id.message);
        openTextView = (TextView)rootView.findViewById(R.id.openText);
        resumeTextView = (TextView)rootView.findViewById(R.id.resumeText);
        cancelTextView = (TextView)rootView.findViewById(R.id.cancelText);

        resumeLayout = (RelativeLayout)rootView.findViewById(R.id.resume);
        cancelLayout = (RelativeLayout)rootView.findViewById(R.id.cancel);
        openLayout = (RelativeLayout)rootView.findViewById(R.id.open);

        closeLayout.setBackgroundResource(R.drawable.button_pressed);

        // dataVo is tested first, so when both items are given the download branch wins and the
        // upload is ignored here and in onClick.
        if(dataVo != null){
            messageView.setText(Utils.decodeUnicodeEscapes(dataVo.getTitle()));
            isActive = LocalDataStore.getInstance().isVideoDownloading(dataVo.getCid());
        }else if(uploadedVo != null)
        {
            // The upload's stored JSON is parsed and data.title is read; on bad JSON the error is
            // logged, the message keeps the layout's text, and the state and cancel label below
            // are still set.
            try {
                JSONObject jsonObject = new JSONObject(uploadedVo.getJsonObject());
                messageView.setText(jsonObject.getJSONObject("data").getString("title"));
            }catch (JSONException e) {
                Utils.logException(e, "", "");
            }
            isActive = uploadedVo.isUploading();
            cancelTextView.setText("  "+activity.getResources().getString(R.string.cancel_upload)+"  ");
        }

        // The resume button reads pause while the item is downloading or uploading, and resume
        // otherwise.
        if(isActive)
        {
            resumeTextView.setText(activity.getResources().getString(R.string.pause));
        }
        else {
            resumeTextView.setText(activity.getResources().getString(R.string.resume));
        }

        // Applied after the pause/resume choice so it overrides it: for example "SENT" gives
        // forward and delete, "sent_but_failed" gives retry and delete, and any other non-null
        // value keeps pause or resume.
        if(uploadStatus != null) {
            if (uploadStatus.equalsIgnoreCase("sent")) {
                resumeTextView.setText(activity.getResources().getString(R.string.forward));
                cancelTextView.setText("  "+activity.getResources().getString(R.string.delete)+"  ");
            } else if (uploadStatus.equalsIgnoreCase("sent_but_failed")) {
                resumeTextView.setText(activity.getResources().getString(R.string.retry));
                cancelTextView.setText("  "+activity.getResources().getString(R.string.delete)+"  ");
            }
        }

        messageView.setTypeface(boldTypeface);
        resumeTextView.setTypeface(lightTypeface);
        cancelTextView.setTypeface(lightTypeface);
        openTextView.setTypeface(lightTypeface);

        // All four tappable areas share onClick; likeLayout and topBarLayout are looked up but get
        // no handler.
        ClickBinder.bind(resumeLayout, this);
        ClickBinder.bind(cancelLayout, this);
        ClickBinder.bind(openLayout, this);
        ClickBinder.bind(closeLayout, this);

        // Resume is forced visible only for types v, audio or pdf below 100 percent, for example a
        // pdf at 40; at 100, or for other types, the layout's own visibility stays.
        if(dataVo != null) {
            int percentage = LocalDataStore.getInstance().getDownloadPercentage(dataVo.getCid());
            if((dataVo.getType().equalsIgnoreCase("v") || dataVo.getType().equalsIgnoreCase("audio") || dataVo.getType().equalsIgnoreCase("pdf"))  && percentage < 100) {
                resumeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    public View getRootView(){
        return 	rootView;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            // Open acts only for downloads; with an upload the dialog stays open.
            case R.id.open:
                if(dataVo != null) {
                    ((DownloadManagerView) host).openContent(dataVo, true);
                    dialog.dismiss();
                }
                break;
            case R.id.resume:
                if(dataVo != null) {
                    // An item that is synced or still downloading is paused; any other is started.
                    if(SyncStateHelper.isSynced(dataVo.getCid()) || LocalDataStore.getInstance().isVideoDownloading(dataVo.getCid())){
                        ((DownloadManagerView)host).pauseDownload(dataVo);
                    }else{
                        ((DownloadManagerView)host).startDownload(dataVo);
                    }
                }else if(uploadedVo != null)
                {
                    // An upload with a live task is paused; one flagged as uploading without a
                    // task is reset to not uploading; otherwise it is resumed.
                    if(uploadStatus == null) {

                        if (AppState.getInstance().getTaskQueue().getActiveTasks().containsKey(uploadedVo.getCid())) {
                            ((InProgressView) host).pauseUpload(uploadedVo.getCid());
                        } else {
                            if (uploadedVo.isUploading()) {
                                ((InProgressView) host).markNotUploading(uploadedVo);
                            } else {
                                ((InProgressView) host).resumeUpload(uploadedVo);
                            }
                        }
                    }else{
                        // A host that is neither screen type gets no call, but the dialog is still
                        // dismissed below.
                        if(host instanceof UploadedContentsView)
                            ((UploadedContentsView) host).openUpload(uploadedVo);
                        else if(host instanceof UploadTabsView)
                            ((UploadTabsView) host).onItemAction(uploadedVo,uploadStatus);
                    }
                }
                // Runs in every resume case, including when neither item is set.
                dialog.dismiss();
                break;
            case R.id.cancel:
                if(dataVo != null) {
                    // Stopping a download needs a network; without one a toast is shown and the
                    // dialog still closes.
                    if (Utils.isNetworkAvailable(activity)) {
                        ((DownloadManagerView) host).stopDownload(dataVo);
                    } else {
                        Toast.makeText(activity, activity.getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                    }
                }else if(uploadedVo != null)
                {
                    // An in-progress upload is removed at once; a sent one goes to its screen's
                    // delete confirmation.
                    if(uploadStatus == null)
                        ((InProgressView) host).removeUpload(uploadedVo);
                    else{
                        if(host instanceof UploadedContentsView)
                            ((UploadedContentsView) host).confirmDelete(uploadedVo);
                        else if(host instanceof UploadTabsView)
                            ((UploadTabsView) host).confirmDelete(uploadedVo,uploadStatus);
                    }

                }
                dialog.dismiss();
                break;
            case R.id.close_Section:
                dialog.dismiss();
                break;
        }
    }
}
