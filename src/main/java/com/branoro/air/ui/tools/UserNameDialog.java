/*
 * A dialog for editing a user name. Builder collects the title, message, button texts, listeners
 * and options, and create() inflates user_name_dialog and shows or hides each part to match. The
 * message is placed in an editable field, and every edit is written back to the Builder's message,
 * so a button listener can read the typed name through getMessage.
 */
package com.branoro.air.ui.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;

/**
 * Dialog subclass with no behavior of its own; instances come from Builder.create(), which applies
 * the mystyle theme.
 */
public class UserNameDialog extends Dialog {

    public UserNameDialog(Context context) {
        super(context);
    }

    public UserNameDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private String message;
        private String title;

        private String confirm_btnText;
        private String cancel_btnText;
        private View contentView;

        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;

        private boolean showProgress;

        // 默认居中
        private int textGravity = Gravity.CENTER;

        /**
         * The context is used for string lookups in the int setters and to inflate the layout in
         * create().
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A String message makes create() show the editable field with the cursor placed after the
         * last character.
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTextGravity(int gravity) {
            textGravity = gravity;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Once create() has shown a message, this returns the field's current text, because the
         * field's watcher keeps the value in step.
         */
        public String getMessage() {
            return message;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        /**
         * Used only when no message is set; it replaces everything inside the message area.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Each button setter stores both text and listener; a button whose text is never set is
         * hidden in create().
         */
        public Builder setPositiveButton(int confirmText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = (String) context.getText(confirmText);
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String confirmText,
                                         DialogInterface.OnClickListener listener) {
            this.confirm_btnText = confirmText;
            this.confirm_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int cancelText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = (String) context.getText(cancelText);
            this.cancel_btnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String cancelText,
                                         DialogInterface.OnClickListener listener) {
            this.cancel_btnText = cancelText;
            this.cancel_btnClickListener = listener;
            return this;
        }

        public UserNameDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UserNameDialog dialog = new UserNameDialog(context, R.style.mystyle);
            // The layout is inflated without a parent, then added to the dialog at full width and
            // wrapped height.
            View layout = inflater.inflate(R.layout.user_name_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
            // With no title, or only whitespace, the title row is hidden and the message field is
            // centered.
            if (title == null || title.trim().length() == 0) {
                ((TextView) layout.findViewById(R.id.message)).setGravity(Gravity.CENTER);
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
            // set the confirm button
            if (confirm_btnText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn)).setText(confirm_btnText);
                // A listener receives the dialog and BUTTON_POSITIVE and is not followed by a
                // dismiss, so the dialog stays open unless the listener closes it; without a
                // listener the button only dismisses.
                if (confirm_btnClickListener != null) {
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            confirm_btnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // With no confirm text only the cancel button remains, so it takes the
                // single-button background.
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.single_btn_select);
            }
            // set the cancel button
            if (cancel_btnText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn)).setText(cancel_btnText);
                // Same rule as the confirm button, reporting BUTTON_NEGATIVE.
                if (cancel_btnClickListener != null) {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            cancel_btnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // The mirror case: only the confirm button remains and takes the single-button
                // background.
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.confirm_btn).setBackgroundResource(R.drawable.single_btn_select);
            }

            // set the content message
            if (message != null) {
                ((EditText) layout.findViewById(R.id.message)).setText(message);
                ((EditText) layout.findViewById(R.id.message)).setSelection(message.length());
                ((EditText) layout.findViewById(R.id.message)).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Calls the Builder's setMessage, so message equals the field text after
                        // each keystroke.
                        setMessage(String.valueOf(s));
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else if (contentView != null) {
                ((RelativeLayout) layout.findViewById(R.id.rl_message)).removeAllViews();
                ((RelativeLayout) layout.findViewById(R.id.rl_message)).addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // A message takes precedence over a custom contentView; with neither, the whole
                // message area is hidden.
                layout.findViewById(R.id.rl_message).setVisibility(View.GONE);
            }


            // The progress bar shows only when setShowProgress(true) was called before create().
            layout.findViewById(R.id.progressBar).setVisibility(showProgress ? View.VISIBLE : View.GONE);

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
