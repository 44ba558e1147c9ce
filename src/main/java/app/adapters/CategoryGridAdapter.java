/*
 * Shows a page of categories as tiles or grid cells, where tapping a cell flips that category's
 * favorite flag. The constructor clones each incoming item into a private list and publishes that
 * list to AppState. It also fixes the cell and image sizes once, from the screen size, density
 * bucket and tablet flag. getCount, getItem and getItemId add offset to every position, so adapter
 * position 0 is list entry offset. getView inflates or recycles a cell and binds its name, image,
 * badges and dividers. It dims entries whose favorite value is 0, and a tap toggles the flag in
 * the local and AppState lists before redrawing.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import app.helpers.ClickBinder;
import app.db.EncryptedDbHelper;

import java.util.ArrayList;

public class CategoryGridAdapter extends BaseAdapter {

    private ArrayList<CategoryVO> categories;
    private Context context;
    /**
     * offset is the first list index shown, and limit caps how many items follow it; getCount
     * combines them with itemTotal.
     */
    private int offset = 0;
    private int limit = -1;
    /**
     * Size of the list handed to the constructor, or 0 for null; it is fixed and not recomputed
     * from the cloned list.
     */
    private int itemTotal = 0;
    /**
     * Instance field reused by every getView call; each call overwrites it with the holder of the
     * view being bound, so it only means anything during that call.
     */
    GridViewHolder holder = null;
    private int columnCount;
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
    RelativeLayout.LayoutParams layoutParams;
    private int numColumns;
    private int gridColumns;
    private int topOffset;
    Typeface condensedTypeface;
    Typeface regularTypeface;

    /**
     * Sizes are computed once here from the display, so a later rotation or resize does not change
     * cells already described; columnCount must not be 0 because it divides the usable height.
     */
    public CategoryGridAdapter(Activity context, ArrayList<CategoryVO> subcategories, int offset, int limit, int rowCount, String viewType, int columnCount, int gridColumns, int topOffset) {
        this.context = context;
        this.offset = offset;
        this.limit = limit;
        this.itemTotal = subcategories != null ? subcategories.size() : 0;
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.gridColumns = gridColumns;
        this.topOffset = topOffset;

        screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int footerHeight = Utils.scaleForDensity(this.context, 30);
        // Usable height is split evenly into columnCount cells, truncated. For example, 1920 px
        // tall, a topOffset of 200 and a 60 px footer give (1920 - 200 - 60) / 4 = 415 px per
        // cell.
        cellHeight = (screenHeight - topOffset - footerHeight) / this.columnCount;
        EncryptedDbHelper  db = EncryptedDbHelper .getInstance(this.context);

        // Each item is cloned so that favorite toggles change this adapter's copies rather than
        // the caller's objects; an item whose clone throws is logged and left out of the list.
        this.categories = new ArrayList<>(subcategories.size());
        for (CategoryVO item: subcategories) {
            try {
                this.categories.add((CategoryVO) item.clone());
            } catch (CloneNotSupportedException e) {
                Utils.logException(e, "", "");
            }
        }

        // The cloned list is handed to AppState so other screens read the same favorite state the
        // click handler below writes.
        AppState.getInstance().setSubCategories(this.categories);

        condensedTypeface = Typeface.createFromAsset(this.context.getAssets(), "roboto_condensed_light.ttf"); // assets folder
        regularTypeface = Typeface.createFromAsset(this.context.getAssets(), "roboto_regular.ttf"); // assets folder

        density = this.context.getResources().getDisplayMetrics().density;
        this.viewType = viewType;

        // Pixel sizes are dp times density, truncated; 190 dp at density 2.0 gives 380 px. Only
        // the xhdpi (and denser), mdpi and hdpi buckets set a tile size; ldpi keeps itemWidth and
        // itemHeight at 0.
        if (viewType.equalsIgnoreCase("tile")) {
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
            // Tile mode takes its column count from resources, while grid mode uses the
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
        // An xhdpi device or tile mode takes the row span from resources; every other case reuses
        // columnCount.
        if (Utils.getDensityBucket(context).equals("xhdpi") || viewType.equalsIgnoreCase("tile")) {
            rowSpan = context.getResources().getInteger(R.integer.num_rows_for_large_device);
        } else {
            rowSpan = this.columnCount;
        }
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public int getCount() {
        // Clips the page at the end of the list: with 10 items, offset 8 and limit 4 gives 10 - 8
        // = 2, and offset 0 gives 4.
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
        // Positions are relative to offset, so an offset of 8 maps position 1 to list index 9.
        return categories.get(offset + i);
    }

    @Override
    public long getItemId(int i) {
        return offset + i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Utils.logWithLevel("e", "Favorite apps:", categories.size() + "");

        int size = categories.size();
        CategoryVO categoryvo = null;
        // A fresh view is inflated only when no recycled view is offered; the view lookups and
        // fixed sizes below are done once per inflated view.
        if (convertView == null) {
            int layout_id;
            if (viewType.equalsIgnoreCase("tile")) {
                layout_id = R.layout.tileimagelayout;
            } else {
                layout_id = R.layout.gridimagelayout;
            }
            convertView = ((Activity) context).getLayoutInflater().inflate(layout_id, null);
            holder = new GridViewHolder();
            holder.gridImage = (ImageView) convertView.findViewById(R.id.gridimage);
            holder.horDivider = (ImageView) convertView.findViewById(R.id.imgHorDivider);
            holder.verDivider = (ImageView) convertView.findViewById(R.id.imgVerDivider);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.catname);
            holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imagelayout);
            holder.newCategorySection = (RelativeLayout) convertView.findViewById(R.id.newCategorySection);

            holder.newContentIcon = (ImageView) convertView.findViewById(R.id.imgNewContent);
            holder.gridItemContainer = (RelativeLayout) convertView.findViewById(R.id.gridItemContainer);
            holder.transparentOverlay = (RelativeLayout) convertView.findViewById(R.id.transparent_overlay);

            //Set height of container layout.
            holder.gridItemContainer.getLayoutParams().height = cellHeight;
            holder.transparentOverlay.getLayoutParams().height = cellHeight;

            // The image uses the constructor's density-based size, which stays 0 in tile mode on
            // buckets the constructor does not match.
            holder.gridImage.getLayoutParams().width = itemWidth;
            holder.gridImage.getLayoutParams().height = itemHeight;

            holder.nameLabel.setTypeface(condensedTypeface);
        } else {
            // A recycled view carries its holder as a tag, which is set at the end of every
            // getView call.
            holder = (GridViewHolder) convertView.getTag();
        }

        if (holder != null) {
            // The index is clamped to the list bounds, so a position past the end shows the last
            // category instead of throwing.
            int index = offset + i;

            if (index < 0) {
                index = 0;
            }
            if (index >= size) {
                index = size - 1;
            }

            categoryvo = categories.get(index);
            holder.gridImage.setAdjustViewBounds(true);
            holder.gridImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.nameLabel.setText(Utils.decodeUnicodeEscapes(categoryvo.getName()));

            // Glide shows the placeholder until the image arrives, and the SOURCE strategy caches
            // the downloaded original on disk.
            com.bumptech.glide.Glide.with(context)
                    .load(categoryvo.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.categoryimage)
                    .into(holder.gridImage);

            // Each badge appears only while the item is unseen, and both branches set visibility
            // because a recycled view may still show the previous item's badge.
            if (categoryvo != null) {

                //New Category Section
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

                // Value 1 draws the cell fully opaque and 0 fades it to 30%; any other value
                // leaves whatever alpha the recycled view already had.
                if (categoryvo.getMyFavorite() == 1) {
                    Utils.logWithLevel("e", "getting Favoriter:", categoryvo.getCategoryId());
                    holder.gridItemContainer.setAlpha(1.0f);
                } else if (categoryvo.getMyFavorite() == 0) {
                    holder.gridItemContainer.setAlpha(0.3f);
                }
            }

            if (viewType.equalsIgnoreCase("grid")) {
                // The horizontal divider is shown for every cell above the last row. With 7 items
                // and 3 columns, rowCount is 6 / 3 = 2, so totalCellCount is 6 and only position 6
                // loses the divider. With 5 items, rowCount is 1 and totalCellCount is 3, so
                // positions 0 to 2 keep it. With 3 or fewer items it is 0, so no cell has one.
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

                // The vertical divider is hidden on the last column, for example positions 2 and 5
                // with 3 columns.
                if ((i + 1) % numColumns == 0) {
                    holder.verDivider.setVisibility(View.GONE);
                } else {
                    holder.verDivider.setVisibility(View.VISIBLE);
                }

                // The typeface is reapplied on every bind because a recycled view may have been
                // bound in the other mode.
                holder.nameLabel.setTypeface(condensedTypeface);

            } else {
                holder.nameLabel.setTypeface(regularTypeface);
            }
        }
        // Stores the holder so the next reuse of this view can skip the view lookups.
        convertView.setTag(holder);

        final CategoryVO category = categoryvo;

        // A tap finds the category by id and flips its favorite value between 1 and 0. Any value
        // other than 1 becomes 1.
        ClickBinder.bind(convertView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i=0; i<categories.size(); i++) {
                    CategoryVO categoryVO = categories.get(i);
                    if(categoryVO.getCategoryId().equals(category.getCategoryId())) {
                        if (categoryVO.getMyFavorite() == 1) {
                            categoryVO.setMyFavorite(0);
                            // The AppState list is updated at the same index i, which relies on it
                            // being the list published in the constructor.
                            AppState.getInstance().getSubCategories().get(i).setMyFavorite(0);
                        } else {
                            categoryVO.setMyFavorite(1);
                            AppState.getInstance().getSubCategories().get(i).setMyFavorite(1);
                        }
                        break;
                    }
                }

                // Redraws every cell so the new favorite value shows up as a change in alpha.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    class GridViewHolder {
        ImageView gridImage, horDivider, verDivider, newContentIcon;
        TextView nameLabel;
        RelativeLayout imageLayout, gridItemContainer, transparentOverlay;
        RelativeLayout newCategorySection;
    }

}
