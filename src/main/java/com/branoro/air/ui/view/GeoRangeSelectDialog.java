/*
 * Bottom dialog with two wheels, a distance value and a unit. The value list swaps between a miles
 * array and a kilometres array when the unit changes. The constructor loads the arrays, builds
 * both adapters, sets the layout and window, then selects the default value and unit. Subclasses
 * implement onConfirm() to receive the choice. Cancel dismisses, while OK only calls onConfirm()
 * and leaves closing to the subclass.
 */
package com.branoro.air.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.widget.OnWheelChangedListener;
import com.branoro.widget.WheelView;
import com.branoro.widget.adapters.ArrayWheelAdapter;

public abstract class GeoRangeSelectDialog extends Dialog {

    private Context context;

    private String[] mileValueItems;
    private String[] KilometerValueItems;

    private String[] unitItems;
    private ArrayWheelAdapter mMileWheelAdapter;
    private ArrayWheelAdapter mKilometerWheelAdapter;

    TextView tvTitle;
    TextView tvCancel;
    TextView tvOk;
    WheelView valueWheelView;
    WheelView unitWheelView;

    /**
     * defValue is an index into the value list. A defUnit of 0 picks the miles list, and any other
     * value picks the kilometres list.
     */
    public GeoRangeSelectDialog(Context context, int defValue, int defUnit) {
        super(context, R.style.dialogSelect);
        this.context = context;
        this.mileValueItems = context.getResources().getStringArray(R.array.miles);
        this.KilometerValueItems = context.getResources().getStringArray(R.array.range_kilometer);
        this.unitItems = context.getResources().getStringArray(R.array.range_unit);
        // Both adapters are built once and kept, so a unit change swaps them without rebuilding.
        mMileWheelAdapter = new ArrayWheelAdapter<>(context, mileValueItems);
        mKilometerWheelAdapter = new ArrayWheelAdapter<>(context, KilometerValueItems);
        // The layout must be set before initView(), whose findViewById calls need the inflated
        // views.
        setContentView(R.layout.dialog_geo_range_select_layout);
        setDialogWindow();
        initView(defValue, defUnit);

    }

    private void initView(int defValue, int defUnit) {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvOk = (TextView) findViewById(R.id.tvOk);
        valueWheelView = (WheelView) findViewById(R.id.valueWheelView);
        unitWheelView = (WheelView) findViewById(R.id.unitWheelView);

        if (defUnit == 0) {
            valueWheelView.setViewAdapter(mMileWheelAdapter);
        } else {
            valueWheelView.setViewAdapter(mKilometerWheelAdapter);
        }
        valueWheelView.setCurrentItem(defValue);

        unitWheelView.setViewAdapter(new ArrayWheelAdapter<>(context, unitItems));
        unitWheelView.setCurrentItem(defUnit);

        unitWheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Switching to miles keeps the current index, but moves any index of 9 or more to
                // 9 with an animation. Switching to kilometres keeps the index as it is.
                if (newValue == 0) {
                    valueWheelView.setViewAdapter(mMileWheelAdapter);
                    if (valueWheelView.getCurrentItem() >= 9) {
                        valueWheelView.setCurrentItem(9, true);
                    }
                } else {
                    valueWheelView.setViewAdapter(mKilometerWheelAdapter);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a 1-based value and an inverted unit flag. For example, value item 4
                // with unit item 0 gives onConfirm(5, 1), and with unit item 1 it gives
                // onConfirm(5, 0).
                onConfirm(valueWheelView.getCurrentItem() + 1, unitWheelView.getCurrentItem() == 0 ? 1 : 0);
            }
        });
    }


    /**
     * 设置窗口属性
     */
    private void setDialogWindow() {
        // Bottom-aligned, full width and content height. It runs after setContentView so the
        // layout applies to the created window.
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public abstract void onConfirm(int valueIndex, int unitIndex);
}
