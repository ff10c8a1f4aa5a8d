// Stand-in for WorkManager's WorkRequest: what the scheduler stand-in (p) needs to run a worker.
package androidx.work;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class WorkRequest {

    private final Class<? extends ListenableWorker> workerClass;
    private final e inputData;
    private final c constraints;
    private final Set<String> tags;
    private final long initialDelayMillis;
    private final long repeatIntervalMillis;

    WorkRequest(Builder<?, ?> builder, long repeatIntervalMillis) {
        this.workerClass = builder.workerClass;
        this.inputData = builder.inputData != null ? builder.inputData : e.empty();
        this.constraints = builder.constraints;
        this.tags = Collections.unmodifiableSet(new LinkedHashSet<>(builder.tags));
        this.initialDelayMillis = builder.initialDelayMillis;
        this.repeatIntervalMillis = repeatIntervalMillis;
    }

    Class<? extends ListenableWorker> workerClass() {
        return workerClass;
    }

    e inputData() {
        return inputData;
    }

    c constraints() {
        return constraints;
    }

    Set<String> tags() {
        return tags;
    }

    long initialDelayMillis() {
        return initialDelayMillis;
    }

    long repeatIntervalMillis() {
        return repeatIntervalMillis;
    }

    public abstract static class Builder<B extends Builder<B, W>, W extends WorkRequest> {

        private final Class<? extends ListenableWorker> workerClass;
        private e inputData;
        private c constraints;
        private final Set<String> tags = new LinkedHashSet<>();
        private long initialDelayMillis;

        Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public B a(e data) {
            inputData = data;
            return self();
        }

        public B a(c workConstraints) {
            constraints = workConstraints;
            return self();
        }

        public B a(String tag) {
            tags.add(tag);
            return self();
        }

        public B a(long duration, TimeUnit unit) {
            initialDelayMillis = unit.toMillis(duration);
            return self();
        }

        public abstract W e();

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }
    }
}
