/*
 * Shows a vertical list of feature descriptions, each with an icon, a title and a text taken from
 * string resources. loadData stores a true flag under FUNCTION_DESCRIPTION_READ_RECORD in shared
 * preferences. initView attaches the adapter, then builds eleven entries and submits them. This
 * happens only when the current device returns a CmdB5 from getB5. If that lookup throws or yields
 * null, the list stays empty.
 */
package com.branoro.air.ui.function;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.App;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.bean.command.CmdB5;

import java.util.ArrayList;
import java.util.List;

public class FunctionDescriptionActivity extends JBaseActivity {
    private RecyclerView mRecyclerView;
    private FunctionDesAdapter mFunctionDesAdapter;
    @Override
    public int setLayout() {
        return R.layout.activity_function_description_layout;
    }

    @Override
    public void loadData() {
        // Records that the description screen has been opened. The key string must stay identical
        // wherever this flag is read.
        SharedPreferencesTool.putObj(this, "FUNCTION_DESCRIPTION_READ_RECORD", true);

    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.function_description);
        initTopRight(false,0,0);
    }

    @Override
    public void initView() {
        mRecyclerView = findViewById(R.id.recyclerView);
        mFunctionDesAdapter = new FunctionDesAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter is attached before any data exists, so the early return below still leaves a
        // valid, empty list.
        mRecyclerView.setAdapter(mFunctionDesAdapter);

        List<FunctionDesBean> dataList = new ArrayList<>();

        // Any exception while getting the device or casting its B5 is caught and treated like
        // null. This covers a failed call on a missing device and a ClassCastException when B5 has
        // another type.
        CmdB5 cmdB5 = null;
        try {
            cmdB5 = (CmdB5) App.getInstance().getCurrentDevice().getB5();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // cmdB5 is not read after this check, so it only decides whether the list is filled at
        // all.
        if (cmdB5==null){
            return;
        }

        // Each entry takes an icon, a title and a description, in that order. On-screen order
        // follows the add order. The few getString(...) calls without getResources() give the same
        // result.
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_express_func, getResources().getString(R.string.favorite),getResources().getString(R.string.function_description_favorite)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_vswing_func,getResources().getString(R.string.swing),getResources().getString(R.string.function_description_vertical_s)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_hswing_func,getResources().getString(R.string.luffing),getResources().getString(R.string.function_description_horizontal_s)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_wind_direction_func,getResources().getString(R.string.direction),getString(R.string.function_description_direction)));

        dataList.add(new FunctionDesBean(R.drawable.ac_menu_eco_func,getResources().getString(R.string.eco),getResources().getString(R.string.function_description_eco)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_sleep_func,getResources().getString(R.string.sleep),getResources().getString(R.string.function_description_sleep_curve)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_8heat_func,getResources().getString(R.string.heat_8),getResources().getString(R.string.function_description_fp)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_silky_func,getResources().getString(R.string.naturalflow),getString(R.string.function_description_naturalflow)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_schedule_func,getResources().getString(R.string.Schedule),getResources().getString(R.string.function_description_schedules)));


        dataList.add(new FunctionDesBean(R.drawable.ac_menu_clean_func,getResources().getString(R.string.self_clean),getResources().getString(R.string.function_description_active_clean)));
        dataList.add(new FunctionDesBean(R.drawable.ac_menu_bleezeawayonekey_func,getResources().getString(R.string.breeze_away),getResources().getString(R.string.function_description_breeze_away)));

        // All eleven entries are handed to the adapter in one submitList call once the list is
        // complete.
        mFunctionDesAdapter.submitList(dataList);
    }
}
