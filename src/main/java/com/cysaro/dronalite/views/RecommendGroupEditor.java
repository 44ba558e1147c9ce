/*
 * Builds and drives a group editing panel inside a RecommendActivity: createView inflates the
 * layout, wires the buttons and a search box, and lists users as check boxes. Ticking a box writes
 * straight into the shared UserListVO objects, and typing in the search box narrows filteredUsers
 * and rebuilds the list adapter. Saving copies the ticked users into the group passed to setGroup,
 * clears the ticks, adds a new group to the application's group list and persists the metadata;
 * delete removes the group and persists that. setGroup must run before a save or delete, because
 * both use group directly.
 */
package com.cysaro.dronalite.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.vo.GroupsVO;
import com.cysaro.dronalite.vo.UserListVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendGroupEditor implements View.OnClickListener{
	private Button typeButton;
	private Button categoryButton;
	private RelativeLayout rootLayout;
	private RecommendActivity activity;
	private EditText groupNameInput;
	private EditText searchInput;
	private GroupsVO group;
	/**
	 * True from createView until the first filterUsers call, which lets filterUsers skip the reset
	 * on an empty keyword right after the view is built.
	 */
	private boolean inflated;
	private ArrayList<UserListVO> allUsers;
	private ArrayList<UserListVO> filteredUsers;
	private Typeface typeface;
	private ListView userList;

	/**
	 * Instantiates a new editor - used for creating/editing a group..
	 *
	 * @param activity the activity
	 * @param users the users
	 */
	public RecommendGroupEditor(Activity activity, ArrayList<UserListVO> users) {
		this.activity = (RecommendActivity) activity;
		allUsers = users;
		// A new list holding the same UserListVO objects, so filtering never changes allUsers,
		// while ticks made on a filtered row still show up in allUsers.
		filteredUsers = new ArrayList<>(users);
		typeface = Typeface.createFromAsset(activity.getAssets(), "myriad.otf");
	}
	/**
	 * Creates the view.
	 *
	 * @param resource_id the resource_id
	 */
	public void createView(int resource_id) {
		rootLayout = (RelativeLayout) ((LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						resource_id, null);
		userList = (ListView) rootLayout.findViewById(R.id.listView);
		userList.setAdapter(new UserAdapter(activity));
		typeButton = (Button) rootLayout.findViewById(R.id.type);
		typeButton.setTypeface(typeface);
		RelativeLayout topBar = (RelativeLayout) rootLayout.findViewById(R.id.topBar);
		ImageView backButton = (ImageView) rootLayout.findViewById(R.id.back);
		groupNameInput = (EditText) rootLayout.findViewById(R.id.groupname);
		categoryButton = (Button) rootLayout.findViewById(R.id.category);
		TextView categoryName = (TextView) rootLayout.findViewById(R.id.categoryname);

		searchInput = (EditText) rootLayout.findViewById(R.id.searchtitle);
		backButton.setScaleType(ImageView.ScaleType.FIT_START);
		Utils.adjustLayoutHeight(topBar, activity);
		categoryButton.setTypeface(typeface);
		groupNameInput.setTypeface(typeface);
		categoryName.setTypeface(typeface);
		categoryName.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppState.getInstance().getPageSize());
		ClickBinder.bind(typeButton, this);
		ClickBinder.bind(categoryButton, this);
		ClickBinder.bind(backButton, this);
		searchInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so each keystroke rebuilds the filtered list.
				filterUsers(s.toString());
			}
		});
		inflated = true;
	}

	/**
	 * Every save and delete acts on this group, so it must be set before those buttons are used.
	 */
	public void setGroup(GroupsVO group) {
		this.group = group;
	}

	public View getRootView() {
		return this.rootLayout;
	}

	@Override
	public void onClick(View button_clicked) {
		int id = button_clicked.getId();
		if (id == R.id.back) {
			activity.hideGroupsDialog();
		} else if (id == R.id.type) {
			// Save the group..
			saveGroup();
		} else if (id == R.id.category) {
			// The category button's action depends on its current caption: cancel only closes the
			// dialog, delete removes the group, and any other caption does nothing.
			String caption = categoryButton.getText().toString();
			if (caption
					.equals(activity.getResources().getString(R.string.cancel))) {
				activity.hideGroupsDialog();
			} else if (caption.equals(activity.getResources().getString(
					R.string.delete))) {
				group.setName(groupNameInput.getText().toString());
				// The removal is saved only when the group was in the list; reset and closing
				// happen either way.
				if (AppState.getInstance().getMeta().getApplicationVO().getGroupList()
						.contains(group)) {
					AppState.getInstance().getMeta().getApplicationVO().getGroupList()
					.remove(group);
					LocalDataStore.getInstance().saveMetaData2(AppState.getInstance().getMeta());
				}
				activity.reset();
				activity.hideGroupsDialog();
			}
		}

	}

	private void saveGroup() {
		// ORs every user's tick together, so one ticked user anywhere in allUsers, whether
		// filtered out or not, is enough.
		boolean anyChecked = false;
		for (UserListVO user : allUsers) {
			anyChecked |= user.isChecked();
		}
		// A refused save changes nothing: the checks and the group's members stay.
		if(groupNameInput.getText().toString().equalsIgnoreCase("") || !anyChecked){
			NotificationHelper.sendNotification(activity, activity.getResources()
					.getString(R.string.systemmessage), activity.getResources()
					.getString(groupNameInput.getText().toString().equalsIgnoreCase("")
							? R.string.empty_group_name : R.string.not_selected_any_answer),
					11, 0, false, "");
			return;
		}
		// The member list is rebuilt from the ticks, so members that are now unticked are dropped.
		group.getUsersOfGroup().clear();
		for(int i=0 ; i<allUsers.size() ; i++){
			UserListVO user=allUsers.get(i);
			if (user.isChecked()) {
				// Ticks are cleared as they are consumed, so the next editing pass starts with
				// every box empty.
				user.setChecked(false);
				// findUserIndex gives 0 when no entry shares the fuid, and this branch adds only
				// on 0. Trace with A and C ticked and B unticked: A meets an empty list and gets
				// actualIndex 0, then C meets [A], finds no match and gets actualIndex 1.
				if(findUserIndex(group.getUsersOfGroup(),user)==0){
					user.setActualIndex(group.getUsersOfGroup().size());
					group.getUsersOfGroup().add(user);	
				}								
			}else{
				int index = findUserIndex(group.getUsersOfGroup(),user);
				if(index!=0){
					group.getUsersOfGroup().remove(group.getUsersOfGroup().get(index));	
				}				
			}
		}		
		if (group.getUsersOfGroup().size() > 0 && 
			!groupNameInput.getText().toString().equalsIgnoreCase("")) {
			group.setName(groupNameInput.getText().toString());
			if (!AppState.getInstance().getMeta().getApplicationVO().getGroupList().contains(group)) {
				// A new group takes the next position: with three groups stored it gets index 3
				// and is appended.
				group.setActualIndex(AppState.getInstance().getMeta().getApplicationVO().getGroupList().size());
				AppState.getInstance().getMeta().getApplicationVO().getGroupList().add(group);
			}
			// Saving uses saveMetaData, while deletion in onClick uses saveMetaData2.
			activity.reset();
			LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
			activity.hideGroupsDialog();
		} else {
			if(groupNameInput.getText().toString().equalsIgnoreCase("")){
				NotificationHelper.sendNotification(activity, activity.getResources()
						.getString(R.string.systemmessage), activity.getResources()
						.getString(R.string.empty_group_name),
						11, 0, false, "");
			}else
			NotificationHelper.sendNotification(activity, activity.getResources()
					.getString(R.string.systemmessage), activity.getResources()
					.getString(R.string.not_selected_any_answer),
					11, 0, false, "");
		}
	}
	
	private void filterUsers(String keyWord){
		if (!keyWord.equals("")) {
			filteredUsers.clear();
			boolean hasUsers=false;
			for(int i=0 ; i<allUsers.size() ; i++){
				UserListVO user=allUsers.get(i);
				// Pattern.quote makes the keyword literal, so characters such as '.' or '(' match
				// themselves. The test is a case-insensitive substring search; for example, 'an'
				// matches 'ANDROID'.
				Pattern p = Pattern.compile(Pattern.quote(keyWord), Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(user.getName());
				if(m.find() ){
					filteredUsers.add(user);
					hasUsers=true;
				}
			}
			// The list is rebuilt even when nothing matches, so the view shows no rows.
			refreshList();
		} else {
			// An empty keyword restores all users, except on the first call after createView.
			if(!inflated){
				resetFilter();
				refreshList();
			}			
		}
		inflated = false;
	}
	
	/**
	 * Does a linear search by fuid, ignoring case, and returns the first matching index, or 0 when
	 * nothing matches or the list is empty.
	 */
	private int findUserIndex(ArrayList<UserListVO> users, UserListVO user){
		for(int i=0 ; i<users.size() ; i++){
			UserListVO u = (UserListVO) users.get(i);
			if(u.getFuid().equalsIgnoreCase(user.getFuid())){
				return i;
			}
		}
		return 0;
	}

	
	private void resetFilter(){
		// Clear the filter :
		this.filteredUsers.clear();
		this.filteredUsers.addAll(allUsers);
	}

	
	private void refreshList(){
		// Setting a fresh UserAdapter makes the ListView redraw every row from filteredUsers, with
		// each box restored from its user's stored tick.
		this.userList.setAdapter(null);
		this.userList.setAdapter(new UserAdapter(activity));
		((UserAdapter) this.userList.getAdapter()).notifyDataSetChanged();	
	}

	/**
	 * The Class UserAdapter.
	 */
	private class UserAdapter extends BaseAdapter {

		/** The inflater. */
		LayoutInflater inflater;
		
		/** The context. */
		Context context;


		@Override
		public Object getItem(int arg0) {
			return getUser(arg0);
		}

		/**
		 * Instantiates a new user adapter.
		 *
		 * @param context the context
		 */
		public UserAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			this.context = context;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Counts filteredUsers, so row positions index the filtered list, not allUsers.
			return filteredUsers.size();
		}

		/**
		 * Gets the user.
		 *
		 * @param position the position
		 * @return the user
		 */
		public UserListVO getUser(int position) {
			return filteredUsers.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/* Get the row for each user */
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View rowview, ViewGroup parent) {
			final UserListVO user = getUser(position);
			// A new CheckBox is built for every row and the recycled rowview is ignored, so no
			// listener bound to another user carries over.
			CheckBox cb = new CheckBox(context);
			rowview = cb;
			cb.setTextColor(Color.BLACK);
			cb.setTypeface(typeface);
			cb.setText(getUser(position).getName());
						
			
			// User :
			if(user.isExists() && user.isRecommendongAllowed()){
				if (user.isChecked()) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}			
			// The listener is attached after the initial setChecked, so restoring the state does
			// not write back into the user.
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if(isChecked){
							user.setChecked(true);
						}else{
							user.setChecked(false);
						}
				}
			});
			
			// Warns on click when the user is missing or may not be recommended; it does not undo
			// the tick.
			ClickBinder.bind(cb, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRecommendWarning(v, user);
				}
			});
			
			
			return rowview;
		}
		
		/**
		 * The missing-user check comes first, so a user who is both missing and not recommendable
		 * gets only the first message.
		 */
		private void showRecommendWarning(View v, UserListVO user){
			if(!user.isExists()){
				NotificationHelper.sendNotification(context, context.getResources()
						.getString(R.string.systemmessage), context.getResources()
						.getString(R.string.recommenduser_not_exists),
						11, 0, false, "");
				return;
			}else if(!user.isRecommendongAllowed()){
				NotificationHelper.sendNotification(context, context.getResources()
						.getString(R.string.systemmessage), context.getResources()
						.getString(R.string.recommenduser_not_recommendable),
						11, 0, false, "");
			}
		}

	}
	
}
