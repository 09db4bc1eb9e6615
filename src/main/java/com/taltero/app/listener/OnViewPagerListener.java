package com.taltero.app.listener;

import android.view.View;

/**
 * Describe: 监听
 */
public interface OnViewPagerListener {

    /**
     * 初始化完成执行
     */
    void onInitComplete();

    /**
     * 释放的时候执行销毁方法
     *
     * @param isNext   是否是下一个
     * @param position 位置
     */
    void onPageRelease(boolean isNext, int position, View view);

    /**
     * 选中
     *
     * @param position 位置
     * @param isBottom 是否到底部
     */
    void onPageSelected(int position, boolean isBottom, View view);

}
