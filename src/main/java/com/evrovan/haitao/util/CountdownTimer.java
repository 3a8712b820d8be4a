package com.evrovan.haitao.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * Counts down on the handler's thread, writing the remaining seconds into a weakly held TextView
 * and restoring it when done. Must be constructed on a thread with a Looper, since the handler
 * binds to it.
 */
public class CountdownTimer {
    /**
     * Total duration of the countdown in millis.
     */
    private final long totalMillis;

    private final long intervalMillis;

    private long endTimeMillis;

    /**
     * True before start and after finishing or cancelling. onTick clears it.
     */
    boolean finished = true;


    /**
     * Weak so a pending countdown does not keep the view alive. Callbacks skip a view that has
     * been cleared.
     */
    private WeakReference<TextView> textViewRef;

    private boolean stopped = false;

    /**
     * @param totalMillis The number of millis in the future from the call to {@link #start()}
     *                    until the countdown is done and {@link #onFinish()} is called.
     * @param intervalMillis The interval along the way to receive
     *                       {@link #onTick(long)} callbacks.
     * @param textView the text view to bind the text with.
     */
    public CountdownTimer(long totalMillis, long intervalMillis, TextView textView) {
        this.totalMillis = totalMillis;
        this.intervalMillis = intervalMillis;
        this.textViewRef = new WeakReference<TextView>(textView);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Cancel the countdown.
     */
    public final synchronized void cancel() {
        stopped = true;
        handler.removeMessages(MSG);
        onFinish();
    }

    final private Handler handler = new Handler(){
        @Override
        public void handleMessage (Message message) {
            synchronized (CountdownTimer.this) {
                // Drops a message that was already dispatched before cancel cleared the queue.
                if (stopped) {
                    return;
                }
                // elapsedRealtime is unaffected by wall-clock changes.
                final long millisLeft = endTimeMillis - SystemClock.elapsedRealtime();

                if (millisLeft <= 0) {
                    onFinish();
                } else if (millisLeft < intervalMillis) {
                    // no tick, just delay until done
                    sendMessageDelayed(obtainMessage(MSG), millisLeft);
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    // With a 1000 ms interval, an onTick taking 150 ms leaves a delay of 850.
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + intervalMillis - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval
                    while (delay < 0) delay += intervalMillis;

                    // For an onTick of 2300 ms with a 1000 ms interval, the loop lifts -1300 to
                    // 700.
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };

    /**
     * Start the countdown.
     */
    public final synchronized CountdownTimer start() {
        stopped = false;
        // A non-positive duration finishes immediately without any tick.
        if (totalMillis <= 0) {
            onFinish();
        } else {
            endTimeMillis = SystemClock.elapsedRealtime() + totalMillis;
            // The first message is sent at once, so the first tick shows the full remaining time.
            handler.sendMessage(handler.obtainMessage(MSG));
        }
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public void onTick(long millisUntilFinished) {
        finished = false;
        TextView tv = textViewRef.get();
        if (tv != null) {
            // Integer division truncates: 59,999 ms left shows 59.
            tv.setText(millisUntilFinished / 1000 + "秒后可重发");
        }
    }

    /**
     * Callback fired when the time is up.
     */
    public void onFinish() {
        finished = true;
        TextView tv = textViewRef.get();
        if (tv != null) {
            tv.setEnabled(true);
            tv.setText("获取验证码");
        }
    }

    private static final int MSG = 1;
}
