/*
 * Schedules repeating or one-shot callbacks on a java.util.Timer and moves each tick onto the
 * creating thread's Looper through a Handler, so callbacks run on that thread, not the timer
 * thread. Each call makes its own Timer, and so its own thread, and returns it for cancelling.
 */
package com.welranex.app.util;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {
	public static interface TickCallback {
		/**
		 * 返回true，表示计时器停止
		 */
		boolean onTick(int count);
	}
	static class TimerHolder{
		final Timer timer = new Timer();
		int count;
		TickCallback callback;
	}
	static class TimerHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			TimerHolder holder = (TimerHolder) msg.obj;
			// count starts at 0 and rises after each delivered tick, so the first call sees 0;
			// returning true cancels the Timer and ends further scheduling.
			if(holder.callback.onTick(holder.count)){
				holder.timer.cancel();
			}
			holder.count++;
		}
	};
	/**
	 * 在调用线程的 Looper 上定时回调
	 * @param period 间隔毫秒数
	 */
	public static Timer scheduleRepeating(long delay, long period, TickCallback callback){
		// The no-arg Handler binds to the calling thread's Looper, so this must run on a thread
		// that has one, such as the main thread.
		final TimerHandler handler = new TimerHandler();
		final TimerHolder holder = new TimerHolder();
		holder.callback=callback;
		holder.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = holder;
				handler.sendMessage(msg);
			}
		}, delay, period);
		return holder.timer;
	}
	
	public static abstract class SimpleTickCallback implements TickCallback{

		@Override
		public final boolean onTick(int count) {
			onFinished();
			return true;
		}
		/**
		 * 当定时器触发时回调，本方法只会被调用一次，调用后定时器会自动取消
		 */
		public abstract void onFinished();
	}
	public static Timer scheduleOnce(long delay, SimpleTickCallback callback){
		final TimerHandler handler = new TimerHandler();
		final TimerHolder holder = new TimerHolder();
		holder.callback=callback;
		// One-shot schedule; the tick still goes through TimerHandler, which cancels the Timer
		// after onFinished and so ends its thread.
		holder.timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = holder;
				handler.sendMessage(msg);
			}
		}, delay);
		
		return holder.timer;
	}
}
