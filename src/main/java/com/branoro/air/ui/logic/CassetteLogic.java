/*
 * Translates air-conditioner control actions from the UI into device commands and routes each
 * reply back to the screen through an Android Handler. Button actions first set fields on a
 * caller-owned DeviceStatus, mostly deciding from the last known state in Content.currstatus and
 * the capability flags in Content.funcs and Content.currFuncs. They then send it either as a full
 * status frame (sendCommend/sendCommend1, which build bytes in createCommand/createCommand1) or as
 * a short B0 command (sendB0commend). Every send shows one shared loading dialog that the reply
 * callback dismisses. Sleep-curve start and stop go through separate server calls whose JSON
 * errCode decides whether the local sleep flag, the toggle button and the label list change.
 */
package com.branoro.air.ui.logic;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.branoro.air.ui.R;
import com.branoro.air.ui.activity.AirConditionActivity;
import com.branoro.air.ui.activity.FunctionActivity;
import com.branoro.air.ui.model.PictureModel;
import com.branoro.air.ui.tools.ActionSheetDialog;
import com.branoro.air.ui.tools.AppUtil;
import com.branoro.air.ui.tools.Constant;
import com.branoro.air.ui.tools.SharedPreferencesTool;
import com.branoro.air.ui.tools.StringUtils;
import com.branoro.air.ui.tools.Utils;
import com.branoro.api.BusinessApi;
import com.branoro.api.command.DeviceStatus;
import com.branoro.api.command.FactoryDataBody;
import com.branoro.api.handler.ResponseHandler;
import com.branoro.api.interfaces.CommandB0Response;
import com.branoro.api.interfaces.CommandC0Response;
import com.branoro.api.model.CurveSleep;
import com.branoro.bean.BaseMessage;
import com.branoro.bean.base.DeviceBean;
import com.branoro.cons.Content;
import com.branoro.util.TemperatureUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CassetteLogic {
    /**
     * Message code for a toast request; the message's obj is the String to show, as posted by
     * adjustTemp and the sleep-curve callbacks.
     */
    public final static int TOAST_MESSAGE = 2;
    private final static int DEVICE_RESULT = 1;
    /**
     * Handler code for a successful full-status reply while speedBoolean is false;
     * DEVICE_RESULT_40_FEEL is used instead when it is true.
     */
    private final static int DEVICE_RESULT_40 = 5;//控制命令设置回复
    /**
     * Handler code for a B0 reply whose payload is not a DeviceStatus; DeviceStatus payloads are
     * stored in Content.currstatus and never posted.
     */
    private final static int DEVICE_RESULT_B1_2 = 4;//b1回复
    /**
     * Handler code for any failed send; obj carries the BaseMessage from the error callback.
     */
    private final static int RETURN_FAIL = 0;
    private final static int DEVICE_RESULT_40_FEEL = 11;//02xd风感
    /**
     * Singleton API used by the send methods; the sleep-curve and privacy calls fetch
     * BusinessApi.getInstance() directly instead.
     */
    private BusinessApi bapi = BusinessApi.getInstance();
    /**
     * Static, so at most one loading dialog exists across all CassetteLogic instances;
     * showLoadDialog replaces it and getTipsDialog exposes it to callers.
     */
    private static TipsDialog tipsDialog;
    boolean isOpen = false;

    /**
     * context is used both for resources and for instanceof checks against AirConditionActivity
     * and FunctionActivity, which change how commands are built and how replies refresh the
     * screen.
     */
    public CassetteLogic(Context context, Handler handler, Activity activity) {
        this.handler = handler;
        this.context = context;
        utils = new Utils(activity);
    }

    private Handler handler;
    private Context context;
    Utils utils = null;

    public static TipsDialog getTipsDialog() {
        return tipsDialog;
    }


    /**
     * Builds the control-panel buttons in display order: power, mode and wind are always present,
     * and each later button is added only when its Content.currFuncs flag is set. When currFuncs
     * is null, only those first three come back. ECO appears for either eco or special_eco, turbo
     * for either strongHot or strongCool, and the light button when lightType is nonzero.
     */
    public List<PictureModel> showButtons() {
        List<PictureModel> picList = new ArrayList<PictureModel>();

        PictureModel power = new PictureModel();
        power.imageId = R.drawable.ac_control_power;
        power.title = context.getResources().getString(R.string.power);

        PictureModel mode = new PictureModel();
        mode.imageId = R.drawable.ac_control_mode;
        mode.title = context.getResources().getString(R.string.mode);

        PictureModel wind = new PictureModel();
        wind.imageId = R.drawable.ac_control_wind;
        wind.title = context.getResources().getString(R.string.wind);

        PictureModel natural = new PictureModel();
        natural.imageId = R.drawable.ac_control_naturalflow;
        natural.title = context.getResources().getString(R.string.naturalflow);

        PictureModel swing_leftright = new PictureModel();
        swing_leftright.imageId = R.drawable.ac_control_swing;
        swing_leftright.title = context.getResources().getString(R.string.swing);

        PictureModel swing_updown = new PictureModel();
        swing_updown.imageId = R.drawable.ac_control_luffing;
        swing_updown.title = context.getResources().getString(R.string.luffing);

        PictureModel eco = new PictureModel();
        eco.imageId = R.drawable.ac_control_eco;
        eco.title = context.getResources().getString(R.string.eco);

        PictureModel sleep = new PictureModel();
        sleep.imageId = R.drawable.ac_control_sleep;
        sleep.title = context.getResources().getString(R.string.sleep);

        PictureModel turbo = new PictureModel();
        turbo.imageId = R.drawable.ac_control_turbo;
        turbo.title = context.getResources().getString(R.string.turbo);

        PictureModel eight_heat = new PictureModel();
        eight_heat.imageId = R.drawable.ac_control_8heat;
        eight_heat.title = context.getResources().getString(R.string.heat_8);

        PictureModel cleanHumidity = new PictureModel();
        cleanHumidity.imageId = R.drawable.ac_control_dry;
        cleanHumidity.title = context.getResources().getString(R.string.personality_pumping);

        PictureModel blowingClose = new PictureModel();
        blowingClose.imageId = R.drawable.button_wind_blowing;
        blowingClose.title = context.getString(R.string.blowingPeople);

        PictureModel blowingOpen = new PictureModel();
        blowingOpen.imageId = R.drawable.button_wind_avoid;
        blowingOpen.title = context.getString(R.string.avoidPeople);

        PictureModel light = new PictureModel();
        light.imageId = R.drawable.ac_menu_light;
        light.title = context.getString(R.string.LED);

        PictureModel selfclean = new PictureModel();
        selfclean.imageId = R.drawable.ac_control_self_clean;
        selfclean.title = context.getResources().getString(R.string.self_clean);

        PictureModel breeze_away = new PictureModel();
        breeze_away.imageId = R.drawable.ac_control_bleezeaway;
        breeze_away.title = context.getResources().getString(R.string.breeze_away);

        // Shares the breeze_away title with the breeze button, so only the icon tells the two
        // apart.
        PictureModel onekeynowind = new PictureModel();
        onekeynowind.imageId = R.drawable.ac_control_bleezeaway_onekey;
        onekeynowind.title = context.getResources().getString(R.string.breeze_away);

        PictureModel buzzer = new PictureModel();
        buzzer.imageId = R.drawable.ac_menu_beep;
        buzzer.title = context.getString(R.string.Beep);

        picList.add(power);
        picList.add(mode);
        picList.add(wind);
        if (Content.currFuncs != null && Content.currFuncs.hasBreeze) {
            picList.add(breeze_away);
        }
        if (Content.currFuncs != null && Content.currFuncs.hasNoWindFeel) {
            picList.add(natural);
        }
        if (Content.currFuncs != null && Content.currFuncs.leftrightFan) {
            picList.add(swing_leftright);
        }
        if (Content.currFuncs != null && Content.currFuncs.updownFan) {
            picList.add(swing_updown);
        }
        if (Content.currFuncs != null && (Content.currFuncs.eco || Content.currFuncs.special_eco)) {
            picList.add(eco);
        }
        if (Content.currFuncs != null && (Content.currFuncs.strongHot || Content.currFuncs.strongCool)) {
            picList.add(turbo);
        }
        if (Content.currFuncs != null && Content.currFuncs.eightHot) {
            picList.add(eight_heat);
        }
        if (Content.currFuncs != null && Content.currFuncs.hasHandClearHumidity) {
            picList.add(cleanHumidity);
        }
        if (Content.currFuncs != null && Content.currFuncs.hasBlowingPeople) {
            picList.add(blowingClose);
        }
        if (Content.currFuncs != null && Content.currFuncs.hasAvoidPeople) {
            picList.add(blowingOpen);
        }
        if (Content.currFuncs != null && Content.currFuncs.lightType != 0) {
            picList.add(light);
        }
        if (Content.currFuncs != null && Content.currFuncs.hasBuzzer) {
            picList.add(buzzer);
        }

        // Self-clean is appended after the buzzer, and one-key after that, so these two always end
        // the list when present.
        if (Content.currFuncs != null && Content.currFuncs.hasSelfClean) {
            picList.add(selfclean);
        }
        if (Content.currFuncs != null && Content.currFuncs.hasOneKeyNoWindOnMe) {
            picList.add(onekeynowind);
        }
        return picList;
    }

    /**
     * Toggles power based on Content.currstatus, not on mStatusParameter. For example, if
     * currstatus.powerStatus is 1, the frame is sent with power 0 and with eco and turbo cleared.
     * Nothing is sent while currstatus is null.
     */
    public void switchDevice(DeviceStatus mStatusParameter) {
        speedBoolean = false;
        if (Content.currstatus != null) {
            if (Content.currstatus.powerStatus == 1) {
                mStatusParameter.powerStatus = 0;//关
                mStatusParameter.eco = 0;//关
                mStatusParameter.turbo = 0;//关

            } else {
                mStatusParameter.powerStatus = 1;//开
                // Powering on in mode 4 (the HEAT entry in adjustMode) sets the ptc assist flag to
                // match Content.funcs.dianfure; the same rule lives in setMode and dianfure.
                if (Content.currstatus.mode == 4) {
                    if (Content.funcs.dianfure) {
                        mStatusParameter.ptcAssis = 1;
                    } else {
                        mStatusParameter.ptcAssis = 0;
                    }
                }

            }
            // Eight_Hot is cleared on both the on and the off path before sending.
            mStatusParameter.Eight_Hot = 0;
            sendCommend(mStatusParameter);
        }

    }

    /**
     * status_b is the flag adjustECO logs as isPowerOff; the picker opens only when that flag is
     * false and a device status is known. The three items send B0 values 2, 3 and 4 through
     * setBreeze, and cancel sends 1 and also dismisses the sheet.
     */
    public void adjustBreeze(boolean status_b) {
        if (Content.currstatus != null && !status_b) {
            //弹出选择
            final ActionSheetDialog dialog = new ActionSheetDialog(context)
                    .builder()
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            dialog.addSheetItem(context.getResources().getString(R.string.breeze_away), ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            setBreeze((byte) 2);
                        }
                    });

            dialog.addSheetItem(context.getResources().getString(R.string.breeze_mild), ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            setBreeze((byte) 3);
                        }
                    });


            dialog.addSheetItem(context.getResources().getString(R.string.breeze_less), ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            setBreeze((byte) 4);
                        }
                    });


            dialog.addCancelListener(v -> {
                setBreeze((byte) 1);
                dialog.dismiss();
            });
            dialog.show();

        }
    }

    /**
     * Offers only the modes whose Content.funcs flag is set, except FAN, which is always listed. A
     * click on the mode already in mStatusParameter does nothing. Otherwise cmi (when not null) is
     * told the new mode before setMode sends it, so listeners see the change before the reply.
     * Mode codes here are 1 AUTO, 2 COOL, 3 DRY, 4 HEAT, 5 FAN.
     */
    public void adjustMode(boolean status_b, DeviceStatus mStatusParameter, ChangeModeInterface cmi) {
        if (Content.currstatus != null && !status_b) {
            final ActionSheetDialog dialog = new ActionSheetDialog(context)
                    .builder()
                    .setTitle(context.getResources().getString(R.string.mode), R.color.black)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false);
            if (Content.funcs.auto) {
                dialog.addSheetItem(context.getResources().getString(R.string.AUTO), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Each click re-checks the capability flag that gated the item,
                                // showing the matching not-supported toast if it is now false.
                                if (Content.funcs != null && !Content.funcs.auto) {
                                    Toast.makeText(context, R.string.auto_mode_is_not_supported_at_this_device, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mStatusParameter.mode != 1) {
                                        if (cmi != null) {
                                            cmi.onChanged(1);
                                        }
                                        setMode(mStatusParameter, (byte) 1);
                                    }

                                }
                            }
                        });
            }
            if (Content.funcs.cool) {
                dialog.addSheetItem(context.getResources().getString(R.string.COOL), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Content.funcs != null && !Content.funcs.cool) {
                                    Toast.makeText(context, R.string.Cool_mode_is_not_supported_at_this_device, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mStatusParameter.mode != 2) {
                                        if (cmi != null) {
                                            cmi.onChanged(2);
                                        }
                                        setMode(mStatusParameter, (byte) 2);
                                    }
                                }
                            }
                        });
            }
            if (Content.funcs.dry) {
                dialog.addSheetItem(context.getResources().getString(R.string.DRY), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Content.funcs != null && !Content.funcs.dry) {
                                    Toast.makeText(context, R.string.dry_mode_is_not_supported_at_this_device, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mStatusParameter.mode != 3) {
                                        if (cmi != null) {
                                            cmi.onChanged(3);
                                        }
                                        setMode(mStatusParameter, (byte) 3);
                                    }
                                }
                            }
                        });
            }


            // HEAT is hidden when the app's package name contains the given string, even if the
            // device reports heat support.
            if (Content.funcs.hot && !context.getPackageName().contains("com.arcticking.ac")) {
                dialog.addSheetItem(context.getResources().getString(R.string.HEAT), ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                if (Content.funcs != null && !Content.funcs.hot) {
                                    Toast.makeText(context, R.string.heat_mode_is_not_supported_at_this_device, Toast.LENGTH_SHORT).show();
                                } else {
                                    if (mStatusParameter.mode != 4) {
                                        if (cmi != null) {
                                            cmi.onChanged(4);
                                        }
                                        setMode(mStatusParameter, (byte) 4);
                                    }
                                }
                            }
                        });
            }

            dialog.addSheetItem(context.getResources().getString(R.string.FAN), ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            if (mStatusParameter.mode != 5) {
                                if (cmi != null) {
                                    cmi.onChanged(5);
                                }
                                setMode(mStatusParameter, (byte) 5);
                            }
                        }
                    });

            dialog.show();
        }
    }

    /**
     * Every mode change clears Eight_Hot and turbo and resets speedBoolean, so the reply arrives
     * as DEVICE_RESULT_40. Switching to heat (4) also sets ptcAssis from Content.funcs.dianfure.
     */
    public void setMode(DeviceStatus mStatusParameter, byte mode) {
        speedBoolean = false;
        mStatusParameter.Eight_Hot = 0;
        mStatusParameter.mode = mode;
        mStatusParameter.turbo = 0;
        if (mode == 4) {
            if (Content.funcs.dianfure) {
                mStatusParameter.ptcAssis = 1;
            } else {
                mStatusParameter.ptcAssis = 0;
            }
        }
        // Leaving cool (2) and heat (4) for any other mode stops an active sleep curve. That stop
        // request runs on its own callback and is not awaited before the mode command goes out.
        if ((mode != 2 && mode != 4) && utils.getSleepStatus()) {
            stopSleepFun();
        }
        sendCommend(mStatusParameter);
    }

    /**
     * Sends a temperature already chosen by the caller. ECO is dropped when the target is below 75
     * in Fahrenheit (tempUnit 1) or below 24 in Celsius, unless the device has special_eco. The
     * sound plays only when isChange is set and the value actually moved.
     */
    public void adjustTemp(TextView mTargetTemp, TextView mTargetTemp2, boolean isChange, MediaPlayer mMediaPlayer, float oldtemp, float newTemp, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        String string = context.getResources().getString(R.string.Deviceisnotconnected);
        if (Content.currstatus == null) {
            handler.obtainMessage(TOAST_MESSAGE, string).sendToTarget();
            return;
        }
        if (Content.currstatus.tempUnit == 1) {
            if (!Content.funcs.special_eco && newTemp < 75f) {
                mStatusParameter.eco = 0;
            }
        } else {
            if (!Content.funcs.special_eco && newTemp < 24f) {
                mStatusParameter.eco = 0;
            }
        }
        if (oldtemp != newTemp && isChange && mMediaPlayer != null) {
            mMediaPlayer.start();
            Log.d("tag", "mMediaPlayer----playing");
        }
        mTargetTemp.setText(newTemp + "");
        mTargetTemp2.setText(newTemp + "");
        // The byte cast drops any fraction, e.g. 24.5 is sent as 24. The half degree reaches the
        // device through setTemperature_dot, which createCommand sets from the activity's temp
        // text.
        mStatusParameter.setTemperature = (byte) newTemp;
        mStatusParameter.Eight_Hot = 0;
        sendCommend(mStatusParameter);

    }

    /**
     * Slider variant: the curTemp argument is overwritten from progress, and the command is sent
     * only when isChange is true. Intermediate slider positions can therefore update both labels
     * without reaching the device. g controls the sound instead of isChange.
     */
    public void adjustTemp(boolean isChange, int progress, TextView mTargetTemp, TextView mTargetTemp2, boolean g, MediaPlayer mMediaPlayer, float oldtemp, float curTemp, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        String string = context.getResources().getString(R.string.Deviceisnotconnected);
        if (Content.currstatus == null) {
            handler.obtainMessage(TOAST_MESSAGE, string).sendToTarget();

            return;
        }
        Log.i("testLog", "Content.funcs.special_eco:" + Content.funcs.special_eco);
        if (Content.currstatus.tempUnit == 1) {
            // Fahrenheit mapping, truncated toward zero: progress 40 gives 40 / 2.5 = 16, so 16 +
            // 58 = 74, which is below 75 and drops ECO.
            curTemp = (int) (progress / 2.5) + 58;
            if (!Content.funcs.special_eco && curTemp < 75f) {
                mStatusParameter.eco = 0;
            }
        } else {
            // Celsius mapping with integer division: progress 47 gives 47 / 5 = 9, so 9 + 15 = 24.
            // Every progress value from 45 to 49 lands on 24.
            curTemp = progress / 5 + 15;
            if (!Content.funcs.special_eco && curTemp < 24f) {
                mStatusParameter.eco = 0;
            }
        }
        if (oldtemp != curTemp && g && mMediaPlayer != null) {
            mMediaPlayer.start();
            Log.d("tag", "mMediaPlayer----playing");
        }
        mTargetTemp.setText(curTemp + "");
        mTargetTemp2.setText(curTemp + "");

        if (isChange) {
            mStatusParameter.setTemperature = (byte) curTemp;
            mStatusParameter.Eight_Hot = 0;
            sendCommend(mStatusParameter);
        }
    }

    /**
     * Turbo is only allowed in cool with strongCool or in heat with strongHot. It toggles from the
     * current device state, and turning it on also clears ECO. Returns true only when a command
     * was sent. Power-off or unknown status returns false with no toast; an unsupported mode also
     * returns false but shows a toast.
     */
    public boolean adjustTurbo(boolean status_b, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        if (Content.currstatus != null && !status_b) {
            if ((Content.currstatus.mode == 2 && Content.funcs.strongCool)
                    || (Content.currstatus.mode == 4 && Content.funcs.strongHot)) {
                if (Content.currstatus.turbo == 1) {
                    mStatusParameter.turbo = 0;
                } else {
                    mStatusParameter.turbo = 1;
                    mStatusParameter.eco = 0;
                }
                mStatusParameter.Eight_Hot = 0;
                sendCommend(mStatusParameter);
                return true;
            } else {
                Toast.makeText(context, R.string.Strongisnotsupportedatthismode, Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Flips the left-right swing relative to Content.currstatus; the up-down variant below works
     * the same way.
     */
    public void adjustLeftrightFan(boolean status_b, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        if (Content.currstatus != null && !status_b) {
            if (Content.currstatus.leftRightFan == 0) {
                mStatusParameter.leftRightFan = 1;
            } else {
                mStatusParameter.leftRightFan = 0;
            }
            sendCommend(mStatusParameter);
        }
    }

    public void adjustUpdownFan(boolean status_b, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        if (Content.currstatus != null && !status_b) {
            if (Content.currstatus.updownFan == 0) {
                mStatusParameter.updownFan = 1;
            } else {
                mStatusParameter.updownFan = 0;
            }
            sendCommend(mStatusParameter);
        }
    }

    /**
     * Toggles eight-degree heating and always forces heat mode and power on, whichever way the
     * toggle goes.
     */
    public void adjustEightHot(boolean status_b, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        if (Content.currstatus != null && !status_b) {


            if (Content.currstatus.Eight_Hot == 1) {
                mStatusParameter.Eight_Hot = 0;
            } else {
                // When turning it on from a mode other than heat, the ptc assist flag is first set
                // from the device capability, the same rule setMode applies on entering heat.
                if (Content.currstatus.mode != 4) {
                    dianfure(mStatusParameter);
                }
                mStatusParameter.Eight_Hot = 1;
            }
            mStatusParameter.mode = 4;
            mStatusParameter.powerStatus = 1;

            // Both swings are switched off only when the device was not already in heat mode.
            if (Content.currstatus.mode != 4) {
                mStatusParameter.leftRightFan = 0;//关
                mStatusParameter.updownFan = 0;//关
            }
            sendCommend(mStatusParameter);
        }
    }

    /**
     * Copies Content.funcs.dianfure into ptcAssis as 1 or 0.
     */
    private void dianfure(DeviceStatus mStatusParameter) {
        if (Content.funcs.dianfure) {
            mStatusParameter.ptcAssis = 1;
        } else {
            mStatusParameter.ptcAssis = 0;
        }
    }

    /**
     * Two ECO variants. With special_eco, ECO toggles in auto, cool or dry (modes 1, 2, 3) and
     * nothing else changes. With plain eco, it only toggles in cool; turning it on also clears
     * turbo and raises the target to at least 75 Fahrenheit or 24 Celsius, with the half-degree
     * flag cleared. Both variants use sendCommend1 so the half-degree flag is derived from
     * setTemperature itself. Returns true only when a command was sent.
     */
    public boolean adjustECO(boolean status_b, DeviceStatus mStatusParameter) {
        speedBoolean = false;
        Log.e("testLog", "eco:" + Content.funcs.eco + " sp:" + Content.funcs.special_eco + " status:" + (Content.currstatus != null) + " isPowerOff" + status_b);
        boolean iseco = false;
        if (Content.funcs.special_eco) {
            if (Content.currstatus != null && !status_b) {
                if (Content.currstatus.mode == 2 || Content.currstatus.mode == 3 || Content.currstatus.mode == 1) {
                    if (Content.currstatus.eco == 1) {
                        mStatusParameter.eco = 0;
                    } else {
                        mStatusParameter.eco = 1;
                    }
                    sendCommend1(mStatusParameter);
                    iseco = true;
                } else {
                    Toast.makeText(context, R.string.ECOcanbeusedonlyundercoolmode, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (Content.funcs.eco) {
            if (Content.currstatus != null && !status_b) {
                if (Content.currstatus.mode == 2) {
                    if (Content.currstatus.eco == 1) {
                        mStatusParameter.eco = 0;
                    } else {
                        mStatusParameter.eco = 1;
                        mStatusParameter.turbo = 0;
                        if (Content.currstatus.tempUnit == 1) {
                            // For example, with a 72 F target in cool mode, turning ECO on sends
                            // 75 with setTemperature_dot 0.
                            if (mStatusParameter.setTemperature < 75d) {
                                mStatusParameter.setTemperature = 75f;
                                mStatusParameter.setTemperature_dot = 0;
                            }
                        }
                        if (Content.currstatus.tempUnit == 0) {
                            if (mStatusParameter.setTemperature < 24d) {
                                mStatusParameter.setTemperature = 24f;
                                mStatusParameter.setTemperature_dot = 0;
                            }
                        }
                    }
                    mStatusParameter.Eight_Hot = 0;
                    sendCommend1(mStatusParameter);
                    iseco = true;
                } else {
                    Toast.makeText(context, R.string.ECOcanbeusedonlyundercoolmode, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.ECOisnotsupportedatthisdevice, Toast.LENGTH_SHORT).show();
        }
        return iseco;
    }

    /**
     * Flips the unit between Fahrenheit (1) and Celsius (0) relative to the device's current unit.
     * The frame is sent through the btn variant, which keeps setTemperature_dot unchanged and
     * posts replies as codes 730 and 731.
     */
    public void adjustTempUnit(DeviceStatus mStatusParameter) {
        if (Content.currstatus != null) {
            if (Content.funcs != null && Content.funcs.unitChangeable) {
                if (Content.currstatus.tempUnit == 1) {
                    mStatusParameter.tempUnit = 0;
                } else {
                    mStatusParameter.tempUnit = 1;
                }
                Log.i("tag", "mStatusParameter.setTemperature_dot = " + mStatusParameter.setTemperature_dot
                        + " mStatusParameter.setTemperature= " + mStatusParameter.setTemperature
                        + " ishavepoint " + (Content.currFuncs != null && Content.currFuncs.isHavePoint));
                if (mStatusParameter.setTemperature == 60f) {
                    byte set = mStatusParameter.setTemperature_dot;
                }
                sendCommend(mStatusParameter, 0);

            } else {
                Toast.makeText(context, R.string.TempUnitisnotsupportatthisdevice, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Chooses start or stop from the locally saved sleep flag, not from the device status.
     */
    public void showSleepDialog(CompoundButton buttonView, List<String> list) {

        String sleep = context.getResources().getString(R.string.sleep);
        boolean sleepStatus = utils.getSleepStatus();
        if (sleepStatus) {
            stopSleepFun(buttonView, list, sleep);
        } else {
            startSleepFun(buttonView, list, sleep);
        }
    }

    /**
     * Sends the locally stored sleep curve tagged with the current device mode. Only a reply whose
     * errCode string is "0" saves the sleep flag, lights the button and adds the sleep label once.
     * A nonzero errCode is turned into text and posted as a toast. An empty reply only dismisses
     * the loading dialog, and a JSON parse error is just printed.
     */
    public void startSleepFun(CompoundButton buttonView, List<String> list, String sleep) {
        showLoadDialog();
        CurveSleep mSleep = utils.getLocalSleepCurve();
        mSleep.setCurveMode(Content.currstatus.mode);
        BusinessApi.getInstance().startSleepCurve(Content.currDevice.getApplianceId(), mSleep, new ResponseHandler() {
            @Override
            public void DataReceive(String value) {
                dismissLoadDialog();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        if (json.has("errCode") && "0".equals(json.getString("errCode"))) {
                            utils.saveSleepStatus(true);
                            buttonView.setBackgroundResource(R.drawable.ac_control_sleep_on);
                            if (!list.contains(sleep)) {
                                list.add(sleep);
                            }
                            // initData is called only when the context is an AirConditionActivity;
                            // other hosts rely on the button and list changes above.
                            if (context instanceof AirConditionActivity) {
                                ((AirConditionActivity) context).initData();
                            }
                        } else {
                            handler.obtainMessage(TOAST_MESSAGE, StringUtils.errorCodeToString(json.getInt("errCode")))
                                    .sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Mirror of startSleepFun: on errCode "0" it clears the flag, restores the normal icon and
     * removes the sleep label if present.
     */
    public void stopSleepFun(final CompoundButton buttonView, final List<String> list, final String sleep) {
        showLoadDialog();
        BusinessApi.getInstance().stopSleepCurve(Content.currDevice.getApplianceId(), new ResponseHandler() {
            @Override
            public void DataReceive(String value) {
                dismissLoadDialog();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        if (json.has("errCode") && "0".equals(json.getString("errCode"))) {
                            utils.saveSleepStatus(false);
                            buttonView.setBackgroundResource(R.drawable.ac_control_sleep);
                            if (list.contains(sleep)) {
                                list.remove(sleep);
                            }
                            if (context instanceof AirConditionActivity) {
                                ((AirConditionActivity) context).initData();
                            }
                        } else {
                            handler.obtainMessage(TOAST_MESSAGE, StringUtils.errorCodeToString(json.getInt("errCode")))
                                    .sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Quiet stop used by setMode. It shows no loading dialog and leaves button and label state
     * alone; only the saved flag and an AirConditionActivity refresh follow a successful reply.
     */
    public void stopSleepFun() {
        BusinessApi.getInstance().stopSleepCurve(Content.currDevice.getApplianceId(), new ResponseHandler() {
            @Override
            public void DataReceive(String value) {
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject json = new JSONObject(value);
                        if (json.has("errCode") && "0".equals(json.getString("errCode"))) {
                            utils.saveSleepStatus(false);
                            if (context instanceof AirConditionActivity) {
                                ((AirConditionActivity) context).initData();
                            }
                        } else {
                            handler.obtainMessage(TOAST_MESSAGE, StringUtils.errorCodeToString(json.getInt("errCode")))
                                    .sendToTarget();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The token comes from the "userLogin" preference, falling back to "0" when none is stored.
     */
    public static void queryPrivacyAgree(Context context, ResponseHandler responseHandler) {
        String oauth2_token = SharedPreferencesTool.getStringBySharedPreferences(context, "userLogin", "0");
        BusinessApi.getInstance().queryPrivacyAgree(oauth2_token, Constant.APPID, responseHandler);
    }

    /**
     * Sends the agreement with a description string of the form "app name, app id, version name,
     * model sdk display". The device part joins Build.MODEL, Build.VERSION.SDK_INT and
     * Build.DISPLAY with spaces.
     */
    public static void updatePrivacyAgree(Context context, boolean agree, ResponseHandler responseHandler) {
        String oauth2_token = SharedPreferencesTool.getStringBySharedPreferences(context, "userLogin", "0");
        String versionName = Build.MODEL + " " + Build.VERSION.SDK_INT + " " + Build.DISPLAY;
        String info = AppUtil.getAppName(context) + ", " + Constant.APPID + ", " + AppUtil.getVersionName(context) + ", " + versionName;
        BusinessApi.getInstance().updatePrivacyAgree(oauth2_token, info, agree, responseHandler);
    }


    /**
     * Chooses the handler code of the next full-status reply. It is read inside the reply
     * callback, so it holds the value at reply time, not at send time. Only setWindSpeed can set
     * it to true; most other actions reset it to false.
     */
    private boolean speedBoolean = false;

    /**
     * A fan-speed change while the B1 status reports the no-wind-feel function on is reported back
     * as DEVICE_RESULT_40_FEEL instead of DEVICE_RESULT_40. The change also clears sleepFunc,
     * Eight_Hot and turbo.
     */
    public void setWindSpeed(DeviceStatus mStatusParameter, byte bUp) {
        if (Content.b1status == null || !Content.b1status.isNoWindFeelOn) {
            speedBoolean = false;
        } else {
            speedBoolean = true;
        }
        mStatusParameter.fanSpeed = bUp;
        mStatusParameter.sleepFunc = 0;
        mStatusParameter.Eight_Hot = 0;
        mStatusParameter.turbo = 0;
        sendCommend(mStatusParameter);
    }

    /**
     * The command number is 100 only when the B1 status reports no-wind-feel on and
     * mStatusParameter.hasNoWindFeel is 1; otherwise it is 99. The two-argument sendB0commend
     * places value in the third position with 0 in the second.
     */
    public void setWindFeel(DeviceStatus mStatusParameter, byte value) {
        int nofeel;
        if (Content.b1status == null || !Content.b1status.isNoWindFeelOn || mStatusParameter.hasNoWindFeel != 1) {
            nofeel = 99;
        } else {
            nofeel = 100;
        }
        sendB0commend(nofeel, value);
    }

    /**
     * Same as above with value 1.
     */
    public void setWindFeel(DeviceStatus mStatusParameter) {
        setWindFeel(mStatusParameter, (byte) 1);
    }

    /**
     * Unlike setWindFeel, these three helpers put value in the second position, with 0 or, for
     * breeze, 1 in the third.
     */
    public void setSelfCleanOn(byte value) {
        sendB0commend(0x39, value, (byte) 0);
    }

    public void setOneKeyNoWindOnMe(byte value) {
        sendB0commend(0x42, value, (byte) 0);
    }

    public void setBreeze(byte value) {
        sendB0commend(0x43, value, (byte) 1);
    }

    /**
     * Sends a short B0 command, or shows a toast and does nothing when no device is selected. On
     * success, a DeviceStatus reply replaces Content.currstatus without notifying the handler, and
     * any other bean is posted as DEVICE_RESULT_B1_2. On error, RETURN_FAIL is posted and an
     * AirConditionActivity is asked to run transportCmd41.
     */
    public void sendB0commend(int winfNo, byte mode, byte mode2) {
        if (Content.currDevice == null) {
            Toast.makeText(context, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
        } else {
            showLoadDialog();
            bapi.transportCmdB0(Content.currDevice, new CommandB0Response() {

                @Override
                public void notifyErrorData(BaseMessage msg, DeviceBean deviceBean) {
                    dismissLoadDialog();
                    Log.i("trace", "msg.getMessage() " + msg.getMessage());
                    Message message = Message.obtain();
                    message.what = RETURN_FAIL;
                    message.obj = msg;
                    handler.sendMessage(message);
                    if (context instanceof AirConditionActivity) {
                        ((AirConditionActivity) context).transportCmd41();
                    }
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    dismissLoadDialog();
                    if (deviceBean instanceof DeviceStatus) {
                        Content.currstatus = (DeviceStatus) deviceBean;
                    } else {
                        Message message = Message.obtain();
                        message.what = DEVICE_RESULT_B1_2;
                        message.obj = deviceBean;
                        if (handler != null)
                            handler.sendMessage(message);
                    }
                }
            }, winfNo, mode, mode2);
        }
    }

    /**
     * The single byte becomes the third argument, so sendB0commend(n, v) sends (n, 0, v).
     */
    public void sendB0commend(int winfNo, byte mode) {
        sendB0commend(winfNo, (byte) 0, mode);
    }

    /**
     * Sends (winfNo, 0, 0).
     */
    public void sendB0commend(int winfNo) {
        sendB0commend(winfNo, (byte) 0);
    }

    /**
     * Full status send, used by almost every adjust method. createCommand(status, false) first
     * sets the half-degree flag from the activity's temp text. The reply code follows
     * speedBoolean.
     */
    private void sendCommend(final DeviceStatus status) {
        if (Content.currDevice == null) {
            Toast.makeText(context, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
        } else {
            showLoadDialog();
            byte[] mutiCommend = createCommand(status, false);
            bapi.transportCmd40(mutiCommend, Content.currDevice, new CommandC0Response() {

                @Override
                public void notifyErrorData(BaseMessage msg, DeviceBean deviceBean) {
                    dismissLoadDialog();
                    // 更新状态
                    Content.currstatus = (DeviceStatus) deviceBean;

                    Message message = Message.obtain();
                    message.what = RETURN_FAIL;
                    message.obj = msg;
                    handler.sendMessage(message);
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    dismissLoadDialog();
                    Message message = Message.obtain();
                    if (speedBoolean) {
                        message.what = DEVICE_RESULT_40_FEEL;
                    } else {
                        message.what = DEVICE_RESULT_40;
                    }
                    message.obj = deviceBean;
                    handler.sendMessage(message);
                }
            }, (byte) 0xac);
        }
    }

    /**
     * Same as sendCommend but built with createCommand1, which takes the half-degree flag from
     * status.setTemperature instead of the activity text. It is used only by adjustECO, where the
     * target may have just been raised.
     */
    private void sendCommend1(final DeviceStatus status) {
        if (Content.currDevice == null) {
            Toast.makeText(context, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
        } else {
            showLoadDialog();
            byte[] mutiCommend = createCommand1(status);
            bapi.transportCmd40(mutiCommend, Content.currDevice, new CommandC0Response() {

                @Override
                public void notifyErrorData(BaseMessage msg, DeviceBean deviceBean) {
                    dismissLoadDialog();
                    // 更新状态
                    Content.currstatus = (DeviceStatus) deviceBean;

                    Message message = Message.obtain();
                    message.what = RETURN_FAIL;
                    message.obj = msg;
                    handler.sendMessage(message);
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    dismissLoadDialog();
                    Message message = Message.obtain();
                    if (speedBoolean) {
                        message.what = DEVICE_RESULT_40_FEEL;
                    } else {
                        message.what = DEVICE_RESULT_40;
                    }
                    message.obj = deviceBean;
                    handler.sendMessage(message);
                }
            }, (byte) 0xac);
        }
    }

    /**
     * Variant that keeps setTemperature_dot unchanged (createCommand with btn true). It posts 731
     * for success and 730 for failure only when btn is 0; any other btn still updates
     * Content.currstatus on error but posts nothing.
     */
    private void sendCommend(final DeviceStatus status, final int btn) {
        if (Content.currDevice == null) {
            Toast.makeText(context, R.string.Deviceisnotconnected, Toast.LENGTH_SHORT).show();
        } else {
            showLoadDialog();
            byte[] mutiCommend = createCommand(status, true);
            bapi.transportCmd40(mutiCommend, Content.currDevice, new CommandC0Response() {

                @Override
                public void notifyErrorData(BaseMessage msg, DeviceBean deviceBean) {
                    dismissLoadDialog();
                    // 更新状态
                    Content.currstatus = (DeviceStatus) deviceBean;
                    if (btn == 0) {
                        Message message = Message.obtain();
                        message.what = 730;
                        message.obj = msg;
                        handler.sendMessage(message);
                    }
                }

                @Override
                public void notifyData(DeviceBean deviceBean) {
                    dismissLoadDialog();

                    if (btn == 0) {
                        Message message = Message.obtain();
                        message.what = 731;
                        message.obj = deviceBean;
                        handler.sendMessage(message);
                    }
                }
            }, (byte) 0xac);
        }
    }

    /**
     * Changes humidity and mode in one command. The fan speed is forced to 0x66, and the
     * mode-specific resets in setMode, including a possible sleep-curve stop, still apply before
     * sending.
     */
    public void adjustHumidity(boolean status_b, DeviceStatus mStatusParameter, byte value, byte value2) {
        speedBoolean = false;
        if (Content.currstatus != null && !status_b) {
            if (value2 != Content.currstatus.mode) {
                mStatusParameter.Eight_Hot = 0;
                mStatusParameter.turbo = 0;
                mStatusParameter.mode = value2;
            }
            mStatusParameter.humidity = value;
            mStatusParameter.fanSpeed = (byte) 0x66;
            setMode(mStatusParameter, value2);
        }
    }

    /**
     * Called with the mode code 1 to 5 picked in adjustMode, before that mode is sent.
     */
    public interface ChangeModeInterface {
        void onChanged(int mode);
    }

    /**
     * Derives the half-degree flag from the float target itself. In Fahrenheit, when the device
     * supports decimal points, the text is converted to Celsius and a ".5" result sets the flag;
     * without decimal support the flag is cleared. In Celsius, the flag is set when the text
     * contains ".5" or was already nonzero, so this method never clears it. For example, 24.5
     * gives "24.5" and the flag becomes 1. A null status returns null.
     */
    private byte[] createCommand1(DeviceStatus mStatusParameter) {
        if (mStatusParameter != null) {
            float temperature = mStatusParameter.setTemperature;
            String temp = "" + temperature;

            if (mStatusParameter.tempUnit == 1) {

                if (!TextUtils.isEmpty(temp)) {
                    boolean isHavePoint = (Content.currFuncs != null) ? Content.currFuncs.isHavePoint : false;
                    String set_temp = "";
                    if (isHavePoint) {
                        if (!temp.contains(".")) {
                            temp += ".0";
                        }
                        set_temp = TemperatureUtil.fahrenheit2Centigrade(temp);
                    }
                    if (set_temp.contains(".5")) {
                        mStatusParameter.setTemperature_dot = (byte) 1;
                    } else {
                        mStatusParameter.setTemperature_dot = (byte) 0;
                    }

                }

            } else {
                if (!TextUtils.isEmpty(temp)) {
                    if (temp.contains(".5") || mStatusParameter.setTemperature_dot != 0) {
                        mStatusParameter.setTemperature_dot = (byte) 1;
                    } else {
                        mStatusParameter.setTemperature_dot = (byte) 0;
                    }
                }
            }
            // Both builders wrap the status in the same request body, marked as protocol version
            // 3, and serialize it.
            FactoryDataBody mutiCommend = (FactoryDataBody) FactoryDataBody.cmdRequest((byte) 0xac);
            mutiCommend.updateProtocol((byte) 3);
            mutiCommend.setDataBodyStatus(mStatusParameter);
            return mutiCommend.toBytes();
        }
        return null;
    }

    /**
     * Builds the full status frame from the temp text of an AirConditionActivity or
     * FunctionActivity host; any other host gives an empty string. With btn true,
     * setTemperature_dot is left exactly as the caller set it.
     */
    private byte[] createCommand(DeviceStatus mStatusParameter, boolean btn) {
        if (mStatusParameter != null) {
            String temp = "";
            if (context instanceof AirConditionActivity) {
                temp = ((AirConditionActivity) context).temp;
            }
            if (context instanceof FunctionActivity) {
                temp = ((FunctionActivity) context).temp;
            }
            if (mStatusParameter.tempUnit == 1) {

                // In Fahrenheit, empty text leaves the flag unchanged. Otherwise it is 1 only when
                // the device supports decimals and the Celsius conversion of the text contains
                // ".5".
                if (!TextUtils.isEmpty(temp) && !btn) {
                    boolean isHavePoint = (Content.currFuncs != null) ? Content.currFuncs.isHavePoint : false;
                    String set_temp = "";
                    if (isHavePoint) {
                        if (!temp.contains(".")) {
                            temp += ".0";
                        }
                        set_temp = TemperatureUtil.fahrenheit2Centigrade(temp);
                    }
                    if (set_temp.contains(".5")) {
                        mStatusParameter.setTemperature_dot = (byte) 1;
                    } else {
                        mStatusParameter.setTemperature_dot = (byte) 0;
                    }
                }
            } else {
                // In Celsius, empty text or text without ".5" clears the flag; for example "26.5"
                // sets it and "26" clears it.
                if (!btn) {
                    if (!TextUtils.isEmpty(temp) && temp.contains(".5")) {
                        mStatusParameter.setTemperature_dot = (byte) 1;
                    } else {
                        mStatusParameter.setTemperature_dot = (byte) 0;
                    }
                }
            }
            FactoryDataBody mutiCommend = (FactoryDataBody) FactoryDataBody.cmdRequest((byte) 0xac);
            //指明协议包版本
            mutiCommend.updateProtocol((byte) 3);
            mutiCommend.setDataBodyStatus(mStatusParameter);
            return mutiCommend.toBytes();
        }
        return null;
    }


    /**
     * Dismisses any previous loading dialog before showing a new one, so overlapping sends leave
     * only the newest on screen. The first reply to arrive dismisses it, even if it belongs to an
     * earlier send.
     */
    private void showLoadDialog() {
        if(tipsDialog != null){
            tipsDialog.dismiss();
        }
        tipsDialog = new TipsDialog(context);
        tipsDialog.setMsg(context.getString(R.string.Loading));
        tipsDialog.setCancelable("false");
        tipsDialog.createLoadingDialog();
        tipsDialog.show();
    }

    private void dismissLoadDialog() {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
    }

    /**
     * Sizes a three-column GridView so it shows all rows without scrolling, using the first item's
     * unconstrained measured height for every row plus 30 per row and 30 overall. For example, 7
     * items 100 high give ceil(7 / 3) = 3 rows, (100 + 30) * 3 = 390, and a final height of 420. A
     * grid with no adapter is left untouched.
     */
    public static void setGrideViewHeightBasedOnChildren(GridView gridView) {
        // 获取gridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        if (listAdapter == null) {
            return;
        }View listItem = listAdapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED size specs, so the item reports the height it wants.
        listItem.measure(0,0);

        int rows;
        int totalHeight = 0;
        // With zero items the height is one item's height plus 30.
        if (listAdapter.getCount()-1<0) {
            totalHeight+=listItem.getMeasuredHeight();
        }else {
        	int columns = 3;
	        if (listAdapter.getCount() % columns == 0){
	            rows = listAdapter.getCount() / columns;
	        }else {
	            rows = listAdapter.getCount() / columns + 1;
	        }
            totalHeight=(listItem.getMeasuredHeight() + 30) * rows;
        }
        ViewGroup.LayoutParams params =  gridView.getLayoutParams();
        params.height = totalHeight + 30;
        gridView.setLayoutParams(params);
    }

    /**
     * Only when Constant.ISDEFALUT is set, stores a local sleep curve of type "4" with all ten
     * points at 26. It is tagged with the current mode unless Content.isVirtual is set, in which
     * case no device status is read.
     */
    public void setDefaultSleepCurveValue() {
        Log.i("trace", "setDefaultSleepCurveValue ----------------Constant.ISDEFALUT= " + Constant.ISDEFALUT);
        if (!Constant.ISDEFALUT) {
            return;
        }
        CurveSleep mSleep = new CurveSleep();
        mSleep.setCurveType("4");
        if (!Content.isVirtual) {
            mSleep.setCurveMode(Content.currstatus.mode);
        }
        mSleep.setValue0(26);
        mSleep.setValue1(26);
        mSleep.setValue2(26);
        mSleep.setValue3(26);
        mSleep.setValue4(26);
        mSleep.setValue5(26);
        mSleep.setValue6(26);
        mSleep.setValue7(26);
        mSleep.setValue8(26);
        mSleep.setValue9(26);
        utils.setLocalSleepCurve(mSleep);
    }

    public static void refreshView() {

    }
}
