/*
 * Draws a ring-shaped seek bar and reports its position as progress = angle / 360 * maxProgress to
 * an OnSeekChangeListener. The coloured arc starts at startAngle and sweeps clockwise by angle
 * degrees, a rotated thumb bitmap sits at markPointX/markPointY, and a background bitmap is drawn
 * on top. Touches become a clockwise screen angle, are filtered to an upper drag zone, and are
 * turned by setAngle into an offset from startAngle; the seekTo methods instead move angle through
 * a Handler that reposts itself in 1 or 5 degree steps. setInDoorValue fixes startAngle and
 * belongs before the first measure, because onMeasure loads the bitmaps, derives centre, radii and
 * start points, and places the thumb once. isshunshizhen is shared by touch, handler and onDraw,
 * and a listener must be set before any touch or seek.
 */
package com.branoro.air.ui.view.dehumidifiercircularseekbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.branoro.air.ui.R;

/**
 * Angles follow the Canvas convention: 0 is the positive x axis (3 o'clock) and values grow
 * clockwise on screen, so 90 is straight down and 270 straight up.
 */
public class CircularSeekBar extends View {

    /**
     * 是否是顺时针，即目标值大于当前值
     */
    private boolean isshunshizhen = true;
    /**
     * doProgress calls it directly, so setSeekBarChangeListener must be called before any touch or
     * seek.
     */
    private OnSeekChangeListener mListener;
    /**
     * Both are set in onMeasure: outerRadius is the ring's centre line, and innerRadius only
     * bounds touches, so presses nearer the centre than it are ignored.
     */
    private float outerRadius, innerRadius;// 外、内圆半径
    private float cx, cy;// 进度条中心坐标
    /**
     * Always derived from angle as Math.round(angle / 360 * maxProgress); with maxProgress 100,
     * angle 90 gives 25 and angle 359 gives 100.
     */
    private int progress;// 进度
    /**
     * Sweep of the arc in whole degrees, measured clockwise from startAngle; touch and the case 0
     * sweep keep it within 0..360, while seekTo targets are used as given.
     */
    private int angle = 0;// 旋转角度
    /**
     * Pixel size of the background bitmap, set in onMeasure.
     */
    private int width, height;// 图片宽高
    /**
     * Centre of the thumb on the ring; the thumb bitmap's top-left is this point minus half the
     * bitmap's size.
     */
    private float markPointX, markPointY;// 滑块坐标
    private int maxProgress = 100;// 设置最大的进度
    /**
     * Decoded by initDrawable from onMeasure, so they exist only after the first measure pass.
     */
    private Bitmap progressMark, progressMarkPressed, circularbackground;// 圆圈，滑块图
    /**
     * True from ACTION_DOWN or ACTION_MOVE until ACTION_UP; chooses progressMarkPressed over
     * progressMark when the thumb is drawn.
     */
    private boolean IS_PRESSED = false;
    /**
     * Bounds of the ring circle passed to drawArc, set in onMeasure from cx, cy and outerRadius.
     */
    private RectF rect = new RectF();
    private Paint innerColor;
    private Context mContext;
    /**
     * Canvas angle where the arc starts, set through setInDoorValue; it stays 0 until that runs,
     * since the constructors only set indoorvalue.
     */
    private int startAngle;// 初始(起始)角度
    private float left, right, top, bottom;// 进度条圆圈所在方形左上右下坐标
    /**
     * Ring points for the current-value mark and the indoor mark, recomputed in onMeasure
     * according to the range of indoorvalue.
     */
    private float startPointX, startPointY;// 当前温度点坐标
    private float startPointX_indoor, startPointY_indoor;// 室内温度点坐标
    /**
     * Last finger angle in Canvas degrees, written on every accepted ACTION_DOWN or ACTION_MOVE.
     */
    float degrees = 0;
    /**
     * Top-left at which the indoor mark bitmap would sit, refreshed on each onDraw from
     * startPointX_indoor and startPointY_indoor.
     */
    float inDoorBitmapdx;
    float inDoorBitmapdy;
    /**
     * Lets onMeasure put the thumb at startAngle only on the first pass, so later measures keep a
     * dragged or animated position.
     */
    private boolean isFirst = true;
    private Bitmap indoorbitmap;
    /**
     * circleColor and circleRing2 share one colour and circleRing and circleColor2 the other, so
     * the clockwise and counterclockwise pairs swap which colour fills the arc and which fills the
     * rest of the ring.
     */
    private Paint circleColor = new Paint();
    private Paint circleRing;
    private Paint circleColor2;
    private Paint circleRing2;

