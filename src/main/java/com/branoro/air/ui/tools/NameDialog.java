/*
 * Shows a dialog with a title, an editable message field, up to two buttons and an optional
 * progress bar, assembled by the nested Builder. Callers chain setters that store texts and
 * listeners, then call create(), which inflates name_dialog, hides parts that have no data and
 * wires the buttons. While the dialog is open, each edit in the message field is copied back into
 * the Builder, so a button listener can read the typed text through getMessage(). Texts given as
 * resource ids are resolved with the Builder's context when the setter is called.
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

public class NameDialog extends Dialog {

    public NameDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor with R.style.mystyle.
     */
    public NameDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the dialog configuration until create(). Its message field is also overwritten by the
     * edit watcher that create() installs.
     */
    public static class Builder {
        private Context context;
        private String message;
        private DialogInterface.OnClickListener confirm_btnClickListener;
        private DialogInterface.OnClickListener cancel_btnClickListener;
        private String confirm_btnText;
        private String cancel_btnText;
        private String title;
        /**
         * Used only when no message is set; a message takes precedence.
         */
        private View contentView;
        private boolean showProgress;
        private int txtGravity = Gravity.CENTER;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message text gravity
         */
        public Builder setTextGravity(int txtGravity) {
            this.txtGravity = txtGravity;
            return this;
        }


        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Get the Dialog message
         */
        public String getMessage() {
            return message;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }


        /**
         * Set the showProgress view
         */
        public Builder setShowProgress(boolean showProgress) {
            this.showProgress = showProgress;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog...
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int confirm_btnText,
                                         DialogInterface.OnClickListener confirm_btnClickListener) {
            // The resource text is resolved now, with the Builder's context, not when the dialog
            // is created.
            this.confirm_btnText = (String) context.getText(confirm_btnText);
            this.confirm_btnClickListener = confirm_btnClickListener;
            return this;
        }

        public Builder setPositiveButton(String confirm_btnText,
                                         DialogInterface.OnClickListener confirm_btnClickListener) {
            this.confirm_btnText = confirm_btnText;
            this.confirm_btnClickListener = confirm_btnClickListener;
            return this;
        }

        public Builder setNegativeButton(int cancel_btnText,
                                         DialogInterface.OnClickListener cancel_btnClickListener) {
            this.cancel_btnText = (String) context.getText(cancel_btnText);
            this.cancel_btnClickListener = cancel_btnClickListener;
            return this;
        }

        public Builder setNegativeButton(String cancel_btnText,
                                         DialogInterface.OnClickListener cancel_btnClickListener) {
            this.cancel_btnText = cancel_btnText;
            this.cancel_btnClickListener = cancel_btnClickListener;
            return this;
        }

        /**
         * Builds the dialog without showing it; the caller must call show() on the result.
         */
        public NameDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            NameDialog dialog = new NameDialog(context, R.style.mystyle);
            View layout = inflater.inflate(R.layout.name_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            ((TextView) layout.findViewById(R.id.title)).getPaint()
                    .setFakeBoldText(true);
            // A null or whitespace-only title hides the title view and centres the message
            // instead.
            if (title == null || title.trim().length() == 0) {
                ((TextView) layout.findViewById(R.id.message))
                        .setGravity(Gravity.CENTER);
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
            // Button visibility depends on the text, not the listener. A confirm button with text
            // but no listener simply dismisses; with a listener it does not dismiss on its own.
            if (confirm_btnText != null) {
                ((Button) layout.findViewById(R.id.confirm_btn))
                        .setText(confirm_btnText);
                if (confirm_btnClickListener != null) {
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // -1 matches DialogInterface.BUTTON_POSITIVE, so listeners can
                                    // tell the buttons apart by that value.
                                    confirm_btnClickListener.onClick(dialog, -1);
                                }
                            });
                } else {
                    layout.findViewById(R.id.confirm_btn).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // With one button gone, the other gets the single-button background.
                layout.findViewById(R.id.confirm_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.cancel_btn).setBackgroundResource(
                        R.drawable.single_btn_select);
            }
            if (cancel_btnText != null) {
                ((Button) layout.findViewById(R.id.cancel_btn))
                        .setText(cancel_btnText);
                if (cancel_btnClickListener != null) {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // -2 matches DialogInterface.BUTTON_NEGATIVE.
                                    cancel_btnClickListener.onClick(dialog, -2);
                                }
                            });
                } else {
                    layout.findViewById(R.id.cancel_btn).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
                layout.findViewById(R.id.confirm_btn).setBackgroundResource(
                        R.drawable.single_btn_select);
            }
            // set the dialog message
            if (message != null) {
                ((EditText) layout.findViewById(R.id.message))
                        .setText(message);
                ((EditText) layout.findViewById(R.id.message))
                        .setSelection(message.length());
                ((EditText) layout.findViewById(R.id.message)).addTextChangedListener(new TextWatcher() {
                                                                                          @Override
                                                                                          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                                                          }

                                                                                          @Override
                                                                                          public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                                                              // Copies every edit into the Builder, so
                                                                                              // getMessage() returns the current field text rather
                                                                                              // than the initial message.
                                                                                              NameDialog.Builder.this.setMessage(String.valueOf(s));
                                                                                          }

                                                                                          @Override
                                                                                          public void afterTextChanged(Editable s) {

                                                                                          }
                                                                                      }
                );
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((RelativeLayout) layout.findViewById(R.id.rl_message))
                        .removeAllViews();
                ((RelativeLayout) layout.findViewById(R.id.rl_message))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                // With neither a message nor a custom view, the whole message area is hidden.
                layout.findViewById(R.id.rl_message).setVisibility(View.GONE);
            }
            // The progress bar is visible only when setShowProgress(true) was called.
            layout.findViewById(R.id.progressBar).setVisibility(
                    !showProgress ? View.GONE : View.VISIBLE);
            // Replaces the content with the same inflated layout, so that layout ends up as the
            // dialog's only content view.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
