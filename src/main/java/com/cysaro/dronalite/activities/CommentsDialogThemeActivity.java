/*
 * Shows a dialog-styled screen for one feed item, identified by the "cid" extra, where the user
 * reads and posts comments, switches to a list of users who liked the item, and toggles their own
 * like. onCreate reads ids and counts from the launching intent, sizes the views for the
 * orientation, and starts background loads: LikesFetchTask fills the likes list through
 * populateLikes, and CommentsLikesTask fetches comments and, on demand, likes. A like toggle goes
 * out through Utils.startReportTask and comes back as a local broadcast, which LikesUpdateReceiver
 * turns into list and label updates. The shared lists comments and likes back CommentsAdapter and
 * LikesAdapter, and setResultData hands the final counts back to the caller with result code 11.
 */
package com.cysaro.dronalite.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.EditTextBackEvent;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.LikesCommentsVO;
import com.icicipru.iSmartQuotes.R;

import app.callbacks.OnEditTextBackListener;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;
import app.tasks.CommentsLikesTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Implements OnEditTextBackListener so that onEditTextBack can shrink the dialog back to its
 * normal size. expandCommentLayout widens the dialog when the comment field is touched.
 */
public class CommentsDialogThemeActivity extends AbstractAppPauseActivity implements
        OnEditTextBackListener {

    /**
     * Tag passed to Utils.logException and used in the text of error reports from this screen.
     */
    private static final String TAG = CommentsDialogThemeActivity.class
            .getSimpleName();
    EditText commentInput;
    RelativeLayout commentCountSection, sendCommentSection, emojiButton;
    ImageView emojiLoader;
    RelativeLayout topBar;
    RelativeLayout topBarLikesLayout;
    RelativeLayout downloadSection, closeLikesSection;
    public ListView commentsList;
    ListView likesList;
    RelativeLayout writeCommentSection, topbarCommentSection;
    /**
     * Users who liked the item. It is created near the end of onCreate, filled by populateLikes,
     * edited by LikesUpdateReceiver, and read by LikesAdapter.
     */
    ArrayList<LikesCommentsVO> likes;
    private static int fontWeight = 0;
    public CommentsAdapter commentsAdapter;
    SharedPreferences pauseResumePrefs;
    TextView likesText;
    public TextView commentsCountText;
    public GifImageView progressBar;
    FrameLayout emojiPanel;
    public JsonServices apiService;
    /**
     * Comments shown by CommentsAdapter, whose addComment appends to this list; it is public, like
     * commentsAdapter, commentsList and commentsCount.
     */
    public ArrayList<LikesCommentsVO> comments;
    public String channelId;
    public TextView firstCommentHint;
    /**
     * likesCount is a decimal string taken from the intent, and it stays "0" when there are no
     * extras. It is parsed wherever it is compared, and it is rewritten from list sizes after
     * likes change.
     */
    String commentId, likesCount = "0", currentUserId, listItemPosition;
    /**
     * Decimal string count of comments. It is raised as text after each sent comment, e.g. "4"
     * becomes "5", and setResultData returns it to the caller.
     */
    public String commentsCount = "0";
    RelativeLayout worthItSection, commentsSection, fullScreen;
    TextView firstLikeHint, worthItText;
    private Typeface lightTypeface;
    /**
     * fromNotifications keeps the first-comment hint hidden on start, even when the count is zero.
     */
    boolean fromNotifications = false, finishing = false;
    private LikesUpdateReceiver likesReceiver;
    private CommentsLikesTask commentsTask;
    RelativeLayout likesLayout, commentsLayout;
    String notificationType = "";
    int screenWidth, screenHeight;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. LikesUpdateReceiver posts its view updates through it.
     */
    private Handler handler = new Handler();

    /**
     * The whole setup runs inside one try block. Any exception, such as a non-numeric likesCount
     * at the plural check, skips the rest of the setup and is reported with code 9079 instead of
     * crashing the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            apiService = new JsonServices(this);
            // Must come before setContentView, because the platform rejects window features
            // requested after content has been added.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            comments = new ArrayList<>();
            AppState.getInstance().getMeta().getApplicationVO();
            // Phones are locked to portrait here and again below. Tablets keep their current
            // orientation and get a layout chosen from the configuration.
            if(!getResources().getBoolean(R.bool.isTablet))
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            likesReceiver = new LikesUpdateReceiver();
            // When extras exist, any missing key yields null from getString. A null commentsCount
            // or likesCount then makes parseInt throw, which the guarded block below logs. Without
            // extras, both counts stay "0", commentId stays null and notificationType stays "".
            if (this.getIntent().getExtras() != null) {
                this.getIntent().getExtras().getString("title");
                currentUserId = this.getIntent().getExtras().getString("uid");
                commentId = this.getIntent().getExtras().getString("cid");
                channelId = this.getIntent().getExtras().getString("channel_id");
                likesCount = this.getIntent().getExtras().getString("likesCount");
                commentsCount = this.getIntent().getExtras().getString("commentsCount");
                listItemPosition = this.getIntent().getExtras().getString("listItemPosition");
                fromNotifications = this.getIntent().getExtras().getBoolean("fromNotifications", false);
                try {
                    notificationType = this.getIntent().getExtras()
                            .getString("notificationType");
                } catch (Exception e) {
                }
                // Keeps notificationType non-null, so the equals checks further down cannot throw.
                if (notificationType == null)
                    notificationType = "";
            }
            // Every findViewById below depends on the ids in dialog_comments, and the layout
            // methods cast several of these views' layout params to RelativeLayout types.
            setContentView(R.layout.dialog_comments);
            topBar = (RelativeLayout) findViewById(R.id.topBar);
            topBarLikesLayout = (RelativeLayout) findViewById(R.id.topBarLikesLayout);
            writeCommentSection = (RelativeLayout) findViewById(R.id.writeCommentSection);
            likesLayout = (RelativeLayout) findViewById(R.id.likesLayout);
            commentsLayout = (RelativeLayout) findViewById(R.id.commentsLayout);
            topbarCommentSection = (RelativeLayout) findViewById(R.id.topbarCommentSection);
            commentsSection = (RelativeLayout) findViewById(R.id.commentsSection);
            worthItSection = (RelativeLayout) findViewById(R.id.worthItSection);
            commentsCountText = (TextView) findViewById(R.id.topbarcommentscount_tv);
            likesText = (TextView) findViewById(R.id.topbarLikes);
            firstCommentHint = (TextView) findViewById(R.id.beFirstToWriteComment);
            firstLikeHint = (TextView) findViewById(R.id.beFirstToLike);
            try {
                // A count of "0" or a negative number shows the matching hint. The comment hint
                // stays hidden when the screen was opened from a notification.
                if (Integer.parseInt(commentsCount) <= 0) {
                    if (!fromNotifications) {
                        firstCommentHint.setVisibility(View.VISIBLE);
                    }
                }
                if (Integer.parseInt(likesCount) <= 0) {
                    firstLikeHint.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException exception) {
                Utils.logException(exception, "onCreate", TAG);
            }

            worthItText = (TextView) findViewById(R.id.txtWorthIt);
            downloadSection = (RelativeLayout) findViewById(R.id.inside_downloadSection);
            closeLikesSection = (RelativeLayout) findViewById(R.id.closeSection_likesLayout);
            sendCommentSection = (RelativeLayout) findViewById(R.id.sendCommentSection);
            emojiButton = (RelativeLayout) findViewById(R.id.showEmojiButton);
            emojiPanel = (FrameLayout) findViewById(R.id.emojicons);
            commentCountSection = (RelativeLayout) findViewById(R.id.comment_count_section);
            fullScreen = (RelativeLayout) findViewById(R.id.fullScreen);
            commentsList = (ListView) findViewById(R.id.listViewComments);
            likesList = (ListView) findViewById(R.id.listViewLikes);
            progressBar = (GifImageView) findViewById(R.id.progressbar);
            commentInput = (EditText) findViewById(R.id.txtComment);
            emojiLoader = (ImageView) findViewById(R.id.emojiLoadingProgressBar);
            // Phones always get the landscape proportions, with 8% bars, even though they are held
            // in portrait.
            if(getResources().getBoolean(R.bool.isTablet)){
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    applyLandscapeLayout();
                } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    applyPortraitLayout();
                }
            }
            else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                applyLandscapeLayout();
            }


            // Runs only if the comments list already has an adapter; it then jumps to the last row
            // and refreshes the list.
            if (commentsList.getAdapter() != null) {
                commentsList.setSelection(comments.size());
                ((BaseAdapter) commentsList.getAdapter()).notifyDataSetChanged();
            }


            // Within this class, the adapter is attached to commentsList only in the send handler,
            // when the first comment is added to an empty list.
            commentsAdapter = new CommentsAdapter();
            downloadSection.setBackgroundResource(R.drawable.button_pressed);

            closeLikesSection.setBackgroundResource(R.drawable.button_pressed);
            commentCountSection.setBackgroundResource(R.drawable.button_pressed);
            sendCommentSection.setBackgroundResource(R.drawable.button_pressed);
            emojiButton.setBackgroundResource(R.drawable.button_pressed);
            commentsSection.setBackgroundResource(R.drawable.button_pressed);
            topbarCommentSection.setBackgroundResource(R.drawable.button_pressed);
            worthItSection.setBackgroundResource(R.drawable.video_screen_footer_worth_it_btn_selector);
            commentsCountText.setTypeface(ListActivity.robotoLight);
            Utils.logWithLevel("d", "comments count=", "=" + commentsCount);
            // Until a comment is added, the label shows the intent's commentsCount text.
            // CommentsAdapter.addComment later replaces it with the list size.
            commentsCountText.setText(commentsCount
                    + getResources().getString(R.string.CommentsDialog_comments));
            likesText.setTypeface(ListActivity.robotoLight);
            worthItText.setTypeface(ListActivity.robotoLight);
            firstCommentHint.setTypeface(ListActivity.robotoLight);
            firstLikeHint.setTypeface(ListActivity.robotoLight);
            commentInput.setTypeface(ListActivity.robotoCondensedLight);
            // More than one like uses worth_its, so "3" shows "3 " followed by worth_its, while
            // "1" or "0" uses like.
            if (Integer.parseInt(likesCount) > 1) {
                likesText.setText(likesCount + " " + getResources().getString(R.string.worth_its));
            } else {
                likesText.setText(likesCount + " " + getResources().getString(R.string.like));
            }
            // The worth-it button is set unclickable, then LikesFetchTask starts on the thread
            // pool with {commentId, "getLikes"}. Its onPostExecute runs on the main thread only
            // after onCreate returns, and by then likes has been created further down.
            worthItSection.setClickable(false);

            (likesTask = new LikesFetchTask()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentId, "getLikes"});

            // The local favourite flag for this item sets both the button label (undo or worth_it)
            // and the current data's fav flag. The worth-it click reads that flag to choose
            // between a like and an unlike.
            if (LocalDataStore.getInstance().isFavourite(commentId)) {
                worthItText.setText(getApplicationContext().getResources()
                        .getString(R.string.undo));
                AppState.getInstance().getCurrentData().setFav(true);
            } else {

                worthItText.setText(getApplicationContext().getResources().getString(R.string.worth_it));
                AppState.getInstance().getCurrentData().setFav(false);
            }
            // A notification type opens one panel directly: COMMENT_KF shows comments and LIKE_KF
            // shows likes. Any other value leaves both layouts as inflated.
            if (notificationType.equals("COMMENT_KF")) {

                commentsLayout.setVisibility(View.VISIBLE);
            } else if (notificationType.equals("LIKE_KF")) {

                likesLayout.setVisibility(View.VISIBLE);
            }
            // Touching the input widens the dialog and collapses the emoji panel to an invisible
            // 1-pixel strip. Returning false leaves the event unconsumed, so the EditText still
            // handles the touch itself.
            commentInput.setOnTouchListener(new OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    expandCommentLayout();
                    emojiPanel.getLayoutParams().height = 1;
                    emojiPanel.setVisibility(View.INVISIBLE);

                    return false;
                }
            });
            // The close button and the download section do the same thing: store the counts as
            // result data, finish, and play the zoom-out exit.
            ClickBinder.bind(closeLikesSection, new OnClickListener() {
                public void onClick(View v) {

                    setResultData(Activity.RESULT_OK);
                    CommentsDialogThemeActivity.this.finish();
                    overridePendingTransition(0, R.anim.zoom_out);
                }
            });
            ClickBinder.bind(downloadSection, new OnClickListener() {
                public void onClick(View v) {

                    setResultData(Activity.RESULT_OK);
                    CommentsDialogThemeActivity.this.finish();
                    overridePendingTransition(0, R.anim.zoom_out);
                }
            });
            ClickBinder.bind(commentCountSection, new OnClickListener() {
                public void onClick(View v) {

                }
            });

            // Switches from comments to likes. It hides the keyboard, drops the first-like hint
            // when likesCount is positive, and slides the likes layout in. Likes are fetched
            // through CommentsLikesTask only while the likes list has no adapter; otherwise the
            // existing list is refreshed.
            ClickBinder.bind(topbarCommentSection, new OnClickListener() {
                public void onClick(View v) {

                    commentsLayout.setVisibility(View.GONE);
                    likesLayout.setVisibility(View.VISIBLE);
                    // Failures here, such as a non-numeric likesCount, are swallowed, so the panel
                    // switch and the likes load still happen.
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getWindow()
                                .getDecorView().getWindowToken(), 0);
                        if (Integer.parseInt(likesCount) > 0) {
                            firstLikeHint.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                    likesLayout.setAnimation(AnimationUtils.loadAnimation(
                            CommentsDialogThemeActivity.this, R.anim.slide_in_left));
                    if (likesList.getAdapter() == null) {

                        (commentsTask = new CommentsLikesTask(
                                CommentsDialogThemeActivity.this)).executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentId, "getLikes"});
                    } else {
                        ((BaseAdapter) likesList.getAdapter()).notifyDataSetChanged();
                    }
                }
            });

            // Switches back to comments. The first-comment hint is hidden first and shown again
            // only while comments is empty.
            ClickBinder.bind(commentsSection, new OnClickListener() {
                public void onClick(View v) {

                    firstCommentHint.setVisibility(View.GONE);
                    try {
                        if (comments.size() <= 0)

                            firstCommentHint.setVisibility(View.VISIBLE);

                    } catch (Exception exception) {
                    }
                    likesLayout.setVisibility(View.GONE);
                    likesLayout.setAnimation(AnimationUtils.loadAnimation(
                            CommentsDialogThemeActivity.this, R.anim.slide_out_right));
                    commentsLayout.setVisibility(View.VISIBLE);
                }
            });

            // Toggles the user's like. userToken is looked up from the device id on every click.
            // The progress bar stays visible until LikesUpdateReceiver hides it. The fav flag
            // picks status "1" to like or "0" to unlike.
            ClickBinder.bind(worthItSection, new OnClickListener() {
                public void onClick(View v) {
                    userToken = LocalDataStore.getInstance().getChannelId(
                            AppState.getInstance().getDeviceId(getApplicationContext()),
                            getApplicationContext());
                    Utils.logWithLevel("d", "is fav==", "==" + AppState.getInstance().getCurrentData().isFav());

                    progressBar.setVisibility(View.VISIBLE);
                    if (firstLikeHint.getVisibility() == View.VISIBLE) {
                        firstLikeHint.setVisibility(View.GONE);
                    }
                    if (!AppState.getInstance().getCurrentData().isFav()) {

                        // Each call sends AppState's url, the intent's uid, the token, the status
                        // and the "setLike" action to Utils.startReportTask.
                        Utils.startReportTask(CommentsDialogThemeActivity.this, AppState.getInstance()
                                        .getUrl(), currentUserId, userToken, "1",
                                "setLike");
                    } else if (AppState.getInstance().getCurrentData().isFav()) {

                        Utils.startReportTask(CommentsDialogThemeActivity.this, AppState.getInstance()
                                        .getUrl(), currentUserId, userToken, "0",
                                "setLike");
                    }
                }
            });
            // Sends a comment. The new item appears locally at once, the cached feed copy's
            // comment count is raised, and the request goes out through CommentsLikesTask.
            ClickBinder.bind(sendCommentSection, new OnClickListener() {
                public void onClick(View v) {

                    // user_id is the text after the last '/' in the profile image URL, e.g.
                    // ".../users/42" gives "42"; a URL without '/' gives the whole string, because
                    // lastIndexOf returns -1. If the lookup or the substring throws, for example
                    // on a null URL, the URL falls back to "default_profile" and user_id stays "".
                    String commentProfileUrl = "default_profile", user_id = "";
                    try {
                        commentProfileUrl = AppState.getInstance().getMeta()
                                .getUserVO().getUser_profile_image();
                        user_id = commentProfileUrl.substring(commentProfileUrl
                                .lastIndexOf('/') + 1);

                    } catch (Exception e) {
                        commentProfileUrl = "default_profile";
                    }
                    // Hides the keyboard before validating, so it closes even when the text is
                    // blank.
                    try {
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(getWindow()
                                .getDecorView().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                    // Blank or whitespace-only input does nothing. With no network the click also
                    // does nothing, and the typed text stays in the field.
                    if (!commentInput.getText().toString().trim().equals("")) {
                        if (Utils.isNetworkAvailable(getApplicationContext())) {
                            LikesCommentsVO comment = new LikesCommentsVO();
                            String comment_text = commentInput.getText()
                                    .toString();
                            // Both branches build the same item. The empty-list branch first
                            // attaches commentsAdapter, so the new row has an adapter to appear
                            // in.
                            if (comments.size() == 0) {

                                commentsList.setAdapter(commentsAdapter);
                                comment.setUser_comment(comment_text);
                                comment.setComment_id("");
                                // The formatted timestamp is overwritten with "now", which getView
                                // shows as one second ago. If formatting throws, the empty date
                                // takes the same display path.
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date();
                                    comment.setComment_date(dateFormat
                                            .format(date));
                                    comment.setComment_date("now");
                                } catch (Exception e) {
                                    comment.setComment_date("");
                                }

                                comment.setComment_by_user(AppState
                                        .getInstance().getMeta().getUserVO()
                                        .getName());
                                comment.setUser_profile_url(commentProfileUrl);
                                comment.setUser_id(user_id);
                                commentsAdapter.addComment(comment);
                                // Selecting the position just past the last row scrolls the list
                                // to its end.
                                commentsList.setSelection(comments.size());
                            } else {
                                comment.setUser_comment(comment_text);
                                comment.setComment_id("");
                                try {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm:ss");
                                    Date date = new Date();
                                    comment.setComment_date(dateFormat
                                            .format(date));
                                    comment.setComment_date("now");
                                } catch (Exception e) {
                                    comment.setComment_date("");
                                }

                                comment.setComment_by_user(AppState
                                        .getInstance().getMeta().getUserVO()
                                        .getName());
                                comment.setUser_profile_url(commentProfileUrl);
                                comment.setUser_id(user_id);
                                commentsAdapter.addComment(comment);
                                commentsList.setSelection(comments.size());
                            }

                            // The cached feed entry for this item, when present, gets its comment
                            // count raised by one and is written back to LocalDataStore. Without a
                            // cached entry this step is skipped.
                            DataVO dataVO = LocalDataStore.getInstance().getKnowledgeFeed(commentId);
                            if (dataVO != null) {

                                Utils.logWithLevel("d", "if datavo not null", dataVO.toString() + "");
                                Utils.logWithLevel("d", "currentcomments", "=" + dataVO.getComments());

                                dataVO.setComments(dataVO.getComments() + 1);
                                LocalDataStore.getInstance().updateKnowledgeFeed(commentId, dataVO);
                            }
                            (commentsTask = new CommentsLikesTask(
                                    CommentsDialogThemeActivity.this, true))
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            new String[]{commentId, "addComment",
                                                    comment_text});
                            // The addComment request above carries commentId and the raw text. The
                            // field is then cleared and commentsCount raised, e.g. "0" becomes
                            // "1".
                            commentInput.setText("");
                            int temp = Integer.parseInt(commentsCount);
                            temp++;
                            commentsCount = Integer.toString(temp);
                            updateEmojiPanel();
                        }
                    }

                }
            });
            ClickBinder.bind(emojiButton, new OnClickListener() {
                public void onClick(View v) {
                    updateEmojiPanel();
                }
            });
            // Both adapters set this typeface on their text views. It is loaded before any row is
            // drawn, because rows are drawn only after onCreate returns.
            lightTypeface = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
            // likes is created only here, after LikesFetchTask has already started; the task's
            // result is delivered on this main thread after onCreate finishes, so the list exists
            // by then. The comments fetch then starts with {commentId, "getComments"}.
            likes = new ArrayList<LikesCommentsVO>();
            (commentsTask = new CommentsLikesTask(
                    CommentsDialogThemeActivity.this)).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentId, "getComments"});
            // After 500 ms the list scrolls to its last row. Comments that arrive later than this
            // are not scrolled into view by this step.
            commentsList.postDelayed(new Runnable() {
                public void run() {
                    commentsList.setSelection(commentsList.getCount());
                }
            }, 500);

            // The zoom_in entry animation pairs with the zoom_out used on the exit paths that call
            // overridePendingTransition.
            overridePendingTransition(R.anim.zoom_in, 0);
            finishing = false;
            // Hides the status bar both through the window flag and through the system UI
            // visibility flags. LAYOUT_STABLE keeps content insets fixed when the bars change.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            final View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // getActionBar can return null when the window has no action bar, hence the check.
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

        } catch (Exception e) {
            Utils.reportError(9079,
                    "Error in " + TAG + ":" + e.toString(), AppState
                            .getInstance().getDeviceId(this), this, e);
        }
    }

    /**
     * Re-applies the size ratios for the new orientation. Any other orientation value leaves the
     * sizes unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            applyPortraitLayout();
        }
    }
    /**
     * Portrait proportions: bars and square buttons take 5% of the display height, e.g. 1920 px
     * gives 96 px. The progress bar sits that height plus Utils.scaleForDensity(20) above the
     * bottom. The dialog body is the display width minus the scaled 60, and the height divided by
     * 1.8, e.g. 1920/1.8 truncates to 1066.
     */
    private void applyPortraitLayout() {

        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        topBar.getLayoutParams().height = (int) (screenHeight * 0.05);
        topBarLikesLayout.getLayoutParams().height = (int) (screenHeight * 0.05);
        writeCommentSection.getLayoutParams().height = (int) (screenHeight * 0.05);
        worthItSection.getLayoutParams().height = (int) (screenHeight * 0.05);
        downloadSection.getLayoutParams().width = (int) (screenHeight * 0.05);
        closeLikesSection.getLayoutParams().width =  (int) (screenHeight * 0.05);
        sendCommentSection.getLayoutParams().width =  (int) (screenHeight * 0.05);
        emojiButton.getLayoutParams().width =  (int) (screenHeight * 0.05);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.setMargins(0, 0, 0, (int) (screenHeight * 0.05) + Utils.scaleForDensity(this,20));
        progressBar.setLayoutParams(params);
        commentsSection.getLayoutParams().width = (int) (screenHeight * 0.05);
        fullScreen.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this,60);
        fullScreen.getLayoutParams().height = (int) (screenHeight/1.8);
    }

    /**
     * Same as portrait but with 8%, e.g. a display 1080 px tall gives (int) 86.4 = 86 px bars. The
     * dialog body uses the same width rule and the same /1.8 height.
     */
    private void applyLandscapeLayout() {
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        topBar.getLayoutParams().height = (int) (screenHeight * 0.08);
        topBarLikesLayout.getLayoutParams().height = (int) (screenHeight * 0.08);
        writeCommentSection.getLayoutParams().height = (int) (screenHeight * 0.08);
        worthItSection.getLayoutParams().height = (int) (screenHeight * 0.08);
        downloadSection.getLayoutParams().width = (int) (screenHeight * 0.08);
        closeLikesSection.getLayoutParams().width =  (int) (screenHeight * 0.08);
        sendCommentSection.getLayoutParams().width =  (int) (screenHeight * 0.08);
        emojiButton.getLayoutParams().width =  (int) (screenHeight * 0.08);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
        params.setMargins(0, 0, 0, (int) (screenHeight * 0.08) + Utils.scaleForDensity(this,20));
        progressBar.setLayoutParams(params);
        commentsSection.getLayoutParams().width = (int) (screenHeight * 0.08);
        fullScreen.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this,60);
        fullScreen.getLayoutParams().height = (int) (screenHeight/1.8);
    }

    /**
     * Widens the dialog for typing: the body fills its parent's width with wrapped height, the
     * window spans the display width, and the comments list jumps to its last row. Any failure is
     * ignored, so the touch still reaches the input.
     */
    private void expandCommentLayout() {
        try {
            ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            fullScreen.setLayoutParams(lp);
            getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (commentsList.getAdapter() != null) {

                commentsList.setSelection(comments.size());
                ((BaseAdapter) commentsList.getAdapter()).notifyDataSetChanged();
            }

        } catch (Exception e) {

        }

    }

    /**
     * When Utils.isBusy is false, the counts are stored as result data, the activity finishes with
     * the zoom-out exit, and super.onBackPressed then runs its default handling. When the flag is
     * set, it is cleared and the activity finishes without setting result data here.
     */
    @Override
    public void onBackPressed() {
        if (!Utils.isBusy) {
            setResultData(Activity.RESULT_OK);
            this.finish();
            overridePendingTransition(0, R.anim.zoom_out);
            super.onBackPressed();
        } else {
            Utils.isBusy = false;
            this.finish();
        }
    }

    /**
     * Writes the results into the launching intent itself and returns it with result code 11.
     * commentsCount is written as an int and copied to the current data only when it parses.
     * Because the intent is reused, a count that fails to parse leaves the caller's original
     * "commentsCount" string extra in place.
     */
    private void setResultData(int result) {
        Intent in = getIntent();
        in.putExtra("listItemPos", listItemPosition);
        try {
            in.putExtra("commentsCount", Integer.parseInt(commentsCount));
            AppState.getInstance().getCurrentData()
                    .setComments(Integer.parseInt(commentsCount));
        } catch (NumberFormatException exception) {
        }
        // A likesCount that does not parse, such as null, still writes likesCount 0 to the intent,
        // but the current data's likes stay untouched.
        try {
            int likeCount = Integer.parseInt(likesCount);
            AppState.getInstance().getCurrentData().setLikes(likeCount);
            in.putExtra("likesCount", likeCount);

        } catch (NumberFormatException exception) {

            in.putExtra("likesCount", 0);
        }
        setResult(11, in);

    }

    /**
     * Adapter over the activity's comments list. Each row is built from comments_item_layout with
     * an avatar, a bold name prefix and a relative date.
     */
    public class CommentsAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater
                .from(CommentsDialogThemeActivity.this);
        ImageLoader thumbnailLoader = new ImageLoader(
                CommentsDialogThemeActivity.this);

        @Override
        public int getCount() {

            return comments.size();
        }

        @Override
        public Object getItem(int index) {

            return comments.get(index);
        }

        /**
         * Appends, refreshes, sets the count label from the list size and hides the first-comment
         * hint. For example, after 3 loaded comments plus 1 added, the label reads 4 whatever
         * commentsCount holds. Errors are logged under the name onPostExecute.
         */
        public void addComment(LikesCommentsVO comment) {
            try {
                comments.add(comment);
                notifyDataSetChanged();
                commentsCountText.setText(comments.size()
                        + getResources().getString(
                        R.string.CommentsDialog_comments));
                if (firstCommentHint.getVisibility() == View.VISIBLE)
                    firstCommentHint.setVisibility(View.GONE);
            } catch (Exception e) {
                Utils.logException(e, "onPostExecute", TAG);
            }
        }

        @Override
        public long getItemId(int index) {

            return index;
        }

        /**
         * Inflates a new row on every call instead of reusing convertView. If anything throws
         * before the inflate, convertView is returned unchanged.
         */
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            LikesCommentsVO comment = null;
            View rootView = convertView;
            try {
                comment = (LikesCommentsVO) getItem(pos);
                rootView = inflater.inflate(R.layout.comments_item_layout,
                        null);
                TextView text = (TextView) rootView
                        .findViewById(R.id.user_commentText);
                TextView dateText = (TextView) rootView.findViewById(R.id.hoursAgo);
                View seperator = rootView  .findViewById(R.id.listSeperator);
                // Only the last row hides its separator line.
                if (pos == comments.size() - 1) {
                    seperator.setVisibility(View.GONE);
                }
                final ImageThumbLayout thumbNail = (ImageThumbLayout) rootView
                        .findViewById(R.id.imageicon);
                RelativeLayout imageLayout = (RelativeLayout) rootView
                        .findViewById(R.id.imageLayout);
                // The thumbnail and its frame are squares of the density-scaled 64 minus 20
                // pixels, e.g. a scaled value of 128 gives 108.
                int height = Utils.scaleForDensity(CommentsDialogThemeActivity.this,
                        64);
                thumbNail.getLayoutParams().width = height - 20;
                thumbNail.getLayoutParams().height = height - 20;
                imageLayout.getLayoutParams().width = height - 20;
                imageLayout.getLayoutParams().height = height - 20;
                thumbNail.setVisibility(View.VISIBLE);
                text.setTypeface(lightTypeface);
                dateText.setTypeface(lightTypeface);


                // A missing or empty date, or "now", shows "1" followed by One_sec_ago. Any other
                // date string goes through Utils.getTimeAgo.
                if (comment.getComment_date() != null
                        && comment.getComment_date().length() > 0
                        && !comment.getComment_date().equalsIgnoreCase("now")) {
                    dateText.setText(Utils
                            .getTimeAgo(CommentsDialogThemeActivity.this,
                                    comment.getComment_date()));
                } else {
                    dateText.setText("1"
                            + getResources().getString(
                            R.string.One_sec_ago));
                }
                // Decoded with Utils.decodeUnicodeEscapes: %XX escapes only when the text holds
                // '%', '+' kept, and a malformed escape shown as typed.
                SpannableString content = new SpannableString(comment
                        .getComment_by_user()
                        + " : "
                        + Utils.decodeUnicodeEscapes(comment.getUser_comment()));

                // Bolds only the user-name prefix. With a null name, the text begins "null : " and
                // no span is set.
                if (comment.getComment_by_user() != null)
                    content.setSpan(new StyleSpan(Typeface.BOLD), 0, comment
                            .getComment_by_user().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(content);

                // Empty or "NA" URLs show the default image. Other URLs load through Glide with
                // the default as placeholder, center-cropped. A null URL throws here; the
                // exception is logged and the partly filled row is still returned.
                if (!comment.getUser_profile_url().equalsIgnoreCase("")
                        && !comment.getUser_profile_url()
                        .equalsIgnoreCase("NA")) {
                    Glide.with(CommentsDialogThemeActivity.this).load(comment.getUser_profile_url()).placeholder(R.drawable.default_profile).into(thumbNail);
                    thumbNail.setAdjustViewBounds(true);
                    thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                } else {
                    thumbNail.setImageResource(R.drawable.default_profile);
                }

                ClickBinder.bind(rootView, new OnClickListener() {
                    public void onClick(View v) {
                    }

                });
            } catch (Exception e) {

                Utils.logException(e, "getView", TAG);
            }
            return rootView;
        }
    }

    /**
     * Handles like-status broadcasts for this item and the close-all signal. For a like update, it
     * calls Utils.updateLikeCount with 1 or 0, depending on whether LocalDataStore currently marks
     * commentId as a favourite. It then posts the list and label changes to the handler.
     */
    private class LikesUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            try {
                if (intent.getAction().equals("action_update_likes_views")) {

                    // like_count from the nested "bundle" extra goes only to
                    // Utils.updateLikeCount. The label shown is computed from likes.size()
                    // instead.
                    Bundle b = (Bundle) intent.getExtras().getBundle("bundle");
                    final int likecount = (int) b.getInt("like_count");

                    // Not yet a favourite: this is the like path, with status 1.
                    if (!(LocalDataStore.getInstance()
                            .isFavourite(commentId))) {

                        Utils.updateLikeCount(context, commentId, 1, likecount);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                // flag stays true unless some like already belongs to
                                // currentUserId (compared trimmed and ignoring case), so the user
                                // is added at most once per broadcast.
                                boolean flag = true;
                                for (int i = 0; i < likes.size(); i++) {
                                    if (likes.get(i).getUser_id().trim()
                                            .equalsIgnoreCase(currentUserId)) {

                                        flag = false;
                                    }
                                }
                                worthItText
                                        .setText(getApplicationContext()
                                                .getResources()
                                                .getString(R.string.undo));
                                // The new entry uses currentUserId as both its comment id and its
                                // user id, with the user's name and profile image taken from
                                // AppState.
                                if (flag) {
                                    LikesCommentsVO likesCommentsVO = new LikesCommentsVO();
                                    likesCommentsVO.setComment_id(currentUserId);
                                    likesCommentsVO.setComment_by_user(AppState.getInstance().getMeta().getUserVO().getName());
                                    likesCommentsVO.setUser_id(currentUserId);
                                    likesCommentsVO.setUser_profile_url(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());
                                    likes.add(likesCommentsVO);
                                    if (firstLikeHint.getVisibility() == View.VISIBLE)
                                        firstLikeHint.setVisibility(View.GONE);
                                }

                                // The label and likesCount follow the list size, e.g. 2 likes give
                                // "2 " followed by worth_its and a likesCount of "2".
                                if (likes.size() > 1) {
                                    likesText.setText(likes.size() + " "
                                            + getResources().getString(
                                            R.string.worth_its));
                                } else {
                                    likesText.setText(likes.size() + " "
                                            + getResources().getString(
                                            R.string.like));
                                }
                                likesCount = Integer.toString(likes.size());
                                // The first update creates LikesAdapter; later updates refresh it
                                // and scroll to the end.
                                if ((BaseAdapter) likesList.getAdapter() != null) {
                                    ((BaseAdapter) likesList.getAdapter())
                                            .notifyDataSetChanged();
                                    likesList.setSelection(likes.size());
                                } else {
                                    likesList.setAdapter(new LikesAdapter());
                                }

                            }
                        });
                    } else if (LocalDataStore.getInstance()
                            .isFavourite(commentId)) {

                        // Already a favourite: this is the unlike path, with status 0 passed to
                        // Utils.updateLikeCount and the label reset to worth_it.
                        Utils.updateLikeCount(context, commentId, 0, likecount);
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                progressBar.setVisibility(View.GONE);
                                worthItText
                                        .setText(getApplicationContext()
                                                .getResources()
                                                .getString(R.string.worth_it));

                                // Drops entries whose trimmed user id matches currentUserId,
                                // ignoring case.
                                for (int i = 0; i < likes.size(); i++) {
                                    if (likes.get(i).getUser_id().trim()
                                            .equalsIgnoreCase(currentUserId)) {
                                        likes.remove(i);
                                    }
                                }
                                if (likes.size() > 1) {
                                    likesText.setText(likes.size() + " "
                                            + getResources().getString(
                                            R.string.worth_its));
                                } else {
                                    likesText.setText(likes.size() + " "
                                            + getResources().getString(
                                            R.string.like));
                                }
                                likesCount = Integer.toString(likes.size());

                                // An empty list brings back the first-like hint.
                                if (likes.size() <= 0)
                                    firstLikeHint.setVisibility(View.VISIBLE);
                                if ((BaseAdapter) likesList.getAdapter() != null) {
                                    ((BaseAdapter) likesList.getAdapter())
                                            .notifyDataSetChanged();
                                } else {
                                    likesList.setAdapter(new LikesAdapter());
                                }

                            }
                        });
                    }
                }
                // Checked separately from the like action. This broadcast finishes the activity.
                if (intent.getAction().equals("finish_all_activities_close_app")) {

                    finish();
                }
            } catch (Exception e) {
                // Failures in either branch are reported with the same 9079 code used by onCreate.
                Utils.reportError(9079,
                        "Error in onReceive " + TAG + ":" + e.toString(), AppState
                                .getInstance().getDeviceId(CommentsDialogThemeActivity.this),
                        CommentsDialogThemeActivity.this, e);
            }
        }

    }

    /**
     * Adapter over likes that reuses comments_item_layout. It hides the date and shows only the
     * user's name in bold beside the avatar.
     */
    private class LikesAdapter extends BaseAdapter {
        LayoutInflater inflater = LayoutInflater
                .from(CommentsDialogThemeActivity.this);
        ImageLoader thumbnailLoader = new ImageLoader(
                CommentsDialogThemeActivity.this);

        @Override
        public int getCount() {

            return likes.size();
        }

        @Override
        public Object getItem(int index) {

            return likes.get(index);
        }

        @Override
        public long getItemId(int index) {

            return index;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            LikesCommentsVO comment = null;
            View rootView = convertView;
            try {
                comment = (LikesCommentsVO) getItem(pos);
                rootView = inflater.inflate(
                        R.layout.comments_item_layout, null);
                TextView text = (TextView) rootView
                        .findViewById(R.id.user_commentText);
                TextView dateText = (TextView) rootView.findViewById(R.id.hoursAgo);

                RelativeLayout commentSection = (RelativeLayout) rootView
                        .findViewById(R.id.commentSection);
                dateText.setVisibility(View.GONE);
                rootView.findViewById(R.id.listSeperator);
                final ImageThumbLayout thumbNail = (ImageThumbLayout) rootView
                        .findViewById(R.id.imageicon);
                RelativeLayout imageLayout = (RelativeLayout) rootView
                        .findViewById(R.id.imageLayout);
                // Replaces the comment section's layout params so the section is centred
                // vertically to the right of the avatar, with Utils.scaleForDensity(10) of left
                // and bottom padding.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF,
                        R.id.imageLayout);
                commentSection.setLayoutParams(params);
                commentSection.setPadding(
                        Utils.scaleForDensity(
                                CommentsDialogThemeActivity.this, 10), 0, 0, Utils
                                .scaleForDensity(CommentsDialogThemeActivity.this,
                                        10));
                int height = Utils.scaleForDensity(CommentsDialogThemeActivity.this,
                        64);
                imageLayout.getLayoutParams().width = height - 20;
                imageLayout.getLayoutParams().height = height - 20;
                thumbNail.getLayoutParams().width = height - 20;
                thumbNail.getLayoutParams().height = height - 20;
                thumbNail.setVisibility(View.VISIBLE);
                text.setTypeface(lightTypeface);
                dateText.setTypeface(lightTypeface);

                SpannableString content = null;
                // The row text is only the user name, bolded over its full length.
                content = new SpannableString(comment.getComment_by_user());
                content.setSpan(new StyleSpan(Typeface.BOLD), 0, comment.getComment_by_user().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setText(content);

                // The image logic matches CommentsAdapter: empty or "NA" URLs use the default
                // image, and other URLs go through Glide.
                if (!comment.getUser_profile_url().equalsIgnoreCase("")
                        && !comment.getUser_profile_url()
                        .equalsIgnoreCase("NA")) {
                    Glide.with(CommentsDialogThemeActivity.this).load(comment.getUser_profile_url()).placeholder(R.drawable.default_profile).into(thumbNail);
                    thumbNail.setAdjustViewBounds(true);
                    thumbNail.setScaleType(ImageView.ScaleType.CENTER_CROP);

                } else {
                    thumbNail.setImageResource(R.drawable.default_profile);
                }

                ClickBinder.bind(rootView, new OnClickListener() {
                    public void onClick(View v) {
                    }

                });
            } catch (Exception e) {
                Utils.logException(e, "getView", TAG);
            }
            return rootView;
        }
    }

    /**
     * Unregisters the receiver that registerReceivers adds in onResume.
     */
    @Override
    public void onDestroy() {
        Utils.unregisterLocalReceiver(this, likesReceiver);
        super.onDestroy();
    }

    /**
     * Restores the dialog after the comment field's back event: the width is the stored
     * screenWidth minus the scaled 60, and the height is half the stored screenHeight, e.g. 1920
     * gives 960. The window then wraps its content, and the comments list jumps to its last row.
     */
    @Override
    public void onEditTextBack(EditTextBackEvent event, String action) {
        try {
            fullScreen.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this,60);
            fullScreen.getLayoutParams().height = screenHeight/2;
            commentInput.setGravity(Gravity.CENTER_VERTICAL);
            getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (commentsList.getAdapter() != null) {

                commentsList.setSelection(comments.size());
                ((BaseAdapter) commentsList.getAdapter()).notifyDataSetChanged();
            }
        } catch (Exception e) {
            Utils.logException(e, "onImeBack", TAG);
        }

    }

    /**
     * Keeps the keyboard hidden on return, starts the app timer, registers the broadcast receiver
     * and passes the pause/resume preferences to Utils.handleAppResume before the platform's
     * onResume runs.
     */
    @Override
    protected void onResume() {
        getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Utils.startAppTimer();
        registerReceivers();
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", 0);
        Utils.handleAppResume(this, pauseResumePrefs);
        super.onResume();
    }

    /**
     * Reports the time spent through Utils before the platform pause.
     */
    @Override
    public void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }


    /**
     * Rebuilds likes from the server array; a null array changes nothing. Each node maps like_id,
     * user_name, uid and user_profile_url, and optString turns any missing key into "".
     */
    public void populateLikes(JSONArray array) {
        if (array != null) {
            try {
                likes.clear();
                boolean exists = false;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject node = array.getJSONObject(i);
                    LikesCommentsVO likesCommentsVO = new LikesCommentsVO();
                    likesCommentsVO.setComment_id(node.optString("like_id"));
                    likesCommentsVO.setComment_by_user(node
                            .optString("user_name"));
                    likesCommentsVO.setUser_id(node.optString("uid"));
                    likesCommentsVO.setUser_profile_url(node
                            .optString("user_profile_url"));
                    // Duplicate detection here relies on LikesCommentsVO's equals.
                    if (!likes.contains(likesCommentsVO))
                        likes.add(likesCommentsVO);

                    // exists becomes true when any liker's trimmed uid matches currentUserId,
                    // ignoring case.
                    if (likes.get(i).getUser_id().trim()
                            .equalsIgnoreCase(currentUserId)) {
                        exists = true;
                    }
                }
                // When the server lists the user as a liker, the screen marks the item as a
                // favourite. It saves bookmark state 1 with likesCount (or 0 if that does not
                // parse) and shows the undo label.
                if (exists) {
                    AppState.getInstance().getCurrentData().setFav(true);
                    try {
                        LocalDataStore.getInstance().saveBookmarkState(commentId, 1,
                                Integer.parseInt(likesCount));
                    } catch (Exception e) {
                        LocalDataStore.getInstance().saveBookmarkState(commentId, 1, 0);

                    }
                    worthItText
                            .setText(getApplicationContext().getResources()
                                    .getString(R.string.undo));
                }


                if (likesList.getAdapter() == null) {

                    likesList.setAdapter(new LikesAdapter());
                } else {
                    ((BaseAdapter) likesList.getAdapter()).notifyDataSetChanged();
                }
                likesList.setSelection(likes.size());
                // The label grows only when the server list is longer than likesCount. For
                // example, likesCount "2" with 3 entries shows "3 " followed by worth_its and sets
                // likesCount to "3". A shorter list leaves both unchanged here.
                if (likes.size() > Integer.parseInt(likesCount)) {
                    if (likes.size() > 1) {
                        likesText.setText(likes.size()
                                + " "
                                + getResources().getString(R.string.worth_its));
                    } else {
                        likesText.setText(likes.size()
                                + " "
                                + getResources().getString(R.string.like));
                    }
                    likesCount = Integer.toString(likes.size());
                }
                // Any non-empty array hides the first-like hint, even if every entry was dropped
                // as a duplicate.
                if (array.length() > 0) {
                    firstLikeHint.setVisibility(View.GONE);
                }
            } catch (Exception e) {

                Utils.logException(e, "setLikes", TAG);
            }
        }
    }

    /**
     * Filled on each worth-it click and sent with the like request.
     */
    String userToken = "";
    private LikesFetchTask likesTask;

    /**
     * Posts a community request (type and item id) and shows the returned likes list.
     */
    private class LikesFetchTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected void onPreExecute() {
        }

        /**
         * The varargs cast works because executeOnExecutor receives the String[] itself as its
         * Object[] parameters array.
         */
        @Override
        protected Object doInBackground(Object... params) {
            return requestLikesData((String[]) params);
        }

        /**
         * Builds {"type": params[1], "data": {"channel_id", "uid", "cid": params[0]}}. A third
         * parameter is added as user_comment for addComment, and as like_status otherwise. Returns
         * the server text, "offline" without a network, or null when building or sending fails.
         */
        protected String requestLikesData(String... params) {
            String data = null;

            String user_comment_text = null;
            try {
                JSONObject rootJson = new JSONObject();
                JSONObject dataJson = new JSONObject();
                rootJson.put("type", params[1]);
                dataJson.put("channel_id", channelId);
                // The uid sent here comes from LocalDataStore through the device id, not from the
                // intent's uid.
                dataJson.put("uid", LocalDataStore.getInstance().getUserId(
                        AppState.getInstance().getDeviceId(getApplicationContext())));
                dataJson.put("cid", params[0]);

                if (params.length == 3) {
                    if (params[1].equalsIgnoreCase("addComment"))
                        dataJson.put("user_comment", params[2]);
                    else{
                        dataJson.put("like_status", params[2]);
                    }
                }

                rootJson.put("data", dataJson);
                user_comment_text = rootJson.toString();
                Utils.logWithLevel("d", "comments request", "" + rootJson.toString());
            } catch (JSONException e1) {
                Utils.logException(e1, "", "");
            }
            if (user_comment_text != null) {
                try {
                    // The request goes to Community.aspx through JsonServices, with 276 as its
                    // third argument.
                    if (Utils
                            .isNetworkAvailable(CommentsDialogThemeActivity.this)) {
                        data = apiService
                                .sendApiRequest(
                                        user_comment_text,
                                        "Community.aspx",
                                        276);
                        if (data != null) {
                            Utils.logWithLevel("d", "response:", "" + data);
                        }
                    } else {
                        data = "offline";
                    }
                } catch (Exception e) {
                    Utils.reportError(
                            9079,
                            "Error in GetLikeCountTask "
                                    + TAG
                                    + ": Community.aspx  "
                                    + e.toString(),
                            AppState.getInstance().getDeviceId(
                                    CommentsDialogThemeActivity.this),
                            CommentsDialogThemeActivity.this, e);
                    Utils.logException(e, "", "");
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleLikesResponse((String) result);
        }

        /**
         * Ignores null and "offline". A body without likes_list changes nothing, and parse errors
         * are swallowed. With a likes_list, populateLikes runs first. Then the label and
         * likesCount are set from the array length, even if duplicates were skipped, e.g. 4
         * entries give "4 " followed by worth_its.
         */
        protected void handleLikesResponse(String response) {
            try {
                if (response != null
                        && !response.equalsIgnoreCase("offline")) {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.has("likes_list")) {
                        JSONArray likesArray = jsonObject
                                .getJSONArray("likes_list");

                        populateLikes(likesArray);
                        if (likesArray != null) {

                            if (likesArray.length() > 1) {
                                likesText.setText(likesArray.length()
                                        + " "
                                        + getResources().getString(
                                        R.string.worth_its));
                            } else {
                                likesText.setText(likesArray.length()
                                        + " "
                                        + getResources().getString(
                                        R.string.like));
                            }
                            likesCount = Integer.toString(likesArray.length());
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a priority-1 filter for the like-update, list-update and close-all actions, and
     * registers likesReceiver through Utils.registerLocalReceiver.
     */
    private void registerReceivers() {
        IntentFilter likesFilter = new IntentFilter();
        likesFilter.setPriority(1);
        likesFilter.addAction("action_update_likes_views");
        likesFilter.addAction("action_update_likes_views_on_list");
        likesFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, likesFilter, likesReceiver);
    }

    private void updateEmojiPanel()
    {
    }
}
