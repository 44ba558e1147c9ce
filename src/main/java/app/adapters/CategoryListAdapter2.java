/*
 * Shows a page of categories as tiles or grid cells, where tapping a cell opens the screen that
 * matches its type and description. The adapter keeps a reference to the caller's list, so the
 * seen and new flags it clears are visible to whoever owns that list. The constructor fixes cell
 * and image sizes once from the screen size, density bucket and tablet flag, and positions are
 * offset into the list in the same way as in CategoryGridAdapter. getView binds each cell's name,
 * image, badges and dividers. It also attaches a long press that opens the category page and a tap
 * that launches an activity, reports the access and saves the changed seen state.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CategoryDialogThemeActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;

/**
 * Implements OnClickListener only through an empty onClick; real clicks are handled by listeners
 * attached to each cell in getView.
 */
public class CategoryListAdapter2 extends BaseAdapter implements OnClickListener {

    private int columnCount;

    private ArrayList<CategoryVO> categories;
    private Context context;
    private Activity activity;

    private int offset = 0;
    private int limit = -1;
    private int itemTotal = 0;
    private int rowCount = 0;
    private int screenWidth;
    private int cellHeight;
    private int rowSpan = 3;

    int itemWidth = 0;
    float density = 0;
    float cellSpacing = 0;
    float margin = 0;

    int itemHeight = 0;
    String viewType = ""; // tile or grid

    private int numColumns;
    private int gridColumns;
    private int topOffset;

    RelativeLayout.LayoutParams layoutParams;

    Typeface condensedTypeface, regularTypeface;

    /**
     * Does nothing, because each cell gets its own listener through ClickBinder.
     */
    @Override
    public void onClick(View v) {
    }

    public CategoryListAdapter2(Activity context, ArrayList<CategoryVO> subcategories,
                                   int offset, int limit, int rowCount, String viewType, int columnCount, int gridColumns,
                                   int topOffset) {

        // The list is held by reference, not copied, so markAllSeen and the click handler change
        // the caller's CategoryVO objects.
        this.categories = subcategories;
        this.context = context;
        this.activity = context;
        this.offset = offset;
        this.limit = limit;
        // itemTotal is fixed here and drives getCount; it is not refreshed if the list grows or
        // shrinks later.
        this.itemTotal = subcategories != null ? subcategories.size() : 0;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.gridColumns = gridColumns;
        this.topOffset = topOffset;

        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int footerHeight = Utils.scaleForDensity(this.context,30);
        // Usable height is split evenly into columnCount cells, truncated. For example, 1280 px
        // tall, a topOffset of 150 and a 45 px footer give (1280 - 150 - 45) / 5 = 217 px;
        // columnCount must not be 0.
        cellHeight = (screenHeight - topOffset - footerHeight) / this.columnCount;

        condensedTypeface = Typeface.createFromAsset(this.context.getAssets(), "roboto_condensed_light.ttf"); // assets folder
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "roboto_regular.ttf"); // assets folder

        density = this.context.getResources().getDisplayMetrics().density;
        this.viewType = viewType;

        // Pixel sizes are dp times density, truncated; for example, 160 dp at density 1.5 gives
        // 240 px. A density bucket other than xhdpi, mdpi or hdpi leaves the tile image at 0 by 0.
        if (this.viewType.equalsIgnoreCase("tile")) {
            if (Utils.getDensityBucket(context).equals("xhdpi")) {
                itemWidth = (int) (density * 190);
                itemHeight = (int) (density * 103);
            }
            if (Utils.getDensityBucket(context).equals("mdpi")) {
                itemWidth = (int) (density * 160);
                itemHeight = (int) (density * 82);
            }
            if (Utils.getDensityBucket(context).equals("hdpi")) {
                itemWidth = (int) (density * 160);
                itemHeight = (int) (density * 82);
            }

            // Tile mode reads its column count from resources, while grid mode uses the
            // gridColumns argument.
            numColumns = context.getResources().getInteger(R.integer.num_cols_for_tile);
        } else {
            if (this.context.getResources().getBoolean(R.bool.isTablet)) {
                itemWidth = (int) (density * 96);
                itemHeight = (int) (density * 96);
                numColumns = gridColumns;
            } else {
                itemWidth = (int) (density * 64);
                itemHeight = (int) (density * 64);
                numColumns = gridColumns;
            }
        }
        if (Utils.getDensityBucket(context).equals("xhdpi") || this.viewType.equalsIgnoreCase("tile")) {
            rowSpan = R.integer.num_rows_for_large_device;
        } else {
            rowSpan = this.columnCount;
        }
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,

                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public int getCount() {
        // Clips the page at the end of the list: with 9 items, offset 6 and limit 6 gives 9 - 6 =
        // 3, otherwise the full limit is returned.
        if ((offset + limit) >= itemTotal) {
            return itemTotal - offset;
        } else {
            return limit;
        }
    }

