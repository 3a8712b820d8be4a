/*
 * Reports the keyboard showing or hiding by watching its own height: each size change posts a
 * check that compares the old and new heights.
 */
package com.evrovan.haitao.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 检测键盘隐藏显示的布局
 */
public class KeyBordLayoutView extends LinearLayout {

    public KeyBordLayoutView(Context context) {
        super(context);
    }

    public KeyBordLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private KeyBoardStateListener listener;
    /**
     * Posting runs the callback later on the handler's thread instead of inside the size-change
     * pass.
     */
    private Handler handler = new Handler();
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        /**old size>new size*/
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A drop of more than 50 px reports 1; anything else reports 0, including growth,
                // a width-only change, or the first layout where oldh is 0.
                if (oldh - h > 50) {
                    if (listener != null) {
                        listener.onKeyboardStateChanged(1);
                    }
                } else if (listener != null) {
                    listener.onKeyboardStateChanged(0);
                }
            }
        });
    }

    public void setKeyBordStateListener(KeyBoardStateListener l) {
        this.listener = l;
    }

    /**
     * 键盘状态监听
     */
    public interface KeyBoardStateListener {
        /**
         * 1是显示  0是关闭
         */
        void onKeyboardStateChanged(int keyboardState);
    }
}
