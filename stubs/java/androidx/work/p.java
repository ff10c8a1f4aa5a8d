// Stand-in for WorkManager (shortened name p): runs enqueued work on the main looper after its
// initial delay, honouring the CONNECTED constraint and repeating periodic work.
package androidx.work;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class p {

    private static final long NETWORK_RETRY_MILLIS = 60_000L;

    private static p instance;

    private final List<ScheduledWork> scheduled = new ArrayList<>();

    private p() {
    }

    public static synchronized p a() {
        if (instance == null) {
            instance = new p();
        }
        return instance;
    }

    /**
     * Cancels every pending or repeating request carrying the tag.
     */
    public void a(String tag) {
        synchronized (scheduled) {
            Iterator<ScheduledWork> it = scheduled.iterator();
            while (it.hasNext()) {
                ScheduledWork work = it.next();
                if (work.request.tags().contains(tag)) {
                    work.cancelled = true;
                    work.handler.removeCallbacks(work);
                    it.remove();
                }
            }
        }
    }

    /**
     * Enqueues a one-time or periodic request.
     */
    public void a(WorkRequest request) {
        ScheduledWork work = new ScheduledWork(request, new Handler(Looper.getMainLooper()));
        synchronized (scheduled) {
            scheduled.add(work);
        }
        work.handler.postDelayed(work, Math.max(0L, request.initialDelayMillis()));
    }

    private void finished(ScheduledWork work) {
        synchronized (scheduled) {
            scheduled.remove(work);
        }
    }

    private static boolean networkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static void runWorker(WorkRequest request, Context context) {
        try {
            Constructor<? extends ListenableWorker> ctor =
                    request.workerClass().getDeclaredConstructor(Context.class, WorkerParameters.class);
            ctor.setAccessible(true);
            ListenableWorker worker = ctor.newInstance(context, new WorkerParameters(request.inputData()));
            if (worker instanceof Worker) {
                ((Worker) worker).doWork();
            }
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
            cause.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private final class ScheduledWork implements Runnable {

        final WorkRequest request;
        final Handler handler;
        boolean cancelled;

        ScheduledWork(WorkRequest request, Handler handler) {
            this.request = request;
            this.handler = handler;
        }

        @Override
        public void run() {
            if (cancelled) {
                return;
            }
            Application app = ActivityThread.currentApplication();
            if (app == null) {
                System.err.println("WorkManager stand-in: no application, skipping " + request.workerClass());
            } else {
                c constraints = request.constraints();
                if (constraints != null && constraints.requiredNetworkType() == i.CONNECTED
                        && !networkConnected(app)) {
                    handler.postDelayed(this, NETWORK_RETRY_MILLIS);
                    return;
                }
                runWorker(request, app.getApplicationContext());
            }
            if (cancelled) {
                return;
            }
            if (request.repeatIntervalMillis() > 0) {
                handler.postDelayed(this, request.repeatIntervalMillis());
            } else {
                finished(this);
            }
        }
    }
}
