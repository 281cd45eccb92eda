/*
 * A text-view button that runs a one-minute countdown. startDown disables clicks and starts a new
 * inner TimeCount timer. Each tick greys the text and shows the seconds left. On finish the timer
 * restores the blue colour, shows finishStr, re-enables clicks and calls the optional listener;
 * reset cancels a running timer and restores defaultStr.
 */
package com.selrovex.frame.component;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class WHawkTimerBtn extends AppCompatTextView {

    private int time = 60;
    private TimeCount timer;
    private String defaultStr = "获取验证码";
    private String finishStr = "重新获取验证码";
    private WHawkTimerBtnOnListener mListener;

    public WHawkTimerBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(WHawkTimerBtnOnListener listener) {
        this.mListener = listener;
    }

    public void startDown(String defaultStr, String finishStr) {
        this.defaultStr = defaultStr;
        this.finishStr = finishStr;
        startDown();
    }

    public void startDown() {
        this.setClickable(false);
        // time is in seconds, so the default 60 gives 60000 ms in total, with a tick every 1000
        // ms.
        timer = new TimeCount(time * 1000, 1000);
        timer.start();
    }

    public void reset() {
        if (timer != null) {
            // Cancelling before dropping the reference stops later onTick or onFinish calls from
            // overwriting the default text set below; reset does not call the listener.
            timer.cancel();
            timer = null;
        }
        this.setClickable(true);
        this.setTextColor(Color.parseColor("#4a9ff2"));
        this.setText(defaultStr);
    }

    public interface WHawkTimerBtnOnListener {
        void finish();
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            WHawkTimerBtn.this.setTextColor(Color.parseColor("#4a9ff2"));
            WHawkTimerBtn.this.setText(finishStr);
            WHawkTimerBtn.this.setClickable(true);
            // The listener is optional, so the countdown still completes when none was set.
            if (mListener != null) {
                mListener.finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            WHawkTimerBtn.this.setTextColor(Color.parseColor("#cccccc"));
            // Integer division truncates, e.g. 59400 ms left shows 59.
            WHawkTimerBtn.this.setText((millisUntilFinished / 1000) + "秒后重新发送");
        }
    }
}
