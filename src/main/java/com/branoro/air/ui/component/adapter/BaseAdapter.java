/*
 * Generic RecyclerView adapter that keeps a list of diffable items and hands binding to
 * BaseViewHolder subclasses. A row is bound either fully or from a change Bundle passed as a
 * payload. Subclasses create the holders and can use the cached inflater to do it.
 */
package com.branoro.air.ui.component.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAdapter<T extends IBaseDiffData,VH extends BaseViewHolder<T>> extends RecyclerView.Adapter<VH> {
    /**
     * Holds the exact list given to submitList, not a copy, so later edits to that list change
     * what is shown after the next notify.
     */
    private List<T> mList = new ArrayList<>();
    private LayoutInflater mLayoutInflater;

    @Override
    public int getItemCount(){
        return mList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder,int position){

        final T data = mList.get(position);
        // A null entry is skipped, so the recycled holder keeps showing whatever it bound before.
        if(data==null){
            return;
        }
        //整条数据刷新
        holder.bindDataFully(data,position,getItemCount());
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder,int position,@NonNull List<Object> payloads){
        if(payloads.isEmpty()){
            onBindViewHolder(holder,position);
        }else {
            // Only the first payload is read, and it must be a Bundle; an empty payload list falls
            // back to the full bind above.
            Bundle bundle = (Bundle) payloads.get(0);
            if(bundle.isEmpty()){
               //刷新模式接收到的bundle为空
                return;
            }
            //局部刷新
            holder.bindDiffData(mList.get(position),bundle,position,getItemCount());
        }
    }

    public void submitList(List<T> list){
        if(list==null){
            return;
        }
        // A null argument leaves the current list in place; any other list replaces it and redraws
        // every row.
        mList = list;
        notifyDataSetChanged();
    }

    public List<T> submitList(){
        if(mList==null){
            return Collections.emptyList();
        }
        return mList;
    }

    protected LayoutInflater getLayoutInflater(ViewGroup parent){
        // Created from the first parent's context and reused for all later calls.
        if(mLayoutInflater==null){
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        return mLayoutInflater;
    }
}
