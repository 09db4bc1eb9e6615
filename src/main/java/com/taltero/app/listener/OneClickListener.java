/*
 * Runs the click action at most once per burst of clicks. Each listener keeps its own last-click
 * time, and a click arriving within 500 ms of the previous one is dropped. A static flag, shared
 * by every instance, also holds off further clicks on any instance until a timer clears it 500 ms
 * later.
 */
package com.taltero.app.listener;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public abstract class OneClickListener implements View.OnClickListener {
    //记录上次点击的时间
    private long mLastClickTime;
    //设置500ms内多次点击不用再执行
    private static final long MIN_CLICK_INTERVAL = 500;
    //记录双击事件是否响应过点击
    private static boolean isViewClicked;

    @Override
    public void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The time is stored even for dropped clicks, so a steady stream of fast clicks keeps
        // being dropped. For example, clicks at 1000, 1300 and 1900 ms: 1300 is 300 ms after 1000
        // and is dropped; 1900 is 600 ms after 1300 and passes.
        mLastClickTime = currentClickTime;
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }
        //双击抛弃
        if(!isViewClicked){
            isViewClicked = true;
            startTimer();
            onSingleClick(v);
        }
    }
    private void startTimer(){
        // Handler() binds to the calling thread's Looper, which for click callbacks is the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isViewClicked = false;
            }
        },MIN_CLICK_INTERVAL);
    }
    public abstract void onSingleClick(View v);
}
