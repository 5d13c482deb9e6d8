/*
 * Builder's setters only store values and never touch a view, so they can be called in any order
 * before create(). create() makes a dialog with the mystyle theme and hands it to fill(). fill()
 * inflates a fresh custom_dialog layout; applies the title, the message or custom view, the
 * progress bar and the three buttons; then sets the layout as the dialog's content. fill() is
 * protected and returns the layout, so a subclass builder can reuse it and reach further views, as
 * CommontTipsDialog does.
 */
package com.branoro.air.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.branoro.air.ui.R;

/**
 * The app's standard alert: title, message (or a custom view) and up to three buttons, built through Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Collects texts, colours and listeners; create() inflates the dialog. A button's listener gets the dialog and
     * -1 (positive), -2 (negative) or -3 (neutral) and must dismiss it itself; a button without a listener just
     * closes the dialog. Buttons without text are hidden.
     */
    public static class Builder {
        /**
         * Protected so subclass builders can build their own dialog type in create().
         */
        protected final Context context;
        private String title;
        private String message;
        private View contentView;
        private boolean showProgress;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnClickListener neutralListener;
        /**
         * 0 (the default) keeps the layout's button text size; see button().
         */
        private float btnTextSize;
        /**
         * This and the next two hold resource ids, where 0 means not set and the layout's own look
         * stays.
         */
        private int messageTextColor;
        private int cancelTextColor;
        private int backgroundDrawable;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The int overloads resolve the string resource at once through the context, so the
         * builder only ever stores plain text.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getString(title));
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            return setMessage(context.getString(message));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /** Shown in place of the message when no message is set. */
        public Builder setContentView(View view) {
            contentView = view;
            return this;
        }

        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(text), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setNeutralButton(int text, DialogInterface.OnClickListener listener) {
            return setNeutralButton(context.getString(text), listener);
        }

        public Builder setNeutralButton(String text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return this;
        }

        /** Text size of the buttons, in sp. */
        public Builder setBtnTextSize(float size) {
            btnTextSize = size;
            return this;
        }

        /** A colour resource for the message. */
        public Builder setMessageTextColor(int colorRes) {
            messageTextColor = colorRes;
            return this;
        }

        /** A colour resource for the negative button's text. */
        public Builder setCancelTextColor(int colorRes) {
            cancelTextColor = colorRes;
            return this;
        }

        /** A drawable resource behind the whole dialog. */
        public Builder setBackgroundDrawable(int drawableRes) {
            backgroundDrawable = drawableRes;
            return this;
        }

        /**
         * Each call inflates a new layout, so one builder can produce several independent dialogs.
         */
        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, R.style.mystyle);
            fill(dialog);
            return dialog;
        }

        /** Inflates the layout into dialog and returns the layout. */
        protected View fill(CustomDialog dialog) {
            View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog, null);
            if (backgroundDrawable != 0) {
                layout.setBackgroundResource(backgroundDrawable);
            }
            TextView titleView = layout.findViewById(R.id.title);
            titleView.setText(title);
            // A null or blank title hides the title view entirely instead of leaving an empty
            // line.
            titleView.setVisibility(title == null || title.trim().isEmpty() ? View.GONE : View.VISIBLE);
            TextView messageView = layout.findViewById(R.id.message);
            // The message wins over a custom view: if both are set, the custom view is never
            // added.
            if (message != null) {
                messageView.setText(message);
                if (messageTextColor != 0) {
                    messageView.setTextColor(ContextCompat.getColor(context, messageTextColor));
                }
            } else if (contentView != null) {
                // The custom view takes the message TextView's place inside rl_message, wrapped to
                // its own size.
                RelativeLayout body = layout.findViewById(R.id.rl_message);
                body.removeView(messageView);
                body.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // With neither a message nor a view, the message area collapses.
                messageView.setVisibility(View.GONE);
            }
            layout.findViewById(R.id.progressBar).setVisibility(showProgress ? View.VISIBLE : View.GONE);
            button(dialog, layout.findViewById(R.id.confirm_btn), positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            button(dialog, layout.findViewById(R.id.cancel_btn), negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            button(dialog, layout.findViewById(R.id.neutral_btn), neutralText, neutralListener,
                    DialogInterface.BUTTON_NEUTRAL);
            // The colour is applied even when the negative button is hidden, which has no visible
            // effect.
            if (cancelTextColor != 0) {
                ((Button) layout.findViewById(R.id.cancel_btn)).setTextColor(ContextCompat.getColor(context, cancelTextColor));
            }
            // Content is set last, after every view of the layout has been configured.
            dialog.setContentView(layout);
            return layout;
        }

        private void button(CustomDialog dialog, Button button, String text,
                            DialogInterface.OnClickListener listener, int which) {
            // Only null hides a button; an empty string still shows it, with no text.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // Only a positive size overrides the layout's; it is read as sp, so 16 follows the
            // user's font scale.
            if (btnTextSize > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, btnTextSize);
            }
            // The listener and dialog are captured now, so setter calls made after create() do not
            // change this dialog's buttons.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    // Closing is left to the listener, so a listener that does not dismiss keeps
                    // the dialog open, for example while a request runs.
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
