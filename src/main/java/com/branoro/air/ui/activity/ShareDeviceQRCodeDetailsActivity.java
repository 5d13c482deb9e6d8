/*
 * Shows a QR code that identifies the signed-in user and the current device, and answers incoming
 * share requests while the screen is open. initView builds a JSON object with userId and deviceId
 * from the global Content.userInfo and Content.currDevice. It base64-encodes the JSON, prefixes
 * SHARE_SCHEME and renders the result through QRCodeUtil. makeIntentFilter adds the
 * share-application action, so handleAction receives those broadcasts. Each request opens a dialog
 * whose two buttons call confirmDeviceApply to accept or refuse, and the outcome is reported by
 * toast.
 */
package com.branoro.air.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.base.JBaseActivity;
import com.branoro.air.ui.beans.ShareApplyData;
import com.branoro.air.ui.service.PollingService;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.EncryptUtil;
import com.branoro.air.ui.tools.QRCodeUtil;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.ToastUtil;
import com.branoro.api.MSmartSDKHelper;
import com.branoro.cons.Content;
import com.branoro.iot.sdk.openapi.common.MSmartCallback;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.L;

public class ShareDeviceQRCodeDetailsActivity extends JBaseActivity {

    /**
     * JSON keys and prefix of the QR payload; whatever reads the code must strip the prefix,
     * base64-decode the rest and look up these same key names.
     */
    public static final String DEVICE_ID = "deviceId";
    public static final String USER_ID = "userId";
    public static final String SHARE_SCHEME = "MADEVICESHARE:";
    private ImageView mCodeImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place when the base class's
        // onCreate runs.
        setContentView(R.layout.activity_share_device_qrcode);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initBar() {
        super.initBar();
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.share_device);
        initTopRight(false, 0, 0);
    }

    @Override
    public void initView() {
        mCodeImg = (ImageView) findViewById(R.id.iv_qr_code);
        JSONObject jsObject = new JSONObject();
        // A missing user or current device yields an empty string rather than null, so a code is
        // still drawn.
        jsObject.put(USER_ID, Content.userInfo != null ? Content.userInfo.getId() : "");
        jsObject.put(DEVICE_ID, Content.currDevice != null ? Content.currDevice.getApplianceId() : "");
        // The payload is the literal prefix followed by the base64 form of the JSON text.
        String qrContent = SHARE_SCHEME + EncryptUtil.base64encode(jsObject.toString());
        L.i("", "jsObject==" + jsObject + ";  qrContent==" + qrContent);
        mCodeImg.setImageBitmap(QRCodeUtil.createQRImage(qrContent));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        // The top-left bar control closes the screen.
        if (vId == R.id.layout_top_left) {
            finish();
        }
    }

    @Override
    protected IntentFilter makeIntentFilter() {
        // Extends the base filter instead of replacing it, so actions the base class listens for
        // are still delivered.
        IntentFilter filter = super.makeIntentFilter();
        filter.addAction(PollingService.SDK_DEVICE_SHARE_APPLICATION);
        return filter;
    }

    @Override
    protected void handleAction(String action, Intent intent) {
        if (PollingService.SDK_DEVICE_SHARE_APPLICATION.equals(action)) {
//        设备分享申请通知
            ShareApplyData shareApplyData = intent.getParcelableExtra("ShareApplyData");
            showShareApplyDialog(shareApplyData);
        }
        // The base handler still runs for every action, including the share request handled above.
        super.handleAction(action, intent);
    }

    public void showShareApplyDialog(final ShareApplyData shareApplyData) {
        CustomDialog.Builder builer = new CustomDialog.Builder(this);
        builer.setTitle(getString(R.string.receive_share_request_title));
        // The message is the applicant's account, a space, then the localized request text.
        String message = shareApplyData.getUserAccount() + " " + getString(R.string.receive_share_request_content);
        builer.setMessage(message);
        builer.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel does more than close the dialog: it sends a refusal (isAccept false) to
                // the server.
                confirmDeviceApply(shareApplyData, false);
                dialog.cancel();
            }
        });
        builer.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmDeviceApply(shareApplyData, true);
                dialog.cancel();
            }
        });
        builer.create().show();
    }


    public void confirmDeviceApply(final ShareApplyData data, final boolean isAccept) {
        // Uses the device and applicant ids from the request. isAccept selects accept or refuse
        // and also picks which success toast the callback shows.
        MSmartSDKHelper.getUserDeviceManager().confirmDeviceApply(data.getDeviceID(), data.getUserID(), isAccept, new MSmartCallback() {
            @Override
            public void onComplete() {
                ToastUtil.show(ShareDeviceQRCodeDetailsActivity.this, getString(isAccept ? R.string.accept_share_device : R.string.refuse_share_device));

            }

            @Override
            public void onError(MSmartErrorMessage mSmartErrorMessage) {
                // Failures are reported through the SDK sub-error code mapped to text, not through
                // the top-level error.
                ToastUtil.show(ShareDeviceQRCodeDetailsActivity.this, StringUtils.errorCodeToString(mSmartErrorMessage.getSubErrorCode()));
            }
        });
    }


}
