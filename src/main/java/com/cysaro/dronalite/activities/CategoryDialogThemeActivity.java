/*
 * Shows the visible subcategories and action buttons of one parent category, chosen by the "catid"
 * extra, in a three-column grid styled as a dialog. onCreate binds the views and reads the extras
 * before it builds CategoryGridAdapter, whose constructor fills the shared categories list from
 * LocalDataStore metadata through filterVisibleCategories. Tapping a cell clears its "new" flags
 * and opens ActionButtonWebview, NativeAppConnect or ListActivity. It then posts an access event
 * and writes the changed flags back into the stored metadata. onStop rolls the children's
 * new-content state up to the parent entry and saves it, and a local
 * "finish_all_activities_close_app" broadcast closes the screen.
 */
package com.cysaro.dronalite.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.pauseResumeLibrary.AbstractAppPauseActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.MetaVO;
import com.icicipru.iSmartQuotes.R;

import app.db.EncryptedDbHelper;
import app.db.LocalDataStore;
import app.helpers.ClickBinder;

import java.util.ArrayList;

public class CategoryDialogThemeActivity extends AbstractAppPauseActivity implements OnClickListener,
        ImageLoader.ImageLoadCallback {

    private Typeface robotoLightFont, robotoCondensedLightFont, robotoCondensedBoldFont;
    /**
     * applySecureFlag fills screenHeight and screenWidth from the default display and sets
     * contentHeight to 80% of the height.
     */
    int screenHeight, screenWidth, contentHeight;
    private TextView menuTitleView;
    /**
     * Both the grid and the border rule in getView use this column count. Nothing changes it, so a
     * rotation keeps three columns.
     */
    private int numColumns = 3;
    /**
     * Filled from the "catname" and "catid" extras. filterVisibleCategories uses categoryId,
     * compared ignoring case, to pick the parent entry.
     */
    private String categoryName = "", categoryId = "";
    private GridView gridView;

    /**
     * The activity and the adapter share this list. filterVisibleCategories clears and refills it
     * in place, so the adapter sees the new contents once notifyDataSetChanged runs.
     */
    private ArrayList<CategoryVO> categories = new ArrayList<>();
    /**
     * Holds the parent entry from the metadata top-level array whose id matches categoryId. It
     * stays the empty CategoryVO from onCreate until a match is found, and updateCategoryInMeta
     * edits its child lists in place.
     */
    private CategoryVO currentCategory;
    SharedPreferences pauseResumePrefs;
    private FinishAllReceiver finishReceiver;

    private RelativeLayout fullScreenLayout, closeSectionLayout;
    private TextView noCategoriesView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure during setup is reported with code 9079 instead of being rethrown.
        try {
            super.onCreate(savedInstanceState);

            // Called only for its side effect; the returned instance is not kept.
            EncryptedDbHelper.getInstance(this);
            finishReceiver = new FinishAllReceiver();
            currentCategory = new CategoryVO();

            AppState.getInstance().getMeta().getApplicationVO();
            setContentView(R.layout.category_dialog_activity);

            // Only phones are locked to portrait; tablets are left unlocked.
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // Binds the views, reads the extras and builds the grid. It must run after
            // setContentView so that findViewById finds the layout's views.
            checkStoragePermission();
            // The dialog opens with zoom_in, while back and close leave with zoom_out.
            overridePendingTransition(R.anim.zoom_in, 0);
        } catch (Exception exp) {
            Utils.reportError(9079, "Error in CategoryDialogThemeActivity:" + exp.toString(),
                    AppState.getInstance().getDeviceId(this), this, exp);
        }
    }

    /**
     * Binds the views and reads the extras first, because the adapter constructor filters by
     * categoryId. It then loads the fonts, sizes the dialog and hooks up the close area. The "no
     * categories" text is shown only when the adapter is empty right after this first fill.
     */
    private void checkStoragePermission() {

        fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreen);
        closeSectionLayout = (RelativeLayout) findViewById(R.id.closeSection);
        menuTitleView = (TextView) findViewById(R.id.menuTitle);
        noCategoriesView = (TextView) findViewById(R.id.txtNoCategories);
        gridView = (GridView) findViewById(R.id.gridView);

        // Both extras pass through Utils.decodeUnicodeEscapes, and the title shows the decoded
        // name.
        if (getIntent() != null && getIntent().getExtras() != null) {
            categoryName = Utils
                    .decodeUnicodeEscapes(getIntent().getExtras().getString("catname"));
            categoryId = Utils.decodeUnicodeEscapes(getIntent().getExtras().getString("catid"));
            menuTitleView.setText(categoryName);
        }

        gridView.setNumColumns(numColumns);
        gridView.setAdapter(new CategoryGridAdapter(this));

        requestStoragePermission();

        applySecureFlag();
        setupCloseButton();

        if (gridView.getAdapter().getCount() == 0) {
            noCategoriesView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Loads three Roboto typefaces from assets. getView applies the condensed light one to each
     * cell's name, so this must run before the grid draws.
     */
    private void requestStoragePermission() {
        robotoLightFont = Typeface.createFromAsset(getAssets(), "roboto_light.ttf");
        robotoCondensedLightFont = Typeface.createFromAsset(getAssets(),
                "roboto_condensed_light.ttf");
        robotoCondensedBoldFont = Typeface.createFromAsset(getAssets(), "robotocondensedbold.ttf");
        menuTitleView.setTypeface(robotoCondensedBoldFont);
        noCategoriesView.setTypeface(robotoLightFont);
    }

    /**
     * Width is the screen width less 20 passed through Utils.scaleForDensity, and height is the
     * screen height divided by 1.3. For a 1080x1920 display, contentHeight is 1536 and the layout
     * height is 1476 (1920 / 1.3 = 1476.9, truncated).
     */
    private void applySecureFlag() {
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
        contentHeight = (int) (0.8 * screenHeight);
        fullScreenLayout.getLayoutParams().width = screenWidth - Utils.scaleForDensity(this, 20);
        fullScreenLayout.getLayoutParams().height = (int) (screenHeight / 1.3);
    }

    /**
     * A click on the close area reaches this activity's onClick, which checks for
     * R.id.closeSection.
     */
    private void setupCloseButton() {
        ClickBinder.bind(closeSectionLayout, this);
        closeSectionLayout.setBackgroundResource(R.drawable.button_pressed);
    }

    /**
     * Each constructor call refilters and resorts the shared categories list. Creating a new
     * adapter, as onConfigurationChanged does, therefore also reloads the data from metadata.
     */
    private class CategoryGridAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private ImageLoader imageLoader;
        int thumbWidth = 0, thumbHeight = 0;
        /**
         * Replaced from the application metadata. Border drawables are set only when this equals
         * "grid", ignoring case.
         */
        String listType = "grid";

        public CategoryGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            imageLoader = new ImageLoader(CategoryDialogThemeActivity.this);
            MetaVO meta = LocalDataStore.getInstance().getMetaData();
            filterVisibleCategories(meta.getActionarray(), categories);
            Utils.sortCategoriesByDisplayIndex(categories);
            listType = meta.getApplicationVO().getCatListType();
            // Thumbnail cells are 64 by 64 units passed through Utils.scaleForDensity, and getView
            // applies that size to each cell's image layout.
            thumbWidth = Utils.scaleForDensity(CategoryDialogThemeActivity.this, 64);
            thumbHeight = Utils.scaleForDensity(CategoryDialogThemeActivity.this, 64);
        }

        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * For each item still flagged new, clears the new and new-content flags and marks it seen.
         * It refreshes the grid once if at least one item changed, and only logs errors.
         */
        void markNewCategoriesSeen() {
            try {
                int refreshAdapter = 0;
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).isNewCategory()) {
                        categories.get(i).setNewCategory(false);
                        categories.get(i).setSeen(true);
                        categories.get(i).setNewCatContent(false);
                        refreshAdapter++;
                    }
                }
                if (refreshAdapter > 0) {
                    ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            } catch (Exception exp) {
                Utils.logException(exp, "refreshAdapter", CategoryDialogThemeActivity.class.getSimpleName());
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final CategoryVO category = (CategoryVO) getItem(position);
            if (view == null) {
                view = inflater.inflate(R.layout.category_dialog_griditem, parent, false);
            }

            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.imagelayout);
            RelativeLayout layoutWithBorder = (RelativeLayout) view
                    .findViewById(R.id.layoutWithBorder);
            RelativeLayout newChannelSection = (RelativeLayout) view
                    .findViewById(R.id.newCategorySection);
            ImageView newContentImage = (ImageView) view.findViewById(R.id.imgNewContent);
            ImageThumbLayout imageView = (ImageThumbLayout) view.findViewById(R.id.gridimage);
            TextView catName = (TextView) view.findViewById(R.id.catname);

            if (listType.equalsIgnoreCase("grid")) {
                // With fewer than four items, every cell gets bottomendopen_new. Otherwise, with
                // three columns, the long condition gives openendedstroke to every cell outside
                // the last row. For 7 items, 7 - 7 % 3 = 6, so positions 0 to 5 pass and position
                // 6 gets bottomendopen_new. For 6 items, 6 % 3 is 0, so only positions below 6 - 3
                // = 3 pass, and 3 to 5 get bottomendopen_new.
                if (categories.size() < 4) {
                    layoutWithBorder.setBackgroundResource(R.drawable.bottomendopen_new);
                } else {
                    // pick the border by the cell's position in the grid
                    if (position < categories.size() - categories.size() % numColumns
                            && (position <= categories.size() - numColumns
                                    || categories.size() % numColumns == 0
                                    || (position + 1) % numColumns == 0)
                            && (position < categories.size() - numColumns
                                    || categories.size() % numColumns != 0)) {
                        layoutWithBorder.setBackgroundResource(R.drawable.openendedstroke);
                    } else {
                        layoutWithBorder.setBackgroundResource(R.drawable.bottomendopen_new);
                    }
                }
            }
            imageLayout.getLayoutParams().width = thumbWidth;
            imageLayout.getLayoutParams().height = thumbHeight;

            if (category != null) {
                // The "new" badge shows only for unseen items still flagged new, and the
                // new-content marker only for unseen items with new content. Both are set to GONE
                // otherwise, which matters because cell views are reused.
                if (category.isSeen() == false && category.isNewCategory() == true) {
                    newChannelSection.setVisibility(View.VISIBLE);
                } else {
                    newChannelSection.setVisibility(View.GONE);
                }

                if (category.isSeen() == false && category.isNewCatContent() == true) {
                    newContentImage.setVisibility(View.VISIBLE);
                } else {
                    newContentImage.setVisibility(View.GONE);
                }

                String filePath = category.getImageUrl();

                // Glide shows categoryimage while the image URL loads.
                Glide.with(CategoryDialogThemeActivity.this)
                    .load(filePath)
                    .placeholder(R.drawable.categoryimage)
                    .into(imageView);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                catName.setText(Utils.decodeUnicodeEscapes(category.getName()));
            }
            catName.setTypeface(robotoCondensedLightFont);
            // The click handler captures this position's category as a final local, so a reused
            // view opens the item it currently shows.
            ClickBinder.bind(view, new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clears the syncing and refreshing flags in AppState before another screen
                    // opens.
                    AppState.getInstance().setSyncing(false);
                    AppState.getInstance().setRefreshing(false);
                    if (category != null) {
                        boolean isRefreshAdapter = false;
                        // Clears the clicked item's flags at once and remembers that the grid
                        // needs a refresh, so its badges disappear on the next redraw.
                        if (category.isNewCategory() == true || category.isNewCatContent() == true) {
                            category.setNewCategory(false);
                            category.setNewCatContent(false);
                            category.setSeen(true);
                            isRefreshAdapter = true;
                        }


                        // check for action button categories click
                        if (category.getType().equals("action_button")) {
                            // Action buttons open ActionButtonWebview with the decoded name as
                            // title and the designation as URL. A "localview" description also
                            // sets isLocalView and both ids, and "webview" sets only the ids. A
                            // "nativeview" description replaces this intent with a
                            // NativeAppConnect one that carries the designation as schemeUrl. All
                            // these comparisons ignore case.
                            Intent openWebViewIntent = new Intent(CategoryDialogThemeActivity.this, ActionButtonWebview.class);
                            openWebViewIntent.putExtra("title",
                                    Utils.decodeUnicodeEscapes(category.getName()));
                            openWebViewIntent.putExtra("url", category.getDesignation());
                            if (category.getDescription().equalsIgnoreCase("localview")) {
                                openWebViewIntent.putExtra("isLocalView", true);
                                openWebViewIntent.putExtra("catId", categoryId);
                                openWebViewIntent.putExtra("folderCategoryId", category.getCategoryId());
                            }
                            if (category.getDescription().equalsIgnoreCase("webview")) {
                                openWebViewIntent.putExtra("catId", categoryId);
                                openWebViewIntent.putExtra("folderCategoryId", category.getCategoryId());
                            }
                            else if (category.getDescription().equalsIgnoreCase("nativeview")) {

                                openWebViewIntent = new Intent(CategoryDialogThemeActivity.this, NativeAppConnect.class);
                                openWebViewIntent.putExtra("catId", category.getCategoryId());
                                openWebViewIntent.putExtra("schemeUrl", category.getDesignation());
                                openWebViewIntent.putExtra("dronaToNative", true);
                            }
                            // Added last, so it lands on whichever intent survived the description
                            // checks, including the NativeAppConnect one.
                            openWebViewIntent.putExtra("actionbuttonscreentype", 2);
                            Utils.startActivitySafely(CategoryDialogThemeActivity.this,
                                    openWebViewIntent, false);
                            // Here the access event carries "0" and then the category id as its
                            // last two arguments; the list branch below swaps them.
                            Utils.postDataInBackground(CategoryDialogThemeActivity.this,
                                    "categoryAccessed", "", "GetCategoryContent.aspx", 9078, "0", category.getCategoryId());
                        } else {
                            // Every other type opens ListActivity with the decoded name and
                            // description, and the raw name is stored as the share URL in
                            // AppState.
                            AppState.getInstance().setShareUrl(category.getName());
                            Intent listIntent = new Intent(CategoryDialogThemeActivity.this,
                                    ListActivity.class);
                            listIntent.putExtra("categoryname",
                                    Utils.decodeUnicodeEscapes(category.getName()));
                            listIntent.putExtra("categoryid", category.getCategoryId());
                            listIntent.putExtra("categorydesc",
                                    Utils.decodeUnicodeEscapes(category.getDescription()));
                            Utils.startActivitySafely(CategoryDialogThemeActivity.this,
                                    listIntent, false);

                            Utils.postDataInBackground(CategoryDialogThemeActivity.this,
                                    "categoryAccessed", "", "GetCategoryContent.aspx", 9078, category.getCategoryId(), "0");
                        }

                        if (isRefreshAdapter) {
                            // replace the clicked item in place and refresh the grid
                            for (int i = 0; i < categories.size(); i++) {
                                // Removes the first entry with an equal id (compared
                                // case-sensitively), re-inserts the clicked object at the same
                                // index, then stops the loop.
                                if (categories.get(i).getCategoryId()
                                        .equals(category.getCategoryId())) {
                                    categories.remove(i);
                                    categories.add(i, category);
                                    notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                        // Writes the flags back into the stored metadata first, then clears any
                        // remaining new flags in the grid list.
                        updateCategoryInMeta(category);
                        markNewCategoriesSeen();
                    }
                }
            });

            return view;
        }

    }

    @Override
    public void onBackPressed() {
        // finish comes first so that the zoom_out transition applies to this close.
        finish();
        overridePendingTransition(0, R.anim.zoom_out);
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onResume.
        Utils.unregisterLocalReceiver(this, finishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs on every resume; the receiver closes this screen when the finish-all action is
        // broadcast locally.
        registerFinishReceiver();
        // When an upgrade is flagged, the grid is rebuilt from current metadata. The flag is then
        // cleared so a later resume does not rebuild again.
        if (AppState.getInstance().isUpgradeRequired() == true) {
            refreshGrid();
            AppState.getInstance().setUpgradeRequired(false);
        }
        Utils.startAppTimer();
        // Pause and resume bookkeeping uses the private "pause_resume_info_Pref" preferences.
        pauseResumePrefs = getSharedPreferences("pause_resume_info_Pref", MODE_PRIVATE);
        Utils.handleAppResume(this, pauseResumePrefs);
        super.onResume();
    }

    /**
     * filterVisibleCategories clears and refills the list it is given and returns that same list,
     * so the adapter keeps the same object.
     */
    private void refreshGrid() {
        categories = filterVisibleCategories(LocalDataStore.getInstance().getMetaData().getActionarray(),
                categories);
        Utils.sortCategoriesByDisplayIndex(categories);
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        Utils.sendTimeSpentOnScreenSleep(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Saves the parent category's rolled-up new-content state each time the screen stops.
        updateNewCategoryStates();
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Runs only when the activity handles configuration changes itself. A fresh adapter
        // refilters and resorts the categories, and the dialog is resized for the new display.
        super.onConfigurationChanged(newConfig);
        gridView.setNumColumns(numColumns);
        gridView.setAdapter(new CategoryGridAdapter(this));
        applySecureFlag();
    }

    private class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the finish-all action closes the screen; exceptions are reported with code
                // 9079.
                if (intent.getAction().equals("finish_all_activities_close_app")) {
                    finish();
                }
            } catch (Exception exp) {
                Utils.reportError(9079, "Error in onReceive CategoryDialogThemeActivity:" + exp.toString(),
                        AppState.getInstance().getDeviceId(CategoryDialogThemeActivity.this),
                        CategoryDialogThemeActivity.this, exp);
            }
        }
    }

    /**
     * Sets priority 1 on the filter and registers through Utils.registerLocalReceiver; onDestroy
     * unregisters the receiver.
     */
    private void registerFinishReceiver() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1);
        intentFilter.addAction("finish_all_activities_close_app");
        Utils.registerLocalReceiver(this, intentFilter, finishReceiver);

    }

    @Override
    public void onClick(View view) {
        // Only the close section is bound to this listener, and it uses the same zoom_out exit as
        // back.
        if (view.getId() == R.id.closeSection) {
            finish();
            overridePendingTransition(0, R.anim.zoom_out);
        }
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onImageLoaded(Bitmap bitmap, int position, int maxWidth, int maxHeight,
            boolean isHomeScreenWidget, String downloadUrl) {

    }

    @Override
    public void onLoadFailed() {

    }

    /**
     * Finds the parent whose id matches categoryId ignoring case and stores it in currentCategory;
     * if none matches, the previous currentCategory is reused. It then refills destList with the
     * parent's children whose isHidden is 0, subcategories first and then action buttons. For
     * subcategories [A hidden 1, B 0] and actions [C 0], destList becomes [B, C].
     */
    private ArrayList<CategoryVO> filterVisibleCategories(ArrayList<CategoryVO> actionArray,
            ArrayList<CategoryVO> destList) {
        float densityFactor = getResources().getDisplayMetrics().density;

        for (int i = 0; i < actionArray.size(); i++) {
            if (actionArray.get(i).getCategoryId().equalsIgnoreCase(categoryId)) {
                currentCategory = actionArray.get(i);
                break;
            }
        }
        // Clearing first lets the same list be passed in on refresh without duplicating entries.
        destList.clear();
        for (int j = 0; j < currentCategory.getCategoryarray().size(); j++) {
            CategoryVO catVo = currentCategory.getCategoryarray().get(j);
            if (catVo.getIsHidden() != 0) {
                catVo.getIsHidden();
            } else {
                destList.add(catVo);
            }
        }

        for (int i = 0; i < currentCategory.getActionarray().size(); i++) {
            CategoryVO catVo = currentCategory.getActionarray().get(i);
            if (catVo.getIsHidden() != 0) {
                catVo.getIsHidden();
            } else {
                destList.add(catVo);
            }
        }
        return destList;
    }

    /**
     * Updates currentCategory in place. Every child still flagged new in either list is cleared
     * and marked seen, and the child with the clicked item's id is replaced by that object. The
     * parent's metadata entry is then replaced and saved; nothing is saved when no top-level id
     * matches. Errors are only logged.
     */
    private void updateCategoryInMeta(CategoryVO categoryVO) {
        try {
            MetaVO metadatavo = LocalDataStore.getInstance().getMetaData();
            for (int j = 0; j < currentCategory.getCategoryarray().size(); j++) {
                if (currentCategory.getCategoryarray().get(j).isNewCategory() == true) {
                    currentCategory.getCategoryarray().get(j).setNewCategory(false);
                    currentCategory.getCategoryarray().get(j).setSeen(true);
                    currentCategory.getCategoryarray().get(j).setNewCatContent(false);
                }
                if (currentCategory.getCategoryarray().get(j).getCategoryId()
                        .equals(categoryVO.getCategoryId())) {
                    currentCategory.getCategoryarray().remove(j);
                    currentCategory.getCategoryarray().add(j, categoryVO);
                }
            }

            for (int j = 0; j < currentCategory.getActionarray().size(); j++) {
                if (currentCategory.getActionarray().get(j).isNewCategory() == true) {
                    currentCategory.getActionarray().get(j).setNewCategory(false);
                    currentCategory.getActionarray().get(j).setSeen(true);
                    currentCategory.getActionarray().get(j).setNewCatContent(false);
                }
                if (currentCategory.getActionarray().get(j).getCategoryId()
                        .equals(categoryVO.getCategoryId())) {
                    currentCategory.getActionarray().remove(j);
                    currentCategory.getActionarray().add(j, categoryVO);
                }
            }
            for (int i = 0; i < metadatavo.getActionarray().size(); i++) {
                if (metadatavo.getActionarray().get(i).getCategoryId().equalsIgnoreCase(categoryId)) {
                    metadatavo.getActionarray().remove(i);
                    // The parent is appended at the end of the array, not put back at index i, so
                    // its stored position changes after each click.
                    metadatavo.getActionarray().add(currentCategory);
                    LocalDataStore.getInstance().saveMetaData(metadatavo);
                    break;
                }
            }
        } catch (Exception exp) {
            Utils.logException(exp, "HideAllNewCategoryLables",
                    CategoryDialogThemeActivity.class.getSimpleName());
        }
    }

    /**
     * Rolls up the parent's state on stop. Children flagged new are cleared first, so only
     * children that were not new but had new content keep newCatContent. If any remain, the parent
     * gets newCatContent true and seen false; otherwise it gets the reverse. For example, child A
     * (new, with content) is cleared, while child B (not new, with content) keeps the parent
     * unseen. The metadata is saved even when no parent matched.
     */
    private void updateNewCategoryStates() {
        try {
            MetaVO metadatavo = LocalDataStore.getInstance().getMetaData();
            for (int i = 0; i < metadatavo.getActionarray().size(); i++) {
                if (metadatavo.getActionarray().get(i).getCategoryId().equalsIgnoreCase(categoryId)) {
                    boolean isNewCatcontent = false;
                    for (int j = 0; j < metadatavo.getActionarray().get(i).getCategoryarray()
                            .size(); j++) {
                        CategoryVO vo = metadatavo.getActionarray().get(i).getCategoryarray().get(j);

                        if (vo.isNewCategory() == true) {
                            vo.setNewCategory(false);
                            vo.setSeen(true);
                            vo.setNewCatContent(false);
                        }
                        if (vo.isNewCatContent() == true) {
                            isNewCatcontent = true;
                        }
                    }

                    for (int j = 0; j < metadatavo.getActionarray().get(i).getActionarray()
                            .size(); j++) {
                        CategoryVO vo = metadatavo.getActionarray().get(i).getActionarray().get(j);

                        if (vo.isNewCategory() == true) {
                            vo.setNewCategory(false);
                            vo.setSeen(true);
                            vo.setNewCatContent(false);
                        }
                        if (vo.isNewCatContent() == true) {
                            isNewCatcontent = true;
                        }
                    }

                    if (isNewCatcontent == true) {
                        metadatavo.getActionarray().get(i).setNewCatContent(true);
                        metadatavo.getActionarray().get(i).setSeen(false);
                    } else {
                        metadatavo.getActionarray().get(i).setNewCatContent(false);
                        metadatavo.getActionarray().get(i).setSeen(true);
                    }
                }
            }
            LocalDataStore.getInstance().saveMetaData(metadatavo);
        } catch (Exception exp) {
            Utils.logException(exp, "HideAllNewCategoryLables",
                    CategoryDialogThemeActivity.class.getSimpleName());
        }
    }
}
