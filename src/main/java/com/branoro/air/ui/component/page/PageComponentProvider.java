/*
 * Builds a paged list screen. initPageView inflates a layout holding a SmartRefreshLayout and a
 * BaseRecyclerView into the given container, and initAdapter attaches the adapter. Each PageData
 * result either replaces the accumulated list (page 1) or appends to it (later pages). The whole
 * list is then resubmitted to the adapter, and load-more follows the result's next-page flag.
 * initPageView must run first: the listener and loading methods silently do nothing while the
 * refresh layout is null, and initAdapter dereferences the recycler view.
 */
package com.branoro.air.ui.component.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.page.bean.PageData;
import com.branoro.air.ui.component.recyclerView.BaseRecyclerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class PageComponentProvider {
    /**
     * Index of the last page applied, starting at 1; updatePageData overwrites it with each
     * result's page.
     */
    private int mPageIndex = 1;
    private int mPageSize = 20;
    /**
     * Items from every page received so far, in arrival order; this same list instance is passed
     * to the adapter on each update.
     */
    private List mData = new ArrayList();

    private SmartRefreshLayout mSmartRefreshLayout;
    private BaseRecyclerView mRecyclerView;
    private BaseAdapter mAdapter;


    public void initPageView(ViewGroup viewGroup) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        View rootView = mInflater.inflate(R.layout.widget_page_component_layout, null);
        mSmartRefreshLayout = rootView.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(viewGroup.getContext()));
        viewGroup.addView(rootView);
    }


    public void initAdapter(BaseAdapter adapter) {
        this.mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Requires initAdapter to have run. A page of 1 resets the list, e.g. after a pull-to-refresh;
     * a page of 2 or more appends; a page below 1 only changes mPageIndex.
     */
    public void updatePageData(PageData pageData) {
        mPageIndex = pageData.getPage();
        if (pageData.getPage() == 1) {
            mData.clear();
            mData.addAll(pageData.getList());
            mAdapter.submitList(mData);
            updateIfEnableLoadMore(pageData.isNextPage());
        } else if (pageData.getPage() > 1) {
            mData.addAll(pageData.getList());
            mAdapter.submitList(mData);
            updateIfEnableLoadMore(pageData.isNextPage());
        }
    }


    /**
     * Auto load-more follows the same flag, so once the last page arrives, reaching the end of the
     * list no longer triggers loading.
     */
    private void updateIfEnableLoadMore(boolean enableLoadMore) {
        if (mSmartRefreshLayout == null)
            return;
        mSmartRefreshLayout.setEnableLoadMore(enableLoadMore);
        mSmartRefreshLayout.setEnableAutoLoadMore(enableLoadMore);
    }

    /**
     * Ends both indicators, whichever one is running.
     */
    public void stopLoading() {
        if (mSmartRefreshLayout == null)
            return;
        mSmartRefreshLayout.finishRefresh();
        mSmartRefreshLayout.finishLoadMore();
    }
    public void setOnRefreshListener(OnRefreshListener listener){
        if (mSmartRefreshLayout == null)
            return;
        mSmartRefreshLayout.setOnRefreshListener(listener);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        if (mSmartRefreshLayout == null)
            return;
        mSmartRefreshLayout.setOnLoadMoreListener(listener);
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.mPageIndex = pageIndex;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        this.mPageSize = pageSize;
    }

    public BaseRecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
