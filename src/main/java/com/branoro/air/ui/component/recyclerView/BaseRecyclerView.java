/*
 * Turns single taps on the list into item clicks. A GestureDetector sees every touch through an
 * item touch listener that only observes. On tap release it finds the child under the finger and
 * reports that child, its adapter position and its item id to the listener.
 */
package com.branoro.air.ui.component.recyclerView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.air.ui.component.recyclerView.protocol.IOnItemClickListener;

/**
 * A RecyclerView that tells a listener which item was tapped.
 */
public class BaseRecyclerView extends RecyclerView {

    private IOnItemClickListener onItemClickListener;

    public BaseRecyclerView(Context context) {
        // Delegates so that the tap detector is set up whichever constructor builds the view.
        this(context, null);
    }

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? NO_POSITION : getChildAdapterPosition(child);
                // Taps on empty space, or on a child with no adapter position, are ignored and
                // return false.
                if (onItemClickListener == null || position == NO_POSITION) {
                    return false;
                }
                onItemClickListener.onItemClick(BaseRecyclerView.this, child, position, getChildItemId(child));
                return true;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                detector.onTouchEvent(e);
                // Returning false never intercepts, so children and scrolling still get every
                // event; the detector only watches them.
                return false;
            }
        });
    }

    public void setOnItemClickListener(IOnItemClickListener listener) {
        onItemClickListener = listener;
    }
}