    @Override
    public Object getItem(int i) {
        return getCategory(i);
    }

    public CategoryVO getCategory(int i) {
        // Position i maps to list index offset + i, so an offset of 6 turns position 0 into index
        // 6.
        return categories.get(offset + i);
    }

    @Override
    public long getItemId(int i) {
        return offset + i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

    	int size = categories.size();
        CategoryVO categoryvo = null;
        
        ListViewHolder holder;
        
        // Inflation and view lookups happen only for a new view; the tablet text size, in scaled
        // pixels, is also set only here.
        if (convertView == null) {
            int layout_id;
            if (this.viewType.equalsIgnoreCase("tile")) {
                layout_id = R.layout.tileimagelayout;
            } else {
                layout_id = R.layout.gridimagelayout;
            }
            convertView = ((Activity) context).getLayoutInflater().inflate(
                    layout_id, null);
            holder = new ListViewHolder();

            holder.gridImage = (ImageView) convertView
                    .findViewById(R.id.gridimage);
            holder.horDivider = (ImageView) convertView.findViewById(R.id.imgHorDivider);
            holder.verDivider = (ImageView) convertView.findViewById(R.id.imgVerDivider);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.catname);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
            holder.newCategorySection = (RelativeLayout) convertView.findViewById(R.id.newCategorySection);
            holder.newContentIcon = (ImageView) convertView.findViewById(R.id.imgNewContent);
            holder.gridItemContainer = (RelativeLayout) convertView.findViewById(R.id.gridItemContainer);

            //Set height container layout.
            holder.gridItemContainer.getLayoutParams().height = cellHeight;
            holder.gridImage.getLayoutParams().width = itemWidth;
            holder.gridImage.getLayoutParams().height = itemHeight;

            holder.nameLabel.setTypeface(condensedTypeface);
            if (context.getResources().getBoolean(R.bool.isTablet)) {
                holder.nameLabel.setTextSize(20);
            }
        } else {
            holder = (ListViewHolder) convertView.getTag();
        }

