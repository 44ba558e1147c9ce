package com.cysaro.dronalite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.vo.UserListRow;
import com.icicipru.iSmartQuotes.R;

import app.adapters.UserListAdapter;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**
 * The Class EndlessUserListView.
 * {@link ListView} that notifies a listener when reaching the last item in the list
 */
public class EndlessUserListView extends ListView implements AbsListView.OnScrollListener {

	/** Whether the last scroll went up. */
	private boolean scrolledUp;

	/** The listener. */
	private OnLoadMoreListener loadMoreListener;
	/**
	 * Set when a load is requested and cleared only by a successful appendUsers, so one load is
	 * requested at a time.
	 */
	public boolean loading;

	/** The footer view. */
	private View footerView;

	/** The adapter. */
	private UserListAdapter adapter;
	private Context context;

	/** The last first visible */
	private int lastFirstVisible;

	/** The progress image. */
	GifImageView progressImage;

	/**
	 * Instantiates a new endless list view.
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 * @param defStyle
	 *            the def style
	 */
	public EndlessUserListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The list listens to its own scrolling; replacing this listener would disable loading
		// more and the search bar behaviour.
		super.setOnScrollListener(this);
	}

	/**
	 * Instantiates a new endless list view.
	 *
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public EndlessUserListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		super.setOnScrollListener(this);
	}

	/**
	 * Instantiates a new endless list view.
	 *
	 * @param context
	 *            the context
	 */
	public EndlessUserListView(Context context) {
		super(context);

		super.setOnScrollListener(this);
	}

	/**
	 * Set the listener that is asked to load more items when the end of the
	 * list is reached.
	 *
	 * @param l
	 *            the load more listener
	 * @param c
	 *            the context used for animations
	 */
	public void setLoadMoreListener(OnLoadMoreListener l, Context c) {
		// The context must be set here before the user scrolls up, because it loads the slide
		// animation.
		loadMoreListener = l;
		context=c;
	}

	/**
	 * On scroll.
	 *
	 * @param view
	 *            the view
	 * @param firstVisibleItem
	 *            the first visible item
	 * @param visibleItemCount
	 *            the visible item count
	 * @param totalItemCount
	 *            the total item count
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Nothing to do without items
		if (getAdapter() == null) {
			return;
		} else if (getAdapter().getCount() == 0) {
			return;
		}

		// True once the last row is on screen. For example, first 10 plus 5 visible reaches a
		// total of 15. inflateFooter must have run first, or footerView is null.
		if (firstVisibleItem + visibleItemCount >= totalItemCount && !loading) {

			// Requiring GONE means one request per arrival at the end. The else branch hides the
			// footer again once the user scrolls away, which re-arms it.
			if (footerView.getVisibility() == View.GONE) {
				footerView.setVisibility(View.VISIBLE);
				// The footer is added again here because setUserAdapter and appendUsers remove it.
				addFooterView(footerView);
				loading = true;
				// Load more items
				loadMoreListener.onLoadFailed();
			}
		} else {// hide footer view
			footerView.setVisibility(View.GONE);
		}

	}

	/**
	 * On scroll state changed.
	 * @param scrollState
	 *            the scroll state
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			Utils.logWithLevel("i", "a", "scrolling stopped...");
		}
		// Scroll direction comes from comparing the first visible position with the previous one;
		// an unchanged position leaves the search bar as it is.
		if (view.getId() == this.getId()) {
			final int currentFirstVisibleItem = this.getFirstVisiblePosition();

			if (currentFirstVisibleItem > lastFirstVisible) {
				scrolledUp = false;
				Utils.logWithLevel("i", "a", "scrolling down...");
				// UserListActivity.searchMainLayout is static and must exist before scrolling
				// starts.
				if (UserListActivity.searchMainLayout.getVisibility() != View.GONE) {
					UserListActivity.collapseView(UserListActivity.searchMainLayout);
				}

			} else if (currentFirstVisibleItem < lastFirstVisible) {
				scrolledUp = true;
				Utils.logWithLevel("i", "a", "scrolling up...");
				if (UserListActivity.searchMainLayout.getVisibility() != View.VISIBLE) {
					UserListActivity.searchMainLayout.setAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom));
					UserListActivity.searchMainLayout.setVisibility(View.VISIBLE);

				}

			}

			lastFirstVisible = currentFirstVisibleItem;
		}
	}
	/**
	 * Inflate footer.
	 * @param index
	 *            the layout resource of the footer
	 */
	public void inflateFooter(int index)

	{
		LayoutInflater inflater = (LayoutInflater) super.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = inflater.inflate(index, null);
		progressImage = (GifImageView) footerView
				.findViewById(R.id.ll_thumbnailprogress);

		// Older Android releases accept addFooterView only before setAdapter, so the footer is
		// attached here and removed again in setUserAdapter.
		this.addFooterView(footerView);
	}

	/**
	 * Set the adapter. It is used to notify when data changes.
	 *
	 * @param adapter
	 *            the new adapter
	 */
	public void setUserAdapter(UserListAdapter adapter) {
		super.setAdapter(adapter);
		this.adapter = adapter;
		this.removeFooterView(footerView);
	}


	/**
	 * Append the items not yet in the adapter and end the loading state.
	 *
	 * @param items
	 *            the items
	 */
	public void appendUsers(List<? extends Object> items) {
		// The footer comes off before the new rows so it never sits between old and new rows.
		this.removeFooterView(footerView);
		try {
			ArrayList<UserListRow> userdata = (ArrayList) adapter.users;
			for (Object item : items) {
				// Rows already in the adapter (by equals) are skipped, so a repeated page adds
				// nothing.
				if (!userdata.contains(item)) {
					adapter.add((UserListRow) item);
				}
			}
			adapter.notifyDataSetChanged();
			loading = false;
		} catch (Exception e) {
			// If anything fails here, loading stays true and no further loads are requested.
			Utils.logException(e, "", "");
		}

	}

	//Interfaces & Listeners
	/**
	 * The listener interface that is asked to load more items when the end
	 * of the list is reached.
	 */
	public interface OnLoadMoreListener {

		/**
		 * Called when the end of the list is reached and more items should be loaded.
		 */
		public void onLoadFailed();

	}
}
