/*
 * Offers two sharing paths. The owner row opens ShareDeviceQRCodeListActivity, and the member row
 * goes through dealScan. If camera permission is held, dealScan opens ConfigNet3_1 with SCALE_TYPE
 * 1. Otherwise it explains the need in a dialog whose Yes button requests the permission with
 * request code 105. onRequestPermissionsResult runs dealScan again for that code. After a grant
 * the scan screen opens, and after a denial the explanation dialog appears again.
 */
package com.branoro.air.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.net.ConfigNet3_1;
import com.branoro.air.ui.tools.CommontTipsDialog;
import com.branoro.air.ui.tools.PermissionUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;

public class ShareDeviceActivity extends JBaseActivity {
    @Override
    public void initBar() {
        initTitle("Share Device");
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_share_device;
    }

    @Override
    public void initView() {
        findViewById(R.id.tv_owner).setOnClickListener(this);
        findViewById(R.id.tv_member).setOnClickListener(this);
    }

    @Override
    public void loadData() {

    }

    public void dealScan() {
        // One array serves both the check and the later request, so both act on the same
        // permission set.
        String[] perms = {Manifest.permission.CAMERA};
        if (PermissionUtils.checkPermission(this, perms)) {
            Intent intent = new Intent(ShareDeviceActivity.this, ConfigNet3_1.class);
            intent.putExtra("SCALE_TYPE", 1);
            navigate(intent);
        } else {
            CommontTipsDialog.Builder dialog = new CommontTipsDialog.Builder(this);
            dialog.setTopImageVisiable(false);
            dialog.setMessage(getString(R.string.we_need_access_to_your_photo));
            dialog.setPositiveButton(R.string.yes, (dialog1, which) -> {
                // The dialog closes right after the request is issued; the user's answer comes
                // back later through onRequestPermissionsResult.
                PermissionUtils.checkAndRequestPermission(this, perms, 105);
                dialog1.cancel();
            });
            dialog.setNegativeButton(R.string.no, (dialog1, which) -> {
                dialog1.cancel();
            });
            dialog.create().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Rather than reading grantResults, this re-runs the PermissionUtils check through
        // dealScan. Example: granted leads to the scan screen, denied shows the dialog again.
        if (requestCode == 105) {
            dealScan();
        }
    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; only the two row ids get extra behaviour here, and other
        // ids match no case.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_owner:
                navigate(ShareDeviceQRCodeListActivity.class);
                break;
            case R.id.tv_member:
                dealScan();
                break;
        }
    }
}
