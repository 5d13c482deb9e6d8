package com.branoro.air.ui.tools;

import android.content.Context;
import android.view.View;

import com.branoro.air.ui.R;

/**
 * Asks the user to accept the terms of service and the privacy notice; the agree and disagree listeners decide what
 * follows.
 */
public class PrivacyPolicyDialog extends CustomDialog {

    public PrivacyPolicyDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Title and message are fixed in the constructor, so only the two listeners are left to the
     * caller.
     */
    public static class Builder extends CustomDialog.Builder {
        private View.OnClickListener agreeListener;
        private View.OnClickListener disagreeListener;

        public Builder(Context context) {
            super(context);
            setTitle(R.string.TermsandPrivacy);
            setMessage(R.string.gdpr_main);
        }

        public Builder setAgree_btnClickListener(View.OnClickListener listener) {
            agreeListener = listener;
            return this;
        }

        public Builder setDisagree_btnClickListener(View.OnClickListener listener) {
            disagreeListener = listener;
            return this;
        }

        /** Either button closes the dialog, then tells its listener. */
        @Override
        public PrivacyPolicyDialog create() {
            PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(context, R.style.mystyle);
            // Labels and a dismiss-only default for the base builder's buttons.
            setPositiveButton(R.string.agree, (d, which) -> d.dismiss());
            setNegativeButton(R.string.disagree, (d, which) -> d.dismiss());
            // fill builds the layout into the dialog, so the buttons can only be found after it.
            View layout = fill(dialog);
            // Both listeners must be set before a button is pressed. Each is called without a null
            // check, after the dialog is dismissed.
            layout.findViewById(R.id.confirm_btn).setOnClickListener(v -> {
                dialog.dismiss();
                agreeListener.onClick(v);
            });
            layout.findViewById(R.id.cancel_btn).setOnClickListener(v -> {
                dialog.dismiss();
                disagreeListener.onClick(v);
            });
            return dialog;
        }
    }
}
