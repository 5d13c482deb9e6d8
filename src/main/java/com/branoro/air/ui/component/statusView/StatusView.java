package com.branoro.air.ui.component.statusView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Shows one of four views in a container, by state: 0 loading, -1 empty, 403 error, 404 custom; any other state (the
 * content is there) shows none of them.
 */
public class StatusView {

    private final LayoutInflater inflater;
    private View emptyView;
    private View customView;
    private View loadingView;
    private View errorView;

    public StatusView(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setEmptyView(int layout) {
        // Inflated without a parent, so the root's own layout params are dropped; showAt adds
        // match-parent ones.
        emptyView = inflater.inflate(layout, null);
    }

    public void setCustomView(int layout) {
        customView = inflater.inflate(layout, null);
    }

    public void setLoadingView(int layout) {
        loadingView = inflater.inflate(layout, null);
    }

    public void setErrorView(int layout) {
        errorView = inflater.inflate(layout, null);
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getCustomeView() {
        return customView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public View getErrorView() {
        return errorView;
    }

    /** Adds the four views to container, all hidden. */
    public void showAt(LinearLayout container) {
        // Null views are skipped, so any of the four may be left unset.
        for (View view : new View[]{emptyView, customView, loadingView, errorView}) {
            if (view != null) {
                view.setVisibility(View.GONE);
                // addView throws when the view already has a parent, so call this once for a set
                // of views.
                container.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * The four tests exclude each other, so at most one view shows.
     */
    public void react(int state) {
        show(loadingView, state == 0);
        show(emptyView, state == -1);
        show(errorView, state == 403);
        show(customView, state == 404);
    }

    /** A state code reacts as such; any other data means the content is there. */
    public void react(Object data) {
        // Null or any non-Integer becomes state 1, which hides all four.
        react(data instanceof Integer ? (Integer) data : 1);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
