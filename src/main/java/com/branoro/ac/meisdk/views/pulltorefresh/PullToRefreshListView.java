/*
 * Supplies PullToRefreshBase with a ListView whose first row is a centred loading text header,
 * added with no data, not selectable and starting at height 0; pulling changes only that header's
 * height. setAdapter and setOnItemClickListener pass straight through to the list.
 */
package com.branoro.ac.meisdk.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.ac.meisdk.R;

/**
 * A ListView that can be pulled down to refresh. Its one header view is the pull indicator, so item positions given
 * to the click listener start at 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView mHeader;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Assigned while the base constructor runs, which is why the field has no initialiser.
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText(R.string.Loading);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        listView.addHeaderView(mHeader, null, false);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        // Ready when position 0, the header, is first and its top is not above the list's top
        // padding; an empty list counts as ready.
        return listView.getFirstVisiblePosition() == 0
                && (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getListPaddingTop());
    }

    @Override
    protected void setHeaderHeight(int height) {
        // Setting new layout params each time makes the list lay the header out again at the new
        // height.
        mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
