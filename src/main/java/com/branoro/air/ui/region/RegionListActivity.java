/*
 * Paged, searchable list of regions fetched from the server. Depending on the starting intent, a
 * tapped region is either returned to the caller at once or first saved on the server. loadData
 * reads the mode and the preselected code from intent extras; initView builds the adapter, the
 * paging provider, the listeners and the search bar. List replies are posted to UIHandler as
 * message 0, and handleMsg passes them to onSucceed, which parses one page of RegionBean and hands
 * it to the provider. Refresh and search restart at page 1, while load-more asks for the page
 * after the provider's current index.
 */
package com.branoro.air.ui.region;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.BaseRequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.component.adapter.decoration.RecyclerviewDrawItemDecoration;
import com.branoro.air.ui.component.page.PageComponentProvider;
import com.branoro.air.ui.component.page.bean.PageData;
import com.branoro.air.ui.component.recyclerView.protocol.IOnItemClickListener;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.EncryptUtil;
import com.branoro.air.ui.tools.ViewShapeUtil;
import com.branoro.air.ui.tools.filter.EmojiInputFilter;
import com.branoro.api.handler.ResponseIncludeErrorHandler;
import com.branoro.cons.Content;
import com.branoro.widget.searchbar.SearchEditText;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import cz.msebera.android.httpclient.message.BasicHeader;

import java.util.HashMap;
import java.util.Map;

