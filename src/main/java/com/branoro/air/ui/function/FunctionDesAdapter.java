/*
 * Binds FunctionDesBean items to rows of a RecyclerView, each showing an icon, a name and a
 * description over a white rounded background. The constructor builds the background shape once,
 * and every view holder reuses it on each full bind. Payload-based partial binds change nothing,
 * so a row only updates through a full bind.
 */
package com.branoro.air.ui.function;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.branoro.air.ui.R;
import com.branoro.air.ui.component.adapter.BaseAdapter;
import com.branoro.air.ui.component.adapter.BaseViewHolder;
import com.branoro.air.ui.tools.ViewShapeUtil;
import com.branoro.air.ui.version4.view.utils.ResourseUtils;
import com.branoro.util.ContextUtil;

public class FunctionDesAdapter extends BaseAdapter<FunctionDesBean,FunctionDesAdapter.ItemViewHolder> {

    /**
     * A single shape builder is shared by all holders. show is called on every bind, so recycled
     * rows also get the background.
     */
    private  ViewShapeUtil.Builder mContainerShapeBg;

    public FunctionDesAdapter() {
        mContainerShapeBg = new ViewShapeUtil.Builder(ContextUtil.getApplicationContext())
                .setFillColor(ResourseUtils.getColor(ContextUtil.getApplicationContext(),R.color.white))
                .setRadius(10);
    }

    @NonNull
    @Override
    public FunctionDesAdapter.ItemViewHolder onCreateViewHolder ( @NonNull ViewGroup parent, int viewType) {
       // attachToRoot is false because RecyclerView adds the row itself; parent only supplies the
       // layout params.
       View itemView = this.getLayoutInflater(parent).inflate(R.layout.widget_function_des_item_layout,parent,false);
       return new ItemViewHolder(itemView);
    }


    class ItemViewHolder  extends BaseViewHolder<FunctionDesBean>{
        private View mContainer;
        private ImageView mImg;
        private TextView mTitle,mDesContent;
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);
            mImg = itemView.findViewById(R.id.img);
            mTitle = itemView.findViewById(R.id.title);
            mDesContent = itemView.findViewById(R.id.description);
        }

        @Override
        public void bindDiffData(@NonNull FunctionDesBean data, Bundle payload, int position, int viewType) {
        }

        @Override
        public void bindDataFully(@NonNull FunctionDesBean data, int position, int viewType) {
            mContainerShapeBg.show(mContainer);
            mImg.setImageResource(data.getImgRes());
            mTitle.setText(data.getName());
            mDesContent.setText(data.getDescription());
        }
    }


}
