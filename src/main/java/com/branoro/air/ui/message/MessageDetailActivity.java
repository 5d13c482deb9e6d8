/*
 * Shows one message passed in the intent under MESSAGE_KEY: its title, its content and, only for
 * type 2, a tip line containing a clickable link. loadData reads the message and reports it read
 * to the server through MessageHelper; only a failure is shown, as a toast. initView fills the
 * views only if loadData has already set mMessage. If the extra is missing, both steps do nothing.
 */
package com.branoro.air.ui.message;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.JumpUtils;
import com.branoro.air.ui.tools.SpanUtils;
import com.branoro.air.ui.version4.activity.JBaseActivity;
import com.branoro.air.ui.version4.view.utils.ResourseUtils;
import com.branoro.iot.sdk.openapi.common.MSmartErrorMessage;
import com.branoro.util.ContextUtil;

public class MessageDetailActivity extends JBaseActivity {
    public static final String MESSAGE_KEY = "Message";
    private MessageBean mMessage;
    private TextView mMessageTitle,mMessageContent,mMessageTips;
    @Override
    public int setLayout() {
        return R.layout.activity_message_detail_layout;
    }

    @Override
    public void loadData() {
        // getSerializableExtra returns null when the extra is absent, and every later use checks
        // for null.
        mMessage = (MessageBean) getIntent().getSerializableExtra(MESSAGE_KEY);
        readMessage();
    }

    @Override
    public void initBar() {
        initTopLeft(true, R.drawable.icon_back);
        initTitle(R.string.notifications);
        initTopRight(false,0,0);
    }

    @Override
    public void initView() {
        mMessageTitle = findViewById(R.id.title);
        mMessageContent = findViewById(R.id.content);
        mMessageTips = findViewById(R.id.tip);

        if(mMessage !=null){
            mMessageTitle.setText(mMessage.getTitle());
            mMessageContent.setText(mMessage.getContent());

            // Only typeId 2 shows the tip; every other type hides it.
            if(mMessage.getTypeId() == 2){
                mMessageTips.setVisibility(View.VISIBLE);
            }else{
                mMessageTips.setVisibility(View.GONE);
            }
            // Builds the tip as a single span that is blue, underlined and clickable.
            SpannableStringBuilder ssb = new SpanUtils()
                    .append(ResourseUtils.getString(this,R.string.latest_version_tip))
                    .setForegroundColor(Color.parseColor("#267AFF"))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Passes this app's own package name to JumpUtils.goToMarket, using
                            // the application context.
                            JumpUtils.goToMarket(ContextUtil.getApplicationContext(),AppUtil.getPackageName(ContextUtil.getApplicationContext()));
                        }
                    })
                    .setUnderline()
                    .create();
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            mMessageTips.setMovementMethod(LinkMovementMethod.getInstance());
            mMessageTips.setText(ssb);
        }
    }

    private void readMessage(){
            if(mMessage!=null){
               // An empty id is skipped on purpose. MessageHelper.setupMessageRead treats an empty
               // id as marking all messages read, so passing one here would mark every message
               // read.
               if(!TextUtils.isEmpty(mMessage.getId())){
                   MessageHelper.setupMessageRead(mMessage.getId(), new MessageHelper.MessageSettingCallBack() {
                       @Override
                       public void onSuccess() {

                       }

                       @Override
                       public void onError(MSmartErrorMessage message) {
                            // Success needs no UI change; on error, the server's message is shown
                            // as a toast.
                            postShowToast(message.getErrorMessage());
                       }
                   });
               }

            }
    }

}
