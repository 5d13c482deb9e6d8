/*
 * List adapter for region rows. Each row shows the region name and a check mark that is visible
 * only when the row's code equals the code set through setSelectedRegionCode.
 */
package com.branoro.air.ui.region;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;

public class RegionAdapter extends BaseAdapter<RegionBean, RegionAdapter.ItemViewHolder> {
    /**
     * When this is null no row is marked. Rows read it when they bind, and the setter does not
     * redraw rows that are already bound.
     */
    private String mSelectedRegionCode;
    public void setSelectedRegionCode(String regionCode) {
        mSelectedRegionCode = regionCode;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater(parent).inflate(R.layout.widget_region_item_layout, parent, false);
        return new ItemViewHolder(view);
    }
    class ItemViewHolder extends BaseViewHolder<RegionBean> {
        private TextView mText;
        private ImageView mSelectedView;
        public ItemViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
            mSelectedView = itemView.findViewById(R.id.selected);
        }

        @Override
        public void bindDiffData(RegionBean regionBean, Bundle bundle, int i, int i1) {

        }

        @Override
        public void bindDataFully(RegionBean regionBean, int i, int i1) {
            mText.setText(regionBean.getName());
            // The row's code is the receiver of equals, so every RegionBean must carry a non-null
            // code. A null selected code simply yields false.
            if (regionBean.getRegionCode().equals(mSelectedRegionCode)) {
                mSelectedView.setVisibility(View.VISIBLE);
            } else {
                // Both branches set visibility because holders are reused, so a mark left over
                // from an earlier row has to be cleared.
                mSelectedView.setVisibility(View.GONE);
            }
        }
    }
}
