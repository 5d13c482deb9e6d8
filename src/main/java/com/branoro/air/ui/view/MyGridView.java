/*
 * GridView that measures the full height of all its rows, rather than a bounded height with
 * internal scrolling.
 */
package com.branoro.air.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}
	
	/**
     * 重写onMeasure()方法,在显示的时候计算高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重新计算高度
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside MeasureSpec's two mode bits,
        // and AT_MOST lets the grid size itself to its content.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
    }

}
