/*
 * Shows a rounded, blurred weather card. setData fills the city, current temperature, humidity,
 * description, first-day high/low and icon from a WeatherDataBean, converting Celsius to
 * Fahrenheit when Content.temperatureUnitEnum asks for it. The background is a snapshot of
 * HomeActivity.rl_root, cut to the card's screen rectangle, then rounded and blurred once layout
 * has given the card a size. Taps on the card and on its close area go to an optional
 * OnWeatherWindowViewClickListener.
 */
package com.branoro.air.ui.version4.activity.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.HomeActivity;
import com.branoro.air.ui.tools.BitmapFillet;
import com.branoro.air.ui.tools.DensityUtil;
import com.branoro.air.ui.tools.GPSUtils;
import com.branoro.air.ui.tools.RenderScriptGaussianBlur;
import com.branoro.air.ui.tools.Utils;
import com.branoro.air.ui.version4.beans.weather.WeatherDataBean;
import com.branoro.air.ui.version4.beans.weather.WeatherObserveBean;
import com.branoro.cons.Content;

import java.util.Objects;

public class WeatherWindowView extends RelativeLayout {

    /**
     * Same object as this view, because inflate with attachToRoot true returns the root passed in.
     */
    private View view;
    private TextView tv_city;
    private View v_city;
    private TextView tv_temp;
    private TextView tv_humidity;
    private TextView tv_high_low_temp;
    private TextView tv_weather_info;
    private TextView tv_temp_unit;
    private ImageView img_weather;
    private RelativeLayout rl_root2;
    private RelativeLayout rl_root;
    private ImageView iv_bg;
    private RelativeLayout rl_close;
    /**
     * Last bean shown while location services were on; setData's early returns leave it unchanged.
     */
    public WeatherDataBean weatherDataBean;
    private OnWeatherWindowViewClickListener onWeatherWindowViewClickListener;
    private static final String CELSIUS = "°C";
    private static final String FAHRENHEIT = "°F";
    public WeatherWindowView(Context context) {
        this(context, null);
    }

