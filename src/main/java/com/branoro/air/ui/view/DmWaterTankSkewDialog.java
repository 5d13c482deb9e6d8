/*
 * Bottom sheet that loops an animated GIF and offers one button that closes it. builder() inflates
 * the layout, attaches the dismiss action, starts the Glide load and then creates the Dialog.
 * setCanceledOnTouchOutside() needs builder() to have run first. show() and dismiss() check that
 * the dialog exists and compare its showing state before acting.
 */
package com.branoro.air.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.gif.GifOptions;
import com.branoro.air.ui.R;

public class DmWaterTankSkewDialog {

    private Context mContext;

    private Dialog mDialog;

    private ImageView iv_gif;

    private Button mButton;


    public DmWaterTankSkewDialog(Context context) {
        mContext = context;
    }

    public DmWaterTankSkewDialog builder() {
        // 获取Dialog布局
        View view = View.inflate(mContext, R.layout.activity_dm_water_tank_skew_dialog, null);

        mButton = (Button) view.findViewById(R.id.btn_water_level_dialog);

        // The click reads mDialog only when it fires; the field is assigned later in builder().
        mButton.setOnClickListener(v -> {
            mDialog.dismiss();
        });

        iv_gif = (ImageView) view.findViewById(R.id.iv_gif);
        // The GIF frames are requested in ARGB_8888, keeping transparency and full colour at the
        // cost of more memory than a 16-bit format.
        Glide.with(mContext)
                .asGif()
                .load(R.drawable.dm_water_tank_skew_eb_anim)
                .set(GifOptions.DECODE_FORMAT, DecodeFormat.PREFER_ARGB_8888)
                .into(iv_gif);


        mDialog = new Dialog(mContext, R.style.bottom_view_style);
        mDialog.setContentView(view);
        // Same placement as the other sheets: bottom edge, full width, content height, and a
        // transparent window so the layout's rounded or coloured drawables are all that show.
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

        return this;
    }

    public DmWaterTankSkewDialog setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }


    public void show() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
