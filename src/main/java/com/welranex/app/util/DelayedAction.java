/*
 * Runs a callback no earlier than delayMillis after the last restart. trigger() calls it at once
 * if the delay has already passed, or else schedules it through TimerUtils for the time that
 * remains. The constructor starts the clock. Each run of the callback sets startTime back to -1,
 * so a later trigger() throws until restart() is called again.
 */
package com.welranex.app.util;

/**
 * 延时执行动作
 */
public class DelayedAction {

    /**
     * 启动时间
     */
    long startTime = -1;

    /**
     * 延迟时间
     */
    final long delayMillis;

    /**
     * 要调用的 对象实例
     */
    final ElapsedCallback callback;

    public DelayedAction(long delayMillis, ElapsedCallback callback) {
        this.delayMillis = delayMillis;
        this.callback = callback;
        restart();
    }

    /**
     * 重写 起始时间
     */
    public void restart() {
        startTime = System.currentTimeMillis();
    }

    /**
     * 触发操作
     */
    public void trigger() {
        // start 未被调用
        if (startTime == -1) {
            throw new IllegalStateException("先调用start");
        }
        // Example: with a 500 ms delay, a trigger 200 ms after restart schedules the callback for
        // 300 ms later.
        long timeWaited = System.currentTimeMillis() - startTime;
        // 时间已经过了 delayMillis 毫秒
        if (timeWaited > delayMillis) {
            // 直接回调
            callback.onElapsed();
            startTime = -1;
        }
        else {
            // 等待剩余时间后回调
            TimerUtils.scheduleOnce(delayMillis - timeWaited, new TimerUtils.SimpleTickCallback() {
                @Override
                public void onFinished() {
                    callback.onElapsed();
                    startTime = -1;
                }
            });
        }
    }

    /**
     * 回调接口类
     */
    public interface ElapsedCallback {
        void onElapsed();
    }
}
