/*
 * Supplies the rows of a feed list in a ListActivity, backed by a LinkedList of DataVO items that
 * it shares with the caller instead of copying. Each constructor reads the display metrics and
 * places the activity's gotoTopIcon. After that, getView inflates a layout chosen by the item's
 * type and hands the row to the activity's contentService for filling. It then wires the like,
 * bookmark, comment, recommend, delete and open actions, each of which reads items.get(position)
 * when clicked. The mutators (mergeItems, updateLikes, updateReshareCount and the removal methods)
 * change the shared list and LocalDataStore together. Most of them then refresh through whatever
 * activity.onLoadFailed() returns, and they swallow their own exceptions.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ViewHolder;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.AppVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.KnowledgeFeedReshareAuthors;
import com.cysaro.dronalite.vo.LongJsonVO;
import com.cysaro.dronalite.vo.LongJsonVODownloadsDb;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * Adapter for the feed list in ListActivity. It shares the list it is given rather than copying
 * it, so adds and removes here are seen by the caller too. It also writes layout values back into
 * the activity while binding, namely topBarHeight and the gotoTopIcon padding.
 */
public class FeedListAdapter extends BaseAdapter {


	/**
	 * Turns the layouts in getView into views. It is built from the application context, not the
	 * activity.
	 */
	LayoutInflater inflater;
	/**
	 * This is the same list object the constructor received, so every add, remove or replace here
	 * also changes the caller's list. The constructors cast it, so the caller must pass a
	 * LinkedList or construction fails with ClassCastException.
	 */
	LinkedList<DataVO> items;
	/**
	 * The application context passed in, used for inflating and for scaling icon sizes.
	 */
	Context context;
	/**
	 * Display width in pixels. Each getView call refreshes it and passes it to
	 * contentService.bindItemView.
	 */
	int screenWidth;
	/**
	 * Icon sizes scaled by Utils.scaleForDensity from 45, 35 and 38. getView recomputes the large
	 * and medium sizes on each call, while the small size keeps its constructor value.
	 */
	int largeIconSize;
	int mediumIconSize;
	int smallIconSize;
	/**
	 * The owning screen. The adapter reads its views, ids and fonts, and also writes to its fields
	 * topBarHeight, totalResultCount, userId and recommendedByList.
	 */
	private ListActivity activity;
	private ImageLoader imageLoader;
	/**
	 * Opened on the "inbox_read_unread_Pref" preferences file in private mode by both
	 * constructors.
	 */
	SharedPreferences prefs;
	/**
	 * May be null. getView then shows the social bar without checking isAllowSocial.
	 */
	AppVO app;

	/**
	 * Delegates to getData, so an out-of-range position gives null instead of throwing.
	 */
	@Override
	public Object getItem(int position) {
		return getData(position);
	}

