/*
 * Names the menu's selection states: none, an effect, an effect's value, or a mode.
 */
package com.drarenia.library.kkcamera.view.cascade;

public enum  CascadeType {
    /**
     * 无选择
     */
    NONE,
    /**
     * 选择ISO、快门时间、曝光补偿、白平衡中的某个
     */
    EFFECT,
    /**
     * 选择ISO、快门时间、曝光补偿、白平衡中的某个选项的参数
     */
    EFFECT_OPTION,
    /**
     * 选择AUTO、手动模式、快门优先、ISO优先中的某个
     */
    MODE
}
