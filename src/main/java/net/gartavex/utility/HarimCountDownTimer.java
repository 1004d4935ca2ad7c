package net.gartavex.utility;

import android.os.CountDownTimer;

public class HarimCountDownTimer {

    private static HarimCountDownTimer INSTANCE;

    /**
     * millisInFuture only takes effect on the first call; later calls return the existing timer
     * and ignore it.
     */
    public static HarimCountDownTimer getInstance(long millisInFuture) {

        if (INSTANCE == null) {
            synchronized (HarimCountDownTimer.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HarimCountDownTimer(millisInFuture);
                }
            }
        }

        return INSTANCE;
    }

    public interface Listener {
        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished
         *            The amount of time until finished.
         */
        void onTick(long millisUntilFinished);

        /**
         * Callback fired when the time is up.
         */
        void onFinished();
    }

    private CountDownTimer timer;
    private long millisInFuture;
    private long millisUntilFinished;
    private boolean finished;
    private Listener listener;

    private HarimCountDownTimer(long millisInFuture) {
        this.millisInFuture = millisInFuture;
        finished = true;
        millisUntilFinished = millisInFuture;
    }

    /**
     * Calling start while a countdown is running does nothing; ticks fire every second.
     */
    public void start() {
        if (finished) {
            finished = false;
            // Start ticking
            timer = new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                    // The stored remaining time is updated after the listener runs, so
                    // getMillisUntilFinished inside onTick still shows the previous tick.
                    HarimCountDownTimer.this.millisUntilFinished = millisUntilFinished;
                }

                @Override
                public void onFinish() {
                    // Finishing resets the remaining time to the full duration so the next start
                    // begins fresh, also one that the listener makes.
                    finished = true;
                    millisUntilFinished = millisInFuture;
                    if (listener != null) {
                        listener.onFinished();
                    }
                }
            }.start();
        }
    }

    public void stop() {
        // Before the first start there is no timer to cancel.
        if (timer != null)
            timer.cancel();
        finished = true;
        millisUntilFinished = millisInFuture;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public long getMillisUntilFinished() {
        return millisUntilFinished;
    }

    public boolean isFinished() {
        return finished;
    }
}