public class RegionListActivity extends JBaseActivity {
    /**
     * Used both to read the preselected code from the starting intent and to return the chosen
     * code in the result.
     */
    public static final String KEY_REGION_CODE = "KEY_REGION_CODE";
    /**
     * Written only to the result intent, together with the code.
     */
    public static final String KEY_REGION_NAME = "KEY_REGION_NAME";
    /**
     * Read from the starting intent. When true, a tap saves the region on the server before
     * returning; when false, the tap is returned at once.
     */
    public static final String KEY_REGION_MODIFY = "KEY_REGION_MODIFY";
    private ViewGroup mContentContainer;
    private PageComponentProvider mPageComponentProvider;
    private RegionAdapter mRegionAdapter;
    private SearchEditText mSearchBar;
    /**
     * This defaults to false when the extra is absent, so a tap then just returns the pick.
     */
    private boolean mIsNeedModify;
    private String mSelectedRegionCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_region_list_layout);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.select_region);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        mContentContainer = findViewById(R.id.container);
        mSearchBar = findViewById(R.id.search_bar);
        mRegionAdapter = new RegionAdapter();
        mRegionAdapter.setSelectedRegionCode(mSelectedRegionCode);
        mPageComponentProvider = new PageComponentProvider();
        mPageComponentProvider.initPageView(mContentContainer);
        mPageComponentProvider.initAdapter(mRegionAdapter);
        mPageComponentProvider.getRecyclerView().addItemDecoration(new RecyclerviewDrawItemDecoration(this, R.color.grey_color_f3f3f4, 1));
        mPageComponentProvider.getRecyclerView().setOnItemClickListener(new IOnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long l) {
                // The adapter position is used as an index into the adapter's list in
                // selectRegion.
                selectRegion(position);
            }
        });
        mPageComponentProvider.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh();
            }
        });
        mPageComponentProvider.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });


        new ViewShapeUtil.Builder(this).setFillColor(getResources().getColor(R.color.grey_color_f3f3c7))
                .setRadius(17)
                .show(mSearchBar);
        mSearchBar.getSearchEditText().setHintTextColor(getResources().getColor(R.color.grey_color_666666));
        mSearchBar.getSearchEditText().setFilters(new InputFilter[]{
                new EmojiInputFilter()
        });

        mSearchBar.setEditorSearchListener(new SearchEditText.EditorSearchListener() {

            @Override
            public void onSearchAction() {
                // Searching reuses refresh, so a search restarts at page 1 with the bar's current
                // text as the keyword.
                refresh();
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        if (getIntent() != null) {
            Intent intent = getIntent();
            mIsNeedModify = intent.getBooleanExtra(KEY_REGION_MODIFY, false);
            // This may be null, in which case no row is marked.
            mSelectedRegionCode = intent.getStringExtra(KEY_REGION_CODE);
        }
        // The loading view is cleared in onSucceed, reached through handleMsg, or in the list
        // request's onError.
        showLoad();
        // The first load always asks for page 1 with 20 rows and no keyword. Later requests use
        // the provider's own page size.
        fetchRegionList(1, 20, "");
    }

    @Override
    public void refresh() {
        super.refresh();
        refreshRegion();
    }

    private void refreshRegion() {
        // Returns quietly if refresh fires before initView has created the provider and the search
        // bar.
        if (mPageComponentProvider == null || mSearchBar == null) {
            return;
        }
        // The page index is reset before it is read back, so the request always asks for page 1.
        mPageComponentProvider.setPageIndex(1);
        fetchRegionList(mPageComponentProvider.getPageIndex(), mPageComponentProvider.getPageSize(), mSearchBar.getSearchEditText().getText().toString());
    }

    private void loadMore() {
        // The index is not advanced here; the request only asks for the next page. For example, an
        // index of 2 fetches page 3 with the same keyword.
        fetchRegionList(mPageComponentProvider.getPageIndex() + 1, mPageComponentProvider.getPageSize(), mSearchBar.getSearchEditText().getText().toString());
    }

    private void updateListData(PageData pageData) {
        if (mPageComponentProvider == null) {
            return;
        }
        mPageComponentProvider.updatePageData(pageData);
    }

    private void stopPageComponentLoading() {
        if (mPageComponentProvider == null) {
            return;
        }
        mPageComponentProvider.stopLoading();
    }

    private void selectRegion(int pos) {
        try {
            RegionAdapter regionAdapter = mRegionAdapter;
            // An out-of-range position or a failed cast throws into the catch below, which prints
            // the trace and ignores the tap.
            RegionBean item = (RegionBean) regionAdapter.submitList().get(pos);
            if (mIsNeedModify) {
                // Modify mode returns only after the server accepts the change, from setupRegion's
                // callback.
                setupRegion(item.getRegionCode(), item.getName());
                return;
            }
            Intent data = new Intent();
            data.putExtra(KEY_REGION_NAME, item.getName());
            data.putExtra(KEY_REGION_CODE, item.getRegionCode());
            // Picking mode returns the tapped name and code to the caller without any request.
            setResult(RESULT_OK, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupRegion(final String code, final String name) {
        showLoad();
        Map<String, String> data = new HashMap<>();
        data.put("appId", Constant.APPID);
        data.put("regionCode", code);
        data.put("timeStamp", String.valueOf(System.currentTimeMillis()));
        data.put("userEmail", Content.userInfo.getEmail());
        // As in RegionHelper.removeUserRegion, sorted keys and a timestamp produce the exact
        // string that is signed into the header and sent as the body.
        String jsonData = JSON.toJSONString(data, SerializerFeature.MapSortField);
        // 设置头部签名
        BasicHeader[] customHeaders = new BasicHeader[1];
        BasicHeader signature = new BasicHeader("signature", EncryptUtil.sha(jsonData));
        customHeaders[0] = signature;
        BaseRequestUtils.request(RegionListActivity.this,
                "https://api.example/deviceinfo/oversea/app/region/set", customHeaders, jsonData, new ResponseIncludeErrorHandler() {
                    @Override
                    public void DataReceive(String s) {
                        // Loading is hidden first, so it clears whether the reply succeeds, fails
                        // or cannot be parsed.
                        hideLoad();
                        ResultModel resultModel = JSON.parseObject(s, ResultModel.class);
                        if (resultModel != null) {
                            // Only the error code "0" counts as success. The shared region is then
                            // re-fetched asynchronously, and the name and code returned to the
                            // caller come from the tapped item, not from the reply.
                            if ("0".equals(resultModel.getErrCode())) {
                                RegionHelper.fetchUserRegion();
                                Intent data = new Intent();
                                data.putExtra(KEY_REGION_NAME, name);
                                data.putExtra(KEY_REGION_CODE, code);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                // A non-zero code keeps the screen open and shows the server's
                                // message. A reply that parses to null does nothing beyond hiding
                                // loading.
                                showToast(resultModel.getErrMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(String s) {
                        hideLoad();
                        showToast(s);
                    }
                });
    }

    private void fetchRegionList(int pageIndex, int pageSize, String keywork) {
        // The values are numbers, so page and pageSize are written to the JSON as numbers, not
        // strings.
        Map<String, Object> data = new HashMap<>();
        data.put("page", pageIndex);
        data.put("pageSize", pageSize);
        if (!TextUtils.isEmpty(keywork)) {
            // The keyword is trimmed only after the emptiness check, so "  " passes the check and
            // is sent as an empty keyword.
            data.put("keyword", keywork.trim());
        }
        BaseRequestUtils.request(RegionListActivity.this,
                "https://api.example/region/oversea/app/region/list", JSON.toJSONString(data), new ResponseIncludeErrorHandler() {
                    @Override
                    public void onError(String s) {
                        // A failed list request only hides loading; the list keeps its current
                        // rows.
                        hideLoad();
                    }

                    @Override
                    public void DataReceive(String s) {
                        ResultModel resultModel = JSON.parseObject(s, ResultModel.class);
                        Message m = new Message();
                        m.obj = resultModel;
                        m.what = 0;
                        // The parsed result travels as message 0, which handleMsg sends to
                        // onSucceed. A null result travels too, and onSucceed returns on it.
                        UIHandler.sendMessageDelayed(m, 0);
                    }
                });
    }


    @Override
    public void onSucceed(String tag, ResultModel model) {
        super.onSucceed(tag, model);
        // Both loading indicators are stopped before the null check, so they stop even when the
        // reply could not be parsed.
        hideLoad();
        stopPageComponentLoading();
        if (model == null) {
            return;
        }
        Gson gson = new Gson();
        // model.getResult() is parsed as one page of RegionBean; a null model from a failed parse
        // leaves the list as it is.
        PageData<RegionBean> pageList = gson.fromJson(model.getResult(), new TypeToken<PageData<RegionBean>>(){}.getType());
        updateListData(pageList);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        // Only message 0 is handled here; any other message goes only to the base class.
        switch (msg.what) {
            case 0:
                onSucceed("", (ResultModel) msg.obj);
                break;
        }
    }
}
