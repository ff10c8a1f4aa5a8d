// Stand-in for WorkManager's ListenableWorker: context and input data of a worker, plus its Result
// type (shortened name a).
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {

    private final Context context;
    private final WorkerParameters parameters;

    public ListenableWorker(Context context, WorkerParameters workerParams) {
        this.context = context;
        this.parameters = workerParams;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public e getInputData() {
        return parameters.inputData();
    }

    public abstract static class a_2 {

        private static final a_2 SUCCESS = new Success();

        a_2() {
        }

        public static a_2 a() {
            return SUCCESS;
        }

        private static final class Success extends a_2 {
        }
    }
}
