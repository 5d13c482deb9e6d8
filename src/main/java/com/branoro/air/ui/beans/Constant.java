/*
 * Keeps screen metrics and shared keys as static state, and scales sizes from a 750 by 1334 px
 * design to the real screen. initMetrics must run first to load the real size and the bar heights.
 * Until it does, the sizes equal the design, so scaling returns its input.
 */
package com.branoro.air.ui.beans;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class Constant {
    public static final String APPLIANCE_ID = "applianceId";
    public static final String FAMILY_ID = "familyId";
    public static final String USER_ID = "userId";
    public static String sDateFormat = "yyyy年MM月dd日";

    public static final int REQUEST_CHOOSE_PORTRAIT = 1101;
    public static final int REQUEST_CROP_PORTRAIT = 1102;

    public static final int S_DEFAULT_WIDTH = 750;// 设计图的屏宽 单位为px
    public static final int S_DEFAULT_HEIGHT = 1334;// 设计图的屏高 单位为px

    public static int sRealWidth = 750;// 当前屏幕宽
    public static int sRealHeight = 1334;// 当前屏幕高

    public static float sScaleX = 1;
    public static float sScaleY = 1;

    public static int sStatusBarHeight;
    public static int sNavBarHeight;

    public static Typeface sTypeface;
    public static Typeface sTypefaceNum;
    public static Typeface sTypefaceTime;
    public static Typeface sTypefaceCharacters;

    public static boolean mIsFullScreen;

    /**
     * Scales by width in int math before the float conversion, so the fraction is dropped. On a
     * 1080 px wide screen, 101 becomes 101*1080/750 = 145, not 145.44.
     */
    public static float toPixf(int pxInDefaultDesign) {
        return pxInDefaultDesign * sRealWidth / S_DEFAULT_WIDTH;
    }

    public static int toPix(int pxInDefaultDesign) {
        return (int) (toPixf(pxInDefaultDesign));
    }

    public static int toPix(boolean isByWidth, int pxInDefaultDesign) {
        return isByWidth ? toPix(pxInDefaultDesign) : toPixByHeight(pxInDefaultDesign);
    }

    public static int toPixByHeight(int pxInDefaultDesign) {
        return (int) (toPixByHeightf(pxInDefaultDesign));
    }

    /**
     * Works like toPixf but by height: 100 on a real height of 1920 gives 100*1920/1334 = 143.
     */
    public static float toPixByHeightf(int pxInDefaultDesign) {
        return pxInDefaultDesign * sRealHeight / S_DEFAULT_HEIGHT;
    }

    /**
     * The nav bar height is read before the status bar is subtracted, because it is measured
     * against the full window height. Afterwards sRealHeight is the height below the status bar.
     */
    public static void initMetrics(Context cxt) {
        DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
        Constant.sRealWidth = dm.widthPixels;
        Constant.sRealHeight = dm.heightPixels;
        getStatusBarHeight(cxt);
        getNavBarHeight(cxt);
        Constant.sRealHeight -= Constant.sStatusBarHeight;
    }

    /**
     * Only a positive height is cached. If the reflective lookup of the internal dimen fails, the
     * value stays 0 and the next call tries again.
     */
    public static int getStatusBarHeight(Context context) {
        if (sStatusBarHeight > 0) {
            return sStatusBarHeight;
        }
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            sStatusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sStatusBarHeight;
    }

    public static int getNavBarHeight(Context context) {
        if (sNavBarHeight > 0) {
            return sNavBarHeight;
        }
        if (context != null) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();
            try {
                Class<?> c = Class.forName("android.view.Display");
                Point realSize = new Point();
                Method method = c.getMethod("getRealSize", Point.class);
                method.invoke(d, realSize);
                // A real height of 2340 with 2160 usable gives 180.
                sNavBarHeight = realSize.y - sRealHeight;
            } catch (Exception e) {
                // A failed reflection call stores 0, while a null context leaves the stored value
                // as it is.
                sNavBarHeight = 0;
            }
        }
        return sNavBarHeight;
    }

    /**
     * In full screen the status bar area counts as screen, so it is added back to sRealHeight.
     */
    public static final int getScreenHeight() {
        return getTopMargin() + sRealHeight;
    }

    public static int getTopMargin() {
        return mIsFullScreen ? sStatusBarHeight : 0;
    }

    //是否需要重新登录
    public static boolean isRelogIn = true;
}