    public WeatherWindowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        Objects.requireNonNull(context, "context is null with ImageLoadView");
        view = LayoutInflater.from(context).inflate(R.layout.widget_weather_tips_view_layout, this, true);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onWeatherWindowViewClickListener!=null){
                    onWeatherWindowViewClickListener.onWeatherWindowViewClick();
                }
            }
        });

        tv_city = findViewById(R.id.tv_city);
        v_city = findViewById(R.id.v_city);
        tv_temp = findViewById(R.id.tv_temp);
        tv_humidity = findViewById(R.id.tv_humidity);
        tv_high_low_temp = findViewById(R.id.tv_high_low_temp);
        tv_weather_info = findViewById(R.id.tv_weather_info);
        tv_temp_unit = findViewById(R.id.tv_temp_unit);
        img_weather = findViewById(R.id.img_weather);

        rl_root = findViewById(R.id.rl_root);
        rl_root2 = findViewById(R.id.rl_root2);

        rl_close = findViewById(R.id.rl_close);
        iv_bg = findViewById(R.id.iv_bg);

        rl_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onWeatherWindowViewClickListener!=null){
                    onWeatherWindowViewClickListener.onWeatherWindowViewCloseClick();
                }
            }
        });

        // The blur needs rl_root's real width and height, so it waits for a layout pass, and post
        // defers the work until that pass ends. The listener stays registered, but once bitmap_bg
        // exists later passes do nothing, even if a later step of dealBackground threw.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(bitmap_bg ==null){
                            WeatherWindowView.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    dealBackground();
                                }
                            });
                        }
                    }
                });

    }

    /**
     * A null bean changes nothing, not even visibility; any other bean makes the card visible
     * before the location check.
     */
    public void setData(WeatherDataBean weatherDataBean) {
        if (weatherDataBean == null)
            return;

        setVisibility(VISIBLE);
        // With location services off the card shows placeholders instead of data.
        if (!GPSUtils.isOpen(getContext())) {
            resetEmptyDataView();
            return;
        }

        this.weatherDataBean = weatherDataBean;
        // When both names are present, cityEn is applied second and wins.
        if (weatherDataBean.location != null && (weatherDataBean.location.cityEn != null || weatherDataBean.location.city != null)) {
            if(!TextUtils.isEmpty(weatherDataBean.location.city)){
                tv_city.setText(weatherDataBean.location.city);
                // v_city is sized to the measured pixel width of the shown name; its parent must
                // be a LinearLayout or this cast throws ClassCastException.
                float f = tv_city.getPaint().measureText(weatherDataBean.location.city);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_city.getLayoutParams();
                layoutParams.width = (int) f;
                v_city.setLayoutParams(layoutParams);
            }

            if(!TextUtils.isEmpty(weatherDataBean.location.cityEn)){
                tv_city.setText(weatherDataBean.location.cityEn);
                float f = tv_city.getPaint().measureText(weatherDataBean.location.cityEn);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v_city.getLayoutParams();
                layoutParams.width = (int) f;
                v_city.setLayoutParams(layoutParams);
            }
        }

        if (weatherDataBean.observe != null) {
            if (weatherDataBean.observe.temperature != null) {
                // The bean carries Celsius; in Fahrenheit mode "23.6" becomes 23.6 * 9 / 5 + 32 =
                // 74.48, shown as 74 with °F.
                double temperature = Double.valueOf(weatherDataBean.observe.temperature);
                if(Content.temperatureUnitEnum== TemperatureUnitEnum.FAHRENHEIT) {
                    temperature = celsiusToFahrenheit(temperature);
                    tv_temp_unit.setText("°F");
                }else{
                    tv_temp_unit.setText("°C");
                }

                // Math.round rounds halves up, so 21.5 shows 22 and -0.5 shows 0.
                long round = Math.round(temperature);
                tv_temp.setText(round + "");
            }
            if (weatherDataBean.observe.wetness != null)
                tv_humidity.setText(weatherDataBean.observe.wetness);

            if (weatherDataBean.observe.weatherText != null)
                tv_weather_info.setText(weatherDataBean.observe.weatherText);
        }

        // Only the first day is used; a high of 30 and a low of 18 show as 30°C/18°C, or 86°F/64°F
        // in Fahrenheit mode (18 becomes 64.4).
        if (weatherDataBean.days != null && weatherDataBean.days.size() > 0) {
            double temperatureHigh = Double.valueOf(weatherDataBean.days.get(0).dayHighTemperature);
            double temperatureLow = Double.valueOf(weatherDataBean.days.get(0).nightLowTemperature);
            String unit = "°F";
            if(Content.temperatureUnitEnum==TemperatureUnitEnum.FAHRENHEIT) {
                temperatureHigh = celsiusToFahrenheit(temperatureHigh);
                temperatureLow = celsiusToFahrenheit(temperatureLow);
                unit = FAHRENHEIT;
            }else{
            unit = CELSIUS;
            }

            long roundHigh = Math.round(temperatureHigh);
            long roundLow = Math.round(temperatureLow);
            tv_high_low_temp.setText(roundHigh + unit + "/" + roundLow + unit);
        }

        if (weatherDataBean.observe != null && !TextUtils.isEmpty(weatherDataBean.observe.weatherStatusIcon)) {
            try {
                // Code 3 looks up drawable weather_icon_3 through Utils.getResId; code 0 keeps the
                // current icon, and a non-numeric code is logged and skipped.
                int status = Integer.valueOf(weatherDataBean.observe.weatherStatusIcon);
                if (status != 0) {
                    int resId = Utils.getResId("weather_icon_" + status, R.drawable.class);
                    img_weather.setBackgroundResource(resId);
                }

            } catch (Exception e) {
                Log.e("zxh", e.toString());
            }
        }
        // Each completed fill ends with the close area hidden; setRlCloseVisiable shows it again.
        setRlCloseInvisiable();
    }

    /**
     * The icon is left as it was, and the unit label is always °C whatever the unit setting.
     */
    private void resetEmptyDataView() {
        tv_city.setText("- -City");
        tv_temp.setText("- -");
        tv_humidity.setText("--");
        tv_weather_info.setText("- -  - -");
        tv_high_low_temp.setText("- -/- -");
        tv_temp_unit.setText("°C");
    }

    public void setDataError() {
        rl_close.setVisibility(INVISIBLE);
    }

    public void setRlCloseVisiable() {
        rl_close.setVisibility(VISIBLE);
    }

    public void setRlCloseInvisiable() {
        rl_close.setVisibility(INVISIBLE);
    }

    /**
     * Blurred background, null until dealBackground first creates the snapshot; the layout
     * listener only triggers a blur while it is null.
     */
    private Bitmap bitmap_bg;

    /**
     * Builds the card background from what lies behind it: snapshot HomeActivity.rl_root, crop,
     * round the corners, blur, and set the result on iv_bg.
     */
    private void dealBackground() {
        try {
            RenderScriptGaussianBlur help = new RenderScriptGaussianBlur(getContext());
            int width = rl_root.getWidth();
            int height = rl_root.getHeight();

            // Hidden while the home root is drawn so that, if the card sits inside that root, its
            // own contents stay out of the snapshot.
            rl_root.setVisibility(INVISIBLE);

            if(HomeActivity.rl_root==null)
                return;

            bitmap_bg = Bitmap.createBitmap(HomeActivity.rl_root.getWidth(), HomeActivity.rl_root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cas = new Canvas(bitmap_bg);

            HomeActivity.rl_root.draw(cas);

            // The crop takes rl_root's on-screen position as the offset into the snapshot and
            // rl_root's size; a rectangle reaching past the snapshot makes createBitmap throw,
            // which the catch below handles.
            int[] position = new int[2];
            rl_root.getLocationOnScreen(position); //获取在整个屏幕内的绝对坐标
            int x = position[0];
            int y = position[1];

            bitmap_bg = Bitmap.createBitmap(bitmap_bg, x, y, width, height,null,false);
            // Corner radius is 15 dp converted to pixels for the screen density.
            bitmap_bg = BitmapFillet.getRoundedCornerBitmap(bitmap_bg, DensityUtil.dip2px(getContext(), 15));
            bitmap_bg = help.blur(24, bitmap_bg);

            iv_bg.setBackground(new BitmapDrawable(getResources(), bitmap_bg));

            rl_root.setVisibility(VISIBLE);
            help.destory();
        } catch (Exception e) {
            Log.e("zxh", e.toString());
            rl_root.setVisibility(VISIBLE);
        }
    }

    public void setOnWeatherWindowViewClickListener(OnWeatherWindowViewClickListener onWeatherWindowViewClickListener) {
        this.onWeatherWindowViewClickListener = onWeatherWindowViewClickListener;
    }

    /**
     * The first method fires for a tap on the card, the second for a tap on the close area.
     */
    public interface OnWeatherWindowViewClickListener {
        void onWeatherWindowViewClick();
        void onWeatherWindowViewCloseClick();
    }

    /**
     * Example: 20 gives 20 * 9 / 5 + 32 = 68.
     */
    private double celsiusToFahrenheit(double tempInCelcius) {
       return (tempInCelcius * 9 / 5) + 32;
    }


}
