/*
 * A two-sided Celsius/Fahrenheit toggle that highlights the side matching
 * Content.temperatureUnitEnum when built. A tap anywhere on it flips that field, repaints, sends
 * the new unit through WeatherNetworkHelper.setTemperatureUnit and posts MessageEvent 10013, so
 * subscribers refresh at once without waiting for the server's reply.
 */
package com.branoro.air.ui.version4.activity.weather;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.event.MessageEvent;
import com.branoro.cons.Content;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class WeatherUnitLayout extends LinearLayout {

    private TextView tv_f;
    private TextView tv_c;

    public WeatherUnitLayout(Context context) {
        this(context, null);
    }

    public WeatherUnitLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherUnitLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        Objects.requireNonNull(context, "context is null with WeatherUnitLayout");

        // Inflating with attachToRoot true makes the XML's views children of this LinearLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.weather_unit_layout, this, true);

        tv_f = findViewById(R.id.tv_f);
        tv_c = findViewById(R.id.tv_c);

        // Any value other than CELSIUS, null included, starts with Fahrenheit highlighted.
        if (Content.temperatureUnitEnum == TemperatureUnitEnum.CELSIUS) {
            setSelectC();
        } else {
            setSelectF();
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The global field is switched before the server call because setTemperatureUnit
                // saves Content.temperatureUnitEnum, not its argument, once the call completes.
                if (Content.temperatureUnitEnum == TemperatureUnitEnum.FAHRENHEIT) {
                    Content.temperatureUnitEnum = TemperatureUnitEnum.CELSIUS;
                    setSelectC();
                    Content.temperatureUnitEnum = TemperatureUnitEnum.CELSIUS;
                    setSelectHttpTemperatureUnit(Content.temperatureUnitEnum);
                } else {
                    Content.temperatureUnitEnum = TemperatureUnitEnum.FAHRENHEIT;
                    setSelectF();
                    Content.temperatureUnitEnum = TemperatureUnitEnum.FAHRENHEIT;
                    setSelectHttpTemperatureUnit(Content.temperatureUnitEnum);
                }
                EventBus.getDefault().post(new MessageEvent(10013));
            }
        });
    }

    /**
     * Listener handed to setTemperatureUnit; while it is null that method returns at once, so taps
     * change only the local unit and send nothing.
     */
    private WeatherNetworkHelper.OnSetWeatherTemperatureUnit onSetWeatherTemperatureUnit;

    public void setOnSetWeatherTemperatureUnit(WeatherNetworkHelper.OnSetWeatherTemperatureUnit onSetWeatherTemperatureUnit) {
        this.onSetWeatherTemperatureUnit = onSetWeatherTemperatureUnit;
    }

    private void setSelectHttpTemperatureUnit(TemperatureUnitEnum temperatureUnitEnum) {
        WeatherNetworkHelper.setTemperatureUnit(temperatureUnitEnum.toString(), onSetWeatherTemperatureUnit);
    }

    /**
     * Each setter marks one side selected with its sel drawable and the bar colour, and resets the
     * other side to its nor drawable and white text.
     */
    private void setSelectC() {

        tv_f.setBackgroundResource(R.drawable.weather_unit_left_text_nor);
        tv_f.setTextColor(Color.WHITE);

        tv_c.setBackgroundResource(R.drawable.weather_unit_right_text_sel);
        tv_c.setTextColor(getResources().getColor(R.color.common_bar_bg));
    }

    private void setSelectF() {

        tv_f.setBackgroundResource(R.drawable.weather_unit_left_text_sel);
        tv_f.setTextColor(getResources().getColor(R.color.common_bar_bg));

        tv_c.setBackgroundResource(R.drawable.weather_unit_right_text_nor);
        tv_c.setTextColor(Color.WHITE);
    }
}
