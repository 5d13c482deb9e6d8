package com.branoro.air.ui.version4.activity.feedback;

import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;

/**
 * 意见反馈: the user's text, sent to the cloud with who sent it.
 */
public class FeedBackActivity extends JBaseActivity {

    private EditText mContentEdit;

    @Override
    public int setLayout() {
        return R.layout.activity_feedback;
    }

    /**
     * Nothing to load: the page starts empty.
     */
    @Override
    public void loadData() {
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.feedback);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        mContentEdit = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Trimmed, so blank text sends nothing.
        String content = mContentEdit.getText().toString().trim();
        if (v.getId() == R.id.feedback_send && StringUtils.isNotEmpty(content)) {
            JSONObject request = new JSONObject();
            request.put("appId", Constant.APPID);
            request.put("content", content);
            // userId and email are sent only when someone is signed in; otherwise the feedback
            // goes without them.
            if (Content.userInfo != null) {
                request.put("userId", Content.userInfo.getId());
                request.put("email", Content.userInfo.getEmail());
            }
            // The loader is hidden in onSucceed.
            showLoad();
            RequestUtils.request("/feedback/oversea/app/feedback/add", request.toJSONString(), this);
        }
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        super.onSucceed(url, result);
        hideLoad();
        // errCode "0" is success: toast and close. Anything else shows the server's message and
        // keeps the text for another try.
        if ("0".equals(result.getErrCode())) {
            showToast(R.string.feedback_sent);
            finish();
        } else {
            showToast(result.getErrMsg());
        }
    }
}
