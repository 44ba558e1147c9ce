/*
 * Shows a paged, searchable list of users fetched from a JSON service, lets the user pick several
 * of them, and sends a recommendation of the content given in the "ContentId" extra to the chosen
 * users. onCreate looks up views, binds listeners and starts GetUserListTask. That task builds a
 * getUserList request on a worker thread, parses the reply into UserListRow objects, and on the UI
 * thread either appends them to the list or replaces it for a search. startIndex, searchText,
 * searchCleared and serverResponse are activity fields shared by onClick, the paging callback and
 * both tasks. The done button runs SetRecommendTask, which posts the adapter's selected ids and
 * closes the screen on success.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.AppUiUtils;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.views.EndlessUserListView;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.UserListRow;
import com.icicipru.iSmartQuotes.R;

import app.adapters.UserListAdapter;
import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.magicwerk.brownies.collections.GapList;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as the click listener for its own header buttons, the item-click listener for the list, and
 * the load-more listener for the endless list view, so all user input flows through onClick,
 * onItemClick and onLoadFailed.
 */
public class UserListActivity extends AbstractAppPauseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, EndlessUserListView.OnLoadMoreListener {
    EndlessUserListView userListView;
    /**
     * Static so they can be reached without an instance; they are reassigned in onLoadStarted and
     * shown again by GetUserListTask when a load finishes.
     */
    public static RelativeLayout searchMainLayout;
    public static RelativeLayout searchContainerLayout;
    public static GapList<String> selectedUids;
    public static boolean closeAllRequested;
    /**
     * Both heights are filled by applySecureFlag from layout params, so they are zero until that
     * method has run.
     */
    int topBarHeight;
    int searchLayoutHeight;
    private RelativeLayout topBarLayout;
    private RelativeLayout noUserFoundStrip;
    private ImageThumbLayout topBarLogo;
    private RelativeLayout doneLayout;
    private RelativeLayout closeSearchLayout;
    private ImageView searchNowIcon;
    private EditText searchEditText;
    private TextView titleView;
    private TextView noUserFoundText;
    private TextView noUsersFoundView;
    private int screenWidth;
    private int screenHeight;
    private ImageView backIcon;
    private ImageView doneIcon;
    private FinishAllReceiver finishReceiver;
    private AppVO appVo;
    /**
     * Mirrors the adapter's selected-id count after each item click and is handed to
     * SetRecommendTask for the success message.
     */
    private int selectedCount;
    GetUserListTask userListTask;
    SetRecommendTask setRecommendTask;
    List<UserListRow> userRows;
    List<UserListRow> filteredUserRows;
    UserListAdapter userListAdapter;
    GifImageView thumbnailProgress;
    GifImageView footerProgress;
    SharedPreferences pauseResumePrefs;
    public Typeface lightTypeface;
    public Typeface boldTypeface;
    private RelativeLayout backButtonLayout;
    private HashMap<Integer, CheckedTextView> checkedViews = new HashMap<>();
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    /**
     * Set by parseUserList. fetchedCount holds the raw entry count of the last page, including
     * entries skipped for an empty name, and drives whether another page is requested.
     */
    List<UserListRow> pageRows = new ArrayList<>();
    int fetchedCount = 0;
    /**
     * Starts at 1 and grows by 10 on every load-more call, so a value above 10 means paging has
     * begun and the footer spinner is in use.
     */
    int pageNumber = 1;
    /**
     * Offset of the next page, kept as a string because it is sent as-is in the request; "0" marks
     * a first page.
     */
    private String startIndex = "0";
    private String searchText = "";
    String contentId = "";
    /**
     * Set when the search is cleared so the next result replaces the list instead of being
     * appended; GetUserListTask resets it.
     */
    private boolean searchCleared = false;
    /**
     * Holds the "resp" value of a reply that had no user_list; "2" is treated as a no-user case
     * that hides the strip instead of showing an error toast.
     */
    private String serverResponse = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is reported with code 9086 and swallowed, leaving the
        // activity open with whatever had been set up so far.
        try {
            super.onCreate(savedInstanceState);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            setContentView(R.layout.all_user_list);
            this.appVo = AppState.getInstance().getMeta().getApplicationVO();
            AppUiUtils.applyStatusBarColor(this);
            // Phones are locked to portrait (1 is the platform's portrait constant); tablets keep
            // their default orientation.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(1);
            }
            EncryptedDbHelper.getInstance(this);
            this.finishReceiver = new FinishAllReceiver();
            this.screenHeight = metrics.heightPixels;
            this.screenWidth = metrics.widthPixels;
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                this.contentId = extras.getString("ContentId");
            }
            // 3 is the platform's always-hidden soft input state, so the keyboard stays closed
            // until the search field is tapped.
            getWindow().setSoftInputMode(3);
            this.userListView = (EndlessUserListView) findViewById(R.id.aul_users_lists);
            // onLoadStarted must come first, because the three calls after it use the views and
            // typefaces it looks up.
            onLoadStarted();
            checkStoragePermission();
            requestStoragePermission();
            applySecureFlag();
            // The task is started before the adapter exists. This works because onPostExecute is
            // posted to the main thread and cannot run until onCreate has returned and the adapter
            // is set.
            this.userListTask = new GetUserListTask();
            this.userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            // Created after applySecureFlag, so searchLayoutHeight already holds the computed
            // value; it starts from the empty userRows list made in onLoadStarted.
            this.userListAdapter = new UserListAdapter(this, this.userRows, R.layout.all_user_list_item, this.searchLayoutHeight);
            // 2 is the platform's multiple-choice mode, matching the multi-select handled in
            // onItemClick.
            this.userListView.setChoiceMode(2);
            this.userListView.inflateFooter(R.layout.loading_layout);
            this.userListView.setUserAdapter(this.userListAdapter);
            this.userListView.setLoadMoreListener(this, getApplicationContext());
            ClickBinder.bindItemClick((AdapterView) this.userListView, (AdapterView.OnItemClickListener) this);
        } catch (Exception ex) {
            Utils.reportError(9086, "Error in UserListActivity :" + ex.toString(), AppState.getInstance().getDeviceId(this), this, ex);
        }
    }

    /**
     * Resets the row lists and the static selection list, finds every view used later, loads both
     * typefaces, and applies the app's header colour and style.
     */
    private void onLoadStarted() {
        this.userRows = new ArrayList<>();
        this.filteredUserRows = new ArrayList<>();
        selectedUids = new GapList<>();
        this.backButtonLayout = (RelativeLayout) findViewById(R.id.aul_back_btn_top_bar_logo_lay);
        this.titleView = (TextView) findViewById(R.id.aul_top_bar_title_tv);
        this.topBarLogo = (ImageThumbLayout) findViewById(R.id.aul_top_bar_logo);
        this.topBarLayout = (RelativeLayout) findViewById(R.id.aul_topbar);
        this.doneLayout = (RelativeLayout) findViewById(R.id.aul_done_main_lay);
        searchMainLayout = (RelativeLayout) findViewById(R.id.aul_search_main_lay);
        searchContainerLayout = (RelativeLayout) findViewById(R.id.container_search_layout);
        this.searchNowIcon = (ImageView) findViewById(R.id.aul_searchnow_iv);
        this.searchEditText = (EditText) findViewById(R.id.aul_txtSearch);
        this.noUserFoundStrip = (RelativeLayout) findViewById(R.id.aul_no_user_found_strip_lay);
        this.noUserFoundText = (TextView) findViewById(R.id.aul_no_user_found_tv);
        this.noUsersFoundView = (TextView) findViewById(R.id.noUsersFound);
        this.closeSearchLayout = (RelativeLayout) findViewById(R.id.aul_close_search_lay);
        this.backIcon = (ImageView) findViewById(R.id.aul_back_iv);
        this.doneIcon = (ImageView) findViewById(R.id.aul_done_iv);
        this.footerProgress = (GifImageView) findViewById(R.id.progressFooter);
        this.lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        this.boldTypeface = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        // The colour is applied only when the configured value is non-null, non-empty and not the
        // literal text "null"; it is read without a leading '#', which is added here.
        if (this.appVo.getHeaderColor() != null && !this.appVo.getHeaderColor().equals("") && !this.appVo.getHeaderColor().equalsIgnoreCase("null")) {
            this.topBarLayout.setBackgroundColor(Color.parseColor("#" + this.appVo.getHeaderColor()));
        }
        // A DARK header gets white back and done icons and white title text so they stay visible
        // on the coloured bar.
        if (this.appVo.getHeaderStyle().equalsIgnoreCase("DARK")) {
            this.backIcon.setImageResource(R.drawable.app_back_icon_white);
            this.titleView.setTextColor(getResources().getColor(R.color.white));
            this.doneIcon.setImageResource(R.drawable.write_comment_white);
        }
    }

    /**
     * Applies the typefaces loaded in onLoadStarted to the title, search field and both no-user
     * labels, so it has to run after that method.
     */
    private void checkStoragePermission() {
        this.titleView.setTypeface(this.boldTypeface);
        this.searchEditText.setTypeface(this.lightTypeface);
        this.noUserFoundText.setTypeface(this.lightTypeface);
        this.noUsersFoundView.setTypeface(this.lightTypeface);
    }

    /**
     * Routes taps on back, done, search icon and close-search to onClick, and attaches the search
     * field's IME-action and text listeners.
     */
    private void requestStoragePermission() {
        ClickBinder.bind(this.backButtonLayout, this);
        ClickBinder.bind(this.doneLayout, this);
        ClickBinder.bind(this.searchNowIcon, this);
        ClickBinder.bind(this.closeSearchLayout, this);
        this.searchEditText.setOnEditorActionListener(this.editorActionListener);
        this.searchEditText.addTextChangedListener(this.searchTextWatcher);
    }

    /**
     * Makes the done button square with the top-bar height, and sets searchLayoutHeight to the
     * search container height plus the top bar. The container is padded down by the top bar plus 4
     * density-scaled units so it sits below the bar. The top-bar logo is then loaded, with
     * topbar_logo as the fallback drawable.
     */
    private void applySecureFlag() {
        this.topBarHeight = this.topBarLayout.getLayoutParams().height;
        this.doneLayout.getLayoutParams().width = this.topBarHeight;
        this.searchLayoutHeight = searchContainerLayout.getLayoutParams().height + this.topBarHeight;
        searchContainerLayout.setPadding(0, this.topBarHeight + Utils.scaleForDensity(this, 4), 0, 0);
        new ImageLoader(this).enqueueLoad(this.topBarLogo, Utils.getFileNameWithoutExtension(AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon()), AppState.getInstance().getMeta().getApplicationVO().getTopBarIcon(), 0, 0, 0, 296, false, R.drawable.topbar_logo, false);
    }

    /**
     * Returns null for malformed text. parseUserList then throws a NullPointerException on it,
     * which doInBackground catches and turns into a null result.
     */
    public JSONObject parseJson(String txt) {
        JSONObject json = null;
        try {
            json = new JSONObject(txt);
            return json;
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
            return json;
        }
    }

    /**
     * Any entry missing uid, jabber_id, user_name or user_profile_url makes getString throw, and
     * the whole page is lost. Entries with an empty name are skipped but still counted: 30 entries
     * with 2 blank names give 28 rows and a fetchedCount of 30.
     */
    private List<UserListRow> parseUserList(JSONObject json) throws JSONException, NullPointerException {
        List<UserListRow> userRows = new ArrayList<>();
        if (json.optJSONArray("user_list") != null) {
            JSONArray userList = json.getJSONArray("user_list");
            Utils.logWithLevel("d", "userlist size", "=" + userList.length());
            for (int i = 0; i < userList.length(); i++) {
                String uid = userList.getJSONObject(i).getString("uid");
                // Not used, but an entry without a jabber_id makes the whole list fail to parse
                userList.getJSONObject(i).getString("jabber_id");
                String name = userList.getJSONObject(i).getString("user_name");
                String profile_url = userList.getJSONObject(i).getString("user_profile_url");
                if (!name.equalsIgnoreCase("")) {
                    UserListRow row = new UserListRow(profile_url, name, uid);
                    userRows.add(row);
                }
            }
            this.fetchedCount = userList.length();
            this.pageRows = userRows;
        } else {
            this.serverResponse = json.optString("resp");
        }
        return userRows;
    }

    @Override
    public void onLoadFailed() {
        System.out.println("Load data");
        this.pageNumber += 10;
        if (this.fetchedCount >= 20) {
            int lastPageSize = this.fetchedCount;
            this.fetchedCount = 0;
            try {
                // Offsets advance by the number of entries in the last page, while each request
                // asks for expected_size "30". A non-numeric index falls back to "0".
                int incrementIndex = Integer.parseInt(this.startIndex) + lastPageSize;
                this.startIndex = "" + incrementIndex;
            } catch (Exception ex) {
                this.startIndex = "0";
            }
            this.userListTask = new GetUserListTask();
            this.userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * Every value is placed in "data" under type "getUserList". A JSONException is logged and the
     * partly built request is still returned.
     */
    public JSONObject buildUserListRequest(String deviceId, String uid, String startIndex, String expectedSize, String startwithalphabet, String searchtext) {
        JSONObject jsonObj = new JSONObject();
        JSONObject request = new JSONObject();
        try {
            jsonObj.put("channel_id", deviceId);
            jsonObj.put("uid", uid);
            jsonObj.put("start_index", startIndex);
            jsonObj.put("expected_size", expectedSize);
            jsonObj.put("start_with_alphabet", startwithalphabet);
            jsonObj.put("search_text", searchtext);
            request.put("type", "getUserList");
            request.put("data", jsonObj);
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
        }
        return request;
    }

    /**
     * The selected ids go into a JSON array under recomm_to_uid. The inner object is named request
     * and the outer wrapper obj, the reverse of buildUserListRequest.
     */
    public JSONObject buildRecommendRequest(String uid, String deviceId, String contentId, String[] recommuserListArray) {
        JSONObject request = new JSONObject();
        JSONArray usersJson = new JSONArray();
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < recommuserListArray.length; i++) {
                usersJson.put(recommuserListArray[i]);
            }
            request.put("uid", uid);
            request.put("cid", contentId);
            request.put("channel_id", deviceId);
            request.put("recomm_to_uid", usersJson);
            obj.put("type", "setRecommend");
            obj.put("data", request);
        } catch (JSONException ex) {
            Utils.logException(ex, "", "");
        }
        return obj;
    }

    /**
     * Only shows or hides the clear button as text appears or empties; typing alone never starts a
     * search.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                UserListActivity.this.closeSearchLayout.setVisibility(View.VISIBLE);
            } else {
                UserListActivity.this.closeSearchLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * 3 is the platform's IME search action; pressing search on the keyboard runs the same path as
     * tapping the search icon. It returns false, so the event is not consumed.
     */
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == 3) {
                UserListActivity.this.onClick(UserListActivity.this.searchNowIcon);
                return false;
            }
            return false;
        }
    };

    /**
     * Dispatches on view id: back closes the screen, close-search clears the query and reloads,
     * done sends the recommendation, and the search icon runs a new query from offset 0.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.aul_back_btn_top_bar_logo_lay) {
            finish();
        } else if (id != R.id.aul_close_search_lay) {
            if (id != R.id.aul_done_main_lay) {
                if (id == R.id.aul_searchnow_iv) {
                    this.searchText = this.searchEditText.getText().toString().trim();
                    this.startIndex = "0";
                    this.searchText = this.searchEditText.getText().toString().trim();
                    this.startIndex = "0";
                    // A running task is cancelled first; a cancelled AsyncTask does not run
                    // onPostExecute, so the old query's results cannot land after the new ones.
                    if (!this.searchText.equalsIgnoreCase("")) {
                        this.noUserFoundStrip.setVisibility(View.GONE);
                        if (this.userListTask != null) {
                            this.userListTask.cancel(true);
                        }
                        this.userListTask = new GetUserListTask();
                        this.userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        // An empty query empties the list and reloads the full, unfiltered list
                        // from offset 0.
                        this.userListAdapter.clearUsers();
                        this.noUsersFoundView.setVisibility(View.GONE);
                        this.noUserFoundStrip.setVisibility(View.GONE);
                        this.userListTask = new GetUserListTask();
                        this.userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
            } else if (this.userListAdapter.selectedUserIds.size() > 0) {
                this.setRecommendTask = new SetRecommendTask();
                this.setRecommendTask.recommendCount = this.selectedCount;
                this.setRecommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_user_selected), Toast.LENGTH_SHORT).show();
            }
        } else {
            // searchCleared makes the next result take the replace branch in onPostExecute, so the
            // filtered rows are swapped for the full list rather than appended to.
            this.searchText = "";
            this.searchEditText.setText("");
            this.startIndex = "0";
            this.noUserFoundStrip.setVisibility(View.GONE);
            this.searchCleared = true;
            this.userListTask = new GetUserListTask();
            this.userListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

    /**
     * After toggling the row in the adapter, the title shows the selection count, for example "3 "
     * plus the users string. With zero selected it shows the select prompt and hides the done
     * button.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.userListAdapter.toggleSelection(position);
        this.selectedCount = this.userListAdapter.selectedUserIds.size();
        if (this.selectedCount == 0) {
            this.titleView.setText(getResources().getString(R.string.select_user_list));
            this.doneLayout.setVisibility(View.GONE);
        } else {
            this.titleView.setText(this.selectedCount + " " + getResources().getString(R.string.users));
            this.doneLayout.setVisibility(View.VISIBLE);
        }
        this.userListAdapter.notifyDataSetChanged();
    }

    /**
     * The animation never changes the height. It only calls requestLayout each frame and hides the
     * view when the interpolation reaches 1. The duration in milliseconds equals the measured
     * height in dp: 300 px at density 2 gives 150 ms.
     */
    public static void collapseView(final View view) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1.0f) {
                    view.setVisibility(View.GONE);
                } else {
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(a);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Reports time spent on the screen before the activity pauses.
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Utils.startAppTimer();
        // Mode 0 is the platform's private mode; the stored pause/resume info is handed to the
        // resume handler.
        this.pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, this.pauseResumePrefs);
        // The receiver is registered on resume and unregistered only in onDestroy.
        registerFinishReceiver();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    /**
     * Listens for the local "finish_all_activities_close_app" action; registration failures are
     * swallowed.
     */
    private void registerFinishReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.setPriority(1);
            filter.addAction("finish_all_activities_close_app");
            Utils.registerLocalReceiver(this, filter, this.finishReceiver);
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Closes this screen when the close-all action arrives. A null action throws inside the try
     * and is ignored.
     */
    private class FinishAllReceiver extends BroadcastReceiver {
        private FinishAllReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if (action.equals("finish_all_activities_close_app")) {
                    UserListActivity.this.finish();
                }
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    /**
     * An AsyncTask can run only once, so every fetch builds a new instance. The constructor runs
     * on the UI thread, where each instance is created, and it stores the centre progress view in
     * the activity field.
     */
    private class GetUserListTask extends AsyncTask<String, Integer, List<UserListRow>> {
        String response;
        JsonServices api;

        public GetUserListTask() {
            UserListActivity.this.thumbnailProgress = (GifImageView) UserListActivity.this.findViewById(R.id.aul_thumbnailprogress);
            this.api = new JsonServices(UserListActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (UserListActivity.this.startIndex.equals("0") && UserListActivity.this.searchText.equalsIgnoreCase("") && !UserListActivity.this.searchCleared) {
                UserListActivity.this.thumbnailProgress.setVisibility(View.VISIBLE);
                if (!UserListActivity.this.searchText.equalsIgnoreCase("")) {
                    UserListActivity.searchMainLayout.setVisibility(View.GONE);
                }
            }
            if (UserListActivity.this.pageNumber > 10) {
                try {
                    if (!UserListActivity.this.searchText.equals("") && !UserListActivity.this.startIndex.equals("0")) {
                        UserListActivity.this.footerProgress.setVisibility(View.GONE);
                    } else {
                        UserListActivity.this.footerProgress.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ex) {
                    Utils.logException(ex, "", "");
                }
            }
        }

        /**
         * Reads startIndex and searchText from the activity when it runs, not when it was created,
         * and always asks for 30 entries. A null reply or any exception gives a null result.
         */
        protected List<UserListRow> doInBackground(String... params) {
            String deviceId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(UserListActivity.this.getApplicationContext()), UserListActivity.this.getApplicationContext());
            String uid = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(UserListActivity.this.getApplicationContext()));
            String StrSartIndex = UserListActivity.this.startIndex;
            String startWithAlphabet = "";
            String searchText = UserListActivity.this.searchText;
            JSONObject json = UserListActivity.this.buildUserListRequest(deviceId, uid, StrSartIndex, "30", startWithAlphabet, searchText);
            try {
                Utils.logWithLevel("d", "user list json", json.toString());
                this.response = this.api.sendApiRequest(json.toString(), "Community.aspx", 276);
                if (this.response != null) {
                    return UserListActivity.this.parseUserList(UserListActivity.this.parseJson(this.response));
                }
                return null;
            } catch (Exception ex) {
                Utils.logException(ex, "", "");
                Utils.reportError(9086, "Error in GetUserListAsync UserListActivity :Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, ex);
                return null;
            }
        }

        /**
         * A null result means the request or parsing failed: a no-connectivity notification is
         * sent and the centre spinner is hidden. A non-null result goes either to the append path
         * or to the replace path.
         */
        protected void onPostExecute(List<UserListRow> result) {
            try {
                if (result != null) {
                    super.onPostExecute(result);
                    try {
                        if (UserListActivity.this.pageNumber > 10 && UserListActivity.this.footerProgress.getVisibility() == 0) {
                            try {
                                UserListActivity.this.footerProgress.setVisibility(View.GONE);
                                UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                Utils.logException(ex, "", "");
                            }
                        }
                    } catch (Exception ex2) {
                        Utils.logException(ex2, "", "");
                    }
                    // 0 is View.VISIBLE: the centre spinner is hidden and the search bar shown
                    // only on a first-page load where the spinner was up.
                    if (UserListActivity.this.startIndex.equals("0") && UserListActivity.this.thumbnailProgress.getVisibility() == 0) {
                        UserListActivity.this.thumbnailProgress.setVisibility(View.GONE);
                        UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < UserListActivity.this.userListAdapter.selectedUserIds.size(); i++) {
                        Utils.logWithLevel("d", "selected items stored", "=" + UserListActivity.this.userListAdapter.selectedUserIds.get(i));
                    }
                    // Unfiltered loads append to the rows already shown. A "2" code only hides the
                    // strip, and an empty page with no such code shows the generic error toast.
                    if (UserListActivity.this.searchText.equalsIgnoreCase("") && !UserListActivity.this.searchCleared) {
                        if (UserListActivity.this.serverResponse.equalsIgnoreCase("2")) {
                            UserListActivity.this.noUserFoundStrip.setVisibility(View.GONE);
                        } else if (result.size() > 0) {
                            UserListActivity.this.userListView.appendUsers(result);
                        } else {
                            Toast.makeText(UserListActivity.this.getApplicationContext(), UserListActivity.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                        UserListActivity.this.serverResponse = "";
                    } else {
                        if (UserListActivity.this.searchCleared) {
                            UserListActivity.this.searchCleared = false;
                        }
                        try {
                            if (Integer.parseInt(UserListActivity.this.startIndex) < 20) {
                                UserListActivity.this.userListAdapter.clearUsers();
                            }
                        } catch (Exception ex3) {
                            UserListActivity.this.userListAdapter.clearUsers();
                        }
                        Utils.logWithLevel("d", "STARTINDEX VALUE", UserListActivity.this.startIndex);
                        Utils.logWithLevel("d", "other server response", "==" + UserListActivity.this.serverResponse);
                        if (UserListActivity.this.serverResponse.equalsIgnoreCase("2")) {
                            UserListActivity.this.noUserFoundStrip.setVisibility(View.GONE);
                        } else if (result.size() > 0 && !result.isEmpty()) {
                            UserListActivity.this.userListView.appendUsers(result);
                        } else {
                            Toast.makeText(UserListActivity.this.getApplicationContext(), UserListActivity.this.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                        }
                        UserListActivity.this.userListAdapter.notifyDataSetChanged();
                        if (!UserListActivity.this.serverResponse.equalsIgnoreCase("")) {
                            UserListActivity.this.serverResponse = "";
                        }
                    }
                } else {
                    NotificationHelper.sendNotification(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.systemmessage), UserListActivity.this.getResources().getString(R.string.no_connectivity), 11, 0, false, "");
                    if (UserListActivity.this.thumbnailProgress.getVisibility() == 0) {
                        UserListActivity.this.thumbnailProgress.setVisibility(View.GONE);
                        UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);
                    }
                }
                // An empty adapter shows the no-users label only while a search is active; any
                // rows present hide it.
                if (UserListActivity.this.userListAdapter.users.size() == 0) {
                    if (!UserListActivity.this.searchText.equalsIgnoreCase("")) {
                        UserListActivity.this.noUsersFoundView.setVisibility(View.VISIBLE);
                    }
                } else {
                    UserListActivity.this.noUsersFoundView.setVisibility(View.GONE);
                }
            } catch (Exception ex4) {
                Utils.reportError(9086, "Error in PostExecute GetUserListAsync UserListActivity :Community.aspx" + ex4.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, ex4);
            }
        }
    }

    /**
     * recommendCount defaults to 1 and is overwritten with selectedCount before execution; it only
     * shapes the success message.
     */
    class SetRecommendTask extends AsyncTask<String, Integer, String> {
        String message = "";
        JsonServices api;
        public int recommendCount = 1;
        GifImageView thumbnailProgress;

        public SetRecommendTask() {
            this.thumbnailProgress = (GifImageView) UserListActivity.this.findViewById(R.id.aul_thumbnailprogress);
            this.api = new JsonServices(UserListActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.thumbnailProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Copies the adapter's selected ids into an array for the request. On any exception the
         * error is reported and message stays "", which onPostExecute treats as failure.
         */
        protected String doInBackground(String... params) {
            try {
                String deviceId = LocalDataStore.getInstance().getChannelId(AppState.getInstance().getDeviceId(UserListActivity.this.getApplicationContext()), UserListActivity.this.getApplicationContext());
                String uid = LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(UserListActivity.this.getApplicationContext()));
                String[] recommendUserListArray = new String[UserListActivity.this.userListAdapter.selectedUserIds.size()];
                String[] recommUserListArray = (String[]) UserListActivity.this.userListAdapter.selectedUserIds.toArray(recommendUserListArray);
                Utils.logWithLevel("d", "array value", "=" + Arrays.toString(recommUserListArray));
                JSONObject json = UserListActivity.this.buildRecommendRequest(uid, deviceId, UserListActivity.this.contentId, recommUserListArray);
                Utils.logWithLevel("d", "recomm list json", json.toString());
                this.message = this.api.sendApiRequest(json.toString(), "Community.aspx", 276);
            } catch (Exception ex) {
                Utils.reportError(9086, "Error in SetRecommendAsync UserListActivity :Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, ex);
            }
            return this.message;
        }

        /**
         * Success is found by searching the raw reply for the exact text "success":"1", not by
         * parsing the JSON. On success a notification is sent and the screen closes with a
         * slide-out; otherwise an error notification is shown and the screen stays open.
         */
        protected void onPostExecute(String result) {
            try {
                super.onPostExecute(result);
                if (this.thumbnailProgress.getVisibility() == 0) {
                    this.thumbnailProgress.setVisibility(View.GONE);
                }
                if (result != null && result.contains("\"success\":\"1\"")) {
                    String postscript;
                    // Picks the plural wording above one: a count of 3 gives the success text plus
                    // " 3 " plus the users string, and a count of 1 uses the user string.
                    if (this.recommendCount > 1) {
                        postscript = UserListActivity.this.getResources().getString(R.string.recommend_successfull) + " " + this.recommendCount + " " + UserListActivity.this.getResources().getString(R.string.users);
                    } else {
                        postscript = UserListActivity.this.getResources().getString(R.string.recommend_successfull) + " " + this.recommendCount + " " + UserListActivity.this.getResources().getString(R.string.user);
                    }
                    NotificationHelper.sendNotification(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.done), postscript, 11, 0, false, "");
                    UserListActivity.this.overridePendingTransition(0, R.anim.slide_out_right);
                    UserListActivity.this.finish();
                } else {
                    NotificationHelper.sendNotification(UserListActivity.this, UserListActivity.this.getResources().getString(R.string.error), UserListActivity.this.getResources().getString(R.string.recommendation_unsuccessfull), 11, 0, false, "");
                }
            } catch (Exception ex) {
                Utils.reportError(9086, "Error in PostExecute SetRecommendAsync UserListActivity :Community.aspx" + ex.toString(), AppState.getInstance().getDeviceId(UserListActivity.this), UserListActivity.this, ex);
            }
        }
    }
}
