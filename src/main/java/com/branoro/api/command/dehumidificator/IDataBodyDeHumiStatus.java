package com.branoro.api.command.dehumidificator;

import com.branoro.api.status.IDataBody;

/**
 *  除湿机通用类
 */
public class IDataBodyDeHumiStatus extends IDataBody {

    /**
     * 工作标志
     */

    // 开机
    public static final int FUN_ON = 1;
    // 关机
    public static final int FUN_OFF = 0;

    /**
     * 模式
     */
    // 设定
    public static final int MODE_A1_SET = 1;
    // 连续
    public static final int MODE_A1_CONT = 2;
    // 智能
    public static final int MODE_A1_SMART = 3;
    // 干衣橙
    public static final int MODE_A1_DRY_CLOTHES = 4;
    // 纯送橙
    public static final int MODE_A1_PURE = 6;
    //防霉橙
    public static final int MODE_A1_MOULD_PROOF = 7;
    //送风
    public static final int MODE_A1_BLOWINGIN = 8;





    /**
     * 风速
     */

    //低风
    public static final int WIND_SPEED_LOW = 40;
    //高风
    public static final int WIND_SPEED_HIGH = 80;



}
