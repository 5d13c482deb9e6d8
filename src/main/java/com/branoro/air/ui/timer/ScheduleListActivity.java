/*
 * Shows the current device's schedules in a list and sends list, open, close and remove requests
 * through RequestUtils, with this activity as the callback for all of them. onResume fetches the
 * list each time the screen returns. onSucceed rebuilds the shared list from any non-empty result,
 * updates the matching name set in ScheduleHelper and refreshes the adapter. Tapping an item opens
 * it for editing, a long press asks before deleting, the add icon opens an empty editor, and the
 * row switch turns a schedule on or off. Subclasses change the kind listed by overriding
 * scheduleType.
 */
package com.branoro.air.ui.timer;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.branoro.ac.oversea.beans.ResultModel;
import com.branoro.ac.oversea.beans.Schedule;
import com.branoro.ac.oversea.tools.RequestUtils;
import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.CustomDialog;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.cons.Content;
import com.branoro.event.ReportEvent;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 排程列表
 *
 */
public class ScheduleListActivity extends JBaseActivity {

    @Override
    public void loadData() {
    }

    @Override
    public int setLayout() {
        return R.layout.activity_schedule_list;
    }

    @Override
    public void initBar() {

        initTopLeft(true,R.drawable.icon_back);
        initTitle(R.string.Schedule);
        initTopRight(true,0,R.drawable.icon_add);

    }

    @Override
    public void initView() {

        mListView = (ListView) findViewById(R.id.schedule_list);
        mAdapter = new ScheduleAdapter(this, getScheduleList());
        mAdapter.setOnClickListener(this);
        mListView.setAdapter(mAdapter);
        // The position indexes the same list the adapter shows.
        mListView.setOnItemClickListener((parent, view, pos, id) -> jumpToSchedulePage(getScheduleList().get(pos)));

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int pos, long id) {
                Schedule schedule = getScheduleList().get(pos);
                showDeleteDialog(schedule);
                // Returning true consumes the long press, so the item click does not also fire.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.layout_top_right_icon:
            case R.id.layout_top_right_text:
                navigate(ScheduleActivity.class);
                break;
            case R.id.switch_button:
                // The view's tag must hold the row's Schedule. The icon flips before the request:
                // status 2 shows off and sends close, any other status shows on and sends open.
                Schedule schedule = (Schedule) v.getTag();
                if (v instanceof ImageView) {
                    ImageView sw = (ImageView) v;
                    sw.setImageResource((schedule.getStatus() == 2 ? R.drawable.switch_off
                            : R.drawable.switch_on));
                }
                if (schedule.getStatus() == 2)
                    closeScheduleFromServer(schedule);
                else
                    openScheduleFromServer(schedule);
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each return, so edits made in ScheduleActivity appear.
        getScheduleListFromServer();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    ScheduleAdapter mAdapter;
    ListView mListView;
    List<Schedule> mScheduleList;

    private void jumpToSchedulePage(Schedule schedule) {
        Intent i = new Intent(this, ScheduleActivity.class);
        i.putExtra("Schedule", schedule);
        navigate(i);
    }

    private void closeScheduleFromServer(Schedule schedule) {
        showLoad();
        RequestUtils.request("/schedule/close", schedule, this);
    }

    private void openScheduleFromServer(Schedule schedule) {
        showLoad();
        RequestUtils.request("/schedule/open", schedule, this);
    }

    private void getScheduleListFromServer() {
        // With no current device, nothing is sent and no loader is shown.
        if (Content.currDevice == null) return;
        showLoad();
        RequestUtils.request("/schedule/getList", "{\"applianceId\":" + Content.currDevice.getApplianceId() + "}", this);
    }

    public void showDeleteDialog(final Schedule schedule) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.delete_schedule);
        builder.setMessage(R.string.ask_you);
        builder.setNegativeButton(R.string.Cancel, null);
        builder.setPositiveButton(R.string.yes_but,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeScheduleFromServer(schedule);
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    private void removeScheduleFromServer(Schedule schedule) {
        showLoad();
        RequestUtils.request("/schedule/remove", schedule, this);
    }

    @Override
    public void onError(MSmartErrorMessage error) {
        // Every failure is reported under the same fixed path label, whichever request failed, and
        // the loader is then hidden.
        super.onError(error);
        EventBus.getDefault().post(new ReportEvent("/schedule/remove /schedule/open", error.toString()));
        hideLoad();
    }

    @Override
    public void onSucceed(String url, ResultModel result) {
        // One callback serves every request. A non-empty result is parsed as the full list and
        // replaces the entries in place, while an empty one triggers a fresh getList.
        super.onSucceed(url, result);
        String data = result.getResult();
        if (StringUtils.isNotEmpty(data)) {
            getScheduleList().clear();
            List<Schedule> list = JSON.parseArray(data, Schedule.class);
            if (list != null && !list.isEmpty()) {
                for (Schedule d : list) {
                    // Keeps only entries with switcher 1 or 2 and marks each with the kind listed.
                    if (d != null && (d.getSwitcher() == 2 || d.getSwitcher() == 1)) {
                        d.setType(scheduleType());
                        getScheduleList().add(d);
                    }
                }
            }
            // Refreshes the name set for the kind this screen lists, so duplicate-name checks
            // match what is shown.
            if (scheduleType() == 1) {
                ScheduleHelper.refreshDHScheduleNameList(getScheduleList());
            } else {
                ScheduleHelper.refreshACScheduleNameList(getScheduleList());
            }
            refresh();
        } else {
            getScheduleListFromServer();
        }
        hideLoad();
    }

    /**
     * The kind of schedules listed: 0 the air conditioner's, 1 the dehumidifier's.
     */
    protected int scheduleType() {
        return 0;
    }

    public void setScheduleList(List<Schedule> list) {
        this.mScheduleList = list;
    }

    /**
     * Created lazily. The adapter keeps the list it got in initView, so updates must change this
     * list in place, as onSucceed does.
     */
    public List<Schedule> getScheduleList() {
        if (mScheduleList == null) setScheduleList(new ArrayList<Schedule>());
        return mScheduleList;
    }

}
