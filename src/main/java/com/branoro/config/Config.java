/*
 * Three compile-time boolean switches, all false, read as constants wherever the build checks
 * them.
 */
package com.branoro.config;

//正式打包关闭isDebug、isLogEnable。
public class Config {
     // 检测是否显示测试菜单
     public static final boolean isDebug = false;

     public static final boolean isEUVersion = false;

     // Debug 调试日志
     public static final boolean isLogEnable = false;

}
