/*
 * Builds one page of a paged category grid. onCreate reads the page's arguments and sizes cells at
 * 120 dp, or 180 dp on tablets. It then lets Utils.computeGridIndices turn the screen area below
 * the top bar into rows and columns, and snaps firstImage to the start of its page. onCreateView
 * waits for the first layout pass, when the grid's width and height are known, to set the column
 * width. It then attaches a CategoryGridAdapter for favourite apps or a CategoryListAdapter2
 * otherwise.
 */
package com.cysaro.dronalite.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import app.adapters.CategoryGridAdapter;
import app.adapters.CategoryListAdapter2;

import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.CategoryVO;
import com.icicipru.iSmartQuotes.R;

import java.util.ArrayList;

public class GridFragment extends Fragment {

    int firstImage = 0;
    int itemsPerPage = -1;
    int pageIndex;
    ArrayList<CategoryVO> topics;
    String listType = "";
    boolean fromFavoriteApps;

    int columns, rows;
    int screenWidth, cellWidth, screenHeight, cellHeight, topBarHeight = 0;
    float density;
    ArrayList<Integer> gridSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getArguments();
        // Without arguments the page index is 0, the list type is grid and no top bar is
        // subtracted, and topics stays null.
        pageIndex = data != null ? data.getInt("num") : 0;
        listType = data != null ? data.getString("catListType") : "grid";
        topBarHeight = data!=null?data.getInt("topBarHeight"):0;
        if (data != null) {
            topics = (ArrayList<CategoryVO>) data.getSerializable("topicList");
            firstImage = data.getInt("firstImage");
            fromFavoriteApps = data.getBoolean("fromFavoriteApps");

        }

        screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // The top bar height is removed so rows are fitted only into the area below it.
        screenHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight() - topBarHeight; // Height of Top bar
        density = getActivity().getResources().getDisplayMetrics().density;

        rows = 3;
        columns = 2;
        
        if (!Utils.getDensityBucket((Context) getActivity()).equals("xhdpi")&& !listType.equalsIgnoreCase("tile")){
           rows = getResources().getInteger(R.integer.num_rows_for_medium_device);
        }else     rows = getResources().getInteger(R.integer.num_rows_for_large_device);
        
  

        if(listType.equalsIgnoreCase("tile"))
         columns = getResources().getInteger(R.integer.num_cols_for_tile);
        else{
        	columns = getResources().getInteger(R.integer.num_cols_for_grid);
        }

        // Cell size in pixels is density times the dp size; for example, 120 dp at density 2.0
        // gives 240 px.
        cellWidth = (int) (120 * density); // Size + Margins
        cellHeight = (int) (120 * density);
        
        if(getActivity().getResources().getBoolean(R.bool.isTablet)){
       	 cellWidth = (int) (180 * density);
       	 cellHeight = (int) (180 * density);
        }else{
        	cellWidth = (int) (120 * density); // Size + Margins
            cellHeight = (int) (120 * density);
        }

        // The result holds rows at index 0 and columns at index 1, replacing the resource-based
        // counts chosen above.
        gridSize = Utils.computeGridIndices(screenWidth, screenHeight,
                cellWidth, cellHeight);

        rows = gridSize.get(0);
        columns = gridSize.get(1);

        itemsPerPage = columns * rows;
        // Integer division rounds firstImage down to a page boundary: with 6 items per page, 7
        // becomes 7 / 6 * 6 = 6.
        firstImage = firstImage / itemsPerPage * itemsPerPage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gridview, container, false);

        final GridView gridView = (GridView) view.findViewById(R.id.gridView);

        gridView.setNumColumns(columns);

        // Adapter creation waits for the first global layout because gridView.getWidth and
        // getHeight are zero before the view is measured.
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        try {
                            // Column width is the grid width less a density-scaled margin, shared
                            // evenly: a 720 px grid with 30 dp scaled to 60 px and 3 columns gives
                            // 220 px per column.
                            if (listType.equalsIgnoreCase("tile"))
                                gridView.setColumnWidth((gridView.getWidth() - Utils.scaleForDensity(getActivity(), 30))
                                       / columns);
                            else {
                                gridView.setColumnWidth((gridView.getWidth() - Utils.scaleForDensity(getActivity(), 20))
                                        / columns);
                                gridView.setHorizontalSpacing(0);
                                gridView.setVerticalSpacing(0);
                            }

                            if (fromFavoriteApps)
                                gridView.setAdapter(new CategoryGridAdapter(getActivity(), topics,
                                        firstImage, itemsPerPage, gridView
                                                .getHeight(), listType, rows, columns, topBarHeight));
                            else
                                gridView.setAdapter(new CategoryListAdapter2(getActivity(), topics,
                                        firstImage, itemsPerPage, gridView.getHeight(), listType, rows, columns, topBarHeight));
                            
                            // Removing the listener makes this block run once; otherwise every
                            // later layout pass would build and set a new adapter.
                            gridView.getViewTreeObserver()
                                    .removeGlobalOnLayoutListener(this);

                        } catch (Exception e) {
                            Utils.logException(e, "onGlobalLayout", "GridFragment");
                        }

                    }
                });

        return view;
    }

}
