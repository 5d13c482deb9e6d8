/*
 * Fills a ListView with one text row per string in funList, using the cassette_func_item layout. A
 * ViewHolder kept in each row's tag avoids looking up the TextView again when a row is recycled.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.air.ui.R;

import java.util.List;

public class MyAdapter extends android.widget.BaseAdapter{
    private LayoutInflater inflater; //得到一个LayoutInfalter对象用来导入布局
    private List<String> funList;
    private Context context;

    public MyAdapter(Context context, List<String> funList) {
        this.funList = funList;
        this.context = context;
        inflater = (LayoutInflater) LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return funList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the string, so a caller that uses getItem gets
        // the row index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;
        if(v == null){
            v = inflater.inflate(R.layout.cassette_func_item, null);
            holder = new ViewHolder();
            holder.title = v.findViewById(R.id.func_show);
            v.setTag(holder);
        }else {
            holder = (ViewHolder)v.getTag();
        }
        Log.i("tag", "funList.size() - " + funList.size());
        // The bounds checks skip setting text when the position is out of range, leaving the
        // recycled row's old text in place.
        if (funList.size()>0){
            Log.i("tag","position - " + position);
            if (position < funList.size()){
                holder.title.setText(funList.get(position));
            }
        }

        return v;
    }
    class ViewHolder{
        public TextView title;
        public CheckBox check;
    }
}
