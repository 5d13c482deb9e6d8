/*
 * Clickable span that, when tapped, calls JumpUtils.gotoPrivacyPage with the Context given at
 * construction. It turns off the underline the base style would draw and keeps ClickableSpan's
 * other link styling.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextAgreementClick extends ClickableSpan {
    private Context context;

    public TextAgreementClick(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        JumpUtils.gotoPrivacyPage(context);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
