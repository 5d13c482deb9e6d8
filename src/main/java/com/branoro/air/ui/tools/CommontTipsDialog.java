/*
 * Adds an optional top icon to CustomDialog's builder. create() lets the inherited fill() inflate
 * and populate the shared alert layout into a new dialog, then uses the layout fill() returns to
 * reach the icon view.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.branoro.air.ui.R;

/**
 * A CustomDialog with an icon on top (success, failure, ...).
 */
public class CommontTipsDialog extends CustomDialog {

    public CommontTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder extends CustomDialog.Builder {
        private int topImage;
        private boolean topImageVisible = true;

        public Builder(Context context) {
            super(context);
        }

        public Builder setTopImage(int drawableRes) {
            topImage = drawableRes;
            return this;
        }

        public Builder setTopImageVisiable(boolean visible) {
            topImageVisible = visible;
            return this;
        }

        @Override
        public CommontTipsDialog create() {
            CommontTipsDialog dialog = new CommontTipsDialog(context, R.style.mystyle);
            ImageView top = fill(dialog).findViewById(R.id.top_img);
            // The icon is set and shown only when it is wanted and a non-zero drawable was given.
            // Otherwise the view keeps whatever visibility the layout gives it.
            if (topImageVisible && topImage != 0) {
                top.setImageResource(topImage);
                top.setVisibility(View.VISIBLE);
            }
            return dialog;
        }
    }
}
