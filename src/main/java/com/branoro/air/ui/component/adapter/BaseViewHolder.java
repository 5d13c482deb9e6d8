/*
 * Base holder whose subclasses supply two bind paths: bindDataFully for a full redraw and
 * bindDiffData for applying a change Bundle. Both are given the row position and the list size.
 */
package com.branoro.air.ui.component.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T extends IBaseDiffData> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView){
        super(itemView);
    }
    public abstract void bindDiffData(T item,Bundle bundle,int position,int itemCount);
    public abstract void bindDataFully(T item,int position,int itemCount);


}