	/**
	 * Sets up the main feed. listLayout is not read here. The gotoTopIcon top padding is 8% of the
	 * display height plus the scaled 5.
	 */
	public FeedListAdapter(ListActivity context, Context applicationContext,
                           int listLayout, List<DataVO> savedItems, AppVO mApp) {
		this.activity=context;
		inflater = LayoutInflater.from(applicationContext);
		imageLoader=new ImageLoader(applicationContext);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// For now topBarHeight holds the display height in pixels; getView later overwrites it
		// with the top bar's height.
		activity.topBarHeight = displaymetrics.heightPixels;
		items = (LinkedList<DataVO>) savedItems;
		this.context = applicationContext;
		app = mApp;
		// Example: a 1920 px tall display gives 153.6, which the cast below truncates to 153, and
		// the scaled 5 is then added on top.
		double max = activity.topBarHeight * 0.08;
		int paddingValue = Utils.scaleForDensity(activity, 5);
		activity.gotoTopIcon.setPadding(0, (int)max + paddingValue, 10, 0);
		// Display.getWidth is the full display width in pixels, the same value getView later reads
		// again.
		screenWidth = (context.getWindowManager().getDefaultDisplay().getWidth());
		largeIconSize = Utils.scaleForDensity(applicationContext, 45);
		mediumIconSize = Utils.scaleForDensity(applicationContext, 35);
		smallIconSize = Utils.scaleForDensity(applicationContext, 38);
		prefs = activity.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);
		try {
			AppState.getInstance().isSyncing();
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the favourites variant. Neither fav nor listLayout is read here. The only
	 * differences from the other constructor are the gotoTopIcon padding and the loop that marks
	 * every given item bookmarked in LocalDataStore.
	 */
	public FeedListAdapter(ListActivity context,Context applicationContext,
			int listLayout, List<DataVO> savedItems, boolean fav, AppVO mApp) {

		activity=context;
		activity = context;
		inflater = LayoutInflater.from(applicationContext);
		imageLoader=new ImageLoader(applicationContext);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		activity.topBarHeight = displaymetrics.heightPixels;
		items = (LinkedList<DataVO>) savedItems;
		this.context = applicationContext;
		app = mApp;
		int paddingValue = Utils.scaleForDensity(activity, 5);
		// Here the padding adds the scaled 5 to the whole topBarHeight value, with no 8% factor.
		activity.gotoTopIcon.setPadding(0, activity.topBarHeight + paddingValue, 10, 0);
		screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
		largeIconSize = Utils.scaleForDensity(applicationContext, 45);
		mediumIconSize = Utils.scaleForDensity(applicationContext, 35);
		smallIconSize = Utils.scaleForDensity(applicationContext, 38);
		// Every cid in the list passed in is saved with bookmark flag 1. An empty list writes
		// nothing.
		for (int i = 0; i < items.size(); i++) {
			LocalDataStore.getInstance().saveBookmarked(items.get(i).getCid(), 1);
		}
		// The context parameter here is the activity, so these preferences come from the activity
		// rather than the application context.
		prefs = context.getSharedPreferences("inbox_read_unread_Pref", Context.MODE_PRIVATE);

	}

	/**
	 * Counts the shared list directly, so changes made elsewhere show up on the next layout pass.
	 */
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Returns null rather than throwing when the index is out of range or the list is empty.
	 * getView then fails on item.getType(), and its catch shows the collapsed placeholder row.
	 */
	public DataVO getData(int arg0) {
		try {
			return items.get(arg0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The id is just the position, so ids shift whenever items are added or removed above a row.
	 */
	@Override

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inserts at index 0 of the shared list without calling notifyDataSetChanged, so the caller
	 * must refresh the list view. A failure is reported with code 9078.
	 */
	public void addToTop(DataVO vo) {
		try {
			items.addFirst(vo);
		} catch (Exception ex) {
			Utils.reportError(9078, "Error in AddToTop ListActivity:" + ex.toString(), AppState.getInstance().getDeviceId(activity), activity, ex);
		}
	}

	/**
	 * Brings the shared list in line with a fresh fetch. At 10 or more new items it wipes both
	 * lists. Otherwise it keeps only items whose cid is in newItems, swaps each kept item for its
	 * fresh copy in the same slot, and appends the remaining new items not already shown. Example:
	 * items [A,B], newItems [B2,C] where B2 has B's cid, displayedItems empty: B becomes B2 in
	 * place, A is removed, C is appended, giving [B2,C]. No notify is sent on this path.
	 */
	public void mergeItems(LinkedList<DataVO> newItems,LinkedList<DataVO> displayedItems) {
		try {
			// This clears activity.displayedItems, not the displayedItems parameter, and it
			// refreshes through onLoadFailed() only when that returns non-null.
			if (activity.newContentCount >= 10) {
				activity.displayedItems.clear();
				items.clear();
				if (activity.onLoadFailed() != null) {
					activity.onLoadFailed().notifyDataSetChanged();
				}
			} else {
				// Items to drop are gathered first and removed after the loop, so deletions do not
				// shift the indices the replace loop is walking.
				LinkedList<DataVO> delList = new LinkedList<DataVO>();
				for (int i = 0; i < items.size(); i++) {
					if (Utils.containsCid(newItems, items.get(i).getCid()) == false) {
						delList.add(items.get(i));
					} else {
						try {
							for (int j = 0; j < newItems.size(); j++) {
								// Only the first newItems entry with a matching cid replaces the
								// old item. The remove and add at index i keep the row in its
								// original position.
								if (newItems.get(j).getCid().equals(items.get(i).getCid())) {
									items.remove(i);
									items.add(i, newItems.get(j));
									break;
								}
							}
						} catch (Exception e) {

						}
					}
				}

				for (int i = 0; i < delList.size(); i++) {
					// LinkedList.remove(Object) drops the first element equal to the entry, using
					// DataVO.equals.
					items.remove(delList.get(i));
				}

				// A new item is appended at the end only when its cid is absent from both the
				// merged list and displayedItems, so a cid already shown elsewhere is not
				// duplicated here.
				for (int i = 0; i < newItems.size(); i++) {
					if (Utils.containsCid(items, newItems.get(i).getCid()) == false) {
						if (Utils.containsCid(displayedItems, newItems.get(i).getCid()) == false) {
							items.add((newItems.get(i)));
						}
					}
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Sets the comment count on the row and refreshes. An out-of-range position, or a null from
	 * onLoadFailed(), is swallowed and leaves nothing changed or refreshed.
	 */
	public void setCommentCount(int listItemPosition, int commentsCount) {
		try {
			Utils.logWithLevel("e", "refereshCommentsData", "setting data");
			items.get(listItemPosition).setComments(commentsCount);
			activity.onLoadFailed().notifyDataSetChanged();
		} catch (Exception ex) {

		}
	}

	/**
	 * Deletes the cached row from "inbox_cache_table", matched on the "_cid" column, using the
	 * item's inbox id. It does this before removing the item from the list, because the delete
	 * still needs the item.
	 */
	public void removeItem(int position){
		try{
			LocalDataStore.getInstance().deleteRow(items.get(position).getInbox_id(), "inbox_cache_table", "_cid");
			items.remove(position);
			activity.onLoadFailed().notifyDataSetChanged();
		}catch(Exception ex){}
	}

	/**
	 * Flips only the stored bookmark flag for the row's cid. The DataVO's own bookmarked field is
	 * left unchanged, and getView redraws the icon from the stored flag.
	 */
	public void toggleBookmark(int position){
		try{
			if (LocalDataStore.getInstance().isBookmarked(items.get(position).getCid())) {
				LocalDataStore.getInstance().saveBookmarked(items.get(position).getCid(), 0);
			} else {
				LocalDataStore.getInstance().saveBookmarked(items.get(position).getCid(), 1);
			}
			activity.onLoadFailed().notifyDataSetChanged();
		}catch(Exception ex){}
	}

	/**
	 * Does anything only while ListActivity.bookmarkMode is on. After removing the row, an empty
	 * list shows the no-bookmarks status text, and otherwise statusInfoText is hidden.
	 */
	public void removeBookmarkItem(int position){
		try{
			if(ListActivity.bookmarkMode){
				items.remove(position);
				activity.onLoadFailed().notifyDataSetChanged();
				// The count is read after the notify, from the same object, so removing the last
				// row triggers the empty-state message.
				if(activity.onLoadFailed().getCount()==0){
					activity.showStatusText(activity.getResources().getString(R.string.no_bookmarkedContents_available));
				} else {
					activity.statusInfoText.setVisibility(View.GONE);
				}
			}
		}catch(Exception ex){}
	}

	/**
	 * Recomputes the reshare count from the authors stored for the row's cid. When sr is true, the
	 * current user, identified by AppState.getTitle(), is added once. Example: two stored authors,
	 * sr true, user absent: a third author is added and userPlusCount becomes "3". With sr false
	 * the stored list is saved back unchanged and the count is refreshed from it.
	 */
	public void updateReshareCount(int position,boolean sr) {
		Utils.logWithLevel("d", "inside alsoSeenByCount", "setting data");
		try {
			String feedId=items.get(position).getFeed_id();
			String cid=items.get(position).getCid();
			// Rows whose feed author is the current user are skipped entirely, so nothing is saved
			// and no refresh happens for them.
			if(!items.get(position).getFeedAuthorUserId().equals(AppState.getInstance().getTitle())) {
				List<KnowledgeFeedReshareAuthors> reshareAuthors = LocalDataStore.getInstance().getReshareAuthors(cid);
				if(sr==true) {
					boolean isUserExist=false;
					// The loop checks every author without stopping early. A match anywhere
					// prevents adding the user a second time.
					for (int i = 0; i < reshareAuthors.size(); i++) {
						if (reshareAuthors.get(i).getUserId().equals(AppState.getInstance().getTitle())) {
							isUserExist = true;
						}
					}
					if (!isUserExist) {
						KnowledgeFeedReshareAuthors ka = new KnowledgeFeedReshareAuthors();
						ka.setUserId(AppState.getInstance().getTitle());
						ka.setUserName(AppState.getInstance().getMeta().getUserVO().getName());
						ka.setUserProfileUrl(AppState.getInstance().getMeta().getUserVO().getUser_profile_image());
						reshareAuthors.add(ka);
					}
				}
				LocalDataStore.getInstance().saveReshareAuthors(feedId, cid,reshareAuthors);
				items.get(position).setUserPlusCount("" + reshareAuthors.size());
				activity.onLoadFailed().notifyDataSetChanged();
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Applies a like count to the row and to the stored copies of the same content. Negative
	 * counts become 0. The copy to update is, in order, the downloaded long JSON if its cid
	 * matches, then the temporary long JSON if its cid matches, and otherwise the list item
	 * itself.
	 */
	public void updateLikes(int position, int likesCount) {
		try {
			Utils.logWithLevel("d", "refereshLikesData", "setting data");
			if (likesCount < 0)
				likesCount = 0;
			items.get(position).setLikes(likesCount);
			activity.onLoadFailed().notifyDataSetChanged();
			// This empty DataVO is replaced in every branch below, unless fnGetDataVO throws
			// inside a branch. Then the empty object goes on to the saves further down.
			DataVO tempVO = new DataVO();
			LongJsonVODownloadsDb savedLongJsonVODownloadsDb = LocalDataStore.getInstance().getSavedDownloadLongJson(items.get(position).getCid());
			LongJsonVO tempLongJsonVO = LocalDataStore.getInstance().getTempLongJson(items.get(position).getCid());
			if (savedLongJsonVODownloadsDb != null && savedLongJsonVODownloadsDb.getCidFromDB().equalsIgnoreCase(items.get(position).getCid())) {
				try {
					tempVO = savedLongJsonVODownloadsDb.fnGetDataVO();
					// Inside this block, items is a local that hides the field and refers to
					// AppState's content map, not the adapter's list.
					LinkedList<DataVO> items = AppState.getInstance().getContent().getMap();
					if (Utils.containsCid(items, tempVO.getCid())) {
						// The stored copy is moved to the end of the AppState map. remove here
						// depends on DataVO.equals, while the presence check above compares cids.
						items.remove(tempVO);
						items.add(tempVO);
					} else {
						items.add(tempVO);
					}
				} catch (Exception ex) {

				}
			} else if (tempLongJsonVO != null && tempLongJsonVO.getCidFromDB().equalsIgnoreCase(items.get(position).getCid())) {
				try {
					tempVO = tempLongJsonVO.fnGetDataVO();
					// Same hiding of the items field as in the downloaded-copy branch above: this
					// is the AppState content map.
					LinkedList<DataVO> items = AppState.getInstance().getContent().getMap();
					if (Utils.containsCid(items, tempVO.getCid())) {
						items.remove(tempVO);
						items.add(tempVO);
					} else {
						items.add(tempVO);
					}
				} catch (Exception ex) {
				}
			} else {
				tempVO = items.get(position);
			}
			// Whichever copy was chosen takes the new like count, is stored as the long JSON, and its
			// like count goes to the knowledge feed record. A null feed record throws here and is only logged.
			tempVO.setLikes(likesCount);
			LocalDataStore.getInstance().saveLongJson(tempVO.getCid(), tempVO);

			// Copies only the like count into the knowledge feed record for the cid and saves that
			// record back.
			DataVO feedVo =LocalDataStore.getInstance().getKnowledgeFeed(tempVO.getCid());
			feedVo.setLikes(tempVO.getLikes());
			LocalDataStore.getInstance().updateKnowledgeFeed(tempVO.getCid(),feedVo);
		} catch (Exception ex) {
			Utils.logWithLevel("e", "ListAdapter", "refereshLikesData: ");
		}
	}

	/**
	 * Builds a row for position by inflating a new layout every call: the recycled convertView
	 * passed in is replaced, and the holder is never read back from a tag. The type from
	 * item.getType() picks the layout and which holder fields are filled. Shared sections and
	 * click handlers are bound after that. Any exception anywhere produces the collapsed
	 * placeholder from the catch block.
	 */
	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {

			// The real display size gives every row a width equal to the screen width and a height
			// that wraps its content.
			Point size=new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(size);
			AbsListView.LayoutParams layoutParms= new AbsListView.LayoutParams(size.x, ViewGroup.LayoutParams.WRAP_CONTENT);
			Utils.logWithLevel("e", "List Activity", "Getview Called");
			// From here on topBarHeight is the top bar height, and the position-0 padding below
			// relies on it.
			activity.topBarHeight = activity.topBarSection.getLayoutParams().height;
			// gotoTopIcon is re-padded on every bind, using the top bar height plus the scaled 5
			// with no 8% factor.
			int padding = Utils.scaleForDensity(activity, 5);
			activity.gotoTopIcon.setPadding(0, activity.topBarHeight + padding, 10, 0);
			screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
			largeIconSize = Utils.scaleForDensity(context, 45);
			mediumIconSize = Utils.scaleForDensity(context, 35);
			// A fresh holder per call. Handlers below capture it, so each row's listeners update
			// the widgets of that row only.
			final ViewHolder holder = new ViewHolder();
			final DataVO item = getData(position);
			// While AppState reports syncing, the activity's totalResultCount follows the list
			// size on every bind.
			if (AppState.getInstance().isSyncing()) {
				activity.totalResultCount = getCount();
			}
			// valueOf needs the upper-cased type to match an enum constant exactly. An unknown or
			// null type throws, and the row falls back to the placeholder.
			Utils.TypeEnumaration type = Utils.TypeEnumaration.valueOf(item.getType().toUpperCase());
			// In syncing mode, notification items use the NOTIFICATION layout whatever their
			// stored type.
			if (item.isNotification() && AppState.getInstance().isSyncing()) {
				type = Utils.TypeEnumaration.valueOf("NOTIFICATION");
			}
			switch (type) {
				case TEXT:
					// TEXT rows with subtype "app_noti" (case-insensitive) use the survey layout
					// with its icon, and all other TEXT rows use the plain text layout. A null
					// subtype throws and yields the placeholder.
					if (item.getTextSubtype().equalsIgnoreCase("app_noti")) {
						convertView = inflater.inflate(R.layout.listlayout_survey, parent, false);
						holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
						try {
							// A layout without the root id leaves layoutSectionThree null. The
							// exception is swallowed and the row keeps its inflated layout params.
							holder.layoutSectionThree.setLayoutParams(layoutParms);
						} catch (Exception ex) {

						}
						holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
						holder.dividerTop = (View)convertView.findViewById(R.id.seperatorLine);
						holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
						holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
						holder.ivFirst = (ImageView) convertView.findViewById(R.id.topVertical);
						holder.ivSecond = (ImageView) convertView.findViewById(R.id.middleVertical);
						holder.ivThird = (ImageView) convertView.findViewById(R.id.bottomVertical);
						holder.thumbRight = (ImageThumbLayout) convertView.findViewById(R.id.notiAppIcon);
					} else if (!item.getTextSubtype().equalsIgnoreCase(
							"app_noti")) {
						convertView = inflater.inflate(R.layout.listlayout_text, parent, false);
						holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
						try {
							holder.layoutSectionThree.setLayoutParams(layoutParms);
						} catch (Exception ex) {

						}
						holder.tvSixth = (TextView)convertView.findViewById(R.id.adminMessage);
						// Linkify.ALL makes web addresses, email addresses, phone numbers and map
						// addresses in the message clickable.
						holder.tvSixth.setAutoLinkMask(Linkify.ALL);
						holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
						holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					}
					break;
				// S and FORM share the survey layout and also fill layoutRowSix from the same
				// seperatorLine id.
				case S:
				case FORM:
					convertView = inflater.inflate(R.layout.listlayout_survey, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.ivFirst = (ImageView) convertView.findViewById(R.id.topVertical);
					holder.ivSecond = (ImageView) convertView.findViewById(R.id.middleVertical);
					holder.ivThird = (ImageView) convertView.findViewById(R.id.bottomVertical);
					holder.thumbRight = (ImageThumbLayout) convertView.findViewById(R.id.notiAppIcon);
					holder.layoutRowSix = (RelativeLayout) convertView.findViewById(R.id.seperatorLine);
					break;
				case Q:
					convertView = inflater.inflate(R.layout.listlayout_quiz, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.tvTitle = (TextView)convertView.findViewById(R.id.no_of_Questions);
					holder.tvSubtitle = (TextView)convertView.findViewById(R.id.questionsText);
					holder.ivFirst = (ImageView) convertView.findViewById(R.id.topVertical);
					holder.ivSecond = (ImageView) convertView.findViewById(R.id.middleVertical);
					holder.ivThird = (ImageView) convertView.findViewById(R.id.bottomVertical);
					break;
				case AUDIO:
					convertView = inflater.inflate(R.layout.listlayout_audio, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.layoutContent = (RelativeLayout)convertView.findViewById(R.id.playButtonSection);
					holder.layoutActions = (RelativeLayout)convertView
							.findViewById(R.id.seekbarSection);
					holder.tvLabelOne = (TextView)convertView.findViewById(R.id.buffering);
					holder.tvLabelTwo = (TextView)convertView.findViewById(R.id.progressText);
					holder.tvLabelThree = (TextView)convertView.findViewById(R.id.duration);
					holder.ivBadge = (ImageView)convertView
							.findViewById(R.id.btnPlayAudio);
					holder.progressLoading = (ProgressBar)convertView
							.findViewById(R.id.progressbar);
					holder.seekProgress = (SeekBar)convertView
							.findViewById(R.id.seekbar);
					// Tapping the play area opens the item as the main row tap does. It reads
					// items.get(position) when tapped but passes the item captured at bind time to
					// saveSearchPreferences and openContent, so both must still be the same row.
					ClickBinder.bind(holder.layoutContent, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Only the audio and video play handlers set the saved flag before
							// publishing the url, current item and full list to AppState.
							AppState.getInstance().setSaved(true);
							String cid = items.get(position).getCid();
							AppState.getInstance().setUrl(cid);
							AppState.getInstance().setCurrentData(items.get(position));
							AppState.getInstance().setDataList(items);
							SharedPreferences sharedPreferences = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
							Utils.saveSearchPreferences(activity,sharedPreferences,item.getCid(),"",position,items);
							Utils.openContent(v, item, position, activity, true);
						}
					});
					break;
				case V:
					convertView = inflater.inflate(R.layout.listlayout_video, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.layoutContent = (RelativeLayout)convertView.findViewById(R.id.playButtonSection);
					holder.layoutActions = (RelativeLayout)convertView
							.findViewById(R.id.seekbarSection);
					holder.tvLabelOne = (TextView)convertView.findViewById(R.id.buffering);
					holder.tvLabelTwo = (TextView)convertView.findViewById(R.id.progressText);
					holder.tvLabelThree = (TextView)convertView.findViewById(R.id.duration);

					holder.ivBadge = (ImageView)convertView
							.findViewById(R.id.play);
					holder.progressLoading = (ProgressBar)convertView
							.findViewById(R.id.progressbar);
					holder.seekProgress = (SeekBar)convertView
							.findViewById(R.id.seekbar);
					holder.layoutBack = (RelativeLayout)convertView
							.findViewById(R.id.imagelayout);
					holder.thumbLeft = (ImageThumbLayout)convertView
							.findViewById(R.id.imageicon);
					holder.ivPlay = (ImageView)convertView
							.findViewById(R.id.btnFullScreen);
					holder.layoutPlayer= (RelativeLayout)convertView
							.findViewById(R.id.thumbImageSection);

					// Same open-content steps as the audio play handler, bound to the video row's
					// play area.
					ClickBinder.bind(holder.layoutContent, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							AppState.getInstance().setSaved(true);
							String cid = items.get(position).getCid();
							AppState.getInstance().setUrl(cid);
							AppState.getInstance().setCurrentData(items.get(position));
							AppState.getInstance().setDataList(items);
							SharedPreferences sharedPreferences = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
							Utils.saveSearchPreferences(activity,sharedPreferences,item.getCid(),"",position,items);
							Utils.openContent(v, item, position, activity, true);
						}
					});
					break;
				case IG:
					convertView = inflater.inflate(R.layout.listlayout_imagegallery, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.layoutBack = (RelativeLayout)convertView
							.findViewById(R.id.imagelayout);
					holder.thumbLeft = (ImageThumbLayout)convertView
							.findViewById(R.id.imageicon);
					holder.layoutFrame =(FrameLayout)convertView
							.findViewById(R.id.imageGallerySection);
					break;
				case P:
					convertView = inflater.inflate(R.layout.listlayout_presentation, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.tvDuration = (TextView)convertView
							.findViewById(R.id.listSlide1_Title);
					holder.tvPosition = (TextView)convertView
							.findViewById(R.id.listSlide2_Title);
					break;
				case PDF:
					convertView = inflater.inflate(R.layout.listlayout_pdf, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {

					}
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					break;
				case NOTIFICATION:
				case N:
				case ARTICLE:
				case EMBED:
					// NOTIFICATION, N, ARTICLE and EMBED share the web article layout. This is the
					// only case that stores the holder as the view's tag.
					convertView = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {
						Utils.logException(ex, "getView",
								"ListAdapter");
					}
					holder.layoutBack = (RelativeLayout)convertView
							.findViewById(R.id.imagelayout);
					holder.layoutMiddle = (RelativeLayout)convertView
							.findViewById(R.id.textLinkSection);
					holder.layoutLower = (RelativeLayout)convertView
							.findViewById(R.id.minsReadSection);
					holder.viewSpacer = (View)convertView
							.findViewById(R.id.overlay_list_image);
					holder.tvSecond = (TextView)convertView.findViewById(R.id.minsAgo);
					holder.tvThird = (TextView)convertView.findViewById(R.id.contentModifyDate);
					holder.tvFourth = (TextView)convertView
							.findViewById(R.id.minsReadOverlay);
					holder.tvSixth = (TextView)convertView
							.findViewById(R.id.adminMessage);
					holder.thumbLeft = (ImageThumbLayout)convertView
							.findViewById(R.id.imageicon);
					holder.tvEighth = (TextView)convertView.findViewById(R.id.thumbTitle);
					holder.tvNinth = (TextView)convertView.findViewById(R.id.thumbLink);
					holder.layoutPlayer=(RelativeLayout)convertView
							.findViewById(R.id.thumbImageSection);
					holder.ivFirst = (ImageView) convertView.findViewById(R.id.topVertical);
					holder.ivSecond = (ImageView) convertView.findViewById(R.id.middleVertical);
					holder.ivThird = (ImageView) convertView.findViewById(R.id.bottomVertical);
					convertView.setTag(holder);
					break;
				// Any other type still inflates a layout, because the shared lookups below need
				// its views, but the row is hidden with GONE.
				default:
					convertView = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
					holder.layoutSectionThree = (RelativeLayout)convertView.findViewById(R.id.main_activity_root);
					try {
						holder.layoutSectionThree.setLayoutParams(layoutParms);
					} catch (Exception ex) {
						Utils.logException(ex, "getView",
								"ListAdapter");
					}
					convertView.setVisibility(View.GONE);
					break;
			}

			// These views are looked up on every layout, so every layout chosen above must contain
			// these ids. A missing one leaves a null that fails below and turns the row into the
			// placeholder.
			holder.layoutHeader = (RelativeLayout) convertView.findViewById(R.id.headerSection);
			holder.ivBanner = (ImageView) convertView.findViewById(R.id.listEndIndicator);
			holder.ivTrailing = (ImageView) convertView.findViewById(R.id.read_unread_overlay);
			holder.tvSeventh = (TextView) convertView.findViewById(R.id.read_unread_textview);
			holder.layoutTop = (RelativeLayout) convertView.findViewById(R.id.deleteCardSecton);
			holder.tvTenth = (TextView) convertView.findViewById(R.id.hoursAgo);
			holder.layoutRowOne = (RelativeLayout) convertView.findViewById(R.id.recommendUserLayout);
			// In syncing mode the unread label shows for non-notification rows that are not read.
			// Notification rows hide the hours-ago text and the delete section.
			if (AppState.getInstance().isSyncing()) {
				if (!item.isNotification()) {
					if (item.isRead()) {
						holder.tvSeventh.setVisibility(View.GONE);
					} else if (!item.isRead()) {
						holder.tvSeventh.setVisibility(View.VISIBLE);
					}
				} else {
					holder.tvTenth.setVisibility(View.GONE);
					holder.layoutTop.setVisibility(View.GONE);
				}
				holder.layoutSectionTwo = (RelativeLayout) convertView.findViewById(R.id.commentByLayoutUser);
				holder.layoutRowTwo = (RelativeLayout) convertView.findViewById(R.id.containerLayout);
				holder.layoutRowThree = (RelativeLayout) convertView.findViewById(R.id.userImageSection1);
				holder.layoutRowFour = (RelativeLayout) convertView.findViewById(R.id.userImageSection2);
				holder.layoutRowFive = (RelativeLayout) convertView.findViewById(R.id.commentByUserImageSection);
				holder.dividerBottom = (View) convertView.findViewById(R.id.recommendSeperator);
				holder.thumbFirst = (ImageThumbLayout) convertView.findViewById(R.id.userImage1);
				holder.thumbSecond = (ImageThumbLayout) convertView.findViewById(R.id.userImage2);
				holder.thumbThird = (ImageThumbLayout) convertView.findViewById(R.id.commentByUserImage);
				holder.tvCaption = (TextView) convertView.findViewById(R.id.recommend_user_plus_count);
				holder.ivCaption = (ImageView) convertView.findViewById(R.id.imgRecommend);
				holder.tvFooterNote = (TextView) convertView.findViewById(R.id.txtComment);
				// An empty modify date hides the hours-ago text. A null date throws here and gives
				// the placeholder.
				if (!item.getModify_date().equals("")) {
					holder.tvTenth.setText(Utils.getTimeAgo(this.activity, item.getModify_date()));
				} else {
					holder.tvTenth.setVisibility(View.GONE);
				}
			} else {
				// Outside syncing mode the delete section and the hours-ago text are always
				// hidden.
				holder.layoutTop.setVisibility(View.GONE);
				holder.tvTenth.setVisibility(View.GONE);
			}
			holder.layoutFooter = (RelativeLayout) convertView.findViewById(R.id.likesCommentSection);
			holder.tvFirst = (TextView) convertView.findViewById(R.id.commentsText);
			holder.tvFifth = (TextView) convertView.findViewById(R.id.LikesText);
			holder.layoutLinear = (LinearLayout) convertView.findViewById(R.id.bottomLinearLayout);
			holder.layoutEnd = (RelativeLayout) convertView.findViewById(R.id.commentSection);
			holder.layoutExtraX = (RelativeLayout) convertView.findViewById(R.id.likeSection);
			holder.ivIconLeft = (ImageView) convertView.findViewById(R.id.btnBookmark);
			holder.ivIconRight = (ImageView) convertView.findViewById(R.id.btnLike);
			holder.layoutExtraY = (RelativeLayout) convertView.findViewById(R.id.bookmarkSection);
			holder.layoutExtraZ = (RelativeLayout) convertView.findViewById(R.id.recommendSection);
			holder.layoutSectionOne = (RelativeLayout) convertView.findViewById(R.id.newBottomBarLayout);
			holder.dividerTop = (View) convertView.findViewById(R.id.seperator);
			holder.layoutEnd.setBackgroundResource(R.drawable.button_pressed);
			holder.layoutExtraZ.setBackgroundResource(R.drawable.button_pressed);
			holder.layoutExtraX.setBackgroundResource(R.drawable.button_pressed);
			holder.layoutExtraY.setBackgroundResource(R.drawable.button_pressed);
			holder.layoutFooter.setBackgroundResource(R.drawable.button_pressed);
			holder.layoutTop.setBackgroundResource(R.drawable.button_pressed);
			holder.tvFirst.setTypeface(activity.robotoLight);
			holder.tvFifth.setTypeface(activity.robotoLight);
			// The social bar is hidden only when an AppVO is present and isAllowSocial is false.
			if (app != null) {
				if (app.isAllowSocial()) {
					holder.layoutSectionOne.setVisibility(View.VISIBLE);
				} else {
					holder.layoutSectionOne.setVisibility(View.GONE);
				}
			} else {
				holder.layoutSectionOne.setVisibility(View.VISIBLE);
			}
			holder.tvTenth.setTypeface(activity.robotoLight);
			holder.tvThird.setTypeface(activity.robotoLight);
			// Pushes the first row down below the overlaid top bar. The scaled 5 is halved with
			// integer division first. Example: top bar 150 and a scaled value of 10 give 150 + 5 =
			// 155.
			if (position == 0) {
				int height = activity.topBarHeight + Utils.scaleForDensity(activity, 5) / 2;
				convertView.setPadding(0, height, 0, 0);
			}
			// Filling the row's content views is handed to the activity's contentService. It gets
			// the same holder, the icon sizes and the syncing flag.
			activity.contentService.bindItemView(convertView,item,item.getType(),imageLoader,activity,AppState.getInstance().isSyncing(),holder,screenWidth,largeIconSize,mediumIconSize,smallIconSize);
			final DataVO rowItem = item;
			// INVISIBLE rather than GONE keeps the footer's space, so rows with no likes or
			// comments stay the same height.
			if (rowItem.getLikes() > 0 || rowItem.getComments() > 0) {
				holder.layoutFooter.setVisibility(View.VISIBLE);
			} else {
				holder.layoutFooter.setVisibility(View.INVISIBLE);
			}

			// Opens the comments dialog for result code 20. The counts and the position travel as
			// strings, and the position lets setCommentCount update this row later. While AppState
			// is refreshing, FLAG_ACTIVITY_MULTIPLE_TASK is added.
			ClickBinder.bind(holder.layoutFooter, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommentsDialogThemeActivity.class);
					activity.userId = LocalDataStore.getInstance().getUserId(activity.deviceId);
					AppState.getInstance().setUrl(rowItem.getCid());
					AppState.getInstance().setCurrentData(items.get(position));
					intent.putExtra("uid", activity.userId);
					intent.putExtra("cid", AppState.getInstance().getUrl());
					intent.putExtra("channel_id", activity.channelId);
					intent.putExtra("likesCount", "" + rowItem.getLikes());
					intent.putExtra("commentsCount", "" + rowItem.getComments());
					intent.putExtra("listItemPosition", "" + position);
					if (AppState.getInstance().isRefreshing()) {
						intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						activity.startActivityForResult(intent, 20);
					} else {
						try {
							activity.startActivityForResult(intent, 20);
						} catch (Exception ex) {
							activity.startActivity(intent);
						}
					}
				}
			});

			// In bookmark mode every row shows the filled bookmark. Otherwise the stored flag for
			// the cid decides.
			if (!ListActivity.bookmarkMode) {
				if (LocalDataStore.getInstance().isBookmarked(items.get(position).getCid())) {
					holder.ivIconLeft.setImageResource(R.drawable.bookmark_filled_blue);
				} else {
					holder.ivIconLeft.setImageResource(R.drawable.list_bookmark);
				}
			} else {
				holder.ivIconLeft.setImageResource(R.drawable.bookmark_filled_blue);
			}

			if (LocalDataStore.getInstance().isFavourite(items.get(position).getCid())) {
				holder.ivIconRight.setImageResource(R.drawable.like_filled_red);
			} else {
				holder.ivIconRight.setImageResource(R.drawable.detail_likes);
			}

			// Same dialog launch as the footer, with result code 20, but it first sets
			// Utils.isBusy. Both branches start the activity for a result, including the retry in
			// the catch.
			ClickBinder.bind(holder.layoutEnd, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, CommentsDialogThemeActivity.class);
					activity.userId = LocalDataStore.getInstance().getUserId(activity.deviceId);
					AppState.getInstance().setUrl(rowItem.getCid());
					AppState.getInstance().setCurrentData(items.get(position));
					intent.putExtra("uid", activity.userId);
					intent.putExtra("cid", AppState.getInstance().getUrl());
					intent.putExtra("channel_id", activity.channelId);
					intent.putExtra("likesCount", "" + rowItem.getLikes());
					intent.putExtra("commentsCount", "" + rowItem.getComments());
					intent.putExtra("listItemPosition", "" + position);
					Utils.isBusy = true;
					if (AppState.getInstance().isRefreshing()) {
						Utils.logWithLevel("d", "onClick", "starting commentdialog activity for knowledgefeed" + activity.pendingRefresh);
						activity.startActivityForResult(intent, 20);
					} else {
						try {
							activity.startActivityForResult(intent, 20);
						} catch (Exception ex) {
							activity.startActivityForResult(intent, 20);
						}
					}
				}
			});

			// Opens the user list for the row's cid only when the item allows recommending.
			// Otherwise it shows a short toast.
			ClickBinder.bind(holder.layoutExtraZ, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (rowItem.isCan_recommend()) {
						Intent intent = new Intent(activity, UserListActivity.class);
						intent.putExtra("ContentId", items.get(position).getCid());
						activity.startActivity(intent);
					} else {
						Toast.makeText(activity, activity.getResources().getString(R.string.content_not_recommendable), Toast.LENGTH_SHORT).show();
					}
				}
			});

			// Toggles the like, only while a network is available. liked starts at 1 and becomes 0
			// when the cid is already a favourite. The count moves by one and is clamped at 0: an
			// unlike at 0 likes gives -1, which becomes 0. likesCount is listener state and is
			// overwritten on each tap.
			ClickBinder.bind(holder.layoutExtraX, new View.OnClickListener() {
				long likesCount;

				@Override
				public void onClick(View v) {
					if (Utils.isNetworkAvailable(activity.getApplicationContext())) {
						int liked = 1;
						if (LocalDataStore.getInstance().isFavourite(items.get(position).getCid())) {
							holder.ivIconRight.setImageResource(R.drawable.detail_likes);
							items.get(position).setFav(false);
							liked = 0;
							likesCount = items.get(position).getLikes();
							--likesCount;
							likesCount = likesCount >= 0 ? likesCount : 0;
							items.get(position).setLikes(likesCount);
						} else {
							holder.ivIconRight.setImageResource(R.drawable.like_filled_red);
							items.get(position).setFav(true);
							likesCount = items.get(position).getLikes();
							++likesCount;
							likesCount = likesCount >= 0 ? likesCount : 0;
							items.get(position).setLikes(likesCount);
						}
						// Stores the new like state and count for the cid together, through
						// saveBookmarkState.
						LocalDataStore.getInstance().saveBookmarkState(items.get(position).getCid(),liked,(int)items.get(position).getLikes());
						activity.onLoadFailed().notifyDataSetChanged();
						// The server report carries the liked flag as "1" or "0". updateLikes then
						// copies the same count into the stored long JSON and feed records.
						Utils.startReportTask(activity, items.get(position).getCid(), activity.userId, activity.channelId, "" + liked, "setLike");
						activity.onLoadFailed().updateLikes(position, (int)likesCount);
					}
				}
			});

			// Toggles the bookmark only while a network is available. Icon, DataVO and stored flag
			// change at once, and a setBookmark JSON with channel_id, uid, cid and bookmark_status
			// "0" or "1" is sent through startContentTask.
			ClickBinder.bind(holder.layoutExtraY, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.isNetworkAvailable(activity.getApplicationContext())) {
						if (LocalDataStore.getInstance().isBookmarked(items.get(position).getCid())) {
							holder.ivIconLeft.setImageResource(R.drawable.list_bookmark);
							items.get(position).setBookMarked(false);
							LocalDataStore.getInstance().saveBookmarked(items.get(position).getCid(), 0);
							String request = "";
							try {
								JSONObject obj = new JSONObject();
								obj.put("type", "setBookmark");
								JSONObject jObj = new JSONObject();
								jObj.put("channel_id", activity.channelId);
								jObj.put("uid",activity.userId);
								jObj.put("cid", items.get(position).getCid());
								jObj.put("bookmark_status", "0");
								obj.put("data", jObj);
								request = obj.toString();
								Utils.logWithLevel("d", "request json", "==" + request);
							} catch (Exception jException) {

							}
							Utils.startContentTask(items.get(position), activity, request, "Community.aspx", 276, position);
						} else {
							holder.ivIconLeft.setImageResource(R.drawable.bookmark_filled_blue);
							items.get(position).setBookMarked(true);
							LocalDataStore.getInstance().saveBookmarked(items.get(position).getCid(), 1);
							String request = "";
							try {
								JSONObject obj = new JSONObject();
								obj.put("type", "setBookmark");
								JSONObject jObj = new JSONObject();
								jObj.put("channel_id", activity.channelId);
								jObj.put("uid", activity.userId);
								jObj.put("cid", items.get(position).getCid());
								jObj.put("bookmark_status", "1");
								obj.put("data", jObj);
								request = obj.toString();
								Utils.logWithLevel("d", "request json", "==" + request);
							} catch (Exception jException) {

							}
							Utils.startContentTask(items.get(position), activity, request, "Community.aspx", 276, position);
						}
					}
				}
			});

			// The delete section acts only in syncing mode. It asks the activity to confirm
			// removal of the row's inbox id.
			ClickBinder.bind(holder.layoutTop, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppState.getInstance().isSyncing()) {
						activity.showMessageForConfirmation(activity, true, items.get(position).getInbox_id(), position);
					}
				}
			});

			// A tap on the whole row publishes the item and the list to AppState. If the filter or
			// category panel is open, the tap only slides it closed and the content is not opened.
			// In syncing mode the row is then marked read and the label hidden.
			ClickBinder.bind(convertView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the search layout visible, the storage permission check runs before
					// anything else.
					if(activity.searchLayout.getVisibility()==View.VISIBLE){
						activity.checkStoragePermission();
					}
					String cid = items.get(position).getCid();
					AppState.getInstance().setUrl(cid);
					AppState.getInstance().setCurrentData(items.get(position));
					AppState.getInstance().setDataList(items);
					if(activity.filterListView.getVisibility()==View.VISIBLE||activity.categoryListView.getVisibility()==View.VISIBLE){
						if (activity.categoryListView.getVisibility() == View.VISIBLE) {
							activity.categoryListView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_to_top));
							activity.categoryListView.setVisibility(View.GONE);
						}
						if (activity.filterListView.getVisibility() == View.VISIBLE) {
							activity.filterListView.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.slide_bottom_to_top));
							activity.filterListView.setVisibility(View.GONE);
						}
					}else{
						SharedPreferences sharedPreferences = activity.getSharedPreferences("cidInfoPref", Context.MODE_PRIVATE);
						Utils.saveSearchPreferences(activity,sharedPreferences,rowItem.getCid(),"",position,items);
						Utils.openContent(v, rowItem, position, activity, true);
					}
					try {
						// Marking read is a local change to the DataVO. notifyDataSetChanged
						// redraws this adapter's rows.
						if (AppState.getInstance().isSyncing()) {
							items.get(position).setRead(true);
							holder.tvSeventh.setVisibility(View.GONE);
							notifyDataSetChanged();
						}
					} catch (Exception ex) {
						Utils.reportError(9078, "Error in set isReadinbox setOnClickListener ListActivity:" + ex.toString(), AppState.getInstance().getDeviceId(activity), activity, ex);

					}
				}
			});

			// The recommend row is wired only in syncing mode. Notification rows open the comments
			// dialog with commentsCount "1" and result code 10, adding MULTIPLE_TASK unless an ad
			// is shown. Other rows copy their recommended-by list into the activity and show the
			// reshare authors.
			if (AppState.getInstance().isSyncing()) {
				ClickBinder.bind(holder.layoutRowOne, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (rowItem.isNotification()) {
							Intent intent = new Intent(activity, CommentsDialogThemeActivity.class);
							activity.userId = LocalDataStore.getInstance().getUserId(activity.deviceId);
							AppState.getInstance().setUrl(rowItem.getCid());
							AppState.getInstance().setCurrentData(items.get(position));
							intent.putExtra("uid", activity.userId);
							intent.putExtra("cid", AppState.getInstance().getUrl());
							intent.putExtra("channel_id", activity.channelId);
							intent.putExtra("likesCount", "" + rowItem.getLikes());
							intent.putExtra("commentsCount", "1");
							intent.putExtra("listItemPosition", "" + position);
							if (!AppState.getInstance().isAdShown()) {
								intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
							}
							try {
								activity.startActivityForResult(intent, 10);
							} catch (Exception ex) {
								activity.startActivity(intent);
							}
						} else {
							// The activity's list is cleared and refilled so it holds exactly this
							// row's recommended-by entries before showReshareAuthors runs.
							activity.recommendedByList.clear();
							for (int i = 0; i < rowItem.getRecommendedBYList().size(); ++i) {
								activity.recommendedByList.add(rowItem.getRecommendedBYList().get(i));
							}
							activity.showResharedAuthors(items.get(position).getCid(), position);
						}
					}
				});
				// Syncing mode returns here, so the time-ago text below is never set for these
				// rows. tvThird stays INVISIBLE when tvSecond shows and is removed otherwise.
				if (holder.tvSecond.getVisibility() == View.VISIBLE) {
					holder.tvThird.setVisibility(View.INVISIBLE);
					return convertView;
				} else {
					holder.tvThird.setVisibility(View.GONE);
					return convertView;
				}
			}
			// Outside syncing mode, TEXT and NOTIFICATION rows drop the modify date. Other types
			// show its time-ago text, and with no date they hide it only when tvSecond is not
			// visible.
			if (type == Utils.TypeEnumaration.TEXT || type == Utils.TypeEnumaration.NOTIFICATION) {
				holder.tvThird.setVisibility(View.GONE);
			} else {
				if (!item.getModify_date().equals("")) {
					holder.tvThird.setText(Utils.getTimeAgo(activity, item.getModify_date()));
				} else {
					if (holder.tvSecond.getVisibility() != View.VISIBLE) {
						holder.tvThird.setVisibility(View.GONE);
					}
				}
			}

			return convertView;
		} catch (Exception ex) {
			// Binding failed: show a collapsed placeholder row instead
			try {
				convertView = inflater.inflate(R.layout.listlayout_webarticle_new, parent, false);
				// The placeholder is 1 px wide. At position 0 it stays INVISIBLE at topBarHeight
				// plus the full scaled 5, unhalved, so the top spacing remains. Other positions
				// become a GONE row one scaled unit tall.
				convertView.getLayoutParams().width = 1;
				if (position == 0) {
					int height = activity.topBarHeight + Utils.scaleForDensity(activity, 5);
					convertView.getLayoutParams().height = height;
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.getLayoutParams().height = Utils.scaleForDensity(activity, 1);
					convertView.setVisibility(View.GONE);
				}
			} catch (Exception exception) {
			}

			Utils.logException(ex, "", "");
			// Every binding failure is logged and reported with code 9078 along with the device
			// id.
			Utils.reportError(9078, "Error in setOnClickListener ListActivity:" + ex.toString(), AppState.getInstance().getDeviceId(activity), activity, ex);
		}
		return convertView;
	}
}
