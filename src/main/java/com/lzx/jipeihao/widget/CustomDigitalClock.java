/*
 * Counts down to endTime, in epoch milliseconds, updating its text once a second through a Handler
 * on the thread that built the view.
 */
package com.lzx.jipeihao.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时：每秒显示距结束时间剩余的天、时、分、秒
 */
public class CustomDigitalClock extends TextView {
    private long endTime;
    private Handler handler = new Handler();
    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            long left = (endTime - System.currentTimeMillis()) / 1000;
            if (left <= 0) {
                // Once time is up, the text stays fixed and no further tick is posted.
                setText("已结束");
                return;
            }
            // The whole seconds left are split into days, hours, minutes and seconds: 90061
            // becomes 剩余1天1时1分1秒.
            setText("剩余" + left / 86400 + "天" + left % 86400 / 3600 + "时" + left % 3600 / 60 + "分" + left % 60 + "秒");
            handler.postDelayed(this, 1000);
        }
    };

    public CustomDigitalClock(Context context) {
        super(context);
    }

    public CustomDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
        // Removing the pending tick first keeps only one chain of ticks running; the first update
        // happens at once.
        handler.removeCallbacks(ticker);
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops ticking when off screen; only a new setEndTime starts it again.
        handler.removeCallbacks(ticker);
    }
}
