/*
 * Shows a list of SceneModel rows, each either an "add" entry or a named scene with an execute
 * control. The holder binds one of two layouts per row and forwards clicks to listeners stored on
 * the adapter. Before each listener call it tags the clicked view with its SceneModel, so the
 * listener reads the model back with getTag. The click listener is read at click time, but the
 * execute listener is read at bind time, so both should be set before rows are bound.
 */
package com.branoro.air.ui.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.tools.DebouncingOnClickListener;
import com.branoro.air.ui.version4.beans.SceneModel;

import java.util.List;

public class SceneRVAdapter extends BaseAdapter<SceneModel, SceneRVAdapter.ItemViewHolder> {
    /**
     * Receives clicks on both the add row and the normal row. It is called without a null check,
     * so it must be set before any row is tapped.
     */
    private View.OnClickListener mOnClickListener;
    private OnExecuteBtnClickListener onExecuteBtnClickListener;

    /**
     * Passes the list to the base adapter through submitList, which makes it the data source for
     * the rows.
     */
    public SceneRVAdapter(List<SceneModel> listDdata) {
        super();
        submitList(listDdata);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setOnExecuteBtnClickListener(OnExecuteBtnClickListener onExecuteBtnClickListener) {
        this.onExecuteBtnClickListener = onExecuteBtnClickListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
        View v = getLayoutInflater(viewGroup).inflate(R.layout.layout_scene_list_item, viewGroup, false);
        return new ItemViewHolder(v);
    }

    public class ItemViewHolder extends BaseViewHolder<SceneModel> {
        private RelativeLayout rl_add;
        private RelativeLayout rl_normal;

        private TextView tv_name;
        private TextView tv_execute;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rl_add = itemView.findViewById(R.id.rl_add);
            rl_normal = itemView.findViewById(R.id.rl_normal);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_execute = itemView.findViewById(R.id.tv_execute);
        }

        @Override
        public void bindDataFully(SceneModel dataModel, int pos, int size) {
            if (dataModel.isAdd) {
                rl_add.setVisibility(View.VISIBLE);
                rl_normal.setVisibility(View.GONE);
                rl_add.setOnClickListener(v -> {
                    // Setting the tag right before the call means the listener gets the model of
                    // the row that was tapped.
                    v.setTag(dataModel);
                    mOnClickListener.onClick(v);
                });
            } else {
                rl_add.setVisibility(View.GONE);
                rl_normal.setVisibility(View.VISIBLE);
                rl_normal.setOnClickListener(v -> {
                    v.setTag(dataModel);
                    mOnClickListener.onClick(v);
                });
                tv_name.setText(dataModel.scenarioName);
                // This listener is read here at bind time, so one set later only reaches rows
                // bound after that.
                if (onExecuteBtnClickListener != null) {
                    tv_execute.setOnClickListener(new DebouncingOnClickListener() {
                        @Override
                        public void doClick(View v) {
                            v.setTag(dataModel);
                            onExecuteBtnClickListener.OnExecuteBtnClick(v);
                        }
                    });
                }
            }

        }

        @Override
        public void bindDiffData(SceneModel dataModel, Bundle payload, int pos, int size) {

        }
    }



    public interface OnExecuteBtnClickListener {
        void OnExecuteBtnClick(View v);
    }
}