        if (holder != null) {
            
            // The index is clamped high first and then low, so an empty list turns -1 into 0. The
            // size check then substitutes a blank CategoryVO instead of reading index 0.
            int index = offset + i;
            if (index >= size)
                index = size - 1;
            if (index < 0)
                index = 0;
            if (this.categories.size() >0 ) {
                categoryvo = this.categories.get(index);
            } else {
                categoryvo = new CategoryVO();
            }

            holder.gridImage.setAdjustViewBounds(true);
            holder.gridImage.setScaleType(ScaleType.FIT_CENTER);

            holder.nameLabel.setText(Utils.decodeUnicodeEscapes(categoryvo
                    .getName()));

            // Online, Glide loads the URL with the placeholder. Offline, a non-empty URL is loaded
            // without a placeholder, and a null or empty one falls back to the placeholder.
            // Exceptions in the offline branch are discarded, so the image simply stays as it was.
            if (Utils.isNetworkAvailable(context)) {
                ImageLoader imageLoader = new ImageLoader(context);
                com.bumptech.glide.Glide.with(this.context)
                        .load(categoryvo.getImageUrl())
                        .placeholder(R.drawable.categoryimage)
                        .into(holder.gridImage);
            } else {
                try {
                    String localImgUrl = categoryvo.getImageUrl();
                    if (localImgUrl != null && !localImgUrl.isEmpty()) {
                        com.bumptech.glide.Glide.with(this.context)
                                .load(localImgUrl)
                                .into(holder.gridImage);
                    } else {
                        com.bumptech.glide.Glide.with(this.context)
                                .load(categoryvo.getImageUrl())
                                .placeholder(R.drawable.categoryimage)
                                .into(holder.gridImage);
                    }
                } catch (Exception e) {
                }
            }
            
            // Each badge shows only while the item is unseen; both branches set visibility so a
            // recycled view does not keep the previous item's badge.
            if (categoryvo != null) {
                if (!categoryvo.isSeen() && categoryvo.isNewCategory()) {
                    holder.newCategorySection.setVisibility(View.VISIBLE);
                } else {
                    holder.newCategorySection.setVisibility(View.GONE);
                }
                if (!categoryvo.isSeen() && categoryvo.isNewCatContent()) {
                    holder.newContentIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.newContentIcon.setVisibility(View.GONE);
                }
            }
            if (viewType.equalsIgnoreCase("grid")) {

                // Same divider arithmetic as the grid adapter. With 10 items and 4 columns,
                // rowCount is 9 / 4 = 2 and totalCellCount is 8, so positions 8 and 9 drop the
                // horizontal divider. Positions 3 and 7 drop the vertical one because (i + 1) % 4
                // is 0.
                int rowCount = (getCount() - 1) / numColumns;

                int totalCellCount = numColumns;
                if (rowCount > 1) {
                    totalCellCount = numColumns * (rowCount + 0);
                } else if (rowCount == 0 && getCount() <= numColumns) {
                    totalCellCount = 0;
                } else if (rowCount <= 1 && getCount() > numColumns) {
                    totalCellCount = numColumns * (1 + 0);
                }

                if (totalCellCount <= i) {
                    holder.horDivider.setVisibility(View.GONE);
                } else {
                    holder.horDivider.setVisibility(View.VISIBLE);
                }

                if ((i + 1) % numColumns == 0) {
                    holder.verDivider.setVisibility(View.GONE);
                } else {
                    holder.verDivider.setVisibility(View.VISIBLE);
                }

                // The typeface is reapplied each bind because a recycled view may come from the
                // other mode.
                holder.nameLabel.setTypeface(condensedTypeface);

            } else {
                holder.nameLabel.setTypeface(regularTypeface);
            }

        }
        // Tagging the holder lets the next reuse of this view skip the findViewById calls.
        convertView.setTag(holder);

        final CategoryVO category = categoryvo;