    /**
     * Stroke width of all four ring paints, 22dp in pixels; at density 3 this is 66 px.
     */
    private float circlewith;
    /**
     * Created in the constructor with no Looper argument, so its messages run on the Looper of the
     * thread that builds the view.
     */
    private Handler mHandler;
    /**
     * Target angle for handler messages 2 and 3, set by the seekTo methods.
     */
    int doAngle;
    /**
     * Angle of the last finished drag or finished case 2 animation; message 1 steps back to it,
     * and message 0 uses it to choose between ending at 0 or at 360.
     */
    private int markerAngle;

    /**
     * Builds the four stroke paints and the animation handler; geometry and bitmaps wait for
     * onMeasure.
     */
    public CircularSeekBar(Context ctx) {
        super(ctx);
        circleColor.setColor(Color.parseColor("#85ffffff"));
        circleRing = new Paint();
        circleRing.setColor(Color.parseColor("#ff2fd864"));
        circleColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);

        circlewith = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());

        circleColor.setStrokeWidth(circlewith);
        circleRing.setStrokeWidth(circlewith);
        circleColor.setStyle(Paint.Style.STROKE);
        circleRing.setStyle(Paint.Style.STROKE);

        circleColor2 = new Paint();
        circleColor2.setColor(Color.parseColor("#ff2fd864"));
        circleRing2 = new Paint();
        circleRing2.setColor(Color.parseColor("#85ffffff"));
        circleRing2.setAntiAlias(true);
        circleRing2.setAntiAlias(true);

        circleColor2.setStrokeWidth(circlewith);
        circleRing2.setStrokeWidth(circlewith);
        circleColor2.setStyle(Paint.Style.STROKE);
        circleRing2.setStyle(Paint.Style.STROKE);
        // With this default, onMeasure takes the 35..49 branch if setInDoorValue is never called.
        indoorvalue = 35;
        // Message 3 moves angle once; messages 0, 1 and 2 move it one step and repost themselves
        // after 1 ms until they reach their target, and each step recomputes the thumb point and
        // reports progress.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    // Jumps straight to doAngle; both direction branches do the same work and
                    // report with isDebounce false.
                    case 3:
                        if (isshunshizhen) {
                            angle = doAngle;
                            // Since sin(θ + 90°) = cos θ and cos(θ + 90°) = −sin θ, this is (cx +
                            // R·cos θ, cy + R·sin θ), the ring point at Canvas angle θ =
                            // startAngle + angle; for example startAngle 234 with angle 36 puts
                            // the thumb at 270, straight above the centre.
                            markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                            markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                            progress = Math.round(((float) angle / (float) 360 * maxProgress));
                            doProgress(progress, false);
                            invalidate();
                        } else {
                            angle = doAngle;
                            markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                            markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                            progress = Math.round(((float) angle / (float) 360 * maxProgress));
                            doProgress(progress, false);
                            invalidate();
                        }
                        break;
                    // Steps one degree per message toward doAngle: from 30 to 33 it reports 31, 32
                    // and 33 with isDebounce false, and the next message, finding angle equal to
                    // doAngle, stores markerAngle and reports 33 again with true.
                    case 2:
                        if (isshunshizhen) {
                            if (angle != doAngle) {
                                if (doAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                // Reposting, rather than looping, keeps each step a separate
                                // message on the Looper.
                                mHandler.sendEmptyMessageDelayed(2, 1);
                            } else {
                                // Only this arrival branch stores markerAngle and reports a final
                                // value, so a finished animation counts like a finger lift.
                                markerAngle = angle;
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, true);
                                mHandler.removeMessages(2);
                            }
                            invalidate();
                        } else {
                            if (angle != doAngle) {
                                if (doAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(2, 1);
                            } else {
                                markerAngle = angle;
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, true);
                                mHandler.removeMessages(2);
                            }
                            invalidate();
                        }
                        break;
                    // Steps back one degree per message to markerAngle; unlike case 2 it reports
                    // false even on arrival.
                    case 1:
                        if (isshunshizhen) {
                            if (angle != markerAngle) {
                                if (markerAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(1, 1);
                            } else {
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(1);
                            }
                            invalidate();
                        } else {
                            if (angle != markerAngle) {
                                if (markerAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(1, 1);
                            } else {
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(1);
                            }
                            invalidate();
                        }
                        break;
                    // Clockwise, angle drops 5 degrees per message to 0; counterclockwise, it
                    // climbs to 360. From 12 clockwise it goes 7, then 2, then −3 clamped to 0,
                    // and the next message settles the result.
                    case 0:
                        if (isshunshizhen) {
                            if (angle != 0) {
                                angle = angle - 5;
                                if (angle < 0) {
                                    angle = 0;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(0, 1);
                            } else {
                                // The end state comes from markerAngle: past half a turn the arc
                                // is parked at 360 and counterclockwise, so onDraw fills the whole
                                // ring with the counterclockwise paints; otherwise it is parked at
                                // 0 and clockwise.
                                if (markerAngle > 180) {
                                    angle = 360;
                                    isshunshizhen = false;
                                } else {
                                    angle = 0;
                                    isshunshizhen = true;
                                }
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(0);
                            }
                            invalidate();
                        } else {
                            // Counterclockwise mirror of the branch above: angle climbs by 5 and
                            // is clamped at 360.
                            if (angle != 360) {
                                angle = angle + 5;
                                if (angle > 360) {
                                    angle = 360;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(0, 1);
                            } else {
                                if (markerAngle > 180) {
                                    angle = 360;
                                    isshunshizhen = false;
                                } else {
                                    angle = 0;
                                    isshunshizhen = true;
                                }
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(0);
                            }
                            invalidate();
                        }
                        break;
                }
            }
        };
        this.mContext = ctx;
    }

    /**
     * Same setup as the one-argument constructor; Android uses this form when inflating the view
     * from layout XML, and attrs is only passed on to View.
     */
    public CircularSeekBar(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        circleColor.setColor(Color.parseColor("#85ffffff"));
        circleRing = new Paint();
        circleRing.setColor(Color.parseColor("#ff2fd864"));
        circleColor.setAntiAlias(true);
        circleRing.setAntiAlias(true);

        circlewith = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());

        circleColor.setStrokeWidth(circlewith);
        circleRing.setStrokeWidth(circlewith);
        circleColor.setStyle(Paint.Style.STROKE);
        circleRing.setStyle(Paint.Style.STROKE);

        circleColor2 = new Paint();
        circleColor2.setColor(Color.parseColor("#ff2fd864"));
        circleRing2 = new Paint();
        circleRing2.setColor(Color.parseColor("#85ffffff"));
        circleRing2.setAntiAlias(true);
        circleRing2.setAntiAlias(true);

        circleColor2.setStrokeWidth(circlewith);
        circleRing2.setStrokeWidth(circlewith);
        circleColor2.setStyle(Paint.Style.STROKE);
        circleRing2.setStyle(Paint.Style.STROKE);
        indoorvalue = 35;
        // Same handler as the one built by the other constructor.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case 3:
                        if (isshunshizhen) {
                            angle = doAngle;
                            markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                            markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                            progress = Math.round(((float) angle / (float) 360 * maxProgress));
                            doProgress(progress, false);
                            invalidate();
                        } else {
                            angle = doAngle;
                            markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                            markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                            progress = Math.round(((float) angle / (float) 360 * maxProgress));
                            doProgress(progress, false);
                            invalidate();
                        }
                        break;
                    case 2:
                        if (isshunshizhen) {
                            if (angle != doAngle) {
                                if (doAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(2, 1);
                            } else {
                                markerAngle = angle;
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, true);
                                mHandler.removeMessages(2);
                            }
                            invalidate();
                        } else {
                            if (angle != doAngle) {
                                if (doAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(2, 1);
                            } else {
                                markerAngle = angle;
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, true);
                                mHandler.removeMessages(2);
                            }
                            invalidate();
                        }
                        break;
                    case 1:
                        if (isshunshizhen) {
                            if (angle != markerAngle) {
                                if (markerAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(1, 1);
                            } else {
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(1);
                            }
                            invalidate();
                        } else {
                            if (angle != markerAngle) {
                                if (markerAngle < angle) {
                                    angle--;
                                } else {
                                    angle++;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(1, 1);
                            } else {
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(1);
                            }
                            invalidate();
                        }
                        break;
                    case 0:
                        if (isshunshizhen) {
                            if (angle != 0) {
                                angle = angle - 5;
                                if (angle < 0) {
                                    angle = 0;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(0, 1);
                            } else {
                                if (markerAngle > 180) {
                                    angle = 360;
                                    isshunshizhen = false;
                                } else {
                                    angle = 0;
                                    isshunshizhen = true;
                                }
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(0);
                            }
                            invalidate();
                        } else {
                            if (angle != 360) {
                                angle = angle + 5;
                                if (angle > 360) {
                                    angle = 360;
                                }
                                markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + angle + 90)));
                                markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + angle + 90)));
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.sendEmptyMessageDelayed(0, 1);
                            } else {
                                if (markerAngle > 180) {
                                    angle = 360;
                                    isshunshizhen = false;
                                } else {
                                    angle = 0;
                                    isshunshizhen = true;
                                }
                                progress = Math.round(((float) angle / (float) 360 * maxProgress));
                                doProgress(progress, false);
                                mHandler.removeMessages(0);
                            }
                            invalidate();
                        }
                        break;
                }
            }
        };
        this.mContext = ctx;
    }

    // 设置起始角度
    private void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * 设置室内温度
     *
     * @param indoorvalue 当前（室内）温度，用来判断进度条的转动方向
     */
    public void setInDoorValue(int indoorvalue) {
        this.indoorvalue = indoorvalue;

        int startAngle;
        // For example, indoorvalue 40 gives 234, and 80 gives 378, which wraps to 18; the values
        // 35 and 85 land on 216 and 36, the two ends of the zone onTouchEvent lets the user drag.
        startAngle = Math.round(this.indoorvalue * 18.0F / 5.0F + 90.0F);// 温度每变化1度角度变化3.6°，从90°起算
        // Only values above 360 are wrapped, so indoorvalue 75 maps to 360, not 0.
        if (startAngle > 360) {
            startAngle = startAngle - 360;
        }
        // indoorvalueangle keeps a copy of this angle for placing the indoor mark in onMeasure.
        indoorvalueangle = startAngle;
        setStartAngle(startAngle);

    }

    /**
     * Read by onMeasure and setShunshizhen; the start points are only recomputed in onMeasure.
     */
    int indoorvalueangle;// 当前温度角度
    int indoorvalue;// 当前温度

    /**
     * 监听往复运动
     */
    public void setSeekBarChangeListener(OnSeekChangeListener l) {
        mListener = l;
    }

    /**
     * Finger angle of the last accepted ACTION_DOWN or ACTION_MOVE, kept for ACTION_UP; −99 means
     * none, and setAngle ignores that value.
     */
    private float xxxdegress = -99;

    /**
     * Starts the case 0 sweep of the arc back to 0 or 360.
     */
    public void seekTo0() {
        mHandler.sendEmptyMessage(0);
    }

    /**
     * Starts the case 1 return to markerAngle.
     */
    public void seekTo1() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Animates to angle one degree per message; targets above 180 run with the counterclockwise
     * paints.
     */
    public void seekToByAnim(int angle) {
        doAngle = angle;
        if (doAngle > 180) {
            isshunshizhen = false;
        } else {
            isshunshizhen = true;
        }
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Jumps to angle with a single message, choosing direction by the same 180 threshold as
     * seekToByAnim.
     */
    public void seekToByNoAnim(int angle) {
        doAngle = angle;
        if (doAngle > 180) {
            isshunshizhen = false;
        } else {
            isshunshizhen = true;
        }
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Jumps like the overload above but takes the direction from the caller instead of the 180
     * rule.
     */
    public void seekToByNoAnim(int angle, boolean isshunshizhen) {
        doAngle = angle;
        this.isshunshizhen = isshunshizhen;
        mHandler.sendEmptyMessage(3);
    }

    /**
     * Only changes which paint pair onDraw uses; no redraw is requested here.
     */
    public void setShunshizhen(boolean isshunshizhen) {
        this.isshunshizhen = isshunshizhen;
    }

    /**
     * @param degree 手指拖动范围的角度
     */
    public void setShunshizhen(float degree) {
        // For finger angles that pass onTouchEvent's filter (216..360 and 0..36), this branch
        // always resolves clockwise, since each such angle is at least 216 or below 90.
        if (indoorvalue < 35) {
            // 室内温度值小于35时，当前位置进度会与室内温度角度重合
            if ((degree >= 216) || (degree < 90)) {
                isshunshizhen = true;
            } else {
                isshunshizhen = false;
            }
        } else if (indoorvalue > 85) {
            // 室内温度值大于85时，当前位置进度会与室内温度角度重合
            if (degree > 36 && degree < 90) {
                // Accepted finger angles never fall between 36 and 90, so for indoorvalue above 85
                // a drag always turns counterclockwise.
                isshunshizhen = true;
            } else {
                isshunshizhen = false;
            }
        } else if (indoorvalue <= 50) {
            // indoorvalue 35..50 puts startAngle in 216..270: a finger at or past the start, or in
            // 0..36, runs clockwise, and one between 216 and the start runs back; with indoorvalue
            // 40 (startAngle 234), 300 is clockwise and 220 counterclockwise.
            if ((degree >= startAngle) || (degree < 90)) {
                isshunshizhen = true;
            } else {
                isshunshizhen = false;
            }
        } else if (indoorvalue < 75) {
            // 室内温度值小于75时，当前位置进度会与室内温度角度重合
            if ((degree <= startAngle) && (degree > 180)) {
                // Here indoorvalue is 51..74 and startAngle 274..356; only a finger above 180 and
                // not past the start turns counterclockwise.
                isshunshizhen = false;
            } else {
                isshunshizhen = true;
            }
        } else {
            // For indoorvalue 75..85, startAngle is 360 or wrapped to 4..36, so it and finger
            // angles below 90 are lifted a full turn to compare on one scale. With startAngle 18,
            // finger 30 becomes 390 ≥ 378 (clockwise), while 10 becomes 370 and 300 stays 300
            // (both counterclockwise); with 360, temp is 720 and every finger is counterclockwise.
            int temp = startAngle + 360;
            if (degree > 0 && degree < 90) {
                degree = degree + 360;
            }
            if (degree >= temp) {
                isshunshizhen = true;
            } else {
                isshunshizhen = false;
            }
        }
    }

    /**
     * When false, onTouchEvent swallows all touches; the seek methods still move the bar.
     */
    boolean isPowerOn = true;

    public void setPowerOnOrOff(boolean powerOnOrOff) {
        this.isPowerOn = powerOnOrOff;
    }

    /**
     * 初始化图片（圈圈，进度条，滑块）
     */
    private void initDrawable() {
        progressMark = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_regulation_bar2);
        progressMarkPressed = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_regulation_bar2);
        circularbackground = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.home_regulation_bar);
        indoorbitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ac_circular_mark_start);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // Bitmaps are decoded again on every measure pass; the sizes below all come from
            // circularbackground.
            initDrawable();
        } catch (Error | Exception e) {
        }
        width = circularbackground.getWidth();
        height = circularbackground.getHeight();
        int minSize = Math.min(width, height);
        cx = width / 2;// 圆心坐标
        cy = height / 2;// 圆心坐标
        // For example, a 600 px background at density 3 (25dp = 75 px) gives cx = cy = 300,
        // outerRadius 300 − 75 = 225 and innerRadius 150; minSize / 2 is integer division, so an
        // odd size drops half a pixel.
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());
        outerRadius = minSize / 2 - radius;// 设置外圆半径
        innerRadius = outerRadius - radius;// 设置内圆半径
        left = cx - outerRadius;
        right = cx + outerRadius;
        top = cy - outerRadius;
        bottom = cy + outerRadius;
        rect.set(left, top, right, bottom);

        Log.i("JUNE", "indoorvalue=" + indoorvalue);
        // Each branch resolves to points on the ring in Canvas coordinates; the formulas differ
        // only by quarter-turn identities, such as cx − R·sin(a − 90) = cx + R·cos a.
        if (indoorvalue < 25) {
            // 室内温度点
            startPointX_indoor = (float) (cx - outerRadius * Math.sin(Math.toRadians(indoorvalueangle - 90)));
            // Together with the line above, this is the ring point at Canvas angle
            // indoorvalueangle; below 35 that angle lies inside the arc that cannot be dragged.
            startPointY_indoor = (float) (cy + outerRadius * Math.cos(Math.toRadians(indoorvalueangle - 90)));
            // 当前温度点
            startPointX = (float) (cx - outerRadius * Math.cos(Math.toRadians(startAngle - 90)));
            // Here −R·cos(s − 90) = −R·sin s and −R·sin(s − 90) = R·cos s, so the current point
            // resolves to the ring point at Canvas angle startAngle + 90.
            startPointY = (float) (cy - outerRadius * Math.sin(Math.toRadians(startAngle - 90)));
        } else if (indoorvalue == 25) {
            // 室内温度点
            startPointX_indoor = cx - outerRadius;
            // indoorvalue 25 gives startAngle 180, the leftmost ring point.
            startPointY_indoor = cy;
            // 当前温度点
            startPointX = (float) (cx - outerRadius * Math.cos(Math.toRadians(startAngle - 90)));
            startPointY = (float) (cy - outerRadius * Math.sin(Math.toRadians(startAngle - 90)));
        } else if (indoorvalue < 35) {
            // 室内温度点
            startPointX_indoor = (float) (cx - outerRadius * Math.sin(Math.toRadians(indoorvalueangle - 90)));
            startPointY_indoor = (float) (cy + outerRadius * Math.cos(Math.toRadians(indoorvalueangle - 90)));//Y轴向上为负向
            // 当前温度点
            startPointX = (float) (cx - outerRadius * Math.cos(Math.toRadians(startAngle - 90)));
            startPointY = (float) (cy - outerRadius * Math.sin(Math.toRadians(startAngle - 90)));
        } else if (indoorvalue < 50) {
            // 室内温度点角度（180~270）
            startPointX = (float) (cx - outerRadius * Math.cos(Math.toRadians(startAngle - 180)));
            // cos(s − 180) = −cos s and sin(s − 180) = −sin s, so this is the ring point at
            // startAngle; from 35 up to 85 the indoor and current points coincide.
            startPointY = (float) (cy - outerRadius * Math.sin(Math.toRadians(startAngle - 180)));
            startPointX_indoor = startPointX;
            startPointY_indoor = startPointY;
        } else if (indoorvalue == 50) {
            // 室内温度点角度（270）
            startPointX = cx;
            // indoorvalue 50 gives startAngle 270, straight above the centre.
            startPointY = cy - outerRadius;
            startPointX_indoor = startPointX;
            startPointY_indoor = startPointY;
        } else if (indoorvalue < 75) {
            // 室内温度点角度（270~0）
            startPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle - 270)));
            // Also the ring point at startAngle, because R·sin(s − 270) = R·cos s and −R·cos(s −
            // 270) = R·sin s.
            startPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle - 270)));
            startPointX_indoor = startPointX;
            startPointY_indoor = startPointY;
        } else if (indoorvalue == 75) {
            // 室内温度点角度（0）
            startPointX = cx + outerRadius;
            // indoorvalue 75 gives startAngle 360, the rightmost ring point.
            startPointY = cy;
            startPointX_indoor = startPointX;
            startPointY_indoor = startPointY;
        } else if (indoorvalue <= 85) {
            // 室内温度点角度（0~90）
            startPointX = (float) (cx + outerRadius * Math.cos(Math.toRadians(startAngle)));
            // For 75 < indoorvalue ≤ 85, startAngle wraps into 4..36, just clockwise of 3 o'clock.
            startPointY = (float) (cy + outerRadius * Math.sin(Math.toRadians(startAngle)));
            startPointX_indoor = startPointX;
            startPointY_indoor = startPointY;
        } else if (indoorvalue < 100) {
            // 室内温度点角度（0~90）
            startPointX_indoor = (float) (cx + outerRadius * Math.cos(Math.toRadians(indoorvalueangle)));
            // Above 85 the indoor point leaves the drag zone; for example, 90 gives 414 − 360 =
            // 54.
            startPointY_indoor = (float) (cy + outerRadius * Math.sin(Math.toRadians(indoorvalueangle)));
            // 当前温度点
            startPointX = (float) (cx + outerRadius * Math.cos(Math.toRadians(startAngle)));
            startPointY = (float) (cy + outerRadius * Math.sin(Math.toRadians(startAngle)));
        } else if (indoorvalue == 100) {
            // 室内温度点角度（90）
            startPointX_indoor = cx;
            // indoorvalue 100 gives 450 − 360 = 90, straight below the centre.
            startPointY_indoor = cy + outerRadius;
            // 当前温度点
            startPointX = (float) (cx + outerRadius * Math.cos(Math.toRadians(startAngle)));
            startPointY = (float) (cy + outerRadius * Math.sin(Math.toRadians(startAngle)));
        }

        if (isFirst) {// 第一次进入
            isFirst = false;
            // Same ring-point formula as the handler uses, with angle 0, so the thumb starts where
            // the arc starts.
            markPointX = (float) (cx + outerRadius * Math.sin(Math.toRadians(startAngle + 90)));
            markPointY = (float) (cy - outerRadius * Math.cos(Math.toRadians(startAngle + 90)));
        }
        // Both specs use width, so the view is always a square as wide as the background bitmap,
        // whatever the parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("tag", "onSizeChanged--------");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With angle 0 only the full ring is drawn with circleRing; otherwise the ring and an arc
        // of angle degrees from startAngle use the paint pair matching isshunshizhen, and since
        // drawArc sweeps clockwise for a positive angle, 360 fills the whole ring.
        if (isshunshizhen) {
            if (angle == 0) {
                canvas.drawCircle(cx, cy, outerRadius, circleRing);
            } else {
                canvas.drawCircle(cx, cy, outerRadius, circleRing);// 画进度条背景
                canvas.drawArc(rect, startAngle, angle, false, circleColor);// 画自动调节区域弧
            }
        } else {
            if (angle == 0) {
                canvas.drawCircle(cx, cy, outerRadius, circleRing);
            } else {
                canvas.drawCircle(cx, cy, outerRadius, circleRing2);// 画进度条背景
                canvas.drawArc(rect, startAngle, angle, false, circleColor2);// 画自动调节区域弧
            }
        }
        float backGroundTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // Drawn after the ring and 10dp below the top, so the background bitmap covers the ring
        // wherever it is opaque.
        canvas.drawBitmap(circularbackground, 0, backGroundTop, null);// 画进度条背景

        // dx and dy are the thumb's top-left, read by drawMarkerAtProgress, so they must be set
        // before it runs.
        dx = getXFromAngle();
        dy = getYFromAngle();
        drawMarkerAtProgress(canvas);// 画进度滑块
        inDoorBitmapdx = getXOfInDoorBitmap();
        inDoorBitmapdy = getYOfInDoorBitmap();
    }

    private float dx, dy;

    /**
     * 画进度滑块
     *
     * @param canvas
     */
    private void drawMarkerAtProgress(Canvas canvas) {
        Matrix matrix = new Matrix();

        matrix.setTranslate(dx, dy);

        // preRotate applies the rotation in bitmap space before the translation, so the thumb
        // turns about its own centre by startAngle + angle + 90 and then moves to dx, dy, turning
        // one degree per degree of angle.
        matrix.preRotate(startAngle + angle + 90f, progressMarkPressed.getWidth() / 2.0f,
                progressMarkPressed.getHeight() / 2.0f);
        if (IS_PRESSED) {
            canvas.drawBitmap(progressMarkPressed, matrix, null);
        } else {
            canvas.drawBitmap(progressMark, matrix, null);
        }
    }

    private float getXFromAngle() {
        // Uses the wider of the two thumb bitmaps so both states share one anchor; size / 2 is
        // integer division.
        int size = Math.max(progressMark.getWidth(), progressMarkPressed.getWidth());
        return markPointX - size / 2;
    }

    private float getYFromAngle() {
        int size = Math.max(progressMark.getHeight(), progressMarkPressed.getHeight());
        return markPointY - size / 2;
    }

    private float getXOfInDoorBitmap() {
        // Offsets by half the indoor bitmap so that it is centred on startPointX_indoor.
        return startPointX_indoor - indoorbitmap.getWidth() / 2;
    }

    private float getYOfInDoorBitmap() {
        return startPointY_indoor - indoorbitmap.getHeight() / 2;
    }

    /**
     * Converts a finger angle into the clockwise sweep from startAngle, records it as markerAngle
     * and reports it. With startAngle 234, degrees 300 gives 66, and degrees 20 gives 360 − 214 =
     * 146, which is progress round(40.56) = 41 at maxProgress 100.
     */
    private void setAngle(int degrees, boolean up) {
        // −99 is the no-touch value of xxxdegress, so a lift without an accepted press changes
        // nothing.
        if (degrees == -99) {
            return;
        }
        if (degrees >= startAngle) {
            angle = degrees - startAngle;
        } else {
            angle = 360 - (startAngle - degrees);
        }
        markerAngle = angle;
        progress = Math.round(((float) angle / (float) 360 * maxProgress));
        doProgress(progress, up);
    }

    /**
     * Every progress report passes through here; isDebounce is true only on ACTION_UP and when a
     * case 2 animation arrives.
     */
    private void doProgress(int progress, boolean isDebounce) {
        this.progress = progress;
        mListener.onProgressChange(this, progress, isDebounce);
    }

    /**
     * Changes only circleRing, the ring colour for clockwise and zero-angle drawing.
     */
    public void setRingBackgroundColor(int color) {
        circleRing.setColor(color);
    }

    /**
     * Keeps the swapped pairing of the two paint pairs; like the other colour setters it does not
     * call invalidate, so the change appears at the next draw.
     */
    public void setPowerOffColor() {
        circleColor.setColor(Color.parseColor("#85ffffff"));
        circleRing.setColor(Color.parseColor("#ffb2b2b2"));

        circleColor2.setColor(Color.parseColor("#ffb2b2b2"));
        circleRing2.setColor(Color.parseColor("#85ffffff"));
    }

    /**
     * Restores the colours set in the constructors.
     */
    public void setPowerOpenColor() {
        circleColor.setColor(Color.parseColor("#85ffffff"));
        circleRing.setColor(Color.parseColor("#ff2fd864"));

        circleColor2.setColor(Color.parseColor("#ff2fd864"));
        circleRing2.setColor(Color.parseColor("#85ffffff"));
    }

    /**
     * Only the clockwise arc paint; circleColor2 keeps its colour.
     */
    public void setProgressColor(int color) {
        circleColor.setColor(color);
    }

    /**
     * Passed to setAngle as isDebounce and set true only in ACTION_UP.
     */
    boolean up = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float fx = event.getX();
        float fy = event.getY();

        // Returning true while powered off still claims the gesture, so the parent does not handle
        // it either.
        if (!isPowerOn) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                up = false;
                IS_PRESSED = true;
                // Presses inside innerRadius are ignored; in the 600 px example, that is any point
                // closer than 150 px to the centre.
                float dxx1 = (float) Math.pow((fx - cx), 2);
                float dyy1 = (float) Math.pow((fy - cy), 2);
                float d = (float) Math.sqrt(dxx1 + dyy1);
                if (d < innerRadius)// 不在圈圈内
                    return true;
                // atan2 gives a counterclockwise angle with y up, in −180..180; negatives become
                // their absolute value and positives become 360 minus themselves, giving a
                // clockwise Canvas angle. A point straight above the centre gives 90, which
                // becomes 270; a point straight below gives −90, which becomes 90.
                degrees = (float) Math.toDegrees(Math.atan2(cy - fy, fx - cx));// 手指拖动范围的角度
                if (degrees < 0) {
                    degrees = Math.abs(degrees);
                } else if (degrees > 0) {
                    degrees = 360 - degrees;
                }
                // Rejects the open range 36..216, the lower part of the ring through 90, so only
                // 216..360 and 0..36 can be dragged; those ends match indoorvalue 35 and 85.
                if ((degrees < 90 && degrees > 36) || (degrees < 216 && degrees >= 90)) {
                    return true;// 该角度范围内不能拖动
                }

                xxxdegress = degrees;
                // Direction depends on where the finger lies relative to startAngle and on
                // indoorvalue.
                setShunshizhen(degrees);

                // atan2(fx − cx, cy − fy) is a bearing from 12 o'clock; subtracting π/2 makes cos
                // and sin the finger's unit direction, so the thumb is the finger projected
                // radially onto the ring at outerRadius.
                markPointX = (float) (cx + outerRadius * Math.cos(Math.atan2(fx - cx, cy - fy) - Math.PI / 2));
                markPointY = (float) (cy + outerRadius * Math.sin(Math.atan2(fx - cx, cy - fy) - Math.PI / 2));
                setAngle(Math.round(degrees), up);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                up = false;
                IS_PRESSED = true;
                // Same steps as ACTION_DOWN, so a drag into the blocked arc freezes the thumb at
                // the last accepted angle.
                float dxx = (float) Math.pow((fx - cx), 2);
                float dyy = (float) Math.pow((fy - cy), 2);
                float r = (float) Math.sqrt(dxx + dyy);
                if (r < innerRadius)// 不在圈圈内
                    return true;
                degrees = (float) Math.toDegrees(Math.atan2(cy - fy, fx - cx));// 手指拖动范围的角度
                if (degrees < 0) {
                    degrees = Math.abs(degrees);
                } else if (degrees > 0) {
                    degrees = 360 - degrees;
                }
                if ((degrees < 90 && degrees > 36) || (degrees < 216 && degrees >= 90)) {
                    return true;// 该角度范围内不能拖动
                }
                xxxdegress = degrees;
                setShunshizhen(degrees);
                markPointX = (float) (cx + outerRadius * Math.cos(Math.atan2(fx - cx, cy - fy) - Math.PI / 2));
                markPointY = (float) (cy + outerRadius * Math.sin(Math.atan2(fx - cx, cy - fy) - Math.PI / 2));
                setAngle(Math.round(degrees), up);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                up = true;
                IS_PRESSED = false;
                // Reports the last accepted angle again, with isDebounce true as the final value,
                // then clears it to −99.
                setAngle(Math.round(xxxdegress), up);
                xxxdegress = -99;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Called for every drag step and every animation step, not only for final values.
     */
    public interface OnSeekChangeListener {
        /**
         * 进度条往复运动
         *
         * @param seekBar
         * @param progress   当前角度对应的进度值
         * @param isDebounce 是否为手势抬起或动画结束时的最终值
         */
        void onProgressChange(CircularSeekBar seekBar, int progress, boolean isDebounce);
    }

}
