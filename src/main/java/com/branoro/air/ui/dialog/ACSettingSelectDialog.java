/*
 * Shows a full-width dialog pinned to the bottom of the screen with three wheel pickers: one for
 * mode and two for ON/OFF choices. The constructor loads the dialog_power_select layout, sizes the
 * window, and then wires up the wheels and buttons. The single int argument sets the starting
 * position of all three wheels. Cancel closes the dialog, and subclasses must implement onConfirm.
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

public abstract class ACSettingSelectDialog extends Dialog {
    Context context;
    /**
     * Labels in wheel order, so position 2 on the mode wheel is "cool"; reordering this array
     * changes what each position means.
     */
    String[] mode = {"dry", "auto", "cool", "heat", "fan"};
    String[] temp = {"ON", "OFF"};
    String[] fan = {"ON", "OFF"};

    WheelView wheelMode, wheelTemperature, wheelFan;
    TextView tvCancel, tvOk;

    public ACSettingSelectDialog(Context context, int model) {
        super(context, R.style.dialogSelect);
        this.context = context;
        // Content must be set before initView, or its findViewById lookups would find no views.
        setContentView(R.layout.dialog_power_select);
        setDialogWindow();
        initView(model);
    }

    private void initView(int model) {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOk = (TextView) findViewById(R.id.tvOk);
        wheelMode = (WheelView) findViewById(R.id.wheelMode);
        wheelTemperature = (WheelView)findViewById(R.id.wheelTemperature);
        wheelFan = (WheelView)findViewById(R.id.wheelFan);

        wheelMode.setViewAdapter(new ArrayWheelAdapter<>(context, mode));
        // The same model value seeds all three wheels, so a valid start is 0 or 1, the range the
        // two-item ON/OFF arrays share.
        wheelMode.setCurrentItem(model);

        wheelTemperature.setViewAdapter(new ArrayWheelAdapter<>(context, temp));
        wheelTemperature.setCurrentItem(model);

        wheelFan.setViewAdapter(new ArrayWheelAdapter<>(context, fan));
        wheelFan.setCurrentItem(model);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void setDialogWindow() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);//设置Dialog位于底部
        // The width fills the screen and the height follows the content, so the picker sits as a
        // strip along the bottom edge.
        window.setLayout(MATCH_PARENT, WRAP_CONTENT);
    }

    public abstract void onConfirm(String str);
}
