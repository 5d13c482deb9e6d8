/*
 * Clickable span whose tap calls JumpUtils.gotoPrivacyPage with its stored Context;
 * updateDrawState keeps ClickableSpan's default link colour but turns the underline off.
 */
package com.branoro.air.ui.tools;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class TextPrivacyClick extends ClickableSpan {

    private Context context;

    public TextPrivacyClick(Context context) {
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
