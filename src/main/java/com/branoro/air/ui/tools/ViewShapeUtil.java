/*
 * Builds a GradientDrawable through chained setters and applies it as a view's background. Sizes
 * given in dp are turned into pixels with UnitHelper.dp2px. show returns a new, empty
 * ViewShapeUtil rather than the drawable.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * 功能描述 Builder模式，构建自定义图形控件
 */
public class ViewShapeUtil {

    public static class Builder {
        private Context mContext;
        /**
         * Every setter changes this object, but setShadow replaces it outright. Any fill, stroke
         * or corner setting made before setShadow is therefore lost and must come after it.
         */
        private GradientDrawable mGradientDrawable;
        private ViewShapeUtil mViewShapeUtil;

        public Builder(Context c){
            mGradientDrawable = new GradientDrawable();
            mViewShapeUtil = new ViewShapeUtil();
            mContext = c;
        }

        /**
         * 设置控件填充颜色
         */
        public Builder setFillColor(int color){
            mGradientDrawable.setColor(color);
            return this;
        }

        /**
         * 设置描边属性
         * @param color 边框颜色
         * @param lineWidth 边框大小
         */
        public Builder setStrokeColor(int color,int lineWidth){
            int i_width = (int) UnitHelper.dp2px(mContext, lineWidth);
            // A dash width and gap of zero give a solid stroke, and the int cast drops any
            // fractional pixel width.
            mGradientDrawable.setStroke(i_width,color, 0, 0);
            return this;
        }

        /**
         * 设置控件圆角角度
         */
        public Builder setRadius(int radius){
            float f_radius = UnitHelper.dp2px(mContext, radius);
            mGradientDrawable.setCornerRadius(f_radius);
            return this;
        }

        /**
         * 设置控件四个角的圆角角度，与 setRadius 互斥
         */
        public Builder setAroundRadius(int leftTop, int rightTop, int rightBottom, int leftBottom){
            // Values go in x and y pairs, clockwise from the top-left corner, which is the order
            // setCornerRadii expects.
            float[] radius = new float[8];
            radius[0] = UnitHelper.dp2px(mContext,leftTop);
            radius[1] = UnitHelper.dp2px(mContext,leftTop);
            radius[2] = UnitHelper.dp2px(mContext,rightTop);
            radius[3] = UnitHelper.dp2px(mContext,rightTop);
            radius[4] = UnitHelper.dp2px(mContext,rightBottom);
            radius[5] = UnitHelper.dp2px(mContext,rightBottom);
            radius[6] = UnitHelper.dp2px(mContext,leftBottom);
            radius[7] = UnitHelper.dp2px(mContext,leftBottom);
            mGradientDrawable.setCornerRadii(radius);
            return this;
        }

        /**
         * 设置虚线
         * @param lineWidth 线的宽度
         * @param color 线的颜色
         * @param dashWidth 线的长度
         * @param dashGap 线的间隔
         * @param shape 线的形状 如圆形 GradientDrawable.OVAL ，矩形 GradientDrawable.RECTANGLE
         */
        public Builder setDash(int lineWidth, int color, int dashWidth, int dashGap,int shape){
            int i_lineWidth = (int) UnitHelper.dp2px(mContext, lineWidth);
            int i_dashWidth = (int) UnitHelper.dp2px(mContext, dashWidth);
            int i_dashGap = (int) UnitHelper.dp2px(mContext, dashGap);
            // This replaces any stroke set by setStrokeColor, since the last setStroke call wins;
            // the new shape also applies to fill and corners.
            mGradientDrawable.setStroke(i_lineWidth, color, i_dashWidth, i_dashGap);
            mGradientDrawable.setShape(shape);
            return this;
        }

        /**
         * 设置渐变颜色
         */
        public Builder setShadow(GradientDrawable.Orientation orientation, int startColor, int endColor){
            int[] colors = new int[]{startColor, endColor};
            mGradientDrawable = new GradientDrawable(orientation, colors);
            return this;
        }

        public ViewShapeUtil show(View v){
            // The same drawable object becomes the background, so showing one builder on several
            // views shares it, and later setter calls change all of them.
            v.setBackground(mGradientDrawable);
            return mViewShapeUtil;
        }
    }
}
