/*
 * Provides two serial queues: a Handler on the main looper and one on a dedicated background
 * HandlerThread started at construction. Callers take the shared instance and post runnables to
 * either queue, optionally delayed. Each queue runs its tasks one at a time on its own thread.
 */
package com.appnext.widget.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class ExecutesManager {

  private HandlerThread mWorkerHandlerThread;
  private Handler mWorkerHandler;

  private Handler mUiHandler;

  private static volatile ExecutesManager mInstance = null;

  /**
   * The thread must be started before getLooper, which waits until the started thread has created
   * its looper.
   */
  public ExecutesManager() {
    mUiHandler = new Handler(Looper.getMainLooper());
    mWorkerHandlerThread = new HandlerThread("ExecutesManagerWorkerThread");
    mWorkerHandlerThread.start();
    mWorkerHandler = new Handler(mWorkerHandlerThread.getLooper());
  }

  public static ExecutesManager getInstance() {
    if (mInstance == null) {
      synchronized (ExecutesManager.class) {
        if (mInstance == null) {
          mInstance = new ExecutesManager();
        }
      }
    }
    return mInstance;
  }

  public void postUIAction(Runnable runnable) {
    // Null runnables are ignored rather than passed to the Handler.
    if (runnable == null) return;
    mUiHandler.post(runnable);
  }

  public void postDelayUIAction(Runnable runnable, long delayMillis) {
    if (runnable == null) return;
    mUiHandler.postDelayed(runnable, delayMillis);
  }

  public void postWorkerAction(Runnable runnable) {
    if (runnable == null) return;
    mWorkerHandler.post(runnable);
  }

  public void postDelayWorkerAction(Runnable runnable, long delayMillis) {
    if (runnable == null) return;
    mWorkerHandler.postDelayed(runnable, delayMillis);
  }

  /**
   * On collection, tries to clear pending worker callbacks and quits the worker looper so its
   * thread can end; any error here is only printed.
   */
  @Override
  protected void finalize() {
    try {
      mWorkerHandler.removeCallbacks(null);
      mWorkerHandlerThread.quit();
      super.finalize();
    } catch (Throwable ignored) {
      ignored.printStackTrace();
    }
  }
}
