package com.branoro.air.ui.flip;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.branoro.air.ui.tools.JumpUtils;

/**
 * The privacy link in the account-linking text: opens the privacy page, keeping the link colour without an underline.
 */
public class FlipClickSpan extends ClickableSpan {

    @Override
    public void onClick(View view) {
        JumpUtils.gotoPrivacyPage(view.getContext());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and underline; only the underline is then removed.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
