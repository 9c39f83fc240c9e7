/*
 * Five presets for ImmersionBar that set bar colours and icon tone and then apply them with
 * init(). Presets one to four pass a title bar view so the layout stays clear of the status bar.
 * They differ in which bars are transparent and whether icons are dark or light. Preset five only
 * hides the bars.
 */
package com.drarenia.library.kkcamera.utils;

import android.graphics.Color;
import android.view.View;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;

public class StatusBarUtils {

    /**
     * 定制一：默认，状态栏亮色的设置
     * @param immersionBar
     */
    public static void orderLight(ImmersionBar immersionBar, View titleBar){
        // Both bars are opaque white, so dark status text and dark navigation icons are chosen to
        // stay readable on white.
        immersionBar
                .titleBar(titleBar)//解决状态栏和布局重叠问题
                .statusBarColorInt(Color.WHITE)//顶部状态栏颜色设置
                .statusBarDarkFont(true)//默认状态栏字体颜色为灰色
                .navigationBarColorInt(Color.WHITE)//底部导航栏颜色设置
                .navigationBarDarkIcon(true)//默认导航栏颜色图标
                .init();
    }

    /**
     * 定制二：遮盖状态栏亮色的设置
     * @param immersionBar
     */
    public static void coverLight(ImmersionBar immersionBar,View titleBar){
        // Unlike orderLight, the status bar is transparent so content shows behind it, while the
        // navigation bar stays opaque white.
        immersionBar
                .titleBar(titleBar)//解决状态栏遮盖问题
                .transparentStatusBar()// 透明状态栏
                .statusBarDarkFont(true)//默认状态栏字体颜色为灰色
                .navigationBarColorInt(Color.WHITE)//底部导航栏颜色设置
                .navigationBarDarkIcon(true)//默认导航栏颜色图标
                .init();
    }

    /**
     * 定制三：透明全屏状态栏亮色的设置
     * @param immersionBar
     */
    public static void transFullScreenLight(ImmersionBar immersionBar, View titleBar){
        // Both bars are transparent, and dark icons are set for light content showing behind them.
        immersionBar
                .titleBar(titleBar)//解决状态栏遮盖问题
                .transparentBar()// 透明状态栏和透明导航栏
                .statusBarDarkFont(true)//默认状态栏字体颜色为灰色
                .navigationBarDarkIcon(true)//默认导航栏颜色图标
                .init();
    }

    /**
     * 定制四：透明全屏状态栏暗色的设置
     * @param immersionBar
     */
    public static void transFullScreenDark(ImmersionBar immersionBar, View titleBar){
        // Same as transFullScreenLight but with light icons, for dark content behind the bars.
        immersionBar
                .titleBar(titleBar)//解决状态栏遮盖问题
                .transparentBar()// 透明状态栏和透明导航栏
                .statusBarDarkFont(false)//默认状态栏字体颜色为白色
                .navigationBarDarkIcon(false)//默认导航栏颜色图标为白色
                .init();
    }

    /**
     * 定制五：隐藏状态栏和导航栏的全屏设置
     * @param immersionBar
     */
    public static void hideFullScreen(ImmersionBar immersionBar){
        // No titleBar here, since no bar remains visible to overlap the layout.
        immersionBar
                .hideBar(BarHide.FLAG_HIDE_BAR)
                .init();
    }

}
