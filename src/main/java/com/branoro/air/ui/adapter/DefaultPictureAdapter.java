/*
 * Shows picture models as cells, each with a title and a checkbox whose background is the model's
 * image resource. The showPage flag, fixed at construction, decides whether every model is shown
 * or only the first four. getCount applies that cap, so getView is only asked for positions inside
 * it. setData replaces the list and refreshes the view.
 */
package com.branoro.air.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.model.PictureModel;

import java.util.List;

public class DefaultPictureAdapter extends BaseAdapter {
    private List<PictureModel> pictures;
    private LayoutInflater inflater;

    /**
     * True shows every picture; false caps the count at four.
     */
    private boolean flag = false;

    public DefaultPictureAdapter(List<PictureModel> pictures, Context context, boolean showPage) {
        this.pictures = pictures;
        this.flag = showPage;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<PictureModel> dataList) {
        pictures = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        if (pictures != null) {
            if (flag) {
                return pictures.size();
            } else {
                // Example: with 6 pictures and flag false the count is 4, so pictures 4 and 5 are
                // never shown; with 3 pictures the count stays 3.
                if (pictures.size() > 4) {
                    return 4;
                } else {
                    return pictures.size();
                }
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Reads the full list, not the capped view of it.
        return pictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null root, so the item layout's own root layout params are not
            // resolved against the parent.
            convertView = inflater.inflate(R.layout.cassette_icon_item, null);
            viewHolder = new DefaultPictureAdapter.ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.text_func);
            viewHolder.check = (CheckBox) convertView.findViewById(R.id.icon_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DefaultPictureAdapter.ViewHolder) convertView.getTag();
        }
        PictureModel model = pictures.get(position);
        viewHolder.title.setText(model.title);
        // The image is drawn as the checkbox background rather than in a separate image view.
        viewHolder.check.setBackgroundResource(model.imageId);
        return convertView;
    }

    class ViewHolder {
        public CheckBox check;
        public TextView title;
    }
}
