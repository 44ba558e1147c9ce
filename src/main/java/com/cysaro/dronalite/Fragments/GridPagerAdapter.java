/*
 * Splits a list of categories into pages of GridFragment for a view pager. The constructor stores
 * its inputs and calls computeLayout, which sizes cells and calls Utils.computeGridIndices the
 * same way GridFragment does, so both agree on items per page. getItem passes each page its first
 * index, the full list and the display options as arguments. getCount returns the page count
 * computed once at construction.
 */
package com.cysaro.dronalite.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import java.util.ArrayList;

public class GridPagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    private Resources resources;
    private ArrayList<CategoryVO> topics;
    private int screenWidth;
    private int screenHeight;
    private int itemsPerPage = 0;
    private int pageCount = 0;
    private int topBarHeight = 0 ;
    String listType = "";
    float density;
    ArrayList<Integer> gridSizes;
    boolean fromFavoriteApps;

    public GridPagerAdapter(Context context, FragmentManager fm,
                            ArrayList<CategoryVO> topics, Resources resources,
                            String listType, ArrayList<Bitmap> bi, boolean fromFavoriteApps, int topBarHeight) {

        super(fm);
        this.topics = topics;
        this.resources = resources;
        this.context = context;
        this.listType = listType;
        this.fromFavoriteApps = fromFavoriteApps;
        this.topBarHeight = topBarHeight;
       
        computeLayout();
        
    }

    @Override
    public Fragment getItem(int position) {

        Bundle args = new Bundle();
        // Index of the first item on this page; for example, page 2 with 6 items per page starts
        // at 12.
        args.putInt("firstImage", position * itemsPerPage);
        // The last page gets the remainder when the list does not fill it: 14 items at 6 per page
        // give counts of 6, 6 and 2.
        args.putInt("imageCount",
                (topics != null) && (position == pageCount - 1) && (topics.size() % itemsPerPage > 0) ? topics.size()
                        % itemsPerPage : itemsPerPage);
        args.putString("catListType", listType);
        args.putBoolean("fromFavoriteApps", fromFavoriteApps);
        // Each page receives the whole list and selects its slice from firstImage.
        args.putSerializable("topicList", topics);
        args.putInt("topBarHeight", topBarHeight);

        Fragment fragment = new GridFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {

        return pageCount;
    }

    
    void computeLayout() {
        // With no list, one page holding one item is reported.
        if (topics == null)
            itemsPerPage = pageCount = 1;
        else {
            final int totalImages = topics.size();
            screenWidth = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getWidth();
            screenHeight = ((Activity) context).getWindowManager()
                    .getDefaultDisplay().getHeight() - topBarHeight; // Height
                                                                     // of
                                                                     // Top bar
            density = context.getResources().getDisplayMetrics().density;

            int rows = 3;
            int cols = 2;

            // The row and column counts chosen here from resources are replaced by the
            // computeGridIndices result below.
            if (Utils.getDensityBucket(context).equals("xhdpi") || listType.equalsIgnoreCase("tile")){
                rows = resources.getInteger(R.integer.num_rows_for_large_device);
            }
            else rows= resources.getInteger(R.integer.num_rows_for_medium_device);
            

            if(listType.equalsIgnoreCase("tile"))
            	cols = resources.getInteger(R.integer.num_cols_for_tile);
            else{
            	cols = resources.getInteger(R.integer.num_cols_for_grid);
            }

            // This is the width of cell in pixels.
            int currentcellWidthPixels = (int) (120 * density);
            int currentcellHeightPixels = (int) (120 * density);
            if(context.getResources().getBoolean(R.bool.isTablet)){
            	 currentcellWidthPixels = (int) (180 * density);
            	 currentcellHeightPixels = (int) (180 * density);
            }else{
            }
           

          

            gridSizes = Utils
                    .computeGridIndices(screenWidth, screenHeight,
                    		currentcellWidthPixels, currentcellHeightPixels);
            rows = gridSizes.get(0);
            cols = gridSizes.get(1);

            int noOfItems = rows * cols;
            // The page count rounds up: 14 items at 6 per page gives 14 / 6 = 2, plus one for the
            // remainder, so 3 pages; an empty list gives 0 pages.
            int count = totalImages / noOfItems;
            if ((totalImages % (noOfItems)) != 0)
                count++;

            pageCount = count;
            itemsPerPage = noOfItems;

        }

    }
    
   

}
