/*
 * Draws a filled separator of a fixed dp height below every RecyclerView item except the last.
 * getItemOffsets reserves the gap under each item, and onDraw paints a rectangle into that gap in
 * the configured color.
 */
package com.branoro.air.ui.component.adapter.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.tools.UnitHelper;

public class RecyclerviewDrawItemDecoration extends RecyclerView.ItemDecoration {


    /**
     * Separator height in pixels, from UnitHelper.dp2px truncated to int; it is used both as the
     * reserved offset and as the drawn rectangle height.
     */
    private int mTargetValue;

    /**
     * Screen width in pixels, read once at construction, so the line spans the display width
     * rather than the RecyclerView's own width.
     */
    private int mWight;

    private Paint mPaint;

    public RecyclerviewDrawItemDecoration(Context context, @ColorRes int color, int targetValue){
        mTargetValue = (int)UnitHelper.dp2px(context,targetValue);
        mWight = context.getResources().getDisplayMetrics().widthPixels;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.DITHER_FLAG);
        mPaint.setColor(context.getResources().getColor(color));
    }

    @Override
    public void onDraw(@NonNull Canvas c,@NonNull RecyclerView parent,@NonNull RecyclerView.State state){
        super.onDraw(c,parent,state);
        if(parent.getAdapter()==null){
            return;
        }
        final int childCount = parent.getChildCount();
        int itemCount = parent.getAdapter().getItemCount();
        for(int i=0;i<childCount;i++){
            final View childAt = parent.getChildAt(i);
            final int position = parent.getChildAdapterPosition(childAt);
            // Example: a child whose bottom is at 300, with mTargetValue 3, gets a fill from y 300
            // to 303 across the screen width.
            int t = childAt.getBottom();
            int b = t+mTargetValue;
            // Children are walked in layout order; the first whose adapter position is the last
            // item or beyond ends the loop, so nothing is drawn for it or for any later child.
            if(position>=itemCount-1){
                //最后一个子控件没有上划线
                c.drawRect(0,0,0,0,mPaint);
                break;
            }else {
                c.drawRect(0,t,mWight,b,mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,@NonNull View view,@NonNull RecyclerView parent,@NonNull RecyclerView.State state){
        super.getItemOffsets(outRect,view,parent,state);
        if(parent.getAdapter()==null){
            return;
        }
        final int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Comparing against itemCount - 1 leaves the last item with no bottom gap, which matches
        // onDraw.
        if(childAdapterPosition!=parent.getAdapter().getItemCount()-1){
            outRect.bottom = mTargetValue;
        }
    }
}
