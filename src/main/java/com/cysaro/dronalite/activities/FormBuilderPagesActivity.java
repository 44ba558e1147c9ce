/*
 * Shows a form built from the current content's controls as rows of a ListView, lets the user
 * answer them, and sends the answers as JSON or queues them when there is no network. FormAdapter
 * builds each row by control type and writes every answer straight into the shared FormBuilderVO
 * objects (answer map, subAns, grid rows), which isFormValid, buildResponseJson and clearAnswers
 * later read or reset. onCreate must run onLoadFailed, which looks up the views and installs the
 * adapter, before onLoadStarted binds the top bar clicks. A confirmation dialog starts
 * FormSubmitTask, and a Timer counts foreground seconds that are added to the content's watched
 * time.
 */
package com.cysaro.dronalite.activities;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity that also acts as the click listener for the top bar's back and submit sections; both
 * are bound through ClickBinder in onLoadStarted and told apart by view id in onClick.
 */
public class FormBuilderPagesActivity extends AbstractAppPauseActivity implements OnClickListener
{

    private static final String TAG                      = "FormBuilderPagesActivity";
    /**
     * Created in onCreate, registered on every onResume and unregistered in onDestroy; it finishes
     * the activity when the app-wide close action is broadcast.
     */
    private CloseReceiver       closeReceiver;
    private RelativeLayout      backSection;
    private RelativeLayout      submitSection;
    private TextView            categoryName;
    /**
     * Seconds counted by the Timer from applySecureFlag, one per tick; saveProgress adds it to the
     * content's slideWatchedTime, and onStop and clearAnswers set it back to 0 so the same seconds
     * are not added twice.
     */
    private long                watchedSeconds           = 0;

    private AppVO               appVO;
    /**
     * Made visible when a submission starts and hidden again in FormSubmitTask.onPostExecute; its
     * touch listener consumes every event, so the form underneath cannot be edited while a
     * submission runs.
     */
    private RelativeLayout      overlaySubmitting;
    private RelativeLayout      fullScreenOuter;

    /**
     * Replaced by a new MessageDialog on each showConfirmation call; the button handlers dismiss
     * whichever dialog this field holds when they are clicked.
     */
    private MessageDialog       confirmDialog;
    private LinearLayout        bottomBarButtons;
    private RelativeLayout      topBarSection;
    private RelativeLayout      topBar;
    private Typeface            robotoRegularFont;
    private Typeface            robotoLightFont;
    private Typeface            robotoCondensedLightFont;
    private Typeface            robotoCondensedBoldFont;
    private ImageThumbLayout    topBarLogo;

    private RelativeLayout      viewPagerSection;
    private TextView            submittingAnswersText;
    private TextView            submittingText;

    private RelativeLayout      contentLayout;
    private ImageView           moreOptions;
    private ImageView           backButton;
    private ListView            questionList;
    /**
     * Read once from topBarSection's layout params in onLoadFailed; it also sets backSection's
     * width, and FormAdapter shows the bottom submit layout only when it is above 0.
     */
    private int                 topBarHeight;
    private GifImageView progressBar;
    /**
     * Holds the list returned by getControl_list in onLoadFailed; most of the form code reads the
     * list again through AppState instead of this field.
     */
    private ArrayList<FormBuilderVO> controls;
    SharedPreferences           pauseResumePrefs;
    /**
     * Recreated on every onResume and cancelled in onPause, onStop and clearAnswers. Once created
     * it is not set back to null, so the save in onStop runs on every stop after the first resume.
     */
    private Timer               timer;
    int                         selectedPosition         = 0;
    /**
     * Only the latest submission task is kept; starting another one cancels this one first.
     */
    private FormSubmitTask      formSubmitTask           = null;
    /**
     * Tell the positive button of showConfirmation's dialog which action to take: close the
     * screen, start FormSubmitTask, or clear all answers.
     */
    private final int           REQUEST_EXIT             = 101;
    private final int           REQUEST_SUBMIT           = 102;
    private final int           REQUEST_RESET            = 103;
    Button submitButton;
    Button resetButton;
    /**
     * Set false by the dialog's positive button and true by its start-new button just before
     * FormSubmitTask starts; onPostExecute reads it to decide whether to open the up-next content.
     */
    private boolean			    submitAndOpenNext		 = false;

