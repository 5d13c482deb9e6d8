/*
 * Draws three ring outlines over the image that keep growing from a minimum to a maximum radius
 * and fade out as they grow, like a ripple. Each ring's radius is a field driven by its own
 * ObjectAnimator, and every update triggers a redraw. The animators run together with staggered
 * start delays, so the rings are spaced apart. onDraw paints the rings only between
 * startAnimatorSet and stopAnimatorSet.
 */
package com.branoro.air.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.branoro.air.ui.R;

/**
 * 假水波纹，圆圈动画效果
 */
public class CircleWaveView extends ImageView {

    private float centerX;//圆的X坐标
    private float centerY;//圆的Y坐标
    private float minRadius;//圆圈动画最小半径
    private float maxRadius;//圆圈动画最大半径
    private Paint paintWave;//圆圈画笔
    private float lineWidth;//圆圈线宽

    public static final int ANIMATOR_TIME = 900;//一次动画时长
    private boolean isAnimation = false;
    private float floatRadius1;//变化值
    private float floatRadius2;//变化值
    private float floatRadius3;//变化值
    private AnimatorSet animatorSet;

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The radii are half of the two dimensions: rings start at 80dp and end at 102.5dp.
        minRadius = getResources().getDimension(R.dimen.height_160dp)/2;
        lineWidth = getResources().getDimension(R.dimen.height_1dp);
        maxRadius = getResources().getDimension(R.dimen.height_205dp)/2;
        paintWave = new Paint();
        paintWave.setColor(getResources().getColor(R.color.air_device_ac));
        paintWave.setAntiAlias(true);
        paintWave.setStyle(Paint.Style.STROKE);
        paintWave.setStrokeWidth(lineWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {//获取View大小
        super.onSizeChanged(w, h, oldw, oldh);
        // The rings are centered on the view, which is recomputed whenever the view size changes.
        centerX = w / 2f;
        centerY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {//绘制动画
        super.onDraw(canvas);
        if (isAnimation) {
            drawCircle(floatRadius1, canvas);
            drawCircle(floatRadius2, canvas);
            drawCircle(floatRadius3, canvas);
        }
    }

    private void drawCircle(float radius, Canvas canvas) {
        // Opacity falls linearly to zero at maxRadius. With the 160dp/205dp dimensions, a ring at
        // minRadius gets 255 × (1 − 80/102.5) ≈ 55. At maxRadius alpha is 0, so nothing is drawn.
        int alpha = (int) (255 * (1 - radius/maxRadius));
        if (alpha <= 0) {
            return;
        }
        paintWave.setAlpha(alpha);
        canvas.drawCircle(centerX, centerY, radius, paintWave);
    }

    /**
     * ObjectAnimator finds these setters by property name ("floatRadius1" → setFloatRadius1), so
     * renaming them would stop the animation.
     */
    public void setFloatRadius1(float floatRadius) {//由属性动画调用，更新半径并重绘
        this.floatRadius1 = floatRadius;
        invalidate();
    }
    public void setFloatRadius2(float floatRadius) {
        this.floatRadius2 = floatRadius;
        invalidate();
    }
    public void setFloatRadius3(float floatRadius) {
        this.floatRadius3 = floatRadius;
        invalidate();
    }
    public void setWaveColor(int color) {
        this.paintWave.setColor(color);
    }

    /**
     * 开始动画
     */
    public void startAnimatorSet() {
        // The set is built once and reused, so the radii it animates between are fixed at the
        // values from the first start.
        if (animatorSet == null) {
            ObjectAnimator anim1 = createAnim("floatRadius1", 0);
            // Delays of 0, 300 and 600 ms inside the 900 ms cycle place the three rings a third of
            // a cycle apart.
            ObjectAnimator anim2 = createAnim("floatRadius2", 300);
            ObjectAnimator anim3 = createAnim("floatRadius3", 600);
            animatorSet = new AnimatorSet();
            animatorSet.playTogether(anim1, anim2, anim3);//同时播放
        }
        isAnimation = true;
        animatorSet.start();
    }

    private ObjectAnimator createAnim(String propertyName, long delay) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, propertyName, minRadius, maxRadius);//传入属性
        anim.setDuration(ANIMATOR_TIME);
        anim.setInterpolator(new LinearInterpolator());
        // Each ring restarts from minRadius forever, so the animation only stops through
        // stopAnimatorSet.
        anim.setRepeatCount(ValueAnimator.INFINITE);
        anim.setRepeatMode(ValueAnimator.RESTART);
        anim.setStartDelay(delay);
        return anim;
    }

    /**
     * 停止动画
     */
    public void stopAnimatorSet() {
        if (animatorSet != null) {
            // Ending the set and clearing the flag makes onDraw stop painting rings on the next
            // redraw.
            animatorSet.end();
            isAnimation = false;
        }
    }
}
