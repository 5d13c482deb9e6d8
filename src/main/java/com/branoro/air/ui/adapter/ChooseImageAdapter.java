/*
 * Binds image load entities to a recycler-style list in which each row holds one ImageLoadView.
 * Rows are inflated through the base adapter's inflater helper. On a full bind, each view receives
 * its entity and the one listener shared by the adapter. Payload-based partial binds change
 * nothing.
 */
package com.branoro.air.ui.adapter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.component.image.ImageLoadEntity;
import com.branoro.air.ui.component.image.ImageLoadView;

/**
 * 图片选择列表的适配器
 */
public class ChooseImageAdapter extends BaseAdapter<ImageLoadEntity, ChooseImageAdapter.ItemViewHolder> {

    /**
     * One listener shared by every row; it is read at bind time, so rows that are already bound
     * keep the earlier value until they are bound again.
     */
    private ImageLoadView.ImageLoadActionListener mImageLoadActionListener;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = getLayoutInflater(parent).inflate(R.layout.item_choose_image_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    public void setImageLoadListener(ImageLoadView.ImageLoadActionListener listener) {
        mImageLoadActionListener = listener;
    }

    class ItemViewHolder extends BaseViewHolder<ImageLoadEntity> {

        public ImageLoadView image_load_view;

        public ItemViewHolder(View itemView) {
            super(itemView);
            image_load_view = itemView.findViewById(R.id.image_load_view);
        }

        @Override
        public void bindDataFully(ImageLoadEntity imageLoadEntity, int position, int page) {
            image_load_view.setImageLoadEntity(imageLoadEntity);
            // The listener is reattached on every full bind, so a recycled view never keeps the
            // listener from the entity it showed before.
            image_load_view.setOnImageLoadListener(mImageLoadActionListener);
        }

        /**
         * Payload updates are ignored, so any refresh routed here leaves the row as it was last
         * fully bound.
         */
        @Override
        public void bindDiffData(ImageLoadEntity imageLoadEntity, Bundle payload, int position, int page) {

        }
    }
}
