/*
 * Shows a bottom-anchored dialog with an optional title, a list of text options and a cancel
 * button, and reports the tapped option to a listener. Call order matters: addListItems and
 * setCanceledOnTouchOutside are read inside builder(), while setTitle, show and
 * setCurrentSelectedPosition use the views and dialog that builder() creates. The item list mItems
 * is shared between the adapter, which draws each row from it, and notifySelectedUpdate, which
 * rewrites the selected flags and refreshes the list. A tap marks the row, calls the listener with
 * that row's ListItem, then dismisses.
 */
package com.branoro.air.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoro.air.ui.R;

import java.util.ArrayList;
import java.util.List;

public class BottomDialog {
    private Context mContext;
    private Dialog mDialog;
    private ListView mListItems;
    private TextView mTvTitle;
    private View mTitleBotLine;
    /**
     * Only read when builder() creates the dialog, so it must be set before builder() to take
     * effect.
     */
    private boolean mCanceledOnTouchOutside = true;
    private Button mBtnCancel;

    private OnItemSelectedListener mItemSelectedListener;
    /**
     * Stays null until addListItems; builder() hands this same list to the adapter, and getView
     * reads rows from it directly.
     */
    private List<ListItem> mItems;

    private boolean mNeedSelectionFlag = false;//是否需要选中效果
    private int mCurrentSelectedPosition = 0;//当前被选中的条目

    private Boolean mIsShowTitle = false; // 是否显示标题

