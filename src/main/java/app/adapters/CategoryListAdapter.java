/*
 * Backs an AdapterView with categories, drawing each row's name in a condensed bold font and its
 * image through Glide. A click on a row sends it to one of several activities, chosen by the
 * category's type and description, and posts an access record in the background. filter rebuilds
 * the shown rows from the copy taken at construction. It matches top-level entries and entries
 * nested in folder categories, and tags each nested match with its parent's id so openCategory can
 * pass both ids on.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.activities.SearchAppsActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;

import java.util.ArrayList;
import java.util.Locale;

public class CategoryListAdapter extends BaseAdapter {

	/**
	 * displayedCategories is the same list object handed to the constructor, and filter clears and
	 * refills it in place. allCategories is a separate list holding the entries as they were at
	 * construction, so filter starts from that set each time.
	 */
	private ArrayList<CategoryVO> displayedCategories, allCategories;
	/**
	 * Loaded once from assets in the constructor and applied to the title on every bind.
	 */
	private Typeface typeface;

	Context context;
	LayoutInflater inflater;

	@Override
	public Object getItem(int i) {
		return getCategory(i);
	}

	public CategoryListAdapter(Context applicationContext,
			ArrayList<CategoryVO> categories) {
		this.context = applicationContext;
		displayedCategories = categories;
		inflater = (LayoutInflater.from(applicationContext));
		allCategories = new ArrayList<CategoryVO>();
		allCategories.addAll(categories);
		typeface = Typeface.createFromAsset(applicationContext.getAssets(),
				"robotocondensedbold.ttf");
	}

	@Override
	public int getCount() {
		return displayedCategories.size();
	}

	public CategoryVO getCategory(int position) {
		return displayedCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change whenever filter shrinks or reorders the shown
		// list.
		return position;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is given. Its child views are looked up
		// once and kept in the tag, so later binds skip findViewById.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.category_list_item, null);
			holder.title = (TextView) view.findViewById(R.id.category_name);
			holder.image = (ImageView) view.findViewById(R.id.category_image);

			view.setTag(holder);
		} else {

			holder = (ViewHolder) view.getTag();
		}
		final CategoryVO category = displayedCategories.get(i);
		holder.image.setAdjustViewBounds(true);
		holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		holder.title.setTypeface(typeface);
		// Names go through Utils.decodeUnicodeEscapes before display, and openCategory does the
		// same for the titles it passes on.
		holder.title.setText(Utils.decodeUnicodeEscapes(category.getName()));
		// A non-empty image URL is loaded with Glide's SOURCE disk cache strategy, and the
		// category placeholder shows until the image arrives.
		if (!category.getImageUrl().isEmpty()) {

			Glide.with(context)
					.load(category.getImageUrl())
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.categoryimage)
					.into(holder.image);
		} else  if (category.getImageUrl().isEmpty()) {

			Glide.with(context)
					.load(category.getImageUrl())
					.into(holder.image);
		} else {
			Glide.with(this.context)
					.load(category.getImageUrl())
					.placeholder(R.drawable.categoryimage).into(holder.image);
		}

		// The listener captures the category of this bind, so a recycled row opens whatever
		// category it was last bound to.
		ClickBinder.bind(view, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openCategory(category);
			}
		});
		return view;

	}

	/**
	 * Two category types are handled: action_button, whose description picks the target screen,
	 * and category, which opens ListActivity. Any other type does nothing. For example, an
	 * action_button described as folderview starts CategoryDialogThemeActivity with the extras
	 * catname and catid.
	 */
	private void openCategory(CategoryVO category) {
		Intent actionIntent = null;
		String type = "";
		boolean isOpenInBrowser = false, isSkipForwarding = false;

		if (category.getType().equals("action_button")) {
			// This intent, with its title, url and isOpenInBrowser extras, is used only for the
			// webview and localview descriptions. For folderview and nativeview it is replaced by
			// a new intent, so those extras are not carried over.
			actionIntent = new Intent(context, ActionButtonWebview.class);
			actionIntent.putExtra("title",
					Utils.decodeUnicodeEscapes(category.getName()));
			actionIntent.putExtra("url", category.getDesignation());
			actionIntent.putExtra("isOpenInBrowser", isOpenInBrowser);
			Utils.logWithLevel("d", "Action Button Type:",category.getDescription());
			type = category.getDescription();
		
			
			if (type.equalsIgnoreCase("webview")) {
				// A category reached through a search inside a folder sends the folder's id as
				// catId and its own id as folderCategoryId. Otherwise its own id is sent as catId.
				if (category.isInFolder()) {
					actionIntent.putExtra("catId", category.getFolderCatId());
					actionIntent.putExtra("folderCategoryId",
							category.getCategoryId());
				} else 
				actionIntent.putExtra("catId", category.getCategoryId());
				isSkipForwarding = true;
			} else if (type.equalsIgnoreCase("localview")) {
				actionIntent.putExtra("isLocalView", true);
				if (category.isInFolder()) {
					actionIntent.putExtra("catId", category.getFolderCatId());
					actionIntent.putExtra("folderCategoryId",
							category.getCategoryId());
				} else 
				actionIntent.putExtra("catId", category.getCategoryId());
				isSkipForwarding = true;
			} else if (type.equalsIgnoreCase("folderview")) {
				actionIntent = new Intent(context,
						CategoryDialogThemeActivity.class);
				actionIntent.putExtra("catname",
						Utils.decodeUnicodeEscapes(category.getName()));
				actionIntent.putExtra("catid", category.getCategoryId());
				isSkipForwarding = true;
			} else if (type.equalsIgnoreCase("nativeview")) {
				 actionIntent = new Intent(context, NativeAppConnect.class);
                 actionIntent.putExtra("catId",
                                 category.getCategoryId());
                 actionIntent.putExtra("schemeUrl",
                                 category.getDesignation());
                 actionIntent.putExtra("dronaToNative", true);
                 isSkipForwarding = true;
			}
			// Added to whichever intent is current, even one that will not be started.
			actionIntent.putExtra("actionbuttonscreentype", 2);

			// Only the recognised action types are opened
			if (isSkipForwarding) {
				Utils.startActivitySafely(context, actionIntent, false);
				// The access record for an action button passes "0" and then the category id, the
				// reverse of the order used for a plain category below.
				Utils.postDataInBackground(context, "categoryAccessed",
						"", "GetCategoryContent.aspx",
						9078, "0",
						category.getCategoryId());
			}

		} else {

			if (category.getType().equals("category")) {
				AppState.getInstance().setShareUrl(category.getName());
				actionIntent = new Intent(context, ListActivity.class);
				actionIntent.putExtra("categoryname",
						Utils.decodeUnicodeEscapes(category.getName()));
				actionIntent.putExtra("categoryid", category.getCategoryId());
				actionIntent.putExtra("categorydesc",
						Utils.decodeUnicodeEscapes(category.getDescription()));
				Utils.startActivitySafely(context, actionIntent, false);
				Utils.postDataInBackground(context, "categoryAccessed",
						"", "GetCategoryContent.aspx",
						9078,
						category.getCategoryId(), "0");
			}
		}

	}

	/**
	 * Matching is a case-insensitive substring test on name, what's-new text and plugin
	 * description, lowercased with the default locale. Empty text restores every entry from
	 * allCategories, hidden ones included; otherwise hidden entries are skipped along with their
	 * folder children. For example, "pay" matches a child named Payments inside a folderview
	 * category Tools. That child is added with inFolder true and Tools's id, even if Tools itself
	 * does not match.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		displayedCategories.clear();
		if (charText.length() == 0) {
			displayedCategories.addAll(allCategories);
		} else {
			for (CategoryVO category : allCategories) {
				if (category.getIsHidden() == 0) {
					if (category.getName().toLowerCase(Locale.getDefault())
							.contains(charText)
							|| category
									.getWhats_new()
									.toLowerCase(Locale.getDefault())
									.contains(charText)
							|| category
									.getPlugin_description()
									.toLowerCase(Locale.getDefault())
									.contains(charText)) {
						// Top-level matches have their folder marks cleared, so openCategory sends
						// their own id as catId.
						category.setInFolder(false);
						category.setFolderCatId("");
						displayedCategories.add(category);
					}
					
					if (category.getDescription().equalsIgnoreCase("folderview")) {
						// Both child lists of a folder are searched. Matching children are added
						// after the parent's own slot, whether or not the parent matched.
						for (CategoryVO foldercategory : category.getActionarray()){
							if (foldercategory.getName().toLowerCase(Locale.getDefault())
									.contains(charText)
									|| foldercategory
											.getWhats_new()
											.toLowerCase(Locale.getDefault())
											.contains(charText)
									|| foldercategory
											.getPlugin_description()
											.toLowerCase(Locale.getDefault())
											.contains(charText)) {
								foldercategory.setInFolder(true);
								foldercategory.setFolderCatId(category.getCategoryId());
								displayedCategories.add(foldercategory);
							}
						}
						for (CategoryVO foldercategory : category.getCategoryarray()){
							if (foldercategory.getName().toLowerCase(Locale.getDefault())
									.contains(charText)
									|| foldercategory
											.getWhats_new()
											.toLowerCase(Locale.getDefault())
											.contains(charText)
									|| foldercategory
											.getPlugin_description()
											.toLowerCase(Locale.getDefault())
											.contains(charText)) {
								foldercategory.setInFolder(true);
								foldercategory.setFolderCatId(category.getCategoryId());
								displayedCategories.add(foldercategory);
							}
						}
					}
				}
			}
			((SearchAppsActivity) context)
					.updateEmptyState(displayedCategories);
		}
		// Runs in both branches, so the view redraws after the list was cleared and refilled.
		notifyDataSetChanged();
	}

	/**
	 * Holds the child views of one row and is stored as that row view's tag.
	 */
	public class ViewHolder {
		TextView title;
		ImageView image;
	}
}
