package ru.belnotra.atlas.android.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p>
 * The callbacks are called on the timer's background thread.
 */
public abstract class TickTimer {
  
  /**
   * The interval in millis that the user receives callbacks
   */
  private final long mCountdownInterval;

  /**
   * Total countdown duration in millis.
   */
  private final long mMillisInFuture;

  /**
   * Elapsed time accumulated from interval ticks, not wall-clock time. It is never reset, so the
   * timer cannot be restarted with a correct count.
   */
  private long mCountInFuture;

  public Timer mTimer;

  /**
   * @param millisInFuture The number of millis in the future from the call
   *   to {@link #start()} until the countdown is done and {@link #onFinish()}
   *   is called.
   * @param countdownInterval The interval along the way to receive
   *   {@link #onTick(long)} callbacks.
   */
  public TickTimer(long millisInFuture, long countdownInterval) {
    this.mMillisInFuture = millisInFuture;
    this.mCountdownInterval = countdownInterval;
    // The Timer is created in the constructor, and a cancelled Timer cannot schedule again, so
    // each instance supports one countdown.
    mTimer = new Timer("TickTimer");
  }

  /**
   * Cancel the countdown.
   */
  public final void cancel() {
    mTimer.cancel();
    onCancel();
  }

  /**
   * Start the countdown.
   */
  public synchronized final TickTimer start() {
    // A zero or negative duration finishes at once on the caller's thread without scheduling
    // anything.
    if (mMillisInFuture <= 0) {
      onFinish();
      return this;
    }

    TimerTask mTimerTask = new TimerTask() {
      @Override
      public void run() {
        // Example: with 1000 ms total and a 300 ms interval, onTick receives 700, 400 and 100, and
        // the fourth run calls finish.
        mCountInFuture += mCountdownInterval;
        if (mCountInFuture < mMillisInFuture) {
          onTick(mMillisInFuture - mCountInFuture);
        } else {
          // This cancel() is the outer one, so onCancel also fires just before onFinish on normal
          // completion.
          cancel();
          mTimer.cancel();
          onFinish();
        }
      }
    };
    mTimer.schedule(mTimerTask, mCountdownInterval, mCountdownInterval);
    return this;
  }
  
  /**
   * Callback fired on regular interval.
   * @param millisUntilFinished The amount of time until finished.
   */
  public abstract void onTick(long millisUntilFinished);

  /**
   * Callback fired on cancel timer.
   */
  public abstract void onCancel();

  /**
   * Callback fired when the time is up.
   */
  public abstract void onFinish();
}
