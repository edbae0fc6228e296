package com.solnodor.voice.config;

/**
 * 全局配置
 */
public class GlobalConfig {

    /**
     * 滚轮选择器：显示的条目数
     */
    public static final int PICKER_CONFIG_SHOWITEM = 5;

    /**
     * 滚轮选择器：是否循环滚动
     */
    public static final boolean PICKER_CONFIG_CYCLIC = true;

    /**
     * 滚轮选择器：是否绘制阴影（阴影不用）
     */
    public static final boolean PICKER_CONFIG_DRAW_SHADOWS = false;

    /**
     * 滚轮选择器：分割线颜色
     */
    public static final String PICKER_CONFIG_LINE_COLOR = "#FF5555";

    /**
     * 滚轮选择器：分割线宽度
     */
    public static final int PICKER_CONFIG_LINE_WIDTH = 2;

    /**
     * 添加设备时提供的红外设备类型，名称与 SmartHomeDevice 的红外设备类型一致
     */
    public static final String[] TYPE_FILTER = {"机顶盒", "空调"};
}
