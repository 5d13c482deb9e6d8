package com.branoro.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are text: each item is a centred one-line TextView showing
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    // Text colour and size (sp) of the items
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int TEXT_SIZE = 20;

    // Space (dp) above and below the text of an item
    private static final int TEXT_PADDING = 10;

    // The current context
    protected Context context;

    /**
     * Constructor.
     * @param context the current context
     */
    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the text of the item, or null for an index outside the items.
     * @param index the item index
     */
    public abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // WheelView skips a place for which this returns null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // Any TextView given back is reused with its text replaced; any other view is not reused.
        TextView view = convertView instanceof TextView ? (TextView) convertView : createTextView();
        view.setText(getItemText(index));
        return view;
    }

    /**
     * Text items need no view for the places outside the items: they stay blank.
     */
    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * The items of these adapters never change, so there is nothing to tell an observer.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    private TextView createTextView() {
        TextView view = new TextView(context);
        // The wheel holds no children: the params are the view's own, which setText relies on.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // dp to px: 10 dp at density 2 gives 20 px, truncated toward zero.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_PADDING,
                context.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        // One line keeps every item the same height, the height onMeasure shares out.
        view.setMaxLines(1);
        view.setTextColor(TEXT_COLOR);
        // sp follows the user's font size setting, so item heights vary with it.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE);
        return view;
    }
}
