/*
 * A reusable bottom-anchored picker with one wheel: the caller passes the labels, a title and a
 * starting index, and gets the chosen index back through onConfirm. The constructor stores its
 * arguments, loads the layout, sizes the window, and then initView binds the title, wheel and
 * buttons. OK reports the wheel's current position but does not close the dialog, so closing after
 * a confirm is left to the subclass; Cancel only closes it.
 */
package com.branoro.air.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public abstract class ItemSelectDialog extends Dialog {
    private String[] items;
    private Context context;
    private String title;

    TextView tvTitle;
    TextView tvCancel;
    TextView tvOk;
    WheelView wheelView;

    public ItemSelectDialog(Context context, int currentIndex, String[] items, String title) {
        super(context, R.style.dialogSelect);
        this.context = context;
        // These must be assigned before initView runs at the end of the constructor, because
        // initView reads items and title.
        this.items = items;
        this.title = title;
        setContentView(R.layout.dialog_power_select);
        setDialogWindow();
        initView(currentIndex);
    }

    private void initView(int currentIndex) {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOk = (TextView) findViewById(R.id.tvOk);
        wheelView = (WheelView) findViewById(R.id.wheelView);

        tvTitle.setText(title);
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(context, items));
        // currentIndex is a position in items; for example, 2 starts the wheel on items[2].
        wheelView.setCurrentItem(currentIndex);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the wheel position, not the label, so the receiver looks it up in the
                // items array it supplied.
                onConfirm(wheelView.getCurrentItem());
            }
        });
    }

    private void setDialogWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);//设置Dialog位于底部
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);
    }

    public abstract void onConfirm(int back);

}
