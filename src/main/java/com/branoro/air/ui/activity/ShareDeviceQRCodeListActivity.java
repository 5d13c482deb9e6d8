/*
 * Lists the user's devices in two RecyclerViews, owned devices and devices shared with the user.
 * Each list has a placeholder layout shown when it is empty. initView splits App's device list by
 * isOwner through showDeviceList, builds an adapter per list and sets visibility once. Tapping an
 * online owned device opens ShareDeviceQRCodeDetailsActivityV2 with its appliance id and name.
 * Tapping a shared device only shows a dialog saying it cannot be re-shared. loadData is empty, so
 * the lists do not change while the screen stays open.
 */
package com.branoro.air.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ac.meisdk.views.AlertCenterDialog;
import com.branoro.air.ui.R;
import com.branoro.air.ui.adapter.ShareDeviceRVAdapter;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.beans.Device;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceQRCodeListActivity extends JBaseActivity {
    private RecyclerView rv_onwer_shared;
    private RecyclerView rv_shared;
    private RelativeLayout rl_owner_shared;
    private RelativeLayout rl_shared;
    /**
     * Null until showDeviceList runs; the adapters are constructed from these fields, so the split
     * must happen before the adapters are built.
     */
    private List<Device> mOwnerDeviceItemList;
    private List<Device> mSharedDeviceItemList;
    private ShareDeviceRVAdapter ownerShareDeviceRVAdapter;
    private ShareDeviceRVAdapter shareDeviceRVAdapter;


    @Override
    public void initBar() {
        initTitle("Share QR Code");
        initTopLeft(true, R.drawable.icon_back);
    }

    @Override
    public int setLayout() {
        return R.layout.activity_share_device_qrcode_list;
    }

    @Override
    public void initView() {
        rv_onwer_shared = findViewById(R.id.rv_owner_shared);
        rv_shared = findViewById(R.id.rv_shared);
        rl_owner_shared = findViewById(R.id.rl_owner_shared);
        rl_shared = findViewById(R.id.rl_shared);

        // Must stay ahead of the adapter construction below for the reason given on the list
        // fields.
        showDeviceList(App.getInstance().getDeviceList());

        ownerShareDeviceRVAdapter = new ShareDeviceRVAdapter(mOwnerDeviceItemList);
        shareDeviceRVAdapter = new ShareDeviceRVAdapter(mSharedDeviceItemList, false);

        ownerShareDeviceRVAdapter.setIOnItemClickListener(new ShareDeviceRVAdapter.IOnItemClickListener() {
            @Override
            public void setOnItemClickListener(Device device) {
                // Taps on offline owned devices are ignored with no message.
                if (device.isOnline()) {
                    Intent it = new Intent(ShareDeviceQRCodeListActivity.this, ShareDeviceQRCodeDetailsActivityV2.class);
                    // These extra names must match what ShareDeviceQRCodeDetailsActivityV2 reads
                    // in its initView.
                    it.putExtra("ApplianceId", device.getApplianceInfo().getApplianceId());
                    it.putExtra("name", device.getName());
                    startActivity(it);
                }
            }
        });
        shareDeviceRVAdapter.setIOnItemClickListener(new ShareDeviceRVAdapter.IOnItemClickListener() {
            @Override
            public void setOnItemClickListener(Device device) {
                // The dialog cannot be dismissed by Back or an outside tap; its OK handler does
                // nothing itself.
                new AlertCenterDialog(mContext).builder()
                        .setMsg("The device shared by others can not be shared by you.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
        rv_onwer_shared.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_shared.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rv_onwer_shared.setAdapter(ownerShareDeviceRVAdapter);
        rv_shared.setAdapter(shareDeviceRVAdapter);

        // Empty lists show their placeholder instead. Example: 0 owned and 2 shared devices leave
        // the owner placeholder and the shared list visible.
        if (mOwnerDeviceItemList.size() > 0) {
            rv_onwer_shared.setVisibility(View.VISIBLE);
            rl_owner_shared.setVisibility(View.GONE);
        } else {
            rv_onwer_shared.setVisibility(View.GONE);
            rl_owner_shared.setVisibility(View.VISIBLE);
        }
        if (mSharedDeviceItemList.size() > 0) {
            rv_shared.setVisibility(View.VISIBLE);
            rl_shared.setVisibility(View.GONE);
        } else {
            rv_shared.setVisibility(View.GONE);
            rl_shared.setVisibility(View.VISIBLE);
        }

    }

    private void showDeviceList(List<Device> list) {
        // Lists are created only on first use and then cleared, so a repeat call reuses the same
        // instances without duplicating entries.
        if (mOwnerDeviceItemList == null) {
            mOwnerDeviceItemList = new ArrayList<>();
        }
        if (mSharedDeviceItemList == null) {
            mSharedDeviceItemList = new ArrayList<>();
        }
        mOwnerDeviceItemList.clear();
        mSharedDeviceItemList.clear();
        for (Device device : list) {
            // Every device goes into exactly one list: owners into the first, all others into the
            // shared list.
            if (device.isOwner()) {
                mOwnerDeviceItemList.add(device);
            } else {
                mSharedDeviceItemList.add(device);
            }
        }
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
    }
}