        // A long press looks up the category by id in AppState's category list and opens its page;
        // the matching object, or null if none matches, is what is passed on. Returning true
        // consumes the event, so the tap handler below does not also fire.
        convertView.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				ArrayList<CategoryVO> categories = AppState.getInstance().getCategories();
				CategoryVO itemCategory = null;
				for (int i = 0; i < categories.size(); i++) {
					if (categories.get(i).getCategoryId().equals(category.getCategoryId())) {
						itemCategory = categories.get(i);
						break;
					}
				}
				Utils.openCategoryPage(itemCategory, context);
				return true;
			}
		});
        // A tap clears AppState's syncing and refreshing flags before anything else, then routes
        // on the category's type. An exact "action_button" is matched first, then "category"; any
        // other type launches nothing but still saves the changed seen state.
        ClickBinder.bind(convertView, new OnClickListener() {

            @Override
            public void onClick(View v) {

                AppState.getInstance().setSyncing(false);
                AppState.getInstance().setRefreshing(false);
                if (category != null) {

                    boolean isChangeNewStatus = false;
                    boolean isOpenInBrwoser = false;

                    // Opening an item that is new or has new content marks it seen and clears both
                    // flags; isChangeNewStatus remembers to persist this after navigation.
                    if (category.isNewCategory() || category.isNewCatContent()) {
                        category.setNewCategory(false);
                        category.setNewCatContent(false);
                        category.setSeen(true);
                        isChangeNewStatus = true;
                    }

                    // Type is compared case-sensitively while description is compared ignoring
                    // case. The intent starts as a webview with title, url and a browser flag that
                    // is always false here, and the description then decides the target.
                    if (category.getType().equals("action_button")) {
                        boolean unhandledType = true;
                        Intent intent = new Intent(CategoryListAdapter2.this.context,
                                ActionButtonWebview.class);
                        intent.putExtra("title",
                                Utils.decodeUnicodeEscapes(category.getName()));
                        intent.putExtra("url", category.getDesignation());
                        intent.putExtra("isOpenInBrowser", isOpenInBrwoser);
                        Utils.logWithLevel("d", "Action Button Type:",
                                category.getDescription());
                        // webview and localview keep the webview intent and add extras, while
                        // folderview and nativeview replace it. Replacing it drops the title, url
                        // and browser extras put on the first intent.
                        if (category.getDescription().equalsIgnoreCase("webview")) {
                            unhandledType = false;
                            intent.putExtra("catId", category.getCategoryId());
                        } else if(category.getDescription().equalsIgnoreCase("localview")) {
                            unhandledType = false;
                            intent.putExtra("isLocalView", true);
                            intent.putExtra("catId", category.getCategoryId());
                        } else if (category.getDescription()
                                .equalsIgnoreCase("folderview")) {
                            unhandledType = false;
                            intent = new Intent(
                                    CategoryListAdapter2.this.context,
                                    CategoryDialogThemeActivity.class);
                            intent.putExtra("catname",
                                    Utils.decodeUnicodeEscapes(category
                                            .getName()));
                            intent.putExtra("catid", category.getCategoryId());
                        } else if (category.getDescription()
                                .equalsIgnoreCase("nativeview")) {
                            unhandledType = false;
                            intent = new Intent(
                                    CategoryListAdapter2.this.context,
                                    NativeAppConnect.class);
                            intent.putExtra("catId", category.getCategoryId());
                            // The category's designation is sent as the scheme URL here, while the
                            // webview cases send it as the url.
                            intent.putExtra("schemeUrl",
                                    category.getDesignation());
                            intent.putExtra("dronaToNative", true);
                        }

                        // Only a matched description starts an activity and posts the access
                        // event; this path puts the category id in the last argument, and an
                        // unmatched description only shows a toast.
                        if (!unhandledType) {
                            intent.putExtra("actionbuttonscreentype", 2);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                            Utils.postDataInBackground(CategoryListAdapter2.this.context, "categoryAccessed",
                                    "", "GetCategoryContent.aspx",
                                    9078, "0",
                                    category.getCategoryId());
                        } else {
                            Toast.makeText(
                                    CategoryListAdapter2.this.context,
                                    context.getResources().getString(
                                            R.string.unknown_type_on_homescreen),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else if (category.getType().equals("category")) {
                        // The category name is stored as AppState's share URL before the list
                        // screen opens.
                        AppState.getInstance().setShareUrl(category.getName());
                        Intent intent = new Intent(CategoryListAdapter2.this.context,
                                ListActivity.class);
                        intent.putExtra("categoryname",
                                Utils.decodeUnicodeEscapes(category.getName()));
                        intent.putExtra("categoryid", category.getCategoryId());
                        intent.putExtra("categorydesc", Utils.decodeUnicodeEscapes(category.getDescription()));
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);


                        // This path puts the category id in the second-to-last argument and "0"
                        // last, the reverse of the action-button call above.
                        Utils.postDataInBackground(CategoryListAdapter2.this.context, "categoryAccessed",
                                "", "GetCategoryContent.aspx",
                                9078, category.getCategoryId(), "0");
                    }
                    if (isChangeNewStatus) {
                        // The clicked object is written over its entry in LocalDataStore's
                        // category array, found by Utils.indexOfCategory. That array is then set
                        // on AppState's meta and AppState's meta is saved. When the index is -1,
                        // nothing is saved or redrawn.
                        ArrayList<CategoryVO> allCategories = LocalDataStore.getInstance().getMetaData().getCategoryarray();
                        int index = Utils.indexOfCategory(allCategories, category);
                        if(index != -1) {
                            allCategories.remove(index);
                            allCategories.add(index, category);

                            AppState.getInstance().getMeta().setCategoryarray(allCategories);
                            LocalDataStore.getInstance().saveMetaData(AppState.getInstance().getMeta());
                            CategoryListAdapter2.this.notifyDataSetChanged();
                        }

                    }
                    // Runs on every tap with a category, whether or not a launch happened.
                    markAllSeen();
                }
            }
        });

        return convertView;
    }

    /**
     * Clears the new, new-content and seen state on every item flagged as a new category. Items
     * that only have new content keep their badge. The changes stay in memory on the held list,
     * because only the click path saves. Any exception is discarded, and the redraw is skipped
     * when one occurs.
     */
    private void markAllSeen() {
        try {
            for (int i = 0; i < categories.size(); i++)
                if (categories.get(i).isNewCategory()) {
                    categories.get(i).setNewCategory(false);
                    categories.get(i).setSeen(true);
                    categories.get(i).setNewCatContent(false);
                }
            notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    class ListViewHolder {
        ImageView gridImage, horDivider, verDivider, newContentIcon;
        TextView nameLabel;

        RelativeLayout imageLayout, gridItemContainer;
        RelativeLayout newCategorySection;
    }
}
