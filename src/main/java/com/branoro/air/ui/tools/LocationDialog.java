/*
 * Builds a dialog that cannot be cancelled, from a layout holding an agree area, an agree image
 * and an OK button, styled with the mystyle theme. The Builder keeps the two click listeners,
 * which must be set before create, because create reads them only once when wiring the views.
 * After create, the dialog and the agree image can be fetched from the Builder.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.branoro.air.ui.R;

public class LocationDialog extends CustomDialog {
    public LocationDialog(Context context) {
        super(context);
    }

    public LocationDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class Builder {

        private Context context;
        /**
         * This field is package-visible and replaced on each create, so every call to create
         * yields a new dialog.
         */
        LocationDialog mDialog;
        private ImageView mAgreeImg;
        private View.OnClickListener mOnClickListener;
        private View.OnClickListener mOnOkClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 创建自定义对话框
         */
        public LocationDialog create() {
            //实例化布局填充器类
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            //实例化自定义样式对话框
            setDialog(new LocationDialog(context, R.style.mystyle));//指定了一个style

            // The back key cannot dismiss the dialog, so closing it is left to the code in the
            // listeners passed in.
            getDialog().setCancelable(false);
            //实例化对话框视图
            View view = inflater.inflate(R.layout.dialog_reminder_5g, null);
            mAgreeImg = (ImageView) view.findViewById(R.id.iv_agree);
            //设置同意区域的监听
            view.findViewById(R.id.layout_agree).setOnClickListener(getOnClickListener());
            //设置确定按钮的监听
            view.findViewById(R.id.bt).setOnClickListener(getOnOkClickListener());
            //给对话框添加上自定义的视图
            getDialog().addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            //设置视图
            getDialog().setContentView(view);
            //返回创建的对话框
            return getDialog();
        }

        public View.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
        }

        public View.OnClickListener getOnOkClickListener() {
            return mOnOkClickListener;
        }

        public void setOnOkClickListener(View.OnClickListener mOnOkClickListener) {
            this.mOnOkClickListener = mOnOkClickListener;
        }

        public LocationDialog getDialog() {
            return mDialog;
        }

        public void setDialog(LocationDialog dialog) {
            this.mDialog = dialog;
        }

        /**
         * This returns null until create has run.
         */
        public ImageView getAgreeImg() {
            return mAgreeImg;
        }

        public void setAgreeImg(ImageView imageView) {
            this.mAgreeImg = imageView;
        }
    }
}