    public BottomDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Every view lookup and the Dialog itself are created here, so this must run before setTitle,
     * show or any selection update.
     */
    public BottomDialog builder() {
        // Inflate the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        // 对话框布局
        View mDialogView = View.inflate(mContext, R.layout.layout_bot_dialog, null);
        // 对话框标题
        mTvTitle = (TextView) mDialogView.findViewById(R.id.tv_bot_dialog_title);
        // 对话框选项
        mListItems = (ListView) mDialogView.findViewById(R.id.lv_bot_dialog_items);
        // Rounded background for the title-less case; setTitle swaps it for the end-piece
        // background once a title sits above the list.
        mListItems.setBackgroundResource(R.drawable.bg_cancel_edit_room);
        // 取消按钮
        mBtnCancel = (Button) mDialogView.findViewById(R.id.btn_bot_dialog_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button closes the dialog without calling the item listener.
                mDialog.dismiss();
            }
        });
        // 标题下面分割线
        mTitleBotLine = mDialogView.findViewById(R.id.bot_dialog_title_line);
        // Creating the mDialog
        mDialog = new Dialog(mContext, R.style.bottom_view_style);
        mDialog.setContentView(mDialogView);
        mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);

        // The resource id 0 is never used because getView inflates its own row layout; a null item
        // list becomes an empty list, so the dialog shows no rows instead of failing.
        ItemsAdapter adapter = new ItemsAdapter(mContext, 0, mItems != null ? mItems : new ArrayList<ListItem>());
        mListItems.setAdapter(adapter);

        // Set the selection listener for the list view
        if (mListItems != null) {
            mListItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    try {
                        // 更新点击状态
                        notifySelectedUpdate(position);

                        if (mItemSelectedListener != null)
                            mItemSelectedListener.onItemSelected((ListItem) mListItems.getAdapter().getItem(position));
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Set dialog attributes
        Window dialogWindow = mDialog.getWindow();
        // Anchors the window to the bottom edge, and the width below stretches it across the
        // screen while the height fits the content.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = ViewGroup.LayoutParams.MATCH_PARENT;
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);

        return this;
    }

    /**
     * 设置标题
     *
     * @param title
     * @return
     */
    public BottomDialog setTitle(String title) {
        // Uses views created in builder(), so builder() must already have run.
        mIsShowTitle = true;
        mTvTitle.setVisibility(View.VISIBLE);
        mTvTitle.setText(title);
        mListItems.setBackgroundResource(R.drawable.bg_bot_dialog_end);
        mTitleBotLine.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 设置是否可以取消
     *
     * @param cancel
     * @return
     */
    public BottomDialog setCanceledOnTouchOutside(boolean cancel) {
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public BottomDialog addListItems(List<ListItem> items){
        // The adapter keeps the list it got in builder(), so items must be added before builder()
        // is called.
        this.mItems = items;
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Guarded so that calling it before builder() or after the dialog has closed does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public static class ListItem {
        private String strName;
        /**
         * Zero means "not set": getView only applies a color when it is nonzero and otherwise
         * leaves the button's default text color.
         */
        private int selectedTextColor = 0;//选中文字色值
        private int unSelectedTextColor = 0;//未选中文字色值
        private boolean isSelected = false;

        public ListItem(String strName) {
            this.strName = strName;
        }

        public ListItem(String strName, int selectedTextColor) {
            this.strName = strName;
            this.selectedTextColor = selectedTextColor;
        }

        public String getStrName() {
            return strName;
        }

        public int getSelectedTextColor() {
            return selectedTextColor;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public void setSelectedTextColor(int selectedTextColor) {
            this.selectedTextColor = selectedTextColor;
        }

        public int getUnSelectedTextColor() {
            return unSelectedTextColor;
        }

        public void setUnSelectedTextColor(int unSelectedTextColor) {
            this.unSelectedTextColor = unSelectedTextColor;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(ListItem item);
    }

    public BottomDialog setOnItemClickListener(OnItemSelectedListener listener) {
        mItemSelectedListener = listener;
        return this;
    }

    /**
     * 设置当前被选中的选项
     * @param position
     * @return
     */
    public BottomDialog setCurrentSelectedPosition(int position) {
        // Only marks the row if setNeedSelectionFlag(true) was called first; otherwise every row
        // is just cleared.
        mCurrentSelectedPosition = position;
        notifySelectedUpdate(mCurrentSelectedPosition);
        return this;
    }

    /**
     * 设置是否需要选中效果
     * @param need
     * @return
     */
    public BottomDialog setNeedSelectionFlag(boolean need) {
        mNeedSelectionFlag = need;
        return this;
    }

    // Inner Adapter class for the Items list view
    private class ItemsAdapter extends ArrayAdapter<ListItem> {
        public ItemsAdapter(Context context, int textViewResourceId,
                            List<ListItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reads from mItems rather than from the adapter, so the two must hold the same list,
            // as builder() ensures.
            final ListItem srcItem = mItems.get(position);
            View v = convertView;
            if (v == null) {
                v = View.inflate(mContext, R.layout.item_room_edit, null);
            }
            View itemView = v.findViewById(R.id.itemLayout);
            Button btn = (Button) v.findViewById(R.id.btn_bot_dialog_item);
            ImageView seleted = (ImageView)  v.findViewById(R.id.selected);
            btn.setText(srcItem.getStrName());
            // The selected color is applied first for every row; an unselected row then has it
            // replaced only if its own unselected color is nonzero. For example, with selected red
            // and unselected 0, an unselected row stays red.
            if (srcItem.getSelectedTextColor() != 0) {
                btn.setTextColor(srcItem.getSelectedTextColor());
            }
            if (srcItem.isSelected) {
                seleted.setVisibility(View.VISIBLE);
                if (srcItem.getSelectedTextColor() != 0) {
                    btn.setTextColor(srcItem.getSelectedTextColor());
                }
            } else {
                seleted.setVisibility(View.GONE);
                if (srcItem.getUnSelectedTextColor() != 0) {
                    btn.setTextColor(srcItem.getUnSelectedTextColor());
                }
            }

            // 判断是否是单独1个条目，需要上下都为圆角。如果mIsShowTitle为false同时就只有1个条目则是属于单独的
            if (!mIsShowTitle && getCount() == 1) {
                itemView.setBackgroundResource(R.drawable.bg_cancel_edit_room);
            } else if (position == 0) {// 第一个条目
                // 根据是否有标题来区分
                if (mIsShowTitle) {
                    itemView.setBackgroundResource(R.drawable.bg_list_item_selector);
                } else {
                    itemView.setBackgroundResource(R.drawable.bg_bot_dialog_first);
                }
            } else if (position == mItems.size() - 1) {
                // 最后一个条目
                itemView.setBackgroundResource(R.drawable.bg_bot_dialog_end);
            } else {// 中间的条目
                itemView.setBackgroundResource(R.drawable.bg_list_item_selector);
            }

            return v;
        }
    }
    /**
     * 点击之后，处理是否展示选中效果
     * @param position
     */
    private void notifySelectedUpdate(int position) {
        try {
            // Nothing to mark when no items were added.
            if (mItems == null || mItems.isEmpty()) {
                return;
            }
            // Every row is cleared, and then at most the one at position is set. A position
            // outside the list therefore leaves nothing selected. For example, with three rows,
            // position 1 and the flag on, only row 1 ends up selected.
            for (int i = 0; i < mItems.size(); i++) {
                mItems.get(i).setSelected(false);
                if (i == position) {
                    if (mNeedSelectionFlag) {
                        mItems.get(i).setSelected(true);
                    }
                }
            }
            ((BaseAdapter) mListItems.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
