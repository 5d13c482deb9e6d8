/*
 * Binds a list of strings to tappable text bubbles in a RecyclerView. The adapter keeps the
 * caller's list reference rather than a copy, so later changes to that list show once the usual
 * notify calls are made. Each bound bubble gets a click handler that reports its text together
 * with the advice type that is set at the moment of the tap.
 */
package com.branoro.ac.meisdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branoro.ac.meisdk.R;

import java.util.List;

/**
 * The strip of suggestion bubbles: one bubble per text; a tap hands the text and the strip's advice type to the
 * listener.
 */
public class AdviceStaggeredAdapter extends RecyclerView.Adapter<AdviceStaggeredAdapter.ViewHolder> {

    public interface OnAdviceItemClickListener {
        void onAdviceItemClick(String adviceType, String msg);
    }

    private final LayoutInflater mInflater;
    private final List<String> mAdvices;
    /**
     * Read when a bubble is tapped, not when it is bound, so a new value also applies to bubbles
     * already on screen; null until setAdviceType is called.
     */
    private String mAdviceType;
    private OnAdviceItemClickListener mListener;

    public AdviceStaggeredAdapter(Context context, List<String> advices) {
        mInflater = LayoutInflater.from(context);
        mAdvices = advices;
    }

    public void setAdviceType(String adviceType) {
        mAdviceType = adviceType;
    }

    public void setOnAdviceItemClickListener(OnAdviceItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout's root must be a TextView, or this cast throws ClassCastException.
        return new ViewHolder((TextView) mInflater.inflate(R.layout.item_advice_bubble, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final String advice = mAdvices.get(position);
        holder.mText.setText(advice);
        // Holders are recycled, so a fresh listener is set on every bind; it captures this
        // position's text, so a reused bubble never reports the text it showed before.
        holder.mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing.
                if (mListener != null) {
                    mListener.onAdviceItemClick(mAdviceType, advice);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAdvices.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mText;

        ViewHolder(TextView itemView) {
            super(itemView);
            mText = itemView;
        }
    }
}
