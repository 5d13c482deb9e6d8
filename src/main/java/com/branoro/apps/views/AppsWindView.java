/*
 * Animates two translucent white waves that fill the view from a moving curve down to its bottom
 * edge. startAutoPlay runs a Timer that advances the phase angle and, on power-on, raises and then
 * lowers the waves through currentWave. Each tick posts a message whose handler invalidates the
 * view, and onDraw repaints from those fields. stopAutoPlay cancels the timer and, on power-off,
 * runs the same rise and fall on its own thread.
 */
package com.branoro.apps.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.branoro.apps.utility.AppsLog;

import java.util.Timer;
import java.util.TimerTask;

public class AppsWindView extends View implements Runnable {
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	private int speed = 10;
	private Timer timer;
	private TimerTask timerTask;
	private boolean isRun = false;
	private int angle = 0;
	private int currentWave = 0;
	/**
	 * This is the peak lift in pixels. At the default 10 ms period, one rise and fall takes about
	 * 120 ticks.
	 */
	private int maxCurrentWav = 60;
	/**
	 * True while a power-on cycle is still to run. startAutoPlay's cycle sets it false when it
	 * ends, and stopAutoPlay's power-off cycle sets it true again.
	 */
	private boolean flag = true;
	private boolean up = true;

	public AppsWindView(Context context) {
		super(context);
	}

	public AppsWindView(Context con, AttributeSet attr) {
		super(con, attr);
	}

	public AppsWindView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		int height = this.getHeight();
		int width = this.getWidth();
		paint1.setColor(Color.parseColor("#4fffffff"));
		paint2.setColor(Color.parseColor("#3fffffff"));

		for (int i = 0; i < width; ++i) {
			double dd = 0;
			double dx = 0;
			if (this.isRun) {
				// The argument grows by π/720 per column, so one full period spans 1440 columns.
				// dd ranges from -10 to 30 and dx from 0 to 40, and the opposite signs on angle
				// move the two waves in opposite directions.
				dd = 20 * Math.cos(((double) i - angle) * Math.PI / 720) + 10;
				dx = 20 * Math.sin(((double) i + angle) * Math.PI / 720) + 20;
			} else {
				dd = 20 * Math.cos(((double) i - angle) * Math.PI / 720) + 10;
				dx = 20 * Math.sin(((double) i + angle) * Math.PI / 720) + 20;
			}
			// Each one-pixel line runs from the curve, at height/3 minus the lift, down to the
			// bottom edge. For example, height 300, dd 30 and currentWave 60 give a top of 70.
			canvas.drawLine((float) i,
					(int) (dd + (height / 3) - currentWave), (float) (i + 1),
					(float) height, paint1);
			canvas.drawLine((float) i,
					(int) (dx + (height / 3) - currentWave), (float) (i + 1),
					(float) height, paint2);
		}
	}

	public void startAutoPlay(final boolean IsPowerOn) {
		// Any running timer is cancelled first, so two tasks never advance angle together. Passing
		// false skips the power-off thread.
		this.stopAutoPlay(false);
		this.isRun = true;
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				if (IsPowerOn && flag) {
					if (currentWave < maxCurrentWav && up) {

						currentWave++;

					} else {
						up = false;
						// Starting from 0, the value rises to 60 and then falls. At 0, flag turns
						// false and the decrement leaves -1, so the lift stops until a power-off
						// cycle runs.
						if (currentWave <= 0) {
							flag = false;
							up = true;
						}
						currentWave--;
					}
				}
				angle++;
				// 1440 is one full period of the wave functions in onDraw, so wrapping here keeps
				// the picture continuous.
				if (angle == 1440) {
					angle = 0;
				}
				// The timer runs off the UI thread, and this message moves the redraw onto the
				// handler's thread.
				handler.sendMessage(new Message());
			}
		};
		// speed is read here, so setSpeed only takes effect on the next startAutoPlay.
		timer.scheduleAtFixedRate(timerTask, 0, speed);
	}

	public void setSpeed(int timer) {
		this.speed = timer;
	}

	public void stopAutoPlay(final boolean IsPowerOff) {
		if (IsPowerOff) {
			// This runs only after a power-on cycle has finished. The loop repeats the rise and
			// fall every 10 ms until currentWave returns to 0 and flag is true.
			if (!flag) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (!flag) {
							AppsLog.e("IsPowerOff", "|"
									+ (IsPowerOff && flag));
							if (currentWave < maxCurrentWav && up) {
								AppsLog.e("currentWave", "|" + currentWave);
								currentWave++;
							} else {
								up = false;
								AppsLog.e("currentWave", "|" + currentWave);
								if (currentWave <= 0) {
									flag = true;
									up = true;
								}
								currentWave--;
							}
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendMessage(new Message());
						}

					}
				}).start();
			}
		}
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
		this.isRun = false;
	}

	/**
	 * The no-argument constructor binds the handler to the thread that builds the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppsWindView.this.invalidate();
		}
	};

	@Override
	public void run() {

	}

	/**
	 * Sets the lift directly, and a running cycle keeps counting from this value.
	 */
	public void setCurrentWave(int currentWave) {
		this.currentWave = currentWave;
	}

}
