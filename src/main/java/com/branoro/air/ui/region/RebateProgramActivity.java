/*
 * Screen that takes a zip code and asks the server whether a rebate is offered there. The check
 * button is enabled only while the zip field holds text. Pressing it sends the zip code and app
 * id, with this activity passed as the request callback, so the reply comes back through onSucceed
 * or onError. onSucceed maps the result into RebateBean and shows one of three dialogs: an offer
 * to open the rebate site, a notice that no rebate applies, or a failure notice when the result
 * cannot be mapped. onCreate also records, per user, that the screen has been opened.
 */
package com.branoro.air.ui.region;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.HttpResponseConvertUtil;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.HashMap;
import java.util.Map;

public class RebateProgramActivity extends JBaseActivity {
    private EditText mZipCodeET;
    private Button mCheckBtn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rebate_program_layout);
        super.onCreate(savedInstanceState);

        // 记录当前用户已进入过返利页面
        SharedPreferencesTool.saveBooleanBySharedPreferences(getBaseContext(), "has_enter_rebate_program" + Content.userInfo.getId(), true);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.rebate_program);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        super.initView();
        mZipCodeET = findViewById(R.id.zipCodeEdit);
        mCheckBtn = findViewById(R.id.checkBtn);
        mZipCodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // TextUtils.isEmpty is true only for length 0, so a field holding just spaces
                // still enables the button.
                if (TextUtils.isEmpty(editable.toString())) {
                    mCheckBtn.setEnabled(false);
                } else {
                    mCheckBtn.setEnabled(true);
                }
            }
        });

        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent untrimmed; for example " 12345" goes to the server with its
                // leading space.
                checkHasRebate(mZipCodeET.getText().toString());
            }
        });

    }

    @Override
    public void loadData() {
        super.loadData();

    }

    /**
     * Both buttons dismiss the dialog first. The positive button then opens the rebate site in the
     * system web view, using the application context rather than this activity.
     */
    private void showRebateEnableDialog() {
        View contentView = LayoutInflater.from(RebateProgramActivity.this).inflate(R.layout.widget_rebate_dialog_contentview, null);
        new CustomDialog.Builder(RebateProgramActivity.this).setContentView(contentView).setPositiveButton(R.string.rebate_go_to_site, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                JumpUtils.gotoSystemWebView(App.getInstance().getApplicationContext(), "https://rebate.example");
            }
        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Shown when the check succeeds but the mapped flag is false; its single button only
     * dismisses.
     */
    private void showRebateDisableDialog() {
        new CustomDialog.Builder(RebateProgramActivity.this).setMessage(R.string.rebate_check_disable).setMessageTextColor(R.color.grey_color_8f8f94).setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    /**
     * Shared by the unmappable-result path in onSucceed and by onError.
     */
    private void showErrorDialog() {
        new CustomDialog.Builder(RebateProgramActivity.this).setMessage(R.string.rebate_check_fail).setMessageTextColor(R.color.grey_color_8f8f94).setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    private void checkHasRebate(String zipCode) {
        // The loading view shown here is hidden again in both onSucceed and onError.
        showLoad();
        Map<String, String> map = new HashMap<>();
        map.put("zipCode", zipCode);
        map.put("appId", Constant.APPID);
        // The body is a JSON object with the keys zipCode and appId. Because this activity is the
        // callback, the answer arrives in onSucceed or onError below.
        RequestUtils.request("/rebate/oversea/app/rebate/check", JSON.toJSONString(map), this);
    }

    @Override
    public void onSucceed(String tag, ResultModel model) {
        super.onSucceed(tag, model);
        // Loading is hidden before any branch, so every dialog below appears over a cleared
        // screen.
        hideLoad();
        RebateBean bean = HttpResponseConvertUtil.convertObject(RebateBean.class, model);
        // A null bean means the result could not be converted, which is reported as a failed check
        // rather than as "no rebate".
        if (bean == null) {
            showErrorDialog();
            return;
        }
        // The flag starts as false in RebateBean, so only a true value reaches the site dialog.
        if (bean.isRebate()) {
            showRebateEnableDialog();
        } else {
            showRebateDisableDialog();
        }
    }

    @Override
    public void onError(MSmartErrorMessage message) {
        super.onError(message);
        // Loading is hidden before the error dialog, as in onSucceed.
        hideLoad();
        showErrorDialog();
    }
}
