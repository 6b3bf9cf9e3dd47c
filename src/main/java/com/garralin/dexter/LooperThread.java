package com.garralin.dexter;

import android.os.Handler;
import android.os.Looper;

/**
 * The Thread kinds: main() runs the callbacks on the main looper, same() on the looper of the thread
 * that calls check(); a thread without a looper is given one, which loop() runs until the check ends.
 */
final class LooperThread implements Thread {

  private final Handler handler;
  private final boolean ownLooper;

  private LooperThread(Looper looper, boolean ownLooper) {
    this.handler = new Handler(looper);
    this.ownLooper = ownLooper;
  }

  static LooperThread main() {
    return new LooperThread(Looper.getMainLooper(), false);
  }

  static LooperThread same() {
    boolean ownLooper = Looper.myLooper() == null;
    if (ownLooper) {
      Looper.prepare();
    }
    return new LooperThread(Looper.myLooper(), ownLooper);
  }

  @Override public void execute(Runnable action) {
    if (Looper.myLooper() == handler.getLooper()) {
      action.run();
    } else {
      handler.post(action);
    }
  }

  @Override public void loop() {
    if (ownLooper) {
      Looper.loop();
    }
  }

  /**
   * Ends loop() once the callbacks posted before have run.
   */
  void quit() {
    if (ownLooper) {
      handler.post(new Runnable() {
        @Override public void run() {
          handler.getLooper().quit();
        }
      });
    }
  }
}
