/*
 * Shows user rows with a name, a profile picture and a selected marker, and tracks which users are
 * selected. toggleSelection flips a row's flag and keeps selectionMap, keyed by position, and
 * selectedUserIds, held in selection order, in step with it. getView draws the highlight from the
 * row's flag, and the first row gets extra top padding from the value given to the constructor.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.UserListRow;
import com.icicipru.iSmartQuotes.R;

import app.imageloader.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.magicwerk.brownies.collections.GapList;

public class UserListAdapter extends ArrayAdapter {
	public List<UserListRow> users;
	/**
	 * User ids in the order they were selected; deselecting removes the first equal id.
	 */
	public GapList<String> selectedUserIds;
	private Context context;
	private Typeface typeface;
	private int layoutResId;
	private int topPadding;
	ImageLoader imageLoader;

	/**
	 * Maps each position to its selected user id, or to an empty string when that position is
	 * unselected. Only the positions present at construction are filled in.
	 */
	private Map<Integer, String> selectionMap;

	public UserListAdapter(Context applicationContext, List<UserListRow> allUsers,
			int resource, int topPadd) {
		super(applicationContext, resource, allUsers);
		this.users = allUsers;
		this.context = applicationContext;
		this.layoutResId = resource;
		this.topPadding = topPadd;
		imageLoader = new ImageLoader(applicationContext);
		selectionMap = new HashMap<>();
		selectedUserIds = new GapList<>();
		for (int i = 0; i < allUsers.size(); i++) {
			selectionMap.put(i, "");
		}
		typeface = Typeface.createFromAsset(applicationContext.getAssets(),
				"robotocondensedbold.ttf");
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int i) {
		return getUser(i);
	}

	/**
	 * Empties the list of rows (the same list as users) and refreshes the view.
	 */
	public void clearUsers() {
		clear();
	}

	public UserListRow getUser(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return users.get(position).hashCode();
	}

	/**
	 * Does not refresh the list, so the row keeps its old look until the caller triggers a redraw.
	 */
	public void toggleSelection(int position) {
		if (!users.get(position).getIsSelected()) {
			users.get(position).setIsSelected(true);
			selectionMap.put(position, users.get(position).getUserId());
			selectedUserIds.add(users.get(position).getUserId());
		} else {
			users.get(position).setIsSelected(false);
			selectionMap.put(position, "");
			selectedUserIds.remove(users.get(position).getUserId());
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when no recycled view is given, and the holder in its tag then
		// serves every later bind of that view.
		if (null == view) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(layoutResId, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.username = (TextView) view
					.findViewById(R.id.auli_username_tv);
			holder.profileThumb = (ImageView) view
					.findViewById(R.id.auli_profile_thumb_iv);
			holder.selectLayout = (RelativeLayout) view
					.findViewById(R.id.auli_select_unselect_lay);
			holder.containerLayout = (RelativeLayout) view.findViewById(R.id.containerLayout);
			view.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		try {
			// A row is highlighted only when it is selected and has a non-null user id. Every
			// other case resets the background to white and hides the marker, which recycled views
			// need.
			if (users.get(position).getIsSelected()
					&& users.get(position).getUserId() != null) {
				view.setBackgroundColor(view.getResources().getColor(
						R.color.list_selected_bg));
				holder.selectLayout.setVisibility(View.VISIBLE);
			} else {
				holder.selectLayout.setVisibility(View.GONE);
				view.setBackgroundColor(Color.WHITE);
			}
		} catch (NullPointerException e) {
			Utils.logException(e, "", "");
		}
		holder.username.setText(users.get(position).getUserName());
		holder.username.setTypeface(typeface);
		Glide.with(context)
				.load(users.get(position).getProfilePicUrl())
				.placeholder(R.drawable.default_profile).into(holder.profileThumb);

		// Only the first row is shifted down, by topPadding less a density-scaled 9. For example,
		// topPadding 60 with a scaled value of 27 gives 33. Other rows are reset to zero because a
		// recycled first-row view would otherwise keep that padding.
		if (position == 0) {
			holder.username.setPadding(
					0, topPadding - Utils.scaleForDensity(context, 9),
					0,
					0);
			holder.containerLayout.setPadding(
					0,
					topPadding - Utils.scaleForDensity(context, 9),
					0,
					0);

		} else {
			holder.username.setPadding(0, 0, 0, 0);
			holder.containerLayout.setPadding(0, 0, 0, 0);
		}

		return view;
	}

	class ViewHolder {
		public TextView username;
		public ImageView profileThumb;
		public RelativeLayout selectLayout, containerLayout;
	}
}
