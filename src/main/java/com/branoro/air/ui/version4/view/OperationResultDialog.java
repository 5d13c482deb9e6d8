/*
 * Shows how a run went as two lists in one dialog: devices that succeeded and devices that failed.
 * Builder.create inflates the layout, sets the two list fields and makes the OK button dismiss the
 * dialog. Because of that, a dialog must come from the Builder before setDeviceModelList is
 * called. setDeviceModelList sorts the models by errorCode and gives each list its own adapter.
 * setViewHeight measures rows through those adapters, so it belongs after setDeviceModelList.
 */
package com.branoro.air.ui.version4.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.version4.adapter.OperationListAdapter;
import com.branoro.air.ui.version4.beans.DeviceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What a scene run did: one row per device, those whose command worked (no error code, or "0") above those that
 * failed.
 */
public class OperationResultDialog extends Dialog {

    /**
     * Only Builder.create assigns these two fields, so they are null on a dialog made directly
     * with the constructor.
     */
    private ListView mSuccessList;
    private ListView mFailList;

    public OperationResultDialog(Context context, int theme) {
        super(context, theme);
    }

    public void setDeviceModelList(List<DeviceModel> deviceModels) {
        List<DeviceModel> succeeded = new ArrayList<>();
        List<DeviceModel> failed = new ArrayList<>();
        // A null list still sets adapters, both of them empty.
        if (deviceModels != null) {
            for (DeviceModel model : deviceModels) {
                // For example, an errorCode of null, "" or "0" counts as success, while "12"
                // counts as failure.
                if (model.errorCode == null || model.errorCode.isEmpty() || "0".equals(model.errorCode)) {
                    succeeded.add(model);
                } else {
                    failed.add(model);
                }
            }
        }
        // The two adapters differ only in their rows and in the last flag: true for the success
        // list and false for the fail list.
        mSuccessList.setAdapter(new OperationListAdapter(getContext(), succeeded, true));
        mFailList.setAdapter(new OperationListAdapter(getContext(), failed, false));
    }

    /**
     * Each list as high as its rows, so both show whole inside the dialog.
     */
    public void setViewHeight() {
        fitHeight(mSuccessList);
        fitHeight(mFailList);
    }

    private static void fitHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        // A list with no adapter ends up with height 0.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view, and measured with no limit. The
            // total adds one divider per row, so three 40px rows with 1px dividers give 123px.
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight() + listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public OperationResultDialog create() {
            OperationResultDialog dialog = new OperationResultDialog(mContext, R.style.mystyle);
            View layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_operation_result, null);
            dialog.setContentView(layout);
            dialog.mSuccessList = layout.findViewById(R.id.operation_success_list);
            dialog.mFailList = layout.findViewById(R.id.operation_fail_list);
            // OK only dismisses the dialog.
            layout.findViewById(R.id.operation_ok).setOnClickListener(v -> dialog.dismiss());
            return dialog;
        }
    }
}
