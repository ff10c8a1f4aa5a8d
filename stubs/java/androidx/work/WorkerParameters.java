// Stand-in for WorkManager's WorkerParameters: carries the input data handed to a worker.
package androidx.work;

public final class WorkerParameters {

    private final e inputData;

    public WorkerParameters(e inputData) {
        this.inputData = inputData != null ? inputData : e.empty();
    }

    e inputData() {
        return inputData;
    }
}
