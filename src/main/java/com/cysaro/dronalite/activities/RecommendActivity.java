/*
 * Lets the user pick groups and individual users to receive a recommendation of a content id, or
 * to receive a shared file, and loads the users from a server in pages of five. onCreate reads the
 * intent extras, builds the screen and starts a FetchUsersTask. Each reply is parsed into
 * clientlist, and a copy of each user goes into userList, which the two-section adapter reads:
 * groups are at position 0 and users at position 1. Searching and scrolling stop the running fetch
 * with setStopped and start a new one at userList.size(). Ticks are kept on the GroupsVO and
 * UserListVO objects, in mUserlist and in finalList. On send, RecommendTask merges the chosen
 * fuids into one JSON array, and on back finalList is returned to the caller.
 */
package com.cysaro.dronalite.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.MessageDialog;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.queueTasks.UploadManager;
import com.cysaro.dronalite.services.JsonServices;
import com.cysaro.dronalite.views.RecommendGroupEditor;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.dronalite.vo.UserListVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.LocalDataStore;
import app.callbacks.Selectable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendActivity extends AbstractAppPauseActivity implements OnClickListener
{

	ImageLoader					imageLoader;
	/**
	 * fuids passed in as one bracketed, comma-separated string; they pre-tick matching users as
	 * each page is parsed.
	 */
	String[]					filledChoices;
	/**
	 * Preferences named "pause_resume_info_Pref", reopened on every onResume and handed to
	 * Utils.handleAppResume.
	 */
	SharedPreferences			sp;
	private ExpandableListView	explistview;
	private RelativeLayout		fullScreen;
	/**
	 * The fetch started most recently; each search or page request stops the old task before
	 * replacing it.
	 */
	private FetchUsersTask		as;
	/**
	 * JSON of the content to share. When it is non-null the screen shares a file rather than
	 * recommending cid: labels change, the note dialog and progress dialog are skipped, and
	 * RecommendTask queues an upload.
	 */
	private String				contentDetailsReceived;
	private String				machineId;
	private Typeface			myriadTypeFace;
	private String				cid;
	private EditText			searchText;
	private ImageView			back;
	private Button				clear;
	private Button				create;
	private RecommendGroupEditor		createGroup;
	private boolean				selectAllUsers;
	private boolean				selectAllGroups;
	/**
	 * True while a fetch is outstanding; it blocks onScroll from starting another page and is
	 * cleared in FetchUsersTask.onPostExecute, but only when this activity is on top.
	 */
	private boolean				isLoading;
	/**
	 * Footer spinner of the list, shown while a non-blocking fetch runs and hidden when it
	 * finishes.
	 */
	private LinearLayout		loadMoreBar;
	private GroupExpandListViewAdapter	mAdapter;
	private TextView			contentStats;
	// every user received so far
	private ArrayList<UserListVO>	clientlist	= new ArrayList<UserListVO>();
	// users shown in the list
	private ArrayList<UserListVO>	userList	= new ArrayList<UserListVO>();
	/**
	 * fuids of user rows whose checkbox is ticked; unticking removes the fuid.
	 */
	private ArrayList<String>		mUserlist	= new ArrayList<String>();
	/**
	 * Total user count reported by the server in result_count; -1 means unknown, which shows the
	 * Users header without a count and stops paging.
	 */
	private long				TOTAL_COUNT	= -1L;
	/**
	 * UserListVO rows that are ticked in the list, kept without duplicates by contains checks and
	 * returned to the caller on back.
	 */
	private ArrayList<UserListVO>	finalList	= new ArrayList<UserListVO>();

	/**
	 * The extras are read before initializeObjects because that method relabels the title and send
	 * button when contentDetailsReceived is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppState.getInstance().getMeta().getApplicationVO();
		if (!getResources().getBoolean(R.bool.isTablet))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		machineId = AppState.getInstance().getDeviceId(this);
		if (getIntent().getExtras() != null)
		{
			cid = getIntent().getExtras().getString("cid");
			if (getIntent().getExtras().containsKey("contentdetails"))
				contentDetailsReceived = getIntent().getExtras().getString("contentdetails");
			if(getIntent().getExtras().containsKey("filledChoices"))
				filledChoices=getIntent().getExtras().getString("filledChoices").replace("[","").replace("]","").split(",");
		}

		setContentView(R.layout.recommendnewwlayout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imageLoader = new ImageLoader(this);
		myriadTypeFace = Typeface.createFromAsset(getAssets(), "myriad.otf");
		initializeObjects();
		// Set before the first fetch so scroll callbacks raised by the initial layout cannot start
		// a second page request.
		isLoading = true;
		as = new FetchUsersTask(this, "", 0, 5, false, true);
		as.execute("");
	}

	/**
	 * Finds the views, applies the typeface and sizes, binds the three buttons to onClick, and
	 * wires the live search and the paging footer.
	 */
	private void initializeObjects()
	{
		searchText = (EditText) findViewById(R.id.searchtext);
		clear = (Button) findViewById(R.id.clear);
		back = (ImageView) findViewById(R.id.back);
		TextView groupName = (TextView) findViewById(R.id.categoryname);
		explistview = (ExpandableListView) findViewById(R.id.listView);
		create = (Button) findViewById(R.id.send);
		RelativeLayout topBar = (RelativeLayout) findViewById(R.id.topBar);
		fullScreen = (RelativeLayout) findViewById(R.id.fullScreen);
		contentStats= (TextView) findViewById(R.id.contentStats);
		Utils.adjustLayoutHeight(topBar,this);
		back.setScaleType(ScaleType.FIT_START);
		groupName.setTypeface(myriadTypeFace);
		create.setTypeface(myriadTypeFace);
		contentStats.setTypeface(myriadTypeFace);
		groupName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());
		searchText.setHint(getResources().getString(R.string.search_users));
		ClickBinder.bind(back,this);
		ClickBinder.bind(clear,this);
		ClickBinder.bind(create,this);
		searchText.addTextChangedListener(new TextWatcher() {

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
				// A stopped task skips parsing in onPostExecute, so a late reply to the old query
				// cannot mix its users into the new results.
				if (as!=null)as.setStopped(true);
				// Emptying userList first makes the new fetch start at index 0, since its start
				// index is userList.size().
				userList.clear();
				String text = searchText.getEditableText().toString();
				// Groups are filtered locally by name, while users are filtered by the server
				// through the search key.
				filterGroups(text);
				// Resetting the count drops the number from the Users header and pauses paging
				// until the new reply sets result_count.
				TOTAL_COUNT = -1;
				if ((GroupExpandListViewAdapter) explistview.getExpandableListAdapter() != null)
				{
					((GroupExpandListViewAdapter) explistview.getExpandableListAdapter()).notifyDataSetChanged();
				}
				as = new FetchUsersTask(RecommendActivity.this, text, userList.size(), 5, true, false);
				as.execute();
			}
		});
		
		// A spinner row added as the list footer; FetchUsersTask toggles its visibility around
		// each non-blocking fetch.
		loadMoreBar = new LinearLayout(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		loadMoreBar.setLayoutParams(params);
		ProgressBar bar = new ProgressBar(this);
		loadMoreBar.addView(bar);
		explistview.addFooterView(loadMoreBar);
		explistview.setOnScrollListener(new OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// load the next page once the end of the expanded user list is reached
				if ((firstVisibleItem + visibleItemCount) == totalItemCount && !isLoading)
				{
					// Pages only when the server reported more users than are shown, the users
					// section is expanded and the count is known. Example: TOTAL_COUNT 12 and 10
					// users shown requests 5 more starting at index 10.
					if ((TOTAL_COUNT > userList.size()) && explistview.isGroupExpanded(1) && TOTAL_COUNT != -1)
					{
						isLoading = true;
						if (as!=null)as.setStopped(true);
						as = new FetchUsersTask(RecommendActivity.this, searchText.getEditableText().toString(), userList.size(), 5, false, false);
						as.execute();
					}
				}

			}
		});

		// Sharing mode changes the title and the send button label; recommend() then skips the
		// note dialog.
		if(contentDetailsReceived!=null){
			groupName.setText(getResources().getString(R.string.share_with_user));
			create.setText(getResources().getString(R.string.share));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Drops the adapter's filtered caches so the next getChildrenCount rebuilds them from the
	 * current hide flags, then redraws the list. Nothing happens before the adapter has been set.
	 */
	public void reset(){
		if(((GroupExpandListViewAdapter)explistview.getExpandableListAdapter())!=null){
			((GroupExpandListViewAdapter) explistview.getExpandableListAdapter()).resetGroupList();
			((GroupExpandListViewAdapter) explistview.getExpandableListAdapter()).resetUserList();
			((GroupExpandListViewAdapter)explistview.getExpandableListAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * The app timer and the resume handling run before super.onResume.
	 */
	@Override
	public void onResume()
	{
		Utils.startAppTimer();
		sp = getSharedPreferences("pause_resume_info_Pref", Context.MODE_PRIVATE);
		Utils.handleAppResume(this, sp);
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		// Reports time spent on this screen before the activity pauses.
		Utils.sendTimeSpentOnScreenSleep(this);
		super.onPause();
	}

	@Override
	public void onBackPressed()
	{
		goBack();
	}

	/**
	 * When the group panel is open, back only closes it; otherwise finalList is returned with
	 * RESULT_OK and the activity finishes. createGroup stays null until a fetch leaves userList
	 * non-empty.
	 */
	private void goBack()
	{
		if (createGroup != null && createGroup.getRootView().getVisibility() == View.VISIBLE)
		{
			hideGroupsDialog();
		}
		else
		{
			Intent intent=new Intent();
			intent.putParcelableArrayListExtra("com.drona.EditedResults", finalList);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.back :
				goBack();
				break;
			case R.id.clear :
				searchText.setText("");
				break;
			case R.id.send :
				recommend();
				break;
		}
	}

	/**
	 * Requires mAdapter, which exists once the first non-empty page is shown; passing an empty
	 * list unticks every entry in clientlist.
	 */
	public void hideGroupsDialog()
	{
		createGroup.getRootView().setVisibility(View.GONE);
		// Member marks shown in the panel end with the panel.
		mAdapter.markGroupUsers(new ArrayList<UserListVO>());
	}

	/**
	 * flag becomes 1 if any clientlist entry is ticked, any fuid is in mUserlist or any group is
	 * ticked; the group scan runs only while flag is still 0. With nothing picked a notification
	 * is shown and nothing is sent. In sharing mode RecommendTask starts at once with an empty
	 * message, and otherwise the note dialog collects one first.
	 */
	private void recommend(){
		int flag=0;
		for (int i = 0; i < clientlist.size(); i++)
		{
			if (clientlist.get(i).isChecked())
			{
				flag = 1;
				break;
			}
		}
		if (mUserlist.size() > 0)
		{
			flag = 1;
		}
		if (flag == 0)
		{
			AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
			for (int i = 0; i < appVO.getGroupList().size(); i++)
			{
				GroupsVO group = appVO.getGroupList().get(i);
				if (group.isChecked())
				{
					flag = 1;
					break;
				}
			}
		}
		if(flag==0){
			NotificationHelper.sendNotification(this, getResources().getString(R.string.systemmessage),getResources().getString(R.string.not_selected_any_answer), 11, 0, false, "");
		}else{
			if(contentDetailsReceived!=null){
				new RecommendTask(this).execute("");
			}else{
				String str1 = getResources().getString(R.string.add_note);
				showNoteDialog(getResources().getString(R.string.add_note_message),str1, getResources().getString(R.string.send),  getResources().getString(R.string.cancel));
			}
		}
	}

	/**
	 * Non-cancelable dialog, so only its two buttons close it; the positive button sends the typed
	 * note as RecommendTask's first parameter and the other just dismisses.
	 */
	public void showNoteDialog(String description,String title, String positiveButtonLabel, String nagtiveButtonLabel)
	{
		final MessageDialog			myDialog = new MessageDialog(this, android.R.style.Theme_Dialog);
		myDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		LayoutInflater inflater = LayoutInflater.from(RecommendActivity.this);
		View m_AddGroupView = inflater.inflate(R.layout.dialog, null);

		myDialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		myDialog.setContentView(m_AddGroupView);
		myDialog.setCancelable(false);
		myDialog.getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
		myDialog.setTitle(title);
		final Button msgBlock = (Button) m_AddGroupView.findViewById(R.id.yes);
		final Button cancel = (Button) m_AddGroupView.findViewById(R.id.no);
		final TextView msgText = (TextView) m_AddGroupView.findViewById(R.id.description);
		final EditText msg = (EditText) m_AddGroupView.findViewById(R.id.edittext);
		msg.setGravity(Gravity.TOP);
		msgText.setTypeface(myriadTypeFace);
		msg.setTypeface(myriadTypeFace);
		msgText.setText(description);
		msg.setVisibility(View.VISIBLE);
		msgBlock.setTypeface(myriadTypeFace);
		cancel.setTypeface(myriadTypeFace);

		msgBlock.setText(positiveButtonLabel);
		cancel.setText(nagtiveButtonLabel);
		msg.setHint(getResources().getString(R.string.enter_message));
		ClickBinder.bind(msgBlock,(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				new RecommendTask(RecommendActivity.this).execute(msg.getText().toString());
				myDialog.dismiss();
			}
		}));
		

		ClickBinder.bind(cancel,(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				myDialog.dismiss();
			}
		}));

		myDialog.show();

	}

	/**
	 * Marks each group hidden or shown by whether its name contains the search text, ignoring
	 * case; empty text shows every group. refresh is set only when a hide flag actually flips, so
	 * reset() runs only then. Showing a group again clears selectAllGroups.
	 */
	private void filterGroups(String searchtext){
		ArrayList<GroupsVO> grouplist = AppState.getInstance().getMeta().getApplicationVO().getGroupList();
		boolean refresh=false;
		for(int i=0;i<grouplist.size();i++){
			GroupsVO group = grouplist.get(i);
			
			// Pattern.quote makes the text match literally, so "a.b" matches only a real dot
			// rather than any character.
			Pattern pattern = Pattern.compile(Pattern.quote(searchtext),Pattern.CASE_INSENSITIVE);
			Matcher add = pattern.matcher(group.getName());
			if(add.find()||searchtext.equalsIgnoreCase("")){
				if(group.isHide()){
					group.setHide(false);
					refresh=true;
					if(selectAllGroups)
						selectAllGroups=false;
				}
			}else{
				if(!group.isHide()){
					group.setHide(true);
					refresh=true;
				}
			}
		}
		if(refresh){
			reset();
		}
	}

	/**
	 * Builds the group editor over userList and adds it hidden on top of the full-screen layout.
	 * It is called after every fetch that leaves userList non-empty, and createGroup refers to the
	 * panel added most recently.
	 */
	private void initGroupPanel(){
		createGroup = new RecommendGroupEditor(this,userList);
		this.createGroup.createView(R.layout.addgroupslayout);
		this.fullScreen.addView(this.createGroup.getRootView());
		this.createGroup.getRootView().setVisibility(View.GONE);
	}

	/**
	 * Sets TOTAL_COUNT from result_count when that parses as a long; a value that does not parse
	 * keeps the previous count. For each entry, one UserListVO goes into clientlist and a separate
	 * copy into userList. List rows tick the userList copies, while markGroupUsers ticks the
	 * clientlist entries. A missing user_list makes getJSONArray throw, so the whole reply is
	 * skipped and only logged.
	 */
	private void parseUserList(JSONObject responceData,boolean isSearch){

		try
		{
			JSONArray user_list=responceData.getJSONArray("user_list");
			String result_count=responceData.optString("result_count");
			if(result_count!=null&&result_count.length()>0){
				try
				{
					TOTAL_COUNT = Long.parseLong(result_count);
				}
				catch (Exception e)
				{
					System.out.println(e.toString());
				}
			}
			if(user_list!=null){
				if(isSearch){
					// A search reply replaces the shown users, while a page reply is appended.
					userList.clear();
				}
				for (int j = 0; j < user_list.length(); j++)
				{
					JSONObject finalObject = (JSONObject) user_list.get(j);
					UserListVO user = new UserListVO();
					user.setDesignation(finalObject.optString("designation"));
					user.setName(finalObject.optString("name"));
					user.setFuid(finalObject.optString("fuid"));
					user.setLastActivityTime(finalObject.optString("last_activity_time"));
					// The index this user will have in clientlist, e.g. 10 when 10 users were
					// parsed before, which links the copy in userList to its clientlist entry.
					user.setActualIndex(clientlist.size());
					String is_recommended_str = finalObject.optString("is_recommend_allowed");
					// Only the exact value "0" (in any case) disables recommending; a missing or
					// other value keeps the default.
					if(is_recommended_str!=null&&is_recommended_str.equalsIgnoreCase("0"))
						user.setRecommendongAllowed(false);
					
					clientlist.add(user);
					UserListVO newUser = new UserListVO();
					newUser.setDesignation(user.getDesignation());
					newUser.setName(user.getName());
					newUser.setFuid(user.getFuid());
					newUser.setLastActivityTime(user.getLastActivityTime());
					newUser.setRecommendongAllowed(user.isRecommendongAllowed());
					newUser.setActualIndex(user.getActualIndex());
					// Users already chosen start checked unless recommending to them is disabled.
					// Entries are trimmed because the split leaves leading spaces.
					if (filledChoices != null && newUser.isRecommendongAllowed())
						for (int k = 0; k < filledChoices.length; k++)
							if (filledChoices[k].trim().equals(newUser.getFuid()))
								newUser.setChecked(true);
					userList.add(newUser);
				}
			}
		}
		catch (JSONException e)
		{
			Utils.logException(e,"","");
		}
	}

	/**
	 * Adapter with two fixed sections, groups at 0 and users at 1. groupList and secList are
	 * caches of the visible entries, rebuilt on every getChildrenCount call, and getChild indexes
	 * into them. A section's children can therefore only be fetched after its count has been
	 * taken.
	 */
	private class GroupExpandListViewAdapter extends BaseExpandableListAdapter
	{
		private ArrayList<UserListVO>		secList;
		private ArrayList<GroupsVO> groupList;
		LayoutInflater				inflater;
		Context context;

		public GroupExpandListViewAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			// Replaces the activity's imageLoader with a new one for the same context.
			imageLoader = new ImageLoader(context);
			this.context = context;
		}

		public void resetUserList()
		{
			secList=null;
		}
		public void resetGroupList()
		{
			groupList=null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			if (groupPosition == 0)
			{
				return groupList.get(childPosition);
			}
			else
			{
				return secList.get(childPosition);
			}
		}

		/**
		 * Inflates a new row on every call rather than reusing convertView, so each row's
		 * listeners are bound to its current item. The edit icon appears only on group rows. For
		 * users with recommending disabled, the checkbox is disabled and its state is not set.
		 */
		@Override
		public View getChildView( final int groupPosition,  int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			final Selectable item = (Selectable) getChild(groupPosition, childPosition);
			convertView = inflater.inflate(R.layout.parentrecommendlayout, parent, false);
			final TextView title = (TextView) convertView.findViewById(R.id.title);
			final CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.check);
			ImageView editImage = (ImageView) convertView.findViewById(R.id.edit);
			title.setTypeface(myriadTypeFace);
			if (groupPosition == 0)
				editImage.setVisibility(View.VISIBLE);
			else
				editImage.setVisibility(View.GONE);
			if(groupPosition==1&&!((UserListVO)item).isRecommendongAllowed())
				checkbox.setEnabled(false);
			else
			{    
				// For user rows, the checked state taken from filledChoices when the user was
				// loaded is kept, so a later bind shows the user's own choice.
				if (item.isChecked())
				{
					checkbox.setChecked(true);
					// A user row that is already ticked, for example one pre-ticked from
					// filledChoices, is added to finalList when it is drawn, so it is returned on
					// back even if the user never touched it.
					if (!(item instanceof UserListVO) || finalList.contains(item))
					{
					}
					else finalList.add((UserListVO)item);
				}
				else
					checkbox.setChecked(false);
			}
			// The listener is attached after the initial setChecked, so binding a row does not
			// change mUserlist.
			checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{

				// For users, this keeps mUserlist in step with the tick, and for any row it
				// updates the item's checked flag; user rows are also added to or removed from
				// finalList.
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (item instanceof UserListVO)
					{
						String fuid = ((UserListVO)item).getFuid();
						// mUserlist holds the fuid exactly while its checkbox is ticked.
						if (isChecked && !mUserlist.contains(fuid))
							mUserlist.add(fuid);
						else if (!isChecked)
							mUserlist.remove(fuid);
					}
					if (isChecked)
					{
						item.setChecked(true);
						if (!(item instanceof UserListVO) || finalList.contains(item))
						{
						}
						else finalList.add((UserListVO)item);
					}
					else
					{
						item.setChecked(false);
						if (finalList.contains(item))
							finalList.remove((UserListVO)item);
					}
				}
			});
			 
			// Tapping the title flips the checkbox, which also runs the listener above; the
			// contains checks keep finalList free of duplicates when both paths add the same item.
			ClickBinder.bind(title,new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					if (!item.isChecked())
					{
						checkbox.setChecked(true);
						if (!(item instanceof UserListVO) || finalList.contains(item))
						{
						}
						else finalList.add((UserListVO)item);
					}
					else
					{
						checkbox.setChecked(false);
						if (finalList.contains(item))
							finalList.remove((UserListVO)item);
					}

				}
			});
			
			// The edit icon is only visible on group rows, so the item is a GroupsVO here. The
			// panel is opened in edit mode: it loads the group, ticks the group's members in
			// clientlist, fills the name, labels the button and refreshes the panel's list.
			ClickBinder.bind(editImage,new OnClickListener() {
				
				@Override
				public void onClick(View v)
				{

					GroupsVO group = (GroupsVO) item;
					createGroup.setGroup(group);
					markGroupUsers(group.getUsersOfGroup());
					((EditText) createGroup.getRootView().findViewById(R.id.groupname)).setText(group.getName());
					((Button) createGroup.getRootView().findViewById(R.id.type)).setText(context.getResources().getString(R.string.edit_group));
					((BaseAdapter) ((ListView) createGroup.getRootView().findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
					createGroup.getRootView().setVisibility(View.VISIBLE);

				}
			});
			
			title.setText(item.getName());

			return convertView;
		}

		/**
		 * Unticks every clientlist entry, then ticks those whose fuid matches a member's fuid,
		 * ignoring case. Because recommend and RecommendTask read the clientlist ticks, these
		 * marks count as selections until hideGroupsDialog clears them.
		 */
		public void markGroupUsers(ArrayList<UserListVO> usersOfGroup){
			for (int i = 0; i < clientlist.size(); i++)
			{
				clientlist.get(i).setChecked(false);// to disable check box for all
													// the users

				for (int j = 0; j < usersOfGroup.size(); j++)
				{
					if (usersOfGroup.get(j).getFuid().equalsIgnoreCase(clientlist.get(i).getFuid()))
					{
						clientlist.get(i).setChecked(true);// to enable the selected group users when edit
					}
				}

			}
		}

		/**
		 * Each call rebuilds that section's cache from the current hide flags before returning its
		 * size.
		 */
		@Override
		public int getChildrenCount(int groupPosition)
		{
			if (groupPosition == 0)
				return countVisibleGroups(AppState.getInstance().getMeta().getApplicationVO().getGroupList());
			else
				return countVisibleUsers(userList);

		}

		/**
		 * Copies the groups that are not hidden into groupList, creating the cache after a reset.
		 */
		private int countVisibleGroups(ArrayList<GroupsVO> grouplist)
		{
			if (groupList==null){

				groupList=new ArrayList<GroupsVO>();
			}
			groupList.clear();
			for (int i = 0; i < grouplist.size(); i++)
			{
				GroupsVO group = grouplist.get(i);
				if (!group.isHide())
					groupList.add(group);
			}
			return groupList.size();
		}

		/**
		 * Copies the users that are not hidden into secList, creating the cache after a reset.
		 */
		private int countVisibleUsers(ArrayList<UserListVO> userList2)
		{
			if (secList==null)
			{
				secList=new ArrayList<UserListVO>();
			}
			secList.clear();
			for (int i = 0; i < userList2.size(); i++)
			{
				UserListVO user = userList2.get(i);
				if (!user.isHide())
					secList.add(user);
			}
			return secList.size();
		}

		/**
		 * Draws a section header with a blue background and white label. The row checkbox is
		 * INVISIBLE on hdpi screens, which keeps its space, and GONE otherwise. The check-all box
		 * is set GONE. The groups header shows the visible group count and its edit icon opens the
		 * panel to create a group. The users header shows TOTAL_COUNT when it is known.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{

			convertView = inflater.inflate(R.layout.parentrecommendlayout, parent, false);
			TextView labelView = (TextView) convertView.findViewById(R.id.title);
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.check);
			CheckBox checkbox2=(CheckBox) convertView.findViewById(R.id.checkall);
			checkbox2.setVisibility(View.GONE);
			ImageView editimg = (ImageView) convertView.findViewById(R.id.edit);

			convertView.setBackgroundColor(Color.parseColor("#018cc8"));
			labelView.setTextColor(Color.WHITE);
			if(Utils.getDensityBucket(RecommendActivity.this).equalsIgnoreCase("hdpi"))
				checkbox.setVisibility(View.INVISIBLE);
			else
				checkbox.setVisibility(View.GONE);
			labelView.setTypeface(myriadTypeFace);
			checkbox2.setTypeface(myriadTypeFace);
			labelView.setPadding(50, 0, 0, 0);
			checkbox2.setVisibility(View.GONE);
			if (groupPosition == 0)
			{
				if (selectAllGroups)
				{
					checkbox2.setChecked(true);
				}
				// groupList is null before the first count and after reset(); getChildrenCount
				// builds it so the header can show its size.
				if (groupList==null)
				{//groups are at position 0 and users at position 1
					labelView.setText(getResources().getString(R.string.groups)+"("+getChildrenCount(groupPosition)+")");
				}
				else labelView.setText(getResources().getString(R.string.groups)+"("+groupList.size()+")");
			}
			else
			{

				if (selectAllUsers)
				{
					checkbox2.setChecked(true);
				}
				editimg.setVisibility(View.INVISIBLE);
				if (TOTAL_COUNT == -1) labelView.setText(getResources().getString(R.string.users));
				else labelView.setText(getResources().getString(R.string.users) + "(" + TOTAL_COUNT + ")");
				// Expanding on every bind keeps the users section open, which the paging check in
				// onScroll requires.
				explistview.expandGroup(1);
			}
			// On the groups header this opens the panel in create mode with a new GroupsVO, no
			// members ticked and an empty name; on the users header the icon is invisible.
			ClickBinder.bind(editimg, new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					markGroupUsers(new ArrayList<UserListVO>());
					createGroup.setGroup(new GroupsVO());
					((EditText) createGroup.getRootView().findViewById(R.id.groupname)).setText("");
					((Button) createGroup.getRootView().findViewById(R.id.type)).setText(context.getResources().getString(R.string.create_group));
					((BaseAdapter) ((ListView) createGroup.getRootView().findViewById(R.id.listView)).getAdapter()).notifyDataSetChanged();
					createGroup.getRootView().setVisibility(View.VISIBLE);
				}
			});
			
			ClickBinder.bind(convertView, new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					toggleGroup(groupPosition);
				}
			});
			ClickBinder.bind(labelView, new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					toggleGroup(groupPosition);
				}
			});
			// Check-all ticks or unticks every visible entry of its section and keeps
			// selectAllUsers or selectAllGroups in step. It changes only the items' checked flags,
			// not mUserlist or finalList.
			checkbox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (groupPosition == 1)
					{
						if (isChecked && !selectAllUsers)
						{
							selectAllUsers = true;
							for (int j = 0; j < secList.size(); j++)
							{
								secList.get(j).setChecked(true);
								notifyDataSetChanged();
							}
						}
						else if (selectAllUsers)
						{
							selectAllUsers = false;
							for (int j = 0; j < secList.size(); j++)
							{
								secList.get(j).setChecked(false);
								notifyDataSetChanged();
							}
						}
					}
					else if (isChecked && !selectAllGroups)
					{
						selectAllGroups = true;
						for (int j = 0; j < groupList.size(); j++)
						{
							groupList.get(j).setChecked(true);
							notifyDataSetChanged();
						}
					}
					else if (selectAllGroups)
					{
						selectAllGroups = false;
						for (int j = 0; j < groupList.size(); j++)
						{
							groupList.get(j).setChecked(false);
							notifyDataSetChanged();
						}
					}
				}
			});
			return convertView;
		}

		private void toggleGroup(int groupPosition)
		{
			if (explistview.isGroupExpanded(groupPosition))
			{
				explistview.collapseGroup(groupPosition);
			}
			else explistview.expandGroup(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return null;
		}

		/**
		 * Always two sections, groups then users, matching the position checks used throughout the
		 * adapter.
		 */
		@Override
		public int getGroupCount()
		{
			return 2;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public boolean hasStableIds()
		{
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

	}

	/**
	 * Sends the selection in the background: it posts a recommendation of cid, or in sharing mode
	 * queues the file upload with the chosen users attached.
	 */
	private class RecommendTask extends AsyncTask<String, String, String>
	{
		Activity activity;
		JsonServices mServer;
		private Dialog dialog;

		/**
		 * The progress dialog exists only in recommend mode; onPreExecute and onPostExecute test
		 * the same condition before touching it.
		 */
		private RecommendTask(Context ct)
		{
			activity = (Activity) ct;
			mServer = new JsonServices(ct);
			if(contentDetailsReceived==null)dialog = new Dialog(ct);
		}

		@Override
		protected void onPreExecute()
		{
			if(contentDetailsReceived==null)
				{
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				ProgressBar	 pb = new ProgressBar(activity);
				dialog.setContentView(pb);
				dialog.show();
				}
		}

		/**
		 * In recommend mode, a reply with "success" shows the success notice. In sharing mode,
		 * "cid" means the file was sent and the numeric "resp" codes map to error notices;
		 * unlisted codes show nothing. A reply that is not JSON is checked against the status
		 * words, and any other word shows a server error. A null reply shows nothing. In sharing
		 * mode doInBackground returns null unless offline.
		 */
		@Override
		protected void onPostExecute(String response)
		{
			if(contentDetailsReceived==null)
				dialog.dismiss();
			if(response!=null){
			try
			{
				JSONObject obj = new JSONObject(response);
				if(contentDetailsReceived==null){
					if (obj.has("success"))
					{
						NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.recommend_successfull), 11, 0, false, "");
					}
					else if(obj.has("resp")){
					}
				}	
				else {
					if(obj.has("cid")){
						NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.file_sent_succesfully), 11, 0, false, "");
					}
					else if(obj.has("resp")){
						String result=obj.optString("resp");
						if(result.equalsIgnoreCase("0")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.server_exception), 11, 0, false, "");
						}	
						else if(result.equalsIgnoreCase("2")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_right_ugc), 11, 0, false, "");
						}				
						else if(result.equalsIgnoreCase("3")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.ugc_title_exists), 11, 0, false, "");
						}
						else if(result.equalsIgnoreCase("4")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.file_extension_unsupported), 11, 0, false, "");
						}
						else if(result.equalsIgnoreCase("5")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.contenttype_unsupported), 11, 0, false, "");
						}
						else if(result.equalsIgnoreCase("6")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.conversion_failed), 11, 0, false, "");
						}
						else if(result.equalsIgnoreCase("7")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.ugc_upload_failed), 11, 0, false, "");
						}
						else if(result.equalsIgnoreCase("9")){
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.ugc_push_licence_expired), 11, 0, false, "");
						}
					}
					
				}					
			}
			catch (JSONException e)
			{
				if (response != null && response.equalsIgnoreCase("timedout"))
				{
					NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
				}
				else if (response != null && response.equalsIgnoreCase("wrongsettings"))
				{
					NotificationHelper.sendNotification(activity, getResources().getString(R.string.server_connection_error), getResources().getString(R.string.wrongproxysettings), 16, 0, false, "");
				}
				else if (response != null && response.equalsIgnoreCase("offline"))
				{
					NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
				}
				else
					NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.server_exception), 11, 0, false, "");
				Utils.logException(e,"","");
			}}
		}

		/**
		 * Without a network it returns "offline" and sends nothing. Otherwise it builds the fuid
		 * array first and then takes one of two paths: the recommend path returns the server
		 * reply, and the sharing path edits the content JSON, saves and queues the upload, and
		 * returns null.
		 */
		@Override
		protected String doInBackground(String... params1)
		{
			if (mServer == null)
				mServer = new JsonServices(activity);
			String result = null;
			if (Utils.isNetworkAvailable(activity))
			{
				JSONArray array=new JSONArray();
				getUserListJSONArray(array);
				if(contentDetailsReceived==null)
				{
					try
					{
						JSONObject object=new JSONObject();
						object.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
						object.put("cid", cid);
						object.put("user_message", params1[0]);
						// fuid_list is absent from the new object here, so accumulate stores the
						// array under that key.
						object.accumulate("fuid_list", array);
						JSONObject data = new JSONObject();
						data.put("data", object);
						data.put("type", "recommendContent");
						data.put("channel", LocalDataStore.getInstance().getChannelId(machineId,activity));
						JSONArray mOrientedJArray = new JSONArray();
						mOrientedJArray.put(0, data);
						// the request body is the single object without the enclosing array brackets
						String json_message = mOrientedJArray.toString();
						// Turns the serialized one-element array "[{...}]" into the bare object
						// "{...}" by keeping the text between the first "[" and the last "]".
						json_message = json_message.substring(json_message.indexOf("[") + 1, json_message.lastIndexOf("]"));
						// result keeps the raw reply, so if the parse below throws on a status
						// word such as "timedout", that word is still returned and onPostExecute
						// maps it.
						result = mServer.sendApiRequest(json_message, "Community.aspx", 276).toString();
						JSONObject obj = new JSONObject(result);
						result = obj.toString();
					}
					catch (Exception e)
					{
						Utils.logException(e,"","");
					}
					return result;
				}
				try
				{
					// Timestamp used in upload_id; hh is the 12-hour field.
					String SelectedTime = new SimpleDateFormat("yy-MM-dd_hh-mm-ss").format(new Date());
					String filePath = getIntent().getExtras().getString("filepath");
					// Keeps the text after the last slash, e.g. "/a/b/doc.pdf" gives "doc.pdf"; a
					// path with no slash is kept whole, because lastIndexOf returns -1 and the
					// start becomes 0.
					String fileName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
					JSONObject contentObject = new JSONObject(contentDetailsReceived);
					String type = contentObject.optString("type");
					JSONObject dataObject = contentObject.getJSONObject("data");
					String contentType = dataObject.optString("content_type");
					dataObject.put("share_message", params1[0]);
					dataObject.put("user_list", array);
					String upload_id = "";
					// upload_id is the file name, the timestamp and the device row id joined by
					// "__". createContent stores it as one string, and createGalleryContent stores
					// a one-element array of {id, caption ""}.
					if (type.equalsIgnoreCase("createContent"))
					{
						upload_id = fileName + "__" + SelectedTime + "__" + AppState.getInstance().getDeviceRowId();
						dataObject.put("upload_id", upload_id);
					}
					else if (type.equalsIgnoreCase("createGalleryContent"))
					{
						JSONArray uploadIds = new JSONArray();
						JSONObject uploadObject = new JSONObject();
						for (int i = 0; i < 1; i++)
						{
							upload_id = fileName + "__" + SelectedTime + "__" + AppState.getInstance().getDeviceRowId();
							uploadObject.put("id", upload_id);
							uploadObject.put("caption", "");
							uploadIds.put(uploadObject);
						}
						dataObject.put("upload_id", uploadIds);
					}
					// The upload is queued only if the file still exists; otherwise the user is
					// told the content was deleted.
					if (new File(filePath).exists())
					{
						// The record is saved with zero bytes sent and marked as uploading before
						// it is queued, and its cid holds the upload_id.
						UploadedVO uploadedVO = new UploadedVO();
						uploadedVO.setBytes(0L);
						uploadedVO.setCid(upload_id);
						uploadedVO.setUploading(true);
						uploadedVO.setType(contentType);
						uploadedVO.setFilePath(filePath);
						uploadedVO.setJsonObject(contentObject.toString());
						LocalDataStore.getInstance().saveUploadingFile(uploadedVO);
						UploadManager uploadTask = new UploadManager(RecommendActivity.this);
						if (LocalDataStore.getInstance().getSecuritySetting(AppState.getInstance().getDeviceId(RecommendActivity.this)))
						{
							uploadTask.queueDownload(null, uploadedVO.getCid(), uploadedVO.getPercentage(), app.storage.AppConfig.getServerBaseUrl() + "interface/MultipartUpload.aspx", uploadedVO);
						}
						else
						{
							uploadTask.queueDownload(null, uploadedVO.getCid(), uploadedVO.getPercentage(), app.storage.AppConfig.getServerBaseUrl() + "interface/MultipartUpload.aspx", uploadedVO);
						}
						// After queueing, opens the download manager screen on its combined upload
						// list with the notification flag set.
						Intent intent = new Intent(RecommendActivity.this, DownloadManagerActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("type", "upload_combined_all");
						bundle.putBoolean("notification", true);
						intent.putExtra("bundle", bundle);
						Utils.startActivitySafely(RecommendActivity.this, intent, true);
					}
					else
					{
						NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.content_deleted_by_user), 11, 0, false, "");
					}
				}
				catch (Exception e)
				{
					Utils.logException(e,"","");
				}
			}
			else
			{
				result = "offline";
			}
			return result;
		}

		/**
		 * Collects fuids in this order: members of every ticked group, ticked clientlist entries,
		 * then mUserlist. Exact-match contains checks drop repeats and keep first-seen order.
		 * Example: a ticked group with A and B plus mUserlist [B, C] gives [A, B, C].
		 */
		private void getUserListJSONArray(JSONArray array)
		{
			ArrayList<String> groupAndUserIDs=new ArrayList<String>();
			AppVO appVO = AppState.getInstance().getMeta().getApplicationVO();
			for (int i = 0; i < appVO.getGroupList().size(); i++)
			{
				GroupsVO g = appVO.getGroupList().get(i);
				if (g.isChecked())
				{
					for (int j = 0; j < g.getUsersOfGroup().size(); j++)
					{
						UserListVO user = (UserListVO) g.getUsersOfGroup().get(j);
						if (!groupAndUserIDs.contains(user.getFuid()))
							groupAndUserIDs.add(user.getFuid());
					}
				}
			}
			for (int i = 0; i < clientlist.size(); i++)
			{
				if (clientlist.get(i).isChecked())
				{
					UserListVO user = clientlist.get(i);
					if (!groupAndUserIDs.contains(user.getFuid()))
						groupAndUserIDs.add(user.getFuid());
				}
			}
			for (int i = 0; i < mUserlist.size(); i++)
				if (!groupAndUserIDs.contains(mUserlist.get(i)))
					groupAndUserIDs.add(mUserlist.get(i));
			for(int i=0;i<groupAndUserIDs.size();i++)
				array.put(groupAndUserIDs.get(i));
		}
	}

	/**
	 * Fetches one page of users matching a search key. The UI thread can mark the task stopped,
	 * and onPostExecute then ignores its reply.
	 */
	private class FetchUsersTask extends AsyncTask<String, String, String>
	{
		private boolean stopped;
		Activity activity;
		JsonServices mServer;
		private Dialog dialog;
		private String searchKey;
		private int startIndex;
		private int pageSize;
		private boolean isSearch;
		private boolean showProgress;

		/**
		 * The dialog is always created but is shown and dismissed only when showProgress is true.
		 */
		private FetchUsersTask(Context ct, String searchKey, int startIndex, int pageSize, boolean isSearch, boolean showProgress)
		{
			activity = (Activity) ct;
			mServer = new JsonServices(ct);
			dialog = new Dialog(ct);
			this.searchKey = searchKey;
			this.startIndex = startIndex;
			this.pageSize = pageSize;
			this.isSearch = isSearch;
			this.showProgress = showProgress;
		}

		/**
		 * The first load blocks with a progress dialog, later fetches show the footer spinner, and
		 * the empty-result label is hidden until the reply arrives.
		 */
		@Override
		protected void onPreExecute()
		{
			if (showProgress)
			{
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCancelable(false);
				ProgressBar pb = new ProgressBar(activity);
				dialog.setContentView(pb);
				dialog.show();
			}
			else
			{
				loadMoreBar.setVisibility(View.VISIBLE);
			}
			if (contentStats.getVisibility() == View.VISIBLE)
			{
				contentStats.setVisibility(View.GONE);
			}
		}

		/**
		 * Returns the raw reply when it has user_list, "stop" when the task was stopped, the
		 * "resp" value when the reply has only that key, the raw text when the reply is not JSON,
		 * "offline" without a network, and null when the request throws.
		 */
		@Override
		protected String doInBackground(String... params1)
		{
			if (mServer == null)
				mServer = new JsonServices(activity);
			String result = null;
			JSONArray mOrientedJArray = null;
			try
			{
				JSONObject object = new JSONObject();
				object.put("uid", LocalDataStore.getInstance().getUserId(AppState.getInstance().getDeviceId(getApplicationContext())));
				object.put("list_type", "recommend");
				// Start index and page size go to the server as strings, e.g. "10" and "5".
				object.put("start_index", "" + startIndex);
				object.put("page_size", "" + pageSize);
				object.put("search_key", searchKey);
				JSONObject data = new JSONObject();
				data.put("data", object);
				data.put("type", "getUserListNew");
				data.put("channel", LocalDataStore.getInstance().getChannelId(machineId, activity));
				mOrientedJArray = new JSONArray();
				mOrientedJArray.put(0, data);
			}
			catch (JSONException e)
			{
				Utils.logException(e, "", "");
			}
			if (mOrientedJArray != null)
			{
				String json_message = mOrientedJArray.toString();
				json_message = json_message.substring(json_message.indexOf("[") + 1, json_message.lastIndexOf("]"));
				if (Utils.isNetworkAvailable(activity))
				{
					try
					{
						String response = mServer.sendApiRequest(json_message, "Community.aspx", 276).toString();
						// Kept before the parse so a non-JSON status such as "timedout" reaches
						// onPostExecute.
						result = response;
						JSONObject obj = new JSONObject(response);
						if (stopped)
						{
							response = "stop";
						}
						else if (obj.has("user_list"))
						{
							// The users are parsed on the UI thread in onPostExecute.
						}
						else if (obj.has("resp"))
						{
							// A bare status such as "2" is passed on, and onPostExecute shows the
							// view-not-allowed notice for it.
							return obj.getString("resp");
						}
						result = response;
					}
					catch (Exception e)
					{
						Utils.logException(e, "", "");
					}
				}
				else
				{
					result = "offline";
				}
			}
			return result;
		}

		/**
		 * Parses the reply unless the task was stopped. The screen, including isLoading, is
		 * updated only while this activity is on top.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			if (showProgress)
				dialog.dismiss();
			if (!stopped)
				parseReply(result);
			// only update the screen while this activity is still on top
			if (Utils.getTopActivityClassName(activity).equalsIgnoreCase(RecommendActivity.this.getClass().getName()))
			{
				isLoading = false;
				if (!stopped)
				{
					// With users loaded, it shows the send button, builds the group panel, and
					// sets the adapter the first time or redraws it after that.
					if (userList.size() > 0)
					{
						create.setVisibility(View.VISIBLE);
						initGroupPanel();
						if (explistview.getAdapter() == null)
						{
							mAdapter = new GroupExpandListViewAdapter(RecommendActivity.this);
							explistview.setAdapter(mAdapter);
						}
						else
						{
							mAdapter.notifyDataSetChanged();
						}
					}
					else if (result != null && searchKey.length() == 0)
					{
						if (result.equalsIgnoreCase("2"))
						{
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.view_user_disallowed), 11, 0, false, "");
						}
						else if (result.equalsIgnoreCase("timedout"))
						{
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.connection_timeout_exception), 11, 0, false, "");
						}
						else if (result.equalsIgnoreCase("wrongsettings"))
						{
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.server_connection_error), getResources().getString(R.string.wrongproxysettings), 16, 0, false, "");
						}
						else if (result.equalsIgnoreCase("offline"))
						{
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_connectivity), 11, 0, false, "");
						}
						else
						{
							NotificationHelper.sendNotification(activity, getResources().getString(R.string.systemmessage), getResources().getString(R.string.no_usersfor_recommendation), 11, 0, false, "");
						}
					}
					else if (result == null)
					{
						contentStats.setVisibility(View.VISIBLE);
					}
				}
				loadMoreBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Called from the UI thread before a replacement fetch starts. Once set, doInBackground
		 * reports "stop" and onPostExecute skips parsing and list updates, but still hides the
		 * footer and clears isLoading.
		 */
		public void setStopped(boolean stopped)
		{
			this.stopped = stopped;
		}

		/**
		 * Null replies and status words carry no users. Only a JSON reply with user_list reaches
		 * parseUserList, using this task's isSearch to decide between replacing and appending.
		 */
		private void parseReply(String result)
		{
			if (result == null)
				return;
			try
			{
				JSONObject obj = new JSONObject(result);
				if (obj.has("user_list"))
					parseUserList(obj, isSearch);
			}
			catch (JSONException e)
			{
				// status words such as "timedout" are not JSON and carry no users
			}
		}
	}
}
