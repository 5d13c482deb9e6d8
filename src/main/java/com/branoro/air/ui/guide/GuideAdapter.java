/*
 * Shows each GuideBean as one full-page image for the guide pager. Holders look up the ImageView
 * once and set its drawable on each full bind.
 */
package com.branoro.air.ui.guide;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;

public class GuideAdapter extends BaseAdapter<GuideBean, GuideAdapter.ItemViewHolder> {


    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = this.getLayoutInflater(parent).inflate(R.layout.widget_guide_layout, parent, false);
        // ViewPager2 requires pages to match the pager in both directions, so the inflated
        // layout's params are replaced with MATCH_PARENT here.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ItemViewHolder(itemView);
    }


    class ItemViewHolder extends BaseViewHolder<GuideBean> {
        private ImageView mImg;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
        }

        @Override
        public void bindDiffData(@NonNull GuideBean data, Bundle payload, int position, int viewType) {

        }

        @Override
        public void bindDataFully(@NonNull GuideBean data, int position, int viewType) {
            mImg.setImageResource(data.getDrawableRes());
        }
    }


}
