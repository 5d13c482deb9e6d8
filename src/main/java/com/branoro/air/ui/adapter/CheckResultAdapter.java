/*
 * Shows a list of check detail entries, one row per entry, with each row displaying only the
 * entry's parameterName. getCount, getItem and getView all read the same errorList field, so rows
 * follow whatever list was last set. setErrorList swaps the list but does not refresh the view.
 * Each inflated row keeps a holder in its tag so that recycled rows skip the view lookup.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.json.CheckDetails;

import java.util.ArrayList;
import java.util.List;

public class CheckResultAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so that getCount returns 0 before any list is set.
     */
    private List<CheckDetails.DetailsInner> errorList = new ArrayList<>();
    private Context context;

    public CheckResultAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return errorList.size();
    }

    @Override
    public Object getItem(int position) {
        return errorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with parent but false takes layout params from the list without attaching
            // the row, which the list view attaches itself.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_check_result, parent, false);
            holder.tv_text_error = (TextView) itemView.findViewById(R.id.tv_error_text);
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }
        CheckDetails.DetailsInner errorInfo = errorList.get(position);
        holder.tv_text_error.setText(errorInfo.parameterName);
        return itemView;
    }

    private class ViewHolder {
        TextView tv_text_error;
    }

    public List<CheckDetails.DetailsInner> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<CheckDetails.DetailsInner> errorList) {
        // Stores the caller's list reference as is, with no notifyDataSetChanged call.
        this.errorList = errorList;
    }
}
