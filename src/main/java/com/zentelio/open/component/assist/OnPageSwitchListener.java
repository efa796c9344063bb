/*
 * Has a single method, so a lambda can implement it.
 */
package com.zentelio.open.component.assist;

/**
 * 页面切换监听，page 为 ViewFlipper 子页面下标
 */
public interface OnPageSwitchListener {
    void onSwitchToPage(int page);
}
