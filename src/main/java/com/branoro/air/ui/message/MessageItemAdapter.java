/*
 * Binds MessageBean items to list rows showing an icon, the title and the creation time. Read
 * state sets the row's look. Status 0 gives the unread icon and a bold black title; any other
 * status gives the read icon and a normal grey title. Both colours are resolved once per adapter
 * instance and shared by all its holders.
 */
package com.branoro.air.ui.message;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.tools.DateHelper;
import com.branoro.air.ui.version4.view.utils.ResourseUtils;
import com.branoro.util.ContextUtil;

public class MessageItemAdapter extends BaseAdapter<MessageBean, MessageItemAdapter.ItemViewHolder> {
    /**
     * These colours are resolved while the adapter is being constructed, so ContextUtil must
     * already supply a context at that point.
     */
    private  int mUnReadColor = ResourseUtils.getColor(ContextUtil.getApplicationContext(), R.color.black);
    private  int  mReadColor = ResourseUtils.getColor(ContextUtil.getApplicationContext(), R.color.grey_color_797b7e);
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View itemView = this.getLayoutInflater(parent).inflate(R.layout.widget_message_item_layout,parent,false);
       return new ItemViewHolder(itemView);
    }



    class ItemViewHolder  extends BaseViewHolder<MessageBean>{
        private ImageView mImg;
        private TextView mTitle,mTime;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mImg = itemView.findViewById(R.id.img);
            mTitle = itemView.findViewById(R.id.title);
            mTime = itemView.findViewById(R.id.time);
        }

        @Override
        public void bindDiffData(@NonNull MessageBean data, Bundle payload, int position, int viewType) {
        }

        @Override
        public void bindDataFully(@NonNull MessageBean data, int position, int viewType) {
            // status 0 means unread
            if(data.getStatus() == 0){
                mImg.setImageResource(R.drawable.message_icon_unread);
                mTitle.setTextColor(mUnReadColor);
                mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                mImg.setImageResource(R.drawable.message_icon_read);
                mTitle.setTextColor(mReadColor);
                mTitle.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            mTitle.setText(data.getTitle());
            // createTime is passed unchanged to DateHelper.timestamp2Date for display.
            mTime.setText(DateHelper.timestamp2Date(data.getCreateTime()));
        }
    }


}