    /**
     * State handed from showPickerDialog to the date and time set listeners: the TextView to fill,
     * the Calendar to update, and the control index whose subAns receives the text.
     */
    private TextView pickerTarget;
    private Calendar pickerCalendar;
    private int pickerIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_survey_screen);

        EncryptedDbHelper.getInstance(this);
        closeReceiver = new CloseReceiver();

        appVO = AppState.getInstance().getMeta().getApplicationVO();

        AppUiUtils.applyStatusBarColor(this);

        // Only devices whose isTablet resource is true follow rotation; every other device stays
        // in portrait.
        if (getResources().getBoolean(R.bool.isTablet) == false)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.onLoadFailed();
        this.onLoadStarted();

    }

    /**
     * Looks up the views, loads the fonts, sizes the content area for the current orientation,
     * applies the dark header style, loads the top bar logo and installs the list adapter through
     * requestStoragePermission, in that order.
     */
    public void onLoadFailed()
    {
        ImageLoader loader = new ImageLoader(FormBuilderPagesActivity.this);

        // The four faces are loaded before the adapter is installed because FormAdapter applies
        // them to every row it builds.
        robotoLightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoCondensedBoldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        robotoRegularFont = Typeface.createFromAsset(getAssets(), "roboto_regular.ttf");
        robotoCondensedLightFont = Typeface.createFromAsset(getAssets(), "roboto_condensed_light.ttf");

        backSection = (RelativeLayout) findViewById(R.id.backSection);
        fullScreenOuter = (RelativeLayout) findViewById(R.id.m_fullScreen_outer_lay);
        topBarSection = (RelativeLayout) findViewById(R.id.topBarSection);
        topBar = (RelativeLayout) findViewById(R.id.topBar);
        bottomBarButtons = (LinearLayout) findViewById(R.id.bottomBarButtonContainer);
        submitSection = (RelativeLayout) findViewById(R.id.submitSection);
        viewPagerSection = (RelativeLayout) findViewById(R.id.quizViewpagerSection);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        categoryName = (TextView) findViewById(R.id.categoryname);
        submittingAnswersText = (TextView) findViewById(R.id.txtSubmittingYourAns);
        submittingText = (TextView) findViewById(R.id.txtSubmitting);
        questionList = (ListView) findViewById(R.id.listView);
        topBarLogo = (ImageThumbLayout) findViewById(R.id.topbarlogo);
        moreOptions = (ImageView) findViewById(R.id.moreOptions);
        backButton = (ImageView) findViewById(R.id.back);
        progressBar = (GifImageView) findViewById(R.id.progressbar);
        overlaySubmitting = (RelativeLayout) findViewById(R.id.overlaySubmitting);

        moreOptions.setVisibility(View.GONE);

        categoryName.setTypeface(robotoLightFont);
        submittingText.setTypeface(robotoLightFont);
        submittingAnswersText.setTypeface(robotoLightFont);

        controls = AppState.getInstance().getCurrentData().getControl_list();

        categoryName.setText(Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getTitle()));

        // The back section becomes a square whose side is the top bar's height.
        topBarHeight = topBarSection.getLayoutParams().height;
        LayoutParams backSectionParams = backSection.getLayoutParams();
        backSectionParams.width = topBarHeight;

        // In landscape the content area takes 70% of the display width through setLandscapeLayout;
        // in portrait it fills the parent in both directions.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setLandscapeLayout();
        }
        else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (!appVO.getHeaderColor().equals("") && !appVO.getHeaderColor().equalsIgnoreCase("null"))
        {
            appVO.getHeaderColor();
        }

        // A DARK header style switches to the white close icon and white title text; any other
        // style keeps the layout's defaults.
        if (appVO.getHeaderStyle().equalsIgnoreCase("DARK"))
        {
            backButton.setImageResource(R.drawable.close_white);
            categoryName.setTextColor(getResources().getColor(R.color.white));
        }

        // The form is shown only as a vertical list: the pager section and the bottom bar buttons
        // are hidden.
        viewPagerSection.setVisibility(View.GONE);
        questionList.setVisibility(View.VISIBLE);
        // The list is given the full display height in pixels, read from the default display.
        questionList.getLayoutParams().height = getWindowManager().getDefaultDisplay().getHeight();

        // Fills Selected_Index_To_Show and installs FormAdapter; it comes after the font and view
        // setup above because the rows use both.
        requestStoragePermission();
        loader.enqueueLoad(topBarLogo,
                Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()),
                AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo,
                false);

        bottomBarButtons.setVisibility(View.GONE);

        // Hides or shows the top bar as the list is dragged; see ListTouchHandler.
        touchHandler = new ListTouchHandler(this);
        questionList.setOnTouchListener(touchHandler);

        // Swallow touches while the submitting overlay is shown
        overlaySubmitting.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

    }

    /**
     * Copies each control's selected_index list into its Selected_Index_To_Show list, then
     * installs FormAdapter. getView consumes Selected_Index_To_Show for radio, checkbox, dropdown
     * and slider rows and clears or trims it afterwards, so those preset selections are applied
     * only the first time a row is bound after this call.
     */
    private void requestStoragePermission()
    {

        // The progress bar is shown and hidden within the same main-thread call, around the copy
        // below.
        progressBar.setVisibility(View.VISIBLE);

        // Clearing first keeps a repeated call from duplicating entries: a control whose
        // selected_index holds [2] ends with [2], not [2, 2].
        for (int i = 0; i < AppState.getInstance().getCurrentData().getControl_list().size(); i++)
        {
            AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_Index_To_Show().clear();
            for (int j = 0; j < AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_index().size(); j++)
            {
                AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_Index_To_Show()
                .add(AppState.getInstance().getCurrentData().getControl_list().get(i).getSelected_index().get(j));
            }

        }

        progressBar.setVisibility(View.GONE);

        questionList.setAdapter(new FormAdapter(AppState.getInstance().getCurrentData().getControl_list()));

    }

    /**
     * Binds the back and submit sections to this activity's onClick and gives both the
     * pressed-state background.
     */
    public void onLoadStarted()
    {
        ClickBinder.bind(backSection, this);
        ClickBinder.bind(submitSection, this);

        backSection.setBackgroundResource(R.drawable.button_pressed);
        submitSection.setBackgroundResource(R.drawable.button_pressed);

    }

    /**
     * Starts a new Timer that adds one to watchedSeconds every 1000 ms, with the first tick at
     * once. Called from onResume, with the cancel in onPause, so the count covers foreground time.
     * Example: about 30 seconds between resume and pause gives roughly 31, since the first tick
     * fires at 0 ms.
     */
    private void applySecureFlag()
    {
        try
        {
        	timer = new Timer();

            timer.scheduleAtFixedRate(new TimerTask()
            {

                @Override
                public void run()
                {
                    // Runs on the Timer's own background thread, not the main thread.
                    watchedSeconds++;
                }
            }, 0, 1000);

        
        }
        catch (Exception e)
        {
        }

    }

    /**
     * Back asks to confirm leaving. Submit runs isFormValid first; when it fails, the first
     * incomplete control has already been highlighted and a notification is shown instead of the
     * dialog.
     */
    @Override
    public void onClick(View view)
    {

        int id = view.getId();
        if (id == R.id.backSection)
        {
        	showConfirmation(getResources().getString(R.string.exit_quiz), REQUEST_EXIT);
        }
        else if (id == R.id.submitSection)
        {
            // isFormValid scrolls to and tints the failing row as a side effect before this branch
            // is chosen.
            if(isFormValid()){
            	showConfirmation(getResources().getString(R.string.submit_form_confirmation), REQUEST_SUBMIT);
            }else{
            	NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage), getResources()
        				.getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
            }
        }

    }

    /**
     * The hardware back key goes through the same exit confirmation rather than finishing at once.
     */
    @Override
    public void onBackPressed()
    {
        showConfirmation(getResources().getString(R.string.exit_quiz), REQUEST_EXIT);
    }

    /**
     * Redraws all rows so getView recomputes itemWidth for the new orientation, then sizes the
     * content area the same way onLoadFailed does.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        ((BaseAdapter) questionList.getAdapter()).notifyDataSetChanged();

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            setLandscapeLayout();
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

    }

    /**
     * Example: on a display 1280 px wide the content area becomes 896 px wide and full height.
     * FormAdapter uses the same 0.7 factor for row width on tablets in landscape, so rows match
     * this area.
     */
    private void setLandscapeLayout()
    {
        @SuppressWarnings("deprecation")
        int screenWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, LayoutParams.MATCH_PARENT));
    }

    /**
     * Exit path of the confirmation dialog; the answers are then cleared and saved by onDestroy.
     */
    private void closeScreen()
    {
        finish();
    }

    /**
     * Adds the seconds counted since the last reset to the stored watched time, then writes the
     * whole current data object, answers included, to local storage under its cid. Example:
     * slideWatchedTime 40 and watchedSeconds 25 store 65. onStop zeroes watchedSeconds right after
     * calling this so the next save does not add the same seconds again.
     */
    private void saveProgress()
    {
        AppState.getInstance().getCurrentData().setSlideWatchedTime(AppState.getInstance().getCurrentData().getSlideWatchedTime() + watchedSeconds);
        LocalDataStore.getInstance().saveLongJson(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());

        // Content that also has a row in the saveToDownloads table gets that saved copy updated
        // with the same data.
        if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getCurrentData().getCid(), "saveToDownloads",
                "_cid"))
        {
            LocalDataStore.getInstance().updateSavedDownload(AppState.getInstance().getCurrentData().getCid(), AppState.getInstance().getCurrentData());
        }
    }

    /**
     * Finishes this activity when the app-wide close action arrives; exceptions, such as one from
     * a broadcast without an action, are only logged.
     */
    private class CloseReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (intent.getAction().equals("finish_all_activities_close_app"))
                {
                    finish();
                }
            }
            catch (Exception e)
            {
                Utils.logException(e, "onReceive", TAG);
            }
        }

    }

    /**
     * Builds a new MessageDialog with the given message and binds its four controls for
     * requestCode. The dialog is sized from the display width and the top bar height passed as
     * arguments.
     */
    private void showConfirmation(String str, final int requestCode)
    {
        try
        {
            confirmDialog = new MessageDialog(this, android.R.style.Theme_Dialog);

            @SuppressWarnings("deprecation")
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int actionBarHeight = topBarSection.getLayoutParams().height;

            AppState.getInstance().getCurrentData().getUpNextCid();

            // Only a submit with an up-next cid that is neither empty nor the literal "null" gets
            // the Submit and Cancel labels and the extra true argument; every other request uses
            // Yes and No.
            if (requestCode == REQUEST_SUBMIT && !AppState.getInstance().getCurrentData().getUpNextCid().equalsIgnoreCase("null")
                    && !AppState.getInstance().getCurrentData().getUpNextCid().equals(""))
            {
                confirmDialog.showMessage(getResources().getString(R.string.submit),
                        getResources().getString(R.string.cancel), str,
                         getResources().getString(R.string.confirmation), false, screenWidth, actionBarHeight, true);
            }
            else
            {
                confirmDialog.showMessage(getResources().getString(R.string.yes),
                         getResources().getString(R.string.no), str,
                         getResources().getString(R.string.confirmation), false, screenWidth, actionBarHeight);
            }

            // Acts on requestCode and then dismisses. Submit shows the overlay, marks the
            // submission as not opening the next content, and starts a fresh FormSubmitTask; reset
            // clears all answers.
            ClickBinder.bind(confirmDialog.getPositiveButton(), new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    if (requestCode == REQUEST_EXIT)
                    {
                        closeScreen();
                    }
                    else if (requestCode == REQUEST_SUBMIT)
                    {

                        overlaySubmitting.setVisibility(View.VISIBLE);
                        submitAndOpenNext = false;

                        // A task still running from an earlier submit is cancelled with
                        // interruption allowed, so only the newest task reaches onPostExecute.
                        if (formSubmitTask != null)
                        {
                            formSubmitTask.cancel(true);
                        }
                        formSubmitTask = new FormSubmitTask(FormBuilderPagesActivity.this);
                        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        formSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else if (requestCode == REQUEST_RESET)
                    {
                    	clearAnswers();
                    }
                    confirmDialog.dismiss();
                }
            });

            // The negative button and the close section below only dismiss the dialog.
            ClickBinder.bind(confirmDialog.getNegativeButton(), new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    confirmDialog.dismiss();

                }
            });

            ClickBinder.bind(confirmDialog.getCloseSectionLayout(), new OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    confirmDialog.dismiss();
                }
            });

            // Same submission path as the positive button, but with submitAndOpenNext set, so
            // onPostExecute also opens the up-next content.
            ClickBinder.bind(confirmDialog.getStartNewButton(), new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    overlaySubmitting.setVisibility(View.VISIBLE);
                    submitAndOpenNext = true;
                	if (formSubmitTask != null)
                    {
                        formSubmitTask.cancel(true);
                    }
                    formSubmitTask = new FormSubmitTask(FormBuilderPagesActivity.this);
                    formSubmitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);                   
                    confirmDialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            Utils.logException(e, "showMessageForConfirmation", TAG);
        }

    }

    /**
     * Answers are cleared and saved on every destroy, so leaving the screen by any route,
     * including finishing after a successful submit, leaves the stored answers empty.
     */
    @Override
    protected void onDestroy()
    {
    	clearAnswers();
        Utils.unregisterLocalReceiver(this, closeReceiver);
        super.onDestroy();
    }

    /**
     * Saves progress only once a Timer exists, then cancels it and zeroes the counter; the next
     * onResume starts a new Timer. Exceptions are logged and the stop continues.
     */
    @Override
    protected void onStop()
    {

        try
        {
            if (timer != null)
            {
                saveProgress();
                timer.cancel();
                watchedSeconds = 0;
            }
        }
        catch (Exception e)
        {
            Utils.logException(e, "onStop", TAG);
        }
        super.onStop();
    }

    /**
     * Stops counting without saving; the counted seconds stay in watchedSeconds until onStop or
     * clearAnswers.
     */
    @Override
    public void onPause()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    /**
     * Restarts the seconds counter and the app-level timer, passes the pause/resume preferences to
     * Utils.handleAppResume and registers the close receiver, all before calling super.onResume.
     */
    @Override
    protected void onResume()
    {
        applySecureFlag();
        Utils.startAppTimer();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);

        registerCloseReceiver();

        super.onResume();
    }

    /**
     * Registers for the close action with priority 1 through Utils; a failure to register is
     * caught and ignored.
     */
    private void registerCloseReceiver()
    {
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, closeReceiver);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Builds the submission JSON off the main thread, sends it or reports "offline", and in
     * onPostExecute opens the next content if asked and acts on the reply. The result is
     * "offline", whatever sendApiRequest returned, or null when an exception stopped
     * doInBackground before a reply arrived.
     */
    private class FormSubmitTask extends AsyncTask<Void, Void, String>
    {

    	/**
    	 * requestJson stays empty if building the request failed; onPostExecute queues a pending
    	 * submission only when it is not empty. formResponse keeps the built response so it can be
    	 * appended to a request already queued for the same url.
    	 */
    	String             requestJson = "", result;
        Context            context;
        JsonServices       connector;
        JSONObject formResponse;

        public FormSubmitTask(Context context)
        {
            this.context = context;
            connector = new JsonServices(this.context);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

        }

        /**
         * Wraps buildResponseJson in an envelope of the form
         * {"data":{"uid","channelid","cid","form_response_bunch":[response]},"type":"formSubmit"}.
         * The network check comes after the JSON is built, so the offline path still has
         * requestJson to queue.
         */
        @Override
        protected String doInBackground(Void... params)
        {

            try
            {
               
                JSONObject obj = new JSONObject();
                JSONObject dataObj = new JSONObject();           

                // User and channel ids are looked up in LocalDataStore by the device id.
                obj.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this)));
                obj.put("channelid", LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), FormBuilderPagesActivity.this));
                obj.put("cid", AppState.getInstance().getCurrentData().getCid());                
              
                // form_response_bunch is an array so one queued offline request for a url can
                // carry several form responses; onPostExecute appends to it.
                JSONArray ratingArray = new JSONArray();            
                formResponse = buildResponseJson();
				ratingArray.put(formResponse);
                obj.put("form_response_bunch", ratingArray);
                dataObj.put("data", obj);
                dataObj.put("type", "formSubmit");

                requestJson = dataObj.toString();

                Utils.logWithLevel("d", "Form Submit Json", requestJson.toString());
                // Returning "offline" here skips the request entirely; onPostExecute then stores
                // requestJson as a pending submission.
                if (!Utils.isNetworkAvailable(context))
                {
                	
                    return "offline";
                }

                // Sent to ContentAccessed.aspx through JsonServices; its return value becomes the
                // task result.
                result = connector.sendApiRequest(requestJson, "ContentAccessed.aspx", 9088);
            }
            catch (Exception e)
            {

            }

            return result;
        }

        /**
         * Hides the overlay, opens the up-next content if asked, then branches on the result. A
         * JSON reply with "success" clears the answers, shows the thank-you message and finishes;
         * one with "resp" shows a submit-later notice and finishes; one with neither leaves the
         * screen open. "offline" queues the request and finishes, while null or "timedout" only
         * shows a timeout notice so the user can submit again.
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            try
            {
            	            	
                overlaySubmitting.setVisibility(View.GONE);
                String submittedUrl = AppState.getInstance().getUrl();
                // The up-next content is opened before the result is looked at, so it opens
                // whatever the reply was, including offline and timeout.
                if (submitAndOpenNext)
                {
					FormBuilderPagesActivity newContext = FormBuilderPagesActivity.this;
					try
					{
						
						// This runs before the offline handling below, which therefore keys a
						// pending submission by the url captured above for the submitted form.
						AppState.getInstance().setUrl(AppState.getInstance().getCurrentData().getUpNextCid());
					
							final SharedPreferences prefs = getSharedPreferences("cidInfoPref",Context.MODE_PRIVATE);
							// Stores the up-next cid in the cidInfoPref preferences through
							// Utils.saveSearchPreferences.
							Utils.saveSearchPreferences(FormBuilderPagesActivity.this, prefs, AppState.getInstance().getCurrentData().getUpNextCid(), "", -1, null);
		
						
							// Whether the up-next cid already has a row in the local data table
							// decides the last argument to Utils.openContent: false when the row
							// exists, true when it does not.
							if (LocalDataStore.getInstance().existsInTable(AppState.getInstance().getCurrentData().getUpNextCid(), "data",
									"_cid"))
							{
								Utils.openContent(null, AppState.getInstance().getPreviousData(), -1, newContext, false);
		
							}
							else
							{
								Utils.logWithLevel("d", "opening content of ", "else statement");
								Utils.openContent(null, AppState.getInstance().getPreviousData(), -1, newContext, true);
		
							}
						
						// Finishes here only when this activity is still on top and the previous
						// content's type is not text; the result branches below may call finish
						// again.
						if (Utils.getTopActivityClassName(FormBuilderPagesActivity.this).equals(FormBuilderPagesActivity.this.getClass().getName())
								&& !AppState.getInstance().getPreviousData().getType().equalsIgnoreCase("text"))
						{
							FormBuilderPagesActivity.this.finish();
						}
					}
					catch (Exception e)
					{
						Utils.reportError(9087,"Error in youMightBeInterestedSection click SurveyPagesNewActivity :" + e.toString(), AppState.getInstance().getDeviceId(FormBuilderPagesActivity.this), newContext, e);
					}
                }
                // Any result other than null, "offline" or "timedout" is parsed as JSON; a parse
                // failure goes to the outer catch and is only logged, leaving the screen open.
                if (result != null && !result.equals("offline") && !result.equals("timedout"))
                {

                    JSONObject resultObj = new JSONObject(result);
                    if (resultObj.has("success"))
                    {
                    	clearAnswers();
                        String endTitle = getResources().getString(R.string.systemmessage);
                        String endText = getResources().getString(R.string.thankyou_page_text);

                        // The content's thank-you title and text replace the default strings
                        // unless they are empty or the literal "null"; both are unescaped before
                        // display.
                        if (!AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("") && !AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle().equals("null"))
                        {
                            endTitle = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getTitle());
                        }
                        if (!AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("") && !AppState.getInstance().getCurrentData().getThankYouContentVo().getText().equals("null"))
                        {
                            endText = Utils.decodeUnicodeEscapes(AppState.getInstance().getCurrentData().getThankYouContentVo().getText());
                        }

                        NotificationHelper.sendNotification(this.context, endTitle, endText, 11, 0, false, "");

                        finish();
                    }
                    else if (resultObj.has("resp"))
                    {
                        NotificationHelper.sendNotification(this.context, getResources().getString(R.string.systemmessage), getResources()
                                .getString(R.string.submit_score_later), 11, 0, false, "");
                        
                        finish();
                        
                    }
                }
                else if ("offline".equals(result))
                {
                	
                	// An empty requestJson means doInBackground failed before building the
                	// request, so nothing is queued.
                	if(!requestJson.equalsIgnoreCase("")){

                		// Pending submissions are looked up by url and endpoint. With none stored,
                		// the whole request is stored; otherwise this response is appended to the
                		// first stored request's form_response_bunch. Example: a queued request
                		// whose bunch holds one response holds two after a second offline submit
                		// for the same url.
                		ArrayList<String> submissions = LocalDataStore.getInstance().getPendingSubmissions(submittedUrl,"ContentAccessed.aspx");
                		if (submissions.size() == 0)
                		{
                			LocalDataStore.getInstance().insertPendingSubmission(submittedUrl, "ContentAccessed.aspx", requestJson);
                		}
                		else
                		{

                			try
                			{
                				JSONObject pendingJsonObject = new JSONObject(submissions.get(0));
                				if (pendingJsonObject.has("data"))
                				{
                					JSONObject data = pendingJsonObject.optJSONObject("data");

                					if (data.has("form_response_bunch"))
                					{
                						JSONArray pollResponses = data.optJSONArray("form_response_bunch");

                						// A null formResponse leaves the array as it was, but the
                						// request is still written back.
                						if (formResponse != null)
                						{
                							pollResponses.put(formResponse);
                						}
                						data.put("form_response_bunch", pollResponses);
                						LocalDataStore.getInstance().updatePendingSubmission(submittedUrl, pendingJsonObject.toString());
                					}
                				}
                			}
                			catch (Exception e)
                			{
                				Utils.logException(e, "onPostExecute", TAG);
                			}

                		}
                	}
                    // The offline notice and finish happen whether or not anything was queued.
                    NotificationHelper.sendNotification(this.context, getResources().getString(R.string.systemmessage), getResources()
                            .getString(R.string.answers_will_be_submitted_next_time), 11, 0, false, "");
                    finish();
                }
                else if (result == null || result.equals("timedout"))
                {
                    // Null covers both an exception in doInBackground and a null reply from the
                    // connector; the activity stays open with the answers intact.
                    NotificationHelper.sendNotification(this.context, getResources().getString(R.string.systemmessage), getResources()
                            .getString(R.string.connection_timeout_exception), 11, 0, false, "");
                }

            }
            catch (Exception e)
            {
                Utils.logException(e, "onPostExecute", TAG);
            }
        }
    }
    
    /* FORM BUILDER CODE HERE */    
    private ListTouchHandler    touchHandler;

    /**
     * Produces {"formbuilder_response":[...]} with one object per control that is not a section,
     * in list order, each carrying control_type, question (the header) and cid. The answer key
     * depends on type: value for textbox, textarea and dropdown, selectedOption arrays for radio,
     * checkbox and slider, and grid_options for grid; types not matched below carry only the three
     * common keys.
     */
    private JSONObject buildResponseJson()
    {
        JSONObject obj = new JSONObject();
        JSONArray responseArray = new JSONArray();
        try
        {
            ArrayList<FormBuilderVO> controls = AppState.getInstance().getCurrentData().getControl_list();
            for (int i = 0; i < controls.size(); i++)
            {

                if (!controls.get(i).getType().equalsIgnoreCase("section"))
                {

                    JSONObject controlObject = new JSONObject();

                    controlObject.put("control_type", controls.get(i).getType());
                    controlObject.put("question", controls.get(i).getHeader());
                    controlObject.put("cid", controls.get(i).getCid());

                    // Text controls send subAns exactly as typed, without trimming.
                    if (controls.get(i).getType().equalsIgnoreCase("textbox") || controls.get(i).getType().equalsIgnoreCase("textarea"))
                    {
                        controlObject.put("value", controls.get(i).getSubAns());
                    }
                    else
                    {

                    	// A dropdown keeps at most one answer-map entry, so the value at the first
                    	// key is the chosen option's label; an empty map or any lookup error sends
                    	// an empty string.
                    	if (controls.get(i).getType().equalsIgnoreCase("dropdown"))
                    	{
                    		try{
                    			if(controls.get(i).getAnswerMap().size() > 0){
                    				controlObject.put("value", controls.get(i).getAnswerMap().get(controls.get(i).getAnswerMap().keySet().toArray()[0]));
                    			}else{
                    				controlObject.put("value", "");
                    			}
                    		}catch(Exception e){
                    			controlObject.put("value", "");
                    		}
                    	}
                        else if (controls.get(i).getType().equalsIgnoreCase("radio") || controls.get(i).getType().equalsIgnoreCase("checkbox"))
                        {
                            // The answer map's values, in key iteration order, become the
                            // selectedOption array; for an include-other last option the value is
                            // the typed text rather than the option label.
                            JSONArray optionArray = new JSONArray();
                            Iterator<Integer> itr = controls.get(i).getAnswerMap().keySet().iterator();
                            while (itr.hasNext())
                            {
                                int selected_index = itr.next();
                                optionArray.put(controls.get(i).getAnswerMap().get(selected_index));
                            }
                            controlObject.put("selectedOption", optionArray);
                        }
                        else if (controls.get(i).getType().equalsIgnoreCase("slider"))
                        {
                            // A slider marked not applicable sends an empty array even if its map
                            // still holds an entry.
                            JSONArray optionArray = new JSONArray();
                            Iterator<Integer> itr = controls.get(i).getAnswerMap().keySet().iterator();
                            while (itr.hasNext())
                            {
                                int selected_index = itr.next();
                                if (!controls.get(i).isNotApplicable())
                                {                                    
									optionArray.put(controls.get(i).getAnswerMap().get(selected_index));                                    
                                }
                            }                            
                            controlObject.put("selectedOption", optionArray);                                 
                        }                        
                        else if (controls.get(i).getType().equalsIgnoreCase("grid"))
                        {
                            // One {row_header, option_selected} object per grid row, where
                            // option_selected is the chosen column's text or an empty string. A
                            // failure part-way keeps the rows already added and is logged.
                            JSONArray optionArray = new JSONArray();
                            try
                            {
                                ArrayList<GridRowVO> grow = controls.get(i).getRow();
                                for (int j = 0; j < grow.size(); j++)
                                {
                                    JSONObject gridObject = new JSONObject();
                                    gridObject.put("row_header", grow.get(j).getValue());
                                    gridObject.put("option_selected", grow.get(j).getAnswer());
                                    optionArray.put(gridObject);
                                }
                            }
                            catch (Exception e)
                            {
                                Utils.logException(e, "putFormBuilderResponse", TAG);
                            }

                            controlObject.put("grid_options", optionArray);
                        }

                    }

                    responseArray.put(controlObject);
                }
            }
            obj.put("formbuilder_response", responseArray);
        }
        catch (Exception e)
        {

        }

        return obj;
    }

    /**
     * Walks the controls in list order and stops at the first that fails, highlighting and
     * scrolling to it through showBugFeedbackDialog before returning false. Sections are skipped,
     * and each type has its own rule below. Example: a required textbox whose subAns is "  " trims
     * to empty and fails.
     */
    private boolean isFormValid(){
        try
        {
            ArrayList<FormBuilderVO> controls = AppState.getInstance().getCurrentData().getControl_list();
            for (int i = 0; i < controls.size(); i++)
            {

                if (!controls.get(i).getType().equalsIgnoreCase("section"))
                {

                    // Text controls are checked only when required, and only for non-blank subAns.
                    if (controls.get(i).getType().equalsIgnoreCase("textbox") || controls.get(i).getType().equalsIgnoreCase("textarea"))
                    {
                    	if(controls.get(i).isRequired()){
                    		if(controls.get(i).getSubAns().trim().equals("")){
                    			showBugFeedbackDialog(i);
                    			return false;
                    		}
                    	}                       
                    }
                    else
                    {

                    	if (controls.get(i).getType().equalsIgnoreCase("dropdown"))
                    	{
                    		if(controls.get(i).isRequired()){
                    			if(controls.get(i).getAnswerMap().size() == 0){
                    				showBugFeedbackDialog(i);
                    				return false;	
                    			}else if(controls.get(i).isRequired() && controls.get(i).getAnswerMap().size() > 0){
                    				Iterator<Integer> itr = controls.get(i).getAnswerMap().keySet().iterator();
                    				while (itr.hasNext())
                    				{
                    					int selected_index = itr.next();                            
                    					if(controls.get(i).getAnswerMap().get(selected_index).trim().equalsIgnoreCase("")){
                    						showBugFeedbackDialog(i);
                    						return false;
                    					}                        
                    				}
                    			}                   		
                    		}
                    	}
                        else if (controls.get(i).getType().equalsIgnoreCase("radio") || controls.get(i).getType().equalsIgnoreCase("checkbox"))
                        {
                            
                            // This check runs for optional controls too, so a chosen include-other
                            // option with blank text fails even on an optional radio or checkbox;
                            // a required one also needs at least one entry.
                            Iterator<Integer> itr = controls.get(i).getAnswerMap().keySet().iterator();
                            while (itr.hasNext())
                            {
                                int selected_index = itr.next();                            
                                if(controls.get(i).getAnswerMap().get(selected_index).trim().equals("")){
                                	showBugFeedbackDialog(i);
                                	return false;
                                }                         
                            }
                            
                            if(controls.get(i).isRequired() && controls.get(i).getAnswerMap().size() == 0){
                            	showBugFeedbackDialog(i);
                            	return false;
                            }
                            
                        }
                        else if (controls.get(i).getType().equalsIgnoreCase("slider"))
                        {
                           
                            // A slider marked not applicable passes whatever its map holds;
                            // otherwise a blank entry fails, and a required slider also needs an
                            // entry.
                            Iterator<Integer> itr = controls.get(i).getAnswerMap().keySet().iterator();                       
                            while (itr.hasNext())
                            {
                                int selected_index = itr.next();
                                if (!controls.get(i).isNotApplicable())
                                {                                                                      
										if(controls.get(i).getAnswerMap().get(selected_index).trim().equals("")){
											showBugFeedbackDialog(i);
                                			return false;
										}
                                     
                                }
                            }
                            if(!controls.get(i).isNotApplicable() && controls.get(i).isRequired()){
	                            if(controls.get(i).getAnswerMap().size() == 0){                            	
	                            	showBugFeedbackDialog(i);
	                            	return false;                            	
	                            }
                            }
                        }

                        else if (controls.get(i).getType().equalsIgnoreCase("grid"))
                        {
                            
                            // For a required grid each row needs a non-blank answer; optional
                            // grids are not checked. Example: rows answered "Yes" and "" fail on
                            // the second row.
                            ArrayList<GridRowVO> grow = controls.get(i).getRow();                        
                            for (int j = 0; j < grow.size(); j++)
                            {
                            	if(controls.get(i).isRequired()){                               
	                                if (grow.get(j).getAnswer().trim().equals("")){
	                                	showBugFeedbackDialog(i);
	                                	return false; 
	                                }
                            	}
                                
                            }                                                      
                        }
                    }                    

                }
            }            
        }
        catch (Exception e)
        {
        	
        }
    	return true;   
    }
    
    
    /**
     * Resets every control to unanswered: empty answer map, empty subAns, notApplicable true and
     * empty answers for any grid rows. Then stops the timer, zeroes both counters, saves and
     * redraws the list empty. Called for the reset confirmation, after a successful submit and in
     * onDestroy. After a reset on an open screen, seconds are not counted again until the next
     * onResume creates a Timer.
     */
    private void clearAnswers()
    {
        try
        {

            for (int i = 0; i < AppState.getInstance().getCurrentData().getControl_list().size(); i++)
            {
                AppState.getInstance().getCurrentData().getControl_list().get(i).getAnswerMap().clear();
                AppState.getInstance().getCurrentData().getControl_list().get(i).setSubAns("");
                // Setting notApplicable true makes slider rows come back with their not-applicable
                // box checked, because getView checks it when the flag is set and the map is
                // empty.
                AppState.getInstance().getCurrentData().getControl_list().get(i).setNotApplicable(true);
                if(AppState.getInstance().getCurrentData().getControl_list().get(i).getRow().size() > 0){
                	ArrayList<GridRowVO> grow = AppState.getInstance().getCurrentData().getControl_list().get(i).getRow();
                	for(int j=0 ; j < grow.size(); j++){
                		grow.get(j).setAnswer("");
                	}
                	AppState.getInstance().getCurrentData().getControl_list().get(i).setRow(grow);
                }
                
            }

            if (timer != null)
            {
                timer.cancel();
                watchedSeconds = 0;
            }
            // slideWatchedTime is zeroed before saveProgress adds the already zeroed
            // watchedSeconds, so the stored time becomes 0.
            AppState.getInstance().getCurrentData().setSlideWatchedTime(0);
            saveProgress();            
            ((BaseAdapter) questionList.getAdapter()).notifyDataSetChanged();
        }
        catch (Exception e)
        {
            Utils.logException(e, "clearAnswerList", TAG);
        }
    }
    
    /**
     * Builds one row per control by inflating formbuilder_page and filling it according to the
     * control's type. getView inflates a fresh layout on each call instead of reusing convertView
     * and attaches new listeners that write answers straight into the shared control objects, so
     * every redraw rebuilds the widgets from the stored answers.
     */
    private class FormAdapter extends BaseAdapter
    {
        ArrayList<FormBuilderVO> controls;
        private LayoutInflater   inflater;
        private ImageLoader      imageLoader;
        int                      screenHeight;
        /**
         * itemWidth is recomputed in each getView from the display and orientation; selectedItem,
         * -1 for none, marks the row that highlightItem tints.
         */
        int itemWidth, screenWidth, selectedItem = -1, headerHeight;
        

        public FormAdapter(ArrayList<FormBuilderVO> controls)
        {
            this.controls = controls;
            imageLoader = new ImageLoader(FormBuilderPagesActivity.this);
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        }

        @Override
        public int getCount()
        {
            return controls.size();
        }

        @Override
        public Object getItem(int position)
        {
            return controls.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }        

        /**
         * Marks position as selected, redraws so getView tints that row's top section, and scrolls
         * the row to 60 dp below the list's top. Used by isFormValid through showBugFeedbackDialog
         * to point at the first incomplete control.
         */
        public void highlightItem(int position)
        {
            try
            {
                selectedItem = position;        
                notifyDataSetChanged();
                questionList.setSmoothScrollbarEnabled(true);
                questionList.setSelectionFromTop(position, Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));
            }
            catch (Exception e)
            {

            }
        }

        /**
         * Fills a fresh row for the control at position, reading it through AppState. If any step
         * in the main try throws, the partly built view is returned without the submit and reset
         * bindings and without the highlight.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            try{
            	view = inflater.inflate(R.layout.formbuilder_page, parent, false);
            }catch(Exception e){
            	// convertView is returned only when inflation fails; ListView may pass null here
            	// on a first layout pass.
            	return convertView;  
            }

            RelativeLayout topSection;
            
            try
            {
            	screenHeight = getWindowManager().getDefaultDisplay().getHeight();            	
              
                // Tablets in landscape use 70% of the display width for the row, matching the
                // content area; phones and portrait tablets use the full width.
                if (getResources().getBoolean(R.bool.isTablet))
                {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                    {
                        itemWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.7);
                    }
                    else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        itemWidth = this.itemWidth = getWindowManager().getDefaultDisplay().getWidth();
                    }
                }
                else
                {
                    itemWidth = this.itemWidth = getWindowManager().getDefaultDisplay().getWidth();
                }              
                
                // The top bar's height is used as extra top padding on the first row so it starts
                // below the bar.
                headerHeight = topBarSection.getLayoutParams().height;
               final String contentType = AppState.getInstance().getCurrentData().getControl_list().get(position).getType();

                TextView questionName = (TextView) view.findViewById(R.id.title);
                final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
                final LinearLayout answerLayout = (LinearLayout) view.findViewById(R.id.listView);
                final RelativeLayout seekbarSection = (RelativeLayout) view.findViewById(R.id.seekbarSection);
                RelativeLayout rootSection = (RelativeLayout) view.findViewById(R.id.main_activity_root);
                topSection = (RelativeLayout) view.findViewById(R.id.topSection);                
                final LinearLayout submitLayout = (LinearLayout) view.findViewById(R.id.submitSection);
                final RelativeLayout container = (RelativeLayout) view.findViewById(R.id.main_activity_card_face_withBorder);
                view.findViewById(R.id.seperator);
                TextView helpTxt = (TextView) view.findViewById(R.id.helpText);
                final EditText radioOtherText = (EditText) view.findViewById(R.id.includeOtherRadioButtonTextBox);
                final EditText checkBoxOtherText = (EditText) view.findViewById(R.id.includeOtherCheckBoxTextBox);
                
                 // These activity fields are overwritten by every row built and bound after the
                 // type branches; the submit layout that holds them is made visible only on the
                 // first or last row.
                 submitButton = (Button) view.findViewById(R.id.btnSubmit);
                 resetButton = (Button) view.findViewById(R.id.btnReset);

                rootSection.getLayoutParams().width = itemWidth;

                // The first row is padded down by the top bar height plus 10 dp. With a single
                // control it is also the last row, which the else-if below would not reach, so its
                // submit layout is shown here. The last row gets 60 dp of bottom padding and shows
                // the submit layout.
                if (position == 0)
                {
                    view.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), headerHeight + Utils.scaleForDensity(FormBuilderPagesActivity.this, 10),
                            Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), 0);
                    if(controls.size() == 1 && topBarHeight > 0){
                    	submitLayout.setVisibility(View.VISIBLE);
                    }                    
                }
                else if (position == controls.size() - 1)
                {
                    view.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 10), 0, Utils.scaleForDensity(FormBuilderPagesActivity.this, 10),
                            Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));
                    if (topBarHeight > 0)
                    {
                        submitLayout.setVisibility(View.VISIBLE);
                    }
                }
                
                questionName.setTypeface(robotoCondensedBoldFont);
                helpTxt.setTypeface(robotoLightFont);  
                
                String questionText = AppState.getInstance().getCurrentData().getControl_list().get(position).getHeader();
                if(!questionText.equals("")){

	                questionText = Utils.decodeUnicodeEscapes(questionText);
	                
	                // Required controls other than sections get a red asterisk. Example: header
	                // "Name" becomes "Name*", with the color span covering index 4 to 5.
	                if(AppState.getInstance().getCurrentData().getControl_list().get(position).isRequired() && contentType.equalsIgnoreCase("section") != true){
						
						Spannable wordtoSpan = new SpannableString(questionText+"*");   
						wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), questionText.length(), questionText.length()+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);        
                    	
                    	questionName.setText(wordtoSpan);
					}else{
						questionName.setText(questionText);
					}
                }
                
                String helpText = AppState.getInstance().getCurrentData().getControl_list().get(position).getHelp_text();

                // Help text is set and shown only when not empty; otherwise the view keeps the
                // visibility from the layout.
                if (!helpText.equals("") )
                {
                    helpText = Utils.decodeUnicodeEscapes(helpText);
                    helpTxt.setText(helpText);
					helpTxt.setVisibility(View.VISIBLE);
                }               

                // One RadioButton per option goes into the row's RadioGroup, with a 1 dp line
                // before every option but the first. Checking a button replaces the whole answer
                // map with that option's index mapped to its label, or to the other box's text for
                // the last option when include_other is set.
                if (contentType.equalsIgnoreCase("radio"))
                {
                    answerLayout.setVisibility(View.GONE);
                    final int count = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size();
                    for (int i = 0; i < count; i++)
                    {
                        if (i > 0)
                        {
                            View sep = new View(FormBuilderPagesActivity.this);
                            sep.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1)));
                            sep.setBackgroundColor(Color.parseColor("#DEDEDE"));

                            radioGroup.addView(sep);
                        }
                        final OptionsVO option = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i); 
                        final int radioIndex = i;
                        RadioButton rb = new RadioButton(FormBuilderPagesActivity.this);

                        String optionText = Utils.decodeUnicodeEscapes(option.get_O());
                        rb.setTypeface(robotoCondensedLightFont);
                        rb.setTextColor(Color.BLACK);
                        rb.setTextSize(18);
                        rb.setText(optionText);
                        
                    	RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
                    	params.setMargins(Utils.scaleForDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);
                    	rb.setLayoutParams(params);
                    	
			            rb.setButtonDrawable(R.drawable.radio_button_selector_quiz);
			            
			            // Each option adds its own watcher to the row's single other box; every
			            // watcher clears the map and stores the typed text under its option's
			            // index, then scrolls so the box stays in view.
			            radioOtherText.addTextChangedListener(new TextWatcher()
	                    {

	                        @Override
	                        public void onTextChanged(CharSequence s, int start, int before, int count)
	                        {
	                        }

	                        @Override
	                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
	                        {
	                        }

	                        @Override
	                        public void afterTextChanged(Editable s)
	                        {
	                        	AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
	                        	AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), s.toString());
	                        	// A negative offset moves the row's top above the list so the
	                        	// bottom of the radio group, less 50 dp, stays visible. Example: a
	                        	// 400 px group with 50 dp equal to 150 px gives an offset of -250.
	                        	questionList.setSelectionFromTop(position, -(radioGroup.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
	                        }
	                    });
	                    
	                    ClickBinder.setOnFocusChangeListener(radioOtherText, new OnFocusChangeListener()
	                    {

	                        @Override
	                        public void onFocusChange(View v, boolean hasFocus)
	                        {
	                            if (hasFocus)
	                            {
	                            	questionList.setSelectionFromTop(position, -(radioGroup.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
	                            }
	                        }
	                    });
				

			            rb.setOnCheckedChangeListener(new OnCheckedChangeListener()
			            {
			                @Override
			                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
			                {
			                	if(b == true){
				                	AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
			                		// Only the last option can carry other text, and only when
			                		// include_other is set; unchecking that option hides the box
			                		// again.
			                		if(radioIndex == count - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()){
			                			radioOtherText.setVisibility(View.VISIBLE);
			                			AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), radioOtherText.getText().toString());
			                		}else{
			                			AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), compoundButton.getText().toString());
			                		}			                			           			                	
			                	}else{
			                		if(radioIndex == count - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()){
			                			radioOtherText.setVisibility(View.GONE);
			                		}
			                	}
			                	
			                }            
			            });
			         
	                    radioGroup.addView(rb);    

	                    // Restores the other box's text when the map has an entry keyed by the
	                    // loop position of the last option.
	                    if(i == (count-1) && (AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(i) && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other())){
	                    	radioOtherText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(i));
	                    }
	                    
	                    // A preset index from selected_index checks its option once and is then
	                    // cleared, so later redraws follow the answer map; check() runs the
	                    // listener above, which writes the answer.
	                    if(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0 && AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0 && AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) == option.getIndex()){
		                	radioGroup.check(rb.getId());
		                	AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
		                }
	                    
	                    // Restores the check from the stored answer each time the row is rebuilt.
	                    if(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){
	                    	radioGroup.check(rb.getId());
	                    }
                    }
                }
                else if (contentType.equalsIgnoreCase("checkbox"))
                {
                    // Check boxes go into the row's answer layout; unlike radio rows the map can
                    // hold one entry per checked option, keyed by option index.
                    radioGroup.setVisibility(View.GONE);
                    AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().clone();
                    
                    final int count = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size();
                    for (int i = 0; i < count; i++)
                    {
                        if (i > 0)
                        {
                            View sep = new View(FormBuilderPagesActivity.this);
                            sep.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1)));
                            sep.setBackgroundColor(Color.parseColor("#DEDEDE"));
                            answerLayout.addView(sep);
                        }
                        final OptionsVO option = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i);
                        CheckBox cb = new CheckBox(FormBuilderPagesActivity.this);

                        String optionText = Utils.decodeUnicodeEscapes(option.get_O());
                        cb.setTextSize(18);
                        cb.setTypeface(robotoCondensedLightFont);
                        cb.setTextColor(Color.BLACK);
                        cb.setText(optionText);                       
                        cb.setBackgroundColor(Color.WHITE);
                        cb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        cb.setPadding(Utils.scaleForDensity(FormBuilderPagesActivity.this, 46), 0, 0, 0);
                        cb.setButtonDrawable(R.drawable.checkbox_selector_quiz);
                        
                        // A preset index is turned into an answer holding the option's label once,
                        // and its entry is removed from Selected_Index_To_Show, so a later redraw
                        // does not bring back an answer the user unchecked.
                        if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().contains(option.getIndex()))
                        {                            
                        	if(!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){
                        		AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), optionText);
                        	}
                        	for(int j=0; j< AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size(); j++){
                        		if(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(j) == option.getIndex()){
                        			AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().remove(j);
                        			break;
                        		}
                        	}
                     
                        }
                        
                        // The checked state is set before the listener below is attached, so
                        // restoring it writes nothing back to the map.
                        if(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){
                        	cb.setChecked(true);
                        }else{
                        	cb.setChecked(false);
                        }

                        answerLayout.addView(cb);                        
                        
						int checkboxCount = i;
						
						final int checkIndex = checkboxCount;
						final int countValue = count;
						
						 // The watcher updates the last option's entry only while the other box
						 // has focus, so setText calls made while restoring or checking do not
						 // rewrite the map.
						 checkBoxOtherText.addTextChangedListener(new TextWatcher()
		                    {

		                        @Override
		                        public void onTextChanged(CharSequence s, int start, int before, int count)
		                        {
		                        }

		                        @Override
		                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
		                        {
		                        }

		                        @Override
		                        public void afterTextChanged(Editable s)
		                        {
		                        	if(checkBoxOtherText.hasFocus()){
			                        	if(checkIndex == countValue - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()){
					                        	AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(option.getIndex());
													AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), s.toString());
											}	
											questionList.setSelectionFromTop(position, -(answerLayout.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));				                 
			                        }
		                        }
		                    });
		                    
		                    ClickBinder.setOnFocusChangeListener(checkBoxOtherText, new OnFocusChangeListener()
		                    {

		                        @Override
		                        public void onFocusChange(View v, boolean hasFocus)
		                        {
		                            if (hasFocus)
		                            {
		                            	questionList.setSelectionFromTop(position, -(answerLayout.getHeight() - Utils.scaleForDensity(FormBuilderPagesActivity.this, 50)));
		                            }
		                        }
		                    });

                        cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
                        {

                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                            {
                                if (isChecked == true)
                                {
                                    // For the include-other last option the entry always takes the
                                    // other box's current text; the box is then shown and refilled
                                    // from the map.
                                    if (checkIndex == countValue - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other())
                                    {
                                    	if(!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), checkBoxOtherText.getText().toString());							
                                    	}
										else{
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(option.getIndex());
											AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), checkBoxOtherText.getText().toString());
                                    	}
											checkBoxOtherText.setVisibility(View.VISIBLE);
											checkBoxOtherText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(option.getIndex()));	
									
                                    }
                                    
                                    // Any other option stores its label only when it has no entry
                                    // yet.
                                    if(!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){
                                    	AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), buttonView.getText().toString());
                                    }
                                    
                                }
                                else
                                {
                                	// Unchecking removes the option's entry; the other box is
                                	// hidden only for the last option when include_other is set.
                                	if(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){                                		
                                		AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().remove(option.getIndex());
	                                    if (checkIndex == countValue - 1 && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other())
	                                    {
	                                    	checkBoxOtherText.setVisibility(View.GONE);
	                                    }
                                	}
                                }
                            }
                        });
                        
                        // Restores and shows the other box when the map has an entry keyed by the
                        // last option's loop position.
                        if(checkboxCount == count - 1){
                            if(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(checkboxCount)  && AppState.getInstance().getCurrentData().getControl_list().get(position).isInclude_other()){
                            	checkBoxOtherText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().get(checkboxCount));
                            	checkBoxOtherText.setVisibility(View.VISIBLE);
                            }
                        }
                        checkboxCount = checkboxCount + 1;    
                    }
                    
                }
                else if (contentType.equalsIgnoreCase("attachment"))
                {
                    // Hides the option areas and shows only the upload button, which starts an
                    // image pick for a result with request code 1999.
                    answerLayout.setVisibility(View.GONE);
                    radioGroup.setVisibility(View.GONE);
                    Button button = (Button) view.findViewById(R.id.upload);
                    button.setVisibility(View.VISIBLE);
                    ClickBinder.bind(button, new OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            final Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent, 1999);
                        }
                    });

                }
                else if (contentType.equalsIgnoreCase("dropdown"))
                {
                	
                	// Spinner entries are the option labels in list order, so a spinner position
                	// equals an option position.
                	answerLayout.setVisibility(View.GONE);
                	radioGroup.setVisibility(View.GONE);                    
                    
                    Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
                    spinner.setVisibility(View.VISIBLE);
                    
                    String[] array_spinner=new String[AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size()];
					
					for(int i=0; i < AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size(); i++){
						array_spinner[i]=AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(i).get_O();						
					}
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(FormBuilderPagesActivity.this, android.R.layout.simple_spinner_dropdown_item, array_spinner);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					// Selecting replaces the map with the option's index and label, unless that
					// index is already stored, which keeps a repeated selection from rewriting the
					// answer.
					spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
							try{
								
								final OptionsVO option = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(arg2);
								
								if(!AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().containsKey(option.getIndex())){
	                        		AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();		                        	
	                        		AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(option.getIndex(), option.get_O());		                        	
								}
							}catch(Exception e){																
								
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							
						}
					});
					
					// With exactly one stored answer the spinner moves to the position equal to
					// that answer's key. Example: a stored {2: "C"} selects the third entry.
					if(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() == 1){
						
						try{
							Iterator<Integer> itr = AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().keySet().iterator();
							int ans = 0;
							while (itr.hasNext()) {
								ans = itr.next();							
							} 
							
							spinner.setSelection(ans);
						}catch(Exception e){
							Utils.logException(e, "getView", TAG);
						}
						
					}else{
						
						// With no single answer, a preset index selects its entry once and is then
						// cleared.
						if(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0 && AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0){
							spinner.setSelection(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0));
							AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
		            	}
					}		               
                }
                else if (contentType.equalsIgnoreCase("textbox") || contentType.equalsIgnoreCase("textarea"))
                {
                    // Adds a new EditText seeded from subAns; its watcher writes every edit back
                    // to subAns. Textarea rows are multi-line with at least three lines, textbox
                    // rows single-line.
                    radioGroup.setVisibility(View.GONE);
                    EditText editText = new EditText(FormBuilderPagesActivity.this);
                    editText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    // An empty or literal "null" placeholder falls back to the write_here string;
                    // either hint is rendered small through Html.fromHtml.
                    if(AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")){
                    	editText.setHint(Html.fromHtml("<small> "+getResources().getString(R.string.write_here) +"</small>"));
					}
                	else{
                		editText.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i></small>"));                		
                	}
                    
                    editText.setHintTextColor(getResources().getColor(R.color.light_gray));
                    // setText runs before the watcher is added, so seeding the field does not
                    // write subAns back.
                    editText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());

                    if (contentType.equalsIgnoreCase("textarea"))
                    {
                        editText.setSingleLine(false);
                        editText.setMinLines(3);
                        editText.setGravity(10);
                    }
                    else
                    {
                        editText.setSingleLine(true);
                    }

                    editText.setBackgroundColor(Color.WHITE);

                    int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 5);
                    padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
                    // All four paddings end up at 10 dp.
                    editText.setPadding(padding, padding, padding, padding);

                    editText.setTypeface(robotoCondensedLightFont);
                    
                    editText.addTextChangedListener(new TextWatcher()
                    {

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count)
                        {
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after)
                        {
                        }

                        @Override
                        public void afterTextChanged(Editable s)
                        {
                            AppState.getInstance().getCurrentData().getControl_list().get(position).setSubAns(s.toString());
                        }
                    });
                    
                    ClickBinder.setOnFocusChangeListener(editText, new OnFocusChangeListener()
                    {

                        @Override
                        public void onFocusChange(View v, boolean hasFocus)
                        {
                            if (hasFocus)
                            {
                                // Scrolls the focused field's row to 60 dp below the list's top.
                                questionList.setSelectionFromTop(position, Utils.scaleForDensity(FormBuilderPagesActivity.this, 60));
                            }
                        }
                    });

                    answerLayout.addView(editText);
                }

                else if (contentType.equalsIgnoreCase("slider"))
                {
                	// Seek bar positions are option positions: max is the option count minus one,
                	// and the end labels show the first and last option. Example: five options
                	// give positions 0 to 4.
                	final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
                    final TextView txtStart = (TextView) view.findViewById(R.id.txtStart);
                    TextView txtEnd = (TextView) view.findViewById(R.id.txtEnd);
                    final TextView txtProgress = (TextView) view.findViewById(R.id.txtProgress);
                    final CheckBox checkNotApplicable = (CheckBox) view.findViewById(R.id.chkboxNotApplicable);

                    txtStart.setTypeface(robotoCondensedLightFont);
                    txtEnd.setTypeface(robotoCondensedLightFont);
                    txtProgress.setTypeface(robotoCondensedLightFont);
                    checkNotApplicable.setTypeface(robotoCondensedLightFont);
                    
                    // Checking not-applicable sets the flag, moves the bar to 0 and hides the
                    // value label; unchecking clears the flag and shows the label. The move to 0
                    // goes through setSliderValue, which leaves the map empty while the flag is
                    // set.
                    checkNotApplicable.setOnCheckedChangeListener(new OnCheckedChangeListener()                    
                    {

                        @Override
                        public void onCheckedChanged(CompoundButton arg0, boolean arg1)
                        {                        
                           
                            if (arg1)
                            {
                            	AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(true);
                                seekBar.setProgress(0);
                                txtProgress.setVisibility(View.INVISIBLE);
                            }
                            else
                            {    
                            	AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(false);
                                txtProgress.setVisibility(View.VISIBLE);
                            }
                        }                    
                    });

                    // With no options the bar keeps its default max and the layout's labels.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() > 0)
                    {
                    	txtStart.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(0).get_O());
                    	txtEnd.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() - 1).get_O());

                        seekBar.setMax(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().size() - 1);
                        
                    }
                    
                    answerLayout.setVisibility(View.GONE);

                    radioGroup.setVisibility(View.GONE);

                    seekbarSection.setVisibility(View.VISIBLE);
                    
                    seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
                    {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                        {
                            setSliderValue(position, progress, seekBar, txtProgress, txtStart, checkNotApplicable);                                     
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar)
                        {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar)
                        {
                        }
                    });
                   
                    // A preset index becomes the answer once: its label is stored under that index
                    // and shown, not-applicable is unchecked and its flag cleared, then the preset
                    // list is cleared.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().size() > 0)
                    {
                    	try{
                    		if (AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0) >= 0)
                        	{
                        		final String textValue = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0)).get_O();                                                     

                                AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
                                AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().get(0), textValue);                               
                                txtProgress.setText(textValue);
                                checkNotApplicable.setChecked(false);
                                AppState.getInstance().getCurrentData().getControl_list().get(position).setNotApplicable(false);
                                AppState.getInstance().getCurrentData().getControl_list().get(position).getSelected_Index_To_Show().clear();
                        	}
                    	}catch(Exception e){
                    		Utils.logException(e, "getView", TAG);
                    	}
                    	
                    }
                    
                    // Restores the bar from the first stored key, which is an option position;
                    // when that changes the progress, setSliderValue runs through the listener.
                    if(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() > 0){

                    	try{
							seekBar.setProgress(Integer.parseInt(AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().keySet().toArray()[0].toString()));
						}catch(NumberFormatException nfe){							
						}
                    	
                    }
                    
                    // The not-applicable box is checked only when the flag is set and nothing is
                    // stored; a change of its state here runs its listener above.
                    if (AppState.getInstance().getCurrentData().getControl_list().get(position).isNotApplicable() && AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().size() == 0)
                    {
                        checkNotApplicable.setChecked(true);
                    }
                    else
                    {
                        checkNotApplicable.setChecked(false);
                    }
                    
                    // setProgress(0) on a bar already at 0 raises no change callback, so the label
                    // and answer are set directly. With the flag set this only shows the first
                    // option's label; with it cleared it stores option 0.
                    if (seekBar.getProgress() == 0)
                    {
                        setSliderValue(position, 0, seekBar, txtProgress, txtStart, checkNotApplicable);                                                                    
                    }

                }
                else if (contentType.equalsIgnoreCase("grid"))
                {
                    // Each grid row inflates its own layout holding a RadioGroup with one button
                    // per option, so each option is a column. Checking a column stores its
                    // unescaped text as the row's answer; rebuilding checks the column whose
                    // unescaped text equals the stored answer.
                    answerLayout.setVisibility(View.VISIBLE);
                    radioGroup.setVisibility(View.GONE);
                   
                    ArrayList<GridRowVO> grow = AppState.getInstance().getCurrentData().getControl_list().get(position).getRow();
                    
                    for (int i = 0; i < grow.size(); i++)
                    {
                        if (i > 0)
                        {
                            View sep = new View(FormBuilderPagesActivity.this);
                            sep.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1)));
                            sep.setBackgroundColor(Color.parseColor("#DEDEDE"));   
                            
                            answerLayout.addView(sep);
                        }
                        // j captures this grid row's index for the listener below.
                        final int j = i;
                        View child = (View) inflater.inflate(R.layout.form_builder_gridlayout, null);
                                               
                        TextView gridQuestion = (TextView)child.findViewById(R.id.gridQuestion);
                        RadioGroup columnRadioGroup = (RadioGroup) child.findViewById(R.id.gridColumnRadiogroup);  
                       
                        GridRowVO gridOptionVO = grow.get(i);
                        gridQuestion.setText(gridOptionVO.getValue());
                        gridQuestion.setTypeface(robotoCondensedBoldFont);
                                               
                        ArrayList<OptionsVO> optionList = AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list();
                        for(int k=0; k<optionList.size(); k++){
                        	if(k > 0){
                        		 View sep1 = new View(FormBuilderPagesActivity.this);
                                 sep1.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, Utils.scaleForDensity(FormBuilderPagesActivity.this, 1)));
                                 sep1.setBackgroundColor(Color.parseColor("#DEDEDE"));    
                                 
                                 columnRadioGroup.addView(sep1);
                        	}
                        	
                        	OptionsVO colOptionVO =  optionList.get(k);
                        	
                        	RadioButton colRadioButton = new RadioButton(FormBuilderPagesActivity.this);
                        	colRadioButton.setTypeface(robotoCondensedLightFont);
                        	colRadioButton.setTextColor(Color.BLACK);
                        	colRadioButton.setTextSize(16);
                        	colRadioButton.setText(Utils.decodeUnicodeEscapes(colOptionVO.get_O()));
                        	
                        	RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        	        LayoutParams.MATCH_PARENT,
                        	        LayoutParams.WRAP_CONTENT
                        	);
                        	params.setMargins(Utils.scaleForDensity(FormBuilderPagesActivity.this, 8), 0, 0, 0);
                        	colRadioButton.setLayoutParams(params);
				            colRadioButton.setButtonDrawable(R.drawable.radio_button_selector_quiz);
                        			            
                        	
                        	colRadioButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
				            {
                        		
				            	@Override
				                public void onCheckedChanged(CompoundButton buttonView, boolean arg1)
				                {
				            		if(arg1 == true){
				            			AppState.getInstance().getCurrentData().getControl_list().get(position).getRow().get(j).setAnswer(buttonView.getText().toString());
				            		}				            		
				                }            
				            });
                        	columnRadioGroup.addView(colRadioButton);
                        	
                        	// Comparison is on unescaped text, the same text the listener stores,
                        	// so a restored answer matches its own column.
                        	if(gridOptionVO.getAnswer().equals(Utils.decodeUnicodeEscapes(colOptionVO.get_O()))){
                        		
                        		columnRadioGroup.check(colRadioButton.getId());
                        		
                        		
                        	}
                        	
                        }
                        
                        answerLayout.addView(child);                    
                             
                    }
                }
                else if (contentType.equalsIgnoreCase("date"))
                {
                    // Shows a TextView holding subAns; tapping it opens the date dialog (id 104)
                    // for this row's Calendar and position.
                    radioGroup.setVisibility(View.GONE);

                    final TextView answerText = new TextView(FormBuilderPagesActivity.this);
                    answerText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    if(AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")){
                    	answerText.setHint(Html.fromHtml("<small><i>Select date...</i></small>"));
					}
                	else{
                		answerText.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i></small>"));                		
                	}
                    
                    answerText.setHintTextColor(getResources().getColor(R.color.light_gray));                  
                    answerText.setSingleLine(true);
                    answerText.setBackgroundColor(Color.WHITE);

                    int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
                    answerText.setPadding(padding, padding, padding, padding);
                    
                    // This Calendar belongs to the row and is handed to the picker, which writes
                    // the chosen fields into it.
                    final Calendar c = Calendar.getInstance();
                                
                    
                    if(!AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns().equals("")){
                    	answerText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());
            		}else{
            			// With no stored answer, the current date is shown and written through
            			// setDateText to this position's control.
            			int previousPickerIndex = pickerIndex;
            			pickerIndex = position;
            			setDateText(answerText, c);
            			// pickerIndex is put back so a dialog still open for another row keeps
            			// writing to that row.
            			pickerIndex = previousPickerIndex;
            		}            		
                    
                    ClickBinder.bind(answerText, new OnClickListener()
                    {                        

                        @Override
                        public void onClick(View v)
                        {                            
                            showPickerDialog(answerText, c, position, 104);
                        }
                    });                   

                    answerLayout.addView(answerText);
                }
                else if (contentType.equalsIgnoreCase("time")){
                    // Same layout and flow as the date row, but tapping opens the time dialog (id
                    // 105) and the text comes from setTimeText.
                    radioGroup.setVisibility(View.GONE);

                    final TextView answerText = new TextView(FormBuilderPagesActivity.this);
                    answerText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                    if(AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equals("") || AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder().equalsIgnoreCase("null")){
                    	answerText.setHint(Html.fromHtml("<small><i>Select time...</i></small>"));
					}
                	else{
                		answerText.setHint(Html.fromHtml("<small><i>" + AppState.getInstance().getCurrentData().getControl_list().get(position).getPlace_holder() + "</i></small>"));                		
                	}
                    
                    answerText.setHintTextColor(getResources().getColor(R.color.light_gray));                  
                    answerText.setSingleLine(true);
                    answerText.setBackgroundColor(Color.WHITE);

                    int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
                    answerText.setPadding(padding, padding, padding, padding);
                    
                    final Calendar c = Calendar.getInstance();
                                
                    
                    if(!AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns().equals("")){
                    	answerText.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getSubAns());
            		}else{
            			// Same as the date row: the current time is written to this position's
            			// control.
            			int previousPickerIndex = pickerIndex;
            			pickerIndex = position;
            			setTimeText(answerText, c);
            			pickerIndex = previousPickerIndex;
            		}            		
                    
                    ClickBinder.bind(answerText, new OnClickListener()
                    {                        

                        @Override
                        public void onClick(View v)
                        {                            
                            showPickerDialog(answerText, c, position, 105);
                        }
                    });
                    
                    answerLayout.addView(answerText);
                }
                else if (contentType.equalsIgnoreCase("section"))
                {
                    // Sections show only their header and help text: the four vertical decoration
                    // images are hidden and the help text gets a bordered, padded background.
                    ImageView topGray = (ImageView) view.findViewById(R.id.topVertical);
                    ImageView topYellow = (ImageView) view.findViewById(R.id.middleVertical);
                    ImageView topYellowWhite = (ImageView) view.findViewById(R.id.middleVerticalBack);
                    ImageView bottomGray = (ImageView) view.findViewById(R.id.bottomVertical);

                    topGray.setVisibility(View.GONE);                    
                    topYellow.setVisibility(View.GONE);
                    topYellowWhite.setVisibility(View.GONE);
                    bottomGray.setVisibility(View.GONE);
                    helpTxt.setBackgroundResource(R.drawable.listborder_form_section);
                    int padding = Utils.scaleForDensity(FormBuilderPagesActivity.this, 10);
                    helpTxt.setPadding(padding, padding, padding, padding);
                }
                else
                {
                    // Rows of any other type are built but hidden.
                    view.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {
                return view;
            }
            
            // The row's own submit button uses the same validation and confirmation as the top
            // bar's submit section.
            ClickBinder.bind(submitButton, new OnClickListener()
            {                

                @Override
                public void onClick(View v)
                {
                	if(isFormValid()){
                		showConfirmation(getResources().getString(R.string.submit_form_confirmation), REQUEST_SUBMIT);
                	}else{
                		NotificationHelper.sendNotification(FormBuilderPagesActivity.this, getResources().getString(R.string.systemmessage), getResources()
            				.getString(R.string.all_fields_are_mandatory), 11, 0, false, "");
                	}
                }
            });
            
            ClickBinder.bind(resetButton, new OnClickListener()
            {                

                @Override
                public void onClick(View v)
                {
                	showConfirmation(getResources().getString(R.string.reset_form_confirmation), REQUEST_RESET);                    
                }
            });
                       
            // Only the row marked by highlightItem gets the plain color background; the others get
            // the section border drawable.
            if (selectedItem == position){
            	topSection.setBackgroundColor(Color.parseColor("#fadede"));            	
            } else{
            	topSection.setBackgroundResource(R.drawable.listborder_form_section);            	
            }
                 

            return view;
        }
    }
    
    /**
     * Stores where the chosen value goes, then shows the managed dialog for type, 104 for date or
     * 105 for time. Activity.showDialog calls onCreateDialog only the first time an id is shown
     * and reuses that dialog afterwards, so its starting values come from the Calendar current at
     * that first creation.
     */
    public void showPickerDialog(TextView txt, Calendar cal, int position, int type){

    	pickerTarget = txt;
    	pickerCalendar = cal;
    	pickerIndex = position;
    	showDialog(type);
    	
    }
    
    /**
     * Writes the chosen date into the Calendar given to showPickerDialog, shows and saves it
     * through setDateText, then drops the target and Calendar. Errors are logged.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new OnDateSetListener() {

    	@Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		
    		try{
    			
    			pickerCalendar.set(Calendar.YEAR, year);
                pickerCalendar.set(Calendar.MONTH, monthOfYear);
                pickerCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    			setDateText(pickerTarget, pickerCalendar);            
                clearPickerState();
                
		    }catch(Exception e){
		    	Utils.logException(e, "onDateSet", TAG);
		    }
			
    	}
    	};
    	
    /**
     * Writes the chosen hour and minute into the stored Calendar, shows and saves them through
     * setTimeText, then drops the target and Calendar.
     */
    private TimePickerDialog.OnTimeSetListener timeSetListener = new OnTimeSetListener() {

		@Override
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {			
			
			try{    						
				
				pickerCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
	            pickerCalendar.set(Calendar.MINUTE, minute);	                    
				setTimeText(pickerTarget, pickerCalendar);            
	            clearPickerState();
	            
		    }catch(Exception e){
		    	Utils.logException(e, "onTimeSet", TAG);
		    }
			
		}
	};
    
	/**
	 * Writes the subAns of the control at pickerIndex, not necessarily the row that owns txt.
	 * pickerIndex is set by showPickerDialog (and briefly by getView for a row's default date or
	 * time) and keeps its last value, starting at 0.
	 * Failures are swallowed.
	 */
	private void setDateText(TextView txt, Calendar cal){		
		try {
		// MONTH is zero-based, hence the + 1; nothing is zero-padded and a space is appended.
		// Example: MONTH 2 and DAY_OF_MONTH 5 give text starting "3-5-", followed by the year and
		// a trailing space.
		txt.setText(cal.get(Calendar.MONTH) + 1 + "-"+ cal.get(Calendar.DAY_OF_MONTH) + "-"
				+ cal.get(Calendar.YEAR) + " ");
		AppState.getInstance().getCurrentData().getControl_list().get(pickerIndex).setSubAns(txt.getText().toString());
		
		} catch (Exception e){}
		
	}
	
	private void setTimeText(TextView txt, Calendar cal){		
		try {			
			// Hour of day in 24-hour form and minute, unpadded, followed by two spaces. Example:
			// hour 9 and minute 5 give "9:5  ".
			txt.setText(cal.get(Calendar.HOUR_OF_DAY) + ":"+ cal.get(Calendar.MINUTE) + " " + " ");			
			AppState.getInstance().getCurrentData().getControl_list().get(pickerIndex).setSubAns(txt.getText().toString());
		} catch (Exception e){}
		
	}
	
	/**
	 * Clears only the target and Calendar, so a dialog created later with no pick pending starts
	 * from the current date or time.
	 */
	private void clearPickerState(){
		pickerTarget = null;
    	pickerCalendar = null;
	}
   
    
    /**
     * Builds the date dialog for 104 or a 24-hour time dialog for 105, both starting from
     * pickerCalendar, or from the current time when it is null; any other id gets null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
	        case 104:
	        	
	        	if(pickerCalendar != null){
	        		return new DatePickerDialog(this, dateSetListener, 
	              
	        				pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH),
	                        pickerCalendar.get(Calendar.DAY_OF_MONTH));
	        	}else{
	        		final Calendar c = Calendar.getInstance();
	        		return new DatePickerDialog(this, dateSetListener, 
	              
	        				c.get(Calendar.YEAR), c.get(Calendar.MONTH),
	                        c.get(Calendar.DAY_OF_MONTH));
	        	}
                
	        case 105:
	        	
	        	if(pickerCalendar != null){
	        		return new TimePickerDialog(this, timeSetListener, 
	              
	        				pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE),
	                        true);
	        	}else{
	        		final Calendar c = Calendar.getInstance();
	        		return new TimePickerDialog(this, timeSetListener, 
	              
	        				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
	                        true);
	        	}
                
        }
        return null;
    }  
    
    /**
     * Shows no dialog: when the list has an adapter it highlights control j and scrolls to it;
     * errors are logged.
     */
    private void showBugFeedbackDialog(int j)
    {
        try
        {
            if (questionList.getAdapter() != null)
            {
                   ((FormAdapter) questionList.getAdapter()).highlightItem(j);
            }
           
        }
        catch (Exception e)
        {
           Utils.logException(e, "takeUserToIncompleteQuestion", TAG);
        }

    }

    /**
     * Rebuilds the slider's answer from progress, an option position. With not-applicable off the
     * map becomes {progress: label}. With it on, progress 0 leaves the map empty, while a larger
     * progress unchecks the box and stores the answer. The label always shows the option at
     * progress. Example: flag set and progress 3 give {3: the fourth option's label}.
     */
    public void setSliderValue(int position, int progress, SeekBar seekBar, TextView txtProgress, TextView txtStart, CheckBox checkNotApplicable){
    	try            
         {
                           
			AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().clear();
			if(!AppState.getInstance().getCurrentData().getControl_list().get(position).isNotApplicable()){
				AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(progress,AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(progress).get_O());
				
			}else if(progress > 0){
				// Unchecking runs the box's listener, which clears the flag and shows the label
				// but leaves the map alone, so the answer is stored right after.
				checkNotApplicable.setChecked(false);
				AppState.getInstance().getCurrentData().getControl_list().get(position).getAnswerMap().put(progress,AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(progress).get_O());

			}
          
    		txtProgress.setText(AppState.getInstance().getCurrentData().getControl_list().get(position).getOption_list().get(progress).get_O());
         }
        catch (Exception e)
        {
            Utils.logException(e, "setSliderValue", TAG);
        }
    }

	/**
	 * 
	 * ListTouchHandler. Detect the scroll direction of the listview
	 * and sets the tabbed section visible or gone
	 * 
	 */
	public class ListTouchHandler extends SimpleOnGestureListener implements OnTouchListener
	{

	    Context         context;
	    GestureDetector gestureDetector;
	    /**
	     * -1 means no earlier move in the current gesture; ACTION_UP sets it back.
	     */
	    float           lastY             = -1;
	    float           currentY;
	    /**
	     * Whether the estimated height of all rows is larger than the list's height; the top bar
	     * moves only when it is.
	     */
	    boolean         hasOverflow;
	    boolean         isEnabled;       

	    public ListTouchHandler(Context context)
	    {
	        this(context, null);

	    }

	    /**
	     * A null detector is replaced by one that reports to this listener.
	     */
	    public ListTouchHandler(Context context, GestureDetector detector)
	    {

	        if (detector == null) detector = new GestureDetector(context, this);
	        this.context = context;
	        this.gestureDetector = detector;
	        this.isEnabled = true;

	    }

	    /**
	     * Returns false so the ListView still handles the touch and scrolls. On each move the raw
	     * Y is compared with the previous move: moving up by more than 3 px hides the top bar with
	     * the upward slide, moving down by more than 3 px shows it. Example: last 500 and current
	     * 490 hide it, 505 shows it, 502 changes nothing.
	     */
	    @Override
	    public boolean onTouch(View v, MotionEvent event)
	    {
	        switch (event.getAction())
	        {

	        case MotionEvent.ACTION_UP:
	            lastY = -1;
	            break;
	        case MotionEvent.ACTION_MOVE:

	            try
	            {
	                ListAdapter adapter = questionList.getAdapter();
	                if (adapter != null)
	                {

	                    questionList.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
	                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

	                    // The estimate multiplies the measured height by the item count and adds
	                    // one divider per item. Example: 200 px measured, 5 items and a 1 px
	                    // divider give 1005 px.
	                    int totalHeight = (questionList.getMeasuredHeight() * adapter.getCount()) + (adapter.getCount() * questionList.getDividerHeight());

	                    if (totalHeight > questionList.getHeight()) hasOverflow = true;
	                    else hasOverflow = false;
	                    currentY = event.getRawY();
	                    // The first move of a gesture only records its position, because lastY is
	                    // still -1.
	                    if (lastY != -1 && hasOverflow)
	                    {

	                        // Hide topuTabbedSection
	                        if (lastY > currentY + 3)
	                        {
	                            if (topBarSection.getVisibility() != View.GONE)
	                            {

	                                topBarSection.setVisibility(RelativeLayout.GONE);
	                                topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_bottom_to_top));
	                            }
	                        }
	                        // Show tabbedSection
	                        else if (lastY + 3 < currentY)
	                        {
	                            if (topBarSection.getVisibility() != View.VISIBLE)
	                            {

	                                topBarSection.setVisibility(RelativeLayout.VISIBLE);
	                                topBarSection.setAnimation(AnimationUtils.loadAnimation(FormBuilderPagesActivity.this, R.anim.slide_top_to_bottom));
	                            }
	                        }
	                    }
	                }
	                // lastY is updated on every move, also when the adapter is missing or the list
	                // fits, so the next comparison uses the latest position.
	                lastY = currentY;

	            }
	            catch (Exception e)
	            {
	                lastY = currentY;
	            }
	            break;

	        }

	        return false;

	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	    {
	        return super.onFling(e1, e2, velocityX, velocityY);
	    }

	    @Override
	    public void onShowPress(MotionEvent e)
	    {
	        super.onShowPress(e);
	    }
	   
	    /**
	     * Only logs and returns false, leaving the event unconsumed.
	     */
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	    {
			            	        	
	        	Utils.logWithLevel("d", "on scroll","gesture detector");	        	
	        
			return false;
	                       
	    }
	    
	}

}
