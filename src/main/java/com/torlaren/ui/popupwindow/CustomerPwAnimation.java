package com.torlaren.ui.popupwindow;

/**
 * 弹出框动画基类
 */
public abstract class CustomerPwAnimation {
}
