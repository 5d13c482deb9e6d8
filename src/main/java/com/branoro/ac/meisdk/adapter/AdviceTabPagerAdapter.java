/*
 * Shows pages in a ViewPager, each page a four-column GridView of tiles built from one inner list
 * of AdviceGridItem. instantiateItem builds the grid for a page, adds it to the container and
 * returns the grid itself as the page key. isViewFromObject compares that key by identity, and
 * destroyItem removes it. Each tile shows its item's icon and a label coloured from the item's
 * colour resource, and a tap passes the item to the listener given at construction.
 */
package com.branoro.ac.meisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.branoro.ac.meisdk.R;
import com.branoro.ac.meisdk.model.AdviceGridItem;

import java.util.List;

/**
 * Pages of topic tiles (icon, label in the topic's colour), four to a row; a tap hands the tile's topic to the
 * listener.
 */
public class AdviceTabPagerAdapter extends PagerAdapter {

    public interface OnAdviceTabClickListener {
        void onAdviceTabClicked(AdviceGridItem item);
    }

    private final Context mContext;
    private final OnAdviceTabClickListener mListener;
    /**
     * The outer index is the page and each inner list holds that page's tiles in grid order; the
     * page count is the outer list's size.
     */
    private final List<List<AdviceGridItem>> mPages;

    public AdviceTabPagerAdapter(Context context, OnAdviceTabClickListener listener, List<List<AdviceGridItem>> pages) {
        mContext = context;
        mListener = listener;
        mPages = pages;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This identity check works only because instantiateItem returns the page's view itself as
        // the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        final List<AdviceGridItem> items = mPages.get(position);
        GridView grid = new GridView(mContext);
        // Four tiles per row; for example, a page of 6 items fills one row and 2 cells of the
        // next.
        grid.setNumColumns(4);
        grid.setAdapter(new TileAdapter(items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tile's index within the grid and shadows the page position;
                // it indexes the same list the grid's adapter shows, so the tapped tile and the
                // item always match.
                mListener.onAdviceTabClicked(items.get(position));
            }
        });
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the grid added in instantiateItem; the pager rebuilds it if it needs that page
        // again.
        container.removeView((View) object);
    }

    private class TileAdapter extends BaseAdapter {
        private final List<AdviceGridItem> mItems;

        TileAdapter(List<AdviceGridItem> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Tile ids are just their positions; the adapter declares no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when the GridView has no recycled tile to offer; a reused tile has its
            // icon, text and colour all reset below, so nothing stale remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_advice_tab, parent, false);
            }
            AdviceGridItem item = mItems.get(position);
            ((ImageView) convertView.findViewById(R.id.iv_advice_tab)).setImageResource(item.getResIdIcon());
            TextView label = convertView.findViewById(R.id.tv_advice_tab);
            label.setText(item.getStrState());
            // getTextColor supplies a colour resource id, which is resolved here to a colour
            // value; passing the id straight to setTextColor would be read as a colour.
            label.setTextColor(ContextCompat.getColor(mContext, item.getTextColor()));
            return convertView;
        }
    }
}
