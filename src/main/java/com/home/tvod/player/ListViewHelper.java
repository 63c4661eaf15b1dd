/*
 * Sets a ListView's height so every row fits at once. Each sizing method asks the adapter for a
 * fresh view per row, measures it, sums the heights, adds the dividers between rows and writes the
 * total into the list's layout params. The methods differ in how rows are measured and whether
 * extra space is added. All three return unchanged when the list has no adapter, and
 * convertDpToPixel turns dp into pixels for the screen density.
 */
package com.home.tvod.player;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class ListViewHelper {
    public static void getListViewSize(ListView myListView) {
        android.widget.ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            // do nothing
            return;
        }
        //set listAdapter in loop for getting final size
        int totalHeight = 0;
        for (int size = 0; size < myListAdapter.getCount(); size++) {
            View listItem = myListAdapter.getView(size, null, myListView);
            // measure(0, 0) is UNSPECIFIED in both dimensions, so each row reports its natural
            // height without regard to the list's width.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //setting listview item in adapter
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // For example, 3 rows of 50 px with a 2 px divider give 150 + 2 × 2 = 154. With no rows,
        // the divider term is zero.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        Log.i("height of listItem:", String.valueOf(totalHeight));
        // print height of adapter on log
    }

    /**
     * Rows are measured no wider than the list, so text that wraps yields a taller row.
     * requestLayout then applies the new height.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        android.widget.ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Differs from setListViewHeightBasedOnChildren in two ways: row width is measured unbounded,
     * and 28 dp is added below the rows, for example 56 px at density 2.0.
     */
    public static void setDynamicHeight(Context ctx, ListView mListView) {
        android.widget.ListAdapter mListAdapter = mListView.getAdapter();
        if (mListAdapter == null) {
            // when adapter is null
            return;
        }
        int height = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            View listItem = mListAdapter.getView(i, null, mListView);
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            height += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = height + (mListView.getDividerHeight() * (mListAdapter.getCount() - 1)) + convertDpToPixel(ctx, 28);
        mListView.setLayoutParams(params);
        mListView.requestLayout();
    }

    /**
     * Rounds dp times density to the nearest pixel, so 28 dp at density 1.5 gives 42 px.
     */
    public static int convertDpToPixel(Context ctx, int dp) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return Math.round(dp * metrics.density);
    }
}
