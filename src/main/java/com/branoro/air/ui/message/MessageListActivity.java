/*
 * Shows the user's messages through PageComponentProvider, which holds the list view, pull to
 * refresh, load more and the page index. fetch is the one path to the cloud. It asks for page 1 on
 * resume, on refresh and after marking all read, and for the page after the current index on load
 * more. Each answer, success or error, first stops the loading indicators, then hands the page to
 * the provider or shows the error. Tapping a row opens the detail with the bean at that row's
 * adapter position.
 */
package com.branoro.air.ui.message;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.page.PageComponentProvider;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

/**
 * 消息中心: the user's messages page by page (pull to refresh, more at the end); a message opens its detail, which
 * marks it read, and the list is fetched again on return; the
 * title bar's right text marks them all read.
 */
public class MessageListActivity extends JBaseActivity {

    private PageComponentProvider mPageComponentProvider;
    private MessageItemAdapter mAdapter;

    @Override
    public int setLayout() {
        return R.layout.activity_message_list;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.message_center);
        initTopRight(true, SHOW_TYPE_TEXT, R.string.message_read_all);
    }

    @Override
    public void initView() {
        mAdapter = new MessageItemAdapter();
        mPageComponentProvider = new PageComponentProvider();
        mPageComponentProvider.initPageView((ViewGroup) findViewById(R.id.message_list_container));
        mPageComponentProvider.initAdapter(mAdapter);
        mPageComponentProvider.getRecyclerView().setOnItemClickListener((recyclerView, view, position, id) -> {
            Intent intent = new Intent(this, MessageDetailActivity.class);
            // The position is the tapped child's adapter position from BaseRecyclerView, so it
            // indexes the adapter's current list.
            intent.putExtra(MessageDetailActivity.MESSAGE_KEY, mAdapter.submitList().get(position));
            navigate(intent);
        });
        mPageComponentProvider.setOnRefreshListener(refreshLayout -> fetch(1));
        // Load more asks for the page after the provider's current index; with index 2 it requests
        // page 3.
        mPageComponentProvider.setOnLoadMoreListener(refreshLayout -> fetch(mPageComponentProvider.getPageIndex() + 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetch(1);
    }

    private void fetch(int page) {
        MessageHelper.fetchMessageList(page, mPageComponentProvider.getPageSize(), new MessageHelper.MessageListCallBack() {
            @Override
            public void onSuccess(MessagePageData<MessageBean> data) {
                mPageComponentProvider.stopLoading();
                // A null page still stops the loading indicators but leaves the list as it was.
                if (data != null) {
                    mPageComponentProvider.updatePageData(data);
                }
            }

            @Override
            public void onError(MSmartErrorMessage message) {
                mPageComponentProvider.stopLoading();
                MessageListActivity.this.onError(message);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.layout_top_right_text) {
            MessageHelper.setupMessageRead("", new MessageHelper.MessageSettingCallBack() {
                @Override
                public void onSuccess() {
                    // The list restarts from page 1, so the new read states show.
                    fetch(1);
                }

                @Override
                public void onError(MSmartErrorMessage message) {
                    MessageListActivity.this.onError(message);
                }
            });
        }
    }
}
